/*
 * Loads a paired SDB text file and its binary IDX index, shows the SDB text beside a table of
 * index entries, and highlights the SDB line that a selected entry points at. Picking either file
 * fills both path fields by swapping "sdb" and "idx" in the path. Verify reads the SDB lines into
 * the text area, then parseHeader sets isUTF8, which read() later uses to decide how wide each
 * character is. parseIndex then fills partIndexMap, optionIndexMap and the IDX table, and
 * loadProducts calls getPart for each table row, seeking into the SDB file at offsets from
 * partIndexMap.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultTreeModel;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.icebox.catalog.Condition;
import net.dalmedex.icebox.catalog.Default;
import net.dalmedex.icebox.catalog.GraphicOption;
import net.dalmedex.icebox.catalog.StructuralOption;
import net.dalmedex.icebox.catalogWizard.pojo.ValuePair;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.dataimport.sif.Attribute;
import net.dalmedex.icebox.dataimport.sif.Part;
import net.dalmedex.icebox.dataimport.sif.PartType;

/**
 * Acts as the ActionListener for its three buttons and as the ListSelectionListener for the IDX
 * table only.
 */
public class SDBVerifierDialog extends IceDialog implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = -2421272201928494684L;

	// top gui fields
	private JTextField sdbText;
	private JButton sdbButton;
	private JTextField idxText;
	private JButton idxButton;
	private JButton verifyButton;

	// index fields
	private JTextField tableOfContentsIndexText;
	private JTextField dataIndexText;
	private JTextField sdbIndexText;

	// SDB table
	private BasicTableModel sdbTableModel;
	private JTable sdbTable;
	/**
	 * Shared by every instance and filled once in the static block, so the column set exists
	 * before any constructor builds a table model from it.
	 */
	private static LinkedHashMap<String, Boolean> sdbColumns = new LinkedHashMap<String, Boolean>();

	// IDX table
	private BasicTableModel idxTableModel;
	private JTable idxTable;
	private static LinkedHashMap<String, Boolean> idxColumns = new LinkedHashMap<String, Boolean>();

	// SDB file text and catalog tree
	private JTextArea sdbFileText;
	private DefaultTreeModel catalogTreeModel;
	private JTree catalogTree;

	/**
	 * Set by parseHeader; when true, read() takes two bytes per character with readChar, otherwise
	 * one byte per character.
	 */
	private boolean isUTF8 = true;

	private long partStartIndex;
	private long optionStartIndex;

	/**
	 * Keys are the path strings from the index's contents section and values are SDB offsets;
	 * getPart looks parts up here. A repeated key keeps only the last offset read.
	 */
	private final Map<String, Long> partIndexMap = new LinkedHashMap<String, Long>();
	/**
	 * Filled from the index's data section with the untrimmed name as key, while the table row
	 * gets the trimmed name.
	 */
	private final Map<String, Long> optionIndexMap = new LinkedHashMap<String, Long>();

	/**
	 * A dedicated painter type lets removeHighlights clear only this dialog's highlights and leave
	 * any others.
	 */
	Highlighter.HighlightPainter myHighlightPainter = new MyHighlightPainter(Color.red);

	static {
		sdbColumns.put("Product", false);

		idxColumns.put("Product", false);
		idxColumns.put("Index", false);
	}

	/**
	 * Components must be built before addComponents places them. pack runs after setSize, so the
	 * preferred layout size replaces 640x480.
	 */
	public SDBVerifierDialog() {
		setTitle("SDB Verifier");
		buildComponents();
		addComponents();
		setSize(640, 480);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void buildComponents() {

		sdbText = new JTextField("");
		sdbText.setColumns(30);
		sdbButton = new JButton("...");
		sdbButton.addActionListener(this);
		idxText = new JTextField("");
		idxText.setColumns(30);
		idxButton = new JButton("...");
		idxButton.addActionListener(this);

		verifyButton = new JButton("Verify");
		verifyButton.addActionListener(this);

		sdbTableModel = new BasicTableModel(sdbColumns);
		sdbTable = new JTable(sdbTableModel);
		CSVReportFrame.checkWindowsVistaIssues(sdbTable);

		idxTableModel = new BasicTableModel(idxColumns);
		idxTable = new JTable(idxTableModel);
		CSVReportFrame.checkWindowsVistaIssues(idxTable);
		// Only IDX table selections drive the caret and highlight; the SDB table is built but
		// never placed in a panel.
		idxTable.getSelectionModel().addListSelectionListener(this);

		tableOfContentsIndexText = new JTextField();
		tableOfContentsIndexText.setColumns(10);
		tableOfContentsIndexText.setEditable(false);
		dataIndexText = new JTextField();
		dataIndexText.setColumns(10);
		dataIndexText.setEditable(false);

		sdbFileText = new JTextArea();

		sdbIndexText = new JTextField();
		sdbIndexText.setColumns(10);

	}

	private void addComponents() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout());

		topPanel.add(new JLabel("IDX"));
		topPanel.add(idxText);
		topPanel.add(idxButton);
		topPanel.add(new JLabel("SDB"));
		topPanel.add(sdbText);
		topPanel.add(sdbButton);
		topPanel.add(verifyButton);

		JPanel indexPanel = new JPanel();
		indexPanel.setBorder(BorderFactory.createTitledBorder("Index File Indexes"));
		indexPanel.setLayout(new FlowLayout());

		indexPanel.add(new JLabel("Table of Contents Index"));
		indexPanel.add(tableOfContentsIndexText);

		indexPanel.add(new JLabel("Data Index"));
		indexPanel.add(dataIndexText);

		indexPanel.add(new JLabel("SDB Index"));
		indexPanel.add(sdbIndexText);

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new GridLayout(2, 1, 2, 2));
		northPanel.add(topPanel);
		northPanel.add(indexPanel);

		JPanel sdbPanel = new JPanel();
		sdbPanel.setBorder(BorderFactory.createTitledBorder("SDB"));
		sdbPanel.setLayout(new BorderLayout());
		sdbPanel.add(new JScrollPane(sdbFileText), BorderLayout.CENTER);

		JPanel idxPanel = new JPanel();
		idxPanel.setBorder(BorderFactory.createTitledBorder("IDX"));
		idxPanel.setLayout(new BorderLayout());
		idxPanel.add(new JScrollPane(idxTable), BorderLayout.CENTER);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridLayout(1, 2, 2, 2));
		centerPanel.add(idxPanel);
		centerPanel.add(sdbPanel);

		this.setLayout(new BorderLayout());
		this.add(northPanel, BorderLayout.NORTH);
		this.add(centerPanel, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each chooser mirrors its path into the other field. replace swaps every occurrence, so
		// for example C:\data\cat.sdb becomes C:\data\cat.idx, and "sdb" inside a folder name is
		// swapped too.
		if (e.getSource() == sdbButton) {
			File newFile = WizardUtility.getFileFromDialog(this);

			if (newFile != null) {
				sdbText.setText(newFile.getAbsolutePath());
				idxText.setText(newFile.getAbsolutePath().replace("sdb", "idx"));
			}
		} else if (e.getSource() == idxButton) {
			File newFile = WizardUtility.getFileFromDialog(this);

			if (newFile != null) {
				idxText.setText(newFile.getAbsolutePath());
				sdbText.setText(newFile.getAbsolutePath().replace("idx", "sdb"));
			}
		} else if (e.getSource() == verifyButton) {
			verify();
		}
	}

	/**
	 * The order matters: parseHeader must run before getPart because it sets isUTF8, and
	 * parseIndex must run before loadProducts because it fills the table and maps. An IOException
	 * at any step skips the remaining steps and is only printed.
	 */
	private void verify() {
		ArrayList<String> contents = WizardUtility.readFileAsArray(sdbText.getText());

		// clear file text
		sdbFileText.setText("");
		// clear idx table
		idxTableModel.clearTable();

		// setup file text
		StringBuffer buffer = new StringBuffer();
		// Each line is rejoined with "\n", so text-area positions count exactly one character per
		// line break whatever endings the file had.
		for (int i = 0; i < contents.size(); i++) {
			buffer.append(contents.get(i) + "\n");
			System.out.println(i + "/" + contents.size());
		}
		System.out.println("Loaded file");
		sdbFileText.setText(buffer.toString());
		System.out.println("set file");

		// Moves the view back to the start after the large setText.
		sdbFileText.setCaretPosition(0);

		try {
			System.out.println("Parse Header");
			parseHeader(sdbText.getText());

			System.out.println("Parse index");
			parseIndex(idxText.getText());

			parseSDB(contents);

			loadProducts();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up each table product with fixed category "PAO" and symbol "WTH", reading from the SDB
	 * path. The returned Part is not kept, and an IOException on one row is printed and the loop
	 * continues with the next row.
	 */
	public void loadProducts() {

		for (int i = 0; i < idxTable.getRowCount(); i++) {
			String product = WizardUtility.getTableStringValue(idxTable, i, "Product");
			WizardUtility.getTableStringValue(idxTable, i, "Index");

			try {
				getPart(product, "PAO", "WTH", sdbText.getText());
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prints the first 16 bytes, then reads two 8-byte doubles into the index fields. Any read
	 * failure is printed, and the result is always an empty string.
	 */
	public String readIDX(String path) {
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(path);
			BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
			DataInputStream dataInput = new DataInputStream(inputStream);

			for (int i = 0; i < 16; i++) {
				System.out.println(dataInput.readByte());
			}

			double vs = dataInput.readDouble();
			tableOfContentsIndexText.setText(vs + "");
			double ab = dataInput.readDouble();
			dataIndexText.setText(ab + "");

		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Reads a 4-byte marker and five text lines from the start of the SDB file, printing the
	 * lines, and closes the file even when a read throws.
	 */
	private void parseHeader(String path) throws IOException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");

			byte[] header = new byte[4];

			// read header
			raf.read(header);

			// Reset first so a previous file's result never carries over. Any byte that differs
			// from "utf8" switches to one-byte reading for the lines that follow.
			isUTF8 = true;
			for (int i = 0; i < 4; i++) {
				char temp = "utf8".charAt(i);
				if (temp != header[i]) {
					isUTF8 = false;
					break;
				}
			}

			// read creator
			String creator = readLine(raf);
			System.out.println(creator);
			String path2 = readLine(raf);
			System.out.println(path2);

			// read unknown
			String unknown = readLine(raf);
			System.out.println(unknown);

			// read file identifier
			String fileIdentifer = readLine(raf);
			System.out.println(fileIdentifer);

			// read date
			new SimpleDateFormat("dd/MM/yyyy");

			String dateString = readLine(raf);
			System.out.println(dateString);

			long filePointer2 = raf.getFilePointer();

			System.out.println(filePointer2);
		}
		finally {
			if (raf != null) {
				raf.close();
			}
		}

	}

	private final String read(RandomAccessFile raf, char... stopMarkers) throws IOException {
		if (raf.getFilePointer() >= raf.length()) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		char character = isUTF8 ? raf.readChar() : ((char) raf.readByte());
		loop: while (character != '\n') {
			for (char stopChar : stopMarkers) {
				if (stopChar == character) {
					break loop;
				}
			}
			buffer.append(character);
			if (raf.getFilePointer() >= raf.length()) {
				break;
			}
			character = isUTF8 ? raf.readChar() : ((char) raf.readByte());
		}
		return buffer.toString();
	}

	private final String readLine(RandomAccessFile raf) throws IOException {
		return read(raf);
	}

	/**
	 * Reads a 4-byte length, then that many bytes, each cast to a char. It stops early if the
	 * buffer runs out. For a length of 3 followed by 'A','B','C', it returns "ABC" and advances
	 * the position by 7.
	 */
	private final String readString(ByteBuffer buffer) {
		int length = buffer.getInt();
		StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0; i < length; i++) {
			if (buffer.remaining() == 0) {
				break;
			}
			byte b = buffer.get();

			stringBuffer.append((char) b);
		}

		return stringBuffer.toString();
	}

	/**
	 * Returns false when the channel is already at end of file. Otherwise it refills from position
	 * 0 up to full capacity and flips, so reads start at the new data.
	 */
	private final boolean fillBuffer(RandomAccessFile raf, ByteBuffer buffer, FileChannel file) throws IOException {
		if (file.position() == raf.length()) {
			return false;
		}
		buffer.rewind();
		buffer.limit(buffer.capacity());
		file.read(buffer);
		buffer.flip();
		return true;
	}

	/**
	 * Prints the semicolon-separated fields of lines that start with "SL" in any case. A line
	 * shorter than two characters makes substring throw StringIndexOutOfBoundsException, which
	 * verify's IOException handler does not catch.
	 */
	private void parseSDB(ArrayList<String> contents) {
		// print the fields of every SL line
		for (int i = 0; i < contents.size(); i++) {
			String line = contents.get(i);
			if (line.substring(0, 2).equalsIgnoreCase("SL")) {
				String[] fields = line.split(";");
				for (String field : fields) {
					System.out.print(field + ", ");
				}
				System.out.println();
			}
		}
	}

	/**
	 * The whole index is read into one buffer sized by the file length cast to int. Layout: two
	 * longs giving the contents and data offsets, then (string, long) pairs from the contents
	 * offset up to the data offset, then more pairs to the end of the file.
	 */
	private void parseIndex(String path) throws IOException {
		ByteBuffer buffer;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
			buffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, (int) raf.length());
			raf.getChannel().read(buffer);
			// The channel read advanced the position, so rewind before parsing from byte 0.
			buffer.rewind();

			// read table of contents index
			long contentsIndex = buffer.getLong();
			// read data index
			long dataIndex = buffer.getLong();

			tableOfContentsIndexText.setText(contentsIndex + "");
			dataIndexText.setText(dataIndex + "");

			// read contents
			buffer.position((int) contentsIndex);
			// Stops only when the position lands exactly on dataIndex, or when the buffer is
			// empty.
			while (buffer.position() != dataIndex) {
				if (buffer.remaining() == 0) {
					break;
				}
				String path2 = readString(buffer);
				long sdbIndex = buffer.getLong();

				if (partStartIndex == -1 || sdbIndex < partStartIndex) {
					partStartIndex = sdbIndex;
				}
				partIndexMap.put(path2, sdbIndex);
			}

			// Each data entry becomes one table row and one optionIndexMap entry.
			buffer.position((int) dataIndex);
			while (buffer.remaining() != 0) {
				String filePath = readString(buffer);
				long sdbIndex = buffer.getLong();

				if (optionStartIndex == -1 || sdbIndex < optionStartIndex) {
					optionStartIndex = sdbIndex;
				}

				LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("Product", filePath.trim());
				row.put("Index", sdbIndex);

				idxTableModel.addRow(row);

				optionIndexMap.put(filePath, sdbIndex);
			}
		}
		finally {
			if (raf != null) {
				raf.close();
			}
		}

	}

	/**
	 * Parses "TAG=value" lines from the part's SDB offset until END, end of file, or the next PN.
	 * It returns null when partID is not in partIndexMap. symbolRootPath is opened as the SDB file
	 * on each call.
	 */
	public Part getPart(String partID, //
			String catPath, //
			String symbolPath, //
			String symbolRootPath) //
					throws IOException {
		Long index = partIndexMap.get(partID);

		if (index == null) {
			return null;
		}

		Part part = null;
		String catagory = null;
		Default task = null;
		StructuralOption option = null;
		net.dalmedex.icebox.catalog.Record optionRecord = null;
		String currentVar = null;
		GraphicOption graphic = null;

		boolean needsClosing = false;
		RandomAccessFile raf = null;
		if (raf == null) {
			raf = new RandomAccessFile(symbolRootPath, "r");
			needsClosing = true;
		}
		raf.seek(index);

		String nextTag = read(raf, '=');

		while (nextTag != null && !nextTag.equals("END")) {
			// A second PN means the next part has begun, so parsing stops there.
			if (nextTag.equals("PN")) {
				if (part != null) {
					break;
				}
				// break if part is already set, indicates start of new part
				String pn = read(raf);
				part = new Part(pn);
				part.addAttribute(new Attribute("PN", pn));
			}
			else if (part != null) {

				// check for options
				if (nextTag.matches("^G[0-9]$")) {
					// parse options
					String optionPN = read(raf);
					PartType option2 = new PartType(optionPN, nextTag);
					part.getOptions().add(option2);

					part.addAttribute(new Attribute(nextTag, "CAT_" + catPath + "_" + symbolPath + "_" + optionPN));
				}
				else if (nextTag.equals("MGS")) {
					String value = read(raf);
					if (value.equals("END")) {
						if (option != null) {
							if (optionRecord != null) {
								if (graphic != null) {
									optionRecord.getGraphics().add(graphic);
									graphic = null;
								}

								option.getRecords().add(optionRecord);
								optionRecord = null;
							}

							part.getStructuralOptions().put(option.getTableName(), option);
							option = null;
						}
						catagory = null;
					}
					else {
						catagory = value;
					}
				}
				else if (nextTag.equals("MGT")) {
					if (catagory.equals("DEFAULTS")) {
						task = new Default();
						task.setQuestion(read(raf));
					}
					else if (catagory.equals("RECORDS")) {
						currentVar = read(raf);
					}
				}
				else if (nextTag.equals("MGV")) {
					if (catagory.equals("DEFAULTS")) {
						task.setAnswer(read(raf));
						part.getDefaults().add(task);
						task = null;
					}
					else if (catagory.equals("RECORDS")) {
						optionRecord.addCondition(new Condition(currentVar, read(raf)));
					}
				}
				else if (nextTag.equals("MGTN")) {
					option = new StructuralOption(read(raf));
				}
				else if (nextTag.equals("MGRI")) {
					if (optionRecord != null) {
						if (graphic != null) {
							optionRecord.getGraphics().add(graphic);
							graphic = null;
						}

						option.getRecords().add(optionRecord);
					}
					optionRecord = new net.dalmedex.icebox.catalog.Record(Integer.parseInt(read(raf)));
				}
				else if (nextTag.equals("MGPV") || nextTag.equals("MG3D") || nextTag.equals("MGTR")) {
					if (graphic != null) {
						optionRecord.getGraphics().add(graphic);
					}

					graphic = new GraphicOption(nextTag, read(raf));
				}
				else if (nextTag.equals("MGX")) {
					graphic.setXOffset(Float.parseFloat(read(raf)));
				}
				else if (nextTag.equals("MGY")) {
					graphic.setYOffset(Float.parseFloat(read(raf)));
				}
				else if (nextTag.equals("MGZ")) {
					graphic.setZOffset(Float.parseFloat(read(raf)));
				}
				else if (nextTag.equals("MGZR")) {
					graphic.setZRotation(Float.parseFloat(read(raf)));
				}
				else {
					part.addAttribute(new Attribute(nextTag, read(raf)));
				}
			}
			nextTag = read(raf, '=');
		}

		// The file is closed here only when parsing finishes without an exception.
		if (needsClosing) {
			raf.close();
		}

		return part;

	}

	// idx table selection
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Waits for the final event of a selection change, so the highlight is computed once.
		if (e.getValueIsAdjusting()) {
			return;
		}

		if (e.getSource() == idxTable.getSelectionModel()) {
			int row = idxTable.getSelectedRow();

			if (idxTable.getSelectedRow() != -1) {
				// The IDX offset is used directly as a character position in the text area. The
				// highlighted pattern runs from there to the next '\n'; when no newline follows,
				// indexOf returns -1 and substring throws.
				long idx = Long.parseLong(WizardUtility.getTableStringValue(idxTable, row, "Index"));
				sdbFileText.setCaretPosition((int) idx);
				int start = sdbFileText.getText().indexOf('\n', (int) idx);
				String pattern = sdbFileText.getText().substring((int) idx, start);
				sdbIndexText.setText(sdbFileText.getCaretPosition() + "");
				
				highlight(sdbFileText, pattern);
			}
		}
	}

	/*
	 * Marks every occurrence of keywords in the pane bold with the color
	 * specified by keyColor.
	 */
	private JTextPane markReplacementKeyword(JTextPane editor, String keywords, Color keyColor) {
		String text = editor.getText();
		StyledDocument document = editor.getStyledDocument();
		Style style = editor.addStyle("Highlight", null);
		StyleConstants.setForeground(style, keyColor);
		StyleConstants.setBold(style, true);
		if (!keywords.equals("") && keywords != null) {
			if (text.contains(keywords)) {
				int start = 0;
				while (start < text.length()) {
					int stopIndex = text.indexOf(keywords, start);
					if (start < text.length() && stopIndex != -1) {
						document.setCharacterAttributes(stopIndex - countNewLines(text.substring(0, stopIndex), 0), keywords.length(),
								editor.getStyle("Highlight"), true);
						start = stopIndex + keywords.length();
					}
					else {
						break;
					}
				}
			}
		}
		return editor;

	}

	/**
	 * Replaces all character attributes with a plain black style, which removes the bold and
	 * colour set by markReplacementKeyword.
	 */
	private JTextPane removeMarkings(JTextPane editor) {
		StyledDocument document = editor.getStyledDocument();
		Style style1 = editor.addStyle("Black", null);
		StyleConstants.setForeground(style1, Color.black);
		if (editor.getText() != null && editor.getText().length() > 0) {
			document.setCharacterAttributes(0, editor.getText().length(), editor.getStyle("Black"), true);
		}
		return editor;

	}

	/**
	 * Counts '\n' characters from start to the end. For "a\nb\nc" starting at 0, it returns 2.
	 */
	private int countNewLines(String text, int start) {
		int pos = start;
		int count = 0;
		while (pos < text.length()) {
			int newLine = text.indexOf("\n", pos);
			if (newLine == -1) {
				break;
			}
			count++;
			pos = newLine + 1;
		}
		return count;
	}

	/**
	 * Highlights all occurrences of the pattern with the current highlighter. This method is case sensitive.
	 */
	public void highlight(JTextComponent textComp, String pattern) {
		// First remove all old highlights
		removeHighlights(textComp);

		try {
			Highlighter hilite = textComp.getHighlighter();
			Document doc = textComp.getDocument();
			String text = doc.getText(0, doc.getLength());
			int pos = 0;

			// Search for pattern
			while (pattern.length() > 0 && (pos = text.indexOf(pattern, pos)) >= 0) {
				// Create highlighter using private painter and apply around pattern
				hilite.addHighlight(pos, pos + pattern.length(), myHighlightPainter);
				pos += pattern.length();
			}
		}
		catch (BadLocationException e) {
		}
	}

	/**
	 * Removes all highlights made with MyHighlightPainter from the text component.
	 */
	public void removeHighlights(JTextComponent textComp) {
		Highlighter hilite = textComp.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();

		// Only highlights drawn by MyHighlightPainter are removed, matched by type rather than by
		// instance.
		for (int i = 0; i < hilites.length; i++) {
			if (hilites[i].getPainter() instanceof MyHighlightPainter) {
				hilite.removeHighlight(hilites[i]);
			}
		}
	}

	/**
	 * Painter used for the highlights of this dialog
	 */
	class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
		public MyHighlightPainter(Color color) {
			super(color);
		}
	}

	/**
	 * A plain holder for a product's number, description, attribute pairs and SDB offset; sdbIndex
	 * starts at 0.
	 */
	private class Product {
		public String number;
		public String description;
		public ArrayList<ValuePair> attributes;
		public long sdbIndex = 0;
	}
}
