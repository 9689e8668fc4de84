/*
 * Checked exception thrown by RegistryChecker.checkKeys when none of the 5.0, 6.0 or 7.0 keys
 * exists.
 */
package net.lanmerex.icelib.dataimport.lotus;

public class NoSupportedVersionFoundException extends Exception {
}
