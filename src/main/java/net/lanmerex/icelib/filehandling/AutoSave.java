package net.lanmerex.icelib.filehandling;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Background thread that saves the open solution to a backup file at the chosen interval. It
 * listens to command module state so a save never starts while a command is executing.
 */
public class AutoSave extends Thread implements CommandModuleStateListener, CommandInterator
{
	private static Logger logger = Logger.getLogger(AutoSave.class);
	
	private int duration;
	private boolean active;
	private Solution solution;
	
	private static final String backUpFileName = "iceTempBackUp.tmp";
	public static final String autoSaveDirName= FileUtilities.getUserRegistrationDirectory() + "IceBackUps";
	private final String autoSaveFileName = autoSaveDirName + "/reverted.bak";
	
	private final String options[] =
	{
		"Never",
		"1 min",
		"5 min",
		"10 min",
		"30 min",
		"1 hour",
	};
	
	private boolean commandRunning = false;
	
	private static String latestAutoSavePath;
	
	private static AutoSave autoSave = null;
	
	private Document doc;
	
	private AutoSave()
	{						
		active = false;
		setName("Autosave");
	}
	
	private AutoSave(Solution solutionParam)
	{
		this();
		
		solution = solutionParam;
		CommandModule.getInstance(getSolution()).addComandModuleStateListener(this);
	}

	/**
	 * A Thread can be started only once, so an inactive instance is replaced by a new one for the
	 * same solution. The old listener is removed first so only one instance tracks command state.
	 */
	public static AutoSave getInstance() 
	{
		if(autoSave == null)
			autoSave = new AutoSave();
		else if(!autoSave.isActive())
		{
			CommandModule.getInstance(autoSave.getSolution()).removeCommandModuleStateListener(autoSave);
			autoSave = new AutoSave(autoSave.getSolution());
		}
		return autoSave;
	}
	
	/**
	 * The listener is added even when the duration is 0 ("Never"). In that case the thread is left
	 * unstarted and inactive.
	 */
	public void startAutoSave(Solution solutionParam)
	{
		CommandModule.getInstance(solutionParam).addComandModuleStateListener(this);
		
		this.solution = solutionParam;
		
		if(duration == 0)
		{	
			active = false;
			return;
		}
		
		active = true;
		
		// The isAlive check avoids calling start() a second time, which throws
		// IllegalThreadStateException.
		if(!isAlive())
			start();
	}
						
	public void setDuration(String name, boolean options)
	{
		duration = getDuration(name);
		
		if(duration == 0)
			active = false;
		else
		{
			active = true;
			// The thread starts only once a solution is known, because saveBackUp has nothing to
			// save without one.
			if(!this.isAlive() && solution != null)
				start();
		}
	}
	
	public String[] getOptions() { return options; }
	
	/**
	 * Converts an option label to minutes. Any label not in options gives 10, the same as "10
	 * min".
	 */
	private int getDuration(String name)
	{
		if(name.equals(options[0]))
			return 0;
		if(name.equals(options[1]))
			return 1;
		if(name.equals(options[2]))
			return 5;
		if(name.equals(options[3]))
			return 10;
		if(name.equals(options[4]))
			return 30;
		if(name.equals(options[5]))
			return 60;
		name = options[3];
		return 10;
	}

