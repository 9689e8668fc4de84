/*
 * An undecorated Swing frame used only as an offscreen text renderer: update sets the text,
 * repacks, and paints the content pane into an ARGB image. The construction work is queued on the
 * event thread, so update must also run there, after that task.
 */
package com.dalmedex.icebox.icereality.remoteclients.propertyeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class VirtualPropertyEditorUI extends JFrame {

	private JTextArea textArea;

	public VirtualPropertyEditorUI() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				buildUI();
			}
		});
	}

	private void buildUI() {
		setLayout(new BorderLayout());
		setUndecorated(true);
		textArea = new JTextArea("Not Connected.");
		textArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(textArea);
		// Fixes the size pack gives the content pane, and therefore the image size, whatever the
		// text length.
		scrollPane.setPreferredSize(new Dimension(640, 480));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		pack();
	}

	public BufferedImage update(String text) {
		textArea.setText(text);
		// pack lays the frame out so the content pane has a non-zero size; a zero width or height
		// would make the BufferedImage constructor throw.
		pack();
		return createImage();
	}

	private BufferedImage createImage() {
		BufferedImage image = new BufferedImage(getContentPane().getWidth(), getContentPane().getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		getContentPane().print(g2d);
		g2d.dispose();
		return image;
	}
}
