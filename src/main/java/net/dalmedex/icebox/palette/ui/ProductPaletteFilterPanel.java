/*
 * Builds a one-row filter bar and passes filter requests to ActionListeners registered on the
 * panel. The bar holds a text field that stretches, a small clear button and a filter button.
 * Pressing Enter in the field, clicking the filter button and clicking the clear button each build
 * a new ActionEvent whose command string is the filter text, and hand it to every registered
 * listener in turn. After clearing, that text is empty. populateFilterPanel must run once to
 * create and lay out the components; until then the component fields are null and the panel is
 * empty.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProductPaletteFilterPanel extends JPanel {
	public static final String FILTER_BUTTON_TEXT = "Filter";
	public static final String CLEAR_BUTTON_TEXT = "X";
	public static final String CLEAR_BUTTON_TOOLTIP_TEXT = "Clear";
	public static final String FILTER_FIELD_TOOLTIP_TEXT = "Enter your filter parameters";
	
	private JButton filterButton;
	private JButton clearButton;
	private JTextField filterField;

	public void addActionListener(ActionListener actionListener) {
		// Listeners go into the listenerList inherited from JComponent, which is where
		// getListeners(ActionListener.class) reads them back in each notifying handler.
		listenerList.add(ActionListener.class, actionListener);
	}
	
	public void populateFilterPanel(){
		filterField = new JTextField();
		filterField.setToolTipText(FILTER_FIELD_TOOLTIP_TEXT);
		filterField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getSource().equals(filterField)){
					//Pressed Enter Key
					if(e.getKeyCode() == KeyEvent.VK_ENTER){
						// The command string carries the field's current text, so listeners get
						// the query without reading the field. All three notifying paths use the
						// same event id.
						ActionEvent actionEvent = new ActionEvent(e.getSource(), 2041, filterField.getText());
						ActionListener[] list = ProductPaletteFilterPanel.this.getListeners(ActionListener.class);
						for(int i = 0; i < list.length; i++){
							list[i].actionPerformed(actionEvent);
						}
					}
					//User has pressed the 1, 2 or 3 key
					else if(e.getKeyCode() == KeyEvent.VK_1 || e.getKeyCode() == KeyEvent.VK_2 || e.getKeyCode() == KeyEvent.VK_3){
						// Only the key-pressed event for these keys is marked consumed; AWT
						// delivers the matching key-typed event separately.
						e.consume();
					}
				}
			}
		});
				
		clearButton = new JButton(CLEAR_BUTTON_TEXT);
		clearButton.setMaximumSize(new Dimension(8,8));
		clearButton.setToolTipText(CLEAR_BUTTON_TOOLTIP_TEXT);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field is emptied before listeners run, so anything that reads the field sees
				// the same empty text as the event's command.
				filterField.setText("");
				ActionEvent actionEvent = new ActionEvent(e.getSource(), 2041, "");
				ActionListener[] list = ProductPaletteFilterPanel.this.getListeners(ActionListener.class);
				for(int i = 0; i < list.length; i++){
					list[i].actionPerformed(actionEvent);
				}
			}
		});
		filterButton = new JButton(FILTER_BUTTON_TEXT);
		
		filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ActionEvent actionEvent = new ActionEvent(e.getSource(), 2041, filterField.getText());
				ActionListener[] list = ProductPaletteFilterPanel.this.getListeners(ActionListener.class);
				for(int i = 0; i < list.length; i++){
					list[i].actionPerformed(actionEvent);
				}
			}
		});
		
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;

		c.fill = GridBagConstraints.BOTH;
		// The field sits in column 0 with weightx 1, so it takes all extra width, and ipadx 50
		// widens its preferred size. The buttons have weightx 0 and keep their own width plus
		// padding.
		c.ipadx = 50;
		c.weightx = 1;
		add(filterField, c);
		// The same constraints object is reused, so weightx, ipadx and fill are set again before
		// each add; gridy stays 0, which keeps all three components on one row.
		c.gridx++;
		c.weightx = 0;
		c.ipadx = 3;
		c.fill = GridBagConstraints.VERTICAL;
		add(clearButton, c);
		c.gridx++;
		c.weightx = 0;
		c.ipadx = 15;
		c.fill = GridBagConstraints.VERTICAL;
		add(filterButton, c);
	}

	
}
