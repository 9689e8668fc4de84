/*
 * Builds a two-column Key and Value table of the searchable attributes found on a shared vector of
 * selected solution nodes, and writes edits and deletions straight back into those nodes.
 * populateData emits one row per searchable attribute per node. Value cells push changes to every
 * node holding the same user attribute key, and a right-click action on selected rows removes that
 * attribute from all nodes. Drops and clipboard imports are not accepted.
 */
package net.lanmerex.icelib.ui;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;

public class SearchAttributeTableModel extends GenericTableModel {
    private Vector<Solution> selectedNodes;
    public SearchAttributeTableModel(Vector<Solution> aSelectedNodes) {
        // Keeps the caller's vector itself rather than a copy, so the table reads and changes the
        // same nodes the dialog saves.
        selectedNodes = aSelectedNodes;
        initialize();
    }

    protected void populateHeadings(Vector<String> aHeadings) {
        aHeadings.addElement("Key");
        aHeadings.addElement("Value");
    }

    /**
     * Rows are not merged: a prompt found on three nodes gives three rows. dupCheck remembers the
     * last value shown for each prompt, and a later node whose value differs, ignoring case, shows
     * N/A instead. With values red, blue, red the rows read red, N/A, N/A, because the stored
     * value became N/A after the second node.
     */
    protected void populateData(Vector<DataRow<DataCell>> rows) {
        EntityObject e = null;
        String tempPrompt = "";
        String tempValue = "";
        SearchAttributeRow<DataCell> dc;
        HashMap dupCheck = new HashMap();
        for(Iterator entityIT = selectedNodes.iterator(); entityIT.hasNext();) {
            e = (EntityObject)entityIT.next();
            String[] keys = e.getAttributeKeys();
            for(int i=0;i<keys.length;i++) {
                Attribute atr = e.getAttributeObject(keys[i]+"");
                if(atr.isSearchable()) {
                    //Make sure not a duplicate, if it is then just compare value & output values of
                    // "N/A" if not equal
                    tempPrompt = (String)dupCheck.get(atr.getAttributeProxy().getPrompt());
                    tempValue = atr.getUserValueAsString();
                    if(tempPrompt != null) { //Already in there
                        if(!tempPrompt.equalsIgnoreCase(atr.getUserValueAsString())) { //Not equal values
                            tempValue = "N/A";
                        }
                    }
                    dc = new SearchAttributeRow<DataCell>();
                    dc.add(new DataCell(atr.getAttributeProxy().getPrompt()));
                    dc.add(new SearchAttributeValueCell(atr.getAttributeProxy().getPrompt(), tempValue));
                    rows.add(dc);
                    dupCheck.put(atr.getAttributeProxy().getPrompt(), tempValue);
                }
            }
        }
    }

    class SearchAttributeValueCell extends EditableDataCell {
        String prompt;

        public SearchAttributeValueCell(String aPrompt, String aValue) {
            super(aValue);
            prompt = aPrompt;
        }

        /**
         * The prompt is turned into the user attribute key, and the new value is written to every
         * selected node holding that key; nodes without it are left alone.
         */
        public void dataChanged(String aOldValue, String aNewValue) {
            String key = UserStringAttribute.generateKeyFromPrompt(prompt);
            EntityObject e = null;
            for(int i=0; i<selectedNodes.size(); i++) {
                e = (EntityObject)selectedNodes.get(i);
                if(e.containsAttributeKey(key)) {
                    e.modifyAttributeValue(key, aNewValue);
                }
            }
        }
    }
    

    class SearchAttributeRow<T extends DataCell> extends DataRow<T> {
        /**
         * Offers the delete action in the right-click menu only on a selected row.
         */
        public void populateRightClickMenu(ActionCollector actionCollector) {
            super.populateRightClickMenu(actionCollector);
            if (isSelected()) {
                actionCollector.add(deleteAttribute);
            }
        }

    }

    /**
     * The first cell of each selected row holds the prompt, which deleteAttributeByPrompt maps
     * back to a key and removes from every node that has it.
     */
    EditorAction deleteAttribute = new EditorAction("Delete Record(s)") {
        public void actionPerformed(ActionEvent e) {
            Vector selectedRows = getSelectedRows();
            if (selectedRows != null && selectedRows.size() > 0) {
                for (Iterator it = selectedRows.iterator(); it.hasNext();) {
                    DataRow<DataCell> sr = (DataRow<DataCell>) it.next();
                    String columnValue = sr.elementAt(0).toString();
                    deleteAttributeByPrompt(columnValue);
                }
            }
        }
    };

    private void deleteAttributeByPrompt(String aPrompt) {
        String key = UserStringAttribute.generateKeyFromPrompt(aPrompt);
        EntityObject e = null;
        for(int i=0; i<selectedNodes.size(); i++) {
            e = (EntityObject)selectedNodes.get(i);
            if(e.containsAttributeKey(key)) {
                e.getAttributeHashMap().remove(key);
            }
        }
    }




    /**
     * Rejects every drop; handleDragDrop and importFromClipBoard do nothing.
     */
    public boolean isDropObjectAcceptable(Object dropObject) {
        return false;
    }

    public void handleDragDrop(Object dropObject) {

    }

    public void importFromClipBoard(String value, boolean followView) {

    }
}
