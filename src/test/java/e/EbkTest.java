/*
 * Runs the e.ebk reader through Emu. Each test starts from a freshly built sample book, walks from
 * the loading screen to the menu, and taps screen points or presses keys. It then checks the shown
 * page through Emu.page(), as its number and first line. Bookmarks and the last page read are kept
 * in the record stores. Emu.restart() leaves those stores as they are, so tests that restart check
 * what survives an exit.
 */
package e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs, on stubs/sample.txt: 16 pages, chapter k from page k, the 13th over pages 13 to 15.
 */
public class EbkTest
{
	/**
	 * Emu.start empties the suite folder first, so every test begins with no bookmarks and no last
	 * page.
	 */
	@Before
	public void sampleBook() throws Exception
	{
		Emu.start(new String(Files.readAllBytes(Paths.get("stubs/sample.txt")), "UTF-8"));
	}

	static Command ok()
	{
		return new Command("Ok", Command.OK, 1);
	}

	/** From the loading screen to the menu. */
	static Allcs menu() throws Exception
	{
		// Screen 3 is the loading screen, and Ok on it leads to screen 1, the menu.
		Allcs c = Emu.waitFor(3);
		c.commandAction(ok(), c);
		return Emu.waitFor(1);
	}

	/** Reads this page, then taps back to the menu. */
	static Allcs menuAfterReading(int page) throws Exception
	{
		menu();
		ebk._instance.readPage(page);
		Emu.tap(Emu.waitFor(5), 100, 100);
		return Emu.waitFor(1);
	}

	@Test
	public void openBookShowsNameAndAuthor() throws Exception
	{
		Allcs c = Emu.waitFor(3);
		Book b = ebk._instance.getCurBook();
		// Names are tokens as BookMaker writes them: byte 0 holds the length and the glyphs
		// follow, so here name[0] is 20.
		assertEquals("A Year at Gull Point", new String(b.name, 1, b.name[0], "ISO-8859-1"));
		assertEquals("The ebk project", new String(b.author, 1, b.author[0], "ISO-8859-1"));
		Image img = Image.createImage(240, 266);
		c.paint(img.getGraphics());
		// Copies rows 20 to 35 of the 240-wide screen and counts pixels whose low (blue) byte is
		// under 0x80; more than 50 means text was drawn there.
		int[] row = new int[240 * 16];
		img.getRGB(row, 0, 240, 0, 20, 240, 16);
		int dark = 0;
		for (int p : row)
		{
			dark += (p & 0xFF) < 0x80 ? 1 : 0;
		}
		assertTrue("the name is drawn from Font.png", dark > 50);
		menu();
	}

	@Test
	public void readTurnsPagesAndGoesBackToTheMenu() throws Exception
	{
		// The point (80, 40) is Read; with no last page stored, it opens page 1.
		Emu.tap(menu(), 80, 40);
		Allcs page = Emu.waitFor(5);
		assertEquals("1 1. January", Emu.page());
		Emu.key(page, Canvas.RIGHT);
		assertEquals("2 2. February", Emu.page());
		// Going by the next assertion, DOWN and UP here leave the reader on page 2.
		Emu.key(page, Canvas.DOWN);
		Emu.key(page, Canvas.UP);
		Emu.key(page, Canvas.LEFT);
		assertEquals("1 1. January", Emu.page());
		// LEFT on page 1 leaves the page for the index (screen 4), as RIGHT does on page 16, the
		// last.
		Emu.key(page, Canvas.LEFT);
		Emu.waitFor(4);
		ebk._instance.readPage(16);
		Emu.page();
		Emu.key(page, Canvas.RIGHT);
		Emu.waitFor(4);
		ebk._instance.readPage(3);
		Emu.tap(Emu.waitFor(5), 100, 100);
		Allcs menu = Emu.waitFor(1);
		// Once a page has been read, the first menu entry reopens that page, here page 3.
		assertFalse("Return in Read's place", ebk._instance.isFirstTime());
		Emu.tap(menu, 80, 40);
		assertEquals("3 3. March", Emu.page());
	}

	@Test
	public void indexEntryOpensItsPage() throws Exception
	{
		Emu.tap(menu(), 150, 40);
		Allcs index = Emu.waitFor(4);
		// Index rows start at y 16 and are 18 high, so y 133 is the middle of row 7, chapter 7.
		Emu.tap(index, 20, 16 + 6 * 18 + 9);
		assertEquals("7 7. July", Emu.page());
	}

	@Test
	public void jumpOpensTheTypedPageAndRefusesOthers() throws Exception
	{
		Allcs menu = menu();
		Emu.tap(menu, 150, 110);
		AForm form = (AForm) Emu.waitFor(AForm.class);
		TextField field = (TextField) form.get(0);
		// Ok with an empty field keeps the form up.
		form.commandAction(ok(), form);
		assertEquals(form, Emu.current());
		// 17 is past the 16 pages, so an alert shows, the field is cleared and the form returns; 0
		// is refused the same way.
		field.setString("17");
		form.commandAction(ok(), form);
		Alert alert = (Alert) Emu.current();
		assertEquals("Sorry, the page doesn't exist.", alert.getString());
		assertEquals("", field.getString());
		assertEquals(form, Emu.waitFor(AForm.class));
		field.setString("0");
		form.commandAction(ok(), form);
		assertTrue(Emu.current() instanceof Alert);
		assertEquals(form, Emu.waitFor(AForm.class));
		// Page 14 lies inside chapter 13, so its first line is body text and not a heading.
		field.setString("14");
		form.commandAction(ok(), form);
		assertEquals("14 Saturdays.", Emu.page());
	}

