package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;

/**
 * After panel segmentation combinations are calculated, they are recorded
 * in with this SegmentLenRecord class.
 * They are checked for validation by a validator class,
 * and then ranked by a comparator class,
 * and then the highest ranked one will be selected as the final solution.
 */
public class PanelSegmentLensRecord {
	/**
	 * The fields are public and the lists are stored as given; a null list counts as empty.
	 */
	public float baseSegmentLen;
	public Vector<Float> stackingSegmentLens;
	public Vector<Float> f2cSegmentLens;
	
	public PanelSegmentLensRecord(float baseSegLen, Vector<Float> stackingSegLens, Vector<Float> f2cSegLens){
		baseSegmentLen = baseSegLen;
		stackingSegmentLens = stackingSegLens;
		f2cSegmentLens = f2cSegLens;
	}
	
	/**
	 * The base plus all stacks plus only the first F2C length. Example: base 10, stacks [20,30]
	 * and F2C [40,5] give 100.
	 */
	public float getTotalHeight() {
		float ret = getBaseAndStackHeight();
		if (f2cSegmentLens != null && f2cSegmentLens.size() > 0) {
			ret = ret + f2cSegmentLens.get(0);
		}
		return ret;
	}
	
	public float getBaseAndStackHeight() {
		float ret = baseSegmentLen;
		if (getStackSize()>0){
			for (float stackLen: stackingSegmentLens)
				ret += stackLen;
		}
		
		return ret;
	}
	
	public int getStackSize(){
		return (stackingSegmentLens==null)?0:stackingSegmentLens.size();
	}
	
	public boolean hasF2C(){
		return (f2cSegmentLens!=null && f2cSegmentLens.size()>0);
	}
	
	public String toString(){
		String ret = "PanelSegmentLensRecord: base ("+baseSegmentLen+") + stackings: "+getStackSize()+"(";
		if (getStackSize()>0){
			for (float stackLen: stackingSegmentLens)
				ret += " "+stackLen;
		}
		ret += ") + F2C "+(hasF2C()?1:0)+" (";
		if (hasF2C()){
			for (float stackLen: f2cSegmentLens)
				ret += " "+stackLen;
		}
		 ret += ")";
		
		return ret;
	}
}
