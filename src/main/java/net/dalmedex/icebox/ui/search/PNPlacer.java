/*
 * Builds a small window where the user enters a catalog-name pattern and pastes part numbers, one
 * per line. The button schedules a task on the ICE event queue that turns each line into a part
 * from the first matching catalog that has it. The task then hands the collected parts to the
 * command module's entity placer for the main view. The parts vector is shared between that task
 * and fillPartArray and is emptied before each run.
 */
package net.dalmedex.icebox.ui.search;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultEditorKit;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;

import org.apache.log4j.Logger;

/**
 * Placer that takes in a catalog code, and a list of PN's with newline
 * dilimeters.
 */
public class PNPlacer extends JFrame
	{
		private static Logger logger = Logger.getLogger(PNPlacer.class);

		private Container pane;
		private GridBagConstraints constraints;

		private JTextArea textBox;
		private JButton placeButton;
		private JPopupMenu menu;

		private JTextField catalogCode;

		/**
		 * Refilled on each button press; only lines that resolved to a part end up here.
		 */
		private Vector<BasicCatalogPart> parts = new Vector<BasicCatalogPart>();

		private EntityPlacer placer;

		/**
		 * Creates a PN Placer and shows it.
		 */
		public PNPlacer()
			{
			initGui();
			}

		/*
		 * setup the init gui
		 */
		private void initGui()
			{
			setBounds(200, 200, 260, 400);
			setResizable(false);
			setTitle("PN Placer");
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			pane = getContentPane();
			pane.setLayout(new GridBagLayout());
			constraints = new GridBagConstraints();

			// The single GridBagConstraints object is reused for every component, so each field
			// set before an add carries over to later adds unless it is set again.
			JLabel label = new JLabel("Paste newline-seperated PN's in the below textfield.");
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = GridBagConstraints.NONE;
			pane.add(label, constraints);

			// The right-click menu for the text area is built from the standard editor-kit paste
			// action.
			menu = new JPopupMenu();
			DefaultEditorKit.PasteAction paste = new DefaultEditorKit.PasteAction();
			JMenuItem item = new JMenuItem("Paste");
			item.setAction(paste);
			menu.add(item);

			// Row 0 holds the catalog label and field, so they sit above the instruction label in
			// row 1 even though they are added after it.
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			JLabel catalogCodeLabel = new JLabel("Catalog Code:");
			pane.add(catalogCodeLabel, constraints);
			constraints.gridx = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			// The default .* is a regular expression; the trimmed text goes to String.matches, so
			// it must match the whole catalog database name, and .* accepts any catalog.
			catalogCode = new JTextField(".*");
			pane.add(catalogCode, constraints);

			textBox = new JTextArea();
			textBox.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
						{
						// Only the third mouse button opens the paste menu.
						if (e.getButton() == MouseEvent.BUTTON3)
							menu.show(textBox, e.getX(), e.getY());
						}
				});

			JScrollPane scrollPane = new JScrollPane(textBox);
			constraints.gridheight = 1;
			// A width of 10 spans past both columns used above, so the text area takes the full
			// row.
			constraints.gridwidth = 10;
			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(10, 0, 10, 0);
			pane.add(scrollPane, constraints);

			placeButton = new JButton("Place Parts");
			placeButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
						{
						// Placement runs as a task on the ICE event queue rather than directly in
						// the button handler.
						ICEEventQueue.scheduleEvent(new IceQueueExecutable("Catalog.Placer")
							{
								@Override
								public void executeTask()
									{
									// Clearing first stops parts from an earlier press from being
									// placed again.
									parts.clear();
									fillPartArray();
									// When no line resolves to a part, nothing is placed and the
									// window is left as it is.
									if (parts.size() > 0)
										{
										placer = new EntityPlacer(IceBoxApp.getMainPanel());
										// The window is hidden while the placer command runs and
										// shown again afterwards.
										setVisible(false);
										AppView view = IceBoxApp.getMainPanel();
										// Without a main view the parts are collected but not
										// placed.
										if (view != null)
											{
												CommandModule.getInstance(view.getSolution())
														.executeEntityPlacerCommand(view.getSolution(), placer, parts);
											}
										setVisible(true);
										}
									}
							});
						}
				});
			constraints.gridheight = 1;
			constraints.gridwidth = 10;
			constraints.gridx = 0;
			constraints.gridy = 3;
			constraints.weightx = 0.0f;
			constraints.weighty = 0.0f;
			// The insets are reset because the text area's 10-pixel top and bottom margins would
			// otherwise carry over to the button.
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.fill = GridBagConstraints.NONE;
			pane.add(placeButton, constraints);
			setVisible(true);
			}

		/* Attempts to load all PN's in the text field. */
		private void fillPartArray()
			{
			// Empty lines are skipped, and each other line becomes a PartItem whose name is the
			// whole line.
			String[] lines = textBox.getText().split("\n");
			for (String line : lines)
				{
				if (line != null && !line.equals(""))
					{
					BasicCatalogPart part = getBasicCatalogPart(new TableOfContents.PartItem(line, null));
					// A line that no catalog can supply gives null and is dropped without telling
					// the user.
					if (part != null)
						{
						parts.add(part);
						}
					}
				}
			}

		/* Returns a barebones part. */
		private BasicCatalogPart getBasicCatalogPart(TableOfContents.PartItem part)
			{
			// Catalogs are tried in the map's iteration order, and the first whose database name
			// matches the pattern and whose broker reports the part available wins. For example,
			// with pattern .* and two catalogs that both stock a part number, the part comes from
			// whichever catalog the map yields first.
			for (Catalog catalog : Solution.getCatalogs().values())
				{
				try
					{
					if (catalog.getDatabaseName().matches(catalogCode.getText().trim()) && catalog.getBroker().isAvailable(part.getPartName()))
						{
						return DumbSolution.createPart(catalog, part.getPartName(), true);
						}
					}
				catch (Exception e)
					{
					// A failure in one catalog is printed and logged, and the search moves on to
					// the next catalog instead of giving up on the line.
					System.out.println("Automatically Generated Exception Log(PNPlacer.java,170)[" + e.getClass() + "]: "
					    + e.getMessage());
					logger.warn("Failed to load part " + part.getPartName() + ": "
					    + e.getMessage());
					logger.debug(e.getMessage(), e);
					}
				}
			return null;
			}
	}
