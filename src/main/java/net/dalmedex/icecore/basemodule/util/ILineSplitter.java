/*
 * Cuts a line entity into separate pieces wherever its length has gaps with nothing on them, or
 * around a requested range. Positions are distances along the line in its own space. checkSplit
 * finds the blank ranges by subtracting walls, intersection pull-backs, worksurfaces and overheads
 * from the full length. It then subtracts those blanks from the full length again to get the
 * occupied ranges. Each public path ends in the private split, which turns every kept range after
 * the first into a clone added to the snap set, narrows the original to the first range, and
 * destroys the line when no range is kept.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class ILineSplitter
{
	protected ILineInterface iLine;
	/**
	 * Ranges must be longer than this value plus 0.001 to survive filtering; this applies to both
	 * blank and occupied ranges.
	 */
	private float minSlotSize = 10.0f;
	
	public ILineSplitter(ILineInterface ILine)
	{
		iLine = ILine;
	}

	/**Splits the ILine if possible.
	 * 
	 * @return true if the line was split or destroyed.
	 */
	public boolean checkSplit()
	{
		boolean splitOccured = false;
		
		// Only gaps longer than minSlotSize count, so under the default of 10 a gap of 8 leaves
		// the line whole.
		Vector<Slot> blankSlots = filterSmallSlots(getBlankSlots(), minSlotSize);

		if(blankSlots.size() > 0 )
		{
			Vector<Slot> filledSlots = new Vector<Slot>();
			// Occupied ranges are the full length minus the blank ones; for example, length 100
			// with one gap [20,35] leaves [0,20] and [35,100].
			Slot allSlots = new Slot(0.0f,iLine.getLength());
			filledSlots.add(allSlots);
			mask(filledSlots, blankSlots);
			// If filtering drops every occupied range, split destroys the line.
			splitOccured =  split(filterSmallSlots(filledSlots, minSlotSize));
		}
		return splitOccured; 
	}
	
	public void split(float start,float end)
	{
		float length = iLine.getLength();
		
		// The cut may touch either end because start may be just below 0 and end just past the
		// length; a piece of 10 or less is then dropped. For example, length 100 with start 40 and
		// end 60 keeps [0,40] and [60,100].
		if(start > -0.1f && start < length && end > 0.0f && end < length + 0.1f )
		{
			Vector<Slot> filledSlots = new Vector<Slot>();
			Slot firstSlot = new Slot(0.0f,start);
			Slot nextSlot = new Slot(end, length);
			filledSlots.add(firstSlot);
			filledSlots.add(nextSlot);
			split(filterSmallSlots(filledSlots, minSlotSize));
		}
	}
	
	public void splitWithPullBack(float start,float end,float pullBackRequired)
	{
		float length = iLine.getLength();
		if(start > -0.0001f && start < length && end > 0.0f && end < length + 0.0001f )
		{
			Vector<Slot> filledSlots = new Vector<Slot>();
			Slot firstSlot = new Slot(0.0f,start);
			Slot nextSlot = new Slot(end, length);
			filledSlots.add(firstSlot);
			filledSlots.add(nextSlot);
			// Each kept piece must also be longer than the pull-back plus a small tolerance, so a
			// piece too short to hold the pull-back is dropped rather than created.
			split(filterSmallSlotsWithPullBack(filledSlots, minSlotSize,pullBackRequired + 0.0001f));
		}
	}
	
	/**Splits the line into remaining slots, or destroys it if no slot remains.
	 * 
	 * @return always true.
	 */
	private boolean split(Vector<Slot> slots)
	{
		try
		{
			if(slots.size() > 0)
			{
				// Both end points are captured before anything on the line changes, and these
				// copies are passed to every updateElevation call.
				Point3f startPointParentSpace = new Point3f(iLine.getStartPoint3f());
				Point3f endPointParentSpace = new Point3f(iLine.getEndPoint3f());

				GeneralSnapSet generalSnapSet = iLine.getGeneralSnapSet();
				
				// Pieces from the last down to index 1 become clones. They are converted through
				// the still-unchanged original, which is why the original is narrowed only after
				// this loop.
				for (int i = slots.size() - 1; i > 0; --i)
				{
					Slot slot = slots.get(i);
					ILineInterface newILine = (ILineInterface)iLine.clone();
					
					// The local point (slot.start,0,0) lies on the line, so converting it into
					// solution space gives the piece's new end point.
					Point3f newStart = MathUtilities.convertSpaces(new Point3f(slot.start,0.0f,0.0f), (EntityObject)iLine, iLine.getSolution());
					Point3f newEnd = MathUtilities.convertSpaces(new Point3f(slot.end,0.0f,0.0f), (EntityObject)iLine, iLine.getSolution());

					// Shifts segments so the piece's start becomes position 0; for a piece
					// [60,100], a segment at 70 moves to 10.
					newILine.shiftAllSegments(-slot.start);
					
					newILine.setStartPoint(newStart);
					newILine.setEndPoint(newEnd);
					
					newILine.updateElevation(startPointParentSpace,endPointParentSpace, true);
					newILine.resetAutoFix();
					
					// Add the new ILine to the solution
					generalSnapSet.addToTree((EntityObject)newILine);
				}
				
				// The first piece stays with the original object, and its new end points are
				// computed before the shift and moves below.
				Slot slot = slots.get(0);

				Point3f newStart = MathUtilities.convertSpaces(new Point3f(slot.start,0.0f,0.0f), (EntityObject)iLine, iLine.getSolution());
				Point3f newEnd = MathUtilities.convertSpaces(new Point3f(slot.end,0.0f,0.0f), (EntityObject)iLine, iLine.getSolution());

				iLine.shiftAllSegments(-slot.start);

				// Auto-fix for pull-back is turned off at an end only when that end actually moves
				// by more than 0.001.
				if(!MathUtilities.isSamePoint(newStart, iLine.getStartPoint3f(),0.001f))
					iLine.temporaryDisableAutoFixForPullBack(Direction.Start, 3);
				if(!MathUtilities.isSamePoint(newEnd, iLine.getEndPoint3f(),0.001f))
					iLine.temporaryDisableAutoFixForPullBack(Direction.End, 3);

				iLine.setStartPoint(newStart);
				iLine.setEndPoint(newEnd);

				iLine.updateElevation(startPointParentSpace,endPointParentSpace, false);
				
				iLine.resetAutoFix();
				
				return true;
			}
			else
			{
				// An empty list means nothing is worth keeping, so the whole line is removed.
				iLine.destroy();
				return true;
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
	
	/**Removes all positive areas of masks from slots.
	 * 
	 * @return slots remaining from the mask.
	 */
	public static Vector<Slot> mask(Vector<Slot> slots, Vector<Slot> masks)
	{
		// Edits slots in place and returns the same vector; overlaps of 0.001 or less are ignored.
		// A mask covering a whole slot removes it, and i-- keeps the index in step. A mask
		// covering only the start or end moves that edge. A mask strictly inside splits the slot,
		// so [0,100] masked by [30,40] becomes [0,30] plus an appended [40,100], which later masks
		// still see.
		for (Slot maskSlot : masks)
		{
			for (int i = 0; i<slots.size(); i++)
			{
				Slot slot = slots.get(i);
				
				float maxStart = Math.max(maskSlot.start, slot.start);
				float minEnd = Math.min(maskSlot.end, slot.end);
				if(minEnd - maxStart > 0.001f)
				{
					if(MathUtilities.isSameFloat(maxStart, slot.start,0.001f) &&  MathUtilities.isSameFloat(minEnd, slot.end,0.001f) )
						slots.remove(i--);
					else if(MathUtilities.isSameFloat(maxStart, slot.start,0.001f))
						slot.setStart(minEnd);
					else if(MathUtilities.isSameFloat(minEnd, slot.end,0.001f))
						slot.setEnd(maxStart);
					else
					{
						slots.add(new Slot(minEnd,slot.end));
						slot.setEnd(maxStart);
					}
				}
			}
		}
		return slots;
	}
	
	/**Gets all blank segments for the iLine.
	 */
	protected Vector<Slot> getBlankSlots()
	{
		// Starts from the full length and subtracts each kind of occupied range in turn, stopping
		// early once nothing blank is left.
		Vector<Slot> blankSlots = new Vector<Slot>();
		blankSlots.add(new Slot(0.0f,iLine.getLength()));

		mask(blankSlots,getWallSegmentSlots());
		if(blankSlots.size() > 0)
		{
			mask(blankSlots,getIntersectionSlots());
			if(blankSlots.size() > 0)
			{
				mask(blankSlots,getWorksurfaceSegmentSlots(ILineSide.A));
				if(blankSlots.size() > 0)
				{
					mask(blankSlots,getWorksurfaceSegmentSlots(ILineSide.B));
					if(blankSlots.size() > 0)
					{
						mask(blankSlots,getOverheadSegmentSlots(ILineSide.A));
						if(blankSlots.size() > 0)
						{
							mask(blankSlots,getOverheadSegmentSlots(ILineSide.B));
						}
					}
				}
			}
		}

		return blankSlots;
	}
	
	protected Vector<Slot> getIntersectionSlots()
	{
		Vector<Slot> intersectionSlots = new Vector<Slot>();
		
		float rotationWorldSpace = iLine.getRotationWorldSpace();
		float rotationWorldSpaceOpposite = rotationWorldSpace + (float)Math.PI;
		Vector<GeneralIntersectionInterface> intArray = iLine.getSortedIntersections();
		for (GeneralIntersectionInterface gii : intArray)
		{
			// Gets the pull-back along the line's direction and along the reverse direction. The
			// slot runs from base x minus the first to base x plus the second; for example, base
			// 50 with 5 and 3 gives [45,53]. Intersections whose two pull-backs sum to about zero
			// add nothing.
			float pullBack = gii.getPullBack(rotationWorldSpace);
			float pullBackOpposite = gii.getPullBack(rotationWorldSpaceOpposite);
			if(!MathUtilities.isSameFloat(0.0f, pullBack + pullBackOpposite, 0.001f))
			{
				// Converted from solution space into line space, so x is the distance along the
				// line.
				Point3f startPointParentSpace = MathUtilities.convertSpaces(gii.getBasePoint3f(), iLine.getSolution(), (EntityObject)iLine);
				
				intersectionSlots.add(new Slot(startPointParentSpace.x - pullBack, startPointParentSpace.x + pullBackOpposite));
			}
		}
		
		return intersectionSlots;
	}
	
	protected Vector<Slot> getWallSegmentSlots()
	{
		Vector<Slot> wallSlots = new Vector<Slot>();
		
		if(iLine.hasPanels())
		{
			Vector<Segment> segments = iLine.getSegments();
			for (Segment segment : segments)
			{
				if(!segment.isBlank())
				{
					// The segment's origin in line space gives its offset along the line. Only
					// non-blank segments are reported, so blank ones stay inside the blank ranges.
					Point3f startPointParentSpace = MathUtilities.convertSpaces(new Point3f(0.0f,0.0f,0.0f), (TransformableEntity)segment, (TransformableEntity)iLine);
					wallSlots.add(new Slot(startPointParentSpace.x, startPointParentSpace.x + segment.getLength()));
				}
			}
		}
		
		return wallSlots;
	}
	
	protected Vector<Slot> getWorksurfaceSegmentSlots(ILineSide side)
	{
		Vector<Slot> wSurfaceSlots = new Vector<Slot>();
		
		if(iLine.hasWorksurfaceAtSide(side))
		{
			Vector<WorksurfaceSegment> worksurfaceSegments = iLine.getWorksurfaceSegments(side);
			for (WorksurfaceSegment segment : worksurfaceSegments)
			{
				if(!segment.isBlank())
				{
					// Uses the same offset-plus-length range as for wall segments, here for the
					// worksurfaces on this side.
					Point3f startPointParentSpace = MathUtilities.convertSpaces(new Point3f(0.0f,0.0f,0.0f), (TransformableEntity)segment, (TransformableEntity)iLine);
					wSurfaceSlots.add(new Slot(startPointParentSpace.x, startPointParentSpace.x + segment.getLength()));
				}
			}
		}
		
		return wSurfaceSlots;
	}
	
	protected Vector<Slot> getOverheadSegmentSlots(ILineSide side)
	{
		Vector<Slot> overheadSlots = new Vector<Slot>();
		
		if(iLine.hasOverheadAtSide(side))
		{
			Vector<OverheadSegment> overheadSegments = iLine.getOverheadSegments(side);
			for (OverheadSegment segment : overheadSegments)
			{
				if( !segment.isBlank())
				{
					// Uses the same offset-plus-length range as for wall segments, here for the
					// overheads on this side.
					Point3f startPointParentSpace = MathUtilities.convertSpaces(new Point3f(0.0f,0.0f,0.0f), (TransformableEntity)segment, (TransformableEntity)iLine);
					overheadSlots.add(new Slot(startPointParentSpace.x, startPointParentSpace.x + segment.getLength()));
				}
			}
		}
		
		return overheadSlots;
	}
	
	protected static Vector<Slot> filterSmallSlots(Vector<Slot> slots,float minSize)
	{
		Vector<Slot> tempSlots = new Vector<Slot>();
		// Returns a new vector. A slot passes only if its length exceeds minSize + 0.001, so with
		// a minimum of 10 a slot of exactly 10 is dropped.
		for (Slot slot : slots)
			if(slot.greaterThan(minSize))
				tempSlots.add(slot);
		
		return tempSlots;
	}
	
	protected static Vector<Slot> filterSmallSlotsWithPullBack(Vector<Slot> slots,float minSize,float pullback)
	{
		Vector<Slot> tempSlots = new Vector<Slot>();
		for (Slot slot : slots)
			if(slot.greaterThan(minSize) && slot.greaterThan(pullback))
				tempSlots.add(slot);
		
		return tempSlots;
	}
	
	/**
	 * Mutable range along the line; mask changes start and end in place.
	 */
	static class Slot
	{
		float  start,end;
		
		Slot(float start, float end)
		{
			this.start = start;
			this.end = end;
		}
		
		void setStart(float start)
		{
			this.start = start;
		}
		
		void setEnd(float end)
		{
			this.end = end;
		}
		
		boolean greaterThan(float size)
		{
			return end - start > size + 0.001f;
		}
		
		public String toString()
		{
			return " Slot : start = " + start + " end = " + end;
		}
	}

	public float getMinSlotSize()
	{
		return minSlotSize;
	}

	public void setMinSlotSize(float minSlotSize)
	{
		this.minSlotSize = minSlotSize;
	}

	// Rethrows any throwable without wrapping it or declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
