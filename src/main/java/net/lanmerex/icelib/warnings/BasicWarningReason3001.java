/*
 * Attaches warning 3001 to a support when an outlet or power-source intent of its parent line has
 * a world bounding cube intersecting the support's. Each matching intent adds its own warning
 * instance, so several overlapping intents give several warnings. The BasicSupportEntity overload
 * also requires the Support_Type attribute to name a pedestal; the freestanding overload checks no
 * type.
 */
package net.lanmerex.icelib.warnings;

import java.util.Collection;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicFreestandingSupport;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSupportEntity;

public class BasicWarningReason3001 extends WarningReason {

	private static final int WARNING_ID = 3001;

	/**
	 * Private, so instances come only from the addRequiredWarning methods; the arguments are
	 * swapped to match the superclass, which takes the long description first.
	 */
	private BasicWarningReason3001(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}
	
	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

	@Override
	protected String getWarningName() {
		return "Electrical located behind pedastal";
	}

	
	
	public static void addRequiredWarning(BasicSupportEntity support) {
		BasicILine iLine = support.getParentILine();
		// Skips supports with no parent line or whose line has no power intents.
		if (iLine != null && iLine.getPowerIntents().size() > 0) {
			
			BoundingCube supportCube = support.getWorldBoundingCube();
			// The double cast turns the raw power-intent collection into TransformableEntity
			// elements so each one's bounds can be tested.
			for (TransformableEntity powerInt : (Collection<TransformableEntity>) (Collection) iLine.getPowerIntents()) {
				if ((powerInt.getId().equalsIgnoreCase("base_outlet_intent_type") ||
					(powerInt.getId().equalsIgnoreCase("base_power_source_intent_type")))
					&& 	support.getAttributeValueAsString("Support_Type") != null){
					
					String supportType = support.getAttributeValueAsString("Support_Type");
					// Accepts either the plain value or the bracketed system-controlled form of
					// the pedestal type.
					if ((supportType != null) && (supportType.equals("[<System Controlled>,Pedestal]") || supportType.equals("Pedestal"))) {
						if (powerInt.getWorldBoundingCube().intersect(supportCube)) {
							String message = "Electrical component is located behind a pedestal and will be unreachable unless moved.";
							BasicWarningReason3001 w = new BasicWarningReason3001(message, message);
							support.addWarning(w);
						}
					}
				}
			}
		}
	}

	public static void addRequiredWarning(BasicFreestandingSupport support) {
		BasicILine iLine = support.getParentILine();
		if (iLine != null && iLine.getPowerIntents().size() > 0) {
			
			BoundingCube supportCube = support.getWorldBoundingCube();
			for (TransformableEntity powerInt : (Collection<TransformableEntity>) (Collection) iLine.getPowerIntents()) {
				if (powerInt.getId().equalsIgnoreCase("base_outlet_intent_type") ||
					powerInt.getId().equalsIgnoreCase("base_power_source_intent_type")){
					if (powerInt.getWorldBoundingCube().intersect(supportCube)) {
						String message = "Electrical component is located behind a pedastal and will be unreachable unless moved.";
						BasicWarningReason3001 w = new BasicWarningReason3001(message, message);
						support.addWarning(w);
					}
				}
			}
		}
	}
}
