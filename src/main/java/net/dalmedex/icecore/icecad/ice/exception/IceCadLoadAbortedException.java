/*
 * Checked exception with nothing beyond the default constructor.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadLoadAbortedException extends Exception {

    private static final long serialVersionUID = -5703750724235221947L;

}
