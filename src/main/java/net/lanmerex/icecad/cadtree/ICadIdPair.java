/*
 * Holds a long id and an object, both set at construction, and prints them together.
 */
package net.lanmerex.icecad.cadtree;

public class ICadIdPair
{
	private long id;

   private Object obj;

	public ICadIdPair(long id, Object obj)
	{
		this.id = id;

      this.obj = obj;
   }

   public long getId()
   {
		return id;
	}

	public Object getObject()
	{
		return obj;
	}

	public String toString()
	{
		return "ICadIdPair: " + id + " : " + obj;
	}


}
