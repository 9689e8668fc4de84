package net.lanmerex.icelib.ui.dataEditor.searchview;

import javax.swing.Icon;

/**
 * An entry of a search list: the text searched and shown, an icon, and an optional sub text (a
 * description or attribute value found by an advanced search, shown after the text). What
 * picking the entry does is up to each entry.
 */
public abstract class SearchItem {

	private final String text;
	private final Icon icon;
	private String subText = null;

	public SearchItem(String text, Icon icon) {
		this.text = text;
		this.icon = icon;
	}

	/**
	 * Called when the user picks this entry.
	 */
	public abstract void picked();

	public String getText() {
		return text;
	}

	public Icon getIcon() {
		return icon;
	}

	public String getSubText() {
		return subText;
	}

	/**
	 * @param subText the sub text; null for none
	 */
	public void setsubText(String subText) {
		this.subText = subText;
	}

	@Override
	public String toString() {
		return (subText == null) ? text : text + " - " + subText;
	}
}
