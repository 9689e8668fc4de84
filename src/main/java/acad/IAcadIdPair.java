/*
 * Wraps a COM pair of object ids. Boolean flags, the key and value ids and the application are
 * read through invoke_method with dispatch ids 1 to 6. DoRelease alone stays on the Java side.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;

import org.apache.log4j.Logger;

public class IAcadIdPair extends Dispatch implements COMconstants {

    public static final String clsid = "{3E41A603-2870-4E69-81FC-CC672A41DD5F}";
    /**
     * Static logger used only by DoRelease, which records the caught exception at debug level.
     */
    private static Logger logger = Logger.getLogger(IAcadIdPair.class);

    public IAcadIdPair() {
	super(clsid);
    }

    public IAcadIdPair(String clsln) {
	super(clsln);
    }

    public IAcadIdPair(int dispatch) {
	super(dispatch);
    }

    public IAcadIdPair(Object jv) {
	super(jv);
    }

    public IAcadIdPair(int classContext, int dispatch) {
	super(clsid, classContext);
    }

    public IAcadIdPair(String clsln, int classContext, int dispatch) {
	super(clsln, classContext);
    }

    // Does not call into COM; the failure is logged and 0 is returned.
    public int DoRelease() {
	try {
	    wait();
	    throw new Exception();
	} catch (Exception e) {
	    e.printStackTrace();
	    logger.debug(e.getMessage(), e);
	    synchronized (this) {
		notifyAll();
	    }
	}
	return 0;
    }

    public boolean get_IsCloned() {
	return invoke_method(null, 1, DISPATCH_PROPERTYGET).booleanVal();
    }

    public boolean get_IsOwnerXlated() {
	return invoke_method(null, 2, DISPATCH_PROPERTYGET).booleanVal();
    }

    public boolean get_IsPrimary() {
	return invoke_method(null, 3, DISPATCH_PROPERTYGET).booleanVal();
    }

    public int get_key() {
	// Key and value come back as plain ints from intVal, not as wrapped objects.
	return invoke_method(null, 4, DISPATCH_PROPERTYGET).intVal();
    }

    public int get_Value() {
	return invoke_method(null, 5, DISPATCH_PROPERTYGET).intVal();
    }

    public Object get_Application() {
	return invoke_method(null, 6, DISPATCH_PROPERTYGET).ObjectVal();
    }

}
