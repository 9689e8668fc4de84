package net.lanmerex.icelib.ui.dataEditor.attributeview;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.AttributeTable;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.utilities.IceOptionPane;

/**
 * The Class ExcelAdapter enables Copy-Paste Clipboard functionality on JTables.
 * The clipboard data format used by the adapter is compatible with the
 * clipboard format used by Excel. This provides for clipboard interoperability
 * between enabled JTables and Excel.
 */
public class ExcelAdapter implements ActionListener{
	/** The string for each row when pasting. */
	private String rowstring;
	
	/** The system clipboard. */
	private Clipboard system;
	
	/** The string version of the given string selection. */
	private StringSelection stsel;
	
	/** The Jtable instance variable. */
	private JTable jTable1;

	/**
	 * Cells captured by the last valid copy, indexed [copied row][copied column]. Paste writes the
	 * data of these cells; the clipboard text only sets how many rows and columns are walked.
	 */
	private DataCell[][] dcArr;

	/**
	 * Attributes captured alongside dcArr. A null entry makes paste delete the target attribute.
	 */
	private Attribute[][] attArr;

	private Vector<String> attribtuesToDisplay;
	
	/**
	 * Maps a column index to an attribute name. Indices 0 to 2 are the fixed columns and the rest
	 * follow attribtuesToDisplay, so this order must match the table model's column order.
	 */
	private Vector<String> allAttribtuesToDisplay = new Vector<String>();

	/**
	 * Leftmost column of the last copy. Paste only proceeds when its leftmost selected column
	 * equals this.
	 */
	public int orgStartColNum = 0;

	/**
	 * Binds Ctrl+C and Ctrl+V on the table while it has focus. The command strings "Copy " and
	 * "Paste " end with a space and must match the comparisons in actionPerformed.
	 */
	public ExcelAdapter(JTable jT, Vector<OptionObject> options1, Vector<String> attribtuesToDisplay1) {
		this.jTable1 = jT;
		this.attribtuesToDisplay = attribtuesToDisplay1;
		
		// TODO: FIXME! cannot be hardcoded!
		allAttribtuesToDisplay.add("Option_ID");
		allAttribtuesToDisplay.add("Description");
		allAttribtuesToDisplay.add("Reachable via indicators");
		allAttribtuesToDisplay.addAll(attribtuesToDisplay);

		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,ActionEvent.CTRL_MASK, false);
		
		// Identifying the copy KeyStroke user can modify this
		// to copy on some other Key combination.
		jT.registerKeyboardAction(this, "Copy ", copy, JComponent.WHEN_FOCUSED);
		
		// Identifying the Paste KeyStroke user can modify this
		// to paste on some other Key combination.
		jT.registerKeyboardAction(this, "Paste ", paste, JComponent.WHEN_FOCUSED);
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * Instantiates a new ExcelAdapter Instance.
	 * 
	 * @param myJTable the JTable instance variable
	 */
	public ExcelAdapter(JTable myJTable, AttributeViewTableModel attributeViewTableModel) {

		// Same setup as the other constructor, but the attribute names are taken from
		// the model.
		jTable1 = myJTable;

		attribtuesToDisplay = attributeViewTableModel.getAttribtuesToDisplay();

		// TODO: FIXME! cannot be hardcoded!
		allAttribtuesToDisplay.add("Option_ID");
		allAttribtuesToDisplay.add("Description");
		allAttribtuesToDisplay.add("Reachable via indicators");
		allAttribtuesToDisplay.addAll(attribtuesToDisplay);

		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);

		// Identifying the copy KeyStroke user can modify this
		// to copy on some other Key combination.
		myJTable.registerKeyboardAction(this, "Copy ", copy,
				JComponent.WHEN_FOCUSED);
		
		// Identifying the Paste KeyStroke user can modify this
		// to paste on some other Key combination.
		myJTable.registerKeyboardAction(this, "Paste ", paste,
				JComponent.WHEN_FOCUSED);
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * Gets the jTable instance variable.
	 * 
	 * @return the JTable instance variable
	 */
	public JTable getJTable() {
		return jTable1;
	}

