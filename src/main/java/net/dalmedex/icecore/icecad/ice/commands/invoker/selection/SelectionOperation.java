/*
 * Contract for a selection request: its data key, parsing of the reply line, and the resulting
 * data or cancellation flag.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public interface SelectionOperation<T extends SelectionData>
{
    String getDataKey();

    void parseData(String line, IceCadIceApp app);

    T getData();
    
    boolean isCancelled();
}
