/*
 * A length summary item for an option id whose SFN and RCS foot values are always the fixed text
 * "NA".
 */
package net.lanmerex.icelib.quote;

public class IntersectionSummaryItem extends QuoteSummaryLengthItem{
	
	public IntersectionSummaryItem(String optionId){
		super(optionId);
	}
	
	/**
	 * Both foot getters override the parent and ignore any state.
	 */
	protected String getFootSFN() {
		return "NA";
	}
	
	protected String getFootRCS() {
		return "NA";
	}	

}
