package net.lanmerex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program the way its start command does, in a child process in the build's output
 * folder, once for each start mode, and reads what it logs. The licence agent can't be had, so a
 * windowed start of the desktop program ends at the licence refusal; the child is stopped there.
 * Needs a display (the CI script runs the tests under Xvfb).
 */
public class IceAppStartTest
{
	private static final String LICENCE_REFUSED = "Licence not authorized";

	@BeforeClass
	public static void needsDisplay()
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
	}

	@Test(timeout = 120000)
	public void withoutArgumentsTheDesktopProgramStartsAndIsRefusedALicence() throws Exception
	{
		String log = start(LICENCE_REFUSED);
		assertTrue(log, log.contains("Starting ICE"));
		assertTrue(log, log.contains(LICENCE_REFUSED));
		assertFalse(log, log.contains("IceCadBootstrap"));
	}

	@Test(timeout = 120000)
	public void aPlanFileOrPimStartsTheDesktopProgram() throws Exception
	{
		File plan = File.createTempFile("plan", ".ice");
		plan.deleteOnExit();
		for (String argument : new String[] { plan.getAbsolutePath(), "-PIM" })
		{
			String log = start(LICENCE_REFUSED, argument);
			assertTrue(argument + ": " + log, log.contains(LICENCE_REFUSED));
			assertFalse(argument + ": " + log, log.contains("IceCadBootstrap"));
		}
	}

	@Test(timeout = 120000)
	public void cadStartsTheCadLinkAndNotTheDesktopProgram() throws Exception
	{
		String log = start("No installed AutoCAD found", "-cad", "x");
		assertTrue(log, log.contains("platform must be Windows system"));
		assertTrue(log, log.contains("No installed AutoCAD found"));
		assertFalse(log, log.contains(LICENCE_REFUSED));
	}

	/** Runs the program with the arguments until it logs the line, or ends; returns what it logged. */
	private static String start(String until, String... arguments) throws IOException, InterruptedException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED", "--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
				"--add-exports", "java.base/sun.security.action=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), IceApp.class.getName()));
		command.addAll(Arrays.asList(arguments));
		Process process = new ProcessBuilder(command).directory(new File("target/classes")).redirectErrorStream(true).start();
		StringBuilder log = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				log.append(line).append('\n');
				if (line.contains(until))
				{
					break;
				}
			}
		}
		finally
		{
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		return log.toString();
	}
}
