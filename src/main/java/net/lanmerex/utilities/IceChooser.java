package net.lanmerex.utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;

import org.apache.log4j.Logger;

/**
 * Many times you wish a user could choose from one of several objects. This
 * chooser allows just that.
 * <p>
 * To use, simply supply an array of objects to choose from, an initial Choice,
 * a title and two messages. The messages are shown above the list of choices.
 * The result will be either an Object or <b>null</b> if nothing was chosen.
 * <br>
 * <b>Note:</b> if <b>exitOnClose</b> is <b>true</b> the system may call System.exit()
 */
public class IceChooser<K> extends JFrame implements ActionListener, ListSelectionListener
{
	private static final long serialVersionUID = 1020752079342406639L;

	/**
	 * Messages are logged under the PropertyFileChooser logger category, not one named for this
	 * class.
	 */
	private static Logger logger = Logger.getLogger(PropertyFileChooser.class);
	private JButton ok = new JButton("OK");
	private K[] objectList;
	/** the currently selected object*/
	private K currentChoice = null;
	/** the selected when ok is clicked */
	private K choosenObject = null;
	private JList objectListComp;

	private String message1;
	private String message2;
	final static ImageIcon longIcon = new ImageIcon("");
	final static ImageIcon shortIcon = new ImageIcon("");

	/**
	 * Default constructor.
	 */
	public IceChooser()
	{
		super();
	}

	/**
	 * Text of the label shown while the window is loading
	 */
	protected String getLoadingText()
	{
		return "Loading Chooser";
	}

	/**
	 * Building the chooser also shows it, so only choose() should create instances.
	 */
	private IceChooser(K[] objectList, K currentChoice, String title, String message1, String message2)
	{
		super();
		this.message1 = message1;
		this.message2 = message2;
		this.objectList = objectList;
		this.currentChoice = currentChoice;
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		// This label is visible only until init() replaces the whole content pane.
		JLabel loadingLabel = new JLabel(getLoadingText());
		loadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(loadingLabel, BorderLayout.CENTER);

		this.setContentPane(contentPane);
		this.setTitle(title);

		GuiUtilities.setLocationToCenter(this);
		this.setAlwaysOnTop(true);
		this.setSize(getDefaultWidth(), getDefaultHeight());

		// Closing the window hides it, which ends the wait loop in choose() with a null result.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		init();
		this.setVisible(true);
	}

	protected int getDefaultWidth()
	{
		return 500;
	}

	protected int getDefaultHeight()
	{
		return 350;
	}

	/**
	 * Gets all packing behaviour happening from within the constructor.
	 */
	private void init()
	{
		// Centered again here because the size was set after the first centering in the
		// constructor.
		GuiUtilities.setLocationToCenter(this);

		JPanel componentHolder = new JPanel();
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(ok);

		//Setup the Layout Manager
		GridBagLayout myLayout = new GridBagLayout();
		// Five columns, with narrow margins and gaps. Columns 1 and 3 share all extra width, and
		// row 2, which holds the list, takes all extra height.
		int[] columnWidths = {10, 25, 5, 25, 10};
		double[] columnWeights = {0.0, 1.0, 0.0, 1.0, 0.0};
		int rowHeights[] = new int[]
		{40, 10, 25, 10, 25, 10};
		myLayout.rowWeights = new double[]
		{0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
		myLayout.rowHeights = rowHeights;
		myLayout.columnWeights = columnWeights;
		myLayout.columnWidths = columnWidths;

		componentHolder.setLayout(myLayout);
		GridBagConstraints componentPosition = new GridBagConstraints();

		//add the top componewnt
		componentPosition.gridx = 0;
		componentPosition.gridy = 0;
		// The message panel spans all five columns of row 0.
		componentPosition.gridwidth = 5;
		componentPosition.gridheight = 1;
		componentPosition.fill = GridBagConstraints.BOTH;

		JComponent topComponent = getTopComponent();
		topComponent.setBackground(Color.white);
		topComponent.setOpaque(true);
		topComponent.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		Color borderColor = Color.DARK_GRAY;
		topComponent.setBorder(new IncompleteBorder(false, false, true, false, 1.0f, borderColor));
		componentHolder.add(topComponent, componentPosition);

		componentPosition.gridheight = 1;
		// The list spans columns 1 to 3 of row 2.
		componentPosition.gridwidth = 3;
		componentPosition.gridx = 1;
		componentPosition.gridy = 2;
		componentHolder.add(getChooserPanel(), componentPosition);

		//add the buttons
		componentPosition.gridx = 1;
		componentPosition.gridy = 4;

		componentPosition.gridwidth = 1;
		// This overrides the gridx set just above, so OK sits alone in the middle column of row 4.
		componentPosition.gridx = 2;
		componentHolder.add(ok, componentPosition);

		ok.setDefaultCapable(true);
		ok.addActionListener(this);
		// Pressing Enter anywhere in the window acts as OK.
		this.getRootPane().setDefaultButton(ok);

		JPanel superPanel = new JPanel();
		superPanel.setLayout(new BorderLayout());
		superPanel.add(componentHolder, BorderLayout.CENTER);
		this.setContentPane(superPanel);
	}

	/**
	 * Creates and sets up the chooser.
	 * 
	 * @return JScrollPane that holds the chooser.
	 */
	private Component getChooserPanel()
	{
		objectListComp = new JList(objectList);
		objectListComp.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The selection listener is only added after this, so currentChoice keeps the initial
		// choice even when it is not in the list, and OK returns it unchanged.
		objectListComp.setSelectedValue(currentChoice, true);
		objectListComp.setCellRenderer(new CellRenderer());
		objectListComp.addListSelectionListener(this);
		objectListComp.addMouseListener(new ActionJList(objectListComp));
		objectListComp.requestFocusInWindow();
		JScrollPane jScrollPane = new JScrollPane();
		jScrollPane.setViewportView(objectListComp);
		jScrollPane.requestFocusInWindow();

		return jScrollPane;
	}

	private JComponent getTopComponent()
	{
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new GridLayout(2, 1));
		jPanel.add(new JLabel(message1));
		jPanel.add(new JLabel(message2));
		return jPanel;
	}

