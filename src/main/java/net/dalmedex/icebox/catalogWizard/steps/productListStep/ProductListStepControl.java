package net.dalmedex.icebox.catalogWizard.steps.productListStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.lanmerex.icelib.ui.dataEditor.sifimport.SIFConfiguration;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.dialog.SDBVerifierDialog;
import net.dalmedex.icebox.catalogWizard.pojo.FinishOption;
import net.dalmedex.icebox.catalogWizard.pojo.FinishType;
import net.dalmedex.icebox.catalogWizard.pojo.ProductInformation;
import net.dalmedex.icebox.catalogWizard.pojo.ProductNode;
import net.dalmedex.icebox.catalogWizard.pojo.ValuePair;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.tasks.BaseTask;
import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;
import net.dalmedex.icebox.catalogWizard.utility.TreeUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.ImportSIF;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.SIFData;

/**
 * One instance listens to the buttons, trees and lists of its own window; the action and selection
 * handlers tell components apart by comparing the event source with the window's getters, so a new
 * control needs both a registration in registerListeners and a branch in the matching handler.
 */
public class ProductListStepControl extends AbstractStepControl implements ActionListener, TreeSelectionListener, PropertyChangeListener, ListSelectionListener {

	/**
	 * Replaced by a new SearchTask on each runStep.
	 */
	private SearchTask task;
	/**
	 * Rows of the last XRef preview, one list of values per entry; valueChanged reads the selected
	 * row from it, so its order must match the rows of the XRef separated list model that
	 * actionPerformed fills from it.
	 */
	private ArrayList<ArrayList<String>> parsedXRef = new ArrayList<ArrayList<String>>();
	/**
	 * Branch of the catalog parsed last: parseSif1 replaces it with a new node named after the
	 * catalog, and SearchTask.process hands it to the product tree model right after parsing,
	 * before the next row replaces it.
	 */
	ProductNode treeBranch = new ProductNode();

	/**
	 * Reset to a new map by parseXRef and by writeSDBFile before each top-level branch.
	 */
	LinkedHashMap<String, Integer> categoryIndex;

	/**
	 * Running category number: prepareNodeWithIndex2 gives each non-leaf node the current value
	 * and then increments it, which is why writeSDBFile resets it to 0 before numbering a catalog.
	 */
	int mainCategoryIndex = 0;
	/**
	 * Set to mainCategoryIndex in SearchTask.parseSif1 when a category line opens a deeper level,
	 * and reset together with it.
	 */
	int referenceCategoryIndex = 0;
	/**
	 * Number of characters written to the sdb file so far; writeLine adds to it and writeIndex
	 * stores it as the offset of the next record. It must be 0 when the sdb header is written,
	 * which parseXRef, run while parsing the same row, and the end of writeSDBFile both ensure.
	 */
	int charCount = 0;
	/**
	 * File pointer of idxOut after the last index entry written by writeIndex.
	 */
	long indexCount = 0;

	/**
	 * Option number to option across all catalogs, rebuilt by addOptions when the task is done;
	 * displayFinishInfo looks selected names up here.
	 */
	LinkedHashMap<String, FinishOption> optionList;
	/**
	 * Catalog short name of the last product tree selection; processOptionBranchSelection reads
	 * the finish list of this catalog.
	 */
	private String productTreeSelectedCatalog = "";
	/**
	 * idx output of the catalog being written; opened by writeSDBFile and written through
	 * writeIndex.
	 */
	RandomAccessFile idxOut;
	
