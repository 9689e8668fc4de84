package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
 * Wraps one COM automation interface. Every member follows one pattern: pack the arguments as
 * Jvariants tagged with a COM VARTYPE code, invoke the member by its dispid with a dispatch flag,
 * then convert the returned variant. Each array lists the arguments in the interface's parameter
 * order.
 */
public class IAcadPaperSpace extends Dispatch implements COMconstants
{
  /**
   * This class identifier is passed to Dispatch by the no-argument constructor and by the two-int
   * constructor.
   */
  public static final String clsid = "{4D4D9C1E-EF26-48B3-8AF7-F2D8E6BAB9F6}";
  public IAcadPaperSpace()
    {
      super(clsid);
    }
  public IAcadPaperSpace(String Label)
    {
      super(Label);
    }
  public IAcadPaperSpace(int i)
    {
      super(i);
    }
  public IAcadPaperSpace(Object o)
    {
      super(o);
    }
  public IAcadPaperSpace(int i,int i2)
    {
      super(clsid,i);
    }
  public IAcadPaperSpace(String Label,int i1,int i2)
    {
      super(Label,i1);
    }

/*
    dispid  : 1024
    IDL type: Handle
    return type : BSTR
*/
    public    String get_Handle()
    {
// Members without arguments pass null instead of an empty array. Flag 2 is DISPATCH_PROPERTYGET,
// so this reads the Handle property rather than calling a method, and the result is taken as a
// string.
Jvariant[] jls = null;
int i =     1024;
Jvariant jv = invoke_method(jls, i, (short)2);
String ret = jv.StringVal();
    return ret;
    }

/*
    dispid  : 1025
    IDL type: ObjectName
    return type : BSTR
*/
    public    String get_ObjectName()
    {
Jvariant[] jls = null;
int i =     1025;
Jvariant jv = invoke_method(jls, i, (short)2);
String ret = jv.StringVal();
    return ret;
    }

/*
    dispid  : 1026
    IDL type: GetXData
    return type : void
*/
    public    void GetXData(
      String arg1,
      Object[] arg2,
      Object[] arg3)
    {
// Types 16396 are VT_BYREF combined with VT_VARIANT (0x4000 + 12), so the last two arguments go by
// reference and the server can write results into them. A plain VT_VARIANT (12) would pass them in
// only. Type 8 on the first argument is VT_BSTR.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8),
  new Jvariant(arg2,16396),
  new Jvariant(arg3,16396)
};
int i =     1026;
// Flag 1 is DISPATCH_METHOD. Void members go through invoke_method_void, so no result variant is
// read or converted.
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 1027
    IDL type: SetXData
    return type : void
*/
    public    void SetXData(
      Object arg1,
      Object arg2)
    {
// Both arguments go as VT_VARIANT (12). The Object parameters give no compile-time check of what
// they hold, so the caller must supply values the server accepts.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12)
};
int i =     1027;
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 1028
    IDL type: Delete
    return type : void
*/
    public    void Delete()
    {
Jvariant[] jls = null;
int i =     1028;
// Delete has dispid 1028 and Erase has 1141. They are separate server members, not aliases of each
// other.
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 1029
    IDL type: ObjectID
    return type : int
*/
    public  int  get_ObjectID()
    {
Jvariant[] jls = null;
int i =    1029;
Jvariant jv = invoke_method(jls, i, (short)2);
int ret = jv.intVal();
    return ret;
    }

/*
    dispid  : 1030
    IDL type: Application
    return type : Object
*/
    public    Object get_Application()
    {
Jvariant[] jls = null;
int i =     1030;
Jvariant jv = invoke_method(jls, i, (short)2);
// Application comes back as the raw Object from ObjectVal, with no typed wrapper, unlike
// get_Database.
Object ret = jv.ObjectVal();
    return ret;
    }

/*
    dispid  : 1031
    IDL type: Database
    return type : IAcadDatabase
*/
    public    IAcadDatabase get_Database()
    {
Jvariant[] jls = null;
int i =     1031;
Jvariant jv = invoke_method(jls, i, (short)2);
// The result variant is read as an int and handed to the wrapper's int constructor, the same entry
// point as this class's IAcadPaperSpace(int). All typed results below are built this way.
IAcadDatabase ret = new IAcadDatabase(jv.intVal());
    return ret;
    }

/*
    dispid  : 1032
    IDL type: HasExtensionDictionary
    return type : boolean
*/
    public    boolean get_HasExtensionDictionary()
    {
Jvariant[] jls = null;
int i =     1032;
Jvariant jv = invoke_method(jls, i, (short)2);
// The result variant is read through booleanVal.
boolean ret = jv.booleanVal();
    return ret;
    }

/*
    dispid  : 1033
    IDL type: GetExtensionDictionary
    return type : IAcadDictionary
*/
    public    IAcadDictionary GetExtensionDictionary()
    {
Jvariant[] jls = null;
int i =     1033;
// The name has no get_ prefix and the flag is 1 (DISPATCH_METHOD), so the server sees a method
// call, not a property read. Switching the flag to 2 changes the invoke kind the server receives.
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDictionary ret = new IAcadDictionary(jv.intVal());
    return ret;
    }

/*
    dispid  : 1034
    IDL type: OwnerID
    return type : int
*/
    public  int  get_OwnerID()
    {
Jvariant[] jls = null;
int i =    1034;
Jvariant jv = invoke_method(jls, i, (short)2);
int ret = jv.intVal();
    return ret;
    }

/*
    dispid  : 1035
    IDL type: Document
    return type : Object
*/
    public    Object get_Document()
    {
Jvariant[] jls = null;
int i =     1035;
Jvariant jv = invoke_method(jls, i, (short)2);
Object ret = jv.ObjectVal();
    return ret;
    }

/*
    dispid  : 1141
    IDL type: Erase
    return type : void
*/
    public    void Erase()
    {
Jvariant[] jls = null;
int i =     1141;
// Erase is distinct from Delete (1028) and is likewise invoked as a method with no arguments.
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 0
    IDL type: Item
    return type : IAcadEntity
*/
    public    IAcadEntity Item(Object arg1)
    {
// Dispid 0 is DISPID_VALUE, the interface's default member. The key goes as VT_VARIANT (12), so
// whatever variant type the caller's Object maps to is passed through.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     0;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadEntity ret = new IAcadEntity(jv.intVal());
    return ret;
    }

/*
    dispid  : 1536
    IDL type: Count
    return type : int
*/
    public  int  get_Count()
    {
Jvariant[] jls = null;
int i =    1536;
Jvariant jv = invoke_method(jls, i, (short)2);
// Count is read as an int.
int ret = jv.intVal();
    return ret;
    }

/*
    dispid  : 1537
    IDL type: Name
    return type : BSTR
*/
    public    String get_Name()
    {
Jvariant[] jls = null;
int i =     1537;
Jvariant jv = invoke_method(jls, i, (short)2);
String ret = jv.StringVal();
    return ret;
    }

/*
    dispid  : 1537
    IDL type: Name
    return type : void
*/
    public    void set_Name(String arg1)
    {
// This shares dispid 1537 with get_Name; only the invoke flag differs. Flag 4 is
// DISPATCH_PROPERTYPUT and flag 2 is DISPATCH_PROPERTYGET, so changing the flag turns the
// assignment into a read or a method call.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8)
};
int i =     1537;
invoke_method_void(jls, i, (short)4);
    }

/*
    dispid  : 1538
    IDL type: Origin
    return type : Object
*/
    public    Object get_Origin()
    {
Jvariant[] jls = null;
int i =     1538;
Jvariant jv = invoke_method(jls, i, (short)2);
Object ret = jv.ObjectVal();
    return ret;
    }

/*
    dispid  : 1538
    IDL type: Origin
    return type : void
*/
    public    void set_Origin(Object arg1)
    {
// Origin follows the same pattern: the dispid 1538 is shared with get_Origin, and flag 4 makes
// this an assignment of the VT_VARIANT argument.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1538;
invoke_method_void(jls, i, (short)4);
    }

/*
    dispid  : 1539
    IDL type: AddCustomObject
    return type : Object
*/
    public    Object AddCustomObject(String arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8)
};
int i =     1539;
Jvariant jv = invoke_method(jls, i, (short)1);
// The result comes back as a raw Object, not a typed wrapper.
Object ret = jv.ObjectVal();
    return ret;
    }

