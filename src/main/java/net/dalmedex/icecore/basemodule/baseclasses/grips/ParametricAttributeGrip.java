package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DGripButton;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;

/**
 * This takes attributes that change via float increments
 */
public class ParametricAttributeGrip extends BasicAttributeGrip
{
	/**
	 * The chosen point is stored here, and the getter and setter below use only this field.
	 */
	AttributeGripPoint chosenAttribute;

	/**
	 * This constructor creates the object for use.<br>
	 */
	public ParametricAttributeGrip(TransformableEntity source)
	{
		super(source);
	}

	/**
	 * This constructor creates the object for use.<br>
	 */
	public ParametricAttributeGrip(TransformableEntity source, int type)
	{
		super(source, type);
	}

	@Override
	public void doGripCommandWork(boolean displayMenu)
	{
		if (!isDisabled()) 
		{
			changeAttribute();
		}
	}

	@Override
	public void mouseDragged(boolean displayMenu, Point3f newPoint)
	{
		if (isDisabled()) 
		{
			return;
		}

		if (newPoint != null)
		{
			// snap our point
			Point3f snappedPoint = getEntity().convertPointToLocal(newPoint),
					anchorPoint = getAnchorLocation();
					
			// grip snap
			for(Point3f point : getExtendRules())
			{
				//SET X
				snappedPoint.x = (point.x > 0) ? 
									MathUtilities.roundToNearestDecmial(snappedPoint.x, point.x) : anchorPoint.x;

				//SET Y
				snappedPoint.y = (point.y > 0) ? 
									MathUtilities.roundToNearestDecmial(snappedPoint.y, point.y) : anchorPoint.y;

				//SET Z
				snappedPoint.z = (point.z > 0) ? 
						MathUtilities.roundToNearestDecmial(snappedPoint.z, point.z) : anchorPoint.z;
			}
					
			// Set the new location of the thing and the 2D asset.
			if (validateParametricRange(snappedPoint))
			{
				setLocation(snappedPoint);
				modified = true;
				
				// group 2 shows the distance along y, all others along x
				if (getGroup() == 2) 
				{
					getChosenAttribute().setDisplayValue(
							MeasurementUtility.parseUnitToString((anchorPoint.y < snappedPoint.y ? 
									snappedPoint.y - anchorPoint.y : anchorPoint.y - snappedPoint.y))); 
				}
				else
				{
					getChosenAttribute().setDisplayValue(MeasurementUtility.parseUnitToString((anchorPoint.x < snappedPoint.x ? 
							snappedPoint.x - anchorPoint.x : anchorPoint.x - snappedPoint.x)));

				}
			}
		}
	}

	/**
	 * Returns true when every per-axis distance from the anchor lies within min to max, both ends
	 * inclusive. For example, anchor x 10 and point x 4 give 6, which needs minX <= 6 <= maxX. The
	 * default limits accept any point.
	 */
	protected boolean validateParametricRange(Point3f exclude)
	{
		boolean wrongBounds = false;
		Point3f anchorPoint = getAnchorLocation();

		// the distance from the anchor on each axis must lie within its limits
		if ((anchorPoint.x < exclude.x ? exclude.x - anchorPoint.x : anchorPoint.x - exclude.x) <= getMaxX()
				&& (anchorPoint.y < exclude.y ? exclude.y - anchorPoint.y : anchorPoint.y - exclude.y) <= getMaxY()
				&& (anchorPoint.z < exclude.z ? exclude.z - anchorPoint.z : anchorPoint.z - exclude.z) <= getMaxZ()
				&& (anchorPoint.x < exclude.x ? exclude.x - anchorPoint.x : anchorPoint.x - exclude.x) >= getMinX()
				&& (anchorPoint.y < exclude.y ? exclude.y - anchorPoint.y : anchorPoint.y - exclude.y) >= getMinY()
				&& (anchorPoint.z < exclude.z ? exclude.z - anchorPoint.z : anchorPoint.z - exclude.z) >= getMinZ())
		{
			wrongBounds = true;
		}
		return wrongBounds;
	}

