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
 * Sets the super option of each visited option to the option named by newParentId.
 */
public class OptionReparenter extends TypeTreeVisitorAdapter
{

    protected String newParentId;
    protected TypeObject typeRoot;
    protected OptionObject optionRoot;
    protected LightWeightTypeObject lwtRoot;
    protected CoreDataGroup algorithmIgnores;
    protected int optionLevel;
    protected Vector<String> optionIds;

    /**
     * This constructor applies the traversal as a pre-order traversal with
     * the root being set to the given type root.
     * 
     * @param typeRoot Type root.
     * @param newParentId ID of the new parent.
     * @param algorithmIgnores Collection of algorithm ignores.
     * @param optionLevel An option level for which the traversal will be valid. 0 for root, 1 for parent's children, etc. Use -1 in order to set the option to be all
     * the way down the tree. This must not be less than -1.
     */
    public OptionReparenter(TypeObject typeRoot, String newParentId, CoreDataGroup algorithmIgnores, int optionLevel)
    {
        this.newParentId = newParentId;
        this.algorithmIgnores = algorithmIgnores;
        this.optionLevel = optionLevel;
        this.typeRoot = typeRoot;
        optionRoot = null;
        lwtRoot = null;
        optionIds = null;
    }
    
    /**
     * This constructor applies the traversal as a pre-order traversal with
     * the root being set to the given option root.
     * 
     * @param optionRoot Option root.
     * @param newParentId ID of the new parent.
     * @param algorithmIgnores Collection of algorithm ignores.
     * @param optionLevel An option level for which the traversal will be valid. 0 for root, 1 for parent's children, etc. Use -1 in order to set the option to be all
     * the way down the tree. This must not be less than -1.
     */
    public OptionReparenter(OptionObject optionRoot, String newParentId, CoreDataGroup algorithmIgnores, int optionLevel)
    {
        this.newParentId = newParentId;
        this.algorithmIgnores = algorithmIgnores;
        this.optionLevel = optionLevel;
        typeRoot = null;
        this.optionRoot = optionRoot;
        lwtRoot = null;
        optionIds = null;
    }
    
    /**
     * This constructor applies the traversal as a pre-order traversal with
     * the root being set to the given lightweight type root.
     * 
     * @param lwtRoot Lightweight type root.
     * @param newParentId ID of the new parent.
     * @param algorithmIgnores Collection of algorithm ignores.
     * @param optionLevel An option level for which the traversal will be valid. 0 for root, 1 for parent's children, etc. Use -1 in order to set the option to be all
     * the way down the tree. This must not be less than -1.
     */
    public OptionReparenter(LightWeightTypeObject lwtRoot, String newParentId, CoreDataGroup algorithmIgnores, int optionLevel)
    {
        this.newParentId = newParentId;
        this.algorithmIgnores = algorithmIgnores;
        this.optionLevel = optionLevel;
        typeRoot = null;
        optionRoot = null;
        this.lwtRoot = lwtRoot;
        optionIds = null;
    }
    
    /**
     * Constructor that accepts the list of options to re-parent.
     * 
     * @param optionIds List of option IDs.
     * @param newParentId ID of the new parent.
     */
    public OptionReparenter(Vector<String> optionIds, String newParentId)
    {
        // optionLevel -1 lets every listed option pass the depth check, since this class has no
        // depth -1 exception.
        this.newParentId = newParentId;
        algorithmIgnores = null;
        optionLevel = -1;
        typeRoot = null;
        optionRoot = null;
        lwtRoot = null;
        this.optionIds = optionIds;
    }
    
    public void execute()
    {
        // Roots are tried in the order type, option, lightweight type, then ID list. Only the
        // first non-null one is processed.
        TypeTreeTraversal traversal = new TypeTreeTraversal(this, false, algorithmIgnores);
        if (typeRoot != null)
            traversal.preOrderTraversal(typeRoot);
        else if (optionRoot != null)
            traversal.preOrderTraversal(optionRoot);
        else if (lwtRoot != null)
            traversal.preOrderTraversal(lwtRoot);
        else if (optionIds != null)
        {
            // IDs missing from the world options are skipped. Found options are visited directly
            // with depth -1.
            for (String oid : optionIds)
            {
                OptionObject op = Solution.getWorldOptions().get(oid);
                if (op != null)
                    visitOptionObject(op, -1);
            }
        }
    }

    @Override
    public void visitOptionObject(OptionObject option, int depth)
    {
        // Only -1 or an exact depth match applies. A direct call with depth -1 passes only because
        // optionLevel is also -1.
        if (optionLevel == -1 || depth == optionLevel)
        {
            // Get the new parent.
            OptionObject newParent = Solution.getWorldOptions().get(newParentId);
            if (newParent != null)
                option.setSuperOptionFromEditor(newParent);
        }
    }

}
