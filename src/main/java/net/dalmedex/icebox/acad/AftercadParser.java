/*
 * Rewrites SVG files in place: each file is read whole into a shared static buffer, files whose
 * root holds nothing but text are deleted, and the rest are written back line by line through
 * regex substitutions for dash arrays, a marker rectangle, hatch opacity, stroke width, viewBox,
 * font size, fill and stroke colors. The settings fields are read by writeLine on every line, so
 * they must be set before processFile runs. The viewBox comes from extmin/extmax entries loaded by
 * processControl into atts, or, when no entry exists, from rendering the file with Batik and
 * taking its outline bounds. The no-argument constructor opens a Swing form whose controls write
 * those fields and whose button converts the chosen files on a background thread. main with two
 * arguments instead batch-processes one folder without any window.
 */
package net.dalmedex.icebox.acad;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.css.sac.CSSParseException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AftercadParser {

	private static Logger logger = Logger.getLogger(AftercadParser.class);

	/**
	 * Every file is read whole into this buffer of at least 50 MB, which a larger file replaces
	 * with one of its size, and all instances and threads share the same buffer.
	 */
	private static ByteBuffer in = NativeBufferFactory.getInstance().createByteBuffer(
			NativeBufferFactory.FILE_IO, 50 * 1024 * 1024);

	/**
	 * A 1x1 image shared by all instances; getViewBox paints its canvas into this image's graphics
	 * so the document loads without the canvas being shown on screen.
	 */
	private static final BufferedImage RENDER_BUFFER = new BufferedImage(1, 1,
			BufferedImage.TYPE_INT_RGB);

	/**
	 * Set only by init, so it stays null for instances built with the float constructor.
	 */
	private GlassPane progress;

	/**
	 * A null color, or a value of -1 for stroke width, font size or fill opacity, makes writeLine
	 * skip the matching substitution.
	 */
	private Color lineColor;
	private Color fillColor;
	private float fillOpacity;
	private float strokeWidth;
	private float fontSize;
	private boolean removeRectangle;
	private boolean useControlFile;
	/**
	 * Keyed by drawing file name such as "a.dwg"; getViewBox looks an SVG up by swapping ".svg"
	 * for ".dwg" in its name.
	 */
	private Map<String, CADAttributes> atts = new HashMap<String, CADAttributes>();

	private JSVGCanvas svgCanvas;
	/**
	 * Volatile because Batik's listeners set it on their own threads while getViewBox polls it on
	 * the processing thread.
	 */
	private volatile boolean renderComplete;

	/**
	 * Defaults to black lines and a white fill, then builds and shows the settings window.
	 */
	public AftercadParser() throws IOException {
		lineColor = Color.BLACK;
		fillColor = Color.WHITE;
		strokeWidth = 0.15f;
		fillOpacity = 1.0f;
		fontSize = 1.5f;
		removeRectangle = true;
		useControlFile = false;

		init();
	}

	/**
	 * Leaves both colors null, so line and fill colors in the files pass through unchanged; main
	 * passes -1 here, which also turns off stroke and viewBox rewriting.
	 */
	public AftercadParser(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		fillColor = null;
		lineColor = null;
		fillOpacity = 1.0f;
		fontSize = 1.5f;
		removeRectangle = true;
		useControlFile = false;

	}

	/**
	 * Every control writes straight into a field, so a change takes effect for the next file
	 * processed, even during a running conversion.
	 */
	private void init() {
		final JFrame frame = new JFrame("SVG");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(350, 220);
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout g = new GridBagLayout();
		frame.getContentPane().setLayout(g);

		progress = new GlassPane("Updating SVG's");
		frame.setGlassPane(progress);

		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;

		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		frame.getContentPane().add(new JLabel("Remove Rectangle"), c);

		final JCheckBox removeRectBox = new JCheckBox();

		removeRectBox.setSelected(removeRectangle);
		removeRectBox.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				removeRectangle = removeRectBox.isSelected();
			}

		});
		c.gridx = 2;
		c.weightx = 1;
		c.weighty = 0;
		frame.getContentPane().add(removeRectBox, c);

		c.gridy = 1;
		c.gridx = 0;

		c.gridwidth = 2;
		c.weightx = 0;
		frame.getContentPane().add(new JLabel("Control File"), c);

		final JCheckBox controlFileBox = new JCheckBox();

		controlFileBox.setSelected(useControlFile);
		controlFileBox.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				useControlFile = controlFileBox.isSelected();
			}

		});
		c.gridx = 2;
		c.weightx = 0;
		frame.getContentPane().add(controlFileBox, c);

		c.gridy = 2;
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		frame.getContentPane().add(new JLabel("Stroke Width"), c);

		final JTextField stokeField = new JTextField(strokeWidth + "", 17);
		stokeField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			// The width is committed only when the field loses focus; on text that does not parse,
			// the previous width stays in force and the field turns red.
			@Override
			public void focusLost(FocusEvent e) {
				try {
					strokeWidth = Float.parseFloat(stokeField.getText());
					stokeField.setBackground(Color.WHITE);
				} catch (NumberFormatException numberFormatException) {
					IceOptionPane
					        .showMessageDialog(frame, "Invalid Stroke Width", "Not a Number", JOptionPane.ERROR_MESSAGE);
					stokeField.setBackground(Color.RED);
				}
			}

		});
		c.gridx = 2;
		c.weightx = 1;
		c.weighty = 0;
		frame.getContentPane().add(stokeField, c);

		c.gridy = 3;
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		frame.getContentPane().add(new JLabel("Font Size"), c);

		final JTextField fontField = new JTextField(fontSize + "", 17);
		fontField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Same commit-on-focus-loss rule as the stroke field, but a bad value only turns
				// the field red, with no dialog.
				try {
					fontSize = Float.parseFloat(fontField.getText());
					fontField.setBackground(Color.WHITE);
				} catch (NumberFormatException numberFormatException) {
					fontField.setBackground(Color.RED);
				}
			}

		});
		c.gridx = 2;
		c.weightx = 1;
		c.weighty = 0;
		frame.getContentPane().add(fontField, c);

		c.gridy = 4;
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		frame.getContentPane().add(new JLabel("Line Color"), c);

		final JButton lineColorSelector = new JButton(" ");
		lineColorSelector.setBackground(lineColor);
		lineColorSelector.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancelling the chooser returns null, which then makes writeLine leave stroke
				// colors as they are.
				Color c = JColorChooser.showDialog(frame, "Line Color", lineColor);
				lineColor = c;
				lineColorSelector.setBackground(c);
			}

		});
		c.gridx = 2;
		c.weightx = 1;
		c.weighty = 0;
		frame.getContentPane().add(lineColorSelector, c);

		c.gridy = 5;
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		frame.getContentPane().add(new JLabel("Fill Color"), c);

		final JButton fillColorSelector = new JButton(" ");
		fillColorSelector.setBackground(fillColor);
		fillColorSelector.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(frame, "Fill Color", fillColor);
				fillColor = c;
				fillColorSelector.setBackground(c);
			}

		});
		c.gridx = 2;
		c.weightx = 1;
		c.weighty = 0;
		frame.getContentPane().add(fillColorSelector, c);

		final JLabel fillLabel = new JLabel("Fill Opacity: 1.00");

		c.gridy = 6;
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		frame.getContentPane().add(fillLabel, c);

		final JSlider fillSlider = new JSlider(0, 100, 100);
		fillSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Maps the 0 to 100 slider to 0.0 to 1.0; the label is padded to four characters,
				// so 50 gives 0.5 and shows "0.50".
				fillOpacity = fillSlider.getValue() / 100.0f;
				String s = fillOpacity + "";
				while (s.length() < 4) {
					s = s + "0";
				}
				fillLabel.setText("Fill Opacity: " + s);
			}

		});
		c.gridx = 2;
		c.weightx = 1;
		c.weighty = 0;
		frame.getContentPane().add(fillSlider, c);

		JButton button2 = new JButton("Convert SVGs");
		button2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The file dialogs run here on the event thread, before the worker starts, so the
				// list is final when the worker reads it.
				final List<File> files = getSvgFiles();

				progress.setMax(files.size());
				progress.setValue(0);
				progress.setVisible(true);

				new Thread("ImageProcessor") {
					public void run() {
						// A failing file is counted and logged, and the loop moves on; the
						// progress bar advances for every file either way.
						int errors = 0;
						int count = 0;
						for (File f : files) {
							logger.debug("Processing: " + f.getName());
							try {
								processFile(f);
							} catch (Exception e) {
								errors++;
								logger.debug("An I/O Error has occured. SVG processing has failed on[ "
										+ f.getAbsolutePath() + " ][ " + f.getName() + " ]", e);
							}
							progress.setValue(++count);
						}

						if (errors > 0) {
							// count equals the number of files by now, so 3 failures out of 12
							// report 25%; with no files errors stays 0 and this division is never
							// reached.
							IceOptionPane.showMessageDialog(frame,
									"An I/O Error has occured. SVG processing has failed on "
											+ errors * 100 / count + "% of the files(" + errors
											+ ").", "Conversion Error",
									JOptionPane.ERROR_MESSAGE);
							logger.debug("An I/O Error has occured. SVG processing has failed on "
									+ errors * 100 / count + "% of the files(" + errors + ").");

						} else {
							IceOptionPane.showMessageDialog(frame,
									"SVG Conversion has completed successfully", "Finished!",
									JOptionPane.INFORMATION_MESSAGE);
							logger.debug("SVG Conversion has completed successfully");
						}
						progress.setVisible(false);
					}
				}.start();

			}

		});
		c.gridy = 7;
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		frame.getContentPane().add(button2, c);

		frame.setVisible(true);
	}

	/**
	 * Public entry into the same rewrite the window and main use.
	 */
	public void processSvg(File svg) throws IOException {
		processFile(svg);
	}

	/**
	 * Returns true when the root element has no children or only text children, such as
	 * whitespace; a comment or any element makes it false. Parser errors are rethrown as
	 * IOException.
	 */
	private boolean isEmpty(File svg) throws IOException {
		boolean isEmpty = true;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// never resolve external entities or DTDs from the parsed file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(svg);
			NodeList nodes = doc.getDocumentElement().getChildNodes();

			for (int i = 0; (isEmpty && i < nodes.getLength()); i++) {
				isEmpty = (nodes.item(i).getNodeType() == org.w3c.dom.Node.TEXT_NODE);
			}
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
		return isEmpty;
	}

	private void processFile(File f) throws IOException {
		// A missing file also takes this branch, so the warning is logged even though nothing is
		// deleted.
		if (!f.exists() || isEmpty(f)) {
			logger.warn("SVG is empty, being deleted");
			f.delete();
			return;
		}

		/* Read the image file into the buffer */
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		// Grows the shared buffer to the file's size when it exceeds the current capacity; smaller
		// files reuse the existing buffer.
		if (raf.length() > in.capacity()) {
			in = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO,
					(int) raf.length());
		}
		// Resets position and limit so a shorter file read after a longer one does not pick up
		// stale bytes; flip then bounds reading to this file's bytes.
		in.rewind();
		in.limit(in.capacity());
		raf.getChannel().read(in);
		in.flip();
		raf.close();

		Rectangle2D newViewBox = null;
		// Must run before the delete below, because the rendering fallback in getViewBox loads the
		// file from disk.
		if (strokeWidth != -1) {
			try {
				newViewBox = getViewBox(f);
			} catch (CSSParseException e) {
				logger.warn("SVG error: " + e.getMessage());
			}
		}

		// The original content now lives only in the buffer, so a failure after this point leaves
		// the file partly written.
		f.delete();
		// ISO-8859-1 writes each char back as the byte it came from.
		BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),
				"ISO-8859-1"));

		char c;
		StringBuffer sb = new StringBuffer();
		while (in.hasRemaining()) {
			// Each byte becomes a char from 0 to 255 and lines split on '\n' alone, so any '\r'
			// stays at the end of the line text.
			c = (char) (in.get() & 0xFF);
			if (c == '\n') {
				writeLine(output, sb.toString(), newViewBox);
				sb = new StringBuffer();
				continue;
			}
			sb.append(c);
		}
		// Writes a final line that has no trailing newline; writeLine adds one, so every output
		// file ends with '\n'.
		if (sb.length() != 0) {
			writeLine(output, sb.toString(), newViewBox);
		}
		output.close();
	}

	/**
	 * Prefers the control-file extents; for example extmin "(0,0,0)" and extmax "(10,5,0)" give x
	 * 0, y 5 (the maximum y), width 10 and height 5. Otherwise it renders the file and returns its
	 * outline bounds, or null when no graphics node was built.
	 */
	public Rectangle2D getViewBox(File svg) {
		Rectangle2D bounds = null;

		CADAttributes attributes = atts.get(svg.getName().replace(".svg", ".dwg"));

		if (attributes != null) {
			String exMin = attributes.getAttribute("extmin");
			String exMax = attributes.getAttribute("extmax");
			if ((exMin != null) && (exMax != null)) {
				Point min = getPoint(exMin);
				Point max = getPoint(exMax);
				double x = min.x;
				double y = max.y;
				double w = max.x - min.x;
				double h = max.y - min.y;
				bounds = new Rectangle2D.Double(x, y, w, h);
			}
		}

		if (bounds == null) {
			// if the necessary metadata hasn't been recorded in the control
			// file, there is no other way around it, the image must be read in
			// its entirety and inspected.
			JPanel panel = new JPanel();
			svgCanvas = new JSVGCanvas();
			renderComplete = false;
			panel.add(svgCanvas);
			svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
				public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
				}

				public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
					renderComplete = true;
				}

				public void gvtRenderingCancelled(GVTTreeRendererEvent e) {
					renderComplete = true;
				}

				public void gvtRenderingFailed(GVTTreeRendererEvent e) {
					renderComplete = true;
				}
			});
			svgCanvas.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
				public void gvtBuildCancelled(GVTTreeBuilderEvent e) {
					renderComplete = true;
				}

				public void gvtBuildFailed(GVTTreeBuilderEvent e) {
					renderComplete = true;
				}
			});
			svgCanvas.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
				public void documentLoadingCancelled(SVGDocumentLoaderEvent e) {
					renderComplete = true;
				}

				public void documentLoadingFailed(SVGDocumentLoaderEvent e) {
					renderComplete = true;
				}
			});
			// Loading and rendering run asynchronously; the listeners above set renderComplete on
			// completion, cancellation or failure, which ends the wait below.
			svgCanvas.setURI(svg.toURI().toString());

			svgCanvas.setSize(new Dimension(1, 1));

			svgCanvas.paint(RENDER_BUFFER.getGraphics());
			// Blocks, polling every 200 ms, until a listener sets renderComplete.
			while (!renderComplete) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
				}
			}

			if (svgCanvas.getCanvasGraphicsNode() != null) {
				bounds = svgCanvas.getCanvasGraphicsNode().getOutline().getBounds2D();
			}
		}
		return bounds;
	}

	/**
	 * Rounds away from zero: 12.3 gives 13 and -12.3 gives -13.
	 */
	private double round(double d) {
		return (d < 0.0) ? Math.floor(d) : Math.ceil(d);
	}

	/**
	 * Parses text like "(1.5, 2, 0)" by splitting on commas and stripping the outer parentheses;
	 * fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	private Point getPoint(String txt) {
		String[] xyz = txt.split(",");
		float x = Float.parseFloat(xyz[0].trim().replace("(", ""));
		float y = Float.parseFloat(xyz[1].trim());
		float z = Float.parseFloat(xyz[2].trim().replace(")", ""));
		return new Point(x, y, z);
	}

	/**
	 * Works on one line at a time, so a pattern only matches when its whole text sits on a single
	 * line.
	 */
	private void writeLine(BufferedWriter out, String line, Rectangle2D newViewBox)
	        throws IOException {
		String text = line.replaceAll("stroke-dasharray=\"\"", "");

		if (removeRectangle) {
			// Drops everything from the marker rectangle to the end of the line.
			text = text.replaceAll("<rect id=\"aftercad_rect\".*", "");
			text = text.replaceAll("cs:objtype=\\\"hatch\\\"\\sopacity=\\\"\\d*\\.\\d*\\\"",
			        "cs:objtype=\"hatch\"");
		}

		if (strokeWidth != -1) {
			// Only widths with one integer digit and a decimal point, such as 0.35, are matched; a
			// width like 12.5 stays as it is.
			text = text.replaceAll("stroke-width:\\d\\.\\d*;", "stroke-width:" + strokeWidth + ";");
			String viewBox = capture(text, "viewBox=\"[\\d\\s-.e]*\"");
			// capture returns "" when the line has no viewBox, so only the line that carries it is
			// rewritten, and only when bounds were found.
			if (viewBox.length() > 0) {
				if (newViewBox != null) {
					text = text.replaceAll("viewBox=\"[\\d\\s-.e]*\"", updateViewBox(strokeWidth,
					        newViewBox));
				}
			}
		}

		if (fontSize != -1) {
			text = text.replaceAll("font-size=\"\\d*\\.*\\d*\"", "font-size=\"" + fontSize + "\"");
		}

		if (fillColor != null) {
			String fillStyle = "fill:rgb(" + fillColor.getRed() + "," + fillColor.getGreen() + ","
			        + fillColor.getBlue() + ");";
			// Existing fill-opacity declarations are removed before the fill replacement; in the
			// reverse order the newly inserted opacity would be stripped again.
			if (fillOpacity != -1) {
				fillStyle += "fill-opacity:" + fillOpacity + ";";
				text = text.replaceAll("fill-opacity:\\d\\.\\d*;", "");
			}
			text = text.replaceAll("fill:rgb\\(\\d*,\\d*,\\d*\\);", fillStyle);
		}
		if (lineColor != null) {
			text = text.replaceAll("stroke:rgb\\(\\d*,\\d*,\\d*\\);", "stroke:rgb("
			        + lineColor.getRed() + "," + lineColor.getGreen() + "," + lineColor.getBlue()
			        + ");");
		}

		out.write(text.toString());
		out.write("\n");

	}

	/**
	 * Adds the file's entries to atts; a drawing name seen again replaces its earlier entry.
	 */
	public void setControlFile(File control) {
		processControl(control);
	}

	/**
	 * Pads the bounds by the stroke on each side plus 1 unit, then rounds the origin down and the
	 * size away from zero. For example, bounds (0, 5, 10, 5) with stroke 0.15 give
	 * viewBox="-1.0 4.0 12.0 7.0".
	 */
	private String updateViewBox(double strokeWidth, Rectangle2D newViewBox) {
		double oX = Math.floor(newViewBox.getX() - strokeWidth);
		double oY = Math.floor(newViewBox.getY() - strokeWidth);
		double oW = round(newViewBox.getWidth() + 2 * strokeWidth + 1);
		double oH = round(newViewBox.getHeight() + 2 * strokeWidth + 1);
		return "viewBox=\"" + oX + " " + oY + " " + oW + " " + oH + "\"";
	}

	/**
	 * Concatenates every match; an empty result means no match.
	 */
	private String capture(String text, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		String captured = "";
		while (m.find()) {
			captured += m.group();
		}
		return captured;
	}

	/**
	 * Cancelling the control-file dialog leaves atts as it was. Chosen directories are scanned one
	 * level deep, and names must end in lowercase ".svg"; cancelling the main dialog gives an
	 * empty list.
	 */
	public List<File> getSvgFiles() {

		if (useControlFile) {
			IceFileChooser chooser = new IceFileChooser();
			chooser.setApproveButtonText("Open Control File");
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int code = chooser.showOpenDialog(null);
			if (code == JFileChooser.APPROVE_OPTION) {
				processControl(chooser.getSelectedFile());
			}
		}

		List<File> list = new LinkedList<File>();

		IceFileChooser chooser = new IceFileChooser();
		chooser.setApproveButtonText("Open");
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		int code = chooser.showOpenDialog(null);
		if (code == JFileChooser.APPROVE_OPTION) {
			for (File f : chooser.getSelectedFiles()) {
				if (f.isDirectory()) {
					for (File l : f.listFiles()) {
						if (l.isFile() && l.canRead() && l.getName().matches(".*\\.svg$")) {
							list.add(l);
						}
					}
				} else if (f.isFile() && f.canRead() && f.getName().matches(".*\\.svg$")) {
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * A line ending in ".dwg", or the first non-blank line, starts a record keyed by its file
	 * name; each later "key: value" line is added to it. For example "plans/a.dwg" then "extmin:
	 * (0,0,0)" stores extmin under "a.dwg". The local reader named in hides the static buffer
	 * within this method.
	 */
	private void processControl(File control) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(control));
		} catch (FileNotFoundException e) {
			logger.debug("Could not find control file \"" + control + "\"", e);
			return;
		}
		try {
			String line = in.readLine();
			CADAttributes att = null;
			while (line != null) {
				if (line.trim().length() != 0) {
					if (line.trim().endsWith(".dwg") || att == null) {
						File dwg = new File(line.trim());
						att = new CADAttributes(dwg);
						atts.put(dwg.getName(), att);
					} else {
						// Text after a second colon is dropped, and a non-blank line with no colon
						// throws ArrayIndexOutOfBoundsException out of this method.
						String[] values = line.split(":");
						att.addAttribute(values[0].trim(), values[1].trim());
					}
				}
				line = in.readLine();
			}
		} catch (IOException e) {
			logger.debug("Problem reading control file for AftercadParser", e);
		}
	}

	/**
	 * A value of -1 turns off both the stroke-width and the viewBox rewrite in writeLine.
	 */
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Two arguments give a folder and a stroke width for batch processing; any other count opens
	 * the settings window.
	 */
	public static void main(String[] args) throws IOException {
		PropertyConfigurator.configure("Property_Files/log4j/log4j.properties");

		if (args.length == 2) {
			float realStroke = Float.parseFloat(args[1]);
			File root = new File(args[0]);
			if (root.exists()) {
				logger.debug("Prosessing Folder: " + root.getAbsolutePath());
				int i = 0;
				AftercadParser bashUpdate = new AftercadParser(-1);
				File control = new File(root, "metadata.txt");
				if (control.canRead()) {
					bashUpdate.setControlFile(control);
				} else {
					logger.warn("Unable to locate metadata.txt, using auto-clip");
					control = null;
				}
				for (File f : root.listFiles()) {
					// Matches the extension in any case, unlike the window's file selection.
					if (f.getName().matches(".*\\.[sS][vV][gG]$")) {
						// Without metadata.txt each file is rewritten twice: the -1 pass strips
						// the marker rectangle, so the second pass renders a file whose bounds no
						// longer include it.
						if (control == null) {
							bashUpdate.setStrokeWidth(-1);
							bashUpdate.processFile(f);
						}
						bashUpdate.setStrokeWidth(realStroke);
						bashUpdate.processFile(f);
						i++;
						if (i % 100 == 0)
							logger.debug("Prosessed SVG: " + f.getName());
					}
				}
			} else {
				logger.debug("Root folder does not exist: " + args[0]);
			}
		} else {
			new AftercadParser();
		}
	}

	/**
	 * A 3D point held as doubles; the Variant constructor takes the first three doubles of a COM
	 * safe array.
	 */
	private class Point implements Comparable<Point> {

		public double x;
		public double y;
		public double z;

		public Point(Variant axGridPt) throws ComJniException {
			double[] xyz = axGridPt.getSafeArray().getDoubleArray();
			x = xyz[0];
			y = xyz[1];
			z = xyz[2];
		}

		public Point(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;

		}

		@Override
		public int compareTo(Point q) {
			// Orders by x, then y, then z; for example (1,2,0) against (1,3,0) gives -1. A NaN
			// coordinate compares as -1 in both directions.
			int result = (x == q.x) ? 0 : ((x > q.x) ? 1 : -1);
			if (result == 0) {
				result = (y == q.y) ? 0 : ((y > q.y) ? 1 : -1);
			}
			if (result == 0) {
				result = (z == q.z) ? 0 : ((z > q.z) ? 1 : -1);
			}
			return result;
		}

		@Override
		public String toString() {
			return "( " + x + ", " + y + ", " + z + ")";
		}

	}
}
