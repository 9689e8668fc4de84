/*
 * Lets generic type-filtering code pick circuit configuration entities out of mixed collections:
 * matches checks the runtime type, and get casts an object that matched.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import net.lanmerex.utilities.TypeFilter;

/**
 * A type filter for BasicElectricalCircuitConfigurations
 */
public class BasicElectricalCircuitConfigurationFilter implements TypeFilter<BasicElectricalCircuitConfiguration> {

    public boolean matches(Object object) {
        return object instanceof BasicElectricalCircuitConfiguration;
    }

    public BasicElectricalCircuitConfiguration get(Object object) {
        return (BasicElectricalCircuitConfiguration) object;
    }

}
