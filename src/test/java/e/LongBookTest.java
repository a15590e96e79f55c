/*
 * Builds a 2100-page book whose lines never wrap, so every page has exactly 13 lines. The pages
 * fill several page stores, and the test reads them out of order.
 */
package e;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LongBookTest
{
	/** 2100 pages of 13 lines over several page stores; each line tells its page. */
	@Test
	public void pagesOfLaterBlocksAndStoresComeBackWithTheirText() throws Exception
	{
		StringBuilder text = new StringBuilder("Long\nMaker\n");
		for (int i = 0; i < 2100 * 13; i++)
		{
			text.append("page ").append(i / 13 + 1).append(" line ").append(i % 13 + 1).append('\n');
		}
		Emu.start(text.toString());
		// Pages are read out of order, ending with page 1.
		int[] pages = {1500, 900, 2100, 1};
		for (int p : pages)
		{
			ebk._instance.readPage(p);
			assertEquals(p + " page " + p + " line 1", Emu.page());
		}
	}
}
