/*
 * Runs the reader as a MIDlet. It keeps a single static instance and creates the EbkRms book on
 * first request. It switches the display between Allcs screens picked by a mode number, each built
 * on first use and then reused. quitApp saves the last-read page before telling the platform the
 * MIDlet is done.
 */
package e;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ebk extends MIDlet
{
	private Display curDisplay;
	private EbkRms curBook;
	private Allcs _cmdCanvas;
	private Allcs _pageCanvas;
	private Allcs _indexCanvas;
	private Allcs _bkmkCanvas;
	private Form slash;
	private boolean _isFirstTime=true;
	public static ebk _instance;
	public Image fontImg;
	public ebk()
	{
		_instance = this;
		curDisplay = Display.getDisplay(this);
	}
	public void startApp()
	{
		Allcs loadCanvas = new Allcs(this,3);
		curDisplay.setCurrent(loadCanvas);
	}
	public void pauseApp()
	{
		
	}
	public void destroyApp(boolean b)
	{
		// curBook must already exist through getCurBook; saveLstRd writes the current page to
		// record 1 of the bookmark store.
		curBook.saveLstRd();
		curBook.closeStream();
	}
	public EbkRms getCurBook()
	{
		if(curBook == null)
		{
			curBook = new EbkRms(this);
		}
		return curBook;
	}
	public boolean isFirstTime()
	{
		return _isFirstTime;
	}
	public static void quitApp()
	{
		try
		{
			_instance.destroyApp(true);
		}catch(Exception e){}
		_instance.notifyDestroyed();
		_instance = null;
	}
	public void ldLstCmdCvs()
	{
		curDisplay.setCurrent(_cmdCanvas);
	}
	public void ldCmdCvs() throws IOException
	{
		System.out.println("ldCmdCvs");
		if(_cmdCanvas == null)
		{
			_cmdCanvas = new Allcs(this,1);
		}
		curDisplay.setCurrent(_cmdCanvas);
	}
	public void rdCurPage()
	{
		// Clearing this records that a page has been shown, which isFirstTime then reports.
		_isFirstTime = false;
		if(_pageCanvas == null)
		{
			_pageCanvas = new Allcs(this,5);
		}
		curDisplay.setCurrent(_pageCanvas);
	}
	public void readPage(int pageId)
	{
		// Page 0 or a number past the book's page count opens the index screen instead; curBook
		// must already be loaded.
		if(pageId != 0 && pageId<=curBook.getPageSum())
		{
			curBook.setCurPage(pageId);
			if(_pageCanvas == null)
			{
				_pageCanvas = new Allcs(this,5);
			}
			curDisplay.setCurrent(_pageCanvas);
		}else
		{
			loadIndex();
		}
	}
	public void ldBkmk()
	{
		if(_bkmkCanvas == null)
		{
			_bkmkCanvas = new Allcs(this,2);
		}
		curDisplay.setCurrent(_bkmkCanvas);
	}
	public void loadIndex()
	{
		if(_indexCanvas == null)
		{
			_indexCanvas = new Allcs(this,4);
		}
		curDisplay.setCurrent(_indexCanvas);
	}
	public Page getCurPage()
	{
		return curBook.getCurPage();
	}
	public void saveBkmk(BookMark bmk)
	{
		curBook.saveBkmk(bmk);
	}
}
