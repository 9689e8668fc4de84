package net.lanmerex.icelib.events;

import java.util.EventObject;

/*
 * NOTE: LibraryChangedEvent has no arguments.
 */
public class LibraryChangedEvent extends EventObject
{

    public LibraryChangedEvent()
    {
        super(LibraryChangedEvent.class);
    }

}
