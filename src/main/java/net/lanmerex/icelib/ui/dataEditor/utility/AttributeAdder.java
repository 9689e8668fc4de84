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
 * Copies one attribute's key and string value onto each selected option, scoped as "null_option".
 */
public class AttributeAdder extends TypeTreeVisitorAdapter 
{
	protected Attribute attr;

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
	
	public AttributeAdder(TypeObject to, Attribute o_attr, 
		CoreDataGroup o_algorithmIgnores, int o_optionLevel)
	{
		attr = o_attr;
		algorithmIgnores = o_algorithmIgnores;
		optionLevel = o_optionLevel;

		typeRoot = to;
		optionRoot = null;
		lwtRoot = null;
		optionIds = null;
	}
	
	public AttributeAdder(OptionObject oo, Attribute o_attr, 
			CoreDataGroup o_algorithmIgnores, int o_optionLevel)
	{
		attr = o_attr;
		algorithmIgnores = o_algorithmIgnores;
		optionLevel = o_optionLevel;

		typeRoot = null;
		optionRoot = oo;
		lwtRoot = null;
		optionIds = null;
	}

	public AttributeAdder(LightWeightTypeObject lwt, Attribute o_attr, 
			CoreDataGroup o_algorithmIgnores, int o_optionLevel)
	{
		attr = o_attr;
		algorithmIgnores = o_algorithmIgnores;
		optionLevel = o_optionLevel;

		typeRoot = null;
		optionRoot = null;
		lwtRoot = lwt;
		optionIds = null;
	}

    /**
     * This constructor allows us to iterate over a Vector of option ids.  This 
     * adder doesn't require any structure to exist, it simply tries to add the 
     * attribute to each of the options.
     * 
     * @param oIds ids of the options to add the attribute to
     * @param o_attr the attribute to add
     */
    public AttributeAdder(Vector<String> oIds, Attribute o_attr)
    {
        attr = o_attr;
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
		
		// Only the key and the value as a string are passed on; the attribute object itself is not
		// attached.
		option.addAttributeFromEditor(attr.getKey(), "null_option", attr.getValueAsString(), null);
	}
}
