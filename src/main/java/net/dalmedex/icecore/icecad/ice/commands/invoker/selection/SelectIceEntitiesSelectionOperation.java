/*
 * Operation keyed SELECT_ICE_ENTITIES. Because its parser returns null, getData stays null even
 * when the reply is not cancelled.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

public class SelectIceEntitiesSelectionOperation extends AbstractSelectionOperation<SelectIceEntitiesData, SelectIceEntitiesDataParser>
{
    public SelectIceEntitiesSelectionOperation()
    {
        super(new SelectIceEntitiesDataParser());
    }

    public String getDataKey()
    {
        return "SELECT_ICE_ENTITIES";
    }
}
