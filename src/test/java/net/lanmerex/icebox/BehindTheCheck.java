package net.lanmerex.icebox;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;

/**
 * Test helper: opens the desktop program behind the licence check in a child JVM, in the build's
 * output folder (where the program reads its settings, data and reference database), then calls a
 * job's {@code public static void run(IceBoxMainPanel, String[])} and returns all that the child
 * printed. The child does what IceBoxApp.main and IceApp.startUp do, leaving out only the two
 * AuthorizationProxy lines, and builds the window with the code's own constructor that skips the
 * check, as IceCadIceBoxHelper does. Nothing is authorized. Needs a display.
 */
public class BehindTheCheck
{
	/** Printed by the child when the job has run. */
	public static final String DONE = "BEHIND-THE-CHECK: done";

	/**
	 * Runs the job in the window; the first argument may be a plan file to open ("-" for a new
	 * plan, "-PIM" for the PIM start), the rest go to the job.
	 */
	public static String run(Class<?> job, String... arguments) throws IOException, InterruptedException
	{
		return run(null, job, arguments);
	}

	/**
	 * As {@link #run(Class, String...)}, with a folder of settings files (Property_Files/...) that
	 * the child reads ahead of the program's own, or null for none.
	 */
	public static String run(File settings, Class<?> job, String... arguments) throws IOException, InterruptedException
	{
		String classPath = System.getProperty("java.class.path");
		if (settings != null)
		{
			classPath = settings.getAbsolutePath() + File.pathSeparator + classPath;
		}
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED", "--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
				"--add-exports", "java.base/sun.security.action=ALL-UNNAMED", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-cp", classPath, BehindTheCheck.class.getName(), job.getName()));
		command.addAll(Arrays.asList(arguments.length == 0 ? new String[] { "-" } : arguments));
		File work = new File("target/classes");
		deleteRuntimeFiles(new File(work, "logs"));
		Process process = new ProcessBuilder(command).directory(work).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				out.append(line).append('\n');
			}
		}
		finally
		{
			process.waitFor(200, TimeUnit.SECONDS);
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			deleteRuntimeFiles(new File(work, "logs"));
		}
		return out.toString();
	}

	/** A child stopped by force leaves runtime files, and the next start reports an abnormal shutdown. */
	private static void deleteRuntimeFiles(File logs)
	{
		File[] files = logs.listFiles((d, n) -> n.startsWith("runtime_"));
		for (int i = 0; files != null && i < files.length; i++)
		{
			files[i].delete();
		}
	}

	/** The child: args are the job class, the plan ("-" for none), then the job's arguments. */
	public static void main(String[] args) throws Exception
	{
		Thread guard = new Thread(() -> {
			try
			{
				Thread.sleep(180000);
			}
			catch (InterruptedException e)
			{
				return;
			}
			System.out.println("BEHIND-THE-CHECK: timed out");
			Runtime.getRuntime().halt(3);
		});
		guard.setDaemon(true);
		guard.start();
		Thread partner = new Thread(BehindTheCheck::answerPartnerInformation);
		partner.setDaemon(true);
		partner.start();
		// IceBoxApp.main
		IceApp.setMainThread(Thread.currentThread());
		IceBoxApp.initLogger();
		net.dalmedex.icebox.ui.GUILoaderUtilities.loadOSSpecificProperties();
		net.dalmedex.icebox.ui.GUILoaderUtilities.setLookAndFeel(true);
		for (Class<?> c = IceBoxApp.class; c != null; c = c.getSuperclass())
		{
			for (java.lang.reflect.Method m : c.getDeclaredMethods())
			{
				if (m.getName().equals("setDefaultUncaughtExceptionHandler") && m.getParameterCount() == 0)
				{
					m.setAccessible(true);
					m.invoke(null);
				}
			}
		}
		IceBoxApp.initMemoryWarningSystem();
		IceApp.startMessage();
		net.lanmerex.icecad.cadtree.AcadHelper.getInstance().init();
		java.lang.reflect.Method items = IceBoxApp.class.getDeclaredMethod("initProfileItems");
		items.setAccessible(true);
		net.ice.profiling.ProfileBroker.getProfileBroker().initializeItems((net.ice.profiling.items.ProfileItem[]) items.invoke(null));
		net.ice.profiling.ProfileBroker.getProfileBroker().add("iceLaunchTime", new Date(System.currentTimeMillis()));
		net.dalmedex.icebox.profile.ProfileTimer.getInstance();
		// IceApp.startUp after the two AuthorizationProxy lines
		com.dalmedex.icebox.icecore.libraries.system.IceLibraryInitialization.launchICEInternalLibraries();
		net.dalmedex.icecore.plugin.PluginManager.init();
		net.lanmerex.utilities.SessionTimers.ICE_SESSION.start();
		boolean pim = args.length > 1 && args[1].equals("-PIM");
		String plan = args.length > 1 && !args[1].equals("-") && !pim ? args[1] : null;
		if (plan != null && new File(plan).canRead())
		{
			System.out.println("BEHIND-THE-CHECK: version control " + net.dalmedex.icecore.versioncontrol.VersionControlUtilities
					.runFileVersionControl(new File(plan), IceApp.getAAppFrame()));
		}
		net.lanmerex.icebox.log.reporter.LogReporter.iceBoxStarting();
		IceApp.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties.load();
		net.lanmerex.icelib.constants.IceBoxConfiguration.loadCurrencyRates();
		net.lanmerex.PartnerPoints.setupPartnerPoints();
		IceBoxApp app = new IceBoxApp(null, plan, false, true, false, pim);
		app.addPropertyChangedEventTypes();
		// the rest of IceBoxApp.main
		net.lanmerex.icebox.log.reporter.LogReporter.iceBoxStarted();
		com.dalmedex.icecloud.filesystems.queue.CloudFileSystemQueue.registerForIceBoxStarted();
		com.dalmedex.icebox.remote.RemoteServices.registerForIceBoxEvents();
		com.dalmedex.icebox.engine3d.SceneGraphTransmitter.registerForIceBoxEvents();
		net.dalmedex.icecore.plugin.PluginManager.getInstance().postIceStarted();
		com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster.get().publish("ICE Started", null);
		Thread.sleep(3000);
		String[] jobArguments = Arrays.copyOfRange(args, Math.min(2, args.length), args.length);
		try
		{
			Class.forName(args[0]).getMethod("run", IceBoxMainPanel.class, String[].class).invoke(null, IceBoxApp.getMainPanel(), jobArguments);
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			// the job's own failure is printed before the child stops
			System.out.println("BEHIND-THE-CHECK: job failed");
			e.getCause().printStackTrace(System.out);
		}
		finally
		{
			System.out.println(DONE);
			System.out.flush();
			Runtime.getRuntime().halt(0);
		}
	}

	/** The first start asks for the partner's information (DealerProperties): it is left empty. */
	private static void answerPartnerInformation()
	{
		while (true)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				return;
			}
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && window instanceof Dialog && "Partner Information".equals(((Dialog) window).getTitle()))
				{
					press(window, "OK");
				}
			}
		}
	}

	/** Presses each button with the label in the container (on the event thread). */
	public static void press(java.awt.Container container, String label)
	{
		for (java.awt.Component c : container.getComponents())
		{
			if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()))
			{
				SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
			}
			else if (c instanceof java.awt.Container)
			{
				press((java.awt.Container) c, label);
			}
		}
	}
}
