/*
 * Wraps a single hyperlink object over COM through Dispatch. Its URL, description and
 * named-location properties each use one dispatch id for both get and put, selected by the
 * DISPATCH_PROPERTYGET or DISPATCH_PROPERTYPUT flag. IAcadHyperlinks.Item and Add return instances
 * built with the int constructor.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadHyperlink extends Dispatch implements COMconstants {
	public static final String clsid = "{34E826E8-2285-49A2-BAD8-903903A31BE8}";
	
	public IAcadHyperlink() {
		super(clsid);
	}
	
	public IAcadHyperlink(String clsln) {
		super(clsln);
	}
	
	public IAcadHyperlink(int dispatch) {
		super(dispatch);
	}
	
	public IAcadHyperlink(Object jv) {
		super(jv);
	}
	
	public IAcadHyperlink(int classContext, int dispatch) {
		super(clsid, classContext);
	}
	
	public IAcadHyperlink(String clsln, int classContext, int dispatch) {
		super(clsln, classContext);
	}
	
	/**
	 * The setter is declared before its getter here; the pairing comes from the shared dispatch
	 * id, not from declaration order.
	 */
	public void set_URL(String rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BSTR) 	
		},1,DISPATCH_PROPERTYPUT);
	}
	
	public String get_URL() {
		return this.invoke_method(null,1,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public void set_URLDescription(String rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BSTR) 	
		},2,DISPATCH_PROPERTYPUT);
	}
	
	public String get_URLDescription() {
		return this.invoke_method(null,2,DISPATCH_PROPERTYGET).StringVal();
	}
	
	public Object get_Application() {
		return this.invoke_method(null,3,DISPATCH_PROPERTYGET).ObjectVal();
	}
	
	/**
	 * Method id 4 with no arguments; the Java wrapper object itself is left unchanged.
	 */
	public void Delete() {
		this.invoke_method_void(null,4,DISPATCH_METHOD);
	}
	
	public void set_URLNamedLocation(String rhs) {
		this.invoke_method_void(new Jvariant[] {
		new Jvariant(rhs,VT_BSTR) 	
		},5,DISPATCH_PROPERTYPUT);
	}
	
	public String get_URLNamedLocation() {
		return this.invoke_method(null,5,DISPATCH_PROPERTYGET).StringVal();
	}
	
}
