/*
 * Translator that puts a fixed prefix before the text: with prefix "X-", "AB" becomes "X-AB".
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

public class TextPrefixer implements TextTranslator
{
	protected String prefix;
	
	public TextPrefixer(String prefixText)
	{
		prefix = prefixText;
	}
	public String getPrefix()
	{
		return prefix;
	}	

	@Override
	public String translate(String text)
	{
		return prefix + text;
	}
	
	
}
