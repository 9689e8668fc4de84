/*
 * Head aspect that exports like the base entity aspect and reports the fixed path "/head", which
 * the bucketed exporter uses to group heads and to name each head's element.
 */
package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;

public class BaseCustomXMLExportHeadEntityAspect extends
		BaseCustomXMLExportEntityAspect implements
		IceCustomXMLExportHeadEntityAspect, IceAspectInitialization {

	public BaseCustomXMLExportHeadEntityAspect(
			Class<? extends IceCustomXMLExportEntityAspect> expectedChildExportEntityAspect) {
		super(expectedChildExportEntityAspect);
	}

	@Override
	public String getPath() {
		return "/head";
	}
	
}
