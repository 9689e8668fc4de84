/*
 * Wraps an AutoCAD table built from a title, a header array and a row-major data grid, and keeps
 * the COM table reference in iCadTable. addToCad must run first: it creates the table in an
 * AcadBlock with a title row, a header row and one row per record, fills it through appendData,
 * then records the object id, tags the table with XData and registers it in the id map. setData
 * only marks the node dirty, and updateInCad later resizes the row count and rewrites every data
 * cell. Each COM operation bumps the shared counter in ICadTreeNode.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.IAcadTable;

import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * Class encapsulating a Table ICadTreeNode
 */
public class ICadTableNode extends ICadTreeNode {
	private static Logger logger = Logger.getLogger(ICadTableNode.class);
	
	private IAcadTable iCadTable;
	
	private Variant insertionPoint;
	/**
	 * Filled from the constructor's Point3f, and turned into the insertionPoint Variant only when
	 * the table is added.
	 */
	private double[]insertionPointArray =  new double[3];
	
	private String title;
	
	// data for the table
	private Object[] headers;
	private Object[][] data;
	/**
	 * Set by setData and cleared by updateInCad before the new data is written.
	 */
	private boolean updateData = false;
	
	// table settings
	
	private static double	titleHeight = 6;
	private static double	headerHeight = 5;
	private static double	dataHeight = 4;
	private static double textWidthModifier = .25;
	private static double rowHeightModifer = 8;
	/**
	 * The title row plus the header row, so data record x lives in table row x + headerRowCount.
	 */
	private static int headerRowCount = 2;
	/**
	 * Characters per wrapped line. Together with dataHeight it also caps the column width at 60 *
	 * 4 = 240.
	 */
	private static int MAX_COLUMN_SIZE = 60;
	
