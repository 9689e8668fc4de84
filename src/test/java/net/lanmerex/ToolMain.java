package net.lanmerex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a main of the test classes in a child JVM (a tool program that exits the JVM
 * or sets up its logging can't run in the test's own), in the given working folder with the
 * build's class path, and returns all that the child printed once it has ended (stopped when the
 * time is up).
 */
public class ToolMain
{
	public static String run(File folder, int seconds, Class<?> main, String... arguments) throws IOException, InterruptedException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED", "--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
				"--add-exports", "java.base/sun.security.action=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(arguments));
		File out = File.createTempFile("toolmain", ".txt");
		Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).redirectOutput(out).start();
		if (!process.waitFor(seconds, TimeUnit.SECONDS))
		{
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		out.delete();
		return printed;
	}
}
