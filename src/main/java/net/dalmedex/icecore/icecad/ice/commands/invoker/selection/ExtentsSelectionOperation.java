/*
 * Selection operation that reads entity extents with an ExtentsDataParser, under the
 * RETURN_EXTENTS data key.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

public class ExtentsSelectionOperation extends AbstractSelectionOperation<ExtentsData, ExtentsDataParser>
{
    
    public ExtentsSelectionOperation()
    {
        super(new ExtentsDataParser());
    }
    
    public String getDataKey()
    {
        return "RETURN_EXTENTS";
    }
}