	@Override
	public void mousePressed(boolean removeTransform, boolean isLinked, Point3f sourceLocation)
	{
		if (isDisabled()) 
		{
			return;
		}
		
		// modified is reset on every press, so a release commits only when a later drag moved the
		// grip.
		modified = false;
		boolean basicLink = false;
		if(isLinked && canLink() )
		{
			// groups of grips link and do nothing.
			List<BasicAttributeGrip> list = getOverlappingGrips(getEntity().getSolution());

			// deselect the first found grip if another linked grip overlaps it.
			if (list.size() > 0)
			{
				// If any overlapping grip is found, this grip leaves the selection, and each
				// overlapping grip is pressed and then removed too.
				selectedGrips.remove(this);
			}

			// select the found overlapping grip
			for (BasicAttributeGrip basicAttributeGrip : list)
			{
				basicAttributeGrip.mousePressed(true, false, basicAttributeGrip.getLocation());
				selectedGrips.remove(basicAttributeGrip);
			}
		}
		
		if(!removeTransform)
		{
			for(BasicAttributeGrip grip : getLinkedGrips())
			{
				if(!grip.isSelected())
					grip.mousePressed(true, basicLink, grip.getLocation());
			}
		}
	}

	@Override
	public void mouseReleased(boolean removeTransform, Point3f sourceLocation)
	{
		// release the grip.
		setActiveGripPoint(null);

		if (isDisabled()) 
		{
			return;
		}

		if (modified)
		{
			IceQueueExecutable executor = new IceQueueExecutable("Grip.Execution.Thread")
			{
				@Override
				public void executeTask()
				{
					// executes the command on the host grip.
					CommandModule.getInstance().executeGripAttributeChangeCommand(getEntity().getSolution(),
							getEntity(), null, ParametricAttributeGrip.this);
					cancelAll();
				}
			};

			// now we execute this so that it takes place in the next loop.
			ICEEventQueue.scheduleEvent(executor);
		}
		else
		{
			// An unmodified release cancels all grips unless removeTransform is set.
			if (!removeTransform)
			{
				cancelAll();
			}
		}
	}

	@Override
	public void setAttributes(SortedSet<AttributeGripPoint> attributes)
	{
	}

	@Override
	public void setChosenAttribute(AttributeGripPoint chosenAttribute)
	{
		this.chosenAttribute = chosenAttribute;
	}

	@Override
	public void buttonClicked(Ice2DGripButton source)
	{
		// DO NOTHING
	}

	@Override
	public SortedSet<AttributeGripPoint> getAttributes()
	{
		// A new empty set is returned on every call, so this grip offers no discrete points and
		// additions to the set are lost.
		return new TreeSet<AttributeGripPoint>();
	}

	@Override
	public AttributeGripPoint getChosenAttribute()
	{
		return chosenAttribute;
	}

	@Override
	public AttributeGripPoint getNextAttribute(int count)
	{
		return null;
	}

	@Override
	public AttributeGripPoint getPreveousAttribute(int count)
	{
		return null;
	}

	private int maxX;

	private int maxY;

	private int maxZ;

	private int minX;

	private int minY;

	private int minZ;

	{
		// The defaults leave every axis unbounded.
		maxX = Integer.MAX_VALUE;
		maxY = Integer.MAX_VALUE;
		maxZ = Integer.MAX_VALUE;
		minX = Integer.MIN_VALUE;
		minY = Integer.MIN_VALUE;
		minZ = Integer.MIN_VALUE;
	}

	/**
	 * @return the maxX
	 */
	public int getMaxX()
	{
		return maxX;
	}

	/**
	 * @return the maxY
	 */
	public int getMaxY()
	{
		return maxY;
	}

	/**
	 * @return the maxZ
	 */
	public int getMaxZ()
	{
		return maxZ;
	}

