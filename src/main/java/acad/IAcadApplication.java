package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/** <pre>
 * COM Object  : IAcadApplication
 * <pre>
 */

public class IAcadApplication extends Dispatch implements COMconstants{


  /**
   * Class id used by the no-argument and (type, flags) constructors. Each wrapper below calls the
   * server by a fixed numeric id, and a getter and its setter always share one id.
   */
  public static  final String clsid="{93BC4E71-AFE7-4AA7-BC07-F80ACDB672D5}";
  
  /**
   * Used only by DoRelease.
   */
  private static Logger logger =Logger.getLogger(IAcadApplication.class);

  /**
   * Creates the object from the class id above.
   */
  public IAcadApplication()	{
    super(clsid);
  }
  /**
   * Creates the object from a program id string instead of the class id.
   */
  public IAcadApplication(String progid){
    super(progid);
  }
  /**
   * Wraps an existing dispatch handle given as an int. Every getter that returns an interface
   * builds its result through this constructor.
   */
  public IAcadApplication(int disp){
    super(disp);
  }  
  public IAcadApplication(Object from){
    super(from);
  }
  public IAcadApplication(int type,int flags){
    super(clsid,type);
  }
  public IAcadApplication(String name,int flags, int flag2)
  {
    super(name,flags);
  }		  
  
