// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadObject;

public class IAcadObjectJCW extends DispatchStandIn implements IAcadObject
{
	public static IAcadObject getIAcadObjectFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadObjectJCW.class, IAcadObjectJCW::new);
	}

	public String getHandle() throws ComJniException
	{
		return getString("Handle");
	}

	public int getObjectID() throws ComJniException
	{
		return getInt("ObjectID");
	}

	public int getOwnerID() throws ComJniException
	{
		return getOwnerObjectId();
	}

	public void delete() throws ComJniException
	{
		removeObject();
	}

	public void release() throws ComJniException
	{
		// Nothing to release: no COM reference is held.
	}

	public void getXData(String appName, Variant[] typesOut, Variant[] valuesOut) throws ComJniException
	{
		// The out arrays get the kept types and values when the application name matches the first value.
		Variant types = getVariant("XDataTypes");
		Variant values = getVariant("XDataValues");
		if (values.getVt() != Variant.VT_EMPTY)
		{
		Variant[] kept = values.getSafeArray().getVariantArray();
		if (appName == null || appName.length() == 0 || (kept.length > 0 && appName.equalsIgnoreCase(kept[0].getString())))
		{
			typesOut[0] = types;
			valuesOut[0] = values;
		}
		}
	}

	public void setXData(Variant types, Variant values) throws ComJniException
	{
		setProperty("XDataTypes", types);
		setProperty("XDataValues", values);
	}
}
