/*
 * Ignores the input text and acts on the app instead. It clears all selection in the solution, has
 * the selection container handle the selection, closes the container, then returns null.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public class SelectIceEntitiesDataParser implements SelectionDataParser<SelectIceEntitiesData>
{
    public SelectIceEntitiesData parse(String data, IceCadIceApp app)
    {
        app.getSolution().unSelectAll();
        app.getSelectionContainer().handleSelection();
        app.getSelectionContainer().close();
        return null;
    }
}
