/*
 * Base Swing table model whose rows are DataRow objects that carry their own selection flags.
 * Subclasses supply the headings and rows through populateHeadings and populateData, which
 * initialize reruns after clearing both vectors. Selection queries, CSV export and the copy
 * actions all read those row and cell flags rather than the JTable selection model, and copied
 * rows are also kept in the static CLIPBOARD that the paste actions hand to the subclass's
 * importFromClipBoard. The same object listens for drops on the table: drag events toggle a static
 * flag and a tooltip, and a drop goes either to the subclass's handleDragDrop or to the cell under
 * the cursor. setTable must be called before deSelectAll, any drag event or any drop, since these
 * use the table field.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.ui.dataEditor.DnD.DataEditorViewableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.DnD.SIFImportableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;

public abstract class GenericTableModel extends DefaultTableModel implements DropTargetListener
{
	public GenericTable table;
	/**
	 * Static, so every model instance shares it; drag enter sets it, dragOver sets it only when
	 * the payload is acceptable, and drag exit clears it.
	 */
	public static boolean isDnDGestureAllowed = false;
	
	/**
	 * Holds the text of the last "Copy Row(s)" and is shared by all models; the paste actions read
	 * this field rather than the system clipboard, and populateRightClickMenu offers paste only
	 * when it is non-null.
	 */
	public static String CLIPBOARD = null;
	
	protected class CopyRowsAction extends EditorAction implements ClipboardOwner
	{
		public CopyRowsAction(String title)
		{
			super(title);
		}

		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			// Starts with the header line, so copied text begins with the column names, e.g.
			// "Name|Value\n", followed by one line per selected row.
			String clipBoardInfo = getHeaderCSVInfo("");
			for(DataRow row: getSelectedRows())
			{
				clipBoardInfo += row.getRowCSVInfo() + "\n";
			}
			StringSelection stringSelection = new StringSelection(clipBoardInfo);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, this);
			// Stored in the static field as well, so a later paste in any model can read it.
			CLIPBOARD = clipBoardInfo;
		}

		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {}
	}
	
	/**
	 * Anchor row for range selection; -1 means no anchor. deSelectAll() resets it, while
	 * deSelectAll(false) keeps it.
	 */
	public int originalRowSelectionIndex = -1;

	protected class CopyAction extends EditorAction implements ClipboardOwner
	{
		public CopyAction(String title)
		{
			super(title);
		}

		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			String clipBoardInfo = "";
			for(DataCell cell: getSelectedCells())
			{
				// Each cell's text is preceded by one space, so cells "a" and "b" give " a b".
				clipBoardInfo += " " + cell.toString();
			}
			StringSelection stringSelection = new StringSelection(clipBoardInfo);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, this);
		}

		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {}
	}
	
	public GenericTableModel()
	{
		super();
		// Registration happens in the constructor, before any subclass field initializers have
		// run.
		SelectionFactory.getInstance().registerModel(this);
	}
	
	protected void initialize()
	{
		// Clearing first means each updateTable rebuilds headings and rows from scratch instead of
		// appending to them.
		columnIdentifiers.clear();
		populateHeadings(columnIdentifiers);
		
		dataVector.clear();
		populateData((Vector) dataVector);
	}
	
	public void updateTable()
	{
		initialize();
	}
	
	protected abstract void populateHeadings(Vector<String> columnIdentifiers);
	
	protected abstract void populateData(Vector<DataRow<DataCell>> dataVector);

	/**
	 * Returns null instead of throwing for an index outside the data vector, after printing the
	 * exception.
	 */
	public DataRow getRowAt(int row)
	{
		try
		{
			return (DataRow) dataVector.get(row);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(GenericTableModel.java,70)[" + e.getClass() + "]: " + e.getMessage());

			e.printStackTrace();
		}
		
		return null;
	}

	public void setAllSelected(boolean b)
	{
		// Sets both the row flag and every cell flag, so row-level and cell-level queries agree
		// afterwards.
		for(int i = 0; i < dataVector.size(); i++)
		{
			DataRow thisRow = getRowAt(i);
			thisRow.setSelected(b);
			thisRow.setAllCellsSelected(b);
		}
	}

	public Vector<DataRow> getRows()
	{
		return (Vector) dataVector;
	}

	public Vector<DataRow> getSelectedRows()
	{
		Vector<DataRow> selected = new Vector<DataRow>();
		// Builds a new vector on each call; the row objects in it are the model's own.
		for(DataRow r: (Vector<DataRow>) (Vector) dataVector)
		{
			if(r.isSelected())
			{
				selected.add(r);
			}
		}
		return selected;
	}
	
	public Vector<DataCell> getSelectedCells()
	{
		Vector<DataCell> selected = new Vector<DataCell>();
		for(DataRow r: (Vector<DataRow>) (Vector) dataVector)
		{
			selected.addAll(r.getSelectedCells());
		}
		return selected;
	}
	
	public boolean isAnyCellSelected()
	{
		return (getSelectedCells().size() > 0);
	}
	
	public boolean isAnyRowSelected()
	{
		return (getSelectedRows().size() > 0);
	}

	/**
	 * Returns true when nothing is selected, since the loop then finds no mismatching cell.
	 */
	public boolean areAllSelectedCellsInThisColumn(int columnIndex)
	{
		Vector<DataCell> selected = getSelectedCells();
		for(DataCell cell: selected)
		{
			if(cell.getIndex() != columnIndex) return false;
		}
		return true;
	}
	
	public GenericTable getTable()
	{
		return table;
	}
	
	public void setTable(GenericTable table)
	{
		this.table = table;
	}
	
	public EditorAction pasteRows = new EditorAction("Paste Row(s)")
	{
		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			importFromClipBoard(CLIPBOARD, false);
		}
	};
	
	public EditorAction pasteOverwritingExisting = new EditorAction("Paste Overwriting Existing")
	{
		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			importFromClipBoard(CLIPBOARD, true);
		}
	};

	public EditorAction saveCSV = new EditorAction("Export CSV")
	{
		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			IceFileUtilities.saveCSVFile(getTableCSVInfo());
		}
	};
	
	/**
	 * Rows add their own entries first; the copy entries appear only while a cell or row is
	 * selected, and Export CSV is added last in every case.
	 */
	public void populateRightClickMenu(ActionCollector collector)
	{
		for(DataRow row: getRows())
		{
			row.populateRightClickMenu(collector);
		}

		if(isAnyCellSelected())
		{
			collector.add(new CopyAction("Copy"));
		}

		if(isAnyRowSelected())
		{
			collector.add(new CopyRowsAction("Copy Row(s)"));
		}

		if(CLIPBOARD != null)
		{
			collector.add(pasteRows);
		}
		collector.add(saveCSV);
	}
	
	public void deSelectAll()
	{
		deSelectAll(true);
	}
	
	public void deSelectAll(boolean clearRowIndex)
	{
		setAllSelected(false);
		if(clearRowIndex) originalRowSelectionIndex = -1;
		// Refreshes the table after the flags change, so the table field must already be set.
		table.updateTable();
	}
	
	public String getTableCSVInfo()
	{
		String csvInfo = "";
		csvInfo = getHeaderCSVInfo(csvInfo);

		for(DataRow row: (Vector<DataRow>) (Vector) dataVector)
		{
			// Null rows are skipped, so they produce no line in the output.
			if(row != null) csvInfo += row.getRowCSVInfo() + "\n";
		}
		
		return csvInfo;
	}
	
	/**
	 * Appends to the given prefix and returns the new string, joining columns with "|" and no
	 * trailing separator: headers A, B, C give "A|B|C\n", and no headers give just "\n".
	 */
	private String getHeaderCSVInfo(String clipBoardInfo)
	{
		for(Iterator<String> headerIt = columnIdentifiers.iterator(); headerIt.hasNext();)
		{
			String header = headerIt.next();
			clipBoardInfo += header; 
			if(headerIt.hasNext()) clipBoardInfo += "|";
		}
		clipBoardInfo += "\n";
		return clipBoardInfo;
	}

	@Override
	public void dragEnter(DropTargetDragEvent arg0)
	{
		isDnDGestureAllowed = true;
	}

	@Override
	public void dragOver(DropTargetDragEvent event)
	{
		// Runs on every drag-over event and fetches the transfer data each time in order to test
		// it.
		Object dropObject = getDropObject(event);
		if(dropObject == null || !isDropObjectAcceptable(dropObject))
		{
			table.setToolTipText(null);
			isDnDGestureAllowed = false;
		}
		else
		{
			// A non-null tooltip is set while an acceptable object is dragged over the table
			table.setToolTipText("Test");
			isDnDGestureAllowed = true;
		}
	}

	@Override
	public void dragExit(DropTargetEvent arg0)
	{
		table.setToolTipText(null);
		isDnDGestureAllowed = false;
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent arg0) 
	{
	}

	@Override	
	public void drop(DropTargetDropEvent event)
	{
		try 
		{
			Transferable tForm = event.getTransferable(); 

			DataFlavor[] flavors = tForm.getTransferDataFlavors();

			// The flavor checks don't depend on i, so the outcome is decided on the first pass,
			// and the payload is read in the first flavor the transferable lists.
			for (int i = 0; i < flavors.length; i++) 
			{
				if (tForm.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE)) 
				{ 
					event.acceptDrop(event.getDropAction());
					for(DataEditorViewable viewable: (Vector<DataEditorViewable>) tForm.getTransferData(flavors[i]))
					{
						handleDragDrop(viewable);
					}
					event.dropComplete(true);
					return;
				} 
				if (tForm.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE)) 	
				{
					// Dropped onto a single cell: hand each importable to that cell
					Pair<Integer, Integer> coordinates = getCellCoordinates(event.getLocation());
					// With no cell under the drop point nothing is accepted, and the drop ends in
					// rejectDrop once the loop finishes.
					if(coordinates != null)
					{
						DataCell cell = (DataCell) getValueAt(coordinates.first, coordinates.second);
						event.acceptDrop(event.getDropAction());
						for(SIFImportable importable: (Vector<SIFImportable>) tForm.getTransferData(flavors[i]))
						{
							cell.handleDragDrop(importable);
						}
						event.dropComplete(true);
						return;
					}
				} 
			}

			// Reached when neither flavor is supported or when a SIF drop lands outside every
			// cell.
			event.rejectDrop();
		}
		catch (Exception e) 
		{ 
			System.out.println("Automatically Generated Exception Log(GenericTableModel.java,379)[" + e.getClass() + "]: " + e.getMessage());

			e.printStackTrace(); 
			// Any failure while reading or casting the transfer data also ends in rejectDrop.
			event.rejectDrop();

		} 
	}
	
	/**
	 * Checks cell rectangles row by row, including intercell spacing, and returns (row, column) of
	 * the first one containing the point, or null; the cost grows with the number of cells.
	 */
	private Pair<Integer, Integer> getCellCoordinates(Point p)
	{
		for(int i = 0; i < dataVector.size(); i++)
		{
			DataRow row = (DataRow) dataVector.get(i);
			for(int j = 0; j < row.size(); j++)
			{
				Rectangle r = table.getCellRect(i, j, true);
				if(r.contains(p))
				{
					return new Pair<Integer,Integer>(i, j);
				}
			}
		}
		return null;
	}

	public abstract boolean isDropObjectAcceptable(Object dropObject);

	public abstract void handleDragDrop(Object dropObject);

	private Object getDropObject(DropTargetDragEvent arg0)
	{
		try 
		{
			Transferable tForm = arg0.getTransferable();
			
			DataFlavor[] flavors = tForm.getTransferDataFlavors();

			for(int i = 0; i < flavors.length; i++)
			{
				// Uses the same fixed-flavor test as drop and returns the payload in the first
				// listed flavor, or null if neither flavor is supported or reading fails.
				if (tForm.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE) || tForm.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE))
				{
					return tForm.getTransferData(flavors[i]);
				}
			}
		}
		catch (Exception e) 
		{ 
			System.out.println("Automatically Generated Exception Log(GenericTableModel.java,419)[" + e.getClass() + "]: " + e.getMessage());

			e.printStackTrace(); 
		} 

		return null;
	}

	public static void displayDropWarningMessage(String whatTheRightDataTypeIs)
	{
		// The dialog text is "This table can only accept " followed by the argument, with the main
		// editor frame as its parent.
		IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "This table can only accept " + whatTheRightDataTypeIs, "Drag And Drop Error", IceOptionPane.WARNING_MESSAGE);
	}

	public abstract void importFromClipBoard(String clipboardText, boolean overwrite);

	public int getOriginalRowSelectionIndex()
	{
		return originalRowSelectionIndex;
	}

	public void setOriginalRowSelectionIndex(int originalRowSelectionIndex)
	{
		this.originalRowSelectionIndex = originalRowSelectionIndex;
	}

	public void setRowSelected(int bottom, int top)
	{
		for(int i = 0; i < dataVector.size(); i++)
		{
			// Accepts the bounds in either order, so (5, 2) and (2, 5) both select rows 2 through
			// 5; rows outside the range keep their current flag, and bounds past the last row are
			// simply never reached.
			if( (bottom <= i && i <= top) || (top <= i && i <= bottom))
			{
				getRowAt(i).setSelected(true);
			}
		}
	}
}
