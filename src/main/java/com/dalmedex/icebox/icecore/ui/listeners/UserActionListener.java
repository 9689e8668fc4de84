package com.dalmedex.icebox.icecore.ui.listeners;

/**
 * Told when the user performs an action (presses a button, picks a menu entry) that carries no
 * further data.
 */
@FunctionalInterface
public interface UserActionListener {
    public void actionPerformed();
}
