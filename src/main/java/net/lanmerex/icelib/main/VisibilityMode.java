/*
 * Two-state visibility flag whose getInvertMode returns the opposite state.
 */
package net.lanmerex.icelib.main;

public enum VisibilityMode {
    VISIBLE, NONVISIBLE;

    public VisibilityMode getInvertMode(){
        return this == VISIBLE ? NONVISIBLE : VISIBLE;
    }
}
