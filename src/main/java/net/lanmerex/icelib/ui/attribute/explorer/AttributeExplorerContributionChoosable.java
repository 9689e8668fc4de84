/*
 * Declares one yes-or-no query, isContributor, for implementing classes to answer.
 */
package net.lanmerex.icelib.ui.attribute.explorer;

public interface AttributeExplorerContributionChoosable
{
	public boolean isContributor();
}
