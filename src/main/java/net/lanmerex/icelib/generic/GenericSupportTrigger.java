/*
 * Answers snapping and blocking questions for a support trigger that sits on a GenericWorksurface.
 * The snapping checks first build a list of worksurface edge ids from three things: the parent
 * panel's option id, the trigger's type id and a side-or-front key. They then ask the parent
 * worksurface about each edge until one is snapped, and return the answer as the text "true" or
 * "false". Blocking compares this trigger's Support_Trigger_Code attribute with the blocked codes
 * of its reference entity, and solve uses a change in that state to make sibling triggers solve
 * again.
 */
package net.lanmerex.icelib.generic;

import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.worksurface.SupportTrigger;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSnappingEdgeData;

public abstract class GenericSupportTrigger extends SupportTrigger{

	private static final String SPECIAL = "WS_SE_SPECIAL";
	
	public GenericSupportTrigger(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		
	}
	
	/**
	 * The panel id comes from the current option of the parent entity, which must be a
	 * TypeableEntity, and the trigger id from the type this trigger was created from;
	 * TriggerSnappingEdgeData maps these two ids plus the side-or-front key to the edge ids to
	 * test.
	 */
	public Vector<String> getLookupEdges(String wsSideOrFront) {
		
		String panelId = ((TypeableEntity)getParentEntity()).getCurrentOption().getId();
		String triggerId = getLwTypeCreatedFrom().getId();
		getSolution();
		Solution.getTriggerSnappingEdgeData();
		Vector<String> lookupEdges = TriggerSnappingEdgeData.getSnappingEdgesToCheck(panelId, triggerId, wsSideOrFront);
		return lookupEdges;
	}
	
	/**
	 * Returns "true" at the first lookup edge that the parent worksurface reports as snapped to a
	 * panel, "false" if none is, and an empty string when the lookup list is empty; the parent
	 * worksurface must be a GenericWorksurface.
	 */
	public String isSnappedToPanel(String wsSideOrFront) {
		
		String retval = "";
		Vector<String> lookupEdges = getLookupEdges(wsSideOrFront);
		for (int i = 0; i < lookupEdges.size(); i ++) {
			if (lookupEdges.elementAt(i).equalsIgnoreCase(SPECIAL)) {
				
				String snapPoint = "WS_SE2";
			}
			retval = ((GenericWorksurface)getParentWorksurface()).isSnappedToPanel(lookupEdges.elementAt(i)) ? "true" : "false";
			if (retval.equals("true")) {
				break;
			}	
		}
		return retval;
	}
	
	/**
	 * Same scan as isSnappedToPanel, but each edge must be snapped to a worksurface edge whose
	 * description contains parentWSSideOrFront; for example ("Front", "Side") tests this trigger's
	 * front edges against side edges of a neighbouring worksurface.
	 */
	public String isSnappedToWorksurface(String wsSideOrFront, String parentWSSideOrFront) {
	
		String retval = "";
		Vector<String> lookupEdges = getLookupEdges(wsSideOrFront);
		for (int i = 0; i < lookupEdges.size(); i ++) {
			retval = ((GenericWorksurface)getParentWorksurface()).isSnappedToWorkSurface(lookupEdges.elementAt(i), parentWSSideOrFront )? "true" : "false";
			if (retval.equals("true")) {
				break;
			}	
		}
		return retval;
	}
	
	public String isBackSnappedToPanel() {
		return isSnappedToPanel("Back");
	}
	
	public String isSideSnappedToPanel() {
		return isSnappedToPanel("Side");
	}
	
	/**
	 * In these wrappers the first argument picks this trigger's edges and the second the text
	 * sought in the neighbour's edge description.
	 */
	public String isSideSnappedToWorkSurfaceSide() {
		return isSnappedToWorksurface("Side", "Side");
	}
	
	public String isFrontSnappedToWorkSurfaceSide() {
		return isSnappedToWorksurface("Front", "Side");
	}
	
	public String isSideSnappedToWorkSurfaceFront() {
		return isSnappedToWorksurface("Side", "Front");
	}
	
	/**
	 * Blocking state is sampled before and after super.solve; only a change from blocking to not
	 * blocking marks every other trigger on the worksurface modified, so the triggers this one
	 * held back get solved again, while a trigger that starts blocking causes no such pass.
	 */
	public void solve() {
		
		boolean origBlocking = isBlocking( this);
		super.solve();
		
		if(origBlocking && !isBlocking( this )) {
			((GenericWorksurface)getParentWorksurface()).setAllTriggersModifiedExceptMe( this );
		}
	}
	
	
	/**
	 * Stops at the first blocked code that equals the given trigger's code, ignoring case.
	 * The result is false with no reference, an empty list, or when no listed code matches. The
	 * reference must be a GenericSupportEntity.
	 */
	public boolean isBlocking ( GenericSupportTrigger supportTrigger) {
		
		boolean retval = false;
		
		if ( getReference() != null ) {
			Vector<String> ids = ((GenericSupportEntity)getReference()).getBlockedCodes();
			for(int i = 0, size = ids.size(); i < size; i++) {
				
				retval = supportTrigger.getTriggerCode().equalsIgnoreCase(ids.elementAt(i));
				if(retval) {
					break;
				}
			}
		}
		return retval;
	}
	
	/**
	 * Reads the Support_Trigger_Code attribute; when it is absent, logs the option id and returns
	 * an empty string instead of null.
	 */
	public String getTriggerCode() {
		
		String retval = "";
		Attribute attribute = getAttributeObject("Support_Trigger_Code");
		if(attribute != null) {
			retval = attribute.getValueAsString();
		}
		else {
			System.out.println("ERROR [GenericSupportTrigger:getTriggerCode] No code attribute: " +  getOptionId());
			retval = "";
		}
		return retval;
	}
	
	/**
	 * True when any other child trigger of the parent worksurface lists this trigger's code among
	 * its reference's blocked codes.
	 */
	public boolean isBlockedByOtherTriggers() {
		return (((GenericWorksurface) getParentWorksurface()).isBlockedTrigger( this ));
	}
}
