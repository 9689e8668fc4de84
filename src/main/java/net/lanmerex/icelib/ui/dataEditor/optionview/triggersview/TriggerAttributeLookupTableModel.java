/*
 * Backs the data editor's trigger-attribute table for one option, with one row per trigger
 * attribute and columns for attribute ID, trigger ID, value and isRequired. populateData builds
 * each row from the option's trigger attributes. It picks read-only inherited link cells or
 * editable cells depending on whether the option holds that attribute locally. Cell edits,
 * double-clicks and menu actions rebuild a TriggerAttribute from a row's cell texts, pass it to
 * the option's editor methods (add, delete, set value, trigger ID or required), and reload the
 * table. CSV text, files and another option are imported through the option, and its view is then
 * reopened.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorColors;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.AttributeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributeCategorizable;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.util.TriggerAttribute;

/**
 * Cells are read back by position everywhere: 0 attribute ID, 1 trigger ID, 2 value, 3 isRequired,
 * matching populateHeadings. A row becomes new TriggerAttribute(trigger ID, attribute ID,
 * required, value), and required is true only when column 3 reads "true" in any letter case.
 */
public class TriggerAttributeLookupTableModel extends GenericTableModel implements DataEditorImportable, AttributeCategorizable {
    /**
     * populateData and every action read this field, so it is assigned before initialize() is
     * called.
     */
    public OptionObject option = null;
    
    public TriggerAttributeLookupTableModel(OptionObject option) {
        this.option = option;
        initialize();
    }
    
    /**
     * Drag and drop is not supported; this only logs to standard error.
     */
    @Override
    public void handleDragDrop(Object objectBeingDragged) {
        System.err.println("TriggerAttributeLookupTableModel.handleDragDrop()::Not yet supported");
    }
    
    /**
     * Validates the CSV header against this table's column names before importing.
     * isOverWritingData is passed through to the option, which decides whether existing entries
     * are replaced.
     */
    @SuppressWarnings("unchecked")
    public void importFromClipBoard(String csv, boolean isOverWritingData) {
        ImportCSVFactory imp = new ImportCSVFactory(csv);
        
        if (imp.isCSVValidForThisTable(columnIdentifiers)) {
            Vector<HashMap> importedRows = imp.getAllRows();
            option.importTriggerAttribute(importedRows, columnIdentifiers, isOverWritingData);
            // The table is reloaded and the option's view reopened only after a successful import;
            // a header mismatch shows a warning and changes nothing.
            getTable().reloadTable();
            DataEditorMainFrame.getInstance().openView(option, false);
        } else
            imp.displayHeaderWarningMessage();
    }
    
    /**
     * Always refuses drops, so handleDragDrop is not reached for this table through an accepted
     * drop.
     */
    @Override
    public boolean isDropObjectAcceptable(Object beingDragged) {
        System.err.println("TriggerAttributeLookupTableModel.handleDragDrop()::Not yet supported");
        return false;
    }
    
    /**
     * Adds nothing when there is no option or no trigger-attribute list, and null entries in the
     * list are skipped. Cells are added in heading order so that positional reads elsewhere stay
     * valid.
     */
    @Override
    protected void populateData(Vector<DataRow<DataCell>> data) {
    	
    	if (option == null)
    		return;
        Vector<TriggerAttribute> l = (Vector<TriggerAttribute>) option.getTriggerAttributes();
        if (l == null)
            return;
        for (TriggerAttribute a : l) {
        	if(a == null)
        		continue;
            TriggerAttributeRow row = new TriggerAttributeRow();
            // The first cell links to the world attribute looked up by this attribute's ID.
            row.add(new AttributeLinkCell(Solution.attributeProxyByName(a.getAttID())));
            row.add(getTriggerIdDataCell(a));
            row.add(getValueDataCell(a));
            // The required flag is passed as the text "true" or "false", which the required cell
            // shows as its starting value.
            row.add(getRequiredDataCell(this, a, a.isRequired() + ""));
            data.add(row);
    }
    }
    
