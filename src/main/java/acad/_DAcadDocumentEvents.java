package acad;

import java.util.EventListener;

/** 
 *  The events of the Document Interface.
 */
public interface _DAcadDocumentEvents extends EventListener{
	// Event identifiers
	public  String id_1 = "_DAcadDocumentEvents.BeginSave.V";
	/**
	 * Interface fields are implicitly public static final, so these ids are compile-time constants
	 * that other classes copy in when compiled; changing a value needs those classes recompiled.
	 * Each value is the interface name, a dot, the exact name of one handler method below, and
	 * ".V".
	 */
	public  String id_2 = "_DAcadDocumentEvents.EndSave.V";
	public  String id_6 = "_DAcadDocumentEvents.BeginCommand.V";
	public  String id_7 = "_DAcadDocumentEvents.EndCommand.V";
	public  String id_8 = "_DAcadDocumentEvents.BeginLisp.V";
	public  String id_9 = "_DAcadDocumentEvents.EndLisp.V";
	public  String id_a = "_DAcadDocumentEvents.LispCancelled.V";
	public  String id_b = "_DAcadDocumentEvents.SelectionChanged.V";
	public  String id_c = "_DAcadDocumentEvents.Activate.V";
	public  String id_d = "_DAcadDocumentEvents.Deactivate.V";
	public  String id_e = "_DAcadDocumentEvents.BeginRightClick.V";
	public  String id_f = "_DAcadDocumentEvents.BeginShortcutMenuDefault.V";
	public  String id_10 = "_DAcadDocumentEvents.BeginShortcutMenuEdit.V";
	public  String id_11 = "_DAcadDocumentEvents.BeginShortcutMenuCommand.V";
	public  String id_12 = "_DAcadDocumentEvents.BeginShortcutMenuGrip.V";
	public  String id_13 = "_DAcadDocumentEvents.BeginShortcutMenuOsnap.V";
	/**
	 * This id sits out of suffix order; declaration order has no effect on any value, so the field
	 * name and string identify the event, not its position.
	 */
	public  String id_1e  = "_DAcadDocumentEvents.EndShortcutMenu.V";
	public  String id_14 = "_DAcadDocumentEvents.BeginDoubleClick.V";
	public  String id_15 = "_DAcadDocumentEvents.ObjectAdded.V";
	public  String id_16  = "_DAcadDocumentEvents.ObjectErased.V";
	public  String id_17  = "_DAcadDocumentEvents.ObjectModified.V";
	public  String id_18 = "_DAcadDocumentEvents.BeginPlot.V";
	public  String id_19  = "_DAcadDocumentEvents.EndPlot.V";
	/**
	 * The suffixes jump from id_19 to id_1d here; they are only field names, and nothing in this
	 * interface requires them to run in sequence.
	 */
	public  String id_1d = "_DAcadDocumentEvents.WindowMovedOrResized.V";
	public  String id_1f = "_DAcadDocumentEvents.LayoutSwitched.V";
	public  String id_20 = "_DAcadDocumentEvents.WindowChanged.V";
	public  String id_21 = "_DAcadDocumentEvents.BeginClose.V"; 
	
	/**
	 * Written with explicit static final, unlike the ids, though interface fields get those
	 * modifiers either way. The value equals this file's package, so moving the event classes out
	 * of acad leaves it naming the wrong package.
	 */
	public static final String event_package="acad";
	
    /**
     * Represents the method that will handle the BeginSave event.
     * @param e contains event data
     */
	public void BeginSave(_DAcadDocumentEvents_BeginSaveEvent e );

    /**
     * Represents the method that will handle the EndSave event.
     * @param event contains event data
     */
	public void EndSave(_DAcadDocumentEvents_EndSaveEvent event );
	
	
    /**
     * Represents the method that will handle the BeginCommand event.
     * @param event contains event data
     */
	public void BeginCommand(_DAcadDocumentEvents_BeginCommandEvent event );

    /**
     * Represents the method that will handle the EndCommand event.
     * @param event contains event data
     */
	public void EndCommand(_DAcadDocumentEvents_EndCommandEvent event );	
	
    /**
     * Represents the method that will handle the BeginLisp event.
     * @param event contains event data
     */
	public void BeginLisp(_DAcadDocumentEvents_BeginLispEvent event);
	
    /**
     * Represents the method that will handle the EndLisp event.
     * @param event contains event data
     */
	public void EndLisp(_DAcadDocumentEvents_EndLispEvent event);
	
