/*
 * Represents one .ice test file as a tree-table row whose children are PartNode rows built from
 * two SIF files. The constructor derives a baseline SIF path beside the .ice file and a generated
 * SIF path in the configured Generated_Folder, then parses both into one map keyed by part id.
 * Each part therefore carries a baseline quantity and a generated quantity. Test status comes from
 * whether the files exist and from the Missing/Extra part counts. runTests opens the .ice file,
 * compiles the quote, writes the generated SIF, then rebuilds the children on the event thread.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.siftests;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableModel;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableColumn;
import net.lanmerex.utilities.IceFileUtilities;

public class TestNode extends BaseNode {
	private File iceFile;
	private File sifBaseLine;
	private File sifGenerated;
	private boolean testRunning = false;
	private CommandInterator commandInteractor = new CommandInterator() {
		@Override
		public void preCommand(Command c) throws Exception {
		}

		@Override
		public void postCommand(Command c, boolean success) throws Exception {
		}

		@Override
		public Solution getSolution() {
			return TestNode.this.getSolution();
		}
	};

	public TestNode(SIFTester sifTester, File iceFile, TestFolderNode parent) {
		super(sifTester);
		this.iceFile = iceFile;
		// The whole absolute path is rewritten, not just the name: a trailing ".ice" becomes
		// ".sif" and every "-DESIGN" is dropped. For example, Desk-DESIGN.ice gives the baseline
		// Desk.sif.
		sifBaseLine = new File(iceFile.getAbsolutePath().replaceAll("\\.ice$", ".sif").replaceAll("-DESIGN", ""));
		// Paths are joined with backslashes: parent folder, then the Generated_Folder property,
		// then the file name with ".ice" swapped for ".sif".
		sifGenerated = new File(iceFile.getParent() + "\\" + sifTester.getProperty("Generated_Folder") + "\\" + iceFile.getName().replaceAll("\\.ice$", ".sif"));
		// Attaches this node to the parent before the child part nodes are built.
		parent.add(this);
		compilePartNodes(sifTester);
	}

	protected void compilePartNodes(SIFTester sifTester) {
		// Clears the old children so a rebuild after a run does not duplicate part rows.
		removeAllChildren();
		Map<String, PartNode> partId2Node = new HashMap<String, PartNode>();
		// Both files share one map and the baseline is read first, so a part listed in both files
		// becomes a single node holding both quantities.
		getPartsFromSIFFile(sifTester, sifBaseLine, partId2Node, true);
		getPartsFromSIFFile(sifTester, sifGenerated, partId2Node, false);
		List<PartNode> nodeList = new ArrayList<PartNode>(partId2Node.values());
		// Orders the rows by PartNode's natural ordering before adding them.
		Collections.sort(nodeList);
		for (PartNode curNode : nodeList) {
			add(curNode);
		}
	}

	/**
	 * Scans the file line by line, matching the prefixes case-insensitively. A QT= or PD= line
	 * applies to the most recent PN= part. A file that does not exist adds nothing.
	 */
	private void getPartsFromSIFFile(SIFTester sifTester, File sifFile, Map<String, PartNode> partId2Node, boolean baseLine) {
		if (sifFile.exists()) {
			PartNode curPart = null;
			String[] lines = IceFileUtilities.getFileContent(sifFile).split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].toLowerCase().startsWith("pn=")) {
					String partId = lines[i].replaceAll("pn=", "").replaceAll("PN=", "").trim();
					curPart = partId2Node.get(partId);
					if (curPart == null) {
						curPart = new PartNode(sifTester, partId);
						partId2Node.put(partId, curPart);
					}
				} else if (lines[i].toLowerCase().startsWith("qt=")) {
					if (curPart == null) {
						System.err.println("ERROR: Quantity defined before part!");
					} else {
						// A non-numeric quantity makes parseInt throw, which propagates out of
						// this method.
						int qty = Integer.parseInt(lines[i].toLowerCase().replaceAll("qt=", "").trim());
						if (baseLine) {
							// Quantities add up: two baseline blocks for the same part with QT=2
							// and QT=3 give baseLineQty 5.
							curPart.baseLineQty += qty;
						} else {
							curPart.generatedQty += qty;
						}
					}
				} else if (lines[i].toLowerCase().startsWith("pd=")) {
					if (curPart == null) {
						System.err.println("ERROR: PD defined before part!");
					} else {
						curPart.setPD(lines[i].toLowerCase().replaceAll("pd=", "").trim());
					}
				}
			}
		}
	}

	@Override
	public boolean hasTestFiles() {
		return true;
	}

	@Override
	public void gatherCountsForColumn(TreeTableColumn column) {
		super.gatherCountsForColumn(column);
		if ("Test Status".equals(column.getColumnName())) {
			// Each test node counts once under its current status value.
			column.addValue(getValueForColumn(column.getColumnName()), 1);
		}
	}

	@Override
	public String getValueForColumn(String columnName) {
		if ("Test Status".equals(columnName)) {
			// The running flag is checked first, so no file checks are made during a run.
			if (testRunning) {
				return "Running";
			} else {
				return getTestStatus();
			}
		}
		return super.getValueForColumn(columnName);
	}

	public String getTestStatus() {
		// The checks run in this order, so a missing generated file reports "Not Run" even when
		// the baseline is also absent.
		if (!sifGenerated.exists()) {
			return "Not Run";
		} else if (!sifBaseLine.exists()) {
			return "Missing Base Line";
		} else if (testPassed()) {
			return "Passed";
		}
		return "Failed";
	}

	public boolean testPassed() {
		TreeTableColumn partSummary = new TreeTableColumn("Part Status");
		// Collects Part Status counts from this node's gathering. The test passes only when no
		// "Missing" and no "Extra" values are counted.
		gatherCountsForColumn(partSummary);
		return partSummary.getOccurances("Missing") == 0 && partSummary.getOccurances("Extra") == 0;
	}

	@Override
	public boolean allTestsPassed() {
		return testPassed();
	}

	public String toString() {
		return iceFile.getName();
	}

	@Override
	public void mouseClicked(MouseEvent e, JPopupMenu popup) {
		super.mouseClicked(e, popup);
		// The "Run Test" entry is offered only on a right-click while a solution is loaded.
		if (getSolution() != null) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				popup.add(new AbstractAction("Run Test") {
					public void actionPerformed(ActionEvent e) {
						Runnable runner = new Runnable() {
							public void run() {
								runTests();
							}
						};
						// The run happens on a new thread, away from the event thread. runTests
						// passes its UI refresh back to the event thread itself.
						new Thread(runner).start();
					}
				});
			}
		}
	}

	@Override
	public boolean hasRunningTests() {
		return testRunning;
	}

	@Override
	public void runTests() {
		try {
			// Set before the repaint so the row shows "Running".
			testRunning = true;
			getFrame().repaint();
			Solution solution = getSolution();
			CommandModule.getInstance(solution).executeOpenCommand(commandInteractor, iceFile, false, true);
			GeneralQuote quote = (GeneralQuote) solution.getReport(getSIFTester().getQuoteType());
			// If the solution has no report of the quote type yet, an uncompiled one is built.
			if (quote == null) {
				quote = (GeneralQuote) solution.buildUnCompiledReport(getSIFTester().getQuoteType());
			}
			quote.compile();
			File generatedFolder = new File(iceFile.getParent() + "\\" + getSIFTester().getProperty("Generated_Folder"));
			// mkdir creates only the last folder level.
			if (!generatedFolder.exists()) {
				generatedFolder.mkdir();
			}
			quote.saveToSIF(sifGenerated, true);
			Runnable refresh = new Runnable() {
				public void run() {
					compilePartNodes(getSIFTester());
					((SimpleTreeTableModel) getFrame().getTable().getTreeTableModel()).reload(TestNode.this);
					getFrame().repaint();
				}
			};
			// The child rebuild and model reload run on the event thread, and this thread waits
			// for them to finish.
			UIUtils.executeInEDTAndWait(refresh);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(TestNode.java,267)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Clears the flag even when opening, compiling or saving fails.
			testRunning = false;
		}
	}
}
