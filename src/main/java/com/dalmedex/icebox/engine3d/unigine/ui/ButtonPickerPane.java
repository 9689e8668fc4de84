/*
 * Horizontally scrolling strip of IceScapesRadioButtons, one per item, grouped in a ButtonGroup so
 * only one shows as selected. The pane listens to each button's action events and tracks the
 * selected button. On each change it notifies its own ItemListeners. The first button added while
 * nothing is selected is clicked automatically, which goes through the same listener path.
 */
package com.dalmedex.icebox.engine3d.unigine.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dalmedex.icebox.engine3d.unigine.ui.IceScapesRadioButton.IceScapesRadioItem;

public class ButtonPickerPane extends JScrollPane implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private List<IceScapesRadioButton> buttons = new ArrayList<IceScapesRadioButton>();
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JPanel panel;
	private IceScapesRadioButton selectedButton = null;
	private List<ItemListener> itemListeners= new ArrayList<ItemListener>(1);
	private int buttonWidth;
	private int buttonHeight;
	
	public ButtonPickerPane(int buttonWidth, int buttonHeight) {
		super(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel = new JPanel();
		panel.setBackground(Color.WHITE);
		setViewportView(panel);
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
	}
	
	public void addItem(IceScapesRadioItem item) {
		IceScapesRadioButton button = new IceScapesRadioButton(item, buttonWidth, buttonHeight);
		buttons.add(button);
		panel.add(button);
		buttonGroup.add(button);
		button.addActionListener(this);
		// Applies to the first item added, or the first after removeAllItems; doClick runs
		// actionPerformed, which notifies listeners.
		if (selectedButton == null) {
			button.doClick();
		}
	}
	
	public void removeAllItems() {
		// Cleared first so the next addItem auto-selects its button.
		selectedButton = null;
		for (IceScapesRadioButton button : buttons) {
			internalRemove(button);
		}
		buttons.clear();
		panel.removeAll();
		panel.invalidate();
		panel.repaint();
		invalidate();
		repaint();
	}
	
	public void remove(IceScapesRadioButton button) {
		internalRemove(button);
		// Unlike removeAllItems, this does not revalidate or repaint the panel.
		buttons.remove(button);
	}
	
	private void internalRemove(IceScapesRadioButton button) {
		if (selectedButton == button) {
			selectedButton = null;
		}
		panel.remove(button);
		button.removeActionListener(this);
		buttonGroup.remove(button);
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Ignores events from other sources, clicks on the already selected button and buttons no
		// longer in the list.
		if ((arg0.getSource() instanceof IceScapesRadioButton) && (selectedButton != (IceScapesRadioButton)arg0.getSource()) && (buttons.indexOf(arg0.getSource()) != -1)) {
			selectedButton = (IceScapesRadioButton) arg0.getSource();
			notifyItemListeners();
		}
	}
	
	private void notifyItemListeners() {
		// Listeners receive the selected button as source, its list index as the event id and this
		// pane as the item.
		ItemEvent event = new ItemEvent(selectedButton, buttons.indexOf(selectedButton), this, ItemEvent.SELECTED);
		for (ItemListener listener : itemListeners) {
			listener.itemStateChanged(event);
		}
	}
	
	public void addItemListener(ItemListener listener) {
		itemListeners.add(listener);
	}
	
	public void removeItemListener(ItemListener listener) {
		itemListeners.remove(listener);
	}
	
	public IceScapesRadioItem getSelectedItem() {
		if (selectedButton == null) {
			return null;
		}
		return selectedButton.getItem();
	}
	
	/**
	 * null only clears the field: the ButtonGroup keeps its selection and no listener is told.
	 * Otherwise items are matched by identity, and the click goes through actionPerformed.
	 */
	public void setSelectedItem(IceScapesRadioItem item) {
		if (item == null) {
			selectedButton = null;
		} else {
			for (IceScapesRadioButton button : buttons) {
				if (button.getItem() == item && selectedButton != button) {
					button.doClick();
				}
			}
		}
		
	}

}
