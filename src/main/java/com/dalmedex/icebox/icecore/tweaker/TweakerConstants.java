/*
 * String constants for the client type names that tweaker clients report, and for the update
 * message type.
 */
package com.dalmedex.icebox.icecore.tweaker;

public class TweakerConstants
{
    public static final String CLIENT_TYPE_2D = "Client_ICE2D";
    public static final String CLIENT_TYPE_3D = "Client_ICE3D";
    public static final String CLIENT_TYPE_CAD = "Client_ICEcad";
    public static final String CLIENT_TYPE_SCAPES = "Client_ICEscapes";
    public static final String CLIENT_TYPE_ICEREALITY = "Client_ICEreality";
    public static final String CLIENT_TYPE_ICECAD = "Client_ICEcad";


    //message types
    public static final String MSG_UPDATE = "Update";

}
