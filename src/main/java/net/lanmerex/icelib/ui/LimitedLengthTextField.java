/*
 * Text field whose document cuts inserted text so the total length never goes past a fixed maximum
 * (10000 by default).
 */
package net.lanmerex.icelib.ui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class LimitedLengthTextField extends JTextField 
{

	  public static final int DEFAULT_MAXIMUM_LENGTH = 10000;
	  
	  public LimitedLengthTextField()
	  {
		  setDocument(createDefaultModel(DEFAULT_MAXIMUM_LENGTH));
	  }

	  public LimitedLengthTextField(int maxLength)
	  {
		  setDocument(createDefaultModel(maxLength));
	  }

	  protected Document createDefaultModel(int maxLength)
	  {
		  return new LimitedLengthDocument(maxLength);
	  }

	  static class LimitedLengthDocument extends PlainDocument
	  {

		private int max;
		
		public LimitedLengthDocument(int max)
		{
			this.max = max;
	    }

		public void insertString( int offset, String  str, AttributeSet attr ) throws BadLocationException
	    {
			// Keeps the start of the inserted text. For example, with max 10 and length 8,
			// inserting "abcd" adds only "ab"; at full length, an empty string is inserted.
			if ( ( getLength() + str.length() ) > max )
			{
				str = str.substring( 0, max - getLength() );
			}
			super.insertString( offset, str, attr );
	    }
	  }
}
