/*
 * Keeps an arc's geometry on the ICE side: center as x,y,z, start and end angles in radians, and
 * radius in ICE units. It creates the matching CAD arc in a model space or block, then keeps the
 * two in step. The setters compare new values with the cached ones within a 0.002 tolerance and
 * only set dirty flags. updateInCad later pushes just the flagged values to the CAD arc and clears
 * the flags. The getCad* methods read the live CAD arc. refreshValuesFromCadEntity copies those
 * readings into the cache, and handleModifiedNode feeds the CAD points into a modify-arc command.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.awt.geom.Arc2D;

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
 * A class to synchronize between a CAD API arc and DalmeDex Arc.
 * 
 * 
 */
public class ICadArcNode extends ICadTreeNode
{
	private static Logger logger = Logger.getLogger(ICadArcNode.class);

	/**
	 * Center as x, y, z; getArcCenterArray hands out this same array, so writes through it change
	 * the center without setting updateCenter.
	 */
	private double[] arcCenterArray = new double[3];

	/**
	 * Both angles are in radians and are passed to CAD without unit conversion.
	 */
	private float startAngle, endAngle;
	private float radius;

	private AcadArc cadArc;

	private Arc2D arc2D;

	/**
	 * Dirty flags, set by the setters and cleared one by one in updateInCad.
	 */
	private boolean updateCenter = false;
	private boolean updateStartAngle = false;
	private boolean updateEndAngle = false;
	private boolean updateRadius = false;
	private boolean updateColor = false;

	/**
	 * -1 means no explicit color; the CAD arc then keeps the color it gets on creation.
	 */
	private int color = -1;

	/**
	 * @param ent
	 * @param c
	 * @param start
	 * @param end
	 * @param rad
	 */
	public ICadArcNode(CADPaintable ent, Point3f c, float start, float end, float rad)
	{
		this(ent, c, start, end, rad, -1);
	}

	/**
	 * @param ent
	 * @param c
	 * @param start
	 * @param end
	 * @param rad
	 * @param color
	 */
	public ICadArcNode(CADPaintable ent, Point3f c, float start, float end, float rad, int color)
	{
		super(ent);

		this.arcCenterArray[0] = c.x;
		this.arcCenterArray[1] = c.y;
		this.arcCenterArray[2] = c.z;

		this.startAngle = start;
		this.endAngle = end;
		this.radius = rad;
		// A near-zero radius is replaced, e.g. 0 or 0.00005 becomes 0.01, so the CAD arc is never
		// created with zero radius.
		if (this.radius < 0.0001f)
		{
			this.radius = 0.01f;
		}

		this.color = color;
	}

	/**
	 * @return Arc2D
	 */
	public Arc2D getArc2D()
	{
		// Angles are stored in radians and Arc2D takes degrees, e.g. PI/2 becomes 90. The bounds are
		// the square around the circle, and the extent runs counterclockwise from start to end.
		float extent = this.endAngle < this.startAngle ? this.endAngle - this.startAngle + (float) (2 * Math.PI) : this.endAngle - this.startAngle;
		// Example: center (5,5), radius 2, start 3π/2, end π/2. End is below start, so extent =
		// π/2 − 3π/2 + 2π = π. That gives bounds (3,3,4,4), start 270° and extent 180°.
		this.arc2D = new Arc2D.Float((float) this.arcCenterArray[0] - this.radius, (float) this.arcCenterArray[1] - this.radius, 2 * this.radius,
				2 * this.radius, (float) Math.toDegrees(this.startAngle), (float) Math.toDegrees(extent), Arc2D.OPEN);
		return this.arc2D;
	}

