package net.dalmedex.icebox.catalogWizard.utility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.catalogWizard.pojo.FinishOption;
import net.dalmedex.icebox.catalogWizard.pojo.FinishType;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.table.ComponentTable;

import org.apache.log4j.Logger;

/**
 * Static helpers for the catalog wizard: Swing layout, dialogs and tables, plus file, time and
 * string utilities. The class holds no state besides the logger.
 */
public class WizardUtility {

	private static Logger logger = Logger.getLogger(WizardUtility.class);

	/**
	 * Change the look & feel. We default to the system look & feel.
	 * 
	 */
	public static void setLookAndFeel() {
		try {
			// If the system look and feel can't be set, the current one stays and nothing is
			// reported. Components built before this call keep their old UI.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ule) {

		}
	}

	/**
	 * Add components to the panel's GridBagLayout.
	 * 
	 * @param parent
	 *            The panel we're adding our components to.
	 * @param componentsPerRow
	 *            Even number; how many components should be on a row.
	 * @param components
	 *            The components we're adding.
	 */
	public static void addtoGridBagLayout(JPanel parent, int componentsPerRow, List<? extends Component> components) {
		int lastRow = 0;
		int relativeX = 0;
		// Components are laid out row by row, componentsPerRow to a row. For example, 5 components
		// with 4 per row give a row of 4 and a row of 1.
		for (int i = 0; i < components.size(); i += componentsPerRow) {
			int componentsThisRun = componentsPerRow;
			// The last row takes whatever is left over.
			if (i + componentsThisRun >= components.size()) {
				componentsThisRun = components.size() - i;
			}
			for (int o = 0; o < componentsThisRun; o++) {
				// Even positions in a row (0, 2, ...) are anchored EAST and odd ones WEST, so each
				// adjacent pair meets in the middle.
				if (o % 2 == 0) {
					WizardUtility.addToGridBag(parent, components.get(i + o), lastRow, relativeX++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 1, 1, 2, 2, 2, 2);
				} else {
					WizardUtility.addToGridBag(parent, components.get(i + o), lastRow, relativeX++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 1, 2, 2, 2, 2);
				}
			}
			lastRow++;
			relativeX = 0;
		}
	}

	/**
	 * Add components to the panel's GridBagLayout.
	 * 
	 * @param parent
	 *            The panel we're adding our components to.
	 * @param componentsPerRow
	 *            Even number; how many components should be on a row.
	 * @param components
	 *            The components we're adding.
	 */
	public static void addtoGridBagLayout(JPanel parent, int componentsPerRow, List<? extends Component> components, int anchor) {
		int lastRow = 0;
		int relativeX = 0;
		for (int i = 0; i < components.size(); i += componentsPerRow) {
			int componentsThisRun = componentsPerRow;
			if (i + componentsThisRun >= components.size()) {
				componentsThisRun = components.size() - i;
			}
			for (int o = 0; o < componentsThisRun; o++) {
				if (o % 2 == 0) {
					WizardUtility.addToGridBag(parent, components.get(i + o), lastRow, relativeX++, 1, 1, GridBagConstraints.NONE, anchor, 1, 1, 2, 2, 2, 2);
				} else {
					WizardUtility.addToGridBag(parent, components.get(i + o), lastRow, relativeX++, 1, 1, GridBagConstraints.NONE, anchor, 1, 1, 2, 2, 2, 2);
				}
			}
			lastRow++;
			relativeX = 0;
		}
	}

	/**
	 * Add components to the panel's GridBagLayout.
	 * 
	 * @param parent
	 *            The panel we're adding our components to.
	 * @param componentsPerRow
	 *            Even number; how many components should be on a row.
	 * @param components
	 *            The components we're adding.
	 */
	public static void addtoGridBagLayout(JPanel parent, int componentsPerRow, List<? extends Component> components, int anchor, int fill) {
		int lastRow = 0;
		int relativeX = 0;
		for (int i = 0; i < components.size(); i += componentsPerRow) {
			int componentsThisRun = componentsPerRow;
			if (i + componentsThisRun >= components.size()) {
				componentsThisRun = components.size() - i;
			}
			for (int o = 0; o < componentsThisRun; o++) {
				if (o % 2 == 0) {
					WizardUtility.addToGridBag(parent, components.get(i + o), lastRow, relativeX++, 1, 1, fill, anchor, 1, 1, 2, 2, 2, 2);
				} else {
					WizardUtility.addToGridBag(parent, components.get(i + o), lastRow, relativeX++, 1, 1, fill, anchor, 1, 1, 2, 2, 2, 2);
				}
			}
			lastRow++;
			relativeX = 0;
		}
	}

