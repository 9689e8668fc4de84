/*
 * Shows a print preview window for the current solution, prints it as one page, or saves it as a
 * JPEG. The constructor resolves the solution and draws it into a Render2DPrint. setUpPreview then
 * frames that renderer with margin panels sized from the printer's default PageFormat, picks
 * landscape when the drawing is wider than tall, and adds toolbar buttons. The shared pageFormat
 * drives the layout, the print callback and the saved image size, and setPrintOrientation must run
 * after pageFormat changes. Opening and closing the window switch the root node's level of detail.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ResolveSolutionCommand;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

/**
 * A Window that displays a preview of the Print setup
 */

public class PrintPreview extends JFrame implements Printable, WindowListener {
	private static final Logger logger = Logger.getLogger(PrintPreview.class);
	/**
	 * Renderer shown in the centre of the page panel, and also painted onto the printer graphics
	 * and the saved image.
	 */
	private Render2DPrint renderPrint;
	private BufferedImage previewImage;

	// The format of the page to be printed on.
	private PageFormat pageFormat;

	// The max width of the Page
	private double pageW;

	// The maximum length of the page
	private double pageH;

	// Printer Job
	private PrinterJob printJob;

	private JToolBar optionsToolBar;

	private JButton printButton;
	private JButton saveImageButton;
	private JButton pageSetupButton;
	private JButton zoomAllButton;
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private JButton zoomSelectButton;
	private JButton panButton;

	// Define Panel and labels
	JLabel leftMarginText = null;
	JLabel rightMarginText = null;
	JLabel bottomMarginText = null;
	JLabel topMarginText = null;

	/**
	 * Page mock-up: a BorderLayout panel with the four margin panels around renderPrint, with a
	 * preferred size of the full page in points.
	 */
	JPanel paper = new JPanel();
	JPanel leftMargin = new JPanel();
	JPanel rightMargin = new JPanel();
	JPanel topMargin = new JPanel();
	JPanel bottomMargin = new JPanel();
	private Solution printSolution;
	private Ice2DRootNode rootNode;

	JPanel toolPanel = new JPanel();

	float minX = Float.MAX_VALUE;

	
	float minY = Float.MAX_VALUE;

	
	float maxX = -Float.MAX_VALUE;

	
	float maxY = -Float.MAX_VALUE;
	
	float Xoffset = 0;

	float Yoffset = 0;
	
	/**
	 * Builds the preview and shows it at once.
	 */
	public PrintPreview(Render2D render2D) {
		this(render2D,true);
	}

	/**
	 * The order matters: the solution is resolved and drawn before setUpPreview zooms and lays out
	 * the renderer. Passing visible as false builds the window without showing it.
	 */
	public PrintPreview(Render2D render2D, boolean visible) {

		printSolution = render2D.getSolution();
		rootNode = render2D.getSolution2DNode();
		setIconImage(IceBoxConstants.PRINT_VIEW_IMAGE);
		renderPrint = new Render2DPrint(printSolution, rootNode);

		// Runs the resolve command on the console and blocks until it finishes, so draw2D below
		// works on resolved data.
		ResolveSolutionCommand resolveSolutionCommand = new ResolveSolutionCommand(printSolution);
		resolveSolutionCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());

		renderPrint.draw2D();

