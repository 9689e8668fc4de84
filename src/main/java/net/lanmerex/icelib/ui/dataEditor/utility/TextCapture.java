/*
 * Translator that keeps only the first part of the text matching captureText as a regular
 * expression, returning the text unchanged when nothing matches.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCapture implements TextTranslator
{
	protected String captureText;
	
	public TextCapture(String postfixText)
	{
		captureText = postfixText;
	}
	public String getCaptureText()
	{
		return captureText;
	}	
	
	@Override
	public String translate(String text)
	{
		// An empty pattern would match an empty string at 0, so the text is returned whole
		// instead; with pattern \d+, "AB12C" becomes "12".
		if(captureText.length()==0) return text;
		Pattern p = Pattern.compile(captureText);
		Matcher m = p.matcher(text);
		if(m.find())
			return text.substring(m.start(), m.end());
		return text;
	}
	
}
