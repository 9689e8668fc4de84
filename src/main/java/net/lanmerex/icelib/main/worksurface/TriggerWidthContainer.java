package net.lanmerex.icelib.main.worksurface;

/**
 * The worksurface width for a trigger, plus the two restriction widths taken off it.
 */
public class TriggerWidthContainer {

	String attributeName = null;
	float width = 0;
	float restriction1 = 0;
	float restriction2 = 0;
	
	public TriggerWidthContainer(String att, float wid, float r1, float r2) {
		attributeName = att;
		width = wid;
		restriction1 = r1;
		restriction2 = r2;
	}
	
	public String getAttributeKeyword() {
		return attributeName;
	}
	
	public void setAttributeName(String attName) {
		attributeName = attName;
	}

	public float getWidth() {
		return width;
	}
	
	public void setWidth(float wid) {
		width = wid;
	}

	/**
	 * Returns the same field as getAttributeKeyword.
	 */
	public String getAttributeName() {
		return attributeName;
	}

	public float getRestriction1() {
		return restriction1;
	}

	public float getRestriction2() {
		return restriction2;
	}
	
	/**
	 * Restrictions of 1 or less are ignored. For example, width 60 with restriction1 4 and
	 * restriction2 0.5 gives 56.
	 */
	public float getAvailableWidth() {
		float wid = getWidth();
		//if restriction 1 is greater than 1 then subtract it from wid
		if (restriction1 > 1){
			wid = wid - restriction1;
		}
		//if restriction 2 is greater than 1 then subtract it from wid
		if (restriction2 > 1){
			wid = wid - restriction2;
		}
		
		return wid;
	}
}
