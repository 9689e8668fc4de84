/*
 * Lets the user choose or clear the scene's background music. Each button change goes through the
 * shared SceneAudioPlayer instance and then refreshes the label with its current file.
 */
package net.dalmedex.audio;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses the background music of the scene.
 */
public class MusicDialog extends JDialog
{
	/** The dialog, once opened. */
	public static MusicDialog musicDialog = null;

	private final JLabel fileLabel = new JLabel();

	public MusicDialog(Frame parent, boolean modal)
	{
		super(parent, "Background Music", modal);
		JPanel buttons = new JPanel();
		JButton choose = new JButton("Choose...");
		choose.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			// A cancelled chooser leaves the music unchanged.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				SceneAudioPlayer.getInstance().setBgmFile(chooser.getSelectedFile());
				refresh();
			}
		});
		JButton clear = new JButton("Clear");
		clear.addActionListener(e -> {
			clearBackgroundMusic();
			refresh();
		});
		JButton close = new JButton("Close");
		// The dialog is only hidden, so it can be shown again with its state kept.
		close.addActionListener(e -> setVisible(false));
		buttons.add(choose);
		buttons.add(clear);
		buttons.add(close);
		getContentPane().add(fileLabel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Run before pack so the dialog is sized to the current label text.
		refresh();
		pack();
		setLocationRelativeTo(parent);
	}

	private void refresh()
	{
		// Reads the player's current file; null means no music is set.
		java.io.File file = SceneAudioPlayer.getInstance().getBgmplayer();
		fileLabel.setText(file != null ? file.getName() : "No music");
	}

	public static void clearBackgroundMusic()
	{
		// Playback is stopped and reset before the file is cleared.
		SceneAudioPlayer.getInstance().stopAndResetBGM();
		SceneAudioPlayer.getInstance().setBgmFile(null);
	}
}
