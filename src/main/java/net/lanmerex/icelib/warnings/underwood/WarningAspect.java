/*
 * Tracks warnings for one host entity. Definitions added by register map to their latest result,
 * and review() runs each definition's check against the host given by assignHost, storing the
 * returned notification, where null means not triggered. Authored notifications sit in a second
 * map that reviewAuthoredNotifications rebuilds on every call. hasNotification and
 * getNotifications read both maps and skip null results, and destroy releases the notifications
 * and empties both maps.
 */
package net.lanmerex.icelib.warnings.underwood;

import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The aspect used by all ICE entities to check for warnings.
 */
public class WarningAspect implements IceReviewAspect, IceAspectInitialization
{
	private static Logger logger = Logger.getLogger(WarningAspect.class);
	/**
	 * Set only by assignHost; until then it is null and is passed unchanged to every check.
	 */
	private IceEntity hostEntity;
	/** Map of the original definition to the resulting warning notification. */
	private Map<WarningDefinition, WarningNotification> warningMap = null;
	/** Map of the original definition to the resulting warning notification. */
	private Map<WarningDefinition, WarningNotification> authoredNotificationsMap = null;

	/** {@inheritDoc} */
	@Override
	public void register(Class<? extends WarningDefinition> warning)
	{
		// The library returns null for abstract or unknown classes, which the other overload only
		// logs.
		this.register(WarningDefinitionLibrary.instance().get(warning));
	}

	/** {@inheritDoc} */
	@Override
	public void register(WarningDefinition warning)
	{
		if (warning == null)
			logger.error("Warning definition not found: " + warning);
		else
		{
			// Created on first registration. While it is null, nothing is registered and
			// review() does nothing.
			if (warningMap == null)
				warningMap = new HashMap<WarningDefinition, WarningNotification>();
			// A null value marks the definition as registered but not yet reviewed; registering it
			// again resets its result to null.
			warningMap.put(warning, null);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void unregister(Class<? extends WarningDefinition> warning)
	{

	}

	/** {@inheritDoc} */
	@Override
	public final void review()
	{
		if (warningMap == null)
			return;
		// setValue replaces values without changing the map's structure, so updating during this
		// iteration is allowed.
		for (Map.Entry<WarningDefinition, WarningNotification> entry : warningMap.entrySet())
		{
			try
			{
				WarningDefinition warning = entry.getKey();
				// check returns null when shouldCheck is false or the criteria are not met, which
				// clears an earlier result.
				if (warning != null)
					entry.setValue(warning.check(hostEntity));
			}
			catch (Exception e)
			{
				// A failing definition is logged with its class and keeps its previous value, and
				// the loop goes on with the rest.
				logger.error(e + "\n" + entry.getKey().getClass());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void destroy()
	{
		if (warningMap != null)
		{
			// getNotifications returns non-null results from both maps, so authored notifications
			// are also passed to destroy here.
			for (WarningNotification notif : getNotifications())
				notif.destroy();
			// The map stays non-null but empty, so review does nothing until register is called
			// again.
			warningMap.clear();
		}
		destroyAuthoredNotifications();
	}

	private void destroyAuthoredNotifications()
	{
		if (authoredNotificationsMap != null)
		{
			for (WarningNotification notif : authoredNotificationsMap.values())
				if (notif != null)
					notif.destroy();
			authoredNotificationsMap.clear();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasNotification()
	{
		boolean has = false;
		if (warningMap != null)
			for (WarningNotification notification : warningMap.values())
				if (notification != null)
					has = true;
		if (authoredNotificationsMap != null)
			has = has || authoredNotificationsMap.size() > 0;
		return has;
	}

	/** {@inheritDoc} */
	@Override
	public Collection<WarningNotification> getNotifications()
	{
		// A new list on each call, with warning results first and authored results after them;
		// changing it leaves the maps untouched.
		Collection<WarningNotification> notifications = new ArrayList<WarningNotification>();
		if (warningMap != null)
		{

			for (WarningNotification notification : warningMap.values())
			{
				if (notification != null)
				{
					notifications.add(notification);
				}
			}
		}
		if (authoredNotificationsMap != null)
		{

			for (WarningNotification notification : authoredNotificationsMap.values())
			{
				if (notification != null)
				{
					notifications.add(notification);
				}
			}
		}
		return notifications;
	}

	/** {@inheritDoc} */
	@Override
	public void assignHost(IceEntity host)
	{
		this.hostEntity = host;
	}

	/** {@inheritDoc} */
	@Override
	public void initialize()
	{

	}

	/** {@inheritDoc} */
	@Override
	public void reviewAuthoredNotifications(Collection<IceAuthoredNotification> notifications)
	{
		// Earlier authored results are released first, so the map holds only what this call finds;
		// an empty collection leaves it empty.
		destroyAuthoredNotifications();
		if (authoredNotificationsMap == null)
			authoredNotificationsMap = new HashMap<WarningDefinition, WarningNotification>();

		for (IceAuthoredNotification notification : notifications)
		{
			WarningNotification newNotification = notification.check(hostEntity);
			if (newNotification != null)
			{
				// Keyed by the authored notification itself, which the map accepts as a
				// WarningDefinition key.
				authoredNotificationsMap.put(notification, newNotification);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsAuthoredNotifications()
	{
		return false;
	}

}
