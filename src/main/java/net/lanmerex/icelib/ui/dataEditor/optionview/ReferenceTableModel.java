/*
 * Builds a three-column table (attribute, referencing option, value) of the lookup attributes that
 * other options hold against one given option, and lets the user add, delete, move and import
 * those references. populateData scans every option in Solution's world map, and addDataRow turns
 * each match into an AttributeRow whose value cell is picked by getAttributeValueCell. The
 * EditorAction fields, the nested row, cell and action classes, and the import and drag-and-drop
 * methods all read the shared option field. They write through OptionObject editor methods keyed
 * by that option's id, and several of them then reload the table or reopen the view.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.OptionTreeViewAttribute;
import net.lanmerex.icelib.ui.dataEditor.cell.AttributeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Table model listing the lookup attributes of other options that reference a particular option.
 */
public class ReferenceTableModel extends GenericTableModel implements DataEditorImportable
{
    private static final long serialVersionUID = -8718254793036791872L;
    /**
     * The referenced option; rows and actions are keyed to its id. When it is null, populateData
     * adds no rows.
     */
    private OptionObject      option;

    /**
     * Constructor
     * 
     * @param option The {@link OptionObject} for this table model
     */
    public ReferenceTableModel(OptionObject option)
    {
        // Assigned before initialize(), so anything initialize triggers in this class already sees
        // the option.
        this.option = option;
        initialize();
    }

