/*
 * Builds and shows modal message dialogs for catalog and plug-in problems and for general errors
 * with expandable problem/solution rows. The catalog methods fill in fixed HTML text, an image or
 * list, and a button option, then pass them to the component-based showErrorMessage. That method
 * lays out the dialog, blocks on the modal setVisible call, and returns the Result picked in
 * createButtonPanel. ResultContainer carries that choice from the button listener back to the
 * waiting caller. The issue-based showErrorMessage stacks its own rows and uses each Issue's
 * problem and solution text.
 */
package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxConstants;

import org.apache.log4j.Logger;

public class IceMessageWindowFactory
{
	private static Logger logger = Logger.getLogger(IceMessageWindowFactory.class);

	// default spacing
	private static final Insets DEFAULT_SPACING = new Insets(3, 3, 3, 3);
	
	// no SAT catalog error messages
	private static final String CATALOG_DOWNLOAD_URL = "https://downloads.portal.example/download";
	private static final String CATALOG_ERROR_TITLE = "Catalog Not Installed";
	/**
	 * HTML is needed because this string is shown in a JEditorPane whose hyperlink listener opens
	 * the anchor's target.
	 */
	private static final String CATALOG_SAT_ERROR_HEADER = "<html>LANMEREX Power Catalog not installed: this file contains LANMEREX Power<br>electrical components and cannot be opened.<br><br>Download the LANMEREX Power Catalog from <a href='" + CATALOG_DOWNLOAD_URL + "'>myICE</a><br></html>";
	/**
	 * Resolved against the working directory through getAbsolutePath, so the image is found only
	 * when the process starts where resources/images is reachable.
	 */
	private static final File CATALOG_SAT_ICON = new File("resources/images/sat_catalog_location.jpg");
	private static final String CATALOG_SAT_ERROR_FOOTER = "<html>You can continue to work with ICE files that do not contain<br>LANMEREX Power components.</html>";
	
	// no ICEcycle plug-in error messages
	private static final String PLUG_IN_ERROR_TITLE = "Plug-in Not Installed";
	private static final String CATALOG_ICECYCLE_ERROR_HEADER = "<html>ICEcycle plug-in not installed: this file contains stock<br>and cannot be opened.<br><br>Download the ICEcycle plug-in from <a href='" + CATALOG_DOWNLOAD_URL + "'>myICE</a><br></html>";
	private static final File CATALOG_ICECYCLE_ICON = new File("resources/images/icecycle_catalog_location.png");
	private static final String CATALOG_ICECYCLE_ERROR_FOOTER = "<html>You can continue to work with ICE files that do not<br>contain stock.</html>";
	
	// missing catalogs warning messages
	private static final String CATALOG_WARNING_1 = "<b>Items from these catalogs will be removed from the file when saved.</b>";
	private static final String CATALOG_WARNING_2 = "You must install the missing catalogs for the file to be displayed accurately.";
	private static final String CATALOG_WATNING_3 = "For assistance with installing catalogs, contact helpdesk@support-team.example<br>or telephone " + IceApp.ICE_SUPPORT_PHONE + ".";
	private static final String CATALOG_WARNING_4 = "To continue opening this file, click Continue.<br><br>Click Cancel to open a different file or start a new file.";
	/**
	 * Joins the four sentences with blank HTML lines; a JLabel renders it as HTML because it
	 * starts with the html tag.
	 */
	private static final String CATALOG_WARNING_FOOTER = "<html>" + CATALOG_WARNING_1 + "<br><br>" + CATALOG_WARNING_2 + "<br><br>" + CATALOG_WATNING_3 + "<br><br>" + CATALOG_WARNING_4 + "</html>";
	private static final String CATALOG_WARNING_TITLE = "Catalog(s) Not Installed";
	private static final String CATALOG_WARNING_HEADER = "<html><b>This file contains items from catalogs that are not installed.</b><br><br>Missing catalogs:</html>";

	/**
	 * Private constructor: only the static methods are meant to be used.
	 */
	private IceMessageWindowFactory()
	{
	}

