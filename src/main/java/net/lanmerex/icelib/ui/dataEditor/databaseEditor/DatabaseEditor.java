/*
 * Swing panel for browsing and editing the tables of one database at a time, chosen from a combo
 * box that lists every database the server reports. Each table gets a tab, and the tab's table
 * widget is built only when the tab is shown, then cached in tableList. Insert, Update and Delete
 * turn the user's edits into SQL text against currentTable, so a tab must be selected before they
 * run. The SQL is executed through a leased statement only while the Commit box is checked, and it
 * is passed to QueryLogger unless a non-permission error occurs. Search and script loading run on
 * background threads; search covers every table of every database.
 */
package net.lanmerex.icelib.ui.dataEditor.databaseEditor;

import com.dalmedex.database.commons.ConnectionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Shared state: databaseName names the active database, tableList caches the built tables for it,
 * and currentTable is the one in the selected tab that the tool buttons act on.
 */
public class DatabaseEditor extends ICETitledPanel
{
	private static final long serialVersionUID = 2610734214943924720L;
	
	public Logger logger = Logger.getLogger(DatabaseEditor.class);
	private static DatabaseEditor databaseEditor;
	
	private String databaseName;
	/**
	 * Set by populateViewTab and cleared whenever the tab set is rebuilt or refreshed; insert,
	 * update and delete read its model, so they need a tab to have been shown first.
	 */
	private GenericTable currentTable;
	/**
	 * Tables already built for the current database, looked up by their component name, which
	 * populateViewTab sets to the table name; recreated empty on each database switch.
	 */
	private Vector<GenericTable> tableList;
	
