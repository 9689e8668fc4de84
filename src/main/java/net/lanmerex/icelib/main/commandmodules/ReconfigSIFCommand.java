/*
 * Compares two SIF part lists and writes three SIF files into an ice_reconfigure folder next to
 * the first file. The files hold parts not used, parts reused, and parts that must be ordered.
 * `doAction` parses both files into `SIFPart` lists and runs `compare`, which fills the three
 * result lists. It then runs `output`, which writes them and shows a message. The result lists are
 * created once per instance and only added to, so each run of the same command adds to what
 * earlier runs left in them.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

public class ReconfigSIFCommand extends Command
{
	/**
	 * One option value taken from an ON= line.
	 */
	class SIFOption
	{
		String ON;
	}
	/**
	 * One part: its PN= value, its QT= quantity, its options in file order, and the raw lines that
	 * followed it in the file.
	 */
	class SIFPart implements Comparable<SIFPart>, Cloneable
	{
		String PN;
		ArrayList<SIFOption> options;
		
		int QT;
		StringBuffer leadOut;
		
		public SIFPart()
		{
			options = new ArrayList<SIFOption>();
			leadOut = new StringBuffer();
		}
		public SIFPart(final String PN, final int QT, final ArrayList<SIFOption> options, final StringBuffer leadOut)
		{
			this.PN = PN;
			this.QT = QT;
			this.options = options;
			this.leadOut = new StringBuffer();
		}
		/**
		 * Writes PN and QT with CRLF line ends, followed by the saved lead-out text. That text
		 * already holds the part's ON= lines and any other lines, so the part is written back in
		 * SIF form.
		 */
		public String toString()
		{
			StringBuffer output = new StringBuffer();
			for(SIFOption option : options)
			{
				output.append(option.toString());
			}
			return "PN="+PN + "\r\n" +"QT="+QT+"\r\n"+leadOut.toString();
		}
		/*
		 * (non-Javadoc)
		 * @return
		 *   0 if completely match
		 *   1 if matches PNs only
		 * 	-1 if no match
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(SIFPart target)
		{
			if(PN.equals(target.PN))
			{
				if(options.size() == target.options.size())
				{
					for(int i = 0; i< options.size() ; i++)
					{
						if(!options.get(i).ON.equals(target.options.get(i).ON))
						{
							return 1;
						}
					}
					return 0;
				}
				return 1;
			}
			return -1;
		}
		/**
		 * Only the fields are copied; `options` and `leadOut` are the same objects as in the
		 * original. `compare` changes only QT on a clone.
		 */
		public SIFPart clone()
		{
			SIFPart newPart = new SIFPart();
			newPart.PN = PN;
			newPart.options = options;
			newPart.QT = QT;
			newPart.leadOut = leadOut;
			return newPart;
		}
	}
	private ArrayList<SIFPart> parts1;
	private ArrayList<SIFPart> parts2;
	private File sifFile1;
	private File sifFile2;
	
	private ArrayList<SIFPart> partsNotUsed = new ArrayList<SIFPart>();
	private ArrayList<SIFPart> partsReUsed = new ArrayList<SIFPart>();
	private ArrayList<SIFPart> partsToOrder = new ArrayList<SIFPart>();
	public ReconfigSIFCommand(CommandInterator hander, final File sifFile1, final File sifFile2)
	{
		super(hander, true);
		this.sifFile1 = sifFile1;
		this.sifFile2 = sifFile2;
	}
	protected boolean doAction()
	{
		parts1 = parseSIFFile(sifFile1);
		parts2 = parseSIFFile(sifFile2);
		compare();
		output();
		return true;
	}
	private void output()
	{
		try{
			// Removing the file name from the absolute path leaves the parent folder with its
			// trailing separator. For example, /a/b/x.sif gives /a/b/, and the new folder becomes
			// /a/b/ice_reconfigure.
			String outputFilePath = sifFile1.getAbsolutePath().replace(sifFile1.getName(), "").trim();
			System.out.println(outputFilePath);
			File outputFolder = new File(outputFilePath+"ice_reconfigure");
			outputFolder.mkdir();
			
			File notUsed = new File(outputFolder.getAbsolutePath()+"/not used.sif");
			File reUsed = new File(outputFolder.getAbsolutePath()+"/reused.sif");
			File toOrder = new File(outputFolder.getAbsolutePath()+"/need to order.sif");
			
			PrintWriter notUsedWriter = new PrintWriter(notUsed);
			for(SIFPart notusedPart : partsNotUsed)
			{
				notUsedWriter.print(notusedPart);
			}
			notUsedWriter.close();
			
			PrintWriter reUsedWriter = new PrintWriter(reUsed);
			for(SIFPart reusedPart : partsReUsed)
			{
				reUsedWriter.print(reusedPart);
			}
			reUsedWriter.close();
			
			PrintWriter toOrderWriter = new PrintWriter(toOrder);
			for(SIFPart toOrderPart : partsToOrder)
			{
				toOrderWriter.print(toOrderPart);
			}
			toOrderWriter.close();
			
			IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),"Reconfigure finished. Files output to:\n"+outputFolder.getAbsolutePath(),"Ice Reconfigure", IceOptionPane.INFORMATION_MESSAGE);
		}catch(FileNotFoundException e)
		{
			// If a writer cannot be opened, the message goes to stderr and no dialog is shown.
			System.err.println("File not found: "+e.getMessage());
		}
	}
	/**
	 * Checks each part of the first list against every part of the second. For an exact match the
	 * quantities decide the result. With QT 5 against 8, the first is reused and a clone of the
	 * second with QT 3 is ordered. With 8 against 5, the second is reused and a clone of the first
	 * with QT 3 goes to not used. Only equal quantities stop the inner scan.
	 */
	private void compare()
	{
		for(SIFPart compare1 : parts1)
		{
			boolean noMatch = true;
			for(SIFPart compare2 : parts2)
			{
				int match = compare1.compareTo(compare2);
				if(match == 0)
				{
					noMatch = false;
					
					//two packs are all the same, now compare qty
					if(compare1.QT < compare2.QT)
					{
						partsReUsed.add(compare1);
						//readjust compare2 and add it to parts to order
						SIFPart partToOrder = compare2.clone();
						partToOrder.QT = compare2.QT - compare1.QT;
						partsToOrder.add(partToOrder);
					}else if(compare1.QT > compare2.QT)
					{
						partsReUsed.add(compare2);
						//readjust compare1 and add it to not used
						SIFPart notUsed = compare1.clone();
						notUsed.QT = compare1.QT - compare2.QT;
						partsNotUsed.add(notUsed);
					}else
					{
						partsReUsed.add(compare2);
						break;
					}
				}else if(match == 1)
				{
					// Same PN but different options: the second part is ordered unless the first
					// list or the order list already holds an exact match for it.
					if(!arrayContains(parts1,compare2) && !arrayContains(partsToOrder,compare2))
					{
						partsToOrder.add(compare2);
					}
				}else
				{
					// Same check as the PN-only case: the second part is ordered only if neither
					// the first list nor the order list has an exact match for it.
					boolean bMatch = false;
					for(SIFPart noMatchCompare : parts1)
					{
						if(noMatchCompare.compareTo(compare2) == 0)
						{
							bMatch = true;
							break;
						}
					}
					if(!bMatch)
					{
						for(SIFPart noMatchhCompare : partsToOrder)
						{
							if(noMatchhCompare.compareTo(compare2) == 0)
							{
								bMatch = true;
								break;
							}
						}
					}
					if(!bMatch) partsToOrder.add(compare2);
				}
			}
			
			// A first-list part with no exact match anywhere in the second list is not used at
			// all.
			if(noMatch)
			{
				partsNotUsed.add(compare1);
			}
		}
	}
	/**
	 * Splits the file on "\n" and groups lines under the last PN= line. The trim on each value
	 * also strips a trailing CR. Lines before the first PN= are dropped. A QT= value that is not
	 * an integer makes `parseInt` throw.
	 */
	private ArrayList<SIFPart> parseSIFFile(final File sifFile1)
	{
		ArrayList<SIFPart> sifParts1 = new ArrayList<SIFPart>();
		String file1String = IceFileUtilities.getFileContent(sifFile1);
		
		// Each "ON=..." is turned into "ON=~" before the lines are split, and that form is what
		// gets stored and written back.
		file1String = file1String.replaceAll("ON=\\.\\.\\.", "ON=~");
		String[] file1Split = file1String.split("\n");
		SIFPart currentSifPart = null;
		SIFOption currentOption = null;
		for(int i = 0 ; i < file1Split.length; i++)
		{
			String line = file1Split[i];
			if(line.startsWith("PN="))
			{
				//this is a new part
				currentSifPart = new SIFPart();
				currentSifPart.PN = line.replaceAll("PN=", "").trim();
				sifParts1.add(currentSifPart);
			}else if(line.startsWith("QT="))
			{
				if(currentSifPart == null)
				{
					System.err.println("ERROR: QT: "+ line.replaceAll("QT=", "").trim()+" defined before part!");
				}else
				{
					currentSifPart.QT = Integer.parseInt(line.replaceAll("QT=", "").trim());
				}
			}else if(line.startsWith("ON="))
			{
				if(currentSifPart == null)
				{
					System.err.println("ERROR: ON: "+ line.replaceAll("ON=", "").trim()+" defined before part!");
				}else
				{
					if(currentOption == null)
					{
						currentOption = new SIFOption();
					}
					// ON= lines are kept in the lead-out text as well, so that `toString` writes
					// them back.
					currentSifPart.leadOut.append(line).append("\n");
					
					currentOption.ON = line.replaceAll("ON=", "").trim();
					currentSifPart.options.add(currentOption);
					currentOption = null;
				}
			}else
			{
				if(currentSifPart != null)
				{
					currentSifPart.leadOut.append(line).append("\n");
				}
			}
			
		}
		return sifParts1;
	}
	
	/**
	 * True only when some part in the list matches the target exactly, PN and all options.
	 */
	private boolean arrayContains(ArrayList<SIFPart> one, SIFPart target)
	{
		for(SIFPart part : one)
		{
			if(part.compareTo(target)==0)
			{
				return true;
			}
		}
		return false;
	}
}