	/**
	 * Creates the shared dialog base; callers may override the close operation, as the
	 * component-based showErrorMessage does.
	 */
	private static final JDialog createDialog(Window owner, String title, boolean modal)
	{
		final IceDialog dialog = new IceDialog(owner);
		dialog.setTitle(title);
		dialog.setModal(modal);
		dialog.setBackground(Color.white);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setIconImage(IceBoxConstants.ICEBOX_IMAGE);
		
		return dialog;
	}

	/**
	 * Lays out one button per Result in the option's group; a click records that Result and hides
	 * the owner, which ends the owner's modal setVisible call.
	 */
	private static final JPanel createButtonPanel(final Window owner, final ResultContainer resultContainer, Option option)
	{
		JPanel out = new JPanel(new GridBagLayout());
		out.setOpaque(false);
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		// A gridx of -1 is GridBagConstraints.RELATIVE, so each button goes just right of the
		// previous one on row 0.
		gc.gridx = -1;
		
		for (final Result result : option.getGroup())
		{
			JButton button = new JButton(result.getName());
			button.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					resultContainer.setResult(result);
					owner.setVisible(false);
				}
			});
			
			out.add(button, gc);
		}
		
		return out;
	}

	/**
	 * Shows a fixed error with a single OK button; the returned Result is ignored because OK is
	 * the only outcome.
	 */
	public static final void showMissingSATCatalogError(Window window)
	{
		JLabel picture = new JLabel(new ImageIcon(CATALOG_SAT_ICON.getAbsolutePath()));
		
		showErrorMessage(window, UIManager.getIcon("OptionPane.errorIcon"), CATALOG_ERROR_TITLE, CATALOG_SAT_ERROR_HEADER, picture, CATALOG_SAT_ERROR_FOOTER, Option.OK);
	}

	public static final void showMissingICEcycleCatalogError(Window window)
	{
		JLabel picture = new JLabel(new ImageIcon(CATALOG_ICECYCLE_ICON.getAbsolutePath()));
		
		showErrorMessage(window, UIManager.getIcon("OptionPane.errorIcon"), PLUG_IN_ERROR_TITLE, CATALOG_ICECYCLE_ERROR_HEADER, picture, CATALOG_ICECYCLE_ERROR_FOOTER, Option.OK);
	}

	/**
	 * Each catalog name is followed by a newline, so an empty list gives an empty text area.
	 * Returns CONTINUE only when Continue is clicked; otherwise the CONTINUE_CANCEL default,
	 * CANCEL, comes back.
	 */
	public static final Result showMissingCatalogWarning(Window window, List<String> missingCatalogNames)
	{
		StringBuilder sb = new StringBuilder();
		
		for (String catalogName : missingCatalogNames)
		{
			sb.append(catalogName);
			sb.append('\n');
		}
		JTextArea area = new JTextArea(sb.toString());
		JScrollPane scrollPane = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// Fixed preferred size keeps a long list from stretching the dialog; the always-on
		// vertical scrollbar handles overflow.
		scrollPane.setPreferredSize(new Dimension(300, 100));
		
		// Continue / Cancel
		return showErrorMessage(window, UIManager.getIcon("OptionPane.warningIcon"), CATALOG_WARNING_TITLE, CATALOG_WARNING_HEADER, scrollPane, CATALOG_WARNING_FOOTER, Option.CONTINUE_CANCEL);
	}

	/**
	 * Blocks until a button hides the modal dialog, then returns the chosen Result, or
	 * buttonList's default if the dialog was hidden another way.
	 */
	public static final Result showErrorMessage(Window window, Icon picture, String title, String header, Component errorMessagePane, String footerPane, Option buttonList)
	{
		final JDialog dialog = createDialog(window, title, true);
		// Overrides the dispose-on-close set by createDialog so the title-bar close does nothing
		// and the user must answer through a button.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		final Container cp = dialog.getContentPane();
		cp.setBackground(Color.white);
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		// picture
		gc.gridx = 0;
		// One constraints object is reused for every cell, so each later cell inherits these
		// insets and the NORTHWEST anchor unless changed.
		gc.insets = DEFAULT_SPACING;
		gc.gridy = 0;
		// The picture spans rows 0 to 2 in column 0, beside header, pane and footer.
		gc.gridheight = 3;
		gc.anchor = GridBagConstraints.NORTHWEST;
		cp.add(new JLabel(picture), gc);
		
		// header text
		gc.gridheight = 1;
		gc.gridx = 1;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		final JEditorPane text = new JEditorPane("text/html", header);
		text.setEditable(false);
		text.setOpaque(false);
		text.setBackground(Color.white);
		text.addHyperlinkListener(new HyperlinkListener()
		{
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				// Only clicks open the link; hover enter and exit events also arrive here and are
				// ignored.
				if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType()))
				{
					try
					{
						// Failures are logged rather than thrown so a bad link does not break the
						// dialog.
						WindowUtilities.openLink(e.getURL().toURI());
					}
					catch (URISyntaxException e1)
					{
						logger.warn("Invalid URL in message window. " + e1.getMessage());
					}
					catch (IOException e1)
					{
						logger.debug("Failed to open link in message window. " + e1.getMessage());
					}
				}
			}
		});
		cp.add(text, gc);
		// The row is advanced after adding, so the next component lands on row 1.
		gc.gridy = 1;
		
		// error message pane
		gc.fill = GridBagConstraints.BOTH;
		// Only the middle pane gets vertical weight, so resizing the dialog grows it and not
		// header or footer.
		gc.weighty = 1;
		cp.add(errorMessagePane, gc);
		gc.gridy = 2;
		
		// footer text
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weighty = 0;
		final JLabel footer = new JLabel(footerPane);
		cp.add(footer, gc);
		
		// buttons
		final ResultContainer resultContainer = new ResultContainer(buttonList.getDefault());
		// The result holder starts at the option's default so a result exists even if no button is
		// pressed.
		final JPanel buttonPanel = createButtonPanel(dialog, resultContainer, buttonList);
		// Spans both columns on row 3; gridx must be reset to 0 since it was left at 1.
		gc.gridwidth = 2;
		gc.gridy = 3;
		gc.gridx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.CENTER;
		cp.add(buttonPanel, gc);
		
		dialog.pack();
		// Modal, so this call returns only after a button listener hides the dialog.
		dialog.setVisible(true);
		
		return resultContainer.getResult();
	}

	/**
	 * Convenience for building Issue arguments to the issue-based showErrorMessage.
	 */
	public static final Issue getIssue(String problem, String solution)
	{
		return new Issue(problem, solution);
	}
	
	/**
	 * Each component uses gridx 0 and gridy RELATIVE, so rows stack top to bottom in the order
	 * added. A null scrollText skips the text area; no issues skip the solutions section. Returns
	 * nothing once OK hides the dialog.
	 */
	public static final void showErrorMessage(Window window, String dlgTitle, String header, String scrollText, Issue... issues)
	{
		final JDialog dialog = createDialog(window, dlgTitle, true);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		// header text
		JLabel headerText = new JLabel(header);
		headerText.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// An ipady of 5 adds five pixels to the header label's height.
		panel.add(headerText, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, DEFAULT_SPACING, 0, 5));

		// scrollpane of the error message
		if (scrollText != null)
		{
			JTextArea area = new JTextArea(scrollText);
			area.setEditable(false);
			area.setBackground(Color.white);
			JScrollPane scrollPane = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setPreferredSize(new Dimension(300, 200));
			panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, DEFAULT_SPACING, 0, 0));
		}
		
		// solutions pane
		if (issues.length > 0)
		{
			// solutions label
			JLabel solutionsText = new JLabel("Possible solutions");
			solutionsText.setFont(new Font("SansSerif", Font.PLAIN, 12));
			solutionsText.setPreferredSize(new Dimension(450, 20));
			panel.add(solutionsText, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(DEFAULT_SPACING.top, DEFAULT_SPACING.left, 0, DEFAULT_SPACING.right), 0, 0));
			
			// instructions text
			JLabel instructionsText = new JLabel("Click on the '+' beside the issue to see possible solutions.");
			instructionsText.setFont(new Font("SansSerif", Font.PLAIN, 10));
			panel.add(instructionsText, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, DEFAULT_SPACING.left, DEFAULT_SPACING.bottom, DEFAULT_SPACING.right), 0, 0));
			
			// Each issue gets a row with a toggle button and problem label, plus a hidden solution
			// area beneath the label in column 1.
			for (final Issue issue : issues)
			{
				// button w/ problem beside it
				JPanel buttonAndProblem = new JPanel(new GridBagLayout());
				buttonAndProblem.setOpaque(false);
				
				final JButton button = new JButton("+");
				button.setBorderPainted(false);
				button.setFont(new Font("Monospaced", Font.BOLD, 15));
				button.setMargin(new Insets(0, 0, 0, 0));
				buttonAndProblem.add(button, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

				final JLabel problem = new JLabel(issue.getProblem());
				problem.setOpaque(false);
				buttonAndProblem.add(problem, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

				// solution text
				final TextArea solution = new TextArea(issue.getSolution(), 4, 100, TextArea.SCROLLBARS_VERTICAL_ONLY);
				solution.setEditable(false);
				solution.setVisible(false);
				solution.setBackground(Color.white);
				buttonAndProblem.add(solution, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, DEFAULT_SPACING, 0, 0));

				// add the listener after the visible property is set
				button.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// The button's text is the only expanded/collapsed state: "+" means
						// hidden.
						if (button.getText().equals("+"))
						{
							button.setText("-");
							
							Dimension dlgSize = dialog.getSize();
							// Grows the dialog by the solution's preferred height plus top and
							// bottom spacing; for a preferred height of 70 that is 70 + 3 + 3 = 76
							// pixels.
							dlgSize.height += solution.getPreferredSize().height + DEFAULT_SPACING.top + DEFAULT_SPACING.bottom;
							dialog.setSize(dlgSize);

							solution.setVisible(true);
						}
						else
						{
							button.setText("+");
							
							Dimension dlgSize = dialog.getSize();
							// Subtracts the same amount as expanding, so a toggle pair restores
							// the original height while the preferred height stays unchanged.
							dlgSize.height -= solution.getPreferredSize().height + DEFAULT_SPACING.top + DEFAULT_SPACING.bottom;
							dialog.setSize(dlgSize);
							
							solution.setVisible(false);
						}
					}
				});

				panel.add(buttonAndProblem, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
		}
		
		// button
		JButton button = new JButton(Result.OK.getName());
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Hiding ends the modal setVisible call below and returns control to the caller.
				dialog.setVisible(false);
			}
		});
		panel.add(button, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, DEFAULT_SPACING, 0, 0));
		
		// Replaces the content pane instead of adding to it, unlike the component-based variant.
		dialog.setContentPane(panel);
		dialog.pack();
		
		dialog.setVisible(true);
	}

	/**
	 * A mutable holder is needed because the anonymous listener can only capture final locals; it
	 * writes here and the caller reads after the modal call returns.
	 */
	private static final class ResultContainer
	{
		private Result result;
		
		public ResultContainer(Result def)
		{
			result = def;
		}
		
		public Result getResult()
		{
			return result;
		}
		
		public void setResult(Result result)
		{
			this.result = result;
		}
	}
	
	/**
	 * Immutable pair of problem text, shown as a label, and solution text, shown in the expandable
	 * area.
	 */
	public static final class Issue
	{
		private final String problem;
		private final String solution;
		
		public Issue(String problem, String solution)
		{
			this.problem = problem;
			this.solution = solution;
		}

		public String getProblem()
		{
			return problem;
		}

		public String getSolution()
		{
			return solution;
		}
	}
	
	public static enum Option
	{
		/**
		 * The first argument is the default Result; the rest are the buttons, in display order.
		 */
		OK(Result.OK, Result.OK),
		/**
		 * Defaults to CANCEL so a dialog hidden without a click is treated as a cancel.
		 */
		CONTINUE_CANCEL(Result.CANCEL, Result.CONTINUE, Result.CANCEL);
		
		private Result[] group;
		private Result def;

		private Option(Result def, Result... group)
		{
			this.def = def;
			this.group = group;
		}

		public Result[] getGroup()
		{
			return group;
		}

		public Result getDefault()
		{
			return def;
		}
	}
	
	/**
	 * Each name is used directly as a button label.
	 */
	public static enum Result
	{
		OK("OK"),
		CONTINUE("Continue"),
		CANCEL("Cancel");
		
		private String name;
		
		private Result(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
	}
}
