package e;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Runs e.ebk in MicroEmulator inside this JVM, one emulator a JVM, with a book made by
 * stubs/BookMaker.java, and waits for its screens.
 */
class Emu
{
	static final File SUITE = new File("target/home/.microemulator/suite-null").getAbsoluteFile();

	/** Installs a new book from this text, with no bookmarks or last page, and starts e.ebk on it. */
	static void start(String text) throws Exception
	{
		SUITE.mkdirs();
		for (File f : SUITE.listFiles())
		{
			f.delete();
		}
		File txt = new File(SUITE.getParentFile(), "book.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write(text.getBytes("UTF-8"));
		out.close();
		String java = System.getProperty("java.home") + "/bin/java";
		Process p = new ProcessBuilder(java, "stubs/BookMaker.java", txt.getPath(), SUITE.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(SUITE.getParentFile(), "bookmaker.log")).start();
		if (p.waitFor() != 0)
		{
			fail("BookMaker failed");
		}
		restart();
	}

	/** Starts e.ebk again, as the launcher's Start does; the first time, the emulator too. */
	static void restart() throws Exception
	{
		if (System.getProperty("user.home").equals(SUITE.getParentFile().getParent()))
		{
			Method common = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
			common.setAccessible(true);
			((org.microemu.app.Common) common.invoke(null)).initMIDlet(true);
		}
		else
		{
			System.setProperty("user.home", SUITE.getParentFile().getParent());
			org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--device",
					"org/microemu/device/large/device.xml", "e.ebk"});
		}
		waitFor(3);
		// the loading screen's first paint reads the book
		Field book = ebk.class.getDeclaredField("curBook");
		book.setAccessible(true);
		for (int i = 0; i < 100 && book.get(ebk._instance) == null; i++)
		{
			Thread.sleep(50);
		}
	}

	static Displayable current()
	{
		return ebk._instance == null ? null : Display.getDisplay(ebk._instance).getCurrent();
	}

	/** Waits until a screen of this class is shown. */
	static Displayable waitFor(Class k) throws Exception
	{
		for (int i = 0; i < 100 && !k.isInstance(current()); i++)
		{
			Thread.sleep(50);
		}
		if (!k.isInstance(current()))
		{
			fail(k + " never came, current: " + current());
		}
		return current();
	}

	/** Waits until the current screen is an Allcs of this type (1 menu, 2 bookmarks, 3 loading, 4 index, 5 page). */
	static Allcs waitFor(int type) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			Displayable d = current();
			if (d instanceof Allcs && type(d) == type)
			{
				Thread.sleep(50);
				return (Allcs) d;
			}
			Thread.sleep(50);
		}
		fail("screen " + type + " never came, current: " + current());
		return null;
	}

	static int type(Displayable d) throws Exception
	{
		Field f = Allcs.class.getDeclaredField("type");
		f.setAccessible(true);
		return f.getInt(d);
	}

	static void tap(Allcs c, int x, int y)
	{
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
	}

	/** Presses a key on a canvas; on a page, waits until the page it turned to is painted. */
	static void key(Allcs c, int gameAction) throws Exception
	{
		c.keyPressed(c.getKeyCode(gameAction));
		for (int i = 0; i < 100 && current() == c && type(c) == 5 && !painted(c); i++)
		{
			Thread.sleep(50);
		}
	}

	/** Whether the page canvas has painted the page being read, so that page is loaded. */
	static boolean painted(Allcs c) throws Exception
	{
		Field no = Allcs.class.getDeclaredField("PC_no");
		Field id = EbkRms.class.getDeclaredField("curPageId");
		no.setAccessible(true);
		id.setAccessible(true);
		return no.getInt(c) == id.getInt(ebk._instance.getCurBook());
	}

	/** The number and first line of the page being read. */
	static String page() throws Exception
	{
		Allcs c = waitFor(5);
		for (int i = 0; i < 100 && !painted(c); i++)
		{
			Thread.sleep(50);
		}
		Thread.sleep(100);
		Page p = ebk._instance.getCurPage();
		return p.number + " " + new String(p.content, 1, p.content[0], "ISO-8859-1");
	}
}
