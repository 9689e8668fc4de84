package net.dalmedex.icecore.plugin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.lanmerex.ToolMain;
import net.dalmedex.icecore.plugin.annotation.IcePlugin;
import net.dalmedex.icecore.plugin.annotation.IcePluginValidation;

/**
 * Plugins of an install, started in a working folder that has a plugins folder and no libs
 * folder: a plugin built for an older API is activated, and one whose validation method returns
 * false is not.
 */
public class PluginLoadTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A plugin that asks for an API older than the core's. */
	@IcePlugin(name = "OlderApi", provider = "test", apiVersion = "0.9.0.0")
	public static class OlderApiPlugin
	{
	}

	/** A plugin that turns itself down. */
	@IcePlugin(name = "Refusing", provider = "test")
	public static class RefusingPlugin
	{
		@IcePluginValidation
		public boolean validate()
		{
			return false;
		}
	}

	@Test(timeout = 120000)
	public void anOlderApiPluginIsActivatedAndARefusingOneIsNot() throws Exception
	{
		File plugins = folder.newFolder("plugins");
		jar(new File(plugins, "older.jar"), OlderApiPlugin.class);
		jar(new File(plugins, "refusing.jar"), RefusingPlugin.class);
		String out = ToolMain.run(folder.getRoot(), 90, PluginLoadTest.class);
		assertTrue(out, out.contains("JOB active [OlderApi]\n"));
	}

	/** A plugin jar: the class and the version file of an install. */
	private static void jar(File file, Class<?> plugin) throws Exception
	{
		String path = plugin.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
				InputStream in = PluginLoadTest.class.getClassLoader().getResourceAsStream(path))
		{
			out.putNextEntry(new JarEntry(path));
			in.transferTo(out);
			out.putNextEntry(new JarEntry("version_control.xml"));
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<versionControl>\n\t<versionControlDependency>\n\t</versionControlDependency>\n</versionControl>\n".getBytes("UTF-8"));
		}
	}

	/** The child: sets up the program's settings, activates the plugins and prints the active ones. */
	public static void main(String[] args) throws Exception
	{
		Class.forName("net.lanmerex.IceApp");
		PluginManager.init();
		System.out.println("JOB active " + PluginManager.getInstance().getActivePluginNames());
		System.exit(0);
	}
}
