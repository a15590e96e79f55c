/*
 * Draws a clickable button and hit-tests taps against its bounds. A button is either a text
 * caption inside a double border or an image with its caption beneath. setPosition must run before
 * drawIt or isClicked, because it computes the right and bottom edges. Text buttons also rely on
 * the shared text height, which setTextHeight must set first.
 */
package e;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Button
{
    private int VGAP = 2;
    private int TGAP = 1;
    private int TBorder = 2;
    private int lx;
    private int ly;
    private int rx;
    private int ry;
    private boolean _visible;
    private boolean _enable;
    private String caption;
    private Image image;
    private int _textWidth;
    private static int _textHeight = 0;
    public Button(String caption,int textWidth)
    {
    	this(null,caption);
    	_textWidth = textWidth;
    }
    public Button(Image image,String caption)
    {
        this.caption = caption;
        this.image = image;
        _visible = true;
        _enable = true;
    }
    public static void setTextHeight(int height)
    {
    	_textHeight = height;
    }
    public void setPosition(int lx,int ly)
    {
        this.lx = lx;
        this.ly = ly;
        if(image != null)
        {
        	rx = lx + image.getWidth();
        	ry = ly + image.getHeight();
        }else
        {
        	rx = _textWidth + this.lx;
        	// A text button's height is the text height plus, on each side, the one-pixel gap and
        	// the two-pixel border; text height 12 gives 12 + (1+2)*2 = 18.
        	ry = this.ly + _textHeight + (TGAP + TBorder)*2;
        }
    }
    public void drawIt(Graphics g)
    {
    	if(image == null)
    	{
    		for(int i=0;i<TBorder;i++)
    		{
    			g.drawRect(lx + i,ly + i,rx - lx - i*2,ry - ly - i*2);
    		}
    		// A disabled text button is crossed out with both diagonals.
    		if(!_enable)
    		{
    			g.drawLine(lx,ly,rx,ry);
    			g.drawLine(lx,ry,rx,ly);
    		}
    		g.drawString(caption,(lx + rx)/2,ly + TGAP + TBorder,Graphics.TOP|Graphics.HCENTER);
    	}else
    	{
    		g.drawImage(image,lx,ly,Graphics.TOP|Graphics.LEFT);
		    g.drawString(caption,(lx+rx)/2,ry+VGAP,Graphics.TOP|Graphics.HCENTER);
    	}
    }
    public boolean isClicked(int x,int y)
    {
        // Edges count as inside, and a disabled button never reports a click; visibility is not
        // checked here.
        if(x>=lx&&x<=rx&&y>=ly&&y<=ry&&_enable)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    public void setVisible(boolean v)
    {
    	_visible = v;
    }
    public boolean isVisible()
    {
    	return _visible;
    }
    public void setEnabled(boolean v)
    {
    	_enable = v;
    }
    public boolean isEnabled()
    {
    	return _enable; 
    }
}
