/*
 * Base for validators that adjust a wiring configuration, with a helper that reuses existing lines
 * in order.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import java.util.Iterator;

public abstract class WireConfigurationValidator {

	public abstract void validate(WiringConfiguration requirements);
	
	protected WireLine setLine(Iterator<WireLine> validLines, int lineNumber,	
			int neutral, boolean neutralEditable) {
		
		WireLine validLine;
		if(validLines.hasNext()){
			validLine = validLines.next();
		}
		else{
			validLine = new WireLine(lineNumber*2-1);
		}
			
		validLine.setLine(lineNumber);
		validLine.setNeutral(neutral);
		validLine.setIsNeutralEditable(neutralEditable);
		return validLine;
	}

}
