package Quality.Palette;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.dalmedex.test.framework.fail.FailTestCase;

/**
 * Base for the palette tests. Each test gets its own new temp folder, deleted again in tearDown.
 */
public abstract class PaletteTest extends FailTestCase {
	// STATIC_DATA
	// path information for test temp folders
	protected static final File TEMP_FOLDER = new File(System.getProperty("java.io.tmpdir"));
	// root folder where tests will be run from
	protected File testFolder;
	
	/**
	 * Performs the setup for a single test. Will create temp folders
	 * to support the test.
	 * @throws Exception don't catch any exceptions.
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		
		// find a unique temp folder name
		int i = 0;
		// Suffixes are tried from 0 upward until one is free. If _0 and _1 are left from earlier
		// runs, _2 is used. Every subclass shares this prefix.
		testFolder = new File(TEMP_FOLDER, "ISFStampBrokerTest_" + i);
		while (testFolder.exists()) {
			testFolder = new File(TEMP_FOLDER, "ISFStampBrokerTest_" + (++i));
		}
		
		// create the temp folder for the test
		testFolder.mkdir();
	}
	
	/**
	 * Performs the cleanup for a single test. This will clean
	 * up the temp folder created to support the test.
	 * @throws Exception don't catch any exceptions.
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		// The test folder is deleted after super.tearDown returns.
		super.tearDown();
		
		// delete the test folder
		deleteFolder(testFolder);
	}
	
	/**
	 * Copies a file to a specified destination
	 * @param dest where to copy the file too.
	 * @param file what file needs to be copied
	 * @throws IOException if there is any problem copying the file to the new location
	 */
	protected void copyFile(File dest, File file) throws IOException {
		int bytesRead = 0;
		// read/write buffer
		byte[] buffer = new byte[1024];
		
		// open streams
		InputStream in = new FileInputStream(file);
		// The copy keeps the source file's name inside dest, and an existing file of that name is
		// overwritten.
		OutputStream out = new FileOutputStream(new File(dest, file.getName()));
		
		// move the bytes across
		while ((bytesRead = in.read(buffer)) > 0) {
			// Only bytesRead bytes are written, because the last chunk is usually shorter than the
			// buffer. The loop ends when read returns -1.
			out.write(buffer, 0, bytesRead);
		}
		
		// close streams
		in.close();
		out.close();
	}
	
	/**
	 * Creates a folder by the specified name in a given path. The parent
	 * path must already exist.
	 * @param folder the folder to be created
	 * @return the folder that was created (passed in as a parameter)
	 */
	protected File createFolder(File folder) {
		// mkdir creates a single level only, so the parent must already exist. Its result is not
		// checked.
		folder.mkdir();
		
		return folder;
	}
	
	/**
	 * Deletes a folder in the test tree.
	 * @param folder the root of the folder that is to be deleted.
	 */
	protected void deleteFolder(File folder) {
		// A path that no longer exists is left alone.
		File[] files;
		
		// check to see if the folder still exists
		if (folder.exists()) {
			// if this is a file just delete it
			if (folder.isFile()) {
				folder.delete();
			}
			else {
				// if the folder has a children then those need to
				// go first.... kill the kiddies
				files = folder.listFiles();
				// Children go first because File.delete does not remove a directory that still has
				// contents.
				for (int i = 0; i < files.length; i++) {
					deleteFolder(files[i]);
				}
				
				// grandma goes next
				folder.delete();
			}
		}
	}
}
