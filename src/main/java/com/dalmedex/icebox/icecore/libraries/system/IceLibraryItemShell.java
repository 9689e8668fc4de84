/*
 * Contract for one entry in a library: its ID, descriptions, icon and underlying object, copy,
 * delete and edit permissions, links to items in other libraries, change listeners, and a map of
 * dependencies keyed by string.
 */
package com.dalmedex.icebox.icecore.libraries.system;

import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryItemChangeListener;

import java.awt.Image;
import java.util.Collection;
import java.util.Map;

public interface IceLibraryItemShell
{

    public String getItemID();

    public String getShortDescription();

    public String getLongDescription();

    public Image getIcon();

    public boolean isItemLoaded();

    public Object getItem();

    public IceLibraryItemShell createLibraryItemCopy();

    public boolean isDeletable();

    public boolean isEditable();

    void addLink(String linkedLibraryId, IceLibraryItemShell linkedItem);

    void removeLink(String linkedLibraryId, IceLibraryItemShell linkedItem);

    void addChangeListener(IceLibraryItemChangeListener itemChangeListener);

    void removeChangeListener(IceLibraryItemChangeListener itemChangeListener);

    boolean isSavedForAllSessions();

    public Map<String, Collection<IceLibraryItemShell>> getLibraryDependencies();
}
