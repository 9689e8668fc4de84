package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeRemover;

/**
 * Macro that removes the attribute attrId from the viewed item and the items under it, down to the
 * given level. AttributeRemover does the work.
 */
public class AttributeRemove implements Macro{
	protected String attrId;
	protected int level;

	public AttributeRemove(String attrId,int level){
		super();
		this.attrId=attrId;
		this.level=level;
	}

	public String getAttrId(){
		return attrId;
	}

	public int getLevel(){
		return level;
	}

	/**
	 * Only TypeObject, OptionObject and LightWeightTypeObject viewables are handled; any other
	 * viewable returns false and nothing changes. True means the AttributeRemover ran.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		AttributeRemover worker=null;
		if(viewable instanceof TypeObject){
			worker=new AttributeRemover((TypeObject)viewable,attrId,destSolution,level);
		}else if(viewable instanceof OptionObject){
			worker=new AttributeRemover((OptionObject)viewable,attrId,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			worker=new AttributeRemover((LightWeightTypeObject)viewable,attrId,destSolution,level);
		}else{
			return false;
		}
		worker.execute();
		return true;
	}
}
