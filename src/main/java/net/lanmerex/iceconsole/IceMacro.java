package net.lanmerex.iceconsole;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.lanmerex.icelib.filehandling.FileFilters.MacroFileFilter;
import net.lanmerex.utilities.IceFileUtilities;

import org.apache.log4j.Logger;

/*************************************************************************************
 * A console macro: a file of Ice script commands that is either recorded
 * line by line or read back one command line at a time.
 */
public class IceMacro {
	/**
	 * Records logged here when a command is written with no open writer.
	 */
	private static Logger logger = Logger.getLogger(IceMacro.class);

	/**
	 * Only one of br and bw is opened, chosen by isInput; the other stays null for the life of the
	 * instance.
	 */
	File file = null;
	BufferedReader br;
	BufferedWriter bw;

	// Instances are created through getInstance(), which asks the user for the file.
	private IceMacro(File f, boolean isInput) {
		this.file = f;
		// If opening fails the stream stays null but the instance is still returned, so
		// writeCommand returns false and readNextCommandLine returns null.
		try {
			if (isInput)
				br = new BufferedReader(new FileReader(f));
			else
				bw = new BufferedWriter(new FileWriter(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file dialog yields no file.
	 */
	public static IceMacro getInstance(IceConsole parent, boolean isInput) {
		IceMacro macro = null;
		File file = null;

		if (isInput) {
			file = IceFileUtilities.openFile(new MacroFileFilter(), parent, "Open");
		} else {
			file = IceFileUtilities.saveMacroFile(parent);
		}

		if (file != null) {
			macro = new IceMacro(file, isInput);
		}

		return macro;
	}

	/*********************************************************************************
	 * writeCommand() - add one command to the macro. Returns a true for success or false for failure.
	 */
	public boolean writeCommand(String strCommand) {
		boolean bRetVal = false;

		if (bw != null) {
			try {
				bw.write(strCommand);
				bw.newLine();
				// Flushed after each command so recorded lines reach the file even if stopRecord
				// is never called.
				bw.flush();
				bRetVal = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			logger.error("IceMacro.recordCommand(), Cannot record command, as BufferWrite is null");
		}

		return bRetVal;
	}

	public void stopRecord() {
		if (bw != null) {
			try {
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null at end of file, after a read error, or when this macro was opened for
	 * recording.
	 */
	public String readNextCommandLine() {
		String strCommandLine = null;
		if (br != null) {
			try {
				strCommandLine = br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strCommandLine;
	}

}
