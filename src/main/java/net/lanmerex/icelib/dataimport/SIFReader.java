/*
 * Reads a SIF catalog through a FileReaderSIF, turns the products, options and groups it finds
 * into TreeItem nodes, and queues SQL statements for them in the shared SQLContainer singleton.
 * run opens the file and calls readCatalogInfo, readTOCStructure, readOptionData and
 * readObjectAttributes in that order. Each step carries on from the reader position the previous
 * one left. Nodes are kept in the flat allOptionContainer and looked up by case-insensitive id, so
 * a repeated id reuses its node and queues its INSERTs only once. The priceCodes vector remembers
 * price codes already queued.
 */
package net.lanmerex.icelib.dataimport;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

/**
 * SIFReader is the main class for reading and parsing SIF catalogs.
 */
public class SIFReader {
	private static Logger logger = Logger.getLogger(SIFReader.class);
	/**
	 * Static switches, all off by default; isDebugModeVersion1, isDebugModeOptions,
	 * isDebugModeObjectAtts and isDebugResult turn on console tracing in the matching read steps
	 * below.
	 */
	public static boolean isDebugMode = false;
	public static boolean isDebugModeVersion1 = false;
	public static boolean isDebugModeOptions = false;
	public static boolean isDebugModeReading = false;
	public static boolean isDebugModeObjectAtts = false;
	public static boolean isDebugResult = false;
	public static boolean enableSQLOutput = false;
	public static final String TYPE_PREFIX = "";

	private CatalogInfo catInfo = new CatalogInfo();

	public String priceIndex = new String("Canadian List");

	/** Our main file reader */
	FileReaderSIF reader = new FileReaderSIF();

	/**
	 * Price codes already queued; readObjectAttributes adds to it, while readOptionData only
	 * checks it before queuing a price_codes INSERT.
	 */
	private Vector priceCodes = new Vector();

	/**
	 * Set to the singleton by run and readObjectAttributes; readOptionData uses a local of the
	 * same name that points to the same instance.
	 */
	private SQLContainer sql = null;

	JTree tree = null;

	/**
	 * Root handed to the JTree in showDebugTree and searched by findFirstLevelOption.
	 */
	public TreeItem rootOption = new TreeItem("ROOT", null, -1, "ROOT");

	/** Contains a catalog of every TreeItem */
	public Vector allOptionContainer = new Vector();

	/**
	 * Reads the catalog information data (file begin section).
	 */
	protected boolean readCatalogInfo() throws IOException {
		// Always returns true; a missing catalog block only prints a warning.
		boolean result = true;
		ValuePair vp = null;
		// The block is recognised only when the next key is CT, and then exactly ten key/value
		// lines are copied into catInfo under their own keys.
		if (reader.getPreviewKey().equalsIgnoreCase("CT")) {
			for (int i = 0; i < 10; i++) {
				vp = reader.readNextLine();
				catInfo.setItemValue(vp.getKey(), vp.getValue());
			}
		} else {
			// Without a CT block no line is consumed, and only items 0, 1 and 4 are filled with
			// N/A.
			catInfo.setItemValue(1, "N/A");
			catInfo.setItemValue(0, "N/A");
			catInfo.setItemValue(4, "N/A");
			System.out.println("WARNING [SIFReader:readCatalogInfo] Non-standard SIF catalog - no catalog information found");
		}
		return result;
	}

	/**
	 * Reads the TOC (Table of Contents) Structure of the sif file.
	 */
	protected boolean readTOCStructure() throws IOException {
		String whichDivision = "1";
		boolean result = false;
		ValuePair vp = null;

		// An empty title means division 1 was not found, and the method returns false without
		// reading.
		String currentSectionTitle = reader.skipToFileDivisionId(whichDivision);
		if (isDebugModeVersion1)System.out.println("[SIFReader:readTOCStructure] section title for '1' is " + currentSectionTitle);

		if (currentSectionTitle.length() > 0) {
			// skip the two header lines of the section
			vp = reader.readNextLine();
			vp = reader.readNextLine();

			// Lines are read and dropped while the reader is still in division 1; nothing is
			// stored, so this only moves the reader past the section.
			while (reader.checkFileDivisionId(whichDivision)) {
				vp = reader.readNextLine();
			}

			result = true;
		}
		return result;
	}

