/*
 * Builds the two-column table behind the attribute edit dialog, with one label cell and one value
 * cell per row. Plain values come first, and then one drop-down row for each limited-choice list.
 * The constructor stores the vectors that the attribute returns, and the cell editors write edits
 * straight into those same objects (values and ltdsel). After each edit they call the view's
 * setNewValues, so the view always reads back the vectors the model has just changed.
 * Drag-and-drop and every import path only show a "not supported" message.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.utilities.IceOptionPane;

public class EditAttributeTableModel extends GenericTableModel implements DataEditorImportable, AttributeCategorizable {


	/**
	 * The edited attribute, cast from the viewable passed to the constructor; populateData builds
	 * no rows at all while it is null.
	 */
	private Attribute att;

	/**
	 * Parallel to values: row i is editable only when entry i is true, and populateData reads it
	 * for every i below values.size().
	 */
	private Vector<Boolean> valueEditableFlags;
	/**
	 * Parallel vectors indexed by value position: row i shows valuenames[i], values[i] and is
	 * typed by valueclasses[i], so names and classes need at least values.size() entries.
	 */
	private Vector<String> values, valuenames, valueclasses;

	/**
	 * Limited choices: ltdvalues[i] is the option list for choice i, ltdnames[i] its label, and
	 * ltdsel[i] the index of the selected option inside ltdvalues[i].
	 */
	private Vector<Vector<String>> ltdvalues;
	private Vector<String> ltdnames;
	private Vector<Integer> ltdsel;
	
	/**
	 * Notified through setNewValues after each accepted edit or pick, so the attribute gets the
	 * new vectors at once.
	 */
	private EditAttributeView view;

	public EditAttributeTableModel(EditAttributeView view,EditAttributeViewable attribute){

		
		values =attribute.getOldValues();
		valuenames=attribute.getValueLabels();
		valueEditableFlags=attribute.getValueEditableFlags(); 
		valueclasses=attribute.getValueClass();
		ltdvalues=attribute.getLimitedChoices();
		ltdnames=attribute.getLimitedChoicesLabels();
		ltdsel= attribute.getLimitedChoicesSelected();
		// Throws ClassCastException when the viewable passed in is not also an Attribute.
		this.att= (Attribute) attribute;
	
		this.view=view;
		// Runs last, after every field is assigned, because populateData reads all of them.
		this.initialize();
	}
	
	public Attribute getAtt() {
		return att;
	}


	public Vector<String> getLtdnames() {
		return ltdnames;
	}

	public Vector<Integer> getLtdsel() {
		return ltdsel;
	}

	/**
	 * ListCellItem.picked passes back the same vector it got from getLtdsel, after changing one
	 * entry.
	 */
	public void setLtdsel(Vector<Integer> ltdsel) {
		this.ltdsel = ltdsel;
	}

	public Vector<Vector<String>> getLtdvalues() {
		return ltdvalues;
	}

	public Vector<String> getValueclasses() {
		return valueclasses;
	}

	public Vector<String> getValuenames() {
		return valuenames;
	}

	public Vector<String> getValues() {
		return values;
	}

	@Override
	public void handleDragDrop(Object object) {
		IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Edit Attribute Table: Drag and Drop Not Supported");
	}

	@Override
	public void importFromClipBoard(String values, boolean overwrite) {
		IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Edit Attribute Table: Import Not Supported");

	}

	@Override
	public boolean isDropObjectAcceptable(Object object) {
		return false;
	}


	@Override
	protected void populateData(Vector<DataRow<DataCell>> data) {
		
		if (att != null) {
			DataRow<DataCell> dr = new DataRow<DataCell>();
					
				// valueEditableFlags is not part of this null check but is read for every row.
				if (values != null && valuenames != null && valueclasses != null)
				{
					
					for (int i = 0; i < values.size(); i++) {
						
						DataRow<DataCell> row = new DataRow<DataCell>();
						row.add(new DataCell(valuenames.get(i)));
						
						// A non-editable value gets a plain DataCell whatever its class.
						if(!valueEditableFlags.get(i)){
							
							row.add(new DataCell(values.get(i)));
						
						} // Else if String
						else if (valueclasses.get(i).equalsIgnoreCase(String.class.toString())) {
							
							row.add(getStringCell(values.get(i), i));
						
						} // Else if Integer
						else if (valueclasses.get(i).equalsIgnoreCase(Integer.class.toString())) {
							
							row.add(getIntCell(values.get(i), i));
		
						} // Else if Double
						else if (valueclasses.get(i).equalsIgnoreCase(Double.class.toString())) {
							
							row.add(getDoubleCell(values.get(i), i));
							
						} // Else if Float
						else if (valueclasses.get(i).equalsIgnoreCase(Float.class.toString())) {
							
							
							row.add(getFloatCell(values.get(i), i));

						//else if Boolean
						} else if (valueclasses.get(i).equalsIgnoreCase(Boolean.class.toString())) {
							
							row.add(getBooleanCell(values.get(i), i));
						}
						data.add(row);
					}
			}
					// Choice rows depend only on the three choice vectors, so they are built even
					// when the value vectors are null.
					if (ltdvalues != null && ltdsel != null && ltdnames != null)
					{
				for (int i = 0; i < ltdvalues.size(); i++) {
							DataRow<DataCell> row = new DataRow<DataCell>();
							
							
								//Column 0: ltd names (labels for the value)
							row.add(new DataCell(ltdnames.get(i)));
							
								//Column 1: the actual ltd
								
							row.add(getListCell(i));
								
								//Add to data
							data.add(row);
					
				}
					}
			}	
	}

	private DataCell getStringCell(String value, int i) {
		
		return new StringCell(value, i);
		
	}
	
	private DataCell getIntCell(String value, int i) {
		
		return new IntCell(value, i);
		
	}
	
	private DataCell getDoubleCell(String value, int i) {
		return new DoubleCell(value, i);
		
	}
	
	private DataCell getFloatCell(String value, int i) {
		
		return new FloatCell(value, i);
		
	}


	private DataCell getBooleanCell(String value, int i) {
		return new BooleanCell(value, i);
		
	}
	
	/**
	 * Makes the drop-down for choice i: its text starts as the option at ltdsel[i], and its
	 * provider lists every non-null option.
	 */
	private DropDownDataCell getListCell(int i){
		
		final Vector<String> list=ltdvalues.get(i);
		// Final copy so the anonymous provider and its items can capture which choice row they
		// belong to.
		final int index=i;
		DropDownDataCellProvider temp= new DropDownDataCellProvider() {

			@Override
			public Collection<DropDownCellItem> getItems() {
				Collection<DropDownCellItem> ddcis =new Vector<DropDownCellItem>();
				
				if(list!=null){
					// Items keep their position in the full list even when null entries are
					// skipped: ["a", null, "c"] yields items a at 0 and c at 2, so ltdsel stays a
					// list index.
					for(int i=0;i<list.size();i++){
						String val=list.get(i);
						if(val!=null){
							DropDownCellItem ddci= new ListCellItem(val,i,index);
				
							ddcis.add(ddci); 
						}
					}
				}
				
				return ddcis;
			}

		};
		String temp2="";
		int selIndex=ltdsel.get(i);
		temp2=list.get(selIndex);
		return new DropDownDataCell(temp2,temp);
	}
	/**
	 * A drop-down entry that knows its option index and the choice row (parindex) it belongs to.
	 */
	class ListCellItem extends DropDownCellItem {
		
		private int index;
		private int parindex;

		
		public ListCellItem(String text, int index, int parindex) {
			super(text);
			this.index=index;
			this.parindex=parindex;
		}

		/**
		 * Records the pick in ltdsel, pushes all vectors to the attribute through the view, then
		 * reloads so the cell shows the new option.
		 */
		public void picked() {
			
			Vector<Integer> temp=EditAttributeTableModel.this.getLtdsel();
			temp.set(parindex, new Integer(index));
			EditAttributeTableModel.this.setLtdsel(temp);
			view.setNewValues();
			EditAttributeTableModel.this.getTable().reloadTable();
		}
		
	};
	
	
	@Override
	protected void populateHeadings(Vector<String> name) {
		name.add("Value Name");
		name.add("Value");
	}
	
	
	/**
	 * Text value cell that writes edits into values at its row index.
	 */
	class StringCell extends EditableDataCell {
		private int index;
		public StringCell(String data, int index) {
			super(data);
			this.index = index;		
		}


		public void dataChanged(String oldData, String newData) {
			// store the new value; on failure restore the old one
			
				try {
					// values is updated before the view is told, because setNewValues reads the
					// vectors at once.
					values.set(index,newData);
					super.setData(newData);
					view.setNewValues();

				} catch (RuntimeException e) {
					// Any runtime failure rolls both the vector and the cell back to the old text
					// and redraws the table.
					values.set(index,oldData);
					super.setData(oldData);
					EditAttributeTableModel.this.getTable().reloadTable();		
				}
		
		}
	}
	
	
	/**
	 * Integer value cell; the edited text stays a String in values and is only checked by parsing.
	 */
	class IntCell extends EditableDataCell {
		private int index;
		public IntCell(String data, int index) {
			super(data);
			this.index = index;		
		}


		public void dataChanged(String oldData, String newData) {
			// validate value; if it's wrong restore the old value, otherwise store the new one
			if (validateValue(newData)) {
				try {
					values.set(index,newData);
					super.setData(newData);	
					view.setNewValues();

				} catch (RuntimeException e) {
					values.set(index,oldData);
					super.setData(oldData);
					EditAttributeTableModel.this.getTable().reloadTable();		

				}
			} else {
				// Rejected input restores the old text in both the vector and the cell; the reload
				// makes the table show it again.
				values.set(index,oldData);
				super.setData(oldData);
				EditAttributeTableModel.this.getTable().reloadTable();		
			}	
		}


		/**
		 * Returns false and shows a dialog when the text is not a whole number: "12" passes, while
		 * "1.5" and "" fail.
		 */
		public boolean validateValue(String newData) {
			boolean validValue = true;
			try {
				Integer.parseInt(newData);
			} catch (NumberFormatException e) {
				validValue = false;
				IceOptionPane.showMessageDialog(null, "Value must be a number!");
			}
			return validValue;
		}
	}
	
	/**
	 * Float value cell; accepts anything Float.parseFloat accepts, such as "1.5" or "1e3".
	 */
	class FloatCell extends EditableDataCell {
		private int index;
		public FloatCell(String data, int index) {
			super(data);
			this.index = index;		
		}


		public void dataChanged(String oldData, String newData) {
			// validate value; if it's wrong restore the old value, otherwise store the new one
			if (validateValue(newData)) {
				try {					
					values.set(index,newData);
					super.setData(newData);
					view.setNewValues();
				} catch (RuntimeException e) {
					values.set(index,oldData);
					super.setData(oldData);	
					EditAttributeTableModel.this.getTable().reloadTable();		

				}
			} else {		
				values.set(index,oldData);
				super.setData(oldData);
				EditAttributeTableModel.this.getTable().reloadTable();		

			}	
		}

		public boolean validateValue(String newData) {
			boolean validValue = true;
			try {
				Float.parseFloat(newData);
			} catch (NumberFormatException e) {
				validValue = false;
				IceOptionPane.showMessageDialog(null, "Value must be a number!");
			}
			return validValue;
		}
	}

	/**
	 * Double value cell, with the same store, roll-back and reload steps as the other numeric
	 * cells.
	 */
	class DoubleCell extends EditableDataCell {
		private int index;
		public DoubleCell(String data, int index) {
			super(data);
			this.index = index;		
		}


		public void dataChanged(String oldData, String newData) {
			// validate value; if it's wrong restore the old value, otherwise store the new one
			if (validateValue(newData)) {
				try {
					values.set(index,newData);
					super.setData(newData);	
					view.setNewValues();

				} catch (RuntimeException e) {
					values.set(index,oldData);
					super.setData(oldData);		
					EditAttributeTableModel.this.getTable().reloadTable();		

				}
			} else {
				values.set(index,oldData);
				super.setData(oldData);
				EditAttributeTableModel.this.getTable().reloadTable();		

			}	
		}


		/**
		 * Parses only to check the text; the parsed number is discarded and the original text is
		 * what gets stored.
		 */
		public boolean validateValue(String newData) {
			boolean validValue = true;
			try {
				Double.parseDouble(newData);
			} catch (NumberFormatException e) {
				validValue = false;
				IceOptionPane.showMessageDialog(null, "Value must be a number!");
			}
			return validValue;
		}
	}
	
	
	/**
	 * Boolean value cell; the text is stored exactly as typed.
	 */
	class BooleanCell extends EditableDataCell {
		private int index;
		public BooleanCell(String data, int index) {
			super(data);
			this.index = index;		
		}


		public void dataChanged(String oldData, String newData) {
			// validate value; if it's wrong restore the old value, otherwise store the new one
			if (validateValue(newData)) {
				try {

					values.set(index,newData);
					super.setData(newData);		
					view.setNewValues();
	
				} catch (RuntimeException e) {
					values.set(index,oldData);
					super.setData(oldData);	
					EditAttributeTableModel.this.getTable().reloadTable();		

				}
			} else {	

				values.set(index,oldData);
				super.setData(oldData);		
				EditAttributeTableModel.this.getTable().reloadTable();		

			}	
		}


		public boolean validateValue(String newData) {
			boolean validValue = true;
			try {
				// Boolean.parseBoolean never throws, so any value passes
				Boolean.parseBoolean(newData);
			} catch (NumberFormatException e) {
				validValue = false;
				IceOptionPane.showMessageDialog(null, "Value must be true/false!");
			}
			return validValue;
		}
	}
	@Override
	public String getAnotherObjectHeading() {
		return "From Another Attribute";
	}


	@Override
	public void importFromAnotherObject() {
		IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Edit Attribute Table: Import Not Supported");

	}


	@Override
	public void importFromCSV(File file) {
		IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Edit Attribute Table: Import Not Supported");

	}
}
