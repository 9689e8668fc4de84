package com.dalmedex.icebox.icecore.io;

import java.io.IOException;

/**
 * Launches an application. The why and how behind the decision to launch that
 * program should be part of the subtypes constructor
 */
public interface Launcher {

	/**
	 * Implementations throw IOException when the program cannot be started.
	 */
	void launch() throws IOException;
}