	/**
	 * Performs actual reading and parsing of options.
	 */
	protected boolean readOptionData() throws IOException {
		String whichDivision = "3";
		boolean result = false;
		// Seeded with a non-null pair so the loop test passes the first time; a null from
		// readNextLine then ends the loop.
		ValuePair vp = new ValuePair("@@=@@");

		String whichItem = null;

		String sName = null;

		TreeItem objectReference = null;
		TreeItem subObjectReference = null;

		String currentPrice = null;

		SQLContainer sql = SQLContainer.getInstance();

		String currentSectionTitle = reader.skipToFileDivisionId(whichDivision);
		if (isDebugModeOptions)System.out.println("[SIFReader:readOptionData] Skipped to " + currentSectionTitle);

		if (currentSectionTitle != null && currentSectionTitle.length() > 0) {
			while (vp != null && reader.checkFileDivisionId(whichDivision)) {
				vp = reader.readNextLine();
				// Only PO lines whose value is not * start an object; any other line is passed
				// over.
				if (vp != null && vp.keyMatches("PO") && !vp.getValue().equalsIgnoreCase("*")) {
					// Ids are normalised before lookup and SQL, e.g. "AB 12+" becomes "AB_12plus".
					whichItem = validateString(vp.getValue());
					sName = reader.getNextValueForKey("OG");
					reader.getNextValueForKey("KW");

					reader.getNextValueForKey("OT");

					if (reader.getPreviewKey().equalsIgnoreCase("RG")) {
						vp = reader.readNextLine();
					}

					vp.getValue();

					// A known id reuses its node, so the type_objects and type_lw INSERTs are
					// queued once, while the UPDATE below is queued on every occurrence and the
					// last OG name is applied last.
					objectReference = findOption(whichItem);
					if (objectReference == null) {
						objectReference = new TreeItem(whichItem, null, 1, "PO");
						sql.addQuery("type_objects", "INSERT INTO type_objects VALUES ('" + whichItem + "', '" + validateString(sName) + "', 'net.lanmerex.icelib.main.TypeableEntity', '');");
						sql.addQuery("type_lw", "INSERT INTO type_lw VALUES ('" + whichItem + "', '" + whichItem + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, '', '');");
						addTreeItem(objectReference);
					}

					sql.addQuery("type_objects", "UPDATE type_objects SET description = '" + validateString(sName) + "' WHERE type_id = '" + whichItem + "';");

					objectReference.setDescription(sName);

					boolean firstDone = false;
					// Options for this object are read until the next key is PO, which starts the
					// next object, or FI, or empty.
					while (!reader.getPreviewKey().equalsIgnoreCase("PO") && !reader.getPreviewKey().equalsIgnoreCase("FI") && !reader.getPreviewKey().equalsIgnoreCase("")) {
						String optionName = validateString(reader.skipToTagKey("ON"));
						String optionDescription = reader.getNextValueForKey("OD");

						Vector currentSO = new Vector();
						// A SO value other than * becomes the single child name that tells apart
						// options sharing one ON id.
						String tempSO = reader.skipToTagKey("SO");

						if (tempSO.length() > 0 && !tempSO.equalsIgnoreCase("*"))
							currentSO.addElement(tempSO);

						subObjectReference = null;
						boolean isNewOption = false;
						// A node matches only if its id matches and its checkChildren accepts
						// currentSO, so the same ON with a different SO can give a separate node.
						subObjectReference = findOption(optionName, currentSO);
						if (subObjectReference == null) {
							//create a new option item with the current option name as its name
							//and the specified parent

							subObjectReference = new TreeItem(optionName, subObjectReference, 0, "ON");

							for (int i = 0; i < currentSO.size(); i++) {
								subObjectReference.addChildName((String)currentSO.elementAt(i));
							}
							sql.addQuery("option_objects", "INSERT INTO option_objects VALUES ('" + optionName + "', '" + validateString(optionDescription) + "');");
							isNewOption = true;

							addTreeItem(subObjectReference);

						}

						subObjectReference.setDescription(validateString(optionDescription));
						subObjectReference.addAttribute("OD", optionDescription);

						// An option seen before gets an UPDATE in place of the INSERT, so the
						// newest OD text is queued last.
						if (!isNewOption) {
							sql.addQuery("option_objects", "UPDATE option_objects SET description = '" + validateString(optionDescription) + "' WHERE option_id = '" + optionName + "';");
						}

						String currentPriceCode = "";
						String tempPriceData = "";

						// Each PL line gives a price code and is followed by exactly one more
						// line; if that line's key starts with O, its value is queued as this
						// option's price under that code.
						while (reader.getPreviewKey().equalsIgnoreCase("PL")) {
							vp = reader.readNextLine();
							if (vp.keyMatches("PL")) {
								currentPriceCode = vp.getValue();

								if (!priceCodes.contains(currentPriceCode)) {
									sql.addQuery("price_codes", "INSERT INTO price_codes VALUES ('" + quoteSqlText(currentPriceCode) + "', 'Price Code " + quoteSqlText(currentPriceCode) + "');");
								}
							}

							vp = reader.readNextLine();

							if (vp.getKey().startsWith("O")) {
								tempPriceData = vp.getValue();
								sql.addQuery("attributes_table", "INSERT INTO pricing_values VALUES ('" + quoteSqlText(currentPriceCode) + "', '" + optionName + "', '" + quoteSqlText(tempPriceData) + "');");
							}
						}

						sql.addQuery("attributes_table", "INSERT INTO attributes_table VALUES ('Price', '" + subObjectReference.getId() + "', 'null_option', '" + currentPrice + "');");

						objectReference.addChild(subObjectReference);

						// Options with id NO SELCT, NO FSTNR or *** are still linked as children
						// but get no possible_options row.
						if (!subObjectReference.getId().equalsIgnoreCase("NO SELCT") && !subObjectReference.getId().equalsIgnoreCase("NO FSTNR") && !subObjectReference.getId().equalsIgnoreCase("***"))
							sql.addQuery("possible_options", "INSERT INTO possible_options VALUES ('" + objectReference.getId() + "', '" + validateString(subObjectReference.getId()) + "');");

						// The first option read for each PO object is recorded as its
						// default_option.
						if (!firstDone) {

							sql.addQuery("type_objects", "UPDATE type_objects SET default_option = '" + subObjectReference.getId() + "' WHERE type_id = '" + objectReference.getId() + "';");
							firstDone = true;
						}

						TreeItem leafObject = null;


						// Runs at most once, since currentSO holds only tempSO; the SO node is
						// shared by id across options and is linked as a required type of this
						// option.
						for (int i = 0; i < currentSO.size(); i++) {
							validateString((String)currentSO.elementAt(i));
							leafObject = findOption(tempSO);
							if (leafObject == null) {
								leafObject = new TreeItem(tempSO, subObjectReference, 1, "SO");
								sql.addQuery("type_objects", "INSERT INTO type_objects VALUES ('" + quoteSqlText(tempSO) + "', '', 'net.lanmerex.icelib.main.TypeableEntity', ''); -- SO");
								sql.addQuery("type_lw", "INSERT INTO type_lw VALUES ('" + quoteSqlText(tempSO) + "', '" + quoteSqlText(tempSO) + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, '', ''); -- SO");
								addTreeItem(leafObject);
							}

							subObjectReference.addChild(leafObject);

							sql.addQuery("required_types", "INSERT INTO required_types VALUES ('" + quoteSqlText(leafObject.getId()) + "', '" + subObjectReference.getId() + "', 1, 1); -- SO");
						}
					}
				}
			}

			result = true;
		}
		return result;
	}

