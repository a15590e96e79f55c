/*
 * Reads a book kept in RMS record stores into one shared TextBuffer, with CurrentPos as the cursor
 * for the rd* readers. Record 1 of the "map" store holds author, title, index entries and a table
 * of each page's offset, size and "book<n>" store number. Record 1 of each "book<n>" store holds
 * page text. Table entries are held 1000 at a time, and loadPage reloads the map whenever a page
 * in another block is asked for. The last-read page and three bookmarks live in a separate store.
 */
package e;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
* A book whose map and page text are kept in RMS record stores.<br>
* Each page is loaded individually on demand via loadPage().<br>
*/
public class EbkRms extends Book
{
	/**
	 * Offset, store number and byte size of each page in the block numbered Current1000; slot a
	 * holds page Current1000*1000 + a + 1.
	 */
	private int[] startPoint ;
	private int[] fileNumbers;
	private int[] pageSizes;
	/**
	 * Holds record 1 of whichever store was opened last, the map or one book store, so loading one
	 * overwrites the other.
	 */
	private byte[] TextBuffer;
	private int curPageId = -1;
	private int _PageSum;
	private ebk _parent;

	private int FirstLine;
	private ByteArrayInputStream _is;
	/**
	 * Number of the book store whose text is in TextBuffer, or -1 before any has been loaded.
	 */
	private int currentfile;
	private int CurrentPos;
	private int Current1000 ;
    /**
     * Offset in the map record where the page table starts; each block of 1000 six-byte entries
     * takes 6000 bytes.
     */
    private int PageOfs;

    public InputStream _input;

