package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryItemEditorModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.list.renderers.IceLibraryEditorItemListCellRenderer;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * A GUI panel with a list of all items for the current group in the library manager.
 */
public class IceLibraryEditorItemsPanel extends IceLibraryEditorGenericItemsListPanel<IceLibraryItemEditorModel> {
	private static final long serialVersionUID = 1L;
	private UserActionListener addItemlistener;
	private Consumer<List<IceLibraryItemEditorModel>> removeItemlistener;
	/**
	 * Assigned from initComponents while the super constructor runs. An initializer here would
	 * reset them to null after super() returns.
	 */
	private JButton addItemButton;
	private JButton removeItemButton;
	
	public IceLibraryEditorItemsPanel() {
		super(new IceLibraryEditorItemListCellRenderer());
	}

	@Override
	protected void initComponents(ListCellRenderer<IceLibraryItemEditorModel> renderer) {
		super.initComponents(renderer);
		
		addItemButton = new JButton("Add");
		removeItemButton = new JButton("Remove");
		
		// Disable the "remove item" button until the selection changes.
		
		removeItemButton.setEnabled(false);
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		GridBagConstraints layout = new GridBagConstraints();
		layout.insets = new Insets(5, 5, 0, 2);
		// Column 0 takes all extra width. With no fill, Add stays centred there and Remove sits at
		// the right edge.
		layout.weightx = 1.0;
		layout.gridx = 0;
		buttonPanel.add(addItemButton, layout);
		
		layout.insets = new Insets(5, 2, 0, 5);
		layout.gridx = 1;
		layout.weightx = 0.0;
		buttonPanel.add(removeItemButton, layout);
		
		add(buttonPanel, BorderLayout.SOUTH);
    }
	
	@Override
	protected void initHandlers() {
		// Buttons already exist here because initComponents ran first in the constructor.
		super.initHandlers();
		addItemButton.addActionListener(e -> handleAddItem());
		removeItemButton.addActionListener(e -> handleRemoveItem());
	}
	
	/**
	 * Register a listener to be called when the add item button is pressed.
	 * 
	 * @param listener Listener to be called.
	 */
	public void setAddItemListener(UserActionListener listener) {
		addItemlistener = listener;
	}
	
	/**
	 * Register a listener to be called when the remove item button is pressed.
	 * 
	 * @param listener Listener to be called.
	 */
	public void setRemoveItemListener(Consumer<List<IceLibraryItemEditorModel>> listener) {
		removeItemlistener = listener;
	}
	
	private void handleAddItem() {
		if(addItemlistener != null) {
			// Clicks do nothing until a listener is set.
			addItemlistener.actionPerformed();
		}
	}
	
	private void handleRemoveItem() {
		if(removeItemlistener != null) {
			// The list may be empty if nothing is selected.
			removeItemlistener.accept(getSelectedItems());
		}
	}
	
	@Override
	protected void handleSelectionChanged() {
		super.handleSelectionChanged();
		
		// Enable the "remove item" button only if all selected items are deletable.
		
		removeItemButton.setEnabled(getSelectedItems().stream().allMatch(model -> model.isDeletable()));
	}
}
