// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.IAcadEntity;

public class IAcadEntityJCW extends IAcadObjectJCW implements IAcadEntity
{
	public static IAcadEntity getIAcadEntityFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadEntityJCW.class, IAcadEntityJCW::new);
	}

	public String getEntityName() throws ComJniException
	{
		return getString("EntityName");
	}

	public int getEntityType() throws ComJniException
	{
		return getInt("EntityType");
	}

	public String getLayer() throws ComJniException
	{
		Object layer = getProperty("Layer");
		return layer == null ? "0" : layer.toString();
	}

	public void setLayer(String layer) throws ComJniException
	{
		setProperty("Layer", layer);
	}

	public int getColor() throws ComJniException
	{
		return getInt("Color");
	}

	public void setColor(int color) throws ComJniException
	{
		setProperty("Color", color);
	}

	public void setLinetype(String linetype) throws ComJniException
	{
		setProperty("Linetype", linetype);
	}

	public boolean getVisible() throws ComJniException
	{
		return getProperty("Visible") == null || getBoolean("Visible");
	}

	public void setVisible(boolean visible) throws ComJniException
	{
		setProperty("Visible", visible);
	}

	public void highlight(boolean highlight) throws ComJniException
	{
		setProperty("Highlight", Boolean.valueOf(highlight));
	}

	public void update() throws ComJniException
	{
		// Nothing to redraw: there is no CAD host.
	}
}
