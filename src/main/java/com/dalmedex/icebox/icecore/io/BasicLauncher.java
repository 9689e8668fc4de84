/*
 * Runs the target file directly as a program from the target's own folder, merging its error
 * stream into its output, which goes to this process's console.
 */
package com.dalmedex.icebox.icecore.io;

import java.io.File;
import java.io.IOException;

/**
 * Launches a program for a file
 */
public class BasicLauncher implements Launcher {

	private File target;

	public BasicLauncher(File target) {
		this.target = target;
	}

	@Override
	public void launch() throws IOException {
		ProcessBuilder processBuilder = new ProcessBuilder(target.getAbsolutePath());
		processBuilder.redirectErrorStream(true);
		processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		processBuilder.directory(target.getAbsoluteFile().getParentFile());

		// Returns as soon as the process starts, without waiting for it to finish.
		processBuilder.start();
	}

}