	/**
	 * Add the ICadTreeNode to CAD.
	 * 
	 * @param container
	 *            Block/Modelspace that is the container
	 */
	@Override
	public void addToCad(Object container)
	{
		if (container instanceof IAcadModelSpace)
		{
			IAcadModelSpace space = (IAcadModelSpace) container;
			try
			{
				// The center array is passed through as is, while the radius goes through
				// getCADFloat into CAD units.
				Variant c = ConversionUtilities.getCadArray(this.arcCenterArray);
				float r = ConversionUtilities.getCADFloat(this.radius);
				ICadTreeNode.incrementCadOpsCounter();

				this.cadArc = space.addArc(c, r, this.startAngle, this.endAngle);
				ICadTreeNode.incrementCadOpsCounter();

				// Color is written only when one was given; -1 leaves the CAD default.
				if (this.color != -1)
				{
					this.cadArc.setColor(this.color);
					ICadTreeNode.incrementCadOpsCounter();
				}

				this.cadObjectId = this.cadArc.getObjectID();
				ICadTreeNode.incrementCadOpsCounter();

				// Every arc gets the same fixed XData tag, then the node is registered by its
				// object id.
				ICadDocumentController.setXData(this.cadArc, "Ice_Arc");
				addToIdMap();

			}
			catch (Exception e)
			{
				System.out.println("Automatically Generated Exception Log(ICadArcNode.java,92)[" + e.getClass() + "]: "
						+ e.getMessage());
				logger.debug(" Error adding ArcNode to Model Space, node: " + toString());
			}
		}
		// A separate check from the model-space branch, so a block container takes this path
		// instead.
		if (container instanceof AcadBlock)
		{
			AcadBlock block = (AcadBlock) container;
			try
			{
				this.cadArc = block
						.addArc(ConversionUtilities.getCadArray(this.arcCenterArray),
								ConversionUtilities.getCADFloat(this.radius), this.startAngle, this.endAngle);
				ICadTreeNode.incrementCadOpsCounter();

				if (this.color != -1)
				{
					this.cadArc.setColor(this.color);
					ICadTreeNode.incrementCadOpsCounter();
				}

				this.cadObjectId = this.cadArc.getObjectID();
				ICadTreeNode.incrementCadOpsCounter();

				ICadDocumentController.setXData(this.cadArc, "Ice_Arc");
				ICadTreeNode.incrementCadOpsCounter();
				addToIdMap();
			}
			catch (Exception e)
			{
				System.out.println("Automatically Generated Exception Log(ICadArcNode.java,118)[" + e.getClass() + "]: "
						+ e.getMessage());
				logger.debug(" Error adding ArcNode to Block, node: " + toString());
			}
		}
	}

	/**
	 * @param color
	 */
	public void setColor(int color)
	{
		// Only records the change; the CAD arc gets the new color on the next updateInCad.
		if (this.color != color)
		{
			this.color = color;
			this.updateColor = true;
		}
	}

