/*
 * Wraps a COM dispatch object through the bridge2java Dispatch base class, so each Java call
 * becomes a late-bound invocation on the COM side. Every accessor or command builds a Jvariant
 * array whose order and VT type flags must match the COM parameter list. It then hands that array
 * to invoke_method or invoke_method_void with an integer member id and a dispatch kind: property
 * get, property put or method. Replies come back as a Jvariant and are unpacked as a string, int,
 * boolean or raw Object. Entity-creating calls wrap the returned int in a new typed wrapper
 * through that wrapper's int constructor. No instance fields are declared here, so the calls have
 * no required order on the Java side.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * Implementing COMconstants lets the VT_* type flags and DISPATCH_* kinds be used unqualified
 * throughout the class.
 */
public class IAcadModelSpace extends Dispatch implements COMconstants
{
    /**
     * Static log4j logger, used only by DoRelease to record the exception it catches.
     */
    private static Logger logger = Logger.getLogger(IAcadModelSpace.class);

    /**
     * CLSID string for this class; the no-argument and (clsident, ptr) constructors pass the same
     * literal directly rather than reading this field.
     */
    public static final java.lang.String clsid="{EACE0252-C787-4FCF-BA77-906667D7B12E}";

    /**
     * Binds by a caller-supplied class id string, forwarded unchanged to Dispatch.
     */
    public IAcadModelSpace(java.lang.String clsid)
    {
        super(clsid);
    }

    /**
     * Wraps an existing interface pointer; the typed results returned by the methods below are
     * built the same way, from the int each call yields.
     */
    public IAcadModelSpace(int ptr)
    {
        super(ptr);
    }

    /**
     * Forwards a progid object to the Dispatch constructor of the same shape.
     */
    public IAcadModelSpace(java.lang.Object progid)
    {
        super(progid);
    }

    /**
     * Passes this class's CLSID literal with clsident to the two-argument Dispatch constructor.
     */
    public IAcadModelSpace(int clsident,int ptr){ super("{EACE0252-C787-4FCF-BA77-906667D7B12E}",clsident);}

    public IAcadModelSpace(){ super("{EACE0252-C787-4FCF-BA77-906667D7B12E}");}

    /**
     * Forwards server_name and clsident to the matching Dispatch constructor.
     */
    public IAcadModelSpace(java.lang.String server_name,int clsident,int ptr){ super(server_name,clsident);}

    /**
     * Every path ends in the catch block. wait() throws IllegalMonitorStateException when the
     * caller does not hold this object's monitor, and if it does return after a notify, the
     * explicit throw follows. So the method always prints and logs an exception, wakes threads
     * waiting on this object, and returns 0.
     */
    public int DoRelease()
    {
        try {
            wait();
            throw new java.lang.Exception();
        }
        catch(java.lang.Exception e)
        {
            e.printStackTrace();
            logger.debug(e.getMessage(), e);
            // notifyAll has to run inside synchronized (this); calling it without holding the
            // monitor would itself throw IllegalMonitorStateException inside the catch block.
            synchronized (this) { notifyAll(); }
            return 0;
        }
    }

    /**
     * Read-only property calls pass null as the argument array, and the reply Jvariant is
     * converted with StringVal.
     */
    public java.lang.String get_Handle(){ return this.invoke_method(null,1024,DISPATCH_PROPERTYGET).StringVal(); }

    public java.lang.String get_ObjectName(){ return this.invoke_method(null,1025,DISPATCH_PROPERTYGET).StringVal(); }

    /**
     * The two arrays are sent flagged VT_VARIANT|VT_BYREF, unlike the plain by-value variants in
     * SetXData, so they are handed over by reference; the method itself returns nothing.
     */
    public void GetXData(java.lang.String _strAppName, java.lang.Object[] _type, java.lang.Object[] _value)
    {
        Jvariant[] arx_args=new Jvariant[3];
        arx_args[0]=new Jvariant(_strAppName,VT_BSTR);
        arx_args[1]=new Jvariant(_type,VT_VARIANT|VT_BYREF);
        arx_args[2]=new Jvariant(_value,VT_VARIANT|VT_BYREF);
        this.invoke_method_void(arx_args,1026,DISPATCH_METHOD);
    }

    /**
     * Both arguments are wrapped as VT_VARIANT, so their Java types are not checked here and any
     * shape mismatch surfaces on the COM side.
     */
    public void SetXData(java.lang.Object _Type, java.lang.Object _Value){
        Jvariant[] arx_args=new Jvariant[2];
        arx_args[0]=new Jvariant(_Type,VT_VARIANT);
        arx_args[1]=new Jvariant(_Value,VT_VARIANT);
        this.invoke_method_void(arx_args,1027,DISPATCH_METHOD); }

    public void Delete(){ this.invoke_method_void(null,1028,DISPATCH_METHOD); }

    /**
     * Numeric ids come back through intVal; get_OwnerID below uses the same conversion.
     */
    public int get_ObjectID(){ return this.invoke_method(null,1029,DISPATCH_PROPERTYGET).intVal(); }

