/*
 * Holds one page's raw bytes together with its number in the book and its byte length.
 */
package e;

public class Page
{
    public byte[] content;
    /**
    * Number in book
    */
    public int number;
    
    public int pagesize;
    public Page(int number,byte[] content,int size)
    {
        this.number = number;
        this.content = content;
        pagesize = size;
    }
}
