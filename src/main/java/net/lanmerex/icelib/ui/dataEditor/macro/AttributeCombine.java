package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeCombiner;

/**
 * Macro that combines the values of two attributes into a third on the viewed item and the items
 * under it, down to the given level. AttributeCombiner does the work.
 */
public class AttributeCombine implements Macro{
	protected String firstAttrId;
	protected String secondAttrId;
	protected String resultAttrId;
	protected int level;

	public AttributeCombine(String firstAttrId,String secondAttrId,String resultAttrId,int level){
		super();
		this.firstAttrId=firstAttrId;
		this.secondAttrId=secondAttrId;
		this.resultAttrId=resultAttrId;
		this.level=level;
	}

	public String getFirstAttrId(){
		return firstAttrId;
	}

	public String getSecondAttrId(){
		return secondAttrId;
	}

	public String getResultAttrId(){
		return resultAttrId;
	}

	public int getLevel(){
		return level;
	}

	/**
	 * Only TypeObject, OptionObject and LightWeightTypeObject viewables are handled; any other
	 * viewable returns false and nothing changes. True means the AttributeCombiner ran.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		AttributeCombiner worker=null;
		if(viewable instanceof TypeObject){
			worker=new AttributeCombiner((TypeObject)viewable,firstAttrId,secondAttrId,resultAttrId,destSolution,level);
		}else if(viewable instanceof OptionObject){
			worker=new AttributeCombiner((OptionObject)viewable,firstAttrId,secondAttrId,resultAttrId,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			worker=new AttributeCombiner((LightWeightTypeObject)viewable,firstAttrId,secondAttrId,resultAttrId,destSolution,level);
		}else{
			return false;
		}
		worker.execute();
		return true;
	}
}
