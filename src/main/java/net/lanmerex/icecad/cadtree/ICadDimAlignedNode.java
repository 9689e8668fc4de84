/*
 * Mirrors one aligned dimension between the in-memory node tree and a CAD model space or block
 * through the COM bridge. addToCad either reuses a hidden entity that belongs to the same owner
 * from the static dimRecycler, or creates a new one. It then records the object id and registers
 * the node in the id map. deleteFromCad hides the entity and parks the node back in the recycler,
 * while purgeDims really deletes parked entities. The setters only record real changes and set
 * dirty flags, and updateInCad later sends the flagged point and visibility values to the entity
 * and clears the flags.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadDimAligned;
import jcw.AutoCAD.AcadDimStyle;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

public class ICadDimAlignedNode extends ICadTreeNode
{
	private static Logger logger = Logger.getLogger(ICadDimAlignedNode.class);
	/**
	 * The extension line points and the text position, each stored as x, y, z in a three-element
	 * array that getCadArray converts for the COM calls.
	 */
	private double [] extLine1Point;
	private double [] extLine2Point;
	private double [] clickedPoint;
	private float rotation;
	private boolean visible;
	/**
	 * Dirty flags are set by the setters only when a value really changes, and updateInCad clears
	 * them.
	 */
	private boolean updateExt1;
	private boolean updateExt2;
	private boolean updateClicked;
	private boolean updateRotaiton;
	private boolean updateVisible;
	/**
	 * The live CAD entity; null until addToCad succeeds, and handed over to the next node that
	 * reuses this one from the recycler.
	 */
	private AcadDimAligned cadDim;
	/**
	 * Object id of the model space or block this node was added to; findRecycled matches on it so
	 * an entity is only reused under the same owner.
	 */
	private long recycleOwnerId;
	
	private ElevationEntity elevation;

	private IceDimension iceDim;
	
	/**
	 * Created lazily by addNodeListener; while it stays null, handleModifiedNode asks for a
	 * document reload instead of notifying anyone.
	 */
	private Collection<IceNodeListener> listeners;
	/**
	 * Read only in addToCad, so enableMetricMode must be called before adding for the metric
	 * settings to reach the entity.
	 */
	private boolean enableMetric;
	
	////////////////////
	// STATICS!!!!!
	////////////////////
	private static ArrayList<ICadDimAlignedNode> dimRecycler = new ArrayList<ICadDimAlignedNode>(10000);
	/**
	 * Public and static: while true, the next new model-space dimension checks its style, and
	 * addToCad sets this false after that single check whatever the style name was.
	 */
	public static boolean defineStyle = true;
	
	/**
	 * Copies the float coordinates into double arrays; both constructors start with no entity and
	 * all dirty flags false, and this one leaves rotation at 0.
	 */
	public ICadDimAlignedNode(CADPaintable entity, Point3f extLine1, Point3f extLine2, Point3f clicked)
	{
		super(entity);
		
		extLine1Point = new double[3];
		extLine2Point = new double[3];
		clickedPoint = new double[3];
		visible = true;
		updateExt1 = false;
		updateExt2 = false;
		updateClicked = false;
		updateRotaiton = false;
		updateVisible = false;
		cadDim = null;
		elevation = null;
		iceDim = null;
		enableMetric = false;
		
		extLine1Point[0] = extLine1.x;
		extLine1Point[1] = extLine1.y;
		extLine1Point[2] = extLine1.z;
		
		extLine2Point[0] = extLine2.x;
		extLine2Point[1] = extLine2.y;
		extLine2Point[2] = extLine2.z;
		
		clickedPoint[0] = clicked.x;
		clickedPoint[1] = clicked.y;
		clickedPoint[2] = clicked.z;
	}

	/**
	 * Same as the other constructor, but also stores the linked dimension and the initial
	 * rotation.
	 */
	public ICadDimAlignedNode(CADPaintable entity, IceDimension iceDim, Point3f extLine1, Point3f extLine2, Point3f clicked, float rotation)
	{
		super(entity);
		
		extLine1Point = new double[3];
		extLine2Point = new double[3];
		clickedPoint = new double[3];
		visible = true;
		updateExt1 = false;
		updateExt2 = false;
		updateClicked = false;
		updateRotaiton = false;
		updateVisible = false;
		cadDim = null;
		elevation = null;
		enableMetric = false;
		
		extLine1Point[0] = extLine1.x;
		extLine1Point[1] = extLine1.y;
		extLine1Point[2] = extLine1.z;
		
		extLine2Point[0] = extLine2.x;
		extLine2Point[1] = extLine2.y;
		extLine2Point[2] = extLine2.z;
		
		clickedPoint[0] = clicked.x;
		clickedPoint[1] = clicked.y;
		clickedPoint[2] = clicked.z;
		
		this.iceDim = iceDim;
		
		this.rotation = rotation;
	}
	
	//Methods

	@Override
	public void addToCad(Object parent)
	{
		// Model-space path: reuse first, and fall back to creating a new entity. A parent that is
		// neither model space nor block leaves the node with no entity and not in the id map.
		if (parent instanceof IAcadModelSpace)
		{
			IAcadModelSpace ms = (IAcadModelSpace)parent;
			
			try
			{
				Variant extLine1V = ConversionUtilities.getCadArray(extLine1Point);
				Variant extLine2V = ConversionUtilities.getCadArray(extLine2Point);
				Variant clickedV = ConversionUtilities.getCadArray(clickedPoint);
				
				boolean addNew = false; 
				// Takes the most recently recycled node from this model space and moves its entity and
				// object id over to this node. The recycled node leaves the list even if reuse then fails.
				long ownerId = ms.getObjectID();
				// Searches from the end, so the node deleted most recently under this owner is
				// reused first.
				int recycled = findRecycled(ownerId);
				if (recycled != -1)
				{
					try
					{
						ICadDimAlignedNode rdim = dimRecycler.remove(recycled);
						cadDim = rdim.cadDim;
						// The reused entity keeps its object id, so this node takes over the
						// recycled node's id before it registers in the id map.
						cadObjectId = rdim.getCadObjectId();
						cadDim.setExtLine1Point(extLine1V);
						ICadTreeNode.incrementCadOpsCounter();
						
						cadDim.setExtLine2Point(extLine2V);
						ICadTreeNode.incrementCadOpsCounter();
						
						cadDim.setTextPosition(clickedV);
						ICadTreeNode.incrementCadOpsCounter();
						
						// Recycled entities were hidden by deleteFromCad, so reuse must show them
						// again.
						cadDim.setVisible(true);
						
						if (this.enableMetric == true)
						{
							setMetricValues(cadDim);
						}
						
						ICadTreeNode.incrementCadOpsCounter();
					}
					catch (Exception  e)
					{
						System.out.println("Automatically Generated Exception Log(ICadDimAlignedNode.java,181)[" + e.getClass() + "]: " + e.getMessage());
						logger.error(" Error adding RECYCLED DimAlignedNode to Model Space, node: " + this.toString());
						addNew = true;
					}
				}
				else
				{
					addNew = true;
				}
			
				if (addNew)
				{
					// Creation path, taken when nothing was recycled for this owner or when reuse
					// threw.
					cadDim  =  ms.addDimAligned(extLine1V, extLine2V, clickedV);
					ICadTreeNode.incrementCadOpsCounter();
					
					cadObjectId = cadDim.getObjectID();
					ICadTreeNode.incrementCadOpsCounter();
					
					ICadDocumentController.setXData(cadDim, "Ice_Dim");
					ICadTreeNode.incrementCadOpsCounter();
					
					// Only when the new entity's style name is Standard (case ignored) are the
					// sizes below applied and saved as the active style IceDims.
					if (defineStyle)
					{
						
						String styleName = cadDim.getStyleName();
						System.err.println("Style Name: " + styleName);
						
						if (styleName.equalsIgnoreCase("Standard"))
						{
							cadDim.setTextHeight(0.18d);
							ICadTreeNode.incrementCadOpsCounter();
							
							cadDim.setArrowheadSize(0.16d);
							
							cadDim.setScaleFactor(20d);
							ICadTreeNode.incrementCadOpsCounter();
							
							cadDim.setExtensionLineColor(1);
							
							cadDim.setUnitsFormat(4);
							cadDim.setTextInsideAlign(false);
							cadDim.setTextOutsideAlign(false);
							
							ICadTreeNode.incrementCadOpsCounter();
							
							// Save these settings as the active dimension style.
							AcadDimStyle style = getRootNode().getCadDocument().getDimStyles().add("IceDims");
							// The settings above are applied to the entity first so that copying
							// from it carries them into the new style.
							style.copyFrom(cadDim);
							
							getRootNode().getCadDocument().setActiveDimStyle(style);
						}
						
						defineStyle = false;
					}
					
					if (enableMetric == true)
					{
						setMetricValues(cadDim);
					}

					cadDim.setTextMovement(0);
					ICadTreeNode.incrementCadOpsCounter();
				}
				
				// Recorded only after reuse or creation has completed, so a failure earlier in the
				// try keeps the old owner id and adds no id map entry.
				recycleOwnerId = ownerId;
				this.addToIdMap();
			}
			catch (Exception  e)
			{
				System.out.println("Automatically Generated Exception Log(ICadDimAlignedNode.java,181)[" + e.getClass() + "]: " + e.getMessage());
				logger.debug(" Error adding DimAlignedNode to Model Space, node: " + this.toString());
			}
		}
		
		// Block path: the same reuse-or-create steps, but without the fallback, the style setup or
		// the text movement setting. A failing reuse lands in the outer catch and the node stays
		// out of the id map.
		if (parent instanceof AcadBlock)
		{
			AcadBlock block = (AcadBlock)parent;
			
			try
			{
				Variant extLine1V = ConversionUtilities.getCadArray(extLine1Point);
				Variant extLine2V = ConversionUtilities.getCadArray(extLine2Point);
				Variant clickedV = ConversionUtilities.getCadArray(clickedPoint);
				
				long ownerId = block.getObjectID();
				int recycled = findRecycled(ownerId);
				if (recycled != -1)
				{
					ICadDimAlignedNode rdim = dimRecycler.remove(recycled);
					cadDim = rdim.cadDim;
					cadObjectId = rdim.getCadObjectId();
					cadDim.setExtLine1Point(extLine1V);
					ICadTreeNode.incrementCadOpsCounter();
					
					cadDim.setExtLine2Point(extLine2V);
					ICadTreeNode.incrementCadOpsCounter();
					
					cadDim.setTextPosition(clickedV);
					ICadTreeNode.incrementCadOpsCounter();
					
					cadDim.setVisible(true);
					
					if (enableMetric == true)
					{
						setMetricValues(cadDim);
					}
					
					ICadTreeNode.incrementCadOpsCounter();
				}
				else
				{
					cadDim  =  block.addDimAligned(extLine1V, extLine2V, clickedV);
					ICadTreeNode.incrementCadOpsCounter();
					
					cadObjectId = cadDim.getObjectID();
					ICadTreeNode.incrementCadOpsCounter();
					
					ICadDocumentController.setXData(cadDim, "Ice_Dim");
					
					if (enableMetric == true)
					{
						setMetricValues(cadDim);
					}
					
					ICadTreeNode.incrementCadOpsCounter();
				}
				
				recycleOwnerId = ownerId;
				this.addToIdMap();
			}
			catch (Exception  e)
			{
				System.out.println("Automatically Generated Exception Log(ICadDimAlignedNode.java,245)[" + e.getClass() + "]: " + e.getMessage());
				logger.debug(" Error adding DimAlignedNode to Block, node: " + this.toString());
			}
		}		
	}

	@Override
	public void deleteFromCad(Object parent)
	{
		try
		{
			// The entity is hidden, not deleted, and the node is parked with its entity and owner
			// id for a later addToCad under the same owner; purgeDims is what deletes it.
			this.processChildNodes(parent);
			this.removeFromIdMap();
			this.removeFromParent();
			
			cadDim.setVisible(false);
			ICadTreeNode.incrementCadOpsCounter();

			dimRecycler.add(this);
		}
		catch (Exception  e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDimAlignedNode.java,267)[" + e.getClass() + "]: " + e.getMessage());
			logger.debug(" Error deleting DimAlignedNode, node: " + this.toString());
		}		
	}

	@Override
	public void setLayer(String layerName) throws ComJniException
	{
		if (cadDim != null)
		{
			cadDim.setLayer(layerName);
		}
		else
		{
			logger.debug(" Error setLayer ICadDimAlignedNode, node is null");
		}		
	}
	
	@Override
	public void updateInCad(Object parent)
	{
		try
		{
			// Each flag is cleared before its COM call, so a value whose call throws is not sent
			// again. A throw also skips the later flagged values, which stay flagged for the next
			// update.
			if (this.updateExt1 == true)
			{
				updateExt1 = false;
				Variant extLine1V = ConversionUtilities.getCadArray(extLine1Point);
				cadDim.setExtLine1Point(extLine1V);
				ICadTreeNode.incrementCadOpsCounter();
			}
			
			if (this.updateExt2 == true)
			{
				updateExt2 = false;
				Variant extLine2V = ConversionUtilities.getCadArray(extLine2Point);
				cadDim.setExtLine2Point(extLine2V);
				ICadTreeNode.incrementCadOpsCounter();	
			}
			
			if (this.updateClicked == true)
			{
				updateClicked = false;
				Variant clickedV = ConversionUtilities.getCadArray(clickedPoint);
				cadDim.setTextPosition(clickedV);
				ICadTreeNode.incrementCadOpsCounter();
			}		
			
			if (this.updateRotaiton == true)
			{
				updateRotaiton = false;
			}	
			
			if (this.updateVisible == true)
			{
				updateVisible = false;
				
				cadDim.setVisible(visible);
				ICadTreeNode.incrementCadOpsCounter();
			}					
			
		}
		catch (Exception  e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDimAlignedNode.java,337)[" + e.getClass() + "]: " + e.getMessage());
			logger.debug(" Error updating DimAlignedNode, node: " + this.toString());
		}		
	}
	
	@Override
	public boolean updateNode(ICadTreeNode cadTreeNode)
	{
		// Accepts only another aligned dimension node and copies none of its values.
		if (cadTreeNode instanceof ICadDimAlignedNode)
		{
			return true;
		}
		
		logger.debug("ICadDimAlignedNode can't update with the node of class " + cadTreeNode.getClass());
		return false;
	}
	
	public void setExt1Point(Point3f pt)
	{
		Point3f myPt = new Point3f((float)extLine1Point[0], (float)extLine1Point[1], (float)extLine1Point[2]);
		// A move of 0.002 or less is ignored. Going from (0,0,0) to (0.001,0.001,0) is about
		// 0.0014 and sets no flag, while going to (0.003,0,0) stores the point and flags it.
		if (pt.distance(myPt) > 0.002f)
		{
			updateExt1 = true;
			extLine1Point[0] = pt.x;
			extLine1Point[1] = pt.y;
			extLine1Point[2] = pt.z;
		}
	}
	
	public void setExt2Point(Point3f pt)
	{
		Point3f myPt = new Point3f((float)extLine2Point[0], (float)extLine2Point[1], (float)extLine2Point[2]);
		if (pt.distance(myPt) > 0.002f)
		{
			updateExt2 = true;
			extLine2Point[0] = pt.x;
			extLine2Point[1] = pt.y;
			extLine2Point[2] = pt.z;
		}
	}
	
	public void setClickedPoint(Point3f pt)
	{
		Point3f myPt = new Point3f((float)clickedPoint[0], (float)clickedPoint[1], (float)clickedPoint[2]);
		if (pt.distance(myPt) > 0.002f)
		{
			updateClicked = true;
			clickedPoint[0] = pt.x;
			clickedPoint[1] = pt.y;
			clickedPoint[2] = pt.z;
		}
	}	
	
	public void setRotation(float rot)
	{
		// Uses the same 0.002 tolerance as the points, through isSameFloat.
		if (!MathUtilities.isSameFloat(this.rotation, rot, 0.002f))
		{
			updateRotaiton = true;
			this.rotation = rot;
		}
	}	
	
	public void setVisible(boolean vis)
	{
		// Only a real change sets the flag, so repeated calls with the same value cause no COM
		// call.
		if (this.visible != vis)
		{
			updateVisible = true;
			this.visible = vis;
		}
	}		
	
	@Override
	public void setSelected(boolean selected)
	{
	}
	
	public void moveToRecycler()
	{
		
	}
	
	//Accessors...
	public double[] getClickedPoint()
	{
		// The accessors return the live arrays, so a caller writing into one changes the node
		// without setting a dirty flag.
		return clickedPoint;
	}
	
	public double[] getExtLine1Point()
	{
		return extLine1Point;
	}
	
	public double[] getExtLine2Point()
	{
		return extLine2Point;
	}
	
	public float getRotation()
	{
		return rotation;
	}

	public IceDimension getIceDim()
	{
		return iceDim;
	}

	public void setIceDim(IceDimension iceDim)
	{
		this.iceDim = iceDim;
	}
	
	@Override
	public String toString()
	{
		return "ICadDimAlignedNode id:" + this.cadObjectId + " ent: " + this.iceEntity + " extPt1: " + extLine1Point[0] + " : " + extLine1Point[1] + " : " + extLine1Point[2] + 
					" extPt2: " + extLine2Point[0] + " : " + extLine2Point[1] + " : " + extLine2Point[2] + " clickedPt: " + clickedPoint[0] + 
					" : " + clickedPoint[1] + " : " + clickedPoint[2]; 
	}

	@Override
	public String getHandle()
	{
		// Returns null before addToCad has set an entity, or when the COM call fails.
		if (cadDim != null)
		{
			try
			{
				return cadDim.getHandle();
			}
			catch (ComJniException e)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}

	public static void clearDimsCollection()
	{
		// Drops the parked nodes without deleting their hidden entities; purgeDims deletes them
		// instead.
		dimRecycler.clear();
	}

	private static int findRecycled(long ownerId)
	{
		// Returns -1 when no parked node has this owner, including when the list is empty.
		for (int i = dimRecycler.size() - 1; i >= 0; i--)
		{
			if (dimRecycler.get(i).recycleOwnerId == ownerId)
			{
				return i;
			}
		}
		
		return -1;
	}

	@Override
	public void refreshValuesFromCadEntity()
	{
		try
		{
			// Overwrites the cached points, rotation and visibility with the entity's current
			// values; the dirty flags are left as they are.
			extLine1Point = ConversionUtilities.getIceArray(cadDim.getExtLine1Point());
			extLine2Point = ConversionUtilities.getIceArray(cadDim.getExtLine2Point());
			clickedPoint = ConversionUtilities.getIceArray(cadDim.getTextPosition());
			rotation = (float) cadDim.getRotation();
			visible = cadDim.getVisible();
		}
		catch (Exception  e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDimAlignedNode.java,494)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}		
	}

	public static void purgeDims()
	{
		// Each entity is deleted and released on its own, so one failure is logged and the loop
		// goes on; the list is cleared afterwards either way.
		for (int i = 0; i < dimRecycler.size(); i++)
		{
			try
			{		
				dimRecycler.get(i).cadDim.delete();
				dimRecycler.get(i).cadDim.release();
			}
			catch (Exception  e)
			{
				System.out.println("Automatically Generated Exception Log(ICadDimAlignedNode.java,510)[" + e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
				System.err.println(" Problem purging dimensions...");
			}
		}
		
		dimRecycler.clear();
	}

	public void addNodeListener(IceNodeListener inl)
	{
		if (this.listeners == null)
		{
			this.listeners = new ArrayList<IceNodeListener>();
		}
		
		// Duplicates are not checked, so a listener added twice is notified twice.
		this.listeners.add(inl);
	}

	@Override
	public boolean handleModifiedNode(ICadIceDocumentListener listener, int eventID)
	{	
		super.handleModifiedNode(listener, eventID);
		
		// With no listeners the method returns true so the caller reloads the document data; once
		// any listener exists it returns false and handles only event id 1.
		boolean reloadDocumentData = true;
		
		if (this.listeners != null)
		{
			reloadDocumentData = false;
			
			if (eventID == 1)
			{
				try
				{
					Point3f p3f = new Point3f((float)this.clickedPoint[0], (float)this.clickedPoint[1], (float)this.clickedPoint[2]);
					Point3f p3f2 = ConversionUtilities.getIcePoint(cadDim.getTextPosition());
					
					// Listeners hear of the move only when isSamePoint with tolerance 0.1 reports
					// a difference. The stored clicked point is not updated here, so later events
					// compare against the same old value.
					if (MathUtilities.isSamePoint(p3f, p3f2, 0.1f) == false)
					{
						for (IceNodeListener inl : this.listeners)
						{
							inl.nodeMoved(p3f, p3f2);
						}
					}
				}
				catch (ComJniException e)
				{
					// A COM failure reading the text position is printed, and the method still
					// returns false.
					e.printStackTrace();
				}
			}
		}
		
		return reloadDocumentData;
	}

	/**
	 * Turns metric mode on or off for this dimension.
	 * */
	public void enableMetricMode(boolean enabled)
	{
		this.enableMetric = enabled;
	}

	private void setMetricValues(AcadDimAligned cad) throws ComJniException
	{
		// Show values in millimetres instead of inches.
		cad.setTextSuffix("mm");
		// Applied on both creation and reuse whenever metric mode is on. The scale factor
		// multiplies measured lengths, so a length of 2 becomes about 50.8 before the precision
		// setting rounds it.
		cad.setUnitsFormat(2);
		cad.setLinearScaleFactor(25.399999618530273);
		cad.setPrimaryUnitsPrecision(0);
	}
}