		addWindowListener(this);
		setResizable(false);
		setUpPreview(render2D,visible);
	}
	
	public void setUpPreview(Render2D render2D, boolean visible)
	{

		// PageFormat sizes are in points, 1/72 inch; for example a 612 by 792 point page is 8.5 by
		// 11 inches.
		printJob = PrinterJob.getPrinterJob();
		pageFormat = printJob.defaultPage();
		pageW = pageFormat.getWidth();
		pageH = pageFormat.getHeight();

		optionsToolBar = new JToolBar();
		optionsToolBar.setFloatable(false);
		setLayout(new BorderLayout());
		toolPanel.setLayout(new BorderLayout());
		// The toolbar strip is as wide as the page and 25 pixels high.
		toolPanel.setPreferredSize(new Dimension((int) pageW, 25));

		// The action fields are set by field initialisers, which run before any constructor body,
		// so they are already non-null here.
		printButton = GuiUtilities.createIconJButton("Print", IconConstants.PRINT_ICON, printAction);
		optionsToolBar.add(printButton);

		saveImageButton = GuiUtilities.createIconJButton("Save Image", IconConstants.SAVE_ICON, saveAction);
		optionsToolBar.add(saveImageButton);
		
		pageSetupButton = GuiUtilities.createIconJButton("Page Setup", IconConstants.PAGE_SETUP_ICON, pageSetupAction);
		optionsToolBar.add(pageSetupButton);
		
		zoomAllButton = GuiUtilities.createIconJButton("Zoom All", IconConstants.ZOOM_ALL, zoomAllAction);
		optionsToolBar.add(zoomAllButton);
		
		zoomInButton = GuiUtilities.createIconJButton("Zoom In", IconConstants.ZOOM_IN_ICON, zoomInAction);
		optionsToolBar.add(zoomInButton);

		zoomOutButton = GuiUtilities.createIconJButton("Zoom Out", IconConstants.ZOOM_OUT_ICON, zoomOutAction);
		optionsToolBar.add(zoomOutButton);

		zoomSelectButton = GuiUtilities.createIconJButton("Zoom Select", IconConstants.ZOOM_SELECT_ICON, zoomSelectAction);
		optionsToolBar.add(zoomSelectButton);

		panButton = GuiUtilities.createIconJButton("Pan View", IconConstants.PAN_ICON, panViewAction);
		optionsToolBar.add(panButton);

		toolPanel.add(optionsToolBar);
		setSize((int) pageW, (int) pageH + toolPanel.getHeight()); 

		paper.setLayout(new BorderLayout());

		// Calculate the different margins On the page in points not inches
		int marSizeLft = (int) pageFormat.getImageableX();
		int marSizeTop = (int) pageFormat.getImageableY();
		// The right and bottom margins are what is left after the imageable origin and extent: 612
		// - 468 - 72 gives a 72-point right margin.
		int marSizeRgt = (int) (pageW - pageFormat.getImageableWidth() - pageFormat.getImageableX());
		int marSizeBtm = (int) (pageH - pageFormat.getImageableHeight() - pageFormat.getImageableY());

		topMargin.setPreferredSize(new Dimension((int) pageW, marSizeTop));
		bottomMargin.setPreferredSize(new Dimension((int) pageW, marSizeBtm));
		// The side panels take only the height between the top and bottom margins, so the four
		// panels frame the imageable area exactly.
		leftMargin.setPreferredSize(new Dimension(marSizeLft, (int) pageH - (marSizeTop + marSizeBtm)));
		rightMargin.setPreferredSize(new Dimension(marSizeRgt, (int) pageH - (marSizeTop + marSizeBtm)));

		// Integer division by 72 turns points into whole inches and truncates, so 100 points shows
		// 1 and 60 points gives 0.
		leftMarginText = new JLabel("Left Mrgn = " + marSizeLft / 72);
		bottomMarginText = new JLabel("Bottom Mrgn = " + marSizeBtm / 72);
		topMarginText = new JLabel("Top Mrgn = " + marSizeTop / 72);
		rightMarginText = new JLabel("Right Mrgn = " + marSizeRgt / 72);
		leftMarginText.setEnabled(false);
		rightMarginText.setEnabled(false);
		topMarginText.setEnabled(false);
		bottomMarginText.setEnabled(false);

		// Do not write margin text for anything less than an inch
		if (marSizeLft / 72 >= 1)
			leftMargin.add(leftMarginText, 0);

		if (marSizeBtm / 72 >= 1)
			bottomMargin.add(bottomMarginText, BorderLayout.CENTER);

		if (marSizeTop / 72 >= 1)
			topMargin.add(topMarginText, BorderLayout.CENTER);

		if (marSizeRgt / 72 >= 1)
			rightMargin.add(rightMarginText, BorderLayout.CENTER);

		paper.add(topMargin, BorderLayout.NORTH);
		paper.add(bottomMargin, BorderLayout.SOUTH);
		paper.add(leftMargin, BorderLayout.WEST);
		paper.add(rightMargin, BorderLayout.EAST);

		// renderPrint fills the centre at the imageable size, so its drawing area matches what
		// print() paints inside the margins.
		paper.add(renderPrint, BorderLayout.CENTER);
		paper.setPreferredSize(new Dimension((int) pageW, (int) pageH));
		renderPrint.setPreferredSize(new Dimension((int) pageFormat.getImageableWidth(), (int) pageFormat
				.getImageableHeight()));

		getContentPane().add(toolPanel, BorderLayout.NORTH);
		getContentPane().add(paper, BorderLayout.CENTER);

		// Render2DPrint.buffer and bufferGraphics are static, so the buffer sized to this frame
		// belongs to the class and not to this preview.
		if (IceBoxApp.VOLATILE_IMAGE_BUFFER) {
			Render2DPrint.buffer = getGraphicsConfiguration().createCompatibleVolatileImage(getWidth(), getHeight());
			Render2DPrint.bufferGraphics = Render2DPrint.buffer.createGraphics();
		}
		// Switches to landscape when the drawing is wider than tall. PageFormat then reports width
		// and height swapped, and setPrintOrientation lays the panels out again for the rotated
		// page.
		if (isLandScape(printSolution)) {
			pageFormat.setOrientation(PageFormat.LANDSCAPE);
		}	
		setPrintOrientation();

		// Fits the drawing to the preview and starts in pan mode with the matching cursor.
		renderPrint.zoomAll();

		renderPrint.setPan();
		setCursor(CursorConstants.cursorPan);

		setTitle("Print View");
		validate();
		pack();
		setVisible(visible);
	}

	/**
	 * Paints full detail while the preview is open, and windowClosing switches back to the least
	 * detail.
	 */
	public void windowOpened(WindowEvent e) {
		rootNode.setPaintEverythingLOD();
	}

	public void windowClosing(WindowEvent e) {
		rootNode.setPaintLeastPossibleLOD();
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Treats the filled array as min x, min y, max x, max y, pads each side by 80 and compares the
	 * spans. The padding adds 160 to both spans, so the result equals comparing raw width to
	 * height: 300 by 200 gives 460 > 360, landscape, and equal spans give portrait.
	 */
	private boolean isLandScape(Solution printSolution) {
		float[] extremePoint = { Float.MIN_VALUE, Float.MIN_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		printSolution.getExtremePoints(extremePoint);

		Point3f origin = new Point3f();
		origin.x = extremePoint[0] - 80;
		origin.y = extremePoint[1] - 80;

		Point3f maxPoint = new Point3f();
		maxPoint.x = extremePoint[2] + 80;
		maxPoint.y = extremePoint[3] + 80;

		return maxPoint.x - origin.x > maxPoint.y - origin.y;
	}

	/**
	 * Hands this Printable and the current pageFormat to the job, and prints only when the user
	 * accepts the print dialog. A PrinterException is logged and not rethrown.
	 */
	public void printDrawing() {
		printJob.setPrintable(this, pageFormat);
		if (printJob.printDialog()) {
			try {
				printJob.print();
			} catch (PrinterException PE) {
			
				logger.error("PrinterException at printDrawing[PrintPreview] : " + PE);
			}
		}
	}

	/**
	 * Toolbar actions: Zoom All acts at once, while zoom in, zoom out, zoom select and pan switch
	 * renderPrint's mouse mode and set the matching cursor.
	 */
	public AbstractAction printAction = new AbstractAction("Print") {
		public void actionPerformed(ActionEvent ae) {
			printDrawing();
		}
	};

	public AbstractAction saveAction = new AbstractAction("Save Image") {
		public void actionPerformed(ActionEvent ae) {
			saveImageOfDrawing();
		}
	};

	public AbstractAction zoomAllAction = new AbstractAction("Zoom All") {
		public void actionPerformed(ActionEvent ae) {
			renderPrint.zoomAll();
		}
	};

	public AbstractAction zoomInAction = new AbstractAction("Zoom In") {
		public void actionPerformed(ActionEvent ae) {
			renderPrint.setZoomIn();
			setCursor(CursorConstants.cursorZoomIn);
		}
	};

	public AbstractAction zoomOutAction = new AbstractAction("Zoom Out") {
		public void actionPerformed(ActionEvent ae) {
			renderPrint.setZoomOut();
			setCursor(CursorConstants.cursorZoomOut);
		}
	};

	public AbstractAction zoomSelectAction = new AbstractAction("Zoom Select") {
		public void actionPerformed(ActionEvent ae) {
			renderPrint.setZoomSelectAction();
			setCursor(CursorConstants.cursorZoomSelect);
		}
	};

	/**
	 * Opens the page dialog, then lays the preview out again when the result is landscape or
	 * portrait; a reverse-landscape result leaves the layout as it was.
	 */
	public AbstractAction pageSetupAction = new AbstractAction("Page Setup") {
		public void actionPerformed(ActionEvent ae) {
			pageSetup();
			if (pageFormat.getOrientation() == PageFormat.LANDSCAPE)
				setPrintOrientation();
			else if (pageFormat.getOrientation() == PageFormat.PORTRAIT)
				setPrintOrientation();
		}
	};

	public AbstractAction panViewAction = new AbstractAction("Pan View") {
		public void actionPerformed(ActionEvent ae) {
			renderPrint.setPan();
			setCursor(CursorConstants.cursorPan);
		}
	};

	/**
	 * Disables Double Buffering for the component's repaint manager
	 * 
	 * @param c -
	 *            Component
	 */
	public static void disableDoubleBuffering(Component c) {
		// RepaintManager.currentManager returns a shared manager, so this turns off double
		// buffering for every component it serves, not only c.
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	/**
	 * Enables Double Buffering for the component's repaint manager
	 * 
	 * @param c -
	 *            Component
	 */
	public static void enableDoubleBuffering(Component c) {
		// Turns double buffering back on for the shared manager, and with it every component that
		// manager serves.
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}

	/**
	 * Prints the drawing
	 * 
	 * @param printerGraphics -
	 *            Graphics
	 * @param page -
	 *            PageFormat
	 * @param index -
	 *            int
	 * @return int
	 */
	public int print(Graphics printerGraphics, PageFormat page, int index) {
		// The print system may call this more than once for the same index. Returning NO_SUCH_PAGE
		// for index 1 and up makes exactly one page print.
		Graphics2D g2 = (Graphics2D) printerGraphics;

		// Only a single page is printed
		if (index >= 1)
			return NO_SUCH_PAGE;
		else {
			// Moves the origin to the stored pageFormat's imageable corner, so renderPrint draws
			// inside the margins as it does in the preview.
			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			renderPrint.paint(g2);
			return PAGE_EXISTS;
		}

	}

	/**
	 * Updates the preview layout to the current page format
	 */
	public void setPrintOrientation() {
		// Recomputes page and margin sizes from pageFormat after it changes. Labels show whole
		// inches and are cleared when a margin is below one inch.
		pageW = pageFormat.getWidth();
		pageH = pageFormat.getHeight();

		int marSizeLft = (int) pageFormat.getImageableX();
		int marSizeTop = (int) pageFormat.getImageableY();
		int marSizeRgt = (int) (pageW - pageFormat.getImageableWidth() - pageFormat.getImageableX());
		int marSizeBtm = (int) (pageH - pageFormat.getImageableHeight() - pageFormat.getImageableY());
		paper.setPreferredSize(new Dimension((int) pageW, (int) pageH));
		topMargin.setPreferredSize(new Dimension((int) pageW, marSizeTop));
		bottomMargin.setPreferredSize(new Dimension((int) pageW, marSizeBtm));
		leftMargin.setPreferredSize(new Dimension(marSizeLft, (int) pageH - (marSizeTop + marSizeBtm)));
		rightMargin.setPreferredSize(new Dimension(marSizeRgt, (int) pageH - (marSizeTop + marSizeBtm)));

		if (marSizeLft / 72 >= 1)
			leftMarginText.setText("Left Mrgn = " + marSizeLft / 72);
		if (marSizeBtm / 72 >= 1)
			bottomMarginText.setText("Bottom Mrgn = " + marSizeBtm / 72);
		if (marSizeTop / 72 >= 1)
			topMarginText.setText("Top Mrgn = " + marSizeTop / 72);
		if (marSizeRgt / 72 >= 1)
			rightMarginText.setText("Right Mrgn = " + marSizeRgt / 72);

		if (marSizeLft / 72 < 1)
			leftMarginText.setText("");
		if (marSizeBtm / 72 < 1)
			bottomMarginText.setText("");
		if (marSizeTop / 72 < 1)
			topMarginText.setText("");
		if (marSizeRgt / 72 < 1)
			rightMarginText.setText("");

		renderPrint.setPreferredSize(new Dimension((int) pageFormat.getImageableWidth(), (int) pageFormat
				.getImageableHeight()));
		// Resizes the frame to the new page, then validate and pack apply the new preferred sizes.
		setSize((int) pageW, (int) pageH + toolPanel.getHeight());   
		validate();
		pack();
	}

	/**
	 * Saves the drawing as an Image
	 * 
	 * @see BufferedImage
	 */
	public void saveImageOfDrawing() {
		// Size of the image buffer, with 1 added to both height and width
		int bheight = (int) pageFormat.getImageableHeight() + 1;
		// One pixel is added to each truncated imageable dimension, so 467.5 points becomes 468
		// pixels and the image covers the whole imageable area.
		int bwidth = (int) pageFormat.getImageableWidth() + 1;
		BufferedImage bimage = new BufferedImage(bwidth, bheight, BufferedImage.TYPE_INT_RGB);

		Graphics2D bgraphics = bimage.createGraphics();
		// A TYPE_INT_RGB image starts black, so the background is filled white before the drawing
		// is painted over it.
		bgraphics.setColor(Color.white);
		bgraphics.fillRect(0, 0, bwidth, bheight);

		// The image is rendered before the file chooser opens, so this work is done even if the
		// user then cancels.
		renderPrint.paint(bgraphics);

		File fileJPGFileName = IceFileUtilities.getFileJPGFileNameFromChooser(this);
		// A null file from the chooser means no file was picked, and nothing is written.
		if (fileJPGFileName != null) {
			boolean overwrite = true;
			if (fileJPGFileName.exists()) {
				// Only NO_OPTION keeps the file. Any other answer, including closing the dialog,
				// overwrites the file.
				if (IceOptionPane.showConfirmDialog(this, "File already exits, overwrite?", "Saving plan image",
						JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					overwrite = false;
				}
			}
			try {
				if (overwrite == true) {
					if (bimage != null) {
						// Written in JPEG format. An IOException is logged and not rethrown.
						ImageIO.write(bimage, "jpeg", fileJPGFileName);
					}
				}
			} catch (IOException IOE) {
				logger.error("Error saving plan image: " + IOE.getMessage());
			}
		}
	}

	public BufferedImage getPreviewImage() {
		return previewImage;
	}

	/**
	 * Allows the user to set the page setup
	 */
	public void pageSetup() {
		// pageDialog returns the passed format unchanged when the user cancels, so pageFormat
		// keeps a valid value either way.
		pageFormat = printJob.pageDialog(pageFormat);
	}
}
