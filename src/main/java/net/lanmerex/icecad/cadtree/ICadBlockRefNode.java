/*
 * Keeps one entity in step with an AutoCAD block reference. The constructors record the wanted
 * block name, file path, insertion point, rotation, scales and an optional xclip box. addToCad
 * inserts the reference into model space or into a block definition; if inserting by block name
 * fails, it tries again with the block file path. The setters compare each new value with the
 * stored one, within a small tolerance, and raise a dirty flag for each changed property;
 * updateInCad then writes the flagged properties to the live reference and clears the flags. For
 * edits made in CAD, handleModifiedNode either notifies registered listeners or moves and rotates
 * the entity to match the reference.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.IAcadBlockReference;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FloorStartLocation;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicOverhead;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.industry.electrical.GenericElectricalBox;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.tiles.GenericCutout;

import org.apache.log4j.Logger;

public class ICadBlockRefNode extends ICadTreeNode {
	private static Logger logger = Logger.getLogger(ICadBlockRefNode.class);
	
	private String blockName = null;
	private String blockPathFileName = null;
	private float rotation;
	private float scaleX;
	private float scaleY;
	private float scaleZ;
	/**
	 * If the constructor gets a null point, this stays at (0,0,0). getInsertionPoint returns this
	 * array itself, so a caller that writes into it changes the node without raising
	 * updateInsertionPoint.
	 */
	private double insertionPoint[] = new double[3];
	/**
	 * Null until insertBlock or setOutSideBlockRef runs, and set back to null by deleteFromCad;
	 * most CAD calls here go through it.
	 */
	private IAcadBlockReference blockRef = null;
	/**
	 * Set only through setUpdateBRef; it asks updateInCad to call update() on the reference after
	 * all other property writes.
	 */
	private boolean updateBRef = false;
	/**
	 * Read only when inserting into model space, where it queues an xclip command. The corners are
	 * stored raw and converted only when the command string is built.
	 */
	private boolean xClip = false;
	private double xClipLowerLeft[] = new double[3];
	private double xClipUpperRight[] = new double[3];
	
	/**
	 * Dirty flags raised by the setters and consumed by updateInCad. Each is cleared only after
	 * its CAD write succeeds.
	 */
	private boolean updateInsertionPoint = false;
	private boolean updateRotation = false;
	private boolean updateXScale = false;
	private boolean updateYScale = false;
	private boolean updateZScale = false;
	private boolean updateXClip = false;
	private boolean updateBlock = false;
	private boolean update3DRotation = false;
	private String originalStyleName = null;
	private Vector3f blockRotation3D = null;
	/**
	 * When true, a model-space insert uses the reference passed to setOutSideBlockRef instead of
	 * creating a new one.
	 */
	private boolean usingOutSideBlock = false;
	/**
	 * Created on the first addNodeListener. Whether any listener is registered decides which
	 * branch handleModifiedNode takes.
	 */
	private Collection<IceNodeListener> listeners;

	public ICadBlockRefNode(CADPaintable iceEntity, String blockName,
			String blockPathFileName,
			Point3f insertionPoint, float rotation,
			float scaleX, float scaleY, float scaleZ) {
		super(iceEntity);
		if (insertionPoint != null) {
			this.insertionPoint[0] = insertionPoint.x;
			this.insertionPoint[1] = insertionPoint.y;
			this.insertionPoint[2] = insertionPoint.z;
		}
		this.rotation = rotation;
		this.scaleX = scaleX;
		// Near-zero scales are forced to a small positive value, and the sign is lost: 0 and
		// -0.00005 both become 0.0001. The setters use a larger threshold of 0.001.
		if (scaleX < .0001f && scaleX > -.0001f)
			this.scaleX = .0001f;
		this.scaleY = scaleY;
		if (scaleY < .0001f && scaleY > -.0001f)
			this.scaleY = .0001f;
		this.scaleZ = scaleZ;
		if (scaleZ < .0001f && scaleZ > -.0001f) 
			this.scaleZ = .0001f;
		// A null name leaves blockName null; otherwise a trailing ".dwg" is removed.
		if (blockName != null)
			this.blockName = getCADBlockName(blockName);
		this.blockPathFileName = blockPathFileName; 
	}
	
	public ICadBlockRefNode(CADPaintable iceEntity, String blockName,
			String blockPathFileName, Point3f insertionPoint, float rotation,
			float scaleX, float scaleY, float scaleZ, boolean xclip,
			Point3f xClipLowerLeft, Point3f xClipUpperRight ) {
		this(iceEntity, blockName, blockPathFileName, insertionPoint, rotation,
				scaleX, scaleY, scaleZ);
		this.xClip = xclip;
		// The corner points are dereferenced without a null check, so this constructor needs both
		// corners even when xclip is false.
		this.xClipLowerLeft[0] = xClipLowerLeft.x;
		this.xClipLowerLeft[1] = xClipLowerLeft.y;
		this.xClipLowerLeft[2] = xClipLowerLeft.z;
		
		this.xClipUpperRight[0] = xClipUpperRight.x;
		this.xClipUpperRight[1] = xClipUpperRight.y;
		this.xClipUpperRight[2] = xClipUpperRight.z;
	}

	@Override
	public void addToCad(Object parsedCadObject) {
		insertBlock(parsedCadObject);
	}

	@Override
	public void setLayer(String layerName) throws ComJniException {
		// Before the reference exists, the layer request is only logged and not kept, so it is not
		// applied at a later insert.
		if (blockRef != null)
			blockRef.setLayer(layerName);
		else
			logger.debug( " Error setLayer BlockRefNode, node is null");
	}
	
	/**  
	 * Though block reference information cannot be actually be edited, for public generated blocks, 
	 * the name of the block can change through a merge. for this reason, if we are commiting to cad, 
	 * delete and reinstall the block reference.
	 */	
	public void updateInCad(Object parsedCadObject){
		try {
			// Reinsertion runs first, so the property writes below go to the new reference.
			// insertBlock already uses the current fields, so those writes repeat values it has
			// just set.
			if (updateBlock) {
				removeFromIdMap();
				blockRef.delete();
				ICadTreeNode.incrementCadOpsCounter();
				blockRef.release();
				insertBlock(parsedCadObject);
				updateBlock = false;
			}
			// If any CAD call throws, the catch ends the method, and every flag not yet cleared
			// stays true, so the next call retries those steps.
			if (updateInsertionPoint) {
				Variant array = ConversionUtilities.getCadArray(insertionPoint);
				blockRef.setInsertionPoint(array);
				ICadTreeNode.incrementCadOpsCounter();
				updateInsertionPoint = false;
			}
			if (updateRotation) {
				blockRef.setRotation(rotation);
				ICadTreeNode.incrementCadOpsCounter();
				updateRotation = false;
			}
			if (update3DRotation) {
				update3DRotation = false;
			}
			if (updateXScale) {
				float unitScale = 1.0f;
				float cadScale = scaleX;
				// Scales go through ConversionUtilities.getCADFloat, except when isConvertable is
				// false; in that case the raw value is written.
				if (isConvertable()){
					cadScale = ConversionUtilities.getCADFloat(scaleX);
				}
				blockRef.setXScaleFactor(cadScale);
				ICadTreeNode.incrementCadOpsCounter();
				updateXScale = false;
			}
			if (updateYScale) {
				float unitScale = 1.0f;
				float cadScale = scaleY;
				if (isConvertable()){
					cadScale = ConversionUtilities.getCADFloat(scaleY);
				}				
				blockRef.setYScaleFactor(cadScale);
				ICadTreeNode.incrementCadOpsCounter();
				updateYScale = false;
			}
			if (updateZScale) {
				float unitScale = 1.0f;
				float cadScale = scaleZ;
				if (isConvertable()){
					cadScale = ConversionUtilities.getCADFloat(scaleZ);
				}
				blockRef.setZScaleFactor(cadScale);
				ICadTreeNode.incrementCadOpsCounter();
				updateZScale = false;
			}
			if (updateXClip) {
				// The xclip is not run here. The command string is queued on the root node and
				// keyed to this reference by its handle.
				String xClipString = compileMyXClipCommand(blockRef.getHandle());
				getRootNode().addXClipCommand(xClipString);
				updateXClip = false;
			}
			if (updateBRef) {
				// Runs after all property writes so that update() sees their final state.
				blockRef.update();
				ICadTreeNode.incrementCadOpsCounter();
				updateBRef = false;
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadBlockRefNode.java,220)[" + e.getClass() + "]: " + e.getMessage());
			logger.debug( " Error updating BlockRefNode, node: "+toString());
		}
	}

	private String compileMyXClipCommand(String handle) {
		//sample (handent "15") \n\n\n\n0,0,0\n10,10,0 
		double[] tempCADDoubles = new double[3];
		// Corners are cast to float, then converted with getCADFloat. The z values are converted,
		// but the command writes 0 for z.
		tempCADDoubles[0] = ConversionUtilities.getCADFloat((float)xClipLowerLeft[0]);
		tempCADDoubles[1] = ConversionUtilities.getCADFloat((float)xClipLowerLeft[1]);
		tempCADDoubles[2] = ConversionUtilities.getCADFloat((float)xClipLowerLeft[2]);
		double[] tempCADDoubles2 = new double[3];
		tempCADDoubles2[0] = ConversionUtilities.getCADFloat((float)xClipUpperRight[0]);
		tempCADDoubles2[1] = ConversionUtilities.getCADFloat((float)xClipUpperRight[1]);
		tempCADDoubles2[2] = ConversionUtilities.getCADFloat((float)xClipUpperRight[2]);
		// Layout: escape character, "_xclip", the handle wrapped in handent, four newlines, then
		// "llx,lly,0", a newline, "urx,ury,0 ". For example, with converted corners (0,0) and
		// (10,10), the string ends with "0.0,0.0,0\n10.0,10.0,0 ".
		String commandString = "\u001b_xclip (handent \"" + handle + "\") \n\n\n\n" +
		tempCADDoubles[0] + "," + tempCADDoubles[1] + ",0" + 
		"\n" + tempCADDoubles2[0] + "," + tempCADDoubles2[1] + ",0 ";
		return commandString;
	}

	public void deleteFromCad(Object obj) {
		try {
			// Children are processed before this node is unmapped and detached from its parent;
			// the CAD object is deleted after that.
			processChildNodes(obj);
			removeFromIdMap();
			removeFromParent();
			cadObjectId = -1;
			if (blockRef!= null)
				blockRef.delete();
			// The ops counter goes up even when there was no reference to delete.
			ICadTreeNode.incrementCadOpsCounter();
			if (blockRef != null){
				blockRef.release(); 
				blockRef = null;
			}
		}catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadBlockRefNode.java,259)[" + e.getClass() + "]: " + e.getMessage());
			logger.debug( " Error Deleting BlockRefNode, node: "+toString());
		}
	}
	
	protected String getCADBlockName(String blockName) {
		// The check is case-sensitive: "door.dwg" becomes "door", but "DOOR.DWG" is kept as it is.
		String result = blockName;
		if (result.endsWith(".dwg")) {
			result = result.substring(0, result.length()-4);
		}
		return result;
	}
	
	@Override
	public String toString() {
		Point3f ip = new Point3f((float)insertionPoint[0], (float)insertionPoint[1], (float)insertionPoint[2]); 
		// Only an EntityObject has an id to print; both forms otherwise show the same fields.
		if (iceEntity instanceof EntityObject) {
			return "ICadBlockRefNode "+cadObjectId +" ent: "+((EntityObject)iceEntity).getId() + " Ent class: "+iceEntity.getClass()+
				" Block Name: "+blockName + " ip: " + ip + " rotation: " + rotation + 
				" scales: " + scaleX +":"+ scaleY +":"+ scaleZ + " iceEntity Hash: "+iceEntity.hashCode();
		}else {
			return "ICadBlockRefNode "+cadObjectId +"  Ent class: "+iceEntity.getClass()+
				" Block Name: "+blockName + " ip: " + ip + " rotation: " + rotation + 
				" scales: " + scaleX +":"+ scaleY +":"+ scaleZ + " iceEntity Hash: "+iceEntity.hashCode();
		}
	}
	
	public void setInsertionPoint(Point3f ip) {
		Point3f currenPoint = new Point3f((float)insertionPoint[0], (float)insertionPoint[1], (float)insertionPoint[2]); 
		// Moves of 0.002 or less are ignored. For example, going from (0,0,0) to (0.001,0.001,0)
		// is a distance of about 0.0014, so no flag is set.
		if (currenPoint.distance(ip) > .002f) {
			updateInsertionPoint = true;
			this.insertionPoint[0] = ip.x;
			this.insertionPoint[1] = ip.y;
			this.insertionPoint[2] = ip.z;			
		}
	}
	
	public void setRotation(float rotation) {
		// For example, going from 1.0 to 1.0015 differs by 0.0015, which is within tolerance, so
		// no update is made.
		if (Math.abs(rotation - this.rotation) > .002f) {
			updateRotation = true;
			this.rotation = rotation;
		}		
	}
	
	public void setXScale(float scaleX) {
		// A near-zero scale is clamped to 0.001 before the comparison. If the constructor stored
		// 0.0001, passing 0 gives 0.001, a difference of 0.0009, which is at most 0.002, so no
		// flag is raised.
		if (scaleX < .001f && scaleX > -.001) {
			ICadHub.printDebug("Bref node setXScale: "+scaleX, logger);
			scaleX = .001f;
		}
		if (Math.abs(scaleX - this.scaleX) > .002f) {
			updateXScale = true;
			this.scaleX = scaleX;
		}		
	}
	
	public void setYScale(float scaleY) {
		if (scaleY < .001f && scaleY > -.001) {
			ICadHub.printDebug("Bref node setYScale: "+scaleY, logger);
			scaleY = .001f;
		}
		if (Math.abs(scaleY - this.scaleY) > .002f) {
			updateYScale = true;
			this.scaleY = scaleY;
		}		
	}
	
	public void setZScale(float scaleZ) {
		if (scaleZ < .001f && scaleZ > -.001) {
			ICadHub.printDebug("Bref node setZScale: "+scaleZ, logger);
			scaleZ = .001f;
		}
		if (Math.abs(scaleZ - this.scaleZ) > .002f) {
			updateZScale = true;
			this.scaleZ = scaleZ;
		}
	}

	public String getBlockPathFileName() {
		return blockPathFileName;
	}

	public double[] getInsertionPoint() {
		return insertionPoint;
	}

	public float getRotation() {
		return rotation;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getScaleZ() {
		return scaleZ;
	}

	@Override
	public void toggleSelect() {
		super.toggleSelect();
		// Runs after super.toggleSelect, so the CAD highlight follows the new selected state.
		if (blockRef != null) {
			try {
				blockRef.highlight(selected);
			} catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(ICadBlockRefNode.java,391)[" + e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**  
	 * Though block reference information cannot be actually be edited, for public generated blocks, 
	 * the name of the block can change through a merge. for this reason perform the update within
	 * the same transaction
	 */	
	public void setBlockName(String blockName) {
		String name = getCADBlockName(blockName);
		// The name is compared without regard to case after ".dwg" is removed, so "Door.dwg"
		// against a stored "door" is not a change. A null argument throws in getCADBlockName.
		if (!name.equalsIgnoreCase(this.blockName)) {
			updateBlock = true;
			this.blockName = name;
		}
	}
	
	/**  
	 * Though block reference information cannot be actually be edited, for public generated blocks, 
	 * the name of the blockPathFileName can change through a merge. for this reason perform the update within
	 * the same transaction
	 */	
	public void setBlockPathFileName(String blockPathFileName) {
		// A null argument throws here. A null stored path compares unequal, so the first real path
		// always raises updateBlock.
		if (!blockPathFileName.equalsIgnoreCase(this.blockPathFileName)) {
			updateBlock = true;
			this.blockPathFileName = blockPathFileName;
		}
	}
	
	private boolean isConvertable(){
		boolean convertable = true;
		ICadTreeNode parent = this.getParent();
		// Scales skip unit conversion when the parent is a block definition with exactly this
		// block name; the comparison is case-sensitive.
		if (parent instanceof ICadBlockNode && ((ICadBlockNode)parent).getBlockName().equals(blockName)){
			convertable = false;
		}
		return convertable;
	}

	/**  
	 * We sometimes pass in a block reference that ALREADY EXISTS on the CAD drawing, for this reason, 
	 * insertBlock will not insert a new reference. 
	 * @param bRef
	 */	
	public void setOutSideBlockRef(IAcadBlockReference bRef) {
		// insertBlock then keeps this reference in its first model-space attempt. The fallback
		// attempt and the block-definition branch still insert a new one.
		blockRef = bRef;
		usingOutSideBlock = true;
	}
	
	private void insertBlock(Object parsedCadObject) {
		try {
			// Only IAcadModelSpace and AcadBlock targets are handled; any other object leaves
			// blockRef as it was.
			Variant array = ConversionUtilities.getCadArray(insertionPoint);
			if (parsedCadObject instanceof IAcadModelSpace) {
				IAcadModelSpace modelSpace = (IAcadModelSpace)parsedCadObject;
				try {
					float unitScale = 1.0f;
					float cadScaleX = scaleX;
					float cadScaleY = scaleY;
					float cadScaleZ = scaleZ;
					if (isConvertable()){
						cadScaleX = ConversionUtilities.getCADFloat(scaleX);
						cadScaleY = ConversionUtilities.getCADFloat(scaleY);
						cadScaleZ = ConversionUtilities.getCADFloat(scaleZ);
					}
					if (!usingOutSideBlock) {
						blockRef = modelSpace.insertBlock(array,blockName, cadScaleX,
								cadScaleY, cadScaleZ, rotation);
					}
					rotateBlock3D(blockRef);
					ICadTreeNode.incrementCadOpsCounter();
					// The object id is read before XData is set and before addToIdMap, so the map
					// entry is made once cadObjectId holds the new id.
					cadObjectId = blockRef.getObjectID();
					ICadTreeNode.incrementCadOpsCounter();
					// Tags the reference with XData built from the entity's hash code, so the CAD
					// object can be matched to its entity.
					ICadDocumentController.setXData(blockRef , "Ice_Bref_"+iceEntity.hashCode() );
					ICadTreeNode.incrementCadOpsCounter();
					addToIdMap();
				} catch (ComJniException comEx) {
					// This branch is reached when the block-name insert or a later call in that
					// try throws ComJniException. It inserts by blockPathFileName and repeats the
					// same steps.
					try {
						ICadHub.printDebug(
						"ICadBRefNode block not found in ACad database, loading block "+blockPathFileName
						, logger);
						float unitScale = 1.0f;
						float cadScaleX = scaleX;
						float cadScaleY = scaleY;
						float cadScaleZ = scaleZ;
						if (isConvertable()){
							cadScaleX = ConversionUtilities.getCADFloat(scaleX);
							cadScaleY = ConversionUtilities.getCADFloat(scaleY);
							cadScaleZ = ConversionUtilities.getCADFloat(scaleZ);
						}
						blockRef = modelSpace.insertBlock(array, 
								blockPathFileName, cadScaleX,
								cadScaleY, cadScaleZ, rotation);
						ICadTreeNode.incrementCadOpsCounter();
						rotateBlock3D(blockRef);
						cadObjectId = blockRef.getObjectID();
						ICadTreeNode.incrementCadOpsCounter();
						ICadDocumentController.setXData(blockRef , "Ice_Bref_"+iceEntity.hashCode() );
						ICadTreeNode.incrementCadOpsCounter();
						addToIdMap();
					} catch (ComJniException e) {
						logger.debug( " Error adding BlockRefNode to ModelSpace, node: "+toString());
					}
				}
				// The xclip is queued only for model-space inserts, and it runs even if both
				// insert attempts failed. The block-definition branch never queues it.
				if (xClip) {
					String xClipString = compileMyXClipCommand(blockRef.getHandle());
					getRootNode().addXClipCommand(xClipString);
				}
			}else if (parsedCadObject instanceof AcadBlock) {
				// Same two-step insert as the model-space branch, but without outside-reference
				// support and without the xclip.
				AcadBlock acadBlock = (AcadBlock)parsedCadObject;
				try {
					float unitScale = 1.0f;
					float cadScaleX = scaleX;
					float cadScaleY = scaleY;
					float cadScaleZ = scaleZ;
					if (isConvertable()){
						cadScaleX = ConversionUtilities.getCADFloat(scaleX);
						cadScaleY = ConversionUtilities.getCADFloat(scaleY);
						cadScaleZ = ConversionUtilities.getCADFloat(scaleZ);
					}
					blockRef = acadBlock.insertBlock(array, blockName, cadScaleX,
							cadScaleY, cadScaleZ, rotation);
					ICadTreeNode.incrementCadOpsCounter();
					rotateBlock3D(blockRef);
					cadObjectId = blockRef.getObjectID();
					ICadTreeNode.incrementCadOpsCounter();
					ICadDocumentController.setXData(blockRef , "Ice_Bref_"+iceEntity.hashCode() );
					ICadTreeNode.incrementCadOpsCounter();
					addToIdMap();
				} catch (ComJniException comEx) {
					try {
						float unitScale = 1.0f;
						float cadScaleX = scaleX;
						float cadScaleY = scaleY;
						float cadScaleZ = scaleZ;
						if (isConvertable()){
							cadScaleX = ConversionUtilities.getCADFloat(scaleX);
							cadScaleY = ConversionUtilities.getCADFloat(scaleY);
							cadScaleZ = ConversionUtilities.getCADFloat(scaleZ);
						}
						blockRef = acadBlock.insertBlock(array, blockPathFileName, cadScaleX,
								cadScaleY, cadScaleZ, rotation);
						ICadTreeNode.incrementCadOpsCounter();
						rotateBlock3D(blockRef);
						cadObjectId = blockRef.getObjectID();
						ICadTreeNode.incrementCadOpsCounter();
						ICadDocumentController.setXData(blockRef , "Ice_Bref_"+iceEntity.hashCode() );
						ICadTreeNode.incrementCadOpsCounter();
						addToIdMap();
					} catch (ComJniException e) {
						logger.debug( " Error adding BlockRefNode to Block, node: "+toString());
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadBlockRefNode.java,615)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void rotateBlock3D(IAcadBlockReference bRef) {
		// Without a 3D rotation set, this does nothing. Otherwise it makes three rotations through
		// the insertion point, in order, about axes parallel to x, y and z. Each axis is given by
		// a second point 5 units along that axis. The order matters because the rotations do not
		// commute.
		if (blockRotation3D != null) {
			try {
				Variant array1 = ConversionUtilities.getCadArray(insertionPoint);//the point to revolve around
				double[] axisPoint2 = new double[3];
				axisPoint2[0] = insertionPoint[0] + 5;
				axisPoint2[1] = insertionPoint[1];
				axisPoint2[2] = insertionPoint[2]; 
				Variant array2 = ConversionUtilities.getCadArray(axisPoint2);//second point on the x rotation axis
				// Vector components are passed to rotate3D unchanged as angles.
				double angle = blockRotation3D.x;
				bRef.rotate3D(array1, array2, angle);
				Variant array21 = ConversionUtilities.getCadArray(insertionPoint);//the point to revolve around
				double[] axisPoint3 = new double[3];
				axisPoint3[0] = insertionPoint[0];
				axisPoint3[1] = insertionPoint[1] + 5;
				axisPoint3[2] = insertionPoint[2]; 
				Variant array3 = ConversionUtilities.getCadArray(axisPoint3);//second point on the y rotation axis
				angle = blockRotation3D.y;
				bRef.rotate3D(array21, array3, angle);
				Variant array41 = ConversionUtilities.getCadArray(insertionPoint);//the point to revolve around
				double[] axisPoint4 = new double[3];
				axisPoint4[0] = insertionPoint[0];
				axisPoint4[1] = insertionPoint[1];
				axisPoint4[2] = insertionPoint[2] + 5;
				Variant array4 = ConversionUtilities.getCadArray(axisPoint4);//second point on the z rotation axis
				angle = blockRotation3D.z;
				bRef.rotate3D(array41, array4, angle);
			} catch (ComJniException e) {
				logger.debug( " Error rotating BlockRefNode to Block, node: "+toString());
			}
		}
	}

	@Override
	public boolean updateNode(ICadTreeNode node) {
		// Copies go through the setters, so only changes beyond tolerance raise flags. The xclip
		// corners and the 3D rotation are not copied.
		if (node instanceof ICadBlockRefNode) {
			ICadBlockRefNode newNode = (ICadBlockRefNode) node;
			double[] newInsertPoint= newNode.getInsertionPoint();
			setInsertionPoint(new Point3f((float)newInsertPoint[0], (float)newInsertPoint[1], (float)newInsertPoint[2]));
			setBlockName(newNode.getBlockName());
			setBlockPathFileName(newNode.getBlockPathFileName());
			setRotation(newNode.getRotation());
			setXScale(newNode.getScaleX());
			setYScale(newNode.getScaleY());
			setZScale(newNode.getScaleZ());
			return true;
		}
		ICadHub.printDebug("ICadMTextNode can't update with the node of class "+node.getClass(), logger);
		return false;
	}

	public String getBlockName() {
		return blockName;
	}
	
	/**
	 * Sets the flag directly, with no comparison. Passing false cancels a pending update().
	 */
	public void setUpdateBRef(boolean update) {
		this.updateBRef = update;
	}

	public void setXClipLowerLeft(Point3f lowerLeft) {
		Point3f currenPoint = new Point3f((float)xClipLowerLeft[0], (float)xClipLowerLeft[1], (float)xClipLowerLeft[2]); 
		// Uses the same 0.002 tolerance as the insertion point. Either corner alone raises
		// updateXClip.
		if (currenPoint.distance(lowerLeft) > .002f) {
			updateXClip = true;
			xClipLowerLeft[0] = lowerLeft.x;
			xClipLowerLeft[1] = lowerLeft.y;
			xClipLowerLeft[2] = lowerLeft.z;
		}
	}
	
	public void setXClipUpperRight(Point3f upperRight) {
		Point3f currentPoint = new Point3f((float)xClipUpperRight[0], (float)xClipUpperRight[1], (float)xClipUpperRight[2]); 
		if (currentPoint.distance(upperRight) > .002f) {
			updateXClip = true;
			xClipUpperRight[0] = upperRight.x;
			xClipUpperRight[1] = upperRight.y;
			xClipUpperRight[2] = upperRight.z;			
		}
	}
	
	public String getHandle(){
		// Returns null before insertion or when CAD reports an error.
		if (blockRef!= null){
			try {
				return blockRef.getHandle();
			} catch (ComJniException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public Point3f getCadInsertionPoint(){
		try {
			// Only ComJniException is caught; with no reference, this throws NullPointerException.
			return ConversionUtilities.getIcePoint(blockRef.getInsertionPoint());
		} catch (ComJniException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public double getCadRotation(){
		try {
			return blockRef.getRotation();
		} catch (ComJniException e) {
			e.printStackTrace();
		}
		// -1 on failure can be mistaken for a real rotation, and refreshValuesFromCadEntity stores
		// it as is.
		return -1;
	}
	
	public double getCadXScaleFactor(){
		try {
			return blockRef.getXScaleFactor();
		} catch (ComJniException e) {
			e.printStackTrace();
		}
		// Falls back to 1, the neutral scale, when CAD reports an error.
		return 1;
	}

	/**
	 * The insertion point and rotation are copied from CAD into the node, but the scales go the
	 * other way: the node's stored scales are written back to CAD. If the point read fails, pt is
	 * null, the dereference throws, and nothing is changed.
	 */
	public void refreshValuesFromCadEntity() {
		try {
			Point3f pt = getCadInsertionPoint();
			insertionPoint[0] = pt.x;
			insertionPoint[1] = pt.y;
			insertionPoint[2] = pt.z;
			rotation = (float)getCadRotation();
			
			float unitScale = 1.0f;
			float cadScaleX = scaleX;
			float cadScaleY = scaleY;
			float cadScaleZ = scaleZ;
			if (isConvertable()){
				cadScaleX = ConversionUtilities.getCADFloat(scaleX);
				cadScaleY = ConversionUtilities.getCADFloat(scaleY);
				cadScaleZ = ConversionUtilities.getCADFloat(scaleZ);
			}
			blockRef.setXScaleFactor(cadScaleX);
			blockRef.setYScaleFactor(cadScaleY);
			blockRef.setZScaleFactor(cadScaleZ);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadBlockRefNode.java,784)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}		
	}

	public void addNodeListener(IceNodeListener listener) {
		// Duplicates are not checked, so adding a listener twice notifies it twice.
		if (listeners == null) listeners = new ArrayList<IceNodeListener>();
		listeners.add(listener);
	}
	
	/**  
	 * We don't just update the node into ice, we actually move the wall, glass 
	 * or electrical to match the bref location.  this is not full editing, just closure to edits from CAD.
	 * @param adl the document listener this node resides in.
	 * @param eventType the kind of modification event.
	 */	
	public boolean handleModifiedNode( ICadIceDocumentListener adl, int eventType) {
		// Any registered listener takes over: this method then only reports moves and returns
		// false. Otherwise the entity itself is moved, and the method returns true.
		super.handleModifiedNode(adl, eventType);
		if (listeners != null) {
			if (eventType == 1) {
				try {
					Point3f iceBRefIP = new Point3f((float)insertionPoint[0], (float)insertionPoint[1], (float)insertionPoint[2]);
					Point3f cadBRefIP = ConversionUtilities.getIcePoint(blockRef.getInsertionPoint());
					// This uses a looser 0.1 tolerance than the setters' 0.002. Listeners get the
					// old stored point and the new CAD point. Stored fields are not updated, so
					// later events compare against the same old point.
					boolean sameIP = MathUtilities.isSamePoint(iceBRefIP, cadBRefIP, .1f);
					if (!sameIP) {
						for (IceNodeListener nodeListener : listeners) {
							nodeListener.nodeMoved(iceBRefIP, cadBRefIP);
						}
					}
				} catch (ComJniException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		try {
			Solution solution = adl.getSolution(); 
			Point3f basePoint= getCadInsertionPoint();
			float rotation = (float)getCadRotation();
			CADPaintable iceEntity = getIceEntity();

			// Stored scales are written back to CAD. This undoes any scaling done in CAD, and only
			// position and rotation carry over to the entity.
			float unitScale = 1.0f;
			float cadScaleX = scaleX;
			float cadScaleY = scaleY;
			float cadScaleZ = scaleZ;
			if (isConvertable()){
				cadScaleX = ConversionUtilities.getCADFloat(scaleX);
				cadScaleY = ConversionUtilities.getCADFloat(scaleY);
				cadScaleZ = ConversionUtilities.getCADFloat(scaleZ);
			}
			blockRef.setXScaleFactor(cadScaleX);
			blockRef.setYScaleFactor(cadScaleY);
			blockRef.setZScaleFactor(cadScaleZ);
			boolean rotateMoveThere = false;
			// These types are only moved, without rotation: their geometric center is moved onto
			// the block's insertion point.
			if (iceEntity instanceof AbstractWallSegment||iceEntity instanceof ArchSegment
				|| iceEntity instanceof GenericCutout
				|| iceEntity instanceof GenericElectricalBox
				|| iceEntity instanceof BasicElectricalReceptacle) {
				rotateMoveThere = true;
			}
			if (rotateMoveThere) {
				TransformableEntity obj = (TransformableEntity)iceEntity;
				obj.setSelected(true);
				Point3f moveFrom = obj.getGeometricCenterPointWorld();
				Point3f moveTo = basePoint;
				CommandModuleWork.moveCommandDoAction(solution, moveFrom, moveTo, null, null);
				solution.unSelectAll();
			}else if (iceEntity instanceof FloorStartLocation) {
				TransformableEntity obj = (TransformableEntity)iceEntity;
				Point3f moveFrom = basePoint;
				Point3f moveTo = obj.getGeometricCenterPointWorld();
				solution.unSelectAll();
				obj.setSelected(true);
				// The rotation delta is the target world rotation minus the normalized current
				// one; for example, a target of 1.5 and a current value of 0.5 rotate by 1.0. The
				// rotation pivots on transformFields.worldPoint.
				TransformableEntity.TransformFields transformFields = obj.getTransformFieldsToMatchBlock(rotation, basePoint);
				float currentRotation = obj.getRotationWorldSpace(); 
				currentRotation = MathUtilities.normalizeRotation(currentRotation);
				currentRotation = transformFields.worldRotation - currentRotation;						
				CommandModuleWork.rotateCommandDoAction(solution, transformFields.worldPoint, currentRotation);
				// The arguments are passed in swapped order, so the move goes from the entity's
				// center, taken before rotating, to the block's insertion point.
				CommandModuleWork.moveCommandDoAction( solution, moveTo, moveFrom, null, null); 
			}else if (iceEntity instanceof TransformableEntity) {
				TransformableEntity obj = (TransformableEntity)iceEntity;
				Point3f moveFrom = obj.getBasePointWorldSpace();				
				Point3f moveTo = basePoint;
				float bRotation = rotation;
				solution.unSelectAll();
				obj.setSelected(true);
				TransformableEntity.TransformFields transformFields = obj.getTransformFieldsToMatchBlock(bRotation, moveTo);
				float currentRotation = obj.getRotationWorldSpace(); 
				currentRotation = MathUtilities.normalizeRotation(currentRotation);
				currentRotation = transformFields.worldRotation - currentRotation;		
				// BasicOverhead entities are moved but not rotated.
				if (!(iceEntity instanceof BasicOverhead)) {
					CommandModuleWork.rotateCommandDoAction(solution, moveFrom, currentRotation);
				}
				solution.unSelectAll();
				obj.setSelected(true);
				//TODO until doors and windows are seen as their own type, the z co-ordinate should not change.
				if (!MathUtilities.isSameFloat(moveFrom.z, moveTo.z, .001f)) {
					moveFrom.z = moveTo.z;
				}
				CommandModuleWork.moveCommandDoAction(solution, moveFrom, moveTo, null, null);
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadBlockRefNode.java,903)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		// Returns true even when an exception stopped the move partway.
		return true;
	}

	public Vector3f getBlockRotation3D() {
		return blockRotation3D;
	}

	/**
	 * Null is ignored, so a 3D rotation cannot be cleared. The vector is kept by reference. It
	 * reaches CAD only through rotateBlock3D, which runs only when the reference is inserted.
	 */
	public void setBlockRotation3D(Vector3f blockRotation) {
		if (blockRotation != null ){
			if (!blockRotation.equals(this.blockRotation3D)) {
				update3DRotation = true;
				this.blockRotation3D = blockRotation;
			}
		}
	}
	
	
	
}