/*
    dispid  : 1540
    IDL type: Add3DFace
    return type : IAcad3DFace
*/
    public    IAcad3DFace Add3DFace(Object arg1,Object arg2,Object arg3,Object arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12),
  new Jvariant(arg4,12)
};
int i =     1540;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DFace ret = new IAcad3DFace(jv.intVal());
    return ret;
    }

/*
    dispid  : 1541
    IDL type: Add3DMesh
    return type : IAcadPolygonMesh
*/
    public    IAcadPolygonMesh Add3DMesh(int arg1,int arg2,Object arg3)
    {
// The two ints go as 22 (VT_INT), while int arguments elsewhere, such as in AddAttribute, use 3
// (VT_I4). Keep each code as written per member; they are not interchangeable by rule here.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,22),
  new Jvariant(arg2,22),
  new Jvariant(arg3,12)
};
int i =     1541;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadPolygonMesh ret = new IAcadPolygonMesh(jv.intVal());
    return ret;
    }

/*
    dispid  : 1542
    IDL type: Add3DPoly
    return type : IAcad3DPolyline
*/
    public    IAcad3DPolyline Add3DPoly(Object arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1542;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DPolyline ret = new IAcad3DPolyline(jv.intVal());
    return ret;
    }

/*
    dispid  : 1543
    IDL type: AddArc
    return type : IAcadArc
*/
    public    IAcadArc AddArc(Object arg1,double arg2,double arg3,double arg4)
    {
// Object arguments go as VT_VARIANT (12) and doubles as VT_R8 (5). Three doubles follow the first
// argument in order.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5)
};
int i =     1543;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadArc ret = new IAcadArc(jv.intVal());
    return ret;
    }

