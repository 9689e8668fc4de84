package net.dalmedex.common.config.windows;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens to a registered window: {@link WindowProperties} takes note of its bounds when it is
 * moved or resized, and saves its settings when it is hidden or closed.
 */
public class WindowPropertiesListener extends WindowAdapter implements ComponentListener
{
	private final WindowConfigurable configurable;

	public WindowPropertiesListener(WindowConfigurable configurable)
	{
		this.configurable = configurable;
	}

	public WindowConfigurable getConfigurable()
	{
		return configurable;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		WindowProperties.store(configurable);
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		WindowProperties.store(configurable);
	}

	@Override
	public void windowStateChanged(WindowEvent e)
	{
		WindowProperties.remember(configurable);
	}

	public void componentResized(ComponentEvent e)
	{
		WindowProperties.remember(configurable);
	}

	public void componentMoved(ComponentEvent e)
	{
		WindowProperties.remember(configurable);
	}

	public void componentShown(ComponentEvent e)
	{
	}

	public void componentHidden(ComponentEvent e)
	{
		WindowProperties.store(configurable);
	}
}
