package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;

import net.lanmerex.xmlFiles.XMLWriter;

/**
 * Maintains state for an export process.  Some entities may want to store some state on
 *  this object which can be read/written by some other entities.
 *
 */
public interface IceCustomXMLExportContext {
	
	//********** Current entity and heirarchy info **********
	public IceEntity getCurrentHeadEntity();
	public void setCurrentHeadEntity(IceEntity value);
	
	
	//********** File operations **********
	
	public XMLWriter getWriter();
	/**
	 * Each newFile is paired with a closeFile; getWriter is only meant to be used between the two.
	 */
	public void newFile() throws IOException;
	public void closeFile() throws IOException;
	
}
