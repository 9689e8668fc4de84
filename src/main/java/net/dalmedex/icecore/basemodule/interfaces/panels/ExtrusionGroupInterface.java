/*
 * Contract for a group of inner extrusion sets inside a panel. It returns horizontal extrusions
 * for one side and vertical ones with no side argument. It looks up inner extrusion sets by two
 * endpoints or by a single x value, and runs clean-up passes that delete, deduplicate, fix and
 * resize them. FrameInterface declares the same clean-up signatures and returns this group through
 * getExtrusionGroup.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.panels.ExtrusionPoint;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

public interface ExtrusionGroupInterface extends TransformableInterface,
		PanelChildrentInterface {
	public Vector<ExtrusionInterface> getAllHorizontalExtrusions(int side);

	public Vector<ExtrusionInterface> getAllVerticalExtrusions();

	public void deleteExtraExtrusions();

	public void deleteInvalidExtrusions(float lowerRange, float upperRange);

	public void removeDuplicateExtrusions(float lowerRange, float upperRange,
											int side);

	public void fixBrokenExtrusion();

	public void resizeInnerExtrusions();

	public int getChildCount();

	public InnerExtrusionSetInterface findExtrusionAt(
			ExtrusionPoint location1, ExtrusionPoint location2);

	public InnerExtrusionSetInterface findExtrusionAt(
			ExtrusionPoint startPoint, ExtrusionPoint endPoint,
			InnerExtrusionSetInterface excuse);

	/**
	 * The element type is exact here, while FrameInterface.getAllExtrusionSets returns a wildcard
	 * collection of the same sets.
	 */
	public Collection<InnerExtrusionSetInterface> getAllExtrusionSets();

	public Vector<InnerExtrusionSetInterface> getBreakingInnerExtrusionSet(
			int side);

	public boolean hasBeltway(int side);

	public void saveReferenceForInnerExtrusionSet();

	public InnerExtrusionSetInterface findExtrusionAt(float x);

	public TypeObject getChildTypeFor(Class childClass);
}
