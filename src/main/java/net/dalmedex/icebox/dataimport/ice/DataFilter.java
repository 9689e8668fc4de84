/*
 * Provides one editable filter row made of a type selector, a regular expression field, a
 * replacement value field and an "X" button. The value field is visible only for the replace type.
 * Edits are committed to the stored fields only through each widget's action event, which for text
 * fields means pressing Enter. Each commit then notifies every registered listener with the
 * command "Updated", while the button sends its own label "X" as the command so listeners can tell
 * removal from an update.
 */
package net.dalmedex.icebox.dataimport.ice;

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
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataFilter extends JPanel{
	
	/**
	 * Each constant carries its display text, which toString returns so the combo box shows
	 * "Capture", "Remove" or "Replace".
	 */
	public enum FilterType {capture("Capture"), remove("Remove"), replace("Replace");
		private String text; FilterType(String text){this.text = text;}
		public String toString(){return text;}}
	
	/**
	 * Notified in registration order; the DataFilter itself is the event source, so a listener
	 * handling several rows can tell which one changed.
	 */
	private List<ActionListener> listeners = new LinkedList<ActionListener>();
	
	private DataFilter.FilterType filterType = FilterType.capture;
	private String regexp = "";
	private String value = "";
	
	private JComboBox filterBox;
	private JTextField regexBox;
	private JTextField valueBox;
	private JButton options;
	
	public DataFilter() {
		init();
	}
	
	@SuppressWarnings("unchecked")
	private void init() {
		this.setBackground(Color.white);
		filterBox = new JComboBox(FilterType.values());
		filterBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				filterType = (FilterType) filterBox.getSelectedItem();
				// Shows the value field only for replace, and revalidate re-lays out the row so
				// the regex field can take up the freed width.
				valueBox.setVisible(filterType == FilterType.replace);
				revalidate();
				for(ActionListener l : listeners){l.actionPerformed(new ActionEvent(DataFilter.this, ActionEvent.ACTION_PERFORMED, "Updated"));}
			}
		});
		
		regexBox = new JTextField("");
		regexBox.setToolTipText("Regular Expression");
		regexBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				regexp = regexBox.getText();
				regexBox.setBackground(Color.white);
				for(ActionListener l : listeners){l.actionPerformed(new ActionEvent(DataFilter.this, ActionEvent.ACTION_PERFORMED, "Updated"));}
			}
		});
		
		// Any key other than Enter marks the field light gray to show text that is not yet
		// committed; the Enter action event then copies the text and resets the background to
		// white.
		regexBox.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_UNDEFINED) return;
				regexBox.setBackground(Color.LIGHT_GRAY);
			}
			public void keyReleased(KeyEvent e){}
			public void keyTyped(KeyEvent e){}
		});
		
		valueBox = new JTextField("");
		valueBox.setToolTipText("Replacement Value");
		valueBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				value = valueBox.getText();
				valueBox.setBackground(Color.white);
				for(ActionListener l : listeners){l.actionPerformed(new ActionEvent(DataFilter.this, ActionEvent.ACTION_PERFORMED, "Updated"));}
			}
		});
		
		valueBox.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_UNDEFINED) return;
				valueBox.setBackground(Color.LIGHT_GRAY);
			}
			public void keyReleased(KeyEvent e){}
			public void keyTyped(KeyEvent e){}
		});
		valueBox.setVisible(false);
		
		options = new JButton("X");
		options.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Sends the button label "X" as the command instead of "Updated".
				for(ActionListener l : listeners){l.actionPerformed(new ActionEvent(DataFilter.this, ActionEvent.ACTION_PERFORMED, options.getText()));}
			}
		});
		
		GridBagConstraints c;
		// Four cells two columns wide at x 0, 2, 4 and 6. Only the two text fields have weightx 1,
		// so they share any extra width and the combo and button keep their preferred size.
		this.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 1;
		this.add(filterBox, c);
		c.gridx = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.add(regexBox, c);
		c.gridx = 4;
		this.add(valueBox, c);
		c.fill = GridBagConstraints.NONE;
		c.gridx = 6;
		c.weightx = 0;
		this.add(options, c);
	}
	
	public void addActionListener(ActionListener l){listeners.add(l);}
	
	public DataFilter.FilterType getFilterType(){return filterType;}
	public void setFilterType(DataFilter.FilterType filterType) {
		this.filterType = filterType;
		filterBox.setSelectedItem(filterType);
	}
	
	public String getRegexp(){return regexp;}
	/**
	 * setText does not raise a text field action event, so setting values this way updates the
	 * widget without notifying listeners.
	 */
	public void setRegexp(String regexp){
		this.regexp = regexp;
		regexBox.setText(regexp);
	}
	
	public String getValue() {return value;}
	public void setValue(String value) {
		this.value = value;
		valueBox.setText(value);
	}
}
