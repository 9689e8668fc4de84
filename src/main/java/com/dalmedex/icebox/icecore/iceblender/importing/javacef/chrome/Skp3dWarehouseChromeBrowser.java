package com.dalmedex.icebox.icecore.iceblender.importing.javacef.chrome;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;

import org.apache.log4j.Logger;

/**
 * Window for browsing a 3D model warehouse. Pages are shown in a Swing HTML view; following a link
 * to an SKP model downloads it to a temporary folder and hands it to {@link #executeTask}.
 * The off-screen, transparency and argument options are for a browser engine that renders
 * itself; the HTML view has no use for them.
 */
public abstract class Skp3dWarehouseChromeBrowser extends JFrame {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(Skp3dWarehouseChromeBrowser.class);

	private final JTextField addressField = new JTextField();
	private final JEditorPane page = new JEditorPane();

	private volatile boolean downloadFinished = true;
	private volatile long rcvBytes = 0;
	private volatile long totalBytes = 0;

	public Skp3dWarehouseChromeBrowser(boolean useOSR, boolean isTransparent, String startURL, String[] args) {
		super("3D Warehouse");

		page.setEditable(false);
		page.setContentType("text/html");
		page.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
				navigate(e.getURL().toString());
			}
		});
		addressField.addActionListener(e -> navigate(addressField.getText().trim()));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(addressField, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);

		if (startURL != null && !startURL.isEmpty()) {
			navigate(startURL);
		}
	}

	/**
	 * Called with the local path and file name of a downloaded model.
	 */
	protected abstract void executeTask(String path, String filename);

	/**
	 * Shows a page, or downloads the model a link points to.
	 */
	private void navigate(String address) {
		if (address.isEmpty()) {
			return;
		}
		addressField.setText(address);
		if (address.toLowerCase().matches(".*\\.skp([?#].*)?$")) {
			download(address);
			return;
		}
		try {
			page.setPage(new URL(address));
		} catch (IOException e) {
			logger.warn("Could not open " + address, e);
			page.setText("<html><body>Could not open " + escape(address) + "</body></html>");
		}
	}

	private void download(String address) {
		new SwingWorker<File, Void>() {
			@Override
			protected File doInBackground() throws Exception {
				URL url = new URL(address);
				String name = new File(url.getPath()).getName();
				File dir = Files.createTempDirectory("skpImport").toFile();
				File target = new File(dir, name);
				rcvBytes = 0;
				totalBytes = 0;
				downloadFinished = false;
				try {
					URLConnection connection = url.openConnection();
					totalBytes = connection.getContentLengthLong();
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							rcvBytes += read;
						}
					}
				} finally {
					downloadFinished = true;
				}
				return target;
			}

			@Override
			protected void done() {
				try {
					File file = get();
					executeTask(file.getAbsolutePath(), file.getName());
				} catch (Exception e) {
					logger.warn("Could not download " + address, e);
				}
			}
		}.execute();
	}

	/**
	 * @return false while a model is being downloaded
	 */
	public boolean isDownloadFinished() {
		return downloadFinished;
	}

	/**
	 * @return the bytes of the current download received so far
	 */
	public long getRcvBytes() {
		return rcvBytes;
	}

	/**
	 * @return the size of the current download; while the server has not told it, the bytes
	 *         received so far (at least 1)
	 */
	public long getTotalBytes() {
		return totalBytes > 0 ? totalBytes : Math.max(rcvBytes, 1);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
