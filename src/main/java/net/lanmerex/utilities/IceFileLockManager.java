/*
 * Keeps a per-process advisory lock on the open ICE file by writing a hidden sibling lock file
 * that records who holds it and holding shared OS locks on both files. lock and unlock keep the
 * locks and lockFiles maps in step, keyed by the locked file. isLocked, isLockedByMe and
 * isLockedByAnotherUser read those maps and the owner recorded in the lock file. Event handlers
 * registered through init drop the lock when a save or file switch starts and take it again when
 * it completes, and release the current file on shutdown.
 */
package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.events.messages.FileChangedMessage;
import com.dalmedex.icebox.icecore.events.messages.FileSavedAsMessage;
import com.dalmedex.icebox.icecore.events.messages.FileSavedMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.pubsub.IceSubscriber;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class IceFileLockManager {
	private static IceFileLockManager instance;
	/**
	 * Random per-instance id written into each lock file, so a lock file written by another
	 * process or an earlier run never matches this instance.
	 */
	private String uuid;
	/**
	 * OS locks keyed by both the locked file and its lock file; isLocked treats the mere presence
	 * of a key as held, even when tryLock returned null.
	 */
	private Map<File, FileLock> locks = new HashMap<File, FileLock>();
	/**
	 * Maps each locked file to its lock file, which unlock needs in order to find the second entry
	 * in locks.
	 */
	private Map<File, File> lockFiles = new HashMap<File, File>();
	
	public static IceFileLockManager getInstance() {
		if (instance == null) {
			instance = new IceFileLockManager();
		}
		return instance;
	}
	
	/**
	 * Registers the handlers only when no instance exists yet; if getInstance ran first, this call
	 * does nothing, so init must be the first access for the handlers to be subscribed.
	 */
	public static void init() {
		if (instance == null) {
			instance = getInstance();
			instance.setupEventHandlers();
		}
	}
	
	private IceFileLockManager() {
		this.uuid = UUID.randomUUID().toString();
	}
	
	private void setupEventHandlers() {
		IceBoxEventBroadcaster.get().subscribe("ICE File Save Started", new SaveStartedHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE File Save As Started", new SaveAsStartedHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE File Save Completed", new SaveCompletedHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE File Save As Completed", new SaveAsCompletedHandler());
		// The open and new events share one handler type, which checks the event name itself.
		IceBoxEventBroadcaster.get().subscribe("ICE File Open Started", new CheckinOnFileChangedHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE File New Started", new CheckinOnFileChangedHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE Closing", new CheckinOnShutdownFileHandler());
	}
	
	/**
	 * Creates the hidden lock file next to the given file, takes OS locks on
	 * both files and stores them in the locks map.
	 * 
	 * @param file The {@link File} instance that you are locking
	 */
	public void lock(File file) {
		// The lock file and its owner info are written before the OS locks are taken; if taking a
		// lock throws, the error is only printed and the maps get no entry, though the lock file
		// stays on disk.
		try {
			File lockFile = createLockFile(file);
			FileLock lock = createOSLock(file);
			FileLock lockFileLock = createOSLock(lockFile);
			locks.put(file, lock);
			locks.put(lockFile, lockFileLock);
			lockFiles.put(file, lockFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the file with mode "r" or "rw" from its current permissions and asks for a shared lock
	 * over the whole range; tryLock returns null instead of blocking if another program holds a
	 * conflicting lock. The channel stays open because closing it would release the lock, and
	 * unlock closes it later.
	 */
	private FileLock createOSLock(File file) throws FileNotFoundException, IOException {
		StringBuilder builder = new StringBuilder();
		if (file.canRead()) {
			builder.append("r");
		}
		if (file.canWrite()) {
			builder.append("w");
		}
		
		return (new RandomAccessFile(file, builder.toString()))
				.getChannel().tryLock(0L, Long.MAX_VALUE, true);
	}
	
	public void unlock(File file) {
		try {
			// The lock file must be taken first, since its path is the key of its own entry in
			// locks.
			File lockFile = lockFiles.remove(file);
			FileLock lock = locks.remove(file);
			// If the file was never locked, lockFile is null and this removes nothing, as HashMap
			// accepts a null key.
			FileLock lockFileLock = locks.remove(lockFile);
			if (lock != null) {
				lock.release();
				lock.channel().close();
			}
			if (lockFileLock != null) {
				lockFileLock.release();
				lockFileLock.channel().close();
			}
			if (lockFile != null) {
				// The lock file is deleted only after its channel is closed, because a file still
				// held open may refuse deletion, and isLocked relies on exactly that refusal.
				lockFile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the lock file or reuses an existing one, marks it for deletion at JVM exit and
	 * hidden, then overwrites it with the owner info as XML; failures are printed and the File is
	 * returned anyway.
	 */
	private File createLockFile(File file) {
		File lockFile = getLockFile(file);
		FileOutputStream stream = null;
		try {
			lockFile.createNewFile();
			lockFile.deleteOnExit();
			setFileHiddenAttribute(lockFile);
			stream = FileUtils.openOutputStream(lockFile);
			createLockingInfo().toProperties().storeToXML(stream, "ICE file locking info");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return lockFile;
	}

	private void setFileHiddenAttribute(File file) {
		try {
			// Uses the Windows attrib command; the process is started but not waited for, and
			// where the command is missing exec throws an IOException that is only printed.
			Runtime.getRuntime().exec("attrib +H \"" + file.getPath() + "\"");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private File getLockFile(File file) {
		File parentFile = file.getParentFile();
		// For example C:\work\model.ice maps to C:\work\.model.ice.lock.
		return new File(parentFile, "." + file.getName() + ".lock");
	}
	
	private FileLockInfo createLockingInfo() {
		return new FileLockInfo(uuid, IceBoxConfiguration.getName(), 
				IceBoxConfiguration.getCompany(), IceBoxConfiguration.getEmail());
	}
	
	/**
	 * Reads the owner info back from the lock file; if it is missing or unreadable, the error is
	 * printed and every field of the result is null.
	 */
	public FileLockInfo getLockingInfoForFile(File file) {
		Properties properties = new Properties();
		File lockFile = getLockFile(file);
		FileInputStream stream = null;
		try {
			stream = FileUtils.openInputStream(lockFile);
			properties.loadFromXML(stream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return new FileLockInfo(
				properties.getProperty("id"), 
				properties.getProperty("name"), 
				properties.getProperty("company"), 
				properties.getProperty("email"));
	}
	
	/**
	 * This method will check to see if the given file is locked.
	 * If a lock file exists, this will check if the lock is currently
	 * held or if it's a stale lock, and a stale lock file is cleaned up.
	 */
	public boolean isLocked(File file) {
		// first check to see if a lock was already obtained for the current process
		if (locks.containsKey(file)) {
			return true;
		}
		
		File lockFile = getLockFile(file);
		if (lockFile.exists()) {
			// Deleting the lock file is the test: if no other process holds it, the delete
			// succeeds, removes the stale file and returns false; a failed delete means it is
			// still in use.
			boolean isLocked = !lockFile.delete();
			setFileHiddenAttribute(lockFile);
			return isLocked;
		}
		
		return false;
	}
	
	/**
	 * Compares the recorded owner with this instance field by field; a missing entry reads as
	 * null, which never equals, so the file counts as another user's.
	 */
	public boolean isLockedByAnotherUser(File file) {
		boolean isLocked = isLocked(file);
		if (isLocked) {
			FileLockInfo lockingInfo = getLockingInfoForFile(file);
			FileLockInfo myInfo = createLockingInfo();
			isLocked = isLocked
					&& (!myInfo.getId().equals(lockingInfo.getId())
							|| !myInfo.getName().equals(lockingInfo.getName())
							|| !myInfo.getCompany().equals(lockingInfo.getCompany())
							|| !myInfo.getEmail().equals(lockingInfo.getEmail()));
		}
		return isLocked;
	}
	
	/**
	 * True only when id, name, company and email all match, and the per-process uuid limits that
	 * to lock files written by this process.
	 */
	public boolean isLockedByMe(File file) {
		boolean result = isLocked(file);
		if (result) {
			FileLockInfo lockingInfo = getLockingInfoForFile(file);
			FileLockInfo myInfo = createLockingInfo();
			result = result
					&& (myInfo.getId().equals(lockingInfo.getId())
							&& myInfo.getName().equals(lockingInfo.getName())
							&& myInfo.getCompany().equals(lockingInfo.getCompany())
							&& myInfo.getEmail().equals(lockingInfo.getEmail()));
		}
		return result;
	}
	
	/**
	 * Owner record stored in a lock file under the same four keys that getLockingInfoForFile reads
	 * back.
	 */
	public final class FileLockInfo {
		private String id;
		private String name;
		private String company;
		private String email;
		
		public FileLockInfo(String id, String name, String company, String email) {
			this.id = id;
			this.name = name;
			this.company = company;
			this.email = email;
		}

		public final String getId() {
			return id;
		}
		
		public final String getName() {
			return name;
		}
		
		public final String getCompany() {
			return company;
		}
		
		public final String getEmail() {
			return email;
		}
		
		/**
		 * Properties.setProperty throws NullPointerException on a null value, so all four fields
		 * must be non-null before a lock file can be written.
		 */
		private Properties toProperties() {
			Properties properties = new Properties();
			properties.setProperty("id", id);
			properties.setProperty("name", name);
			properties.setProperty("company", company);
			properties.setProperty("email", email);
			return properties;
		}
	}
	
	/**
	 * Returns null when the current solution has no path or name, so the save handlers' equals
	 * checks fail and nothing is locked or unlocked.
	 */
	private File getCurrentFile() {
		File file = null;
		Solution currentSolution = IceBoxApp.getCurrentSolution();
		String iceFilePath = currentSolution.getIceFilePath();
		String iceFileName = currentSolution.getIceFileName();
		if (iceFilePath != null && !iceFilePath.isEmpty() 
				&& iceFileName != null && !iceFileName.isEmpty()) {
			file = new File(iceFilePath, iceFileName);
		}
		return file;
	}
	
	private class SaveStartedHandler implements IceSubscriber {

		@Override
		public void receive(String event, Object message) {
			// Only the current file, and only a lock owned by this process, is released when a
			// save starts; SaveCompletedHandler locks it again when the save ends.
			if (event.equals("ICE File Save Started")) {
				File file = ((FileSavedMessage)message).getFile();
				if (file != null && file.equals(getCurrentFile())) {
					if (isLockedByMe(file)) {
						unlock(file);
					}
				}
			}
		}
		
	};
	
	private class SaveCompletedHandler implements IceSubscriber {

		@Override
		public void receive(String event, Object message) {
			if (event.equals("ICE File Save Completed")) {
				File file = ((FileSavedMessage)message).getFile();
				// Relocks only the current file, and only when this process does not already own
				// its lock file.
				if (file != null && !isLockedByMe(file)) {
					if (file.equals(getCurrentFile())) {
						lock(file);
					}
				}
			}
		}
		
	};
	
	private class SaveAsStartedHandler implements IceSubscriber {

		@Override
		public void receive(String event, Object message) {
			if (event.equals("ICE File Save As Started")) {
				FileSavedAsMessage fileSavedAsMessage = ((FileSavedAsMessage)message);
				File oldFile = fileSavedAsMessage.getOldFile();
				File newFile = fileSavedAsMessage.getNewFile();
				
				// When Save As targets the same file, old equals new, so this check is skipped and
				// the second one releases it once.
				if (oldFile != null && !oldFile.equals(newFile)
						&& isLockedByMe(oldFile)) {
					unlock(oldFile);
				}
				
				if (newFile != null && isLockedByMe(newFile)) {
					unlock(newFile);
				}
			}
		}
		
	};
	
	private class SaveAsCompletedHandler implements IceSubscriber {

		@Override
		public void receive(String event, Object message) {
			if (event.equals("ICE File Save As Completed")) {
				FileSavedAsMessage fileSavedAsMessage = ((FileSavedAsMessage)message);
				File oldFile = fileSavedAsMessage.getOldFile();
				File newFile = fileSavedAsMessage.getNewFile();
				
				if (oldFile != null && !oldFile.equals(newFile) && isLockedByMe(oldFile)) {
					unlock(oldFile);
				}
				
				// Locks newFile whenever this process does not own its lock, including when
				// another process holds it.
				if (!isLockedByMe(newFile)) {
					lock(newFile);
				}
			}
		}
		
	};
	
	private class CheckinOnFileChangedHandler implements IceSubscriber {
		@Override
		public void receive(String event, Object message) {
			// Releases this process's lock on the file being left, then locks the new file only
			// when no lock file is in use and it is writable, so read-only files open without a
			// lock.
			if (event.equals("ICE File Open Started")
					|| event.equals("ICE File New Started")) {
				FileChangedMessage fileChangedMessage = ((FileChangedMessage)message);
				File oldFile = fileChangedMessage.getOldFile();
				if (oldFile != null && isLockedByMe(oldFile)) {
					unlock(oldFile);
				}
				
				File newFile = fileChangedMessage.getNewFile();
				if (newFile != null && !isLocked(newFile) 
						&& !isLockedByMe(newFile) && newFile.canWrite()) {
					lock(newFile);
				}
			}
		}
	}
	
	private class CheckinOnShutdownFileHandler implements IceSubscriber {
		@Override
		public void receive(String event, Object message) {
			if (event.equals("ICE Closing")) {
				File file = null;
				Solution currentSolution = IceBoxApp.getCurrentSolution();
				// Repeats the lookup of getCurrentFile; lock files still present at exit were also
				// marked for deletion by createLockFile.
				if (currentSolution.getIceFilePath() != null && !currentSolution.getIceFilePath().isEmpty() 
						&& currentSolution.getIceFileName() != null && !currentSolution.getIceFileName().isEmpty()) {
					file = new File(currentSolution.getIceFilePath(), currentSolution.getIceFileName());
				}
				
				if (file != null && isLockedByMe(file)) {
					unlock(file);
				}
			}
		}
	}
}
