package net.dalmedex.common.utilities;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Warns its listeners when the heap pool that holds long-lived objects passes a share of its
 * maximum. The JVM's memory pool bean fires a usage threshold notification; each system tells its
 * listeners once, until {@link #resetFlags()} is called.
 */
public class MemoryWarningSystem
{
	private static Logger logger = Logger.getLogger(MemoryWarningSystem.class);

	/**
	 * Told when the used heap passes the threshold.
	 */
	public interface Listener
	{
		public void memoryUsageLow(long usedMemory, long maxMemory);
	}

	private static final MemoryPoolMXBean tenuredGenPool = findTenuredGenPool();

	private static final Collection<MemoryWarningSystem> systems = new CopyOnWriteArrayList<MemoryWarningSystem>();

	private final Collection<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private volatile boolean warned = false;

	public MemoryWarningSystem()
	{
		systems.add(this);
		NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean();
		emitter.addNotificationListener(new NotificationListener() {
			public void handleNotification(Notification notification, Object handback)
			{
				if (MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(notification.getType()) && !warned)
				{
					warned = true;
					long maxMemory = tenuredGenPool.getUsage().getMax();
					long usedMemory = tenuredGenPool.getUsage().getUsed();
					for (Listener listener : listeners)
					{
						listener.memoryUsageLow(usedMemory, maxMemory);
					}
				}
			}
		}, null, null);
	}

	public boolean addListener(Listener listener)
	{
		return listeners.add(listener);
	}

	/**
	 * Sets the share (0 to 1) of the pool's maximum above which the listeners are told.
	 */
	public static void setPercentageUsageThreshold(double percentage)
	{
		if (percentage <= 0.0 || percentage > 1.0)
		{
			throw new IllegalArgumentException("Percentage not in range: " + percentage);
		}
		if (tenuredGenPool == null)
		{
			logger.warn("No heap pool supports a usage threshold; memory warnings are off");
			return;
		}
		long maxMemory = tenuredGenPool.getUsage().getMax();
		if (maxMemory < 0)
		{
			maxMemory = Runtime.getRuntime().maxMemory();
		}
		long warningThreshold = (long) (maxMemory * percentage);
		tenuredGenPool.setUsageThreshold(warningThreshold);
	}

	/**
	 * Lets every system tell its listeners again the next time the threshold is passed.
	 */
	public static void resetFlags()
	{
		for (MemoryWarningSystem system : systems)
		{
			system.warned = false;
		}
	}

	/**
	 * The heap pool that supports a usage threshold; the one that holds long-lived objects.
	 */
	private static MemoryPoolMXBean findTenuredGenPool()
	{
		MemoryPoolMXBean found = null;
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans())
		{
			if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported())
			{
				found = pool;
			}
		}
		return found;
	}
}
