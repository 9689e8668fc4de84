/*
 * Exposes a drawing document object from a COM automation server to Java. Each method forwards to
 * the inherited invoke_method or invoke_method_void with a fixed dispatch id and an invoke flag: 2
 * reads a property, 4 writes one and 1 calls a method, following the IDispatch conventions. Getter
 * and setter pairs share one id, so changing one id means changing its partner too. Members that
 * return another interface pass the result's intVal() to that type's pointer constructor, so each
 * call yields a fresh Java wrapper. Overloads with fewer parameters reuse the same id and pad the
 * argument array with Jvariant(10).
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * acad.IAcadDocument Class Wrapper
 * 
 */
public class IAcadDocument extends Dispatch implements COMconstants {
	/**
	 * Passed to Dispatch by the no-argument constructor and the (int, int) constructor; the ProgID
	 * constructors do not use it.
	 */
	public final static String clsid = "{3C391D99-2886-4E1A-9855-EE30C9FC5B8A}";

	/**
	 * Shared by every instance; only DoRelease writes to it, at debug level.
	 */
	private static Logger logger = Logger.getLogger(IAcadDocument.class);
	
	public IAcadDocument() {
		super(clsid);
	}
	
	public IAcadDocument(String ProgID)	{
		super(ProgID);
	}

	/**
	 * Wraps an existing dispatch pointer; every getter that returns an interface builds its result
	 * through a constructor of this form.
	 */
	public IAcadDocument(int DispatchPtr) {
		super(DispatchPtr);
	}
	
	public IAcadDocument(Object o) {
		super(o);
	}
	
	/**
	 * The second int is ignored; only insts reaches Dispatch, together with clsid.
	 */
	public IAcadDocument(int insts, int i) {
		super(clsid, insts);
	}
	
	/**
	 * As above, i is ignored and only ProgID and insts are passed on.
	 */
	public IAcadDocument(String ProgID, int insts, int i) {
		super(ProgID, insts);
	}
	
	/**
	 * Both the wait() call and the explicit throw lead into the catch block, which prints and
	 * debug-logs the exception and wakes threads waiting on this object's monitor; the result is 0
	 * on every return.
	 */
	public int DoRelease() {
		try {
			wait();
			throw new Exception();
		} catch(Exception e) {
			e.printStackTrace();
			logger.debug(e.getMessage(), e);			
			// notifyAll requires holding this object's monitor, so the lock is taken here
			// explicitly.
			synchronized (this) {
				notifyAll();
			}
		}
		return 0;
	}
	public IAcadModelSpace get_ModelSpace() {
		// Flag 2 reads the property; the variant's intVal() is the dispatch pointer handed to the
		// IAcadModelSpace constructor.
		return new IAcadModelSpace(this.invoke_method(null, 1, (short) 2).intVal());
	}


	public IAcadPaperSpace get_PaperSpace() {
		return new IAcadPaperSpace(this.invoke_method(null, 2, (short) 2).intVal());
	}


	public IAcadBlocks get_Blocks() {
		return new IAcadBlocks(this.invoke_method(null, 3, (short) 2).intVal());
	}


	/**
	 * Objects and Owner go as generic variants (type 12); NewOwnerIds is tagged 16396, a
	 * by-reference variant in COM variant codes. The result comes back untyped through
	 * ObjectVal().
	 */
	public Object CopyObjects(Object Objects, Object Owner, Object[] NewOwnerIds) {
		return this.invoke_method(new Jvariant[] {
			new Jvariant(Objects, 12),
			new Jvariant(Owner, 12),
			new Jvariant(NewOwnerIds, 16396)
			}, 4, (short) 1).ObjectVal();
	}
	/**
	 * Same dispatch id 4; the NewOwnerIds slot is filled with Jvariant(10), so three arguments are
	 * still sent.
	 */
	public Object CopyObjects(Object Objects, Object Owner) {
		return this.invoke_method(new Jvariant[] {
			new Jvariant(Objects, 12),
			new Jvariant(Owner, 12),
			new Jvariant(10)
			}, 4, (short) 1).ObjectVal();
	}
	/**
	 * Both the Owner and NewOwnerIds slots are filled with Jvariant(10).
	 */
	public Object CopyObjects(Object Objects) {
		return this.invoke_method(new Jvariant[] {
			new Jvariant(Objects, 12),
			new Jvariant(10),
			new Jvariant(10)
			}, 4, (short) 1).ObjectVal();
	}

