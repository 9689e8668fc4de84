package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;

/**
 * Runs a pre-order traversal of the type tree,
 * removes an attribute from the visited options
 *
 */
public class AttributeRemover extends TypeTreeVisitorAdapter{
	protected String attrId;	// the attribute ID
	protected TypeObject typeRoot;
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;
	protected CoreDataGroup algorithmIgnores;	// list of algorithm types to ignore
	protected int optionLevel;	// the option level to remove from - -1 is all option levels
	protected Vector<String> optionIds;
	
	/**
	 * Constructor
	 * @param typeRoot - the type tree to traverse
	 * @param attrId - the ID of the attribute to remove
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to remove from, -1 for all 'valid' levels
	 */
	public AttributeRemover(TypeObject typeRoot, String attrId, CoreDataGroup algorithmIgnores, int optionLevel){
		this.attrId = attrId;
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
	 * @param attrId - the ID of the attribute to remove
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to remove from, -1 for all 'valid' levels
	 */
	public AttributeRemover(OptionObject optionRoot, String attrId, CoreDataGroup algorithmIgnores, int optionLevel){
		this.attrId = attrId;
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
	 * @param attrId - the ID of the attribute to remove
	 * @param algorithmIgnores - list of algorithm types to ignore (won't touch these options at 'all')
	 * @param optionLevel - the option level to remove from, -1 for all 'valid' levels
	 */
	public AttributeRemover(LightWeightTypeObject lwtRoot, String attrId, CoreDataGroup algorithmIgnores, 
			int optionLevel){
		this.attrId = attrId;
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
	 * @param attrId - the ID of the attribute to remove
	 */
	public AttributeRemover(Vector<String> optionIds, String attrId){
		this.attrId = attrId;
		this.algorithmIgnores = null;
		// This constructor has no level filter and no ignore list, so every listed option that
		// resolves is processed.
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
    	// Each constructor sets exactly one root, so only one branch runs; if every root is null,
    	// execute does nothing.
    	if(typeRoot != null) tt.preOrderTraversal(typeRoot);
    	else if(optionRoot != null) tt.preOrderTraversal(optionRoot);
    	else if(lwtRoot != null) tt.preOrderTraversal(lwtRoot);
		else if(optionIds != null) for(String id : optionIds){
			// Ids with no entry in the world options are skipped. The cast assumes every entry is
			// an OptionObject.
			OptionObject oo = Solution.getWorldOptions().get(id);
			// Ids are handled by calling the visitor directly, so only the listed options change,
			// their children are not visited and algorithmIgnores is not consulted.
			if(oo != null) visitOptionObject(oo, -1);
		}
	}

    /**
     * Implementation of the TypeTreeVisitor Interface.
     */
    @Override
    public void visitOptionObject(OptionObject optionObject, int objLvl){
    	// -1 matches every level; otherwise only options at exactly optionLevel are touched, e.g.
    	// optionLevel 2 skips options visited at levels 1 and 3.
    	if(this.optionLevel != -1 && objLvl != this.optionLevel) return;
        // Deletion goes through the editor path, with the same "null_option" argument used by the
        // other utilities in this package.
        optionObject.deleteAttributeFromEditor(this.attrId, "null_option");
    }
}