    /**
     * Application and Document are returned as raw ObjectVal results rather than typed wrappers,
     * so the caller picks how to wrap them.
     */
    public java.lang.Object get_Application(){ return this.invoke_method(null,1030,DISPATCH_PROPERTYGET).ObjectVal(); }

    /**
     * The int reply is treated as an interface pointer and wrapped in a fresh IAcadDatabase, so
     * each call creates a new wrapper object.
     */
    public IAcadDatabase get_Database(){ return new IAcadDatabase(this.invoke_method(null,1031,DISPATCH_PROPERTYGET).intVal()); }

    public boolean get_HasExtensionDictionary(){ return this.invoke_method(null,1032,DISPATCH_PROPERTYGET).booleanVal(); }

    /**
     * Invoked with DISPATCH_METHOD rather than a property get, although it returns a wrapped
     * object like get_Database.
     */
    public IAcadDictionary GetExtensionDictionary(){ return new IAcadDictionary(this.invoke_method(null,1033, DISPATCH_METHOD).intVal()); }

    public int get_OwnerID(){ return this.invoke_method(null,1034,DISPATCH_PROPERTYGET).intVal(); }

    public java.lang.Object get_Document(){ return this.invoke_method(null,1035,DISPATCH_PROPERTYGET).ObjectVal(); }

    /**
     * Erase and Delete are separate members with different ids, 1141 and 1028, so one cannot stand
     * in for the other.
     */
    public void Erase(){ this.invoke_method_void(null,1141,DISPATCH_METHOD); }

    /**
     * The key is passed through as a VT_VARIANT without any check; this is the only member in the
     * class invoked with id 0.
     */
    public IAcadEntity Item(java.lang.Object _Item)
    {
        Jvariant[] arx_args=new Jvariant[1];
        arx_args[0]=new Jvariant(_Item,VT_VARIANT);
        return new IAcadEntity(this.invoke_method(arx_args,0,DISPATCH_METHOD).intVal());
    }

    /**
     * Count is read as an int property; its id starts the block that the Add methods below
     * continue upward.
     */
    public int get_Count(){ return this.invoke_method(null,1536,DISPATCH_PROPERTYGET).intVal(); }

    public java.lang.String get_Name(){ return this.invoke_method(null,1537,DISPATCH_PROPERTYGET).StringVal(); }

    /**
     * Shares id 1537 with get_Name and differs only in DISPATCH_PROPERTYPUT and the single VT_BSTR
     * argument, the pattern every setter here follows.
     */
    public void set_Name(java.lang.String _Path) { Jvariant arx_args[]=new Jvariant[1]; arx_args[0]=new Jvariant(_Path,VT_BSTR); invoke_method_void(arx_args,1537,DISPATCH_PROPERTYPUT); }

    /**
     * Origin goes in and out as an untyped variant, so the point layout is left to the caller.
     */
    public java.lang.Object get_Origin(){ return this.invoke_method(null,1538,DISPATCH_PROPERTYGET).ObjectVal(); }

    /**
     * Same id as get_Origin, invoked with DISPATCH_PROPERTYPUT and one VT_VARIANT argument.
     */
    public void set_Origin(java.lang.Object _point){ Jvariant[] arx_args=new Jvariant[1]; arx_args[0]=new Jvariant(_point,VT_VARIANT); this.invoke_method_void(arx_args,1538,DISPATCH_PROPERTYPUT); }

    /**
     * The created object is returned unwrapped through ObjectVal, unlike the typed Add methods
     * below.
     */
    public java.lang.Object AddCustomObject(java.lang.String _strObjectName)
    {
        Jvariant[] arx_args=new Jvariant[1];
        arx_args[0]=new Jvariant(_strObjectName,VT_BSTR);
        return this.invoke_method(arx_args,1539,DISPATCH_METHOD).ObjectVal(); }

    /**
     * All four corners go as VT_VARIANT in fixed order. Slot order is the COM parameter order, so
     * swapping two assignments changes which corner each point becomes.
     */
    public IAcad3DFace Add3DFace(java.lang.Object _Point1, java.lang.Object _Point2, java.lang.Object _Point3, java.lang.Object _Point4)
    {
        Jvariant[] arx_args=new Jvariant[4];
        arx_args[0]=new Jvariant(_Point1,VT_VARIANT);
        arx_args[1]=new Jvariant(_Point2,VT_VARIANT);
        arx_args[2]=new Jvariant(_Point3,VT_VARIANT);
        arx_args[3]=new Jvariant(_Point4,VT_VARIANT);
        return new IAcad3DFace(this.invoke_method(arx_args,1540,DISPATCH_METHOD).intVal());
    }

    /**
     * _M and _N are sent as VT_INT, and the whole point list travels as one variant after them.
     */
    public IAcadPolygonMesh Add3DMesh(int _M,int _N, java.lang.Object _Points)
    {
        Jvariant[] arx_args=new Jvariant[3];
        arx_args[0]=new Jvariant(_M,VT_INT);
        arx_args[1]=new Jvariant(_N,VT_INT);
        arx_args[2]=new Jvariant(_Points,VT_VARIANT);
        return new IAcadPolygonMesh(this.invoke_method(arx_args,1541,DISPATCH_METHOD).intVal());
    }

