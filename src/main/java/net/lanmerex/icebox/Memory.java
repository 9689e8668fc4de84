/*
 * Rewrites the maximum-heap setting that ICEcad and ICEbox start with, in two ways per product: a
 * generated VBScript that edits the -J-Xmx argument of each existing Windows shortcut and is
 * launched through rundll32, then an in-place rewrite of the -Xmx value in known batch files in
 * the working directory. setIceMem handles CAD completely before ICEbox, and for each product the
 * script is written and launched before its batch files are edited. The class is a lazily created
 * singleton that also remembers the last applied size. It can report total physical memory through
 * the platform MXBean and read a RAM figure from ram.txt with bounded retries.
 */
package net.lanmerex.icebox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import net.lanmerex.IceApp;

import org.apache.log4j.Logger;

public class Memory
{	public static Memory ref;
	/**
	 * Private so instances only come from getMemory; sleepTime starts at 300 and grows by 100 for
	 * each failed read in retry.
	 */
	private Memory() { sleepTime = 300; }
	private static Logger logger = Logger.getLogger(Memory.class);

	/**
	 * Synchronized so two threads calling at once cannot both see ref as null and build separate
	 * instances.
	 */
	public static synchronized Memory getMemory() 
	{
		if(ref == null)
		{
			ref = new Memory();
		}
		return ref;
	}

	/**
	 * Last size handed to a shortcut script, or -1 until one has been written; it is set only
	 * after the script file is complete, so a write failure keeps the previous value.
	 */
	private long tempIceMax = -1;
	private int sleepTime; 
	/**
	 * Figure read from ram.txt by retry and divided by 1024, or -1 before any successful read.
	 */
	private long compMem = -1;
	/**
	 * Each version adds one more shortcut name per folder, e.g. "ICEbox 1.8.94.0.Lnk", so each
	 * loop below probes 18 extra paths per product.
	 */
	public String[] versionsToAttempt = {"1.8.94.0", "1.8.95.0", "1.8.96.0", "1.8.97.0", "1.8.98.0", "1.8.99.0", "1.8.100.0", "1.8.101.0", "1.8.102.0"};

	//Applies the new max heap size to the ICEcad and ICEbox shortcuts and batch files
	public void setIceMem(long tempIceMax, char par)
	{
		// Both steps receive the same size in megabytes, and CAD's script and batch files are
		// handled before ICEbox's.
		changeCadMem(tempIceMax);
		changeBoxMem(tempIceMax);
	}

	//Changes the text fields on file for IceBox
	private void changeBoxMem(long tempIceMax)
	{		
		try
		{
			File userHomeDir = IceApp.getUserHomeDir();
			File gitIceDir = new File("");

			// Relative path, so the script lands in the process working directory and is
			// overwritten on every call.
			File vbscriptFile = new File("memConfigBOX.vbs"); //Ref me
			PrintWriter memPN = new PrintWriter(new BufferedWriter(new FileWriter(vbscriptFile)));
			//Write commands to edit shortcuts here
			memPN.println("Set objShell = CreateObject(\"Shell.Application\")");
			memPN.println("");

			logger.trace("Attempting to change memory settings to " + tempIceMax + "mb in the following files:");

			//This is where you set the new value, and apply the change to the shortcuts
			//Old folder and title combinations
			writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\Ice", "ICEbox.Lnk"); 
			// Each call adds commands only if that shortcut exists right now, so missing shortcuts
			// add nothing to the script.
			writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Desktop", "ICE.Lnk");
			writeLinkVB(tempIceMax, gitIceDir, memPN, userHomeDir.getAbsolutePath(), "ICEbox.Lnk");
			writeLinkVB(tempIceMax, gitIceDir, memPN, userHomeDir.getAbsolutePath(), "Shortcut to ICEbox.Lnk");
			writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Desktop", "ICEbox.Lnk");

			//New folder and name combinations
			for(int i = 0; i < versionsToAttempt.length; i++)//Update me w new versions of ICEbox
			{
				String currentVersion = versionsToAttempt[i]; //loop through versions

				writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\Ice", "ICEbox " + currentVersion + ".Lnk");
				writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Desktop", "ICEbox " + currentVersion + ".Lnk");
			}

			// Closing flushes the buffered writer, so the script is complete on disk before it is
			// launched below.
			memPN.close();

			logger.trace("Running vbscript: " + vbscriptFile.getAbsolutePath());

			this.tempIceMax = tempIceMax;
			Runtime rt = Runtime.getRuntime();
			// exec starts the script without waiting for it, so shortcuts may still be changing
			// when the batch-file edits below run and when this method returns.
			rt.exec("rundll32 SHELL32.DLL, ShellExec_RunDLL " + vbscriptFile.getAbsolutePath());
		}
		catch(FileNotFoundException fnf)
		{
			fnf.printStackTrace();
		}
		catch(IOException io)
		{
			io.printStackTrace();
		}

		// Runs even if the script step threw, since the catch blocks only print the trace.
		changeBoxBat(tempIceMax);
	}

