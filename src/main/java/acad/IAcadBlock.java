/*
 * Exposes a COM object's dispatch interface as typed Java methods: its identity properties,
 * extended data, and the calls that add geometry, dimensions, text, hatches and references to it.
 * Apart from DoRelease, each method follows one pattern: it packs its arguments into a Jvariant
 * array, tagging each with a type code. It then calls the Dispatch base's invoke_method or
 * invoke_method_void with a fixed dispatch id and an invoke flag, and converts the returned
 * Jvariant to a Java value. Methods named get_ pass flag 2, the two setters pass 4 under their
 * getter's id, and the rest pass 1. No state is kept beyond what the base class holds, so the
 * methods can be called in any order.
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

public class IAcadBlock extends Dispatch implements COMconstants
{
    /**
     * Class id that the no-argument and (int, int) constructors give to the Dispatch base.
     */
    public static final String clsid = "{D4262CE6-325F-48F0-83B2-ED2A461DFA3F}";
	/**
	 * Used only by DoRelease, to log the exception it catches.
	 */
	private static Logger logger = Logger.getLogger(IAcadBlock.class);
    /**
     * Creates the wrapper from clsid through the base class's String constructor.
     */
    public IAcadBlock() 
    {
        super(clsid);	
    }

    /**
     * Passes s to the same base constructor that the no-argument form feeds with clsid.
     */
    public IAcadBlock(String s) {
        super(s);
    }

    /**
     * This is the form the class uses for its own typed results: methods such as Item and
     * get_Database pass jvar.intVal() to the int constructor of the result class.
     */
    public IAcadBlock(int i) {
        super(i);
    }    

    /**
     * Hands an existing object to the base class unchanged.
     */
    public IAcadBlock(Object obj) 
    {
    	super(obj);
    }
    
	/**
	 * Uses clsid together with i in the base class's two-argument constructor.
	 */
	public IAcadBlock(int i, int j)
	{
		super(clsid, i);
	}	

	/**
	 * Like the (int, int) form, but gives s to the base class instead of clsid.
	 */
	public IAcadBlock(String s, int i, int j)
	{
		super(s, i);
	}	

    /**
     * Sends nothing to the COM object. If the calling thread already holds this object's monitor,
     * wait() blocks until another thread notifies this object; otherwise it throws
     * IllegalMonitorStateException. On either path the catch block is reached, because a plain
     * Exception is thrown right after any return from wait. The catch prints and logs the
     * exception. notifyAll then wakes any threads waiting on this object, and the method always
     * returns 0.
     */
    public int DoRelease() {
		try 
		{
			this.wait();
			throw new Exception();

		} catch (Exception ex) {
			ex.printStackTrace();	
			logger.debug(ex.getMessage(),ex);	
		}
		// notifyAll requires the monitor, so the call is placed inside a synchronized block on
		// this.
		synchronized (this) {
			this.notifyAll();
		}

		return 0;
	}


    /**
     * Reads a string property. A null argument array means no parameters are sent, and flag 2
     * makes the call a property read.
     */
    public String get_Handle() 
    {
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms, 1024, (short) 2);
		return jvar.StringVal();     
    }

    /**
     * Same read pattern as get_Handle under the next dispatch id, 1025.
     */
    public String get_ObjectName() 
    {
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms, 1025, (short) 2);
		return jvar.StringVal();     
    }

	/**
	 * Both arrays are tagged 16396, a code used nowhere else in this class; every other Object
	 * argument here uses 12 or 9. The method itself returns nothing.
	 */
	public void GetXData(String parm1, Object[] parm2, Object[] parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,8);
		parms[1] = new Jvariant(parm2,16396);
		parms[2] = new Jvariant(parm3,16396);
		invoke_method_void(parms, 1026, (short) 1);
	}

	/**
	 * Both arguments go as code 12, the tag this class uses for most Object parameters.
	 */
	public void SetXData(Object parm1, Object parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		invoke_method_void(parms, 1027, (short) 1);
	}		

	/**
	 * Sends no arguments, passing null directly instead of a named array. Dispatch id 1028 is
	 * distinct from Erase's 1141, so the two are separate calls on the object.
	 */
	public void Delete()
	{
		invoke_method_void(null, 1028, (short) 1);
	}

	/**
	 * Returns the reply as a plain int. get_OwnerID reads its own id, 1034, in the same way.
	 */
	public int get_ObjectID() 
	{
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms, 1029, (short) 2);
		return jvar.intVal();     
	}

	/**
	 * Returns the reply's ObjectVal unwrapped, whereas get_Database builds a typed wrapper from
	 * the int reply.
	 */
	public Object get_Application() 
	{
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms, 1030, (short) 2);
		return jvar.ObjectVal();     
	}

	/**
	 * Wraps the int reply in a new IAcadDatabase. Each call creates a new wrapper object.
	 */
	public IAcadDatabase get_Database() 
	{
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms,1031, (short) 2);
		return new IAcadDatabase(jvar.intVal());     
	}

	/**
	 * The reply is converted with booleanVal, as get_IsLayout and get_IsXRef do.
	 */
	public boolean get_HasExtensionDictionary() 
	{
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms,1032, (short) 2);
		return jvar.booleanVal();		
	}

	/**
	 * Unlike the neighbouring get_ members, this passes flag 1, so the object sees a method call
	 * rather than a property read. The reply is wrapped in IAcadDictionary from its int value.
	 */
	public IAcadDictionary GetExtensionDictionary() 
	{
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms,1033, (short) 1);
		return new IAcadDictionary(jvar.intVal());		
	}

	public int get_OwnerID() 
	{
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms,1034, (short) 2);
		return jvar.intVal();		
	}

	/**
	 * Like get_Application, this hands back the raw ObjectVal without wrapping it.
	 */
	public Object get_Document() 
	{
		Jvariant[] parms = null;
        Jvariant jvar = invoke_method(parms,1035, (short) 2);
		return jvar.ObjectVal();		
	}

	/**
	 * Carries no arguments, like Delete. Its id, 1141, lies outside both of the id ranges the
	 * other members use.
	 */
	public void Erase()
	{
		invoke_method_void(null, 1141, (short) 1);
	}

	/**
	 * Uses dispatch id 0, the only member whose id is below 1024. The key goes as code 12, so the
	 * caller's Object is passed through whatever its runtime type. The reply is wrapped as an
	 * IAcadEntity.
	 */
	public IAcadEntity Item(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);
		Jvariant jvar = invoke_method(parms, 0, (short) 1);
		return new IAcadEntity(jvar.intVal());
	}	
	
	/**
	 * Starts the member block with ids from 1536 upward; everything that follows uses ids in that
	 * range.
	 */
	public int get_Count()
	{
		Jvariant[] parms = null;
		Jvariant jvar = invoke_method(parms,1536, (short) 2);
		return jvar.intVal();
	}

	/**
	 * Reads id 1537; set_Name writes the same id.
	 */
	public String get_Name()
	{
		Jvariant[] parms = null;
		Jvariant jvar = invoke_method(parms,1537, (short) 2);
		return jvar.StringVal();
	}

	/**
	 * Shares id 1537 with get_Name. Flag 4 marks this call as a property write, and
	 * invoke_method_void discards any reply.
	 */
	public void set_Name(String name)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(name,8);
		invoke_method_void(parms,1537, (short) 4);	
	}

	/**
	 * Returns the value as an untyped Object; set_Origin sends an Object back under the same id,
	 * 1538.
	 */
	public Object get_Origin()
	{
		Jvariant[] parms = null;
		Jvariant jvar = invoke_method(parms,1538, (short) 2);
		return jvar.ObjectVal();
	}

	/**
	 * Property write under id 1538 with flag 4, mirroring set_Name. The value is tagged 12.
	 */
	public void set_Origin(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);
		invoke_method_void(parms,1538, (short) 4);	
	}	
			
	/**
	 * One of the Add members that return a raw ObjectVal instead of a typed wrapper; AddRegion is
	 * another.
	 */
	public Object AddCustomObject(String parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,8);
		Jvariant jvar = invoke_method(parms, 1539, (short) 1);
		return jvar.ObjectVal();
	}

	/**
	 * Every Add method below follows this shape. It fills the array in parameter order, uses flag
	 * 1, and wraps jvar.intVal() in the result type.
	 */
	public IAcad3DFace Add3DFace(Object parm1, Object parm2, Object parm3, Object parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,12);		
		parms[3] = new Jvariant(parm4,12);		
		Jvariant jvar = invoke_method(parms, 1540, (short) 1);
		return new IAcad3DFace(jvar.intVal());  
	}
	
   	/**
   	 * The two int counts are tagged 22, while int arguments elsewhere, such as in AddAttribute and
   	 * AddLeader, use 3.
   	 */
   	public IAcadPolygonMesh Add3DMesh(int parm1, int parm2, Object parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,22);
		parms[1] = new Jvariant(parm2,22);		
		parms[2] = new Jvariant(parm3,12);			
		Jvariant jvar = invoke_method(parms, 1541, (short) 1);
		return new IAcadPolygonMesh(jvar.intVal());  
	}

	public IAcad3DPolyline Add3DPoly(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);		
		Jvariant jvar = invoke_method(parms, 1542, (short) 1);
		return new IAcad3DPolyline(jvar.intVal());  
	}

	/**
	 * Its three doubles are tagged 5, the code used for every double parameter in this class.
	 */
	public IAcadArc AddArc(Object parm1, double parm2, double parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1543, (short) 1);
		return new IAcadArc(jvar.intVal());  
	}
	
	/**
	 * Mixes four tags in one call: 5 for the double, 3 for the int, 8 for the strings and 12 for
	 * the Object.
	 */
	public IAcadAttribute AddAttribute(double parm1, int parm2, String parm3, Object parm4, String parm5, String parm6)
	{
		Jvariant[] parms = new Jvariant[6];
		parms[0] = new Jvariant(parm1,5);
		parms[1] = new Jvariant(parm2,3);		
		parms[2] = new Jvariant(parm3,8);		
		parms[3] = new Jvariant(parm4,12);		
		parms[4] = new Jvariant(parm5,8);		
		parms[5] = new Jvariant(parm6,8);		
		Jvariant jvar = invoke_method(parms, 1544, (short) 1);
		return new IAcadAttribute(jvar.intVal());  
	}

   	public IAcad3DSolid AddBox(Object parm1, double parm2, double parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1545, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}

	public IAcadCircle AddCircle(Object parm1, double parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,12);		
		parms[1] = new Jvariant(parm2,5);		
		Jvariant jvar = invoke_method(parms, 1546, (short) 1);
		return new IAcadCircle(jvar.intVal());  
	}

   	/**
   	 * AddCone, AddCylinder, AddBox, AddSphere, AddTorus, AddWedge and the elliptical forms all
   	 * return IAcad3DSolid. They differ only in dispatch id and argument count.
   	 */
   	public IAcad3DSolid AddCone(Object parm1, double parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		Jvariant jvar = invoke_method(parms, 1547, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}

    public IAcad3DSolid AddCylinder(Object parm1, double parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		Jvariant jvar = invoke_method(parms, 1548, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}
		
	public IAcadDimAligned AddDimAligned(Object parm1, Object parm2, Object parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		parms[2] = new Jvariant(parm3,12);		
		Jvariant jvar = invoke_method(parms, 1549, (short) 1);
		return new IAcadDimAligned(jvar.intVal());  
	}

	public IAcadDimAngular AddDimAngular(Object parm1, Object parm2, Object parm3, Object parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		parms[2] = new Jvariant(parm3,12);		
		parms[3] = new Jvariant(parm4,12);
		Jvariant jvar = invoke_method(parms, 1550, (short) 1);
		return new IAcadDimAngular(jvar.intVal());  
	}
	
	public IAcadDimDiametric AddDimDiametric(Object parm1, Object parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		parms[2] = new Jvariant(parm3,5);		
		Jvariant jvar = invoke_method(parms, 1551, (short) 1);
		return new IAcadDimDiametric(jvar.intVal());  
	}

   	public IAcadDimRotated AddDimRotated(Object parm1, Object parm2, Object parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		parms[2] = new Jvariant(parm3,12);		
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1552, (short) 1);
		return new IAcadDimRotated(jvar.intVal());  
	}

	/**
	 * The int here is tagged 22, like the counts in Add3DMesh and AddHatch, not 3.
	 */
	public IAcadDimOrdinate AddDimOrdinate(Object parm1, Object parm2, int parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		parms[2] = new Jvariant(parm3,22);		
		Jvariant jvar = invoke_method(parms, 1553, (short) 1);
		return new IAcadDimOrdinate(jvar.intVal());  
	}

	public IAcadDimRadial AddDimRadial(Object parm1, Object parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		parms[2] = new Jvariant(parm3,5);		
		Jvariant jvar = invoke_method(parms, 1554, (short) 1);
		return new IAcadDimRadial(jvar.intVal());  
	}	

	public IAcadEllipse AddEllipse(Object parm1, Object parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);
		parms[2] = new Jvariant(parm3,5);		
		Jvariant jvar = invoke_method(parms, 1555, (short) 1);
		return new IAcadEllipse(jvar.intVal());  
	}	
	
   	public IAcad3DSolid AddEllipticalCone(Object parm1, double parm2, double parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1556, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}	

    public IAcad3DSolid AddEllipticalCylinder(Object parm1, double parm2, double parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1557, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}
	
	/**
	 * The region is tagged 9, the code used for wrapper-typed parameters. Code 12 is used for the
	 * untyped Object parameters.
	 */
	public IAcad3DSolid AddExtrudedSolid(IAcadRegion parm1, double parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,9);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		Jvariant jvar = invoke_method(parms, 1558, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}
	
	/**
	 * Both arguments go as code 9, including the untyped parm2; most other Object parameters in
	 * this class use 12.
	 */
	public IAcad3DSolid AddExtrudedSolidAlongPath(IAcadRegion parm1, Object parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,9);
		parms[1] = new Jvariant(parm2,9);		
		Jvariant jvar = invoke_method(parms, 1559, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}	
	
	/**
	 * parm2 is a wrapper type and is sent as code 9. The int uses code 3.
	 */
	public IAcadLeader AddLeader(Object parm1, IAcadEntity parm2, int parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,9);		
		parms[2] = new Jvariant(parm3,3);		
		Jvariant jvar = invoke_method(parms, 1560, (short) 1);
		return new IAcadLeader(jvar.intVal());  
	}
	
	public IAcadMText AddMText(Object parm1, double parm2, String parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,8);		
		Jvariant jvar = invoke_method(parms, 1561, (short) 1);
		return new IAcadMText(jvar.intVal());  
	}
	
	public IAcadPoint AddPoint(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);		
		Jvariant jvar = invoke_method(parms, 1562, (short) 1);
		return new IAcadPoint(jvar.intVal());  
	}	

	public IAcadLWPolyline AddLightWeightPolyline(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);		
		Jvariant jvar = invoke_method(parms, 1563, (short) 1);
		return new IAcadLWPolyline(jvar.intVal());  
	}	
	
	public IAcadPolyline AddPolyline(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);		
		Jvariant jvar = invoke_method(parms, 1564, (short) 1);
		return new IAcadPolyline(jvar.intVal());  
	}	
	
	public IAcadRay AddRay(Object parm1, Object parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,12);		
		parms[1] = new Jvariant(parm2,12);		
		Jvariant jvar = invoke_method(parms, 1565, (short) 1);
		return new IAcadRay(jvar.intVal());  
	}	

	/**
	 * The reply is returned unwrapped as ObjectVal, unlike the typed Add methods around it.
	 */
	public Object AddRegion(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);		
		Jvariant jvar = invoke_method(parms, 1566, (short) 1);
		return jvar.ObjectVal();  
	}	

   	/**
   	 * The region is tagged 9, the axis arguments 12, and the angle 5.
   	 */
   	public IAcad3DSolid AddRevolvedSolid(IAcadRegion parm1, Object parm2, Object parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,9);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,12);
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1567, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}
	
	public IAcadShape AddShape(String parm1, Object parm2, double parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,8);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,5);
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1568, (short) 1);
		return new IAcadShape(jvar.intVal());  
	}
	
	public IAcadSolid AddSolid(Object parm1, Object parm2, Object parm3, Object parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,12);
		parms[3] = new Jvariant(parm4,12);		
		Jvariant jvar = invoke_method(parms, 1569, (short) 1);
		return new IAcadSolid(jvar.intVal());  
	}

   	public IAcad3DSolid AddSphere(Object parm1, double parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,12);		
		parms[1] = new Jvariant(parm2,5);		
		Jvariant jvar = invoke_method(parms, 1570, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}

	public IAcadSpline AddSpline(Object parm1, Object parm2, Object parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,12);
		Jvariant jvar = invoke_method(parms, 1571, (short) 1);
		return new IAcadSpline(jvar.intVal());  
	}

	public IAcadText AddText(String parm1, Object parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,8);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,5);
		Jvariant jvar = invoke_method(parms, 1572, (short) 1);
		return new IAcadText(jvar.intVal());  
	}

	public IAcadTolerance AddTolerance(String parm1, Object parm2, Object parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,8);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,12);		
		Jvariant jvar = invoke_method(parms, 1573, (short) 1);
		return new IAcadTolerance(jvar.intVal());  
	}

   	public IAcad3DSolid AddTorus(Object parm1, double parm2, double parm3)
	{
		Jvariant[] parms = new Jvariant[3];
		parms[0] = new Jvariant(parm1,12);		
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		Jvariant jvar = invoke_method(parms, 1574, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}
	
	public IAcadTrace AddTrace(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
		parms[0] = new Jvariant(parm1,12);		
		Jvariant jvar = invoke_method(parms, 1575, (short) 1);
		return new IAcadTrace(jvar.intVal());  
	}
	
	public IAcad3DSolid AddWedge(Object parm1, double parm2, double parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,5);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);		
		Jvariant jvar = invoke_method(parms, 1576, (short) 1);
		return new IAcad3DSolid(jvar.intVal());  
	}

	public IAcadXline AddXline(Object parm1, Object parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,12);		
		parms[1] = new Jvariant(parm2,12);		
		Jvariant jvar = invoke_method(parms, 1577, (short) 1);
		return new IAcadXline(jvar.intVal());  
	}	

	/**
	 * The full form of InsertBlock, with seven arguments sent under id 1578. parm7 is tagged 12
	 * like the other Object parameters.
	 */
	public IAcadBlockReference InsertBlock(Object parm1, String parm2, double parm3, double parm4, 
											double parm5, double parm6, Object parm7)
	{
		Jvariant[] parms = new Jvariant[7];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,8);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);		
		parms[4] = new Jvariant(parm5,5);		
		parms[5] = new Jvariant(parm6,5);		
		parms[6] = new Jvariant(parm7,12);		
		Jvariant jvar = invoke_method(parms, 1578, (short) 1);
		return new IAcadBlockReference(jvar.intVal());  
	}

	/**
	 * Still sends a seven-slot array under the same id. For example, a call with (pt, "A", 1, 1,
	 * 1, 0) fills slots 0 to 5 from the arguments, and slot 6 gets new Jvariant(10), which carries
	 * no caller value.
	 */
	public IAcadBlockReference InsertBlock(Object parm1, String parm2, double parm3, double parm4, 
                                            double parm5, double parm6)
    {
		Jvariant[] parms = new Jvariant[7];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,8);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);		
		parms[4] = new Jvariant(parm5,5);		
		parms[5] = new Jvariant(parm6,5);		
		// Built from the code alone, so the argument count and order match the longer overload.
		parms[6] = new Jvariant(10);		
		Jvariant jvar = invoke_method(parms, 1578, (short) 1);
		return new IAcadBlockReference(jvar.intVal());  
    }

	/**
	 * The boolean is tagged 11, as in Bind and AttachExternalReference.
	 */
	public IAcadHatch AddHatch(int parm1, String parm2, boolean parm3, Object parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,22);
		parms[1] = new Jvariant(parm2,8);		
		parms[2] = new Jvariant(parm3,11);		
		parms[3] = new Jvariant(parm4,12);				
		Jvariant jvar = invoke_method(parms, 1579, (short) 1);
		return new IAcadHatch(jvar.intVal());  
	}

	/**
	 * Sends four slots like the full form. The last slot is filled with new Jvariant(10) in place
	 * of parm4.
	 */
	public IAcadHatch AddHatch(int parm1, String parm2, boolean parm3)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,22);
		parms[1] = new Jvariant(parm2,8);		
		parms[2] = new Jvariant(parm3,11);		
		parms[3] = new Jvariant(10);				
		Jvariant jvar = invoke_method(parms, 1579, (short) 1);
		return new IAcadHatch(jvar.intVal());  
	}

	public IAcadRasterImage AddRaster(String parm1, Object parm2, double parm3, double parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,8);
		parms[1] = new Jvariant(parm2,12);		
		parms[2] = new Jvariant(parm3,5);		
		parms[3] = new Jvariant(parm4,5);				
		Jvariant jvar = invoke_method(parms, 1580, (short) 1);
		return new IAcadRasterImage(jvar.intVal());  
	}
	
	/**
	 * Sends the two Object arguments as code 12 and wraps the reply as IAcadLine.
	 */
	public IAcadLine AddLine(Object parm1, Object parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,12);
		parms[1] = new Jvariant(parm2,12);		
		Jvariant jvar = invoke_method(parms, 1581, (short) 1);
		return new IAcadLine(jvar.intVal());  
	}

	/**
	 * A boolean property read under id 1582; get_IsXRef follows the same pattern under 1584.
	 */
	public boolean get_IsLayout()
	{
		Jvariant[] parms = null;
		Jvariant jvar = invoke_method(parms,1582, (short) 2);
		return jvar.booleanVal();
	}

	/**
	 * Wraps the int reply in an IAcadLayout, creating a new wrapper on each call.
	 */
	public IAcadLayout get_Layout()
	{
		Jvariant[] parms = null;
		Jvariant jvar = invoke_method(parms,1583, (short) 2);
		return new IAcadLayout(jvar.intVal());
	}

	public boolean get_IsXRef()
	{
		Jvariant[] parms = null;
		Jvariant jvar = invoke_method(parms,1584, (short) 2);
		return jvar.booleanVal();
	}

	/**
	 * Sends eleven slots: the point, name, four doubles tagged 5, four ints tagged 3, and the
	 * trailing Object tagged 12.
	 */
	public IAcadMInsertBlock AddMInsertBlock(Object parm1, String parm2, double parm3, double parm4,
						double parm5, double parm6, int parm7, int parm8, int parm9, int parm10, Object parm11)
	{
		Jvariant[] parms = new Jvariant[11];
		parms[0] = new Jvariant(parm1,12);
        parms[1] = new Jvariant(parm2,8);
        parms[2] = new Jvariant(parm3,5);
        parms[3] = new Jvariant(parm4,5);
        parms[4] = new Jvariant(parm5,5);
        parms[5] = new Jvariant(parm6,5);
        parms[6] = new Jvariant(parm7,3);
        parms[7] = new Jvariant(parm8,3);
        parms[8] = new Jvariant(parm9,3);
        parms[9] = new Jvariant(parm10,3);
        parms[10] = new Jvariant(parm11,12);
		Jvariant jvar = invoke_method(parms,1585, (short) 1);
		return new IAcadMInsertBlock(jvar.intVal());
	}

	/**
	 * Sends the same eleven slots under id 1585. Slot 10 holds new Jvariant(10) because parm11 is
	 * omitted.
	 */
	public IAcadMInsertBlock AddMInsertBlock(Object parm1, String parm2, double parm3, double parm4,
						double parm5, double parm6, int parm7, int parm8, int parm9, int parm10)
	{
		Jvariant[] parms = new Jvariant[11];
		parms[0] = new Jvariant(parm1,12);
        parms[1] = new Jvariant(parm2,8);
        parms[2] = new Jvariant(parm3,5);
        parms[3] = new Jvariant(parm4,5);
        parms[4] = new Jvariant(parm5,5);
        parms[5] = new Jvariant(parm6,5);
        parms[6] = new Jvariant(parm7,3);
        parms[7] = new Jvariant(parm8,3);
        parms[8] = new Jvariant(parm9,3);
        parms[9] = new Jvariant(parm10,3);
        parms[10] = new Jvariant(10);
		Jvariant jvar = invoke_method(parms,1585, (short) 1);
		return new IAcadMInsertBlock(jvar.intVal());
	}

	/**
	 * Both arrays are sent as code 12 and the reply is wrapped in IAcadPolyfaceMesh.
	 */
	public IAcadPolyfaceMesh AddPolyfaceMesh(Object parm1, Object parm2)
	{
		Jvariant[] parms = new Jvariant[2];
		parms[0] = new Jvariant(parm1,12);
        parms[1] = new Jvariant(parm2,12);
		Jvariant jvar = invoke_method(parms,1586, (short) 1);
		return new IAcadPolyfaceMesh(jvar.intVal());
	}

	public IAcadMLine AddMLine(Object parm1)
	{
		Jvariant[] parms = new Jvariant[1];
        parms[0] = new Jvariant(parm1,12);
		Jvariant jvar = invoke_method(parms,1587, (short) 1);
		return new IAcadMLine(jvar.intVal());
	}

	/**
	 * Sends four Object arguments under id 1588, the highest id among the Add members.
	 */
	public IAcadDim3PointAngular AddDim3PointAngular(Object parm1, Object parm2, Object parm3, Object parm4)
	{
		Jvariant[] parms = new Jvariant[4];
		parms[0] = new Jvariant(parm1,12);
        parms[1] = new Jvariant(parm2,12);
        parms[2] = new Jvariant(parm3,12);
        parms[3] = new Jvariant(parm4,12);
		Jvariant jvar = invoke_method(parms,1588, (short) 1);
		return new IAcadDim3PointAngular(jvar.intVal());
	}

	/**
	 * Like get_Database, this wraps the reply in IAcadDatabase, but it reads id 1589.
	 */
	public IAcadDatabase get_XRefDatabase()
	{
		Jvariant[] parms = null;
		Jvariant jvar = invoke_method(parms,1589,(short) 2);
		return new IAcadDatabase(jvar.intVal());
	}

	/**
	 * Sends nine slots, with the boolean tagged 11 and the last Object tagged 12.
	 */
	public IAcadExternalReference AttachExternalReference(String parm1, String parm2, Object parm3, double parm4,
									double parm5, double parm6, double parm7, boolean parm8, Object parm9)
	{
		Jvariant[] parms = new Jvariant[9];
		parms[0] = new Jvariant(parm1,8);
        parms[1] = new Jvariant(parm2,8);
        parms[2] = new Jvariant(parm3,12);
        parms[3] = new Jvariant(parm4,5);
        parms[4] = new Jvariant(parm5,5);
        parms[5] = new Jvariant(parm6,5);
        parms[6] = new Jvariant(parm7,5);
        parms[7] = new Jvariant(parm8,11);
        parms[8] = new Jvariant(parm9,12);
		Jvariant jvar = invoke_method(parms,1590, (short) 1);
		return new IAcadExternalReference(jvar.intVal());
	}

	/**
	 * Matches the nine-slot call of the full form, with slot 8 filled by new Jvariant(10) instead
	 * of parm9.
	 */
	public IAcadExternalReference AttachExternalReference(String parm1, String parm2, Object parm3, double parm4,
										double parm5, double parm6, double parm7, boolean parm8)
	{
		Jvariant[] parms = new Jvariant[9];
		parms[0] = new Jvariant(parm1,8);
        parms[1] = new Jvariant(parm2,8);
        parms[2] = new Jvariant(parm3,12);
        parms[3] = new Jvariant(parm4,5);
        parms[4] = new Jvariant(parm5,5);
        parms[5] = new Jvariant(parm6,5);
        parms[6] = new Jvariant(parm7,5);
        parms[7] = new Jvariant(parm8,11);
        parms[8] = new Jvariant(10);
		Jvariant jvar = invoke_method(parms,1590, (short) 1);
		return new IAcadExternalReference(jvar.intVal());
	}

	/**
	 * Unload, Reload and Detach take no arguments. They differ only in their ids: 1591, 1592 and
	 * 1594.
	 */
	public void Unload()
	{
		invoke_method_void(null,1591, (short) 1);
	}

	public void Reload()
	{
		invoke_method_void(null,1592, (short) 1);
	}

	/**
	 * The single flag goes as code 11. The call uses id 1593, which lies between Reload and
	 * Detach.
	 */
	public void Bind(boolean parm1)
	{
		Jvariant[] parms = new Jvariant[1];
        parms[0] = new Jvariant(parm1,11);
		invoke_method_void(parms,1593, (short) 1);
	}

	public void Detach()
	{
		invoke_method_void(null,1594, (short) 1);
	}
}
