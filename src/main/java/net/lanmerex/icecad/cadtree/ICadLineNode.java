package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;

import javax.swing.JOptionPane;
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

/**
 * Tree node that mirrors a single line entity in the CAD drawing.
 */
public class ICadLineNode extends ICadTreeNode
{
	private static Logger logger = Logger.getLogger(ICadLineNode.class);
	private Variant p1Variant, p2Variant;
	private IAcadLine iCadLine;
	/**
	 * Endpoints are kept as doubles because that is the form ConversionUtilities.getCadArray takes
	 * for CAD.
	 */
	private double[] spArray = new double[3];
	private double[] epArray = new double[3];
	private ILinePaintable iLineEntity;
	/**
	 * The update flags mark which properties updateInCad must still write to the CAD line.
	 */
	private boolean updateSP = false;
	private boolean updateEP = false;
	private boolean updateLT = false;
	private boolean updateColor = false;
	private int lineColor = -1;
	
	/*
	 * Line length in CAD units above which the user is asked to confirm a
	 * modification made in CAD.
	 */
	private static final float CRITICAL_ILINE_LENGTH = 3000.0f;

	/**
	 * Sets lineType after delegating, so it is set when addToCad runs.
	 */
	public ICadLineNode(ILinePaintable entity, Point3f startPoint, Point3f endPoint, String lineType)
	{
		this(entity, startPoint, endPoint);
		this.lineType = lineType;
	}

