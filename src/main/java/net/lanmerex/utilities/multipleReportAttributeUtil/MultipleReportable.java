/*
 * Implemented by objects that supply the helper read by the static getters.
 */
package net.lanmerex.utilities.multipleReportAttributeUtil;

public interface MultipleReportable
{
  MultipleReportAttributeHelper getMultipleReportAttributeHelper();

}
