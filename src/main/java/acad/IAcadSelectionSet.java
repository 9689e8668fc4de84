/*
 * Wraps a selection set as a Dispatch object. Apart from the constructors and DoRelease, each
 * method makes one invoke_method or invoke_method_void call on the parent, naming the member by a
 * dispatch number from 0 to 14 plus a flag. Arguments are packed into a Jvariant array in call
 * order, each tagged with a type code. Results that are objects are rebuilt by wrapping the
 * returned int in a new wrapper. The Select, SelectAtPoint, SelectByPolygon and SelectOnScreen
 * overloads each send a fixed-length array, filling any trailing arguments the caller leaves out
 * with new Jvariant(10).
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadSelectionSet extends Dispatch implements COMconstants {

	// Class ID
	public static final String clsid = "{6729D2C8-E1AF-4248-914D-F208A0E05E84}";

	private static Logger logger = Logger.getLogger(IAcadSelectionSet.class);
	
	// Constructors

	public IAcadSelectionSet() {
		// The no-argument form binds to the class ID in clsid; the String, int and Object forms
		// hand their argument straight to the matching Dispatch constructor.
		super(IAcadSelectionSet.clsid);
	}

	public IAcadSelectionSet(String s) {
		super(s);
	}

	public IAcadSelectionSet(int i) {
		super(i);
	}

	public IAcadSelectionSet(Object object) {
		super(object);
	}

	public IAcadSelectionSet(int i, int j) {
		super(IAcadSelectionSet.clsid, i);
	}

	public IAcadSelectionSet(String s, int i, int j) {
		super(s, i);
	}

	public int DoRelease() {
		try {
			this.wait();
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug(e.getMessage(),e);
			synchronized (this) {
				this.notifyAll();
			}
		}
		return 0;
	}

	// Methods 
	public IAcadEntity Item(Object index) {
		// index is tagged 12, the same tag used below for points and filters, so any Object can be
		// passed. The returned int is wrapped in a new IAcadEntity, so each call makes a fresh
		// wrapper.
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(index, 12);
		return new IAcadEntity(this.invoke_method(prmList, 0, (short) 1).intVal());
	}

	public int get_Count() {
		// Property reads here pass flag 2 while the actions below pass 1; the dispatch number
		// alone picks the member.
		return this.invoke_method(null, 1, (short) 2).intVal();
	}

	public String get_Name() {
		return this.invoke_method(null, 2, (short) 2).StringVal();
	}

	public void Highlight(boolean highlight) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(highlight, 11);
		this.invoke_method_void(prmList, 3, (short) 1);
	}

	public void Erase() {
		this.invoke_method_void(null, 4, (short) 1);
	}

	public void Update() {
		this.invoke_method_void(null, 5, (short) 1);
	}

	public IAcadApplication get_Application() {
		return new IAcadApplication(this.invoke_method(null, 6, (short) 2).intVal());
	}

	public void AddItems(Object items) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(items, 12);
		this.invoke_method_void(prmList, 7, (short) 1);
	}

	public void RemoveItems(Object items) {
		Jvariant prmList[] = new Jvariant[1];
		prmList[0] = new Jvariant(items, 12);
		this.invoke_method_void(prmList, 8, (short) 1);
	}

	public void Clear() {
		this.invoke_method_void(null, 9, (short) 1);
	}

	public void Select(int mode, Object point1, Object point2, Object filterType, Object filterData) {
		// Dispatch number 10 serves all five Select overloads, and it always receives five slots
		// in this order: mode, two points, filter type, filter data.
		Jvariant prmList[] = new Jvariant[5];
		prmList[0] = new Jvariant(mode, 3);
		prmList[1] = new Jvariant(point1, 12);
		prmList[2] = new Jvariant(point2, 12);
		prmList[3] = new Jvariant(filterType, 12);
		prmList[4] = new Jvariant(filterData, 12);
		this.invoke_method_void(prmList, 10, (short) 1);
	}

	public void Select(int mode, Object point1, Object point2, Object filterType) {
		Jvariant prmList[] = new Jvariant[5];
		prmList[0] = new Jvariant(mode, 3);
		prmList[1] = new Jvariant(point1, 12);
		prmList[2] = new Jvariant(point2, 12);
		prmList[3] = new Jvariant(filterType, 12);
		// A missing filterData is sent as new Jvariant(10) rather than dropped, so the slot count
		// and positions match the full overload.
		prmList[4] = new Jvariant(10);
		this.invoke_method_void(prmList, 10, (short) 1);
	}

	public void Select(int mode, Object point1, Object point2) {
		Jvariant prmList[] = new Jvariant[5];
		prmList[0] = new Jvariant(mode, 3);
		prmList[1] = new Jvariant(point1, 12);
		prmList[2] = new Jvariant(point2, 12);
		prmList[3] = new Jvariant(10);
		prmList[4] = new Jvariant(10);
		this.invoke_method_void(prmList, 10, (short) 1);
	}

	public void Select(int mode, Object point1) {
		Jvariant prmList[] = new Jvariant[5];
		prmList[0] = new Jvariant(mode, 3);
		prmList[1] = new Jvariant(point1, 12);
		prmList[2] = new Jvariant(10);
		prmList[3] = new Jvariant(10);
		prmList[4] = new Jvariant(10);
		this.invoke_method_void(prmList, 10, (short) 1);
	}

	public void Select(int mode) {
		Jvariant prmList[] = new Jvariant[5];
		prmList[0] = new Jvariant(mode, 3);
		// With only mode given, all four trailing slots carry the same filler value.
		prmList[1] = new Jvariant(10);
		prmList[2] = new Jvariant(10);
		prmList[3] = new Jvariant(10);
		prmList[4] = new Jvariant(10);
		this.invoke_method_void(prmList, 10, (short) 1);
	}

	public void SelectAtPoint(Object point, Object filterType, Object filterData) {
		// SelectAtPoint uses number 11 with three slots. The shorter overloads fill the missing
		// filter slots from the end, so filterType can't be skipped while filterData is given.
		Jvariant prmList[] = new Jvariant[3];
		prmList[0] = new Jvariant(point, 12);
		prmList[1] = new Jvariant(filterType, 12);
		prmList[2] = new Jvariant(filterData, 12);
		this.invoke_method_void(prmList, 11, (short) 1);
	}

	public void SelectAtPoint(Object point, Object filterType) {
		Jvariant prmList[] = new Jvariant[3];
		prmList[0] = new Jvariant(point, 12);
		prmList[1] = new Jvariant(filterType, 12);
		prmList[2] = new Jvariant(10);
		this.invoke_method_void(prmList, 11, (short) 1);
	}

	public void SelectAtPoint(Object point) {
		Jvariant prmList[] = new Jvariant[3];
		prmList[0] = new Jvariant(point, 12);
		prmList[1] = new Jvariant(10);
		prmList[2] = new Jvariant(10);
		this.invoke_method_void(prmList, 11, (short) 1);
	}

	public void SelectByPolygon(int mode, Object pointsList, Object filterType, Object filterData) {
		// SelectByPolygon uses number 12 with four slots, with mode first as in Select and the
		// point list in the second slot.
		Jvariant prmList[] = new Jvariant[4];
		prmList[0] = new Jvariant(mode, 3);
		prmList[1] = new Jvariant(pointsList, 12);
		prmList[2] = new Jvariant(filterType, 12);
		prmList[3] = new Jvariant(filterData, 12);
		this.invoke_method_void(prmList, 12, (short) 1);
	}

	public void SelectByPolygon(int mode, Object pointsList, Object filterType) {
		Jvariant prmList[] = new Jvariant[4];
		prmList[0] = new Jvariant(mode, 3);
		prmList[1] = new Jvariant(pointsList, 12);
		prmList[2] = new Jvariant(filterType, 12);
		prmList[3] = new Jvariant(10);
		this.invoke_method_void(prmList, 12, (short) 1);
	}

	public void SelectByPolygon(int mode, Object pointsList) {
		Jvariant prmList[] = new Jvariant[4];
		prmList[0] = new Jvariant(mode, 3);
		prmList[1] = new Jvariant(pointsList, 12);
		prmList[2] = new Jvariant(10);
		prmList[3] = new Jvariant(10);
		this.invoke_method_void(prmList, 12, (short) 1);
	}

	public void SelectOnScreen(Object filterType, Object filterData) {
		// SelectOnScreen takes no mode or points, so number 13 receives just the two filter slots;
		// the no-argument form fills both.
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(filterType, 12);
		prmList[1] = new Jvariant(filterData, 12);
		this.invoke_method_void(prmList, 13, (short) 1);
	}

	public void SelectOnScreen(Object filterType) {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(filterType, 12);
		prmList[1] = new Jvariant(10);
		this.invoke_method_void(prmList, 13, (short) 1);
	}

	public void SelectOnScreen() {
		Jvariant prmList[] = new Jvariant[2];
		prmList[0] = new Jvariant(10);
		prmList[1] = new Jvariant(10);
		this.invoke_method_void(prmList, 13, (short) 1);
	}

	public void Delete() {
		// Delete is number 14, a separate member from Erase (4) and Clear (9), and all three are
		// sent with flag 1 and no arguments.
		invoke_method_void(null, 14, (short) 1);
	} 
}