	/**
	 * No duplicate check is made here; every caller runs findOption first.
	 */
	public void addTreeItem(TreeItem item) {
		allOptionContainer.addElement(item);
	}

	public void prereadFile(String file) {

	}

	/** Reads the object attributes data, including group members, etc. */
	protected boolean readObjectAttributes() throws IOException {
		// Unlike the other steps it does not seek its division; it reads on from where
		// readOptionData stopped and ends once checkFileDivisionId("2") is false.
		String whichDivision = "2";
		boolean result = true;

		ValuePair vp = null;
		ValuePair vp2 = null;

		TreeItem currentObject = null;
		TreeItem temp = null;

		vp = reader.readNextLine();

		String productId = null;
		String groupName = null;
		String currentWeight = null;

		TreeItem currentOption = null;
		TOCItem prevItem = null;

		while (vp != null && reader.checkFileDivisionId(whichDivision)) {
			if (isDebugModeObjectAtts)System.out.println("--[SIFReader:readObjectAttributes] Current VP=" + vp);
			// A PN line starts a product. Its id is expected to be a node already, since
			// currentOption is used without a null check.
			if (vp.keyMatches("PN")) {
				productId = validateString(vp.getValue());
				currentOption = findOption(productId);
				vp2 = reader.readNextLine();
				if (vp2.keyMatches("PD")) {
					currentOption.setDescription(vp2.getValue());
					currentOption.addAttribute(vp2.getKey(), vp2.getValue());
					if (prevItem != null)
						prevItem.setProductDescription(vp2.getValue());
				}

				sql = SQLContainer.getInstance();
				sql.addQuery("option_objects", "UPDATE option_objects SET description = '" + validateString(currentOption.getDescription()) + "' WHERE option_id = '" +
							 currentOption.getId() + "';");

				String currentPriceCode = "";
				String tempPriceData = "";

				// Lines are read in pairs until the next key is WT. A PL line sets the code,
				// queued once per distinct code via priceCodes, and the next line, if its key
				// starts with P, gives the price for that code.
				while (!reader.getPreviewKey().equalsIgnoreCase("WT")) {
					vp = reader.readNextLine();
					if (vp.keyMatches("PL")) {
						currentPriceCode = vp.getValue();

						if (!priceCodes.contains(currentPriceCode)) {
							priceCodes.add(currentPriceCode);
							sql.addQuery("price_codes", "INSERT INTO price_codes VALUES ('" + quoteSqlText(currentPriceCode) + "', 'Price Code " + quoteSqlText(currentPriceCode) + "');");
						}
					}

					vp = reader.readNextLine();

					if (vp.getKey().startsWith("P")) {
						tempPriceData = vp.getValue();
						sql.addQuery("pricing_values", "INSERT INTO pricing_values VALUES ('" + quoteSqlText(currentPriceCode) + "', '" + productId + "', '" + quoteSqlText(tempPriceData) + "');");
					}
				}

				currentWeight = new String();
				// skipToTagKey is expected to move to the WT line and return its value; if it
				// throws, the message is printed and no weight row is queued.
				try {
					currentWeight = reader.skipToTagKey("WT");
					sql.addQuery("attributes_table", "INSERT INTO attributes_table VALUES ('Weight', '" + currentOption.getId() + "', 'null_option', '" + quoteSqlText(currentWeight) + "');");
				} catch(Exception e) {
					System.out.println("Automatically Generated Exception Log(SIFReader.java,413)[" + e.getClass() + "]: " + e.getMessage());
				}

				if (isDebugModeOptions)System.out.println("[SIFReader:readObjectAttributes] Checking for options for item " + productId);

				// An optional GC line is consumed before the groups.
				if (reader.getPreviewKey().equalsIgnoreCase("GC")) {
					vp = reader.readNextLine();
				}

				// Each group takes two lines. The first gives the normalised group id and the
				// second is read past, and the group becomes a child node and a required type of
				// the product.
				while (reader.getPreviewKey().startsWith("G")) {
					groupName = validateString(reader.readNextLine().getValue());
					reader.readNextLine().getValue();

					currentObject = currentOption;
					temp = findOption(groupName);
					if (temp == null) {
						temp = new TreeItem(groupName, currentObject, 1, "G");
						addTreeItem(temp);
						sql.addQuery("type_objects", "INSERT INTO type_objects VALUES ('" + groupName + "', '', 'net.lanmerex.icelib.main.TypeableEntity', ''); -- G");
						sql.addQuery("type_lw", "INSERT INTO type_lw VALUES ('" + groupName + "', '" + groupName + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, '', ''); -- G");
					}
					sql.addQuery("required_types", "INSERT INTO required_types VALUES ('" + groupName + "', '" + currentObject.getId() + "', 1, 1); -- G");

					currentObject.addChild(temp);
				}

			}

			// The null check must come first so equalsIgnoreCase is never called on null; FI or
			// end of input stops the loop, and any other line is read so non-PN lines are skipped.
			if (reader.getPreviewKey() == null || reader.getPreviewKey().equalsIgnoreCase("FI")) {
				vp = null;
			} else {
				vp = reader.readNextLine();
			}
		}

		// Always true; this method has no failure result.
		return result;
	}


