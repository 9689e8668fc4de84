/*
 * Sends collected profiling data to a server when the profile broker says a report is due, or
 * whenever `forceReport` is set. Before sending, it adds the domain of the configured email
 * address, the dealer name, and the idle and command times in whole seconds.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.text.DecimalFormat;

import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.Solution;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.profile.ProfileTimer;

public class ProfileReportCommand extends Command
{
	private boolean forceReport;
	
	public ProfileReportCommand(Solution solution) {
		super(solution, true);
	}
	
	public ProfileReportCommand(Solution solution, boolean forceReport) {
		this(solution);
		this.forceReport = forceReport;
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
	 */
	public boolean doAction()
	{
		boolean didReport = false;
		ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
		
		//check to see if we should do the report
		if(profileBroker.needsToReport() || forceReport == true)
		{
			//add in the extra properties
			profileBroker.add("userDomain", IceBoxConfiguration.getEmail().replaceAll(".*@", ""));
			profileBroker.add("dealerName", solution.getDealerName());
			
			//update the times
			final ProfileTimer profileTimer = ProfileTimer.getInstance();
			final long startTime = profileTimer.getStartTime();
			final long timeInCommands = profileTimer.getTimeInCommands();
			final long currentTime = System.currentTimeMillis();
			
			// Idle time is the time since the timer started minus the time spent in commands. For
			// example, start 0, now 600000 and commands 150000 give 450000 ms. Integer division
			// turns that into "450seconds".
			final long timeIdle = (currentTime - startTime - timeInCommands);
			
			profileBroker.add("iceIdleTime", new DecimalFormat("#").format(timeIdle/1000) + "seconds");
			profileBroker.add("iceCommandTime", new DecimalFormat("#").format(timeInCommands/1000) + "seconds");
			
			LogReporter.sendProfileToServer(profileBroker, null, false);
			
			didReport = true;
		}
		return didReport;
	}
}
