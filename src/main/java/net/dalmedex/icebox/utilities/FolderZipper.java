package net.dalmedex.icebox.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A utility class to handle zipping of folders and extracting of zip files automatically.
 */
public class FolderZipper {

	
	/**
	 * Compresses the idx, xls and sdb files of the folder into a zip file
	 * @param folderLocation location folder to compress
	 * @param targetFile the target zip file location
	 * @throws IOException if there is a problem reading or writing files
	 */
	public static void zipFolder(File folderLocation, File targetFile) throws IOException{
		// Includes matching files from every subfolder, named relative to folderLocation.
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(targetFile));
		zipFiles(folderLocation, folderLocation, zout);
		zout.flush();
		zout.close();
	}

	private static final void zipFiles(File baseDir, File currentDir,
			ZipOutputStream zout) throws IOException{
		File[] children = currentDir.listFiles();
		for (File child:children){
			if (child.isDirectory()){
				zipFiles (baseDir, child, zout);
			} else if (child.getName().matches(".*\\.[Ii][Dd][xX]$") || child.getName().matches(".*\\.[xX][lL][sS]$") ||
					child.getName().matches(".*\\.[sS][Dd][bB]$")){
				// Example: base C:\job and child C:\job\a\b.idx give the entry "a\b.idx", keeping
				// the platform separator.
				String path = child.getAbsolutePath().replace(baseDir.getAbsolutePath(), "");
				if (path.startsWith(File.separator)) path = path.substring(1);
				zout.putNextEntry(new ZipEntry(path));
				InputStream fin = new FileInputStream(child);
				try {
					copyStreams(fin, zout);
				} finally {
					fin.close();
				}
				zout.closeEntry();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links, so an entry such as "../x" is rejected. The trailing
	 * separator keeps "/data/out2" from counting as inside "/data/out".
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException{
		String base = directory.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private static final void copyStreams(InputStream in, OutputStream out) throws IOException{
		byte buffer[] = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer,0,len);
		}
	}

	/**
	 * Automatically extracts the contents of the zipped file into the directory.
	 * Sub-directories will be automatically created.
	 * @param filename the file to be decompressed
	 * @param directory the directory where the file is to be extracted to
	 * @param overwrite whether existing files are overwritten
	 */
	public static void unzip (File filename, File directory, boolean overwrite) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		ZipFile zip = new ZipFile(filename);
		try {
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			File destFile = new File(directory, entry.getName());
			if (!isInsideDirectory(directory, destFile)){
				throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
			}
			// With overwrite false, existing targets are skipped. Missing parent folders
			// are created as needed.
			if (!destFile.exists() || overwrite){
				if (entry.isDirectory()) {
					if (!destFile.exists())
						(new File(directory, entry.getName())).mkdirs();
				} else {
					if (destFile.getParentFile() != null)
						destFile.getParentFile().mkdirs();
					in = new BufferedInputStream(zip
							.getInputStream(entry));
					out = new BufferedOutputStream(
							new FileOutputStream(destFile));

					copyStreams(in,out);
					in.close();
					out.flush();
					out.close();
				}
			}
		}
		} finally {
			zip.close();
		}
	}

	/**
	 * Automatically extracts the contents of the zipped file into the directory.
	 * Sub-directories will be automatically created.
	 * This method will overwrite existing files.
	 * @param filename the file to be decompressed
	 * @param directory the directory where the file is to be extracted to
	 */
	public static void unzip (File filename, File directory) throws IOException {
		// Existing files are overwritten.
		unzip(filename, directory, true);
	}
}
