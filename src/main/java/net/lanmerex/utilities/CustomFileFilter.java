/*
 * Accepts every directory and any file whose extension equals, ignoring case, one of the map's
 * keys, which are the first argument given to addExtension; the second argument is stored but
 * never read by accept. The description is always empty.
 */
package net.lanmerex.utilities;

import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

public class CustomFileFilter extends FileFilter
{
	private HashMap map = new HashMap();
	private String lastFileFound = "";

	@Override
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String end = FilenameUtils.getExtension(f.getName());
		boolean result = false;

		Object keys[];
		keys = map.keySet().toArray();
		for (int i=0; i < keys.length; i++)
		{
			if (end != null && end.equalsIgnoreCase((String) keys[i]))
			{
				result = true;
				// The matched key is kept as written in the map, so a file "A.TXT" against key
				// "txt" records "txt".
				lastFileFound = (String)keys[i];
				break;
			}
		}
		return result;
	}

	@Override
	public String getDescription()
	{
		return "" ;
	}

	public void addExtension(String filename, String extension)
	{
		map.put(filename, extension);
	}

	public void removeExtension(String filename)
	{
		map.remove(filename);
	}
}
