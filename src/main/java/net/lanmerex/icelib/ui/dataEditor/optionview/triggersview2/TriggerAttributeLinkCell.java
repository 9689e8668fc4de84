/*
 * A table cell for an attribute proxy in the trigger views. Its constructor and right-click menu
 * only pass through to the attribute link cell it extends.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.cell.AttributeLinkCell;

public class TriggerAttributeLinkCell extends AttributeLinkCell
{
    public TriggerAttributeLinkCell(AttributeProxy attributeProxy)
    {
        super(attributeProxy);
    }
    
    @Override
    public void populateRightClickMenu(ActionCollector actions)
    {
        super.populateRightClickMenu(actions);
    }
}