	/**
	 * Builds a table node
	 * 
	 * @param cadEntity
	 * @param insertionPoint
	 */
	public ICadTableNode(CADPaintable cadEntity, Point3f insertionPoint, String title, Object[] headers, Object[][] data) {

		super(cadEntity);
		try{
			this.insertionPointArray[0] = insertionPoint.x;
			this.insertionPointArray[1] = insertionPoint.y;
			this.insertionPointArray[2] = insertionPoint.z;
			this.title = title;
			this.headers = headers;
			this.data = data;
			
		}catch(Exception e){
			System.out.println("Automatically Generated Exception Log(ICadTableNode.java,49)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		
	}

	/**
	 * method to add the table to cad
	 * @param insertionOwner
	 */
	public void addToCad(Object insertionOwner) {
		
		if (insertionOwner instanceof AcadBlock) {
			
			AcadBlock acadBlock = (AcadBlock) insertionOwner;
			try {

				this.insertionPoint = ConversionUtilities.getCadArray(insertionPointArray);
				// The row count data.length + 2 matches headerRowCount. The initial row height 5
				// and column width 1000 are replaced later in appendData.
				iCadTable = acadBlock.addTable(insertionPoint, (data.length+2), headers.length, 5, 1000);
				ICadTreeNode.incrementCadOpsCounter();
				
			
				// load the data into the table
				iCadTable.setTextHeight(2,titleHeight);
				iCadTable.setTextHeight(4,headerHeight);
				
				//set the space
				iCadTable.setRowHeight(0, titleHeight + 5);
				iCadTable.setRowHeight(1, headerHeight +5);
				
				iCadTable.setAlignment(2,4);
				iCadTable.setAlignment(4,4);
				
				// The title goes in cell (0,0) and the headers in row 1, each prefixed with a
				// space.
				iCadTable.setCellValue(0,0,new Variant(" "+this.title));
				
				for(int ii = 0; ii < headers.length; ii++){
					iCadTable.setCellValue(1,ii,
								new Variant(" "+headers[ii].toString().trim())
								);
				}
				
				appendData();
				
				cadObjectId = iCadTable.getObjectID();				
				ICadTreeNode.incrementCadOpsCounter();			
				// Tags the table with an XData string built from the entity's hash code.
				ICadDocumentController.setXData(iCadTable, "Ice_ITable_"+iceEntity.hashCode());
				ICadTreeNode.incrementCadOpsCounter();
				
				// add cadObjectId and ICadTreeNode to the static map
				addToIdMap();
				
			} catch (ComJniException e) {
				logger.debug(" Error adding TableNode to Block, node: "+this.toString());
			}	
		}

	}
	
	public void setLayer(String layerName) throws ComJniException {
		if (iCadTable != null) {
			iCadTable.setLayer(layerName);
		}
		else logger.debug(" Error setLayer ICadTableNode, node is null");
	}
	/**
	 * Table does not keep current data 
	 * Update must change the data on the table
	 */
	public void updateInCad(Object cadInstance) {
		if(iCadTable != null){
				
			try{
						
				if(updateData){
					updateData = false;
					// need to update/destroy/recreate the table
					if((data.length + headerRowCount) < iCadTable.getRows()){
						// Example: three records and a 7-row table give a target of 5 rows, so
						// rows 5 and 6 are deleted.
						iCadTable.deleteRows( (data.length + headerRowCount), iCadTable.getRows() - (data.length + headerRowCount));
					}else if((data.length + headerRowCount) > iCadTable.getRows()){
						// Example: five records and a 4-row table insert 5 - (4 - 2) = 3 rows at
						// index 4, each of height dataHeight.
						iCadTable.insertRows(iCadTable.getRows(), dataHeight , (data.length -  (iCadTable.getRows()-headerRowCount)) );
					}
					appendData();
					ICadTreeNode.incrementCadOpsCounter();
				}
			}catch(Exception e){
				System.out.println("Automatically Generated Exception Log(ICadTableNode.java,120)[" + e.getClass()
						+ "]: " + e.getMessage());
				logger.debug(" Error updating TableNode, node: "+this.toString());
				
				
			}
			
		}else logger.debug("ICadTableNode invalid update state, cad entity is null");
	}
	/**
	 * Deletes the table from cad and detaches this node
	 * from its parent
	 */
	public void deleteFromCad(Object obj){
		
		try {
			
			// Child nodes, the id map entry and the parent link are detached before the COM table
			// is deleted and released. iCadTable is then nulled, so later calls take their null
			// branches.
			processChildNodes(obj);
			removeFromIdMap();
			removeFromParent();
			cadObjectId = -1;
			iCadTable.delete();
			ICadTreeNode.incrementCadOpsCounter();
			iCadTable.release();
			iCadTable = null;
			
			
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadTableNode.java,144)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.debug(" Error deleting TableNode, node: "+this.toString());
		}
	}
	public void toggleSelect(){
		super.toggleSelect();
		
		if(iCadTable != null){
			
			try {
				// The highlight follows the selected flag that the superclass has just toggled.
				iCadTable.highlight(selected);
			} catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(ICadTableNode.java,159)[" + e.getClass()
						+ "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		
	}
	/**
	 * Returns the cad table
	 * @return iCadTable
	 */
	public IAcadTable getAcadTable(){
		return iCadTable;
	}
	
	public String toString(){
		
		String string = "ICadTableNode "+cadObjectId+" ent: "+iceEntity.getId()+" nodeHC: "+this.hashCode();
		return string;
	}
	/**
	 * Wrapper method to get the cad handle 
	 * @return handle string
	 */
	public String getHandle(){
		// Stays null when no table exists or when the COM call fails.
		String tmp = null;
		if(iCadTable != null){
			try {
				tmp = iCadTable.getHandle();
			} catch (ComJniException e) {
				
				e.printStackTrace();
			}
		}
		return tmp;
	}
	/**
	 * Returns a Point3f according to the current
	 * insertion point in document
	 * @return
	 */
	public Point3f getCadInsertionPoint(){
		Point3f tmp = null;
		
		try{
			// Reads the live position from CAD, so it reflects moves made there; the result is
			// null if the COM read fails.
			tmp = ConversionUtilities.getIcePoint(iCadTable.getInsertionPoint());
		
		}catch(ComJniException e){e.printStackTrace();}
		
		return tmp;
	}
	/**
	 * Accesses the cad entity to reset value attributes of this
	 * node to match the cad entity
	 */
	public void refreshValuesFromCadEntity(){
		try{
			// A null point from a failed read throws here and is logged, which leaves the stored
			// coordinates as they were.
			Point3f cadPoint = getCadInsertionPoint();
			this.insertionPointArray[0] = cadPoint.x;
			this.insertionPointArray[1] = cadPoint.y;
			this.insertionPointArray[2] = cadPoint.z;
		}catch(Exception e){
			System.out.println("Automatically Generated Exception Log(ICadTableNode.java,213)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Handles a modification notice for this node
	 */
	public boolean handleModifiedNode(ICadIceDocumentListener listener, int callID){
		// Returns true in every case once the superclass has handled the notice. Failures in the
		// reads below are only logged.
		super.handleModifiedNode(listener,callID);
		
		try {
			
			iCadTable.getInsertionPoint();
			ConversionUtilities.getIcePoint(this.insertionPoint.getSafeArray().getDoubleArray());
			
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadTableNode.java,234)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		
		return true;
	}
	/**
	 * Recreates the table in cad
	 */
	public void redraw(Object cadDocRef){
		// Rebuilds only for a scheduled action under a layer node named IceLayer0 (in any case)
		// whose table exists.
		try{
			// if parent is a LayerNode and cad tree action is not none
			if(this.getParent() instanceof ICadLayerTreeNode && scheduledAction != 0){
				
				// only on the neutral layer
				if(((ICadLayerTreeNode)this.getParent()).getLayerName().equalsIgnoreCase( 
						"IceLayer0") && this.iCadTable != null
						
						){
					
					// delete the cad objects for this node
					iCadTable.delete();
					ICadTreeNode.incrementCadOpsCounter();
					
					// The old id is dropped before addToCad registers the new table's id. addToCad
					// does nothing unless cadDocRef is an AcadBlock.
					removeFromIdMap();
					
					// create the cad objects for this node
					addToCad(cadDocRef);
					ICadTreeNode.incrementCadOpsCounter();
				}
			}
		}catch(Exception e){
			System.out.println("Automatically Generated Exception Log(ICadTableNode.java,260)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}
		
	/**
	 * Method to update this node from another similar node
	 * @param sourceNode
	 */
	public boolean updateNode(ICadTreeNode sourceNode){
		boolean update = false;
		
		if(sourceNode instanceof ICadTableNode){
			
			ICadTableNode srcNode = (ICadTableNode)sourceNode;
			
			// Only the data grid is copied, and the CAD table changes on the next updateInCad
			// call.
			this.setData(srcNode.getData());
			
			update = true;
			
			
		}else logger.debug("ICadTableNode can't update with the node of class "+sourceNode.getClass());
		
		return update;
	}
	
	private void appendData() throws ComJniException{
		
		/// add the data 
		double[] headerWidth = new double[headers.length];
		// Writes data cells from row headerRowCount onward, then sizes the columns and rows. Every
		// data row needs at least headers.length entries.
		iCadTable.setTextHeight(1,dataHeight);
		iCadTable.setAlignment(1,4);
		
		for(int y=0; y < headers.length; y++){
			// calculate the header length
			if(headers[y] != null){
				// The column width starts from the header text: "Name" at headerHeight 5 gives (1
				// + 4) * 5 = 25.
				if(tableLengthValue(headers[y].toString(), headerHeight) > (headerWidth[y])){
					headerWidth[y] =(tableLengthValue(headers[y].toString(), headerHeight));
				}
			}
			// Each column stays wide while cells are written; the final widths are set after the
			// loops.
			iCadTable.setColumnWidth(y,1000);			
		}
		
		for(int x = 0; x < data.length; x++){
			for(int y=0; y < headers.length; y++){
				if(data[x][y] == null){
					iCadTable.setCellValue(x+headerRowCount,y, new Variant(" "));
				}else{
				
					String cellValue = data[x][y].toString().trim();
					
					// Characters gather into a word, and whitespace flushes the word to the
					// output. Once 60 characters pass since the last break, a newline plus space
					// is emitted before the word in progress, which then starts the count for the
					// new line.
					if(cellValue.length() >= MAX_COLUMN_SIZE){
						
						StringBuffer tmpString = new StringBuffer();
						
						StringBuffer word = new StringBuffer();
						
						int currentLength = 0;
						for(int m = 0; m < cellValue.length(); m++){
							
							currentLength++;
							char thisChar = cellValue.charAt(m);
							word.append(thisChar);
							if(currentLength >= MAX_COLUMN_SIZE){
								tmpString.append("\n ");
								tmpString.append(word);
								currentLength = word.length();
								word = new StringBuffer();
								
							}else if(Character.isWhitespace(thisChar)){
								
								tmpString.append(word);
								word = new StringBuffer();
							}
						}
						if(word.length() > 0){
							tmpString.append(word);
						}
						cellValue = tmpString.toString();
					}
							
					iCadTable.setCellValue(x+headerRowCount,y, new Variant(" "+cellValue));
				
				
					// A data cell widens its column only when its width exceeds the current width
					// by more than 25.
					if((tableLengthValue(data[x][y].toString(), dataHeight) > (headerWidth[y] + 25))){
					headerWidth[y] =(tableLengthValue(data[x][y].toString(), dataHeight));
					}
					
					
					
				}
			}
		}
		
		for( int p = 0; p < headerWidth.length; p++ ){
			// Widths above 240 are clamped to 240.
			if(headerWidth[p] > (MAX_COLUMN_SIZE * dataHeight)){
				iCadTable.setColumnWidth(p, (MAX_COLUMN_SIZE * dataHeight));
			}else{
				iCadTable.setColumnWidth(p, headerWidth[p]);
			}
			
		}
		
		
		// calculate the row heights
		for(int x = 0; x < data.length; x++){
			
			// numLines becomes the largest integer quotient of untrimmed cell length divided by 60
			// across the row.
			int numLines = 0;
			for(int y=0; y < headers.length; y++){
				
				if(data[x][y] != null){
					
					if((data[x][y].toString().length()/MAX_COLUMN_SIZE)> numLines){
						numLines = (data[x][y].toString().length()/MAX_COLUMN_SIZE);
					}
				}
			}
			
			
			// Example: a 130-character cell gives numLines 2 and a height of (1 + 4) * 4 + 7 = 27,
			// while a row of short cells gets 4 + 7 = 11.
			iCadTable.setRowHeight(x+headerRowCount,((1+(numLines*2))*dataHeight)+7);
		}
	}

	public Object[][] getData() {
	
		return data;
	}

	public void setData(Object[][] data) {
		
		// This is a reference comparison: a different array sets the flag, but edits inside the
		// current array do not.
		if(data != this.data){
			updateData = true;
			
			this.data = data;
		}
		
	
	}
	
	private double tableLengthValue(String string, double height){
		
		// The estimated width is (length + 1) * height, truncated to an int.
		return (int)((1+string.length()) * height);
		
	}
	
 

}
