/*
 * Checked exception with nothing beyond the default constructor.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadPluginNotInstalledException extends Exception {

    private static final long serialVersionUID = -5570253957381373674L;

}
