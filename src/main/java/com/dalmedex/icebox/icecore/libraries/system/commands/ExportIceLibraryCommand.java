/*
 * Command that writes a library's items, as chosen by its storage manager, into a new zip file and
 * reports stream failures as CommandException.
 */
package com.dalmedex.icebox.icecore.libraries.system.commands;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipOutputStream;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

import org.apache.log4j.Logger;

/**
 * A command to invoke the export of library items to external file.
 */
public class ExportIceLibraryCommand extends Command{
	private static Logger logger = Logger.getLogger(ExportIceLibraryCommand.class);

	private final IceLibrary library;
	private final File exportFile;

	public ExportIceLibraryCommand(Solution solution, IceLibrary library, File exportFile) {
		super(solution, false);

		// Both arguments are rejected here, so doAction can use them without null checks.
		if(library == null){
			throw new IllegalArgumentException("The library argument must not be null");
		}

		if(exportFile == null){
			throw new IllegalArgumentException("The exportFile argument must not be null");
		}

		this.library = library;
		this.exportFile = exportFile;
	}

	@Override
	protected boolean doAction() throws CommandException {
		// Declared outside the try so the finally block can close the file even when creating the
		// zip stream or writing fails.
		OutputStream os = null;
		try {
			os = new FileOutputStream(exportFile);
			// Closing the zip stream also closes os, so the later close in finally may act on an
			// already closed stream.
			try(ZipOutputStream zos = new ZipOutputStream(os)){
				List<? extends IceLibraryItemShell> items = library.getInternalStorageManager().getLibraryItemsToWrite("Export File");
				library.getInternalStorageManager().writeItemsToZip(items, zos);
				// Writes the zip's trailing directory before the stream is closed.
				zos.finish();
			}
		} catch (FileNotFoundException e) {
			throw new CommandException("File Not Found Error when attempting to export the library " + library.getDescription() + " to the file:" + exportFile, e);
		} catch (IOException e) {
			throw new CommandException("IO Error when attempting to export the library " + library.getDescription() + " to the file:" + exportFile, e);
		} finally {
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					// A failed close is only logged; the command still returns true.
					logger.error("Problems closing an output stream, may be closed already. File: " + exportFile, e);
				}
			}
		}

		return true;
	}

}