	/**
	 * The window is created before registerListeners because the listeners attach to its
	 * components.
	 */
	public ProductListStepControl(String title) {
		super(title);
		this.window = new ProductListStepWindow();
		this.setHelpText(HelpText.PRODUCT_LIST_STEP_HELP);

		registerListeners();
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// Each branch compares the event source with one button of the parse panel; the add button
		// appends the text of the ignored-tag field to the ignored tags model, which parseSif3
		// turns into a skip list.
		if (actionEvent.getSource() == ((ProductListStepWindow) window).getProductParsePanel().getAddIgnoreButton()) {
			((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagsModel()
					.addElement(((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagText().getText());
		} else if (actionEvent.getSource() == ((ProductListStepWindow) window).getProductParsePanel()
				.getRemoveIgnoreButton()) {
			// getSelectedIndex is -1 when nothing is selected, and then nothing is removed.
			int selectedIndex = ((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagsList()
					.getSelectedIndex();
			if (selectedIndex != -1)
				((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagsModel().remove(selectedIndex);
		} else if (actionEvent.getSource() == ((ProductListStepWindow) window).getProductParsePanel().getXrefTestButton()) {
			// The XRef test splits the XRef file of the catalog whose short name is in column 0 of
			// the selected source row, keeps the rows in parsedXRef and lists each row as its
			// values joined with separators.
			parsedXRef = parseXRef(
					((ProductListStepWindow) window).getProductParsePanel().getSourceTable().getValueAt(
							((ProductListStepWindow) window).getProductParsePanel().getSourceTable().getSelectedRow(), 0)
							.toString());

			((ProductListStepWindow) window).getProductParsePanel().getXrefSeparatedListModel().removeAllElements();
			// For a row [A, B, C] the list entry becomes 'A | B | C | ', with a separator after
			// every value.
			for (int row = 0; row < parsedXRef.size(); row++) {
				String cell = "";
				for (int col = 0; col < parsedXRef.get(row).size(); col++) {
					cell += parsedXRef.get(row).get(col) + " | ";
				}
				((ProductListStepWindow) window).getProductParsePanel().getXrefSeparatedListModel().addElement(cell);
			}
		} else if (actionEvent.getSource() == ((ProductListStepWindow) window).getProductParsePanel().getSdbVerifierButton()) {
			new SDBVerifierDialog();
		}
	}

	/**
	 * The new array receives the result of the string split, however, null
	 * and empty entries are ignored.
	 * 
	 * @param splitResult
	 * @return
	 */
	private ArrayList<String> addSplit(String[] splitResult) {
		// Keeps the order of the split pieces. String.split keeps the empty strings between
		// repeated separators, so 'A  B'.split(" ") gives [A, , B] and the result here is [A, B].
		ArrayList<String> result = new ArrayList<String>();

		for (String entry : splitResult) {
			if (entry != null && !entry.equals(""))
				result.add(entry);
		}

		return result;
	}

	/**
	 * Counts only the leading run of spaces and tabs and stops at the first other character, so '
	 * \tChairs' gives 3 and an empty string gives 0. parseSif1 uses the count as the indentation
	 * depth of a category.
	 */
	private int countWhitespace(String string) {
		int result = 0;

		int index = 0;
		while (index < string.length()
				&& (string.toCharArray()[index] == ' ' || string.toCharArray()[index] == '\t')) {
			result++;
			index++;
		}

		return result;
	}

	@Override
	public void dataSetup() {
		((ProductListStepWindow) window).getProductParsePanel().getCatalogBox().removeAllItems();
		WizardUtility.clearTable(((ProductListStepWindow) window).getProductParsePanel().getSourceTableModel());
		// One combo entry and one source table row per catalog, both in the registry's catalog
		// order; SearchTask later reads the rows back by index.
		for (int catCount = 0; catCount < Registry.getClient().getCatalogs().size(); catCount++) {
			((ProductListStepWindow) window).getProductParsePanel().getCatalogBox()
					.addItem(Registry.getClient().getCatalogs().get(catCount).getShortName());

			SIFData sd = Registry.getClient().getCatalogs().get(catCount).getSd();
			// Column 0 holds the short name and columns 1 to 3 the full paths of SIF files 1 to 3,
			// which parseSIFVersion2 reads back by column.
			Vector row = new Vector();
			row.add(Registry.getClient().getCatalogs().get(catCount).getShortName());
			row.add(sd.getPath1() + File.separator + sd.getFile1());
			row.add(sd.getPath2() + File.separator + sd.getFile2());
			row.add(sd.getPath3() + File.separator + sd.getFile3());

			((ProductListStepWindow) window).getProductParsePanel().getSourceTableModel().addRow(row);
		}

		WizardUtility.packColumns(((ProductListStepWindow) window).getProductParsePanel().getSourceTable(), 5);
	}

	@Override
	public boolean errorTest() {
		return false;
	}

	/**
	 * Get elements of a list based on the startPosition up to a specific match
	 * to the part of a string.
	 * 
	 * @param startPosition
	 * @param part
	 * @param sourceList
	 * @return
	 */
	private ArrayList<String> getLinesBetween(int startPosition, String part, ArrayList<String> sourceList) {
		// Starts at startPosition and stops before the first line that contains part, ignoring
		// case, or at the end of the list. The result is empty when startPosition is past the end
		// or its own line already matches; every caller passes the index after its header line, so
		// the header is not taken as the stop line.
		ArrayList<String> result = new ArrayList<String>();
		for (int position = startPosition; position < sourceList.size()
				&& !sourceList.get(position).toLowerCase().contains(part.toLowerCase()); position++) {
			result.add(sourceList.get(position));
		}

		return result;
	}

	/**
	 * Reads an idx file written by writeSDBFile and walks its two sections. The layout is two
	 * longs, the start of the part entries and the start of the option entries, followed by
	 * entries made of an int length, that many one-byte characters and a long sdb offset.
	 */
	private void parseIndex(String indexPath) throws IOException {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(indexPath, "r");

			// The whole file is loaded into one buffer of the file's length, so the file must fit
			// in an int-sized buffer.
			ByteBuffer buffer = NativeBufferFactory.getInstance()
					.createByteBuffer(NativeBufferFactory.FILE_IO, (int) file.length());
			file.getChannel().read(buffer);
			buffer.rewind();

			long partBeginning = buffer.getLong();// beginning of
			// parts
			long optionBeginning = buffer.getLong();

			// Part entries run from partBeginning until the position reaches optionBeginning; the
			// remaining check also ends the loop at the end of the buffer.
			buffer.position((int) partBeginning);

			while (buffer.position() != optionBeginning && buffer.remaining() != 0) {
				String key = readString(buffer);
				long position = buffer.getLong();

			}

			// Option entries run from optionBeginning to the end of the file.
			buffer.position((int) optionBeginning);

			while (buffer.remaining() != 0) {
				String key = readString(buffer);
				long position = buffer.getLong();
			}
		} finally {
			if (file != null)
				file.close();
		}
	}

	/**
	 * Turns the SIF 1 lines into a map from SKU to product information and a ProductNode branch
	 * for the catalog. Category lines keep categoryList as the current category path, worked out
	 * from their indentation, and each product line is stored with a copy of that path, so a
	 * category line must come before the products that belong to it. Calls made inside SearchTask
	 * resolve to SearchTask.parseSif1, not to this method.
	 */
	private LinkedHashMap<String, ProductInformation> parseSif1(ArrayList<String> sif1, String catalogShortName) {

		System.out.println("Processing SIF 1");
		LinkedHashMap<String, ProductInformation> result = new LinkedHashMap<String, ProductInformation>();

		ArrayList<String> categoryList = new ArrayList<String>();

		int numberSpaces = 0;
		int baseLine = 0;
		int fallBackSteps = 0;
		String parentNode = "";
		String parentLine = "";
		int skuCount = 0;

		// The tag texts come from the parse panel with '=' appended, so a box text of XY matches
		// 'XY='. Values are taken from character 3 on, which assumes two-character tags.
		String productNumber = ((ProductListStepWindow) window).getProductParsePanel().getProductNumberBox().getText()
				+ "=";
		String productCategory = ((ProductListStepWindow) window).getProductParsePanel().getCategoryBox().getText()
				+ "=";
		ProductNode baseChildNode = null;

		// A new branch per call; it becomes the catalog's product tree at the end and stays in
		// treeBranch for SearchTask.process.
		treeBranch = new ProductNode();
		treeBranch.setSku(catalogShortName);

		// The category test comes first, so a line that contains both tags is treated as a
		// category.
		for (int line = 0; line < sif1.size(); line++) {
			String aLine = sif1.get(line);

			// assumes category is coming before a product
			if (aLine != null && aLine.contains(productCategory)) {
				// get category information and determine where it falls
				String tempCat = aLine.substring(3);
				// The indentation is the whitespace right after the tag: 'CT=    Office' gives
				// tempCat '    Office' and a count of 4.
				numberSpaces = countWhitespace(tempCat);

				// Deeper than the current level: fallBackSteps remembers the size of this
				// indentation step and the category is appended. fallBackSteps is set only here
				// and baseLine rises only here, so whenever the shallower branch runs baseLine is
				// above 0 and fallBackSteps is not 0.
				if (numberSpaces > baseLine) {
					fallBackSteps = numberSpaces - baseLine;
					baseLine = numberSpaces;
					categoryList.add(tempCat.trim());
				} else if (numberSpaces == baseLine) {
					// Same level: the new category replaces the last one of the path, or becomes
					// the first entry when the path is empty.
					if (categoryList.size() > 0) {
						categoryList.remove(categoryList.size() - 1);
					}
					categoryList.add(tempCat.trim());
				} else if (numberSpaces < baseLine) {
					// Shallower: (baseLine - numberSpaces) / fallBackSteps + 1 entries are
					// removed, dropping the levels left and the sibling being replaced. With steps
					// of 2 and the path [Chairs, Office] at indentation 4, a category at
					// indentation 2 removes (4 - 2) / 2 + 1 = 2 entries and the path becomes
					// [Tables]. The division uses the size of the most recent deeper step, so
					// mixed step sizes can remove a different number of levels.
					for (int back = 0; back < ((baseLine - numberSpaces) / fallBackSteps) + 1; back++) {
						if (categoryList.size() > 0) {
							categoryList.remove(categoryList.size() - 1);
						}
					}

					categoryList.add(tempCat.trim());
					baseLine = numberSpaces;
				}

			} else if (aLine != null && aLine.toUpperCase().contains(productNumber)) {
				// A product line: the line is upper-cased before the test, so the tag from the
				// product number box only matches when it is written in upper case.
				ProductInformation pi = new ProductInformation();
				String tempSku = aLine.substring(3).trim();

				// skuCount counts only the first occurrence of each non-empty SKU; a repeated SKU
				// replaces the earlier map entry at the put below but is still passed to
				// treeBranch.addChildAt.
				if (result.get(tempSku) == null) {
					if (tempSku != null && !tempSku.equals(""))
						skuCount++;
					else
						System.out.println("empty sku");
				}

				pi.setSKU(tempSku);
				// The category lists are copies, so later changes to categoryList do not alter the
				// path stored with this product.
				pi.setCategories((ArrayList<String>) categoryList.clone());
				ArrayList<String> tempList = new ArrayList<String>();
				for (int item = 0; item < categoryList.size(); item++) {
					tempList.add(categoryList.get(item));
				}
				result.put(tempSku, pi.clone());
				treeBranch.addChildAt(tempSku, pi.clone(), (ArrayList<String>) tempList.clone());

			}
		}

		// Stores the branch and the product count on the registry's catalog; the unique SKU total
		// adds up over all catalogs parsed since runStep set it to 0.
		Registry.getClient().getCatalog(catalogShortName).setProductTree(treeBranch);
		Registry.getClient().getCatalog(catalogShortName).getCounts().setNumberProducts(skuCount);

		Registry.getClient().setUniqueSKUCount(Registry.getClient().getUniqueSKUCount() + skuCount);
		System.out.println("Done Processing SIF 1");
		return result;
	}

	/**
	 * Fills in the SKUs found by SIF 1 from the SIF 2 records. A record is a line with the product
	 * number tag plus the lines after it up to the next such line; each record line is matched on
	 * its first three characters against the tags of the description, price, weight and finish
	 * boxes, and any other line becomes an attribute. SKUs that SIF 1 did not list are skipped.
	 */
	private LinkedHashMap<String, ProductInformation> parseSif2(ArrayList<String> sif2,
			LinkedHashMap<String, ProductInformation> partMap, String catalogShortName) {

		System.out.println("Processing SIF 2");
		String productNumber = ((ProductListStepWindow) window).getProductParsePanel().getProductNumberBox().getText()
				+ "=";
		String productDescription = ((ProductListStepWindow) window).getProductParsePanel().getProductDescBox()
				.getText() + "=";
		String productPrice1 = ((ProductListStepWindow) window).getProductParsePanel().getProductPrice1Box().getText()
				+ "=";
		String productPrice2 = ((ProductListStepWindow) window).getProductParsePanel().getProductPrice2Box().getText()
				+ "=";
		String productPrice3 = ((ProductListStepWindow) window).getProductParsePanel().getProductPrice3Box().getText()
				+ "=";
		String productWeight = ((ProductListStepWindow) window).getProductParsePanel().getProductWeightBox().getText()
				+ "=";
		String productFinish = ((ProductListStepWindow) window).getProductParsePanel().getFinishTypeBox().getText()
				+ "=";

		String tempString = "";

		// The loop visits every line, including those inside a record; those lines do not hold the
		// product number tag, so only record headers start work.
		for (int lineCount = 0; lineCount < sif2.size(); lineCount++) {
			tempString = sif2.get(lineCount);

			System.out.println("SIF2 : " + lineCount + "/" + sif2.size());

			if (tempString == null)
				continue;

			// The tag test here is case-sensitive, while getLinesBetween ends the record at a
			// case-insensitive match.
			if (tempString.contains(productNumber)) {
				String key = tempString.substring(3).trim();
				String tempSku = key;
				// get all records up to the next part number
				ArrayList<String> skuInfo = getLinesBetween(lineCount + 1, productNumber, sif2);

				for (int i = 0; i < skuInfo.size(); i++) {
					String data = skuInfo.get(i).trim();
					// Lines shorter than three characters after trimming carry no tag and are
					// skipped.
					if (data != null && data.length() >= 3) {
						// For 'XY=Blue', tempKey is 'XY=' and tempData is 'Blue'; the comparisons
						// below ignore case.
						String tempKey = data.substring(0, 3);
						String tempData = data.substring(3);
						// desc, p1,p2,....
						if (tempKey.equalsIgnoreCase(productDescription)) {
							if (partMap.get(key) != null) {
								partMap.get(key).setDescription(tempData);
							}
						} else if (tempKey.equalsIgnoreCase(productPrice1)) {
							if (partMap.get(key) != null) {
								partMap.get(key).setPrice1(tempData);
							}
						} else if (tempKey.equalsIgnoreCase(productPrice2)) {
							if (partMap.get(key) != null) {
								partMap.get(key).setPrice2(tempData);
							}
						} else if (tempKey.equalsIgnoreCase(productPrice3)) {
							if (partMap.get(key) != null) {
								partMap.get(key).setPrice3(tempData);
							}
						} else if (tempKey.equalsIgnoreCase(productWeight)) {
							if (partMap.get(key) != null) {
								partMap.get(key).setWeight(tempData);
							}
						} else if (tempKey.equalsIgnoreCase(productFinish)) {
							if (partMap.get(key) != null) {
								partMap.get(key).addFinish(tempData);
							}
						} else {
							// Unmatched lines become attributes named by their first two
							// characters, so 'ZZ=Blue' adds ZZ = Blue to the SKU.
							if (data != null) {
								if (partMap.get(key) != null) {
									partMap.get(key).getAttributes()
											.add(new ValuePair(data.substring(0, 2), tempData));
								}
							}
						}
					}
				}

				// update the existing tree node of this sku with the parsed information
				if (partMap.get(key) != null) {
					
					
					// The branch node of this SKU receives the result of clone() on the finished
					// information; a SKU that the branch does not contain is left alone.
					ProductInformation pi = partMap.get(key).clone();
					if(Registry.getClient().getCatalogByShortName(catalogShortName).
							getProductTree().getChildNode(tempSku) != null)
					Registry.getClient().getCatalogByShortName(catalogShortName).
							getProductTree().getChildNode(tempSku).setInformation(pi);
				}
			}
		}
		System.out.println("Finished SIF 2");
		return partMap;
	}

	/**
	 * Parses the finish groups and their options from the SIF 3 lines.
	 * 
	 * @param sif3
	 * @return
	 */
	private LinkedHashMap<String, FinishType> parseSif3(ArrayList<String> sif3) {
		// Each finish group header starts a FinishType named by the text after its tag, and the
		// lines up to the next header form its record. Inside a record a description line sets the
		// group description and each option number line starts a FinishOption whose lines run up
		// to the next option number line.
		LinkedHashMap<String, FinishType> options = new LinkedHashMap<String, FinishType>();

		String finishGroup = ((ProductListStepWindow) window).getProductParsePanel().getFinishGroupBox().getText()
				+ "=";
		String finishGroupDesc = ((ProductListStepWindow) window).getProductParsePanel().getFinishDescBox().getText()
				+ "=";
		String optionNumber = ((ProductListStepWindow) window).getProductParsePanel().getOptionNumberBox().getText()
				+ "=";
		String optionDescription = ((ProductListStepWindow) window).getProductParsePanel().getOptionDescBox().getText()
				+ "=";
		String optionPrice1 = ((ProductListStepWindow) window).getProductParsePanel().getOptionPrice1Box().getText()
				+ "=";
		String optionPrice2 = ((ProductListStepWindow) window).getProductParsePanel().getOptionPrice2Box().getText()
				+ "=";
		String optionPrice3 = ((ProductListStepWindow) window).getProductParsePanel().getOptionPrice3Box().getText()
				+ "=";
		String optionRequired = ((ProductListStepWindow) window).getProductParsePanel().getOptionRequiredTypeBox()
				.getText() + "=";

		// Ignored tags get '=' appended to match the form line.substring(0, 2) + "=" used for the
		// attribute check below.
		ArrayList<String> ignoredTags = new ArrayList<String>();
		for (int tagCount = 0; tagCount < ((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagsModel()
				.size(); tagCount++) {
			ignoredTags.add(((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagsModel()
					.get(tagCount).toString() + "=");
		}

		FinishType ft = new FinishType();

		String tagName = "";
		String tagValue = "";
		ArrayList<String> data = new ArrayList<String>();
		String line = "";

		for (int lineCount = 0; lineCount < sif3.size(); lineCount++) {
			line = sif3.get(lineCount).trim();

			// Lines before the first group header belong to no group and are passed over.
			if (line != null && line.contains(finishGroup)) {
				data = new ArrayList<String>();
				data.add(line);
				// The key keeps everything after the three-character tag, including any spaces
				// right after '='; only the whole line was trimmed.
				String key = line.substring(3);
				ft = new FinishType();
				ft.setName(key);
				// get contents of the record
				data = getLinesBetween(lineCount + 1, finishGroup, sif3);
				// incremented by the size of the data list
				lineCount += data.size();

				// lineCount already points at the record's last line here, so the outer loop's
				// increment lands on the next header. With a header at index 0 and five record
				// lines, lineCount becomes 5 and the next pass reads index 6.
				for (int count = 0; count < data.size(); count++) {
					line = data.get(count).trim();

					if (line != null && line.contains(finishGroupDesc)) {
						line = line.substring(3);
						if (line != null) {
							ft.setDescription(line);
						}
					} else if (line != null && line.contains(optionNumber)) {
						// New option create new option and get its data

						FinishOption option = new FinishOption();
						line = line.substring(3);
						if (line != null) {
							option.setNumber(line);
						}

						// get all the lines of the option up to the next option number
						ArrayList<String> optionInfo = getLinesBetween(count + 1, optionNumber, data);

						for (int optionInfoLine = 0; optionInfoLine < optionInfo.size(); optionInfoLine++) {
							line = optionInfo.get(optionInfoLine).trim();

							// The tests use contains and run in this order, so a line is taken by
							// the first tag that appears anywhere in it: description before the
							// prices, the prices before required types.
							if (line != null && line.contains(optionDescription)) {

								line = line.substring(3);

								if (line != null) {
									option.setDescription(line);
								}
							} else if (line != null && line.contains(optionPrice1)) {
								line = line.substring(3);
								if (line != null) {
									option.setPrice1(line);
								}
							} else if (line != null && line.contains(optionPrice2)) {
								line = line.substring(3);
								if (line != null) {
									option.setPrice2(line);
								}
							} else if (line != null && line.contains(optionPrice3)) {
								line = line.substring(3);
								if (line != null) {
									option.setPrice3(line);
								}
							} else if (line != null && line.contains(optionRequired)) {
								line = line.substring(3);
								if (line != null) {
									// Required types accumulate, one per line.
									option.getRequiredTypes().add(line);
								}
							} else {
								// Any other option line becomes an attribute named by its first
								// two characters, unless that tag is in the ignored list.
								if (line != null && !ignoredTags.contains(line.substring(0, 2) + "=")) {
									String value = line.substring(3);

									if (value != null) {
										option.getAttributes().add(new ValuePair(line.substring(0, 2), value));
									}
								}
							}
						}
						// The option is added when its number line is reached, so option order
						// follows the file.
						ft.getOptions().add(option);
					}
					// The put runs for every record line and stores the same FinishType under the
					// same key; a header with no record lines never reaches it and is left out of
					// the map, and a repeated group name replaces the earlier group.
					options.put(key, ft);
				}
			}
		}
		System.out.println("DONE SIF 3");
		return options;
	}

	/**
	 * Reads the three SIF files named in the selected source row, parses them in the order 1, 2,
	 * 3, stores the results on the catalog and then applies the XRef symbols. SIF 2 must follow
	 * SIF 1 because it only fills SKUs already in the map and the branch. SearchTask has its own
	 * parseSIFVersion2, which is the one its process method calls.
	 */
	private void parseSIFVersion2(int selectedRow) {
		LinkedHashMap<String, ProductInformation> siftParts = new LinkedHashMap<String, ProductInformation>();
		LinkedHashMap<String, FinishType> finishes = new LinkedHashMap<String, FinishType>();

		String catalogShortName = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable()
				.getValueAt(selectedRow, 0).toString();
		String sif1 = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable()
				.getValueAt(selectedRow, 1).toString();
		String sif2 = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable()
				.getValueAt(selectedRow, 2).toString();
		String sif3 = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable()
				.getValueAt(selectedRow, 3).toString();

		// Read all lines in
		ArrayList<String> dataStorage1 = WizardUtility.readFileAsArray(sif1);
		ArrayList<String> dataStorage2 = WizardUtility.readFileAsArray(sif2);
		ArrayList<String> dataStorage3 = WizardUtility.readFileAsArray(sif3);

		// Parse all sif data
		siftParts = parseSif1(dataStorage1, catalogShortName);

		siftParts = parseSif2(dataStorage2, siftParts, catalogShortName);

		finishes = parseSif3((ArrayList<String>) dataStorage3.clone());

		// The catalog receives the completed map, from which processProductTreeSelection and
		// writePartInformation later read the SIF 2 details.
		Registry.getClient().getCatalog(catalogShortName).setProductInformation(siftParts);

		Registry.getClient().getCatalogByShortName(catalogShortName).setFinishList(finishes);
		// for all xref entries add the 2d and 3d symbols to the matching parts
		ArrayList<ArrayList<String>> xRefData = parseXRef(catalogShortName);
		System.out.println("Processing XRef");
		// Each XRef entry updates the entries of one SKU; entries whose SKU is unknown change
		// nothing.
		for (int row = 0; row < xRefData.size(); row++) {
			ArrayList<String> alValues = xRefData.get(row);
			processXRef(alValues, catalogShortName, siftParts);
		}
		System.out.println("Done processing XRef");

		// The finish types are also added to the registry's unique finish type collection.
		createUniqueFinishTypesList(finishes);
	}

	/**
	 * Adds every finish type of the map, in key order, to Registry.getUniqueFinishTypes(); whether
	 * a repeated finish type is kept depends on that collection.
	 */
	private void createUniqueFinishTypesList(LinkedHashMap<String, FinishType> finishes) {
		// add all of the finish types to the registry's unique finish types
		Set<String> keys = finishes.keySet();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.toArray()[i].toString();
			Registry.getUniqueFinishTypes().add(finishes.get(key));
		}
	}

	/**
	 * Splits the lines of the catalog's XRef file into their values.
	 * 
	 * @param catalogShortName
	 * @return
	 */
	private ArrayList<ArrayList<String>> parseXRef(String catalogShortName) {
		// Parse out the symbol XRef file
		charCount = 0;
		// Starting an XRef parse resets the sdb counters, charCount included, so the sdb offsets
		// of the row start at 0 when writeSDBFile runs later in the same process call. The XRef
		// test button resets them as well.
		mainCategoryIndex = 0;
		referenceCategoryIndex = 0;
		categoryIndex = new LinkedHashMap<String, Integer>();

		// The path is the catalog's XRef folder and file name from its SIF data.
		String xRefPath = Registry.getClient().getCatalogByShortName(catalogShortName).getSd().getXrefPath()
				+ File.separator + Registry.getClient().getCatalogByShortName(catalogShortName).getSd().getXrefFile();
		// The separator choice decides how lines become entries; a choice other than Spaces,
		// Newlines or Tabs gives an empty result.
		String separatorType = ((ProductListStepWindow) window).getProductParsePanel().getXrefSeparatorBox()
				.getSelectedItem().toString();
		ArrayList<String> lines = WizardUtility.readFileAsArray(xRefPath);
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

		// read in xref file
		if (separatorType.equalsIgnoreCase("Spaces")) {
			// each line at a time
			for (int line = 0; line < lines.size(); line++) {
				// 'A100  a.dwg a.3ds' gives [A100, a.dwg, a.3ds]; the doubled space leaves no
				// empty value.
				result.add(addSplit(lines.get(line).split(" ")));
			}
		} else if (separatorType.equalsIgnoreCase("Newlines")) {
			// every three lines form one entry
			for (int line = 0; line < lines.size(); line += 3) {
				// In Newlines mode lines i, i+1 and i+2 form one entry, with empty lines kept; the
				// line count must be a multiple of three, otherwise lines.get throws
				// IndexOutOfBoundsException on the last entry.
				ArrayList<String> temp = new ArrayList<String>();
				for (int section = 0; section < 3; section++) {
					temp.add(lines.get(line + section));
				}
				result.add(temp);
			}
		} else if (separatorType.equalsIgnoreCase("Tabs")) {
			// each line at a time
			for (int line = 0; line < lines.size(); line++) {
				// Tabs mode splits on single tabs and drops empty values, like Spaces mode.
				result.add(addSplit(lines.get(line).split("\t")));
			}
		}

		return result;
	}

	private ArrayList<ProductInformation> prepareCatalogForSDB(ProductNode children, String catalogShortName) {

		ArrayList<ProductInformation> products = new ArrayList<ProductInformation>();
		System.out.println("Size: " + products.size());

		for (int child = 0; child < products.size(); child++) {
		}

		return products;
	}

	private ArrayList<ProductInformation> setSDBIndexes(ProductNode parentNode, ArrayList<ProductInformation> products,
			int categoryIndex, int parentIndex, String catalogShortName) {

		String temp = parentNode.toString();
		Catalog c = Registry.getClient().getCatalogByShortName(catalogShortName);

		if (!temp.trim().equals("")) {
			System.out.println(temp + ", " + parentNode.getChildren().size());
		}
		// if the node is a leaf node
		if ((parentNode.getChildren() == null || parentNode.getChildren().size() <= 0) && parentNode.isLeaf()) {
			parentIndex = 0;
		}

		for (int child = 0; child < parentNode.getChildren().size(); child++) {
			products = setSDBIndexes(parentNode.getChildren().get(child), products, categoryIndex,
					parentIndex, catalogShortName);
		}

		return products;
	}

	/**
	 * Console dump of the non-leaf nodes of a branch, indented by depth, with each node's sdb
	 * index and its parent's SKU and index, or None when the node has no parent.
	 */
	private void printNodes(ProductNode branch, int level) {

		String tempString = "None";
		if (branch.getParent() != null) {
			tempString = branch.getParent().getSku() + ", " + branch.getParent().getSdbMainIndex();
		}

		if (!branch.isLeaf())
			System.out.println(WizardUtility.padText("   ", level) + branch.getSku() + ", " + branch.getSdbMainIndex()
					+ ", " + tempString);

		for (int child = 0; child < branch.getChildren().size(); child++) {
			printNodes(branch.getChildren().get(child), level + 1);
		}

	}

	/**
	 * Builds the CSV text of a catalog subtree: one line per node, made of a prefix from
	 * WizardUtility.padText for the depth, the node name and, for a leaf found in the catalog's
	 * product information, its description.
	 */
	private String printNode(DefaultMutableTreeNode node, String shortName, int level) {
		String result = "";
		String tempData = "";

		String temp = node.toString();
		Catalog c = Registry.getClient().getCatalogByShortName(shortName);

		if (node.isLeaf())
		{
			if (c.getProductInformation().get(temp) != null) {
				// Commas in the description become spaces, so the description stays one CSV field.
				tempData = c.getProductInformation().get(temp).getDescription().replaceAll("[,]", " ");
			}
		}

		result += WizardUtility.padText(",", level) + node + "," + tempData
				+ "\n";

		for (int child = 0; child < node.getChildCount(); child++) {
			result += printNode(
					(DefaultMutableTreeNode) node.getChildAt(child), shortName, level + 1);
		}
		return result;
	}

	/**
	 * Writes the category lines (SL) and the part lines (PN, PD) of a branch to
	 * the sdb file.
	 */
	private void addNodeWithIndex2(ProductNode category, ProductNode parent, String shortName, int level,
			String parentName, int parentIndex, BufferedWriter writer, RandomAccessFile file) {

		// For a branch Chairs (index 0) with child Office (index 1) holding part A100, the lines
		// are 'SL;0=Chairs', 'SL;1;0=Office', 'PN=A100' and 'PD=' plus the description and the
		// price suffix. The indexes come from prepareNodeWithIndex2, which must have run on the
		// branch first, and every line goes through writeLine, so charCount grows with it.
		String temp = category.getSku().toString();
		String tempString = "";
		// Only the top-level call passes a null parentName, so only the top node gets the SL form
		// without a parent index.
		if (parentName == null) {
			writeLine("SL;" + category.getSdbMainIndex() + "=" + temp, writer);
			tempString = temp;
		} else if (parentName != null && category.getChildren().size() > 0) {
			// this writing is for the pass through to the child nodes in
			// succession.
			tempString += temp;

			parentIndex++;

			if (parent == null)
				parentIndex = 0;
			else
				parentIndex = parent.getSdbMainIndex();

			// A nested category names its parent by the parent's sdb index; the recursive call
			// below passes the current node as parent.
			writeLine("SL;" + category.getSdbMainIndex() + ";" + parentIndex + "=" + temp, writer);

		} else if (parentName != null && category.getChildren().size() == 0) {
			// Part Number
			String tempPrice = "";
			// The price suffix is added only when price 1 is non-empty, for example ' - $99'.
			if (category.getInformation().getPrice1() != null && !category.getInformation().getPrice1().equals(""))
				tempPrice = " - $" + category.getInformation().getPrice1();
			writeLine("PN=" + temp, writer);
			writeLine("PD=" + category.getInformation().getDescription() + tempPrice, writer);
			parentIndex = 0;
		}

		// Children are visited in list order after the node's own line, so a category's line comes
		// before the lines of its children.
		for (int child = 0; child < category.getChildren().size(); child++) {
			// for top level call the parent is null, all following entries
			// have a parent branch.
			addNodeWithIndex2(category.getChildren().get(child), category, shortName, level + 1, temp, parentIndex,
					writer, file);
		}
	}

	/**
	 * Assigns the main category index to every non-leaf node of a branch.
	 */
	private void prepareNodeWithIndex2(ProductNode category, ProductNode parent, String shortName, int level,
			String parentName, int parentIndex, BufferedWriter writer, RandomAccessFile file, String productSku,
			int productParentIndex) {

		// Numbers the non-leaf nodes of a branch in depth-first order, starting from
		// mainCategoryIndex; leaves get no index. Chairs with children Office and Tables, Office
		// with child Lounge, gives Chairs 0, Office 1, Lounge 2, Tables 3, provided each of them
		// is a non-leaf.
		if (!category.isLeaf()) {
			category.setSdbMainIndex(mainCategoryIndex++);

			String tempParent = "";
			if (category.getParent() != null) {
				tempParent = category.getParent().getSku() + ", " + category.getParent().getSdbMainIndex();
			}
			System.out.println(WizardUtility.padText("  ", level) + category.getSdbMainIndex() + ", "
					+ category.getSku() + " \tParent: " + tempParent + ", ");
		}

		for (int child = 0; child < category.getChildren().size(); child++) {
			prepareNodeWithIndex2(category.getChildren().get(child), null, shortName, level + 1, null, parentIndex,
					writer, file, category.getSku(), category.getSdbMainIndex());
		}

	}

	/**
	 * Sets the mapped 2D and 3D symbols of the part named in an XRef entry.
	 * 
	 * @param alValues
	 * @param catalogShortName
	 * @param partList
	 * @throws NumberFormatException
	 */
	private ArrayList<ValuePair> processXRef(ArrayList<String> alValues, String catalogShortName,
			LinkedHashMap<String, ProductInformation> partList) {
		// Takes the part number and the 2D and 3D symbols from one XRef entry by the 1-based
		// positions chosen in the index boxes, strips the remove texts and stores the symbol names
		// on the matching SKU in partList and in the catalog's product information. An entry whose
		// SKU is in neither map changes nothing.
		ArrayList<ValuePair> result = new ArrayList<ValuePair>();

		int partNumber = Integer.parseInt(((ProductListStepWindow) window).getProductParsePanel()
				.getXrefPartNumberIndexBox().getSelectedItem().toString());
		int symbol2D = Integer.parseInt(
				((ProductListStepWindow) window).getProductParsePanel().getXref2DSymbolIndexBox().getSelectedItem().toString());
		int symbol3D = Integer.parseInt(
				((ProductListStepWindow) window).getProductParsePanel().getXref3DSymbolIndexBox().getSelectedItem().toString());
		String sPartNumber = "";
		// A position past the end of the entry leaves the value empty: with entry [A100, a.dwg]
		// and 3D position 3, s3DSymbol stays empty and later becomes NA.
		if (partNumber - 1 < alValues.size())
			sPartNumber = alValues.get(partNumber - 1);

		String s2DSymbol = "";
		if (symbol2D - 1 < alValues.size())
			s2DSymbol = alValues.get(symbol2D - 1);

		String s3DSymbol = "";
		if (symbol3D - 1 < alValues.size())
			s3DSymbol = alValues.get(symbol3D - 1);

		String sRemovePartNumber = ((ProductListStepWindow) window).getProductParsePanel().getXrefPartNumberRemoveText()
				.getText().trim();
		String sRemove2DSymbol = ((ProductListStepWindow) window).getProductParsePanel().getXref2DSymbolRemoveText()
				.getText().trim();
		String sRemove3DSymbol = ((ProductListStepWindow) window).getProductParsePanel().getXref3DSymbolRemoveText()
				.getText().trim();
		String sIgnore = ((ProductListStepWindow) window).getProductParsePanel().getIgnoredXRefValueText().getText()
				.trim();

		// replaceAll reads the remove texts as regular expressions, so characters such as '.' or
		// '(' act as regex syntax; with remove text '-X' the part 'A100-X' becomes the key 'A100'.
		String sKey = sPartNumber.replaceAll(sRemovePartNumber, "").trim();
		String s2DFile = s2DSymbol.replaceAll(sRemove2DSymbol, "").trim();
		String s3DFile = s3DSymbol.replaceAll(sRemove3DSymbol, "").trim();

		// A symbol that is empty after stripping, or that contains the non-empty ignore text, is
		// stored as NA; writePartInformation writes no symbol line for NA.
		if ((!sIgnore.equals("") && s2DFile.contains(sIgnore)) || s2DFile.equals("")) {
			s2DFile = "NA";
		}
		if ((!sIgnore.equals("") && s3DFile.contains(sIgnore)) || s3DFile.equals("")) {
			s3DFile = "NA";
		}

		// look for xref sku in client sift first
		if (partList.get(sKey) != null) {
			// Both maps are updated, so the symbols reach the readers of the catalog's product
			// information, such as writePartInformation and processProductTreeSelection.
			partList.get(sKey).setMapped2DFile(s2DFile);
			partList.get(sKey).setMapped3DFile(s3DFile);
		}

		// look in new data for the sku
		if (Registry.getClient().getCatalogByShortName(catalogShortName).getProductInformation()
				.get(sKey) != null) {
			(Registry.getClient().getCatalogByShortName(catalogShortName).getProductInformation()
					.get(sKey)).setMapped2DFile(s2DFile);
			(Registry.getClient().getCatalogByShortName(catalogShortName).getProductInformation()
					.get(sKey)).setMapped3DFile(s3DFile);
		}

		// if the sku is not found do nothing with this entry, not adding
		// entries that dont have any matching sku's
		return result;

	}

	@Override
	public void propertyChange(PropertyChangeEvent listenEvent) {

		// Reacts only to a property whose new value reads DONE, ignoring case. The option names of
		// all catalogs are gathered through a HashSet, so each name appears once and the list
		// order follows the set, not the catalogs.
		if (listenEvent.getNewValue().toString().equalsIgnoreCase("DONE")) {
			HashSet<String> testOptions = new HashSet<String>();
			for (int catCount = 0; catCount < Registry.getClient().getCatalogs().size(); catCount++) {
				List<String> options = Registry.getClient().getCatalogs().get(catCount).getOptionsList();
				if (options != null) {
					// get options list and sort through them
					for (int optionCount = 0; optionCount < options.size(); optionCount++) {
						testOptions.add(options.get(optionCount));
					}
				}
			}

			// for all unique options in the catalog add them to the finish
			// options
			for (int optionCount = 0; optionCount < testOptions.size(); optionCount++) {
				((ProductListStepWindow) window).getProductTreePanel().getOptionListModel()
						.addElement(testOptions.toArray()[optionCount]);
			}

			// The step's end time is marked only on this DONE path.
			markEndTime();

		}

	}

	/**
	 * read the string from the file
	 * 
	 * @param byteBuff
	 * @return
	 */
	private final String readString(ByteBuffer byteBuff) {
		// Reads an int length and then up to that many bytes, one character per byte; it stops
		// early at the end of the buffer, so a cut-off entry gives a shorter string. This matches
		// the key layout that writeIndex writes.
		int length = byteBuff.getInt();
		StringBuffer sb = new StringBuffer();

		int pos = 0;
		while (pos < length && byteBuff.remaining() != 0) {
			// chars
			char c = (char) byteBuff.get();
			sb.append(c);
			pos++;
		}

		return sb.toString();
	}

	/**
	 * Every listener is this controller; the handlers rely on these registrations to tell the
	 * sources apart.
	 */
	private void registerListeners() {
		((ProductListStepWindow) window).getProductTreePanel().getProductTree().addTreeSelectionListener(this);
		((ProductListStepWindow) window).getProductTreePanel().getOptionBranchTree().addTreeSelectionListener(this);
		((ProductListStepWindow) window).getProductTreePanel().getOptionList().addListSelectionListener(this);
		((ProductListStepWindow) window).getProductParsePanel().getAddIgnoreButton().addActionListener(this);
		((ProductListStepWindow) window).getProductParsePanel().getRemoveIgnoreButton().addActionListener(this);
		((ProductListStepWindow) window).getProductParsePanel().getXrefTestButton().addActionListener(this);
		((ProductListStepWindow) window).getProductParsePanel().getXrefSeparatedList().addListSelectionListener(this);
		((ProductListStepWindow) window).getProductParsePanel().getSdbVerifierButton().addActionListener(this);
	}

	@Override
	public void runAutomaticStep() {
	}

	@Override
	public boolean runStep() {
		// Clears the trees and the option list and resets the unique SKU total before the task
		// starts, because parsing adds to them. The parse runs in SearchTask, and this method
		// returns false right after starting it, without waiting.
		setStartTime(WizardUtility.getTimeInMilliseconds());

		Registry.getClient().setUniqueSKUCount(0);
		// clear the trees and the option list
		WizardUtility.clearTree(((ProductListStepWindow) window).getProductTreePanel().getProductTreeModel());
		((ProductListStepWindow) window).getProductTreePanel().getProductTreeModel()
				.setRoot(new DefaultMutableTreeNode(Registry.getClient().getName()));
		((ProductListStepWindow) window).getProductTreePanel().getOptionListModel().removeAllElements();
		((ProductListStepWindow) window).getProductTreePanel().getOptionBranchTreeModel()
				.setRoot(new DefaultMutableTreeNode(Registry.getClient().getName()));

		// The task starts at row 0 and reports to propertyChange, which finishes the step when it
		// sees DONE.
		task = new SearchTask(0);
		task.addPropertyChangeListener(this);
		task.execute();

		return false;
	}

	@Override
	public void setupOnTabSelection() {

	}

	@Override
	public String statusText() {
		return null;
	}

	@Override
	public void updateInformation() {

	}

	@Override
	public void valueChanged(ListSelectionEvent listSelection) {

		// Selection events also arrive while the user drags; only the final event is handled.
		if (!listSelection.getValueIsAdjusting()) {
			if (listSelection.getSource() == ((ProductListStepWindow) window).getProductParsePanel()
					.getXrefSeparatedList()) {
				// set text fields based on the selected product
				int list = ((ProductListStepWindow) window).getProductParsePanel().getXrefSeparatedList()
						.getSelectedIndex();

				// A selected row of the XRef preview fills the part number, 2D and 3D fields,
				// taking values by the 1-based positions of the index boxes; a position past the
				// entry's end leaves the field empty. Row numbers match parsedXRef because
				// actionPerformed filled the list from it.
				if (list != -1) {
					int xRef_partNumber = Integer.parseInt(((ProductListStepWindow) window).getProductParsePanel()
							.getXrefPartNumberIndexBox().getSelectedItem().toString());
					int xRef_2dSymbol = Integer.parseInt(((ProductListStepWindow) window).getProductParsePanel()
							.getXref2DSymbolIndexBox().getSelectedItem().toString());
					int xRef_3dSymbol = Integer.parseInt(((ProductListStepWindow) window).getProductParsePanel()
							.getXref3DSymbolIndexBox().getSelectedItem().toString());

					String partNumber = "";
					if (parsedXRef.get(list).size() > xRef_partNumber - 1)
						partNumber = parsedXRef.get(list).get(xRef_partNumber - 1);
					String symbol2d = "";
					if (parsedXRef.get(list).size() > xRef_2dSymbol - 1)
						symbol2d = parsedXRef.get(list).get(xRef_2dSymbol - 1);
					String symbol3d = "";
					if (parsedXRef.get(list).size() > xRef_3dSymbol - 1)
						symbol3d = parsedXRef.get(list).get(xRef_3dSymbol - 1);

					String partRemoveText = ((ProductListStepWindow) window).getProductParsePanel()
							.getXrefPartNumberRemoveText().getText();
					String symbol2DRemoveText = ((ProductListStepWindow) window).getProductParsePanel()
							.getXref2DSymbolRemoveText().getText();
					String symbol3DRemoveText = ((ProductListStepWindow) window).getProductParsePanel()
							.getXref3DSymbolRemoveText().getText();

					// The remove texts are used untrimmed as regular expressions here, and the
					// ignore text is not applied.
					partNumber = partNumber.replaceAll(partRemoveText, "");
					symbol2d = symbol2d.replaceAll(symbol2DRemoveText, "");
					symbol3d = symbol3d.replaceAll(symbol3DRemoveText, "");

					((ProductListStepWindow) window).getProductParsePanel().getXrefPartNumberText().setText(partNumber);
					((ProductListStepWindow) window).getProductParsePanel().getXref2DSymbolText().setText(symbol2d);
					((ProductListStepWindow) window).getProductParsePanel().getXref3DSymbolText().setText(symbol3d);
				}
			} else if (listSelection.getSource() == ((ProductListStepWindow) window).getProductTreePanel()
					.getOptionList()) {
				// set the text values for all described items using the name of
				// the
				// selected option
				Object name = ((ProductListStepWindow) window).getProductTreePanel().getOptionList().getSelectedValue();
				// Option list entries are option numbers, which displayFinishInfo looks up in
				// optionList.
				if (name != null)
					displayFinishInfo(name.toString());
			}
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent treeSelection) {
		// The last component of the event's path is the node passed on; which handler runs depends
		// on the tree that raised the event.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeSelection.getPath().getLastPathComponent();

		if (treeSelection.getSource() == ((ProductListStepWindow) window).getProductTreePanel().getProductTree()) {
			processProductTreeSelection(node);
		} else if (treeSelection.getSource() == ((ProductListStepWindow) window).getProductTreePanel()
				.getOptionBranchTree()) {
			processOptionBranchSelection(node);
		}
	}

	private void processOptionBranchSelection(DefaultMutableTreeNode node) {

		// Only leaves are handled; in the option trees built by addOptions the leaves are option
		// numbers and their parents are finish type names.
		if (node.isLeaf()) {
			String name = node.toString();

			if (name != null) {
				displayFinishInfo(name);

				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				if (parent == null)
					return;

				// The group details need a catalog, taken from the last product tree selection;
				// without one only the option details are shown.
				if (productTreeSelectedCatalog == null || productTreeSelectedCatalog.equals(""))
					return;

				if (Registry.getClient().getCatalogByShortName(productTreeSelectedCatalog) == null)
					return;

				// The parent node's text is the finish type key in that catalog's finish list.
				FinishType ft = Registry.getClient().getCatalogByShortName(productTreeSelectedCatalog).getFinishList()
						.get(parent.toString());

				((ProductListStepWindow) window).getProductTreePanel().getOptionGroupText().setText(parent.toString());

				if (ft != null)
					((ProductListStepWindow) window).getProductTreePanel().getOptionGroupDescText()
							.setText(ft.getDescription());
				((ProductListStepWindow) window).getProductTreePanel().getOptionGroupAttributesListModel()
						.removeAllElements();
				// Without a finish type the group description stays empty from displayFinishInfo
				// and the attribute list stays cleared.
				if (ft == null)
					return;
				for (int count = 0; count < ft.getAttributes().size(); count++) {
					String text = ft.getAttributes().get(count).getName() + " = "
							+ ft.getAttributes().get(count).getValue();
					((ProductListStepWindow) window).getProductTreePanel().getOptionGroupAttributesListModel()
							.addElement(text);
				}
			}
		}
	}

	private void displayFinishInfo(String name) {
		// The root node of the option trees carries the client name; selecting it shows nothing.
		if (name.equals(Registry.getClient().getName()))
			return;
		// optionList maps option numbers to options and is filled by addOptions when the task
		// finishes. The group fields are cleared here; processOptionBranchSelection fills them
		// again afterwards when it knows the group.
		FinishOption option = optionList.get(name);

		((ProductListStepWindow) window).getProductTreePanel().getOptionGroupText().setText("");
		((ProductListStepWindow) window).getProductTreePanel().getOptionGroupDescText().setText("");

		((ProductListStepWindow) window).getProductTreePanel().getOptionNumberText().setText(option.getNumber());
		((ProductListStepWindow) window).getProductTreePanel().getOptionDescText().setText(option.getDescription());
		((ProductListStepWindow) window).getProductTreePanel().getOptionPriceText()
				.setText(option.getPrice1() + ", " + option.getPrice2() + ", " + option.getPrice3());
		// Required types are joined with ', ' after each one, so [A, B] shows 'A, B, '.
		String temp = "";
		for (int types = 0; types < option.getRequiredTypes().size(); types++) {
			temp += option.getRequiredTypes().get(types) + ", ";
		}
		((ProductListStepWindow) window).getProductTreePanel().getOptionRequiredTypeText().setText(temp);

		((ProductListStepWindow) window).getProductTreePanel().getOptionAttributesListModel().removeAllElements();

		for (int att = 0; att < option.getAttributes().size(); att++) {
			String tempText = option.getAttributes().get(att).getName() + " = "
					+ option.getAttributes().get(att).getValue();
			((ProductListStepWindow) window).getProductTreePanel().getOptionAttributesListModel().addElement(tempText);
		}
	}

	private void processProductTreeSelection(DefaultMutableTreeNode node) {

		// the catalog node is the second element of the selected path
		String catalogShortName = node.getPath()[1].toString();

		// productTreeSelectedCatalog is updated for every selection, leaf or not, so an option
		// branch selection uses the catalog last touched in the product tree.
		Catalog cat = Registry.getClient().getCatalogByShortName(catalogShortName);
		productTreeSelectedCatalog = catalogShortName;
		// Only leaves are products; their text is the SKU looked up in the catalog's product
		// information, and an unknown SKU leaves the fields as they were.
		if (node.isLeaf()) {
			String temp = node.toString();

			if (cat == null || cat.getProductInformation() == null || cat.getProductInformation().get(temp) == null)
				return;

			ProductInformation pi = cat.getProductInformation().get(temp);

			((ProductListStepWindow) window).getProductTreePanel().getProductDescText().setText(pi.getDescription());
			((ProductListStepWindow) window).getProductTreePanel().getProductPriceText().setText(pi.getPrice1() + ", "
					+ pi.getPrice2() + ", " + pi.getPrice3());
			((ProductListStepWindow) window).getProductTreePanel().getProductWeightText().setText(pi.getWeight());
			// Finishes are listed with ', ' after each one, like the required types of an option.
			String tempString = "";
			for (int count = 0; count < pi.getFinishes().size(); count++) {
				tempString += pi.getFinishes().getList().get(count) + ", ";
			}
			((ProductListStepWindow) window).getProductTreePanel().getProductFinishText().setText(tempString);
			((ProductListStepWindow) window).getProductTreePanel().getMapped2DText().setText(pi.getMapped2DFile());
			((ProductListStepWindow) window).getProductTreePanel().getMapped3DText().setText(pi.getMapped3DFile());
			String tempText = "";
			((ProductListStepWindow) window).getProductTreePanel().getProductAttributesListModel().removeAllElements();
			for (int attCount = 0; attCount < pi.getAttributes().size(); attCount++) {
				tempText = pi.getAttributes().getList().get(attCount).getName() + " = "
						+ pi.getAttributes().getList().get(attCount).getValue();
				((ProductListStepWindow) window).getProductTreePanel().getProductAttributesListModel()
						.addElement(tempText);
			}

			// The option tree built by addOptions has a node per catalog under its root; the
			// catalog's node and then the node of the product's first finish type are found with
			// TreeUtility.getChild, and that finish type node becomes the root of the option
			// branch tree so only its options are listed.
			DefaultMutableTreeNode treeNode = TreeUtility.getChild(
					(DefaultMutableTreeNode) ((ProductListStepWindow) window).getProductTreePanel().getOptionTreeModel()
							.getRoot(),
					cat.getShortName());

			// display the options of the first finish type that this sku uses
			if (pi.getFinishes().getList().size() > 0) {
				treeNode = TreeUtility.getChild(treeNode, pi.getFinishes().getList().get(0));

				// The branch tree changes only when TreeUtility.getPath gives a path for the found
				// node; a product without finishes leaves the branch tree as it was.
				if (TreeUtility.getPath(treeNode) != null) {
					((ProductListStepWindow) window).getProductTreePanel().getOptionBranchTreeModel()
							.setRoot(treeNode);
				}
			}
		}
	}

	/**
	 * Writes the low byte of each character of outFile to the given file and closes it; an
	 * IOException is printed, not passed on.
	 */
	private void writeByteFile(String outFile, RandomAccessFile file) {
		try {

			String tempOut = outFile;

			for (int write = 0; write < tempOut.length(); write++) {
				file.writeByte((byte) (tempOut.charAt(write)));
			}

			file.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same byte output, but opens fileName itself in rw mode, which does not truncate, so existing
	 * bytes beyond the written length are kept.
	 */
	private void writeByteFile(String fileName, String outFile) {
		try {
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			String tempOut = outFile;

			for (int write = 0; write < tempOut.length(); write++) {
				file.writeByte((byte) (tempOut.charAt(write)));
			}

			file.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one CSV file per catalog node under the product tree root, named after the node, into
	 * the analysis folder; the contents come from printNode.
	 */
	private void writeCatalogsToCSV(String catalogShortName, String fileName) {
		for (int node = 0; node < ((DefaultMutableTreeNode) ((ProductListStepWindow) window).getProductTreePanel()
				.getProductTreeModel().getRoot()).getChildCount(); node++) {
			DefaultMutableTreeNode temp = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) ((ProductListStepWindow) window)
					.getProductTreePanel().getProductTreeModel().getRoot()).getChildAt(node);
			String catalogShortName2 = temp.toString();
			String saveData = printNode(temp, catalogShortName2, 0);
			WizardUtility
					.writeFile(DirectoryStructure.getDataClientDateAnalysisFolder() + File.separator + temp
							+ "_Product_List.csv", saveData);
		}
	}

	/**
	 * Writes the CSV of the catalog node at position catalogRow under the product tree root, so
	 * the tree's catalog nodes must be in source-row order; SearchTask.process calls it right
	 * after adding the row's branch.
	 */
	private void writeCatalogToCSV(int catalogRow) {

		DefaultMutableTreeNode root = ((DefaultMutableTreeNode) ((ProductListStepWindow) window).getProductTreePanel()
				.getProductTreeModel().getRoot());

		System.out.println("Writing to CSV: " + root.getChildCount());
		// Nothing is written while the product tree root has no catalog nodes.
		if (root.getChildCount() > 0) {

			System.out.println("Writing...");
			DefaultMutableTreeNode temp = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) ((ProductListStepWindow) window)
					.getProductTreePanel().getProductTreeModel().getRoot()).getChildAt(catalogRow);
			String catalogShortName2 = temp.toString();

			mainCategoryIndex = 0;

			String saveData = printNode(temp, catalogShortName2, 0);
			WizardUtility.writeFile(DirectoryStructure.getDataClientDateAnalysisFolder() + File.separator + temp
					+ "_Product_List.csv", saveData);
		}
	}

	/**
	 * Appends one index entry to idxOut: the key length as an int, the low byte of each character,
	 * and the current sdb offset charCount as a long. A key AB with charCount 120 takes 4 + 2 + 8
	 * = 14 bytes. Callers write the entry before the record's first line, so the offset points at
	 * that line.
	 */
	private void writeIndex(String key, RandomAccessFile file) throws IOException {
		idxOut.writeInt(key.length());
		for (int strCount = 0; strCount < key.length(); strCount++) {
			idxOut.writeByte((byte) key.charAt(strCount));
		}

		idxOut.writeLong(charCount);
		indexCount = idxOut.getFilePointer();

	}

	/**
	 * Adds the line and a newline to the sdb writer and advances charCount by the character count,
	 * so "PN=AB" adds 6. The count advances even when the write fails. The sdb writer writes every
	 * character as one byte, so the idx offsets equal byte positions.
	 */
	private void writeLine(String outLine, BufferedWriter file) {
		try {

			outLine += "\n";

			file.write(outLine);

		} catch (IOException e) {
			e.printStackTrace();
		}
		charCount += outLine.toCharArray().length;
	}

	/**
	 * Writes the option section of the sdb file: for each finish type in key order an index entry
	 * and a PO line with the key, an OG description if present and the group attributes as
	 * name=value, then for each option its ON, OD, O1, O2 and O3 lines where the value is
	 * non-empty, followed by its attributes. A null map writes nothing.
	 */
	private void writeOptions(LinkedHashMap<String, FinishType> optionList, BufferedWriter outFile,
			RandomAccessFile file) throws IOException {
		if (optionList == null)
			return;

		String tempString = "";
		Set<String> keys = optionList.keySet();

		for (int optionCount = 0; optionCount < optionList.size(); optionCount++) {
			String key = keys.toArray()[optionCount].toString();
			// The index entry is written before the PO line, so its offset points at 'PO=' and the
			// key.
			writeIndex(key, file);
			FinishType ft = optionList.get(key);

			// Write Options Information
			tempString = "PO=" + key;
			writeLine(tempString, outFile);
			if (ft.getDescription() != null && !ft.getDescription().equals(""))
				writeLine("OG=" + ft.getDescription(), outFile);

			for (int fac = 0; fac < ft.getAttributes().size(); fac++) {
				tempString = ft.getAttributes().get(fac).getName() + "=" + ft.getAttributes().get(fac).getValue();
				writeLine(tempString, outFile);
			}

			// write options and special attributes
			for (int piFacility = 0; piFacility < ft.getOptions().size(); piFacility++) {
				FinishOption fo = ft.getOptions().get(piFacility);

				if (fo.getNumber() != null && !fo.getNumber().equals(""))
					writeLine("ON=" + fo.getNumber().trim(), outFile);
				if (fo.getDescription() != null && !fo.getDescription().equals(""))
					writeLine("OD=" + fo.getDescription(), outFile);
				if (fo.getPrice1() != null && !fo.getPrice1().equals(""))
					writeLine("O1=" + fo.getPrice1(), outFile);
				if (fo.getPrice2() != null && !fo.getPrice2().equals(""))
					writeLine("O2=" + fo.getPrice2(), outFile);
				if (fo.getPrice3() != null && !fo.getPrice3().equals(""))
					writeLine("O3=" + fo.getPrice3(), outFile);
				for (int attCount = 0; attCount < fo.getAttributes().size(); attCount++) {
					tempString = fo.getAttributes().get(attCount).getName() + "="
							+ fo.getAttributes().get(attCount).getValue();
					writeLine(tempString, outFile);
				}
			}
		}
	}

	// Product Information
	private void writePartInformation(ProductNode branch, BufferedWriter outFile, RandomAccessFile file,
			String catalogShortName) throws IOException {

		// Walks the branch depth-first and writes one part record per leaf, in tree order, each
		// with an index entry pointing at its PN line.
		if (branch.isLeaf()) {

			ProductInformation tempPart = branch.getInformation();
			// The record's fields are read from the catalog's product information by SKU, where
			// processXRef stored the mapped symbols, rather than from the node's own information.
			ProductInformation linkedPart = Registry.getClient().getCatalogByShortName(catalogShortName)
					.getProductInformation().get(tempPart.getSku());

			if (tempPart != null) {

				writeIndex(branch.getSku(), file);
				writeLine("PN=" + tempPart.getSku(), outFile);

				if (linkedPart.getPrice1() != null && !linkedPart.getPrice1().equals(""))
					writeLine("P1=" + linkedPart.getPrice1(), outFile);
				if (linkedPart.getPrice2() != null && !linkedPart.getPrice2().equals(""))
					writeLine("P2=" + linkedPart.getPrice2(), outFile);
				if (linkedPart.getPrice3() != null && !linkedPart.getPrice3().equals(""))
					writeLine("P3=" + linkedPart.getPrice3(), outFile);
				if (linkedPart.getWeight() != null && !linkedPart.getWeight().equals(""))
					writeLine("WT=" + linkedPart.getWeight(), outFile);
				if (linkedPart.getDescription() != null && !linkedPart.getDescription().equals(""))
					writeLine("PD=" + linkedPart.getDescription(), outFile);

				// Symbol lines are left out for empty values and for the NA marker set by
				// processXRef.
				if (linkedPart.getMapped2DFile() != null && !linkedPart.getMapped2DFile().equals("")
						&& !linkedPart.getMapped2DFile().equals("NA"))
					writeLine("Symbol2D=" + linkedPart.getMapped2DFile(), outFile);

				if (linkedPart.getMapped3DFile() != null && !linkedPart.getMapped3DFile().equals("")
						&& !linkedPart.getMapped3DFile().equals("NA"))
					writeLine("Symbol3D=" + linkedPart.getMapped3DFile(), outFile);

				// Finish types are written as numbered G lines, so finishes [F1, F2] give 'G0=F1'
				// and 'G1=F2'.
				for (int fac = 0; fac < linkedPart.getFinishes().size(); fac++) {
					writeLine("G" + fac + "=" + linkedPart.getFinishes().getList().get(fac), outFile);
				}

				// Attributes are written as their two-character name, '=' and the value, the form
				// they had in SIF 2.
				for (int att = 0; att < linkedPart.getAttributes().size(); att++) {
					writeLine(linkedPart.getAttributes().getList().get(att).getName() + "="
							+ linkedPart.getAttributes().getList().get(att).getValue(), outFile);
				}
			}
		}

		for (int child = 0; child < branch.getChildren().size(); child++) {
			writePartInformation(branch.getChildren().get(child), outFile, file, catalogShortName);
		}
	}

	/**
	 * from the tree structure create unique entries for all options Build tree
	 * model for the two JTree objects
	 */
	private void addOptions() {
		// Called from SearchTask.done, after every catalog's finish list has been set. Options of
		// all catalogs go into one map by option number, so an option number that appears again in
		// a later finish type or catalog replaces the earlier option.
		optionList = new LinkedHashMap<String, FinishOption>();
		ArrayList<String> sortedOptions = new ArrayList<String>();
		// Catalog names are taken from getListOfCatalogs by position while the count comes from
		// getCatalogs, so both lists must have the same length and order.
		for (int catCount = 0; catCount < Registry.getClient().getCatalogs().size(); catCount++) {
			// for all finishes inside the catalog add the options to the list
			String catName = Registry.getClient().getListOfCatalogs().get(catCount);
			LinkedHashMap<String, FinishType> finishes = Registry.getClient().getCatalogByShortName(catName)
					.getFinishList();

			Set<String> keys = finishes.keySet();
			for (int finishNumber = 0; finishNumber < finishes.size(); finishNumber++) {
				String key = keys.toArray()[finishNumber].toString();
				for (int optionNumber = 0; optionNumber < finishes.get(key).getOptions().size(); optionNumber++) {
					optionList.put(finishes.get(key).getOptions().get(optionNumber).getNumber(),
							finishes.get(key).getOptions().get(optionNumber));
				}
			}
		}
		// The map is also published as the registry's unique finish options.
		Registry.setUniqueFinishOptions(optionList);
		Set<String> keys = optionList.keySet();
		for (int opCount = 0; opCount < optionList.size(); opCount++) {
			String key = keys.toArray()[opCount].toString();
			sortedOptions.add(key);
		}

		// Option numbers are sorted as strings, so '10' comes before '9'.
		Collections.sort(sortedOptions);

		// set the options list in this window (in separate panel)
		for (int sortCount = 0; sortCount < sortedOptions.size(); sortCount++) {
			((ProductListStepWindow) window).getProductTreePanel().getOptionListModel()
					.addElement(sortedOptions.get(sortCount));
		}

		// get tree models from the frame object
		// clear all branch information
		((ProductListStepWindow) window).getProductTreePanel().getOptionTreeModel()
				.setRoot(new DefaultMutableTreeNode(Registry.getClient().getName()));

		// The option tree has the client name at the root, a node per catalog below it, then a
		// node per finish type key and a leaf per option number; processProductTreeSelection and
		// processOptionBranchSelection rely on this shape.
		DefaultTreeModel root = ((ProductListStepWindow) window).getProductTreePanel().getOptionTreeModel();

		// for all of the catalogs add them as a root node
		for (int catCount = 0; catCount < Registry.getClient().getCatalogs().size(); catCount++) {
			Catalog cat = Registry.getClient().getCatalogs().get(catCount);

			// create a node of the catalog and its associated options

			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root.getRoot();
			DefaultMutableTreeNode catalogNode = new DefaultMutableTreeNode(cat.getShortName());
			// insertNodeInto notifies the tree model's listeners, so the JTree updates with each
			// insertion.
			root.insertNodeInto(catalogNode, rootNode, rootNode.getChildCount());

			// for every finish type in the cat add a node to the catalog node

			// all usable finish types in the catalog
			LinkedHashMap<String, FinishType> finishes = cat.getFinishList();

			keys = finishes.keySet();
			for (int finishNumber = 0; finishNumber < finishes.size(); finishNumber++) {
				String key = keys.toArray()[finishNumber].toString();
				FinishType ft = finishes.get(key);

				DefaultMutableTreeNode category = new DefaultMutableTreeNode(key);
				// Finish type and option nodes are inserted at their loop index, which keeps the
				// map and list order.
				root.insertNodeInto(category, catalogNode, finishNumber);
				for (int piFacility = 0; piFacility < ft.getOptions().size(); piFacility++) {
					root.insertNodeInto(new DefaultMutableTreeNode(ft.getOptions().get(piFacility).getNumber()),
							category, piFacility);
				}
			}
		}
	}

	/**
	 * Registers the catalog in the database and writes its sdb and idx files.
	 * 
	 * @param catalogShortName
	 */
	private void writeSDBFile(String catalogShortName) {
		System.out.println("Writing SDB");

		// Writes one catalog to disk. The catalog is first registered in the database and an SQL
		// insert is saved; then the sdb file gets five header lines, the category section, END,
		// the part records, END, the option records and END, while writeIndex records the offset
		// of each part record and finish type in the idx file. charCount must be 0 on entry
		// because the idx offsets count from the start of the sdb file.
		ImportSIF sifImport = new ImportSIF();

		// all products of the catalog is contained in this sif import class
		sifImport.setProduct(Registry.getClient().getCatalogByShortName(catalogShortName));
		sifImport.setSIFData(Registry.getClient().getCatalogByShortName(catalogShortName).getSd());
		// get the string of the data to be sent to the import part.
		String sifData = sifImport.writeImport(Registry.getClient().getCatalogByShortName(catalogShortName));
		System.out.println("Starting SIF Import");

		String catalogsDateFolder = DirectoryStructure.getCatalogsDateFolder();
		String basePath = catalogsDateFolder + File.separator + Registry.getClient().getAbbreviation() + "_"
				+ catalogShortName;

		// The catalog row built by formatCatalog is committed as a batch of one and the connection
		// closed before any file is written.
		MySqlUtility msu = new MySqlUtility();

		System.out.println("SIF:"
				+ msu.formatCatalog(Registry.getClient().getAbbreviation(), Registry.getClient().getCatalogCreateDate()));
		msu.addToBatch(msu.formatCatalog(Registry.getClient().getAbbreviation(),
				Registry.getClient().getCatalogCreateDate()));

		System.out.println("SIF1");

		msu.commitBatch();
		msu.closeConnections();

		// The same abbreviation and create date are saved as an insert statement in the client's
		// .sql file in the client data folder.
		String catalogInsert = "insert into catalog values ('" + Registry.getClient().getAbbreviation() + "','"
				+ Registry.getClient().getCatalogCreateDate() + "');";
		String sqlFilePath = DirectoryStructure.getDataClientDateFolder() + File.separator + Registry.getClient().getAbbreviation() + ".sql";
		WizardUtility.writeFile(sqlFilePath, catalogInsert);

		try {

			// The SIF import text is parsed into a configuration only to read the four product
			// header tokens below.
			SIFConfiguration sc = new SIFConfiguration(sifData);

			BufferedWriter outFile = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(basePath + ".sdb"), "ISO-8859-1"));
			// The pointers can only be written at the end, once the start of the option section is
			// known, so the header is skipped now and filled by the seek to 0 below.
			idxOut = new RandomAccessFile(basePath + ".idx", "rw");
			// the first 16 bytes hold the start pointers of the two index sections
			idxOut.seek(16);

			// Header lines: manufacturer name, manufacturer code, product name, product line, and
			// the catalog create date with '-' turned into '/'; they count toward charCount like
			// every other line.
			writeLine(sc.getFirstToken("Product.ManufacturerName", "Undefined"), outFile);
			writeLine(sc.getFirstToken("Product.ManufacturerCode", "UND"), outFile);
			writeLine(sc.getFirstToken("Product.Name", "Undefined"), outFile);

			writeLine(sc.getFirstToken("Product.ProductLine", "UND"), outFile);

			writeLine(Registry.getClient().getCatalogCreateDate().replaceAll("-", "/"), outFile);

			// Part entries start right after the 16-byte header, because the category section
			// writes no index entries.
			long secondPointer = 16;

			ArrayList<ProductNode> baseNode = Registry.getClient().getCatalog(catalogShortName).getProductTree()
					.getChildren();

			// Category numbers run on across the top-level branches of the catalog, so each
			// category gets a distinct index.
			mainCategoryIndex = 0;
			referenceCategoryIndex = 0;
			// prepare products using the node tree to prepare the indexes.
			for (int mainChild = 0; mainChild < baseNode.size(); mainChild++) {
				ProductNode masterNode = Registry.getClient().getCatalog(catalogShortName).getProductTree()
						.getChildren().get(mainChild);
				masterNode.setParent(null);

				categoryIndex = new LinkedHashMap<String, Integer>();
				// Numbering must finish for a branch before addNodeWithIndex2 writes its SL lines,
				// which read those numbers; the category lines of all branches come before the
				// first END.
				prepareNodeWithIndex2(masterNode, null, catalogShortName, 0, null, 0, outFile, idxOut, null, 0);

				addNodeWithIndex2(masterNode, null, catalogShortName, 0, null, 0, outFile, idxOut);

				printNodes(masterNode, 0);

				ProductNode refNode = Registry.getClient().getCatalog(catalogShortName).getProductTree().getChildren()
						.get(mainChild);
			}

			writeLine("END", outFile);

			// for all parts write out the indexed information

			for (int mainChild = 0; mainChild < baseNode.size(); mainChild++) {
				// A second pass over the same top-level branches writes the part records, each
				// preceded by its idx entry.
				ProductNode masterNode = Registry.getClient().getCatalog(catalogShortName).getProductTree()
						.getChildren().get(mainChild);
				masterNode.setParent(null);

				writePartInformation(masterNode, outFile, idxOut, catalogShortName);
			}

			writeLine("END", outFile);

			// write out the options data and save the pointer for the seek
			// location for the index
			LinkedHashMap<String, FinishType> options = Registry.getClient().getCatalog(catalogShortName)
					.getFinishList();

			// Taken before writeOptions, so it is the idx position of the first option entry; with
			// no options it equals the end of the part entries.
			long optionsStart = idxOut.getFilePointer();
			writeOptions(options, outFile, idxOut);
			writeLine("END", outFile);

			// write the start pointers of the part and option index sections
			idxOut.seek(0);
			// Header: start of the part entries, then start of the option entries, 8 bytes each.
			idxOut.writeLong(secondPointer);
			idxOut.writeLong(optionsStart);

			outFile.close();
			idxOut.close();

			// charCount goes back to 0 so the next catalog's sdb starts at offset 0; parseIndex
			// then reads the new idx file back.
			charCount = 0;
			parseIndex(basePath + ".idx");

		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("Done");
	}

	@Override
	public void loadDataToSession(String xmlData) {
		// Restores the XRef settings written by saveDataFromSession from the parsing_data segment;
		// the element names must match those written there, and the index boxes receive the saved
		// text as their selected item.
		String galleryDefaultData = XMLUtility.readXMLSegment("parsing_data", xmlData);
		String xref_separator = XMLUtility.readXMLSegment("xref_separator", galleryDefaultData);
		((ProductListStepWindow) window).getProductParsePanel().getXrefSeparatorBox().setSelectedItem(xref_separator);
		String xref_product_index = XMLUtility.readXMLSegment("xref_product_index", galleryDefaultData);
		((ProductListStepWindow) window).getProductParsePanel().getXrefPartNumberIndexBox()
				.setSelectedItem(xref_product_index);
		String xref_2d_index = XMLUtility.readXMLSegment("xref_2d_index", galleryDefaultData);
		((ProductListStepWindow) window).getProductParsePanel().getXref2DSymbolIndexBox().setSelectedItem(xref_2d_index);
		String xref_3d_index = XMLUtility.readXMLSegment("xref_3d_index", galleryDefaultData);
		((ProductListStepWindow) window).getProductParsePanel().getXref3DSymbolIndexBox().setSelectedItem(xref_3d_index);
		String xref_remove_product = XMLUtility.readXMLSegment("xref_remove_product", galleryDefaultData);
		((ProductListStepWindow) window).getProductParsePanel().getXrefPartNumberRemoveText().setText(xref_remove_product);
		String xref_remove_2d_symbol = XMLUtility.readXMLSegment("xref_remove_2d_symbol", galleryDefaultData);
		((ProductListStepWindow) window).getProductParsePanel().getXref2DSymbolRemoveText().setText(xref_remove_2d_symbol);
		String xref_remove_3d_symbol = XMLUtility.readXMLSegment("xref_remove_3d_symbol", galleryDefaultData);
		((ProductListStepWindow) window).getProductParsePanel().getXref3DSymbolRemoveText().setText(xref_remove_3d_symbol);
	}

	@Override
	public void saveDataFromSession(BufferedWriter writer, int indentation) {
		// Writes the XRef separator, the three 1-based positions and the three remove texts inside
		// a parsing_data segment, one level deeper than the caller's indentation.
		XMLUtility.startXMLSegment(writer, "parsing_data", indentation + 1);
		XMLUtility.writeXMLLine(writer, "xref_separator",
				((ProductListStepWindow) window).getProductParsePanel().getXrefSeparatorBox().getSelectedItem().toString(),
				indentation + 2);
		XMLUtility.writeXMLLine(writer, "xref_product_index",
				((ProductListStepWindow) window).getProductParsePanel().getXrefPartNumberIndexBox().getSelectedItem().toString(),
				indentation + 2);
		XMLUtility.writeXMLLine(writer, "xref_2d_index",
				((ProductListStepWindow) window).getProductParsePanel().getXref2DSymbolIndexBox().getSelectedItem().toString(),
				indentation + 2);
		XMLUtility.writeXMLLine(writer, "xref_3d_index",
				((ProductListStepWindow) window).getProductParsePanel().getXref3DSymbolIndexBox().getSelectedItem().toString(),
				indentation + 2);
		XMLUtility.writeXMLLine(writer, "xref_remove_product",
				((ProductListStepWindow) window).getProductParsePanel().getXrefPartNumberRemoveText().getText(),
				indentation + 2);
		XMLUtility.writeXMLLine(writer, "xref_remove_2d_symbol",
				((ProductListStepWindow) window).getProductParsePanel().getXref2DSymbolRemoveText().getText(),
				indentation + 2);
		XMLUtility.writeXMLLine(writer, "xref_remove_3d_symbol",
				((ProductListStepWindow) window).getProductParsePanel().getXref3DSymbolRemoveText().getText(),
				indentation + 2);
		XMLUtility.endXMLSegment(writer, "parsing_data", indentation + 1);
	}

	/**
	 * Background task started by runStep. Its parse methods share names with those of the
	 * enclosing class, and calls inside the task resolve to the task's own methods, which also
	 * post progress text.
	 */
	class SearchTask extends BaseTask {

		String catalog = "";
		int row = 0;

		public SearchTask(int row) {

			super("Parsing...", Registry.getWizardControl().getWindow());
			if (row == -1) {
				row = 0;
			}
			this.row = row;
			// Four progress steps are reserved per catalog in the registry.
			this.setNumberSteps(Registry.getClient().getCatalogs().size() * 4);
		}

		@Override
		public void done() {
			((ProductListStepWindow) window).getProductTreePanel().getProductTree().expandRow(0);

			// Runs after the rows are processed, so addOptions sees every parsed catalog's finish
			// list.
			addOptions();
			super.done();

		}

		@Override
		public void process(int row) {

			// Handles one source table row in a fixed order: parse the files, add the parsed
			// branch to the product tree, write the CSV, then write the sdb and idx files if the
			// overwrite box is checked. treeBranch is set by parseSif1 during the parse and must
			// be added to the tree before writeCatalogToCSV reads the tree node at this row.
			String catalogName = ((ProductListStepWindow) window).getProductParsePanel().getSourceTableModel()
					.getValueAt(row, 0).toString();
			this.getProgressDialog().getDialog().getStatusText().setText("");
			this.addTextToProgressBar("Parsing: " + catalogName);
			this.addTextToProgressBar("Parsing SIF");
			parseSIFVersion2(row);
			this.incrementProgressBarByOne();

			this.addTextToProgressBar("Finding Options");
			this.incrementProgressBarByOne();

			this.addTextToProgressBar("Creating tree structure.");
			// set up the tree structure
			TreeUtility.addProductNodeBranchToTree(treeBranch,
					((ProductListStepWindow) window).getProductTreePanel().getProductTreeModel());
			this.incrementProgressBarByOne();

			// Reads the tree node at this row's position, which the tree call above has just
			// added.
			writeCatalogToCSV(row);

			// writeSDBFile relies on charCount being 0, which parseXRef set during this row's
			// parse.
			if (((ProductListStepWindow) window).getProductParsePanel().getOverwriteSDBCheckBox().isSelected())
				writeSDBFile(catalogName);
		}

		/**
		 * Same sequence as the enclosing class's parseSIFVersion2, with progress messages that
		 * report the line count of each file.
		 */
		private void parseSIFVersion2(int selectedRow) {
			LinkedHashMap<String, ProductInformation> siftParts = new LinkedHashMap<String, ProductInformation>();
			LinkedHashMap<String, FinishType> finishes = new LinkedHashMap<String, FinishType>();

			String catalogShortName = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable()
					.getValueAt(selectedRow, 0).toString();
			String sif1 = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable().getValueAt(selectedRow, 1)
					.toString();
			String sif2 = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable().getValueAt(selectedRow, 2)
					.toString();
			String sif3 = ((ProductListStepWindow) window).getProductParsePanel().getSourceTable().getValueAt(selectedRow, 3)
					.toString();

			// Read all lines in
			ArrayList<String> dataStorage1 = WizardUtility.readFileAsArray(sif1);
			this.addTextToProgressBar("Read SIF 1..." + dataStorage1.size());
			ArrayList<String> dataStorage2 = WizardUtility.readFileAsArray(sif2);
			this.addTextToProgressBar("Read SIF 2..." + dataStorage2.size());

			ArrayList<String> dataStorage3 = WizardUtility.readFileAsArray(sif3);
			this.addTextToProgressBar("Read SIF 3..." + dataStorage3.size());

			// Parse all sif data
			this.addTextToProgressBar("Parsing SIF 1...");
			// parseSif1 must run first: it builds the map and the branch that parseSif2 fills and
			// that process adds to the tree.
			siftParts = parseSif1(dataStorage1, catalogShortName);
			System.out.println("*****: " + siftParts.size());
			this.addTextToProgressBar("Parsing SIF 2...");
			siftParts = parseSif2(dataStorage2, siftParts, catalogShortName);
			this.addTextToProgressBar("Parsing SIF 3...");
			// SIF 3 is parsed from a copy of the line list.
			finishes = parseSif3((ArrayList<String>) dataStorage3.clone());

			Registry.getClient().getCatalog(catalogShortName).setProductInformation(siftParts);

			Registry.getClient().getCatalogByShortName(catalogShortName).setFinishList(finishes);
			// for all xref entries add the 2d and 3d symbols to the matching parts
			this.addTextToProgressBar("Parsing XRef...");
			ArrayList<ArrayList<String>> xRefData = parseXRef(catalogShortName);
			System.out.println("Processing XRef");
			this.addTextToProgressBar("Processing XRef...");
			for (int row = 0; row < xRefData.size(); row++) {
				ArrayList<String> alValues = xRefData.get(row);
				processXRef(alValues, catalogShortName, siftParts);
			}
			System.out.println("Done processing XRef");

			createUniqueFinishTypesList(finishes);
		}

		/**
		 * Follows the same indentation rules as the enclosing parseSif1. It also resets
		 * mainCategoryIndex and numbers every category line on the console, and it counts every
		 * non-empty SKU line, so a SKU listed twice adds two to the product count while the map
		 * keeps one entry.
		 */
		private LinkedHashMap<String, ProductInformation> parseSif1(ArrayList<String> sif1, String catalogShortName) {
			this.addTextToProgressBar("Processing SIF 1");

			LinkedHashMap<String, ProductInformation> result = new LinkedHashMap<String, ProductInformation>();

			ArrayList<String> categoryList = new ArrayList<String>();

			int numberSpaces = 0;
			int baseLine = 0;
			int fallBackSteps = 0;
			String parentLine = null;
			int skuCount = 0;

			String productNumber = ((ProductListStepWindow) window).getProductParsePanel().getProductNumberBox().getText()
					+ "=";
			String productCategory = ((ProductListStepWindow) window).getProductParsePanel().getCategoryBox().getText()
					+ "=";

			treeBranch = new ProductNode();
			treeBranch.setSku(catalogShortName);

			mainCategoryIndex = 0;
			referenceCategoryIndex = 0;

			for (int line = 0; line < sif1.size(); line++) {
				// Progress text every ten lines.
				if (line % 10 == 0)
					this.addTextToProgressBar("SIF 1: " + line + "/" + sif1.size());

				String aLine = sif1.get(line);

				// assumes category is coming before a product
				if (aLine != null && aLine.contains(productCategory)) {
					// get category information and determine where it falls
					String tempCat = aLine.substring(3);
					numberSpaces = countWhitespace(tempCat);

					if (numberSpaces > baseLine) {
						fallBackSteps = numberSpaces - baseLine;
						baseLine = numberSpaces;
						categoryList.add(tempCat.trim());
						// referenceCategoryIndex remembers the number of the category that opened
						// the current level; here it and mainCategoryIndex only feed the console
						// line below.
						referenceCategoryIndex = mainCategoryIndex;
					} else if (numberSpaces == baseLine) {
						if (categoryList.size() > 0) {
							// replace the last category of this level
							categoryList.remove(categoryList.size() - 1);
						}
						categoryList.add(tempCat.trim());
					} else if (numberSpaces < baseLine) {
						// step back to the parent level
						for (int back = 0; back < ((baseLine - numberSpaces) / fallBackSteps) + 1; back++) {
							if (categoryList.size() > 0) {
								categoryList.remove(categoryList.size() - 1);
							}
						}

						categoryList.add(tempCat.trim());
						baseLine = numberSpaces;
					}

					System.out.println(tempCat.trim() + ", " + mainCategoryIndex++ + "," + referenceCategoryIndex);

				} else if (aLine != null && aLine.toUpperCase().contains(productNumber)) {
					ProductInformation pi = new ProductInformation();
					String tempSku = aLine.substring(3).trim();

					if (tempSku != null && !tempSku.equals(""))
						skuCount++;
					else
						System.out.println("empty sku");

					pi.setParentNodeSku(parentLine);

					pi.setSKU(tempSku);
					pi.setCategories((ArrayList<String>) categoryList.clone());
					ArrayList<String> tempList = new ArrayList<String>();
					for (int item = 0; item < categoryList.size(); item++) {
						tempList.add(categoryList.get(item));
					}

					result.put(tempSku, pi.clone());
					treeBranch.addChildAt(tempSku, pi.clone(), (ArrayList<String>) tempList.clone());

					System.out.println("\t" + tempSku + ", " + parentLine);
				}
			}

			Registry.getClient().getCatalog(catalogShortName).setProductTree(treeBranch);
			Registry.getClient().getCatalog(catalogShortName).getCounts().setNumberProducts(skuCount);

			Registry.getClient().setUniqueSKUCount(Registry.getClient().getUniqueSKUCount() + skuCount);
			System.out.println("Done SIF 1: " + treeBranch.getDeepChildrenCount());
			this.addTextToProgressBar("Done Processing SIF 1");
			return result;
		}

		/**
		 * Same record rules as the enclosing parseSif2, reporting progress every hundred lines
		 * instead of printing every line.
		 */
		private LinkedHashMap<String, ProductInformation> parseSif2(ArrayList<String> sif2,
				LinkedHashMap<String, ProductInformation> partMap, String catalogShortName) {

			this.addTextToProgressBar("Processing SIF 2");
			String productNumber = ((ProductListStepWindow) window).getProductParsePanel().getProductNumberBox().getText()
					+ "=";
			String productDescription = ((ProductListStepWindow) window).getProductParsePanel().getProductDescBox().getText()
					+ "=";
			String productPrice1 = ((ProductListStepWindow) window).getProductParsePanel().getProductPrice1Box().getText()
					+ "=";
			String productPrice2 = ((ProductListStepWindow) window).getProductParsePanel().getProductPrice2Box().getText()
					+ "=";
			String productPrice3 = ((ProductListStepWindow) window).getProductParsePanel().getProductPrice3Box().getText()
					+ "=";
			String productWeight = ((ProductListStepWindow) window).getProductParsePanel().getProductWeightBox().getText()
					+ "=";
			String productFinish = ((ProductListStepWindow) window).getProductParsePanel().getFinishTypeBox().getText()
					+ "=";

			String tempString = "";

			for (int lineCount = 0; lineCount < sif2.size(); lineCount++) {
				tempString = sif2.get(lineCount);

				if (lineCount % 100 == 0)
					this.addTextToProgressBar("SIF2 : " + lineCount + "/" + sif2.size());

				if (tempString == null)
					continue;

				if (tempString.contains(productNumber)) {
					String key = tempString.substring(3).trim();
					String tempSku = key;
					// get all records up to the next part number
					ArrayList<String> skuInfo = getLinesBetween(lineCount + 1, productNumber, sif2);

					for (int i = 0; i < skuInfo.size(); i++) {
						String data = skuInfo.get(i).trim();
						if (data != null && data.length() >= 3) {
							String tempKey = data.substring(0, 3);
							String tempData = data.substring(3);
							// desc, p1,p2,....
							if (tempKey.equalsIgnoreCase(productDescription)) {
								if (partMap.get(key) != null) {
									partMap.get(key).setDescription(tempData);
								}
							} else if (tempKey.equalsIgnoreCase(productPrice1)) {
								if (partMap.get(key) != null) {
									partMap.get(key).setPrice1(tempData);
								}
							} else if (tempKey.equalsIgnoreCase(productPrice2)) {
								if (partMap.get(key) != null) {
									partMap.get(key).setPrice2(tempData);
								}
							} else if (tempKey.equalsIgnoreCase(productPrice3)) {
								if (partMap.get(key) != null) {
									partMap.get(key).setPrice3(tempData);
								}
							} else if (tempKey.equalsIgnoreCase(productWeight)) {
								if (partMap.get(key) != null) {
									partMap.get(key).setWeight(tempData);
								}
							} else if (tempKey.equalsIgnoreCase(productFinish)) {
								if (partMap.get(key) != null) {
									partMap.get(key).addFinish(tempData);
								}
							} else {
								if (data != null) {
									if (partMap.get(key) != null) {
										partMap.get(key).getAttributes()
												.add(new ValuePair(data.substring(0, 2), tempData));
									}
								}
							}
						}
					}

					// update the existing tree node of this sku with the parsed information
					if (partMap.get(key) != null) {

						// The node is looked up once and, when the branch contains the SKU,
						// receives the result of clone() on the updated information.
						ProductInformation pi = partMap.get(key).clone();
						ProductNode branch = Registry.getClient().getCatalogByShortName(catalogShortName)
								.getProductTree().getChildNode(tempSku);
						if (branch != null)
							branch.setInformation(pi);
					}
				}
			}
			System.out.println("Finished SIF 2");
			return partMap;
		}

		/**
		 * Parses the finish groups and their options from the SIF 3 lines.
		 * 
		 * @param sif3
		 * @return
		 */
		private LinkedHashMap<String, FinishType> parseSif3(ArrayList<String> sif3) {
			// Same group and option rules as the enclosing parseSif3, with progress text every ten
			// lines.
			LinkedHashMap<String, FinishType> options = new LinkedHashMap<String, FinishType>();

			String finishGroup = ((ProductListStepWindow) window).getProductParsePanel().getFinishGroupBox().getText()
					+ "=";
			String finishGroupDesc = ((ProductListStepWindow) window).getProductParsePanel().getFinishDescBox().getText()
					+ "=";
			String optionNumber = ((ProductListStepWindow) window).getProductParsePanel().getOptionNumberBox().getText()
					+ "=";
			String optionDescription = ((ProductListStepWindow) window).getProductParsePanel().getOptionDescBox().getText()
					+ "=";
			String optionPrice1 = ((ProductListStepWindow) window).getProductParsePanel().getOptionPrice1Box().getText()
					+ "=";
			String optionPrice2 = ((ProductListStepWindow) window).getProductParsePanel().getOptionPrice2Box().getText()
					+ "=";
			String optionPrice3 = ((ProductListStepWindow) window).getProductParsePanel().getOptionPrice3Box().getText()
					+ "=";
			String optionRequired = ((ProductListStepWindow) window).getProductParsePanel().getOptionRequiredTypeBox()
					.getText() + "=";

			ArrayList<String> ignoredTags = new ArrayList<String>();
			for (int tagCount = 0; tagCount < ((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagsModel()
					.size(); tagCount++) {
				ignoredTags.add(((ProductListStepWindow) window).getProductParsePanel().getIgnoredTagsModel()
						.get(tagCount).toString() + "=");
			}

			FinishType ft = new FinishType();

			String tagName = "";
			String tagValue = "";
			ArrayList<String> data = new ArrayList<String>();
			String line = "";

			for (int lineCount = 0; lineCount < sif3.size(); lineCount++) {
				// each finish group line starts a new finish type with its
				// options

				line = sif3.get(lineCount).trim();

				if (lineCount % 10 == 0)
					this.addTextToProgressBar(lineCount + "/" + sif3.size());

				if (line != null && line.contains(finishGroup)) {
					data = new ArrayList<String>();
					data.add(line);
					String key = line.substring(3);
					ft = new FinishType();
					ft.setName(key);
					// get contents of the record
					data = getLinesBetween(lineCount + 1, finishGroup, sif3);
					// incremented by the size of the data list
					lineCount += data.size();

					for (int count = 0; count < data.size(); count++) {
						line = data.get(count).trim();

						if (line != null && line.contains(finishGroupDesc)) {
							line = line.substring(3);
							if (line != null) {
								ft.setDescription(line);
							}
						} else if (line != null && line.contains(optionNumber)) {
							// New option create new option and get its data

							FinishOption option = new FinishOption();
							line = line.substring(3);
							if (line != null) {
								option.setNumber(line);
							}

							// get all the lines of the option up to the next option number
							ArrayList<String> optionInfo = getLinesBetween(count + 1, optionNumber, data);

							for (int optionInfoLine = 0; optionInfoLine < optionInfo.size(); optionInfoLine++) {
								line = optionInfo.get(optionInfoLine).trim();

								if (line != null && line.contains(optionDescription)) {

									line = line.substring(3);

									if (line != null) {
										option.setDescription(line);
									}
								} else if (line != null && line.contains(optionPrice1)) {
									line = line.substring(3);
									if (line != null) {
										option.setPrice1(line);
									}
								} else if (line != null && line.contains(optionPrice2)) {
									line = line.substring(3);
									if (line != null) {
										option.setPrice2(line);
									}
								} else if (line != null && line.contains(optionPrice3)) {
									line = line.substring(3);
									if (line != null) {
										option.setPrice3(line);
									}
								} else if (line != null && line.contains(optionRequired)) {
									line = line.substring(3);
									if (line != null) {
										option.getRequiredTypes().add(line);
									}
								} else {
									if (line != null && !ignoredTags.contains(line.substring(0, 2) + "=")) {
										String value = line.substring(3);

										if (value != null) {
											option.getAttributes().add(new ValuePair(line.substring(0, 2), value));
										}
									}
								}
							}
							ft.getOptions().add(option);
						}
						// As in the enclosing method, the put repeats for each record line, and a
						// header with no record lines is not stored.
						options.put(key, ft);
					}

				}

			}
			System.out.println("DONE SIF 3");
			return options;
		}

	}

}
