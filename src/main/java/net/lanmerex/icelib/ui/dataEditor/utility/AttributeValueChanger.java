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
 * converts option attribute values using a translator
 *
 */
public class AttributeValueChanger extends TypeTreeVisitorAdapter{
	protected String attrId;	// the attribute ID
	protected TextTranslatorContainer translator;	// the text translator
	protected TypeObject typeRoot;
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;
	protected CoreDataGroup algorithmIgnores;	// list of algorithm types to ignore
	protected int optionLevel;	// the option level to change within
	protected Vector<String> optionIds;
	
	/**
	 * Constructor
	 * @param typeRoot - the type tree to traverse
	 * @param attrId - the ID of the attribute to change
	 * @param translator - the text value translator
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to change within, -1 for all 'valid' levels
	 */
	public AttributeValueChanger(TypeObject typeRoot, String attrId, 
			TextTranslatorContainer translator, CoreDataGroup algorithmIgnores, int optionLevel){
		this.attrId = attrId;
		this.translator = translator;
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
	 * @param attrId - the ID of the attribute to change
	 * @param translator - the text value translator
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to change within, -1 for all 'valid' levels
	 */
	public AttributeValueChanger(OptionObject optionRoot, String attrId, 
			TextTranslatorContainer translator, CoreDataGroup algorithmIgnores, int optionLevel){
		this.attrId = attrId;
		this.translator = translator;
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
	 * @param attrId - the ID of the attribute to change
	 * @param translator - the text value translator
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to change within, -1 for all 'valid' levels
	 */
	public AttributeValueChanger(LightWeightTypeObject lwtRoot, String attrId, 
			TextTranslatorContainer translator, CoreDataGroup algorithmIgnores, int optionLevel){
		this.attrId = attrId;
		this.translator = translator;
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
	 * @param attrId - the ID of the attribute to translate
	 * @param translator - the text value translator
	 */
	public AttributeValueChanger(Vector<String> optionIds, String attrId, TextTranslatorContainer translator){
		this.attrId = attrId;
		this.translator = translator;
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
    	// Only the one root set by the constructor is traversed. If all roots are null, nothing
    	// happens.
    	if(typeRoot != null) tt.preOrderTraversal(typeRoot);
    	else if(optionRoot != null) tt.preOrderTraversal(optionRoot);
    	else if(lwtRoot != null) tt.preOrderTraversal(lwtRoot);
		else if(optionIds != null) for(String id : optionIds){
			// Ids with no world option are skipped, and only the listed options change. Their
			// children are not visited.
			OptionObject oo = Solution.getWorldOptions().get(id);
			if(oo != null) visitOptionObject(oo, -1);
		}
	}
	
    /**
     * Implementation of the TypeTreeVisitor Interface.
     */
    @Override
    public void visitOptionObject(OptionObject optionObject, int objLvl){
    	// -1 accepts every level. The id-list path always passes -1, and its constructor also
    	// stores -1, so it is never filtered.
    	if(this.optionLevel != -1 && objLvl != this.optionLevel) return;
        Attribute a = optionObject.getAttributeObject(attrId);
        // Options where the attribute does not resolve at all are skipped, and no attribute is
        // created for them.
        if(a == null) return;
        // The local copy is seeded with the inherited value. The translation below then reads the
        // same text it would have read from the owner, and the owner's value is left unchanged.
        if(optionObject.getOwnerOption(a, "null_option") != optionObject){
	        // got here, means attribute is REFERENCED here - need to ADD it as local first
        	optionObject.addAttributeFromEditor(a.getKey(), "null_option", a.getValueAsString(), null);
	        // The attribute is re-read so the value passed to the translator comes from this
	        // option's new local attribute.
	        a = optionObject.getAttributeObject(attrId);
	        if(a == null) return;	// shouldn't happen.
	    }
        // The translator is applied to the current value, so running the changer twice translates
        // the already translated text a second time.
        optionObject.setAttributeValueFromEditor(a.getKey(), "null_option",
        		translator.translateText(a.getValueAsString()), null);
    }
}
