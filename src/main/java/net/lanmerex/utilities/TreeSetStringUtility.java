/*
 * A Vector that keeps only trimmed, non-empty, distinct Strings and can join them with "; "
 * between them.
 */
package net.lanmerex.utilities;

import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("serial")
public class TreeSetStringUtility<E> extends Vector<E>
{

	/* (non-Javadoc)
	 * @see java.util.Vector#add(java.lang.Object)
	 */
	@Override
	public boolean add(E e)
	{
		if(e==null) {
			//nothing
		} else if (e instanceof String){
			String s = ((String)e).trim();
			if (this.contains(s)) {
				
			} else if (s.length()>0){
				super.add((E)s);
			}
		}
		// Returns false whether or not the element was stored; null and non-String elements are
		// ignored.
		return false;
	}
	
	/**
	 * Joins the stored words into one string separated by "; ".
	 * @return
	 */
	public String getComposedSentenceFromWords(){
		StringBuffer buf = new StringBuffer();
		
		Iterator<E> i = this.iterator();
		// An empty list gives an empty string, and "a", "b" gives "a; b".
		if (i.hasNext()) {
			buf.append(i.next());
		}
		while (i.hasNext()){
			buf.append("; "+i.next());
		}
		
		return buf.toString();
	}

}
