package net.dalmedex.icebox.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.LogUtilities;
import net.dalmedex.xith.WinAvailMemory;

import org.apache.log4j.Logger;

/**
 * Periodically takes a snapshot of memory, entity count and the stack traces of all threads
 * and writes it to a runtime file. Memory information is appended only when it changes, while
 * the stack traces after it are replaced on every write, keeping only the current and the previous ones.
 */
public class ThreadWatcher implements Runnable {

	private static Logger logger = Logger.getLogger(ThreadWatcher.class);
	
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
	private static final long WAIT_TIME = 5000;
	
	public static final String ICE_FILE_MODIFIED_KEY = "Ice File Modified"; 
	public static final String LAST_SNAPSHOT_KEY = "Last Snapshot";
	public static final String LAST_ICE_FILE_KEY = "Last Ice File";
	public static final String LOG_FILE_KEY = "Log file";
	
	private final Thread thread;
	private final File file;
	
	private final long startTime;
	private final WinAvailMemory winAvailMemory;
	private final String iceLogFile;
	
	private long start;
	
	private volatile boolean stop;
	private volatile boolean stopped;

	private long maxMemory;
	private int freeMemory;
	private int allocatedMemory;
	private int entityCount;
	
	private int availVMMemory;
	private int totalVMMemory;
	
	private static final long BYTES_PER_MEGABYTE = 1048576;

	/**
	 * Class constructor
	 * @param directory The directory that will contain the output file.  
	 */
	public ThreadWatcher(File directory) {
		// The name must keep the runtime_<millis>.txt form that isRuntimeFile matches.
		file = new File(directory, "runtime_" + System.currentTimeMillis() + ".txt");
		createFile();
		// A negative start tells writeFile to begin at the file's current length on its first
		// write.
		start = -1;
		
		maxMemory = -1;
		startTime = System.currentTimeMillis();
		stop = false;
		stopped = false;
		winAvailMemory = new WinAvailMemory();
		thread = new Thread(this, "Thread Watcher");
		// As a daemon it does not keep the JVM alive after the other threads end.
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		iceLogFile = LogUtilities.getLogPath();
	}
	
	private boolean hasIceLogFile() {
		return iceLogFile != null;
	}
	
	/**
	 * Create the thread watcher output file.
	 */
	private void createFile() {
		try {
			file.createNewFile();
		} catch (IOException e) {
			logger.warn("Failed to create runtime file " + file.getAbsolutePath(), e);
		}	
	}
	
	public static boolean isRuntimeFile(File file) {
		return file.isFile() && file.getName().matches("^runtime_\\d+\\.txt");
	}
	
	/**
	 * Will write stack traces to the file at an interval until stopped or
	 * until the file is deleted.
	 */
	@Override
	public void run() {
		try {
			String previousMemoryInfo = null;
			String previousStackTrace = null;
			
			// Deleting the runtime file also ends this loop.
			while(!stop && file.exists()) {
				String timestamp = DATE_FORMAT.format(new Date());
				String memoryInfo = collectMemoryInformation(timestamp);
					
				StringBuilder temp = new StringBuilder();
				printIceFileModified(temp);
				printLastIceFile(temp);
				if(hasIceLogFile()) {
					printLogFile(temp);
				}
				takeTimeSnapshot(temp, timestamp);
				printLastMemorySnapshot(temp);
				
				// temp already holds the header lines, so the returned text is the header followed
				// by the traces. The watcher's own thread is left out.
				String stackTrace = buildStacktrace(temp, true);
				// On the first pass there is nothing previous, so the body is only the current
				// snapshot.
				String body = buildBody(stackTrace, previousMemoryInfo, previousStackTrace);
								
				writeFile(memoryInfo, body);
				
				// memoryInfo is empty when nothing changed, so the previous section may carry only
				// the separator.
				previousMemoryInfo = "\r\n\r\n\r\n"
						+ "---------- Previous Stack Trace --------------------------------------------------------------"
						+ "\r\n\r\n\r\n"
						+ memoryInfo;
				previousStackTrace = stackTrace;
				
				sleep();
			}
		} catch(IOException ioe) {
			logger.error("Error occured writing stack traces to file. " + ioe.getMessage(), ioe);
		} finally {
			// Set in finally so that stop() also returns after an IOException ends the loop.
			stopped = true;
		}
	}
	
	private String buildBody(String stackTrace, String previousMemoryInfo, String previousStackTrace) {
		String body;
		// Both are null only before the first write.
		if(previousMemoryInfo != null && previousStackTrace != null) {
			body = stackTrace + previousMemoryInfo + "\r\n\r\n" + previousStackTrace;
		} else {
			body = stackTrace;
		}
		return body;
	}
	
