/*
 * A worksurface type that reports how its snapping edges are connected and whether its size calls
 * for extra support. Snap checks look up an edge by id in the world snap data and inspect its
 * single snapping target or, if that is null, each entry of its target list, matching on the
 * owner's type. Support triggers call back into it to learn whether another child trigger blocks
 * them, and to mark sibling triggers modified after one stops blocking. It returns no snap set,
 * reports itself as not panel-hung and accepts any snap source.
 */
package net.lanmerex.icelib.generic;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.worksurface.Worksurface;

public class GenericWorksurface extends Worksurface {
	
	/**
	 * Width limits in the units of the width attribute: 48 applies to a surface of thickness 1.25
	 * and 66 to any other thickness.
	 */
	protected final float WIDTH_FOR_EXTRA_SUPPORT_1_25 = 48.0f;
	protected final float WIDTH_FOR_EXTRA_SUPPORT_1_75 = 66.0f;
	
	
	public GenericWorksurface(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}
	

	public Object clone() {
		return buildClone(new GenericWorksurface(getId(), getCurrentType(), getCurrentOption()));
	}

	public SnapSetEntity getSnapSet() {
		return null;
	}
	
	/**
	 * True only when the local named point lookup returns a non-null point.
	 */
	public boolean doesNamedPointExist(String pointName){
		
		boolean retval = false;
				
		Point3f pt = getNamedPointLocal(pointName);
		if(pt != null){
			retval = true;
		}
		
		return retval;
	}
	
	
	/**
	 * True when the edge with this id is snapped to an edge owned by a GenericSegment; an unknown
	 * id gives false. When the edge has a primary target only that target is checked, and the
	 * target list is scanned only when the primary target is null.
	 */
	public boolean isSnappedToPanel(String wsSnapEdgeID){
		
		boolean retval = false;
		
		SnappingEdge snapEdge = null;
		snapEdge = getWorldSnapData().getEdgeById(wsSnapEdgeID);
		if (snapEdge != null) {
			SnappingEdge otherEdge = (SnappingEdge)snapEdge.getSnappingTarget();
			if (otherEdge == null) {	// Check if anything is connected
				Iterator otherEdges = snapEdge.getSnappingTargetsVector().iterator();
				while (otherEdges.hasNext()) {
					SnappingEdge target = (SnappingEdge)otherEdges.next();
					if (target.getOwner() instanceof GenericSegment) {
						retval = true;
						break;
					}
				}
			}
			else {
				if (otherEdge.getOwner() instanceof GenericSegment) {
					retval = true;
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Like isSnappedToPanel, but the connected edge must be owned by a Worksurface and its
	 * description must contain parentSnapEdgeID as a case-sensitive substring, so "Side" matches
	 * any description that includes Side.
	 */
	public boolean isSnappedToWorkSurface(String wsSnapEdgeID, String parentSnapEdgeID){
		
		boolean retval = false;
		
		SnappingEdge snapEdge = null;
		snapEdge = getWorldSnapData().getEdgeById(wsSnapEdgeID);
		if (snapEdge != null) {
			SnappingEdge otherEdge = (SnappingEdge)snapEdge.getSnappingTarget();
			if (otherEdge == null) {	// Check if anything is connected
				Iterator otherEdges = snapEdge.getSnappingTargetsVector().iterator();
				while (otherEdges.hasNext()) {
					SnappingEdge target = (SnappingEdge)otherEdges.next();
					if (target.getOwner() instanceof Worksurface) {
						if(target.getDescription().indexOf(parentSnapEdgeID) != -1) {	
							retval = true;
							break;
						}
					}
				}
			}
			else {
				if (otherEdge.getOwner() instanceof Worksurface) {
					if(otherEdge.getDescription().indexOf(parentSnapEdgeID) != -1) {	
						retval = true;
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * Parses the named attribute as a float and compares it with the limit for the current
	 * thickness, counting the limit itself as needing support. Example: width 48 on a 1.25 surface
	 * gives true, and width 60 on a 1.75 surface gives false since 60 < 66. A missing attribute
	 * gives false, and a non-numeric value makes Float.parseFloat throw NumberFormatException.
	 */
	public boolean needsExtraSupport(String widthAttribName) {
		
		boolean retval = false;
		boolean print = false;
		
		Attribute attr = getAttributeObject(widthAttribName);
		if (attr != null) {
			float widthLimit = 0.0f;
			float width = Float.parseFloat(attr.getValueAsString());
			if (getWorksurfaceThickness() == 1.25) {
				widthLimit = WIDTH_FOR_EXTRA_SUPPORT_1_25;
			}
			else {
				widthLimit = WIDTH_FOR_EXTRA_SUPPORT_1_75;
			}
			retval = width >= widthLimit;
			if (print) System.out.println("[WS:needsExtraSupport] Result is " + retval + " because dimension '" + widthAttribName
					+ "' is " + width + ", while MAX is " + widthLimit);
		}
		else {
			if (print) System.out.println("[WS:needsExtraSupport] Dimension attribute '" + widthAttribName + "' not found in " + getOptionId());
		}
		
		return retval;
	}
	
	
	public boolean isPanelHung() {
		return false;
	}
	
	/**
	 * Compares by identity, so only the very instance passed in is skipped; every child trigger
	 * must be a GenericSupportTrigger or the cast fails.
	 */
	public void setAllTriggersModifiedExceptMe(GenericSupportTrigger supportTrigger) {
		
		Vector triggers = getChildTriggers();
		for (int i = 0; i < triggers.size(); i++) {
			if (triggers.elementAt(i) != supportTrigger) {
					((GenericSupportTrigger)triggers.elementAt(i)).setModified(true);
			}
		}
	}
	
	/**
	 * Asks each child trigger other than the given one, compared with equals, whether it blocks
	 * that trigger, and stops at the first that does; with no other triggers the result is false.
	 */
	public boolean isBlockedTrigger(GenericSupportTrigger supportTrigger) {
		
		Vector triggers = getChildTriggers();
		boolean retval = false;
		for (int i = 0; i < triggers.size(); i++) {
			
			if (!((GenericSupportTrigger)triggers.elementAt(i)).equals(supportTrigger)) {
				retval = ((GenericSupportTrigger)triggers.elementAt(i)).isBlocking(supportTrigger);
					if (retval) {
						break;
					}
			}
		}
		return retval;
			
	}
	
	public boolean canSnapWith(Snappable source) {
		return true;
	}

	public boolean shouldSnap() {
		return true;
	}
}