    /**
     * Represents the method that will handle the LispCancelled event.
     * @param event contains event data
     */
	public void LispCancelled(_DAcadDocumentEvents_LispCancelledEvent event);
	
    /**
     * Represents the method that will handle the SelectionChanged event.
     * @param event contains event data
     */
	public void SelectionChanged(_DAcadDocumentEvents_SelectionChangedEvent event);
	
    /**
     * Represents the method that will handle the Activate event.
     * @param event contains event data
     */
	public void Activate(_DAcadDocumentEvents_ActivateEvent event);
	
    /**
     * Represents the method that will handle the Deactivate event.
     * @param event contains event data
     */
	public void Deactivate(_DAcadDocumentEvents_DeactivateEvent event);
	
	
    /**
     * Represents the method that will handle the BeginRightClick event.
     * @param event contains event data
     */
	public void BeginRightClick(_DAcadDocumentEvents_BeginRightClickEvent event);
	
    /**
     * Represents the method that will handle the BeginShortcutMenuDefault event.
     * @param event contains event data
     */
	public void BeginShortcutMenuDefault(_DAcadDocumentEvents_BeginShortcutMenuDefaultEvent event);
	
	
    /**
     * Represents the method that will handle the BeginShortcutMenuEdit event.
     * @param event contains event data
     */
	public void BeginShortcutMenuEdit(_DAcadDocumentEvents_BeginShortcutMenuEditEvent event);
	
    /**
     * Represents the method that will handle the BeginShortcutMenuCommand event.
     * @param event contains event data
     */
	public void BeginShortcutMenuCommand(_DAcadDocumentEvents_BeginShortcutMenuCommandEvent event);
	
    /**
     * Represents the method that will handle the BeginShortcutMenuGrip event.
     * @param event contains event data
     */
	public void BeginShortcutMenuGrip(_DAcadDocumentEvents_BeginShortcutMenuGripEvent event);
	
    /**
     * Represents the method that will handle the BeginShortcutMenuOsnap event.
     * @param event contains event data
     */
	public void BeginShortcutMenuOsnap(_DAcadDocumentEvents_BeginShortcutMenuOsnapEvent event);
	
	
    /**
     * Represents the method that will handle the EndShortcutMenu  event.
     * @param event contains event data
     */
	public void EndShortcutMenu (_DAcadDocumentEvents_EndShortcutMenuEvent  event);
	
    /**
     * Represents the method that will handle the BeginDoubleClick event.
     * @param e contains event data
     */
	public void BeginDoubleClick(_DAcadDocumentEvents_BeginDoubleClickEvent e); 
	
    /**
     * Represents the method that will handle the ObjectAdded event.
     * @param e contains event data
     */
	public void ObjectAdded(_DAcadDocumentEvents_ObjectAddedEvent e);
	
    /**
     * Represents the method that will handle the ObjectErased event.
     * @param e contains event data
     */
	public void ObjectErased(_DAcadDocumentEvents_ObjectErasedEvent e);
	
    /**
     * Represents the method that will handle the ObjectModified  event.
     * @param event contains event data
     */
	public void ObjectModified(_DAcadDocumentEvents_ObjectModifiedEvent event);
	
	
    /**
     * Represents the method that will handle the BeginPlot event.
     * @param e contains event data
     */
	public void BeginPlot(_DAcadDocumentEvents_BeginPlotEvent e);
	
    /**
     * Represents the method that will handle the EndPlot event.
     * @param event contains event data
     */
	public void EndPlot(_DAcadDocumentEvents_EndPlotEvent event);
	
    /**
     * Represents the method that will handle the WindowMovedOrResized event.
     * @param event contains event data
     */
	public void WindowMovedOrResized(_DAcadDocumentEvents_WindowMovedOrResizedEvent event);
	
	
    /**
     * Represents the method that will handle the LayoutSwitched event.
     * @param event contains event data
     */
	public void LayoutSwitched(_DAcadDocumentEvents_LayoutSwitchedEvent event);
	
    /**
     * Represents the method that will handle the WindowChanged event.
     * @param event contains event data
     */
	public void WindowChanged(_DAcadDocumentEvents_WindowChangedEvent event);
	
    /**
     * Represents the method that will handle the BeginClose event.
     * @param event contains event data
     */
	public void BeginClose(_DAcadDocumentEvents_BeginCloseEvent event);
}