	public ICadLineNode(ILinePaintable entity, Point3f startPoint, Point3f endPoint)
	{
		super(entity);
		// Only this constructor keeps the ILinePaintable; the CADPaintable constructors leave
		// iLineEntity null.
		this.iLineEntity = entity;
		try
		{
			spArray[0] = startPoint.x;
			spArray[1] = startPoint.y;
			spArray[2] = startPoint.z;
			epArray[0] = endPoint.x;
			epArray[1] = endPoint.y;
			epArray[2] = endPoint.z;
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,76)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Constructor for an ICadLineNode().
	 * convenience constructor for a non-iceline 
	 * @param entity Parent paintable
	 * @param startPoint Start point of line
	 * @param endPoint End point of line
	 */
	public ICadLineNode(CADPaintable entity, Point3f startPoint, Point3f endPoint)
	{
		super(entity);

		try
		{
			spArray[0] = startPoint.x;
			spArray[1] = startPoint.y;
			spArray[2] = startPoint.z;
			epArray[0] = endPoint.x;
			epArray[1] = endPoint.y;
			epArray[2] = endPoint.z;
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,94)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Constructor for an ICadLineNode().
	 * convenience constructor for a non-iceline
	 * @param entity Parent paintable
	 * @param startPoint Start point of line
	 * @param endPoint End point of line
	 * @param lineColor is AutoCAD color index number
	 */
	public ICadLineNode(CADPaintable entity, Point3f startPoint, Point3f endPoint, int lineColor)
	{
		super(entity);

		try
		{
			spArray[0] = startPoint.x;
			spArray[1] = startPoint.y;
			spArray[2] = startPoint.z;
			epArray[0] = endPoint.x;
			epArray[1] = endPoint.y;
			epArray[2] = endPoint.z;
			this.lineColor = lineColor;
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,113)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * addToCad
	 * Adds the line to the CAD file.
	 */
	@Override
	public void addToCad(Object target)
	{
		IAcadModelSpace iCadModelSpace;
		AcadBlock iCadBlockSpace;

		if (target instanceof IAcadModelSpace)
		{
			iCadModelSpace = (IAcadModelSpace) target;
			try
			{
				p1Variant = ConversionUtilities.getCadArray(spArray);
				p2Variant = ConversionUtilities.getCadArray(epArray);
				iCadLine = iCadModelSpace.addLine(p1Variant, p2Variant);
				setLineType(lineType, iCadLine);

				incrementCadOpsCounter();
				
				// -1 means no explicit color; the line keeps whatever color CAD gives new
				// entities.
				if (lineColor != -1) {
					iCadLine.setColor(lineColor);
					incrementCadOpsCounter();
				}
				
				this.cadObjectId = iCadLine.getObjectID();
				incrementCadOpsCounter();
				// The XData tag ties the CAD line to the ice entity through its hash code.
				ICadDocumentController.setXData(iCadLine, "Ice_ILine_" + iceEntity.hashCode());
				incrementCadOpsCounter();
				addToIdMap();
			}
			catch (ComJniException e)
			{
				logger.debug(" Error adding LineNode to ModelSpace, node: " + this.toString());
			}

		}
		// The block branch repeats the model-space branch; only the container that creates the
		// line differs.
		if (target instanceof AcadBlock)
		{
			iCadBlockSpace = (AcadBlock) target;
			try
			{
				p1Variant = ConversionUtilities.getCadArray(spArray);
				p2Variant = ConversionUtilities.getCadArray(epArray);
				iCadLine = iCadBlockSpace.addLine(p1Variant, p2Variant);
				setLineType(lineType, iCadLine);

				incrementCadOpsCounter();
				
				if (lineColor != -1) {
					iCadLine.setColor(lineColor);
					incrementCadOpsCounter();
				}
				
				this.cadObjectId = iCadLine.getObjectID();
				incrementCadOpsCounter();
				ICadDocumentController.setXData(iCadLine, "Ice_ILine_" + iceEntity.hashCode());
				incrementCadOpsCounter();
				addToIdMap();
			}
			catch (ComJniException e)
			{
				logger.debug(" Error adding LineNode to Block, node: " + this.toString());
			}
		}

	}
	
	
	
	
	@Override
	public void setLayer(String layerName) throws ComJniException
	{
		// Only takes effect after addToCad has created the CAD line.
		if (iCadLine != null)
		{
			iCadLine.setLayer(layerName);
		}
		else
		{
			logger.debug(" Error setLayer ICadLineNode, node is null");
			
		}

	}
	
	/**
	 * updateInCad
	 * Updates the CAD file to reflect any changes.
	 */
	@Override
	public void updateInCad(Object target)
	{
		if (iCadLine != null)
		{
			try
			{
				if (updateSP)
				{
					// Each flag is cleared before its CAD call, so if the call throws, that change
					// is not retried on the next update.
					updateSP = false;
					p1Variant = ConversionUtilities.getCadArray(spArray);
					iCadLine.setStartPoint(p1Variant);
					incrementCadOpsCounter();
				}
				if (updateEP)
				{
					updateEP = false;
					p2Variant = ConversionUtilities.getCadArray(epArray);
					iCadLine.setEndPoint(p2Variant);
					incrementCadOpsCounter();
				}
				if (updateLT)
				{
					updateLT = false;
					setLineType(lineType, iCadLine);
					incrementCadOpsCounter();
				}
				if (updateColor)
				{
					updateColor = false;
					iCadLine.setColor(lineColor);
					incrementCadOpsCounter();
				}
			}
			catch (Exception e1)
			{
				System.out.println("Automatically Generated Exception Log(ICadLineNode.java,250)[" + e1.getClass()
						+ "]: " + e1.getMessage());
				logger.debug(" Error updating LineNode, node: " + this.toString());
			}
		}
		else
		{
			logger.debug("ICadLineNode invalid update state, cad entity is null");
		}

	}

	/**
	 * deleteFromCad
	 * Deletes the line from the CAD file.
	 */
	@Override
	public void deleteFromCad(Object target)
	{
		try
		{
			processChildNodes(target);
			
			// The node leaves the id map and its parent before the CAD delete, so it stays
			// detached even if the delete throws.
			removeFromIdMap();
			removeFromParent();
			cadObjectId = -1;
			
			if (iCadLine != null) {
				iCadLine.delete();
			}
			// The counter is bumped even when there is no CAD line to delete.
			incrementCadOpsCounter();
			
			// release and null this thing
			if (iCadLine != null)
			{
				// Released only after delete, and set to null so later calls see the node as not
				// in CAD.
				iCadLine.release();
				iCadLine = null;
			}
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,275)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.debug(" Error deleting LineNode, node: " + this.toString());
		}

	}
	
	/**
	 * toggleSelect
	 * Toggles the selection state of the line.
	 */
	@Override
	public void toggleSelect()
	{
		super.toggleSelect();
		if (iCadLine != null)
		{
			try
			{
				iCadLine.highlight(selected);
			}
			catch (Exception e)
			{
				System.out.println("Automatically Generated Exception Log(ICadLineNode.java,292)[" + e.getClass()
						+ "]: " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Updates start point of line.
	 * @param p point to use as new start point
	 */
	public void setStartPoint(Point3f p)
	{
		Point3f sp = new Point3f((float) spArray[0], (float) spArray[1], (float) spArray[2]);
		// Moves of 0.002 units or less leave spArray and the flag as they are, so no CAD write is
		// scheduled.
		if (sp.distance(p) > 0.002f)
		{
			updateSP = true;
			spArray[0] = p.x;
			spArray[1] = p.y;
			spArray[2] = p.z;
		}
	}

	/**
	 * Updates end point of line.
	 * @param p point to use as end point
	 */
	public void setEndPoint(Point3f p)
	{
		Point3f ep = new Point3f((float) epArray[0], (float) epArray[1], (float) epArray[2]);
		// Same 0.002 tolerance as the start point; smaller moves schedule no CAD write.
		if (ep.distance(p) > 0.002f)
		{
			updateEP = true;
			epArray[0] = p.x;
			epArray[1] = p.y;
			epArray[2] = p.z;
		}
	}

	public ILinePaintable getILineEntity()
	{
		return iLineEntity;
	}

	public IAcadLine getACadLine()
	{
		return iCadLine;
	}

	@Override
	public String toString()
	{
		Point3f sp = new Point3f((float) spArray[0], (float) spArray[1], (float) spArray[2]);
		Point3f ep = new Point3f((float) epArray[0], (float) epArray[1], (float) epArray[2]);
		return "ICadLineNode " + this.cadObjectId + " ent: " + iceEntity.getId() + " sp: " + sp + " ep: " + ep
				+ "nodeHC: " + this.hashCode();
	}

	/**
	 * getHandle Get the handle for the given CAD entity. 
	 * @return String cad handle
	 */
	@Override
	public String getHandle()
	{
		// Returns null before addToCad or when the handle cannot be read.
		if (iCadLine != null)
		{
			try
			{
				return iCadLine.getHandle();
			}
			catch (ComJniException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * getCadStartPoint 
	 * @return Point3f containing the starting point of the line in CAD
	 */
	public Point3f getCadStartPoint()
	{
		try
		{
			// iCadLine must already exist; a null line throws here, and only a ComJniException
			// yields null.
			return ConversionUtilities.getIcePoint(iCadLine.getStartPoint());
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getCadEndPoint 
	 * @return Point3f containing the ending point of the line in CAD
	 */
	public Point3f getCadEndPoint()
	{
		try
		{
			// iCadLine must already exist; a null line throws here, and only a ComJniException
			// yields null.
			return ConversionUtilities.getIcePoint(iCadLine.getEndPoint());
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void refreshValuesFromCadEntity()
	{
		try
		{
			// If the start point cannot be read, neither array changes; if only the end point
			// fails, the start is already updated and the end keeps its old value.
			Point3f sp = getCadStartPoint();
			spArray[0] = sp.x;
			spArray[1] = sp.y;
			spArray[2] = sp.z;
			
			Point3f ep = getCadEndPoint();
			epArray[0] = ep.x;
			epArray[1] = ep.y;
			epArray[2] = ep.z;
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,402)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();

		}
	}

	/**
	 * handleModifiedNode 
	 * This tree node has been identified as being modified. Get the CAD values and
	 * compare them with the stored points. If they differ, pass the change on to
	 * the ILine, asking the user first when the new line length exceeds the
	 * critical length; if the user declines, the CAD line is reset to the ILine.
	 * 
	 * @param listener ICadIceDocuument listener
	 * @param changeFlags modification flags passed on to the superclass
	 * @return always true
	 */
	@Override
	public boolean handleModifiedNode(ICadIceDocumentListener listener, int changeFlags)
	{
		super.handleModifiedNode(listener, changeFlags);

		try
		{
			ILinePaintable iLineEntity = getILineEntity();
			// Only nodes built with an ILinePaintable have an ILine entity, so lines from the
			// CADPaintable constructors are never pushed back to an ILine here.
			if (iLineEntity != null)
			{
				ILine entityILine = iLineEntity.getILine();
				IAcadLine modifiedLine = iCadLine;
				Variant spVar = modifiedLine.getStartPoint();
				Variant epVar = modifiedLine.getEndPoint();

				double[] spD = spVar.getSafeArray().getDoubleArray();
				double[] epD = epVar.getSafeArray().getDoubleArray();
				Point3f cadSP = ConversionUtilities.getIcePoint(spD);
				Point3f cadEP = ConversionUtilities.getIcePoint(epD);

				Point3f cnSP = ConversionUtilities.getIcePoint(spArray);
				Point3f cnEP = ConversionUtilities.getIcePoint(epArray);

				// only act if the CAD line differs from the stored points
				if (cnSP.distance(cadSP) > 0.002f || cnEP.distance(cadEP) > 0.002f)
				{
					// Determine the length of the mod'ed ILine 
					float modLength = cadSP.distance(cadEP);

					int answer = 0;
					// Any answer other than NO_OPTION, CANCEL_OPTION or a closed dialog applies the
					// change; short lines skip the dialog because answer starts at 0, which is
					// JOptionPane.YES_OPTION.
					if (modLength > CRITICAL_ILINE_LENGTH)
					{
						answer = IceOptionPane.showConfirmDialog(listener.getInDocGUI(), "Line length will be "
								+ modLength + " are you sure ? ", "Line Length", JOptionPane.YES_NO_CANCEL_OPTION);
					}

					if (answer != JOptionPane.NO_OPTION && answer != JOptionPane.CANCEL_OPTION && answer != JOptionPane.CLOSED_OPTION)
					{
						entityILine.setStartPoint(cadSP);
						entityILine.setEndPoint(cadEP);
						CommandModuleWork.modifyILineDoAction(listener.getSolution(), entityILine.getILinePaintable(),
								entityILine);
					}
					else
					{
						// Return the CAD line to the ILine's current points.
						double[] cadSPTemp = ConversionUtilities.getCADPoint(entityILine.getStartPoint());
						double[] cadEPTemp = ConversionUtilities.getCADPoint(entityILine.getEndPoint());
						SafeArray sp = new SafeArray(cadSPTemp);
						SafeArray ep = new SafeArray(cadEPTemp);
						// convert to variants and apply them to the CAD line
						spVar = new Variant(sp, true);
						epVar = new Variant(ep, true);
						modifiedLine.setStartPoint(spVar);
						modifiedLine.setEndPoint(epVar);
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,470)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Gets linetype of line.
	 * @return line type as String
	 */
	@Override
	public String getLineType()
	{
		return lineType;
	}
	
	/**
	 * Sets linetype of line.
	 * @param lineType to use
	 */
	@Override
	public void setLineType(String lineType)
	{
		// The current lineType must be non-null, otherwise equals throws; an equal value schedules
		// no CAD write.
		if (!this.lineType.equals(lineType))
		{
			updateLT = true;	
			this.lineType = lineType;
		}
	}

	/**
	 * Sets linetype of given IAcadLine.
	 * @param lineType to use
	 * @param iCadLine IAcadLine to set linetype to
	 */
	private void setLineType(String lineType, IAcadLine iCadLine)
	{
		try
		{
			iCadLine.setLinetype(lineType);
		}
		catch (ComJniException e)
		{
			logger.debug("Error: unable to set line type " + lineType + " (" + toString() + ")");
		}
	}

	/**
	 * Sets color of line.
	 * @param lineColor is AutoCAD color index number
	 */
	public void setColor(int lineColor)
	{
		
		// An unchanged color schedules no CAD write.
		if (lineColor != this.lineColor) {
			this.lineColor = lineColor;
			this.updateColor = true;
		}
	}

	@Override
	public void redraw(Object target)
	{
		try
		{
			if (this.getParent() instanceof ICadLayerTreeNode)
			{
				// A scheduledAction of 0 means nothing is pending, so nothing is redrawn.
				if (scheduledAction == 0)
				{
					return; // do nothing
				}
				ICadLayerTreeNode parentNode = (ICadLayerTreeNode) this.getParent();
				// Only lines on IceLayer0 are rebuilt; the line is deleted and added again from
				// the stored points in spArray and epArray.
				if (parentNode.getLayerName().equalsIgnoreCase("IceLayer0"))
				{
					if (iCadLine != null)
					{
						iCadLine.delete();
						incrementCadOpsCounter();
						removeFromIdMap();
						addToCad(target);
						incrementCadOpsCounter();
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadLineNode.java,532)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	public Point3f getStartPoint() {
		return ConversionUtilities.getIcePoint(spArray);
	}

	public Point3f getEndPoint() {
		return ConversionUtilities.getIcePoint(epArray);
	}
}
