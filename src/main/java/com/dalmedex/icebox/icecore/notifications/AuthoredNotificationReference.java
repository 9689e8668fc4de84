package com.dalmedex.icebox.icecore.notifications;

/**
 * Enum for the reference types between options and authored notifications.
 * 
 */
public enum AuthoredNotificationReference {
    /**
     * CLASS, TYPE and OPTION match the three reference groups stored under References in a
     * notification file.
     */
    CLASS, TYPE, OPTION, NONE
}
