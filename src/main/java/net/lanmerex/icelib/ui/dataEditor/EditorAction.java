/*
 * Base Swing action that hands its display text to AbstractAction as the name and keeps it
 * readable through getText.
 */
package net.lanmerex.icelib.ui.dataEditor;

import javax.swing.AbstractAction;

public abstract class EditorAction extends AbstractAction {
	private String text;
	
	public EditorAction(String text) {
		super(text);
		this.text = text;
	}

	public String getText() {
		return text;
	}
	
}
