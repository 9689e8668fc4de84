/*
 * A table cell linking to a type object in the trigger views. Its constructor and right-click menu
 * only defer to the type link cell it extends.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.cell.TypeLinkCell;

public class TriggerTypeLinkCell extends TypeLinkCell
{
    public TriggerTypeLinkCell(final TypeObject type)
    {
        super(type);
    }
    
    @Override
    public void populateRightClickMenu(ActionCollector actions)
    {
        super.populateRightClickMenu(actions);
    }
}
