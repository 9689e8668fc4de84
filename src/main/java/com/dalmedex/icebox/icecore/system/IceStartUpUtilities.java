/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package com.dalmedex.icebox.icecore.system;

public class IceStartUpUtilities {
}
