/*
 * Lists the finish material keys of an option in a one-column table. populateData runs
 * FinishViewPanel.FinishAttributTypeTreeCollector on the option and turns each non-null key into a
 * single-cell row. It then publishes the whole list to FinishViewPanel.finList, which the
 * finish-mapping add dialog offers as choices. Drag-drop, import and right-click hooks only log
 * debug messages.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.finishesview;

import java.io.File;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributeCategorizable;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;

import org.apache.log4j.Logger;

public class FinishKeyTableModel extends GenericTableModel implements
		DataEditorImportable, AttributeCategorizable {

	private static Logger logger = Logger.getLogger(FinishKeyTableModel.class);

	public OptionObject option = null;

	public FinishKeyTableModel(OptionObject option) {
		this.option = option;
		initialize();
	}

	
	@SuppressWarnings("unchecked")
	public void handleDragDrop(Object object) {
		// TODO Implement FinishKeyTableModel.handleDragDrop()
		logger.debug("FinishKeyTableModel.handleDragDrop()::Not yet supported");
	}


	public void importFromClipBoard(String clipboard, boolean overwrite) {
		// TODO Implement FinishKeyTableModel.importFromClipBoard()
		logger.debug("FinishKeyTableModel.importFromClipBoard()::Not Editable");
	}


	public boolean isDropObjectAcceptable(Object object) {
		//with this you will be able to Accept item from a table. Right now this feature is not implemented yet
		return false;
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void populateData(Vector<DataRow<DataCell>> data) {

		Vector<String> finList = new Vector<String>();

		FinishViewPanel.FinishAttributTypeTreeCollector finTree = new FinishViewPanel.FinishAttributTypeTreeCollector(option);
		// The collector must be started before getAtts is read, since the keys are taken from it
		// afterwards.
		finTree.startCollector();

		// A null result falls back to the empty vector, so the table gets no rows and finList is
		// set to an empty list rather than null.
		if(finTree.getAtts()!=null)
		{
			finList = finTree.getAtts();
		}

		for(String valFin : finList)
		{
			// Null keys are left out of the rows but still stay in the list published below.
			if(valFin!=null)
			{
				FinishKeyRow row = new FinishKeyRow();
				row.add(getFinishDataCell(valFin));
				data.add(row);
			}
		}
		FinishViewPanel.finList = finList;

	}



	public DataCell getFinishDataCell(String text)
	{
		return new FinishDataCell(text); 
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void populateHeadings(Vector<String> headings) {

		// One heading, matching the single cell that each row holds.
		headings.add("Finish Material Key");
	}

	
	public void populateRightClickMenu(ActionCollector menu) {
		logger.debug("FinishKeyTableModel.RightClickMenu is not available");
	}



	private class FinishDataCell extends DataCell {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public FinishDataCell(String finishKey) {
			super(finishKey);
		}

	}


	public String getAnotherObjectHeading() {
		// TODO Implement FinishKeyTableModel.getAnotherObjectHeading()
		logger.debug("FinishKeyTableModel.getAnotherObjectHeading()::Not yet supported");
		return null;
	}


	public void importFromAnotherObject() {
		// TODO Implement FinishKeyTableModel.importFromAnotherObject()
		logger.debug("FinishKeyTableModel.importFromAnotherObject()::Not Editable");
	}


	public void importFromCSV(File fileToImport) {
		// TODO Implement FinishKeyTableModel.importFromCSV()
		logger.debug("FinishKeyTableModel.importFromCSV()::Not Editable");
	}
	
	



	class FinishKeyRow<T extends DataCell> extends DataRow<T> {

		public FinishKeyRow() {
			super();
		}

		public void populateRightClickMenu(ActionCollector menu) {
			logger.debug("FinishKeyTableModel.RightClickMenu is not available");
		}

	}//end - FinishKeyRow


}//end - FinishKeyTableModel
