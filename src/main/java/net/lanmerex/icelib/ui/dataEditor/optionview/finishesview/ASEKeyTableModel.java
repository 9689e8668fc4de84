/*
 * Lists the distinct UV3 names found in an ASE file that an option points to through its ASE_File
 * and ASE_Path attributes. populateData builds the path and reads the file line by line. It keeps
 * the text after "_UV3_" with quotes removed and adds one single-cell row per name. It then
 * publishes the list to FinishViewPanel.aseList, where the finish-mapping add dialog reads its
 * choices. Editing, importing, drag-drop and right-click hooks only log debug messages.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.finishesview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributeCategorizable;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * 
 * Describes the table for displaying ASE Key values
 * 
 *
 */
public class ASEKeyTableModel extends GenericTableModel implements
		DataEditorImportable, AttributeCategorizable {

	/**
	 * ASE_File and ASE_Path are static, so every instance shares them. They hold the file last
	 * loaded.
	 */
	private static Logger logger = Logger.getLogger(ASEKeyTableModel.class);
	
	private static String ASE_File = "WoodSegment.ASE";
	private static String ASE_Path = Path.THREE_D_BOX;
	
	public OptionObject option = null;

	public ASEKeyTableModel(OptionObject option) {
		this.option = option;
		initialize();
	}
	
	@SuppressWarnings("unchecked")
	public void handleDragDrop(Object object) {
		// TODO Implement ASEKeyTableModel.handleDragDrop()
		logger.debug("ASEKeyTableModel.handleDragDrop()::Not yet supported");		
	}
	
	
	public void importFromClipBoard(String clipboard, boolean overwrite) {
		// TODO Implement ASEKeyTableModel.importFromClipBoard()
		logger.debug("ASEKeyTableModel.importFromClipBoard()::Not Editable");		
	}
	
	
	public boolean isDropObjectAcceptable(Object object) {
		//with this you will be able to Accept item from a table. Right now this feature is not implemented yet
		return false;
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void populateData(Vector<DataRow<DataCell>> data) {
		// When the option lacks ASE_File or ASE_Path, no rows are added and FinishViewPanel.aseList
		// keeps its previous list.
		if(option!=null && option.getAttributeValueAsString("ASE_File")!=null
				&& option.getAttributeValueAsString("ASE_Path")!=null)
		{

			ASE_File = option.getAttributeValueAsString("ASE_File");
			ASE_Path = option.getAttributeValueAsString("ASE_Path");

			if(ASE_File!=null && ASE_Path!=null)
			{
				// The separator is appended so that a path "models" and file "Wood.ASE" join as
				// "models/Wood.ASE" and not "modelsWood.ASE".
				if(!ASE_Path.endsWith("/"))
				{
					ASE_Path = ASE_Path + "/";
				}
			}


			File ASEFile = new File(ASE_Path+ASE_File);

			Vector<String> aseList = new Vector<String>();

			try {
				// A missing file raises no error: aseList stays empty, the table gets no rows, and
				// FinishViewPanel.aseList is replaced with an empty list.
				if(ASEFile.exists())
				{
					
					try (BufferedReader br = new BufferedReader(new FileReader(ASEFile))) {
						String line = br.readLine();
						while (line != null) {

							if(line.contains("_UV3_"))
							{
								String aseUV3 = line.trim();
								// Example: the line *MATERIAL_NAME "Wood_UV3_Oak" splits into two
								// parts, and the second part with its quotes removed gives Oak.
								// Text after a second "_UV3_" is dropped. A line that ends in
								// "_UV3_" splits into one part, because trailing empty strings are
								// removed, so it is skipped.
								String[] parts = aseUV3.split("_UV3_");
								if(parts.length>=2)
								{
									String val = parts[1].replaceAll("\"", "");
									// Duplicates are dropped and the names keep the order in which
									// they first appear in the file.
									if(!aseList.contains(val))
									{
										aseList.add(val);
									}
								}
							}

							line = br.readLine();
						}
					}

				}
			} catch (FileNotFoundException e) {
				// If reading fails partway, the names collected so far still become rows and are
				// still published below.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			for(String valASE:aseList)
			{

				if(valASE!=null)
				{

					ASEKeyRow row = new ASEKeyRow();

					// Each row holds exactly one cell, to match the single heading.
					row.add(getASEDataCell(valASE));
					data.add(row);
				}
			}
			// The list is published even when it is empty, replacing whatever list an earlier
			// option left behind.
			FinishViewPanel.aseList = aseList;
		}
	}
	
	
	public void populateRightClickMenu(ActionCollector menu) {
		logger.debug("ASEKeyTableModel.RightClickMenu is not available");
	}


	public DataCell getASEDataCell(String text)
	{
		return new ASEDataCell(text); 
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void populateHeadings(Vector<String> headings) {

		headings.add("ASE UV3 Value");
	}

	/**
	 * 
	 * Displays an ASEDataCell
	 * 
	 *
	 */
	private class ASEDataCell extends DataCell {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public ASEDataCell(String ASEKey) {
			super(ASEKey);
		}

	}

	public String getAnotherObjectHeading() {
		// TODO Implement ASEKeyTableModel.getAnotherObjectHeading()
		logger.debug("ASEKeyTableModel.getAnotherObjectHeading()::Not yet supported");		
		return null;
	}

	public void importFromAnotherObject() {
		// TODO Implement ASEKeyTableModel.importFromAnotherObject()
		logger.debug("ASEKeyTableModel.importFromAnotherObject()::Not Editable");
	}

	public void importFromCSV(File fileToImport) {
		// TODO Implement ASEKeyTableModel.importFromCSV()
		logger.debug("ASEKeyTableModel.importFromCSV()::Not Editable");	
	}




	class ASEKeyRow<T extends DataCell> extends DataRow<T> {

		public ASEKeyRow() {
			super();
		}

		public void populateRightClickMenu(ActionCollector menu) {
			logger.debug("ASEKeyTableModel.RightClickMenu is not available");
		}

	}//end - ASEKeyRow<T>

}//end - ASEKeyTableModel
