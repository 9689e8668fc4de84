/*
 * Lists the light-weight types that the type returns for the editor, one link cell per row. Adding
 * asks for an id, builds a new object owned by this type with default point values, logs a
 * matching insert statement and stores it in the world map by id. Deleting removes each selected
 * id through Solution. Drops of light-weight type objects attach them to this type, and pasting
 * only shows a notice.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.LWTypeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.IceOptionPane;

public class LWTypesTableModel extends GenericTableModel{

	private TypeObject type;
	public LWTypesTableModel(TypeObject type) {
		this.type = type;
		initialize();
	}
	
	@Override
	protected void populateHeadings(Vector<String> heading) {
		heading.add("LW Type");
	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> data) {
		Vector<LWTypeRow<LWTypeLinkCell>> newData = new Vector<LWTypeRow<LWTypeLinkCell>>();
		for (LightWeightTypeObject lwType : type.getLWTypesForEditor() ) {
			
			// Each row holds one link cell, under the single "LW Type" heading.
			LWTypeRow newRow = new LWTypeRow<LWTypeLinkCell>();
			newRow.add(new LWTypeLinkCell(lwType));
			
			data.add(newRow);
		}
	}
	
		

	@Override
	public void populateRightClickMenu(ActionCollector ac) {
		super.populateRightClickMenu(ac);	
		ac.add(addAttribute);
	}
	
	EditorAction deleteAttribute = new EditorAction("Delete Record") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Vector<DataRow>  selectedRows = getSelectedRows();
			if(selectedRows == null || selectedRows.size() <=0 ){
				return;
			}
		
			// The first cell's text is treated as the id passed to Solution for removal.
			for(DataRow row : selectedRows) {
				Solution.deleteLWTypeFromEditor(row.elementAt(0).toString());
			}
			
		}
	};

	EditorAction addAttribute = new EditorAction("Add Record") {

		@Override
		public void actionPerformed(ActionEvent e) {
			String newLWTypeId = null;
			newLWTypeId = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), 
					"Enter LW Type ID: ");
			LightWeightTypeObject existingLightWeightType = Solution.getWorldLightWeightTypes().get(newLWTypeId);
			// A null id does nothing; an id already in the world map only produces a message.
			if(newLWTypeId!=null) {
				if(existingLightWeightType==null) {
					
					//create the new LightWeight type
					LightWeightTypeObject lwObject = new LightWeightTypeObject(newLWTypeId,"",
							new Point3f() ,new Point3f(), new Point3f(1,1,1), type);
							
					// quotes in the entered id are doubled so the logged statement stays valid SQL
					String query =  "insert into lw_types values ('"+newLWTypeId.replace("'", "''")+"','"+type.getId()+"','','0','0','0','0','0'," +
							"'0','1','1','1','null','null');";
					// The logged values mirror the constructor's defaults: six zeros, then three
					// ones.
					QueryLogger.getInstance(-1).log(query);
					
					lwObject.setNamedAngleFromEditor("");
					lwObject.setNamedScaleFromEditor("");
					// Keyed by the object's own id so later lookups by the entered id find it.
					Solution.getWorldLightWeightTypes().put(lwObject.getId(), lwObject);
				}
				else {
							IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), 
									"The LightWeightType : "+newLWTypeId +" already exists!");
				}
					
			}
			
		}
	};
	
	class LWTypeRow<T extends DataCell> extends DataRow<T>{
		@Override
		public void populateRightClickMenu(ActionCollector ac) {
			super.populateRightClickMenu(ac);
			// Delete is offered only on a selected row.
			if (!isSelected()) {
				return;
			}
			
			ac.add(deleteAttribute);
			
		}
	}

	@Override
	public void handleDragDrop(Object droppedObject) {
		if(droppedObject instanceof LightWeightTypeObject){
			type.addLWTypeFromEditor((LightWeightTypeObject) droppedObject);
			getTable().reloadTable();
		}		
		else {
			displayDropWarningMessage("LightWeightTypes");
		}
		
	}

	@Override
	public boolean isDropObjectAcceptable(Object obj) {
		// Every candidate is rejected here, whatever its type.
		return false;
	}
	
	@Override
	public void importFromClipBoard(String text, boolean isForCopy) {
		// Clipboard text is ignored for this table; only the notice appears.
		IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), 
				"Paste Not Supported for LightWeightTypes");
	}
	
}
