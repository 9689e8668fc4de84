// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.Variant;

public class AcadApplication extends DispatchStandIn
{
	/** The class id under which the running application is found (see ComLib.getActiveObject). */
	public static final String ClassID = "AutoCAD.Application";

	/** A new application with one empty drawing, registered as the running one. */
	public AcadApplication()
	{
		AcadDocuments documents = new AcadDocuments();
		try
		{
			documents.add();
		}
		catch (ComJniException e)
		{
			throw new IllegalStateException(e);
		}
		setProperty("Documents", documents);
		setProperty("MenuGroups", new AcadMenuGroups());
		registerActive(ClassID);
	}

	public static AcadApplication getAcadApplicationFromUnknown(IDispatch unknown) throws ComJniException
	{
		return fromPointer(unknown.getPtr(), AcadApplication.class, AcadApplication::new);
	}

	public void add_DAcadApplicationEventsListener(_DAcadApplicationEvents listener) throws ComJniException
	{
		addListener(listener);
	}

	public AcadDocuments getDocuments() throws ComJniException
	{
		return (AcadDocuments)getProperty("Documents");
	}

	public AcadDocument getActiveDocument() throws ComJniException
	{
		AcadDocuments documents = getDocuments();
		return documents.getCount() == 0 ? null : documents.item(new Variant(documents.getCount() - 1));
	}

	public AcadMenuGroups getMenuGroups() throws ComJniException
	{
		return (AcadMenuGroups)getProperty("MenuGroups");
	}

	public String getCaption() throws ComJniException
	{
		return getString("Caption");
	}

	public String getVersion() throws ComJniException
	{
		return getString("Version");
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

	public int getWindowLeft() throws ComJniException
	{
		return getInt("WindowLeft");
	}

	public int getWindowTop() throws ComJniException
	{
		return getInt("WindowTop");
	}

	public void setVisible(boolean visible) throws ComJniException
	{
		setProperty("Visible", visible);
	}

	public void quit() throws ComJniException
	{
		removeObject();
	}
}
