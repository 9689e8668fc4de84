package net.lanmerex.icelib.warnings.underwood;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;

import java.util.Collection;

/**
 * Per-entity warning checks. Definitions are registered first, review() stores each one's result,
 * and the results are read back through getNotifications() until destroy() drops them. Authored
 * notifications are checked on their own through reviewAuthoredNotifications.
 */
public interface IceReviewAspect extends IceAspect
{
	/**
	 * Register a warning definition by type.
	 * 
	 * @param warning The warning definitions class, not the instance.
	 */
	public void register(Class<? extends WarningDefinition> warning);

	/**
	 * Register a warning definition by instance.
	 * 
	 * @param warning The warning definition instance.
	 */
	public void register(WarningDefinition warning);

	/**
	 * Prevent a registered warning definition from ever being checked against this entity. This can only be called to
	 * unregister warnings that have already been registered.
	 * 
	 * @param warning The warning definitions class, not the instance.
	 */
	public void unregister(Class<? extends WarningDefinition> warning);

	/**
	 * Check each of the registered warning definitions to see if the conditions for the warning have been met. If so,
	 * make note of the warning notification.
	 */
	public void review() throws InstantiationException, IllegalAccessException;

	/**
	 * Check to see if there are any registered warnings.
	 * 
	 * @return True if there are one or more warnings. False if there are not.
	 */
	public boolean hasNotification();

	/**
	 * Get the list of registered warnings.
	 * 
	 * @return Collection of the resulting warning notifications.
	 */
	public Collection<WarningNotification> getNotifications();

	/**
	 * Removes all warnings
	 */
	public void destroy();

	/**
	 * Run the given Authored notifications
	 * 
	 * @param notifications The authored notifications to check
	 */
	public void reviewAuthoredNotifications(Collection<IceAuthoredNotification> notifications);

	/**
	 * Flags if this aspect supports authored notifications or not
	 * 
	 * @return True if authored notifications are supported
	 */
	public boolean supportsAuthoredNotifications();
}
