/*
 * Pairs one authored notification with three lists of reference strings, for classes, types and
 * options, kept apart from the notification itself. Each list starts empty and changes only
 * through the add, remove and set methods or through the lists the getters hand out. Adders
 * append, so the same string can appear more than once.
 */
package com.dalmedex.icebox.icecore.notifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A wrapper for an authored notification. This class allows there to
 * be a list of all references managed separately from the object itself.
 * 
 */

public class IceAuthoredNotificationDataWrapper {

    private IceAuthoredNotification notification;
    private List<String> classReferences;
    private List<String> typeReferences;
    private List<String> optionReferences;

    public IceAuthoredNotificationDataWrapper(IceAuthoredNotification note) {
        this.classReferences = new ArrayList<String>();
        this.typeReferences = new ArrayList<String>();
        this.optionReferences = new ArrayList<String>();
        this.notification = note;
    }

    public void addClassReference(String ref) {
        this.classReferences.add(ref);
    }

    public void addOptionReference(String ref) {
        this.optionReferences.add(ref);
    }

    public void addTypeReference(String ref) {
        this.typeReferences.add(ref);
    }

    public void addClassReferences(Collection<String> toAdd) {
        this.classReferences.addAll(toAdd);
    }

    public void addOptionReferences(Collection<String> toAdd) {
        this.optionReferences.addAll(toAdd);
    }

    public void addTypeReferences(Collection<String> toAdd) {
        this.typeReferences.addAll(toAdd);
    }

    /**
     * List.remove drops only the first equal entry; if the string is absent, the list stays as it
     * was.
     */
    public void removeClassReference(String toRemove) {
        this.classReferences.remove(toRemove);
    }

    public void removeTypeReference(String toRemove) {
        this.typeReferences.remove(toRemove);
    }

    public void removeOptionReference(String toRemove) {
        this.optionReferences.remove(toRemove);
    }

    public IceAuthoredNotification getNotification() {
        return notification;
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change this wrapper's references.
     */
    public List<String> getClassReferences() {
        return classReferences;
    }

    public List<String> getTypeReferences() {
        return typeReferences;
    }

    public List<String> getOptionReferences() {
        return optionReferences;
    }

    public void setTypeReferences(List<String> typeReferences) {
        // The given list is stored as is, so later changes made through either reference are seen
        // by both.
        this.typeReferences = typeReferences;
    }

    public void setIceAuthoredNotification(IceAuthoredNotification note) {
        // Replaces the notification but leaves all three reference lists as they were.
        this.notification = note;
    }
}
