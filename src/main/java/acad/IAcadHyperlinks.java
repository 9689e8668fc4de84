/*
 * Wraps a hyperlink collection over COM. Item and Add return each link as an IAcadHyperlink built
 * from the int value of the result, so every call yields a new wrapper. All three Add overloads
 * call dispatch id 3 with three arguments.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadHyperlinks extends Dispatch implements COMconstants {
	public static final String clsid = "{97701BE6-4DAC-412F-A914-6F2EF110B63F}";
	
	public IAcadHyperlinks() {
		super(clsid);
	}
	
	public IAcadHyperlinks(String clsln) {
		super(clsln);
	}
	
	public IAcadHyperlinks(int dispatch) {
		super(dispatch);
	}
	
	public IAcadHyperlinks(Object jv) {
		super(jv);
	}
	
	public IAcadHyperlinks(int classContext, int dispatch) {
		super(clsid, classContext);
	}
	
	public IAcadHyperlinks(String clsln, int classContext, int dispatch) {
		super(clsln, classContext);
	}
	
	public IAcadHyperlink Item(int index) {
		Jvariant v[] = {
		new Jvariant(index,VT_I4) 	
		};
		// Item is dispatch id 0, called as a method with one VT_I4 index.
		return new IAcadHyperlink(this.invoke_method(v,0,DISPATCH_METHOD).intVal());
	}
	
	public int get_Count() {
		return this.invoke_method(null,1,DISPATCH_PROPERTYGET).intVal();
	}
	
	public Object get_Application() {
		return this.invoke_method(null,2,DISPATCH_PROPERTYGET).ObjectVal();
	}
	
	public IAcadHyperlink Add(String URL, Object Description, Object NamedLocation) {
		// Description and NamedLocation go as VARIANTs, the same slots that the shorter overloads
		// fill with placeholders.
		Jvariant v[] = {
		new Jvariant(URL,VT_BSTR),
		new Jvariant(Description,VT_VARIANT),
		new Jvariant(NamedLocation,VT_VARIANT) 	
		};
		return new IAcadHyperlink(this.invoke_method(v,3,DISPATCH_METHOD).intVal());
	}
	
	// omitted optional arguments are passed as placeholder variants
	public IAcadHyperlink Add(String URL, Object Description) {
		Jvariant v[] = {
		new Jvariant(URL,VT_BSTR),
		new Jvariant(Description,VT_VARIANT),
		new Jvariant(10) 	
		};
		return new IAcadHyperlink(this.invoke_method(v,3,DISPATCH_METHOD).intVal());
	}
	
	public IAcadHyperlink Add(String URL) {
		// Both optional slots get placeholders, so the COM side still receives three arguments.
		Jvariant v[] = {
		new Jvariant(URL,VT_BSTR),
		new Jvariant(10),
		new Jvariant(10) 	
		};
		return new IAcadHyperlink(this.invoke_method(v,3,DISPATCH_METHOD).intVal());
	}
	
}
