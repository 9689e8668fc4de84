/*
 * Declares a listener contract for application events, with one void handler per event and its own
 * event type for each. String constants name each event as the interface name, the event name and
 * a ".V" suffix. An implementing class must supply all 23 handlers, because none of them has a
 * body.
 */
package acad;

import java.util.EventListener;

/**
 * Extending EventListener lets implementations be held wherever that marker type is expected.
 */
public interface _DAcadApplicationEvents extends EventListener
{
	/**
	 * Interface fields are implicitly public, static and final, so these strings are constants
	 * shared by every implementer.
	 */
	String event_package = "acad";
	String id_1 = "_DAcadApplicationEvents.SysVarChanged.V";
	String id_2 = "_DAcadApplicationEvents.NewDrawing.V";
	String id_3 = "_DAcadApplicationEvents.AppActivate.V";
	String id_4 = "_DAcadApplicationEvents.AppDeactivate.V";
	String id_5 = "_DAcadApplicationEvents.WindowMovedOrResized.V";
	String id_6 = "_DAcadApplicationEvents.BeginModal.V";
	String id_7 = "_DAcadApplicationEvents.EndModal.V";
	String id_8 = "_DAcadApplicationEvents.BeginQuit.V";
	String id_a = "_DAcadApplicationEvents.BeginFileDrop.V";
	String id_b = "_DAcadApplicationEvents.ARXLoaded.V";
	String id_c = "_DAcadApplicationEvents.ARXUnloaded.V";
	String id_d = "_DAcadApplicationEvents.BeginPlot.V";
	String id_e = "_DAcadApplicationEvents.EndPlot.V";
	/**
	 * The constants follow the handler order, not the order of their suffixes, so id_13 to id_16
	 * come before id_11 and id_12.
	 */
	String id_13 = "_DAcadApplicationEvents.BeginSave.V";
	String id_14 = "_DAcadApplicationEvents.EndSave.V";
	String id_15 = "_DAcadApplicationEvents.BeginOpen.V";
	String id_16 = "_DAcadApplicationEvents.EndOpen.V";
	String id_11 = "_DAcadApplicationEvents.BeginCommand.V";
	String id_12 = "_DAcadApplicationEvents.EndCommand.V";
	String id_f = "_DAcadApplicationEvents.BeginLisp.V";
	String id_10 = "_DAcadApplicationEvents.EndLisp.V";
	String id_18 = "_DAcadApplicationEvents.LispCancelled.V";
	String id_19 = "_DAcadApplicationEvents.WindowChanged.V";


	// Event handlers
	public void SysVarChanged(_DAcadApplicationEvents_SysVarChangedEvent e);
	/**
	 * Each handler takes its own event class rather than a shared one, so an implementation writes
	 * each method against that event's type.
	 */
	public void NewDrawing(_DAcadApplicationEvents_NewDrawingEvent e);
	public void AppActivate(_DAcadApplicationEvents_AppActivateEvent e);
	public void AppDeactivate(_DAcadApplicationEvents_AppDeactivateEvent e);
	public void WindowMovedOrResized(_DAcadApplicationEvents_WindowMovedOrResizedEvent e);
	public void BeginModal(_DAcadApplicationEvents_BeginModalEvent e);
	public void EndModal(_DAcadApplicationEvents_EndModalEvent e);
	public void BeginQuit(_DAcadApplicationEvents_BeginQuitEvent e);
	public void BeginFileDrop(_DAcadApplicationEvents_BeginFileDropEvent e);
	public void ARXLoaded(_DAcadApplicationEvents_ARXLoadedEvent e);
	public void ARXUnloaded(_DAcadApplicationEvents_ARXUnloadedEvent e);
	public void BeginPlot(_DAcadApplicationEvents_BeginPlotEvent e);
	public void EndPlot(_DAcadApplicationEvents_EndPlotEvent e);
	public void BeginSave(_DAcadApplicationEvents_BeginSaveEvent e);
	public void EndSave(_DAcadApplicationEvents_EndSaveEvent e);
	public void BeginOpen(_DAcadApplicationEvents_BeginOpenEvent e);
	public void EndOpen(_DAcadApplicationEvents_EndOpenEvent e);
	/**
	 * BeginCommand and EndCommand sit between the open and Lisp handlers, in the same order as
	 * their constants.
	 */
	public void BeginCommand(_DAcadApplicationEvents_BeginCommandEvent e);
	public void EndCommand(_DAcadApplicationEvents_EndCommandEvent e);
	public void BeginLisp(_DAcadApplicationEvents_BeginLispEvent e);
	public void EndLisp(_DAcadApplicationEvents_EndLispEvent e);
	/**
	 * LispCancelled has a constant of its own, separate from BeginLisp and EndLisp.
	 */
	public void LispCancelled(_DAcadApplicationEvents_LispCancelledEvent e);
	public void WindowChanged(_DAcadApplicationEvents_WindowChangedEvent e);
}
