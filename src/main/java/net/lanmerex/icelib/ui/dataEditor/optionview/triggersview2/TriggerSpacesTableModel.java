/*
 * Table model that lists the trigger spaces of one option object. It can be filled by dropping an
 * option, by pasting or loading CSV text, by copying from an option chosen in a search view, or
 * through a short chain of add dialogs. Changes go through the held option's methods and are
 * followed by a table reload. CSV imports and option copies also reopen that option's view in the
 * main frame. The add action and its type search callback share the typePicked field, which is
 * cleared before each run.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.typeview.TriggerSpaceViewTableModel;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

public class TriggerSpacesTableModel extends TriggerSpaceViewTableModel implements DataEditorImportable
{
    private static final long serialVersionUID = -4677440292986243011L;
    /**
     * The option whose trigger spaces are shown. The constructor assigns it before initialize.
     */
    public OptionObject option = null;
    private String typePicked = null;

    public TriggerSpacesTableModel(OptionObject optionObject)
    {
        super();
        option = optionObject;
        initialize();
    }

    /**
     * Copies only from a single OptionObject. Anything else shows the Option drop warning.
     */
    public void handleDragDrop(Object obj)
    {
        if (obj instanceof OptionObject)
        {
            option.copyTriggerSpacesFromAnotherOption((OptionObject) obj);
            getTable().reloadTable();
        }
        else
        {
            displayDropWarningMessage("Option");
        }
    }

    /**
     * Imports only when the CSV header fits columnIdentifiers, then reloads the table and reopens
     * the option's view. A header mismatch shows the warning and changes nothing.
     */
    public void importFromClipBoard(String str, boolean override)
    {
        ImportCSVFactory csvFactory = new ImportCSVFactory(str);
        if (csvFactory.isCSVValidForThisTable(columnIdentifiers))
        {
            Vector rowDatas = csvFactory.getAllRows();
            option.importTriggerSpace(rowDatas, columnIdentifiers, override);
            getTable().reloadTable();
            DataEditorMainFrame.getInstance().openView(option, false);
        }
        else
        {
            csvFactory.displayHeaderWarningMessage();
        }
    }

    /**
     * True only for a Vector whose first element is an OptionObject. An empty Vector makes
     * firstElement throw NoSuchElementException.
     */
    public boolean isDropObjectAcceptable(Object obj)
    {
        if (obj != null && obj instanceof Vector)
        {
            return ((Vector) obj).firstElement() instanceof OptionObject;
        }
        return false;
    }

    /**
     * Builds a fresh one-element Vector with the held option on each call.
     */
    protected Vector<OptionObject> getOptions()
    {
        Vector<OptionObject> options = new Vector<OptionObject>();
        options.add(option);
        return options;
    }

    protected boolean shouldHaveOption()
    {
        return false;
    }

    /**
     * Add comes first, the base model's entries next, and Import last.
     */
    public void populateRightClickMenu(ActionCollector actions)
    {
        actions.add(addAction);
        super.populateRightClickMenu(actions);
        actions.add(importAction);
    }

    public String getAnotherObjectHeading()
    {
        return "From Another Option";
    }

    /**
     * The inner parameter shadows the field, so the target is named through
     * TriggerSpacesTableModel.this. After copying, the held option's view is reopened.
     */
    public void importFromAnotherObject()
    {
        SearchViewable searchView = new OptionSearchView()
        {
            public void optionPicked(OptionObject option)
            {
                TriggerSpacesTableModel.this.option.copyTriggerSpacesFromAnotherOption(option);
                DataEditorMainFrame.getInstance().openView(TriggerSpacesTableModel.this.option, false);
            }
        };
        SearchView.showView(searchView, "Select Option", "*", DataEditorMainFrame.getInstance());
    }

    /**
     * The whole file content goes through the clipboard path with override off.
     */
    public void importFromCSV(File file)
    {
        String content = IceFileUtilities.getFileContent(file);
        importFromClipBoard(content, false);
    }

    /**
     * Type and trigger id are required, and an empty or cancelled value stops the add. Cancelled
     * point and rotation prompts become empty strings.
     */
    EditorAction addAction = new EditorAction("Add Record(s)")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Cleared so that a type picked in an earlier run is not reused.
            typePicked = null;

            Vector types = option.getAllPossibleTypesForOption();
            SearchViewable typeSearch = new TypeSearchView(types)
            {
                public void typePicked(TypeObject type)
                {
                    typePicked = type.getId();
                }
            };
            SearchView.showView(typeSearch, "Select Type", "*", DataEditorMainFrame.getInstance());

            // Stays null unless the type view's callback ran before showView returned.
            String typeId = typePicked;

            if (typeId == null || typeId.length() == 0) return;
            String triggerId = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Trigger Id:");
            if (triggerId == null || triggerId.length() == 0) return;
            String point1 = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Point 1:");
            if (point1 == null) point1 = "";
            String point2 = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Point 2:");
            if (point2 == null) point2 = "";
            String rotation = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Rotation:");
            if (rotation == null) rotation = "";
            // Duplicates are judged by all five values given to the add call. A repeat shows an
            // error and adds nothing.
            if (option.doesTriggerSpaceExist(typeId, triggerId, point1, point2, rotation))
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
                        "That trigger space already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            option.addTriggerSpaceFromEditor(typeId, triggerId, point1, point2, rotation);
            getTable().reloadTable();

        }
    };

    /**
     * Opens the import dialog with this model as the import target.
     */
    EditorAction importAction = new EditorAction("Import ...")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            new ImportAttributesDialog(DataEditorMainFrame.getInstance(), TriggerSpacesTableModel.this);
        }
    };

}