	/**
	 * Runs and overwrites the thread's default run method.  Does not allow autosave to save the file while any command is being executed;
	 * it checks again every 5 seconds until the command has finished.
	 */
	public void run()
	{
		// The interval is counted in one-minute sleeps, so clearing active is noticed within a
		// minute. For example, "30 min" is 30 sleeps of 60000 ms.
		while(active)
		{
			int i = 0;
			while(active && i < duration)
			{
				sleepFor(60000);
				i++;
			}
			if(active)
			{
				try
				{	
						// The thread polls every 5 seconds while a command runs. The save itself
						// is queued on ICEEventQueue rather than run on this thread.
						while(commandRunning)
							sleepFor(5000);	
					ICEEventQueue.scheduleEvent(new IceQueueExecutable("AutoSave")
					{
						@Override
						public void executeTask()
						{
							saveBackUp();		
						}
					});	
					
				}
				catch(Exception ex)
				{
					System.out.println("Automatically Generated Exception Log(AutoSave.java,180)[" + ex.getClass() + "]: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
	}
	
	/** Sleep for the given number of milliseconds.
	 * @param time Sleep time in milliseconds
	 */
	private void sleepFor(long time)
	{
		try 
		{
			Thread.sleep(time);
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Saves the current solution to a temporary file and then moves it to the autosave backup file.
	 */
	private void saveBackUp()
	{
		if(solution == null)
		{
			System.err.println("Solution null! Can't autosave!");
			return;
		}
		// The id is restored at the end, so the save command cannot leave it changed.
		String solutionIdBeforeAutoSaving = solution.getId();
		// Check to see if the solution is read-only for whatever reason. If so, don't save it.
		File icefile = null; // if the current solution file path is null or unknown, the icefile will be null.
		if(solution.getIceFilePath()!= null && !solution.getIceFilePath().isEmpty()
				&& solution.getIceFileName()!= null && !solution.getIceFileName().isEmpty())
		{
			icefile = new File(solution.getIceFilePath(), solution.getIceFileName());
		}
		// Only a solution that already has a file on disk can be skipped here. A solution with no
		// path or name is always backed up.
		if(icefile != null && (
				// If it is an actual, realized file on the drive...
				// It also means the file the solution was loaded from, or saved to. So if we
				// can't write to that, we'll just bail.
				!icefile.canWrite() // If we don't have permission to write to the file (e.g. version file dir) shortcut out
				|| IceFileLockManager.getInstance().isLockedByAnotherUser(icefile) // Shortcut out if some
																					// other user is using this file.
				|| solution.isReadOnlySession() // Last but not least, if the load had a read-only session, definitely don't autosave.
				))
		{
			return;
		}

		logger.trace("Autosaving Backup of current work: " + autoSaveFileName);
		File autoSaveFile = new File(autoSaveDirName);
		if(!autoSaveFile.exists())
			autoSaveFile.mkdirs();
		// The save goes to a temp file, which is renamed over reverted.bak only if the save
		// succeeds. A failed save therefore leaves the previous backup in place.
		File temp = new File(autoSaveDirName + "/" + backUpFileName);
		if(temp.exists())
			temp.delete();
		// The save command is pointed at the temp file, so the path, name and modified flag are
		// captured here and put back afterwards. This keeps the solution tied to the user's own
		// file.
		boolean fileModified = solution.isIceFileModified();
		String path = solution.getIceFilePath();
		String name = solution.getIceFileName();
		boolean didAutoSaveTempSave = (CommandModule.getInstance(solution).executeSaveCommand(this, null, temp, false, false, true, "Autosaving Backup...", false, true, true));
		solution.setIceFilePath(path);
		solution.setIceFileName(name);
		solution.setIceFileModified(fileModified);
		if (didAutoSaveTempSave)
		{
			File autoSaveBackUpFile = new File(autoSaveFileName);
		
			if(autoSaveBackUpFile.exists())
				autoSaveBackUpFile.delete();
		    temp.renameTo(autoSaveBackUpFile);

			// See if we should also make a time-based backup.
			try
			{
				IceBooleanProperty timeStampProp = ((IceBooleanProperty)UserConfigurationProperties.getInstance().getIceProperty("AutoSave_Time-Stamp_Backups"));
				if(timeStampProp.getValue())
				{
					createTimeStampBackupFile(autoSaveBackUpFile);
				}
			}
			catch(Exception ex)
			{
				System.out.println("Automatically Generated Exception Log(AutoSave.java,275)[" + ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
				IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), "Error creating time stamp backup!");
			}
		}
		solution.setId(solutionIdBeforeAutoSaving);
	}
	/**
	 * Copies the backup into one folder per day, named with the date and time down to the second.
	 */
	private void createTimeStampBackupFile(File autoSaveBackUpFile)
	{
		// Date formats for the backup directory and the backup file name
		Calendar calNow = Calendar.getInstance();
		SimpleDateFormat formatterForDirName = new SimpleDateFormat ("yyyy-MM-dd");
		SimpleDateFormat formatterForFileName = new SimpleDateFormat ("yyyy-MM-dd-HHmmss");

		// First, see if the dated directory exists.
		String timeStampBackupDirPath = autoSaveDirName + "/" + formatterForDirName.format(calNow.getTime());
		File autoSaveBackUpDateDir = new File(timeStampBackupDirPath);
		if(!autoSaveBackUpDateDir.exists())
			autoSaveBackUpDateDir.mkdirs();

		// Name of the solution file used in the backup name
		String timeStampBackupFileName = solution.getIceFileName();
		if(timeStampBackupFileName == null)
		{
			timeStampBackupFileName="Unnamed";
		}
		
		// The time-stamped backup file will look like:
		//  <autoSaveDirName>/yyyy-MM-dd/(Autosaved)<filename>--yyyy-MM-dd-HHmmss.bak
		String fullTimeStampBackupFileName = timeStampBackupDirPath + "/(Autosaved)" + timeStampBackupFileName + "--" + formatterForFileName.format(calNow.getTime()) + ".bak";
		logger.trace("Creating Time-stamp backup: " + fullTimeStampBackupFileName);
		
		// Set the path of the backup so others can import it later
		latestAutoSavePath = new File(fullTimeStampBackupFileName).getAbsolutePath();
		
		if(!IceFileUtilities.copyFile(autoSaveBackUpFile, new File(fullTimeStampBackupFileName)))
		{	
			IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), "Error creating time stamp backup: " + fullTimeStampBackupFileName);
		}
	}

	public void deleteAutoSaveFile()
	{
		File autoSaveLatestBackUpFile = new File(autoSaveFileName);
		if(autoSaveLatestBackUpFile.exists())
			autoSaveLatestBackUpFile.delete();
	}
	
	public File getAutoSaveFile()
	{
		return new File(autoSaveFileName);
	}
	
	public boolean isActive() { return active; }

	@Override
	public void commandModuleStateChanged(CommandModuleStateEvent moduleEvent) 
	{
		// state 1: a command is being executed
		commandRunning = moduleEvent.state == 1;
	}

	@Override
	public void preCommand(Command command) throws Exception 
	{}

	@Override
	public void postCommand(Command command, boolean commandWasExecuted)
			throws Exception 
	{}

	@Override
	public Solution getSolution() { return solution; }

	public static String getLatestAutoSavePath(){
		return latestAutoSavePath;
	}
}
