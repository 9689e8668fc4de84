package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

/**
 * <code>SetAttributeCommand</code> - this is a small primitive command to just set an
 * attribute on all of the selected items.
 */
public class SetAttributeCommand extends Command
{
    /**
     * CVS Tag
     */
    public static String version = "$Revision$";
    /**
     * The key of the attribute to set
     */
    String key;
    /**
     * The value of the attribute
     */
    String value;
    /**
     * Whether to set this attribute on the children of the selection
     */
    boolean forceOnChildren = false;
    /**
     * Constructs a SetAttributeCommand
     * @param newSolution The solution providing the selection and also the solve
     * @param attributeKey the attribute key to be set
     * @param attributeValue the attribute value to set
     * @param forceOnChildren whether to set the attribute on the children of the selection
     */
    public SetAttributeCommand(Solution newSolution,String attributeKey, String attributeValue, boolean forceOnChildren)
    {
        super(newSolution,true);
        this.key=attributeKey;
        this.value=attributeValue;
        this.forceOnChildren= forceOnChildren;
    }
    /**
     * Does the work for this command
     * @return boolean
     */
    @Override
    protected boolean doAction()
    {
        // Selected items that are not EntityObjects are skipped. An empty selection still solves
        // and fires events.
        for(Object eo : solution.getSelectedEntities())
        {
            if(eo instanceof EntityObject)
            {
                EntityObject entity=(EntityObject)eo;
                entity.modifyAttributeValue(key, value);
                entity.setModified(true);
                // Applied to children only when forceOnChildren is set.
                if(forceOnChildren)
                {
                    entity.setAttributeOnChildren(key,value);
                }
            }
        }
        // Solve before firing, so model listeners see the solved state.
        solution.solve();
        solution.fireModelEvents();
        return true;
    }
}
