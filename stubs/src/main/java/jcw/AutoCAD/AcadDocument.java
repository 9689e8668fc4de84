// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadModelSpaceJCW;
import jcw.AutoCAD.jcw.IAcadUtilityJCW;

/**
 * A drawing kept in memory: the constructor fills its properties with new, empty collections and
 * settings, and the getters hand those same objects back; nothing reaches a running AutoCAD.
 */
public class AcadDocument extends DispatchStandIn
{
	private static int drawingCount = 0;

	/** A new, empty drawing: model space, layer "0", the "Model" layout and the INSBASE variable. */
	public AcadDocument()
	{
		synchronized (AcadDocument.class)
		{
			drawingCount++;
			setProperty("Name", "Drawing" + drawingCount + ".dwg");
		}
		AcadBlocks blocks = new AcadBlocks();
		IAcadModelSpaceJCW modelSpace = blocks.addModelSpace();
		setProperty("Blocks", blocks);
		setProperty("ModelSpace", modelSpace);
		AcadLayers layers = new AcadLayers();
		AcadLayouts layouts = new AcadLayouts();
		try
		{
			setProperty("ActiveLayer", layers.add("0"));
			layouts.add("Model");
		}
		catch (ComJniException e)
		{
			throw new IllegalStateException(e);
		}
		setProperty("Layers", layers);
		setProperty("Layouts", layouts);
		setProperty("Dictionaries", new AcadDictionaries());
		setProperty("DimStyles", new AcadDimStyles());
		setProperty("Linetypes", new AcadLineTypes());
		setProperty("RegisteredApplications", new AcadRegisteredApplications());
		setProperty("SelectionSets", new AcadSelectionSets());
		setProperty("PickfirstSelectionSet", new AcadSelectionSet());
		setProperty("Utility", new IAcadUtilityJCW());
		setProperty("Variable:INSBASE", new Variant(new SafeArray(new double[] { 0.0, 0.0, 0.0 }), false));
	}

	public static AcadDocument getAcadDocumentFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadDocument.class, AcadDocument::new);
	}

	public void add_DAcadDocumentEventsListener(_DAcadDocumentEvents listener) throws ComJniException
	{
		addListener(listener);
	}

	public void remove_DAcadDocumentEventsListener(_DAcadDocumentEvents listener) throws ComJniException
	{
		removeListener(listener);
	}

	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public int getHWND() throws ComJniException
	{
		return getInt("HWND");
	}

	public int getHeight() throws ComJniException
	{
		return getInt("Height");
	}

	public int getWidth() throws ComJniException
	{
		return getInt("Width");
	}

	public IAcadModelSpace getModelSpace() throws ComJniException
	{
		return (IAcadModelSpace)getProperty("ModelSpace");
	}

	public AcadBlocks getBlocks() throws ComJniException
	{
		return (AcadBlocks)getProperty("Blocks");
	}

	public AcadLayers getLayers() throws ComJniException
	{
		return (AcadLayers)getProperty("Layers");
	}

	public IAcadLayer getActiveLayer() throws ComJniException
	{
		return (IAcadLayer)getProperty("ActiveLayer");
	}

	public void setActiveLayer(IAcadLayer layer) throws ComJniException
	{
		setProperty("ActiveLayer", layer);
	}

	public AcadLayouts getLayouts() throws ComJniException
	{
		return (AcadLayouts)getProperty("Layouts");
	}

	public void setActiveLayout(AcadLayout layout) throws ComJniException
	{
		setProperty("ActiveLayout", layout);
	}

	public AcadDictionaries getDictionaries() throws ComJniException
	{
		return (AcadDictionaries)getProperty("Dictionaries");
	}

	public AcadDimStyles getDimStyles() throws ComJniException
	{
		return (AcadDimStyles)getProperty("DimStyles");
	}

	public void setActiveDimStyle(AcadDimStyle style) throws ComJniException
	{
		setProperty("ActiveDimStyle", style);
	}

	public AcadLineTypes getLinetypes() throws ComJniException
	{
		return (AcadLineTypes)getProperty("Linetypes");
	}

	public AcadRegisteredApplications getRegisteredApplications() throws ComJniException
	{
		return (AcadRegisteredApplications)getProperty("RegisteredApplications");
	}

	public AcadSelectionSets getSelectionSets() throws ComJniException
	{
		return (AcadSelectionSets)getProperty("SelectionSets");
	}

	public AcadSelectionSet getPickfirstSelectionSet() throws ComJniException
	{
		return (AcadSelectionSet)getProperty("PickfirstSelectionSet");
	}

	public IAcadUtility getUtility() throws ComJniException
	{
		return (IAcadUtility)getProperty("Utility");
	}

	public Variant getVariable(String name) throws ComJniException
	{
		return getVariant("Variable:" + name.toUpperCase());
	}

	public IDispatch handleToObject(String handle) throws ComJniException
	{
		DispatchStandIn object = findByProperty("Handle", handle);
		if (object == null)
		{
		throw new ComJniException("No object with handle " + handle);
		}
		return object;
	}

	public IDispatch objectIdToObject(int objectId) throws ComJniException
	{
		DispatchStandIn object = findByProperty("ObjectID", Integer.valueOf(objectId));
		if (object == null)
		{
		throw new ComJniException("No object with id " + objectId);
		}
		return object;
	}

	public void sendCommand(String command) throws ComJniException
	{
		// Nothing is sent: there is no CAD host to run the command. The last one is kept.
		setProperty("LastCommand", command);
	}

	public void startUndoMark() throws ComJniException
	{
		// No undo history is kept by the stand-in.
	}

	public void endUndoMark() throws ComJniException
	{
		// No undo history is kept by the stand-in.
	}

	public void regen(int which) throws ComJniException
	{
		// Nothing to regenerate: nothing is drawn.
	}

	/**
	 * AutoCAD's Save writes the drawing to its file; this stub always throws instead.
	 */
	public void save() throws ComJniException
	{
		throw new ComJniException("The drawing cannot be saved: there is no CAD host to write it");
	}

	public void close() throws ComJniException
	{
		removeObject();
	}

	/**
	 * The saveChanges argument is ignored here: the drawing is dropped unsaved, where AutoCAD's
	 * Close saves it first when asked to.
	 */
	public void close(Variant saveChanges) throws ComJniException
	{
		removeObject();
	}
}
