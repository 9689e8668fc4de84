/*
 * Supplies trigger contributors for a transformable entity by wrapping each trigger line of its
 * current option in a SupportTriggerLinesProxy bound to that entity. A new collection is built on
 * every call.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.util.SupportTriggerLinesProxy;
import net.dalmedex.icecore.basemodule.util.TriggerLine;

public class TriggerLinesProxyManager implements TriggerContributorManager{
	
	private TransformableEntity entity;
	
	public TriggerLinesProxyManager(TransformableEntity entity){
		this.entity = entity;
	}
	
	/**
	 * Returns an empty collection, never null, when the option or its trigger lines are missing. A
	 * missing option also prints an error.
	 */
	public Collection<SupportTriggerLinesProxy> getTriggers(){
		Collection result = new Vector();
		OptionObject option = getOption();
		if(option != null){
			Collection<TriggerLine> triggerLines = option.getTriggerLines();
			if(triggerLines != null){
				Iterator<TriggerLine> i = triggerLines.iterator();
				while(i.hasNext()){
					TriggerLine triggerLine = i.next();
					SupportTriggerLinesProxy dishTriggerProxy = new SupportTriggerLinesProxy(triggerLine, entity);
					result.add(dishTriggerProxy);
				}
			}
		}else{
			System.err.println("CANNOT FIND OPTION. THIS MAKES IT HARD TO GET TRIGGERS!");
		}
		return result;
	}
	
	/**
	 * The option is read from the entity on each call, so the proxies reflect the option current
	 * at that moment.
	 */
	private OptionObject getOption(){
		OptionObject option = entity.getCurrentOption();
		return option;
	}
}
