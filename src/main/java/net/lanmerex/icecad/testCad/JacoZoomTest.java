/*
 * Starts a visible AutoCAD instance through COM, wraps its active document and attaches a
 * CadDocListener. It then keeps its thread alive so the listener goes on receiving events.
 */
package net.lanmerex.icecad.testCad;

import com.inzoom.comjni.ComJniException;

import jcw.AutoCAD.AcadApplication;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.jcw.IAcadModelSpaceJCW;

public class JacoZoomTest implements Runnable {

	private AcadApplication acadApplication;
	private AcadDocument cadDoc;
	private IAcadModelSpaceJCW modelSpace;
	
	public void setup()
	{
		try 
		{
			acadApplication = new AcadApplication();
			acadApplication.setVisible(true);
			cadDoc = AcadDocument.getAcadDocumentFromComPtr(acadApplication.getActiveDocument().getAddRefPtr());
			cadDoc.add_DAcadDocumentEventsListener(new CadDocListener());
			
		} 
		catch (ComJniException e) 
		{
			e.printStackTrace();
		}	
	}
	
	@Override
	public void run() {
		setup();
		// Loops forever; an interrupt is only printed and the loop goes on, and the loop also runs
		// when setup failed.
		while(true)
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
