/*
 * Shows a web page inside a Swing window by hosting an ActiveX WebBrowser control in a
 * JComActiveXContainer that fills the frame's content pane. Each constructor creates the container
 * and the browser and starts a navigation. After that, setPage loads a new address, and refresh
 * and dataModelChanged reload the current page. componentResized copies the frame's size to the
 * control. Every browser call catches its exception and prints it, so a failure is logged and not
 * passed to the caller.
 */
package net.lanmerex.icebox.icequote;

import ezjcom.JComActiveXContainer;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.JFrame;

import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.iecom.WebBrowser;
import net.dalmedex.icebox.utilities.Path;

public class BrowserPanelOld extends JFrame implements DataModelListener, ComponentListener {
	private WebBrowser browser;
	private String url;
	private int listenerId;
	
	/**
	 * Set only by the URL constructor. That constructor and refresh both print seconds elapsed
	 * since it; for example, 1500 ms prints 1.5.
	 */
	long startTime = 0;
	
	public BrowserPanelOld() {
		getContentPane().setLayout(new BorderLayout());
		try {
			JComActiveXContainer activeXContainer = new JComActiveXContainer();
			getContentPane().add(activeXContainer, BorderLayout.CENTER);

			browser = new WebBrowser();
			activeXContainer.setActiveX(browser);
			// new File("").toURI() is the process working directory as a file URI, so the blank
			// page path is resolved against wherever the program was started.
			browser.getIWebBrowser2().Navigate(new File("").toURI()+ Path.PATH_QUOTE_BLANK_HTM);

		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BrowserPanelOld.java,46)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public BrowserPanelOld(String title, String url, int width, int height) {		
		// The delegating call must come first, so the frame is already visible at 800 by 800
		// before the title and the requested size are applied.
		this(url);
		
		this.setTitle(title);
		this.setSize(width,height);
	}
	
	public BrowserPanelOld(String stringURL) {
	
		startTime = System.currentTimeMillis();
			
		this.url = stringURL;
		
		try {
			this.setSize(800,800);
			
			JComActiveXContainer activeXContainer = new JComActiveXContainer();
			// No constraint is given, so the default BorderLayout of a JFrame content pane puts
			// the container in the center, and layout overrides the explicit 800 by 800 size.
			getContentPane().add(activeXContainer);
			activeXContainer.setSize(800,800);
			browser = new WebBrowser();
			activeXContainer.setActiveX(browser);
			browser.getIWebBrowser2().Navigate(stringURL);
			
			// The window is shown from inside the constructor, so callers get a visible frame
			// without calling setVisible.
			this.setVisible(true);
			
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BrowserPanelOld.java,77)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		System.out.println("Done creating browser window: "+((double)(System.currentTimeMillis()-startTime))/1000.0+" seconds");
	}
	
	public void refresh() {
		
		try {
			// Reloads whatever page is currently displayed, which differs from the url field once
			// setPage has navigated elsewhere.
			browser.getIWebBrowser().Refresh();
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BrowserPanelOld.java,91)[" + e.getClass() + "]: " + e.getMessage());
		}
		System.out.println("Done refreshing browser window: "+((double)(System.currentTimeMillis()-startTime))/1000.0+" seconds");
	}
	
	public void setPage(String url) {
		try {
			browser.getIWebBrowser2().Navigate(url);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BrowserPanelOld.java,106)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Every model change reloads the current page; the event's contents are not read.
	 */
	public void dataModelChanged(DataModelChangedEvent event) {				
		
		try {
			browser.getIWebBrowser().Refresh();
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BrowserPanelOld.java,118)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	 }
	
	public void componentShown(ComponentEvent e) {
		
	}
	
	public void componentHidden(ComponentEvent e) {
		
	}
	
	public void componentMoved(ComponentEvent e) {		
	
	}
	
	/**
	 * This runs only when the frame is registered as a ComponentListener. The frame's outer size,
	 * borders included, is copied to the control.
	 */
	public void componentResized(ComponentEvent e) {
		System.out.println("Browser resized");
		try {
			browser.getIWebBrowser().setWidth(this.getWidth());
			browser.getIWebBrowser().setHeight(this.getHeight());
		} catch (Exception e1) {
			System.out.println("Automatically Generated Exception Log(BrowserPanelOld.java,144)[" + e1.getClass() + "]: " + e1.getMessage());
			e1.printStackTrace();
		}
	}
	
	/**
	 * The id is only stored here and returned by getListenerId.
	 */
	public void setListenerId(int listenerId) {
		this.listenerId = listenerId;
		System.out.println("BrowserPanel.setListenerId(): ListenerId: "+this.listenerId);
	}
	
	public int getListenerId() {
		return listenerId;
	}
	
	public int getStage() {
		return 2;
	}
}
