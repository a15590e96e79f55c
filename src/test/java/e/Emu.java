package e;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Starts e.ebk in MicroEmulator inside this JVM, one emulator a JVM, and waits for its screens.
 */
class Emu
{
	static File home;

	static void start() throws Exception
	{
		home = new File("target/home-" + System.nanoTime()).getAbsoluteFile();
		new File(home, ".microemulator/suite-null").mkdirs();
		System.setProperty("user.home", home.getPath());
		org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--device",
				"org/microemu/device/large/device.xml", "e.ebk"});
	}

	static Displayable current()
	{
		return Display.getDisplay(ebk._instance).getCurrent();
	}

	/** Waits until the current screen is an Allcs of this type (1 menu, 2 bookmarks, 3 loading, 4 index, 5 page). */
	static Allcs waitFor(int type) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			Displayable d = ebk._instance == null ? null : current();
			if (d instanceof Allcs && type(d) == type)
			{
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
}
