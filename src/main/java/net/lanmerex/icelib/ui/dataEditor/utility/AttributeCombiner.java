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
 * Combines attribute values (as strings) of given option attributes and
 * puts them in a result attribute for the specified options.
 */
public class AttributeCombiner extends TypeTreeVisitorAdapter 
{
	protected String firstAttrId;
    protected String secondAttrId;
	protected String resultAttrId;

	// Where the source came from and where to start
	protected TypeObject typeRoot;
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;
	protected CoreDataGroup algorithmIgnores;
	
	/**
	 * -1 means options at every depth; any other value limits the change to options visited at
	 * exactly that depth.
	 */
	protected int optionLevel;
	
	protected Vector<String> optionIds;
	
	public AttributeCombiner(TypeObject to, String o_firstAttrId, String o_secondAttrId, String o_resultAttrId,
	        CoreDataGroup o_algorithmIgnores, int o_optionLevel)
	{
		firstAttrId = o_firstAttrId;
		secondAttrId = o_secondAttrId;
        resultAttrId = o_resultAttrId;
		algorithmIgnores = o_algorithmIgnores;
		optionLevel = o_optionLevel;
		
		typeRoot = to;
		optionRoot = null;
		lwtRoot = null;
        optionIds = null;
		optionIds = null;
	}
	
	public AttributeCombiner(OptionObject oo, String o_firstAttrId, String o_secondAttrId, String o_resultAttrId,
            CoreDataGroup o_algorithmIgnores, int o_optionLevel)
	{
        firstAttrId = o_firstAttrId;
        secondAttrId = o_secondAttrId;
        resultAttrId = o_resultAttrId;
		algorithmIgnores = o_algorithmIgnores;
		optionLevel = o_optionLevel;

		typeRoot = null;
		optionRoot = oo;
		lwtRoot = null;
        optionIds = null;
		optionIds = null;
	}

	public AttributeCombiner(LightWeightTypeObject lwt, String o_firstAttrId, String o_secondAttrId, String o_resultAttrId,
            CoreDataGroup o_algorithmIgnores, int o_optionLevel)
	{
        firstAttrId = o_firstAttrId;
        secondAttrId = o_secondAttrId;
        resultAttrId = o_resultAttrId;
		algorithmIgnores = o_algorithmIgnores;
		optionLevel = o_optionLevel;

		typeRoot = null;
		optionRoot = null;
		lwtRoot = lwt;
        optionIds = null;
		optionIds = null;
	}

    /**
     * This constructor allows us to iterate over a Vector of option ids.  This 
     * attribute creator doesn't require any structure to exist, it simply tries to 
     * set the result attribute on each of the options if the combining attributes
     * and the result attribute exist for the given option.
     * 
     * @param oIds ids of the options to combine the attributes for
     */
    public AttributeCombiner(Vector<String> oIds, String o_firstAttrId, String o_secondAttrId, String o_resultAttrId)
    {
        firstAttrId = o_firstAttrId;
        secondAttrId = o_secondAttrId;
        resultAttrId = o_resultAttrId;
        algorithmIgnores = null;
        // Options looked up by id have no tree depth, so the depth filter is turned off.
        optionLevel = -1;

        typeRoot = null;
        optionRoot = null;
        lwtRoot = null;
        optionIds = oIds;
    }

	public void execute()
	{
		// Build and run the iterator 
		TypeTreeTraversal ttt = new TypeTreeTraversal(this, false, algorithmIgnores);
		if (typeRoot != null)
		{
			ttt.preOrderTraversal(typeRoot);
		}
		else if (optionRoot != null)
		{
			ttt.preOrderTraversal(optionRoot);
		}
		else if (lwtRoot != null)
		{
			ttt.preOrderTraversal(lwtRoot);
		}
		else if (optionIds != null)
		{
	        for (String oId : optionIds)
	        {
	            // Ids not found in the world options are skipped without notice.
	            OptionObject oOption = Solution.getWorldOptions().get(oId);
	            if (oOption != null)
	            {
	                visitOptionObject(oOption, -1);
	            }
	        }
		}
	}
	
	@Override
	public void visitOptionObject(OptionObject option, int depth)
	{
		if (optionLevel != -1)
		{
			if (depth != optionLevel)
			{
				return;
			}
		}
		
        Attribute resultAttr = null;
		Attribute attr1 = option.getAttributeObject(firstAttrId);
        Attribute attr2 = option.getAttributeObject(secondAttrId);
        
		// Nothing changes unless both source attributes and the result attribute are all visible
		// on the option, whether its own or inherited.
		if (attr1 != null && attr2 != null)
		{
		    // Make sure that the result attribute is open for this option
		    resultAttr = option.getAttributeObject(resultAttrId);
		    if (resultAttr != null)
		    {
	            // Give this option its own result attribute unless it
	            // already owns it.
	            OptionObject owningOption = option.getOwnerOption(resultAttr, "null_option"); 
	            // An inherited result attribute is first copied onto this option, so the value set
	            // below lands on this option rather than on the owner.
	            if (owningOption != option)
	            {
	                option.addAttributeFromEditor(resultAttr.getKey(), "null_option", resultAttr.getValueAsString(), null);
	                // Fetches the attribute again to get the newly added local copy. If it cannot
	                // be found, the option is left unchanged.
	                resultAttr = option.getAttributeObject(resultAttrId);
	                if (resultAttr == null)
	                {
	                    return;
	                }
	            }

		        // Ready to set the attribute value for the result attribute.
		        String combineAttrValue = attr1.getValueAsString() + attr2.getValueAsString(); 
		        option.setAttributeValueFromEditor(resultAttr.getKey(), "null_option", combineAttrValue, null);
		    }
		}
	}
}
