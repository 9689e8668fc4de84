package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DGripButton;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

/**
 * This class represents a grip that is joined by another grip.<br>
 */
public class JoinedGrip extends RelativeAttributeGrip
{
	public static final int NORMALIZE_NONE = 0;
	public static final int NORMALIZE_X = 1;
	/**
	 * The host is also the first entry of joinedGrips, because the constructor joins it.
	 */
	private RelativeAttributeGrip host;
	private List<RelativeAttributeGrip> joinedGrips = new LinkedList<RelativeAttributeGrip>();
	/**
	 * Every user action is ignored until lockGrip sets this.
	 */
	private boolean locked;
	private Point3f normal;
	/**
	 * When true, joined grips move by the same step count. When false, each joined grip picks the
	 * point at the same weight.
	 */
	private boolean relativeGrip;

	/**
	 * This constructor creates the object for use.<br>
	 */
	public JoinedGrip(TransformableEntity source, int type, RelativeAttributeGrip gripSource)
	{
		this(source, type, gripSource, null, false);
	}

	/**
	 * This constructor creates the object for use.<br>
	 */
	public JoinedGrip(TransformableEntity source, int type, RelativeAttributeGrip gripSource, Point3f normal, boolean relative)
	{
		super(source, type);
		// host, normal and relativeGrip must all be assigned before joinGrip runs, because
		// joinGrip reads each of them.
		this.host = gripSource;
		this.normal = normal;
		this.relativeGrip = relative;
		locked = false;
		joinGrip(gripSource);
	}

	@Override
	public void buttonClicked(Ice2DGripButton source)
	{
		if (isDisabled() || !locked)
		{
			return;
		}

		if (getEntity() instanceof BasicAttributeGrippable)
		{
			AttributeGripPoint button = source.getGripPoint();
			if (button != null)
			{
				modified = true;
				// The step count is measured from the old chosen point, so it must be taken before
				// setChosenAttribute replaces that point.
				int moveAmount = calculateMoves(getChosenAttribute(), button);
				setChosenAttribute(button);

				// this is now at the point of the button. Move it
				propagateChange(moveAmount);

				if (relativeGrip)
				{
					for (RelativeAttributeGrip grip : joinedGrips)
					{
						grip.moveGrip(moveAmount);
						grip.modified = true;
					}
				}
				// modified is now true, so this release schedules the host command.
				mouseReleased(false, new Point3f());
			}
		}
	}

	@Override
	public void doGripCommandWork(boolean displayMenu)
	{
		if (isDisabled() || !locked)
		{
			return;
		}

		// Non-relative: each joined grip is moved to its own point whose distance from this entity
		// matches the chosen weight. A grip with no such point keeps its current choice.
		if (!relativeGrip)
		{
			for (RelativeAttributeGrip grip : joinedGrips)
			{
				AttributeGripPoint joined;
				// if we joined by host we should grip not the point the host is on but the point the point we are grabbing
				// is on relative to the host.
				joined = getRelativeGripPoint(grip, getChosenAttribute());

				if (joined != null)
				{
					grip.setChosenAttribute(joined);
					grip.modified = true;
				}
			}
		}
		else
		{
			for (RelativeAttributeGrip grip : joinedGrips)
			{
				grip.modified = true;
			}
		}
		// Every joined grip, the host included, then runs its own command work without a menu.
		for (RelativeAttributeGrip grip : joinedGrips)
		{
			grip.doGripCommandWork(false);
		}
	}

	@Override
	public void mouseDragged(boolean displayMenu, Point3f newPoint)
	{
		if (isDisabled() || !locked)
		{
			return;
		}

		AttributeGripPoint gripPoint = getClosestGrip(newPoint);
		if (gripPoint != null)
		{
			setActiveGripPoint(gripPoint);

			// Now we have the closest grip point. Change the value in the adjustment field.
			int moveAmount = calculateMoves(getChosenAttribute(), gripPoint);
			// A zero step means the same point is still closest, so nothing is moved or
			// propagated.
			if (moveAmount != 0)
			{
				setChosenAttribute(gripPoint);
				// setLocation moves the host, and setJoinedLocation moves this grip itself. Both
				// are needed.
				setLocation(gripPoint.getPoint());
				setJoinedLocation(gripPoint.getPoint());
				modified = true;

				// this propagates the change.
				propagateChange(moveAmount);
				if (relativeGrip)
				{
					moveJoinedGrips(moveAmount);
				}
			}
		}
	}

	/**
	 * This represents the fact that when the host moves this grip moves.<br>
	 */
	@Override
	public void setLocation(Point3f location)
	{
		// Calls to setLocation are redirected to the host. Use setJoinedLocation to move this
		// grip.
		host.setLocation(location);
	}

	/**
	 * This moves the floating grip in relation to the closest point.<br>
	 * <br>
	 */
	public void setJoinedLocation(Point3f location)
	{
		super.setLocation(location);
	}