	/**
	 * Indicates that the thread watcher should stop and waits until it has stopped.
	 */
	public void stop() {
		// Blocks, polling every 25 ms, until run sets stopped. An interrupt is logged and the wait
		// goes on.
		stop = true;
		logger.info("Sent message for ThreadWatcher to stop.");
		while(!stopped) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				logger.debug(Thread.currentThread().getName() + " has been interrupted while waiting for ThreadWatcher to stop.");
			
			}
		}
	}

	/**
	 * Starts the thread watcher on a background daemon thread with low priority. 
	 */
	public void start() {
		thread.start();
	}
	
	/**
	 * Returns a reference to the file that is being used for output.
	 * @return The output file.
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * Write the information to the file given the current starting location informed by the
	 * global <code>start</code> variable which will be -1 if this is the first write.
	 * @param info The memory information.
	 * @param body The text written after the memory information, replacing the previous one.
	 * @throws IOException
	 */
	private void writeFile(String info, String body) throws IOException {
		
		if(this.file.exists()) {
			RandomAccessFile writer = null;
			try {
				writer = new RandomAccessFile(this.file, "rw");
				// For a newly created file this is 0. For an existing file, writing starts after
				// its old content.
				if(start < 0) {
					start = writer.length();
				}
	
				writer.seek(start);
				writer.writeBytes(info);
				// start moves past the memory info just written. Memory records therefore pile up,
				// while everything after them is rewritten on each pass.
				start = writer.getFilePointer();
				// writeBytes keeps only the low eight bits of each char.
				writer.writeBytes("\r\n\r\n");

				writer.writeBytes(body);
				long pointer = writer.getFilePointer();
				
				// Truncates whatever a longer earlier body left past the new end.
				writer.setLength(pointer);
			} finally {
				if(writer != null) {
					writer.close();
				}
			}
			
			
		} else {
			logger.warn("Thread Watcher tried to write to runtime file after it was deleted");
		}
	}
	
	private int getEntityCount() {
		// -1 means there is no current solution, and -2 means counting the entities threw.
		int count = -1;
		Solution solution = IceApp.getCurrentSolution();
		if(solution != null) {
			try {
				count = solution.getNumberOfEntities();
			} catch (Exception e) {
				count = -2;
			}
		}
		return count;
	}
	
	
	/**
	 * This will only append to the buffer of information if there are changes.
	 * @return A string with memory info, or an empty string if there are no changes to the values.
	 */
	private String collectMemoryInformation(String timestamp) {
		Runtime runtime = Runtime.getRuntime();
		StringBuilder temp = new StringBuilder();
		
		// Integer division truncates, e.g. 5,767,168 bytes / 1,048,576 = 5 MB rather than 5.5.
		int freeM = (int) (runtime.freeMemory() / BYTES_PER_MEGABYTE);
		int allocM = (int) (runtime.totalMemory() / BYTES_PER_MEGABYTE);
		int count = getEntityCount();
		
		// Both stay -1 when the native memory library is not loaded.
		int availMemoryForVm = -1;
		int totalMemoryForVm = -1;
		if(WinAvailMemory.isLibraryLoaded()) {
			availMemoryForVm = winAvailMemory.getAvailMemoryForThisProcessInMB();
			totalMemoryForVm = winAvailMemory.getTotalMemoryForThisProcessInMB();
		}
		
		// The fields start at zero, so the first pass writes a record unless every value is zero.
		if(freeM != freeMemory || allocM != allocatedMemory || count != entityCount || availVMMemory != availMemoryForVm || totalVMMemory != totalMemoryForVm) {
			freeMemory = freeM;
			allocatedMemory = allocM;
			entityCount = count;
			
			availVMMemory = availMemoryForVm;
			totalVMMemory = totalMemoryForVm;
			
			// The maximum heap is written only once, as its own line, before the first record.
			if(maxMemory < 0) {
				maxMemory = runtime.maxMemory();
				temp.append(maxMemory);
				newLine(temp);
			}
			
			// [TIMESTAMP],[FREE MEMORY],[ALLOCATED MEMORY],[ENTITIES],[AVAIL VM],[TOTAL VM]
			temp.append(timestamp).append(",").append(freeM).append(",").append(allocM).append(",").append(count).append(",").append(availMemoryForVm).append(",").append(totalMemoryForVm).append(" ");
		}
		
		return temp.toString();
	}
	
	private void printIceFileModified(StringBuilder temp) {
		boolean modified = false;
		Solution solution = IceApp.getCurrentSolution();
		if(solution != null) {
			if(solution.isIceFileModified()) {
				modified = true;
			}
		}
		temp.append(ICE_FILE_MODIFIED_KEY).append(": ").append(modified);
		newLine(temp);
	}

	private void printLastIceFile(StringBuilder temp) {
		Solution solution = IceApp.getCurrentSolution();
		if(solution != null) {
			String file = solution.getAbsoluteIceFileName();
			temp.append(LAST_ICE_FILE_KEY).append(": ").append(file);
			newLine(temp);
		}
	}
	
	private void printLogFile(StringBuilder temp) {
		temp.append(LOG_FILE_KEY).append(": ").append(iceLogFile);
		newLine(temp);
	}
	
	/**
	 * Reads the file up to the first log file line to find the path to the log file used when the run stalled.  
	 * See <code>printLogFile(StringBuilder)</code> for the logfile line format.
	 * @param file
	 * @return The log file.
	 */
	public static File getLogFile(File file) {
		File logFile = null;
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
	        // Stops at the first "Log file" line. The result is null if there is none, or if
	        // nothing follows its colon.
	        String str = in.readLine();
	        while(str != null) {
	        	if(str.startsWith(LOG_FILE_KEY)) {
	        		// The key contains no colon, so the first colon is the separator, and any
	        		// colons later in the path are kept.
	        		int index = str.indexOf(":");
	        		if(index != -1 && str.length() > (index + 1)) {
	        			logFile = new File(str.substring(index + 1).trim());
	        		}
	        		break;
	        	}
	        	str = in.readLine();
	        }
	    } catch (IOException e) {
	    	logger.error("Failed to parse log file from runtime file " + file.getAbsolutePath() + ". " + e.getMessage(), e);
	    } finally {
	    	if(in != null) {
	    		FileUtilities.close(in);
	    	}
	    }
		
		return logFile;
	}
	
	private void takeTimeSnapshot(StringBuilder temp, String timestamp) {
		// Format: "Last Snapshot: HH:mm:ss - <seconds since construction>s - <epoch millis>".
		temp.append(LAST_SNAPSHOT_KEY).append(": ").append(timestamp).append(" - ").append((System.currentTimeMillis() - startTime) / 1000).append("s - ").append(System.currentTimeMillis());
		newLine(temp);
	}
	
	private void printLastMemorySnapshot(StringBuilder temp) {
		temp.append("Last memory snapshot: ")
			.append("Free: ").append(freeMemory).append("mb")
			.append("  Allocated: ").append(allocatedMemory).append("mb")
			.append("  Entities: ").append(entityCount)
			.append(" Avail VM: ").append(availVMMemory).append("mb")
			.append(" Total VM: ").append(totalVMMemory).append("mb");
		newLine(temp);
		newLine(temp);
	}
	
	/**
	 * Appends to temp and returns all of temp, including anything it already held. With
	 * ignoreCurrent, the calling thread is skipped.
	 */
	public static String buildStacktrace(StringBuilder temp, boolean ignoreCurrent) {

		// dump a stack trace of all the threads running in the JVM
		for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread t = entry.getKey();
			if(!(ignoreCurrent && t.equals(Thread.currentThread()))) {
				addLine(temp, "Thread: ", t.getName());
				for(StackTraceElement ste : entry.getValue()) {
					// A line number of 0 or below, as for native frames, is shown as Unknown.
					String lineNum = (ste.getLineNumber() > 0) ? Integer.toString(ste.getLineNumber()) : "Unknown";
					String fileName = (ste.getFileName() != null) ? ste.getFileName() : "Unknown";
					addLine(temp, "at ", ste.getClassName(), ".", ste.getMethodName(), "(", fileName, ":", lineNum, ")"); 
				}
				newLine(temp);
			}
		}
		
		return temp.toString();
	}

	
	private static final void addLine(StringBuilder temp, String...strings) {
		for(String s : strings) {
			temp.append(s);
		}
		newLine(temp);
	}
	private static final void newLine(StringBuilder temp) {
		temp.append("\r\n");
	}
	
	/**
	 * Will sleep for the global <code>WAIT_TIME</code> time unless a stop command was received.
	 */
	private void sleep() {
		try {
			long interval = 100;
			long elapsed = 0;
			// Sleeps in 100 ms steps, so a stop request is noticed within about 100 ms instead of
			// after the full 5 s.
			while(!stop && elapsed < WAIT_TIME) {
				Thread.sleep(interval);
				elapsed += interval;
			}
		} catch(InterruptedException ie) {
			// An interrupt only cuts this wait short, and the loop writes again if not stopped.
			logger.debug(Thread.currentThread().getName() + " has been interrupted.");
		}
	}
	
}