/*
    dispid  : 1544
    IDL type: AddAttribute
    return type : IAcadAttribute
*/
    public    IAcadAttribute AddAttribute(double arg1,int arg2,
      String arg3,
      Object arg4,
      String arg5,
      String arg6)
    {
// This member mixes six codes in a fixed order: the double as 5, the int as 3 (VT_I4), the strings
// as 8 and the Object as 12. Reordering entries sends values to the wrong parameters.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,5),
  new Jvariant(arg2,3),
  new Jvariant(arg3,8),
  new Jvariant(arg4,12),
  new Jvariant(arg5,8),
  new Jvariant(arg6,8)
};
int i =     1544;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadAttribute ret = new IAcadAttribute(jv.intVal());
    return ret;
    }

/*
    dispid  : 1545
    IDL type: AddBox
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddBox(Object arg1,double arg2,double arg3,double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5)
};
int i =     1545;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1546
    IDL type: AddCircle
    return type : IAcadCircle
*/
    public    IAcadCircle AddCircle(Object arg1,double arg2)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5)
};
int i =     1546;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadCircle ret = new IAcadCircle(jv.intVal());
    return ret;
    }

/*
    dispid  : 1547
    IDL type: AddCone
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddCone(Object arg1,double arg2,double arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5)
};
int i =     1547;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1548
    IDL type: AddCylinder
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddCylinder(Object arg1,double arg2,double arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5)
};
int i =     1548;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1549
    IDL type: AddDimAligned
    return type : IAcadDimAligned
*/
    public    IAcadDimAligned AddDimAligned(Object arg1,Object arg2,Object arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12)
};
int i =     1549;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDimAligned ret = new IAcadDimAligned(jv.intVal());
    return ret;
    }

/*
    dispid  : 1550
    IDL type: AddDimAngular
    return type : IAcadDimAngular
*/
    public    IAcadDimAngular AddDimAngular(Object arg1,Object arg2,
      Object arg3,
      Object arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12),
  new Jvariant(arg4,12)
};
int i =     1550;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDimAngular ret = new IAcadDimAngular(jv.intVal());
    return ret;
    }

/*
    dispid  : 1551
    IDL type: AddDimDiametric
    return type : IAcadDimDiametric
*/
    public    IAcadDimDiametric AddDimDiametric(Object arg1,Object arg2,double arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,5)
};
int i =     1551;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDimDiametric ret = new IAcadDimDiametric(jv.intVal());
    return ret;
    }

/*
    dispid  : 1552
    IDL type: AddDimRotated
    return type : IAcadDimRotated
*/
    public    IAcadDimRotated AddDimRotated(Object arg1,Object arg2,
      Object arg3,
      double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12),
  new Jvariant(arg4,5)
};
int i =     1552;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDimRotated ret = new IAcadDimRotated(jv.intVal());
    return ret;
    }