    /**
     * A single variant carries all the vertices; the returned int is wrapped in IAcad3DPolyline.
     */
    public IAcad3DPolyline Add3DPoly(java.lang.Object _Point)
    {
        Jvariant[] arx_args=new Jvariant[1];
        arx_args[0]=new Jvariant(_Point,VT_VARIANT);
        return new IAcad3DPolyline(this.invoke_method(arx_args,1542,DISPATCH_METHOD).intVal());
    }

    public IAcadArc AddArc(java.lang.Object _Center, double _Radius, double _StartAngle, double _EndAngle)
    {
        // Four arguments built on one line: the center as a variant, then radius, start angle and
        // end angle as VT_R8 doubles, in that order.
        Jvariant[] arx_args=new Jvariant[4];arx_args[0]=new Jvariant(_Center,VT_VARIANT);arx_args[1]=new Jvariant(_Radius,VT_R8);arx_args[2]=new Jvariant(_StartAngle,VT_R8);arx_args[3]=new Jvariant(_EndAngle,VT_R8);
        return new IAcadArc(this.invoke_method(arx_args,1543,DISPATCH_METHOD).intVal()); }

    /**
     * Six arguments in COM order: height, mode as VT_I4, prompt, insertion point, tag and value,
     * with the three text fields sent as VT_BSTR.
     */
    public IAcadAttribute AddAttribute(double _Height,int _Mode, java.lang.String _Prompt, java.lang.Object _InsertionPoint, java.lang.String _Tag, java.lang.String _Value)
    {
        Jvariant[] arx_args=new Jvariant[6];
        arx_args[0]=new Jvariant(_Height,VT_R8);
        arx_args[1]=new Jvariant(_Mode,VT_I4);
        arx_args[2]=new Jvariant(_Prompt,VT_BSTR);
        arx_args[3]=new Jvariant(_InsertionPoint,VT_VARIANT);
        arx_args[4]=new Jvariant(_Tag,VT_BSTR);
        arx_args[5]=new Jvariant(_Value,VT_BSTR);
        return new IAcadAttribute(this.invoke_method(arx_args,1544,DISPATCH_METHOD).intVal());
    }

