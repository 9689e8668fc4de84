package net.dalmedex.icebox.ui.catalogChooser;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Tells the user which ICE programs are still running and must be closed before catalogs are
 * changed.
 */
public class ApplicationConflictPanel extends JPanel
{
	public static final String TITLE = "ICE is running";

	/** Command line parts that mark a running ICE program. */
	private static final String[] ICE_MARKERS = { "net.lanmerex.iceapp", "icebox.exe", "ice.exe" };

	public ApplicationConflictPanel(List<String> iceProcesses)
	{
		super(new BorderLayout(0, 8));
		add(new JLabel("<html>Please close the following ICE programs, then press OK:</html>"), BorderLayout.NORTH);
		JList<String> list = new JList<String>(iceProcesses.toArray(new String[0]));
		list.setVisibleRowCount(Math.min(6, Math.max(1, iceProcesses.size())));
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * The running ICE programs other than this one, as "name (pid)". Empty when there are none.
	 */
	public static List<String> getIceProcesses()
	{
		final long self = ProcessHandle.current().pid();
		final List<String> result = new ArrayList<String>();
		ProcessHandle.allProcesses().forEach(process -> {
			if (process.pid() == self)
			{
				return;
			}
			ProcessHandle.Info info = process.info();
			Optional<String> commandLine = info.commandLine();
			String text = commandLine.orElse(info.command().orElse("")).toLowerCase(Locale.ROOT);
			for (String marker : ICE_MARKERS)
			{
				if (text.contains(marker))
				{
					String command = info.command().orElse("ICE");
					String name = command.substring(Math.max(command.lastIndexOf('/'), command.lastIndexOf('\\')) + 1);
					result.add(name + " (" + process.pid() + ")");
					break;
				}
			}
		});
		return result;
	}
}
