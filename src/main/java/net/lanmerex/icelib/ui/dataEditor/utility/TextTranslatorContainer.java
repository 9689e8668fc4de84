/*
 * Holds an ordered list of TextTranslator steps and runs them as a chain, each step receiving the
 * previous step's output.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Vector;

public class TextTranslatorContainer
{
	protected Vector<TextTranslator> operations;
	
	public TextTranslatorContainer()
	{
		operations = new Vector<TextTranslator>();
	}
		
	public void addOperation (TextTranslator translator)
	{
		operations.add (translator);
	}
	
	/**
	 * Out-of-range indexes return false and change nothing; removal shifts later steps down one
	 * place, changing their indexes.
	 */
	public boolean removeOperation (int index)
	{
		if (index >= 0 && index < operations.size())
		{
			operations.remove (index);
			return true;
		}
		else
			return false;
	}
	
	public int getNumOperations()
	{
		return operations.size();
	}
	
	/**
	 * Indexes at or past the end return null.
	 */
	public TextTranslator getOperationAt (int index)
	{
		if (index<operations.size())
			return operations.elementAt (index);
		return null;
	}
	
	public int getIndexOfOperation (TextTranslator tt)
	{
		return operations.indexOf (tt);
	}
	
	public String translateText (String text)
	{
		String ret = text;
		for (TextTranslator tt : operations)
		{
			ret = tt.translate (ret);
		}
		return ret;
	}
	
	/**
	 * Applies only the first maxIndex steps: with steps prefix "A" then postfix "Z", translating
	 * "b" gives "Ab" for maxIndex 1, "AbZ" for 2 or more, and "b" for 0 or less.
	 */
	public String translateText (String text, int maxIndex)
	{
		String ret = text;
		for (int i=0; i<operations.size() && i<maxIndex; i++)
			ret = operations.elementAt (i).translate (ret);
		return ret;
	}
}
