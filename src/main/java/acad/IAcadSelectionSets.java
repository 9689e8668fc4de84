/*
 * Wraps the collection of selection sets as a Dispatch object. Each method makes one call on the
 * parent and turns object results into IAcadSelectionSet or IAcadApplication wrappers built from
 * the returned int.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

public class IAcadSelectionSets extends Dispatch implements COMconstants {

	// Class ID
	public static final String clsid = "{6CD414B6-7119-426F-B8A0-000855AF8D60}";

	// Constructors

	public IAcadSelectionSets() {
		super(IAcadSelectionSets.clsid);
	}

	public IAcadSelectionSets(String s) {
		super(s);
	}

	public IAcadSelectionSets(int i) {
		super(i);
	}

	public IAcadSelectionSets(Object object) {
		super(object);
	}

	public IAcadSelectionSets(int i, int j) {
		super(IAcadSelectionSets.clsid, i);
	}

	public IAcadSelectionSets(String s, int i, int j) {
		super(s, i);
	}


	// Methods

	public IAcadSelectionSet Item(Object index) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(index, 12);
		return new IAcadSelectionSet(this.invoke_method(prmList, 0, (short) 1).intVal());
	}

	public int get_Count() {
		return this.invoke_method(null, 1, (short) 2).intVal();
	}

	public IAcadApplication get_Application() {
		// The other members use the sequential numbers 0 to 2, but the application property uses a
		// much larger dispatch number.
		return new IAcadApplication(this.invoke_method(null, 1610743811, (short) 2).intVal());
	}

	public IAcadSelectionSet Add(String name) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(name, 8);
		// The name is tagged 8, and the result is wrapped the same way Item wraps its result, in a
		// new IAcadSelectionSet.
		return new IAcadSelectionSet(this.invoke_method(prmList, 2, (short) 1).intVal());
	}
}