  /** Waits on this object, logs the resulting exception and wakes all waiting threads; always returns 0. **/
	public int DoRelease(){
		try {
			this.wait();
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug(e.getMessage(),e);
		}
		synchronized (this) {
			this.notifyAll();
		}
		return 0;
	}  

/**
 * WRAPPERS FOR COM METHODS
 **/

/**
 * Property: Visible 

Returns or sets the mode of visibility of an AutoCad object.
<br> get_Visible returns them ode of visibility.
<br> set_Visible(value)
<br>value: New mode for visibility value for an AutoCAD object, Boolean, as follows: 
True: Makes an AutoCad object visible 
false: Makes an AutoCAD object invisible 

 **/
	public boolean  get_Visible( ){
      // Every wrapper starts from this object and passes argv as null when the call takes no
      // arguments.
      Dispatch ret = this;
      Jvariant [] argv=null;
		    Jvariant rc = ret.invoke_method(
			argv,1,C_PROPERTYGET);
		return rc.booleanVal();
	}
	public void  set_Visible(boolean  Visible){
      Dispatch ret = this;
      Jvariant [] argv=new Jvariant[1];
      // The value is tagged as a COM boolean, and the setter reuses the getter's id 1 with
      // C_PROPERTYPUT.
      argv[0]= new Jvariant(Visible, C_VT_BOOL);
		    ret.invoke_method_void(
			argv,1,C_PROPERTYPUT);
		return  ; //  ICOMValue
	}


/**
 * Read-only property: Name (0x2) 
 **/
  public String get_Name( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The decimal id must equal the hex value in the header, so 0x2 is 2.
      Jvariant rc = ret.invoke_method(
      argv,2,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Read-only property: Caption (0x3) 
 **/
  public String get_Caption( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,3,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Read-only property: Application (0x4) 
 **/
  public IAcadApplication  get_Application( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,4,C_PROPERTYGET);
    // The result is read as an int handle and wrapped in a new IAcadApplication, so each call
    // yields a separate Java wrapper.
    return new IAcadApplication(rc.intVal());
  }

/**
 * Property: ActiveDocument 

Returns or sets the open AutoCad database.
<br> set_ActiveDocument(Document)
<br>Document: Optional. Sets the AutoCad database to be opened 
get_ActiveDocument returns  the active document.

 **/
  public IAcadDocument  get_ActiveDocument( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,5,C_PROPERTYGET);
    return new IAcadDocument(rc.intVal());
  }

  public void  set_ActiveDocument(IAcadDocument  Document)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The document goes as a dispatch interface (C_VT_DISPATCH), not as a variant.
      argv[0]= new Jvariant(Document,C_VT_DISPATCH);
      ret.invoke_method_void(
      argv,5,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: FullName (0x6) 
 **/
  public String get_FullName( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,6,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Property: Height 

Returns or sets the height of the drawing area.
<br> get_Height returns  the height in pixels. 
<br> set_Height(Height)
<br>Height: New height of the drawing area 


 **/
  public int get_Height( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,7,C_PROPERTYGET);
    return rc.intVal();
  }
  public void set_Height(int  Height)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The int setters for size and position tag the value with type code 22, while
      // set_WindowState uses C_VT_I4. Keep each tag as written, because changing it changes the
      // variant type the server receives.
      argv[0]= new Jvariant(Height,22);
      ret.invoke_method_void(
      argv,7,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Property: WindowLeft 

Returns or sets the left edge of the AutoCad drawing area.
<br> get_WindowLeft returns  the number of pixels between left edge and the left screen boundary. 
<br> set_WindowLeft(WindowLeft)
<br>WindowLeft: New location of the left edge 


 **/
  public int get_WindowLeft( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,8,C_PROPERTYGET);
    return rc.intVal();
  }
  public void set_WindowLeft(int  WindowLeft)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(WindowLeft,22);
      ret.invoke_method_void(
      argv,8,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: Path (0x9) 
 **/
  public String get_Path( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,9,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Read-only property: LocaleId (0xa) 
 **/
  public int get_LocaleId( )
  {
    // Id 10 is 0xa from the header.
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,10,C_PROPERTYGET);
    return rc.intVal();
  }

/**
 * Property: WindowTop 

Returns or sets the distance to the top of the AutoCad drawing area.
<br> get_WindowTop returns  the number of pixels between the top edge and the top screen boundary.
<br> set_WindowTop(WindowTop)
<br>WindowTop: New location of the top edge. 


 **/
  public int get_WindowTop( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,11,C_PROPERTYGET);
    return rc.intVal();
  }
  public void set_WindowTop(int  WindowTop)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(WindowTop,22);
      ret.invoke_method_void(
      argv,11,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: Version (0xc) 
 **/
  public String get_Version( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,12,C_PROPERTYGET);
    return rc.StringVal();
  }

/**
 * Property: Width 

Returns or sets the width of the drawing area.
<br> get_Width returns the width in pixels. 
<br> set_Width(Width)
<br>Width: New width of the drawing area. 


 **/
  public int get_Width( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,13,C_PROPERTYGET);
    return rc.intVal();
  }
  public void set_Width(int  Width)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(Width,22);
      ret.invoke_method_void(
      argv,13,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Read-only property: Preferences (0xe) 
 **/
  public IAcadPreferences  get_Preferences( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,14,C_PROPERTYGET);
    return new IAcadPreferences(rc.intVal());
  }

/**
 * Property: StatusId (0x11) 
 **/
  public boolean  get_StatusId( Object  ObjectID)
  {
    Dispatch ret = this;
    // This is a property get that takes an argument. ObjectID goes as a dispatch interface, and id
    // 17 (0x11) is read with C_PROPERTYGET, not C_METHOD.
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(ObjectID,C_VT_DISPATCH);
    Jvariant rc = ret.invoke_method(
      argv,17,C_PROPERTYGET);
    return rc.booleanVal();
  }

/**
 * Method: ListArx (0x12) 
 **/
  public Object   ListArx( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The result comes back unconverted from ObjectVal and is not wrapped, so callers convert it
      // themselves.
      Jvariant rc = ret.invoke_method(
      argv,18,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Method: LoadArx (0x13) 
 **/
  public void   LoadArx( String  FileName)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // The file name goes as a C_VT_BSTR string. LoadArx and UnloadArx differ only in id (19
      // against 23).
      argv[0]= new Jvariant(FileName,C_VT_BSTR);
      ret.invoke_method_void(
      argv,19,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: GetInterfaceObject (0x14) 
 **/
  public Object   GetInterfaceObject( String  progID)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(progID,C_VT_BSTR);
    Jvariant rc = ret.invoke_method(
      argv,20,C_METHOD);
    return rc.ObjectVal();
  }

/**
 * Method: UnloadArx (0x17) 
 **/
  public void   UnloadArx( String  FileName)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(FileName,C_VT_BSTR);
      ret.invoke_method_void(
      argv,23,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Update (0x18) 
 **/
  public void   Update( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      ret.invoke_method_void(
      argv,24,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Quit (0x19) 
 **/
  public void   Quit( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      ret.invoke_method_void(
      argv,25,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: Zoom (0x1a) 
 **/
  public void   Zoom( int  option, Object  InsertionPoint)
  {
    Dispatch ret = this;
    // argv is filled in parameter order. Keep option first and the point second, because swapping
    // them swaps what the server receives.
    Jvariant [] argv=new Jvariant[2];
      argv[0]= new Jvariant(option,22);
      argv[1]= new Jvariant(InsertionPoint,C_VT_VARIANT);
      ret.invoke_method_void(
      argv,26,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Read-only property: VBE (0x1b) 
 **/
  public Object   get_VBE( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,27,C_PROPERTYGET);
    return rc.ObjectVal();
  }

/**
 * Read-only property: MenuGroups (0x1c) 
 **/
  public IAcadMenuGroups  get_MenuGroups( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,28,C_PROPERTYGET);
    return new IAcadMenuGroups(rc.intVal());
  }

/**
 * Read-only property: MenuBar (0x1d) 
 **/
  public IAcadMenuBar  get_MenuBar( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,29,C_PROPERTYGET);
    return new IAcadMenuBar(rc.intVal());
  }

/**
 * Method: LoadDVB (0x1e) 
 **/
  public void   LoadDVB( String  FileName)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // LoadDVB (30) and UnloadDVB (31) send the same string argument and differ only in id.
      argv[0]= new Jvariant(FileName,C_VT_BSTR);
      ret.invoke_method_void(
      argv,30,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: UnloadDVB (0x1f) 
 **/
  public void   UnloadDVB( String  FileName)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(FileName,C_VT_BSTR);
      ret.invoke_method_void(
      argv,31,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Read-only property: Documents (0x20) 
 **/
  public IAcadDocuments  get_Documents( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,32,C_PROPERTYGET);
    return new IAcadDocuments(rc.intVal());
  }

/**
 * Method: Eval (0x21) 
 **/
  public void   Eval( String  Expression)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(Expression,C_VT_BSTR);
      ret.invoke_method_void(
      argv,33,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Property: WindowState (0x22) 
 **/
  public int get_WindowState( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,34,C_PROPERTYGET);
    return rc.intVal();
  }
  public void set_WindowState(int  pacState)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      // Unlike the size setters, the state is tagged C_VT_I4.
      argv[0]= new Jvariant(pacState,C_VT_I4);
      ret.invoke_method_void(
      argv,34,C_PROPERTYPUT);
    return   ; //  ICOMValue
  }

/**
 * Method: RunMacro (0x23) 
 **/
  public void   RunMacro( String  macroPath)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[1];
      argv[0]= new Jvariant(macroPath,C_VT_BSTR);
      ret.invoke_method_void(
      argv,35,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: ZoomExtents (0x24) 
 **/
  public void   ZoomExtents( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      ret.invoke_method_void(
      argv,36,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: ZoomAll (0x25) 
 **/
  public void   ZoomAll( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      ret.invoke_method_void(
      argv,37,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: ZoomCenter (0x26) 
 **/
  public void   ZoomCenter( Object  center, double  Height)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // The centre goes as a variant and the height as a C_VT_R8 double, in that order.
      argv[0]= new Jvariant(center, C_VT_VARIANT);
      argv[1]= new Jvariant(Height, C_VT_R8);
      ret.invoke_method_void(
      argv,38,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: ZoomScaled (0x27) 
 **/
  public void   ZoomScaled( double Scale, int ScaleType)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      // The scale goes as a double and the scale type as C_VT_I4.
      argv[0]= new Jvariant(Scale, C_VT_R8);
      argv[1]= new Jvariant(ScaleType, C_VT_I4);
      ret.invoke_method_void(
      argv,39,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: ZoomWindow (0x28) 
 **/
  public void   ZoomWindow( Object LowerLeft, Object UpperRight)
  {
    Dispatch ret = this;
    Jvariant [] argv=new Jvariant[2];
      argv[0]= new Jvariant(LowerLeft, C_VT_VARIANT);
      argv[1]= new Jvariant(UpperRight, C_VT_VARIANT);
      ret.invoke_method_void(
      argv,40,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: ZoomPickWindow (0x29) 
 **/
  public void   ZoomPickWindow( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      ret.invoke_method_void(
      argv,41,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Method: GetAcadState (0x2a) 
 **/
  public IAcadState   GetAcadState( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      Jvariant rc = ret.invoke_method(
      argv,42,C_METHOD);
    // Called as a method (C_METHOD) rather than a property. The int result is wrapped as an
    // IAcadState.
    return new IAcadState(rc.intVal());
  }

/**
 * Method: ZoomPrevious (0x2b) 
 **/
  public void   ZoomPrevious( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      ret.invoke_method_void(
      argv,43,C_METHOD);
    return   ; // ICOMValue
  }

/**
 * Read-only property: HWND (0x2c) 
 **/
  public int get_HWND( )
  {
    Dispatch ret = this;
    Jvariant [] argv=null;
      // The window handle comes back as a Java int through intVal.
      Jvariant rc = ret.invoke_method(
      argv,44,C_PROPERTYGET);
    return rc.intVal();
  }

}
