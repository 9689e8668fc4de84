package net.dalmedex.icecore.basemodule.interfaces;

import net.dalmedex.icecore.basemodule.util.SupportCreator;

/**
 *
 * A support container holds the creators and contributors of its supports.
 *
 */
public interface SupportContainerInterface extends EntityInterface {

	/**
	 * Adds a creator to this container.
	 *
	 * @param supportCreator Support creator instance
	 *
	 */
	public boolean addSupportCreator(SupportCreator supportCreator);


	/**
	 *
	 * Add a contributor to this support container
	 *
	 * @param supportContributor Support contributor instance
	 *
	 */
	public boolean addSupportContributor(SupportContributor supportContributor);


	/**
	 *
	 * Get the support for the given support creator instance.
	 *
	 * @param supportTrigger Support creator instance
	 *
	 */
	public SupportInterface getSupportBySupportCreator(SupportCreator supportTrigger);


	/**
	 * Creates a support without taking a creator, unlike the lookup above.
	 */
	public SupportInterface createNewSupport();


	/**
	 * Shares its name with SupportInterface.clearSupportTriggers, but it acts on the container,
	 * not on a single support.
	 */
	public void clearSupportTriggers();

}
