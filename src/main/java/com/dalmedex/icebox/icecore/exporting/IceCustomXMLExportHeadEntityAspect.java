/*
 * Export aspect that also gives the slash-separated path where its entity is placed in the output.
 */
package com.dalmedex.icebox.icecore.exporting;

public interface IceCustomXMLExportHeadEntityAspect extends
		IceCustomXMLExportEntityAspect {
	public String getPath();
}
