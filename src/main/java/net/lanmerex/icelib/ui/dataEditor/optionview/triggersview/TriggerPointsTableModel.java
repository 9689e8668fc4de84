/*
 * Shows an option's trigger points as table rows of three cells (trigger ID, named point, named
 * rotation) and routes edits, right-click actions and imports back to the OptionObject in the
 * option field. populateData builds one TriggerRow per trigger point. A cell is editable when
 * option reports the point as local, and is an inherited-link cell otherwise. The actions are
 * anonymous EditorAction fields that read the selected rows, rebuild TriggerPoint values from the
 * first three cells by position, and call add or delete methods on option. TriggerRow picks the
 * menu entries and the colour for each row. Clipboard, CSV and other-option imports all write into
 * option and then reopen its view.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorColors;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.util.TriggerPoint;

import org.apache.log4j.Logger;

public class TriggerPointsTableModel extends GenericTableModel implements DataEditorImportable
{
    private static Logger logger = Logger.getLogger(TriggerPointsTableModel.class);

    /**
     * Every action, cell factory and row reads this option; populateData adds no rows while it is
     * null.
     */
    public OptionObject option = null;

    /************************************************************************ ACTIONS ***********************************************************************************************/

    // //////// ADD TRIGGER POINT ACTION //////////
    EditorAction addAction = new EditorAction("Add Record(s)")
    {
        // Asks for up to three values in turn. Cancelling the trigger ID prompt (null) adds
        // nothing. Cancelling the named point prompt skips the rotation prompt, leaving
        // namedRotation null.
        public void actionPerformed(ActionEvent e)
        {
            String triggerID = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Trigger ID: ");
            String namedPoint = null;
            String namedRotation = null;

            if (triggerID != null)
            {
                namedPoint = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Named Point: ");

                if (namedPoint != null)
                {
                    namedRotation = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Named Rotation: ");
                }

                // Runs as soon as a trigger ID was entered, so namedPoint and namedRotation can
                // reach option as null when a later prompt was cancelled.
                option.addTriggerPointFromEditor(triggerID, namedPoint, namedRotation);

                getTable().reloadTable();
            }
        }
    };

    // //////// GO TO PARENT ACTION //////////
    EditorAction goToParentOption = new EditorAction("Go to Parent")
    {
        // For each selected TriggerRow, opens the owner option found for that point with the flag
        // false; several selected rows would open one view per row, although the row menu only
        // offers this action when fewer than two rows are selected.
        public void actionPerformed(ActionEvent e)
        {
            Vector<DataRow> rows = getSelectedRows();
            if (rows != null && rows.size() > 0)
            {
                for (DataRow row : rows)
                {
                    if (row instanceof TriggerRow)
                    {
                        // Cells are read by index in heading order: 0 trigger ID, 1 named point, 2
                        // named rotation.
                        TriggerPoint lp = new TriggerPoint(row.elementAt(0).toString(), row.elementAt(1).toString(), row.elementAt(2).toString());

                        OptionObject ownerOption = option.getOwnerOption(lp, false);
                        DataEditorMainFrame.getInstance().openView(ownerOption);
                    }
                }
            }
        }
    };

    // //////// ADD LOCALLY ACTION //////////
    EditorAction addLocal = new EditorAction("Add Locally")
    {
        // Copies each selected TriggerRow's three values into option as a local trigger point;
        // unlike addAction, no table reload follows here.
        public void actionPerformed(ActionEvent e)
        {
            Vector<DataRow> rows = getSelectedRows();
            if (rows != null && rows.size() > 0)
            {
                for (DataRow row : rows)
                {
                    if (row instanceof TriggerRow)
                    {
                        TriggerPoint point = new TriggerPoint(row.elementAt(0).toString(), row.elementAt(1).toString(), row.elementAt(2).toString());

                        option.addTriggerPointFromEditor(point.getTriggerID(), point.getNamedPoint(), point.getNamedRotation());
                    }
                }
            }
        }
    };

    // //////// DELETE TRIGGER POINT ACTION //////////
    EditorAction deleteAttribute = new EditorAction("Delete Record(s)")
    {
        // Deletes every selected row by rebuilding its point from cells 0 to 2, without checking
        // the row type, and passes option's id along; no table reload follows here.
        public void actionPerformed(ActionEvent e)
        {
            Vector<DataRow> rows = getSelectedRows();
            if (rows != null && rows.size() > 0)
            {
                for (DataRow row : rows)
                {
                    String triggerID = row.elementAt(0).toString();
                    String namedPoint = row.elementAt(1).toString();
                    String namedRotation = row.elementAt(2).toString();

                    TriggerPoint tp = new TriggerPoint(triggerID, namedPoint, namedRotation);
                    option.deleteTriggerPointFromEditor(tp, option.getId());
                }
            }
        }
    };

    // //////// IMPORT ACTION //////////
    EditorAction importAction = new EditorAction("Import ...")
    {
        public void actionPerformed(ActionEvent e)
        {
            // Passes this model as the DataEditorImportable that the dialog works on.
            new ImportAttributesDialog(DataEditorMainFrame.getInstance(), TriggerPointsTableModel.this);
        }
    };

    /********************************************************************** END ACTIONS **********************************************************************************************/

    /********************************************************************** CONSTRUCTORS **********************************************************************************************/
    public TriggerPointsTableModel(OptionObject option)
    {
        super();

        // populateData reads option, so it is assigned before initialize() runs.
        this.option = option;
        initialize();
    }

    /********************************************************************** END CONSTRUCTORS **********************************************************************************************/

    /********************************************************************** IMPORTABLE METHODS **********************************************************************************************/
    /**
     * method to handle drag drop events directly
     * 
     * @param dropComponent
     */
    public void handleDragDrop(Object dropComponent)
    {
        // Drag and drop only logs; isDropObjectAcceptable also rejects every object.
        logger.debug("TriggerPointsTableModel.handleDragDrop()::Not yet supported");
    }

    /**
     * method to import from clip board based on data passed
     * 
     * @param clipboard
     * @param showGUI
     */
    public void importFromClipBoard(String clipboard, boolean showGUI)
    {
        // Parses the text as CSV; the header must match columnIdentifiers, the three headings from
        // populateHeadings.
        ImportCSVFactory impHelper = new ImportCSVFactory(clipboard);

        if (impHelper.isCSVValidForThisTable(columnIdentifiers))
        {
            // Hands every parsed row to option, then reloads the table and reopens the view so the
            // imported points show.
            option.importTriggerPoint(impHelper.getAllRows(), columnIdentifiers, showGUI);

            getTable().reloadTable();
            DataEditorMainFrame.getInstance().openView(option, false);
        }
        else
        {
            // On a header mismatch, nothing is imported and only the warning is shown.
            impHelper.displayHeaderWarningMessage();
        }

    }

    /**
     * method to determine if the drop object is an acceptable
     * 
     * @param dropObject
     * @return
     */
    public boolean isDropObjectAcceptable(Object dropObject)
    {
        return false;
    }

    /********************************************************************** END IMPORTABLE METHODS **********************************************************************************************/

    /********************************************************************** UTILITY METHODS **********************************************************************************************/
    public static Color getDesiredRowColor(OptionObject option, TriggerPoint lp)
    {
        // Colours only local points that also exist in a different owner option, matched by
        // trigger ID. RED means the local copy's toString equals the parent's, and LIGHT_BLUE
        // means it differs. For example, local ("T1","P","R") against parent ("T1","P","R") gives
        // RED; against parent ("T1","P2","R") it gives LIGHT_BLUE. Every other case returns null.
        if (option != null && option.isLocalTriggerPoint(lp))
        {
            OptionObject co = option.getOwnerOption(lp, true);
            if (co != null && co != option)
            {
                TriggerPoint parentLine = co.getTriggerPoint(lp.getTriggerID());
                if (parentLine != null)
                {
                    if (lp.toString().equals(parentLine.toString()))
                    {
                        return DataEditorColors.DataEditorColor.RED.getColor();
                    }
                    else
                    {
                        return DataEditorColors.DataEditorColor.LIGHT_BLUE.getColor();
                    }
                }

            }
        }

        return null;
    }

    /********************************************************************** END UTILITY METHODS **********************************************************************************************/

    /********************************************************************** POPULATE METHODS **********************************************************************************************/
    @Override
    protected void populateData(Vector<DataRow<DataCell>> tmp_data)
    {
        DataRow tmp_row = null;

        if (option != null)
        {

            // A null collection yields an empty table; null entries inside it are skipped below.
            Collection triggerPoints = this.option.getTriggerPoints();
            if (triggerPoints == null) { return; }

            for (Object objectLine : triggerPoints)
            {
                TriggerPoint tline = (TriggerPoint) objectLine;

                if (tline != null)
                {
                    // Cell order must match populateHeadings, because actions, TriggerRow and the
                    // click handlers read cells by index.
                    tmp_row = new TriggerRow();
                    tmp_row.add(getTriggerIdDataCell(tline));
                    tmp_row.add(getNamedPointDataCell(tline));
                    tmp_row.add(getNamedRotationDataCell(tline));

                    tmp_data.add(tmp_row);
                }
            }
        }
    }

    /**
     * method to populate column header data
     * 
     * @param tmp_columnIdentifiers
     */
    protected void populateHeadings(Vector<String> tmp_columnIdentifiers)
    {
        // These three headings fix column indices 0 to 2. CSV imports are also checked against
        // them, so renaming or reordering them changes which files import.
        tmp_columnIdentifiers.add("Trigger ID");
        tmp_columnIdentifiers.add("Named Point");
        tmp_columnIdentifiers.add("Named Rotation");
    }

    /********************************************************************** END POPULATE METHODS **********************************************************************************************/

    /********************************************************************** DATA CELL CREATION METHODS **********************************************************************************************/
    private DataCell getNamedRotationDataCell(final TriggerPoint line)
    {
        // Inherited rotations become link cells with no target option. Local rotations become
        // editable cells that write through setNamedRotationFromEditor without reloading the
        // table.
        if (!option.isLocalTriggerPoint(line))
        {
            return new InheritedValueLinkCell(line.getNamedRotation(), null, false)
            {
                @Override
                public void cellClicked(MouseEvent me)
                {
                    // A double left-click copies rows into option as local points. For each
                    // selected cell it scans every row and copies each row whose rotation equals
                    // that cell's data. For example, a selected "R1" copies both ("A","P","R1")
                    // and ("B","Q","R1"). The table is then reloaded once.
                    if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2)
                    {
                        for (DataCell dc : getSelectedCells())
                        {
                            for (DataRow row : (Vector<DataRow>) (Vector) getDataVector())
                            {
                                // Matches on value, not on the clicked row, so every row that
                                // shares the rotation text is copied.
                                if (((DataCell) row.get(2)).getData().equals(dc.getData()))
                                {
                                    TriggerPoint lp = new TriggerPoint(((DataCell) row.get(0)).getData(), ((DataCell) row.get(1)).getData(), ((DataCell) row.get(2)).getData());

                                    if (lp != null)
                                    {
                                        option.addTriggerPointFromEditor(lp.getTriggerID(), lp.getNamedPoint(), lp.getNamedRotation());
                                    }
                                }
                            }
                        }
                        getTable().reloadTable();
                    }
                }
            };
        }
        else
        {
            return new EditableDataCell(line.getNamedRotation())
            {
                @Override
                public void dataChanged(String oldValue, String newValue)
                {
                    line.setNamedRotationFromEditor(newValue, option);
                }
            };
        }
    }

    /**
     * Same scheme as the rotation cell, but keyed on column 1. A double-click copies every row
     * whose named point equals a selected cell's data.
     */
    private DataCell getNamedPointDataCell(final TriggerPoint line)
    {
        if (!option.isLocalTriggerPoint(line))
        {
            return new InheritedValueLinkCell(line.getNamedPoint(), null, false)
            {
                @Override
                public void cellClicked(MouseEvent me)
                {
                    if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2)
                    {
                        for (DataCell dc : getSelectedCells())
                        {
                            for (DataRow row : (Vector<DataRow>) (Vector) getDataVector())
                            {
                                if (((DataCell) row.get(1)).getData().equals(dc.getData()))
                                {
                                    TriggerPoint lp = new TriggerPoint(((DataCell) row.get(0)).getData(), ((DataCell) row.get(1)).getData(), ((DataCell) row.get(2)).getData());

                                    if (lp != null)
                                    {
                                        option.addTriggerPointFromEditor(lp.getTriggerID(), lp.getNamedPoint(), lp.getNamedRotation());
                                    }
                                }
                            }
                        }
                        getTable().reloadTable();
                    }
                }
            };
        }
        else
        {
            return new EditableDataCell(line.getNamedPoint())
            {
                @Override
                public void dataChanged(String oldValue, String newValue)
                {
                    line.setNamedPointFromEditor(newValue, option);
                }
            };
        }
    }

    /**
     * Only inherited trigger ID cells link to an owner option: the one found with the flag true,
     * created with the flag true. Edits to a local ID reload the whole table, which the point and
     * rotation cells do not do.
     */
    private DataCell getTriggerIdDataCell(final TriggerPoint line)
    {
        DataCell tmp_dc = null;

        if (!option.isLocalTriggerPoint(line))
        {
            // no editing of inherited trigger IDs
            tmp_dc = new InheritedValueLinkCell(line.getTriggerID(), option.getOwnerOption(line, true), true);
        }
        else
        {
            tmp_dc = new EditableDataCell(line.getTriggerID())
            {
                @Override
                public void dataChanged(String oldValue, String newValue)
                {
                    line.setTriggerIdValueFromEditor(newValue, option);

                    getTable().reloadTable();
                }
            };
        }

        return tmp_dc;
    }

    /********************************************************************** END DATA CELL CREATION METHODS **********************************************************************************************/

    /********************************************************************** MENU METHODS **********************************************************************************************/
    /**
     * method to populate right click menus
     * 
     * @param actionList
     */
    public void populateRightClickMenu(ActionCollector actionList)
    {
        // Menu order: Add Record(s) first, then the base model's entries, then Import last.
        actionList.add(addAction);

        super.populateRightClickMenu(actionList);

        actionList.add(importAction);
    }

    /**
     * method to retrieve the anotherObject import action heading
     * 
     * @return
     */
    public String getAnotherObjectHeading()
    {
        return "From Another Option";
    }

    /**
     * method to handle importing from another object
     */
    public void importFromAnotherObject()
    {
        // Opens an option search with the "*" filter. Nothing changes until an option is picked;
        // its trigger point values are then copied into option and the view is reopened.
        SearchView.showView(new OptionSearchView()
        {
            public void optionPicked(OptionObject chosenOption)
            {
                option.copyTriggerPointValuesFromAnotherOption(chosenOption);
                DataEditorMainFrame.getInstance().openView(option, false);
            }
        }, "Select Option", "*", DataEditorMainFrame.getInstance());
    }

    /**
     * method to import data from a CSV file
     * 
     * @param csvFile
     */
    public void importFromCSV(File csvFile)
    {
        // Reads the whole file as text and reuses the clipboard path with showGUI false.
        importFromClipBoard(IceFileUtilities.getFileContent(csvFile), false);
    }

    /********************************************************************** END MENU METHODS **********************************************************************************************/

    /********************************************************************** TRIGGER ROW CLASS **********************************************************************************************/
    class TriggerRow<T extends DataCell> extends DataRow<T>
    {
        /**
         * method to populate right click menus
         * 
         * @param actionList
         */
        public void populateRightClickMenu(ActionCollector actionList)
        {
            // Base entries come first. Add Locally and Go to Parent appear only for a selected,
            // non-local row when fewer than two rows are selected and option has a super option.
            super.populateRightClickMenu(actionList);

            // Rebuilds the point from the cells' toString values so it can be checked against
            // option's local points.
            TriggerPoint line = new TriggerPoint(this.get(0).toString(), this.get(1).toString(), this.get(2).toString());

            if (isSelected() && getSelectedRows().size() < 2 && !option.isLocalTriggerPoint(line) && option.getSuperOption() != null)
            {
                actionList.add(addLocal);

                actionList.add(goToParentOption);
            }

            // Delete is offered only on selected local rows, so inherited rows never show it.
            if (isSelected() && option.isLocalTriggerPoint(line))
            {
                actionList.add(deleteAttribute);
            }
        }

        /**
         * method used to determine if the row should be color coded at this level
         * and what color to use as the color code
         * 
         * @return
         */
        public Color getDesiredColor()
        {
            // Colour is recomputed from the row's current cell values on each call.
            TriggerPoint tp = new TriggerPoint(this.get(0).toString(), this.get(1).toString(), this.get(2).toString());
            return getDesiredRowColor(option, tp);
        }
    }
}
