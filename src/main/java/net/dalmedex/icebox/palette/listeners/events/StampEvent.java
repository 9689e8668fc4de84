package net.dalmedex.icebox.palette.listeners.events;

import java.awt.AWTEvent;
import java.awt.Event;

/**
 * Palette stamp event; it only wraps a legacy AWT Event.
 */
public class StampEvent extends AWTEvent
{
    /**
     * Constructs an <code>AWTEvent</code> object from the parameters of a GUI event.
     * @param event the GUI event
     */
    public StampEvent(Event event) {
        super(event);
    }
}
