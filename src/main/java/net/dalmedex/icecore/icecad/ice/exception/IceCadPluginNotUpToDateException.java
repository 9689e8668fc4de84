/*
 * Checked exception with nothing beyond the default constructor.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadPluginNotUpToDateException extends Exception {

    private static final long serialVersionUID = 9067801577462289137L;

}
