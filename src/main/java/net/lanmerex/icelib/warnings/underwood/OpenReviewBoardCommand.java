/*
 * Launches an external review board program as a separate Java process or, if a process started
 * earlier is still alive, publishes a CMD_TO_FRONT message to it instead. The running process is
 * stored in ReviewBoardUtilities, so every instance of this command shares it. doAction builds the
 * command line with populateArgs, sends the child's output and errors to log files under the
 * user's home, and stores the started process.
 */
package net.lanmerex.icelib.warnings.underwood;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.warnings.underwood.service.ReviewBoardUtilities;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.ReviewBoardButtonAdapter;

import org.apache.log4j.Logger;

/**
 * Run the review board external process with necessary args
 * 
 */
public class OpenReviewBoardCommand extends Command
{
	private static final Logger logger = Logger.getLogger(OpenReviewBoardCommand.class);
	private String iceVer = System.getProperty("ice.version");
	/**
	 * Passed to the child as its fifth argument; it stays 0 unless the two-argument constructor
	 * sets it.
	 */
	private int tabIndex = 0;
	/**
	 * A relative path, and no working directory is set on the builder, so the child resolves it
	 * against the working directory it inherits from this process.
	 */
	public static final String REVIEW_BOARD_PATH = "resources/reviewboard/ice-review.jar";

	public OpenReviewBoardCommand(Solution parentSolution)
	{
		super(parentSolution, true);
	}

	public OpenReviewBoardCommand(Solution parentSolution, int tab)
	{
		super(parentSolution, true);
		this.tabIndex = tab;
	}

	@Override
	protected boolean doAction() throws CommandException
	{
		// Recorded before either branch, so bringing the board to the front and a fresh launch are
		// counted alike.
		ProfileBroker.getProfileBroker().add("reviewBoardOpened", true);

		Process reviewBoardProcess = ReviewBoardUtilities.reviewBoardProcess();

		if (reviewBoardProcess != null && reviewBoardProcess.isAlive())
		{
			// If it is already open, bring it to the front by telling it to do so.
			MessageData data = new MessageData();

			ReviewBoardUtilities.getServer().publish("CMD_TO_FRONT", data);
			// False means an existing process was reused and nothing new was started.
			return false;
		}
		else
		{
			ProcessBuilder builder;
			try
			{
				builder = new ProcessBuilder(populateArgs());

				String logFilePath = System.getProperty("user.home") + "/.ice/" + iceVer //$NON-NLS-1$ //$NON-NLS-2$
						+ "/log/review-board.log"; //$NON-NLS-1$

				// Redirecting to a File overwrites it, so each launch replaces the previous log.
				builder.redirectOutput(new File(logFilePath));

				String errorLogFilePath = System.getProperty("user.home") + "/.ice/" + iceVer + "/log/review-board-errors.log"; //$NON-NLS-1$ //$NON-NLS-2$
				builder.redirectError(new File(errorLogFilePath));

				// Storing the process lets the next call's isAlive check find it.
				ReviewBoardUtilities.setReviewBoardProcess(builder.start());
			}
			catch (IOException e)
			{
				logger.error(e);
				JOptionPane.showMessageDialog(null, e);
			}

		}

		// Also reached when starting failed, because the catch only logs the IOException and shows
		// it in a dialog.
		return true;
	}

	private List<String> populateArgs() throws IOException
	{
		List<String> args = new ArrayList<String>();

		// Uses the java executable of the running JVM; getCanonicalPath can throw IOException,
		// which reaches doAction's catch.
		args.add(new File(System.getProperty("java.home"), "bin/java.exe").getCanonicalPath());
		args.add("-jar");
		args.add(REVIEW_BOARD_PATH);
		args.add(System.getProperty("ice.version"));
		args.add(tabIndex + "");

		List<Map<String, String>> emailButtonSpecs = new ArrayList<Map<String, String>>();
		List<Map<String, String>> helpButtonSpecs = new ArrayList<Map<String, String>>();

		// Each adapter adds one email map and one help map in the same pass, so index i in both
		// lists belongs to the same adapter.
		for (ReviewBoardButtonAdapter adapter : PluginManager.getReviewBoardCustomizer().getButtonAdapters())
		{
			emailButtonSpecs.add(adapter.populateEmailButtonSpecs());
			helpButtonSpecs.add(adapter.populateHelpButtonSpecs());
		}

		// Each list becomes one string argument, so these are always the last two arguments.
		args.add(ReviewBoardUtilities.serialize(emailButtonSpecs));
		args.add(ReviewBoardUtilities.serialize(helpButtonSpecs));

		return args;
	}

}
