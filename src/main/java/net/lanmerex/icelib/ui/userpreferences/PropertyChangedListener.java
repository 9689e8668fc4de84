/*
 * Callback contract for objects that IceProperty.firePropertyEvents notifies of a modified
 * property.
 */
package net.lanmerex.icelib.ui.userpreferences;

public interface PropertyChangedListener {
	public void addPropertyChangedEventTypes();
	public void propertyChanged(PropertyChangedEvent event);
}