        /**
         * Inherited attributes get a link cell that can copy rows locally; local ones get an
         * editable cell that writes the new value straight into the attribute.
         */
        private DataCell getValueDataCell(final TriggerAttribute att) {
        if (!option.isLocalTriggerAttribute(att)) {
            InheritedValueLinkCell toReturn = new InheritedValueLinkCell(att.getValue(), null, false) {
                @Override
                public void cellClicked(MouseEvent e) {
                    // Only a left-button double-click copies. Each selected cell's text is
                    // compared with every row's value text, so every row whose value text is the
                    // same is copied as a local trigger attribute.
                    if (e.getButton() == e.BUTTON1 && e.getClickCount() == 2 ) {
                        for (DataCell e6 : getSelectedCells()) {
                            for (DataRow row1 : (Vector<DataRow>) (Vector) getDataVector()) {
                                TriggerAttribute att1;
                                if (((DataCell) row1.get(2)).getData().equals(e6.getData())) {
                                    att1 = null;
                                    boolean a = false;
                                    String e4 = ((DataCell)row1.get(3)).getData();
                                    if (e4.equalsIgnoreCase("true"))
                                        a = true;                                            
                                    att1 = new TriggerAttribute(((DataCell) row1.get(1)).getData(), ((DataCell)row1.get(0)).getData(), a, ((DataCell) row1.get(2)).getData());
                                    if (att1 != null) {
                                        // The last argument is null here, while cloneValue2 passes
                                        // the main frame for the same call.
                                        option.addTriggerAttributeFromEditor(att1.getAttID(), att1.getTriggerID(), att1.isRequired(), att1.getValue(), null);
                                    }
                                }
                            }
                        }
                        getTable().reloadTable();
                    }
                }
                
                @Override
                public void populateRightClickMenu(ActionCollector a) {
                    super.populateRightClickMenu(a);
                    // Clone Value is offered only when exactly two cells are selected: one in the
                    // attribute ID column and one in the value column. For example, a selected
                    // attribute cell in row 1 sets b, and a selected value cell in row 2 sets c.
                    if (getSelectedCells().size()==2) {
                        boolean b = false;
                        boolean c = false;
                    for (DataCell e4 : getSelectedCells()) {
                            for (Iterator e2 = getDataVector().iterator(); e2.hasNext();) {
                                Vector e3 = (Vector) e2.next();
                                // b records that one of the selected cells is the selected
                                // attribute ID cell of some row, matched by text and selection
                                // state.
                                if (((DataCell) e3.get(0)).getData().equals(e4.getData()) && ((DataCell) e3.get(0)).isSelected())
                                    b = true;
                            }
                           
                            for (Iterator e2 = getDataVector().iterator(); e2.hasNext();) {
                                Vector e3 = (Vector) e2.next();
                                // c records the same for the value column.
                                if (((DataCell) e3.get(2)).getData().equals(e4.getData()) && ((DataCell) e3.get(2)).isSelected())
                                    c = true;
                            }
                        }
                    // cloneValue2 is used here because the target value is inherited and must be
                    // added locally rather than set in place.
                    if (b && c)
                        a.add(cloneValue2);
                }
            }
            };
            return toReturn;
        } else {
            // Local value edits are written to the attribute under this option's ID and redrawn by
            // a reload.
            return new EditableDataCell(att.getValue()) {                
                @Override
                public void dataChanged(String o, String n) {
                    att.setValueFromEditor(n, option.getId());
                    getTable().reloadTable();
                }
                
                @Override
                public void populateRightClickMenu(ActionCollector a) {
                    super.populateRightClickMenu(a);
                    if (getSelectedCells().size()==2) {
                        boolean b = false;
                        boolean c = false;
                    for (DataCell e4 : getSelectedCells()) {
                            for (Iterator e2 = getDataVector().iterator(); e2.hasNext();) {
                                Vector e3 = (Vector) e2.next();
                                if (((DataCell) e3.get(0)).getData().equals(e4.getData()) && ((DataCell) e3.get(0)).isSelected())
                                    b = true;
                            }
                           
                            for (Iterator e2 = getDataVector().iterator(); e2.hasNext();) {
                                Vector e3 = (Vector) e2.next();
                                if (((DataCell) e3.get(2)).getData().equals(e4.getData()) && ((DataCell) e3.get(2)).isSelected())
                                    c = true;
                            }
                        }
                    // The local cell offers cloneValue, which changes the option's own attribute
                    // in place.
                    if (b && c)
                        a.add(cloneValue);
                }
            }
            };
        }
    }
    
