/*
 * Lists the lightweight child types an option requires, each with an editable minimum, maximum and
 * child index, and lets the user add, delete and import them. populateData merges the option's own
 * type key list with the required child types Solution reports for each of the option's possible
 * types. It then removes duplicates and builds one row for each container that resolves to a
 * lightweight type. Edits in the number cells go straight to that container's editor setters. The
 * menu actions, drag-and-drop and imports change the shared option field, and some of them then
 * reload the table or reopen the view.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.LWTypeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.LWTypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.NoDuplicateVector;

import org.apache.log4j.Logger;

/**
 *  Table model, used to display the required child types of a particular option.
 */
public class RequiredTypesModel extends GenericTableModel implements DataEditorImportable {
    /**
     * Used only for the debug line about lightweight types that cannot be resolved.
     */
    private static Logger logger=Logger.getLogger(RequiredTypesModel.class);

    /**
     * Option whose required types are shown; when it is null, populateData adds no rows.
     */
    private OptionObject option;

    /**
     *  Constructor
     *  @param option the option shown by this table model
     */
    public RequiredTypesModel(OptionObject option) {
        this.option=option;
        initialize();
    }

    @Override
    protected void populateHeadings(Vector<String> headings) {
        // Column 0 holds the LW type id that getLWTypesFromThisModel and the delete action read
        // back; the other three columns are the editable numbers, in the order populateData adds
        // them.
        headings.add("LW Type");
        headings.add("Min");
        headings.add("Max");
        headings.add("Child Index");
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void populateData(@SuppressWarnings("rawtypes") Vector<DataRow<DataCell>> data) {
        if(option!=null) {
            // Cloned so that adding the required child types below does not grow the option's own
            // list. Vector.clone is a shallow copy, so the containers are shared and editing a row
            // edits them.
            Vector requiredTypes=(Vector)option.getTypeKeyList().clone();

            NoDuplicateVector noDupVector=new NoDuplicateVector();
            Collection <TypeObject> possibleTypes = option.getAllPossibleTypesForOption();

            // For each type the option can take, Solution supplies further required child types
            // for this option id and type id; they are appended after the option's own entries.
            for (TypeObject type : possibleTypes) {
                String typeId=type.getId();
                Collection rct = Solution.getRequiredChildTypes(option.getId(), typeId);
                requiredTypes.addAll(rct);
            }


            // Deduplication runs over the merged list, so a container that is both in the option's
            // list and reported by Solution gives one row.
            noDupVector.addAll(requiredTypes);

            //since the above would delete duplicates, we need to clear the old data first
            requiredTypes.clear();
            requiredTypes.addAll(noDupVector);

            for (Object requiredType2 : requiredTypes) {
                RequiredChildTypeContainer requiredType=(RequiredChildTypeContainer)requiredType2;
                // Null entries are skipped. Containers whose LW type cannot be resolved are also
                // skipped, with a debug line naming both ids, so they get no row and cannot be
                // edited or deleted here.
                if (requiredType!=null) {
                    LightWeightTypeObject lw=requiredType.getLwType();
                    if (lw==null) {
                        logger.debug("Could not find lwt '"+requiredType.getLwTypeId()+"' for option '"+option.getId()+"'");
                    }
                    else {
                        // Cells are added in heading order, and each number cell writes back to
                        // this same container.
                        RequiredTypesRow<DataCell> dataRow=new RequiredTypesRow<DataCell>();
                        dataRow.add(new LWTypeLinkCell(lw));
                        dataRow.add(getEditableMinValue(requiredType,option));
                        dataRow.add(getEditableMaxValue(requiredType,option));
                        dataRow.add(getEditableChildIndexValue(requiredType,option));
                        data.add(dataRow);
                    }
                }
            }
        }

    }

    /**
     * @param c the required child type
     * @return  an editable cell for the minimum required value of this RequiredChildTypeContainer
     */
    public static EditableDataCell getEditableMinValue(final RequiredChildTypeContainer c,final OptionObject option) {
        // Input that is not an integer, such as "abc" or an empty string, prints a stack trace and
        // puts the old value back in the cell, so the minimum is kept.
        return new EditableDataCell(c.getMinRequired()+"") {
            @Override
            public void dataChanged(String oldValue,String newValue) {
                int value=0;
                try {
                    // Only a parsed value reaches the container. Example: "2" calls
                    // setMinFromEditor(2, option), while "2.5" or "3000000000", which is beyond
                    // int range, fails to parse and the cell reverts.
                    value=Integer.parseInt(newValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setData(oldValue);
                    return;
                }
                c.setMinFromEditor(value,option);
            }
        };
    }

    /**
     * Same parsing rule as the minimum: any non-integer input keeps the old child index.
     */
    public static EditableDataCell getEditableChildIndexValue(final RequiredChildTypeContainer c,final OptionObject option) {
        return new EditableDataCell(c.getChildIndex()+"") {
            @Override
            public void dataChanged(String oldValue,String newValue) {


                int value=0;
                try {
                    // Negative input such as "-1" parses and is passed on unchanged; no range
                    // check is made before the setter.
                    value=Integer.parseInt(newValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setData(oldValue);
                    return;
                }

                c.setChildIndexFromEditor(value,option);


            }
        };
    }

    /**
     * Same parsing rule as the minimum: any non-integer input keeps the old maximum.
     */
    public static EditableDataCell getEditableMaxValue(final RequiredChildTypeContainer c,final OptionObject option) {
        return new EditableDataCell(c.getMaxRequired()+"") {
            @Override
            public void dataChanged(String oldValue,String newValue) {
                int value=0;
                try {
                    // The maximum is not compared with the minimum before setMaxFromEditor is
                    // called.
                    value=Integer.parseInt(newValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setData(oldValue);
                    return;
                }
                c.setMaxFromEditor(value,option);
            }
        };
    }

    @Override
    public void populateRightClickMenu(ActionCollector ac) {
        // Add comes first, then the base table's entries, then Import.
        ac.add(addAttribute);
        super.populateRightClickMenu(ac);
        ac.add(importAction);
    }

    /**
     * The search view gets the collection that LWTypeSearchView.removeFromCollection builds from
     * the types this model already lists. The picked type is added to the option with the fixed
     * values 1, 1 and 0 and the database found at the option's database index, the same arguments
     * a dropped lightweight type gets.
     */
    EditorAction addAttribute=new EditorAction("Add Record(s)") {
        @SuppressWarnings("unchecked")
        @Override
        public void actionPerformed(ActionEvent e) {

            Collection lwtypesFromThisModel = getLWTypesFromThisModel();
            Collection allTypesMinusExisting = LWTypeSearchView.removeFromCollection(lwtypesFromThisModel);
            SearchView.showView(new LWTypeSearchView(allTypesMinusExisting) {
                @Override
                public void lwTypePicked(LightWeightTypeObject lightWeightType) {
                    option.addRequiredTypeFromEditor(lightWeightType, 1, 1, 0, Solution.getDatabasesIndex().get(option.getDatabaseIndex()));
                }
            },"Select LW Type","*",DataEditorMainFrame.getInstance());
        }
    };

    /**
     * Row type whose menu offers Delete only while the row is selected.
     */
    class RequiredTypesRow<T extends DataCell> extends DataRow<T> {
        @Override
        public void populateRightClickMenu(ActionCollector ac) {
            super.populateRightClickMenu(ac);
            if(isSelected()) {
                ac.add(deleteAttribute);
            }

        }
    }

    EditorAction importAction=new EditorAction("Import ...") {
        @Override
        public void actionPerformed(ActionEvent e) {
            new ImportAttributesDialog(DataEditorMainFrame.getInstance(),RequiredTypesModel.this);
        }
    };

    /**
     * For each selected row, collects every container in the option's own type key list whose LW
     * type id matches column 0, ignoring case, and deletes them in one call; null entries are
     * skipped. Example: two selected rows for different types make two delete calls.
     */
    EditorAction deleteAttribute=new EditorAction("Delete Record") {

        @SuppressWarnings("unchecked")
        @Override
        public void actionPerformed(ActionEvent e) {
            Vector <DataRow> rows=getSelectedRows();
            if(rows!=null && rows.size()>0) {
                for (DataRow row2 : rows) {
                    DataRow row=row2;
                    String lwTypeid=row.elementAt(0).toString();
                    if (option!=null) {
                        Vector allOccurences = new Vector();
                        Vector<RequiredChildTypeContainer> typeKeyList = option.getTypeKeyList();
                        for (RequiredChildTypeContainer typeKey : typeKeyList) {
                            //get the container that holds this lwtype
                            if(typeKey != null &&typeKey.getLwTypeId().equalsIgnoreCase(lwTypeid))
                            {
                                allOccurences.add(typeKey);
                            }
                        }
                        option.deleteRequiredTypeFromEditor(allOccurences);
                    }
                }
            }

        }
    };

    /**
     * Maps the first cell text of each non-null row back to its LightWeightTypeObject by name,
     * giving the types already shown. The double cast lets the model's data vector be read as
     * rows.
     */
    public Collection <LightWeightTypeObject> getLWTypesFromThisModel() {
        Collection list=new Vector();
        for (DataRow optionRow : (Vector<DataRow>) (Vector) dataVector) {
            if(optionRow != null) {
                list.add(Solution.lwTypeObjectByName(optionRow.elementAt(0).toString()));
            }
        }
        return list;
    }

    @Override
    public void importFromAnotherObject() {
        // Copies the required types of a picked option onto the model's option, then reopens its
        // view to show the result.
        SearchView.showView(new OptionSearchView() {
            @Override
            public void optionPicked(OptionObject option) {
                RequiredTypesModel.this.option.copyRequiredTypesFromAnotherOption(option);
                DataEditorMainFrame.getInstance().openView(RequiredTypesModel.this.option, false);
            }
        }, "Select Option", "*", DataEditorMainFrame.getInstance());
    }

    @Override
    public String getAnotherObjectHeading() {
        return "From Another Option";
    }

    @Override
    public void importFromCSV(File file) {
        // File input goes through the clipboard path, with importInBackground set to false.
        importFromClipBoard(IceFileUtilities.getFileContent(file), false);
    }

    @Override
    public void handleDragDrop(Object object) {
        // A dropped option has its required types copied onto the model's option. A dropped
        // lightweight type is added with the same 1, 1, 0 values and database as the Add action.
        // Both reload the table; anything else gets a warning.
        if (object instanceof OptionObject) {
            option.copyRequiredTypesFromAnotherOption((OptionObject) object);
            getTable().reloadTable();
        }
        else if(object instanceof LightWeightTypeObject)
        {
            option.addRequiredTypeFromEditor((LightWeightTypeObject) object, 1, 1, 0, Solution.getDatabasesIndex().get(option.getDatabaseIndex()));
            getTable().reloadTable();
        }
        else {
            displayDropWarningMessage("Options");
        }


    }


    @Override
    public boolean isDropObjectAcceptable(Object object) {
        // Accepts a non-null Vector whose first element is an option or a lightweight type; any
        // other object, including a bare option, is refused.
        if (object != null) {
            if (object instanceof Vector) {
                Object anObj = ((Vector) object).firstElement();
                if (anObj instanceof OptionObject) {
                    return true;
                }
                else if(anObj instanceof LightWeightTypeObject) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void importFromClipBoard(String str,boolean importInBackground) {
        ImportCSVFactory factory=new ImportCSVFactory(str);
        // The CSV header must match this model's column identifiers before the rows reach
        // importRequiredTypesFromAnotherOption. On a mismatch only the factory's warning is shown
        // and nothing is imported.
        if (factory.isCSVValidForThisTable(this.columnIdentifiers)) {
            option.importRequiredTypesFromAnotherOption(factory.getAllRows(), this.columnIdentifiers);
            getTable().reloadTable();
        }
        else {
            factory.displayHeaderWarningMessage();
        }
    }
}
