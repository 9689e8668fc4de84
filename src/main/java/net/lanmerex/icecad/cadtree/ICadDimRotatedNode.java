/*
 * Mirrors one rotated dimension in a CAD model space or block through the COM bridge, without the
 * recycling used for aligned dimensions. addToCad creates the entity at the stored points and
 * rotation, records its object id and registers the node in the id map. deleteFromCad unmaps the
 * node, then deletes, releases and forgets the entity. updateInCad and refreshValuesFromCadEntity
 * do nothing, so after creation data moves only the other way: handleModifiedNode copies the
 * entity's text position into the linked DimensionEntity and re-solves it.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadDimRotated;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

public class ICadDimRotatedNode extends ICadTreeNode
{
	private static Logger logger = Logger.getLogger(ICadDimRotatedNode.class);
	private double [] extLine1Point;
	private double [] extLine2Point;
	private double [] clickedPoint;
	private float rotation;
	private AcadDimRotated cadDim;

	private IceDimension iceDim;
	
	/**
	 * Copies the float coordinates into double arrays; unlike the other constructor, it sets no
	 * linked dimension.
	 */
	public ICadDimRotatedNode(CADPaintable entity, Point3f extLine1, Point3f extLine2, Point3f clicked, float rotation)
	{
		super(entity);
		
		extLine1Point = new double[3];
		extLine2Point = new double[3];
		clickedPoint = new double[3];
		cadDim = null;
		iceDim = null;
		
		extLine1Point[0] = extLine1.x;
		extLine1Point[1] = extLine1.y;
		extLine1Point[2] = extLine1.z;
		
		extLine2Point[0] = extLine2.x;
		extLine2Point[1] = extLine2.y;
		extLine2Point[2] = extLine2.z;
		
		clickedPoint[0] = clicked.x;
		clickedPoint[1] = clicked.y;
		clickedPoint[2] = clicked.z;
		
		this.rotation = rotation;
	}

	public ICadDimRotatedNode(CADPaintable entity, IceDimension iceDim, Point3f extLine1, Point3f extLine2, Point3f clicked, float rotation)
	{
		super(entity);
		
		extLine1Point = new double[3];
		extLine2Point = new double[3];
		clickedPoint = new double[3];
		cadDim = null;
		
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
		// Converted before the type checks, so they are built even when the parent is neither
		// model space nor block, in which case no entity is created.
		Variant extLine1V = ConversionUtilities.getCadArray(extLine1Point);
		Variant extLine2V = ConversionUtilities.getCadArray(extLine2Point);
		Variant clickedV = ConversionUtilities.getCadArray(clickedPoint);
		
		if (parent instanceof IAcadModelSpace)
		{
			IAcadModelSpace ms = (IAcadModelSpace)parent;
			
			try
			{
			    // If creation throws, cadDim stays null and the node stays out of the id map; the
			    // failure is only printed.
			    cadDim  =  ms.addDimRotated(extLine1V, extLine2V, clickedV, rotation);
				ICadTreeNode.incrementCadOpsCounter();
				
				this.cadObjectId = cadDim.getObjectID();
				ICadTreeNode.incrementCadOpsCounter();
				
				this.addToIdMap();
			}
			catch (Exception  e)
			{
				System.out.println("Automatically Generated Exception Log(ICadDimRotatedNode.java,89)[" + e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		if (parent instanceof AcadBlock)
		{
			AcadBlock block = (AcadBlock)parent;
			
			try
			{
				cadDim  = block.addDimRotated(extLine1V, extLine2V, clickedV, rotation);
				ICadTreeNode.incrementCadOpsCounter();
				
				this.cadObjectId = cadDim.getObjectID();
				ICadTreeNode.incrementCadOpsCounter();
				
				this.addToIdMap();				
			}
			catch (Exception  e)
			{
				System.out.println("Automatically Generated Exception Log(ICadDimRotatedNode.java,107)[" + e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}		
	}

	@Override
	public void deleteFromCad(Object parent)
	{
		try
		{
			// Unmaps and detaches the node before touching the entity. It then sets the id to -1
			// and nulls cadDim so that setLayer and getHandle treat the node as having no entity.
			// If delete throws, release and the null assignment are skipped.
			this.processChildNodes(parent);
			this.removeFromIdMap();
			this.removeFromParent();			
			
			this.cadObjectId = -1;
			cadDim.delete();
			ICadTreeNode.incrementCadOpsCounter();
			
			cadDim.release();	
			cadDim = null;
		}
		catch (Exception  e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDimRotatedNode.java,127)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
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
			logger.debug(" Error setLayer ICadDimRotatedNode, node is null");
		}		
	}

	@Override
	public void updateInCad(Object parent) { }
	
	@Override
	public boolean updateNode(ICadTreeNode cadTreeNode)
	{
		// Accepts only another rotated dimension node and copies none of its values.
		if (cadTreeNode instanceof ICadDimRotatedNode)
		{
			return true;
		}
		
		logger.debug("ICadDimRotatedNode can't update with the node of class " + cadTreeNode.getClass());
		return false;
	}

	//Accessors...
	public double[] getClickedPoint()
	{
		// Returns the live arrays; nothing in this class sends them to the entity again after
		// creation.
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
		return "ICadDimRotatedNode " + this.cadObjectId + " ent: " + this.iceEntity + "extPt1: " + extLine1Point[0] + " : " + extLine1Point[1] + " : " + extLine1Point[2] + 
					" extPt2: " + extLine2Point[0] + " : " + extLine2Point[1] + " : " + extLine2Point[2] + " clickedPt: " + clickedPoint[0] + 
					" : " + clickedPoint[1] + " : " + clickedPoint[2];
	}

	@Override
	public String getHandle()
	{
		// Null before creation, once deleteFromCad has cleared cadDim, or when the COM call fails.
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

	@Override
	public void refreshValuesFromCadEntity() { }

	@Override
	public boolean handleModifiedNode(ICadIceDocumentListener listener, int eventID)
	{
		// Ignores eventID and does not call the base handler. The entity's text position becomes
		// the linked DimensionEntity's clicked point, which is marked modified and solved before
		// its solution fires model events; other linked entity types are left alone.
		try
		{
			Point3f pt = ConversionUtilities.getIcePoint(cadDim.getTextPosition());
			CADPaintable cad = this.getIceEntity();
			if (cad != null)
			{
				if (cad instanceof DimensionEntity)
				{
					DimensionEntity dim = (DimensionEntity)cad;
					dim.setClickedPoint(pt);
					dim.setModified(true);
					dim.solve();
					dim.getSolution().fireModelEvents();
				}
			}
		}
		catch (Exception  e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDimRotatedNode.java,219)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}		
		
		// Always true, even when the work above threw, for example after deleteFromCad has nulled
		// cadDim.
		return true;
	}
}
