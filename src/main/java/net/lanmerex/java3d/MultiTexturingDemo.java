/*
 * Empty class with no fields, methods or entry point.
 */
package net.lanmerex.java3d;

public class MultiTexturingDemo
{
}
