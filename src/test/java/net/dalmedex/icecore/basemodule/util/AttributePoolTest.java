/*
 * Checks that the attribute pool keeps returning the same instance for a still-reachable value
 * after another pooled attribute has been garbage collected. Pooling is switched on by installing
 * a new environment before the pool is first used.
 */
package net.dalmedex.icecore.basemodule.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.ref.WeakReference;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalmedex.icebox.icecore.environment.BaseNameSpace;
import com.dalmedex.icebox.icecore.environment.Environment;
import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;

import net.lanmerex.IceEnvironment;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;

public class AttributePoolTest
{
	/** The icons that the attribute proxies load are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	/** Turns attribute pooling on, as the collapse.Attributes setting does. */
	private static class PoolingOn extends IceEnvironment
	{
		/**
		 * Installs an environment whose ICE name space has collapse.Attributes set to true.
		 * Subclassing IceEnvironment gives this class access to setInstance.
		 */
		static void set()
		{
			Environment environment = new Environment("Pooling");
			BaseNameSpace nameSpace = new BaseNameSpace("ICE");
			nameSpace.registerSetting("collapse.Attributes", IceEnvironmentSetting.createDefault(true));
			environment.registerNameSpace(nameSpace);
			setInstance(environment);
		}
	}

	@Test
	public void aLiveAttributeIsStillSharedAfterAnotherOneIsCollected() throws Exception
	{
		PoolingOn.set();
		AttributePool pool = AttributePool.getInstance();
		AttributeProxy proxy = new StringAttributeProxy("Pool_Test_Key", "Pool test");
		// Pooled in this order, "b" sits between "a" and "c" in the set.
		pool.get(proxy, "a");
		Attribute b = pool.get(proxy, "b");
		Attribute c = pool.get(proxy, "c");
		// The weak reference shows when b has been collected without keeping it alive.
		WeakReference<Attribute> collected = new WeakReference<Attribute>(b);
		b = null;
		// Makes up to 50 rounds of a GC request and a 20 ms pause, so the loop gives up after
		// roughly one second.
		for(int i = 0; i < 50 && collected.get() != null; i++)
		{
			System.gc();
			Thread.sleep(20);
		}
		assertNull(collected.get());

		// Compares identity, not equality: the pool must return the very object it handed out
		// earlier for "c".
		assertTrue("the pooled c is handed out again", c == pool.get(proxy, "c"));
	}
}
