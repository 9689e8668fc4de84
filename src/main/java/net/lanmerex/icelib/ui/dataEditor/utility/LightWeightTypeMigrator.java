package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;

/**
 * Copies the lightweight type requirements of each visited option's super option onto the option
 * itself as required children.
 */
public class LightWeightTypeMigrator extends TypeTreeVisitorAdapter
{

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
     * @param algorithmIgnorns Collection of algorithm ignores.
     * @param optionLevel An option level for which the traversal will be valid. 0 for root, 1 for parent's children, etc. Use -1 in order to set the option to be all
     * the way down the tree. This must not be less than -1.
     */
    public LightWeightTypeMigrator(TypeObject typeRoot, CoreDataGroup algorithmIgnorns, int optionLevel)
    {
        this.algorithmIgnores = algorithmIgnorns;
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
     * @param algorithmIgnorns Collection of algorithm ignores.
     * @param optionLevel An option level for which the traversal will be valid. 0 for root, 1 for parent's children, etc. Use -1 in order to set the option to be all
     * the way down the tree. This must not be less than -1.
     */
    public LightWeightTypeMigrator(OptionObject optionRoot, CoreDataGroup algorithmIgnorns, int optionLevel)
    {
        this.algorithmIgnores = algorithmIgnorns;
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
     * @param algorithmIgnorns Collection of algorithm ignores.
     * @param optionLevel An option level for which the traversal will be valid. 0 for root, 1 for parent's children, etc. Use -1 in order to set the option to be all
     * the way down the tree. This must not be less than -1.
     */
    public LightWeightTypeMigrator(LightWeightTypeObject lwtRoot, CoreDataGroup algorithmIgnorns, int optionLevel)
    {
        this.algorithmIgnores = algorithmIgnorns;
        this.optionLevel = optionLevel;
        typeRoot = null;
        optionRoot = null;
        this.lwtRoot = lwtRoot;
        optionIds = null;
    }
    
    /**
     * Constructor that applies the super option of a list of options
     * to themselves.
     * 
     * @param optionIds List of option IDs.
     * @param algorithmIgnorns Collection of algorithm ignores.
     */
    public LightWeightTypeMigrator(Vector<String> optionIds, CoreDataGroup algorithmIgnorns)
    {
        // optionLevel stays at the int default 0 here. The ID path still works because
        // visitOptionObject accepts depth -1 whatever the level.
        this.algorithmIgnores = algorithmIgnorns;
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
            // with depth -1, not traversed.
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
        // -1 as optionLevel means every depth. Depth -1 marks a direct call from the ID list and
        // always passes.
        if (optionLevel == -1 || depth == optionLevel || depth == -1)
        {
            // Get the super option and apply all of its light weight type keys to the current option as
            // required children.
            if (option != null)
            {
                OptionObject superOption = option.getSuperOption();
                if (superOption != null)
                {
                    // Each container keeps its own min, max and child index. The database name
                    // comes from the option being edited, not from the super option.
                    for (RequiredChildTypeContainer container : superOption.getTypeKeyList())
                    {
                        option.addRequiredTypeFromEditor(container.getLwType(), container.getMinRequired(), container.getMaxRequired(), 
                                                         container.getChildIndex(), option.getDatabaseNameDefinedIn());
                    }
                }
            }
        }
    }

}
