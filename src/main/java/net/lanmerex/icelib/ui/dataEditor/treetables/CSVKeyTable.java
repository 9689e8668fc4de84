/*
 * Holds string values keyed by a one- or two-part row key and a column name, loaded from and saved
 * to pipe-delimited text whose first line is a header. Rows live in an insertion-ordered map and
 * columns in a NoDuplicateVector, so save writes them in first-added order. A row keyed by key1
 * and key2 falls back to the row keyed by key1 alone. This happens both when a value is read and
 * when a value is first added under a new two-part key.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;

import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.common.ui.IceFileChooser;

public class CSVKeyTable
{
	private File lastFile;
	
	/**
	 * split takes a regular expression, so the pipe is escaped for loading but written literally
	 * when saving.
	 */
	private static final String LOAD_DELIMETER = "\\|";
	private static final String SAVE_DELIMETER = "|";
	/**
	 * A null part becomes the empty string, so new DoubleKey(k, null) is the key1-only form used
	 * for fallback lookups. Ordering compares key2 first, then key1.
	 */
	public class DoubleKey implements Comparable<DoubleKey>
	{
		private String key1;
		private String key2;
		public DoubleKey(String key1, String key2)
		{
			this.key1 = (key1 !=null)? key1 : "";
			this.key2 = (key2 !=null)? key2 : "";
		}
		public int compareTo(DoubleKey o)
		{
			int result = key2.compareTo(o.key2);
			if (result==0){
				result = key1.compareTo(o.key1);
			}
			return result;
		}
		public void setKey1(String key1)
		{
			this.key1 = (key1 != null) ? key1 : "";
		}
		public void setKey2(String key2)
		{
			this.key2 = (key2 != null) ? key2 : "";
		}
		public String getKey1()
		{
			return key1;
		}
		public String getKey2()
		{
			return key2;
		}
		public String toString()
		{
			return "["+key1+", "+key2+"]";
		}
	    public int hashCode() 
	    {
	        return toString().hashCode();
	    }
	    public boolean equals(Object obj)
	    {
	    	boolean result = false;
	    	if (obj instanceof DoubleKey)
	    	{
	    		DoubleKey odk = (DoubleKey)obj;
	    		result = key1.equals(odk.key1) && key2.equals(odk.key2);
	    	}
	    	return result;
	    }
	}
	private Map<DoubleKey, Map<String, String>> table = new LinkedHashMap<DoubleKey, Map<String,String>>();
	private Vector<String> columnNames = new NoDuplicateVector<String>();
	private DoubleKey keyColumnName = new DoubleKey("Key", null);

	public CSVKeyTable()
	{
	}
	
	/**
	 * The header's first cell names the key column. A second cell equal, ignoring case, to that
	 * name plus "2" marks a second key column, and the remaining cells become column names. With
	 * header Part|Part2|Color, the line A|B|red gives row key (A, B) with Color set to red. With
	 * header Part|Color, the line A|red gives key (A, ""). Empty cells are not stored.
	 */
	public void load(File file)
	{
		if (file != null && file.exists())
		{
			lastFile = (file);
			columnNames.clear();
			table.clear();
			String content = IceFileUtilities.getFileContent(file);
			String[] lines = content.split("\n");
			boolean initial = true;
			int key_cols = 1;
			for(int i=0; i<lines.length; i++)
			{
				String line = lines[i];
				String[] cols = line.split(LOAD_DELIMETER);
				DoubleKey keyName = null;
				for(int z=0; z<cols.length; z++)
				{
					String col = cols[z].trim();
					if(initial)
					{
						if(z==0)
							keyColumnName.setKey1(col);
						else if(z==1 && col.equalsIgnoreCase(keyColumnName.getKey1()+"2"))
						{
							keyColumnName.setKey2(col);
							key_cols = 2;
						}						
						else
							columnNames.add(col);
					}
					else
					{
						if(z<key_cols)
						{
							if(keyName==null)
								keyName = new DoubleKey(col, null);
							else
								keyName.setKey2(col);							
						}
						else if(col.length()>0)
							addValue(keyName, columnNames.get(z-key_cols), col);
					}
				}
				initial = false;
			}
			// With a single key column the header still gets a second name, key1 plus "2", so a
			// file written by save reloads with two key columns.
			if(keyColumnName.getKey2().length()==0)
				keyColumnName.setKey2(keyColumnName.getKey1()+"2");
		}
	}
	
	public boolean save(Component parent)
	{
		IceFileChooser chooser = new IceFileChooser(lastFile);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return false;
		return save(chooser.getSelectedFile());
	}
	/**
	 * Writes the header, then one line per row with both key parts and one cell per column, left
	 * empty where the row has no value.
	 */
	public boolean save(File file)
	{
		boolean success = false;
		if(file != null)
		{
			lastFile = (file);
			StringBuffer content = new StringBuffer();
			content.append(keyColumnName.getKey1());
			content.append(SAVE_DELIMETER+keyColumnName.getKey2());
			for(String columnName : columnNames)
				content.append(SAVE_DELIMETER+columnName);
			content.append("\n");
			
			for(DoubleKey rowName : table.keySet())
			{
				content.append(rowName.getKey1()+SAVE_DELIMETER+rowName.getKey2());
				Map<String, String> row = table.get(rowName);
				for(int i=0; i<columnNames.size(); i++)
				{
					String columnName = columnNames.get(i);
					content.append(SAVE_DELIMETER);
					if(row != null)
					{
						String val = row.get(columnName);
						if(val != null)
							content.append(val);
					}
				}
				content.append("\n");
			}
			success = IceFileUtilities.writeTextFile(file, content.toString());
		}
		return success;
	}
	
	public Vector<String> getColumnNames()
	{
		return columnNames;
	}
	
	public String getValue(String key, String columnName)
	{
		return getValue(new DoubleKey(key, null), columnName);
	}
	/**
	 * Tries the exact key, then the key1-only row. Returns the row's value if that row holds the
	 * column. Otherwise it returns "<BLANK>" for a known column and null for an unknown one.
	 */
	public String getValue(DoubleKey key, String columnName)
	{
		String value = null;
		Map<String, String> row = table.get(key);
		if(row==null)
			row = table.get(new DoubleKey(key.getKey1(), null));
		
		if(columnNames.contains(columnName))
			value = "<BLANK>";	//Known column without a value for this row
		
		if(row != null && row.containsKey(columnName))
			value = row.get(columnName);
		
		return value;
	}
	public void addValue(String key, String columnName, String value)
	{
		addValue(new DoubleKey(key, null), columnName, value);
	}
	/**
	 * Registers the column, then finds the row. A new two-part key whose key1-only row exists gets
	 * a copy of that row, so it starts from the base values and edits leave the base row
	 * unchanged.
	 */
	public void addValue(DoubleKey key, String columnName, String value)
	{
		columnNames.add(columnName);
		Map<String, String> row = table.get(key);
		if(row==null && key.getKey2().length()>0)
		{
			DoubleKey dk = new DoubleKey(key.getKey1(), null);
			row = table.get(dk);
			if(row != null)
			{
				row = new HashMap(row);
				table.put(key, row);
			}
		}
		if(row==null)
		{
			row = new HashMap<String, String>();
			table.put(key, row);
		}
		row.put(columnName, value);
	}
	public void internKey(String key)
	{
		internKey(new DoubleKey(key, null));
	}
	/**
	 * Stores the row found under the key, or under its key1-only form, back under the key it was
	 * found with.
	 */
	public void internKey(DoubleKey key)
	{
		Map<String, String> row = table.get(key);
		if(row==null && !key.getKey2().isEmpty())
		{
			key = new DoubleKey(key.getKey1(), null);
			row = table.get(key);
		}
		if(row!=null)
			table.put(key, row);	
	}
	public void addColumn(String columnName)
	{
		columnNames.add(columnName);
	}

}
