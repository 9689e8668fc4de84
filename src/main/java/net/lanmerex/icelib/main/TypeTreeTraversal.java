/*
 * Walks a graph of types, options and light-weight types in pre-order and calls the visitor on
 * each node with its depth below the start. A type leads to its possible options, an option to its
 * light-weight types, and a light-weight type to the type it returns from getType, each step one
 * level deeper. Nodes in the ignore group are skipped together with everything below them.
 */
package net.lanmerex.icelib.main;

import java.util.Iterator;
import java.util.List;

public class TypeTreeTraversal {

    protected TypeTreeVisitor visitor;
    protected boolean allowMultipleVisits;

    /**
     * Holds one id map per kind and is filled only when multiple visits are disallowed; a node is
     * recorded before the ignore check, so ignored nodes count as visited too.
     */
    protected CoreDataGroup visitedData;
    /**
     * Read on every visit, so it must not be null.
     */
    protected CoreDataGroup ignoreData;

    public TypeTreeTraversal(TypeTreeVisitor newVisitor, boolean allowMultipleVisitations, CoreDataGroup ignoreData) {
        visitor = newVisitor;
        allowMultipleVisits = allowMultipleVisitations;
        visitedData = new CoreDataGroup();
        this.ignoreData = ignoreData;
    }

    public void preOrderTraversal(TypeObject to) {
        preOrderTraversal(to, 0);
    }

    /**
     * Example depths: a type started at 0 has its options at 1, their light-weight types at 2 and
     * the types those return at 3.
     */
    protected void preOrderTraversal(TypeObject type, int height) {
        if (!allowMultipleVisits) {
            if (visitedData.types.containsKey(type.getId())) {
                return;
            }
            visitedData.types.put(type.getId(), type);
        }
        if (ignoreData.types.containsKey(type.getId())) {
            return;
        }

        visitor.visitTypeObject(type, height);

        List<OptionObject> optionList = type.getPossibleOptionVector();
        for (OptionObject option : optionList) {
            preOrderTraversal(option, height + 1);
        }
    }

    public void preOrderTraversal(OptionObject to) {
        preOrderTraversal(to, 0);
    }

    public void preOrderTraversal(OptionObject option, int height) {
        if (!allowMultipleVisits) {
            if (visitedData.options.containsKey(option.getId())) {
                return;
            }
            visitedData.options.put(option.getId(), option);
        }
        if (ignoreData.options.containsKey(option.getId())) {
            return;
        }

        visitor.visitOptionObject(option, height);

        List<LightWeightTypeObject> typeList = option.getTypeList();
        for (Iterator i = typeList.iterator(); i.hasNext();)
        {
            LightWeightTypeObject type = (LightWeightTypeObject) i.next();
            // Null entries in the type list are skipped.
            if(type != null)
                preOrderTraversal(type, height + 1);
        }
    }

    public void preOrderTraversal(LightWeightTypeObject to)
    {
        preOrderTraversal(to, 0);
    }

    public void preOrderTraversal(LightWeightTypeObject lwc, int height)
    {
        if (!allowMultipleVisits) {
            if (visitedData.LWTypes.containsKey(lwc.getId())) {
                return;
            }
            visitedData.LWTypes.put(lwc.getId(), lwc);
        }
        if (ignoreData.LWTypes.containsKey(lwc.getId())) {
            return;
        }
        visitor.visitLightWeightTypeObject(lwc, height);
        if(lwc.getType() != null)
            preOrderTraversal(lwc.getType(), height + 1);
    }
}
