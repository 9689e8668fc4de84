package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeValueCopier;

/**
 * Macro that copies the value of the attribute firstAttrId into secondAttrId on the viewed item and
 * the items under it, down to the given level. AttributeValueCopier does the work.
 */
public class AttributeValueCopy implements Macro{
	protected String firstAttrId;
	protected String secondAttrId;
	protected int level;

	public AttributeValueCopy(String firstAttrId,String secondAttrId,int level){
		super();
		this.firstAttrId=firstAttrId;
		this.secondAttrId=secondAttrId;
		this.level=level;
	}

	public String getFirstAttrId(){
		return firstAttrId;
	}

	public String getSecondAttrId(){
		return secondAttrId;
	}

	public int getLevel(){
		return level;
	}

	/**
	 * Only TypeObject, OptionObject and LightWeightTypeObject viewables are handled; any other
	 * viewable returns false and nothing changes. True means the AttributeValueCopier ran.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		AttributeValueCopier worker=null;
		if(viewable instanceof TypeObject){
			worker=new AttributeValueCopier((TypeObject)viewable,firstAttrId,secondAttrId,destSolution,level);
		}else if(viewable instanceof OptionObject){
			worker=new AttributeValueCopier((OptionObject)viewable,firstAttrId,secondAttrId,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			worker=new AttributeValueCopier((LightWeightTypeObject)viewable,firstAttrId,secondAttrId,destSolution,level);
		}else{
			return false;
		}
		worker.execute();
		return true;
	}
}
