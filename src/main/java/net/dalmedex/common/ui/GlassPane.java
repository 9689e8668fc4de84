package net.dalmedex.common.ui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A glass pane that, while visible, greys the window, takes all mouse and key input and shows a
 * message above a progress bar. A value or maximum below zero makes the bar run without a known
 * end. The setters may be called from any thread.
 */
public class GlassPane extends JComponent
{
	private final JLabel messageLabel;
	private final JProgressBar progressBar;

	public GlassPane()
	{
		this("");
	}

	public GlassPane(String message)
	{
		setOpaque(false);
		setLayout(new GridBagLayout());

		messageLabel = new JLabel(message, SwingConstants.CENTER);
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setStringPainted(false);

		JPanel box = new JPanel(new BorderLayout(0, 6));
		box.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(10, 16, 10, 16)));
		box.add(messageLabel, BorderLayout.NORTH);
		box.add(progressBar, BorderLayout.CENTER);
		add(box);

		// Listening is what keeps the input from reaching the components below.
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseAdapter() {});
		addKeyListener(new KeyAdapter() {});
		setFocusTraversalKeysEnabled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setMessage(final String message)
	{
		onEventThread(new Runnable() {
			public void run()
			{
				messageLabel.setText(message);
			}
		});
	}

	/**
	 * Sets the end of the progress bar; below zero the bar has no known end.
	 */
	public void setMax(final int max)
	{
		onEventThread(new Runnable() {
			public void run()
			{
				if (max < 0)
				{
					progressBar.setIndeterminate(true);
				}
				else
				{
					progressBar.setMaximum(max);
					progressBar.setIndeterminate(progressBar.getValue() < 0);
				}
			}
		});
	}

	/**
	 * Sets the progress; below zero the bar has no known end.
	 */
	public void setValue(final int value)
	{
		onEventThread(new Runnable() {
			public void run()
			{
				if (value < 0)
				{
					progressBar.setIndeterminate(true);
				}
				else
				{
					progressBar.setIndeterminate(false);
					progressBar.setValue(value);
				}
			}
		});
	}

	@Override
	public void setVisible(final boolean visible)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			super.setVisible(visible);
			if (visible)
			{
				requestFocusInWindow();
			}
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					setVisible(visible);
				}
			});
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
		g2.setColor(Color.LIGHT_GRAY);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}

	private static void onEventThread(Runnable runnable)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			runnable.run();
		}
		else
		{
			SwingUtilities.invokeLater(runnable);
		}
	}
}
