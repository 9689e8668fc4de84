package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * Wrapper for one loaded menu group. Properties are read with flag 2, while Unload, Save and
 * SaveAs are invoked as methods with flag 1.
 */
public class IAcadMenuGroup extends Dispatch implements COMconstants {

	public static final String clsid = "{8E6CD1DF-9D4B-44F4-A6B1-C78949711F5A}";

	public IAcadMenuGroup() {
		super(clsid);
	}
	
	public IAcadMenuGroup(String s) {
		super(s);
	}

	public IAcadMenuGroup(int i) {
		super(i);
	}

	public IAcadMenuGroup(Object obj) {
		super(obj);
	}

	public IAcadMenuGroup(int ptr, int dummy) {
		super(clsid, ptr); 
	}
	public IAcadMenuGroup(String cls, int ptr, int dummy) {
		super(cls, ptr);
	}
	public IAcadApplication get_Application() {
		Jvariant rc;
		
		// In IAcadMenuGroups the same dispid range maps to different members, so numbers must not
		// be copied between these classes.
		rc = invoke_method(null, 1610743808, (short) 2);
		
		return new IAcadApplication(rc.intVal());
	}
	public IAcadMenuGroups get_Parent() {
		Jvariant rc;
		
		rc = invoke_method(null, 1610743809, (short) 2);
		return new IAcadMenuGroups(rc.intVal());
	}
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
            synchronized (this) { notifyAll(); }
            return 0; 
         }  
	}
	
	// The logger object. Use log4j to get debug statement
	static private Logger logger = Logger.getLogger(IAcadMenuGroup.class);

/************************************************************************
 * IAcadMenuGroup Property Procedures:
 * */
	
	
	/** get_Name (Property)
	 * 로드된 메뉴 그룹의 이름을 반환한다. 
	 */
	public String get_Name() {
		Jvariant rc;
		
		// In this class 1610743810 is Name, while in IAcadMenuGroups and IAcadMenuBar it is Count.
		rc = invoke_method(null, 1610743810, (short) 2);
		
		return rc.StringVal();

	}
	/*get_Type(Property) 로드된 메뉴 그룹유형을 반환한다*/
	public int get_Type() {
		Jvariant rc;
		
		rc = invoke_method(null, 1610743811, (short) 2);
		
		return rc.intVal();
	}
	/*get_MenuFileName (Property) 메뉴 그룹이 불러온 메뉴 파일을 반환한다.*/ 

	public String get_MenuFileName() {
		Jvariant rc;
		
		rc = invoke_method(null, 1610743812, (short) 2);
		
		return rc.StringVal();
	}
	/*get_Menus (Property) 특정 메뉴그룹 내의 PopupMenu 개체 컬렉션을 반환한다.*/
	public IAcadPopupMenus get_Menus() {
		Jvariant rc;
		
		rc = invoke_method(null, 1610743813, (short) 2);
		
		return new IAcadPopupMenus(rc.intVal());
	}
	/* get_Toolbars (Property) 특정 Menugroup 개체 내에 ToolBar 개체로 구성된 컬렉션을 반환한다. */
	public IAcadToolbars get_Toolbars() {
		Jvariant rc;
		
		rc = invoke_method(null, 1610743814, (short) 2);
		
		return new IAcadToolbars(rc.intVal());
	}
	/**
	 * Unload : 메뉴그룹을 언로드 한다.
	 */
	public void Unload() {
		Jvariant[] vars = null;
		
		invoke_method_void(vars, 1610743815, (short) 1);
	}
	/**
	 * Save (Method) 
	 * 로드된 메뉴 그룹을 지정된 메뉴 파일 형식으로 저장한다. 
	 */
	public void Save(int format) {
		Jvariant[] vars = new Jvariant[1];
		// format is sent as a 32-bit int (3). SaveAs passes the same kind of value as its second
		// argument.
		vars[0] = new Jvariant(format, 3);
		
		invoke_method_void(vars, 1610743816, (short) 1);
	}
	/**
	 * SaveAs(Method) : 로드 된 메뉴파일을 새이름으로 저장한다. 
	 * 두개의 파라미터 GroupMenuFile, FormatValue
	 * 첫번째파라미터 : 새로운 메뉴 파일의 이름을 넣는다.
	 * 두번째 파라미터 : 저장할 메뉴 파일 형식. Save메소드와 동일하다.
	 */
	public void SaveAs(String GroupMenuFile, int FormatValue) { 
		Jvariant[] vars = new Jvariant[2];
		// The argument order is fixed: the file name first, then the format.
		vars[0] = new Jvariant(GroupMenuFile, 8);  
		vars[1] = new Jvariant(FormatValue, 3);  
		
		invoke_method_void(vars, 1610743817, (short) 1);
	}
}
