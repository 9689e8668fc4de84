/*
 * Converts one reply string into typed selection data, with the app passed along for parsers that
 * need it.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public interface SelectionDataParser<DataType extends SelectionData>
{
    DataType parse(String input, IceCadIceApp app);
}
