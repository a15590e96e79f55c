/*
 * Holds a book's name, author, page count, bookmarks, index tree and loaded pages; getIndexVector
 * flattens the index tree into one list, root first.
 */
package e;

import java.util.Vector;

public class Book
{
	/**
	 * bookname
	 */
	public byte[] name = new byte[]{0};
	/**
	 * bookauthor
	 */
	public byte[] author = new byte[]{0};
	/**
	 * pages of book
	 */
	public int size;
	public Vector bookMarks = new Vector();
	public Index index;
	public byte[] id;
	public Content content;
	public Book()
	{
		index = new Index(new byte[]{0});
		content = new Content();
	}
	public Vector getIndexVector()
	{
		Vector v = new Vector();
		if(index != null)
		{
			return index.getIndexVector(v);
		}else
		{
			return v;
		}
	}
}
