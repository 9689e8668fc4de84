/*
 * Contract for a solver that wires floor box receivers to providers; a zone box passes its
 * receiver list first and its provider list second.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerReceiver;

public interface GenericModularFloorBoxWireIntentSolver {
    void solve();

    void solveWireIntents(Vector<PowerReceiver> fbBinParent, Vector<PowerProvider> splitterBinParent);

    /**
     * <h5>modification api</h5>
     */
    void setModified(boolean newModified);
}
