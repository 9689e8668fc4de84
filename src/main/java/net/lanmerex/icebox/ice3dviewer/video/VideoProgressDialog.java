package net.lanmerex.icebox.ice3dviewer.video;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Shows the progress of a video export: the step, what is being done and how far it is.
 */
public class VideoProgressDialog extends JDialog
{
	private final JLabel steplabel = new JLabel(" ");
	private final JLabel infolabel = new JLabel(" ");
	private final JLabel progresslabel = new JLabel(" ");

	public VideoProgressDialog(Frame parent, boolean modal)
	{
		super(parent, "Video Export", modal);
		getContentPane().setLayout(new GridLayout(3, 1, 4, 4));
		getContentPane().add(steplabel);
		getContentPane().add(infolabel);
		getContentPane().add(progresslabel);
		setSize(360, 140);
		setLocationRelativeTo(parent);
	}

	public JLabel getSteplabel()
	{
		return steplabel;
	}

	public JLabel getInfolabel()
	{
		return infolabel;
	}

	public JLabel getProgresslabel()
	{
		return progresslabel;
	}
}