	/**
	 * Sets the jTable instance variable.
	 * 
	 * @param jTable the jTable instance variable
	 */
	public void setJTable(JTable jTable) {
		this.jTable1 = jTable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The selection must be one rectangle. Rows 3,4,5 give count 3 and span 5-3=2=count-1, so
		// they pass; rows 3,5 give count 2 but span 2, so they are rejected.
		if (e.getActionCommand().compareTo("Copy ") == 0) {
			StringBuffer sbf = new StringBuffer();
			// Check to ensure we have selected only a contiguous block of
			// cells
			int numcols = jTable1.getSelectedColumnCount();
			int numrows = jTable1.getSelectedRowCount();
			
			orgStartColNum = Math.min(jTable1.getSelectedColumns()[0], jTable1.getSelectedColumns()[numcols-1]);

			int[] rowsselected = jTable1.getSelectedRows();
			int[] colsselected = jTable1.getSelectedColumns();
			if (!((numrows-1 == rowsselected[rowsselected.length-1]-rowsselected[0] &&
			numrows == rowsselected.length) && (numcols-1 == colsselected[colsselected.length-1]-colsselected[0] &&
			numcols == colsselected.length))){
				
				JOptionPane.showMessageDialog(null, "Invalid   Copy   Selection ",
				"Invalid   Copy   Selection ", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// These arrays are replaced only after the check passes, so a rejected selection keeps
			// the previous copy.
			dcArr = new DataCell[numrows][numcols];
			attArr = new Attribute[numrows][numcols];
			
			for (int i = 0; i < numrows; i++) {
				for (int j = 0; j < numcols; j++) {
					int modelRow = jTable1.convertRowIndexToModel(rowsselected[i]);
					int modelCol = jTable1.convertColumnIndexToModel(colsselected[j]);
					DataCell dataCell = (DataCell) jTable1.getModel().getValueAt(modelRow, modelCol);
					dcArr[i][j] = dataCell;
					Attribute attribute = getOptionAt(modelRow).getAttributeList().get(allAttribtuesToDisplay.get(modelCol));
					attArr[i][j] = attribute;
					sbf.append(dataCell == null ? "" : dataCell);
					if (j < numcols - 1)
						sbf.append("\t");
				}
				sbf.append("\n");
			}
			stsel = new StringSelection(sbf.toString());
			system = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The StringSelection is passed as both the contents and the clipboard owner.
			system.setContents(stsel, stsel);
		}
		if (e.getActionCommand().compareTo("Paste ") == 0) {
			// Paste anchors at the top-left cell of the current selection.
			int startRow = (Math.min(jTable1.getSelectedRows()[0],jTable1.getSelectedRows()[jTable1.getSelectedRowCount()-1]));
			int startCol = (Math.min(jTable1.getSelectedColumns()[0],jTable1.getSelectedColumns()[jTable1.getSelectedColumnCount()-1]));

			// Only the column is checked; the target rows may differ from the copied ones.
			if(startCol != orgStartColNum){
				displayDropWarningMessage();
			}else{
				
				int nRow, nCol;
				try {
					String trstring = (String) (system.getContents(this).getTransferData(DataFlavor.stringFlavor));
					// String.split drops trailing empty strings, so the final "\n" of a copy of N
					// rows still gives N entries.
					String[] rowssplit = trstring.split("\n");
					nRow = rowssplit.length;
					for (int i = 0; i < nRow; i++) {
						// a single copied row is repeated over every selected row
						if(dcArr.length == 1 && jTable1.getSelectedRowCount() > 1){
							// The loop bound grows to the selected row count, so every selected
							// row receives row 0 of the copy.
							nRow = jTable1.getSelectedRowCount();
							rowstring = rowssplit[0];
						}else{
							rowstring = rowssplit[i];
						}
						String[] colssplit = rowstring.split("\t");
						// dcArr and attArr are indexed by j, so a clipboard row must not have more
						// columns than the last copy.
						nCol = colssplit.length;
						for (int j = 0; j < nCol; j++) {
							DataCell dataCell;
							if(dcArr.length == 1 && jTable1.getSelectedRowCount() > 1){
								dataCell = dcArr[0][j];
							}else{
								dataCell = dcArr[i][j];
							}
							// Targets past the table's last row or column are skipped.
							if (startRow + i < jTable1.getRowCount() && startCol + j < jTable1.getColumnCount()){
								int modelRow = jTable1.convertRowIndexToModel(startRow + i);
								int modelCol = jTable1.convertColumnIndexToModel(startCol + j);
								OptionObject option = getOptionAt(modelRow);
								// Columns 1 and 2 are not attributes and are handled below. Column
								// 0 goes through the attribute branch.
								if (modelCol != 1 && modelCol != 2){
									Attribute attribute;
									if(attArr.length == 1 && jTable1.getSelectedRowCount() > 1){
										attribute = attArr[0][j];
									}else{
										attribute = attArr[i][j];
									}
									if (attribute != null) {
										// If the target option has no attribute of this name in
										// its own list, one is added; otherwise the existing value
										// is overwritten.
										if(option.getOwnAttributeList().get(allAttribtuesToDisplay.get(modelCol)) == null){
											option.addAttributeFromEditor(allAttribtuesToDisplay.get(modelCol), "null_option", dataCell.getData(), DataEditorMainFrame.getInstance());
										}else{
											option.setAttributeValueFromEditor(allAttribtuesToDisplay.get(modelCol), "null_option", dataCell.getData(), DataEditorMainFrame.getInstance());
										}
									}else{
										// A null copied attribute removes the target's attribute,
										// but only when the option lists one.
										if(option.getAttributeList().get(allAttribtuesToDisplay.get(modelCol)) != null){
											option.deleteAttributeFromEditor(allAttribtuesToDisplay.get(modelCol), "null_option");
										}
									}	
								}else{
									if(modelCol == 1){
										option.setDescriptionFromEditor(dataCell.getData());
									}
									if(modelCol == 2){
										jTable1.getModel().setValueAt(dataCell, modelRow, modelCol);
									}
								}
								
							}
						}
					}
					((AttributeTable)jTable1).reloadTable();
				} catch (Exception ex) {
					// Any failure, such as non-text clipboard content or a paste before any copy,
					// is only printed. Writes made before the failure stay.
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The option of a model row, read from its option cell in column 0, since sorting reorders the
	 * model rows but not the options vector.
	 */
	private OptionObject getOptionAt(int modelRow) {
		return ((OptionLinkCell) jTable1.getModel().getValueAt(modelRow, 0)).getOption();
	}

	/**
	 * Shown when the paste column differs from the copy column.
	 */
	public static void displayDropWarningMessage(){
			IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),"This Columns can only be copied in same kind columns (ex. source col:5, destination col:5) ", "Paste Error", JOptionPane.WARNING_MESSAGE);
	}
}
