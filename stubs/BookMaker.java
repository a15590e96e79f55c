import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Stand-in for the PC-side converter that turned a text into a book for e.ebk; that converter is
 * not part of this code and can't be had. It turns a plain UTF-8 text into the record stores that
 * EbkRms reads, "map" and "book1", "book2", ..., each written as <store>.rs in MicroEmulator's
 * record-store file format.
 *
 * Usage: java stubs/BookMaker.java TEXT [FOLDER]   (FOLDER: ~/.microemulator/suite-ebk)
 *
 * The text's first line is the book's name, its second the author. A line that starts with "# "
 * starts a chapter on a new page, with an index entry for that page; lines wrap at 30 characters,
 * 13 lines to a page. Glyph bytes are ISO-8859-1 codes.
 */
public class BookMaker
{
	static final int WIDTH = 30;
	static final int LINES = 13;
	/**
	 * EbkRms copies record 1 of a store into a buffer of this size.
	 */
	static final int STORE = 45000;

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
		File folder = new File(args.length > 1 ? args[1] : System.getProperty("user.home") + "/.microemulator/suite-ebk");
		folder.mkdirs();
		String name = in.readLine();
		String author = in.readLine();
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		int chapters = 0;
		Vector pages = new Vector();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		int lines = 0;
		for(String line; (line = in.readLine()) != null;)
		{
			if(line.startsWith("# "))
			{
				line = line.substring(2);
				if(lines > 0)
				{
					pages.addElement(page.toByteArray());
					page.reset();
					lines = 0;
				}
				index.write(token(line));
				le(index, pages.size() + 1, 4);
				chapters++;
			}
			do
			{
				int cut = line.length() <= WIDTH ? line.length() : line.lastIndexOf(' ', WIDTH);
				if(cut <= 0 && line.length() > WIDTH)
				{
					cut = WIDTH;
				}
				if(lines == LINES)
				{
					pages.addElement(page.toByteArray());
					page.reset();
					lines = 0;
				}
				page.write(token(line.substring(0, cut)));
				lines++;
				line = line.substring(cut).replaceFirst("^ +", "");
			}while(line.length() > 0);
		}
		in.close();
		pages.addElement(page.toByteArray());

		ByteArrayOutputStream map = new ByteArrayOutputStream();
		map.write(new byte[5]);
		map.write(token(author));
		map.write(token(name));
		le(map, chapters, 4);
		index.writeTo(map);
		le(map, pages.size(), 4);
		ByteArrayOutputStream store = new ByteArrayOutputStream();
		int storeNo = 1;
		for(int i = 0; i < pages.size(); i++)
		{
			byte[] p = (byte[])pages.elementAt(i);
			if(store.size() + p.length > STORE)
			{
				write(folder, "book" + storeNo, store.toByteArray());
				store.reset();
				storeNo++;
			}
			le(map, store.size(), 2);
			le(map, storeNo, 2);
			le(map, p.length, 2);
			store.write(p);
		}
		write(folder, "book" + storeNo, store.toByteArray());
		write(folder, "map", map.toByteArray());
		System.out.println(pages.size() + " pages, " + chapters + " chapters, " + storeNo + " page stores in " + folder);
	}

	/**
	 * A length byte and that many glyph bytes, one screen line at most.
	 */
	static byte[] token(String s) throws IOException
	{
		byte[] b = s.substring(0, Math.min(s.length(), WIDTH)).getBytes("ISO-8859-1");
		byte[] t = new byte[b.length + 1];
		t[0] = (byte)b.length;
		System.arraycopy(b, 0, t, 1, b.length);
		return t;
	}

	/**
	 * n bytes of v, low byte first.
	 */
	static void le(ByteArrayOutputStream out, int v, int n)
	{
		for(int i = 0; i < n; i++)
		{
			out.write(v >> (8 * i));
		}
	}

	/**
	 * A store of one record, as MicroEmulator's file record-store manager reads it.
	 */
	static void write(File folder, String store, byte[] record) throws IOException
	{
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, store + ".rs")));
		out.writeUTF(store);
		out.writeInt(0);
		out.writeLong(System.currentTimeMillis());
		out.writeInt(2);
		out.writeInt(1);
		out.writeInt(record.length);
		out.write(record);
		out.close();
	}
}
