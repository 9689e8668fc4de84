package net.lanmerex.icelib.ui.dataEditor.macro;

import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.LWTypeToTypeAdder;

/**
 * Macro that adds a lightweight type to types at the given side and position, down to the given
 * level. With a list of type ids (an inventory) those types are changed, whatever item the macro
 * is run on; without one the viewed item and the items under it are. LWTypeToTypeAdder does the
 * work.
 */
public class AddLightWeightTypeType implements Macro{
	protected Vector<String> typeIds;
	protected int side;
	protected int position;
	protected int level;

	public AddLightWeightTypeType(Vector<String> typeIds,int side,int position,int level){
		super();
		this.typeIds=typeIds;
		this.side=side;
		this.position=position;
		this.level=level;
	}

	public Vector<String> getTypeIds(){
		return typeIds;
	}

	public int getSide(){
		return side;
	}

	public int getPosition(){
		return position;
	}

	public int getLevel(){
		return level;
	}

	/**
	 * Returns false, changing nothing, when there is no inventory and the viewable is not a
	 * TypeObject, OptionObject or LightWeightTypeObject.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		LWTypeToTypeAdder adder=null;
		if(typeIds!=null){
			adder=new LWTypeToTypeAdder(typeIds,side,position);
		}else if(viewable instanceof TypeObject){
			adder=new LWTypeToTypeAdder((TypeObject)viewable,side,position,destSolution,level);
		}else if(viewable instanceof OptionObject){
			adder=new LWTypeToTypeAdder((OptionObject)viewable,side,position,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			adder=new LWTypeToTypeAdder((LightWeightTypeObject)viewable,side,position,destSolution,level);
		}else{
			return false;
		}
		adder.execute();
		return true;
	}
}
