package net.lanmerex.icecad.constants;

/**
 * Basic Ice Lib constants used in class names used throughout
 * ICECad.
 */

public interface IceLibConstants
{
    
    
    // Design entity package for all main IceLib references
    public static final String DESIGN_ENTITY_PACKAGE = "net.lanmerex.icelib.main.";
}
