/*
 * Builds the two-column table model for one light weight type: populateData emits a fixed list of
 * label/value rows, and each value cell comes from a private factory that reads the current value
 * from lwType and writes edits back through the matching set...FromEditor call in its dataChanged
 * override. All other changes follow the same pattern: Change Type, import from another LW type,
 * drag and drop, and CSV or clipboard import. Each first modifies lwType and then either reopens
 * the view or reloads the table. That means the rows are always rebuilt from the object rather
 * than patched cell by cell.
 */
package net.lanmerex.icelib.ui.dataEditor.lwtypeview;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.LWTypeNonLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.TypeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.LWTypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;

/**
 * <p>Title: LW Type View</p>
 * <p>Description: This table model lists the label/value rows of a light weight type.</p>
 */
public class LWTypeTableModel
	extends GenericTableModel implements DataEditorImportable{
	/**
	 * The single object that every row reads from and every edit, import and drop writes to.
	 */
	private LightWeightTypeObject lwType;

	/**
	 * LWType Table Model Constructor
	 * @param lw LightWeightTypeObject
	 */
	public LWTypeTableModel(LightWeightTypeObject lw){
		this.lwType = lw;
		// The field is assigned before initialize() so that any overridden method it reaches, such
		// as populateData, already sees the object.
		initialize();
	}

	/**
	 * Column 0 holds each row's fixed label cell and column 1 its value cell; importFromClipBoard
	 * validates CSV headers against columnIdentifiers.
	 */
	protected void populateHeadings(Vector<String> ids){
		ids.add("Label");
		ids.add("Text");
	}

	/**
	 * Builds fourteen rows in a fixed order: id, type, then a named value followed by X, Y and Z
	 * for position, angle and scale in turn.
	 */
	protected void populateData(Vector<DataRow<DataCell>> data){
		//add the LW Type id row
		DataRow lwTypeRow = new DataRow();
		lwTypeRow.add(new DataCell("LW Type"));
		// The id cell is built from lwType itself and has no dataChanged override, so it cannot be
		// edited from this table.
		lwTypeRow.add(getLWTypeIDCell());
		data.add(lwTypeRow);

		//add the type id row
		DataRow typeRow = new DataRow();
		typeRow.add(new DataCell("Type"));
		// The type row is the only one carrying the Change Type action, attached through this
		// cell's menu.
		typeRow.add(getTypeIDCell());
		data.add(typeRow);

		//add the named point row
		DataRow namedPointRow = new DataRow();
		namedPointRow.add(new DataCell("Named Point"));
		namedPointRow.add(getNamedPointDataCell());
		data.add(namedPointRow);

		//add the position X row
		DataRow positionXRow = new DataRow();
		positionXRow.add(new DataCell("Position X"));
		positionXRow.add(getPostionXCell());
		data.add(positionXRow);

		//add the position Y row
		DataRow positionYRow = new DataRow();
		positionYRow.add(new DataCell("Position Y"));
		positionYRow.add(getPostionYCell());
		data.add(positionYRow);

		//add the position Z row
		DataRow positionZRow = new DataRow();
		positionZRow.add(new DataCell("Position Z"));
		positionZRow.add(getPostionZCell());
		data.add(positionZRow);

		//add the named angle row
		DataRow namedAngleRow = new DataRow();
		namedAngleRow.add(new DataCell("Named Angle"));
		namedAngleRow.add(getNamedAngleCell());
		data.add(namedAngleRow);

		//add the angle X row
		DataRow angleXRow = new DataRow();
		angleXRow.add(new DataCell("Angle X"));
		angleXRow.add(getAngleXCell());
		data.add(angleXRow);

		//add the angle Y row
		DataRow angleYRow = new DataRow();
		angleYRow.add(new DataCell("Angle Y"));
		angleYRow.add(getAngleYCell());
		data.add(angleYRow);

		//add the angle Z row
		DataRow angleZRow = new DataRow();
		angleZRow.add(new DataCell("Angle Z"));
		angleZRow.add(getAngleZCell());
		data.add(angleZRow);

		//add the named scale row
		DataRow namedScaleRow = new DataRow();
		namedScaleRow.add(new DataCell("Named Scale"));
		namedScaleRow.add(getNamedScaleCell());
		data.add(namedScaleRow);

		//add the scale X row
		DataRow scaleXRow = new DataRow();
		scaleXRow.add(new DataCell("Scale X"));
		scaleXRow.add(getScaleXCell());
		data.add(scaleXRow);

		//add the scale Y row
		DataRow scaleYRow = new DataRow();
		scaleYRow.add(new DataCell("Scale Y"));
		scaleYRow.add(getScaleYCell());
		data.add(scaleYRow);

		//add the scale Z row
		DataRow scaleZRow = new DataRow();
		scaleZRow.add(new DataCell("Scale Z"));
		scaleZRow.add(getScaleZCell());
		data.add(scaleZRow);
	}

	private DataCell getLWTypeIDCell(){
		return new LWTypeNonLinkCell(lwType);
	}

	private DataCell getTypeIDCell(){
		return new TypeLinkCell(lwType.getType()){
			public void populateRightClickMenu(ActionCollector actions){
				// changeType is added before the default items, so it heads this cell's
				// right-click menu.
				actions.add(changeType);
				super.populateRightClickMenu(actions);
			}
		};
	}

	private EditableDataCell getNamedPointDataCell(){
		return new EditableDataCell(lwType.getNamedPoint()){
			public void dataChanged(String oldValue, String newValue){
				lwType.setNamedPointFromEditor(newValue);
			}
		};
	}

	private EditableDataCell getPostionXCell(){
		// The float is shown as text by concatenation. An edit must parse as a float: text such as
		// "abc" makes Float.parseFloat throw NumberFormatException before the setter runs, while
		// "2.5" becomes 2.5f.
		return new EditableDataCell(lwType.getPosition().x + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setPositionXFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getPostionYCell(){
		return new EditableDataCell(lwType.getPosition().y + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setPositionYFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getPostionZCell(){
		return new EditableDataCell(lwType.getPosition().z + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setPositionZFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getNamedAngleCell(){
		return new EditableDataCell(lwType.getNamedRotation()){
			public void dataChanged(String oldValue, String newValue){
				lwType.setNamedAngleFromEditor(newValue);
			}
		};
	}

	private EditableDataCell getAngleXCell(){
		// The cell displays the rotation after MathUtilities.convertRadiansIntoDegrees. The edit
		// passes the parsed number straight to setAngleXFromEditor with no reverse conversion
		// here, so the setter receives a value in the unit the cell displays.
		return new EditableDataCell(MathUtilities.convertRadiansIntoDegrees(lwType.getRotation().x) + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setAngleXFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getAngleYCell(){
		return new EditableDataCell(MathUtilities.convertRadiansIntoDegrees(lwType.getRotation().y) + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setAngleYFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getAngleZCell(){
		return new EditableDataCell(MathUtilities.convertRadiansIntoDegrees(lwType.getRotation().z) + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setAngleZFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getNamedScaleCell(){
		return new EditableDataCell(lwType.getNamedScale()){
			public void dataChanged(String oldValue, String newValue){
				lwType.setNamedScaleFromEditor(newValue);
			}
		};
	}

	private EditableDataCell getScaleXCell(){
		// Scale follows the position pattern: raw float shown as text, edited text parsed with
		// Float.parseFloat and passed unchanged to the setter.
		return new EditableDataCell(lwType.getScale().x + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setScaleXFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getScaleYCell(){
		return new EditableDataCell(lwType.getScale().y + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setScaleYFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	private EditableDataCell getScaleZCell(){
		return new EditableDataCell(lwType.getScale().z + ""){
			public void dataChanged(String oldValue, String newValue){
				lwType.setScaleZFromEditor(Float.parseFloat(newValue));
			}
		};
	}

	/**
	 * Opens a type search; the pick callback changes lwType's type and then reopens lwType's view,
	 * so the rows are rebuilt showing the new type.
	 */
	EditorAction changeType = new EditorAction("Change Type"){
		public void actionPerformed(ActionEvent event){
			TypeSearchView typeView = new TypeSearchView(){
				public void typePicked(TypeObject newType){
					//set the lw type's type to the one chosen
					lwType.setTypeFromEditor(newType);
					DataEditorMainFrame.getInstance().openView(lwType, false);
				}
			};
			SearchView.showView(typeView, "Select Type",
				"*", DataEditorMainFrame.getInstance());
		}
	};

	/**
	 * Import the values from another LW type
	 */
	public void importFromAnotherObject(){
		// Copies values from the picked LW type into this one, then reopens the view so both
		// tables are rebuilt from the updated object.
		LWTypeSearchView lwTypeView = new LWTypeSearchView(){
			public void lwTypePicked(LightWeightTypeObject otherLWType){
				lwType.copyLWTypeValues(otherLWType);
				DataEditorMainFrame.getInstance().openView(lwType, false);
			}
		};
		SearchView.showView(lwTypeView, "Select LW Type", "*",
			DataEditorMainFrame.getInstance());
	}

	public String getAnotherObjectHeading(){
		return "From LW Type";
	}

	/**
	 * File text goes through the same path as clipboard text; importFromClipBoard never reads the
	 * fromSearchView flag, so passing false changes nothing here.
	 */
	public void importFromCSV(File file){
		importFromClipBoard(IceFileUtilities.getFileContent(file), false);
	}

	EditorAction importAction = new EditorAction("Import ..."){
		public void actionPerformed(ActionEvent event){
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), 
				LWTypeTableModel.this);
		}
	};
	
	/**
	 * Default items come first and Import is appended last.
	 */
	public void populateRightClickMenu(ActionCollector actions){
		super.populateRightClickMenu(actions);
		actions.add(importAction);
	}

	/**
	 * Only the first element of the dropped Vector is inspected; the remaining elements are not
	 * checked here.
	 */
	public boolean isDropObjectAcceptable(Object object){
		if(object != null && object instanceof Vector){
			Vector objectVector = (Vector)object;
			Object firstObject = objectVector.firstElement();
			if(firstObject instanceof LightWeightTypeObject)
				return true;
		}
		return false;
	}

	/**
	 * This method receives a single object, whereas isDropObjectAcceptable receives a Vector. A
	 * dropped LW type's values are copied in and the table reloads in place without reopening the
	 * view; any other object only shows the warning.
	 */
	public void handleDragDrop(Object object){
		if(object instanceof LightWeightTypeObject){
			lwType.copyLWTypeValues((LightWeightTypeObject)object);
			getTable().reloadTable();
		}else displayDropWarningMessage("LW Types");
	}

	/**
	 * The header row is checked against this table's column identifiers. If it matches, every
	 * parsed row is handed to importLWTypeValues together with the identifiers and the table is
	 * reloaded. Otherwise only the header warning is shown and lwType stays unchanged.
	 */
	public void importFromClipBoard(String clipboardString, boolean fromSearchView){
		ImportCSVFactory importCSVFactory = new ImportCSVFactory(clipboardString);
		if(importCSVFactory.isCSVValidForThisTable(columnIdentifiers)){
			lwType.importLWTypeValues(importCSVFactory.getAllRows(), columnIdentifiers);
			getTable().reloadTable();
		}else importCSVFactory.displayHeaderWarningMessage();
	}
}
