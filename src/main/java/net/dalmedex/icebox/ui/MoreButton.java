package net.dalmedex.icebox.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A button at the end of a tool bar that appears when the tool bar is too narrow for all its
 * buttons, and lists the hidden ones in a popup menu.
 */
public class MoreButton extends JToggleButton implements ActionListener
{
	private final JToolBar toolBar;

	private MoreButton(JToolBar toolBar)
	{
		super("\u00BB");
		this.toolBar = toolBar;
		setToolTipText("More");
		setFocusable(false);
		addActionListener(this);
		toolBar.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e)
			{
				setVisible(!isVisible(toolBar.getComponent(toolBar.getComponentCount() - 1), null));
			}
		});
	}

	/**
	 * The tool bar in a panel with a MoreButton at its end.
	 */
	public static Component wrapToolBar(JToolBar toolBar)
	{
		JToolBar moreToolBar = new JToolBar();
		moreToolBar.setRollover(true);
		moreToolBar.setFloatable(false);
		MoreButton button = new MoreButton(toolBar);
		button.setVisible(false);
		moreToolBar.add(button);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.CENTER);
		panel.add(moreToolBar, BorderLayout.EAST);
		return panel;
	}

	/**
	 * True when the component lies wholly inside the tool bar's visible width. With a bounds
	 * rectangle, the component is tested against it instead.
	 */
	private boolean isVisible(Component comp, java.awt.Rectangle rect)
	{
		if (comp == null)
		{
			return true;
		}
		if (rect == null)
		{
			rect = toolBar.getVisibleRect();
		}
		return comp.getLocation().x + comp.getWidth() <= rect.getX() + rect.getWidth();
	}

	public void actionPerformed(ActionEvent e)
	{
		Component[] comp = toolBar.getComponents();
		java.awt.Rectangle visibleRect = toolBar.getVisibleRect();
		int start = 0;
		while (start < comp.length && isVisible(comp[start], visibleRect))
		{
			start++;
		}
		JPopupMenu popup = new JPopupMenu();
		for (int i = start; i < comp.length; i++)
		{
			if (comp[i] instanceof JToolBar.Separator)
			{
				popup.addSeparator();
			}
			else if (comp[i] instanceof AbstractButton)
			{
				final AbstractButton button = (AbstractButton) comp[i];
				if (!button.isVisible())
				{
					continue;
				}
				JMenuItem item = new JMenuItem(button.getText(), button.getIcon());
				item.setToolTipText(button.getToolTipText());
				item.setEnabled(button.isEnabled());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae)
					{
						button.doClick();
					}
				});
				popup.add(item);
			}
		}
		popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				setSelected(false);
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
				setSelected(false);
			}
		});
		Dimension size = getSize();
		popup.show(this, 0, size.height);
	}
}
