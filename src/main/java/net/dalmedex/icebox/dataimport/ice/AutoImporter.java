package net.dalmedex.icebox.dataimport.ice;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.icelib.dataimport.Option;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.dalmedex.icebox.database.DatabaseUtilites;

import org.apache.log4j.Logger;

/**
 * Imports every part below a folder of the table of contents at once. The user picks the option
 * under which the parts are imported; each part without an option then gets a base option named
 * after its catalog and id (an existing option of that name is reused) with the types of the
 * chosen option cloned below it, as a drop onto that option would do. The import runs on its own
 * thread; the given action is performed on the event thread when it ends or is cancelled.
 */
public class AutoImporter {

	private static Logger logger = Logger.getLogger(AutoImporter.class);

	private final Folder folder;
	private final Action whenDone;

	public AutoImporter(JFrame frame, Folder folder, Action whenDone) {
		this.folder = folder;
		this.whenDone = whenDone;

		final OptionObject superOption = chooseSuperOption(frame);
		if (superOption == null) {
			done();
			return;
		}
		Thread t = new Thread("SIF.AutoImporter") {
			public void run() {
				try {
					importParts(superOption);
				} catch (RuntimeException e) {
					logger.error("Auto import of " + AutoImporter.this.folder + " failed", e);
				} finally {
					done();
				}
			}
		};
		t.start();
	}

	private OptionObject chooseSuperOption(JFrame frame) {
		List<OptionObject> options = new ArrayList<OptionObject>(Solution.getWorldOptions().values());
		if (options.isEmpty()) {
			JOptionPane.showMessageDialog(frame, "There is no option to import the parts under.", "Auto Import",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}
		Collections.sort(options, new Comparator<OptionObject>() {
			public int compare(OptionObject a, OptionObject b) {
				return String.valueOf(a.getId()).compareToIgnoreCase(String.valueOf(b.getId()));
			}
		});
		Object choice = JOptionPane.showInputDialog(frame, "Import the parts of '" + folder + "' under:", "Auto Import",
				JOptionPane.QUESTION_MESSAGE, null, options.toArray(), options.get(0));
		return choice instanceof OptionObject ? (OptionObject) choice : null;
	}

	private void importParts(OptionObject superOption) {
		for (SIFPart part : folder.getChildParts()) {
			// A part that already has an option is skipped.
			if (part.getOption() != null) {
				continue;
			}
			String name = DatabaseUtilites.validate(part.getCatalog().getManufacturerCode() + "_" + part.getId());
			OptionObject existing = Solution.getWorldOptions().get(name);
			if (existing == null) {
				Option option = new Option(name, null, 0, "");
				option.getAttributes().put("Base_SKU", part.getId());
				option.getAttributes().put("Catalog_Name", part.getCatalog().getDatabaseName());
				existing = superOption.cloneBaseOption(option, new HashMap<String, String>());

				TextTranslatorContainer translator = DataEditorMainFrame.getInstance().getSifImportTextTranslator();
				for (TypeObject type : superOption.getAllPossibleTypesForOption()) {
					TypeObject clonedType = type.cloneBaseType(existing, translator);
					if (clonedType != null) {
						existing.linkOptionToClonedOptions(type, superOption, translator);
					}
				}
			} else {
				logger.warn("Option " + name + " already exists.");
			}
			part.setOption(existing);
		}
	}

	private void done() {
		if (whenDone == null) {
			return;
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				whenDone.actionPerformed(new ActionEvent(AutoImporter.this, ActionEvent.ACTION_PERFORMED, "done"));
			}
		});
	}
}