	/**
	 * Debugging method, shows the tree structure of the catalog currently read.
	 */
	public void showDebugTree() {
		// This first window shows an empty scroll pane; the tree appears only in the second
		// window.
		JFrame f = new JFrame("Table of Contents");
		f.setSize(500, 500);
		JScrollPane sp = new JScrollPane();
		f.setContentPane(sp);
		f.setVisible(true);

		JFrame f2 = new JFrame("Tree");
		f2.setSize(500, 500);
		JScrollPane sp2 = new JScrollPane();
		tree = new JTree(rootOption);
		sp2.setViewportView(tree);

		tree.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				// A click shows, in a dialog, the id of the node at the lead selection path, which
				// is cast to TreeItem.
				IceOptionPane.showMessageDialog(null, ((TreeItem) tree.getSelectionModel().getLeadSelectionPath().getLastPathComponent()).getId());
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});

		f2.setContentPane(sp2);
		f2.setVisible(true);
	}

	/**
	 * Finds a product with the specified ID.
	 */
	public TreeItem findOption(String productId) {
		// Linear case-insensitive search in insertion order; the first match wins and null means
		// no node has that id.
		boolean found = false;
		TreeItem iter;
		TreeItem result = null;

		Iterator it = allOptionContainer.iterator();

		while (it.hasNext() && !found) {
			iter = (TreeItem)it.next();
			if (iter.getId().equalsIgnoreCase(productId)) {
				found = true;
				result = iter;
			}
		}

		return result;
	}

	/**
	 * Finds a product with the specified ID and a Vector of children.
	 */
	public TreeItem findOption(String productId, Vector childNames) {
		// Same search, but a node also needs its checkChildren to accept childNames.
		boolean found = false;
		TreeItem iter;
		TreeItem result = null;

		Iterator it = allOptionContainer.iterator();

		while (it.hasNext() && !found) {
			iter = (TreeItem)it.next();
			if (iter.getId().equalsIgnoreCase(productId) && iter.checkChildren(childNames)) {
				found = true;
				result = iter;
			}
		}

		return result;
	}

	/**
	 * Strips out any offending characters from a string.
	 */
	public static String validateString(String source) {

		// Applied in this order: + to plus, space to _, & to and, ' to a backtick; e.g. "A & B's+"
		// becomes "A_and_B`splus". String.replace already changes every occurrence, so each loop
		// body runs at most once.
		while (source.indexOf("+") > -1) {
			source = source.replace("+", "plus");
		}

		while (source.indexOf(" ") > -1) {
			source = source.replace(" ", "_");
		}

		while (source.indexOf("&") > -1) {
			source = source.replace("&", "and");
		}


		while (source.indexOf("'") > -1) {
			source = source.replace("'", "`");
		}

		return source;
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String quoteSqlText(String value) {
		// Example: O'Neil becomes O''Neil; null stays null, and concatenating it into a query
		// writes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public TreeItem findFirstLevelOption(String firstLevelID) {
		TreeItem first = null;

		first = rootOption.findProductById(firstLevelID);

		return first;
	}

	/** Runs the SIF parser. */
	public void run() {
		String path = "I:\\Catalogs\\01-01-2001\\Catalog.sdb";
		try {

			// Steps must run in this order because each continues from the reader position the
			// previous one left.
			sql = SQLContainer.getInstance();
			reader.openFile(path);

			readCatalogInfo();
			if (isDebugResult)System.out.println(catInfo.getFormattedData());
			readTOCStructure();
			readOptionData();
			readObjectAttributes();

			showDebugTree();

			System.out.println(sql.getFormattedData());

			reader.closeFile();

		} catch (IOException e) {
			// An IOException from opening or reading is logged at debug level only.
			logger.debug("IOException: " + e.getMessage() + " occured at run[SIFReader], could not read file: " + path);
		}
	}

	/** Shows our GUI frontend. */
	public void showGUI() {
		JFrame f = new JFrame("SIF Importer");
		f.setSize(500, 500);
		// Closing this window exits the JVM.
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}

	/**
	 * Entry point, runs the parser.
	 */
	public static void main(String[] args) {
		SIFReader r = new SIFReader();
		r.run();
	}
}
