/*
 * Stores loaded pages keyed by page number; adding a page whose number is already present replaces
 * the earlier one.
 */
package e;

import java.util.Hashtable;

public class Content
{
    private Hashtable pageHT = new Hashtable();
    public void addPage(Page page)
    {
    	pageHT.put(new Integer(page.number),page);
    }
	public Page getPage(int number)
	{
		return (Page)pageHT.get(new Integer(number));
	}
	public int getPageCount()
	{
		return pageHT.size();
	}
}
