/*
 * Type filter that recognises DistributionDevice objects with instanceof and casts accepted ones
 * to that type.
 */
package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.utilities.TypeFilter;

public class DistributionDeviceFilter implements TypeFilter<DistributionDevice> {

	public DistributionDevice get(Object object) {
		return (DistributionDevice)object;
	}

	public boolean matches(Object object) {
		return (object instanceof DistributionDevice);
	}

}
