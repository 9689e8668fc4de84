/*
 * Running totals for one circuit: load grows by each non-null value added, and the device count
 * grows by each integer added.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

public class CircuitData {
	private float load;
	private int devices;
	public float getLoad() {
		return load;
	}
	public int getDevices() {
		return devices;
	}
	
	public void addLoad(Float add) {
		if (add != null) {
			load += add;
		}
	}
	public void addDevices(int add) {
		devices += add;
	}
}
