/*
 * Caches each file's existence and readability as a bit mask so repeated checks skip the
 * filesystem; results stay fixed until clearCache is called.
 */
package net.dalmedex.icebox.utilities;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileCache {
	public enum FileAttributeBit {
		EXISTS_BIT, CAN_READ_BIT;
		
		public int getBit() {
			// EXISTS_BIT gives 1 and CAN_READ_BIT gives 2, so a readable file caches 3, an
			// unreadable one 1 and a missing one 0.
			return 1 << this.ordinal();
		}
	}
	
	private Map<File, Integer> cache = new HashMap<File, Integer>();
	
	private synchronized Integer getFileAttributes(File file) {
		Integer errorMask = null;
		
		// A null file is neither looked up nor cached; exists and canRead treat the null result as
		// false.
		if (file != null) {
			errorMask = cache.get(file);
			
			if (errorMask == null) {
				if (file.exists()) {
					int eMask = 0;
					
					if (file.canRead())
						eMask = FileAttributeBit.EXISTS_BIT.getBit() | FileAttributeBit.CAN_READ_BIT.getBit();
					else
						eMask = FileAttributeBit.EXISTS_BIT.getBit();
					
					errorMask = new Integer(eMask);
				}
				else
					errorMask = new Integer(0);
				
				cache.put(file, errorMask);
			}
		}
		
		return errorMask;
	}
	
	public boolean exists(File file) {		
		Integer mask = getFileAttributes(file);
				
		if (mask == null)
			return false;
		
		return (mask & FileAttributeBit.EXISTS_BIT.getBit()) != 0;
	}
	
	public boolean canRead(File file) {		
		Integer mask = getFileAttributes(file);
		
		if (mask == null)
			return false;
		
		return (mask & FileAttributeBit.CAN_READ_BIT.getBit()) != 0;
	}
	
	public synchronized void clearCache() {
		cache.clear();
	}
}