    public static final String BOOKMARK = "EBook_";
    public static final String ENCODE = "UTF-16BE";
    private int latestPage;
    public void errormessage(String s)//for test
    {
    	Form f  = new Form(s);
    	Display.getDisplay(ebk._instance).setCurrent(f);
    }
	/**
	* Reads the book map from the "map" record store
	* and loads the bookmarks.
	*/
    public EbkRms(ebk _parent)
    {
    	this._parent = _parent;
    	
    	try
        {
    		// Record 1 of every store read must fit in these 45000 bytes, because getRecord copies
    		// it here at offset 0.
    		TextBuffer = new byte[45000];
            openStream("map");
            preLdBk();
            closeStream();

	        currentfile = -1;
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
        // Bookmarks are loaded even if reading the map failed; if they fail too, curPageId is
        // still -1 and reading starts at page 1.
        ldBkmk();
        if(curPageId == -1)
        {
			curPageId = 1;
	    }
    }
    private void openStream(String storeName) throws IOException,
		RecordStoreException,
		RecordStoreNotOpenException,
		RecordStoreNotFoundException
	{
		RecordStore rs;
        rs= RecordStore.openRecordStore(storeName,false);

        rs.getRecordSize(1);
    	rs.getRecord(1,TextBuffer,0);
        rs.closeRecordStore();
		CurrentPos = 0;
	}
        
    public void closeStream()
	{
    	
	}
	private void LoadPagesInfo() throws IOException
    {
		// Counts the entries in the current block: 1000 except in the last block. With 2500 pages
		// and Current1000 = 2, that gives 500 entries read from PageOfs + 12000.
		int Ps1000 = _PageSum - Current1000*1000;
		if( Ps1000>1000 ) Ps1000 = 1000;

		// each page entry is three 2-byte words
		CurrentPos = PageOfs+Current1000*6000;
		
		for( int a=0;a<Ps1000; a++ )
			{
			startPoint[a] =rdWord();
			fileNumbers[a]=rdWord();
			pageSizes[a] = rdWord();
		}
		
	}
	private void preLdBk() throws IOException
	{
		/*
		* Have the current reading point at 6th.
		*/
		CurrentPos = 5;
		author = rdToken();
	    /*
	    * load the book name.
	    */
		name = rdToken();
         
	    // Index entries form one level under the root index, each a name token followed by a
	    // 4-byte page number.
	    int indexesLen  = rdLen();
	    for(int i=0; i<indexesLen; i++){
	    	/*
	    	* read the name
	    	*/
			byte[] indexString = rdToken();
			Index index = new Index(indexString);
			/*
			* read the page number
			*/
			index.number = rdLen();
			this.index.addSubIndex(index);
		}
		_PageSum = rdLen();

		if(_PageSum>1000 )
		{
			startPoint = new int[1000];
		    fileNumbers= new int[1000];
		    pageSizes  = new int[1000];
		}else
		{
			startPoint = new int[_PageSum];
		    fileNumbers= new int[_PageSum];
		    pageSizes  = new int[_PageSum];
		}
        /*
        * number of pages in this book
        */
		size = _PageSum;
		/*
		* Load the startPoint,size and fileNumber
		* for the first 1000 pages. Those will be the
		* only pages in memory, for now.
		*/
		PageOfs=CurrentPos;
		Current1000 = 0;	// load the first 1000 page
	    LoadPagesInfo();
	}
	
	private Page loadPage(int pageNumber) throws IOException
	{
		// Pages are numbered from 1: page 1000 falls in block 0 at slot 999, and page 1001 in
		// block 1 at slot 0.
		int Wanted1000 = (pageNumber-1)/1000;
		boolean need1000 = false;//load the next 1000 pages
		if(Wanted1000!=Current1000)
		{
            Current1000 = Wanted1000;
            try
            {
				// Reloading the map overwrites the page text in TextBuffer, so need1000 forces the
				// text store to be read again even when f equals currentfile.
				openStream("map");
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
            LoadPagesInfo();
            need1000 = true;
		}
		int a = (pageNumber-1)%1000;
		
		/*
		* Find the position at which the page
		* lie, and size of the page
		*/
		int p = startPoint[a];
		int s = pageSizes[a];
		/*
		* fileNumber is the file number where the content resides
		*/
		int f = fileNumbers[a];
		
		if((f != currentfile)||need1000)
		{
			/*
			* Page content resides at another file to the one currently open
			* so we open that file
			*/
			try
			{
				openStream("book"+Integer.toString(f));
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			CurrentPos = 0;
			currentfile = f;
		}
		
		// The page's bytes are copied out so the Page keeps them after TextBuffer is next
		// overwritten.
		byte[] pageContent = new byte[s];
		System.arraycopy(TextBuffer,p,pageContent,0,s);
		Page page = new Page(pageNumber, pageContent,s);
		content.addPage(page);
		return page;
	}
	
	private String unquote(String quoted)
    {
        quoted = rps(quoted,"&gt;",">");
        quoted = rps(quoted,"&lt;","<");
        return quoted;
    }
        
	/**
	 * Replaces every non-overlapping match, scanning left to right. Example: "a&gt;b&gt;" becomes
	 * "a>b>".
	 */
	private String rps(String haystack, String needle, String replacement)
	{
		int pos = 0, s = 0, l = needle.length();
		StringBuffer sb = new StringBuffer();
		while ((pos = haystack.indexOf(needle, s)) != -1)
		{
			sb.append(haystack.substring(s, pos));
			sb.append(replacement);
			s = pos + l;
		}
			sb.append(haystack.substring(s));
			return sb.toString();
		}
		public Page getPage(int number)
		{
			// A cached page comes from content; otherwise it is built from the stored records, and
			// null is returned if that throws IOException.
			Page page = content.getPage(number);
			try
			{
				if (page == null)
					{
	    					page = loadPage(number);
					}
			}catch (IOException ioe)
			{
			}
			return page;
		}
		private byte[] rdToken () throws IOException
	{
		// The first byte gives the length n, and the token keeps that byte plus n more; bytes
		// 3,'a','b','c' give a 4-byte token and move CurrentPos by 4.
		byte[] token = new byte[TextBuffer[CurrentPos]+1];
	    System.arraycopy(TextBuffer,CurrentPos,token,0,TextBuffer[CurrentPos]+1);
	    CurrentPos += TextBuffer[CurrentPos] + 1;
		return token;
	}
	private int rdWord() throws IOException
	{
		// Reads an unsigned 16-bit value, low byte first; bytes 0x34 then 0x12 give 0x1234.
		int b1 = (TextBuffer[CurrentPos] >= 0 ? TextBuffer[CurrentPos] : (256+TextBuffer[CurrentPos]));
        CurrentPos++;
		int b2 = (TextBuffer[CurrentPos] >= 0 ? TextBuffer[CurrentPos]<<8 : ((256+TextBuffer[CurrentPos])<<8));
		CurrentPos++;
		return b1 + b2;
	}
	private int rdLen() throws IOException
	{
		int b1 = (TextBuffer[CurrentPos] >= 0 ? TextBuffer[CurrentPos] : (256+TextBuffer[CurrentPos]));
        CurrentPos++;
		int b2 = (TextBuffer[CurrentPos] >= 0 ? TextBuffer[CurrentPos]<<8 : ((256+TextBuffer[CurrentPos])<<8));
        CurrentPos++;
		int b3 = (TextBuffer[CurrentPos] >= 0 ? TextBuffer[CurrentPos]<<16 : ((256+TextBuffer[CurrentPos])<<16));
        CurrentPos++;
		int b4 = (TextBuffer[CurrentPos] >= 0 ? TextBuffer[CurrentPos]<<24 : ((256+TextBuffer[CurrentPos])<<24));
		CurrentPos++;
		return b1 + b2 + b3 + b4;
	}
	private void ldBkmk()
	{
	    try
	    {
	    	// Record 1 holds the last-read page as decimal text, and records 2 to 4 hold the three
	    	// bookmarks; when the store is empty they are created as "1" and as page 0 named
	    	// "0000".
	    	RecordStore rs = RecordStore.openRecordStore(BOOKMARK + id,true);
	        if(rs.getNumRecords() == 0)
	        {
	        	byte[] temp = "1".getBytes();
	        	rs.addRecord(temp,0,temp.length);
	        	byte[] model = wrByteA(0,"0000");
	        	for(int i=0;i<3;i++)
	        	{
	        		rs.addRecord(model,0,model.length);
	        	}
	        }
	        
	        byte[] lstPageA = rs.getRecord(1);
	        if(lstPageA == null)
	        {
	        	byte[] temp = "1".getBytes();
	        	rs.addRecord(temp,0,temp.length);
	        	byte[] model = wrByteA(0,"0000");
	        	for(int i=0;i<3;i++)
	        	{
	        		rs.addRecord(model,0,model.length);
	        	}
	        	lstPageA = rs.getRecord(1);
	        }
	        String lstPageS = new String(lstPageA);
	        // A non-numeric record throws here and the catch swallows it, so curPageId stays -1
	        // and the constructor falls back to page 1.
	        curPageId = Integer.parseInt(lstPageS);
	        
	        for(int i=2; i<=4; i++)
	        {
	        	byte[] bytesA = rs.getRecord(i);
	        	// Each bookmark keeps its record number, 2 to 4, as its id, and saveBkmk writes
	        	// back to that record.
	        	Object bmk = rdByteA(i,bytesA);
	        	bookMarks.addElement(bmk);
	        }
	        rs.closeRecordStore();
	        
	    }catch(Exception e)
	    {
	    }
	}
	private byte[] wrByteA(int pageId,String bookMark)
	{
    	try
    	{
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStreamWriter byteSW = new OutputStreamWriter(bos,ENCODE);
			// Through the UTF-16BE writer each byte of pageId becomes its own 2-byte char, so page
			// 300 with "0000" encodes as 6 chars, 12 bytes.
			byteSW.write((pageId >> 8) & 0xFF);
			byteSW.write(pageId & 0xFF);
			byteSW.write(bookMark.toCharArray());
			byteSW.close();
			return bos.toByteArray();
		}catch(IOException ioe){}
		return null;
	}
	private BookMark rdByteA(int id,byte[] bytesA)
	{
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(bytesA);
			InputStreamReader byteSR = new InputStreamReader(bis,ENCODE);
			int pageIdH = byteSR.read();
			if(pageIdH < 0)
			{
				pageIdH = pageIdH + 256;
			}
			int pageIdL = byteSR.read();
			// The two chars rebuild the page number: 1 and 44 give 256 + 44 = 300.
			int pageId = (pageIdH << 8) + pageIdL;
			if(pageIdL < 0)
			{
				pageId = pageId + 256;
			}
			char[] bookMarkChars = new char[bytesA.length];
    	
			int length = byteSR.read(bookMarkChars);
			String bookMark = new String(bookMarkChars,0,length);
			byteSR.close();
			return new BookMark(bookMark,pageId,id);
		}catch(IOException ioe){}
		return null;
	}
		public void saveBkmk(BookMark bmk)
	{
	    try
	    {
	        RecordStore rs = RecordStore.openRecordStore(BOOKMARK + id,false);
			byte[] bytesA = wrByteA(bmk.number,bmk.name);
			// Overwrites the bookmark's own record in a store that must already exist; store
			// errors are ignored.
			rs.setRecord(bmk.id,bytesA,0,bytesA.length);
			rs.closeRecordStore(); // close file
	    }catch(RecordStoreException rse)
	    {
	    }
	}
	public void saveLstRd()
	{
		try
		{
	    	RecordStore rs = RecordStore.openRecordStore(BOOKMARK + id, false);
	    	byte[] s=Integer.toString(curPageId).getBytes();

	    	rs.setRecord(1,s,0,s.length );
	    	rs.closeRecordStore();
	    	}catch(RecordStoreException rse)
	    {
	    }
	}
	public void setCurPage(int pageId)
	{
		this.curPageId = pageId;
	}
	public Page getCurPage()
	{
		return getPage(curPageId);
	}
	public int getPageSum()
	{
	    return _PageSum;
	}
}
