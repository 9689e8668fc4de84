package net.lanmerex.icelib.ui.dataEditor.utility;

/**
 * One step of a TextTranslatorContainer chain. Each step receives the previous step's output.
 */
public interface TextTranslator
{
	/**
	 * Power that you have over the text.
	 * @param text The text to manipulate.
	 * @return The result of the function. 
	 */
	public String translate (String text);
}
