/*
 * Declares a log4j logger for the class and nothing else.
 */
package net.dalmedex.icecore.basemodule.util;

import org.apache.log4j.Logger;

public class OldFinishHandler {
	private static final Logger logger = Logger.getLogger(OldFinishHandler.class);
}