	/**
	 * Emits VBScript that opens the shortcut through Shell.Application and replaces its whole
	 * Arguments string with "-J-Xmx<size>m"; for example, 1024 gives -J-Xmx1024m and any other
	 * arguments are dropped. It relies on the objShell line the caller writes first.
	 */
	private void writeLinkVB(long tempIceMax, File gitDir, PrintWriter memPN, String location, String linkName)
	{
		//Want to write to the link only if exists
		if(new File(location + "\\" + linkName).exists())
		{
			String mem = "m";
			String javaOption = "-J-Xmx";
			memPN.println("Set objFolder = objShell.Namespace(\"" + location + "\")");
			memPN.println("Set objFolderItem = objFolder.ParseName(\"" + linkName + "\")");
			memPN.println("Set objShellLink = objFolderItem.GetLink");
			memPN.println("");
			
			memPN.println("objShellLink.Arguments = \"" + javaOption + tempIceMax + mem + "\"");
			memPN.println("objShellLink.Save()");
			memPN.println("");
		}		
	}

	//Changes the text fields on file for IceBox
	private void changeBoxBat(long p)
	{
		changeBat(p, "IceBox.bat");
		changeBat(p, "ICEbox_06.bat");
		changeBat(p, "ICEbox_07.bat");
	}

	//Changes the text fields on file for IceCAD
	private void changeCadBat(long p)
	{		
		changeBat(p, "IceCAD.bat");
		changeBat(p, "ICEcad_L1.bat");
		changeBat(p, "ICEcad_L2_06.bat");
		changeBat(p, "ICEcad_L2_07.bat");
	}