	/**
	 * @return the minX
	 */
	public int getMinX()
	{
		return minX;
	}

	/**
	 * @return the minY
	 */
	public int getMinY()
	{
		return minY;
	}

	/**
	 * @return the minZ
	 */
	public int getMinZ()
	{
		return minZ;
	}

	/**
	 * @param maxX
	 *            the maxX to set
	 */
	public void setMaxX(int maxX)
	{
		this.maxX = maxX;
	}

	/**
	 * @param maxY
	 *            the maxY to set
	 */
	public void setMaxY(int maxY)
	{
		this.maxY = maxY;
	}

	/**
	 * @param maxZ
	 *            the maxZ to set
	 */
	public void setMaxZ(int maxZ)
	{
		this.maxZ = maxZ;
	}

	/**
	 * @param minX
	 *            the minX to set
	 */
	public void setMinX(int minX)
	{
		this.minX = minX;
	}

	/**
	 * @param minY
	 *            the minY to set
	 */
	public void setMinY(int minY)
	{
		this.minY = minY;
	}

	/**
	 * @param minZ
	 *            the minZ to set
	 */
	public void setMinZ(int minZ)
	{
		this.minZ = minZ;
	}

	/**
	 * @return the farmost point that this grip can move to.
	 */
	public Point3f getMaxPoint()
	{
		Point3f point = new Point3f();
		Point3f anchorPoint = getAnchorLocation();

		for(Point3f pt : getExtendRules())
		{
			// On an axis with a positive rule, the result is anchor plus max, clamped to
			// Integer.MAX_VALUE when the sum would pass it. For example, maxX 100 and anchor x 20
			// give 120.
			point.x = (pt.x > 0) ?
					(Integer.MAX_VALUE - getMaxX() > anchorPoint.x)
					? getMaxX() + anchorPoint.x
					: Integer.MAX_VALUE : 0;
			point.y = (pt.y > 0) ?
					(Integer.MAX_VALUE - getMaxY() > anchorPoint.y)
							? getMaxY() + anchorPoint.y
							: Integer.MAX_VALUE : 0;
			point.z = (pt.z > 0) ?
					(Integer.MAX_VALUE - getMaxZ() > anchorPoint.z)
							? getMaxZ() + anchorPoint.z
							: Integer.MAX_VALUE : 0;
		}												
		// A result of zero or less, including an axis with no positive rule, falls back to the
		// anchor coordinate.
		point.x = (point.x > 0) ? point.x : anchorPoint.x;
		point.y = (point.y > 0) ? point.y : anchorPoint.y;
		point.z = (point.z > 0) ? point.z : anchorPoint.z;
		return point;
	}

	/**
	 * @return the nearest point that this grip can move to.
	 */
	public Point3f getMinPoint()
	{
		Point3f point = new Point3f();
		Point3f anchorPoint = getAnchorLocation();

		for(Point3f pt : getExtendRules())
		{
			point.x = (pt.x > 0) ?
					(Integer.MIN_VALUE - getMinX() > anchorPoint.x)
							? getMinX() + anchorPoint.x
							: -Integer.MAX_VALUE : 0;
			point.y = (pt.y > 0) ?
					(Integer.MIN_VALUE - getMinY() > anchorPoint.y)
							? getMinY() + anchorPoint.y
							: -Integer.MAX_VALUE : 0;
			point.z = (pt.z > 0) ?
					(Integer.MIN_VALUE - getMinZ() > anchorPoint.z)
							? getMinZ() + anchorPoint.z
							: -Integer.MAX_VALUE : 0;
		}
		// Only a negative result is kept. Zero or positive falls back to the anchor coordinate.
		point.x = (point.x < 0) ? point.x : anchorPoint.x;
		point.y = (point.y < 0) ? point.y : anchorPoint.y;
		point.z = (point.z < 0) ? point.z : anchorPoint.z;
		return point;
	}
}
