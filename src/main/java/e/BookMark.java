package e;

public class BookMark
{
	/**
	 * Description shown after the page number
	 */
	public String name;
	/**
	 * Page number in book, 0 for an empty slot
	 */
	public int number;
	/**
	 * Record in the bookmark store that holds it, 2 to 4.
	 */
	public int id;
	public BookMark(String name,int number,int id)
	{
		this.name = name;
		this.number = number;
		this.id = id;
	}
}