    @Override
    protected void populateHeadings(Vector<String> headings) {
        // This order fixes the column indexes that the row and action code read back: 0 is the
        // attribute id, 1 the option id, 2 the value.
        headings.add("AttributeID");
        headings.add("Option");
        headings.add("Value");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void populateData(@SuppressWarnings("rawtypes") Vector<DataRow<DataCell>> data) {
        // With no option there is nothing to match against, so the table stays empty.
        if (option == null) return;
        HashMap allOptions = Solution.getWorldOptions();
        // Filled once by getSuperHierarchy and reused for every candidate; the fallback below
        // walks it in the order it was filled and skips the option itself.
        Vector superHierarchy = new Vector();
        option.getSuperHierarchy(superHierarchy);
        for (Object object : allOptions.keySet()) {
            String optionId = (String) object;
            // Every option in the world map is a candidate owner of lookup attributes that point
            // at the model's option; null entries are skipped.
            OptionObject parentCandidate = (OptionObject) allOptions.get(optionId);
            if (parentCandidate == null) continue;

            HashMap lookUpAtributes = parentCandidate.getLookUpAttributeList();
            // Stays true unless some lookup key of this candidate names the model's option
            // directly; only then is the super hierarchy searched.
            boolean byDefaultNotFound = true;
            for (Object key : lookUpAtributes.keySet()) {
                AttributeKey attributeKey = (AttributeKey) key;

                Attribute attribute = (Attribute) lookUpAtributes.get(attributeKey);
                // The key's ref option id is resolved through the world map and compared with
                // equals, so an id with no entry never matches. Example: candidate B holding keys
                // (colour, ref A) and (size, ref A) gives two rows when the model shows A.
                OptionObject refOption = Solution.getWorldOptions().get(
                        attributeKey.getRefOptionId());
                if (refOption != null && refOption.equals(option)) {
                    byDefaultNotFound = false;
                    addDataRow(data, parentCandidate, attribute, refOption);
                }
            }
            // Fallback for candidates with no direct reference: rows are added for the first
            // hierarchy member, other than the option itself, that any of the candidate's lookup
            // keys names by id. Every matching key for that member is added, because the flag is
            // only tested before the inner loop starts, and later members are then skipped.
            // Example: a hierarchy holding P then G, with keys naming both, adds only the P rows.
            if (byDefaultNotFound) {
                boolean foundFromHierarchy = false;
                for (Object object2 : superHierarchy) {
                    OptionObject optionObject = (OptionObject) object2;
                    if (!optionObject.equals(option) && !foundFromHierarchy) {
                        for (Iterator iterator2 = lookUpAtributes.keySet().iterator(); iterator2
                                .hasNext();) {
                            AttributeKey attributeKey = (AttributeKey) iterator2.next();
                            Attribute attribute = (Attribute) lookUpAtributes.get(attributeKey);

                            // Here ids are compared as strings, while the direct pass compares
                            // resolved OptionObjects.
                            if (attributeKey.getRefOptionId().equals(optionObject.getId())) {
                                addDataRow(data, parentCandidate, attribute, optionObject);
                                foundFromHierarchy = true;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds one row in heading order: a link to the attribute's proxy, an OptionCell for the
     * owning option that remembers the attribute for a later change of owner, and a value cell
     * from getAttributeValueCell. refOption is the model's option for direct matches and the
     * hierarchy member for fallback matches.
     */
    @SuppressWarnings("unchecked")
    private void addDataRow(
                            Vector<DataRow<DataCell>> data,
                            OptionObject parentCandidate,
                            Attribute attribute,
                            OptionObject refOption) {
        AttributeRow<DataCell> dataRow = new AttributeRow<DataCell>();
        dataRow.add(new AttributeLinkCell(Solution.attributeProxyByName(attribute.getKey())));
        dataRow.add(new OptionCell(parentCandidate, attribute, attribute.getKey()));
        dataRow.add(getAttributeValueCell(this, parentCandidate, attribute.getKey(), refOption,
                attribute.getValueAsString()));

        data.add(dataRow);
    }

    /**
     * Get the Attribute Value Cell depending on whether it is a local, parent or super hierarchy
     * 
     * @param model Current table model
     * @param parentCandidate Parent option
     * @param attributeName the Attribute Key
     * @param refOption The actual row option
     * @param value The attribute value
     * @return An {@link DataCell} for the given parameters
     */
    public DataCell getAttributeValueCell(
                                          GenericTableModel model,
                                          OptionObject parentCandidate,
                                          String attributeName,
                                          OptionObject refOption,
                                          String value) {
        // The proxy is looked up on every call but is only passed on in the local case.
        AttributeProxy ap = Solution.attributeProxyByName(attributeName);
        // Three cases. If the row's ref option is the model's own option and the owner holds the
        // key, LookupAttributesTableModel gives a local cell. If the owner holds the key but the
        // row came from a hierarchy member, the cell is inherited from that member. Otherwise it
        // is inherited from whatever option getOwnerOption reports for this attribute and ref id.
        if (option.equals(refOption) && parentCandidate.containsLookupAttributeKey(attributeName)) {
            return LookupAttributesTableModel.getLocalAttributeValueCell(model, parentCandidate,
                    attributeName, refOption.getId(), value, ap);
        }
        else// inherited attribute
        if (parentCandidate.containsLookupAttributeKey(attributeName)) {
            return LookupAttributesTableModel.getInheritedAttributeValueCell(value, refOption);
        }
        else {
            OptionObject tmp = parentCandidate.getOwnerOption(attributeName, refOption.getId(),
                    false);
            return LookupAttributesTableModel.getInheritedAttributeValueCell(value, tmp);
        }
    }

    /**
     * Adds a reference in three steps. The user picks a lookup attribute proxy, then the option
     * that will own the attribute, then types a value whose default comes from the proxy. The
     * attribute is added to the picked option with the model's option as its ref id.
     */
    EditorAction addAttribute = new EditorAction("Add Record(s)") {
                                  @SuppressWarnings("unchecked")
                                  @Override
                                  public void actionPerformed(ActionEvent e) {
                                      Collection attributeSet = Solution.getWorldAttributeProxy()
                                              .values();
                                      // Only lookup proxies are offered, matching the lookup
                                      // attributes that populateData lists; the vector is presized
                                      // to the full proxy count.
                                      Vector openAttributes = new Vector(attributeSet.size());
                                      for (Iterator iterator = attributeSet.iterator(); iterator
                                              .hasNext();) {
                                          AttributeProxy ap = (AttributeProxy) iterator.next();
                                          if (ap.isLookup()) {
                                              openAttributes.add(ap);
                                          }
                                      }

                                      SearchView.showView(new AttributesSearchView(openAttributes) {
                                          @Override
                                          public void attributePicked(final AttributeProxy attribute) {
                                              // Checked again when the attribute is picked; the
                                              // other branch only shows a message.
                                              if (attribute.isLookup()) {
                                                  SearchView.showView(new OptionSearchView() {
                                                      @Override
                                                      public void optionPicked(OptionObject option) {
                                                          String value = IceOptionPane.showInputDialog(
                                                                  DataEditorMainFrame.getInstance(),
                                                                  "Enter value: ",
                                                                  attribute.getADefaultValue());
                                                          // A cancelled value dialog returns null and adds
                                                          // nothing. The picked option parameter shadows the
                                                          // model's field, so the ref id is taken from
                                                          // ReferenceTableModel.this.option.
                                                          if (value != null) {
                                                              // add attribute from editor
                                                              option.addAttributeFromEditor(
                                                                      attribute.getKey(),
                                                                      ReferenceTableModel.this.option
                                                                              .getId(),
                                                                      value,
                                                                      DataEditorMainFrame
                                                                              .getInstance());
                                                          }
                                                      }
                                                  },
                                                          "Select Option",
                                                          "*",
                                                          DataEditorMainFrame.getInstance());
                                              }
                                              else {
                                                  IceOptionPane
                                                          .showMessageDialog(DataEditorMainFrame
                                                                  .getInstance(),
                                                                  "Attribute is not a lookup!");
                                              }
                                          }
                                      },
                                              "Select Attribute",
                                              "*",
                                              DataEditorMainFrame.getInstance());
                                  }
                              };

    /**
     * For each selected row, deletes the attribute named in column 0 from the option named in
     * column 1, keyed to the model's option id; rows whose option name no longer resolves are
     * skipped. An AttributeRow offers this only when the attribute is local.
     */
    EditorAction deleteAttribute = new EditorAction("Delete Record(s)") {
                                     @Override
                                     public void actionPerformed(ActionEvent e) {
                                         Vector<DataRow> rows = ReferenceTableModel.this
                                                 .getSelectedRows();
                                         if (rows != null && rows.size() > 0) {
                                             for (DataRow row : rows) {
                                                 String attributeId = row.elementAt(0).toString();
                                                 String optionId = row.elementAt(1).toString();
                                                 String value = row.elementAt(2).toString();
                                                 OptionObject optionObject = Solution
                                                         .optionObjectByName(optionId);
                                                 if (optionObject != null) {
                                                     optionObject
                                                             .deleteAttributeFromEditor(
                                                                     attributeId,
                                                                     ReferenceTableModel.this.option
                                                                             .getId());
                                                 }
                                             }
                                         }
                                     }
                                 };

    /**
     * Opens the option that getOwnerOption reports as owning the row's attribute for the model's
     * option. It is used for inherited rows, where the listed option is not the owner. Selected
     * rows that are not AttributeRows are ignored.
     */
    EditorAction goToParentOption = new EditorAction("Go to Parent") {

                                      @Override
                                      public void actionPerformed(ActionEvent e) {
                                          Vector<DataRow> rows = ReferenceTableModel.this
                                                  .getSelectedRows();
                                          if (rows != null && rows.size() > 0) {
                                              for (DataRow row : rows) {
                                                  if (row instanceof AttributeRow) {
                                                      String attributeId = row.elementAt(0)
                                                              .toString();
                                                      String optionId = row.elementAt(1).toString();
                                                      OptionObject optionObject = Solution
                                                              .optionObjectByName(optionId);
                                                      if (optionObject != null) {
                                                          // open the option that owns the attribute
                                                          OptionObject tmp = optionObject
                                                                  .getOwnerOption(attributeId,
                                                                          ReferenceTableModel.this.option
                                                                                  .getId(), false);

                                                          DataEditorMainFrame.getInstance()
                                                                  .openView(tmp);
                                                      }
                                                  }
                                              }
                                          }
                                      }

                                  };

    /**
     * Opens the import dialog, passing this model as the DataEditorImportable target.
     */
    EditorAction importAction = new EditorAction("Import ...") {
                                  @Override
                                  public void actionPerformed(ActionEvent e) {
                                      new ImportAttributesDialog(DataEditorMainFrame.getInstance(),
                                              ReferenceTableModel.this);
                                  }
                              };

    /**
     * Row type whose menu and colour are derived from the cell texts. Column 0 is taken as the
     * attribute id, and column 1 as an option id that is looked up directly in the world map.
     */
    class AttributeRow<T extends DataCell> extends DataRow<T>
    {
        @Override
        public void populateRightClickMenu(ActionCollector ac) {
            super.populateRightClickMenu(ac);

            String attributeId = firstElement().toString();
            String optionId = ((DataCell) elementAt(1)).toString();
            OptionObject optionObject = Solution.getWorldOptions().get(optionId);
            // Go to Parent needs exactly one selected row whose attribute is not local to the
            // listed option. Delete is offered only for local attributes, so a row offers at most
            // one of the two.
            if (isSelected() && getSelectedRows().size() < 2
                    && !optionObject.isLocalAttribute(attributeId, option.getId())) {
                ac.add(goToParentOption);
            }
            if (isSelected()
                    && optionObject.isLocalAttribute(attributeId, ReferenceTableModel.this.option
                            .getId())) {
                ac.add(deleteAttribute);
            }
        }

        @Override
        public Color getDesiredColor() {
            // The colour is delegated to LookupAttributesTableModel, with the model's option id
            // added to the row's attribute, option and value.
            String attributeId = firstElement().toString();
            String optionId = ((DataCell) elementAt(1)).toString();
            String value = ((DataCell) lastElement()).toString();
            OptionObject optionObject = Solution.getWorldOptions().get(optionId);
            return LookupAttributesTableModel.getDesiredAttributeRowColor(optionObject,
                    attributeId,
                    option.getId(),
                    value);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void populateRightClickMenu(ActionCollector ac) {
        // Add comes first, then the base menu, then Change Option when the current selection
        // allows it, then Import.
        ac.add(addAttribute);
        super.populateRightClickMenu(ac);

        ChangeOptionAction changeOpt = getChangeOptionAction();
        if (changeOpt != null) {
            ac.add(changeOpt);
        }

        ac.add(importAction);

    }

    /**
     * Returns an action only when every selected cell is an OptionCell. Any other cell type, or an
     * empty selection, yields null. Example: the option cells of a colour row and a size row give
     * one action over both; the option cells of two colour rows give null.
     */
    private ChangeOptionAction getChangeOptionAction() {
        Collection<OptionCell> list = new Vector<OptionCell>();
        for (DataCell cell : getSelectedCells()) {
            if (cell instanceof OptionCell) {
                OptionCell optionCell = (OptionCell) cell;
                // options can only be changed when no two selected cells share an attribute
                for (OptionCell oc : list) {
                    if (oc.hasSameAtt(optionCell)) {
                        return null;
                    }
                }

                list.add((OptionCell) cell);
            }
            else {
                return null;
            }
        }

        if (list.size() > 0) {
            return new ChangeOptionAction("Change Option", list);
        }
        return null;
    }

    /**
     * Moves the attribute of each collected cell to the option picked in the search view, keeping
     * its value.
     */
    class ChangeOptionAction extends EditorAction
    {
        private Collection<OptionCell> optionCells;

        public ChangeOptionAction(String title, Collection<OptionCell> optionCells) {
            super(title);

            this.optionCells = optionCells;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SearchView.showView(new OptionSearchView() {

                @Override
                public void optionPicked(OptionObject option) {
                    // The picked option is applied to every cell; each cell deletes from its
                    // current owner and re-adds on the new one.
                    for (Iterator iterator = optionCells.iterator(); iterator.hasNext();) {
                        OptionCell cell = (OptionCell) iterator.next();
                        cell.changeOption(option);
                    }
                }
            }, "Select Option", "*", DataEditorMainFrame.getInstance());
        }
    }


    /**
     * Copies the reference attributes of a picked option onto the model's option, then reopens the
     * view of the model's option so the table shows the result.
     */
    @Override
    public void importFromAnotherObject() {
        SearchView.showView(new OptionSearchView() {
            @Override
            public void optionPicked(OptionObject option) {
                ReferenceTableModel.this.option.copyReferenceAttributesFromAnotherOption(option);
                DataEditorMainFrame.getInstance().openView(ReferenceTableModel.this.option, false);
            }
        }, "Select Option", "*", DataEditorMainFrame.getInstance());
    }


    @Override
    public String getAnotherObjectHeading() {
        return "From Another Option";
    }

    @Override
    public void importFromCSV(File file) {
        // Reads the whole file and imports it through the clipboard path, so file input gets the
        // same header check as pasted input.
        importFromClipBoard(IceFileUtilities.getFileContent(file), false);
    }

    @Override
    public void handleDragDrop(Object object) {
        // A dropped option has its reference attributes copied onto the model's option. A dropped
        // lookup attribute is added to the option named by its ref option id, keyed to the model's
        // option and carrying the dropped value. The table is reloaded in both cases, even when
        // that ref option does not resolve. Anything else gets a warning.
        if (object instanceof OptionObject) {
            option.copyReferenceAttributesFromAnotherOption((OptionObject) object);
            getTable().reloadTable();
        }
        else if (object instanceof OptionTreeViewAttribute) {
            OptionTreeViewAttribute att = (OptionTreeViewAttribute) object;
            if (att.isLookUp()) {
                OptionObject refOption = Solution.optionObjectByName(att.getRefOptID());
                if(refOption != null)
                {
                    refOption.addAttributeFromEditor(att.getAttID(), option.getId(), att.getValue(),
                                                     DataEditorMainFrame.getInstance());
                }
                getTable().reloadTable();
            }
            else {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
                                                "Attribute is not lookup!");
            }
        }
        else {
            displayDropWarningMessage("Options");

        }
    }


    @Override
    public boolean isDropObjectAcceptable(Object object) {
        // Only a non-null Vector is accepted, and only its first element is inspected. It must be
        // an OptionObject, or an OptionTreeViewAttribute that is a lookup; a bare OptionObject
        // returns false.
        if (object != null) {
            if (object instanceof Vector) {
                Object anObj = ((Vector) object).firstElement();
                if (anObj instanceof OptionObject) {
                    return true;
                }
                else if (anObj instanceof OptionTreeViewAttribute) {
                    return ((OptionTreeViewAttribute) anObj).isLookUp();
                }
            }
        }
        return false;
    }

    @Override
    public void importFromClipBoard(String str, boolean importInBackground) {
        ImportCSVFactory factory = new ImportCSVFactory(str);
        // Rows are imported only when the header passes isCSVValidForThisTable against this
        // model's column identifiers; the identifiers are passed on with the rows.
        if (factory.isCSVValidForThisTable(columnIdentifiers)) {
            option.importAttributesReferenceAttributes(factory.getAllRows(), columnIdentifiers);
            getTable().reloadTable();
        }
        else {
            factory.displayHeaderWarningMessage();
        }
    }

    /**
     * Option column cell that remembers which attribute its row shows, so the attribute can be
     * moved to another owner and two selected cells can be compared by attribute.
     */
    class OptionCell extends OptionLinkCell
    {
        /**
         * Store the info for later usage. reference attributes are in the values of the option.
         */
        private Attribute forAtt;
        /**
         * Attribute key used to delete, re-add and compare; hasSameAtt looks only at this key, not
         * at the owning option.
         */
        private String    attID;

        public OptionCell(OptionObject option, Attribute att, String attID) {
            super(option);
            this.forAtt = att;
            this.attID = attID;
        }


        /**
         * Deletes from the current owner first, then adds on newOption with the stored value and
         * the model's option as ref id. If newOption is the current owner, the attribute is
         * removed and added back.
         */
        public void changeOption(OptionObject newOption) {
            getOption().deleteAttributeFromEditor(attID, ReferenceTableModel.this.option.getId());
            // add attribute with the same value from editor
            newOption.addAttributeFromEditor(attID,
                    ReferenceTableModel.this.option.getId(), forAtt
                            .getValueAsString(), DataEditorMainFrame.getInstance());
        }


        /**
         * Check for identical attribute
         * 
         * @param optionCell the cell to compare with
         * @return true if both cells are for the same attribute
         */
        public boolean hasSameAtt(OptionCell optionCell) {
            return attID.equals(optionCell.attID);
        }

    }
}