	/**
	 * Shows a chooser window and waits for the user to choose.
	 * 
	 * @param options
	 * @param initialChoice
	 * @param title
	 * @param message1
	 * @param message2
	 * @param exitOnClose
	 * 
	 * @return the object chosen by user or <b>null</b> if none was chosen.
	 */
	public static <E> E choose(E[] options, E initialChoice, String title, String message1, String message2, boolean exitOnClose)
	{
		// The constructor has already shown the window; the queued call only repeats that on the
		// event thread.
		final IceChooser<E> pfc = new IceChooser<E>(options, initialChoice, title, message1, message2);
		if (exitOnClose)
			pfc.setDefaultCloseOperation(EXIT_ON_CLOSE);
		SwingUtilities.invokeLater(new Runnable()
		{
			//overriding run method
			public void run()
			{
				pfc.setVisible(true);
			}
		});

		// Polls every 100 ms on the calling thread. This must not run on the event dispatch
		// thread, because the loop would block the clicks that end it. A null choice counts as
		// still waiting, so the loop ends only when something was chosen or the window is no
		// longer visible.
		while (pfc.isWaiting() && pfc.isVisible())
		{ // wait for dialog completion
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if (pfc.getChoosenObject() != null)
			logger.debug("IceChooser.choose() picked: " + pfc.getChoosenObject());
		else
			logger.debug("IceChooser.choose() canceled ");

		return pfc.getChoosenObject();
	}

	public static <E> E choose(E[] options, E initialChoice, String title, String message1, String message2)
	{
		return choose(options, initialChoice, title, message1, message2, false);
	}

	private K getChoosenObject()
	{
		return choosenObject;
	}

	//////////////////////////////////////
	// Listeners
	//////////////////////////////////////

	/**
	 * Records the value currently selected in the list.
	 * 
	 * @param listSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent listSelectionEvent)
	{
		// The list is built from the K[] array, so its values are K and the unchecked cast holds.
		currentChoice = (K) objectListComp.getSelectedValue();
	}

	private boolean isWaiting()
	{
		return choosenObject == null;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only OK records the choice; any other source just closes the window, leaving the result
		// null.
		if (e.getSource() == ok)
			choosenObject = currentChoice;

		this.dispose();
	}

	//////////////////////////////////////
	// Utility Classes
	//////////////////////////////////////

	class CellRenderer extends JLabel implements ListCellRenderer
	{
		private static final long serialVersionUID = 1295538131426423068L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			String s = value.toString();
			setText(s);
			// Text longer than 10 characters gets the long icon; anything else gets the short one.
			setIcon((s.length() > 10) ? longIcon : shortIcon);
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setOpaque(true);
			return this;
		}
	}

	// inner class
	class ActionJList extends MouseAdapter
	{
		protected JList list;

		public ActionJList(JList l)
		{
			list = l;
		}

		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() == 2)
			{
				// The first click of the double-click already updated currentChoice; the index is
				// only used to scroll the clicked row into view.
				int[] idxs = {list.locationToIndex(e.getPoint())};
				list.ensureIndexIsVisible(idxs[0]);
				choosenObject = currentChoice;
				IceChooser.this.dispose();
			}
		}
	}
}
