/*
 * Shows a console window with a progress bar above a read-only text area, and uses SwingWorker's
 * publish and process to carry lines from any thread to the event thread. The window is built and
 * shown in the constructor. Closing it runs ICadHub.closeDown on a new thread, so quitting AutoCAD
 * does not run on the event thread. doInBackground does nothing.
 */
package net.lanmerex.icecad.cadtree;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import net.dalmedex.icebox.utilities.Path;

public class ICadHubConsole extends SwingWorker<Object, String> {

	private ICadHub hub;

	private JFrame frame;

	private ICadProgressBar progressBar;

	private JTextArea textArea;

	private JScrollPane scrollPane;

	public ICadHubConsole(ICadHub hub) {
		this.hub = hub;
		initComponents();
	}

	private void initComponents() {
		frame = new JFrame("IceCAD Console");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(640, 480);
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowDeiconified(WindowEvent e) {
				// A frame restored from the minimized state is repainted in full.
				frame.repaint(); //need this or else the window would not paint right
			}

			@Override
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}

		});

		frame.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.ICE_2D_ICONS + "icecadicon.png"));

		progressBar = new ICadProgressBar();

		textArea = new JTextArea();
		textArea.setSize(640, 480);
		textArea.setBackground(Color.DARK_GRAY);
		textArea.setForeground(Color.LIGHT_GRAY);
		textArea.setVisible(true);
		textArea.setFont(new Font("Verdana", Font.PLAIN, 10));
		textArea.setEditable(false);
		textArea.setAutoscrolls(true);

		scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().add(textArea);
		scrollPane.validate();

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(progressBar, gbc);
		gbc.gridy++;
		gbc.weighty = 1;
		panel.add(scrollPane, gbc);
		frame.setContentPane(panel);

		frame.setVisible(true);
	}

	public ICadProgressBar getProgressbar() {
		return progressBar;
	}

	/**
	 * May be called from any thread; process later appends the lines on the event thread, possibly
	 * several in one batch.
	 */
	public void printLine(String line) {
		publish(line);
	}

	@Override 
	protected void process(List<String> chunks) {
		for (String s : chunks) {
			// Each line is followed by "\n\r".
			textArea.append(s);
			textArea.append("\n\r");
		}
	}

	private void closeWindow() {
		new Thread() {

			@Override
			public void run() {
				hub.closeDown();
			}

		}.start();
	}

	/**
	 * Only hides the frame; it is not disposed, so getFrame still returns it.
	 */
	public void shutDown() {
		frame.setVisible(false);
	}

	@Override
	protected Object doInBackground() throws Exception {
		return null;
	}

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Minimizes instead of hiding, so the frame stays usable by prepareForDialog, which restores
	 * it to normal.
	 */
	public void hide() {
		frame.setState(JFrame.ICONIFIED);
	}
}