	/**
	 * Reads the whole batch file into memory, rewrites the first -Xmx value on each matching line,
	 * then overwrites the file; a missing file is skipped without notice.
	 */
	private void changeBat(long mem, String fname)
	{
		long tempIceMax = mem;
		String newIceMax = "" + tempIceMax;

		Vector batText = new Vector(50, 10);

		try 
		{
			File mem_file = new File(fname);

			if(mem_file.exists())
			{
				BufferedReader mem_buff = new BufferedReader(new FileReader(mem_file));
				String line = mem_buff.readLine();
				int p = 0;      //Position of the current char
				int j = 0;      //Line counting

				while(line != null)
				{
					if(line.contains("-Xmx"))
					{
						p = 0;
						// A match is any '-' whose third following character is 'x', as in "-Xmx";
						// the digits then start at p+4.
						while(p + 3 < line.length())
						{
							if(line.charAt(p) == '-' && line.charAt(p+3) == 'x')
							{
								// A three-digit old value has its 'm' at p+7. The new value is
								// spliced in only when it has 3 or 4 digits, so "-Xmx512m" with
								// 1024 becomes "-Xmx1024m", while a 5-digit value leaves the line
								// as it was.
								if(p + 7 < line.length() && line.charAt(p+7) == 'm')
								{	
									if(newIceMax.length() == 3)
									{
										String a = line.substring(0, p+4);
										String c = newIceMax;
										String b = line.substring(p+7, line.length());								

										line = a + c + b;

									}
									if(newIceMax.length() == 4)
									{
										String a = line.substring(0, p+4);
										String c = newIceMax;
										String b = line.substring(p+7, line.length());

										line = a + c + b;
									}
									// Moves p past the end so the scan stops after the first match
									// on this line.
									p = line.length() + 1;
								}
								else if(p + 8 < line.length() && line.charAt(p+8) == 'm')
								{
									// A four-digit old value ('m' at p+8) is replaced by the new
									// value whatever its length.
									String a = line.substring(0, p+4);
									String b = line.substring(p+8, line.length());

									// The whole new value replaces the old four digits, so
									// 512 stays "512".
									String c = newIceMax;

									line = a + c + b;
									p = line.length() + 1;
								}
							}
							p++;
						}
					}
					batText.add(line);
					line = mem_buff.readLine();
					j++;
				}
				mem_buff.close();

				int k = 0;
				// The file is reopened for writing only after reading has finished, which
				// truncates it; each stored line is written back with the platform line separator.
				PrintWriter mem_w = new PrintWriter(new BufferedWriter(new FileWriter(mem_file)));        
				while(k < batText.size() && batText.elementAt(k) != null)
				{
					mem_w.println(batText.elementAt(k));
					k++;
				}
				mem_w.close();
			}
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	//Changes the text fields on file for IceCAD
	private void changeCadMem(long tempIceMax)
	{		
		try
		{
			File userHomeDir = IceApp.getUserHomeDir();
			File gitIceDir = new File("");

			// This name differs from memConfigBOX.vbs, so the ICEbox script written next cannot
			// overwrite this one while it may still be running.
			File vbscriptFile = new File("memConfigCAD.vbs"); //Ref me
			PrintWriter memPN = new PrintWriter(new BufferedWriter(new FileWriter(vbscriptFile)));
			//Write commands to edit shortcuts here
			memPN.println("Set objShell = CreateObject(\"Shell.Application\")");

			logger.trace("Attempting to change memory settings to " + tempIceMax + "mb in the following files:");

			//This is where you set the new value, and apply the change to the shortcuts
			//Old folder and title combinations
			writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\Ice", "ICEcad.Lnk");
			writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Desktop", "ICEcad.Lnk");
			writeLinkVB(tempIceMax, gitIceDir, memPN, userHomeDir.getAbsolutePath(), "ICEcad.Lnk");
			writeLinkVB(tempIceMax, gitIceDir, memPN, userHomeDir.getAbsolutePath(), "Shortcut to ICEcad.Lnk");
			
			//New folder and name combinations

			for(int i = 0; i < versionsToAttempt.length; i++)//Update me w new versions of ICEcad
			{
				String currentVersion = versionsToAttempt[i]; //loop through versions

				writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\Ice", "ICEcad " + currentVersion + ".Lnk");
				writeLinkVB(tempIceMax, gitIceDir, memPN, "C:\\Documents and Settings\\All Users\\Desktop", "ICEcad " + currentVersion + ".Lnk");
			}

			memPN.close();
			logger.trace("Running vbscript: " + vbscriptFile.getAbsolutePath());

			this.tempIceMax = tempIceMax;
			Runtime rt = Runtime.getRuntime();
			rt.exec("rundll32 SHELL32.DLL, ShellExec_RunDLL " + vbscriptFile.getAbsolutePath());
		}
		catch(FileNotFoundException fnf)
		{
			fnf.printStackTrace();
		}
		catch(IOException io)
		{
			io.printStackTrace();
		}

		changeCadBat(tempIceMax);
	}

	public long getTempIceMax(){return tempIceMax;}

	public long getCompMem(){return compMem;}

	private void setSleepTime()
	{
		// Only retry calls this.
		sleepTime += 100;
	}

	/**
	 * Refuses cloning so the singleton cannot be copied.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException(); 
	}

	/**
	 * Looks up getTotalPhysicalMemorySize by reflection on the runtime class of the OS MXBean,
	 * since the standard interface does not declare it, and converts bytes to megabytes;
	 * 8589934592 bytes gives 8192. Any of the caught failures leaves the result at 0.
	 */
	public long getTotalMemory() {
		Long RAM_SIZE = 0l;
		String RAM_SIZE_METHOD = "getTotalPhysicalMemorySize";
		OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
		try {			
			Method getTotalPhysicalMemorySize = operatingSystemMXBean.getClass().getDeclaredMethod(RAM_SIZE_METHOD);
			// Allows the call even when the implementing class is not public.
			getTotalPhysicalMemorySize.setAccessible(true);
			Object _ram_size = getTotalPhysicalMemorySize.invoke(operatingSystemMXBean);
			// Parsing through toString accepts any numeric boxed result; text that is not a number
			// ends in NumberFormatException and a result of 0.
			RAM_SIZE = (new Long(_ram_size.toString())) / 1048576;
		}

		catch (NoSuchMethodException e) {
			System.out.println("Automatically Generated Exception Log(IceApp.java,311)[" + e.getClass() +"]: " +e.getMessage());
			e.printStackTrace();
		}

		catch (SecurityException e) {
			System.out.println("Automatically Generated Exception Log(IceApp.java,311)[" + e.getClass() +"]: " +e.getMessage());
			e.printStackTrace();
		}

		catch (InvocationTargetException e) {
			System.out.println("Automatically Generated Exception Log(IceApp.java,311)[" + e.getClass() +"]: " +e.getMessage());
			e.printStackTrace();
		} 

		catch (IllegalAccessException e) {
			System.out.println("Automatically Generated Exception Log(IceApp.java,311)[" + e.getClass() +"]: " +e.getMessage());
			e.printStackTrace();
		} 

		catch (NumberFormatException e) {
			System.out.println("Automatically Generated Exception Log(IceApp.java,311)[" + e.getClass() +"]: " +e.getMessage());
			e.printStackTrace();
		} 
		return RAM_SIZE;
	}

	/**
	 * Counts calls to retry over the object's whole life and is never reset, so after ten calls
	 * every later call returns -1 at once.
	 */
	private int retryCount;
	/**
	 * Waits two seconds, then reads the first line of ram.txt as a number and divides it by 1024;
	 * "8388608" yields 8192, which is stored in compMem and returned. An IOException raises
	 * sleepTime and recurses, bounded by retryCount. A line that is not a number throws
	 * NumberFormatException, which is not caught here.
	 */
	private long retry()
	{
		long returnThis = -1;
		retryCount++;
		if(retryCount > 10)
			return -1;

		try
		{
			Thread.sleep(2000);
			BufferedReader memReader = new BufferedReader(new FileReader("ram.txt"));
			String memS = memReader.readLine();
			memReader.close();

			compMem = new Long(memS);
			compMem = compMem/1024;
			returnThis = compMem;
		}
		catch(IOException ioe)
		{
			setSleepTime();
			returnThis = retry();
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
			returnThis = retry();
		}
		return returnThis;
	}
}
