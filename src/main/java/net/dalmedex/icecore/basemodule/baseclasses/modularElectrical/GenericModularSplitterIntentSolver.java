/*
 * Contract for a solver that wires providers to receivers; a zone box passes its providers first,
 * adding its own intent when that is a provider, then its receivers.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerReceiver;

public interface GenericModularSplitterIntentSolver {
    /**
     * <h5>modification api</h5>
     */
    void setModified(boolean newModified);
    void setSplitterMoving(boolean newSplitterMoving);
    void solve();
    void solveWireIntents(Vector<PowerProvider> zoneBoxSpplitIntentBinParent, Vector<PowerReceiver> zoneServSpplitIntentBinParent);
}
