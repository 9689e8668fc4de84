/*
 * Extends the SwingX dialog with a Replace button, an R keystroke for Replace and a hidden red
 * not-found label in its button panel. createButtonPanel registers the Replace action on the root
 * pane. It prefers the content's own Replace action over a default one bound to replace(). It
 * publishes the label through a static field so find panels can show or hide it.
 */
package net.lanmerex.icelib.ui.icesearch;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXDialog;
import org.jdesktop.swingx.action.BoundAction;

public class IceJXDialog extends JXDialog 
{

	public static final String REPLACE_ACTION_COMMAND ="Replace";
	/**
	 * Static, so it holds the label of whichever dialog built its button panel last;
	 * setShowNotValue and the static setter both act on that one label.
	 */
	protected static JLabel foundNotValue;
    
	public IceJXDialog(JComponent content) {
		super((Frame) null,content);
	}
    
	public IceJXDialog(Frame owner, JComponent content) {
		super(owner,content);
	}

	public IceJXDialog(Dialog owner, JComponent content) {
		super(owner,content);
	}
	
	/**
	 * Installs the default action first and then overwrites it when the content's action map has a
	 * Replace entry, so the content's action wins.
	 */
	protected void setIceContent(JComponent content) {
		initIceActions();
		Action action = content.getActionMap().get(REPLACE_ACTION_COMMAND);
		if(action!= null){
			putAction(REPLACE_ACTION_COMMAND, action);
		}
	}
	
	protected void initIceActions(){
		putAction(REPLACE_ACTION_COMMAND, createDefaultAction());
	}
	
	protected Action createDefaultAction(){
		String text = getUIString(REPLACE_ACTION_COMMAND);
		BoundAction action = new BoundAction(text, REPLACE_ACTION_COMMAND);
		 action.registerCallback(this, "replace");
		return action;
	}
	
	@Override
	protected JComponent createButtonPanel() {
		JPanel panel = (JPanel) super.createButtonPanel();
		panel.setLayout(new GridLayout(2, 2, 15, 10));
		if (content != null) {
			setIceContent(content);
		}
		// Built after setIceContent so the button takes whichever Replace action ended up in the
		// root pane's action map.
		JButton replace = new JButton(getAction(REPLACE_ACTION_COMMAND));
		panel.add(replace);
		foundNotValue = createShowNotLabel();
		panel.add(foundNotValue);
		KeyStroke replaceKey = KeyStroke.getKeyStroke(
				KeyEvent.VK_R, 0 , false);
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				replaceKey, REPLACE_ACTION_COMMAND);
		return panel;
	}
	
	protected JLabel createShowNotLabel(){
		JLabel label = new JLabel("Value not found");
		label.setForeground(Color.RED);
		label.setVisible(false);
		return label;
	}
	
	   private void putAction(Object key, Action action) {
	        getRootPane().getActionMap().put(key, action);
	    }

	    private Action getAction(Object key) {
	        return getRootPane().getActionMap().get(key);
	}
	    
	    /**
	     * Looks up "XDialog." plus the key; for "Replace" with no such UIManager entry the
	     * returned text is "Replace" itself.
	     */
	    protected String getUIString(String key) {
	        String uttstr = "XDialog." + key;
	        String txt = UIManager.getString(uttstr);
	        if (txt == null)
	            txt = key;
	        return txt;
	}

	public void replace(){
		System.out.println("Do Nothing");
		
	}
	
	public void setShowNotValue(String value) {
		foundNotValue.setText(value);
	}
	
	public static void setVisibleShowNotValue(boolean value){
		foundNotValue.setVisible(value);
	}

}
