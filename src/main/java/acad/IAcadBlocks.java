package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * Wrapper for the block collection of a drawing. It keeps the object members with IDs 1024 to 1035
 * and 1141 from the entity wrappers, but has none of the entity members such as Layer or
 * TrueColor. It adds Item, Count and Add under IDs 0 to 2.
 */
public class IAcadBlocks extends Dispatch implements COMconstants {

	/**
	 * The fixed COM class identifier that the no-argument and two-int constructors pass to
	 * Dispatch.
	 */
	public static final String	clsid	= "{704EEA43-2E4F-4B19-95F7-6ED2A5AEED2D}";
	private static Logger		logger	= Logger.getLogger(IAcadBlocks.class);

	public IAcadBlocks() {
		super(clsid);
	}

	public IAcadBlocks(final String s) {
		super(s);
	}

	public IAcadBlocks(final int i) {
		super(i);
	}

	public IAcadBlocks(final Object obj) {
		super(obj);
	}

	/**
	 * Only clsid and i are passed to Dispatch.
	 */
	public IAcadBlocks(final int i, final int j) {
		super(clsid, i);
	}

	public IAcadBlocks(final String s, final int i, final int j) {
		super(s, i);
	}

	/**
	 * Waits on this object's monitor, then logs the resulting exception,
	 * wakes any waiting threads and returns 0.
	 */
	public int DoRelease() {
		try {
			wait();
			throw new Exception();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			logger.debug(ex.getMessage(), ex);
			synchronized (this) {
				notifyAll();
			}
			return 0;
		}
	}

	/**
	 * Returns the unique handle of this entity or object.   A variant of type
	 * BSTR that returns the unique handle of the AutoCAD ActiveX(R) object referenced.
	 * @return	The handle
	 */
	public String get_Handle() {
		return invoke_method(null, 1024, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * An object of type string that returns the object class name.
	 * @return the object name
	 */
	public String get_ObjectName() {
		return invoke_method(null, 1025, DISPATCH_PROPERTYGET).StringVal();
	}

	/**
	 * Retrieves xData for an AcadXRecord.	The GetXData method is inappropriate
	 * for ARX development and is provided for VB programmers only. Use the
	 * GetXRecordData method to retrieve extended data for an AcadXRecord
	 * object.
	 * 
	 * To use <em>GetXData</em> you need to pass three arguments. The first
	 * is a string specifying the registered application name.
	 * <code>dataType</code> and <code>data</code> are variants passed by
	 * reference to hold the <code>XData</code> values. The size of safe
	 * arrays used to store and return these values is determined when this
	 * method is called. <code>dataType</code> and <code>data</code> are
	 * both returned as two-dimensional arrays.
	 * 
	 * @param appName application name
	 * @param dataType data type retrieval array
	 * @param data data retrieval array
	 */
	public void GetXData(String appName, Object[] dataType, Object[] data) {
		invoke_method_void(new Jvariant[] {
				new Jvariant(appName, VT_BSTR),
				new Jvariant(dataType, VT_BYREF | VT_VARIANT),
				new Jvariant(data, VT_BYREF | VT_VARIANT) }, 1026, DISPATCH_METHOD);
	}

	/**
	 * Attaches xData to an AcadXRecord.	The SetXData method is inappropriate for ARX development and is provided only for VB programmers. To set xData for a AcadXRecord object, use SetXRecordData.
	 * 
	 * @param appName	The application name
	 * @param data	 The data
	 */
	public void SetXData(Object appName, Object data) {
		invoke_method_void(new Jvariant[] { new Jvariant(appName, VT_VARIANT),
				new Jvariant(data, VT_VARIANT) }, 1027, DISPATCH_METHOD);
	}

	/**
	 * Deletes an AutoCAD ActiveX(R) object.
	 */
	public void Delete() {
		invoke_method_void(null, 1028, DISPATCH_METHOD);
	}

	/**
	 * An unsigned long that returns the object's unique identifier.
	 * @return the object id
	 */
	public int get_ObjectID() {
		return invoke_method(null, 1029, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Returns the root of the active AutoCAD Application object model.
	 * @return the application
	 */
	public Object get_Application() {
		return invoke_method(null, 1030, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * Returns the database containing the object.
	 * @return the database.
	 */
	public IAcadDatabase get_Database() {
		return new IAcadDatabase(invoke_method(null, 1031, DISPATCH_PROPERTYGET)
				.intVal());
	}

	/**
	 * Returns a value indicating whether an object has an extension dictionary.
	 * @return	yes or no
	 */
	public boolean get_HasExtensionDictionary() {
		return invoke_method(null, 1032, DISPATCH_PROPERTYGET).booleanVal();
	}

	/**
	 * @return the extension dictionary
	 */
	public IAcadDictionary GetExtensionDictionary() {
		return new IAcadDictionary(invoke_method(null, 1033, DISPATCH_METHOD)
				.intVal());
	}

	/**
	 * @return	the owner id
	 */
	public int get_OwnerID() {
		return invoke_method(null, 1034, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * @return	the document
	 */
	public Object get_Document() {
		return invoke_method(null, 1035, DISPATCH_PROPERTYGET).ObjectVal();
	}

	/**
	 * Erases the object.
	 */
	public void Erase() {
		invoke_method_void(null, 1141, DISPATCH_METHOD);
	}

	/**
	 * Returns a block of the collection.
	 * @param obj 								index or name of the block
	 * @return 	a block
	 */
	public IAcadBlock Item(Object obj) {
		// Sending obj as VT_VARIANT lets the same method accept either an index or a block name.
		// ID 0 is the COM default member.
		Jvariant[] ajvarg = new Jvariant[]{ new Jvariant(obj, VT_VARIANT) };
		// Each call wraps the result in a new IAcadBlock, so fetching the same block twice yields
		// two distinct Java objects.
		return new IAcadBlock(invoke_method(ajvarg, 0, DISPATCH_METHOD).intVal());
	}

	/**
	 * A long that returns the number of objects in an object's collection.
	 * @return	the count
	 */
	public int get_Count() {
		// Read-only count under ID 1. There is no DISPATCH_PROPERTYPUT for it.
		return invoke_method(null, 1, DISPATCH_PROPERTYGET).intVal();
	}

	/**
	 * Adds a block to the Blocks collection in a drawing database. This block can be referenced repeatedly within the current drawing.	 
	 * @param obj1		Insertion point
	 * @param s			block name
	 * @return block 
	 */
	public IAcadBlock Add(Object obj1, String s) {
		// The insertion point must come first and the name second, because the call takes
		// arguments by position.
		Jvariant[] aJvarg = {
							 	new Jvariant(obj1, VT_VARIANT),
								new Jvariant(s, VT_BSTR)
		};
		return new IAcadBlock(invoke_method(aJvarg, 2, DISPATCH_METHOD).intVal());
	}
}
