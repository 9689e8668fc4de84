/*
 * A panel with two text fields, a regular expression and its replacement, laid out under a Replace
 * SKU label. Callers read them through getRegexp and getValue, which return the fields' current
 * text and cache it. They clear or fill the fields through the setters, which write both the cache
 * and the field. Pressing a key other than Enter, or one with an undefined code, turns that
 * field's background light gray.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * a generic search box for SKU option filtering
 */
public class SKUFilter extends JPanel
{
	private static final long serialVersionUID = 3032228908289344664L;
	
	private List<ActionListener> listeners = new LinkedList<ActionListener>();
	private JTextField regexBox;
	private JTextField valueBox;
	private JButton options;
	/**
	 * Cached copies of the field text, overwritten by every getter call.
	 */
	private String regexp = "", value = "";

	/**
	 * Constructor
	 */
	public SKUFilter()
	{
		init();
	}

	/**
	 * Initialize SKUFilter
	 */
	private void init()
	{
		this.setBackground(Color.white);
		regexBox = new JTextField("", 20);
		regexBox.setToolTipText("Regular Expression");
		regexBox.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			}
			
			public void keyReleased(KeyEvent e)
			{
			}
			
			public void keyPressed(KeyEvent e)
			{
				// Enter and undefined key codes are excluded, so only other keystrokes turn the
				// field gray.
				if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_UNDEFINED)
				{
					regexBox.setBackground(Color.LIGHT_GRAY);
				}
			}
		});
		
		valueBox = new JTextField("", 20);
		valueBox.setToolTipText("Replacement Value");
		valueBox.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			}
			
			public void keyReleased(KeyEvent e)
			{
			}
			
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_UNDEFINED)
				{
					valueBox.setBackground(Color.LIGHT_GRAY);
				}
			}
		});
		
		options = new JButton("X");
		options.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
	
				for (ActionListener listener : listeners)
				{
					listener.actionPerformed(new ActionEvent(SKUFilter.this, ActionEvent.ACTION_PERFORMED, options.getText()));
				}
			}
		});
		
		JLabel title = new JLabel("Replace SKU:");
		JLabel regexTitle = new JLabel("Regular Expression:");
		JLabel valueTitle = new JLabel("Replace With:");
		GridBagConstraints gridBag = new GridBagConstraints();
		setLayout(new GridBagLayout());
		gridBag.gridy = 0;
		gridBag.gridx = 0;
		gridBag.anchor = GridBagConstraints.NORTHWEST;
		gridBag.fill = GridBagConstraints.NONE;
		// The title spans two columns, above both the labels and the boxes.
		gridBag.gridwidth = 2;
		gridBag.gridheight = 1;
		gridBag.weightx = 0;
		// The same constraints object is reused for every component, so each row keeps weighty 1
		// and shares the extra height.
		gridBag.weighty = 1;
		this.add(title, gridBag);
		gridBag.gridy = 1;
		gridBag.gridx = 0;
		gridBag.fill = GridBagConstraints.NONE;
		gridBag.weightx = 1;
		this.add(regexTitle, gridBag);
		// gridx 15 only puts the box to the right of its label; GridBagLayout gives the empty
		// columns between them no width.
		gridBag.gridx = 15;
		gridBag.fill = GridBagConstraints.HORIZONTAL;
		this.add(regexBox, gridBag);
		gridBag.gridy = 2;
		gridBag.gridx = 0;
		gridBag.fill = GridBagConstraints.NONE;
		this.add(valueTitle, gridBag);
		gridBag.gridx = 15;
		gridBag.fill = GridBagConstraints.HORIZONTAL;
		this.add(valueBox, gridBag);
	}

	/**
	 * add a listener to this type box
	 * @param listener
	 */
	public void addActionListener(ActionListener listener)
	{
		listeners.add(listener);
	}
	
	//GETTERS AND SETTERS
	public String getRegexp(){
		// Reading the field on each call means text typed without pressing Enter is still used.
		this.regexp = this.regexBox.getText();
		return regexp;
	}

	public void setRegexp(String regexp){
		this.regexp=regexp;
		this.regexBox.setText(this.regexp); 
	}
	public String getValue(){
		this.value = this.valueBox.getText();
		return value;
	}

	public void setValue(String value){
		this.value=value;
		this.valueBox.setText(this.value); 
	}
	
	
}
