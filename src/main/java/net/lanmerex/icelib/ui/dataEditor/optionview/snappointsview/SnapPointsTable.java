/*
 * Table model listing an option's named points, one row per key with a name cell and x, y and z
 * cells. Each cell is an EditableDataCell whose dataChanged passes the edit to the matching option
 * setter. The right-click menu offers adding a record, and selected rows also offer delete, which
 * removes points by the name in column 0. Drag, drop and paste only print a message.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.snappointsview;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.utilities.IceOptionPane;

public class SnapPointsTable
  extends GenericTableModel
{
  public OptionObject option;

  public SnapPointsTable(OptionObject option) {
    this.option = option;

    // Removes each selected row's point by the text of its first cell, the point name; a null or
    // empty selection does nothing.
    this.deleteAttribute =
      new EditorAction("Delete Record(s)")
      {
        public void actionPerformed(ActionEvent ev) {
          Vector selectedRows = SnapPointsTable.this.getSelectedRows();
          if ((selectedRows != null) && (selectedRows.size() > 0)) {
            for (DataRow row : (Vector<DataRow>) selectedRows) {
              String value = row.elementAt(0).toString();

              SnapPointsTable.this.option.deleteNamedPointFromEditor(value);
            }
          }
        }
      };


    // Each later prompt appears only if every earlier one returned a value, so a cancel leaves
    // that value and all later ones null; addNamedPointFromEditor still runs whenever a name was
    // entered, e.g. cancelling at Y passes the name, the X text and three nulls.
    this.addNamedPoint =
      new EditorAction("Add Record(s)")
      {
        public void actionPerformed(ActionEvent ev) {
          String name = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Name: ");
          String dim1 = null;
          String dim2 = null;
          String dim3 = null;
          String labelName = null;
          if (name != null) {
            dim1 = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter X Dimension: ");
            if (dim1 != null) {
              dim2 = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Y Dimension: ");
            }
            if ((dim2 != null) && (dim1 != null))
            {
              dim3 = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Z Dimension: ");
            }
            if ((dim3 != null) && (dim1 != null) && (dim2 != null))
            {
              labelName = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Description: ");
            }

            SnapPointsTable.this.option.addNamedPointFromEditor(name, dim1, dim2, dim3, labelName);
          }
        }
      };

    initialize();
  }

  /**
   * Declared after the constructor but assigned inside it, before initialize() is called.
   */
  EditorAction deleteAttribute;
  EditorAction addNamedPoint;
  protected void populateHeadings(Vector<String> headings)
  {
    headings.add("Point Value ID");
    headings.add("X Dimension");
    headings.add("Y Dimension");
    headings.add("Z Dimension");
  }

  protected void populateData(Vector<DataRow<DataCell>> vector) {
    if (this.option != null) {
      // The raw map is read with String keys and Point3f values; keys mapped to null are skipped,
      // and row order follows the map's iteration order.
      HashMap points = this.option.getNamedPoints();
      for (String key : (Set<String>) points.keySet()) {
        Point3f value = (Point3f)points.get(key);
        if (value != null) {
          NamedPointRow row = new NamedPointRow();

          DataCell dataCell = GetEditablePointName(key);
          row.add(dataCell);

          // Coordinates are shown as float text, e.g. 2.0f becomes 2.0.
          dataCell = GetEditableXDim(key, value.x + "");
          row.add(dataCell);
          dataCell = GetEditableYDim(key, value.y + "");
          row.add(dataCell);
          dataCell = GetEditableZDim(key, value.z + "");
          row.add(dataCell);
          vector.add(row);
        }
      }
    }
  }

  public boolean isDropObjectAcceptable(Object droppedObject)
  {
    return false;
  }

  public void handleDragDrop(Object droppedObject) {
    System.err.println("Not implemented at this point");
  }

  public void importFromClipBoard(String clipBoardContent, boolean isNewGroup) {
    System.err.println("Paste is Not impelemented at this point snap point value table");
  }

  public void populateRightClickMenu(ActionCollector actionCollectors) {
    actionCollectors.add(this.addNamedPoint);
    super.populateRightClickMenu(actionCollectors);
  }


  /**
   * Adds delete to the row's menu only while this row is selected, after the parent's items.
   */
  class NamedPointRow<T extends DataCell> extends DataRow<T> { NamedPointRow() {}

    public void populateRightClickMenu(ActionCollector actionCollectors) { super.populateRightClickMenu(actionCollectors);
      if (isSelected()) {
        actionCollectors.add(SnapPointsTable.this.deleteAttribute);
      }
    }
  }

  /**
   * Renames the point: the option receives the old and the new name text on edit.
   */
  private EditableDataCell GetEditablePointName(final String key)
  {
    EditableDataCell dataCell = new EditableDataCell(key)
    {
      public void dataChanged(String oldData, String newData)
      {
        SnapPointsTable.this.option.setPointValueNameFromEditor(oldData, newData);
      }
    };


    return dataCell;
  }

  /**
   * The X, Y and Z helpers differ only in the setter they call; each cell keeps the point's key
   * because the cell's own text is the coordinate, not the name.
   */
  private EditableDataCell GetEditableXDim(String ID, String value) {
    class EditableNamedPointCell extends EditableDataCell {
      String namedPoint;
      public EditableNamedPointCell(String key, String value) { super(value);
        this.namedPoint = key;
      }

      public void dataChanged(String oldData, String newData)
      {
        SnapPointsTable.this.option.setPointValueXDimensionFromEditor(this.namedPoint,
          oldData, newData);
      }
    }
    EditableDataCell dataCell = new EditableNamedPointCell( ID, value);

    return dataCell;
  }

  /**
   * Same as the X cell, but edits go to the Y setter.
   */
  private EditableDataCell GetEditableYDim(String ID, String value) {
    class EditableNamedPointCell extends EditableDataCell {
      String namedPoint;
      public EditableNamedPointCell(String key, String value) { super(value);
        this.namedPoint = key;
      }

      public void dataChanged(String oldData, String newData)
      {
        SnapPointsTable.this.option.setPointValueYDimensionFromEditor(this.namedPoint,
          oldData, newData);
      }
    }
    EditableDataCell dataCell = new EditableNamedPointCell( ID, value);

    return dataCell;
  }

  /**
   * Same as the X cell, but edits go to the Z setter.
   */
  private EditableDataCell GetEditableZDim(String ID, String value) {
    class EditableNamedPointCell extends EditableDataCell {
      String namedPoint;
      public EditableNamedPointCell(String key, String value) { super(value);
        this.namedPoint = key;
      }

      public void dataChanged(String oldData, String newData)
      {
        SnapPointsTable.this.option.setPointValueZDimensionFromEditor(this.namedPoint,
          oldData, newData);
      }
    }
    EditableDataCell dataCell = new EditableNamedPointCell( ID, value);

    return dataCell;
  }
}
