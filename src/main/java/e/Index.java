/*
 * Builds a tree of index entries, each with a name, a page number (-1 until set) and a depth one
 * more than its parent. Children stay in insertion order unless placed before a given sibling.
 * getIndexVector appends a node, then each subtree depth first, so root with children A (child A1)
 * and B yields root, A, A1, B.
 */
package e;

import java.util.Enumeration;
import java.util.Vector;

public class Index
{
	private Vector subIndex;
	public byte[] name;
	public int number = -1;
	private int level;
	private Index parent;
	
	public Index(byte[] name)
	{
		this.name = name;
		subIndex = new Vector();
		parent = null;
		level = 0;
	}
	public Enumeration getSubIndexs()
	{
		return subIndex.elements();
	}
	public void addSubIndex(Index indx)
	{
	    this.addSubIndex(indx,null);
	}
	public void addSubIndex(Index indx,Index before)
	{
		indx.level = this.level + 1;
		indx.parent = this;
		if(before == null)
		{
			subIndex.addElement(indx);
		}else
		{
			int i = subIndex.indexOf(before);
			// If before is not a child, indx is not added, though its level and parent have
			// already been changed.
			if(i>-1)
			{
				subIndex.insertElementAt(indx, i);
			}
			
		}
		
	}
	public void removeSubIndex(Index indx)
	{
		subIndex.removeElement(indx);
	}
	public Vector getIndexVector(Vector v)
	{
		v.addElement(this);
		for(int i=0;i<subIndex.size();i++)
		{
			((Index)subIndex.elementAt(i)).getIndexVector(v);
		}
		return v;
	}
}
