/*
 * Declares the operations a library editor window offers to the code that drives it. One set of
 * methods pushes group lists, item lists, property panels, filters, titles and save state into the
 * window. The other set registers callbacks that the window fires on user actions. The window
 * calls each callback only if it has been registered.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorConfiguration;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryItemEditorModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilter;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;

import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.JPanel;

public interface IceLibraryEditorView {
    
    /**
     * setVisible and dispose match JFrame's own methods, so a JFrame subclass meets them without
     * extra code.
     */
    void setVisible(boolean flag);
    
    void dispose();
    
    void setGroups(Collection<IceLibraryEditorItemsGroupModel> itemGroups);
    
    void addGroups(Collection<IceLibraryEditorItemsGroupModel> itemGroups);
    
    void removeGroups(Collection<IceLibraryEditorItemsGroupModel> itemGroups);
    
    /**
     * In the window shown, this also reloads the item list of each selected group that is among
     * the given groups.
     */
    void refreshGroups(Collection<IceLibraryEditorItemsGroupModel> itemGroups);
    
    void setGroupPanel(JPanel groupPropertiesPanel);
    
    void setItems(Collection<IceLibraryItemEditorModel> items);
    
    void addItems(Collection<IceLibraryItemEditorModel> items);
    
    void removeItems(Collection<IceLibraryItemEditorModel> items);

    void setItemPanel(JPanel itemPropertiesPanel);
    
    void setFilters(List<IceLibraryEditorFilter> filters);
    
    void setSaveEnabled(boolean enabled);
    
    void setEditorConfiguration(IceLibraryEditorConfiguration configuration);
    
    /**
     * These are no-argument callbacks fired by the save and close actions. In the window shown,
     * closing the window fires save and then close.
     */
    void setSaveListener(UserActionListener listener);
    
    void setCloseListener(UserActionListener listener);
    
    void setFilterChangeListener(Consumer<List<IceLibraryEditorFilterCriteria>> filterChangeListener);
    
    void setGroupSelectionListener(Consumer<List<IceLibraryEditorItemsGroupModel>> groupSelectionListener);
    
    void setAddNewGroupListener(UserActionListener listener);
    
    void setDeleteGroupListener(Consumer<List<IceLibraryEditorItemsGroupModel>> listener);
    
    void setItemSelectionListener(Consumer<List<IceLibraryItemEditorModel>> selectionListener);
    
    /**
     * Receives the one selected group. The window shown does not fire it when zero or several
     * groups are selected.
     */
    void setAddNewItemListener(Consumer<IceLibraryEditorItemsGroupModel> listener);
    
    /**
     * Receives the single selected group together with the items to remove from it.
     */
    void setDeleteItemListener(BiConsumer<IceLibraryEditorItemsGroupModel, List<IceLibraryItemEditorModel>> deleteItemListener);
    
    void setLibraryExportListener(UserActionListener exportLibraryListener);
    
    void setLibraryImportListener(UserActionListener importLibraryListener);
}
