/*
 * Holds integer option codes for user view configuration as compile-time constants.
 */
package net.lanmerex.icelib.constants;

public class UserViewConfigurationOptions {
  public final static int MANUFACTURING = 8;
  public final static int QUOTE_EXPAND_DETAILS = 11;
}
