/*
 * Empty base type for the criteria passed to IceDataSet.getFilteredData.
 */
package com.dalmedex.icebox.icecore.io.data;

public abstract class DataSetFilter {

}
