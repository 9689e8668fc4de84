package net.lanmerex.icelib.main;

import java.util.LinkedList;
import java.util.List;

public class DrawingNumber
{
	private List<String> drawings = new LinkedList<String>();

	private static String DRAWING_SEPERATOR = ";";
	
	public String getDrawingString()
	{
		// first turns true after the first entry, so the separator goes between entries. ["A","B"]
		// gives "A;B", and an empty list gives "".
		boolean first = false;
		StringBuffer sb = new StringBuffer("");
		for (String drawing : drawings) {
			if (first)
			{
				sb.append(DRAWING_SEPERATOR);
			}
			else {
				first = true;
			}
			sb.append(drawing);
		}

		return sb.toString();
	}

	@Override
	/** Returns a cleaned up, human readable version of the drawing numbers */
	public String toString()
	{
		return getDrawingString();
	}
	
	/**
	 * Adds drawings to the end of the drawing number list
	 * Empty drawings, and duplicate drawings, are ignored
	 * 
	 * @param drawings strings representing the drawing numbers
	 * @throws IllegalArgumentException
	 */
	public void addDrawing(String... drawings)
	throws IllegalArgumentException
	{
		// Null, blank and duplicate entries are skipped, with duplicates checked after trimming.
		// Order of first addition is kept.
		for (String drawing : drawings) {
			// can't do anything with null
			if(drawing != null)
			{
				// trim it first, can't have empty drawings
				drawing = drawing.trim();
				// can't add empty drawings
				if(!drawing.isEmpty())
				{
					// don't allow duplicate drawings
					if(!(this.drawings.contains(drawing)))
					{
						this.drawings.add(drawing);
					}
				}
			}
		}
	}
	
	/**
	 * Helper function indicating whether this has drawing number or not.
	 */
	public boolean hasDrawing()
	{
		return !drawings.isEmpty();
	}
	/**
	 * Empty out drawings
	 */
	public void clear() {
		drawings.clear();
	}
	
	/**
	 * Replace oldDrawing with newDrawing in place
	 */
	public void replace(String oldDrawing, String newDrawing)
	{
		// oldDrawing must match exactly and is not trimmed. If it is absent, nothing changes.
		int index = drawings.indexOf(oldDrawing);
		
		if(index != -1)
		{
			drawings.remove(index);
			// The new value is trimmed but is not checked for being empty or a duplicate.
			drawings.add(index, newDrawing.trim());
		}
	}
}
