/*
 * Runs ImportIceLibraryCommand over a one-entry zip against a proxied library whose storage
 * manager returns a fixed item for any file and whose merge manager collects what it is given. The
 * test expects exactly one merged item and a true result from doAction.
 */
package com.dalmedex.icebox.icecore.libraries.system.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryMergeManager;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * An export file of a library imported through the command: its item reaches the library's merge,
 * and the command tells the merge's success to the command queue.
 */
public class ImportIceLibraryCommandTest {

	@Test
	public void anImportThatMergesReportsSuccess() throws Exception {
		List<IceLibraryItemShell> merged = new ArrayList<IceLibraryItemShell>();
		IceLibraryItemShell item = (IceLibraryItemShell) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IceLibraryItemShell.class }, (proxy, method, args) -> null);
		IceLibraryMergeManager mergeManager = merged::addAll;
		// A one-slot array because the library proxy must return the storage manager, which is
		// built from the library afterwards; the proxy reads the slot at call time.
		IceLibraryStorageManager[] storageManager = new IceLibraryStorageManager[1];
		IceLibrary library = (IceLibrary) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IceLibrary.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getLibraryID":
					case "getDescription":
						return "Finishes";
					case "getInternalStorageManager":
						return storageManager[0];
					case "getMergeManager":
						return mergeManager;
					default:
						// Every other library method returns null.
						return null;
					}
				});
		// Writing items does nothing and loadItem ignores the file, so the zip entry's content
		// does not matter here.
		storageManager[0] = new IceLibraryStorageManager(library, destination -> new ArrayList<IceLibraryItemShell>()) {
			@Override
			protected void writeItemInternal(IceLibraryItemShell shell, ZipOutputStream zipOutputStream) {
			}

			@Override
			public IceLibraryItemShell loadItem(File file) {
				return item;
			}
		};
		File exportFile = File.createTempFile("finishes", ".zip");
		exportFile.deleteOnExit();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(exportFile))) {
			// The entry sits under the storage manager's own library directory path with the .ili
			// ending, where the import is expected to find it.
			zos.putNextEntry(new ZipEntry(storageManager[0].getLibraryDirectoryZipPath() + "Oak.ili"));
			zos.write(new byte[] { 1 });
			zos.closeEntry();
		}

		boolean result = new ImportIceLibraryCommand(null, library, exportFile, null).doAction();
		assertEquals(1, merged.size());
		assertTrue("the import merged its item but reported failure", result);
	}
}