/*
    dispid  : 1553
    IDL type: AddDimOrdinate
    return type : IAcadDimOrdinate
*/
    public    IAcadDimOrdinate AddDimOrdinate(Object arg1,Object arg2,int arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,22)
};
int i =     1553;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDimOrdinate ret = new IAcadDimOrdinate(jv.intVal());
    return ret;
    }

/*
    dispid  : 1554
    IDL type: AddDimRadial
    return type : IAcadDimRadial
*/
    public    IAcadDimRadial AddDimRadial(Object arg1,Object arg2,double arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,5)
};
int i =     1554;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDimRadial ret = new IAcadDimRadial(jv.intVal());
    return ret;
    }

/*
    dispid  : 1555
    IDL type: AddEllipse
    return type : IAcadEllipse
*/
    public    IAcadEllipse AddEllipse(Object arg1,Object arg2,double arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,5)
};
int i =     1555;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadEllipse ret = new IAcadEllipse(jv.intVal());
    return ret;
    }

/*
    dispid  : 1556
    IDL type: AddEllipticalCone
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddEllipticalCone(Object arg1,
      double arg2,
      double arg3,
      double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5)
};
int i =     1556;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1557
    IDL type: AddEllipticalCylinder
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddEllipticalCylinder(Object arg1,
      double arg2,
      double arg3,
      double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5)
};
int i =     1557;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1558
    IDL type: AddExtrudedSolid
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddExtrudedSolid(IAcadRegion arg1,
      double arg2,
      double arg3)
    {
// The region goes as VT_DISPATCH (9), so arg1 must be a COM object reference rather than arbitrary
// variant data.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,9),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5)
};
int i =     1558;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1559
    IDL type: AddExtrudedSolidAlongPath
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddExtrudedSolidAlongPath(IAcadRegion arg1,
      Object arg2)
    {
// arg2 is declared Object but tagged 9 (VT_DISPATCH), the same as the region. It must hold a COM
// object reference, not an array or a number, which is stricter than the other Object parameters
// tagged 12.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,9),
  new Jvariant(arg2,9)
};
int i =     1559;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1560
    IDL type: AddLeader
    return type : IAcadLeader
*/
    public    IAcadLeader AddLeader(Object arg1,
      IAcadEntity arg2,
      int arg3)
    {
// The entity goes as VT_DISPATCH (9) and the int as VT_I4 (3), while the first argument stays a
// VT_VARIANT.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,9),
  new Jvariant(arg3,3)
};
int i =     1560;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadLeader ret = new IAcadLeader(jv.intVal());
    return ret;
    }

/*
    dispid  : 1561
    IDL type: AddMText
    return type : IAcadMText
*/
    public    IAcadMText AddMText(Object arg1,double arg2,String arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,8)
};
int i =     1561;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadMText ret = new IAcadMText(jv.intVal());
    return ret;
    }

/*
    dispid  : 1562
    IDL type: AddPoint
    return type : IAcadPoint
*/
    public    IAcadPoint AddPoint(Object arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1562;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadPoint ret = new IAcadPoint(jv.intVal());
    return ret;
    }

/*
    dispid  : 1563
    IDL type: AddLightWeightPolyline
    return type : IAcadLWPolyline
*/
    public    IAcadLWPolyline AddLightWeightPolyline(Object arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1563;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadLWPolyline ret = new IAcadLWPolyline(jv.intVal());
    return ret;
    }

/*
    dispid  : 1564
    IDL type: AddPolyline
    return type : IAcadPolyline
*/
    public    IAcadPolyline AddPolyline(Object arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1564;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadPolyline ret = new IAcadPolyline(jv.intVal());
    return ret;
    }

/*
    dispid  : 1565
    IDL type: AddRay
    return type : IAcadRay
*/
    public    IAcadRay AddRay(Object arg1,Object arg2)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12)
};
int i =     1565;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadRay ret = new IAcadRay(jv.intVal());
    return ret;
    }

/*
    dispid  : 1566
    IDL type: AddRegion
    return type : Object
*/
    public    Object AddRegion(Object arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1566;
Jvariant jv = invoke_method(jls, i, (short)1);
// AddRegion returns the raw Object from ObjectVal, unlike the other Add members, which wrap intVal
// in a typed class.
Object ret = jv.ObjectVal();
    return ret;
    }

