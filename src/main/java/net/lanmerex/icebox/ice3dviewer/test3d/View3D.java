/*
 * Declares a class in the test3d package with no fields, constructors or methods.
 */
package net.lanmerex.icebox.ice3dviewer.test3d;

public class View3D
{
}
