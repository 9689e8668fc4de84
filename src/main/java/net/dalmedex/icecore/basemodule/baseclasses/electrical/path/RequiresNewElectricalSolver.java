/*
 * Empty marker interface with no methods; code can only test for it by type.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

public interface RequiresNewElectricalSolver {
    
}
