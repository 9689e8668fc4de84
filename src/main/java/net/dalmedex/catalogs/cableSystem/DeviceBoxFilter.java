/*
 * Type filter that recognises DeviceBox objects with instanceof and casts them.
 */
package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.utilities.TypeFilter;

public class DeviceBoxFilter implements TypeFilter<DeviceBox> {

	public DeviceBox get(Object object) {
		return (DeviceBox)object;
	}

	public boolean matches(Object object) {
		return (object instanceof DeviceBox);
	}

}
