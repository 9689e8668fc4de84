package com.dalmedex.icebox.icecore.libraries.system.notification;

/**
 * Interface defining an API for handling IceLibrary change events.
 */
@FunctionalInterface
public interface IceLibraryChangeListener {

    /**
     * Handles an IceLibraryChangeEventArguments instance.
     * @param eventArguments An IceLibraryChangeEventArguments instance containing info about the library change that occurred.
     */
    public void handleChange(IceLibraryChangeEventArguments eventArguments);

}
