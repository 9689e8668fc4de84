package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeAdder;

/**
 * Macro that adds the attribute attrId with the value attrValue to the viewed item and the items
 * under it, down to the given level. AttributeAdder does the work; a new attribute object is made
 * for each run.
 */
public class AttributeAdd implements Macro{
	protected String attrId;
	protected String attrValue;
	protected int level;

	public AttributeAdd(String attrId,String attrValue,int level){
		super();
		this.attrId=attrId;
		this.attrValue=attrValue;
		this.level=level;
	}

	public String getAttrId(){
		return attrId;
	}

	public String getAttrValue(){
		return attrValue;
	}

	public int getLevel(){
		return level;
	}

	/**
	 * Only TypeObject, OptionObject and LightWeightTypeObject viewables are handled; any other
	 * viewable returns false and nothing changes. True means the AttributeAdder ran.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		Attribute attr = Attribute.createAttributeObject(attrId, attrValue);
		if(attr==null){
			return false;
		}
		AttributeAdder worker=null;
		if(viewable instanceof TypeObject){
			worker=new AttributeAdder((TypeObject)viewable,attr,destSolution,level);
		}else if(viewable instanceof OptionObject){
			worker=new AttributeAdder((OptionObject)viewable,attr,destSolution,level);
		}else if(viewable instanceof LightWeightTypeObject){
			worker=new AttributeAdder((LightWeightTypeObject)viewable,attr,destSolution,level);
		}else{
			return false;
		}
		worker.execute();
		return true;
	}
}
