/*
 * A sliding-door mounting kit that, on every solve, writes the rounded width of the segment next
 * to its panel's segment into Panel_Width_Indicator and then updates its option. The neighbour's
 * direction comes from the panel's door hand combined with the segment's flip state. The same
 * indicator places three named points at panel width plus indicator for a left-hand door, or at
 * the origin otherwise, and an indicator of "0" marks the width as invalid.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason0200;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterfaceFilter;

public class BasicSlidingDoorMountingKit extends TransformableEntity {
	public BasicSlidingDoorMountingKit(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		// The three named points must exist before calculateNamedPoints calls getNamedPointLocal
		// on them.
		setupNamedPoints();
	}

	public Object clone() {
		return buildClone(new BasicSlidingDoorMountingKit(getId(), currentType, currentOption));
	}

	public BasicSlidingDoorMountingKit buildClone(BasicSlidingDoorMountingKit e) {
		super.buildClone(e);
		return e;
	}

	public EntityObject frameClone(EntityObject clone) {
		return buildFrameClone(new BasicSlidingDoorMountingKit(getId(), currentType, currentOption), clone);
	}

	public BasicSlidingDoorMountingKit buildFrameClone(BasicSlidingDoorMountingKit e, EntityObject clone) {
		super.buildFrameClone(e, clone);
		return e;
	}

	public void solve() {
		// Runs on every solve, not only when modified, and before modifyCurrentOption and
		// super.solve().
		validateIndicator();
		modifyCurrentOption();
		super.solve();
	}

	// width indicator takes the adjacent segment's rounded width when it lies in 30..48, else 0
	private void validateIndicator() {
		PanelInterface panel = getParent(new PanelInterfaceFilter());
		if (panel != null) {
			Segment seg = panel.getSegment();
			if (seg != null) {
				Segment adjSegment = seg.getAdjacentSegment(isMountToLeft());
				if (adjSegment != null) {
					// Rounds by adding 0.5 and truncating: 29.6 becomes 30 and is kept, 48.5
					// becomes 49 and is replaced by 0. With no panel or no panel segment the
					// indicator is left untouched.
					int width = (int) (adjSegment.getXDimension() + 0.5f);
					if (width >= 30 && width <= 48)
						modifyAttributeValue("Panel_Width_Indicator", width + "");
					else
						modifyAttributeValue("Panel_Width_Indicator", 0 + "");
				} else
					modifyAttributeValue("Panel_Width_Indicator", 0 + "");
			}
		}
	}

	public void handleWarnings() {
		super.handleWarnings();
		WarningReason0200.addRequiredWarning(this);
	}

	/**
	 * Matches the "0" written by validateIndicator for a missing or out-of-range neighbour width.
	 */
	public boolean isInvalidWidth() {
		return "0".equals(getAttributeValueAsString("Panel_Width_Indicator"));
	}

	public void handle2DDragStart() {
		setSelected(false);
	}

	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		// Example: a left-hand door on a panel 36 wide with indicator 42 puts all three points at
		// x = 78. The panel is non-null here because isDoorLeftHand is true only when a panel was
		// found.
		if (isDoorLeftHand()) {
			PanelInterface panel = getParent(new PanelInterfaceFilter());
			float panelWidth = panel.getXDimension();
			float mkWidth = getMountingKitWidth();
			this.getNamedPointLocal("SVG_POS").set(panelWidth + mkWidth, 0, 0);
			this.getNamedPointLocal("ASE_POS").set(panelWidth + mkWidth, 0, 0);
			this.getNamedPointLocal("CAD_POS").set(panelWidth + mkWidth, 0, 0);
		} else {
			this.getNamedPointLocal("SVG_POS").set(0, 0, 0);
			this.getNamedPointLocal("ASE_POS").set(0, 0, 0);
			this.getNamedPointLocal("CAD_POS").set(0, 0, 0);
		}
	}

	protected float getMountingKitWidth() {
		// A missing indicator yields a width of 0.
		float width = (float) 0;
		String widthString = getAttributeValueAsString("Panel_Width_Indicator");
		if (widthString != null)
			width = Float.parseFloat(widthString);
		return width;
	}

	private void setupNamedPoints() {
		addNamedPoint("SVG_POS", new Point3f());
		addNamedPoint("ASE_POS", new Point3f());
		addNamedPoint("CAD_POS", new Point3f());
	}

	protected boolean isDoorLeftHand() {
		PanelInterface panel = getParent(new PanelInterfaceFilter());
		if (panel != null) {
			String doorHand = panel.getAttributeValueAsString("Door_Hand");
			return (doorHand != null && doorHand.equals("Left Hand"));
		}
		return false;
	}

	protected boolean isMountToLeft() {
		PanelInterface panel = getParent(new PanelInterfaceFilter());
		// Defaults to true when there is no panel or segment; otherwise the result equals (segment
		// flipped == left-hand door), e.g. unflipped left-hand gives false and flipped left-hand
		// gives true.
		boolean isMountToLeft = true;
		if (panel != null) {
			Segment panelSeg = panel.getSegment();
			if (panelSeg != null) {
				if (panelSeg.isFlipped() == false) {
					if (isDoorLeftHand())
						isMountToLeft = false;
					else
						isMountToLeft = true;
				} else {
					if (isDoorLeftHand())
						isMountToLeft = true;
					else
						isMountToLeft = false;
				}
			}
		}
		return isMountToLeft;
	}
}