	/**
	 * Names of tables reported as still loading; an entry appears at most once, and the loading
	 * label stays visible while the vector is non-empty.
	 */
	public static Vector<String> tablesLoading;
	private JLabel loadingImage;
	private String loadingImagePath = Path.IMAGES_ICONS+"hourglass.bmp";
	/**
	 * Starts checked; when unchecked, edits are applied to the model and logged, but no SQL is
	 * sent to the server.
	 */
	private JCheckBox commitQueryBox;
	
	
	private JTabbedPane tabbedPane;
	
	
	/**
	 * Connects to the database named "Core" before building the UI, because initUI lists databases
	 * and tables through the statement leased for databaseName.
	 */
	private DatabaseEditor()
	{
		tablesLoading = new Vector<String>();
		connectToDatabase("Core");
		initUI();
	}
	
	
	public static DatabaseEditor getDatabaseEditor()
	{
		databaseEditor = null;
		if (databaseEditor == null)
		{
			databaseEditor = new DatabaseEditor();
		}
		return databaseEditor;
	}
	
	
	/**
	 * Does nothing if the requested database is already the active one. Otherwise it connects and
	 * leases a statement for the name, and only then records it as active.
	 */
	private void connectToDatabase(String databaseName)
	{
		if (this.databaseName==null || !this.databaseName.equals(databaseName))
		{
			final ConnectionManager databaseConnectionManager = Solution.getDatabaseConnectionManager();
			databaseConnectionManager.connect(databaseName);
			databaseConnectionManager.leaseStatement(databaseName);
			this.databaseName = databaseName;
		}
	}
	
	
	/**
	 * Builds a top bar, a tool column and a tab area. The top bar holds the database choice, the
	 * search box, the Commit box and the loading label. Tabs are filled from the current database
	 * before any listener exists.
	 */
	private void initUI()
	{
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBackground(Color.decode("#C3D4E8"));
		
		JPanel tabPanel = new JPanel(new GridBagLayout());
		tabPanel.setBackground(Color.decode("#C3D4E8"));
		
		JPanel toolPanel = new JPanel(new GridBagLayout());
		toolPanel.setBackground(Color.decode("#C3D4E8"));
		
		commitQueryBox = new JCheckBox("Commit", true);
		commitQueryBox.setBackground(Color.decode("#C3D4E8"));
		loadingImage = new JLabel("Loading...");
		Toolkit.getDefaultToolkit().createImage(loadingImagePath);
		loadingImage.setIcon(new ImageIcon(loadingImagePath));
		
		
		// Items are added before the action listener is attached, so filling the box does not
		// switch databases.
		final JComboBox databaseCombo = new JComboBox();
		populateDatabaseBox(databaseCombo);
		tabbedPane = new JTabbedPane();
		populateTabPane(tabbedPane);
		
		
		
		// Choosing another database reconnects if needed, then rebuilds every tab and drops the
		// cached tables.
		databaseCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				connectToDatabase((String)databaseCombo.getSelectedItem());
				populateTabPane(tabbedPane);
			}
		});
		
		tabbedPane.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e){}
			@Override
			public void mousePressed(MouseEvent e){}
			@Override
			public void mouseExited(MouseEvent e){}
			@Override
			public void mouseEntered(MouseEvent e){}
			
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A click outside any tab leaves the selected index at -1, so nothing is loaded.
				if (tabbedPane.getSelectedIndex()!=-1)
				{
					populateViewTab(tabbedPane, tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
				}
			}
		});


		
		this.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		// gridx -1 is GridBagConstraints.RELATIVE, so the label, combo and search panel fall one
		// after another along row 0.
		c.gridx = -1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weighty = 0;
		c.weightx = 0;
		c.insets = new Insets(5,5,5,5);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		topPanel.add(new JLabel("Database"), c);
		c.gridwidth = 2;
		c.weightx = 1;
		topPanel.add(databaseCombo, c);
		
		c.gridwidth = 1;
		c.weightx = 0;
		topPanel.add(getSearchPanel(), c);
		
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		topPanel.add(commitQueryBox, c);
		
		// The loading label sits at column 4 of row 1, stretched to the east edge, opposite the
		// Commit box.
		c.gridx = 4;
		c.weightx = 1;
		c.anchor = GridBagConstraints.EAST;
		topPanel.add(loadingImage, c);
		
		c.gridy = 0;
		c.gridx = 0;
		c.weighty = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		tabPanel.add(tabbedPane, c);
		
		populateToolPanel(toolPanel);

		// Both split panes have their divider hidden and disabled, so the tool column, top bar and
		// tabs keep fixed proportions.
		JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		mainSplit.setBackground(Color.decode("#C3D4E8"));
		mainSplit.setBorder(null);
		mainSplit.setEnabled(false);
		mainSplit.setDividerSize(0);
		mainSplit.add(toolPanel);
		mainSplit.add(tabPanel);
		
		
		JSplitPane rootSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		rootSplit.setBorder(null);
		rootSplit.setEnabled(false);
		rootSplit.setDividerSize(0);
		rootSplit.add(topPanel);
		rootSplit.add(mainSplit);
		
		
		
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5,5,5,5);
		this.add(rootSplit, c);
		
		this.setBackground(Color.decode("#C3D4E8"));
		this.setVisible(true);
	}


	/**
	 * Two labelled text fields for a column name and a search text, with an Execute button
	 * spanning both rows that hands the two texts to search.
	 */
	private JComponent getSearchPanel()
	{
		JPanel searchPanel = new JPanel(new GridBagLayout());
		searchPanel.setBackground(Color.decode("#C3D4E8"));
		TitledBorder b = new TitledBorder ("Search");
		b.setBorder(new LineBorder(Color.WHITE));
		b.setTitleColor(Color.BLACK);
		searchPanel.setBorder(b);
		
		JLabel columnLabel = new JLabel("Column");
		JLabel valueLabel = new JLabel("Value");
		
		final JTextField searchColumnText = new JTextField(10);
		final JTextField searchValueText = new JTextField(10);
		
		JButton executeButton = new JButton("Execute");
		executeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				search(searchColumnText.getText(), searchValueText.getText());
			}
		});
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = -1;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		
		c.gridy = 0;
		c.weightx = 0;
		searchPanel.add(columnLabel, c);
		c.weightx = 1;
		searchPanel.add(searchColumnText, c);
		c.gridy = 1;
		c.weightx = 0;
		searchPanel.add(valueLabel, c);
		c.weightx = 1;
		searchPanel.add(searchValueText, c);
		
		
		c.gridy = 0;
		c.gridx = 2;
		c.gridheight = 2;
		searchPanel.add(executeButton, c);
		
		return searchPanel;
	}


	/**
	 * Buttons stack down column 0 because gridy -1 means RELATIVE. Each button calls the matching
	 * method with this editor.
	 */
	private void populateToolPanel(JPanel toolPanel)
	{
		toolPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = -1;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(10, 10, 0, 10);
		
		JButton insert = new JButton("Insert");
		JButton update = new JButton("Update");
		JButton delete = new JButton("Delete");
		JButton script = new JButton("Script");
		JButton refresh = new JButton("Refresh");
		
		insert.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				insert(DatabaseEditor.this);
			}
		});
		
		update.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				update(DatabaseEditor.this);
			}
		});
		
		delete.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				delete(DatabaseEditor.this);
			}
		});
		
		script.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				script(DatabaseEditor.this);
			}
		});
		
		refresh.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refresh(DatabaseEditor.this);
			}
		});
		
		
		
		toolPanel.add(insert, c);
		toolPanel.add(update, c);
		toolPanel.add(delete, c);
		toolPanel.add(script, c);
		toolPanel.add(refresh, c);
		
		// A filler row with weighty 1 takes the spare height, which keeps the buttons pinned to
		// the top.
		JPanel fillerPanel = new JPanel();
		fillerPanel.setBackground(Color.decode("#C3D4E8"));
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1;
		toolPanel.add(fillerPanel, c);
	}


	private void populateDatabaseBox(JComboBox databaseCombo)
	{
		Collection<String> dbList = getDatabases();
		for (String s : dbList)
		{
			databaseCombo.addItem(s);
		}
	}
	
	
	/**
	 * Runs SHOW DATABASES on a statement leased for the active database and collects the first
	 * column of each row. On SQLException it logs the failure and returns whatever was read, which
	 * may be an empty list.
	 */
	public Collection<String> getDatabases()
	{
		ArrayList<String> dbList = new ArrayList<String>();

		try
		{
			Statement query = Solution.getDatabaseConnectionManager().leaseStatement(databaseName);
			ResultSet results = query.executeQuery("show databases");

			while (results.next())
			{
				dbList.add(results.getString(1));
			}
			query.close();
		}
		catch (SQLException e)
		{
			logger.debug("Unable to retrieve database names");
			e.printStackTrace();
		}

		return dbList;
	}
	
	
	/**
	 * Clears the tabs, the cache and currentTable, then adds one tab per table with no component
	 * yet. When at least one tab exists, the first one is selected and its table is built straight
	 * away.
	 */
	private void populateTabPane(JTabbedPane tabbedPane)
	{
		tabbedPane.removeAll();
		tableList = new Vector<GenericTable>();
		currentTable = null;
		Collection<String> tableList = getTables();
		for (String s : tableList)
		{
			tabbedPane.addTab(s, null);
		}
		if (tabbedPane.getSelectedIndex()!=-1)
		{
			populateViewTab(tabbedPane, tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
		}
	}
	
	
	public Collection<String> getTables()
	{
		return getTables(databaseName);
	}
	
	
	/**
	 * Same pattern as getDatabases but with SHOW TABLES against the given database; a failure
	 * yields a partial or empty list.
	 */
	private Collection<String> getTables(String databaseName)
	{
		ArrayList<String> tableList = new ArrayList<String>();

		try
		{
			Statement query = Solution.getDatabaseConnectionManager().leaseStatement(databaseName);
			ResultSet results = query.executeQuery("show tables");

			while (results.next())
			{
				tableList.add(results.getString(1));
			}
			query.close();
		}
		catch (SQLException e)
		{
			logger.debug("Unable to retrieve table list for database: "+databaseName);
			e.printStackTrace();
		}

		return tableList;
	}
	

	/**
	 * Returns at once when the selected tab already shows currentTable. Otherwise it reuses a
	 * cached table of that name, or builds a new one. A new table gets a DatabaseDataModel bound
	 * to this editor and is placed in a scroll pane as the selected tab's component.
	 */
	private void populateViewTab(JTabbedPane tabbedPane, String tabName)
	{
		if (currentTable==null || !((DatabaseDataModel)currentTable.getDataModel()).tableName.equals(tabName))
		{
			GenericTable table = null;
			for (int i=0; i<tableList.size(); i++)
			{
				if (tableList.get(i).getName().equals(tabName))
				{
					table = tableList.get(i);
					break;
				}
			}
			// A cached table already sits in its tab, so only a new table has to be installed as
			// the tab component.
			if (table==null)
			{
				table = new GenericTable(new DatabaseDataModel(databaseName, tabName, Solution.getDatabaseConnectionManager(), this));
				table.setName(tabName);
				tableList.add(table);
				tabbedPane.setComponentAt(tabbedPane.getSelectedIndex(), new JScrollPane(table));
			}
			
			currentTable = table;
		}
	}
	
	
	/**
	 * With loading true the name is added once and the label is shown. With loading false the name
	 * is removed, and the label is hidden only when no other table is still loading.
	 */
	public void updateLoading(String tableName, boolean loading)
	{
		if (loading)
		{
			if (!tablesLoading.contains(tableName))
			{
				tablesLoading.add(tableName);
			}
			loadingImage.setVisible(true);
		}
		else
		{
			if (tablesLoading.contains(tableName))
			{
				tablesLoading.remove(tableName);
			}
			if (tablesLoading.isEmpty())
			{
				loadingImage.setVisible(false);
			}
		}
	}
	
	
	/**
	 * Opens a 1000x750 results window, then scans every table of every database on a thread named
	 * "Search". Each row whose column value contains the text is reported with its database, its
	 * table and the row's first column.
	 */
	public void search(final String columnName, final String value)
	{
		final JFrame searchResults = new JFrame();
		searchResults.setTitle("Results for '"+columnName+"'");
		searchResults.setLayout(new BorderLayout());
		final JTextArea resultsArea = new JTextArea();
		searchResults.add(new JScrollPane(resultsArea));
		searchResults.setBounds(0, 0, 1000, 750);
		searchResults.setVisible(true);

		final long startTime = System.currentTimeMillis();
		new Thread("Search")
		{
			public void run()
			{
				// Holds the results of all databases so far; the text area is replaced with it
				// after each database, not after each table.
				StringBuffer resultsString = new StringBuffer("");
				Collection<String> dbs = getDatabases();
				for (String db : dbs)
				{
					Solution.getDatabaseConnectionManager().connect(db);
					Collection<String> tables = getTables(db);
					for (String table : tables)
					{
						// stop searching once the results window has been closed
						if (!searchResults.isVisible())
						{
							return;
						}
						PreparedStatement search = null;
						try
						{
							// The column name is backtick-quoted by quoteName, and the value is
							// bound as a parameter instead of being pasted into the SQL. Tables
							// without that column raise an SQLException, which is logged, and the
							// scan goes on.
							search = Solution.getDatabaseConnectionManager().leasePreparedStatement(db, "select * from "+table+" where "+quoteName(columnName)+" like ?");
							// Wrapping the text in % makes LIKE match it anywhere in the value;
							// searching for ab matches xaby.
							search.setString(1, "%"+value+"%");
							ResultSet result = search.executeQuery();
							while (result.next())
							{
								String resultTemp = "Database: "+db+", Table: "+table+", Value: "+result.getString(1);
								resultsString.append(resultTemp+'\n');
							}
						}
						catch (SQLException e)
						{
							logger.debug("Unable to search table "+table+" in database "+db+": "+e.getMessage());
						}
						finally
						{
							Solution.getDatabaseConnectionManager().returnStatement(db, search);
						}
					}

					// Moving the caret to the end scrolls the area to the newest results.
					resultsArea.setText(resultsString.toString());
					resultsArea.setCaretPosition(resultsArea.getText().length());
				}
				// The elapsed milliseconds are divided as longs before rounding, so 2500 ms
				// reports 2 seconds.
				resultsArea.setText(resultsArea.getText()+"Search finished in "+Math.round((System.currentTimeMillis()-startTime)/1000)+" seconds.");
			}
		}.start();
	}
	
	
	/**
	 * Doubles backslashes first and then single quotes, so O'Br\en becomes O''Br\\en inside a
	 * quoted SQL literal; null stays null.
	 */
	private static String escape(String s)
	{
		return s==null ? null : s.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	/**
	 * Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
	 */
	private static String quoteName(String name)
	{
		return "`"+name.replace("`", "``")+"`";
	}
	
	
	public boolean commit()
	{
		return commitQueryBox.isSelected();
	}
	
	
	/**
	 * Drops every cached table and rebuilds the selected tab's table, so its data is read again;
	 * this needs a selected tab.
	 */
	public void refresh()
	{
		tableList.removeAllElements();
		currentTable = null;
		populateViewTab(tabbedPane, tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
	}
	
	
	/**
	 * Opens a form with one text field per column of the current table. The Commit setting, the
	 * model and the database name are read once here, so the form keeps using them even if the
	 * checkbox or the tab changes while it is open.
	 */
	public void insert(DatabaseEditor databaseEditor)
	{
		final DatabaseEditor dbEditor = databaseEditor;
		final boolean commit = databaseEditor.commit();
		final ConnectionManager cm = Solution.getDatabaseConnectionManager();
		final DatabaseDataModel model = (DatabaseDataModel)dbEditor.currentTable.getModel();
		final String databaseName = dbEditor.databaseName;
		final Logger logger = dbEditor.logger;
		
		final JFrame insertForm = new JFrame("Insert into table '"+model.tableName+"'");
		insertForm.setLayout(new GridBagLayout());
		insertForm.getContentPane().setBackground(Color.decode("#C3D4E8"));
		
		JPanel dataPanel = new JPanel(new GridBagLayout());
		dataPanel.setBackground(Color.decode("#C3D4E8"));
		JPanel optionPanel = new JPanel(new GridBagLayout());
		optionPanel.setBackground(Color.decode("#C3D4E8"));
		
		final Vector<JTextField> fieldList = new Vector<JTextField>();
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = -1;
		c.gridy = 0;
		c.insets = new Insets(5,5,5,5);
		
		final JButton insert = new JButton("Insert");
		JButton close = new JButton("Close");
		
		optionPanel.add(insert, c);
		optionPanel.add(close, c);
		
		insert.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Every value becomes a quoted string literal, in field order; that order is
				// column order because the layout loop creates the fields by column index.
				String query = "insert into "+model.tableName+" values (";
				
				DataRow row = new DataRow();
				for (JTextField field : fieldList)
				{
					String value = field.getText();
					query += "'"+escape(value)+"',";
					row.add(new DatabaseDataCell(value, row, model));
				}
				// Replaces the trailing comma with the closing parenthesis; with columns a and b
				// this gives insert into T values ('x','y');.
				query = query.substring(0, query.length()-1)+");";
				
				// The row is added to the model before the SQL runs, so it shows even when the
				// insert fails or is not committed.
				model.addRow(row);
				boolean logQuery = true;
				if (commit)
				{
					Statement statement = cm.leaseStatement(databaseName);
					try
					{
						statement.execute(query);
						statement.close();
					}
					catch (SQLException e1)
					{
						// A permission error only shows a dialog; logQuery stays true, so that
						// query is still logged. Any other SQL error skips logging.
						if (e1.getMessage().contains("command denied"))
						{
							IceOptionPane.showMessageDialog(DatabaseEditor.this,
									"Access denied for database "+databaseName+"\nyour query was not committed to the database",
									"Access Denied",
									IceOptionPane.ERROR_MESSAGE);
						}
						else
						{
							logger.debug("Error executing query '"+query+"' for database "+databaseName);
							e1.printStackTrace();
							logQuery = false;
						}
					}
				}
				
				if (logQuery)
				{
					QueryLogger.getInstance().logMaster(query);
				}
			}
		});
		close.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				insertForm.dispose();
			}
		});
		
		// choose a grid of columns x rows for laying out one field per table column
		Rectangle dim = new Rectangle(1, model.getColumnCount());
		// Picks i column groups of ceil(n/i) rows, keeping the i that maximises i minus rows while
		// i <= n/i. For n = 10: i=1 gives 1x10, i=2 gives 2x5, i=3 gives 3x4, and i=4 stops since
		// 10/4 = 2.
		for (int i=1; i <= (model.getColumnCount()/i); i++)
		{
			double d_Cols = (double)model.getColumnCount()/(double)i;

			if (d_Cols != (int) d_Cols)
			{
				d_Cols = (int)(d_Cols+1);
			}
			
			// dim.width holds the number of column groups and dim.height the rows per group; the
			// first candidate only matches the start value, so i=1 never replaces it.
			if ((i-d_Cols) > (dim.width-dim.height))
			{
				dim.setSize(i, (int)d_Cols);
			}
			
		}
		
		
		// Fills each group top to bottom before moving right, so 10 columns in a 3x4 grid land as
		// 4, 4 and 2.
		int columnCount = 0;
		for (int i=1; i <= dim.width && columnCount < model.getColumnCount(); i++)
		{
			for (int j=1; j <= dim.height && columnCount < model.getColumnCount(); j++, columnCount++)
			{
				String columnName = model.getColumnName(columnCount);
				JLabel textLabel = new JLabel(columnName);
				JTextField field = new JTextField(25);
				fieldList.add(field);
				// Group i uses grid columns 2i-1 for the label and 2i for the field, so labels and
				// fields alternate across the form.
				c.gridx = i*2-1;
				c.gridy = j;
				c.fill = GridBagConstraints.NONE;
				c.weightx = 0;
				dataPanel.add(textLabel, c);
				c.gridx = i*2;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.weightx = 1;
				dataPanel.add(field, c);
			}
		}
		
		
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		insertForm.getContentPane().add(dataPanel, c);
		c.gridy = 1;
		insertForm.getContentPane().add(optionPanel, c);
		// The size follows the grid: 3 groups by 4 rows gives a 600x195 window.
		insertForm.setBounds(0, 0, dim.width*200, dim.height*30+75);
		GuiUtilities.centerOnScreen(insertForm);
		insertForm.setVisible(true);
	}
	
	
	/**
	 * For each edited cell, builds an UPDATE that sets the new value where every column equals its
	 * value as last loaded or committed. It runs the UPDATE when committing, and it clears the
	 * change list at the end.
	 */
	public void update(DatabaseEditor databaseEditor)
	{
		boolean commit = databaseEditor.commit();
		DatabaseDataModel model = (DatabaseDataModel)databaseEditor.currentTable.getModel();
		Vector<DatabaseDataCell> changed = model.changedCells;
		
		for (DatabaseDataCell cell : changed)
		{
			String query = "";
			DataRow row = cell.row;

			// Columns id and name, with name edited from a to b in row id 1, give update T set
			// name = 'b' where id = '1' and name = 'a';.
			query = "update "+model.tableName+" set "+model.getColumnName(cell.getIndex())+" = '"+escape(cell.getData())+"' where ";
			// A cell with no recorded original value matches on its current value instead.
			for (int z=0; z<model.getColumnCount(); z++)
			{
				DatabaseDataCell where = (DatabaseDataCell)row.get(z);
				String oldData = where.getOriginalData();
				if (oldData==null)
					oldData = where.getData();
				query += model.getColumnName(z)+" = '"+escape(oldData)+"' and ";
			}
			// Removes the trailing " and ", which is 5 characters, and ends the statement with a
			// semicolon.
			query = query.substring(0, query.length()-5)+";";
			
			// The new value becomes the original, so a later edit of the same row matches on what
			// this update wrote.
			cell.setOriginalData(cell.getData());
			
			boolean logQuery = true;
			if (commit)
			{
				Statement statement = Solution.getDatabaseConnectionManager().leaseStatement(databaseEditor.databaseName);

				try
				{
					statement.executeUpdate(query);
					statement.close();
				}
				catch (SQLException e1)
				{
					if (e1.getMessage().contains("command denied"))
					{
						IceOptionPane.showMessageDialog(this,
								"Access denied for database "+databaseName+"\nyour query was not committed to the database",
								"Access Denied",
								IceOptionPane.ERROR_MESSAGE);
					}
					else
					{
						logger.debug("Error executing query '"+query+"' for database "+databaseName);
						e1.printStackTrace();
						logQuery = false;
					}
				}
			}
			
			if (logQuery)
			{
				QueryLogger.getInstance().logMaster(query);
			}
		}
		
		model.changedCells.removeAllElements();
	}
	
	
	/**
	 * For each selected row, builds a DELETE that matches every cell's original or current value.
	 * It removes the row from the model first, then executes the DELETE if Commit is on and logs
	 * it under the same rules as insert.
	 */
	public void delete(DatabaseEditor databaseEditor)
	{
		boolean commit = databaseEditor.commit();
		DatabaseDataModel model = (DatabaseDataModel)databaseEditor.currentTable.getModel();
		Vector<DataRow> selectedRows = model.getSelectedRows();
		
		Iterator<DataRow> selectedIterator = selectedRows.iterator();
		while (selectedIterator.hasNext())
		{
			// The table name comes from the model's table component name, which populateViewTab
			// sets to the table name.
			String query = "delete from "+model.getTable().getName()+" where ";
			DataRow row = selectedIterator.next();
			
			for (int z=0; z < row.size(); z++)
			{
				DatabaseDataCell where = (DatabaseDataCell)row.get(z);
				String oldData = where.getOriginalData();
				if (oldData==null)
					oldData = where.getData();
				query += model.getColumnName(z)+" = '"+escape(oldData)+"' and ";
			}
			query = query.substring(0, query.length()-5)+";";
			// The row leaves the model before the SQL runs, so it disappears even when the delete
			// fails.
			model.remRow(row);
			
			
			boolean logQuery = true;
			if (commit)
			{
				Statement statement = Solution.getDatabaseConnectionManager().leaseStatement(databaseName);

				try
				{
					statement.execute(query);
					statement.close();
				}
				catch (SQLException e1)
				{
					if (e1.getMessage().contains("command denied"))
					{
						IceOptionPane.showMessageDialog(this,
								"Access denied for database "+databaseName+"\nyour query was not committed to the database",
								"Access Denied",
								IceOptionPane.ERROR_MESSAGE);
					}
					else
					{
						logger.debug("Error executing query '"+query+"' for database "+databaseName);
						e1.printStackTrace();
						logQuery = false;
					}
				}
			}
			
			if (logQuery)
			{
				QueryLogger.getInstance().logMaster(query);
			}
		}
	}
	
	
	/**
	 * Opens a script window with a query area, a red read-only results area, and Execute, Load and
	 * Close buttons. Execute runs the script line by line against the active database, then
	 * refreshes the editor.
	 */
	public void script(DatabaseEditor databaseEditor)
	{
		final DatabaseEditor dbEditor = databaseEditor;
		final JFrame scriptForm = new JFrame("Script");
		scriptForm.getContentPane().setBackground(Color.decode("#C3D4E8"));
		scriptForm.setResizable(false);
		final JTextArea queryArea = new JTextArea(18,0);
		final JTextArea resultsArea = new JTextArea(7,0);
		resultsArea.setEnabled(false);
		resultsArea.setDisabledTextColor(Color.RED);
		JPanel scriptPanel = new JPanel(new GridBagLayout());
		scriptPanel.setBackground(Color.decode("#C3D4E8"));
		JSplitPane scriptSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		scriptSplitter.setBackground(Color.decode("#C3D4E8"));
		scriptSplitter.setBorder(null);
		scriptSplitter.setEnabled(true);
		JButton execute = new JButton("Execute");
		JButton close = new JButton("Close");
		JButton loadScript = new JButton("Load");
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.setBackground(Color.decode("#C3D4E8"));
		
		execute.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				resultsArea.setText("");
				String query = queryArea.getText();
				// Each non-blank line is sent as its own statement, so a statement cannot span
				// lines.
				String queries[] = query.split("\n");
				Statement statement = Solution.getDatabaseConnectionManager().leaseStatement(databaseName);
				String results = "";
				for (int i=0; i<queries.length; i++)
				{
					if (queries[i].trim().length()>0)
					{
						try
						{
							statement.execute(queries[i]);
						}
						catch (SQLException e2)
						{
							if (e2.getMessage().contains("command denied"))
							{
								IceOptionPane.showMessageDialog(DatabaseEditor.this,
										"Access denied for database "+databaseName+"\nyour query was not committed to the database",
										"Access Denied",
										IceOptionPane.ERROR_MESSAGE);
								// A permission error stops the remaining lines; errors of other
								// kinds are collected and the run continues.
								break;
							}
							else
							{
								logger.debug("Error executing '"+queries[i]+"' for database '"+databaseName+"'");
								// Errors are numbered i+1, the 1-based line in the query area,
								// blank lines included; the click handler on the results area
								// reads this number back.
								results += (i+1)+": "+"Error, "+e2.getMessage()+"\n";
							}
						}
					}
				}
				try
				{
					statement.close();
				}
				catch (SQLException e2)
				{
					e2.printStackTrace();
				}
				// Drops the final newline so the results area has no empty last line.
				if (results.length()>0)
					results = results.substring(0, results.length()-1);
				resultsArea.setText(results);
				// Refreshing rebuilds the selected tab's table so changes made by the script show.
				dbEditor.refresh();
			}
		});
		
		close.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				scriptForm.dispose();
			}
		});
		
		loadScript.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				IceFileChooser jfc = new IceFileChooser();
		        jfc.setApproveButtonText("Open Script File");
                jfc.setMultiSelectionEnabled(false);
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                if (jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
                {
                	final File file = jfc.getSelectedFile();
                	if (file != null)
                	{
                    	queryArea.setText("");
            			final GlassPane gp = new GlassPane();
            			scriptForm.setGlassPane(gp);
            			gp.setMax(-1);
            			gp.setVisible(true);
            			gp.setMessage("Loading Script");
                		// The file is read on a thread named "Loader" while a glass pane covers
                		// the form.
                		new Thread("Loader")
                		{
                			public void run()
                			{
                        		try
								{
									BufferedReader reader = new BufferedReader(new FileReader(file));
		                        	String temp = reader.readLine();
		                        	String contents = "";
		                        	while (temp!=null)
		                        	{
		                        		contents+=temp+"\n";
		                        		temp = reader.readLine();
		                        	}
		                        	// Lines are joined with \n and the final one is dropped, so a
		                        	// file of a and b loads as a\nb.
		                        	if (contents.length()>0)
		                        		contents = contents.substring(0, contents.length()-1);
		                        	queryArea.setText(contents);
								}
								catch (FileNotFoundException e1)
								{
									e1.printStackTrace();
								}
								catch (IOException e1)
								{
									e1.printStackTrace();
								}

								// The glass pane is hidden even when reading failed, because the
								// exceptions are caught above.
								gp.setVisible(false);
                			};
                		}.start();
                    }
                }
			}
		});
		
		// clicking an error line selects the script line it refers to
		resultsArea.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent event){}
			
			@Override
			public void mousePressed(MouseEvent event){}
			
			@Override
			public void mouseExited(MouseEvent event){}
			
			@Override
			public void mouseEntered(MouseEvent event){}
			
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// Converts the click's y position to a text line, assuming each line is the font
				// size plus 5 pixels tall. With size 12, a click at y=45 maps to (45-5)/17 = 2,
				// the third line.
				int pixelsPerLine = resultsArea.getFont().getSize()+5;
				String line = resultsArea.getText();
				int lineNum = 0;
				int count = 0;
				// Walks the text counting newlines until the target line starts; once past the
				// end, each further step counts as one line.
				while (lineNum < (event.getY()-5)/pixelsPerLine)
				{
					try
					{
						if (line.charAt(count)=='\n')
							lineNum++;
					}
					catch (StringIndexOutOfBoundsException e)
					{
						lineNum++;
					}
					count++;
					
				}
				String errorLine = "";
				boolean done = false;
				// Collects the digits at the line start, which is the error's script line number;
				// the first non-digit or the end of the text stops the loop.
				while (!done)
				{
					try
					{
						Integer.parseInt(String.valueOf(line.charAt(count)));
						errorLine+=String.valueOf(line.charAt(count));
					}
					catch (Exception e1)
					{
						System.out.println("Automatically Generated Exception Log(DatabaseEditor.java,910)["+e1.getClass()+"]: "+e1.getMessage());
						done = true;
					}
					count++;
				}
				
				if (errorLine.length()>0)
				{
					// The number is 1-based, so 3 means the query area line after two newlines.
					int queryLine = Integer.parseInt(errorLine)-1;
					
					int curLine = 0;
					int x = 0;
					String query = queryArea.getText();
					int y = 0;
					// Advances to the start of that line; past the end, each step counts as a
					// line, as in the loop above.
					while (curLine < queryLine)
					{
						try
						{
							if (query.charAt(y)=='\n')
								curLine++;
						}
						catch (StringIndexOutOfBoundsException e)
						{
							curLine++;
						}
						x++;
						y++;
					}
					
					queryArea.grabFocus();
					// Selects from the line start to its newline, or to the end of the text for
					// the last line.
					queryArea.setSelectionStart(x);
					int z = x;
					try
					{
						while (query.charAt(z)!='\n')
							z++;
					}
					catch (StringIndexOutOfBoundsException e)
					{
						z = query.length();
					}
					queryArea.setSelectionEnd(z);
				}
			}
		});
		
		
		
		scriptForm.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		scriptSplitter.add(new JScrollPane(queryArea));
		scriptSplitter.add(new JScrollPane(resultsArea));
		
		
		c.insets = new Insets(5,5,5,5);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		scriptPanel.add(scriptSplitter, c);
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		
		// RELATIVE gridx places Execute, Load and Close side by side in one row.
		c.gridx = -1;
		buttonPanel.add(execute, c);
		buttonPanel.add(loadScript, c);
		buttonPanel.add(close, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		scriptForm.getContentPane().add(scriptPanel, c);
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		scriptForm.getContentPane().add(buttonPanel, c);
		scriptForm.setBounds(0, 0, 800, 575);
		GuiUtilities.centerOnScreen(scriptForm);

		scriptForm.setVisible(true);
	}
	
	
	/**
	 * Delegates to the given editor's no-argument refresh.
	 */
	public void refresh(DatabaseEditor databaseEditor)
	{
		databaseEditor.refresh();
	}
	
}
