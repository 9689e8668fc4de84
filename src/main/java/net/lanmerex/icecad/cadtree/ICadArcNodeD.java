package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.awt.geom.Arc2D;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadArc;
import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * The ICadArcNode represents an AcadArc entity in IcePanel.
 */
public class ICadArcNodeD extends ICadTreeNode {
	/** logger */
	private static Logger logger = Logger.getLogger(ICadArcNodeD.class);

	/** the center point passed in from IcePanel for arc creation. */
	private double[] arcCenterArray = new double[3];

	/** the start angle IcePanel for arc creation. */
	private double startAngle;

	/** the end angle IcePanel for arc creation. */
	private double endAngle;

	/** the radius IcePanel for arc creation. */
	private double radius;

	/** the cad arc entity corresponding to this node. */
	private AcadArc cadArc;

	/**
	 * Holds the Arc2D built by the last getArc2D call; it is rebuilt on every call and not read
	 * anywhere else in this class.
	 */
	private Arc2D arc2D;

	// the update flags for directly updating the arc center, start angle, end
	// angle and radius of the Cad arc.
	/** update center. */
	private boolean updateCenter = false;

	/** update start angle. */
	private boolean updateStartAngle = false;

	/** update end angle. */
	private boolean updateEndAngle = false;

	/** update radius. */
	private boolean updateRadius = false;

	/**
	 * adhere to the super class constructor.
	 * 
	 * @param iceEntity
	 * @param centerPoint
	 *            the origin of the arc.
	 * @param startAngle
	 *            relative to the origin point.
	 * @param endAngle
	 *            relative to the origin point.
	 * @param radius
	 *            the radius of the arc.
	 */
	public ICadArcNodeD(CADPaintable iceEntity, Point3d centerPoint,
			double startAngle, double endAngle, double radius) {
		super(iceEntity);

		arcCenterArray[0] = centerPoint.x;
		arcCenterArray[1] = centerPoint.y;
		arcCenterArray[2] = centerPoint.z;

		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.radius = radius;
		// Radii below 0.0001, including zero and negatives, are replaced by 0.01 so the CAD arc is
		// never created without size; e.g. 0 or -2 both become 0.01. setRadius applies no such
		// floor.
		if (radius < 0.0001f)
			this.radius = 0.01f;
	}

	/**
	 * Represent the arc as a Arc2D.
	 * 
	 * @return Arc2D
	 */
	public Arc2D getArc2D() {

		// Angles are stored in radians and converted to degrees for Arc2D; e.g. PI/2 becomes 90. A
		// new Arc2D is built from the current fields on every call, so it always reflects the
		// latest setters. The bounds are the square around the circle, and the extent runs
		// counterclockwise from start to end.
		double extent = endAngle < startAngle ? endAngle - startAngle + 2 * Math.PI : endAngle - startAngle;
		arc2D = new Arc2D.Float((float) (arcCenterArray[0] - radius),
				(float) (arcCenterArray[1] - radius), (float) (2 * radius),
				(float) (2 * radius), (float) Math.toDegrees(startAngle), // the
																	// angle
																	// in
																	// java.awt.geom.Arc2D
																	// is
																	// in
																	// degrees
																	// not
																	// radians.
				(float) Math.toDegrees(extent),
				java.awt.geom.Arc2D.OPEN);
		return arc2D;
	}

