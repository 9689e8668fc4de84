package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Runs a pre-order traversal of the type tree, 
 * copies the value of one attribute to another
 *
 */
public class AttributeValueCopier extends TypeTreeVisitorAdapter{
	protected String firstAttrId;	// the source attribute ID
	protected String secondAttrId;	// the destination attribute ID
	protected TypeObject typeRoot;
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;
	protected CoreDataGroup algorithmIgnores;	// list of algorithm types to ignore
	protected int optionLevel;	// the option level to change within
	protected Vector<String> optionIds;
	
	/**
	 * Constructor
	 * @param typeRoot - the type tree to traverse
	 * @param firstAttrId - the ID of the first attribute
	 * @param secondAttrId - the ID of the second attribute
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to change within, -1 for all 'valid' levels
	 */
	public AttributeValueCopier(TypeObject typeRoot, String firstAttrId, String secondAttrId, 
			CoreDataGroup algorithmIgnores, int optionLevel){
		this.firstAttrId = firstAttrId;
		this.secondAttrId = secondAttrId;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;
		this.typeRoot = typeRoot;
		this.optionRoot = null;
		this.lwtRoot = null;
		this.optionIds = null;
	}
	
	/**
	 * Constructor
	 * @param optionRoot - the option tree to traverse
	 * @param firstAttrId - the ID of the first attribute
	 * @param secondAttrId - the ID of the second attribute
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to change within, -1 for all 'valid' levels
	 */
	public AttributeValueCopier(OptionObject optionRoot, String firstAttrId, String secondAttrId, 
			CoreDataGroup algorithmIgnores, int optionLevel){
		this.firstAttrId = firstAttrId;
		this.secondAttrId = secondAttrId;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;
		this.typeRoot = null;
		this.optionRoot = optionRoot;
		this.lwtRoot = null;
		this.optionIds = null;
	}
	
	/**
	 * Constructor
	 * @param lwtRoot - the lwt tree to traverse
	 * @param firstAttrId - the ID of the first attribute
	 * @param secondAttrId - the ID of the second attribute
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to change within, -1 for all 'valid' levels
	 */
	public AttributeValueCopier(LightWeightTypeObject lwtRoot, String firstAttrId, String secondAttrId, 
			CoreDataGroup algorithmIgnores, int optionLevel){
		this.firstAttrId = firstAttrId;
		this.secondAttrId = secondAttrId;
		this.algorithmIgnores = algorithmIgnores;
		this.optionLevel = optionLevel;
		this.typeRoot = null;
		this.optionRoot = null;
		this.lwtRoot = lwtRoot;
		this.optionIds = null;
	}	
	
	/**
	 * Constructor
	 * @param optionIds - ids of root options to traverse
	 * @param firstAttrId - the ID of the first attribute
	 * @param secondAttrId - the ID of the second attribute
	 */
	public AttributeValueCopier(Vector<String> optionIds, String firstAttrId, String secondAttrId){
		this.firstAttrId = firstAttrId;
		this.secondAttrId = secondAttrId;
		this.algorithmIgnores = null;
		this.optionLevel = -1;
		this.typeRoot = null;
		this.optionRoot = null;
		this.lwtRoot = null;
		this.optionIds = optionIds;
	}

	/**
	 * 	Executes task.
	 */
	public void execute(){
    	TypeTreeTraversal tt = new TypeTreeTraversal(this, false, this.algorithmIgnores);	
    	// Only one root is ever set, and it is checked in the order type, option, lwt, then ids.
    	if(typeRoot != null) tt.preOrderTraversal(typeRoot);
    	else if(optionRoot != null) tt.preOrderTraversal(optionRoot);
    	else if(lwtRoot != null) tt.preOrderTraversal(lwtRoot);
		else if(optionIds != null) for(String id : optionIds){
			// Ids not found in the world options are skipped. Only the listed options change, with
			// no traversal of their children.
			OptionObject oo = Solution.getWorldOptions().get(id);
			if(oo != null) visitOptionObject(oo, -1);
		}
	}
	
    /**
     * Implementation of the TypeTreeVisitor Interface.
     */
    @Override
    public void visitOptionObject(OptionObject optionObject, int objLvl){
    	// -1 accepts every level; any other value limits copying to options visited at exactly
    	// that level.
    	if(this.optionLevel != -1 && objLvl != this.optionLevel) return;
        Attribute sourceAttr = optionObject.getAttributeObject(firstAttrId);
        Attribute destAttr = optionObject.getAttributeObject(secondAttrId);
        // Both attributes must resolve on the option, locally or through a reference. If either is
        // missing, nothing is written and no destination attribute is created.
        if(sourceAttr == null || destAttr == null) return;	// required attributes missing
        // Only the destination needs to be local, because the source is only read. A referenced
        // source keeps its owner untouched.
        if(optionObject.getOwnerOption(destAttr, "null_option") != optionObject){
	        // got here, means attribute is REFERENCED here - need to ADD it as local first
        	optionObject.addAttributeFromEditor(destAttr.getKey(), "null_option", destAttr.getValueAsString(), null);
	        destAttr = optionObject.getAttributeObject(secondAttrId);
	        if(destAttr == null) return;	// shouldn't happen.
	    }
        // The value is copied as a string. If both ids are equal, the attribute just becomes local
        // with its existing value.
        optionObject.setAttributeValueFromEditor(destAttr.getKey(), "null_option",
        		sourceAttr.getValueAsString(), null);
    }
}
