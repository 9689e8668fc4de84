/*
 * Type filter that recognises ConnectionHost instances; get casts unchecked, so objects that
 * matches rejects throw ClassCastException.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import net.lanmerex.utilities.TypeFilter;

public class ConnectionHostFilter implements TypeFilter<ConnectionHost> {
    public ConnectionHost get(Object object) {
        return (ConnectionHost) object;
    }

    public boolean matches(Object object) {
        return object instanceof ConnectionHost;
    }
}