	public IAcadGroups get_Groups() {
		return new IAcadGroups(this.invoke_method(null, 5, (short) 2).intVal());
	}


	public IAcadDimStyles get_DimStyles() {
		return new IAcadDimStyles(this.invoke_method(null, 6, (short) 2).intVal());
	}


	public IAcadLayers get_Layers() {
		return new IAcadLayers(this.invoke_method(null, 7, (short) 2).intVal());
	}


	public IAcadLineTypes get_Linetypes() {
		return new IAcadLineTypes(this.invoke_method(null, 8, (short) 2).intVal());
	}


	public IAcadDictionaries get_Dictionaries() {
		return new IAcadDictionaries(this.invoke_method(null, 9, (short) 2).intVal());
	}


	public IAcadRegisteredApplications get_RegisteredApplications() {
		return new IAcadRegisteredApplications(this.invoke_method(null, 10, (short) 2).intVal());
	}


	public IAcadTextStyles get_TextStyles() {
		return new IAcadTextStyles(this.invoke_method(null, 11, (short) 2).intVal());
	}


	public IAcadUCSs get_UserCoordinateSystems() {
		return new IAcadUCSs(this.invoke_method(null, 12, (short) 2).intVal());
	}


	public IAcadViews get_Views() {
		return new IAcadViews(this.invoke_method(null, 13, (short) 2).intVal());
	}


	public IAcadViewports get_Viewports() {
		return new IAcadViewports(this.invoke_method(null, 14, (short) 2).intVal());
	}