/*
    dispid  : 1567
    IDL type: AddRevolvedSolid
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddRevolvedSolid(IAcadRegion arg1,
      Object arg2,
      Object arg3,
      double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,9),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12),
  new Jvariant(arg4,5)
};
int i =     1567;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1568
    IDL type: AddShape
    return type : IAcadShape
*/
    public    IAcadShape AddShape(String arg1,
      Object arg2,
      double arg3,
      double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8),
  new Jvariant(arg2,12),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5)
};
int i =     1568;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadShape ret = new IAcadShape(jv.intVal());
    return ret;
    }

/*
    dispid  : 1569
    IDL type: AddSolid
    return type : IAcadSolid
*/
    public    IAcadSolid AddSolid(Object arg1,Object arg2,Object arg3,Object arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12),
  new Jvariant(arg4,12)
};
int i =     1569;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadSolid ret = new IAcadSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1570
    IDL type: AddSphere
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddSphere(Object arg1,double arg2)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5)
};
int i =     1570;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1571
    IDL type: AddSpline
    return type : IAcadSpline
*/
    public    IAcadSpline AddSpline(Object arg1,Object arg2,Object arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12)
};
int i =     1571;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadSpline ret = new IAcadSpline(jv.intVal());
    return ret;
    }

/*
    dispid  : 1572
    IDL type: AddText
    return type : IAcadText
*/
    public    IAcadText AddText(String arg1,Object arg2,double arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8),
  new Jvariant(arg2,12),
  new Jvariant(arg3,5)
};
int i =     1572;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadText ret = new IAcadText(jv.intVal());
    return ret;
    }

/*
    dispid  : 1573
    IDL type: AddTolerance
    return type : IAcadTolerance
*/
    public    IAcadTolerance AddTolerance(String arg1,Object arg2,Object arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12)
};
int i =     1573;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadTolerance ret = new IAcadTolerance(jv.intVal());
    return ret;
    }

/*
    dispid  : 1574
    IDL type: AddTorus
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddTorus(Object arg1,double arg2,double arg3)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5)
};
int i =     1574;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1575
    IDL type: AddTrace
    return type : IAcadTrace
*/
    public    IAcadTrace AddTrace(Object arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1575;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadTrace ret = new IAcadTrace(jv.intVal());
    return ret;
    }

/*
    dispid  : 1576
    IDL type: AddWedge
    return type : IAcad3DSolid
*/
    public    IAcad3DSolid AddWedge(Object arg1,double arg2,double arg3,double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5)
};
int i =     1576;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcad3DSolid ret = new IAcad3DSolid(jv.intVal());
    return ret;
    }

/*
    dispid  : 1577
    IDL type: AddXline
    return type : IAcadXline
*/
    public    IAcadXline AddXline(Object arg1,Object arg2)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12)
};
int i =     1577;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadXline ret = new IAcadXline(jv.intVal());
    return ret;
    }

/*
    dispid  : 1578
    IDL type: InsertBlock
    return type : IAcadBlockReference
*/
    public    IAcadBlockReference InsertBlock(Object arg1,
      String arg2,
      double arg3,
      double arg4,
      double arg5,
      double arg6,
      Object arg7)
    {
// Seven entries: the Object, the string, four doubles, then the last Object as VT_VARIANT. The
// six-argument overload below depends on this same count.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,8),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5),
  new Jvariant(arg5,5),
  new Jvariant(arg6,5),
  new Jvariant(arg7,12)
};
int i =     1578;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadBlockReference ret = new IAcadBlockReference(jv.intVal());
    return ret;
    }

    /**
     * This overload uses the same dispid, 1578, as the seven-argument form. The array still holds
     * seven entries, so the server always sees the full argument count. Keep the entries in this
     * order; the server matches arguments by position, not by Java name.
     */
    public    IAcadBlockReference InsertBlock(Object arg1,
      String arg2,
      double arg3,
      double arg4,
      double arg5,
      double arg6)
    {
// the optional last argument is passed as an empty placeholder
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,8),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5),
  new Jvariant(arg5,5),
  new Jvariant(arg6,5),
  new Jvariant(10)
};
int i =     1578;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadBlockReference ret = new IAcadBlockReference(jv.intVal());
    return ret;
    }

