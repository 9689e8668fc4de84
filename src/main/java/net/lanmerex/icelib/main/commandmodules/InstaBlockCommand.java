/*
 * Turns the block tree of an InstaBlockable into catalog parts. Each root node first gets
 * world-space values from an identity matrix, then every node's part number (or block name, when
 * tryBlockNames is set) is looked up in the catalogs, and the entity found is instaBlocked into a
 * temporary solution. Each lookup appends a line to the warning, error or info buffer and raises
 * the matching counter; the log, the completion dialog, getMessageCount and getViewActionListener
 * all read these. After conversion the solution's DXF entities are deleted and the optional CAP
 * options command runs on the temporary solution. That solution is then merged into the main one,
 * and translation adjustments may call for a second solve.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icelib.dataimport.InstaBlockNode;
import net.lanmerex.icelib.dataimport.InstaBlockable;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.exception.InstaBlockException;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaMessageType;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaUtilities;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

public class InstaBlockCommand extends Command {

	private InstaBlockable instaBlockable;
	private static Logger logger = Logger.getLogger(InstaBlockCommand.class);
	private Component component;
	/**
	 * The three buffers live for the whole command and are shared with the static lookup helpers;
	 * every message appended ends in a newline, so printLines can split them back into lines.
	 */
	private StringBuffer warningBuffer;
	private StringBuffer errorBuffer;
	private StringBuffer infoBuffer;
	/**
	 * Raised each time a line goes into one of the buffers, so getMessageCount reports the same
	 * totals the buffers hold.
	 */
	private InstaUtilities.InstaCounters counters = new InstaUtilities.InstaCounters();

	/**
	 * When left null, the CAP options step in doAction is skipped; set it through
	 * setImportCAPOptionsCommand before doAction runs.
	 */
	private ImportCAPOptionsCommand importSifCommand;

	private boolean showCompletedDialog;

	private final static String messagePrefix = "InstaBlock ";
	/**
	 * False unless setTryBlockNames is called; when true, a node with no part number is looked up
	 * by its block name instead.
	 */
	private boolean tryBlockNames;

	/**
	 * Command constructor that accepts a InstaBlockable parameter
	 * @param commandInterator
	 * @param instaBlockable Object to be instaBlocked
	 * @param component
	 * @param showCompletedDialog
	 */
	public InstaBlockCommand(CommandInterator commandInterator, InstaBlockable instaBlockable, Component component, boolean showCompletedDialog) {
		super(commandInterator, true);
		this.instaBlockable = instaBlockable;
		this.component = component;
		warningBuffer = new StringBuffer();
		errorBuffer = new StringBuffer();
		infoBuffer = new StringBuffer();
		this.showCompletedDialog = showCompletedDialog;
	}

	/**
	 * Walks the solution breadth-first and returns false at the first EntityObject whose hash code
	 * was already seen; other node types are ignored. An empty solution returns true.
	 */
	public boolean verifyNoDuplicateHashCodes() {
		HashSet<Integer> hashes = new HashSet<Integer>();
		EnumerationIterator iter = new EnumerationIterator(solution.breadthFirstEnumeration());
		while (iter.hasNext()) {
			Object node = iter.next();
			if (node instanceof EntityObject) {
				EntityObject ent = (EntityObject)node;
				int hashCode = ent.hashCode();
				if (hashes.contains(hashCode)) {
					return false;
				} else {
					hashes.add(hashCode);
				}
			}
		}
		return true;
	}

	// returns true if anything got converted
	private boolean processInstaBlockNode(boolean tryBlockNames, InstaBlockNode node, Solution tempSolution, StringBuffer warningBuffer, StringBuffer errorBuffer, StringBuffer infoBuffer) {
		//Translate the CAP code version of the node into an actual catalog part object.

		boolean converted = false;
		// The part number wins; the block name is tried only when the part number is null and
		// tryBlockNames is on, and a node with neither is skipped while its children are still
		// visited.
		String partNum = node.getPartNumber();

		// first try part number
		if (partNum == null && tryBlockNames) {
			partNum = node.getBlockName();
		}

		if (partNum != null) {
			// The upper-cased number is used for the lookup and the messages; searchAll is true,
			// so the all-catalog fallback prefers a part that has an ASE file.
			EntityObject entObject = findCatalogEntityViaPartNumber(partNum.toUpperCase(), node.getManufacturer(), node.getCatalog(), warningBuffer, errorBuffer, infoBuffer, true, counters);

			if (entObject != null) {
				//Set the InstaBlock info on the new BasicCatalogPart object we found.
				converted = entObject.instaBlock(node, tempSolution);
				// The node keeps the entity even when instaBlock returned false, so later steps on
				// the node can still reach it.
				if (entObject instanceof TransformableEntity) {
					node.setEntity((TransformableEntity)entObject);
				}
				if (converted) {
					infoBuffer.append("Converted block: " + node.getBlockName() + " (Part Number: " + partNum.toUpperCase() + ") to ICE Entity: " + entObject +"\n");
					counters.increaseInfoCount();
					node.setInstablocked(true);
				}

			} else {
				// This warning is added on top of the one findCatalogEntityViaPartNumber already
				// wrote, so a missing part yields two warnings and an error.
				warningBuffer.append("Could not find catalog part for: " + partNum.toUpperCase() + "\n");
				counters.increaseWarningCount();
			}
		}

		//Recurse on the children of this node.
		for (InstaBlockNode child : node.getChildren()) {
			// Children are processed whatever the parent's outcome, and any converted descendant
			// makes this call return true. For example, a parent with no catalog part and one
			// converted child returns true.
			boolean childResult = processInstaBlockNode(tryBlockNames, child, tempSolution, warningBuffer, errorBuffer, infoBuffer);
			if (childResult) {
				converted = true;
			}
		}

		return converted;
	}

	@Override
	protected boolean doAction() {
		boolean result;
		try {

			// A duplicate is only logged; the import carries on.
			if (!InstaBlockCommand.this.verifyNoDuplicateHashCodes()) {
				logger.error("Duplicate serial numbers detected when trying to serialize CAP parts!");
			}

			// Converted parts collect here so they can be solved, offered to the CAP options
			// command and merged into the main solution as one unit.
			Solution tempSolution = new Solution("InstaBlockSolution", "An InstaBlock Solution", Solution.typeObjectByName("SolutionType"));

			InstaBlockNode[] instaBlockNodes = instaBlockable.getInstablockNode();

			// A fresh identity matrix is used for each root, and world-space values are computed
			// for every tree before any node is converted.
			for (InstaBlockNode instaBlockNode : instaBlockNodes) {
				Matrix4f identity = new Matrix4f();
				identity.setIdentity();
				instaBlockNode.calculateWorldSpaceValues(identity);
			}

			for (InstaBlockNode node : instaBlockNodes) {
				processInstaBlockNode(tryBlockNames, node, tempSolution, warningBuffer, errorBuffer, infoBuffer);
			}

			// set flag on original dxf
			for (InstaBlockNode node : instaBlockNodes) {
				// A root is flagged when it, or any of its children, was converted.
				if (node.isInstablocked() || node.childrenInstablocked()) {
					node.instablocked();
				}
			}

			// Every DXF entity returned here is marked deleted, whether or not any of its blocks
			// were converted.
			List dxfEntities = solution.getChildrenByClass(DXFEntity.class, false);
			for (Iterator iterator = dxfEntities.iterator(); iterator.hasNext();) {
				DXFEntity dxfEntity = (DXFEntity) iterator.next();
				dxfEntity.deletedByUser();
			}
			//If we're importing from a CAP/XML then we need to show the ImportCAPOptions dialog and allow them to choose
			// which physical assets they want to represent each InstaBlocked item.
			if (importSifCommand != null) {
				// The part list is taken before solve, so the options command gets the parts as
				// they stood before solving.
				List beforeList = tempSolution.getChildrenByClass(BasicCatalogPart.class, false);
				tempSolution.solve();
				importSifCommand.setInstaBlockSolution(tempSolution, beforeList);
				importSifCommand.doAction();
			}

			// The merge comes before the translation adjustments below, so those adjustments act
			// on parts already in the main solution.
			solution.addSolution(true, tempSolution, tempSolution.getBasePoint3f(), false, true, true, false);

			// adjust nodes that contain parts with translations
			boolean changesMadeToOffsets = false;
			// Every root is adjusted; the loop does not stop at the first change, and any single
			// change leads to one extra solve.
			for (InstaBlockNode instaBlockNode : instaBlockNodes) {
				if (instaBlockNode.applyTranslationAdjustments(warningBuffer, counters)) {
					changesMadeToOffsets = true;
				}
			}
			// if needed, solve again
			if (changesMadeToOffsets) {
				solution.solve();
			}

			solution.fireModelEvents();

			if (logger.isInfoEnabled()) {

				logger.info("------------------------------ Warnings --------------------------------");
				printLines(warningBuffer);
				logger.info("------------------------------ Errors ----------------------------------");
				printLines(errorBuffer);
				logger.info("------------------------------ Info ------------------------------------");
				printLines(infoBuffer);
			}

			if (showCompletedDialog) {
				showCompletedDialog(warningBuffer, errorBuffer, infoBuffer);
			}

			result = true;
		} catch (InstaBlockException e) {
			errorBuffer.append(e.getMessage() + "\n");
			counters.increaseErrorCount();
			IceOptionPane.showMessageDialog(component, e.getMessage(), "Instablock Error", JOptionPane.ERROR_MESSAGE);
			result = false;
		}

		return result;
	}

	/**
	 * Logs each buffered message as its own line; an empty buffer logs one empty line, because
	 * splitting an empty string yields one empty element.
	 */
	private void printLines(StringBuffer infoBuffer2) {
		String[] lines = infoBuffer2.toString().split("\n");
		for (String string : lines) {
			logger.info(string);
		}
	}

	private void showCompletedDialog(StringBuffer warningBuffer, StringBuffer errorBuffer, StringBuffer infoBuffer) {
		String[] buttons = {"OK", "Details"};
		int option = IceOptionPane.showOptionDialog(component, "Instablock complete.", "Information", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[0]);
		// Index 1 is the Details button; OK or closing the dialog shows nothing more.
		if (option == 1) {
			LogConsole.showTextLog("Warnings", warningBuffer.toString());
			LogConsole.showTextLog("Errors", errorBuffer.toString());
			LogConsole.showTextLog("Info", infoBuffer.toString());
		}
	}

	/**
	 * With a manufacturer the key is built directly: mfg "AST" and cat "X1" give "AST_X1". Without
	 * one, the first key in the map's iteration order that contains "_X1" is used. A null cat
	 * returns null.
	 */
	private static Catalog getCatalog(String mfg, String cat) {
		Catalog catalog = null;
		if (mfg != null && mfg.length() > 0 && cat != null) {
			catalog = Solution.getCatalogs().get(mfg + "_" + cat);
		} else if (cat != null) {
			// cannot get it straight, so iterate over key set and see if any key contains our catalog
			Iterator<String> iter = Solution.getCatalogs().keySet().iterator();
			while (iter.hasNext() && catalog == null) {
				String key = iter.next();
				if (key.contains("_" + cat)) {
					catalog = Solution.getCatalogs().get(key);
				}
			}
		}
		return catalog;
	}

	/**
	 * Returns null when the catalog is null, when its broker reports the number as unavailable, or
	 * when creating the part throws; those exceptions are only logged.
	 */
	protected static BasicCatalogPart findPartFromCatalog(String partNum, Catalog catalog) {
		BasicCatalogPart part = null;
		try {
			if (catalog != null && catalog.getBroker().isAvailable(partNum)) {
				part = DumbSolution.createPart(catalog, partNum);
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} catch (MissingTypeException e) {
			logger.error(e.getMessage(), e);
		}
		return part;
	}

	//returns null if no part was found
	public static EntityObject findCatalogEntityViaPartNumber(String partNum, String mfg, String cat, StringBuffer warningBuffer, StringBuffer errorBuffer, StringBuffer infoBuffer, boolean searchAll, InstaUtilities.InstaCounters counter) {

		// Manufacturer codes are remapped before the catalog key is built, so a node carrying ALS
		// looks in AST catalogs and KNO in KNL.
		if ("ALS".equals(mfg)) {
			mfg = "AST";
		}
		if ("KNO".equals(mfg)) {
			mfg = "KNL";
		}

		BasicCatalogPart part = findPartFromCatalog(partNum, getCatalog(mfg, cat));

		// if the part was not found in its own catalog, search all loaded catalogs
		if (part == null) {
			// The failed direct lookup is always reported as a warning before the fallback search
			// begins.
			warningBuffer.append("Could not find part: " + partNum + " under MFG: " + mfg + " for CAT: " + cat + ". Will attempt to search all catalogs for part: " + partNum + "\n");
			counter.increaseWarningCount();

			BasicCatalogPart partToReturn = null;

			String lastFound = null;
			// a part with an ASE file is returned at once; otherwise the last part found is kept
			for (Catalog loadedCatalog : CatalogManager.getloadedCatalogs()) {
				BasicCatalogPart foundPart = findPartFromCatalog(partNum, loadedCatalog);
				if (foundPart != null) {
					String found = "Found part: " + partNum + " Under Catalog: " + loadedCatalog +"\n";
					// With searchAll false, the first catalog that has the part wins; otherwise
					// only a part with an ASE file stops the loop, and a later match without one
					// replaces an earlier one.
					if (!searchAll || getASEFile(foundPart) != null) {
						warningBuffer.append(found);
						return foundPart;
					} else {
						partToReturn = foundPart;
						lastFound = found;
					}
				}
			}


			// Nothing was found in any loaded catalog, so this is counted as an error; otherwise
			// the kept part's location is reported as a warning.
			if (partToReturn == null) {
				errorBuffer.append( "Part not found in ICE catalogs: " + partNum + " MFG: " + mfg + " CAT: " + cat + "\n");
				counter.increaseErrorCount();
			} else {
				warningBuffer.append(lastFound);
			}

			part = partToReturn;
		}
		return part;
	}
	/**
	 * Returns null for a null part, or when reading the ASE file throws; that exception is logged.
	 */
	private static File getASEFile(BasicCatalogPart foundPart) {
		File aseFile = null;
		try {
			if (foundPart != null) {
				aseFile = foundPart.getASEFile();
			}
		} catch (AssetFileException e) {
			aseFile = null;
			logger.error(e.getMessage(), e);
		}
		return aseFile;
	}

	/**
	 * Sets the command to use for the ImportCAPOptions dialog, if needed.
	 */
	public void setImportCAPOptionsCommand(ImportCAPOptionsCommand importCAPOptionsCommand) {
		this.importSifCommand = importCAPOptionsCommand;
	}

	public int getMessageCount(InstaMessageType type) {
		return InstaUtilities.getMessageCount(type, counters);

	}

	/**
	 * The listener shows the chosen buffer's text under messagePrefix; the buffers are passed
	 * live, so text added later is included.
	 */
	public ActionListener getViewActionListener(InstaMessageType type) {
		return InstaUtilities.getViewActionListener(type, messagePrefix, warningBuffer, errorBuffer, infoBuffer);
	}

	public void setTryBlockNames(boolean tryBlockNames) {
		this.tryBlockNames = tryBlockNames;
	}
}
