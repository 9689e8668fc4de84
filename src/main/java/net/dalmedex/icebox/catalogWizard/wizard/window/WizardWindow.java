/*
 * Builds and shows the wizard's main frame. It has one tab per registered step on the left, HTML
 * status and help panes on the right, Back, Next and Run buttons below, and a menu bar filled from
 * MenuConstants.MENU_LIST. The constructor creates every component first, then lays them out,
 * sizes and shows the frame, and only then listens to its own resize events. Buttons and menu
 * items get no listeners here; other code reaches them through the getters.
 */
package net.dalmedex.icebox.catalogWizard.wizard.window;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.text.html.HTMLEditorKit;

import net.dalmedex.icebox.catalogWizard.constants.MenuConstants;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/**
 * GUI window for the catalog wizard.
 */
public class WizardWindow extends JFrame implements WindowListener, ComponentListener
{
	private static final long	serialVersionUID	= 2731041986032443499L;
	private JTabbedPane			stepPane, textPane;
	private JButton				prevStepButton, nextStepButton, runStepButton;
	private JEditorPane			statusText, helpText;

	// Menu bar
	private JMenuBar mainMenuBar;
	private ArrayList<JMenu>	menusList;

	/**
	 * Kept as a field so componentResized can move the divider after construction.
	 */
	private JSplitPane textSplitPane;

	/**
	 * Creates a window pane for our wizard
	 *
	 * @param name
	 *            Name to display
	 */
	public WizardWindow(String name)
	{
		super();

		WizardUtility.setLookAndFeel();

		setTitle(name);
		// With DO_NOTHING_ON_CLOSE the title-bar close button neither hides nor disposes the
		// frame; only code that reacts to the close event can end it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setPreferredSize(new Dimension(1250, 650));

		// buildComponents must run before addComponents, which places the fields it creates; the
		// reverse order would hand null components to the layout.
		buildComponents();
		addComponents();
		// The preferred size above takes effect only through pack: without it the frame opens 1x1.
		pack();

		setLocationRelativeTo(null);

		setVisible(true);

		// Registered after the frame is shown, so each later resize recomputes the divider
		// position.
		addComponentListener(this);
	}

	private void buildComponents()
	{
		stepPane = new JTabbedPane();

		// Tab index i shows step i of the registry list: its name becomes both the tab title and
		// the tooltip, and its step window becomes the tab body.
		for (int i = 0; i < Registry.getStepList().size(); i++)
		{
			stepPane.addTab(Registry.getStepList().get(i).getStepName(), null, Registry.getStepList().get(i).getStepWindow(), Registry.getStepList().get(i).getStepName());
		}

		prevStepButton = new JButton("<- Back");
		prevStepButton.setToolTipText("Go back a step");

		nextStepButton = new JButton("Next ->");
		nextStepButton.setToolTipText("Go to the next step");

		runStepButton = new JButton("Run Current Step");
		runStepButton.setToolTipText("Runs the current step's process");

		statusText = new JEditorPane();
		statusText.setFont(new Font("Arial", Font.PLAIN, 11));
		statusText.setEditable(false);
		statusText.setEditorKit(new HTMLEditorKit());

		helpText = new JEditorPane();
		helpText.setFont(new Font("Arial", Font.PLAIN, 11));
		helpText.setEditable(false);
		helpText.setEditorKit(new HTMLEditorKit());

		textPane = new JTabbedPane();
		textPane.addTab("Wizard Info", null, new JScrollPane(statusText), "Wizard Info");
		textPane.addTab("Help", null, new JScrollPane(helpText), "Help");

		createMenus();

	}

	private void createMenus()
	{
		mainMenuBar = new JMenuBar();

		menusList = new ArrayList<JMenu>();
		
		// Menu order follows the key set's iteration order. toArray is rebuilt on each pass but
		// yields the same order while the map is unchanged.
		Set menus = MenuConstants.MENU_LIST.keySet();
		
		for(int i = 0; i < menus.size(); i++)
		{
			JMenu menu = createMenu(menus.toArray()[i].toString(), MenuConstants.MENU_LIST.get(menus.toArray()[i].toString()));
			
			menusList.add(menu);
			mainMenuBar.add(menu);
		}
	}

