/*
 * Moves the option or type shown in the data editor under a new parent by passing the stored
 * parent id and level to an OptionReparenter. The id and level are fixed when the macro is built,
 * so one instance can be replayed against many viewables and destination groups.
 */
package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.OptionReparenter;

public class OptionReparent implements Macro{
	protected String newParentId;
	protected int level;
	
	public OptionReparent(String newParentId,int level){
		super();
		this.newParentId=newParentId;
		this.level=level;
	}
	
	public String getNewParentId(){
		return newParentId;
	}
	
	public int getLevel(){
		return level;
	}
	
	/**
	 * Runs the OptionReparenter constructor that matches the viewable's runtime type and returns
	 * true. A viewable of any other type is left unchanged and yields false.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		OptionReparenter reparenter=null;
		if(viewable instanceof TypeObject){
			reparenter=new OptionReparenter((TypeObject)viewable,newParentId,destSolution,level);
		}else if(viewable instanceof OptionObject){
			reparenter=new OptionReparenter((OptionObject)viewable,newParentId,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			reparenter=new OptionReparenter((LightWeightTypeObject)viewable,newParentId,destSolution,level);
		}else{
			return false;
		}
		reparenter.execute();
		return true;
	}
}
