package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.HashMap;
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
 * Visitor that walks a type tree from one of four starting points and, for each visited option,
 * records the side and SKU taken from its OD attribute.
 */
public class LWTypeToTypeAdder extends TypeTreeVisitorAdapter
{

    protected TypeObject typeRoot;
    protected OptionObject optionRoot;
    protected LightWeightTypeObject lwtRoot;
    protected CoreDataGroup algorithmIgnores;
    protected int level;
    protected String currentSKU;
    
    /**
     * Starts as the constructor value. Every later visited option whose OD names a side overwrites
     * it, so after a traversal it holds the last match.
     */
    private int side;
    private int position;
    private Vector<String> typeIds;

    /**
     * Leaves every root and the ID list null, so execute builds a traversal and then visits
     * nothing.
     */
    @Deprecated
    public LWTypeToTypeAdder()
    {
    }
    
    /**
     * This constructor applies the traversal as a pre-order traversal with
     * the root being set to the given type root.
     * 
     * @param typeRoot Type root.
     * @param algorithmIgnores Collection of algorithm ignores.
     * @param level Traversal level.
     */
    public LWTypeToTypeAdder(TypeObject typeRoot, int side, int position, CoreDataGroup algorithmIgnores, int level)
    {
        this.typeRoot = typeRoot;
        this.side = side;
        this.position = position;
        this.algorithmIgnores = algorithmIgnores;
        this.level = level;
    }
    
    /**
     * This constructor applies the traversal as a pre-order traversal with
     * the root being set to the given option root.
     * 
     * @param optionRoot Option root.
     * @param algorithmIgnores Collection of algorithm ignores.
     * @param level Traversal level.
     */
    public LWTypeToTypeAdder(OptionObject optionRoot, int side, int position, CoreDataGroup algorithmIgnores, int level)
    {
        this.optionRoot = optionRoot;
        this.side = side;
        this.position = position;
        this.algorithmIgnores = algorithmIgnores;
        this.level = level;
    }
    
    /**
     * This constructor applies the traversal as a pre-order traversal with
     * the root being set to the given lightweight type root.
     * 
     * @param lwtRoot Lightweight type root.
     * @param algorithmIgnores Collection of algorithm ignores.
     * @param level Traversal level.
     */
    public LWTypeToTypeAdder(LightWeightTypeObject lwtRoot, int side, int position, CoreDataGroup algorithmIgnores, int level)
    {
        this.lwtRoot = lwtRoot;
        this.side = side;
        this.position = position;
        this.algorithmIgnores = algorithmIgnores;
        this.level = level;
    }
    
    /**
     * Constructor that applies a list of type IDs.
     * @param typeIds
     */
    public LWTypeToTypeAdder(Vector<String> typeIds, int side, int position)
    {
        this.typeIds = typeIds;
        this.side = side;
        this.position = position;
        // The traversal needs an ignore group; an ID list ignores nothing.
        this.algorithmIgnores = new CoreDataGroup();
    }

    /**
     * Roots are tried in the order type, option, lightweight type, then ID list, and only the
     * first non-null one runs. The true argument is the only difference from the other utilities
     * here.
     */
    @SuppressWarnings("deprecation")
	public void execute()
    {
        TypeTreeTraversal traversal = new TypeTreeTraversal(this, true, algorithmIgnores);
        if (typeRoot != null)
            traversal.preOrderTraversal(typeRoot);
        else if (optionRoot != null)
            traversal.preOrderTraversal(optionRoot);
        else if (lwtRoot != null)
            traversal.preOrderTraversal(lwtRoot);
        else if (typeIds != null)
        {
            // IDs not found among the world types are skipped. Found types are traversed
            // in pre-order like the other roots.
            for (String tid : typeIds)
            {
                TypeObject type = Solution.getWorldTypes().get(tid);
                if (type != null)
                    traversal.preOrderTraversal(type);
            }
        }
    }

    @Override
    public void visitOptionObject(OptionObject currentOp, int depth)
    {
        String odAttribute = null;
        int odSide = -1;
        
        HashMap<String, Attribute> attributes = currentOp.getAttributeList();
        
        if (attributes != null && attributes.containsKey("Base_SKU"))
        {
            Attribute attrib = attributes.get("Base_SKU");
            attrib.getValueAsString();
        }
        
        // "FAB 2" is tested before "FAB 1", so an OD naming both gives side 2. An OD naming
        // neither leaves side as it was.
        if (attributes != null && attributes.containsKey("OD"))
        {
            Attribute attrib = attributes.get("OD");
            odAttribute = attrib.getValueAsString();
            if (odAttribute != null)
            {
                if (odAttribute.contains("FAB 2"))
                    odSide = 2;
                else if (odAttribute.contains("FAB 1"))
                    odSide = 1;
            }
        }
        
        if (odSide != -1)
            side = odSide;

        // The SKU takes the whole OD string, even when no side matched.
        if (odAttribute != null)
            currentSKU = odAttribute;
    }
    
    /**
     * Returns -1 when the default option has no OD attribute or no side text. The default option
     * is used without a null check, so the type must have one.
     */
    private int getSide(TypeObject type)
    {
        OptionObject option = type.getDefaultOption();
        HashMap<String, Attribute> attributes = null; 
        int typeSide = -1;
        
        attributes = option.getAttributeList();
        
        if (attributes != null && attributes.containsKey("OD"))
        {
            Attribute attrib = attributes.get("OD");
            String odAttribute = attrib.getValueAsString();
            if (odAttribute != null)
            {
                if (odAttribute.contains("FAB 2"))
                    typeSide = 2;
                else if (odAttribute.contains("FAB 1"))
                    typeSide = 1;
            }
        }
        
        return typeSide;
    }

}
