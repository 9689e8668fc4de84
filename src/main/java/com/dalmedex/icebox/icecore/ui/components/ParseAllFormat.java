package com.dalmedex.icebox.icecore.ui.components;

import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * This format can be used to wrap an existing format with the ability to only
 * accept entire input when {@link #parseObject(String, ParsePosition)} is
 * invoked (which is also used by the {@link #parseObject(String)} method).
 */
public class ParseAllFormat extends Format
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The delegate format to forward to.
	 */
	private final Format delegate;

	/**
	 * Create a format whose {@link Format#parseObject(String)} only succeeds if
	 * the entire string gets consumed (otherwise it throws an exception).
	 */
	public ParseAllFormat(Format delegate)
	{
		this.delegate = delegate;
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
	{
		return delegate.format(obj, toAppendTo, pos);
	}
	
	public AttributedCharacterIterator formatToCharacterIterator(Object obj)
	{
		return delegate.formatToCharacterIterator(obj);
	}
	
	/**
	 * {@inheritDoc}
	 * If only a fragment of the input gets consumed, then the error index is updated and <code>null</code> is returned.
	 */
	public Object parseObject(String source, ParsePosition pos)
	{
		// Kept so a partial parse can restore the index, as the Format contract requires on
		// failure.
		int startIndex = pos.getIndex();
		Object result = delegate.parseObject(source, pos);
		
		// E.g. "12abc" with a number delegate stops at 2: the index goes back to 0, the error
		// index becomes 2, and null is returned. A null result from the delegate is passed through
		// unchanged.
		if (result != null && pos.getIndex() < source.length())
		{
			int endIndex = pos.getIndex();
			pos.setIndex(startIndex);
			pos.setErrorIndex(endIndex);
			return null;
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * {@inheritDoc}
	 * If only a fragment of the input gets consumed, then a {@link ParseException} is thrown.
	 */
	public Object parseObject(String source) throws ParseException
	{
		// The single-argument parse in Format throws when the index is still 0, which the reset
		// above guarantees for a partial parse from the start.
		return super.parseObject(source);
	}
}