/*
    dispid  : 1579
    IDL type: AddHatch
    return type : IAcadHatch
*/
    public    IAcadHatch AddHatch(int arg1,String arg2,boolean arg3,Object arg4)
    {
// The first argument goes as VT_INT (22) and the boolean as VT_BOOL (11).
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,22),
  new Jvariant(arg2,8),
  new Jvariant(arg3,11),
  new Jvariant(arg4,12)
};
int i =     1579;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadHatch ret = new IAcadHatch(jv.intVal());
    return ret;
    }

    /**
     * This overload uses the same dispid, 1579, as the four-argument form and keeps four entries,
     * so the count seen by the server is unchanged.
     */
    public    IAcadHatch AddHatch(int arg1,String arg2,boolean arg3)
    {
// the optional last argument is passed as an empty placeholder
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,22),
  new Jvariant(arg2,8),
  new Jvariant(arg3,11),
  new Jvariant(10)
};
int i =     1579;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadHatch ret = new IAcadHatch(jv.intVal());
    return ret;
    }

/*
    dispid  : 1580
    IDL type: AddRaster
    return type : IAcadRasterImage
*/
    public    IAcadRasterImage AddRaster(String arg1,
      Object arg2,
      double arg3,
      double arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8),
  new Jvariant(arg2,12),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5)
};
int i =     1580;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadRasterImage ret = new IAcadRasterImage(jv.intVal());
    return ret;
    }

/*
    dispid  : 1581
    IDL type: AddLine
    return type : IAcadLine
*/
    public    IAcadLine AddLine(Object arg1,Object arg2)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12)
};
int i =     1581;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadLine ret = new IAcadLine(jv.intVal());
    return ret;
    }

/*
    dispid  : 1582
    IDL type: IsLayout
    return type : boolean
*/
    public    boolean get_IsLayout()
    {
Jvariant[] jls = null;
int i =     1582;
Jvariant jv = invoke_method(jls, i, (short)2);
boolean ret = jv.booleanVal();
    return ret;
    }

/*
    dispid  : 1583
    IDL type: Layout
    return type : IAcadLayout
*/
    public    IAcadLayout get_Layout()
    {
Jvariant[] jls = null;
int i =     1583;
Jvariant jv = invoke_method(jls, i, (short)2);
IAcadLayout ret = new IAcadLayout(jv.intVal());
    return ret;
    }

/*
    dispid  : 1584
    IDL type: IsXRef
    return type : boolean
*/
    public    boolean get_IsXRef()
    {
Jvariant[] jls = null;
int i =     1584;
Jvariant jv = invoke_method(jls, i, (short)2);
boolean ret = jv.booleanVal();
    return ret;
    }

/*
    dispid  : 1585
    IDL type: AddMInsertBlock
    return type : IAcadMInsertBlock
*/
    public    IAcadMInsertBlock AddMInsertBlock(Object arg1,String arg2,
      double arg3,
      double arg4,
      double arg5,
      double arg6,
      int arg7,
      int arg8,
      int arg9,
      int arg10,
      Object arg11)
    {
// Eleven entries: the Object, the string, four doubles as VT_R8 (5), four ints as VT_I4 (3), then
// the last Object as VT_VARIANT.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,8),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5),
  new Jvariant(arg5,5),
  new Jvariant(arg6,5),
  new Jvariant(arg7,3),
  new Jvariant(arg8,3),
  new Jvariant(arg9,3),
  new Jvariant(arg10,3),
  new Jvariant(arg11,12)
};
int i =     1585;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadMInsertBlock ret = new IAcadMInsertBlock(jv.intVal());
    return ret;
    }

    /**
     * This overload uses the same dispid, 1585, as the eleven-argument form and still sends eleven
     * entries.
     */
    public    IAcadMInsertBlock AddMInsertBlock(Object arg1,String arg2,
      double arg3,
      double arg4,
      double arg5,
      double arg6,
      int arg7,
      int arg8,
      int arg9,
      int arg10)
    {
// the optional last argument is passed as an empty placeholder
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,8),
  new Jvariant(arg3,5),
  new Jvariant(arg4,5),
  new Jvariant(arg5,5),
  new Jvariant(arg6,5),
  new Jvariant(arg7,3),
  new Jvariant(arg8,3),
  new Jvariant(arg9,3),
  new Jvariant(arg10,3),
  new Jvariant(10)
};
int i =     1585;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadMInsertBlock ret = new IAcadMInsertBlock(jv.intVal());
    return ret;
    }

/*
    dispid  : 1586
    IDL type: AddPolyfaceMesh
    return type : IAcadPolyfaceMesh
*/
    public    IAcadPolyfaceMesh AddPolyfaceMesh(Object arg1,Object arg2)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12)
};
int i =     1586;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadPolyfaceMesh ret = new IAcadPolyfaceMesh(jv.intVal());
    return ret;
    }

