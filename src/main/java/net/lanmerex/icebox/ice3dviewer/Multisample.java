/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package net.lanmerex.icebox.ice3dviewer;

public class Multisample {
}
