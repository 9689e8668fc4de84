package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import java.io.IOException;

/**
 * Aspect for entities that write themselves and their children into an export context.
 */
public interface IceCustomXMLExportEntityAspect extends IceAspect {
	
	//create this element or entity, and all of its children
	public void export(IceCustomXMLExportContext context) throws IOException;
	
}
