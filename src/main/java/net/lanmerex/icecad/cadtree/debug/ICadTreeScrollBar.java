/*
 * Empty class with no fields or methods to use.
 */
package net.lanmerex.icecad.cadtree.debug;

public class ICadTreeScrollBar
{
}
