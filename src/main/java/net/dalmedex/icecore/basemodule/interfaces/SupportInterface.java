package net.dalmedex.icecore.basemodule.interfaces;

import net.dalmedex.icecore.basemodule.util.SupportCreator;

public interface SupportInterface extends TransformableInterface {
	
	
	void addSupportTrigger(SupportTrigger supportTrigger);


	/**
	 * Lets a caller test a trigger before addSupportTrigger; containsSupportTrigger checks by
	 * SupportCreator instead.
	 */
	boolean canAcceptTrigger(SupportTrigger instance);


	boolean containsSupportTrigger(SupportCreator supportCreator);


	void clearSupportTriggers();


	float getOffsettingWidth();

	/**
	 * Returns {@code true} if the support has a trigger with triggerId.
	 * 
	 * @param triggerId
	 * @return {@code true} if the support has a trigger with triggerId.
	 */
	boolean hasTriggerWithId(String triggerId);
}
