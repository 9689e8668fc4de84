package acad;

/** 
 *  This class provides methods that implement the interface _DAcadDocumentEvents.
 */
public class _DAcadDocumentEventsAdapter implements _DAcadDocumentEvents{

    /**
     * Represents the method that will handle the BeginSave event.
     * @param e contains event data
     */
	public void BeginSave(_DAcadDocumentEvents_BeginSaveEvent e) {
	}

    /**
     * Represents the method that will handle the EndSave event.
     * @param event contains event data
     */
	public void EndSave(_DAcadDocumentEvents_EndSaveEvent event) {
	}

    /**
     * Represents the method that will handle the BeginCommand event.
     * @param event contains event data
     */
	public void BeginCommand(_DAcadDocumentEvents_BeginCommandEvent event) {

	}

    /**
     * Represents the method that will handle the EndCommand event.
     * @param event contains event data
     */
	public void EndCommand(_DAcadDocumentEvents_EndCommandEvent event) {
	}

    /**
     * Represents the method that will handle the BeginLisp event.
     * @param event contains event data
     */
	public void BeginLisp(_DAcadDocumentEvents_BeginLispEvent event) {
	}

    /**
     * Represents the method that will handle the EndLisp event.
     * @param event contains event data
     */
	public void EndLisp(_DAcadDocumentEvents_EndLispEvent event) {
	}

    /**
     * Represents the method that will handle the LispCancelled event.
     * @param event contains event data
     */
	public void LispCancelled(_DAcadDocumentEvents_LispCancelledEvent event) {
	}

    /**
     * Represents the method that will handle the SelectionChanged event.
     * @param event contains event data
     */
	public void SelectionChanged(_DAcadDocumentEvents_SelectionChangedEvent event) {
	}

    /**
     * Represents the method that will handle the Activate event.
     * @param event contains event data
     */
	public void Activate(_DAcadDocumentEvents_ActivateEvent event) {
	}

    /**
     * Represents the method that will handle the Deactivate event.
     * @param event contains event data
     */
	public void Deactivate(_DAcadDocumentEvents_DeactivateEvent event) {
	}

    /**
     * Represents the method that will handle the BeginRightClick event.
     * @param event contains event data
     */
	public void BeginRightClick(_DAcadDocumentEvents_BeginRightClickEvent event) {

	}

    /**
     * Represents the method that will handle the BeginShortcutMenuDefault event.
     * @param event contains event data
     */
	public void BeginShortcutMenuDefault(_DAcadDocumentEvents_BeginShortcutMenuDefaultEvent event) {		
	}

    /**
     * Represents the method that will handle the BeginShortcutMenuEdit event.
     * @param event contains event data
     */
	public void BeginShortcutMenuEdit(_DAcadDocumentEvents_BeginShortcutMenuEditEvent event) {	
	}

    /**
     * Represents the method that will handle the BeginShortcutMenuCommand event.
     * @param event contains event data
     */
	public void BeginShortcutMenuCommand(_DAcadDocumentEvents_BeginShortcutMenuCommandEvent event) {		
	}

    /**
     * Represents the method that will handle the BeginShortcutMenuGrip event.
     * @param event contains event data
     */
	public void BeginShortcutMenuGrip(_DAcadDocumentEvents_BeginShortcutMenuGripEvent event) {	
	}

    /**
     * Represents the method that will handle the BeginShortcutMenuOsnap event.
     * @param event contains event data
     */
	public void BeginShortcutMenuOsnap(_DAcadDocumentEvents_BeginShortcutMenuOsnapEvent event) {	
	}

    /**
     * Represents the method that will handle the EndShortcutMenu  event.
     * @param event contains event data
     */
	public void EndShortcutMenu(_DAcadDocumentEvents_EndShortcutMenuEvent event) {	
	}

    /**
     * Represents the method that will handle the BeginDoubleClick event.
     * @param event contains event data
     */
	public void BeginDoubleClick(_DAcadDocumentEvents_BeginDoubleClickEvent event) {	
	}

    /**
     * Represents the method that will handle the ObjectAdded event.
     * @param e contains event data
     */
	public void ObjectAdded(_DAcadDocumentEvents_ObjectAddedEvent e) {	
	}

    /**
     * Represents the method that will handle the ObjectErased event.
     * @param e contains event data
     */
	public void ObjectErased(_DAcadDocumentEvents_ObjectErasedEvent e) {
	}

    /**
     * Represents the method that will handle the ObjectModified  event.
     * @param event contains event data
     */
	public void ObjectModified(_DAcadDocumentEvents_ObjectModifiedEvent event) {	
	}

    /**
     * Represents the method that will handle the BeginPlot event.
     * @param e contains event data
     */
	public void BeginPlot(_DAcadDocumentEvents_BeginPlotEvent e) {
	}

    /**
     * Represents the method that will handle the EndPlot event.
     * @param event contains event data
     */
	public void EndPlot(_DAcadDocumentEvents_EndPlotEvent event) {
	}

    /**
     * Represents the method that will handle the WindowMovedOrResized event.
     * @param event contains event data
     */
	public void WindowMovedOrResized(_DAcadDocumentEvents_WindowMovedOrResizedEvent event) {		
	}

    /**
     * Represents the method that will handle the LayoutSwitched event.
     * @param event contains event data
     */
	public void LayoutSwitched(_DAcadDocumentEvents_LayoutSwitchedEvent event) {
	}

    /**
     * Represents the method that will handle the WindowChanged event.
     * @param event contains event data
     */
	public void WindowChanged(_DAcadDocumentEvents_WindowChangedEvent event) {
	}

    /**
     * Represents the method that will handle the BeginClose event.
     * @param event contains event data
     */
	public void BeginClose(_DAcadDocumentEvents_BeginCloseEvent event) {	
	}
	
}
