package acad;

/** 
 *  This class provides methods that implement the interface _DAcadApplicationEvents.
 */
public class _DAcadApplicationEventsAdapter implements _DAcadApplicationEvents{

    /**
     * When a system variable changes.
     */
	public void SysVarChanged(_DAcadApplicationEvents_SysVarChangedEvent event) {
	}

    /**
     * When a new drawing is created
     */
	public void NewDrawing(_DAcadApplicationEvents_NewDrawingEvent event) {
	}

    /**
     * When the application is activated.
     */
	public void AppActivate(_DAcadApplicationEvents_AppActivateEvent event) {
	}

    /**
     * When the application is deactivated.
     */
	public void AppDeactivate(_DAcadApplicationEvents_AppDeactivateEvent event) {
	}

    /**
     * When the window is moved or resized.
     */
	public void WindowMovedOrResized(_DAcadApplicationEvents_WindowMovedOrResizedEvent event) {
	}

    /**
     * When a modal command is entered
     */
	public void BeginModal(_DAcadApplicationEvents_BeginModalEvent event) {
	}

    /**
     * When a modal command is exited
     */
	public void EndModal(_DAcadApplicationEvents_EndModalEvent event) {
	}

    /**
     * When the UI is closed.
     */
	public void BeginQuit(_DAcadApplicationEvents_BeginQuitEvent event) {
	}

    /**
     * When a file is dropped on the UI.
     */
	public void BeginFileDrop(_DAcadApplicationEvents_BeginFileDropEvent event) {
	}

    /**
     * When an Arx is loaded.
     */
	public void ARXLoaded(_DAcadApplicationEvents_ARXLoadedEvent event) {
	}

    /**
     * When an Arx is unloaded.
     */
	public void ARXUnloaded(_DAcadApplicationEvents_ARXUnloadedEvent event) {
	}

    /**
     * When the plot command begins.
     */
	public void BeginPlot(_DAcadApplicationEvents_BeginPlotEvent event) {
	}

    /**
     * When the plot command ends.
     */
	public void EndPlot(_DAcadApplicationEvents_EndPlotEvent event) {
	}

    /**
     * When saving the drawing starts.
     */
	public void BeginSave(_DAcadApplicationEvents_BeginSaveEvent event) {
	}

    /**
     * When the save command ends.
     */
	public void EndSave(_DAcadApplicationEvents_EndSaveEvent event) {
	}

    /**
     * When opening a drawing starts.
     */
	public void BeginOpen(_DAcadApplicationEvents_BeginOpenEvent event) {
	}

    /**
     * When opening a drawing ends.
     */
	public void EndOpen(_DAcadApplicationEvents_EndOpenEvent event) {
	}
    /**
     * When a command is started.
     */
	public void BeginCommand(_DAcadApplicationEvents_BeginCommandEvent event) {
	}

    /**
     * When the execution of a command ends.
     */
	public void EndCommand(_DAcadApplicationEvents_EndCommandEvent event) {
	}


    /**
     * When a Lisp function is entered.
     */
	public void BeginLisp(_DAcadApplicationEvents_BeginLispEvent event) {
	}

    /**
     * When the execution of a Lisp function ends.
     */
	public void EndLisp(_DAcadApplicationEvents_EndLispEvent event) {	
	}

    /**
     * When the execution of a Lisp function is cancelled.
     */
	public void LispCancelled(_DAcadApplicationEvents_LispCancelledEvent event) {
	}

    /**
     * When the window changes state.
     */
	public void WindowChanged(_DAcadApplicationEvents_WindowChangedEvent event) {

	} 
 
}
