/*
 * Connects a library editor view to its model. The constructor registers a handler for each view
 * event, fills the view from the model and then listens to model change events. User actions such
 * as adding or deleting groups and items, filtering, importing and exporting are forwarded to the
 * model. The model's change events update the view, refresh the filters and enable Save only while
 * changes are pending. Adding groups or items can first ask for options through the multi-select
 * dialog, and dispose closes the view and detaches from the model.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.controllers;

import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.management.views.IceLibraryImportExportFileView;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.events.IceLibraryEditorModelChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.events.IceLibraryEditorModelGroupChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.events.IceLibraryEditorModelItemChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryItemEditorModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryGroupModelCreationArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryGroupModelCreationWithOptionsArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryItemCreationOptionsConfiguration;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryItemModelCreationArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryItemModelCreationWithOptionsArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.exceptions.IceLibraryEditorSavingChangeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.IceLibraryEditorView;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueTableDialog;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class IceLibrariesEditorController
{
  private static final Logger logger = LogManager.getLogger(IceLibrariesEditorController.class);
  private final IceLibraryEditorView mainView;
  private final MultiSelectValueTableDialog multiSelectDialog;
  private final IceLibraryEditorModel libraryModel;
  /**
   * Source of the files used for import and export; a null result from it means the action is
   * skipped.
   */
  private IceLibraryImportExportFileView importExportView;

  public IceLibrariesEditorController(IceLibraryEditorModel libraryModel, IceLibraryEditorView mainView,
      MultiSelectValueTableDialog multiSelectDialog, IceLibraryImportExportFileView importExportView)
  {
    this.mainView = mainView;
    this.libraryModel = libraryModel;
    this.multiSelectDialog = multiSelectDialog;
    this.importExportView = importExportView;
    
    initHandlers();
    
    this.mainView.setGroups(this.libraryModel.getFilteredItemGroups());
    this.mainView.setEditorConfiguration(this.libraryModel.getEditorConfiguration());
    // The model listener is attached only after the view holds the initial groups and
    // configuration; from then on the view follows the model through handleModelChanged.
    this.libraryModel.setModelChangeListener(this::handleModelChanged);
    // Save starts disabled; handleModelChanged later sets it from hasPendingChanges.
    this.mainView.setSaveEnabled(false);
    this.mainView.setFilters(this.libraryModel.getFilters());
  }
  
  public void show()
  {
    this.mainView.setVisible(true);
  }

  private void initHandlers()
  {
    mainView.setSaveListener(this::handleSave);
    mainView.setCloseListener(this::handleClose);
    mainView.setItemSelectionListener(this::handleItemSelection);
    mainView.setGroupSelectionListener(this::handleGroupSelection);
    mainView.setAddNewGroupListener(this::handleAddNewGroup);
    mainView.setDeleteGroupListener(this::handleDeleteGroups);
    mainView.setFilterChangeListener(this::handleFilterChanged);
    mainView.setAddNewItemListener(this::handleAddNewItem);
    mainView.setDeleteItemListener(this::handleDeleteItems);
    mainView.setLibraryImportListener(this::handleLibraryImport);
    mainView.setLibraryExportListener(this::handleLibraryExport);
  }

  /**
   * On failure the error is shown and logged and the editor stays open; Save enablement is not
   * changed here.
   */
  private void handleSave()
  {
    try
    {
      this.libraryModel.applyChanges();
    }
    catch (IceLibraryEditorSavingChangeException e)
    {
      JOptionPane.showMessageDialog((Component) this.mainView, "Error saving changes: " + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      logger.error(e);
    }
  }

  private void handleClose()
  {
    dispose();
  }

  /**
   * Clearing the listener before disposing the model keeps any event the model raises while
   * disposing from reaching the already disposed view.
   */
  public void dispose()
  {
    mainView.dispose();
    libraryModel.setModelChangeListener(null);
    libraryModel.dispose();
  }

  /**
   * An item panel is shown only for exactly one selected item; an empty or multiple selection
   * passes null to clear it.
   */
  private void handleItemSelection(List<IceLibraryItemEditorModel> selectedItems)
  {
    JPanel itemPanel = null;
    if (selectedItems.size() == 1)
    {
      itemPanel = selectedItems.get(0).getItemEditorPanel();
    }
    mainView.setItemPanel(itemPanel);
  }

  /**
   * With exactly one group selected, its filtered items and group panel are shown. Otherwise the
   * item list is emptied and the group panel cleared, so selecting two groups shows no items.
   */
  private void handleGroupSelection(List<IceLibraryEditorItemsGroupModel> groups)
  {
    List<IceLibraryItemEditorModel> filteredItemEditorModels = new ArrayList<>();
    JPanel groupPanel = null;

    if (groups.size() == 1)
    {
      IceLibraryEditorItemsGroupModel editorGroup = groups.get(0);
      filteredItemEditorModels.addAll(editorGroup.getFilteredItems());
      groupPanel = editorGroup.getGroupEditorPanel();
    }

    mainView.setItems(filteredItemEditorModels);
    mainView.setGroupPanel(groupPanel);
  }

  /**
   * Maps a model event to the matching view update. The casts rely on group change types carrying
   * group arguments and item change types carrying item arguments. DATA_CHANGED reloads all groups
   * and the editor configuration.
   */
  private void handleModelChanged(IceLibraryEditorModelChangeEventArguments eventArgs)
  {
    switch (eventArgs.getChangeType())
    {
    case GROUP_MODIFIED:
      mainView.refreshGroups(((IceLibraryEditorModelGroupChangeEventArguments) eventArgs).getGroups());
      break;

    case GROUP_ADDED:
      mainView.addGroups(((IceLibraryEditorModelGroupChangeEventArguments) eventArgs).getGroups());
      break;

    case GROUP_DELETED:
      mainView.removeGroups(((IceLibraryEditorModelGroupChangeEventArguments) eventArgs).getGroups());
      break;

    case DATA_CHANGED:
      mainView.setGroups(this.libraryModel.getFilteredItemGroups());
      mainView.setEditorConfiguration(this.libraryModel.getEditorConfiguration());
      break;

    case ITEM_ADDED:
      mainView.addItems(((IceLibraryEditorModelItemChangeEventArguments) eventArgs).getItems());
      break;

    case ITEM_DELETED:
      mainView.removeItems(((IceLibraryEditorModelItemChangeEventArguments) eventArgs).getItems());
      break;
    }

    // Runs for every event, including a type with no case, so filters and Save state always
    // reflect the model after any change.
    mainView.setFilters(libraryModel.getFilters());
    mainView.setSaveEnabled(libraryModel.hasPendingChanges());
  }

  /**
   * Asks the model for creation options with no group given. If options are offered, the user
   * picks them in the multi-select dialog, and cancelling aborts without creating anything;
   * otherwise a plain group is requested. Invalid-type or duplicate errors are shown and logged.
   */
  private void handleAddNewGroup()
  {
    IceLibraryGroupModelCreationArguments newGroupArgs = null;
    Optional<IceLibraryItemCreationOptionsConfiguration> configurationOptional = this.libraryModel
        .getItemCreationOptionsConfiguration(Optional.empty());

    if (configurationOptional.isPresent())
    {
      IceLibraryItemCreationOptionsConfiguration configuration = configurationOptional.get();
      if (!multiSelectDialog.showDialog(configuration.getTitle(), configuration.getOptions()))
      {
        return;
      }

      // getItems is read only after showDialog returned true, so it holds the options the user
      // just approved.
      newGroupArgs = new IceLibraryGroupModelCreationWithOptionsArguments(multiSelectDialog.getItems());
    }
    else
    {
      newGroupArgs = new IceLibraryGroupModelCreationArguments();
    }

    try
    {
      // This method does not touch the view; a new group appears only through the model's change
      // event.
      this.libraryModel.createGroup(newGroupArgs);
    }
    catch (InvalidIceLibraryItemTypeException | DuplicateIceLibraryItemException e)
    {
      JOptionPane.showMessageDialog((Component) mainView, "Error occured while adding a new group. Details:\n" + e.getMessage());
      logger.error("Error occured while adding a new group.", e);
    }
  }

  private void handleDeleteGroups(List<IceLibraryEditorItemsGroupModel> list)
  {
    this.libraryModel.deleteGroups(list);
  }

  /**
   * Filtering is done entirely by the model; the view is not updated here.
   */
  private void handleFilterChanged(List<IceLibraryEditorFilterCriteria> updatedFilters)
  {
    this.libraryModel.applyFilter(updatedFilters);
  }

  /**
   * Same flow as adding a group, but the options are requested for the given group and the new
   * items are created in it. Cancelling the options dialog creates nothing, and creation errors
   * are reported and logged.
   */
  private void handleAddNewItem(IceLibraryEditorItemsGroupModel editorGroup)
  {
    IceLibraryItemModelCreationArguments newItemArgs = null;
    Optional<IceLibraryItemCreationOptionsConfiguration> itemCreationOptions = this.libraryModel
        .getItemCreationOptionsConfiguration(Optional.of(editorGroup));

    if (itemCreationOptions.isPresent())
    {
      IceLibraryItemCreationOptionsConfiguration configuration = itemCreationOptions.get();
      if (!multiSelectDialog.showDialog(configuration.getTitle(), configuration.getOptions()))
      {
        return;
      }

      newItemArgs = new IceLibraryItemModelCreationWithOptionsArguments(editorGroup, multiSelectDialog.getItems());
    }
    else
    {
      newItemArgs = new IceLibraryItemModelCreationArguments(editorGroup);
    }

    try
    {
      this.libraryModel.createItems(newItemArgs);
    }
    catch (InvalidIceLibraryItemTypeException | DuplicateIceLibraryItemException e)
    {
      JOptionPane.showMessageDialog((Component) mainView, "Error occured while adding new items. Details:\n" + e.getMessage());
      logger.error("Error occured while adding new items.", e);
    }
  }

  /**
   * The parameter named List shadows the type name only inside this method; it is the set of items
   * to remove from editorGroup.
   */
  private void handleDeleteItems(IceLibraryEditorItemsGroupModel editorGroup, List<IceLibraryItemEditorModel> List)
  {
    this.libraryModel.deleteItems(editorGroup, List);
  }

  /**
   * Checks again that the chosen file exists and is not a directory, since the view interface does
   * not promise either. Only such a path reaches importLibrary.
   */
  private void handleLibraryImport()
  {
    File file = this.importExportView.getImportFile(this.libraryModel.getTitle());
    
    if(file != null)
    {
      if(!file.exists())
      {
        JOptionPane.showMessageDialog((Component) mainView, "The selected library import file: " + file.getAbsolutePath() + " does not exist.");
      }
      else if (file.isDirectory())
      {
        JOptionPane.showMessageDialog((Component) mainView, "The selected library import file: " + file.getAbsolutePath() + " is a directory.");
      }
      else
      {
        // The cast requires the view to be a Frame, as the message dialogs above require it to be
        // a Component.
        this.libraryModel.importLibrary(file, (Frame)this.mainView);
      }
    }
  }
  
  /**
   * Export rejects only a directory; a file that does not exist yet is passed on to exportLibrary.
   */
  private void handleLibraryExport()
  {
	File file = this.importExportView.getExportFile(this.libraryModel.getTitle());
	
	if(file != null)
	{
	  if(file.isDirectory())
	  {
		JOptionPane.showMessageDialog((Component) mainView, "The selected library export file: " + file.getAbsolutePath() + " is a directory.");
	  }
	  else
	  {
		this.libraryModel.exportLibrary(file);
	  }
	}
  }
}
