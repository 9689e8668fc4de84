// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;

public class AcadDocuments extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadDocument item(Variant index) throws ComJniException
	{
		return (AcadDocument)getItem(index);
	}

	public AcadDocument add() throws ComJniException
	{
		return addItem(new AcadDocument());
	}

	public AcadDocument open(String fullName) throws ComJniException
	{
		throw new ComJniException("The drawing " + fullName + " cannot be opened: there is no CAD host to read it");
	}
}
