package net.lanmerex.icelib.ui.dataEditor.utility;

/**
 * Replaces every occurrence of a text by another, taken literally (not as a pattern). Example:
 * old "Template_" and new "" turn "Template_Desk" into "Desk". An empty old text changes nothing.
 */
public class TextReplacer implements TextTranslator
{
	protected String oldText;
	protected String newText;

	public TextReplacer(String oldText, String newText)
	{
		this.oldText = oldText;
		this.newText = newText;
	}

	public String getOldText()
	{
		return oldText;
	}

	public String getNewText()
	{
		return newText;
	}

	@Override
	public String translate(String text)
	{
		if (text == null || oldText == null || oldText.length() == 0)
			return text;
		return text.replace(oldText, newText == null ? "" : newText);
	}
}
