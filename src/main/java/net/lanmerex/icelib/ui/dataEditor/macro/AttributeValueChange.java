package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeValueChanger;

/**
 * Macro that changes the value of the attribute attrId with a text translator on the viewed item
 * and the items under it, down to the given level. AttributeValueChanger does the work.
 */
public class AttributeValueChange implements Macro{
	protected String attrId;
	protected int level;
	protected TextTranslatorContainer translator;

	public AttributeValueChange(String attrId,int level,TextTranslatorContainer translator){
		super();
		this.attrId=attrId;
		this.level=level;
		this.translator=translator;
	}

	public String getAttrId(){
		return attrId;
	}

	public int getLevel(){
		return level;
	}

	public TextTranslatorContainer getTranslator(){
		return translator;
	}

	/**
	 * Only TypeObject, OptionObject and LightWeightTypeObject viewables are handled; any other
	 * viewable returns false and nothing changes. True means the AttributeValueChanger ran.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		AttributeValueChanger worker=null;
		if(viewable instanceof TypeObject){
			worker=new AttributeValueChanger((TypeObject)viewable,attrId,translator,destSolution,level);
		}else if(viewable instanceof OptionObject){
			worker=new AttributeValueChanger((OptionObject)viewable,attrId,translator,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			worker=new AttributeValueChanger((LightWeightTypeObject)viewable,attrId,translator,destSolution,level);
		}else{
			return false;
		}
		worker.execute();
		return true;
	}
}
