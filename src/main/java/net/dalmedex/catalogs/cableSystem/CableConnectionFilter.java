/*
 * Type filter that matches any CableConnection (null fails instanceof) and casts a matched object
 * in get.
 */
package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.utilities.TypeFilter;

public class CableConnectionFilter implements TypeFilter<CableConnection> {

    @Override
    public boolean matches(Object object) {
        return object instanceof CableConnection;
    }

    @Override
    public CableConnection get(Object object) {
        return (CableConnection) object;
    }
}