	private JMenu createMenu(String name, ArrayList<String> data)
	{
		JMenu menu = new JMenu(name);

		// An entry equal to "separator", in any letter case, becomes a separator line, and every
		// other entry becomes an item labelled with its text; an empty list gives an empty menu.
		for(int i = 0; i < data.size(); i++)
		{
			if(data.get(i).equalsIgnoreCase("separator"))
				menu.addSeparator();
			else
			{
				menu.add(new JMenuItem(data.get(i)));
			}
		}
		return menu;
	}

	private void addComponents()
	{
		JPanel buttonsArea = new JPanel();
		// Two rows by two columns with 2-pixel gaps: Back and Next fill the top row, and Run sits
		// alone in the lower-left cell.
		buttonsArea.setLayout(new GridLayout(2, 2,2,2));
		buttonsArea.add(prevStepButton);
		buttonsArea.add(nextStepButton);
		buttonsArea.add(runStepButton);

		JPanel buttonPanel = new JPanel();
		// FlowLayout keeps the button grid at its preferred size and centred, instead of
		// stretching it across the bottom edge.
		buttonPanel.setLayout(new FlowLayout());
		
		buttonPanel.add(buttonsArea);
		
		textSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, stepPane, textPane);
		textSplitPane.setOneTouchExpandable(true);
		// Starting position only; the next resize event replaces it with a position derived from
		// the frame width.
		textSplitPane.setDividerLocation(150);
		
		setLayout(new BorderLayout());
		
		add(textSplitPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		setJMenuBar(mainMenuBar);
	}

// ---------------------------------
// Some Getters And Setters
// ---------------------------------

	public JButton getNextStepButton()
	{
		return nextStepButton;
	}

	/**
	 * Replaces the field only; the button already placed in the bottom panel stays on screen. The
	 * same holds for the other component setters.
	 */
	public void setNextStepButton(JButton nextStepButton)
	{
		this.nextStepButton = nextStepButton;
	}

	public JButton getPrevStepButton()
	{
		return prevStepButton;
	}

	public void setPrevStepButton(JButton prevStepButton)
	{
		this.prevStepButton = prevStepButton;
	}

	public JButton getRunStepButton()
	{
		return runStepButton;
	}

	public void setRunStepButton(JButton runStepButton)
	{
		this.runStepButton = runStepButton;
	}

	public JEditorPane getStatusText()
	{
		return statusText;
	}

	public void setStatusText(JEditorPane statusText)
	{
		this.statusText = statusText;
	}

	public JTabbedPane getStepPane()
	{
		return stepPane;
	}

	public void setStepPane(JTabbedPane stepPane)
	{
		this.stepPane = stepPane;
	}

	public JEditorPane getHelpText()
	{
		return helpText;
	}

	public void setHelpText(JEditorPane helpText)
	{
		this.helpText = helpText;
	}

	public ArrayList<JMenu> getMenusList()
	{
		return menusList;
	}

	public void setMenusList(ArrayList<JMenu> menusList)
	{
		this.menusList = menusList;
	}

// ---------------------------------
// Window Listener Stuff
// ---------------------------------

	@Override
	public void windowActivated(WindowEvent arg0)
	{
	
	}

	@Override
	public void windowClosed(WindowEvent arg0)
	{
		
	}

	@Override
	public void windowClosing(WindowEvent arg0)
	{
	
		
	}

	@Override
	public void windowDeactivated(WindowEvent arg0)
	{
		
	}

	@Override
	public void windowDeiconified(WindowEvent arg0)
	{
	
		
	}

	@Override
	public void windowIconified(WindowEvent arg0)
	{
		
	}

	@Override
	public void windowOpened(WindowEvent arg0)
	{
	
		
	}

// ---------------------------------
// Component Listener Stuff
// ---------------------------------

	@Override
	public void componentHidden(ComponentEvent arg0)
	{
		
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
		
		
	}

	@Override
	public void componentResized(ComponentEvent arg0)
	{		
		double offset = 0;
		
		// Uses the frame's outer width, borders included, so the right side ends up slightly under
		// 200 pixels wide. For example, at the preferred width of 1250 the divider lands at 1050.
		double width = this.getWidth();

		width = width - offset;
		
		// Keep the divider a fixed distance from the right edge
		textSplitPane.setDividerLocation((int)(width - 200));
		
	}

	@Override
	public void componentShown(ComponentEvent arg0)
	{
		
	}

}
