package e;

import org.junit.Test;

public class EbkTest
{
	@Test
	public void startShowsTheLoadingScreen() throws Exception
	{
		Emu.start();
		Emu.waitFor(3);
	}
}
