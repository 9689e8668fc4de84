/*
 * Shows three labels, one per row, above an OK button that only hides the dialog, so the same
 * instance can be filled and shown again.
 */
package net.dalmedex.ui.video;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells that a video was uploaded: its name, description and address.
 */
public class YoutubeFinishDialog extends JDialog
{
	private final JLabel nameLabel = new JLabel();
	private final JLabel descLabel = new JLabel();
	private final JLabel urlLabel = new JLabel();

	public YoutubeFinishDialog(Frame parent, boolean modal)
	{
		super(parent, "Video Uploaded", modal);
		JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
		panel.add(nameLabel);
		panel.add(descLabel);
		panel.add(urlLabel);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> setVisible(false));
		panel.add(ok);
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Each setter packs the dialog again so its size fits the new text; the other two setters do
	 * the same.
	 */
	public void setVideoName(String name)
	{
		nameLabel.setText(name);
		pack();
	}

	public void setDescription(String description)
	{
		descLabel.setText(description);
		pack();
	}

	public void setUrl(String url)
	{
		urlLabel.setText(url);
		pack();
	}
}
