/*
 * Wraps AutoCAD's menu bar collection through COM. Item looks up one popup menu by a variant
 * index, and the getters read the count and the owning application, with each interface result
 * rebuilt from its int value.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadMenuBar extends Dispatch implements COMconstants { 

	public static final String clsid = "{C53D139B-4341-4D8B-9283-5CAC79A5B55F}"; 
	public IAcadMenuBar() { 
		super(clsid); 
	} 
	public IAcadMenuBar(String s) { 
		super(s); 
	} 
	public IAcadMenuBar(int i) { 
		super(i); 
	} 
	public IAcadMenuBar(Object obj) { 
		super(obj); 
	} 
	public IAcadMenuBar(int ptr, int dummy) { 
		super(clsid, ptr); 
	} 
	public IAcadMenuBar(String cls, int ptr, int dummy) { 
		super(cls, ptr); 
	} 
	public IAcadPopupMenu Item(Object Index) { 
		Jvariant rc; 
		Jvariant[] vars = new Jvariant[1]; 
		vars[0] = new Jvariant(Index, 12); 
		// Dispatch ID 0 is the COM default member, so Item acts as the collection's indexer; the
		// index goes as VT_VARIANT (12).
		rc = invoke_method(vars, 0, (short) 1); 
		return new IAcadPopupMenu(rc.intVal()); 
	} 
	public int get_Count() { 
		Jvariant rc; 
		rc = invoke_method(null, 1610743810, (short) 2); 
		return rc.intVal(); 
	} 
	public IAcadApplication get_Application() { 
		Jvariant rc; 
		rc = invoke_method(null, 1610743811, (short) 2); 
		return new IAcadApplication(rc.intVal()); 
	} 
	public IAcadApplication get_Parent() { 
		Jvariant rc; 
		rc = invoke_method(null, 1610743812, (short) 2); 
		return new IAcadApplication(rc.intVal()); 
	}
}
