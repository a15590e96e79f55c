/*
 * Draws a title bar: a light grey background, the title at the left, an optional page label at the
 * right and a two-pixel black rule along the bottom. The constructors shorten or drop text to fit
 * a width counted by strlen, in which chars above 256 count twice.
 */
package e;

import javax.microedition.lcdui.Graphics;

public class Title
{
    private String rightname;
    private String leftname;
    private int _w;
    private int _h;
    public Title(String title,int width,int height)
    {
        this(title,null,width,height);
    }
    public Title(String title,String pageNo,int width,int height,boolean b)
    {
         _w = width;
         _h = height;
         rightname = pageNo;
         if(strlen(title)+strlen(rightname)>20)
         {
            StringBuffer sb = new StringBuffer();
            int len = 0;
            // Shortening counts the label by its plain length; with a 5-char label the loop runs
            // while len is at most 13, so an ASCII title keeps 14 characters.
            for(int i=0;i<title.length()&&len<=18-rightname.length();i++)
            {
                	len++;
                if( title.charAt(i)>256)
                {
                	len++;
                }
                sb.append(title.charAt(i));
            }
            leftname = sb.toString();
            return;
        }
            leftname = title;
    }
    public Title(String title,String pageNo,int width,int height)
    {
        _w = width;
        _h = height;
        leftname = title;
        // Over 22 the label becomes empty instead of the title being shortened; a 20-char title
        // with "3/10" gives 24, so no label shows.
        if(pageNo != null && (strlen(title)+strlen(pageNo)>22))
        {
            rightname = "";
        } else
        {
            rightname = pageNo;
        }
    }
    private int strlen(String s)
    {
        int l = 0;
        for(int i=0;i<s.length();i++)
        {
            if( s.charAt(i)>256)
            {
            	l++;
            }
            	l++;
        }
        return l;
    }
    public void drawIt(Graphics g)
    {
        g.setColor(0xD0D0D0);
        g.fillRect(0,0,_w,_h-2);
        g.setColor(0x000000);
        g.drawString(leftname,0,0,Graphics.TOP|Graphics.LEFT);
        if(rightname != null)
        {
            g.drawString(rightname,_w,0,Graphics.TOP|Graphics.RIGHT);
        }
        g.fillRect(0,_h-2,_w,2);
        
    }
}
