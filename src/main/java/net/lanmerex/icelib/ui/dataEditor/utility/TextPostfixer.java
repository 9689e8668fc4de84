/*
 * Translator that appends a fixed suffix: with postfix "-X", "AB" becomes "AB-X".
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

public class TextPostfixer implements TextTranslator
{
	protected String postfix;
	
	public TextPostfixer(String postfixText)
	{
		postfix = postfixText;
	}
	public String getPostfix()
	{
		return postfix;
	}

	@Override
	public String translate(String text)
	{
		return text + postfix;
	}

}
