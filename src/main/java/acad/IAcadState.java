/*
 * Wraps a small COM dispatch interface with two read-only properties, following the same dispatch
 * pattern as the entity wrappers in this package.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadState extends Dispatch implements COMconstants
{
	public static final String clsid = "{5E3E247A-4725-47C4-BEED-0310F364DE35}";

	public IAcadState()
	{
		super("{5E3E247A-4725-47C4-BEED-0310F364DE35}");
	}

	public IAcadState(String s)
	{
		super(s);
	}

	public IAcadState(int i)
	{
		super(i);
	}

	public IAcadState(Object object)
	{
		super(object);
	}

	public IAcadState(int i, int j)
	{
		super("{5E3E247A-4725-47C4-BEED-0310F364DE35}", i);
	}

	public IAcadState(String s, int i, int j)
	{
		super(s, i);
	}

	/**
	 * Unlike the entity wrappers, which return the application as a raw object, this builds an
	 * IAcadApplication from the int in the reply.
	 */
	public IAcadApplication get_Application()
	{
		Jvariant jvariant = invoke_method(null, 1, (short)DISP_PROPERTYGET);
		return new IAcadApplication(jvariant.intVal());
	}

	public boolean get_IsQuiescent()
	{
		Jvariant jvariant = invoke_method(null, 2, (short)DISP_PROPERTYGET);
		return jvariant.booleanVal();
	}
}
