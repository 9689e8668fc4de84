/*
 * Holds one CircuitData per circuit number, created on first request, and sums load across
 * circuits, optionally limited to one phase.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import java.util.HashMap;
import java.util.Map;

public class CircuitDataCollection {

	private Map<Integer, CircuitData> dataMap = new HashMap<Integer, CircuitData>();
	
	public CircuitData getCircuitData(int circuit) {
		// A missing circuit gets an empty CircuitData stored under its number, so later calls
		// return that same instance.
		CircuitData ret = dataMap.get(circuit);
		if (ret == null) {
			ret = new CircuitData();
			dataMap.put(circuit, ret);
		}
		return ret;
	}
	
	/**
	 * Returns the live map itself, so changes made through it alter this collection.
	 */
	public Map<Integer, CircuitData> getCircuitDataMap() {
		return dataMap;
	}

	public float getLoadTotal(Phase phase) {
		float amps = 0;
		
		for (Integer ckt : dataMap.keySet()) {
			// A null phase counts every circuit; otherwise circuits whose phase does not match are
			// skipped.
			if (phase != null) {
				Phase circuitsPhase = Phase.getPhaseForCircuit(ckt);
				if (circuitsPhase != phase) {
					continue;
				}
			}
			
			CircuitData cd = dataMap.get(ckt);
			amps += cd.getLoad();
		}
		
		return amps;
	}
}
