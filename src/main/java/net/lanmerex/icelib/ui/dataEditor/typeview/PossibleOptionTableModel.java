/*
 * Presents one type's possible options as an editable two-column table of option and order value,
 * and sends every edit back through the type's editor methods. After each edit it either reloads
 * the table or reopens the type's view. Cells and rows build their own context menus, with
 * reordering by swapping adjacent entries, default selection, macros and clipboard CSV pastes.
 * Model-level actions add options, open indicator and trigger views, and import from CSV, the
 * clipboard or another type. All inner classes and actions share the enclosing `type` field, which
 * the constructor sets before calling initialize().
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.TreeViewProperties;
import net.lanmerex.icelib.ui.dataEditor.attributeview.AttributeTableViewPanel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableFrame;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableModel;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableRow;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.IndicatorNode;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

public class PossibleOptionTableModel extends GenericTableModel implements DataEditorImportable
{
  /**
   * The type whose possible-option list is shown and edited; every inner cell, row and action
   * reaches it through the enclosing instance.
   */
  private TypeObject type;

  public PossibleOptionTableModel(TypeObject type)
  {
    // Set before initialize() runs, so the type is available to whatever initialize does.
    this.type = type;
    initialize();
  }

  protected void populateHeadings(Vector<String> headings)
  {
    // Column order matters: the actions below read a row's first cell, elementAt(0), as the option
    // name.
    headings.add("Option");
    headings.add("Order");
  }

  /**
   * Builds one row per possible option and pairs the option at index i with the order value at the
   * same index, so the two vectors are read as parallel lists. For example, options [A, B] with
   * orders [1.0, 2.0] give rows (A, "1.0") and (B, "2.0"). A null type yields an empty table.
   */
  protected void populateData(Vector<DataRow<DataCell>> data)
  {
    if (type == null) return;
    Vector<OptionObject> possibleOptions = type.getPossibleOptionVector();
    Vector<Float> possibleOptionOrder = type.getPossibleOptionOrder();
    for (int i = 0; i < possibleOptions.size(); i++)
    {
      OptionObject option = possibleOptions.get(i);
      PossibleOptionRow<DataCell> possibleOptionRow = new PossibleOptionRow<DataCell>();
      possibleOptionRow.add(new PossibleOptionCell(option));
      possibleOptionRow.add(new PossibleOptionOrderCell(possibleOptionOrder.elementAt(i)));
      data.add(possibleOptionRow);
    }
  }

  /**
   * Option-column cell whose context menu offers reordering, default selection and a macro for the
   * single selected option. It also accepts SIF imports dropped onto it.
   */
  class PossibleOptionCell extends OptionLinkCell
  {
    public PossibleOptionCell(OptionObject option)
    {
      super(option);
    }

    EditorAction setAsDefault = new EditorAction("Set As Default Option")
    {
      public void actionPerformed(ActionEvent e)
      {
        // After the default changes, the whole type view is reopened instead of only reloading
        // this table.
        type.setDefaultOptionFromEditor(getOption());
        DataEditorMainFrame.getInstance().openView(type, false);
      }
    };

    EditorAction executeMacro = new EditorAction("Execute Macro")
    {
      public void actionPerformed(ActionEvent e)
      {
        // The macro runs on this cell's option alone, wrapped in a one-element list.
        Vector<DataEditorViewable> optionList = new Vector<DataEditorViewable>();
        optionList.add(getOption());
        DataEditorMainFrame.getInstance().executeMacro(optionList);
      }
    };

    EditorAction raisePriority = new EditorAction("Raise Priority")
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only a single selected cell can be moved.
        if (getSelectedCells().size() != 1) return;
        Vector dataVector = getDataVector();
        // Starts at 1 because the first row has nothing above it. The matching row is swapped with
        // the one above it in the type's own list, and the view is then rebuilt from that list.
        for (int i = 1; i < dataVector.size(); i++)
        {
          Vector<DataCell> cells = (Vector<DataCell>) dataVector.get(i);
          if (cells.get(0).equals(getSelectedCells().get(0)))
          {
            type.swapPossibleOptionsFromEditor(i, i - 1);
          }
        }
        DataEditorMainFrame.getInstance().openView(type, false);
        getTable().reloadTable();
      }
    };

    EditorAction lowerPriority = new EditorAction("Lower Priority")
    {
      public void actionPerformed(ActionEvent e)
      {
        if (getSelectedCells().size() != 1) return;
        Vector dataVector = getDataVector();
        // Stops one short of the end because the last row has nothing below it to swap with.
        for (int i = 0; i < dataVector.size() - 1; i++)
        {
          Vector<DataCell> cells = (Vector<DataCell>) dataVector.get(i);
          if (cells.get(0).equals(getSelectedCells().get(0)))
          {
            type.swapPossibleOptionsFromEditor(i, i + 1);
          }
        }
        DataEditorMainFrame.getInstance().openView(type, false);
        getTable().reloadTable();
      }
    };

    /**
     * Scans the rows to find the selected cell's row index and the last row index. Raise is
     * offered only when the row is not first, and lower only when it is not last. For example,
     * with three rows and row 0 selected, index is 0 and lastIndex is 2, so only Lower Priority
     * appears. Nothing extra is added unless exactly one cell is selected.
     */
    public void populateRightClickMenu(ActionCollector actions)
    {
      super.populateRightClickMenu(actions);
      if (isSelected() && getSelectedCells().size() == 1)
      {
        int index = -1;
        int lastIndex = 0;
        if (getSelectedCells().size() == 1)
        {
          Vector dataVector = getDataVector();
          for (int i = 0; i < dataVector.size(); i++)
          {
            Vector<DataCell> cells = (Vector<DataCell>) dataVector.get(i);
            if (cells.get(0).equals(getSelectedCells().get(0)))
            {
              index = i;
            }
            lastIndex = i;
          }
        }
        if (index >= 1) actions.add(raisePriority);
        if (index < lastIndex) actions.add(lowerPriority);
        actions.add(setAsDefault);
        actions.add(executeMacro);
      }
    }

    public boolean isDropObjectAcceptable(Object dropped)
    {
      // Acceptance is decided only by the first element of the dragged Vector, which must be
      // SIFImportable.
      if (dropped != null && dropped instanceof Vector)
      {
        Object obj = ((Vector) dropped).firstElement();
        return obj instanceof SIFImportable;
      }
      return false;
    }

    public void handleDragDrop(Object dropped)
    {
      // Here the dropped object itself is tested; anything that is not SIFImportable is ignored
      // without a message.
      if (dropped instanceof SIFImportable)
      {
        DataEditorMainFrame.getInstance().importSifOption(option, (SIFImportable) dropped);
      }
    }
  }

  /**
   * Editable order-column cell whose text is the order value; a valid edit writes the new number
   * back into the type's order list.
   */
  class PossibleOptionOrderCell extends DataCell implements EditableCell
  {
    public PossibleOptionOrderCell(Float value)
    {
      // Shown in Float.toString form, so an order of 2 displays as "2.0".
      super(value.toString());
    }

    public void dataChanged(String oldValue, String newValue)
    {
      try
      {
        // Non-numeric text such as "abc" throws NumberFormatException here and is handled by the
        // catch below.
        Float newFloat = new Float(newValue);
        int row = -1;
        // The cell's own row index is found by search rather than stored, so it stays right after
        // rows are rebuilt.
        for (int r = 0; r < getRowCount(); r++)
        {
          DataRow<DataCell> aRow = getRowAt(r);
          for (int c = 0; c < aRow.size(); c++)
          {
            Object obj = aRow.elementAt(c);
            // Identity comparison, so two cells with the same text in different rows are never
            // confused.
            if (obj == this)
            {
              row = r;
              break;
            }
          }
          if (row != -1)
          {
            break;
          }
        }
        // The row index equals the index in the type's possible-option list, because populateData
        // adds rows in that list's order.
        type.setPossibleOptionsOrderFromEditor(row, newFloat);
        getTable().reloadTable();
      }
      catch (NumberFormatException e)
      {
        // Puts the previous text back; the type's order list is left untouched.
        setData(oldValue);
      }
    }
  }

  /**
   * Row wrapper whose reorder actions work on whole-row selection, and whose menu also carries the
   * outer model's bulk actions.
   */
  class PossibleOptionRow<T extends DataCell> extends DataRow<T>
  {
    EditorAction raisePriority = new EditorAction("Raise Priority")
    {
      public void actionPerformed(ActionEvent e)
      {
        if (getSelectedRows().size() != 1) return;
        Vector dataVector = getDataVector();
        for (int i = 1; i < dataVector.size(); i++)
        {
          Vector<T> cells = (Vector<T>) dataVector.get(i);
          // Vector.equals compares element by element, so a row matches when its cells are equal
          // to the selected row's cells.
          if (cells.equals(getSelectedRows().get(0)))
          {
            type.swapPossibleOptionsFromEditor(i, i - 1);
          }
        }
        DataEditorMainFrame.getInstance().openView(type, false);
        getTable().reloadTable();
      }
    };

    EditorAction lowerPriority = new EditorAction("Lower Priority")
    {
      public void actionPerformed(ActionEvent e)
      {
        if (getSelectedRows().size() != 1) return;
        Vector dataVector = getDataVector();
        for (int i = 0; i < dataVector.size() - 1; i++)
        {
          Vector<T> cells = (Vector<T>) dataVector.get(i);
          if (cells.equals(getSelectedRows().get(0)))
          {
            type.swapPossibleOptionsFromEditor(i, i + 1);
          }
        }
        DataEditorMainFrame.getInstance().openView(type, false);
        getTable().reloadTable();
      }
    };

    /**
     * Bulk actions are offered whenever the row is selected. Raise needs exactly one selected row
     * with an index of at least 1, because the scan runs only for a single selection.
     */
    public void populateRightClickMenu(ActionCollector actions)
    {
      super.populateRightClickMenu(actions);
      if (isSelected())
      {
        int index = -1;
        int lastIndex = 0;
        if (getSelectedRows().size() == 1)
        {
          Vector dataVector = getDataVector();
          for (int i = 0; i < dataVector.size(); i++)
          {
            Vector<T> cells = (Vector<T>) dataVector.get(i);
            if (cells.equals(getSelectedRows().get(0)))
            {
              index = i;
            }
            lastIndex = i;
          }
        }
        if (index >= 1) actions.add(raisePriority);
        if (index < lastIndex) actions.add(lowerPriority);
        actions.add(deleteAttribute);
        actions.add(pasteInto);
        actions.add(pasteTriggerIndicators);
        actions.add(pasteRequiredTypes);
        actions.add(showOptionsNotExtendingGivenOption);
        actions.add(pasteTriggerSpaces);
        actions.add(executeMacro);
      }
    }
  }

  EditorAction openTriggerSpaceView = new EditorAction("Open Trigger Space View")
  {
    public void actionPerformed(ActionEvent e)
    {
      // Creating the panel with the type is the whole action; the instance is not kept here.
      new TriggerSpaceViewPanel(type);
    }
  };

  EditorAction openTriggerIndicatorView = new EditorAction("Open Trigger Indicator View")
  {
    public void actionPerformed(ActionEvent e)
    {
      new TriggerIndicatorViewPanel(type);
    }
  };

  /**
   * Tree-table row for one option with a precomputed reachability flag. The columns "Description"
   * and "Reachable via Indicators" are handled specially, and any other column name is treated as
   * an attribute ID and looked up on the option.
   */
  class AttributeRow implements TreeTableRow
  {
    private OptionObject option;
    private boolean reachableViaIndicators;

    AttributeRow(OptionObject option, boolean reachableViaIndicators)
    {
      this.option = option;
      this.reachableViaIndicators = reachableViaIndicators;
    }

    public Object getValueForColumn(String colname)
    {
      if ("Description".equals(colname))
      {
        return option.getDescription();
      }
      if ("Reachable via Indicators".equals(colname))
      {
        // Concatenation turns the flag into the text "true" or "false".
        return reachableViaIndicators + "";
      }
      return option.getAttributeValueAsString(colname);
    }

    public String toString()
    {
      // toString returns the option ID.
      return option.getId();
    }
  }

  /**
   * Opens three views: a tree built from the type's priority list, a flat table of options with
   * reachability and priority-attribute columns, and an attribute table panel. The set of
   * reachable options collected from the tree feeds the last two.
   */
  EditorAction openIndicatorView = new EditorAction("Open indicator view")
  {
    public void actionPerformed(ActionEvent e)
    {

      TreeViewProperties props = new TreeViewProperties()
      {
        public boolean isShowTypes()
        {
          return true;
        }

        public boolean isShowOptions()
        {
          return true;
        }

        public boolean isShowLWTypes()
        {
          return false;
        }

        public boolean isShowAttribute(String id)
        {
          return false;
        }
      };

      Priority[] indicators = type.getPriorityList();
      // The root receives the type's full priority list and a starting value of 0, and then every
      // possible option is added to it.
      IndicatorNode root = new IndicatorNode("Root", indicators, 0);
      Vector<OptionObject> options = type.getPossibleOptionVector();

      for (OptionObject option : options)
      {
        root.addOption(option);
      }

      DefaultMutableTreeNode tree = root.getTree();
      SimpleTreeTableFrame f = new SimpleTreeTableFrame("Possible Options for: " + type,
          new SimpleTreeTableModel(tree, new String[]{"Options", "Description", "Un-reachable options"}));
      f.getTable().setRootVisible(true);
      f.setVisible(true);

      // A HashSet makes the per-option contains check below a hash lookup.
      HashSet<OptionObject> reachableOptions = new HashSet<OptionObject>();
      root.collectReachableOptions(reachableOptions);

      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

      // One child per possible option in list order, flagged by whether the indicator tree reached
      // it.
      for (OptionObject option : type.getPossibleOptionVector())
      {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode();
        AttributeRow row = new AttributeRow(option, reachableOptions.contains(option));
        node.setUserObject(row);
        rootNode.add(node);
      }
      // The column names come from generateColumnsFromPriorities, so they match what
      // AttributeRow.getValueForColumn understands.
      SimpleTreeTableFrame f2 = new SimpleTreeTableFrame("Possible Options for: " + type,
          new SimpleTreeTableModel(rootNode, generateColumnsFromPriorities()));

      f2.setVisible(true);

      Vector<String> attrs = new Vector<String>();

      // Attribute IDs are taken in priority order, the same order as the extra columns of the flat
      // table.
      for (Priority p : type.getPriorityVector())
      {
        attrs.add(p.getAttributeID());
      }


      AttributeTableViewPanel attrTable = new AttributeTableViewPanel(attrs, type.getPossibleOptionVector(), reachableOptions);
    }
  };

  EditorAction addPossibleOptionAction = new EditorAction("Add Record")
  {
    public void actionPerformed(ActionEvent e)
    {
      // Offers only world options the type does not already list, so picking one from the search
      // cannot add a duplicate.
      Vector<OptionObject> allTypes = new Vector<OptionObject>(Solution.getWorldOptions().size());
      for (OptionObject option : Solution.getWorldOptions().values())
      {
        if (!type.containsPossibleOption(option))
        {
          allTypes.add(option);
        }
      }
      SearchView.showView(new OptionSearchView(allTypes)
      {
        public void optionPicked(OptionObject option)
        {
          // Adds the picked option and reopens the type's view so the new row appears.
          type.addPossibleOptionFromEditor(option);
          DataEditorMainFrame.getInstance().openView(type, false);
        }
      }, "Select Option", "*", DataEditorMainFrame.getInstance());
    }
  };

  EditorAction executeMacro = new EditorAction("Execute Macro")
  {
    public void actionPerformed(ActionEvent e)
    {
      Vector<DataEditorViewable> optionList = new Vector<DataEditorViewable>();
      Vector<DataRow> rows = getSelectedRows();
      if (rows == null || rows.size() <= 0) return;
      for (DataRow row : rows)
      {
        // Each option is looked up by the name shown in the row's first cell.
        OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
        optionList.add(option);
      }
      DataEditorMainFrame.getInstance().executeMacro(optionList);
    }
  };

  /**
   * Deletes the option of each selected row. If the deletion leaves the type without a default
   * option, the whole view is reopened; otherwise only the table is refreshed. This check runs
   * after each row.
   */
  EditorAction deleteAttribute = new EditorAction("Delete Record")
  {
    public void actionPerformed(ActionEvent e)
    {
      Vector<DataRow> rows = getSelectedRows();
      if (rows == null || rows.size() <= 0) return;

      for (DataRow row : rows)
      {
        OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
        type.deletePossibleOptionFromEditor(option);
        if (type.getDefaultOption() == null)
        {
          DataEditorMainFrame.getInstance().openView(type, false);
        }
        else
        {
          updateTable();
        }
      }
    }
  };

  EditorAction pasteInto = new EditorAction("Paste Attributes (Overwrite Existing)")
  {
    public void actionPerformed(ActionEvent e)
    {
      Vector<DataRow> rows = getSelectedRows();
      if (rows == null || rows.size() <= 0) return;
      for (DataRow row : rows)
      {
        OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
        // The clipboard is parsed again for every selected row. The paste is applied only when it
        // has exactly two columns; otherwise a warning is shown, once per selected row.
        final ImportCSVFactory importCSVFactory = new ImportCSVFactory(GenericTableModel.CLIPBOARD);
        if (importCSVFactory.getAllColumnTitles().size() == 2)
        {
          // Passes true as the last argument, the same value the trigger pastes pass.
          option.importAttributes(importCSVFactory.getAllRows(), importCSVFactory.getAllColumnTitles(), true);
          getTable().reloadTable();
          DataEditorMainFrame.getInstance().openView(option, false);
        }
        else
        {
          importCSVFactory.displayHeaderWarningMessage();
        }
      }
    }
  };

  EditorAction pasteTriggerIndicators = new EditorAction("Paste Trigger Indicators")
  {
    public void actionPerformed(ActionEvent e)
    {
      Vector<DataRow> rows = getSelectedRows();
      if (rows == null || rows.size() <= 0) return;
      for (DataRow row : rows)
      {
        OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
        final ImportCSVFactory importCSVFactory = new ImportCSVFactory(GenericTableModel.CLIPBOARD);
        // Trigger indicator pastes must have exactly 11 columns.
        if (importCSVFactory.getAllColumnTitles().size() == 11)
        {
          option.importTriggerIndicator(importCSVFactory.getAllRows(), importCSVFactory.getAllColumnTitles(), true);
          getTable().reloadTable();
        }
        else
        {
          importCSVFactory.displayHeaderWarningMessage();
        }
      }
    }
  };

  EditorAction pasteRequiredTypes = new EditorAction("Paste Required Types")
  {
    public void actionPerformed(ActionEvent e)
    {
      Vector<DataRow> rows = getSelectedRows();
      if (rows == null || rows.size() <= 0) return;
      for (DataRow row : rows)
      {
        OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
        final ImportCSVFactory importCSVFactory = new ImportCSVFactory(GenericTableModel.CLIPBOARD);
        // Required-type pastes must have exactly 4 columns, and this import takes no third
        // argument.
        if (importCSVFactory.getAllColumnTitles().size() == 4)
        {
          option.importRequiredTypesFromAnotherOption(importCSVFactory.getAllRows(), importCSVFactory.getAllColumnTitles());
          getTable().reloadTable();
        }
        else
        {
          importCSVFactory.displayHeaderWarningMessage();
        }
      }
    }
  };


  /**
   * Asks for a super option ID and walks each selected option's super-option chain looking for it.
   * Options whose chain never reaches it are printed to standard error, not shown in the UI.
   */
  EditorAction showOptionsNotExtendingGivenOption = new EditorAction("Show options not extending given option")
  {
    public void actionPerformed(ActionEvent e)
    {
      String superOptionId = IceOptionPane.showInputDialog("Super Option ID:");
      // A null result, such as a cancelled dialog, stops the action silently.
      if (superOptionId == null) return;
      OptionObject superOption = Solution.optionObjectByName(superOptionId);
      if (superOption == null)
      {
        IceOptionPane.showMessageDialog(null, "Option: " + superOptionId + " does not exist!");
        return;
      }
      Vector<OptionObject> nonExtenderList = new Vector<OptionObject>();
      Vector<DataRow> rows = getSelectedRows();
      if (rows == null || rows.size() <= 0) return;
      for (DataRow row : rows)
      {
        OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
        OptionObject curOption = option;
        boolean foundExtends = false;
        // Follows getSuperOption until null. For example, with the chain C to B to A and A as the
        // super option, C is found to extend it on the third step. An option equal to the super
        // option itself counts as extending it.
        while (curOption != null)
        {
          // Identity comparison against the object looked up above.
          if (curOption == superOption)
          {
            foundExtends = true;
            break;
          }
          curOption = curOption.getSuperOption();
        }
        if (!foundExtends) nonExtenderList.add(option);
      }
      System.err.println("------------ Non extending options -------------");
      for (OptionObject option : nonExtenderList)
      {
        System.err.println("\t" + option);
      }

    }
  };

  EditorAction pasteTriggerSpaces = new EditorAction("Paste Trigger Spaces")
  {
    public void actionPerformed(ActionEvent e)
    {
      Vector<DataRow> rows = getSelectedRows();
      if (rows == null || rows.size() <= 0) return;
      for (DataRow row : rows)
      {
        OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
        final ImportCSVFactory importCSVFactory = new ImportCSVFactory(GenericTableModel.CLIPBOARD);
        // Trigger space pastes must have exactly 5 columns; after a paste the option's own view is
        // opened.
        if (importCSVFactory.getAllColumnTitles().size() == 5)
        {
          option.importTriggerSpace(importCSVFactory.getAllRows(), importCSVFactory.getAllColumnTitles(), true);
          getTable().reloadTable();
          DataEditorMainFrame.getInstance().openView(option, false);
        }
        else
        {
          importCSVFactory.displayHeaderWarningMessage();
        }
      }
    }
  };

  EditorAction importAction = new EditorAction("Import ...")
  {
    public void actionPerformed(ActionEvent e)
    {
      // The dialog receives this model as the importer to call back into.
      new ImportAttributesDialog(DataEditorMainFrame.getInstance(), PossibleOptionTableModel.this);
    }
  };

  /**
   * For priorities with attribute IDs X and Y, this gives ["Option ID", "Description", "Reachable
   * via Indicators", "X", "Y"]; the first three names must match AttributeRow.getValueForColumn.
   */
  private Vector<String> generateColumnsFromPriorities()
  {
    Vector<String> ret = new Vector<String>();
    ret.add("Option ID");
    ret.add("Description");
    ret.add("Reachable via Indicators");
    for (Priority p : type.getPriorityVector())
    {
      ret.add(p.getAttributeID());
    }
    return ret;
  }

  public void handleDragDrop(Object dropped)
  {
    // A dropped type has all its possible options copied into this type, and a dropped option is
    // added alone. Anything else gets a warning naming "Types".
    if (dropped instanceof TypeObject)
    {
      type.copyPossibleOption((TypeObject) dropped);
      getTable().reloadTable();
    }
    else if (dropped instanceof OptionObject)
    {
      type.addPossibleOptionFromEditor((OptionObject) dropped);
      getTable().reloadTable();
    }
    else
    {
      displayDropWarningMessage("Types");
    }
  }

  public boolean isDropObjectAcceptable(Object dropped)
  {
    // Only the first element of the dragged Vector is examined, and a type, an option or a SIF
    // import is accepted.
    if (dropped != null && dropped instanceof Vector)
    {
      Object obj = ((Vector) dropped).firstElement();
      return obj instanceof TypeObject
          || obj instanceof OptionObject
          || obj instanceof SIFImportable;
    }
    return false;
  }

  public void populateRightClickMenu(ActionCollector rightClickActions)
  {
    // The add action comes first, then the superclass's items, then import and the view openers.
    rightClickActions.add(addPossibleOptionAction);
    super.populateRightClickMenu(rightClickActions);
    rightClickActions.add(importAction);
    rightClickActions.add(openIndicatorView);
    rightClickActions.add(openTriggerIndicatorView);
    rightClickActions.add(openTriggerSpaceView);
    rightClickActions.add(pasteNewCopyOption);
  }


  public void importFromAnotherObject()
  {
    SearchView.showView(
        new TypeSearchView()
        {
          public void typePicked(TypeObject type)
          {
            // The parameter shadows the field, so the enclosing instance's type is named
            // explicitly as the target of the copy.
            PossibleOptionTableModel.this.type.copyPossibleOption(type);
            DataEditorMainFrame.getInstance().openView(PossibleOptionTableModel.this.type, false);
          }

        }, "Select Type", "*", DataEditorMainFrame.getInstance());
  }

  public String getAnotherObjectHeading()
  {
    return "From Type";
  }

  public void importFromCSV(File returnFile)
  {
    // Reads the whole file and feeds it through the clipboard path with auto-create off.
    String content = IceFileUtilities.getFileContent(returnFile);
    importFromClipBoard(content, false);
  }

  public void importFromClipBoard(String clipBoardContent, boolean shouldAutoCreate)
  {
    ImportCSVFactory importCSVFactory = new ImportCSVFactory(clipBoardContent);
    // The CSV header is checked against the table's current column identifiers before any rows are
    // imported into the type.
    if (importCSVFactory.isCSVValidForThisTable(columnIdentifiers))
    {
      type.importPossibleOptions(importCSVFactory.getAllRows(), columnIdentifiers);
      getTable().reloadTable();
    }
    else
    {
      importCSVFactory.displayHeaderWarningMessage();
    }
  }

  EditorAction pasteNewCopyOption = new EditorAction("Recreate New Option(s) From Existed Ones")
  {
    public void actionPerformed(ActionEvent e)
    {
      //get the id of the selection table rows.
      Vector<String> ids = new Vector<String>(); //all original option Ids.
      // Collects the option IDs from the first cell of each selected row.
      Vector<DataRow> selectedTypeRows = getSelectedRows();
      if (selectedTypeRows != null && selectedTypeRows.size() > 0)
      {
        for (DataRow row : selectedTypeRows)
        {
          ids.add(row.elementAt(0).toString());
        }
      }
      // With no selection, a warning dialog is shown and nothing is opened.
      if (ids == null || ids.size() == 0)
      {
        IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
            "Please select at least one option(s)! ",
            "Copy Option(s) Error", 2);
        return;
      }
      // The mapper dialog gets the IDs, the type and the table, and is shown right away.
      OptionMapper copier = new OptionMapper(DataEditorMainFrame.getInstance(), ids, type, getTable());
      copier.setVisible(true);
    }
  };
}
