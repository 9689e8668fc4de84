package net.lanmerex.icelib.report.compare;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Provides context to the processor to make the decisions about how to process a node value.  The context
 * is necessary because the same key value might be processed differently for different parents.
 */
public interface IceCompareNodeValueProcessContext
{
	/**
	 * Get the reportable class for the node.
	 *
	 * @return a reportable class;
	 * 		never null
	 */
	public Class<?> getReportableClass();

	/**
	 * Get the simulation entity for the node.
	 *
	 * @return an entity;
	 * 		never null
	 */
	public IceEntity getEntity();
}
