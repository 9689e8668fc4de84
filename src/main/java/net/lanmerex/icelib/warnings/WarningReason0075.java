/*
 * Adds warning 75 at CANT_EXIST level to a floor start location whose isValidPosition() is false,
 * using the same sentence for both the problem and the fix text.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.main.FloorStartLocation;

public class WarningReason0075 extends WarningReason{
	private static final int WARNING_ID = 75;
	private static String warning = "Start tile is outside of the floor.";
	
	private WarningReason0075(String problem, String fix) {
		super(fix, problem);
	}

	public WarningLevel getWarningLevel() {
		return CANT_EXIST;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}	
	protected String getWarningName() {
		return "Invalid floor start location";
	}
	
	public static void addRequiredWarning(FloorStartLocation fsl){		
		startTimer(WARNING_ID);
		// A valid position adds nothing.
		if(!fsl.isValidPosition()){
			fsl.addWarning(new WarningReason0075(warning,warning));
		}	
		stopTimer(WARNING_ID);
	}
}
