/*
 * Supplies string-keyed button spec maps, one for help buttons, one for email.
 */
package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.Map;

public interface ReviewBoardButtonAdapter {

  Map<String, String> populateHelpButtonSpecs();


  Map<String, String> populateEmailButtonSpecs();

}