    /**
     * Inherited trigger IDs link to the owning option found by getOwnerOption. Local ones are
     * editable, and the change is applied with this option passed along.
     */
    private DataCell getTriggerIdDataCell(final TriggerAttribute att) {
        if (!option.isLocalTriggerAttribute(att)) {
            return new InheritedValueLinkCell(att.getTriggerID(), option.getOwnerOption(att, true), true);            
        } else {
            return new EditableDataCell(att.getTriggerID()) {
                @Override
                public void dataChanged(String o, String n) {
                    att.setTriggerIdValueFromEditor(n, option);
                    getTable().reloadTable();
                }
            };
        }
    }
    
    
    /**
     * For each selected trigger-attribute row, rebuilds the attribute and opens the view of the
     * option that owns it. TriggerAttributeRow offers this only for a single selected inherited
     * row.
     */
    EditorAction goToParentOption = new EditorAction("Go to Parent") {
        public void actionPerformed(ActionEvent e) {
            Vector<DataRow> selection = getSelectedRows();
            if (selection != null && selection.size() > 0) {
                for (DataRow row1 : selection) {
                    TriggerAttribute att = null;
                    boolean a = false;
                    if (row1 instanceof TriggerAttributeRow) {
                        String e6 = row1.elementAt(3).toString();
                        if (e6.equalsIgnoreCase("true"))
                            a = true;                    
                       // Cell texts here come from each cell's toString(), while the cell handlers
                       // use getData().
                       att = new TriggerAttribute((row1.elementAt(1)).toString(),(row1.elementAt(0)).toString(),  a, (row1.elementAt(2)).toString());
                                DataEditorMainFrame.getInstance().openView(option.getOwnerOption(att, true), true);
                    }
                }
            }
        }
    };
    
    
    /**
     * Copies each selected row into this option as a local trigger attribute with the same
     * attribute ID, trigger ID, required flag and value. Rows of other types are skipped.
     */
    EditorAction addLocal = new EditorAction("Add Locally") {
        public void actionPerformed(ActionEvent e) {
            Vector<DataRow> selection = getSelectedRows();
            
            if (selection != null && selection.size() > 0) {
                for (DataRow row1 : selection) {
                    TriggerAttribute att = null;
                    boolean b = false;
                    if (row1 instanceof TriggerAttributeRow) {
                        String e6 = row1.elementAt(3).toString();
                        if (e6.equalsIgnoreCase("true"))
                            b = true;                    
                       att = new TriggerAttribute((row1.elementAt(1)).toString(),(row1.elementAt(0)).toString(),  b, (row1.elementAt(2)).toString());
                    option.addTriggerAttributeFromEditor(att.getAttID(), att.getTriggerID(), att.isRequired(), att.getValue(), null);
                    }
                }
            }
        }
    };
    