    /**
     * Returns an IAcad3DSolid wrapper. AddCone, AddCylinder, AddSphere, AddTorus, AddWedge and the
     * elliptical, extruded and revolved builders follow the same pattern, differing only in id and
     * arguments.
     */
    public IAcad3DSolid AddBox(java.lang.Object _Origin, double _Length, double _Width, double _Height)
    {
        Jvariant[] arx_args=new Jvariant[4];
        arx_args[0]=new Jvariant(_Origin,VT_VARIANT);
        arx_args[1]=new Jvariant(_Length,VT_R8);
        arx_args[2]=new Jvariant(_Width,VT_R8);
        arx_args[3]=new Jvariant(_Height,VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args,1545,DISPATCH_METHOD).intVal());
    }

    /**
     * Center variant first, then radius as VT_R8; a two-slot array matches the two COM parameters.
     */
    public IAcadCircle AddCircle(java.lang.Object _Center, double _Radius)
    {
        Jvariant[] arx_args=new Jvariant[2];
        arx_args[0]= new Jvariant(_Center,VT_VARIANT);
        arx_args[1]= new Jvariant(_Radius,VT_R8);
        return new IAcadCircle(this.invoke_method(arx_args,1546,DISPATCH_METHOD).intVal());
    }

    public IAcad3DSolid AddCone(java.lang.Object _Center, double _BaseRadius, double _Height) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_BaseRadius, VT_R8);
        arx_args[2] = new Jvariant(_Height, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1547, DISPATCH_METHOD).intVal());

    }

    public IAcad3DSolid AddCylinder(java.lang.Object _Center, double _Radius, double _Height) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_Radius, VT_R8);
        arx_args[2] = new Jvariant(_Height, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1548, DISPATCH_METHOD).intVal());
    }

    /**
     * The three points are all variants, passed in the order extension line one, extension line
     * two, dimension line location.
     */
    public IAcadDimAligned AddDimAligned(java.lang.Object _ExtLine1Point, java.lang.Object _ExtLine2Point, java.lang.Object _DimLineLocation) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_ExtLine1Point, VT_VARIANT);
        arx_args[1] = new Jvariant(_ExtLine2Point, VT_VARIANT);
        arx_args[2] = new Jvariant(_DimLineLocation, VT_VARIANT);
        return new IAcadDimAligned(this.invoke_method(arx_args, 1549, DISPATCH_METHOD).intVal());
    }

    public IAcadDimAngular AddDimAngular(java.lang.Object _AngleVertex, java.lang.Object _FirstEndPoint, java.lang.Object _SecondEndPoint, java.lang.Object _TextPoint) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_AngleVertex, VT_VARIANT);
        arx_args[1] = new Jvariant(_FirstEndPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_SecondEndPoint, VT_VARIANT);
        arx_args[3] = new Jvariant(_TextPoint, VT_VARIANT);
        return new IAcadDimAngular(this.invoke_method(arx_args, 1550, DISPATCH_METHOD).intVal());
    }

    /**
     * Two chord points as variants followed by the leader length as a VT_R8 double.
     */
    public IAcadDimDiametric AddDimDiametric(java.lang.Object _ChordPoint, java.lang.Object _FarChordPoint, double _LeaderLength) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_ChordPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_FarChordPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_LeaderLength, VT_R8);
        return new IAcadDimDiametric(this.invoke_method(arx_args, 1551, DISPATCH_METHOD).intVal());
    }

    public IAcadDimRotated AddDimRotated(java.lang.Object _ExtLine1Point, java.lang.Object _ExtLine2Point, java.lang.Object _DimLineLocation, double _RotationAngle) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_ExtLine1Point, VT_VARIANT);
        arx_args[1] = new Jvariant(_ExtLine2Point, VT_VARIANT);
        arx_args[2] = new Jvariant(_DimLineLocation, VT_VARIANT);
        arx_args[3] = new Jvariant(_RotationAngle, VT_R8);
        return new IAcadDimRotated(this.invoke_method(arx_args, 1552, DISPATCH_METHOD).intVal());
    }

    /**
     * _UseXAxis is an int sent as VT_INT rather than VT_BOOL, so the caller supplies the integer
     * the COM side reads.
     */
    public IAcadDimOrdinate AddDimOrdinate(java.lang.Object _DefinitionPoint, java.lang.Object _LeaderEndPoint, int _UseXAxis) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_DefinitionPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_LeaderEndPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_UseXAxis, VT_INT);
        return new IAcadDimOrdinate(this.invoke_method(arx_args, 1553, DISPATCH_METHOD).intVal());
    }

    public IAcadDimRadial AddDimRadial(java.lang.Object _Center, java.lang.Object _ChordPoint, double _LeaderLength) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_ChordPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_LeaderLength, VT_R8);
        return new IAcadDimRadial(this.invoke_method(arx_args, 1554, DISPATCH_METHOD).intVal());
    }

    /**
     * _MajorAxis is a variant like the center, while the ratio is a VT_R8 double.
     */
    public IAcadEllipse AddEllipse(java.lang.Object _Center, java.lang.Object _MajorAxis, double _RadiusRatio) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_MajorAxis, VT_VARIANT);
        arx_args[2] = new Jvariant(_RadiusRatio, VT_R8);
        return new IAcadEllipse(this.invoke_method(arx_args, 1555, DISPATCH_METHOD).intVal());
    }

    public IAcad3DSolid AddEllipticalCone(java.lang.Object _Center, double _MajorRadius, double _MinorRadius, double _Height) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_MajorRadius, VT_R8);
        arx_args[2] = new Jvariant(_MinorRadius, VT_R8);
        arx_args[3] = new Jvariant(_Height, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1556, DISPATCH_METHOD).intVal());
    }

    public IAcad3DSolid AddEllipticalCylinder(java.lang.Object _Center, double _MajorRadius, double _MinorRadius, double _Height) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_MajorRadius, VT_R8);
        arx_args[2] = new Jvariant(_MinorRadius, VT_R8);
        arx_args[3] = new Jvariant(_Height, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1557, DISPATCH_METHOD).intVal());
    }

    /**
     * The profile region is passed as VT_DISPATCH, so the wrapper object itself goes into the
     * Jvariant rather than a plain variant value.
     */
    public IAcad3DSolid AddExtrudedSolid(IAcadRegion _Profile, double _Height, double _Taper) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Profile, VT_DISPATCH);
        arx_args[1] = new Jvariant(_Height, VT_R8);
        arx_args[2] = new Jvariant(_Taper, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1558, DISPATCH_METHOD).intVal());
    }

    /**
     * The path is typed Object in Java but is still sent as VT_DISPATCH like the profile.
     */
    public IAcad3DSolid AddExtrudedSolidAlongPath(IAcadRegion _Profile, java.lang.Object _Path) {
        Jvariant[] arx_args = new Jvariant[2];
        arx_args[0] = new Jvariant(_Profile, VT_DISPATCH);
        arx_args[1] = new Jvariant(_Path, VT_DISPATCH);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1559, DISPATCH_METHOD).intVal());
    }

    /**
     * Points travel as one variant, the annotation entity as VT_DISPATCH, and the type as VT_I4.
     */
    public IAcadLeader AddLeader(java.lang.Object _Points, IAcadEntity _Annotation, int _Type) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Points, VT_VARIANT);
        arx_args[1] = new Jvariant(_Annotation, VT_DISPATCH);
        arx_args[2] = new Jvariant(_Type, VT_I4);
        return new IAcadLeader(this.invoke_method(arx_args, 1560, DISPATCH_METHOD).intVal());
    }

    /**
     * Insertion point, width as VT_R8 and the text as VT_BSTR, in that order.
     */
    public IAcadMText AddMText(java.lang.Object _InsertionPoint, double _Width, java.lang.String _Text) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_Width, VT_R8);
        arx_args[2] = new Jvariant(_Text, VT_BSTR);
        return new IAcadMText(this.invoke_method(arx_args, 1561, DISPATCH_METHOD).intVal());
    }

    /**
     * One point variant in, one IAcadPoint wrapper out.
     */
    public IAcadPoint AddPoint(java.lang.Object _Point) {
        Jvariant[] arx_args = new Jvariant[1];
        arx_args[0] = new Jvariant(_Point, VT_VARIANT);
        return new IAcadPoint(this.invoke_method(arx_args, 1562, DISPATCH_METHOD).intVal());
    }

    /**
     * AddLightWeightPolyline and AddPolyline take the same single coordinate variant and differ
     * only by id and returned wrapper.
     */
    public IAcadLWPolyline AddLightWeightPolyline(java.lang.Object Coordinates) {
        Jvariant[] arx_args = new Jvariant[1];
        arx_args[0] = new Jvariant(Coordinates, VT_VARIANT);
        return new IAcadLWPolyline(this.invoke_method(arx_args, 1563, DISPATCH_METHOD).intVal());
    }

    public IAcadPolyline AddPolyline(java.lang.Object Coordinates) {
        Jvariant[] arx_args = new Jvariant[1];
        arx_args[0] = new Jvariant(Coordinates, VT_VARIANT);
        return new IAcadPolyline(this.invoke_method(arx_args, 1564, DISPATCH_METHOD).intVal());
    }

    public IAcadRay AddRay(java.lang.Object Point1, java.lang.Object Point2) {
        Jvariant[] arx_args = new Jvariant[2];
        arx_args[0] = new Jvariant(Point1, VT_VARIANT);
        arx_args[1] = new Jvariant(Point2, VT_VARIANT);
        return new IAcadRay(this.invoke_method(arx_args, 1565, DISPATCH_METHOD).intVal());
    }

    /**
     * Unlike the other Add methods, the reply is returned raw through ObjectVal and not converted
     * to an int pointer and wrapped.
     */
    public java.lang.Object AddRegion(java.lang.Object _Objects) {
        Jvariant[] arx_args = new Jvariant[1];
        arx_args[0] = new Jvariant(_Objects, VT_VARIANT);
        return this.invoke_method(arx_args, 1566, DISPATCH_METHOD).ObjectVal();
    }

    public IAcad3DSolid AddRevolvedSolid(IAcadRegion _Profile, java.lang.Object _Point, java.lang.Object _AxisVector, double _Angle) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_Profile, VT_DISPATCH);
        arx_args[1] = new Jvariant(_Point, VT_VARIANT);
        arx_args[2] = new Jvariant(_AxisVector, VT_VARIANT);
        arx_args[3] = new Jvariant(_Angle, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1567, DISPATCH_METHOD).intVal());
    }

    /**
     * The shape name comes first as VT_BSTR, then the insertion point, scale factor and rotation
     * angle.
     */
    public IAcadShape AddShape(java.lang.String _Name, java.lang.Object _InsertionPoint, double _ScaleFactor, double _RotationAngle) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_Name, VT_BSTR);
        arx_args[1] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_ScaleFactor, VT_R8);
        arx_args[3] = new Jvariant(_RotationAngle, VT_R8);
        return new IAcadShape(this.invoke_method(arx_args, 1568, DISPATCH_METHOD).intVal());
    }

    /**
     * Four corner variants in fixed slot order, returned as a two-dimensional IAcadSolid rather
     * than IAcad3DSolid.
     */
    public IAcadSolid AddSolid(java.lang.Object _Point1, java.lang.Object _Point2, java.lang.Object _Point3, java.lang.Object _Point4) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_Point1, VT_VARIANT);
        arx_args[1] = new Jvariant(_Point2, VT_VARIANT);
        arx_args[2] = new Jvariant(_Point3, VT_VARIANT);
        arx_args[3] = new Jvariant(_Point4, VT_VARIANT);
        return new IAcadSolid(this.invoke_method(arx_args, 1569, DISPATCH_METHOD).intVal());
    }

    public IAcad3DSolid AddSphere(java.lang.Object _Center, double _Radius) {
        Jvariant[] arx_args = new Jvariant[2];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_Radius, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1570, DISPATCH_METHOD).intVal());
    }

    /**
     * The point array and both derivative vectors are passed as variants, with no size check here.
     */
    public IAcadSpline AddSpline(java.lang.Object _PointsArray, java.lang.Object _StartDerivative, java.lang.Object _EndDerivative) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_PointsArray, VT_VARIANT);
        arx_args[1] = new Jvariant(_StartDerivative, VT_VARIANT);
        arx_args[2] = new Jvariant(_EndDerivative, VT_VARIANT);
        return new IAcadSpline(this.invoke_method(arx_args, 1571, DISPATCH_METHOD).intVal());
    }

    /**
     * Text string first as VT_BSTR, then the insertion point variant and the height as VT_R8.
     */
    public IAcadText AddText(java.lang.String _TextString, java.lang.Object _InsertionPoint, double _Height) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_TextString, VT_BSTR);
        arx_args[1] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_Height, VT_R8);
        return new IAcadText(this.invoke_method(arx_args, 1572, DISPATCH_METHOD).intVal());
    }

    /**
     * Text as VT_BSTR, then insertion point and direction as variants.
     */
    public IAcadTolerance AddTolerance(java.lang.String _Text, java.lang.Object _InsertionPoint, java.lang.Object _Direction) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Text, VT_BSTR);
        arx_args[1] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_Direction, VT_VARIANT);
        return new IAcadTolerance(this.invoke_method(arx_args, 1573, DISPATCH_METHOD).intVal());
    }

    public IAcad3DSolid AddTorus(java.lang.Object _Center, double _TorusRadius, double _TubeRadius) {
        Jvariant[] arx_args = new Jvariant[3];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_TorusRadius, VT_R8);
        arx_args[2] = new Jvariant(_TubeRadius, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1574, DISPATCH_METHOD).intVal());
    }

    /**
     * A single variant holds the points; the reply is wrapped in IAcadTrace.
     */
    public IAcadTrace AddTrace(java.lang.Object Points) {
        Jvariant[] arx_args = new Jvariant[1];
        arx_args[0] = new Jvariant(Points, VT_VARIANT);
        return new IAcadTrace(this.invoke_method(arx_args, 1575, DISPATCH_METHOD).intVal());
    }

    public IAcad3DSolid AddWedge(java.lang.Object _Center, double _Length, double _Width, double _Height) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_Center, VT_VARIANT);
        arx_args[1] = new Jvariant(_Length, VT_R8);
        arx_args[2] = new Jvariant(_Width, VT_R8);
        arx_args[3] = new Jvariant(_Height, VT_R8);
        return new IAcad3DSolid(this.invoke_method(arx_args, 1576, DISPATCH_METHOD).intVal());
    }

    /**
     * Two point variants in, wrapped IAcadXline out, mirroring AddRay's argument shape.
     */
    public IAcadXline AddXline(java.lang.Object _Point1, java.lang.Object _Point2) {
        Jvariant[] arx_args = new Jvariant[2];
        arx_args[0] = new Jvariant(_Point1, VT_VARIANT);
        arx_args[1] = new Jvariant(_Point2, VT_VARIANT);
        return new IAcadXline(this.invoke_method(arx_args, 1577, DISPATCH_METHOD).intVal());
    }

    /**
     * Seven-slot call whose last argument is the caller's _DataType variant; the overload below
     * uses the same id with that slot left unsupplied.
     */
    public IAcadBlockReference InsertBlock(java.lang.Object _InsertionPoint, java.lang.String _BlockName, double _XScale, double _YScale, double _ZScale, double _Rotation, java.lang.Object _DataType) {
        Jvariant[] arx_args = new Jvariant[7];
        arx_args[0] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_BlockName, VT_BSTR);
        arx_args[2] = new Jvariant(_XScale, VT_R8);
        arx_args[3] = new Jvariant(_YScale, VT_R8);
        arx_args[4] = new Jvariant(_ZScale, VT_R8);
        arx_args[5] = new Jvariant(_Rotation, VT_R8);
        arx_args[6] = new Jvariant(_DataType, VT_VARIANT);
        return new IAcadBlockReference(this.invoke_method(arx_args, 1578, DISPATCH_METHOD).intVal());
    }

    /**
     * The array stays at length 7 even though the caller gives six values, because slot 6 is
     * filled with the VT_ERROR marker.
     */
    public IAcadBlockReference InsertBlock(java.lang.Object _InsertionPoint, java.lang.String _BlockName, double _XScale, double _YScale, double _ZScale, double _Rotation) {
        Jvariant[] arx_args = new Jvariant[7];
        arx_args[0] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_BlockName, VT_BSTR);
        arx_args[2] = new Jvariant(_XScale, VT_R8);
        arx_args[3] = new Jvariant(_YScale, VT_R8);
        arx_args[4] = new Jvariant(_ZScale, VT_R8);
        arx_args[5] = new Jvariant(_Rotation, VT_R8);
        // VT_ERROR marks the optional argument as omitted
        arx_args[6] = new Jvariant(VT_ERROR);
        return new IAcadBlockReference(this.invoke_method(arx_args, 1578, DISPATCH_METHOD).intVal());
    }

    /**
     * Hatch style is sent as VT_INT and associativity as VT_BOOL; _PatternType is the fourth
     * variant.
     */
    public IAcadHatch AddHatch(int _HatchStyle, java.lang.String _PatternName, boolean _Associativity, java.lang.Object _PatternType) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_HatchStyle, VT_INT);
        arx_args[1] = new Jvariant(_PatternName, VT_BSTR);
        arx_args[2] = new Jvariant(_Associativity, VT_BOOL);
        arx_args[3] = new Jvariant(_PatternType, VT_VARIANT);
        return new IAcadHatch(this.invoke_method(arx_args, 1579, DISPATCH_METHOD).intVal());
    }

    /**
     * Three-argument form that keeps four slots and puts the VT_ERROR marker last, so id 1579
     * still receives a four-argument call.
     */
    public IAcadHatch AddHatch(int _HatchStyle, java.lang.String _PatternName, boolean _Associativity) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_HatchStyle, VT_INT);
        arx_args[1] = new Jvariant(_PatternName, VT_BSTR);
        arx_args[2] = new Jvariant(_Associativity, VT_BOOL);
        arx_args[3] = new Jvariant(VT_ERROR);
        return new IAcadHatch(this.invoke_method(arx_args, 1579, DISPATCH_METHOD).intVal());
    }

    /**
     * Image file name goes as VT_BSTR ahead of the placement values.
     */
    public IAcadRasterImage AddRaster(java.lang.String _ImageFileName, java.lang.Object _InsertionPoint, double _ScaleFactor, double _RotationAngle) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(_ImageFileName, VT_BSTR);
        arx_args[1] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(_ScaleFactor, VT_R8);
        arx_args[3] = new Jvariant(_RotationAngle, VT_R8);
        return new IAcadRasterImage(this.invoke_method(arx_args, 1580, DISPATCH_METHOD).intVal());
    }

    /**
     * Start and end points go as two variants; the created line comes back as an int wrapped in
     * IAcadLine.
     */
    public IAcadLine AddLine(java.lang.Object _StartPoint, java.lang.Object _EndPoint) {
        Jvariant[] arx_args = new Jvariant[2];
        arx_args[0] = new Jvariant(_StartPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_EndPoint, VT_VARIANT);
        return new IAcadLine(this.invoke_method(arx_args, 1581, DISPATCH_METHOD).intVal());
    }

    /**
     * Boolean properties such as this one and get_IsXRef are read with booleanVal.
     */
    public boolean get_IsLayout() {
        return this.invoke_method(null, 1582, DISPATCH_PROPERTYGET).booleanVal();
    }

    /**
     * The layout is wrapped from the int reply like the entity builders, so each call creates a
     * new IAcadLayout object.
     */
    public IAcadLayout get_Layout() {
        return new IAcadLayout(this.invoke_method(null, 1583, DISPATCH_PROPERTYGET).intVal());
    }

    public boolean get_IsXRef() {
        return this.invoke_method(null, 1584, DISPATCH_PROPERTYGET).booleanVal();
    }

    /**
     * Eleven slots: insertion point, block name, three scales and rotation as VT_R8, then rows,
     * columns and both spacings as VT_I4, then the optional _DataType variant last.
     */
    public IAcadMInsertBlock AddMInsertBlock(java.lang.Object _InsertionPoint, java.lang.String _BlockName, double _XScale, double _YScale, double _ZScale, double _Rotation, int _Rows, int _Columns, int _RowSpacing, int _ColumnSpacing, java.lang.Object _DataType) {
        Jvariant[] arx_args = new Jvariant[11];
        arx_args[0] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_BlockName, VT_BSTR);
        arx_args[2] = new Jvariant(_XScale, VT_R8);
        arx_args[3] = new Jvariant(_YScale, VT_R8);
        arx_args[4] = new Jvariant(_ZScale, VT_R8);
        arx_args[5] = new Jvariant(_Rotation, VT_R8);
        arx_args[6] = new Jvariant(_Rows, VT_I4);
        arx_args[7] = new Jvariant(_Columns, VT_I4);
        arx_args[8] = new Jvariant(_RowSpacing, VT_I4);
        arx_args[9] = new Jvariant(_ColumnSpacing, VT_I4);
        arx_args[10] = new Jvariant(_DataType, VT_VARIANT);
        return new IAcadMInsertBlock(this.invoke_method(arx_args, 1585, DISPATCH_METHOD).intVal());
    }

    /**
     * Same eleven-slot layout as above, with slot 10 filled by the VT_ERROR marker instead of a
     * caller value.
     */
    public IAcadMInsertBlock AddMInsertBlock(java.lang.Object _InsertionPoint, java.lang.String _BlockName, double _XScale, double _YScale, double _ZScale, double _Rotation, int _Rows, int _Columns, int _RowSpacing, int _ColumnSpacing) {
        Jvariant[] arx_args = new Jvariant[11];
        arx_args[0] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[1] = new Jvariant(_BlockName, VT_BSTR);
        arx_args[2] = new Jvariant(_XScale, VT_R8);
        arx_args[3] = new Jvariant(_YScale, VT_R8);
        arx_args[4] = new Jvariant(_ZScale, VT_R8);
        arx_args[5] = new Jvariant(_Rotation, VT_R8);
        arx_args[6] = new Jvariant(_Rows, VT_I4);
        arx_args[7] = new Jvariant(_Columns, VT_I4);
        arx_args[8] = new Jvariant(_RowSpacing, VT_I4);
        arx_args[9] = new Jvariant(_ColumnSpacing, VT_I4);
        arx_args[10] = new Jvariant(VT_ERROR);
        return new IAcadMInsertBlock(this.invoke_method(arx_args, 1585, DISPATCH_METHOD).intVal());
    }

    /**
     * The vertex list and the face index list go as two variants, in that order.
     */
    public IAcadPolyfaceMesh AddPolyfaceMesh(java.lang.Object Vertices, java.lang.Object FaceNumbers) {
        Jvariant[] arx_args = new Jvariant[2];
        arx_args[0] = new Jvariant(Vertices, VT_VARIANT);
        arx_args[1] = new Jvariant(FaceNumbers, VT_VARIANT);
        return new IAcadPolyfaceMesh(this.invoke_method(arx_args, 1586, DISPATCH_METHOD).intVal());
    }

    public IAcadMLine AddMLine(java.lang.Object Vertices) {
        Jvariant[] arx_args = new Jvariant[1];
        arx_args[0] = new Jvariant(Vertices, VT_VARIANT);
        return new IAcadMLine(this.invoke_method(arx_args, 1587, DISPATCH_METHOD).intVal());
    }

    /**
     * Angle vertex, first point, second point and text point as four variants; the reply is
     * wrapped in IAcadDim3PointAngular.
     */
    public IAcadDim3PointAngular AddDim3PointAngular(java.lang.Object AngleVertex, java.lang.Object FirstPoint, java.lang.Object SecondPoint, java.lang.Object TextPoint) {
        Jvariant[] arx_args = new Jvariant[4];
        arx_args[0] = new Jvariant(AngleVertex, VT_VARIANT);
        arx_args[1] = new Jvariant(FirstPoint, VT_VARIANT);
        arx_args[2] = new Jvariant(SecondPoint, VT_VARIANT);
        arx_args[3] = new Jvariant(TextPoint, VT_VARIANT);
        return new IAcadDim3PointAngular(this.invoke_method(arx_args, 1588, DISPATCH_METHOD).intVal());
    }

    /**
     * Wrapped the same way as get_Database, but read from id 1589.
     */
    public IAcadDatabase get_XRefDatabase() {
        return new IAcadDatabase(this.invoke_method(null, 1589, DISPATCH_PROPERTYGET).intVal());
    }

    /**
     * Nine slots: path and name as VT_BSTR, the insertion point variant, four placement doubles,
     * _Overlay as VT_BOOL, then _DataType.
     */
    public IAcadExternalReference AttachExternalReference(java.lang.String PathName, java.lang.String _Name, java.lang.Object _InsertionPoint, double _XScale, double _YScale, double _ZScale, double _Rotation, boolean _Overlay, java.lang.Object _DataType) {
        Jvariant[] arx_args = new Jvariant[9];
        arx_args[0] = new Jvariant(PathName, VT_BSTR);
        arx_args[1] = new Jvariant(_Name, VT_BSTR);
        arx_args[2] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[3] = new Jvariant(_XScale, VT_R8);
        arx_args[4] = new Jvariant(_YScale, VT_R8);
        arx_args[5] = new Jvariant(_ZScale, VT_R8);
        arx_args[6] = new Jvariant(_Rotation, VT_R8);
        arx_args[7] = new Jvariant(_Overlay, VT_BOOL);
        arx_args[8] = new Jvariant(_DataType, VT_VARIANT);
        return new IAcadExternalReference(this.invoke_method(arx_args, 1590, DISPATCH_METHOD).intVal());
    }

    /**
     * Eight caller values plus the VT_ERROR marker in slot 8, keeping the nine-slot layout of the
     * overload above.
     */
    public IAcadExternalReference AttachExternalReference(java.lang.String PathName, java.lang.String _Name, java.lang.Object _InsertionPoint, double _XScale, double _YScale, double _ZScale, double _Rotation, boolean _Overlay) {
        Jvariant[] arx_args = new Jvariant[9];
        arx_args[0] = new Jvariant(PathName, VT_BSTR);
        arx_args[1] = new Jvariant(_Name, VT_BSTR);
        arx_args[2] = new Jvariant(_InsertionPoint, VT_VARIANT);
        arx_args[3] = new Jvariant(_XScale, VT_R8);
        arx_args[4] = new Jvariant(_YScale, VT_R8);
        arx_args[5] = new Jvariant(_ZScale, VT_R8);
        arx_args[6] = new Jvariant(_Rotation, VT_R8);
        arx_args[7] = new Jvariant(_Overlay, VT_BOOL);
        arx_args[8] = new Jvariant(VT_ERROR);
        return new IAcadExternalReference(this.invoke_method(arx_args, 1590, DISPATCH_METHOD).intVal());
    }

    /**
     * Unload, Reload and Detach take no arguments and return nothing, so a failure can only
     * surface from the invoke call itself.
     */
    public void Unload() {
        this.invoke_method_void(null, 1591, DISPATCH_METHOD);
    }

    public void Reload() {
        this.invoke_method_void(null, 1592, DISPATCH_METHOD);
    }

    /**
     * The single flag is sent as VT_BOOL through a one-slot array.
     */
    public void Bind(boolean _bind) {
        Jvariant[] arx_args = new Jvariant[1];
        arx_args[0] = new Jvariant(_bind, VT_BOOL);
        this.invoke_method_void(arx_args, 1593, DISPATCH_METHOD);
    }

    public void Detach() {
        this.invoke_method_void(null, 1594, DISPATCH_METHOD);
    }
}
