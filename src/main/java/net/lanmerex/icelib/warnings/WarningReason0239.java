/*
 * For an electrical run in the main solution, warns when two receptacles sit on different sides
 * and were created from types with different IDs. Receptacles for which isNoneHole is true are
 * skipped. Each remaining receptacle is compared with every other one in a nested scan over the
 * same collection, and a hit also marks the run as modified.
 */
package net.lanmerex.icelib.warnings;

import java.util.Collection;
import java.util.Iterator;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicElectricalRun;

public class WarningReason0239 extends WarningReason {

	private static final int WARNING_ID = 239;

	@Override
	protected String getWarningName() {
		return "Invalid electrical component placement";
	}

	private WarningReason0239(String warningDescription) {
		super(warningDescription, warningDescription);
	}

	public static void addRequiredWarning(BasicElectricalRun he) {
		startTimer(WARNING_ID);
		String warningMessage = "Invalid electrical component placement - cannot have two componets across from each other";
		Solution solution = he.getSolution();
		// A run with no solution, or one outside the main solution, is never checked.
		if (solution != null && solution.isMainSolution) {

			Collection receptacles = he.getReceptacles();
			for (Iterator it = receptacles.iterator(); it.hasNext(); ) {
				BasicElectricalReceptacle receptacle = (BasicElectricalReceptacle) it.next();
				if (!receptacle.isNoneHole()) {
					for (Iterator it2 = receptacles.iterator(); it2.hasNext(); ) {
						BasicElectricalReceptacle receptacle2 = (BasicElectricalReceptacle) it2.next();
						// The equals test keeps a receptacle from matching itself, and receptacles
						// created from the same type ID never trigger, even when they are on
						// opposite sides.
						if (!receptacle2.isNoneHole() && !receptacle2.equals(receptacle) && receptacle.getSide() != receptacle2.getSide() && (!receptacle.getLwTypeCreatedFrom().getId().equals(receptacle2.getLwTypeCreatedFrom().getId()))) {
							he.addWarning(new WarningReason0239(warningMessage));
							he.setModified(true);
							// The break leaves only the inner loop, so the outer scan goes on and
							// a run can collect one copy of this warning for each receptacle that
							// has a match.
							break;
						}
					}
				}
			}
		}
		stopTimer(WARNING_ID);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
}