/*
    dispid  : 1587
    IDL type: AddMLine
    return type : IAcadMLine
*/
    public    IAcadMLine AddMLine(Object arg1)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12)
};
int i =     1587;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadMLine ret = new IAcadMLine(jv.intVal());
    return ret;
    }

/*
    dispid  : 1588
    IDL type: AddDim3PointAngular
    return type : IAcadDim3PointAngular
*/
    public    IAcadDim3PointAngular AddDim3PointAngular(Object arg1,
      Object arg2,
      Object arg3,
      Object arg4)
    {
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,12),
  new Jvariant(arg3,12),
  new Jvariant(arg4,12)
};
int i =     1588;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadDim3PointAngular ret = new IAcadDim3PointAngular(jv.intVal());
    return ret;
    }

/*
    dispid  : 1589
    IDL type: XRefDatabase
    return type : IAcadDatabase
*/
    public    IAcadDatabase get_XRefDatabase()
    {
Jvariant[] jls = null;
int i =     1589;
Jvariant jv = invoke_method(jls, i, (short)2);
IAcadDatabase ret = new IAcadDatabase(jv.intVal());
    return ret;
    }

/*
    dispid  : 1590
    IDL type: AttachExternalReference
    return type : IAcadExternalReference
*/
    public    IAcadExternalReference AttachExternalReference(String arg1,
      String arg2,
      Object arg3,
      double arg4,
      double arg5,
      double arg6,
      double arg7,
      boolean arg8,
      Object arg9)
    {
// Nine entries: two strings, an Object, four doubles, a boolean as VT_BOOL (11), and a final
// Object as VT_VARIANT.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8),
  new Jvariant(arg2,8),
  new Jvariant(arg3,12),
  new Jvariant(arg4,5),
  new Jvariant(arg5,5),
  new Jvariant(arg6,5),
  new Jvariant(arg7,5),
  new Jvariant(arg8,11),
  new Jvariant(arg9,12)
};
int i =     1590;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadExternalReference ret = new IAcadExternalReference(jv.intVal());
    return ret;
    }

    /**
     * This overload uses the same dispid, 1590, as the nine-argument form and keeps nine entries
     * in the same order.
     */
    public    IAcadExternalReference AttachExternalReference(String arg1,
      String arg2,
      Object arg3,
      double arg4,
      double arg5,
      double arg6,
      double arg7,
      boolean arg8)
    {
// the optional last argument is passed as an empty placeholder
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,8),
  new Jvariant(arg2,8),
  new Jvariant(arg3,12),
  new Jvariant(arg4,5),
  new Jvariant(arg5,5),
  new Jvariant(arg6,5),
  new Jvariant(arg7,5),
  new Jvariant(arg8,11),
  new Jvariant(10)
};
int i =     1590;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadExternalReference ret = new IAcadExternalReference(jv.intVal());
    return ret;
    }

/*
    dispid  : 1591
    IDL type: Unload
    return type : void
*/
    public    void Unload()
    {
Jvariant[] jls = null;
int i =     1591;
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 1592
    IDL type: Reload
    return type : void
*/
    public    void Reload()
    {
Jvariant[] jls = null;
int i =     1592;
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 1593
    IDL type: Bind
    return type : void
*/
    public    void Bind(boolean arg1)
    {
// The boolean goes as VT_BOOL (11), and the call is invoked as a method.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,11)
};
int i =     1593;
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 1594
    IDL type: Detach
    return type : void
*/
    public    void Detach()
    {
Jvariant[] jls = null;
int i =     1594;
invoke_method_void(jls, i, (short)1);
    }

/*
    dispid  : 1
    IDL type: AddPViewport
    return type : IAcadPViewport
*/
    public    IAcadPViewport AddPViewport(Object arg1,double arg2,double arg3)
    {
// One VT_VARIANT followed by two VT_R8 doubles. The result is wrapped through intVal like the
// other typed Add members.
Jvariant[] jls = new Jvariant[] {
  new Jvariant(arg1,12),
  new Jvariant(arg2,5),
  new Jvariant(arg3,5)
};
int i =     1;
Jvariant jv = invoke_method(jls, i, (short)1);
IAcadPViewport ret = new IAcadPViewport(jv.intVal());
    return ret;
    }

}
