/*
 * Turns table-of-contents text into a Swing tree under a root named after the file. Lines starting
 * SL= are sections, nested by the spaces that follow SL=, and lines starting PN= are entries. The
 * class also groups options by their Base_SKU value and entities by their PN value. It can merge
 * several such files into one, nesting each under a section named after its file.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.common.ui.IceFileChooser;

public class SIFUtilities
{

	public static DefaultMutableTreeNode loadSifTableOfContentsIntoTree(File file)
	{
		String contents = IceFileUtilities.getFileContent(file);		
		return loadSifTableOfContentsIntoTree(file.getName(), contents);
	}
	
	private static DefaultMutableTreeNode loadSifTableOfContentsIntoTree(String name, String tableOfContents)
	{
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(name);
		DefaultMutableTreeNode current = top;
		
		String[] lines = tableOfContents.split("\n");
		
		for(int i=0; i<lines.length; i++)
		{
			String line = lines[i];		
			
			if (isSL(line))
			{
				// Find correct parent node, create new node
				
				int myDepth = getLeadingSpaceCount(line.replaceAll("SL=", ""));
				
				// Climbs until it reaches the root or a section indented less than this line. For
				// SL=A, SL=   B, SL=C: B has depth 3 and goes under A, while C at depth 0 climbs
				// past B and A back to the root.
				while (current != top && myDepth <= getLeadingSpaceCount(current.getUserObject().toString().replaceAll("SL=", "")))
				{
					current = (DefaultMutableTreeNode)current.getParent();					
				}
				
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(line);
				current.add(node);
				current = node;
			}
			else if (isPN(line))
			{
				// PN lines become leaves of the most recent section, or of the root if no section
				// has appeared yet.
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(line);
				current.add(node);
			}		
			else
			{
				System.err.println("Line is not SL or PN: " + line);
			}
		}

		return top;
	}
	
	public static boolean isSL(String line)
	{
		return line.startsWith("SL=");
	}
	
	public static boolean isPN(String line)
	{
		return line.startsWith("PN=");
	}
	
	/**
	 * Returns the index of the first non-space character, or -1 if the string is empty or all
	 * spaces.
	 */
	private static int getLeadingSpaceCount(String s)
	{
		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			if(c != ' ')
			return i;
			}
		return -1;
	}
	
	public static Map<String, Collection<OptionObject>> getOptionMap(Collection<OptionObject> options)
	{
		Map<String, Collection<OptionObject>> map = new HashMap<String, Collection<OptionObject>>();
		
		if (options != null)
		{
			for(OptionObject option : options)
			{		
				// Options without a Base_SKU value are left out, and a null collection yields an
				// empty map.
				String pn = option.getAttributeValueAsString("Base_SKU");
				if (pn != null)
				{
					Collection<OptionObject> mappedOptions = map.get(pn);
					if (mappedOptions == null)
					{
						mappedOptions = new Vector<OptionObject>();
						map.put(pn, mappedOptions);
					}
	
					mappedOptions.add(option);
				}
			}
		}
		
		return map;
	}
	
	public static Map<String, Vector<EntityObject>> getEntityMap(Iterator<EntityObject> iterator)
	{
		Map<String, Vector<EntityObject>> map = new HashMap<String, Vector<EntityObject>>();
		
		while(iterator.hasNext())
		{
			EntityObject compObj = iterator.next();
			String pn = compObj.getAttributeValueAsString("PN");
			
			if(pn != null)
			{
				Vector<EntityObject> mappedComps = map.get(pn);
				if (mappedComps == null)
				{
					mappedComps = new Vector<EntityObject>();					
					map.put(pn, mappedComps);
				}
				
				mappedComps.add(compObj);
			}
		}		
		
		return map;
	}

	public static void appendTableOfContentsSIFsInOne()
	{
		IceFileChooser chooser = new IceFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.showOpenDialog(null);
		File[] files = chooser.getSelectedFiles();
		if (files != null)
		{
			IceFileChooser saveChooser = new IceFileChooser();
			saveChooser.showSaveDialog(null);
			File file = saveChooser.getSelectedFile();
			if (file != null)
			{
				StringBuffer buff = new StringBuffer();
				for(int i=0; i<files.length; i++)
				{
					String contents = IceFileUtilities.getFileContent(files[i]);
					buff.append("SL="+files[i].getName()+"\r\n");
					// Each file's own SL= lines get three extra spaces, so its sections sit one
					// level below the new section named after the file.
					buff.append(contents.replaceAll("SL=", "SL=   "));
				}
				IceFileUtilities.writeTextFile(file.getAbsolutePath(), buff.toString());
			}
		}
	}
	
	public static void main(String[] args)
	{
		appendTableOfContentsSIFsInOne();
	}
	
}