    /**
     * Deletes one trigger attribute per selected row. The option matches each rebuilt attribute
     * against its own entries under its ID.
     */
    EditorAction deleteAttribute = new EditorAction("Delete Record(s)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            Vector<DataRow> selection = getSelectedRows();
            
            if (selection != null && selection.size() > 0) {
                for (DataRow row1 : selection) {
                    boolean b = false;
                    // e1 is the attribute ID and e2 the trigger ID, so the constructor receives
                    // them as (e2, e1, required, value) like everywhere else.
                    String e1 = row1.elementAt(0).toString();
                    String e2 = row1.elementAt(1).toString();
                    String e6 = row1.elementAt(3).toString();
                    if (e6.equalsIgnoreCase("True"))
                        b = true;
                    String e3 = row1.elementAt(2).toString();
                    TriggerAttribute att1 = new TriggerAttribute(e2,e1,b,e3);
                    option.deleteTriggerAttributeFromEditor(att1, option.getId());
                }
            }
            
        }
    };
    
    /**
     * Inherited flags get a link cell whose double-click copies its row locally. Local flags get a
     * drop-down with "True" and "False" that calls setRequiredFromEditor and reloads the table
     * through model.
     */
    private DataCell getRequiredDataCell(final GenericTableModel model, final TriggerAttribute att, String reqValue) {
        if (!option.isLocalTriggerAttribute(att)) {
            InheritedValueLinkCell toReturn = new InheritedValueLinkCell(att.isRequired() + "", null, false) {
                @Override
                public void cellClicked(MouseEvent e) {
                    if (e.getButton() == e.BUTTON1 && e.getClickCount() == 2 ) {
                        for (DataCell e6 : getSelectedCells()) {
                            // Unlike the value cell, the required cell matches its row by cell
                            // identity, so a double-click copies only the row that contains the
                            // clicked cell.
                            for (DataRow row : (Vector<DataRow>) (Vector) getDataVector()) {
                                TriggerAttribute att;
                                // Only the row that holds a selected inherited isRequired cell is
                                // copied locally.
                                if (row.get(3) == e6 && e6 instanceof InheritedValueLinkCell) {
                                    att = null;
                                    boolean b = false;
                                    String e4 = ((DataCell)row.get(3)).getData();
                                    if (e4.equalsIgnoreCase("true"))
                                        b = true;                                            
                                    att = new TriggerAttribute(((DataCell) row.get(1)).getData(), ((DataCell)row.get(0)).getData(), b, ((DataCell) row.get(2)).getData());
                                    if (att != null) {
                                        option.addTriggerAttributeFromEditor(att.getAttID(), att.getTriggerID(), att.isRequired(), att.getValue(), null);
                                    }    
                                }                                  
                            }
                        }    
                    getTable().reloadTable();
                    }
                }
            };
            return toReturn;
        } else {            
            // The provider builds a fresh item list on each request. "True" is listed first, then
            // "False", and each item's picked() writes its own text.
            DropDownDataCellProvider provider = new DropDownDataCellProvider() {
                public Collection<DropDownCellItem> getItems() {
                    
                    
                    Collection<DropDownCellItem> items = new Vector<DropDownCellItem>();
                    DropDownCellItem programmaticTrueFalseItem;
                    DropDownCellItem programmaticTrueFalseItem1;
                    programmaticTrueFalseItem1 = new DropDownCellItem("True") {
                        public void picked() {
                            att.setRequiredFromEditor("True", option);
                            model.getTable().reloadTable();
                        }
                    };
                    programmaticTrueFalseItem = new DropDownCellItem("False") {
                        public void picked() {
                            att.setRequiredFromEditor("False", option);
                            model.getTable().reloadTable();
                        }
                    };
                    
                    items.add(programmaticTrueFalseItem1);
                    items.add(programmaticTrueFalseItem);
                    
                    return items;
                }
            };
            DataCell toReturn = new DropDownDataCell(reqValue, provider);
            return toReturn;
        }
    }
    
     
    
    /**
     * Copies text from the selected attribute ID cell into the selected value cell of a local row.
     * For example, with attribute cell "HP" selected in row 1 and value cell "10" selected in row
     * 2, att is row 1, att1 is row 2, and proxy belongs to row 2's attribute. If "HP" passes that
     * proxy's validation, row 2's value becomes "HP".
     */
    EditorAction cloneValue = new EditorAction("Clone Value") {
    
  @Override
    public void actionPerformed(ActionEvent e) {
        // get selected cells
        AttributeProxy proxy = null;
        TriggerAttribute att = null;
        TriggerAttribute att1 = null;
       Vector model = getDataVector();
       Collection<DataCell> selectedCells = getSelectedCells();
        
      for (DataCell selectedCell : selectedCells) {
                 
          for (Iterator e2 = model.iterator(); e2.hasNext();) {
          Vector e3 = (Vector) e2.next();
          
          // A row counts as the source only if its attribute ID cell is both equal in text to a
          // selected cell and itself selected. Otherwise another row with the same text could
          // match.
          if (((DataCell) e3.get(0)).getData().equals(selectedCell.getData()) && ((DataCell) e3.get(0)).isSelected()) {
              String aId = ((DataCell)e3.get(0)).getData(); // Attribute ID Value
          String tId = ((DataCell)e3.get(1)).getData(); // Trigger ID Value
          String req = ((DataCell)e3.get(3)).getData(); // true or false Value  
          String val = ((DataCell)e3.get(2)).getData();  // Value
          
          boolean b = false;
          if (req.equalsIgnoreCase("true"))
              b = true;
          
          
          
        att = new TriggerAttribute(tId,aId,b,val);
          }
          }
          for (Iterator e2 = model.iterator(); e2.hasNext();) {
          Vector e3 = (Vector) e2.next();
          
          // The target is the row whose selected value cell matches. The validating proxy comes
          // from the target row's attribute.
          if (((DataCell) e3.get(2)).getData().equals(selectedCell.getData()) && ((DataCell) e3.get(2)).isSelected()) {
              String aId = ((DataCell)e3.get(0)).getData(); // Attribute ID Value
          String tId = ((DataCell)e3.get(1)).getData(); // Trigger ID Value
          String req = ((DataCell)e3.get(3)).getData(); // true or false Value  
          String val = ((DataCell)e3.get(2)).getData();  // Value
          
          boolean b = false;
          if (req.equalsIgnoreCase("true"))
              b = true;
          
          att1 = new TriggerAttribute(tId,aId,b,val);
          proxy = Solution.getWorldAttributeProxy().get(aId);
          }
          }
     }
          // The rebuilt target is swapped for the option's own equal entry, so setValueFromEditor
          // changes the stored attribute and not a copy.
          for (TriggerAttribute a : option.getOwnTriggerAttributeList()) {
              if (a.equals(att1))
                  att1 = a;
          }
          
        
          // The text validated and written is the source row's attribute ID, checked by the target
          // attribute's proxy before anything is changed.
          if (proxy.validateValueFromEditor(att.getAttID(), DataEditorMainFrame.getInstance()))
          att1.setValueFromEditor(att.getAttID(), option.getId());      
      }
    
};
/**
 * Same selection rules as cloneValue, but for an inherited target row. Instead of editing in
 * place, it adds a local trigger attribute with the target's attribute ID, trigger ID and required
 * flag, and the source row's attribute ID as its value.
 */
