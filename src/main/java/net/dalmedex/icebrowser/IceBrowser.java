package net.dalmedex.icebrowser;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The panel where ICE shows a web page. No browser engine is embedded: the panel keeps the
 * address it is given and shows that address instead of the page. The content of a local
 * (file:) page is read when the panel is started or refreshed.
 */
public class IceBrowser extends JPanel
{
	private static Logger logger = Logger.getLogger(IceBrowser.class);

	private final JLabel addressLabel;
	private URL url;
	private String content = "";
	private boolean started = false;

	public IceBrowser()
	{
		super(new BorderLayout());
		addressLabel = new JLabel("", SwingConstants.CENTER);
		add(addressLabel, BorderLayout.CENTER);
	}

	public void setURL(URL url)
	{
		this.url = url;
		if (started)
		{
			refresh();
		}
		else
		{
			showAddress();
		}
	}

	public void setURL(String url)
	{
		try
		{
			setURL(url == null ? null : new URL(url));
		}
		catch (MalformedURLException e)
		{
			logger.warn("Not an address: " + url, e);
		}
	}

	public URL getURL()
	{
		return url;
	}

	/**
	 * Loads the current address again.
	 */
	public void refresh()
	{
		content = load(url);
		showAddress();
	}

	/**
	 * Prints what the panel shows, after the user has chosen a printer.
	 */
	public void print()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new Printable()
		{
			public int print(Graphics graphics, PageFormat format, int page)
			{
				if (page > 0)
				{
					return NO_SUCH_PAGE;
				}
				graphics.translate((int) format.getImageableX(), (int) format.getImageableY());
				printAll(graphics);
				return PAGE_EXISTS;
			}
		});
		try
		{
			if (job.printDialog())
			{
				job.print();
			}
		}
		catch (PrinterException e)
		{
			logger.error("The page could not be printed", e);
		}
	}

	/**
	 * The text of the current page as last loaded; empty when it is not a local page.
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * Called by {@link BrowserThread} once the panel may load its page.
	 */
	void start()
	{
		started = true;
		refresh();
	}

	private void showAddress()
	{
		final String text = url == null ? "" : url.toExternalForm();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				addressLabel.setText(text);
			}
		});
	}

	private static String load(URL url)
	{
		if (url == null || !"file".equalsIgnoreCase(url.getProtocol()))
		{
			return "";
		}
		InputStream in = null;
		try
		{
			in = url.openStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			logger.warn("Could not read " + url, e);
			return "";
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					logger.debug("Could not close " + url, e);
				}
			}
		}
	}
}
