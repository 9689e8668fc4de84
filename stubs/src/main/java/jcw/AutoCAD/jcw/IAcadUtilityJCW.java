// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadUtility;

public class IAcadUtilityJCW extends DispatchStandIn implements IAcadUtility
{
	public Variant getPoint() throws ComJniException
	{
		throw new ComJniException("No point can be picked: there is no CAD host");
	}

	public Variant getPoint(Variant basePoint, Variant prompt) throws ComJniException
	{
		setProperty("Prompt", prompt);
		throw new ComJniException("No point can be picked: there is no CAD host");
	}

	public void initializeUserInput(int bits) throws ComJniException
	{
		setProperty("InputBits", Integer.valueOf(bits));
	}

	public void prompt(String message) throws ComJniException
	{
		setProperty("Prompt", new Variant(message));
	}
}
