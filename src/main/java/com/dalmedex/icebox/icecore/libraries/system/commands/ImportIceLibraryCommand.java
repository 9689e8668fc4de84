/*
 * Command that reads library items from a zip file through the library's storage manager and hands
 * them to its merge manager, which resolves conflicts with existing items. The merge context
 * carries the owner frame, and the command fails with CommandException if either manager is
 * missing, the file does not exist, or reading fails.
 */
package com.dalmedex.icebox.icecore.libraries.system.commands;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryMergeManager;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryMergeContext;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipFile;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

/**
 * A command to invoke the import of library items from an external file;
 * the item by item conflict resolution is left to the merge manager.
 */
public class ImportIceLibraryCommand extends Command{

	private final IceLibrary library;
	private final File importFile;
	/**
	 * Not checked for null, unlike the other arguments; it is only passed on to the merge context.
	 */
	private final Frame ownerFrame;

	public ImportIceLibraryCommand(Solution solution, IceLibrary library, File importFile, Frame ownerFrame) {
		super(solution, true);

		if(library == null){
			throw new IllegalArgumentException("The library argument must not be null");
		}

		if(importFile == null){
			throw new IllegalArgumentException("The importFile argument must not be null");
		}

		this.library = library;
		this.importFile = importFile;
		this.ownerFrame = ownerFrame;
	}

	@Override
	protected boolean doAction() throws CommandException {
		IceLibraryStorageManager storageManager = library.getInternalStorageManager();

		IceLibraryMergeContext mergeContext = new IceLibraryMergeContext(ownerFrame, "Interactive");
		IceLibraryMergeManager mergeManager = library.getMergeManager(mergeContext);

		// Both managers are checked before the file, so a library without them fails whatever file
		// is given.
		if(storageManager == null || mergeManager == null){
			throw new CommandException("The library " + library.getDescription() + " does not support export/import functionality.");
		}

		if(!importFile.exists()){
			throw new CommandException("File " + (importFile != null ? importFile.getAbsolutePath() : "null")  + " not found.");
		}

		// The zip file stays open while the merge runs and is closed afterwards by
		// try-with-resources.
		try(ZipFile zipFile = new ZipFile(importFile)){

			List<IceLibraryItemShell> itemsLoadedFromFile = storageManager.loadItemsFromZip(zipFile);
			mergeManager.performMerge(itemsLoadedFromFile);
		} catch (IOException | InvalidIceLibraryItemTypeException e) {
			throw new CommandException("Error occurred while importing library from the export file: " + importFile.getAbsolutePath(), e);
		}

		return true;
	}

}
