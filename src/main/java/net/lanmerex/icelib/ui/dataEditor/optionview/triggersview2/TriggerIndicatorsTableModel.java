/*
 * Table model that lists the trigger indicators of one option object. It can be filled by dropping
 * an option, by pasting or loading CSV text, by copying from an option chosen in a search view, or
 * by adding one record through a chain of dialogs. Each change goes through the held option's own
 * methods. After that the table is reloaded or the current view is reopened. The add action and
 * its search-view callbacks share the typePicked and attPicked fields: the action clears them
 * before each run and reads them after each showView returns.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.typeview.TriggerIndicatorViewTableModel;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

public class TriggerIndicatorsTableModel extends TriggerIndicatorViewTableModel implements DataEditorImportable
{
    /**
     * The option whose indicators are shown and changed. The constructor sets it before initialize
     * runs.
     */
    public OptionObject option = null;
    /**
     * Written by the type search callback in the add action. Null means no type was picked.
     */
    private String typePicked = null;
    private String attPicked = null;

    /**
     * The option is stored before initialize is called. Swapping these two steps would leave
     * option null for the whole of initialize.
     */
    public TriggerIndicatorsTableModel(OptionObject optionObject)
    {
        super();
        option = optionObject;
        initialize();
    }

    /**
     * Only a single OptionObject is copied from. Any other object, a Vector included, gets the
     * drop warning naming Option.
     */
    public void handleDragDrop(Object obj)
    {
        if (obj instanceof OptionObject)
        {
            option.copyTriggerIndicatorsFromAnotherOption((OptionObject) obj);
            getTable().reloadTable();
        }
        else
        {
            displayDropWarningMessage("Option");
        }
    }

    /**
     * Rows are imported only when the CSV header matches columnIdentifiers. Otherwise the factory
     * shows its header warning and nothing changes. The override flag is passed to the option's
     * import as given.
     */
    public void importFromClipBoard(String str, boolean override)
    {
        ImportCSVFactory csvFactory = new ImportCSVFactory(str);
        if (csvFactory.isCSVValidForThisTable(columnIdentifiers))
        {
            Vector rowDatas = csvFactory.getAllRows();
            option.importTriggerIndicator(rowDatas, columnIdentifiers, override);
            getTable().reloadTable();
        }
        else
        {
            csvFactory.displayHeaderWarningMessage();
        }
    }

    /**
     * Accepts only a Vector whose first element is an OptionObject. Null and other types give
     * false, and an empty Vector makes firstElement throw NoSuchElementException.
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
     * Returns a new one-element Vector holding just the held option on each call.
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
     * Menu order is Add first, then the entries from the base model, then Import last.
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
     * The callback's parameter shadows the field, so the target is reached through
     * TriggerIndicatorsTableModel.this. The picked option's indicators are copied in, then the
     * main frame's current view is reopened.
     */
    public void importFromAnotherObject()
    {
        SearchViewable searchView = new OptionSearchView()
        {
            public void optionPicked(OptionObject option)
            {
                TriggerIndicatorsTableModel.this.option.copyTriggerIndicatorsFromAnotherOption(option);
                DataEditorMainFrame.getInstance().openView(DataEditorMainFrame.getInstance().getCurrentView(), false);
            }
        };
        SearchView.showView(searchView, "Select Option", "*", DataEditorMainFrame.getInstance());
    }

    /**
     * Reads the whole file as text and imports it like pasted text, with override off.
     */
    public void importFromCSV(File file)
    {
        String content = IceFileUtilities.getFileContent(file);
        importFromClipBoard(content, false);
    }

    /**
     * Prompts in order for type, trigger id, point 1, point 2, rotation, attribute, attribute
     * value and presence. An empty or cancelled type, trigger id or presence stops without adding.
     * Cancelled point or rotation prompts become empty strings.
     */
    EditorAction addAction = new EditorAction("Add Record(s)")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Both fields are cleared so that a pick left over from an earlier run cannot be
            // reused.
            typePicked = null;
            attPicked = null;

            Vector types = option.getAllPossibleTypesForOption();
            SearchViewable typeSearch = new TypeSearchView(types)
            {
                public void typePicked(TypeObject type)
                {
                    typePicked = type.getId();
                }
            };
            SearchView.showView(typeSearch, "Select Type", "*", DataEditorMainFrame.getInstance());

            // typePicked is set only if the type view's callback ran before showView returned.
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

            Collection attributes = Solution.getWorldAttributeProxy().values();

            SearchViewable attributesSearch = new AttributesSearchView(attributes, true)
            {
                public void attributePicked(AttributeProxy attr)
                {
                    if (attr != null)
                    {
                        attPicked = attr.getKey();
                    }
                }
            };
            ((AttributesSearchView) attributesSearch).setNoneAttribute(true);
            // A null attr is ignored by the callback. attPicked then stays null, and the record
            // gets an empty attribute key with no value prompt.
            SearchView.showView(attributesSearch, "Select Attribute", "*", DataEditorMainFrame.getInstance());
            String att = attPicked;
            String attVal = null;
            if (att == null)
            {
                att = "";
            }
            else
            {
                attVal = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Attribte Value:");
                if (attVal == null) return;
            }
            // Example: an attribute is picked but its value is left blank, so the action returns
            // here. With no attribute, att is "" and attVal is null, which passes this check and
            // then becomes "".
            if (attVal != null && att.length() != 0 && attVal.length() == 0) return;
            if (attVal == null) attVal = "";
            String isPresent = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Is Present:");
            if (isPresent == null || isPresent.length() == 0) return;
            // True for "true" in any case, or for input containing "True", "true" or "TRUE". For
            // example, "tRuE" and "not true" give true, while "xtRuE" and "yes" give false.
            boolean bIsPresent = isPresent.equalsIgnoreCase("True") || isPresent.contains("True")
                    || isPresent.contains("true") || isPresent.contains("TRUE");
            // The duplicate check uses type, trigger, points, rotation and attribute key only. A
            // record that differs just in value or presence is refused.
            if (option.doesTriggerIndicatorExist(typeId, triggerId, point1, point2, rotation, att))
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
                        "That trigger indicator already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            option.addTriggerIndicatorFromEditor(typeId, triggerId, point1, point2, rotation, att, attVal, bIsPresent,
                    false, null, false);
            getTable().reloadTable();

        }
    };

    /**
     * Opens the import dialog with this model as its DataEditorImportable target.
     */
    EditorAction importAction = new EditorAction("Import ...")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            new ImportAttributesDialog(DataEditorMainFrame.getInstance(), TriggerIndicatorsTableModel.this);
        }
    };

}
