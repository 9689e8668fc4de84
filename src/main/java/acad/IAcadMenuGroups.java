/*
 * Wraps AutoCAD's collection of loaded menu groups through COM. Item fetches one group, Load reads
 * a menu file into a new group, and the getters return the count and owning application, each
 * rewrapped from its int value. DoRelease gives a wait-and-notify handshake on this object's
 * monitor.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadMenuGroups extends Dispatch implements COMconstants {

	public static final String clsid = "{2BD1943D-1F68-4C80-BFA0-3F99BF79A681}";
	public IAcadMenuGroups() {
		super(clsid);
	}
	public IAcadMenuGroups(String s) {
		super(s);
	}

	public IAcadMenuGroups(int i) {
		super(i);
	}

	public IAcadMenuGroups(Object obj) {
		super(obj);
	}
	public IAcadMenuGroups(int ptr, int dummy) {
		super(clsid, ptr); 
	}
	public IAcadMenuGroups(String cls, int ptr, int dummy) {
		super(cls, ptr);
	}
	// The logger object. Use log4j to get debug statement
	static private Logger logger = Logger.getLogger(IAcadMenuGroups.class);
	/**
	 * Every path ends in the catch block. If the caller lacks this object's lock, wait() throws at
	 * once; otherwise the thread blocks until notified or interrupted, and the explicit throw then
	 * lands there. Either way all waiters are woken and 0 returned.
	 */
	public int DoRelease() {
		try  // Invoked when we need to perform a release on the objects who might be using this object
         { 
            wait();
            throw new Exception();
         } 
         catch (Exception ex)
         { 
            ex.printStackTrace(); 
			logger.debug(ex.getMessage(), ex);
            synchronized (this) {
                notifyAll();
            }
            return 0; 
         }  
	}

	public IAcadMenuGroup Item(Object Index) {
		Jvariant rc;
		Jvariant[] vars = new Jvariant[1];
		
		vars[0]=new Jvariant(Index, 12);
		
		// Dispatch ID 0 is the default member, making this the collection's indexer.
		rc = invoke_method(vars, 0, (short) 1);
		
		return new IAcadMenuGroup(rc.intVal()); // Return new acad Bridge Object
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

	public IAcadMenuGroup Load(String filename, Object SearchCompiledPaths) {
		Jvariant rc;
		Jvariant[] vars = new Jvariant[2];
		vars[0] = new Jvariant(filename, 8);
		vars[1] = new Jvariant(SearchCompiledPaths, 12);
		
		rc = invoke_method(vars, 1610743813, (short) 1);
		
		return new IAcadMenuGroup(rc.intVal());
	}
	/**
	 * Uses the same dispatch ID as the two-argument Load, with a placeholder variant in the second
	 * slot so both positions are still filled.
	 */
	public IAcadMenuGroup Load(String filename) {
		Jvariant rc;
		Jvariant[] vars = new Jvariant[2];
		vars[0] = new Jvariant(filename, 8);
		vars[1] = new Jvariant(10);  // 생략된 선택 인자
		
		rc = invoke_method(vars, 1610743813, (short) 1);
		
		return new IAcadMenuGroup(rc.intVal());
	}

}
