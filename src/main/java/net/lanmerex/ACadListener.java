/*
 * Implements the acad application-events interface with one handler per event, and every handler
 * has an empty body, so an instance can be registered as an event sink without reacting to
 * anything. The class has no fields, so the handlers share no state and need no call order between
 * them. Behavior added later goes into the one method for the event concerned, with dac as the
 * event object for that call.
 */
package net.lanmerex;

import acad._DAcadApplicationEvents;
import acad._DAcadApplicationEvents_ARXLoadedEvent;
import acad._DAcadApplicationEvents_ARXUnloadedEvent;
import acad._DAcadApplicationEvents_AppActivateEvent;
import acad._DAcadApplicationEvents_AppDeactivateEvent;
import acad._DAcadApplicationEvents_BeginCommandEvent;
import acad._DAcadApplicationEvents_BeginFileDropEvent;
import acad._DAcadApplicationEvents_BeginLispEvent;
import acad._DAcadApplicationEvents_BeginModalEvent;
import acad._DAcadApplicationEvents_BeginOpenEvent;
import acad._DAcadApplicationEvents_BeginPlotEvent;
import acad._DAcadApplicationEvents_BeginQuitEvent;
import acad._DAcadApplicationEvents_BeginSaveEvent;
import acad._DAcadApplicationEvents_EndCommandEvent;
import acad._DAcadApplicationEvents_EndLispEvent;
import acad._DAcadApplicationEvents_EndModalEvent;
import acad._DAcadApplicationEvents_EndOpenEvent;
import acad._DAcadApplicationEvents_EndPlotEvent;
import acad._DAcadApplicationEvents_EndSaveEvent;
import acad._DAcadApplicationEvents_LispCancelledEvent;
import acad._DAcadApplicationEvents_NewDrawingEvent;
import acad._DAcadApplicationEvents_SysVarChangedEvent;
import acad._DAcadApplicationEvents_WindowChangedEvent;
import acad._DAcadApplicationEvents_WindowMovedOrResizedEvent;

/**
 * The class is concrete and implements every interface method, so it can be created directly or
 * subclassed, with a subclass overriding only the events it needs.
 */
public class ACadListener implements _DAcadApplicationEvents {

    /**
     * Runs for each system variable change; with an empty body, dac is ignored and nothing is
     * logged or cached.
     */
    @Override
    public void SysVarChanged(_DAcadApplicationEvents_SysVarChangedEvent dac) {
    }

    @Override
    public void NewDrawing(_DAcadApplicationEvents_NewDrawingEvent dac) {

    }

    @Override
    public void AppActivate(_DAcadApplicationEvents_AppActivateEvent dac) {

    }

    @Override
    public void AppDeactivate(_DAcadApplicationEvents_AppDeactivateEvent dac) {

    }

    @Override
    public void WindowMovedOrResized(_DAcadApplicationEvents_WindowMovedOrResizedEvent dac) {

    }

    /**
     * BeginModal and EndModal are separate handlers and no field records whether a modal is open,
     * so logic that depends on being inside one needs state added to both methods.
     */
    @Override
    public void BeginModal(_DAcadApplicationEvents_BeginModalEvent dac) {

    }

    @Override
    public void EndModal(_DAcadApplicationEvents_EndModalEvent dac) {

    }

    @Override
    public void BeginQuit(_DAcadApplicationEvents_BeginQuitEvent dac) {

    }

    @Override
    public void BeginFileDrop(_DAcadApplicationEvents_BeginFileDropEvent dac) {

    }

    @Override
    public void ARXLoaded(_DAcadApplicationEvents_ARXLoadedEvent dac) {

    }

    @Override
    public void ARXUnloaded(_DAcadApplicationEvents_ARXUnloadedEvent dac) {

    }

    @Override
    public void BeginPlot(_DAcadApplicationEvents_BeginPlotEvent dac) {

    }

    @Override
    public void EndPlot(_DAcadApplicationEvents_EndPlotEvent dac) {

    }

    /**
     * The same pairing holds for BeginSave with EndSave, BeginOpen with EndOpen, BeginPlot with
     * EndPlot and BeginCommand with EndCommand.
     */
    @Override
    public void BeginSave(_DAcadApplicationEvents_BeginSaveEvent dac) {

    }

    @Override
    public void EndSave(_DAcadApplicationEvents_EndSaveEvent dac) {

    }

    @Override
    public void BeginOpen(_DAcadApplicationEvents_BeginOpenEvent dac) {

    }

    @Override
    public void EndOpen(_DAcadApplicationEvents_EndOpenEvent dac) {

    }

    @Override
    public void BeginCommand(_DAcadApplicationEvents_BeginCommandEvent dac) {

    }

    @Override
    public void EndCommand(_DAcadApplicationEvents_EndCommandEvent dac) {

    }

    /**
     * BeginLisp, EndLisp and LispCancelled are three separate handlers, so any state they share
     * would need a field, since none exists.
     */
    @Override
    public void BeginLisp(_DAcadApplicationEvents_BeginLispEvent dac) {

    }

    @Override
    public void EndLisp(_DAcadApplicationEvents_EndLispEvent dac) {

    }

    @Override
    public void LispCancelled(_DAcadApplicationEvents_LispCancelledEvent dac) {

    }

    @Override
    public void WindowChanged(_DAcadApplicationEvents_WindowChangedEvent dac) {

    }
}
