/*
 * Builds a search window for world options, with a toolbar holding a log button, a filter field, a
 * result count and a warning label above a shared MatrixViewPanel. Each edit of the filter turns
 * the text into a case-insensitive regular expression and matches it against the ids and
 * descriptions of the items from OptionSearchMatrixView. The hits are used to rebuild
 * searchOptionMap from Solution.getWorldOptions(), and that map is handed to the panel on the
 * event dispatch thread. The frame is normally reached through getInstance, which keeps one
 * instance in a static field until Exit clears it; the panel is static too and outlives any frame.
 * The New menu items and the column-width action forward to the panel.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchMatrixView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchItem;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

import org.jdesktop.swingx.JXFrame;

@SuppressWarnings("rawtypes")
public class MatrixViewFrame extends JXFrame implements WindowListener
{
	private static final long serialVersionUID = 1518684895935773928L;
	/**
	 * Created by the first initGUI call and kept afterwards, so a frame rebuilt after Exit shows
	 * the same panel and table.
	 */
	public static MatrixViewPanel matrixView;
	private OptionSearchMatrixView view = new OptionSearchMatrixView();
	/**
	 * Result map shown in the table, keyed by option id with values taken from
	 * Solution.getWorldOptions(); compileCountresults clears and refills it on every search that
	 * completes.
	 */
	private Map<String, OptionObject> searchOptionMap;
	private String logButtonPath = Path.ICE_2D_ICONS + "Log_30x30.png";
	private JToolBar toolBar;
	private JMenuItem exitMenuItem;
	private JMenu newMenu;
	@SuppressWarnings("unchecked")
	private Vector<SearchItem> searchData = new Vector();
	/**
	 * Field initializers run in textual order before the constructor body, so getSearchField and
	 * getCountResults find their fields still null and build them here; the search listeners touch
	 * countLabel only later, once it exists.
	 */
	private JTextField searchField = getSearchField();
	private String countStr = "0";
	private JLabel countLabel = getCountResults();
	private String searchText = "";
	private JLabel filterLabel = new JLabel("Filter:");
	private JLabel warnLabel = new JLabel("");
	private AscendingSearchItemSorter ascendingSearchItemSorter = new AscendingSearchItemSorter();
	/**
	 * Database name passed to createNew by the New actions; nothing in this class assigns it, so
	 * it stays "Unknown" unless it is set from outside.
	 */
	public static String CURRENT_DATABASE = "Unknown";

	// DATA VARIABLES
	public static MatrixViewFrame matrixViewFrame;

	/**
	 * Private, so frames come from getInstance or main; every instance field, including the action
	 * fields used by the menu and toolbar, is assigned before initGUI runs.
	 */
	private MatrixViewFrame()
	{
		initGUI();
	}

	public void initGUI()
	{
		// Only the first frame creates the panel; it is built before searchOptionMap is assigned
		// below, and it receives the search map only when refreshTable calls setHashMap.
		if (matrixView == null)
		{
			matrixView = new MatrixViewPanel(searchOptionMap);
		}

		getContentPane().setLayout(new GridLayout(1, 0));
		getContentPane().setBackground(Color.decode("#C3D4E8"));

		this.setName("mainFrame");
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		this.setTitle("Matrix Viewer");
		this.setBounds(100, 100, 862, 713);
		this.setMinimumSize(new Dimension(0, 0));
		this.addWindowListener(this);
		this.searchOptionMap = new HashMap<String, OptionObject>();

		this.setJMenuBar(initializeMenu());

		// Replaces the GridLayout set above; the toolbar row goes north and the shared panel fills
		// the centre.
		getContentPane().setLayout(new BorderLayout());
		JPanel topPanel = getheringToolbarNSearchField();
		getContentPane().add(BorderLayout.NORTH, topPanel);
		getContentPane().add(BorderLayout.CENTER, matrixView);

		this.setVisible(true);
	}

	private JPanel getheringToolbarNSearchField()
	{
		JPanel panel = new JPanel();
		FlowLayout flowLayout = new FlowLayout(10);
		panel.setLayout(flowLayout);
		initializeToolBar();
		
		panel.add(toolBar);
		panel.add(filterLabel);
		panel.add(searchField);
		panel.add(countLabel);
		panel.add(warnLabel);
		
		return panel;
	}

	/**
	 * Lazily creates the single frame; after Exit nulls matrixViewFrame, the next call builds a
	 * fresh frame that reuses the static panel.
	 */
	public static MatrixViewFrame getInstance()
	{
		if (matrixViewFrame == null)
		{
			matrixViewFrame = new MatrixViewFrame();
		}
		return matrixViewFrame;
	}

	private JMenuBar initializeMenu()
	{
		JMenuBar menubar = new JMenuBar();
		JMenu mnuFile = new JMenu("File");
		menubar.add(mnuFile);

		exitMenuItem = new JMenuItem("Exit");
		exitMenuItem.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Clearing the static lets getInstance build a new frame next time; closing with
				// the window button doesn't do this, because every WindowListener callback here is
				// empty.
				MatrixViewFrame.this.dispose();
				matrixViewFrame = null;
			}
		});

		newMenu = new JMenu("New");
		JMenuItem newAttributeProxyItem = new JMenuItem("Attribute");
		// newAttributeProxy, newOptionAction and setWidthAction are instance fields declared
		// further down; they are already set here because field initializers run before the
		// constructor calls initGUI.
		newAttributeProxyItem.addActionListener(newAttributeProxy);
		JMenuItem newOptionObjectItem = new JMenuItem("Part");
		newOptionObjectItem.addActionListener(newOptionAction);
		newMenu.add(newAttributeProxyItem);
		newMenu.add(newOptionObjectItem);

		mnuFile.add(newMenu);
		mnuFile.add(exitMenuItem);

		JMenu mnuView = new JMenu("View");
		menubar.add(mnuView);
		JMenuItem setWidthItem = new JMenuItem("Column Width...");
		setWidthItem.addActionListener(setWidthAction);
		mnuView.add(setWidthItem);

		JMenu mnuHelp = new JMenu("Help");
		menubar.add(mnuHelp);
		JMenuItem about_menuItem = new JMenuItem();
		mnuHelp.add(about_menuItem);
		about_menuItem.setText("About");
		return menubar;
	}

	private void initializeToolBar()
	{
		toolBar = new JToolBar();
		IncompleteBorder paintedBorder = new IncompleteBorder(true, true, true, true);
		toolBar.setBorder(paintedBorder);
		toolBar.setFloatable(false);
		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+L open the log console wherever focus sits in this
		// frame, not only on the toolbar; the button fires the same action.
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK), "log");
		toolBar.getActionMap().put("log", showLogConsole);
		Image newImage = Toolkit.getDefaultToolkit().createImage(logButtonPath);
		JButton btnRefresh = new JButton();
		btnRefresh.setToolTipText("Open Log File");
		btnRefresh.setIcon(new ImageIcon(newImage, "Log"));
		btnRefresh.addActionListener(showLogConsole);

		toolBar.add(btnRefresh);

		this.getRootPaneExt().setToolBar(toolBar);
	}

	public JToolBar getToolBar()
	{
		return toolBar;
	}

	private JLabel getCountResults()
	{
		if (countLabel == null)
		{
			countLabel = new JLabel();
			countLabel.setText("Count: " + countStr);
		}
		return countLabel;
	}

	private JTextField getSearchField()
	{
		if (searchField == null)
		{
			searchField = new JTextField("");
			searchField.setPreferredSize(new Dimension(170, 20));
			searchField.setEditable(true);
			searchField.setFocusable(true);
			searchField.getDocument().addDocumentListener(new DocumentListener()
			{
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					update(e);
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					update(e);
				}

				@Override
				public void changedUpdate(DocumentEvent e)
				{
					update(e);
				}

				private void update(DocumentEvent de)
				{
					Document doc = de.getDocument();
					int length = doc.getLength();

					// Fewer than two characters empties the result map and the table, resets the
					// count to 0 and shows a red hint instead of searching; deleting down to "a",
					// for example, clears everything.
					if (length < 2)
					{
						searchOptionMap.clear();
						MatrixViewFrame.this.refreshTable();
						countStr = "0";
						countLabel.setText("Count: " + countStr);
						warnLabel.setText("Type at least two characters");
						warnLabel.setForeground(Color.RED);
						return;
					}

					try
					{
						// The whole text is read again on each change, so every keystroke reruns
						// the search over all items.
						searchText = doc.getText(0, length);
						String regExpString = interpretFilter(searchText);
						searchData = compileSearchResults(regExpString);
						if (searchData != null)
						{
							refreshTable();
						}
						warnLabel.setText("");
					}
					catch (BadLocationException e)
					{
						e.printStackTrace();
					}
				}
			});
			// Enter reruns the search on the current text without the two-character minimum, so
			// Enter on an empty field matches every item through the pattern ".*.*".
			searchField.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					JTextField tf = (JTextField) e.getSource();
					searchText = tf.getText();
					String regExpString = interpretFilter(searchText);
					searchData = compileSearchResults(regExpString);
					if (searchData != null)
					{
						refreshTable();
					}
				}
			});
		}
		return searchField;
	}

	/**
	 * Trims the text and wraps it in '*' so that the match becomes a substring match; " ab "
	 * becomes "*ab*", which getRegExpString turns into ".*ab.*".
	 */
	private String interpretFilter(String text)
	{
		String filterText = text;
		filterText = filterText.replaceAll("\\*", "*");
		filterText = filterText.trim();
		filterText = "*" + filterText + "*";
		return filterText;
	}

	@SuppressWarnings("unchecked")
	private Vector<SearchItem> compileSearchResults(String filterReg)
	{
		Vector<SearchItem> searchData = new Vector<SearchItem>();
		try
		{
			String regExp = getRegExpString(filterReg).toLowerCase();

			// Checking descriptions needs an entry in Solution.getWorldOptions() with a non-null
			// description for every id that fails the id match, or the loop throws
			// NullPointerException.
			for (SearchItem item : view.getAllItems())
			{
				if (item.getText().toLowerCase().matches(regExp))
				{
					searchData.add(item);
				}
				else if (Solution.getWorldOptions().get(item.getText()).getDescription().toLowerCase().matches(regExp))
				{
					searchData.add(item);
				}
			}
			compileCountresults(searchData);
			Collections.sort(searchData, ascendingSearchItemSorter);
		}
		catch (PatternSyntaxException pse)
		{
			// Characters other than '*' keep their regex meaning, so input such as "a(" gives an
			// invalid pattern; the loop stops, compileCountresults is not reached, and
			// searchOptionMap and the count keep the previous search's values, which refreshTable
			// shows again.
			System.err.println("Unexpected internal error near index 10 :" + filterReg);
			pse.printStackTrace();
		}
		return searchData;
	}

	private void refreshTable()
	{
		// setHashMap rebuilds Swing components, so it runs directly on the event dispatch thread
		// and is queued there otherwise; the queued call reads searchOptionMap when it runs, not
		// when it is queued.
		if (SwingUtilities.isEventDispatchThread())
		{
			matrixView.setHashMap(searchOptionMap);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					matrixView.setHashMap(searchOptionMap);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private void compileCountresults(Vector<SearchItem> searchData)
	{
		// The count covers every hit; an id with no world option still goes into the map, with a
		// null value.
		countStr = "" + searchData.size();
		countLabel.setText("Count: " + countStr);
		HashMap<String, OptionObject> worldMap = Solution.getWorldOptions();
		searchOptionMap.clear();
		for (SearchItem si : searchData)
		{
			String optionId = si.getText();
			searchOptionMap.put(optionId, worldMap.get(optionId));
		}
	}

	/**
	 * Turns each '*' into ".*" and copies every other character unchanged, so "*a*c*" becomes
	 * ".*a.*c.*", while "a.c" still treats '.' as any character.
	 */
	public static String getRegExpString(String text)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (ch == '*')
			{
				sb.append('.');
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	public JFrame getMe()
	{
		return this;
	}

	protected void addAttributeProxy(AttributeProxy proxy)
	{
		matrixView.addAttributeProxy(proxy);
	}

	protected void addOptionObject(OptionObject optionObject)
	{
		matrixView.addOptionObejct(optionObject);
	}

	/**
	 * Standalone launch. It loads the world, then builds its own frame without going through
	 * getInstance(), and closing the window ends the JVM.
	 */
	public static void main(String[] args)
	{
		Solution.initWorld();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				MatrixViewFrame frame = new MatrixViewFrame();
				frame.setVisible(true);
				frame.setTitle("MatrixViewFrame");
				frame.setSize(600, 400);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		});
	}

	/**
	 * Shared by the toolbar button and the Ctrl+L binding.
	 */
	public AbstractAction showLogConsole = new AbstractAction("SQL Log") {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			QueryLogger.getInstance().showMasterConsole();
		}
	};

	public AbstractAction newAttributeProxy = new AbstractAction("New Attribute") {

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Does nothing while the panel's table model has no option map.
			if (matrixView.getOptionMap() == null)
			{
				return;
			}

			// A null result from createNew adds nothing.
			AttributeProxy newAttribute = AttributeProxy.createNew(CURRENT_DATABASE);
			if (newAttribute != null)
			{
				addAttributeProxy(newAttribute);
			}
		}
	};

	public AbstractAction newOptionAction = new AbstractAction("New Option") {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (matrixView.getOptionMap() == null)
			{
				return;
			}

			OptionObject newOption = OptionObject.createNew(CURRENT_DATABASE);
			if (newOption != null)
			{
				addOptionObject(newOption);
			}
		}
	};

	public AbstractAction setWidthAction = new AbstractAction("Set column width")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The dialog is prefilled with column 0's width, or with 0 when the table has no
			// columns.
			String result = IceOptionPane.showInputDialog(MatrixViewFrame.this, "Column width:", matrixView.getTableColumnModelWidth());

			// Cancel gives null, and isNumeric also accepts "" because every part of its pattern
			// is optional, hence the separate empty check.
			if (result == null || !isNumeric(result) || isEmpty(result))
			{
				return;
			}
			// Drops any fraction so that parseInt gets an integer: "120.75" becomes "120".
			if (result.indexOf('.') > 0)
			{
				result = result.substring(0, result.indexOf('.'));
			}
			int resultInt = Integer.parseInt(result);
			matrixView.setTableColumnModelWidth(resultInt);
		}
	};

	protected boolean isNumeric(String str)
	{
		// Optional sign, digits, then an optional fraction with at least one digit: "12", "-3.5"
		// and "+.5" match, while "1." and "1e3" don't.
		return str.matches("[+-]?\\d*(\\.\\d+)?");
	}

	protected boolean isEmpty(String result)
	{
		return result.equals("");
	}

	/**
	 * The frame registers itself as its window listener, but every callback is empty.
	 */
	@Override
	public void windowOpened(WindowEvent e)
	{
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	/**
	 * Orders by id with String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
	 */
	private class AscendingSearchItemSorter implements Comparator<SearchItem>
	{

		@Override
		public int compare(SearchItem o1, SearchItem o2)
		{
			return o1.getText().compareTo(o2.getText());
		}
	}
}