EditorAction cloneValue2 = new EditorAction("Clone Value") {
    
    @Override
      public void actionPerformed(ActionEvent e) {
          // get selected cells
          AttributeProxy proxy = null;
          TriggerAttribute src = null;
          TriggerAttribute tgt = null;
         Vector model = getDataVector();
         Collection<DataCell> selectedCells = getSelectedCells();
          
        for (DataCell selectedCell : selectedCells) {
        
        for (Iterator e2 = model.iterator(); e2.hasNext();) {
            Vector e3 = (Vector) e2.next();
            
            if (((DataCell) e3.get(0)).getData().equals(selectedCell.getData()) && ((DataCell) e3.get(0)).isSelected()) {
                String aId = ((DataCell)e3.get(0)).getData(); // Attribute ID Value
            String tId = ((DataCell)e3.get(1)).getData(); // Trigger ID Value
            String req = ((DataCell)e3.get(3)).getData(); // true or false Value  
            String val = ((DataCell)e3.get(2)).getData();  // Value
            
            boolean b = false;
            if (req.equalsIgnoreCase("true"))
                b = true;
            
          
          src = new TriggerAttribute(tId,aId,b,val);
            }
            }
            for (Iterator e2 = model.iterator(); e2.hasNext();) {
            Vector e3 = (Vector) e2.next();
            
            if (((DataCell) e3.get(2)).getData().equals(selectedCell.getData()) && ((DataCell) e3.get(2)).isSelected()) {
                String aId = ((DataCell)e3.get(0)).getData(); // Attribute ID Value
            String tId = ((DataCell)e3.get(1)).getData(); // Trigger ID Value
            String req = ((DataCell)e3.get(3)).getData(); // true or false Value  
            String val = ((DataCell)e3.get(2)).getData();  // Value
            
            boolean b = false;
            if (req.equalsIgnoreCase("true"))
                b = true;
            
           
            tgt = new TriggerAttribute(tId,aId,b,val);
            proxy = Solution.getWorldAttributeProxy().get(aId);
            }
            }
       }
            
          
            if (proxy.validateValueFromEditor(src.getAttID(), DataEditorMainFrame.getInstance()))
            option.addTriggerAttributeFromEditor(tgt.getAttID(), tgt.getTriggerID(), tgt.isRequired(), src.getAttID(), DataEditorMainFrame.getInstance());      
        }
      
  };
  
  /**
   * Colors only local attributes that another option also holds under the same trigger ID and
   * attribute ID. A row gets red when its toString() matches the other option's entry and light
   * blue when it differs. Every other case returns null.
   */
  public static Color getDesiredRowColor(OptionObject option, TriggerAttribute att) {
      if (option == null)
          return null;
      if (option.isLocalTriggerAttribute(att)) {
          OptionObject foundIn = option.getOwnerOption(att, true);
          // The owner must be a different option; when getOwnerOption returns this option itself,
          // there is nothing to compare against.
          if (foundIn != null && foundIn != option) {
              TriggerAttribute parentAtt = foundIn.getTriggerAttribute(att.getTriggerID(), att.getAttID());
              if (parentAtt != null) {
                  if (att.toString().equals(parentAtt.toString())) {
                      return DataEditorColors.DataEditorColor.RED.getColor();
                  } else {
                      return DataEditorColors.DataEditorColor.LIGHT_BLUE.getColor();
                  }
              }    
          }
      }
      return null;
  }
  
  /**
   * Offers every world attribute except lookup attributes. Once one is picked, asks for trigger
   * ID, value and required flag in turn, and each dialog appears only if the previous one returned
   * text.
   */
  EditorAction addAttribute = new EditorAction("Add Record(s)") {
      public void actionPerformed(ActionEvent e) {
          Collection<AttributeProxy> atts = Solution.getWorldAttributeProxy().values();
          Vector<AttributeProxy> filtered = new Vector<AttributeProxy>(atts.size());
          for (AttributeProxy att : atts) {
              if (!att.isLookup())
                  filtered.add(att);
          }
          
          SearchView.showView(
              new AttributesSearchView(filtered) {
                  public void attributePicked(AttributeProxy att) {
                      String newTriggerId = null;
                      String newValue = null;
                      String newRequired = null;
                      boolean b = false;
                      if (att != null) {
                          newTriggerId = IceOptionPane.showInputDialog(
                                  DataEditorMainFrame.getInstance(), "Enter Trigger ID: ");

                          if (newTriggerId != null) {
                              newValue = IceOptionPane.showInputDialog(
                                  DataEditorMainFrame.getInstance(), "Enter Value: ");    
                          }
                          if (newValue != null) {
                              newRequired = IceOptionPane.showInputDialog(
                                      DataEditorMainFrame.getInstance(), "Is it Required: ");     
                          }
                          
                          // a cancelled dialog leaves no answer to add
                          if (newRequired == null)
                              return;
                          // Any answer other than "true" in some letter case, including an empty
                          // one, counts as not required.
                          if (newRequired.equalsIgnoreCase("True"))
                              b = true;
                          // The attribute ID stored is the proxy's key.
                          option.addTriggerAttributeFromEditor(att.getKey(), newTriggerId, b, newValue, null);    
                      }                      
                  }
              },
              "Select Attribute",
              "*",
              DataEditorMainFrame.getInstance()
          );
        
      }
  };
    
    /**
     * The order of these headings fixes the column indexes used by every positional read in this
     * class and is also compared against CSV headers on import.
     */
    @Override
    protected void populateHeadings(Vector<String> headings) {
        headings.add("Attribute ID");
        headings.add("Trigger ID");
        headings.add("Value");
        headings.add("isRequired");
    }

     /**
      * Opens the import dialog with this model as the target; the dialog then calls back into the
      * import methods below.
      */
     EditorAction importAction = new EditorAction("Import ...") {
         public void actionPerformed(ActionEvent e) {
             new ImportAttributesDialog(DataEditorMainFrame.getInstance(), TriggerAttributeLookupTableModel.this);
         }
     };
    /**
     * "Add Record(s)" comes first, then the base menu, then paste when the shared clipboard holds
     * something, "Add Locally" when rows are selected, and finally "Import ...".
     */
    @Override
    public void populateRightClickMenu(ActionCollector actions) {
        actions.add(addAttribute);
        
        super.populateRightClickMenu(actions);
        if (GenericTableModel.CLIPBOARD != null)
            actions.add(pasteOverwritingExisting);        
        if (getSelectedRows().size() > 0)
            actions.add(addLocal);
        actions.add(importAction);
    }
    
    /**
     * Lets the user pick another option and copies its trigger attributes into this model's
     * option, then reopens that option's view.
     */
    @Override
    public void importFromAnotherObject() {
        
        SearchView.showView(
        new OptionSearchView() {
            public void optionPicked(OptionObject option) {
                // The callback's parameter hides the field, so the qualified this reaches the
                // table's own option.
                TriggerAttributeLookupTableModel.this.option.copyTriggerAttributesFromOption(option);
                DataEditorMainFrame.getInstance().openView(TriggerAttributeLookupTableModel.this.option, false);
            }
        },
        "Select Option",
        "*",
        DataEditorMainFrame.getInstance()
    );
    }

    
    @Override
    public String getAnotherObjectHeading() {
        return "From Another Option";
    }

    /**
     * A file import never overwrites, because it always calls the clipboard path with false.
     */
    @Override
    public void importFromCSV(File fileLocation) {
        importFromClipBoard(IceFileUtilities.getFileContent(fileLocation), false);        
    }
    
    
    
  /**
   * Rebuilds its own TriggerAttribute from its cells to decide which row actions it offers and
   * which color to show.
   */
  class TriggerAttributeRow<T extends DataCell> extends DataRow<T> {
        @Override
        public void populateRightClickMenu(ActionCollector actions) {
            super.populateRightClickMenu(actions);
            boolean b = false;
            String e6 = this.elementAt(3).toString();
                    if (e6.equalsIgnoreCase("true"))
                        b = true;                    
                   TriggerAttribute trigger = new TriggerAttribute((this.elementAt(1)).toString(),(this.elementAt(0)).toString(),  b, (this.elementAt(2)).toString());
           
                   // "Add Locally" and "Go to Parent" appear only on a selected inherited row when
                   // fewer than two rows are selected.
                   if (this.isSelected() && getSelectedRows().size() < 2 && option.isLocalTriggerAttribute(trigger)==false) {
                      actions.add(addLocal);
                      actions.add(goToParentOption);
                  }
            
            // Deletion is offered only for selected rows that the option holds locally, so
            // inherited rows cannot be deleted from here.
            if (this.isSelected() && option.isLocalTriggerAttribute(trigger))
                actions.add(deleteAttribute);
    }
        /**
         * The color is computed again on each call from the row's current cell texts through
         * getDesiredRowColor.
         */
        @Override
        public Color getDesiredColor() {
            boolean b = false;
            String e6 = this.elementAt(3).toString();
                    if (e6.equalsIgnoreCase("true"))
                        b = true;                    
                   TriggerAttribute trigger = new TriggerAttribute((this.elementAt(1)).toString(),(this.elementAt(0)).toString(),  b, (this.elementAt(2)).toString());
               return TriggerAttributeLookupTableModel.getDesiredRowColor(option, trigger);
    }
  }
  
}
