/*
 * Picks one of two arms, as passed to CornerWorksurfaceInterface.isSuppressed.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public enum Arm 
{ 
    ONE, 
    TWO
}