	/**
	 * Convenience method for adding UI components to GridBagLayout-based panels.
	 * 
	 * @param parent
	 *            The panel we're adding our components to.
	 * @param component
	 *            The component we're adding.
	 * @param y
	 *            The current row.
	 * @param x
	 *            The current column.
	 * @param xSpan
	 *            How many rows the component will take up.
	 * @param ySpan
	 *            How many columns the component will take up.
	 * @param fill
	 *            How to fill remaining space.
	 * @param anchor
	 *            Where to anchor the component.
	 * @param xWeight
	 *            Internal horizontal padding.
	 * @param yWeight
	 *            Internal vertical padding.
	 * @param topInset
	 *            Top padding.
	 * @param leftInset
	 *            Left padding.
	 * @param bottomInset
	 *            Bottom padding.
	 * @param rightInset
	 *            Right padding.
	 */
	public static void addToGridBag(JPanel parent, Component component, int y, int x, int xSpan, int ySpan, int fill, int anchor, int xWeight, int yWeight, int topInset, int leftInset,
			int bottomInset, int rightInset) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.fill = fill;
		// xWeight and yWeight become ipadx and ipady, internal padding in pixels. They are not
		// GridBagLayout weights, so they do not share out extra space.
		gbc.ipadx = xWeight;
		gbc.ipady = yWeight;
		// The spans cross over: ySpan sets gridwidth (columns) and xSpan sets gridheight (rows),
		// as the parameter docs say.
		gbc.gridwidth = ySpan;
		gbc.gridheight = xSpan;
		gbc.insets = new Insets(topInset, leftInset, bottomInset, rightInset);
		gbc.anchor = anchor;
		// A null component is skipped. Its grid cell stays empty and later components keep the
		// positions given.
		if (component != null) {
			parent.add(component, gbc);
		}
	}

	/**
	 * Use a file chooser to get a file from the user.
	 * 
	 * @param parent
	 *            Can be null. The parent component of the file chooser, used for modality.
	 * @return A File object or null.
	 */
	public static File getFileFromDialog(Component parent) {
		// get the last opened folder
		IceFileChooser chooser = new IceFileChooser(Registry.getLastOpenedFolder());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File toReturn = chooser.getSelectedFile();
			// update the last opened folder property
			Registry.setLastOpenedFolder(toReturn.getParent());
			return toReturn;
		}
		return null;
	}

	/**
	 * Gets a file from a file chooser that starts in the given folder.
	 * 
	 * @param parent
	 *            The component this file chooser is modal to.
	 * @param start
	 *            The folder the file chooser starts in.
	 * @return A File object or null.
	 */
	public static File getRestrictedFileFromDialog(Component parent, String start) {
		IceFileChooser chooser = new IceFileChooser(start);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The chooser starts at the given folder, but the chosen file's folder still becomes
			// the last opened folder for the other choosers.
			File toReturn = chooser.getSelectedFile();
			// update the last opened folder property
			Registry.setLastOpenedFolder(toReturn.getParent());
			return toReturn;
		}
		return null;
	}

	/**
	 * User chooses a file to save to.
	 * 
	 * @param parent
	 *            Parent component, used for modality.
	 * @return A File object or null.
	 */
	public static File getSaveFileFromDialog(Component parent) {
		// get the last opened folder
		IceFileChooser chooser = new IceFileChooser(Registry.getLastOpenedFolder());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = chooser.showSaveDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File toReturn = chooser.getSelectedFile();
			// update the last opened folder property
			Registry.setLastOpenedFolder(toReturn.getParent());
			return toReturn;
		}
		return null;
	}

	/**
	 * Use a file chooser to get a directory from the user.
	 * 
	 * @param parent
	 *            Can be null; for modality. The component which this dialog may be modal to.
	 * @return A File object or null.
	 */
	public static File getDirectoryFromDialog(Component parent) {
		// as above, get last opened folder
		IceFileChooser chooser = new IceFileChooser(Registry.getLastOpenedFolder());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File toReturn = chooser.getSelectedFile();
			// update the last opened folder property
			Registry.setLastOpenedFolder(toReturn.getAbsolutePath());
			return toReturn;
		}
		return null;
	}

	/**
	 * Show an options dialog with an ok button. Error style.
	 * 
	 * @param title
	 * @param msg
	 */
	public static void showErrorMessage(String title, String msg) {
		IceOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Show an options dialog with an ok button. Warning style.
	 * 
	 * @param title
	 * @param msg
	 */
	public static void showWarningMessage(String title, String msg) {
		IceOptionPane.showMessageDialog(null, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Show an options dialog with an ok button.
	 * 
	 * @param title
	 * @param msg
	 */
	public static void showInfoMessage(String title, String msg) {
		IceOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Show a yes/no dialog
	 * 
	 * @param title
	 * @param message
	 * @return The option the user chose.
	 */
	public static int showYesNoDialog(String title, String message) {
		return IceOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
	}

	/**
	 * Shows a message that can be taken down by the code.
	 * 
	 * @param title
	 *            Title of the dialog.
	 * @param message
	 *            Message.
	 * @param parent
	 *            Parent, for centering.
	 * @return The IceDialog we created.
	 */
	public static IceDialog showMessage(String title, String message, Component parent) {
		IceDialog dlg = new IceDialog();
		dlg.setTitle(title);
		// Width grows with message length at 6 pixels per character, and height is fixed at 100. A
		// 50-character message gives a 300 x 100 dialog.
		dlg.setSize(message.length() * 6, 100);
		dlg.setLocationRelativeTo(parent);
		dlg.add(new JLabel(message));
		dlg.setVisible(true);
		return dlg;
	}

	/**
	 * Hide an ICE Dialog
	 * 
	 * @param dialog
	 */
	public static void closeMessage(IceDialog dialog) {
		// The dialog is only hidden, not disposed.
		dialog.setVisible(false);
	}

	/**
	 * Build a file path from the different folders passed in and create its directories.
	 * 
	 * @param folders
	 */
	public static void makeDirectories(String... folders) {
		// Each folder is followed by a separator, so ("a", "b") builds "a/b/" on Unix. The mkdirs
		// result is not checked, so an existing or uncreatable path is left as it is.
		String path = "";
		for (String folder : folders) {
			path += folder + File.separator;
		}

		File file = new File(path);
		file.mkdirs();
	}

	/**
	 * List the files in path and return an ArrayList of them.
	 * 
	 * @param path
	 *            The path to the directory.
	 * @return The file names, or null if the path doesn't exist.
	 */
	public static ArrayList<String> listFilesFromDirectory(String path) {
		ArrayList<String> toReturn = new ArrayList<String>();
		File directory = new File(path);

		if (directory.exists()) {
			String[] entries = directory.list();
			for (String entry : entries) {
				toReturn.add(entry);
			}
		} else {
			return null;
		}

		return toReturn;
	}

	/**
	 * Recursively search through a directory based on the given parent directory. Only add files; all others traversed but never added.
	 * 
	 * @param parentDir
	 * @param toReturn
	 * @return The files found, or null if parentDir doesn't exist.
	 */
	private static TreeSet<File> listFilesAsFileFromDirectoryRecursive(File parentDir, TreeSet<File> toReturn) {
		if (parentDir.exists()) {
			File[] entries = parentDir.listFiles();
			// listFiles returns null when parentDir is not a directory, so a plain file reached
			// here is added itself.
			if (entries == null) {
				toReturn.add(parentDir);
				return toReturn;
			} else {
				// The files of a directory are added before descending into its subdirectories.
				for (File entry : entries) {
					if (entry.isFile()) {
						toReturn.add(entry);
					}
				}
				for (File entry : entries) {
					if (!entry.isFile()) {
						toReturn = listFilesAsFileFromDirectoryRecursive(entry, toReturn);
					}
				}
			}
		} else {
			return null;
		}
		return toReturn;
	}

	/**
	 * Recursively list the files starting from a root directory. Files here are sorted by path. The files themselves aren't sorted by modification date or anything, though.
	 * 
	 * @param path
	 * @return The files found.
	 */
	public static TreeSet<File> listFilesAsFileFromDirectoryRecursive(String path) {
		// TreeSet orders by File's path comparison, so the result is sorted by full path and each
		// path appears only once.
		TreeSet<File> toReturn = new TreeSet<File>();
		File directory = new File(path);
		if (directory.exists()) {
			File[] entries = directory.listFiles();
			for (File entry : entries) {
				toReturn = listFilesAsFileFromDirectoryRecursive(entry, toReturn);
			}
		}
		return toReturn;
	}

	/**
	 * Recursively search through a directory based on the given parent directory. Only add files; all others traversed but never added.
	 * 
	 * @param parentDir
	 * @param toReturn
	 * @return The file names found, or null if parentDir doesn't exist.
	 */
	private static ArrayList<String> listFilesFromDirectoryRecursive(File parentDir, ArrayList<String> toReturn) {
		if (parentDir.exists()) {
			File[] entries = parentDir.listFiles();
			if (entries == null) {
				toReturn.add(parentDir.getName());
				return toReturn;
			} else {
				for (File entry : entries) {
					if (entry.isFile()) {
						toReturn.add(entry.getName());
					}
				}
				for (File entry : entries) {
					if (!entry.isFile()) {
						toReturn = listFilesFromDirectoryRecursive(entry, toReturn);
					}
				}
			}
		} else {
			return null;
		}
		return toReturn;
	}

	/**
	 * Recursively list the files starting from a root directory.
	 * 
	 * @param path
	 * @return The file names found.
	 */
	public static ArrayList<String> listFilesFromDirectoryRecursive(String path) {
		// Only bare names are kept, so the same name in two folders appears twice and its folder
		// is lost.
		ArrayList<String> toReturn = new ArrayList<String>();
		File directory = new File(path);
		if (directory.exists()) {
			File[] entries = directory.listFiles();
			for (File entry : entries) {
				toReturn = listFilesFromDirectoryRecursive(entry, toReturn);
			}
		}
		return toReturn;
	}

	/**
	 * Copy a file
	 * 
	 * @param sourceFile
	 *            The file we're copying.
	 * @param destFile
	 *            The file we're saving to.
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		// FileOutputStream truncates the destination, so an existing destFile is overwritten, not
		// appended to.
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			// Copies source.size() bytes, starting at position 0 of the destination.
			destination.transferFrom(source, 0, source.size());
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * Unzips a zip folder. Returns the number of files unzipped.
	 * 
	 * @param zipFile
	 * @param targetDirectory
	 * @return The number of entries unzipped, or -1 when the extraction fails.
	 */
	public static int unzip(String zipFile, String targetDirectory) {
		BufferedOutputStream dest = null;
		int count = 0;
		try {
			BufferedInputStream is = null;
			ZipEntry entry;

			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

			// getNextEntry returns null if there are no more entries
			while ((entry = zis.getNextEntry()) != null) {
				int size;
				// The 2048-byte buffer also sets the output stream's buffer size below.
				byte[] buffer = new byte[2048];
				File outFile = new File(targetDirectory + File.separator + entry.getName());
				// Canonical paths resolve ".." and links. An entry like "../x" that would land
				// outside targetDirectory is logged and skipped, and it is not counted.
				if (!isInsideDirectory(new File(targetDirectory + File.separator), outFile)) {
					logger.error("Skipping zip entry outside the target directory: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				outFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(outFile);
				dest = new BufferedOutputStream(fos, buffer.length);
				// Only entries actually written are counted; skipped entries never reach this
				// line.
				count++;
				while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
					dest.write(buffer, 0, size);
				}
				dest.flush();
				dest.close();
			}
			zis.close();

		} catch (Exception e) {
			e.printStackTrace();
			count = -1;
		}
		return count;
	}

	/**
	 * Checks whether a file lies within the given directory.
	 * 
	 * @param directory
	 * @param file
	 * @return True if the file's canonical path is below the directory.
	 * @throws IOException
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		// The separator is appended so a sibling folder that merely shares the prefix is not taken
		// as inside. With base "/tmp/out", the path "/tmp/outside/a" would pass a plain
		// startsWith, but it fails against "/tmp/out/".
		String basePath = directory.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Reverses the slashes, so that it's not backslashes, but regular slashes that go the other way.
	 * 
	 * @param currentPath
	 *            A file path.
	 * @return The file path with reversed slashes.
	 */
	public static String reverseSlashes(String currentPath) {
		// In Java source "[\\\\]" is the regex [\\], a class holding one backslash. So "C:\a\b"
		// becomes "C:/a/b".
		return currentPath.replaceAll("[\\\\]", "/");
	}

	/**
	 * Open the file for reading, reads it line by line, and then returns.
	 * 
	 * @param filePath
	 * @return The contents of the file.
	 */
	public static String readFile(String filePath) {
		StringBuffer fileInFull = new StringBuffer();
		String currentLine = "";
		try {
			BufferedReader fromFile = new BufferedReader(new FileReader(filePath));
			// currentLine starts as "" so the loop runs at least once. Every line is re-terminated
			// with "\n", so "\r\n" endings become "\n" and a last line without a newline gains
			// one. A missing file gives "", and read errors return the text read so far.
			while (currentLine != null) {
				currentLine = fromFile.readLine();
				if (currentLine != null) {
					fileInFull.append(currentLine + "\n");
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileInFull.toString();
	}

	/**
	 * Read the file up to X lines.
	 * 
	 * @param filePath
	 * @param numLines
	 * @return The lines read, or null if the path is null or empty.
	 */
	public static String readFile(String filePath, int numLines) {
		// fileInFull stays null until the file opens, so a missing file returns null. An opened
		// file with numLines of 0 or less returns "".
		String fileInFull = null;
		String currentLine = "";
		int currentLineNumber = 0;
		if (filePath == null || filePath.equals("")) {
			return null;
		}

		try {
			FileReader fileToRead = new FileReader(filePath);
			BufferedReader fromFile = new BufferedReader(fileToRead);

			fileInFull = "";
			while (currentLine != null && currentLineNumber < numLines) {
				currentLine = fromFile.readLine();
				currentLineNumber++;
				if (currentLine != null) {
					fileInFull += currentLine + "\n";
				}
			}
		} catch (FileNotFoundException e) {
			logger.error("Error: File not found: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileInFull;
	}

	/**
	 * Returns an array list of all of the lines in a file.
	 * 
	 * @param filePath
	 * @return The lines of the file; empty if the file doesn't exist.
	 */
	public static ArrayList<String> readFileAsArray(String filePath) {
		ArrayList<String> fileInFull = new ArrayList<String>();
		String currentLine = "";
		// A missing file gives an empty list, not null.
		if (!WizardUtility.doesFileExist(filePath)) {
			logger.debug("File does not exist: " + filePath);
			return fileInFull;
		}

		try {
			BufferedReader fromFile = new BufferedReader(new FileReader(filePath));
			while (currentLine != null) {
				currentLine = fromFile.readLine();
				if (currentLine != null) {
					fileInFull.add(currentLine);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileInFull;
	}

	/**
	 * Writes the specified content to the specified file.
	 * 
	 * @param filePathFileName
	 * @param content
	 */
	public static void writeFile(String filePathFileName, String content) {
		BufferedWriter toFile;
		try {
			// FileWriter replaces any existing content; IO errors are only printed.
			toFile = new BufferedWriter(new FileWriter(filePathFileName));
			toFile.write(content);
			toFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the specified content to the specified writer.
	 * 
	 * @param toFile
	 * @param content
	 */
	public static void writeToFile(BufferedWriter toFile, String content) {
		// A null writer is ignored. The writer is flushed after each write but left open, so the
		// caller closes it.
		if (toFile == null) {
			return;
		}
		try {
			toFile.write(content);
			toFile.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clear the model of a table. Deletes all rows from a table.
	 * 
	 * @param model
	 *            The model we're removing things from.
	 */
	public static void clearTable(DefaultTableModel model) {
		int rows = model.getRowCount();
		// clear it out
		for (int i = 0; i < rows; i++) {
			// Row 0 is removed each time because every removal shifts the remaining rows up. The
			// count is taken before the loop because getRowCount shrinks as rows go.
			model.removeRow(0);
		}
	}

	/**
	 * Clear the model of a table. Deletes all rows from a table.
	 * 
	 * @param table
	 *            The table whose model we're removing things from.
	 */
	public static void clearTable(JTable table) {
		int rows = table.getRowCount();
		// clear it out
		for (int i = 0; i < rows; i++) {
			((DefaultTableModel) table.getModel()).removeRow(0);
		}
	}

	/**
	 * Returns the string value of an index in a table, even if it's not a string. If it's null, though, returns an empty String instead of null.
	 * 
	 * @param table
	 *            The table in question
	 * @param row
	 *            The row in the table we want to return the value from.
	 * @param column
	 *            The column of the row in the table we want to return the value from.
	 * @return The value at the specified cell.
	 */
	public static String getTableStringValue(JTable table, int row, int column) {
		if (table == null || table.getRowCount() < row || table.getColumnCount() < column || table.getValueAt(row, column) == null) {
			return "";
		}
		return table.getValueAt(row, column).toString();
	}

	/**
	 * Returns the string value of an index in a table, even if it's not a string. If it's null, though, returns an empty String instead of null.
	 * 
	 * @param table
	 *            The table in question
	 * @param row
	 *            The row in the table we want to return the value from.
	 * @param column
	 *            The name of the column we want to return the value from.
	 * @return The value at the specified cell.
	 */
	public static String getTableStringValue(JTable table, int row, String column) {
		int columnIndex = -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getModel().getColumnName(i).equalsIgnoreCase(column)) {
				columnIndex = i;
				break;
			}
		}
		if (table == null || columnIndex < 0 || table.getRowCount() < row || table.getColumnCount() < columnIndex || table.getValueAt(row, columnIndex) == null) {
			return "";
		}
		return table.getValueAt(row, columnIndex).toString();
	}

	/**
	 * Sets the value in a table cell.
	 * 
	 * @param table
	 *            The table in question
	 * @param value
	 *            The value to set.
	 * @param row
	 *            The row in the table we want to set the value in.
	 * @param column
	 *            The name of the column we want to set the value in.
	 */
	public static void setTableValue(JTable table, Object value, int row, String column) {
		// set the value here.
		int columnIndex = -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getModel().getColumnName(i).equalsIgnoreCase(column)) {
				columnIndex = i;
				break;
			}
		}
		if (table == null || columnIndex < 0 || table.getRowCount() < row || table.getColumnCount() < columnIndex || table.getValueAt(row, columnIndex) == null) {
			return;
		}
		table.setValueAt(value, row, columnIndex);
	}

	/**
	 * Sets the value in a table cell.
	 * 
	 * @param table
	 *            The table in question
	 * @param value
	 *            The value to set.
	 * @param row
	 *            The row in the table we want to set the value in.
	 * @param column
	 *            The column of the row in the table we want to set the value in.
	 */
	public static void setTableValue(JTable table, Object value, int row, int column) {
		// set the value here.
		if (table == null || table.getRowCount() < row || table.getColumnCount() < column || table.getValueAt(row, column) == null) {
			return;
		}
		table.setValueAt(value, row, column);
	}

	/**
	 * Returns the value of an index in a table. If it's null, though, returns an empty String instead of null.
	 * 
	 * @param table
	 *            The table in question
	 * @param row
	 *            The row in the table we want to return the value from.
	 * @param column
	 *            The column of the row in the table we want to return the value from.
	 * @return The value at the specified cell.
	 */
	public static Object getTableValue(JTable table, int row, int column) {
		if (table == null || table.getRowCount() < row || table.getColumnCount() < column || table.getValueAt(row, column) == null) {
			return "";
		}
		return table.getValueAt(row, column);
	}

	/**
	 * Clear a catalog piece's row data, given the table model and the index of the row to clear.
	 * 
	 * @param model
	 * @param row
	 */
	public static void clearCatalogTableRow(DefaultTableModel model, int row) {
		// Column 0 is left untouched, and a row of -1 is ignored.
		if (row != -1) {
			for (int j = 1; j < model.getColumnCount(); j++) {
				model.setValueAt("", row, j);
			}
		}
	}

	/**
	 * Clear multiple catalog rows.
	 * 
	 * @param model
	 * @param rows
	 */
	public static void clearCatalogTableRows(BasicTableModel model, int[] rows) {
		for (int row : rows) {
			// Same rule as clearCatalogTableRow, applied to each row: -1 is ignored and column 0
			// is kept.
			if (row != -1) {
				for (int j = 1; j < model.getColumnCount(); j++) {
					model.setValueAt("", row, j);
				}
			}
		}
	}

	/**
	 * Returns the time, in milliseconds. 1000 milliseconds per second.
	 */
	public static long getTimeInMilliseconds() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns the number of hours that this time represents.
	 */
	public static int calculateHours(long time) {
		// Hours come from whole minutes: 7,384,000 ms is 123 minutes, which gives 2 hours.
		double hours = calculateMinutes(time) / 60.0;
		// rounds down
		return (int) hours;
	}

	/**
	 * Returns the number of minutes that this time represents.
	 */
	public static int calculateMinutes(long time) {
		// Whole minutes, truncated: 119,999 ms gives 1.
		double minutes = (time / 1000.0) / 60;
		return (int) minutes;
	}

	/**
	 * Returns the number of seconds that this time represents.
	 */
	public static int calculateSeconds(long time) {
		// Seconds within the current minute: 7,384,000 ms is 7384 s, and 7384 % 60 is 4.
		double seconds = (time / 1000.0) % 60;
		return (int) seconds;
	}

	/**
	 * Formats the time as hours:minutes:seconds.
	 */
	public static String getTimeAsString(long time) {
		String timeStr = "";
		int seconds = calculateSeconds(time);
		// Minutes are taken mod 60 but hours are not. So 7,384,000 ms formats as "2:03:04", and 90
		// hours show as "90:00:00".
		int minutes = calculateMinutes(time) % 60;
		int hours = calculateHours(time);
		timeStr += hours + ":";
		if (minutes < 10) {
			timeStr += "0";
		}
		timeStr += minutes + ":";
		if (seconds < 10) {
			timeStr += "0";
		}
		timeStr += seconds;
		return timeStr;

	}

	/**
	 * Get the whole seconds straight from the milliseconds given.
	 */
	public static long getAccurateSeconds(long milliseconds) {
		// Truncates toward zero: 1999 ms gives 1.
		return (long) (milliseconds / 1000.0);
	}

	/**
	 * Replace the target string, ignoring differences in case.
	 */
	public static String replaceIgnoreCase(String mainStr, String strToFind, String replacement) {
		String toFindRegExp = "";
		for (int i = 0; i < strToFind.length(); i++) {
			char nextCharacter = strToFind.toCharArray()[i];
			String nextCharacterStr = new String("" + nextCharacter);
			// Each character becomes a two-case class, so "ab" becomes "[aA][bB]". The replacement
			// goes to replaceAll, so "$" and "\" in it are read as group references and escapes.
			toFindRegExp += "[" + nextCharacterStr.toLowerCase() + nextCharacterStr.toUpperCase() + "]";
		}
		return mainStr.replaceAll(toFindRegExp, replacement);
	}

	/**
	 * Round a double to however many places we want.
	 * 
	 * @param valToRoundOff
	 * @param places
	 * @return The rounded value.
	 */
	public static double round(double valToRoundOff, int places) {
		double multiplyBy = 1.0;
		while (places-- > 0) {
			multiplyBy *= 10.0;
		}

		// Scales by 10 to the power of places, rounds with Math.round and scales back. For
		// example, 3.14159 with 2 places gives 314.159, then 314, then 3.14. Zero or negative
		// places round to a whole number.
		return Math.round(valToRoundOff * multiplyBy) / multiplyBy;
	}

	/**
	 * Round a long to however many places we want.
	 * 
	 * @param valToRoundOff
	 * @param places
	 * @return The rounded value.
	 */
	public static double round(long valToRoundOff, int places) {
		double multiplyBy = 1.0;
		while (places-- > 0) {
			multiplyBy *= 10.0;
		}

		// A whole input is unchanged by any number of places, apart from the conversion to double.
		return Math.round(valToRoundOff * multiplyBy) / multiplyBy;
	}

	/**
	 * Writes a file with the given name and given directory path and given content
	 * 
	 * @param directoryPath
	 * @param fileName
	 * @param fileContent
	 */
	public static void writeFile(String directoryPath, String fileName, String fileContent) {
		BufferedWriter bufferedWriter;
		try {
			File folder = new File(directoryPath);
			if (!folder.exists()) {
				// folder doesn't exist
				folder.mkdirs();
			}
			// directoryPath and fileName are joined with no separator, so directoryPath must end
			// with one. "out/" + "a.txt" gives "out/a.txt", while "out" gives "outa.txt" beside
			// the folder.
			File file = new File(directoryPath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			bufferedWriter = new BufferedWriter(new FileWriter(directoryPath + fileName));
			bufferedWriter.write(fileContent);
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeat the padding string a number of times.
	 * 
	 * @param paddingString
	 * @param numTimes
	 * @return The padding string repeated numTimes.
	 */
	public static String padText(String paddingString, int numTimes) {
		String toReturn = "";
		// numTimes of zero or less returns "".
		for (int i = 0; i < numTimes; i++) {
			toReturn += paddingString;
		}
		return toReturn;
	}

	/**
	 * Pad the text with the padding string up to numTimes characters. If the text is already longer, the padding is added once.
	 * 
	 * @param paddingString
	 * @param numTimes
	 * @param text
	 * @return The padded text.
	 */
	public static String padText(String paddingString, int numTimes, String text) {
		// Pads toward numTimes characters using whole copies of paddingString, so "ab" padded with
		// "-" to 5 gives "ab---". Text of exactly numTimes gets nothing, and longer text gets one
		// copy.
		int realTimes = numTimes - text.length();
		if (realTimes < 0) {
			realTimes = 1;
		}
		for (int i = 0; i < realTimes; i++) {
			text += paddingString;
		}
		return text;
	}

	/**
	 * Clear the model holding all of the tree.
	 * 
	 * @param model
	 */
	public static void clearTree(DefaultTreeModel model) {
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
		int numNodes = rootNode.getChildCount();
		for (int i = 0; i < numNodes; i++) {
			// As with table rows, child 0 is removed numNodes times, since each removal shifts the
			// remaining children down. The root itself stays, and listeners hear of each removal.
			MutableTreeNode node = (MutableTreeNode) rootNode.getChildAt(0);
			model.removeNodeFromParent(node);
		}
	}

	/**
	 * Create a file checked for null. Returns null if path is null, avoid exception.
	 * 
	 * @param path
	 * @return The file, or null.
	 */
	public static File createFile(String path) {
		if (path == null) {
			return null;
		}
		return new File(path);
	}

	/**
	 * Does the path exist?
	 * 
	 * @param path
	 * @return True if the file or directory exists.
	 */
	public static boolean doesFileExist(String path) {
		/** File or directory exists */
		File temp = new File(path);

		return (temp.exists());
	}

	/**
	 * Copies files to a target location given a list of files.
	 * 
	 * @param files
	 * @param currentFolder
	 * @param targetFolder
	 */
	public static void copyFilesTo(String[] files, String currentFolder, String targetFolder) {
		for (String file : files) {
			// Each name is joined to currentFolder. A missing file, or a missing target folder, is
			// skipped with a debug log.
			moveFile(currentFolder + File.separator + file, targetFolder);
		}
	}

	/**
	 * Copy the file to the target path; a target folder receives the file under its own name.
	 * 
	 * @param fileName
	 * @param targetFilePath
	 */
	public static boolean moveFile(String fileName, String targetFilePath) {
		File originalFile = new File(fileName);
		File target = new File(targetFilePath);
		if (!originalFile.exists()) {
			logger.debug("Attempting to move file: " + fileName + " which does not exist.");
			return false;
		}
		if (!target.exists()) {
			logger.debug("Attempting to move a file to: " + targetFilePath + " which does not exist.");
			return false;
		}
		try {
			// An IOException from the copy is only printed and true is still returned. False means
			// only that the source or the target is missing.
			FileCopy.copy(originalFile, target.isDirectory() ? new File(target, originalFile.getName()) : target);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Copy the contents of a folder to a new location.
	 * 
	 * @param folderName
	 * @param targetFilePath
	 */
	public static boolean moveFolder(String folderName, String targetFilePath) {
		File originalFolder = new File(folderName);
		if (!originalFolder.exists()) {
			logger.debug(folderName + " does not exist.");
			return false;
		} else {
			// Only the top-level entries are handed to moveFile. targetFilePath must already
			// exist, or every entry is skipped.
			String[] fileNames = originalFolder.list();
			for (String file : fileNames) {
				moveFile(folderName + File.separator + file, targetFilePath);
			}
		}
		return true;
	}

	/**
	 * Given a path, create the folder it represents.
	 * 
	 * @param path
	 */
	public static boolean createFolder(String path) {
		File folder = new File(path);
		// mkdirs returns false if the folder already exists, so false does not always mean
		// failure.
		return folder.mkdirs();
	}

	/**
	 * Create a folder from the relative path
	 * 
	 * @param relative
	 * @param newFolder
	 */
	public static boolean createFolder(String relative, String newFolder) {
		// relative and newFolder are joined with the platform separator, and missing parents are
		// created too.
		File relativePath = new File(relative + File.separator + newFolder);
		return relativePath.mkdirs();
	}

	/**
	 * List the files with the extension in the directory.
	 * 
	 * @param fromPath
	 * @param extension
	 * @return The matching file names, or null if the path isn't a directory.
	 */
	public static ArrayList<String> listFilesOfExtension(String fromPath, String extension) {
		File folder = new File(fromPath);
		// Anything that exists and isn't a plain file is listed; a missing path gives null.
		if (folder.exists() && !folder.isFile()) {
			String[] fileNames = folder.list();
			ArrayList<String> toReturn = new ArrayList<String>();
			for (String file : fileNames) {
				// Matching is a substring test on the lower-cased name, so extension must be given
				// in lower case. ".xml" also matches "a.xml.bak".
				if (file.toLowerCase().contains(extension)) {
					toReturn.add(file);
				}
			}
			return toReturn;
		}
		return null;
	}

	/**
	 * Automatically sizes the column in the table.
	 * 
	 * @param table
	 *            The table we used.
	 * @param vColIndex
	 *            The column we're sizing.
	 * @param margin
	 *            The number added to the column size to avoid everything getting truncated.
	 */
	public static void packColumn(JTable table, int vColIndex, int margin) {
		// The column model must be a DefaultTableColumnModel, or the cast throws
		// ClassCastException.
		DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
		TableColumn col = colModel.getColumn(vColIndex);
		int width = 0;

		// Get width of column header
		TableCellRenderer renderer = col.getHeaderRenderer();
		if (renderer == null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		// The header is measured with the column's own header renderer, or with the table header's
		// default one when none is set.
		Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);
		width = comp.getPreferredSize().width;

		// Get maximum width of column data
		for (int r = 0; r < table.getRowCount(); r++) {
			renderer = table.getCellRenderer(r, vColIndex);
			comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
			// The final width is the widest of header and cells plus the margin on each side. A
			// widest of 80 and a margin of 5 give 90.
			width = Math.max(width, comp.getPreferredSize().width);
		}

		// Add margin
		width += 2 * margin;

		// Set the width
		col.setPreferredWidth(width);
	}

	/**
	 * Size the columns to fit the width.
	 * 
	 * @param table
	 * @param margin
	 */
	public static void packColumns(JTable table, int margin) {
		for (int vColIndex = 0; vColIndex < table.getColumnCount(); vColIndex++) {
			// Every column is measured against every row, so the cost grows with rows times
			// columns.
			packColumn(table, vColIndex, margin);
		}
	}

	/**
	 * Add/update the entry in the HashMap.
	 * 
	 * @param toReturn
	 * @param key
	 * @param string
	 * @return The updated map.
	 */
	public static HashMap<String, ArrayList<String>> addToHashMapStrArrList(HashMap<String, ArrayList<String>> toReturn, String key, String string) {
		// A null map is replaced by a new one, so callers must keep the returned map.
		if (toReturn == null) {
			toReturn = new HashMap<String, ArrayList<String>>();
		}
		ArrayList<String> list = null;
		if (toReturn.containsKey(key)) {
			list = toReturn.get(key);
			// Values under a key are kept unique here, while addToHashMapStrDmtn below appends
			// duplicates.
			if (!list.contains(string)) {
				list.add(string);
			}
		} else {
			list = new ArrayList<String>();
			list.add(string);
			toReturn.put(key, list);
		}
		return toReturn;
	}

	/**
	 * Add/update the entry in the HashMap.
	 * 
	 * @param toReturn
	 * @param key
	 * @param dmtn
	 * @return The updated map.
	 */
	public static HashMap<String, ArrayList<DefaultMutableTreeNode>> addToHashMapStrDmtn(HashMap<String, ArrayList<DefaultMutableTreeNode>> toReturn, String key, DefaultMutableTreeNode dmtn) {
		if (toReturn == null) {
			toReturn = new HashMap<String, ArrayList<DefaultMutableTreeNode>>();
		}
		ArrayList<DefaultMutableTreeNode> list = null;
		if (toReturn.containsKey(key)) {
			list = toReturn.get(key);
			// There is no duplicate check here, so the same node can be listed twice under one
			// key.
			list.add(dmtn);
		} else {
			list = new ArrayList<DefaultMutableTreeNode>();
			list.add(dmtn);
			toReturn.put(key, list);
		}
		return toReturn;
	}

	/**
	 * Rebuilds mainMap in place in descending value order and returns the same instance. The
	 * values must be mutually Comparable for the TreeSet. Each key is found again from its value's
	 * first position in the original value list.
	 */
	public static LinkedHashMap sortLinkedHashMap(LinkedHashMap mainMap) {
		// sort by value here.
		List mapKeys = new ArrayList(mainMap.keySet());
		List mapValues = new ArrayList(mainMap.values());
		mainMap.clear();
		TreeSet sortedSet = new TreeSet(mapValues);
		Object[] sortedArray = sortedSet.toArray();
		int size = sortedArray.length;
		// Descending sort
		for (int i = size - 1; i >= 0; i--) {
			mainMap.put(mapKeys.get(mapValues.indexOf(sortedArray[i])), sortedArray[i]);
		}

		return mainMap;
	}

	public static boolean containsIgnoreCase(ArrayList<String> input, String stringToCheck) {
		for (int i = 0; i < input.size(); i++) {
			// Compared case-insensitively through toLowerCase; a null element or a null
			// stringToCheck throws NullPointerException.
			if (input.get(i).toLowerCase().equals(stringToCheck.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static void clearTableColumn(JTable table, int col) {
		for (int i = 0; i < table.getRowCount(); i++) {
			// set the value here.
			table.setValueAt("", i, col);
		}
	}

	public static void clearTableColumnCheckBox(JTable table, String colName) {
		int col = getColumnIndexInTable(colName, table);
		for (int i = 0; i < table.getRowCount(); i++) {
			table.setValueAt(false, i, col);
		}
	}

	public static void clearTableColumnComboBox(ComponentTable table, String colName) {
		int col = getColumnIndexInTable(colName, table);
		for (int i = 0; i < table.getRowCount(); i++) {
			// Each cell gets its own new, empty combo box.
			table.addComponentToCell(i, col, new JComboBox());
		}
	}

	public static void clearTableColumn(JTable table, String colName) {
		int col = getColumnIndexInTable(colName, table);
		for (int i = 0; i < table.getRowCount(); i++) {
			// The cleared value follows the model's column class: false for Boolean, a new empty
			// JComboBox for JComboBox, and "" otherwise.
			if (table.getModel().getColumnClass(col) == Boolean.class) {
				table.setValueAt(false, i, col);
			}
			// We have a combo box column
			else if (table.getModel().getColumnClass(col) == JComboBox.class) {
				table.setValueAt(new JComboBox(), i, col);
			} else {
				table.setValueAt("", i, col);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public static int countColumnStringValue(DefaultTableModel model, int col, String lookFor) {
		int count = 0;
		int numRows = model.getRowCount();
		for (int i = 0; i < numRows; i++) {
			Object value = model.getValueAt(i, col);
			// Cells are trimmed and compared case-insensitively; null cells never count.
			if (value != null && value.toString().trim().equalsIgnoreCase(lookFor)) {
				count++;
			}
		}
		return count;
	}

	@SuppressWarnings("rawtypes")
	public static int countColumnStringValue(BasicTableModel model, int col, String lookFor) {
		int count = 0;
		int numRows = model.getRowCount();
		for (int i = 0; i < numRows; i++) {
			Object value = model.getValueAt(i, col);
			if (value != null && value.toString().trim().equalsIgnoreCase(lookFor)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Return the FinishType given the FinishOption
	 * 
	 * @param finishOption
	 * @return The FinishType holding an option with the same number, or null.
	 */
	public static FinishType getTypeFromOption(FinishOption finishOption) {
		// Returns the first type, in Registry order, that holds an option with the same number,
		// compared case-insensitively.
		for (int i = 0; i < Registry.getUniqueFinishTypes().size(); i++) {
			FinishType type = Registry.getUniqueFinishTypes().get(i);
			for (int j = 0; j < type.getOptions().size(); j++) {
				String optionNum = type.getOptions().get(j).getNumber();
				if (optionNum.equalsIgnoreCase(finishOption.getNumber())) {
					logger.debug(finishOption.getNumber() + ", " + optionNum);
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * Sort the table array indexes by doing a selection sort.
	 * 
	 * @param table
	 *            The table we're digging through.
	 * @param col
	 *            The column of the table we're sorting by.
	 * @param isAscending
	 *            Is it ascending or descending?
	 * @return An array reflecting the indexes of what the sort order is.
	 */
	public static int[] sortTable(JTable table, int col, boolean isAscending) {
		// The model is not reordered. result[k] is the model row to show at position k.
		int size = table.getModel().getRowCount();
		int[] toReturn = new int[size];
		for (int i = 0; i < toReturn.length; i++) {
			toReturn[i] = i;
		}

		// A selection sort makes n(n-1)/2 comparisons. Its swaps make it unstable, so rows with
		// equal values can change their relative order.
		for (int i = 0; i < size - 1; i++) {
			int minOrMaxIndex = i;
			for (int j = i + 1; j < size; j++) {
				if (isAscending) {
					if (compare(table, col, toReturn[j], toReturn[minOrMaxIndex]) < 0) {
						minOrMaxIndex = j;
					}
				} else {
					if (compare(table, col, toReturn[j], toReturn[minOrMaxIndex]) > 0) {
						minOrMaxIndex = j;
					}
				}
			}
			int temp = toReturn[i];
			toReturn[i] = toReturn[minOrMaxIndex];
			toReturn[minOrMaxIndex] = temp;
		}

		return toReturn;
	}

	public static int compare(JTable table, int col, int index1, int index2) {
		Object o1 = table.getValueAt(index1, col);
		Object o2 = table.getValueAt(index2, col);

		// Null values sort before everything else
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}

		Class<?> type = table.getColumnClass(col);
		// Only classes that extend Number directly, such as Integer, Double or Long, are compared
		// numerically here.
		if (type.getSuperclass() == Number.class) {
			return compare((Number) o1, (Number) o2);
		} else if (type == String.class) {
			return ((String) o1).compareTo((String) o2);
		} else if (type == Date.class) {
			return compare((Date) o1, (Date) o2);
		} else if (type == Boolean.class) {
			return compare((Boolean) o1, (Boolean) o2);
		}

		return o1.toString().compareTo(o2.toString());
	}

	public static int compare(Number o1, Number o2) {
		double n1 = o1.doubleValue();
		double n2 = o2.doubleValue();
		if (n1 < n2) {
			return -1;
		} else if (n1 > n2) {
			return 1;
		}
		return 0;
	}

	public static int compare(Date o1, Date o2) {
		long n1 = o1.getTime();
		long n2 = o2.getTime();
		if (n1 < n2) {
			return -1;
		} else if (n1 > n2) {
			return 1;
		}
		return 0;
	}

	// Convert from Boolean to boolean
	public static int compare(Boolean o1, Boolean o2) {
		boolean b1 = o1;
		boolean b2 = o2;
		if (b1 == b2) {
			return 0;
		} else if (b1) { // Define false < true
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the Vector of the value of the row that's passed in.
	 * 
	 * @param table
	 * @param rowToAdd
	 * @return The values of the row.
	 */
	public static Vector<Object> getTableRow(JTable table, int rowToAdd) {
		Vector<Object> toReturn = new Vector<Object>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Goes through getTableValue, so null cells come back as "".
			toReturn.add(getTableValue(table, rowToAdd, i));
		}
		return toReturn;
	}

	/**
	 * Return the column given a JTable and a columnName.
	 * 
	 * @param columnName
	 * @param table
	 * @return The column index, or -1 if not found.
	 */
	public static int getColumnIndexInTable(String columnName, JTable table) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Matching is case-insensitive, and the first match wins.
			if (columnName.equalsIgnoreCase(table.getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Return the column given a ComponentTable and a columnName.
	 * 
	 * @param columnName
	 * @param table
	 * @return The column index, or -1 if not found.
	 */
	public static int getColumnIndexInTable(String columnName, ComponentTable table) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (columnName.equalsIgnoreCase(table.getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}
}