	/**
	 * This moves the joined grips.<br>
	 * <br>
	 */
	public void moveJoinedGrips(int moveAmount)
	{
		for (RelativeAttributeGrip grip : joinedGrips)
		{
			grip.moveGrip(moveAmount);
		}
	}

	/**
	 * This is the grip move.<br>
	 * <br>
	 */
	@Override
	public void moveGrip(int moveAmount)
	{
		super.moveGrip(moveAmount);
		if(getChosenAttribute() != null)
		{
			// After the move, this grip's own position follows its chosen point.
			setJoinedLocation(getChosenAttribute().getPoint());
		}
		else
		{
			System.err.println("the getChosenAttribute() return null :"+this);
		}
		// The same step count is passed on to every joined grip, the host included.
		moveJoinedGrips(moveAmount);
	}

	/**
	 * This is the grip that just pressed this grip. It has nothing to do with this grip or our grips.<br>
	 * <br>
	 */
	@Override
	public void mousePressed(boolean removeTransform, boolean isLinked, Point3f sourceLocation)
	{
		if (isDisabled() || !locked)
		{
			return;
		}

		if (!removeTransform)
		{
			List<BasicAttributeGrip> linked = getLinkedGrips();
			if (linked != null)
			{
				for (BasicAttributeGrip grip : linked)
				{
					if (!grip.isSelected())
					{
						// Passing true as removeTransform makes a JoinedGrip skip this linked-grip
						// pass, so linked grips are not walked again.
						grip.mousePressed(true, false, grip.getLocation());
					}
				}
			}
		}
		// Each press toggles this grip's membership in the selection.
		if (isSelected())
		{
			release();
			selectedGrips.remove(this);
		}
		else
		{
			selectedGrips.add(this);
		}
	}

	/**
	 * This is the grip that just released this grip. It has nothing to do with this grip or our grips.<br>
	 * <br>
	 */
	@Override
	public void mouseReleased(boolean removeTransform, Point3f sourceLocation)
	{
		// release the grip.
		setActiveGripPoint(null);

		// The active point has already been cleared, even when the grip is disabled or not yet
		// locked.
		if (isDisabled() || !locked)
		{
			return;
		}

		if (modified)
		{
			// The command runs on a later event-queue loop, against the host's entity and chosen
			// point. Joined grips are unlinked first.
			IceQueueExecutable executor = new IceQueueExecutable("Joined grip attribute change")
			{
				@Override
				public void executeTask()
				{
					release();
					// executes the command on the host grip.
					CommandModule.getInstance().executeGripAttributeChangeCommand(host.getEntity().getSolution(), host.getEntity(),
							host.getChosenAttribute(), host);
					cancelAll();
				}
			};

			// now we execute this so that it takes place in the next loop.
			ICEEventQueue.scheduleEvent(executor);
		}
	}

	/**
	 * Attributes are built only by joinGrip, so outside sets are ignored.
	 */
	@Override
	public void setAttributes(SortedSet<AttributeGripPoint> attributes)
	{
		// we ignore this set it directly instead.
	}

	@Override
	public void updateGrip(AttributeGripPoint grip)
	{
		// we ignore this so that we just do work.
	}

	/**
	 * This grip will track its original data but display the info about another grip. So if this should be a green grip then we simply take
	 * this grips data and apply it to the host entity.<br>
	 * <br>
	 */
	public void joinGrip(RelativeAttributeGrip grip)
	{
		// startJoin is true when joining the host. The host's points keep their coordinates, while
		// other grips' points are shifted into host space.
		boolean startJoin = (host.equals(grip));
		Point3f joined = new Point3f(); // the point we are joined to the host at
		Point3f thisPoint = getEntity().getBasePoint3f(); // the point we are located at

		// this is what we need to add to the location to convert ours to host space.
		Point3f offset = grip.getEntity().getBasePoint3f();

		// Difference between the two entity base points. For example, another base x of 10 and
		// this base x of 4 give joinedX 6.
		float joinedX = offset.x - thisPoint.x;
		float joinedY = offset.y - thisPoint.y;
		float joinedZ = offset.z - thisPoint.z;

		joinedGrips.add(grip);

		for (AttributeGripPoint point : grip.getAttributes())
		{
			AttributeGripPoint gripPoint = point.clone();
			if (!startJoin)
			{
				// we want to convert this point.
				Point3f converted = point.getPoint();
				converted.x += joinedX;
				converted.y += joinedY;
				converted.z += joinedZ;

				gripPoint.setPoint(converted);
			}

			if (normal != null)
			{
				Point3f converted = gripPoint.getPoint();

				// Each non-zero component of normal replaces that coordinate. A zero component
				// leaves that axis alone.
				if (normal.x != 0f)
				{
					converted.x = normal.x;
				}

				if (normal.y != 0f)
				{
					converted.y = normal.y;
				}

				if (normal.z != 0f)
				{
					converted.z = normal.z;
				}

				gripPoint.setPoint(converted);
			}

			// Non-relative only: a point that compares equal to an existing one is merged instead
			// of added. For example, the display values "24" and "30" become "24/30".
			boolean merged = false;
			if (!relativeGrip)
			{
				for (AttributeGripPoint sourcePoint : getAttributes())
				{
					if (sourcePoint.compareTo(gripPoint) == 0)
					{
						sourcePoint.setDisplayValue(sourcePoint.getDisplayValue() + "/" + gripPoint.getDisplayValue());
						sourcePoint.setMerged(true);
						merged = true;
						break;
					}
				}
			}

			if (!merged)
			{
				getAttributes().add(gripPoint);
			}
		}
		// The host's chosen point is converted to world space, and the closest of this grip's
		// points becomes the starting choice.
		if (startJoin)
		{
			// if the host is what we are getting joined to we need to find what point we are starting this on. Send the
			// point to search for
			Point3f searchPoint = grip.getChosenAttribute().getPoint();
			grip.getEntity().getEntWorldSpaceMatrix().transform(searchPoint);
			setChosenAttribute(getClosestGrip(searchPoint));
		}
	}

