/*
 * Builds the support triggers for one worksurface by wrapping each trigger point of its current
 * option in a proxy tied to that worksurface.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.util.SupportTriggerPointsProxy;
import net.dalmedex.icecore.basemodule.util.TriggerPoint;

/**
 * Supplies support triggers for a worksurface, one for each trigger point
 * in the worksurface's current option.
 */
public class SupportTriggerPointsProxyManager implements SupportTriggerManager {
	private WorksurfaceInterface wsEntity;
	
	public SupportTriggerPointsProxyManager(WorksurfaceInterface wse) {
		wsEntity = wse;
	}

	@Override
	public Collection<SupportTriggerPointsProxy> getTriggers() {
		// A new collection with new proxies is built on every call, so nothing is shared between
		// calls.
		Collection<SupportTriggerPointsProxy> triggers = new Vector<SupportTriggerPointsProxy>();
		
		OptionObject currentOption = getOption();
		// With no current option an error is printed and an empty collection is returned. A null
		// trigger point list also gives an empty result.
		if(currentOption != null) {
			Collection<TriggerPoint> points = currentOption.getTriggerPoints();
			if(points != null) {
				for(TriggerPoint point: points) {
					triggers.add(new SupportTriggerPointsProxy(point, wsEntity));
				}
			}
		} else {
			System.err.println("CANNOT FIND OPTION. THIS MAKES IT HARD TO GET TRIGGERS!");
		}
		
		return triggers;
	}
	
	private OptionObject getOption() {
		return wsEntity.getCurrentOption();
	}
}
