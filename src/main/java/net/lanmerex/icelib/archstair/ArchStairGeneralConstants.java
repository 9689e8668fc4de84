/*
 * Declares a public class that has no fields or methods.
 */
package net.lanmerex.icelib.archstair;

public class ArchStairGeneralConstants
{
}
