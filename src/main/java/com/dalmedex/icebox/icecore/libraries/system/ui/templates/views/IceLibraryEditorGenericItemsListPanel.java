package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.list.models.IceLibraryEditorGenericItemsListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A panel for displaying a list of items.
 *
 * @param <T> The type of item being displayed in the list.
 */
public class IceLibraryEditorGenericItemsListPanel<T> extends JPanel {
	private static final long serialVersionUID = 1L;
	private JList<T> itemsList;
	private IceLibraryEditorGenericItemsListModel<T> itemsListModel;
	private Consumer<List<T>> selectionListener;

	public IceLibraryEditorGenericItemsListPanel(ListCellRenderer<T> renderer) {
		super();
		setLayout(new BorderLayout());
		setOpaque(false);
		setMinimumSize(new Dimension(200, 100));
		// initComponents must run before initHandlers, because the handlers attach to the list and
		// buttons it creates. Subclasses override both and must call super first.
		initComponents(renderer);
		initHandlers();
	}

	protected void initComponents(ListCellRenderer<T> renderer) {
		itemsListModel = new IceLibraryEditorGenericItemsListModel<T>();
		itemsList = new JList<T>(itemsListModel);
		itemsList.setSelectionBackground(new Color(113, 174, 200));
		// Single selection means getSelectedItems returns at most one item.
		itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemsList.setCellRenderer(renderer);
		
		JScrollPane scrollPane = new JScrollPane(itemsList);
		// Scroll 15 pixels per wheel notch or arrow click.
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);
		scrollPane.setBorder(BorderFactory.createLineBorder(IceLibraryEditorMainFrame.DEFAULT_BORDER_COLOR));
		add(scrollPane, BorderLayout.CENTER);
    }

	protected void initHandlers() {
		itemsList.addListSelectionListener(e -> handleSelectionChanged());
	}
	
	/**
	 * Set the items for the list to the provided collection.
	 * 
	 * @param items The items to set.
	 */
	public void setItems(Collection<T> items) {

		// Set the items.

		itemsListModel.setItems(items);

		// Select the first item in the list.

		itemsList.setSelectedIndex(0);
		// Called directly because JList fires no event if index 0 was already selected, so the
		// listener would not see the new items. When the selection does change, the listener may
		// be called twice.
		handleSelectionChanged();
    }
	
	public void setItemSelectionListener(Consumer<List<T>> listener) {
		selectionListener = listener;
	}
	
	/**
	 * Triggered when the selection changes.
	 */
	protected void handleSelectionChanged() {
		// Until a listener is set, selection changes are not reported.
		if(selectionListener != null) {
			selectionListener.accept(getSelectedItems());
		}
	}

	/**
	 * Refresh all items in the list to match the provided items.
	 * 
	 * @param items The items to refresh the list with.
	 */
	public void refreshItems(Collection<T> items) {
		// Unlike setItems and addItems, this leaves the selection alone.
		itemsListModel.refreshItems(items);
	}

	/**
	 * Add a collection of items to the list.
	 * 
	 * @param items The items to add.
	 */
	public void addItems(Collection<T> items) {
		itemsListModel.addItems(items);

		// Select the last item in the list.

		itemsList.setSelectedIndex(itemsListModel.getSize() - 1);
	}

	/**
	 * Remove the provided collection of items and automatically select 
	 * the previous item in the list, if possible.
	 * 
	 * @param items The items to remove.
	 */
	public void removeItems(Collection<T> items) {

		// Store the selected index so we can select the previous from the
		// deleted item later on.

		int selectedIndex = itemsList.getSelectedIndex();

		// Delete the item.

		itemsListModel.removeItems(items);

		// Select the previous item after deleting one if possible.

		int index = selectedIndex > 0 ? selectedIndex - 1 : 0;
		// Selected index 3 selects 2, and index 0 or -1 (nothing selected) falls back to 0. The
		// size check skips selecting when the list is now empty.
		if (index < itemsListModel.getSize()) itemsList.setSelectedIndex(index);
	}
	
	/**
	 * Get a list of all selected items from this list.
	 * 
	 * @return List of all selected items.
	 */
	public List<T> getSelectedItems() {
		// Null entries are dropped, so callers get only real items.
		return itemsList.getSelectedValuesList().stream().filter(item -> item != null).collect(Collectors.toList());
	}
}