	/**
	 * Delete this node from CAD.
	 * 
	 * @param container
	 *            Work Plane/Model space that was passed in to addToCad
	 */
	@Override
	public void deleteFromCad(Object container)
	{
		try
		{
			// Children are handled first. The node is then removed from the id map and its parent,
			// and its id is set to -1, all before the COM delete. A failing delete therefore still
			// leaves the node out of the tree and the map.
			processChildNodes(container);

			removeFromIdMap();
			removeFromParent();
			this.cadObjectId = -1;

			this.cadArc.delete();
			ICadTreeNode.incrementCadOpsCounter();
			this.cadArc.release();
			// Cleared after release, so later updateInCad and setLayer calls take their null
			// branches.
			this.cadArc = null;

		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadArcNode.java,138)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.debug(" Error deleting ArcNode, node: " + toString());
		}

	}

	@Override
	public void setLayer(String layerName) throws ComJniException
	{
		if (this.cadArc != null)
		{
			this.cadArc.setLayer(layerName);
		}
		else
		{
			logger.debug(" Error setLayer ICadArcNode, node is null");
		}
	}

	/**
	 * Push pending changes to the CAD entity.
	 * 
	 * @param container
	 *            Work Plane/Model space that was passed in to addToCad
	 */
	@Override
	public void updateInCad(Object container)
	{
		// A node that was never added, or was already deleted, only logs here.
		if (this.cadArc != null)
		{
			try
			{
				if (this.updateCenter)
				{
					// Each flag is cleared before its COM call, so a value whose call throws is
					// not retried on the next update.
					this.updateCenter = false;
					Variant cadCenter = ConversionUtilities.getCadArray(this.arcCenterArray);
					this.cadArc.setCenter(cadCenter);
				}

				if (this.updateStartAngle)
				{
					this.updateStartAngle = false;
					this.cadArc.setStartAngle(this.startAngle);
				}

				if (this.updateEndAngle)
				{

					this.updateEndAngle = false;
					this.cadArc.setEndAngle(this.endAngle);
				}

				if (this.updateRadius)
				{
					this.updateRadius = false;
					// The radius is converted to CAD units like in addToCad; the angles go through
					// unchanged.
					float cadRadius = ConversionUtilities.getCADFloat(this.radius);
					this.cadArc.setRadius(cadRadius);
				}

				if (this.updateColor)
				{
					this.updateColor = false;
					this.cadArc.setColor(this.color);
				}
			}
			catch (Exception e)
			{
				System.out.println("Automatically Generated Exception Log(ICadArcNode.java,180)[" + e.getClass() + "]: "
						+ e.getMessage());
				logger.debug(" Error updating ArcNode, node: " + toString(), e);
			}
		}
		else
		{
			logger.debug("ICadLineNode invalid update state, cad entity is null");

		}
	}

	/**
	 * Set the arc center.
	 * 
	 * @param center
	 */
	public void setCenter(Point3f center)
	{
		Point3f oldPt = new Point3f((float) this.arcCenterArray[0], (float) this.arcCenterArray[1],
				(float) this.arcCenterArray[2]);

		// Moves under 0.002 are ignored, e.g. from (0,0,0) to (0.001,0.001,0) is about 0.0014
		// away, so no update is flagged.
		if (oldPt.distance(center) > 0.002f)
		{
			this.arcCenterArray[0] = center.x;
			this.arcCenterArray[1] = center.y;
			this.arcCenterArray[2] = center.z;
			this.updateCenter = true;
		}
	}

	/**
	 * Set the start angle.
	 * 
	 * @param startAngle
	 *            Start Angle float takes angle in RADIANs.
	 */
	public void setStartAngle(float startAngle)
	{
		// A 0.002 radian tolerance, about 0.11 degrees, below which the change is dropped.
		if (!MathUtilities.isSameFloat(startAngle, this.startAngle, 0.002f))
		{
			this.updateStartAngle = true;
			this.startAngle = startAngle;
		}
	}

	/**
	 * Set the end angle.
	 * 
	 * @param endAngle
	 *            End Angle float takes angle in RADIANs.
	 */
	public void setEndAngle(float endAngle)
	{
		if (!MathUtilities.isSameFloat(endAngle, this.endAngle, 0.002f))
		{
			this.updateEndAngle = true;
			this.endAngle = endAngle;
		}
	}

	/**
	 * Set the arc radius.
	 * 
	 * @param radius
	 */
	public void setRadius(float radius)
	{
		// The new radius is stored as given; the near-zero guard of the constructor is not applied
		// here.
		if (!MathUtilities.isSameFloat(radius, this.radius, 0.002f))
		{
			this.updateRadius = true;
			this.radius = radius;
		}
	}

	/**
	 * @return double[] with the x,y,z of the arc.
	 */
	public double[] getArcCenterArray()
	{
		return arcCenterArray;
	}

	/**
	 * @param arcCenterArray
	 *            double[] with the x,y,z of the arc.
	 */
	public void setArcCenterArray(double[] arcCenterArray)
	{
		// Replaces the array reference without setting updateCenter, so CAD is not updated by this
		// call.
		this.arcCenterArray = arcCenterArray;
	}

	/**
	 * @return The end angle. float takes angle in RADIANs.
	 */
	public float getEndAngle()
	{
		return endAngle;
	}

	/**
	 * @return The radius of the arc.
	 */
	public float getRadius()
	{
		return radius;
	}

	/**
	 * @return The start angle. float takes angle in RADIANs.
	 */
	public float getStartAngle()
	{
		return startAngle;
	}

	@Override
	public String toString()
	{
		return "ICadArcNode " + this.cadObjectId + " ent: " + this.iceEntity.getId() + " center: "
				+ this.arcCenterArray[0] + " : " + this.arcCenterArray[1] + " : " + this.arcCenterArray[2]
				+ " startAngle: " + this.startAngle + " endAngle: " + this.endAngle + " radius: " + this.radius;
	}

	@Override
	public String getHandle()
	{
		if (this.cadArc != null)
		{
			try
			{
				// Returns null when the node has no CAD arc or the COM call fails.
				return this.cadArc.getHandle();
			}
			catch (ComJniException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * @return Point3f representing this arc's starting point.
	 */
	public Point3f getCadStartPoint()
	{
		try
		{
			// The getCad* methods read the live CAD arc and return null, or -1 for numbers, when
			// the COM call throws.
			Variant cadPoint = this.cadArc.getStartPoint();
			return ConversionUtilities.getIcePoint(cadPoint);
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @return Point3f center of this arc.
	 */
	public Point3f getCadArcCenter()
	{
		try
		{
			Variant cadPoint = this.cadArc.getCenter();
			return ConversionUtilities.getIcePoint(cadPoint);
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @return Point3f representing this arc's ending point.
	 */
	public Point3f getCadEndPoint()
	{
		try
		{
			Variant cadPoint = this.cadArc.getEndPoint();
			return ConversionUtilities.getIcePoint(cadPoint);
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @return Start angle of this arc.
	 */
	public double getCadStartAngle()
	{
		try
		{
			return this.cadArc.getStartAngle();
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @return End angle of this arc.
	 */
	public double getCadEndAngle()
	{
		try
		{
			return this.cadArc.getEndAngle();
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @return radius of this arc.
	 */
	public double getCadRadius()
	{
		try
		{
			// The radius is converted back to ICE units; the angle getters return radians
			// unconverted.
			return ConversionUtilities.getIceFloat((float) this.cadArc.getRadius());
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public TransformableEntity getIceEntity()
	{
		return (TransformableEntity) super.getIceEntity();
	}

	@Override
	public void refreshValuesFromCadEntity()
	{
		try
		{

			// Writes the cache directly instead of through the setters, so no dirty flags are set
			// and the next updateInCad does not echo these values back. If the center read returns
			// null, the exception is caught and the angles and radius keep their old values.
			Point3f center = this.getCadArcCenter();
			this.arcCenterArray[0] = center.x;
			this.arcCenterArray[1] = center.y;
			this.arcCenterArray[2] = center.z;

			this.startAngle = (float) this.getCadStartAngle();
			this.endAngle = (float) this.getCadEndAngle();
			this.radius = (float) this.getCadRadius();
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadArcNode.java,388)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleModifiedNode(ICadIceDocumentListener dl, int modCode)
	{
		// The base handling runs first; this method returns true even when the ICE entity is not
		// an ArcEntity or the command fails.
		super.handleModifiedNode(dl, modCode);

		try
		{
			if (this.getIceEntity() instanceof ArcEntity)
			{
				ArcEntity arcEntity = (ArcEntity) this.getIceEntity();

				// Points are read from the CAD arc, so the command gets the geometry as the user
				// left it in CAD.
				Point3f startPoint = getCadStartPoint();
				Point3f endPoint = getCadEndPoint();
				Point3f centerPoint = getCadArcCenter();

				CommandModule.getInstance(dl.getSolution()).executeModifyArcCommand(dl, arcEntity, startPoint, endPoint,
						centerPoint);

			}
			else
			{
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

	@Override
	public boolean updateNode(ICadTreeNode newNode)
	{
		if (newNode instanceof ICadArcNode)
		{
			ICadArcNode newArcNode = (ICadArcNode) newNode;
			double[] newArrayValues = newArcNode.getArcCenterArray();
			// Copies through the setters, so only values that differ beyond the tolerance get
			// flagged; color is not taken from the new node.
			this.setCenter(new Point3f((float) newArrayValues[0], (float) newArrayValues[1], (float) newArrayValues[2]));
			this.setRadius(newArcNode.getRadius());
			this.setStartAngle(newArcNode.getStartAngle());
			this.setEndAngle(newArcNode.getEndAngle());
			return true;
		}
		// Nodes of other types are rejected and nothing is changed.
		logger.debug("ICadArcNode can't update with the node of class " + newNode.getClass());
		return false;
	}

}
