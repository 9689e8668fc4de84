/*
 * Mirrors one line entity into an AutoCAD drawing through COM calls, keeping its endpoints cached
 * in spArray and epArray. addToCad creates the CAD line in model space or a block, tags it with
 * XData and registers its object id. The setters compare new values with the cache and raise dirty
 * flags, which updateInCad later pushes to the CAD line and clears. handleModifiedNode works the
 * other way: when the CAD line has been edited, it either copies the new endpoints into the ILine
 * through a do action or, if the user declines an overlong line, forces the CAD line back to the
 * ILine's points.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.IAcadLine;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

public class ICadLineNodeD extends ICadTreeNode {
	private static Logger logger = Logger.getLogger(ICadLineNode.class);	
	/**
	 * Rebuilt from the cached arrays before each write to CAD, so they always reflect the last
	 * coordinates sent.
	 */
	private Variant p1Variant;
	private Variant p2Variant;
	/**
	 * Set by addToCad and cleared by deleteFromCad; setLayer, updateInCad, toggleSelect and
	 * getHandle skip the CAD call while it is null.
	 */
	private IAcadLine iCadLine;
	/**
	 * Cached x, y, z of each endpoint; the source for every coordinate written to CAD and the
	 * baseline for detecting changes.
	 */
	private double[] spArray = new double[3];
	private double[] epArray = new double[3];
	/**
	 * Only the ILinePaintable constructors set this; with the CADPaintable constructors it stays
	 * null and handleModifiedNode does nothing beyond the superclass call.
	 */
	private ILinePaintable iLineEntity;

	/**
	 * Dirty flags raised by the setters and consumed, one CAD write each, by updateInCad.
	 */
	private boolean updateSP = false;
	private boolean updateEP = false;
	private boolean updateLT = false;
	private boolean updateColor = false;
	/**
	 * -1 means no explicit color, so addToCad leaves the CAD line's color untouched.
	 */
	private int lineColor = -1;
	
	/**
	 * Lines longer than this, in drawing units, need user confirmation in handleModifiedNode.
	 */
	private static final float CRITICAL_ILINE_LENGTH = 3000f;

	public ICadLineNodeD(ILinePaintable lineEntity, Point3d startPoint, Point3d endPoint, String lt) {
		this(lineEntity, startPoint,endPoint);
		// Overrides the inherited lineType after the delegated constructor has run.
		lineType = lt;
	}
	
	public ICadLineNodeD(ILinePaintable lineEntity, Point3d startPoint, Point3d endPoint) {
		super(lineEntity);
		iLineEntity = lineEntity;
		try {
		spArray[0] = startPoint.x;
		spArray[1] = startPoint.y;
		spArray[2] = startPoint.z;
		epArray[0] = endPoint.x;
		epArray[1] = endPoint.y;
		epArray[2] = endPoint.z;
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,76)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public ICadLineNodeD(CADPaintable lineEntity, Point3d startPoint, Point3d endPoint) {
		super(lineEntity);
		try {
		spArray[0] = startPoint.x;
		spArray[1] = startPoint.y;
		spArray[2] = startPoint.z;
		epArray[0] = endPoint.x;
		epArray[1] = endPoint.y;
		epArray[2] = endPoint.z;
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,94)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public ICadLineNodeD(CADPaintable lineEntity, Point3d startPoint, Point3d endPoint, int lineColor) {
		super(lineEntity);
		try {
		spArray[0] = startPoint.x;
		spArray[1] = startPoint.y;
		spArray[2] = startPoint.z;
		epArray[0] = endPoint.x;
		epArray[1] = endPoint.y;
		epArray[2] = endPoint.z;
		this.lineColor = lineColor;
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,113)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Both branches run the same steps and differ only in the target type; any other target is
	 * ignored. A ComJniException is only logged and skips the remaining steps, so addToIdMap is
	 * never reached for a failed line.
	 */
	public void addToCad(Object target) {
		if (target instanceof IAcadModelSpace) {
			IAcadModelSpace modelSpace = (IAcadModelSpace)target;
			try {               	
				p1Variant = ConversionUtilities.getCadArray(spArray);
				p2Variant = ConversionUtilities.getCadArray(epArray);
				iCadLine = modelSpace.addLine(p1Variant, p2Variant);
				setLineType(lineType, iCadLine);
                incrementCadOpsCounter();
                
                if (this.lineColor != -1) {
                    iCadLine.setColor(lineColor);
                    incrementCadOpsCounter();
                }
                
				// The object id exists only once the line has been added, so it is read after
				// creation.
				cadObjectId = iCadLine.getObjectID();
				incrementCadOpsCounter();
				// The XData tag built from the entity's hash code links the CAD line back to its
				// ice entity.
				ICadDocumentController.setXData(iCadLine, "Ice_ILine_" + iceEntity.hashCode());
				incrementCadOpsCounter();

				// Registered last, after cadObjectId has been assigned.
				addToIdMap();

			} catch (ComJniException e) {
				logger.debug(" Error adding LineNode to ModelSpace, node: " + this.toString());
			}
		}
		if (target instanceof AcadBlock) {
			AcadBlock modelSpace = (AcadBlock)target;
			try {                
				p1Variant = ConversionUtilities.getCadArray(spArray);
				p2Variant = ConversionUtilities.getCadArray(epArray);
				iCadLine = modelSpace.addLine(p1Variant, p2Variant);
				setLineType(lineType, iCadLine);
				incrementCadOpsCounter();
                
                if (lineColor != -1) {
                    iCadLine.setColor(lineColor);
                    incrementCadOpsCounter();
                }

				cadObjectId = iCadLine.getObjectID();
				incrementCadOpsCounter();
				ICadDocumentController.setXData(iCadLine, "Ice_ILine_" + iceEntity.hashCode());
				incrementCadOpsCounter();

				addToIdMap();

			} catch (ComJniException e) {
				logger.debug(" Error adding LineNode to Block, node: " + this.toString());
			}
		}
	}

	public void setLayer(String layerName) throws ComJniException{
		if (iCadLine != null) iCadLine.setLayer(layerName);
		else logger.debug(" Error setLayer ICadLineNodeD, node is null");
	}
	
	/**
	 * Each flag is reset before its write, so if the write throws, the cached value is kept but
	 * not resent until a setter raises the flag again.
	 */
	public void updateInCad(Object target) {
		if (iCadLine != null) try {
			if (updateSP) {
				updateSP = false;
				p1Variant = ConversionUtilities.getCadArray(spArray);
				iCadLine.setStartPoint(p1Variant);
				
				incrementCadOpsCounter();
			}
			if (updateEP) {
				updateEP = false;
				p2Variant = ConversionUtilities.getCadArray(epArray);
				iCadLine.setEndPoint(p2Variant);
				
				incrementCadOpsCounter();
			}
			if (updateLT) {
				updateLT = false;
				setLineType(lineType, iCadLine);
				incrementCadOpsCounter();
			}
			if (updateColor) {
				updateColor = false;
				iCadLine.setColor(lineColor);
				incrementCadOpsCounter();
			}
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,250)["+e.getClass()+"]: "+e.getMessage());
			logger.debug(" Error updating LineNode, node: " + this.toString());
		} else {
		    logger.debug("ICadLineNode invalid update state, cad entity is null");
		}
	}

	/**
	 * Bookkeeping runs first: child nodes, the id map, the parent link and cadObjectId are cleared
	 * before the COM delete and release. If iCadLine is already null, the resulting exception is
	 * caught after that bookkeeping is done.
	 */
	public void deleteFromCad(Object target) {
		try {
			processChildNodes(target);
			removeFromIdMap();
			removeFromParent();
			cadObjectId = -1;
			
			iCadLine.delete();
			incrementCadOpsCounter();
			
			iCadLine.release();
			iCadLine = null;		
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,275)["+e.getClass()+"]: "+e.getMessage());
			logger.debug(" Error deleting LineNode, node: " + this.toString());
		}
		
	}

	public void toggleSelect() {
		super.toggleSelect();
		if (iCadLine != null) {
			try {
				// Mirrors the selection state that super.toggleSelect just changed.
				iCadLine.highlight(selected);
			} catch (Exception e){
				System.out.println("Automatically Generated Exception Log(ICadLineNode.java,292)["+e.getClass()+"]: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Changes under 0.002 are ignored: moving (0,0,0) to (0.001,0,0) leaves the cache and flag
	 * untouched, while (0.01,0,0) updates both.
	 */
	public void setStartPoint(Point3d sPoint) {
		Point3d cadPoint = new Point3d(spArray[0],spArray[1],spArray[2]);
		if (cadPoint.distance(sPoint) > .002f) {
			updateSP = true;
			spArray[0] = sPoint.x;
			spArray[1] = sPoint.y;
			spArray[2] = sPoint.z;
		}
	}
	
	public void setEndPoint(Point3d ePoint) {
		Point3d cadPoint = new Point3d(epArray[0],epArray[1],epArray[2]);
		if (cadPoint.distance(ePoint) > .002f) {
			updateEP = true;
			epArray[0] = ePoint.x;
			epArray[1] = ePoint.y;
			epArray[2] = ePoint.z;
		}
	}

	public ILinePaintable getILineEntity() {
		return iLineEntity;
	}

	public IAcadLine getACadLine() {
		return iCadLine;
	}

	/**
	 * Coordinates are narrowed to float for display only.
	 */
	public String toString() {
		Point3f sPoint = new Point3f((float)spArray[0],(float)spArray[1],(float)spArray[2]);
		Point3f ePoint = new Point3f((float)epArray[0],(float)epArray[1],(float)epArray[2]);
		return "ICadLineNode " + cadObjectId + " ent: " + iceEntity.getId() + " sp: " + sPoint + " ep: " + ePoint + "nodeHC: " + hashCode();
	}
	
	/**
	 * Returns null both when no CAD line exists and when the COM call fails.
	 */
	public String getHandle() {
		try {
			if (iCadLine != null) return iCadLine.getHandle();
		} catch (ComJniException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the live CAD value, unlike getStartPoint, which returns the cache; null on a COM
	 * error.
	 */
	public Point3f  getCadStartPoint(){
		try {
			return ConversionUtilities.getIcePoint(iCadLine.getStartPoint());
		} catch (ComJniException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Point3f getCadEndPoint(){
		try {
			return ConversionUtilities.getIcePoint(iCadLine.getEndPoint());
		} catch (ComJniException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Overwrites the cache from CAD without raising the dirty flags, so the next updateInCad does
	 * not write the same values back.
	 */
	public void refreshValuesFromCadEntity(){
		try {
			Point3f ppoint = getCadStartPoint(); 
			spArray[0] = ppoint.x;
			spArray[1] = ppoint.y;
			spArray[2] = ppoint.z;
			ppoint = getCadEndPoint(); 
			epArray[0] = ppoint.x;
			epArray[1] = ppoint.y;
			epArray[2] = ppoint.z;
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,402)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Acts only if either CAD endpoint moved more than 0.002 from the cache. For example, a new
	 * length of 3500 exceeds 3000 and opens a confirmation dialog; up to 3000 no dialog is shown
	 * and lineLengthCheck keeps its initial value. Errors are printed and the method still returns
	 * true.
	 */
	public boolean handleModifiedNode(ICadIceDocumentListener documentListener, int adviseModeIn) {
		super.handleModifiedNode(documentListener, adviseModeIn);

		try{
			ILinePaintable i_line_entity = this.getILineEntity();

			if(i_line_entity != null)
			{
				//get the line
				ILine i_line = i_line_entity.getILine();

				IAcadLine acad_line = this.getACadLine();

				//get the new start and end points
				Variant start_var = acad_line.getStartPoint();
				Variant end_var = acad_line.getEndPoint();

				double[] start_array = start_var.getSafeArray().getDoubleArray();
				double[] end_array = end_var.getSafeArray().getDoubleArray();

				Point3f new_start_point = ConversionUtilities.getIcePoint(start_array);
				Point3f new_end_point = ConversionUtilities.getIcePoint(end_array);

				if((ConversionUtilities.getIcePoint(spArray).distance(new_start_point) > .002f || ConversionUtilities.getIcePoint(epArray).distance(new_end_point) > .002f)){
					
					int lineLengthCheck = 0;
					// Length of the edited CAD line, the only value compared with the threshold.
					float lineLength = new_start_point.distance(new_end_point);
					//check to confirm if line length is critical
					if (lineLength > CRITICAL_ILINE_LENGTH){
						//Show message dialog
						lineLengthCheck = IceOptionPane.showConfirmDialog(documentListener.getInDocGUI(), "Line length will be "+ lineLength + " are you sure ? ", "Line Length", IceOptionPane.YES_NO_CANCEL_OPTION);
					} if (lineLengthCheck ==IceOptionPane.NO_OPTION || lineLengthCheck ==IceOptionPane.CANCEL_OPTION || lineLengthCheck == IceOptionPane.CLOSED_OPTION){
						//We don't want to update the ilines.
						//Just force back CAD to itself
						double[] sdArray = ConversionUtilities.getCADPoint(i_line.getStartPoint());
						// Rejection path: the ILine's current points are converted to CAD doubles
						// and wrapped in SafeArray variants to undo the edit in CAD.
						double[] edArray = ConversionUtilities.getCADPoint(i_line.getEndPoint());

						SafeArray saStart = new SafeArray(sdArray);
						SafeArray saEnd = new SafeArray(edArray);

						Variant var1 = new Variant(saStart,true);
						Variant var2 = new Variant(saEnd,true);

						acad_line.setStartPoint(var1);
						acad_line.setEndPoint(var2);

					} else {
						// Acceptance path: the ILine takes the CAD points first, then
						// modifyILineDoAction records the change against the solution.
						i_line.setStartPoint(new_start_point);        
						i_line.setEndPoint(new_end_point); 

						//send to do action
						CommandModuleWork.modifyILineDoAction(documentListener.getSolution(), i_line.getILinePaintable(),i_line);
					}
				}
			}
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,470)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}

		return true;
	}

	public String getLineType() {
		return lineType;
	}

	/**
	 * Flags an update only when the type actually differs.
	 */
	public void setLineType(String lt) {
		if (!lineType.equals(lt)) {
			updateLT = true;
			lineType = lt;
		}
	}
	
	/**
	 * Used by addToCad and updateInCad; a failure is logged and does not stop the caller.
	 */
	private void setLineType(String lt, IAcadLine lineNode) {
		try { 
			lineNode.setLinetype(lt);
		} catch (ComJniException e) {                
			logger.debug("Error: unable to set line type " + lt + " (" + this.toString() + ")");
		}
	}

    /**
     * Only a differing value marks the color dirty; updateInCad writes it later.
     */
    public void setColor(int aci) {
        if (aci != lineColor) {
            lineColor = aci;
            updateColor = true;
        }
    }
    
    /**
     * Recreates the CAD line only when the parent is a layer node named IceLayer0
     * (case-insensitive) and scheduledAction is nonzero. The old id is dropped from the map before
     * addToCad registers the new one.
     */
    public void redraw(Object target) {
        try {
            if (!(getParent() instanceof ICadLayerTreeNode)){
                return;
            }
            if (((ICadTreeNode)this).scheduledAction == 0){
                return;
            }
            if (!((ICadLayerTreeNode)getParent()).getLayerName().equalsIgnoreCase("IceLayer0")) {
                return;
            }
            if (iCadLine != null) {
                iCadLine.delete();
                incrementCadOpsCounter();
                removeFromIdMap();
                addToCad(target);
                incrementCadOpsCounter();
            }
        } catch (Exception e){
            System.out.println("Automatically Generated Exception Log(ICadLineNode.java,532)["+e.getClass()+"]: "+e.getMessage());
            e.printStackTrace();
        } 
    }

	/**
	 * Returns the cached coordinates, not the live CAD values.
	 */
	public Point3f getStartPoint() {
		return ConversionUtilities.getIcePoint(spArray);
	}
	
	public Point3f getEndPoint(){
		return ConversionUtilities.getIcePoint(epArray);
	}
}
