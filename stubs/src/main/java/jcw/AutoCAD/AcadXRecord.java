// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadObjectJCW;

public class AcadXRecord extends IAcadObjectJCW
{
	public static AcadXRecord getAcadXRecordFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadXRecord.class, AcadXRecord::new);
	}

	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public void getXRecordData(Variant[] typesOut, Variant[] valuesOut) throws ComJniException
	{
		typesOut[0] = getVariant("XRecordTypes");
		valuesOut[0] = getVariant("XRecordValues");
	}

	public void setXRecordData(Variant types, Variant values) throws ComJniException
	{
		setProperty("XRecordTypes", types);
		setProperty("XRecordValues", values);
	}
}
