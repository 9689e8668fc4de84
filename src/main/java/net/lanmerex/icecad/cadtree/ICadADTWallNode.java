/*
 * Links a wall entity that already exists in the CAD document to an ArchWallSet and keeps the two
 * in step. addToCad creates nothing: it records the wall's object id, tags it with XData and
 * registers it in the id map. refreshValuesFromCadEntity pulls the wall's points, width and base
 * height back into the wall set. When any of them differs, it runs the modify-line action.
 * updateInCad pushes only the start and end points the other way. The static doNotDelete flag is
 * shared by every instance and suppresses CAD deletion for all of them at once.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;

import javax.vecmath.Point3f;

import jcw.AecXArchBase.AecWall;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

/**
 * A class to synchronize between an Autodesk Architecture Wall and IceWall object.
 * 
 */
public class ICadADTWallNode extends ICadTreeNode
{
	private AecWall adtWall = null;
	private ArchWallSet AbstractWallSet = null;
	public static boolean doNotDelete = false;

	public ICadADTWallNode(CADPaintable ent, AecWall adtWall)
	{
		super(ent);

		// When the entity is not an ArchWallSet, the wall-set field stays null. The refresh and
		// update bodies then throw inside their try blocks and only print the exception.
		if (ent instanceof ArchWallSet)
			this.AbstractWallSet = (ArchWallSet) ent;

		this.adtWall = adtWall;

	}

	@Override
	public void addToCad(Object container)
	{
		// Only a model-space container is handled; any other container leaves the node
		// unregistered.
		if (container instanceof IAcadModelSpace)
		{
			IAcadModelSpace space = (IAcadModelSpace) container;
			try
			{
				this.cadObjectId = adtWall.getObjectID();
				// The shared counter is bumped once per COM call made here.
				ICadTreeNode.incrementCadOpsCounter();

				// The tag embeds the entity's hash code, e.g. "Ice_ArchWall_12345" for a hash code
				// of 12345.
				ICadDocumentController.setXData(adtWall, "Ice_ArchWall_" + this.iceEntity.hashCode());
				ICadTreeNode.incrementCadOpsCounter();

				addToIdMap();
			}
			catch (ComJniException e)
			{
				logger.debug(" Error adding LineNode to ModelSpace, node: " + toString());
			}
		}
	}

	@Override
	public void deleteFromCad(Object container)
	{
		// Static, so setting it affects every wall node until it is reset.
		if (!doNotDelete)
		{
			try
			{
				// The entity is deleted first, then the COM reference is released.
				adtWall.delete();
				adtWall.release();
			}
			catch (Exception e)
			{
				System.out.println("Automatically Generated Exception Log(ICadADTWallNode.java,68)[" + e.getClass()
						+ "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refreshValuesFromCadEntity()
	{
		try
		{
			Point3f startPoint = ConversionUtilities.getIcePoint(adtWall.getStartPoint());
			Point3f endPoint = ConversionUtilities.getIcePoint(adtWall.getEndPoint());

			FloatAttribute widthAtt = (FloatAttribute) this.AbstractWallSet.getAttributeObject("ArchWallThickness");
			// The CAD width and base height are converted to ICE units before they are compared
			// with the attribute values.
			float widthCad = ConversionUtilities.getIceFloat((float) adtWall.getWidth());
			float widthIce = widthAtt.getCurrentValue();

			float heightCad = ConversionUtilities.getIceFloat((float) adtWall.getBaseHeight());
			float heightIce = ((FloatAttribute) this.AbstractWallSet.getAttributeObject("ArchWallHeight"))
					.getCurrentValue();

			// A tolerance of 0.002 is used for every comparison. For example, heights of 2.500 and
			// 2.501 count as equal, so only a difference above 0.002 in height, width or either
			// endpoint's distance triggers an update.
			if (!MathUtilities.isSameFloat(heightIce, heightCad, 0.002f)
					|| !MathUtilities.isSameFloat(widthIce, widthCad, 0.002f)
					|| (this.AbstractWallSet.getStartPoint3f().distance(startPoint) > 0.002f)
					|| (this.AbstractWallSet.getEndPoint3f().distance(endPoint) > 0.002f))
			{
				this.AbstractWallSet.setStartPoint(startPoint);
				this.AbstractWallSet.setEndPoint(endPoint);
				// Attributes take string values, built here by concatenating the converted floats.
				this.AbstractWallSet.modifyAttributeValue("ArchWallThickness", ""
						+ ConversionUtilities.getIceFloat((float) adtWall.getWidth()));
				this.AbstractWallSet.modifyAttributeValue("ArchWallHeight", ""
						+ ConversionUtilities.getIceFloat((float) adtWall.getBaseHeight()));
				// Marked modified before the modify-line action runs, so the action sees the new
				// points and attributes.
				this.AbstractWallSet.setModified(true);

				CommandModuleWork.modifyILineDoAction(this.AbstractWallSet.getSolution(), this.AbstractWallSet,
						this.AbstractWallSet.getILine());
			}
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadADTWallNode.java,106)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void setLayer(String layerName) throws ComJniException
	{
		if (this.adtWall != null)
		{
			this.adtWall.setLayer(layerName);
		}
		else
		{
			logger.debug(" Error setLayer ICadADTWallNode, node is null");
		}
	}

	@Override
	public void updateInCad(Object container)
	{
		try
		{
			// Only the endpoints are written back; width and height are not pushed to CAD here.
			Point3f startIce = this.AbstractWallSet.getStartPoint3f();
			Point3f endIce = this.AbstractWallSet.getEndPoint3f();

			double[] iceStartArray = new double[]
			{
					startIce.x, startIce.y, startIce.z
			};
			double[] iceEndArray = new double[]
			{
					endIce.x, endIce.y, endIce.z
			};

			this.adtWall.setStartPoint(ConversionUtilities.getCadArray(iceStartArray));
			this.adtWall.setEndPoint(ConversionUtilities.getCadArray(iceEndArray));
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadADTWallNode.java,127)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}

	}

}