	/**
	 * The getter reads id 15 with flag 2 and set_ElevationModelSpace writes the same id with flag
	 * 4, sending the value as variant type 5, a double.
	 */
	public double get_ElevationModelSpace() {
		return this.invoke_method(null, 15, (short) 2).doubleVal();
	}
	public void set_ElevationModelSpace(double ElevationModelSpace) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ElevationModelSpace, 5)
			}, 15, (short) 4);
	}


	public double get_ElevationPaperSpace() {
		return this.invoke_method(null, 16, (short) 2).doubleVal();
	}
	public void set_ElevationPaperSpace(double ElevationPaperSpace) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ElevationPaperSpace, 5)
			}, 16, (short) 4);
	}


	/**
	 * Limits come back as an untyped Object. set_Limits passes any Object through as a generic
	 * variant, so the wrapper does not check its shape.
	 */
	public Object get_Limits() {
		return this.invoke_method(null, 17, (short) 2).ObjectVal();
	}
	public void set_Limits(Object Limits) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(Limits, 12)
			}, 17, (short) 4);
	}


	/**
	 * The handle string is sent as type 8 with method flag 1, and the found object is returned
	 * untyped.
	 */
	public Object HandleToObject(String Handle) {
		return this.invoke_method(new Jvariant[] {
			new Jvariant(Handle, 8)
			}, 18, (short) 1).ObjectVal();
	}


	/**
	 * ObjectID is sent as type 3, a 4-byte integer.
	 */
	public Object ObjectIdToObject(int ObjectID) {
		return this.invoke_method(new Jvariant[] {
			new Jvariant(ObjectID, 3)
			}, 19, (short) 1).ObjectVal();
	}


	public IAcadLayouts get_Layouts() {
		return new IAcadLayouts(this.invoke_method(null, 20, (short) 2).intVal());
	}


	public IAcadPlotConfigurations get_PlotConfigurations() {
		return new IAcadPlotConfigurations(this.invoke_method(null, 21, (short) 2).intVal());
	}


	public IAcadDatabasePreferences get_Preferences() {
		return new IAcadDatabasePreferences(this.invoke_method(null, 22, (short) 2).intVal());
	}


	/**
	 * FileDependencies and SummaryInfo use ids 70 and 71, out of sequence with their neighbours,
	 * so an id cannot be inferred from a member's position.
	 */
	public IAcadFileDependencies get_FileDependencies() {
		return new IAcadFileDependencies(this.invoke_method(null, 70, (short) 2).intVal());
	}


	public IAcadSummaryInfo get_SummaryInfo() {
		return new IAcadSummaryInfo(this.invoke_method(null, 71, (short) 2).intVal());
	}


	public IAcadPlot get_Plot() {
		return new IAcadPlot(this.invoke_method(null, 23, (short) 2).intVal());
	}


	public IAcadLayer get_ActiveLayer() {
		return new IAcadLayer(this.invoke_method(null, 24, (short) 2).intVal());
	}
	/**
	 * Passes the wrapper itself as type 9, a dispatch interface. Each get_ActiveLayer call builds
	 * a new IAcadLayer, so two reads give distinct Java objects.
	 */
	public void set_ActiveLayer(IAcadLayer ActiveLayer) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActiveLayer, 9)
			}, 24, (short) 4);
	}


	public IAcadLineType get_ActiveLinetype() {
		return new IAcadLineType(this.invoke_method(null, 25, (short) 2).intVal());
	}
	public void set_ActiveLinetype(IAcadLineType ActiveLinetype) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActiveLinetype, 9)
			}, 25, (short) 4);
	}


	public IAcadDimStyle get_ActiveDimStyle() {
		return new IAcadDimStyle(this.invoke_method(null, 26, (short) 2).intVal());
	}
	public void set_ActiveDimStyle(IAcadDimStyle ActiveDimStyle) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActiveDimStyle, 9)
			}, 26, (short) 4);
	}


	public IAcadTextStyle get_ActiveTextStyle() {
		return new IAcadTextStyle(this.invoke_method(null, 27, (short) 2).intVal());
	}
	public void set_ActiveTextStyle(IAcadTextStyle ActiveTextStyle) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActiveTextStyle, 9)
			}, 27, (short) 4);
	}


	public IAcadUCS get_ActiveUCS() {
		return new IAcadUCS(this.invoke_method(null, 28, (short) 2).intVal());
	}
	public void set_ActiveUCS(IAcadUCS ActiveUCS) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActiveUCS, 9)
			}, 28, (short) 4);
	}


	public IAcadViewport get_ActiveViewport() {
		return new IAcadViewport(this.invoke_method(null, 29, (short) 2).intVal());
	}
	public void set_ActiveViewport(IAcadViewport ActiveViewport) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActiveViewport, 9)
			}, 29, (short) 4);
	}


	public IAcadPViewport get_ActivePViewport() {
		return new IAcadPViewport(this.invoke_method(null, 30, (short) 2).intVal());
	}
	public void set_ActivePViewport(IAcadPViewport ActivePViewport) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActivePViewport, 9)
			}, 30, (short) 4);
	}


	/**
	 * The active space is an int sent and received as type 3; the wrapper does not check the
	 * value.
	 */
	public int get_ActiveSpace() {
		return this.invoke_method(null, 31, (short) 2).intVal();
	}
	public void set_ActiveSpace(int ActiveSpace) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ActiveSpace, 3)
			}, 31, (short) 4);
	}


	public IAcadSelectionSets get_SelectionSets() {
		return new IAcadSelectionSets(this.invoke_method(null, 32, (short) 2).intVal());
	}


	public IAcadSelectionSet get_ActiveSelectionSet() {
		return new IAcadSelectionSet(this.invoke_method(null, 33, (short) 2).intVal());
	}


	/**
	 * Each string property is a separate round trip to the server, read through StringVal().
	 */
	public String get_FullName() {
		return this.invoke_method(null, 34, (short) 2).StringVal();
	}


	public String get_Name() {
		return this.invoke_method(null, 35, (short) 2).StringVal();
	}


	public String get_Path() {
		return this.invoke_method(null, 36, (short) 2).StringVal();
	}


	/**
	 * Boolean properties are written as type 11 and read through booleanVal().
	 */
	public boolean get_ObjectSnapMode() {
		return this.invoke_method(null, 37, (short) 2).booleanVal();
	}
	public void set_ObjectSnapMode(boolean ObjectSnapMode) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(ObjectSnapMode, 11)
			}, 37, (short) 4);
	}


	/**
	 * The read-only and saved states have getters only; nothing in this class writes ids 38 or 39.
	 */
	public boolean get_ReadOnly() {
		return this.invoke_method(null, 38, (short) 2).booleanVal();
	}


	public boolean get_Saved() {
		return this.invoke_method(null, 39, (short) 2).booleanVal();
	}


	public boolean get_MSpace() {
		return this.invoke_method(null, 40, (short) 2).booleanVal();
	}
	public void set_MSpace(boolean MSpace) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(MSpace, 11)
			}, 40, (short) 4);
	}


	public IAcadUtility get_Utility() {
		return new IAcadUtility(this.invoke_method(null, 41, (short) 2).intVal());
	}


	/**
	 * Wraps the pointer returned by id 42 in a new IAcadDocument; readOnly is passed through as a
	 * generic variant without conversion.
	 */
	public IAcadDocument Open(String FileName, Object readOnly) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
		new Jvariant(FileName, 8),
			new Jvariant(readOnly, 12)
			}, 42, (short) 1).intVal());
	}
	/**
	 * The one-argument form pads the readOnly slot with Jvariant(10).
	 */
	public IAcadDocument Open(String FileName) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
		new Jvariant(FileName, 8),
			new Jvariant(10)
			}, 42, (short) 1).intVal());
	}


	/**
	 * Fix is sent as a type-11 boolean, and the call returns nothing.
	 */
	public void AuditInfo(boolean Fix) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(Fix, 11)
			}, 43, (short) 1);
	}


	/**
	 * Filename goes as a string, InsertionPoint as a generic variant and ScaleFactor as a double
	 * (type 5); the imported result comes back untyped.
	 */
	public Object Import(String Filename, Object InsertionPoint, double ScaleFactor) {
		return this.invoke_method(new Jvariant[] {
			new Jvariant(Filename, 8),
			new Jvariant(InsertionPoint, 12),
			new Jvariant(ScaleFactor, 5)
			}, 44, (short) 1).ObjectVal();
	}


	/**
	 * The selection set is sent as a dispatch interface (type 9), the same way Wblock sends it; no
	 * result is returned.
	 */
	public void Export(String Filename, String Extension, IAcadSelectionSet SelectionSet) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(Filename, 8),
			new Jvariant(Extension, 8),
			new Jvariant(SelectionSet, 9)
			}, 45, (short) 1);
	}


	/**
	 * Like Open, builds a new document wrapper from the pointer that the server returns.
	 */
	public IAcadDocument New(String TemplateName) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
			new Jvariant(TemplateName, 8)
			}, 46, (short) 1).intVal());
	}


	public void Save() {
		this.invoke_method_void(null, 47, (short) 1);
	}


	/**
	 * SaveAsType and SecurityParams are generic variants. The shorter overloads keep id 48 and
	 * fill the trailing slots with Jvariant(10).
	 */
	public void SaveAs(String FullFileName, Object SaveAsType, Object SecurityParams) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(FullFileName, 8),
			new Jvariant(SaveAsType, 12),
			new Jvariant(SecurityParams, 12)
			}, 48, (short) 1);
	}
	public void SaveAs(String FullFileName, Object SaveAsType) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(FullFileName, 8),
			new Jvariant(SaveAsType, 12),
			new Jvariant(10)
			}, 48, (short) 1);
	}
	public void SaveAs(String FullFileName) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(FullFileName, 8),
			new Jvariant(10),
			new Jvariant(10)
			}, 48, (short) 1);
	}


	public void Wblock(String FileName, IAcadSelectionSet SelectionSet) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(FileName, 8),
			new Jvariant(SelectionSet, 9)
			}, 49, (short) 1);
	}


	public void PurgeAll() {
		this.invoke_method_void(null, 50, (short) 1);
	}


	/**
	 * The value comes back untyped from ObjectVal(), so callers cast it to whatever type the named
	 * variable holds.
	 */
	public Object GetVariable(String bstrName) {
		return this.invoke_method(new Jvariant[] {
			new Jvariant(bstrName, 8)
			}, 51, (short) 1).ObjectVal();
	}


	public void SetVariable(String bstrName, Object varValue) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(bstrName, 8),
			new Jvariant(varValue, 12)
			}, 52, (short) 1);
	}


	public void LoadShapeFile(String Filename) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(Filename, 8)
			}, 53, (short) 1);
	}


	/**
	 * WhichViewports is sent as a type-3 integer code.
	 */
	public void Regen(int WhichViewports) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(WhichViewports, 3)
			}, 54, (short) 1);
	}


	/**
	 * The pickfirst and active selection sets both use the IAcadSelectionSet wrapper, but under
	 * different ids (55 and 33).
	 */
	public IAcadSelectionSet get_PickfirstSelectionSet() {
		return new IAcadSelectionSet(this.invoke_method(null, 55, (short) 2).intVal());
	}


	public boolean get_Active() {
		return this.invoke_method(null, 56, (short) 2).booleanVal();
	}


	public void Activate() {
		this.invoke_method_void(null, 57, (short) 1);
	}


	/**
	 * Both arguments are generic variants. The shorter overloads fill slots from the right with
	 * Jvariant(10), so SaveChanges can be given without FileName but not the other way round.
	 */
	public void Close(Object SaveChanges, Object FileName) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(SaveChanges, 12),
			new Jvariant(FileName, 12)
			}, 58, (short) 1);
	}
	public void Close(Object SaveChanges) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(SaveChanges, 12),
			new Jvariant(10)
			}, 58, (short) 1);
	}
	public void Close() {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(10),
			new Jvariant(10)
			}, 58, (short) 1);
	}


	/**
	 * Pairs with get_WindowState through id 59 even though the setter comes first; the state
	 * travels as type 3.
	 */
	public void set_WindowState(int windowstate) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(windowstate, 3)
			}, 59, (short) 4);
	}


	public int get_WindowState() {
		return this.invoke_method(null, 59, (short) 2).intVal();
	}


	/**
	 * Width and height are written as type 22, unlike the type 3 used by the other int setters,
	 * yet they are read back through intVal().
	 */
	public void set_Width(int newwidth) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(newwidth, 22)
			}, 60, (short) 4);
	}


	public int get_Width() {
		return this.invoke_method(null, 60, (short) 2).intVal();
	}


	public void set_Height(int newheight) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(newheight, 22)
			}, 61, (short) 4);
	}


	public int get_Height() {
		return this.invoke_method(null, 61, (short) 2).intVal();
	}


	/**
	 * Sets the layout by passing the wrapper itself as a dispatch argument (type 9) to id 62.
	 */
	public void set_ActiveLayout(IAcadLayout rhs) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(rhs, 9)
			}, 62, (short) 4);
	}


	public IAcadLayout get_ActiveLayout() {
		return new IAcadLayout(this.invoke_method(null, 62, (short) 2).intVal());
	}


	/**
	 * The command text is sent as a string argument, and nothing is returned.
	 */
	public void SendCommand(String bstrCommand) {
		this.invoke_method_void(new Jvariant[] {
			new Jvariant(bstrCommand, 8)
			}, 63, (short) 1);
	}


	/**
	 * The window handle is returned as a plain int.
	 */
	public int get_HWND() {
		return this.invoke_method(null, 64, (short) 2).intVal();
	}


	public String get_WindowTitle() {
		return this.invoke_method(null, 65, (short) 2).StringVal();
	}


	public IAcadApplication get_Application() {
		return new IAcadApplication(this.invoke_method(null, 66, (short) 2).intVal());
	}


	public IAcadDatabase get_Database() {
		return new IAcadDatabase(this.invoke_method(null, 67, (short) 2).intVal());
	}


	/**
	 * StartUndoMark and EndUndoMark are independent calls with ids 68 and 69; the wrapper keeps no
	 * state linking them, so pairing them is up to the caller.
	 */
	public void StartUndoMark() {
		this.invoke_method_void(null, 68, (short) 1);
	}


	public void EndUndoMark() {
		this.invoke_method_void(null, 69, (short) 1);
	}


}
