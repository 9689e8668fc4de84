/*
 * Builds and runs a Swing editor window for a library of groups and their items. The window has a
 * filter bar at the top, a split pane with the group list on the left and the group properties,
 * item list and item property panel on the right, and Save, Save & Close and Cancel buttons at the
 * bottom. The window makes no editing decisions itself: each user action (save, close, creating or
 * deleting a group or item, selection changes, import, export) goes to a callback the caller
 * registers through the view setters, and an action with no callback registered does nothing. Data
 * comes back through setters such as setGroups, setItems and refreshGroups, and several of them
 * post their work to the event dispatch thread through UIUtils.executeInEDT. Item creation and
 * deletion reach the caller only when exactly one group is selected.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorConfiguration;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryItemEditorModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilter;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.filters.IceLibraryEditorFiltersPanel;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueTableDialog;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;
import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.Path;

public class IceLibraryEditorMainFrame extends JFrame implements IceLibraryEditorView {

    private static final long serialVersionUID = 1L;
    /**
     * Both icons are loaded once, when the class loads. The context menu button shows the first
     * when enabled and the second when disabled.
     */
    private static final ImageIcon CONTEXT_MENU_ICON = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS + "menu_icon_active.png"));
    private static final ImageIcon CONTEXT_MENU_ICON_DISABLED = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS + "menu_icon_disabled.png"));
    public static final Color DEFAULT_BORDER_COLOR = new Color(200, 200, 200);
    /**
     * A 1-pixel light gray line with 5 pixels of padding inside it. It is used for the left panel,
     * the right panel and the item property container.
     */
    public static final Border DEFAULT_PANEL_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(DEFAULT_BORDER_COLOR),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)
            );

    // Containers
    private IceLibraryEditorFiltersPanel filterPanel;

    // Buttons
    private JButton searchButton;
    private JTextField searchField;
    /**
     * Despite their names, these two buttons act on groups. initHandlers wires them to
     * handleCreateNewGroup and handleDeleteGroup.
     */
    private JButton createNewItemButton;
    private JButton deleteItemButton;
    private JButton contextMenuButton;

    // Components
    private JPopupMenu contextMenu;
    private JLabel groupsListLabel;
    /**
     * The selection in this list decides whether Delete is enabled and which group new or deleted
     * items belong to.
     */
    private IceLibraryEditorItemGroupsPanel groupsPanel;
    private JPanel rightPanel;
    private IceLibraryEditorItemsPanel itemsPanel;
    /**
     * The content of these two containers is replaced wholesale by setItemPanel and setGroupPanel.
     */
    private JPanel itemPanelContainer;
    private JPanel groupPanelContainer;
    private JLabel groupPropertiesLabel;
    private JLabel itemsListLabel;

    // Save / Close
    private JButton saveButton;
    private JButton saveAndCloseButton;
    private JButton cancelAndCloseButton;

    // Listeners
    private UserActionListener saveListener;
    private UserActionListener closeListener;
    private UserActionListener addNewGroupListener;
    /**
     * Every listener stays null until the caller sets it, and each handle method checks for null
     * before calling it.
     */
    private Consumer<List<IceLibraryEditorItemsGroupModel>> deleteGroupListener;
    private Consumer<IceLibraryEditorItemsGroupModel> createItemListener;
    private BiConsumer<IceLibraryEditorItemsGroupModel, List<IceLibraryItemEditorModel>> deleteItemListener;
    private Consumer<List<IceLibraryEditorItemsGroupModel>> groupSelectionListener;
    private UserActionListener exportLibraryListener;
    private UserActionListener importLibraryListener;

    /**
     * initComponents must run before initHandlers, because initHandlers dereferences the buttons
     * and panels that initComponents creates. Swapping the two calls would throw a
     * NullPointerException.
     */
    public IceLibraryEditorMainFrame(final String title, Component parent) {
        super(title);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
        this.getContentPane().setBackground(Color.WHITE);
        this.setSize(new Dimension(1000, 650));
        this.setLocationRelativeTo(parent);
        initComponents();
        initHandlers();
    }

    /**
     * Lays out a three-row grid. The top panel and the center split pane each span all three
     * columns, and the bottom row holds one button per column.
     */
    private void initComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.weighty = 0.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        add(createTopPanel(), c);

        // Center content pane
        c.gridy = 1;
        // Only the center row has vertical weight, so it takes all extra height when the window
        // grows.
        c.weighty = 1.0;
        c.insets = new Insets(0, 4, 0, 4);
        c.fill = GridBagConstraints.BOTH;
        add(createCenterPanel(), c);

        // Bottom panel
        c.gridy = 2;
        // Column 0 keeps weightx 1.0 from the rows above, so it absorbs all spare width. The
        // LINE_END anchor then pushes Save to the right, next to the other two buttons.
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 10, 5);
        c.anchor = GridBagConstraints.LINE_END;
        // Save
        saveButton = new JButton("Save");
        add(saveButton, c);
        // Save and Close
        c.gridx = 1;
        // Columns 1 and 2 get no horizontal weight, so those buttons stay at their preferred
        // width.
        c.weightx = 0.0;
        c.insets = new Insets(10, 5, 10, 5);
        saveAndCloseButton = new JButton("Save & Close");
        add(saveAndCloseButton, c);
        // Close
        c.gridx = 2;
        c.insets = new Insets(10, 5, 10, 10);
        cancelAndCloseButton = new JButton("Cancel");
        add(cancelAndCloseButton, c);
    }

    private JSplitPane createCenterPanel() {
        JPanel left = createLeftPanel();
        rightPanel = createRightPanel();
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, rightPanel);
    }

    /**
     * Columns 0 and 1 are shared by the group title, the group property container and the items
     * title in rows 0 to 2. Row 3 splits into the item list in column 0 and the item property
     * container in column 1. Rows 1 and 3 both have weighty 1.0, so they share spare height
     * equally.
     */
    public JPanel createRightPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(DEFAULT_PANEL_BORDER);
        panel.setOpaque(false);

        groupPanelContainer = new JPanel();
        groupPanelContainer.setLayout(new BorderLayout());
        groupPanelContainer.setOpaque(false);
        groupPanelContainer.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        itemsPanel = new IceLibraryEditorItemsPanel();

        itemPanelContainer = new JPanel();
        itemPanelContainer.setLayout(new BorderLayout());
        itemPanelContainer.setOpaque(false);
        itemPanelContainer.setBorder(DEFAULT_PANEL_BORDER);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        groupPropertiesLabel = new JLabel();
        groupPropertiesLabel.setFont(deriveBoldFont(groupPropertiesLabel.getFont()));
        panel.add(groupPropertiesLabel, c);

        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panel.add(groupPanelContainer, c);

        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        itemsListLabel = new JLabel();
        itemsListLabel.setFont(deriveBoldFont(itemsListLabel.getFont()));
        panel.add(itemsListLabel, c);

        c.gridy = 3;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        // Editing c.insets in place only affects components added afterwards, because
        // GridBagLayout keeps its own copy of the constraints when a component is added. This
        // value leaves a 5-pixel gap after the item list.
        c.insets.right = 5;
        panel.add(itemsPanel, c);

        c.gridx = 1;
        // The item list has weightx 0 and the property container has weightx 1, so all spare width
        // goes to the property container.
        c.weightx = 1.0;
        c.insets.right = 0;
        panel.add(itemPanelContainer, c);

        return panel;
    }

    /**
     * Row 0 holds the title, row 1 holds New, Delete and the menu button, and row 2 holds the
     * group list, which fills the remaining space.
     */
    public JPanel createLeftPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(DEFAULT_PANEL_BORDER);
        panel.setOpaque(false);

        groupsListLabel = new JLabel();
        groupsListLabel.setFont(deriveBoldFont(groupsListLabel.getFont()));

        createNewItemButton = new JButton("New ");
        deleteItemButton = new JButton("Delete ");

        contextMenuButton = new JButton(CONTEXT_MENU_ICON);
        contextMenuButton.setDisabledIcon(CONTEXT_MENU_ICON_DISABLED);
        // A fixed 20x20 size with no painted border, so only the icon is visible.
        contextMenuButton.setPreferredSize(new Dimension(20, 20));
        contextMenuButton.setToolTipText("Menu");
        contextMenuButton.setBorderPainted(false);

        // The popup is built once here and shown again on each click by handleOpenContexMenu.
        contextMenu = createContextMenu();

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        panel.add(groupsListLabel, c);

        c.gridy = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        panel.add(createNewItemButton, c);

        c.gridx = 1;
        c.insets.left = 10;
        panel.add(deleteItemButton, c);

        c.gridx = 2;
        // This column takes the spare width, and the FIRST_LINE_END anchor keeps the menu button
        // at the right edge while New and Delete stay on the left.
        c.weightx = 1.0;
        c.insets.left = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_END;
        panel.add(contextMenuButton, c);

        c.gridx = 0;
        c.gridy = 2;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        // Adds a 5-pixel gap between the button row and the group list.
        c.insets.top = 5;
        groupsPanel = new IceLibraryEditorItemGroupsPanel();
        panel.add(groupsPanel, c);
        
        return panel;
    }
    
    /**
     * Each menu item calls a handler that reads its listener at click time. A listener set after
     * the window is built therefore still takes effect.
     */
    protected JPopupMenu createContextMenu() {
        JPopupMenu menu = new JPopupMenu();
        
        JMenuItem importMenuItem = new JMenuItem("Import library...");
        importMenuItem.addActionListener(e -> handleImportLibrary());
        menu.add(importMenuItem);
        
        JMenuItem exportMenuItem = new JMenuItem("Export library...");
        exportMenuItem.addActionListener(e -> handleExportLibrary());
        menu.add(exportMenuItem);
        
        return menu;
    }

    /**
     * The filter panel in column 0 takes the width. The search field and Search button are laid
     * out in columns 1 and 2 but hidden.
     */
    private JPanel createTopPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;

        filterPanel = new IceLibraryEditorFiltersPanel(new MultiSelectValueTableDialog(this));
        filterPanel.setOpaque(false);

        panel.add(filterPanel, c);

        // These insets give 10 pixels above and below, and 2 pixels to the right, of the search
        // field and the Search button.
        c.insets = new Insets(10, 0, 10, 2);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;

        searchField = new JTextField(20);
        panel.add(searchField, c);

        c.gridx = 2;
        searchButton = new JButton("Search");
        panel.add(searchButton, c);

        searchField.setVisible(false);
        searchButton.setVisible(false);

        return panel;
    }

    @Override
    public void setSaveListener(UserActionListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void setCloseListener(UserActionListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void setItemSelectionListener(Consumer<List<IceLibraryItemEditorModel>> itemSelectionListener) {
        // Unlike most listeners, this one is handed straight to the item list instead of being
        // stored here. This works because the item list already exists once the constructor has
        // run.
        itemsPanel.setItemSelectionListener(itemSelectionListener);
    }

    @Override
    public void setGroupSelectionListener(Consumer<List<IceLibraryEditorItemsGroupModel>> groupSelectionListener) {
        // handleGroupSelection calls this listener only after it has updated the Delete button.
        this.groupSelectionListener = groupSelectionListener;
    }

    private void initHandlers() {

        // Closing through the window decoration saves and then closes, not cancels.
        // handleSaveAndClose does not look at whether the save buttons are enabled.
        // DISPOSE_ON_CLOSE then disposes the frame after this handler returns.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                super.windowClosing(windowEvent);
                handleSaveAndClose();
            }
        });
        saveAndCloseButton.addActionListener(e -> handleSaveAndClose());
        cancelAndCloseButton.addActionListener(e -> handleClose());
        saveButton.addActionListener(e -> handleSave());

        createNewItemButton.addActionListener(e -> handleCreateNewGroup());
        deleteItemButton.addActionListener(e -> handleDeleteGroup());

        // Item add and remove requests from the item list go through handleCreateItem and
        // handleDeleteItem, which attach the selected group.
        itemsPanel.setAddItemListener(this::handleCreateItem);
        itemsPanel.setRemoveItemListener(this::handleDeleteItem);
        groupsPanel.setItemSelectionListener(this::handleGroupSelection);

        contextMenuButton.addActionListener(this::handleOpenContexMenu);
    }

    // === Delegates
    @Override
    public void setGroups(Collection<IceLibraryEditorItemsGroupModel> groups) {
        // Posting the update to the event dispatch thread lets callers on other threads replace
        // the group list.
        UIUtils.executeInEDT(() -> groupsPanel.setItems(groups));
    }

    @Override
    public void setItems(Collection<IceLibraryItemEditorModel> items) {
        UIUtils.executeInEDT(() -> itemsPanel.setItems(items));
    }

    @Override
    public void setItemPanel(JPanel itemPanel) {
        // The old panel is always removed. A null argument leaves the container empty.
        itemPanelContainer.removeAll();
        if (itemPanel != null) {
            // A transparent, borderless scroll pane lets a tall property panel scroll while the
            // white background still shows through.
            JScrollPane panelScrollPane = new JScrollPane(itemPanel);
            panelScrollPane.setOpaque(false);
            panelScrollPane.getViewport().setOpaque(false);
            panelScrollPane.setBorder(BorderFactory.createEmptyBorder());
            itemPanelContainer.add(panelScrollPane, BorderLayout.CENTER);
        }
        // revalidate makes the layout recompute after its child has been swapped.
        itemPanelContainer.revalidate();
    }

    @Override
    public void setGroupPanel(JPanel groupPanel) {
        groupPanelContainer.removeAll();
        if (groupPanel != null) {
            JScrollPane panelScrollPane = new JScrollPane(groupPanel);
            panelScrollPane.setOpaque(false);
            panelScrollPane.getViewport().setOpaque(false);
            panelScrollPane.setBorder(BorderFactory.createEmptyBorder());
            groupPanelContainer.add(panelScrollPane, BorderLayout.CENTER);
        }
        groupPanelContainer.revalidate();
    }

    private void handleSave() {
        if (saveListener != null) {
            saveListener.actionPerformed();
        }
    }

    private void handleSaveAndClose() {
        // The save listener runs before the close listener. If no save listener is set, the close
        // listener still runs.
        handleSave();
        handleClose();
    }

    private void handleClose() {
        if (closeListener != null) {
            closeListener.actionPerformed();
        }
    }

    @Override
    public void refreshGroups(Collection<IceLibraryEditorItemsGroupModel> itemGroups) {
        UIUtils.executeInEDT(() -> {
            groupsPanel.refreshItems(itemGroups);
            for (IceLibraryEditorItemsGroupModel selectedGroup : groupsPanel.getSelectedItems()) {
                // Refresh the items of selected groups that are among the refreshed ones.
                if (itemGroups.contains(selectedGroup)) {
                    itemsPanel.refreshItems(selectedGroup.getFilteredItems());
                }
            }
        });
    }

    @Override
    public void addGroups(Collection<IceLibraryEditorItemsGroupModel> itemGroups) {
        UIUtils.executeInEDT(() -> groupsPanel.addItems(itemGroups));
    }

    @Override
    public void removeGroups(Collection<IceLibraryEditorItemsGroupModel> itemGroups) {
        UIUtils.executeInEDT(() -> groupsPanel.removeItems(itemGroups));
    }

    @Override
    public void setAddNewGroupListener(UserActionListener addNewGroupListener) {
        this.addNewGroupListener = addNewGroupListener;
    }

    @Override
    public void setDeleteGroupListener(Consumer<List<IceLibraryEditorItemsGroupModel>> deleteGroupListener) {
        this.deleteGroupListener = deleteGroupListener;
    }

    /**
     * Passes the current selection as it stands, which may be empty.
     */
    private void handleDeleteGroup() {
        if (deleteGroupListener != null) {
            deleteGroupListener.accept(groupsPanel.getSelectedItems());
        }
    }

    private void handleCreateNewGroup() {
        if (addNewGroupListener != null) {
            addNewGroupListener.actionPerformed();
        }
    }

    @Override
    public void setFilters(List<IceLibraryEditorFilter> filters) {
        UIUtils.executeInEDT(() -> filterPanel.setFilters(filters));
    }

    @Override
    public void setFilterChangeListener(Consumer<List<IceLibraryEditorFilterCriteria>> consumer) {
        filterPanel.setFilterChangeListener(consumer);
    }

    @Override
    public void setAddNewItemListener(Consumer<IceLibraryEditorItemsGroupModel> listener) {
        this.createItemListener = listener;
    }

    @Override
    public void setDeleteItemListener(BiConsumer<IceLibraryEditorItemsGroupModel, List<IceLibraryItemEditorModel>> deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    /**
     * The new item needs a single target group. With zero or two or more groups selected, the
     * request is dropped without any message.
     */
    private void handleCreateItem() {
        if (createItemListener != null) {
            List<IceLibraryEditorItemsGroupModel> selectedItems = groupsPanel.getSelectedItems();
            if (selectedItems.size() == 1) {
                createItemListener.accept(selectedItems.get(0));
            }
        }
    }

    /**
     * The same single-group rule applies as for creation. With two groups selected, the chosen
     * items are not passed on.
     */
    private void handleDeleteItem(List<IceLibraryItemEditorModel> itemsToDelete) {
        if (deleteItemListener != null) {
            List<IceLibraryEditorItemsGroupModel> selectedItems = groupsPanel.getSelectedItems();
            if (selectedItems.size() == 1) {
                deleteItemListener.accept(selectedItems.get(0), itemsToDelete);
            }
        }
    }

    @Override
    public void addItems(Collection<IceLibraryItemEditorModel> items) {
        // Unlike setItems, this method and removeItems call the item list directly on the calling
        // thread.
        itemsPanel.addItems(items);
    }

    @Override
    public void removeItems(Collection<IceLibraryItemEditorModel> items) {
        itemsPanel.removeItems(items);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Save and Save & Close are always toggled together, and Cancel stays enabled.
        UIUtils.executeInEDT(() -> {
            saveButton.setEnabled(enabled);
            saveAndCloseButton.setEnabled(enabled);
        });
    }

    private void handleGroupSelection(List<IceLibraryEditorItemsGroupModel> selectedGroups) {
        // Delete is enabled only when the selection is non-empty and every selected group is
        // deletable. Selecting one deletable group together with one that is not deletable
        // disables it.
        boolean atLeastOneDeletableSelected = !selectedGroups.isEmpty() && selectedGroups.stream().allMatch(group -> group.isDeletable());
        deleteItemButton.setEnabled(atLeastOneDeletableSelected);
        if (groupSelectionListener != null) {
            groupSelectionListener.accept(selectedGroups);
        }
    }
    
    private void handleExportLibrary() {
        if (exportLibraryListener != null) {
            exportLibraryListener.actionPerformed();
        }
    }
    
    private void handleImportLibrary() {
        if (importLibraryListener != null) {
            importLibraryListener.actionPerformed();
        }
    }

    @Override
    public void setLibraryExportListener(UserActionListener exportLibraryListener) {
        this.exportLibraryListener = exportLibraryListener;
    }
    
    @Override
    public void setLibraryImportListener(UserActionListener importLibraryListener) {
        this.importLibraryListener = importLibraryListener;
    }
    
    private void handleOpenContexMenu(ActionEvent e) {
        if (e.getSource() instanceof JButton) {
            JButton source = (JButton) e.getSource();
            Rectangle buttonBox = source.getBounds();
            // getBounds is relative to the parent, so the popup opens at the button's bottom-left
            // corner in the parent's coordinates. For a button at (180, 30) with height 20, the
            // popup opens at (180, 50).
            contextMenu.show(source.getParent(), buttonBox.x, (int) (buttonBox.y + buttonBox.getHeight()));
        }
    }

    @Override
    public void setEditorConfiguration(IceLibraryEditorConfiguration editorConfiguration) {
        // The three title labels stay empty until this configuration is applied.
        UIUtils.executeInEDT(() -> {
            groupsListLabel.setText(editorConfiguration.getGroupsListTitle());
            groupPropertiesLabel.setText(editorConfiguration.getGroupPropertiesTitle());
            itemsListLabel.setText(editorConfiguration.getItemsListTitle());
        });
    }
    
    private Font deriveBoldFont(Font font) {
        // Adds bold to the current style and enlarges the font by 2 points. For example, 12-point
        // plain becomes 14-point bold.
        return font.deriveFont(font.getStyle() | Font.BOLD, font.getSize() + 2);
    }
}
