/*
 * Lets an entity supply a list of child EntityObjects for reports.
 */
package net.lanmerex.icelib.report;

import java.util.List;

import net.lanmerex.icelib.main.EntityObject;

public interface CustomReportableEntity
{
	public List<EntityObject> getChildrenForReport();
}
