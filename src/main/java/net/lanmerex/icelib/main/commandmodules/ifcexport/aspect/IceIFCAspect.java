/*
 * Declares the IFC export data an entity aspect supplies: the native-IFC flag, the export level,
 * the Revit category and its default, the exportable mapping, the shipping tag and the
 * description.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.aspect;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import net.lanmerex.icelib.main.commandmodules.ifcexport.mapping.IceIFCRevitExportable;

public interface IceIFCAspect extends IceAspect
{
	public boolean isNativeIFCObject();
	public int getIFCExportLevel();
	public String getRevitCategoryName();
	public String getDefaultRevitCategoryName();
	public IceIFCRevitExportable getIFCRevitExportable();
	public String getShippingTag();
	public String getDescription();
}
