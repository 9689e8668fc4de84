package net.dalmedex.video;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.google.api.client.auth.oauth2.Credential;

/**
 * Asks for the name and description of a video to upload and for the sign-in. Signing in needs
 * the video service, which is not available: showDialog gives no credential.
 */
public class IceYoutubeDialog
{
	private final Frame parent;
	private String videoName = "";
	private String videoDesc = "";
	private boolean canUpload = false;

	public IceYoutubeDialog(Frame parent)
	{
		this.parent = parent;
	}

	/**
	 * Asks for the name and description; returns the credential of the sign-in, or null.
	 */
	public Credential showDialog()
	{
		JTextField name = new JTextField(videoName, 30);
		JTextField desc = new JTextField(videoDesc, 30);
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel("Video name"));
		panel.add(name);
		panel.add(new JLabel("Description"));
		panel.add(desc);
		int answer = JOptionPane.showConfirmDialog(parent, panel, "Upload to YouTube", JOptionPane.OK_CANCEL_OPTION);
		canUpload = false;
		if (answer != JOptionPane.OK_OPTION)
		{
			return null;
		}
		videoName = name.getText().trim();
		videoDesc = desc.getText().trim();
		JOptionPane.showMessageDialog(parent, "The video service cannot be reached.", "Upload to YouTube", JOptionPane.WARNING_MESSAGE);
		return null;
	}

	public boolean isCanUpload()
	{
		return canUpload;
	}

	public String getVideoName()
	{
		return videoName;
	}

	public String getVideoDesc()
	{
		return videoDesc;
	}
}
