/*
 * Copies a trigger-driven attribute value onto the type or option being viewed by handing four
 * stored settings to a TriggerAttributeCopier: the attribute id, the trigger-attribute id, the
 * trigger id and a level. The settings are fixed when the macro is built, so the same instance can
 * be executed against many viewables and destination groups.
 */
package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.TriggerAttributeCopier;

public class TriggerAttributeValueCopy implements Macro{
	
	protected String attrId;
	protected String triggerAttrId;
	protected String triggerId;
	protected int level;
	
	public TriggerAttributeValueCopy(String attrId,String triggerAttrId,String triggerId,int level){
		super();
		this.attrId=attrId;
		this.triggerAttrId=triggerAttrId;
		this.triggerId=triggerId;
		this.level=level;		
	}	
	
	public String getAttrId(){
		return attrId;
	}
	
	public String getTriggerAttrId(){
		return triggerAttrId;
	}
	
	public String getTriggerId(){
		return triggerId;
	}	
	
	public int getLevel(){
		return level;
	}
		
	/**
	 * Dispatches on the viewable's runtime type to the matching TriggerAttributeCopier
	 * constructor, runs the copier and returns true. A viewable of any other type yields false and
	 * nothing is copied.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		TriggerAttributeCopier copier=null;
		if(viewable instanceof TypeObject){
			copier=new TriggerAttributeCopier((TypeObject)viewable,attrId,triggerAttrId,triggerId,destSolution,level);
		}else if(viewable instanceof OptionObject){
			copier=new TriggerAttributeCopier((OptionObject)viewable,attrId,triggerAttrId,triggerId,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			copier=new TriggerAttributeCopier((LightWeightTypeObject)viewable,attrId,triggerAttrId,triggerId,destSolution,level);
		}else{
			return false;
		}
		copier.execute();
		
		return true;
	}
}