	/**
	 * This locks the grip the first time and removes all non merged grip points when relative.<br>
	 * <br>
	 */
	public void lockGrip()
	{
		// Non-relative: only points that a later joined grip also had, and so were merged, stay
		// selectable.
		if (!relativeGrip)
		{
			for (Iterator<AttributeGripPoint> iterator = getAttributes().iterator(); iterator.hasNext();)
			{
				AttributeGripPoint point = iterator.next();
				if (!point.isMerged())
				{
					iterator.remove();
				}
			}
		}
		locked = true;
	}

	/**
	 * This rounds to the nearest value since we use our direction to set our location..<br>
	 * <br>
	 */
	private final int normalizeWeight(float weight)
	{
		// The input is a distance, so it is never negative. Half rounds up: 12.5 gives 13 and
		// 12.49 gives 12.
		int wholeNumber = (int) weight;
		float decimal = weight - wholeNumber;

		if (decimal >= 0.5f)
		{
			wholeNumber += 1;
		}
		return wholeNumber;
	}

	/**
	 * This finds the point that has the same weight on the grip provided.<br>
	 * <br>
	 */
	private final AttributeGripPoint getRelativeGripPoint(BasicAttributeGrip grip, AttributeGripPoint origin)
	{
		// Returns the first point, in the grip's set order, whose rounded distance from this
		// entity's base equals origin's weight. Returns null when no point matches.
		AttributeGripPoint found = null;

		Point3f myPoint = getEntity().getBasePoint3f();
		Point3f hostPoint = grip.getEntity().getBasePoint3f();

		// this is the offset that we can use to move the points to the host space
		float x, y, z;
		x = hostPoint.x - myPoint.x;
		y = hostPoint.y - myPoint.y;
		z = hostPoint.z - myPoint.z;

		// the point we should update this to.
		for (AttributeGripPoint point : grip.getAttributes())
		{
			Point3f hostRelative = point.getPoint(); // the host points location
			hostRelative.x += x;
			hostRelative.y += y;
			hostRelative.z += z;

			if (normal != null)
			{
				if (normal.x != 0f)
				{
					hostRelative.x = normal.x;
				}

				if (normal.y != 0f)
				{
					hostRelative.y = normal.y;
				}

				if (normal.z != 0f)
				{
					hostRelative.z = normal.z;
				}
			}

			float length = myPoint.distance(hostRelative);
			if (normalizeWeight(length) == origin.getWeight())
			{
				// now update this point.
				found = point; // find the base point this grip is located at on the host grip.
				break;
			}
		}
		return found;
	}

	/**
	 * This breaks the link with the host grip.<br>
	 * <br>
	 */
	public void release()
	{
		// This unjoins every joined grip but keeps them in the list.
		for (RelativeAttributeGrip grip : joinedGrips)
		{
			grip.setJoined(null);
		}
	}

	/**
	 * This cancels this grip and any joined to it because they have become released.<br>
	 * <br>
	 */
	@Override
	public void cancel()
	{
		for (RelativeAttributeGrip grip : joinedGrips)
		{
			// Each grip is unjoined before it is cancelled.
			grip.setJoined(null);
			grip.cancel();
		}
	}

	public boolean isHost(RelativeAttributeGrip grip)
	{
		return grip.equals(host);
	}

	@Override
	public String getDisplayValue()
	{
		if (getChosenAttribute() == null)
		{
			// The chosen point is null before the start point is found and after destroy.
			return "";
		}
		return super.getDisplayValue();
	}

	@Override
	public void destroy()
	{
		release();
		getAttributes().clear(); // clear our list of possibilities since we may be grabbing onto other grips with
									// different possibility
		setChosenAttribute(null); // ensure that we are not holding a reference to a point that is part of a different grip.
		super.destroy();
	}

	@Override
	public boolean showGrip()
	{
		// The grip shows only when there are at least two choices and no pseudo-transform is
		// running. A missing 2D node counts as not transforming.
		return !isDisabled() && getAttributes().size() > 1 && (getEntity().getIce2DNode() == null || !getEntity().getIce2DNode().isPseudoTransforming());
	}
}
