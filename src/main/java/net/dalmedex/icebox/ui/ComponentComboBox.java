/*
 * Makes a combo box whose items are Swing components painted as themselves, while the closed box
 * always shows a fixed header component. Choosing an item forwards the combo's action event to
 * that component's own ActionListeners and then reopens the popup, so several items can be changed
 * in a row. A private list model holds the components, the header and the selection. main builds a
 * demo frame with checkboxes, a label and grouped toggle buttons.
 */
package net.dalmedex.icebox.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;

@SuppressWarnings("rawtypes")
public class ComponentComboBox extends JComboBox implements ListCellRenderer, ActionListener {
	private static final long serialVersionUID = -5719032652429097755L;

	/**
	 * Kept with its own type so the header and selected-component methods can be called without
	 * casts.
	 */
	private ComponentComboListModel model;
	
	
	public ComponentComboBox(Component headerComponent) {
		model = new ComponentComboListModel(headerComponent);
		setModel(model);
		setRenderer(this);
		addActionListener(this);
	}
	
	
	public void addComponentItem(Component component) {
		model.addComponent(component);
	}
	
	public Component getComponentItemAt(int index) {
		return (Component)getItemAt(index);
	}
	
	public Component getSelectedComponentItem() {
		return model.getSelectedComponentItem();
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		// Index -1 is the closed box's display area, so the header is painted there instead of the
		// selected item.
		if (index == -1)
			return model.getHeaderComponentItem();
		// The item itself is the cell component; a value that is not a Component fails the cast.
		return (Component)value;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Items are only painted in the list and never receive the click, so their listeners are
		// called here as if the component had been used directly.
		ActionListener[] listeners = getSelectedComponentItem().getListeners(ActionListener.class);
		for (ActionListener listener : listeners)
			listener.actionPerformed(e);
		
		// The reopening is deferred to the event queue so it runs after the current selection
		// event has finished.
		SwingUtilities.invokeLater(new Runnable() { 
			@Override
			public void run() { 
				showPopup();        
			}
		});
	}

	// Reports the selected component as the selected item
	@Deprecated
	@Override
	public Object getSelectedItem() {
		return getSelectedComponentItem();
	}
	
	@Deprecated
	@Override
	public void addItem(Object anObject) {
		// An argument that is not a Component throws ClassCastException.
		addComponentItem((Component)anObject);
	}
	
	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		
		final JLabel header = new JLabel("Quentin smells");
		final ComponentComboBox componentComboBox = new ComponentComboBox(header);
		
		final ArrayList<JCheckBox> checkBoxList = new ArrayList<JCheckBox>();
		for (int i = 0; i < 5; i++) {
			final JCheckBox checkBox= new JCheckBox("Frizbar " + i);
			checkBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The checkbox is only painted in the popup, so its state is flipped here by
					// hand.
					checkBox.setSelected(!checkBox.isSelected());
					StringBuffer selectedItems = new StringBuffer("Selected: ");
					for (JCheckBox comp : checkBoxList) {
						if(comp.isSelected())
							selectedItems.append(comp.getText() + " ");
					}
					header.setText(selectedItems.toString());
				}
			});
			checkBoxList.add(checkBox);
			componentComboBox.addComponentItem(checkBox);
		}
		
		componentComboBox.addComponentItem(new JLabel("Why doesn't quentin have any faith in my work?"));
		
		// The group keeps at most one toggle button selected.
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < 5; i++) {
			final JToggleButton button = new JToggleButton("Froabdung " + i);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					button.setSelected(!button.isSelected());
					header.setText(button.getText() + " is selected currently");
				}
			});
			group.add(button);
			componentComboBox.addComponentItem(button);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		panel.add(componentComboBox, gridBagConstraints);
		
		frame.add(panel);
		frame.setBounds(0, 0, 500, 500);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
	
	
	
	private class ComponentComboListModel extends AbstractListModel implements MutableComboBoxModel, ComboBoxModel, ListModel {
		private static final long serialVersionUID = -1257080717259869799L;
		/**
		 * The items in display order, read by getElementAt and getSize.
		 */
		ArrayList<Component> componentList;
		Component selectedItem = null;
		Component headerItem = null;

		public ComponentComboListModel(Component headerComponent) {
			super();
			componentList = new ArrayList<Component>();
			headerItem = headerComponent;
		}

		
		@Deprecated
		@Override
		public Object getSelectedItem() {
			return getSelectedComponentItem();
		}
		
		public Component getSelectedComponentItem() {
			return selectedItem;
		}
		
		public void addComponent(Component component) {
			// The first component added becomes the selection, so the box has a selection as soon
			// as it has an item.
			if (selectedItem == null)
				selectedItem = component;
			 this.componentList.add(component);
		}

		public Component getHeaderComponentItem() {
			return headerItem;
		}
		

		@Override
		public void setSelectedItem(Object selectedItem) {
			// Null is accepted, and any other non-Component value throws ClassCastException.
			this.selectedItem = (Component)selectedItem;
		}

		@Override
		public Object getElementAt(int index) {
			return componentList.get(index);
		}

		@Override
		public void insertElementAt(Object item, int index) {
			componentList.add(index, (Component)item);
		}

		@Override
		public void removeElement(Object object) {
			// Removes the first item equal to the argument, while removeElementAt removes by
			// position through the int overload.
			componentList.remove(object);
		}

		@Override
		public void removeElementAt(int index) {
			componentList.remove(index);
		}

		@Override
		public int getSize() {
			return componentList.size();
		}

		@Deprecated
		@Override
		public void addElement(Object obj) {
			// Checks the runtime class, so a null argument throws NullPointerException from
			// getClass before the check.
			if (!Component.class.isAssignableFrom(obj.getClass())) {
				throw new IllegalArgumentException(
					"Can not add " + obj.getClass() + " '" + obj + "' " +
					"to a ComboCheckList. Can only add " + Component.class + " objects.");
			}
			addComponent((Component) obj);
		}
	}
}