	/**
	 * @see net.lanmerex.icecad.cadtree.ICadTreeNode#addToCad(Object)
	 */
	public void addToCad(Object cadObject) {
		// Only model space and blocks are handled; any other target, including null, leaves the
		// node unadded, with no id and no error. Each COM call is counted through
		// incrementCadOpsCounter.
		if (cadObject instanceof IAcadModelSpace) {
			IAcadModelSpace modelSpace = (IAcadModelSpace) cadObject;

			try {
				Variant arcCenterCad = ConversionUtilities
						.getCadArray(arcCenterArray);
				double radiusCad = ConversionUtilities.getCADDouble(radius);

				incrementCadOpsCounter();
				cadArc = modelSpace.addArc(arcCenterCad, radiusCad, startAngle,
						endAngle);

				incrementCadOpsCounter();
				// The object id must be read before addToIdMap, which files this node under
				// cadObjectId. A failure at any step is only logged, so cadArc may be set while
				// the node is missing from the id map.
				cadObjectId = cadArc.getObjectID();
				
				incrementCadOpsCounter();
				ICadDocumentController.setXData(cadArc, "Ice_Arc");
				
				addToIdMap();
			} catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(ICadArcNode.java,92)[" + e.getClass() + "]: "
						+ e.getMessage());
				logger.debug(" Error adding ArcNode to Model Space, node: "
						+ this.toString());
			}
		}
		
		// this is to add the Arc entity to a block in CAD.
		if (cadObject instanceof AcadBlock) {
			AcadBlock cadBlock = (AcadBlock)cadObject;
			try {
				// Uses the same conversions as the model-space branch, so the center and radius
				// units agree for both targets.
				cadArc = cadBlock.addArc(ConversionUtilities.getCadArray(arcCenterArray),
										 ConversionUtilities.getCADDouble(radius),
										 startAngle,
										 endAngle);
				
				incrementCadOpsCounter();
				cadObjectId = cadArc.getObjectID();
				
				incrementCadOpsCounter();
				ICadDocumentController.setXData(cadArc, "Ice_Arc");
				
				incrementCadOpsCounter();
				addToIdMap();
			} catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(ICadArcNode.java,118)[" + e.getClass() + "]: "
						+ e.getMessage());
				logger.debug(" Error adding ArcNode to Block, node: "
						+ this.toString());
			}
			
		}
	}

	/**
	 * @see net.lanmerex.icecad.cadtree.ICadTreeNode#deleteFromCad(Object)
	 */
	public void deleteFromCad(Object cadTextArray) {
		try {
			// Children are processed first, while this node is still linked into the tree and the
			// id map.
			processChildNodes(cadTextArray);

			// remove this node from parent.
			removeFromIdMap();
			removeFromParent();

			// delete this AutoCAD Arc from the AutoCAD document.
			cadObjectId = -1;
			// The id is already cleared, so even if delete or release throws, the node no longer
			// carries the old id. If the arc was never added, cadArc is null and the resulting
			// exception is only logged.
			cadArc.delete();
			incrementCadOpsCounter();
			cadArc.release();
			cadArc = null;
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadArcNode.java,138)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.debug(" Error deleting ArcNode, node: " + this.toString());
		}
	}

	/**
	 * Set the layer of the Cad Entity
	 * 
	 * @see net.lanmerex.icecad.cadtree.ICadTreeNode#setLayer(String)
	 */
	public void setLayer(String name) throws ComJniException {
		// Before addToCad succeeds, or after deletion, there is no CAD arc, so the layer request
		// is dropped with a debug message.
		if(cadArc != null) {
			cadArc.setLayer(name);	
		} else
		{
			logger.debug(" Error setLayer ICadArcNodeD, node is null" );
		}
	}


	/**
	 * @see net.lanmerex.icecad.cadtree.ICadTreeNode#updateInCad(Object)
	 */
	public void updateInCad(Object cadObject) {
		try {
			// if the center point is updated
			if (updateCenter) {
				// Each flag is cleared before its COM call, so a call that throws is not retried
				// on the next update, and the steps after it in this method are skipped. Only
				// changed values are pushed, in the order center, start angle, end angle, radius.
				updateCenter = false;

				Variant centerPointArray = ConversionUtilities
						.getCadArray(arcCenterArray);
				cadArc.setCenter(centerPointArray);
			}

			// if the start angle is updated
			if (updateStartAngle) {
				updateStartAngle = false;
				cadArc.setStartAngle(startAngle);
			}

			// if the end angle is updated
			if (updateEndAngle) {
				updateEndAngle = false;
				cadArc.setEndAngle(endAngle);
			}

			// if the radius is updated
			if (updateRadius) {
				updateRadius = false;
				double radiusCad = ConversionUtilities.getCADDouble(radius);
				cadArc.setRadius(radiusCad);
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadArcNode.java,180)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.debug(" Error updating ArcNode, node: " + this.toString());
		}

	}

	/**
	 * Sets the center variable of the Arc and notifies the Cad Entity
	 * associated to this node about the update.
	 * 
	 * @param ptInsert
	 *            the center point of the arc
	 */
	public void setCenter(Point3d ptInsert) {
		Point3d arcCenter = new Point3d(arcCenterArray[0], arcCenterArray[1],
				arcCenterArray[2]);

		double distance = arcCenter.distance(ptInsert);

		// Moves of 0.002 or less are ignored, leaving both the stored center and the CAD arc
		// untouched; e.g. a shift of 0.001 along x changes nothing.
		if (distance > 0.002f) {

			arcCenterArray[0] = ptInsert.x;
			arcCenterArray[1] = ptInsert.y;
			arcCenterArray[2] = ptInsert.z;

			updateCenter = true;

		
		}
	}

	/**
	 * Sets the start angle of the Arc and notifies the Cad Entity associated to
	 * this node about the update.
	 * 
	 * @param startAngle
	 *            the start angle in radians of the arc
	 */
	public void setStartAngle(double startAngle) {
		// Changes within 0.002 radians of the stored angle are dropped, so small drifts do not
		// trigger a CAD update.
		if (!MathUtilities.isSameDouble(startAngle, this.startAngle,
				0.002f)) {
			updateStartAngle = true;
			this.startAngle = startAngle;
			
		}
	}

	/**
	 * Sets the end angle of the Arc and notifies the Cad Entity associated to
	 * this node about the update.
	 * 
	 * @param endAngle
	 *            the end angle in radians of the arc
	 */
	public void setEndAngle(double endAngle) {
		if (!MathUtilities.isSameDouble(endAngle, this.endAngle,
				0.002f)) {
			updateEndAngle = true;
			this.endAngle = endAngle;
			
		}
	}

	/**
	 * @param radius
	 *            The radius to set.
	 */
	public void setRadius(double radius) {
		// Uses the same 0.002 tolerance as the angles; unlike the constructor, no minimum radius
		// is enforced here.
		if (!MathUtilities.isSameDouble(radius, this.radius,
				0.002f)) {
			updateRadius = true;
			this.radius = radius;
			
		}
	}

	/**
	 * @return Returns the arcCenterArray.
	 */
	public double[] getArcCenterArray() {
		// Returns the live array, not a copy; writes through it change the center without setting
		// updateCenter.
		return arcCenterArray;
	}

	/**
	 * @param arcCenterArray
	 *            The arcCenterArray to set.
	 */
	public void setArcCenterArray(double[] arcCenterArray) {
		// Stores the given array itself, so later writes by the caller move the center without
		// setting updateCenter.
		this.arcCenterArray = arcCenterArray;
	}

	/**
	 * @return Returns the endAngle.
	 */
	public double getEndAngle() {
		return endAngle;
	}

	/**
	 * @return Returns the radius.
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * @return Returns the startAngle.
	 */
	public double getStartAngle() {
		return startAngle;
	}
	
	/**
	 * We only update instances of the same node type
	 * 
	 * @see net.lanmerex.icecad.cadtree.ICadTreeNode#updateNode(net.lanmerex.icecad.cadtree.ICadTreeNode)
	 */
	public boolean updateNode(ICadTreeNode node)
	{
		// Only ICadArcNode sources are used. Each setter applies its own tolerance, so only real
		// changes set an update flag.
		if (node instanceof ICadArcNode)
		{
			ICadArcNode arcNode = (ICadArcNode)node;
			
			// update center
			double[] center = arcNode.getArcCenterArray();
			setCenter(new Point3d(center[0], center[1], center[2]));
			
			// update radius
			setRadius(arcNode.getRadius());
			
			// update start angle
			setStartAngle(arcNode.getStartAngle());
			
			// update end angle
			setEndAngle(arcNode.getEndAngle());
			
			return true;
		}
		else
		{
			logger.debug("ICadArcNode can't update with the node of class " + node.getClass());
			return false;
		}
	}
	
	public String toString() {
		return "ICadArcNode " + cadObjectId + 
				" ent: " + iceEntity.getId() +
				" center: " + arcCenterArray[0] + " : " + arcCenterArray[1] + " : " + arcCenterArray[2] +
				" startAngle: " + startAngle +
				" endAngle: " + endAngle +
				" radius: " + radius;
	}
	
	public String getHandle()
	{
		// Returns null both when no CAD arc exists and when the handle cannot be read.
		if (cadArc != null)
		{
			try
			{
				return cadArc.getHandle();
			}
			catch (ComJniException jce)
			{
				jce.printStackTrace();
				return null;
			}
		}
		
		return null;
	}
	
	public javax.vecmath.Point3f getCadStartPoint()
	{
		try
		{
			// These readers return null for points or -1 for numbers when the COM call fails. With
			// no CAD arc, cadArc is null, and the resulting exception is not caught here.
			return ConversionUtilities.getIcePoint(cadArc.getStartPoint());
		}
		catch (ComJniException jce)
		{
			jce.printStackTrace();
			return null;
		}
	}
	
	public javax.vecmath.Point3f getCadArcCenter()
	{
		try
		{
			return ConversionUtilities.getIcePoint(cadArc.getCenter());
		}
		catch (ComJniException jce)
		{
			jce.printStackTrace();
			return null;
		}
	}
	
	public javax.vecmath.Point3f getCadEndPoint()
	{
		try
		{
			return ConversionUtilities.getIcePoint( cadArc.getEndPoint());
		}
		catch (ComJniException jce)
		{
			jce.printStackTrace();
			return null;
		}
	}
	
	public double getCadStartAngle()
	{
		try
		{
			return cadArc.getStartAngle();
		}
		catch (ComJniException jce)
		{
			jce.printStackTrace();
			return -1;
		}
	}
	
	public double getCadEndAngle()
	{
		try
		{
			return cadArc.getEndAngle();
		}
		catch (ComJniException jce)
		{
			jce.printStackTrace();
			return -1;
		}
	}
	
	public double getCadRadius()
	{
		try
		{
			return ConversionUtilities.getIceFloat((float) cadArc.getRadius());
		}
		catch (ComJniException jce)
		{
			jce.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Gets the ICE entity which this node is based on
	 * 
	 * @return CADPaintable The ICE entity which this node is based on
	 */
	public TransformableEntity getIceEntity()
	{
		// Throws ClassCastException if the entity given to the constructor is not a
		// TransformableEntity.
		return (TransformableEntity) super.getIceEntity();
	}
	
	public void refreshValuesFromCadEntity()
	{
		try
		{
			// If the center cannot be read, the null result throws here and is caught before any
			// field changes. Each value is narrowed through float, and a failed angle or radius
			// read stores -1.
			Point3f center = getCadArcCenter();
			
			arcCenterArray[0] = center.x;
			arcCenterArray[1] = center.y;
			arcCenterArray[2] = center.z;
			
			startAngle = (float) getCadStartAngle();
			endAngle = (float) getCadEndAngle();
			radius = (float) getCadRadius();
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadArcNode.java,388)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}	
	
	/**
	 * Called when we detect that a value has been modified.  Here we should make the proper changes to the Ice Entity and propagate
	 * to other Cad Entities if necessary
	 * 
	 * @param listener The Listener that was the object of the modification
	 */
	public boolean handleModifiedNode(ICadIceDocumentListener listener, int objectId)
	{
		// The base handling runs first. This method always returns true, whatever happens below.
		super.handleModifiedNode(listener, objectId);
		
		try
		{
			// get ICE info
			if (getIceEntity() instanceof ArcEntity)
			{
				ArcEntity arc = (ArcEntity) this.getIceEntity();
				
				// get CAD info		
				Point3f startPoint = this.getCadStartPoint();
				// The command receives the CAD start, end and center points, not the stored angles
				// or radius.
				Point3f endPoint = this.getCadEndPoint();
				Point3f arcCenter = this.getCadArcCenter();
				
				CommandModule commandModule = CommandModule.getInstance(listener.getSolution());
				commandModule.executeModifyArcCommand(listener, arc, startPoint, endPoint, arcCenter);
			}
			else
			{
				// Entities that are not arcs are left unchanged, and only a console message
				// records it.
				System.out.println("ICadArcNode.handleModifiedNode Problem getting ICE entity.");
			}
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadArcNode.java,415)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return true;
	}
}
