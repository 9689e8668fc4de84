/*
 * Builds one main panel per worksheet and tracks which panel belongs to the selected tab. Each
 * panel is created by reflection from the class its worksheet names. The frame is registered as
 * the worksheet's listener and supplies each panel's right-click menu. The current panel starts as
 * the first one built, and tab changes move it to the panel whose worksheet mode title matches the
 * tab title.
 */
package net.lanmerex.icelib.report.worksheet.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.ui.sorting.SortSelectionFrame;

public class ICEWorksheetTabController implements ChangeListener{

	private Vector<IceWorksheet> worksheets = null;
	private Vector<IceWorksheetPanelInterface> mainWSPanels = null;
	
	private IceWorksheetFrame mainWSFrame = null;
	
	private IceWorksheetPanelInterface currentWSPanel = null;
	
	public ICEWorksheetTabController(IceWorksheetFrame mainWSFrame, IceWorksheet ...worksheets){
		this.mainWSFrame = mainWSFrame;
		initWorksheetsAndPanels(worksheets);
	}
	
	private void initWorksheetsAndPanels(IceWorksheet ...worksheets){
		this.worksheets = new Vector<IceWorksheet>();
		this.mainWSPanels = new Vector<IceWorksheetPanelInterface>();
		for(IceWorksheet ws: worksheets){
			this.worksheets.add(ws);
			ws.addWorksheetListener(mainWSFrame);
			Class<? extends IceWorksheetPanelInterface> mainWSPanelClass = ws.getWorksheetMainPanelClass();
			IceWorksheetPanelInterface iwpi = null;
			// getConstructor finds only a public constructor with exactly these two parameter
			// types, in this order.
			Class[] constructorTypes = new Class[]{IceWorksheet.class, IceWorksheetFrame.class};
			Object[] constructorArguments = new Object[]{ws, mainWSFrame};
			try {
				iwpi = mainWSPanelClass.getConstructor(constructorTypes).newInstance(constructorArguments);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// If reflection fails, the trace is printed and the worksheet stays in worksheets with
			// no panel, so mainWSPanels can be shorter than worksheets and stop matching it by
			// index.
			if(iwpi != null){
				mainWSPanels.add(iwpi);
				iwpi.setRightClickMenu(mainWSFrame.buildRightClickMenu());
				// The first panel built, in argument order, is current until the first tab change.
				if(currentWSPanel == null)
					currentWSPanel = iwpi;
			}
		}
	}
	

	
	@Override
	public void stateChanged(ChangeEvent event) {
		// Panels are matched by title; the first match wins, and if none matches the current panel
		// stays the same.
		if(event.getSource() instanceof JTabbedPane){
			JTabbedPane pane = (JTabbedPane)event.getSource();
			String title = pane.getTitleAt(pane.getSelectedIndex());
			for(IceWorksheetPanelInterface iwpi: mainWSPanels){
				if(iwpi.getWorksheet().getWorksheetMode().getTitle().equals(title)){
					currentWSPanel = iwpi;
					// The return value is unused. The cast fails unless the new current panel's
					// table model is an IceWorksheetTableModel.
					SortSelectionFrame.getInstance((IceWorksheetTableModel)currentWSPanel.getTable().getModel());
					break;
				}
			}
		}
	}

	public IceWorksheetPanelInterface getCurrentWSPanel(){
		return currentWSPanel;
	}
	
	public Vector<IceWorksheetPanelInterface> getMainWorksheetPanels(){
		return mainWSPanels;
	}
	
	public boolean hasMoreThanOneMainPanels(){
		return mainWSPanels.size() > 1;
	}
	
	public void destroy(){
		// Only the panels are destroyed here, not the worksheets or the frame.
		for(IceWorksheetPanelInterface iwpi: mainWSPanels)
			iwpi.destroy();
	}
}
