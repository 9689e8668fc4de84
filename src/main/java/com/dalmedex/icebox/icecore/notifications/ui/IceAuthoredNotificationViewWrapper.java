/*
 * Pairs one authored notification with a single reference name and kind. Getters for the ID,
 * catalog, name and description read through to the wrapped notification, while the reference
 * fields are stored directly.
 */
package com.dalmedex.icebox.icecore.notifications.ui;

import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationReference;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;

public class IceAuthoredNotificationViewWrapper
{
    private AuthoredNotificationReference referenceType;
    private String referenceName;
    private IceAuthoredNotification notification;

    /**
     * The constructor takes the name before the type, the reverse of the field order.
     */
    public IceAuthoredNotificationViewWrapper(String referenceName, AuthoredNotificationReference referenceType,
            IceAuthoredNotification notification)
    {
        this.referenceType = referenceType;
        this.referenceName = referenceName;
        this.notification = notification;
    }

    /**
     * The ID is the notification's warning number; a null notification makes every delegating
     * getter throw NullPointerException.
     */
    public int getID()
    {
        return this.notification.getWarningNumber();
    }

    public String getCatalog()
    {
        return this.notification.getCatalogDefinedIn();
    }

    public String getName()
    {
        return this.notification.getName();
    }

    public String getReferenceName()
    {
        return this.referenceName;
    }

    public String getDescription()
    {
        return this.notification.getAuthorDescription();
    }

    public AuthoredNotificationReference getReferenceType()
    {
        return this.referenceType;
    }

    public IceAuthoredNotification getNotification()
    {
        return this.notification;
    }

}
