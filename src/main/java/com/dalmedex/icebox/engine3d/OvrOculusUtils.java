/*
 * Declares one static native check, isOvrDectected, whose body is supplied by native code.
 */
package com.dalmedex.icebox.engine3d;

public class OvrOculusUtils {
    
    public static native boolean isOvrDectected();
}