	@Test
	public void exitKeepsThePageForTheNextStart() throws Exception
	{
		Allcs menu = menuAfterReading(5);
		menu.commandAction(new Command("Exit", Command.EXIT, 1), menu);
		Emu.restart();
		Emu.tap(menu(), 80, 40);
		assertEquals("5 5. May", Emu.page());
	}

	@Test
	public void bookmarkSavesTheCurrentPageAndOpensIt() throws Exception
	{
		Emu.tap(menuAfterReading(3), 80, 110);
		Allcs list = Emu.waitFor(2);
		BookMark slot = (BookMark) ebk._instance.getCurBook().bookMarks.elementAt(2);
		assertEquals(0, slot.number);
		// the middle of the third row's text, then Edit
		int third = 16 + Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() * 5 / 2;
		Emu.tap(list, 20, third);
		// (120, 255) is Edit; its form is filled with "bookmark" and the page being read.
		Emu.tap(list, 120, 255);
		AForm form = (AForm) Emu.waitFor(AForm.class);
		TextField desc = (TextField) form.get(0);
		assertEquals("bookmark", desc.getString());
		TextField page = (TextField) form.get(1);
		assertEquals("3", page.getString());
		// An empty description or a page of "-" is refused, and the slot stays empty.
		desc.setString("");
		form.commandAction(ok(), form);
		assertEquals(form, Emu.current());
		assertEquals(0, slot.number);
		desc.setString("bookmark");
		page.setString("-");
		form.commandAction(ok(), form);
		assertEquals(form, Emu.current());
		page.setString("3");
		form.commandAction(ok(), form);
		Emu.waitFor(1);

		Emu.restart();
		Emu.tap(menu(), 80, 110);
		list = Emu.waitFor(2);
		slot = (BookMark) ebk._instance.getCurBook().bookMarks.elementAt(2);
		// Read back from the store after the restart.
		assertEquals("P003 bookmark", "P00" + slot.number + " " + slot.name);
		Emu.tap(list, 40, 255);
		Emu.tap(Emu.waitFor(1), 80, 110);
		Emu.tap(Emu.waitFor(2), 20, third);
		Emu.tap(list, 200, 255);
		assertEquals("3 3. March", Emu.page());
	}

	@Test
	public void indexPagesForwardAndBackWhileThereIsAPage() throws Exception
	{
		Emu.tap(menu(), 150, 40);
		Allcs index = Emu.waitFor(4);
		// The first index page lists chapters 1 to 12, so the top row after RIGHT is chapter 13.
		Emu.key(index, Canvas.DOWN);
		Emu.key(index, Canvas.RIGHT);
		Emu.tap(index, 20, 25);
		assertEquals("13 13. Notes from the almanac", Emu.page());
		ebk._instance.loadIndex();
		Emu.key(Emu.waitFor(4), Canvas.UP);
		Emu.tap(index, 20, 25);
		assertEquals("1 1. January", Emu.page());

		// Each "# " line starts a new page, so chapter "Second" opens page 2; its index row is at
		// y 43.
		Emu.start("One\nMaker\n# First\nx\n# Second\ny\n");
		Emu.tap(menu(), 150, 40);
		index = Emu.waitFor(4);
		Emu.key(index, Canvas.DOWN);
		Emu.tap(index, 20, 25 + 18);
		assertEquals("2 Second", Emu.page());
	}

	@Test
	public void screensLeaveNothingOfTheScreenBefore() throws Exception
	{
		Allcs loading = Emu.waitFor(3);
		Allcs menu = menu();
		ebk._instance.readPage(2);
		Emu.page();
		ebk._instance.readPage(1);
		Emu.page();
		Allcs page = Emu.waitFor(5);
		// The over image holds a page that differs from the one c then draws over it. Only if c
		// paints all 240 by 266 pixels does it end up equal to the clear image.
		for (Allcs c : new Allcs[] {page, menu, loading})
		{
			Image over = Image.createImage(240, 266);
			page.paint(over.getGraphics());
			ebk._instance.getCurBook().setCurPage(2);
			c.paint(over.getGraphics());
			Image clear = Image.createImage(240, 266);
			c.paint(clear.getGraphics());
			ebk._instance.getCurBook().setCurPage(1);
			assertArrayEquals("screen " + Emu.type(c), rgb(clear), rgb(over));
		}
	}

	static int[] rgb(Image img)
	{
		int[] p = new int[240 * 266];
		img.getRGB(p, 0, 240, 0, 0, 240, 266);
		return p;
	}
}
