/*
 * Runs SQL statements either from an interactive Swing window or, in batch mode, from a file
 * holding one statement per line. The constructor picks the mode. With no command file, it hands
 * itself to a ConnectionDialog, and the window is built by connect with explicit settings once a
 * connection succeeds. With a file, it connects to the fixed database name, runs every line
 * through runQuery and then tears down. Both paths share one Statement, the append-mode log writer
 * and the isOpenUI flag, which tells runQuery and generalInit whether Swing widgets exist.
 */
package net.lanmerex.icelib.filehandling;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Console for running SQL statements against the database, either
 * interactively in a window or from a command file.
 */

public class SQLConsole extends DatabaseInteractor implements MouseListener,
		KeyListener {
	private static Logger logger = Logger.getLogger(SQLConsole.class);

	/**
	 * Created at construction even in batch mode, where it is never shown; destruct still disposes
	 * it.
	 */
	JFrame window = new JFrame("Database Console");
	private JButton btnExecute;
	private JLabel lblStatus;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane scrlResult;
	private JScrollPane scrCommand;
	private JTable tblResult;
	private JTextArea txtCommand;
	private DefaultTableModel tableModel = new DefaultTableModel();
	/**
	 * True only in window mode. The widgets are created only in initGUI, so in batch mode they
	 * stay null and each use of them in shared code is guarded by this flag.
	 */
	private boolean isOpenUI = true;
	/**
	 * Name passed to the one-argument connect in batch mode; the window path takes its settings
	 * from the connection dialog instead.
	 */
	private String databaseName = new String("dataobjects2");
	Connection con = null;

	private static String versionName = "v1.4";

	File file;
	FileWriter fw;

	/**
	 * One Statement created after connecting and reused by every query; it stays null if
	 * connecting fails, which makes runQuery report failure.
	 */
	private Statement statement = null;

	/**
	 * Opens the interactive window, as main does whenever it is not given exactly four arguments.
	 */
	public SQLConsole() {
		this( false, null );
	}

	/**
	 * A null commandFile selects window mode. Any other value is read as a path whose lines are
	 * run at once, and the console is torn down before the constructor returns.
	 */
	public SQLConsole(boolean verbose,String commandFile) {
		if (commandFile == null) {
			isOpenUI = true;
			initWindow();
		} else {
			isOpenUI = false;
			generalInit (verbose);
			runCommands(verbose,getCommandsFromFile(commandFile) );
		}
	}

	/**
	 * Batch-mode setup: opens the log writer, connects to databaseName and prepares the shared
	 * Statement. The status text is built either way but is shown only when widgets exist.
	 */
	public void generalInit (boolean verbose) {
		if (verbose == true) {
			displayHeaderLine();
		}
		initConsole();

		System.out.println("Attmpting to connect...");
		con = connect (databaseName);

		if (con != null) {
			statement = getStatement(con);
			String status = "Successfully connected to ";
			// dbType is read after connecting: 0 is reported as MySQL on the inherited host, 1 as
			// embedded Derby, and anything else as unknown.
			switch (dbType) {
			case 0:
				status = status + "MySQL on " + host;
				break;
			case 1:
				status = status + "Derby Embedded";
				break;
			default:
				status = status + "unknown";
			}

			if (isOpenUI == true) {
				lblStatus.setText(status);
				btnExecute.setEnabled(true);
			}
		} else {
			if (isOpenUI == true) {
				lblStatus.setText("Unable to connect to database");
			}
		}
	}
	
	/**
	 * The dialog receives this console; nothing here connects or builds the window, which happens
	 * only when connect with explicit settings succeeds.
	 */
	public void initWindow ()
	{
		ConnectionDialog connectionDialog = new ConnectionDialog (this);
	}
	
	/**
	 * On success this opens the log, builds the widgets, enables Execute and shows the window at
	 * 590 by 450. On failure it only prints a message and returns the null connection, so no
	 * window appears.
	 */
	public Connection connect(String database, String hostname, String password, String port, String userName, String dbType1)
	{
		con = super.connect(database, hostname, password, port, userName, dbType1);
		
		if (con != null) {
			statement = getStatement(con);
			initConsole();
			initGUI();
			
			String status = "Successfully connected to ";
			switch (dbType) {
			case 0:
				status = status + "MySQL on " + hostname;
				break;
			case 1:
				status = status + "Derby Embedded";
				break;
			default:
				status = status + "unknown database";
			}
			lblStatus.setText(status);
			btnExecute.setEnabled(true);
			window.setSize (590, 450);
			window.setVisible(true);
		} else {
			System.out.println("Failed to connect property");
		}
		return con;
	}

	/**
	 * Shared teardown for closing the window and for the end of a batch run. A failure while
	 * closing the writer, including a writer that never opened, is printed, and disconnect and
	 * dispose still run.
	 */
	private void destruct() {
		try {
			fw.close();
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(SQLConsole.java,161)[" + e.getClass () + "]: " + e.getMessage());
		}		

		disconnect();
		window.dispose();
	}

	/**
	 * Closes the log file, disconnects from the database and disposes the
	 * window.
	 * 
	 * @param event
	 *            the window event
	 */
	private void exitForm(WindowEvent event) {
		destruct();
	}

	/**
	 * This method opens the log file for appending.
	 */
	private void initConsole() {
		// The writer opens in append mode, so each session adds to earlier entries; if opening
		// fails, this call leaves fw unassigned.
		file = new File ("C:\\sql-command.log");

		try {
			fw = new FileWriter (file, true);
		} catch (IOException txtException) {
			logger.debug ("IOException: " + txtException.getMessage() + " occured in initConsole[DealerProperties]");
		}
	}

	/**
	 * This method initializes the User Interface.
	 */
	private void initGUI() {
		txtCommand = new JTextArea();
		btnExecute = new JButton();
		jPanel2 = new JPanel();
		scrlResult = new JScrollPane();
		scrCommand = new JScrollPane();
		tblResult = new JTable();
		CSVReportFrame.checkWindowsVistaIssues(tblResult);
		tblResult.setEnabled(false);

		jPanel3 = new JPanel();
		lblStatus = new JLabel();

		window.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.CURSORS + "sql.gif"));
		window.setTitle("Database Console " + versionName);
		window.setResizable(false);
		// The grid has four columns and eight rows. The narrow rows and the outer columns are
		// spacers, column 1 takes all extra width, and rows 1 and 5 split extra height evenly
		// between the command area and the results.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.fill = GridBagConstraints.BOTH;
		window.setLayout(layout);
		layout.columnWeights = new double[] {0.0, 1.0, 0, 0 };
		layout.columnWidths = new int[] { 5, 50, 50, 5 };
		layout.rowHeights = new int[] { 5, 50, 5, 20, 5, 50, 5, 10 };
		layout.rowWeights = new double[] { 0.0, 0.5, 0.0, 0,0,0.5,0,0 };

		window.addWindowListener (new WindowAdapter () {
			/**
			 * This method handles the event of window closing
			 * 
			 * @param event
			 *        the event
			 */
			public void windowClosing (WindowEvent event) {
				exitForm(event);
			}
		});
		Container contentPane = window.getContentPane();

		txtCommand.setColumns(40);
		txtCommand.setRows(4);
		txtCommand.setFont(new Font("Arial", Font.PLAIN, 14));

		txtCommand.setMinimumSize (new Dimension (100, 100));
		txtCommand.setAutoscrolls(true);
		txtCommand.setWrapStyleWord(true);
		txtCommand.addKeyListener(this);
		scrCommand.setViewportView(txtCommand);

		// The command area spans columns 1 and 2 of row 1. The same constraints object is reused,
		// so each later add resets gridx, gridy and gridwidth.
		constraints.gridx = 1;
		constraints.gridy = 0x1;
		constraints.gridwidth = 2;
		contentPane.add(scrCommand, constraints);

		constraints.gridx = 2;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		contentPane.add(btnExecute, constraints);
		btnExecute.setText("Execute");
		btnExecute.addMouseListener(this);
		btnExecute.setEnabled(false);

		tblResult.setModel(tableModel);
		scrlResult.setViewportView(tblResult);

		constraints.gridx = 0x1;
		constraints.gridy = 5;
		constraints.gridwidth = 2;
		contentPane.add(scrlResult, constraints);

		// The status label spans all four columns on the bottom row.
		lblStatus.setHorizontalAlignment(SwingConstants.LEFT);
		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.gridwidth = 4;

		contentPane.add(lblStatus, constraints);

		// Centers the window: on a 1920 by 1080 screen, x is (1920 - 588) / 2 = 666 and y is (1080
		// - 400) / 2 = 340. pack then sizes the window from the preferred size set here.
		int width = 588;
		int height = 400;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int y = (screenSize.height - height) / 2;
		int x = (screenSize.width - width) / 2;
		window.setSize(width, height);
		window.setPreferredSize(new Dimension(width, height));
		window.setLocation(x, y);
		window.setResizable(true);
		window.pack();
	}

	/**
	 * Rebuilds the shared table model from a result set and reports the row count in the status
	 * label; an SQLException is shown in the label instead.
	 */
	private void displayResultSet(ResultSet resultSet) {
		int rowCount = 0;
		Vector columnName = new Vector();

		try {
			int columnCount = resultSet.getMetaData().getColumnCount();
			tableModel.setColumnCount(columnCount);
			// The model starts with one spare row, and each fetched row grows it by one while
			// filling the row before. The final decrement drops the spare, so for three result
			// rows the count goes 1, 2, 3, 4 and ends at 3.
			tableModel.setRowCount(1);

			for (int i = 1; i <= columnCount; i++) {
				columnName.addElement( resultSet.getMetaData().getColumnName(i));
			}

			tableModel.setColumnIdentifiers(columnName);

			rowCount = 0;
			while (resultSet.next()) {
				tableModel.setRowCount( tableModel.getRowCount() + 1);
				for (int i = 1; i <= columnCount; i++) {
					// JDBC columns are numbered from 1 and model columns from 0, hence i - 1;
					// every value is shown in its string form.
					tableModel.setValueAt( resultSet.getString(i), rowCount, i - 1);
				}
				rowCount++;
			}

			tableModel.setRowCount(tableModel.getRowCount() - 1);

			lblStatus.setText( rowCount + " rows returned");
		} catch (SQLException err) {
			lblStatus.setText( err + "");
		}
	}

	/**
	 * This method returns the IP address of the machine where the current class
	 * resides
	 * 
	 * @return String
	 */
	private String getIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException exUnknownHost) {
			return "Unknown";
		}
	}

	/**
	 * This method returns the current user name
	 * 
	 * @return String
	 */
	private String getUserName() {
		// Takes the text after the last backslash of the home directory, so C:\Users\operator
		// gives operator. With no backslash, lastIndexOf is -1 and the whole path is returned.
		String userHome = System.getProperties().getProperty("user.home");
		return userHome.substring(userHome.lastIndexOf('\\') + 1, userHome.length());
	}

	/**
	 * This method writes message to log file
	 *  
	 */
	private void writeLogEvent(String message) {
		String time;

		Calendar cal = new GregorianCalendar();
		// Fields are not zero-padded, and Calendar months start at 0, hence the + 1. A time of 9
		// hours, 5 minutes, 3 seconds and 7 ms appears as 9:5:3.7.
		time = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "." + cal.get(Calendar.MILLISECOND);

		try {
			// Each entry is the timestamp, a tab, user@IP and then the statement, ended with CRLF;
			// any exception is printed, not thrown.
			String line = time + "\t" + getUserName() + "@" + getIP () + " :: " + message;
			fw.write(line + "\r\n");
		} 
		catch (Exception e) {
			System.out.println ("Automatically Generated Exception Log(SQLConsole.java,362)[" + e.getClass () + "]: " + e.getMessage());
		}
		
	}

	/**
	 * An empty query is skipped and counts as success. false is returned only when there is no
	 * statement or the driver throws SQLException.
	 */
	private boolean runQuery (boolean verbose,String sQuery) {
		boolean retVal = true;

		int rowCount = 0;

		if (sQuery.length() > 0) {
			// One trailing semicolon is removed before the text goes to the driver.
			if (sQuery.endsWith(";")) {
				sQuery = sQuery.substring(0, sQuery.length() - 1);
			}

			if (statement == null) {
				return false;
			}

			try {
				boolean returnsResultSet = statement.execute (sQuery);

				retVal = true;

				// execute returns true when the first result is a result set. Otherwise
				// getUpdateCount gives the rows affected, or -1 when there is no count, in which
				// case a generic message is shown.
				if (isOpenUI == true) {												
					if (returnsResultSet) {
						displayResultSet (statement.getResultSet());
					} else {
						if (statement.getUpdateCount() != -1) { 
							lblStatus.setText (statement.getUpdateCount() + " rows updated");
						} else {
							lblStatus.setText ("Query executed");
						}
					}
				} else {
					// In batch mode, output is printed only when verbose.
					if (verbose == true) {
						System.out.println("[SQLConsole] SUCCESS : " + sQuery);
					}
				}				
			} 
			catch (SQLException err) {
				retVal = false;
				if (isOpenUI == true) {
					lblStatus.setText("" + err);
				} else {
					if (verbose == true) {
						System.out.println("[SQLConsole] ERROR : " + err.getMessage() + " : " + sQuery);
					}
				}
			} 
		}

		return retVal;
	}

	/**
	 * Runs the semicolon-separated statements typed in the command area. A
	 * single INSERT, DELETE or UPDATE statement must be confirmed first. The
	 * result table is cleared before the last statement is run, so only its
	 * result is shown.
	 */
	private void executeSQL () {
		// Upper-cased so that the INSERT, DELETE and UPDATE check ignores case; it tests the whole
		// trimmed text, which for a single statement is that statement.
		String sQuery = txtCommand.getText().trim();
		String sQueryNoTab = sQuery.toUpperCase();

		boolean execute = true;

		Vector queries = new Vector ();
		// StringTokenizer skips empty tokens, so "a;;b" yields two statements and a trailing
		// semicolon adds none.
		StringTokenizer queryTokenizer = new StringTokenizer (sQuery, ";");
		while (queryTokenizer.hasMoreTokens ()) {
			queries.addElement (queryTokenizer.nextToken().trim());
		}

		boolean multiline = false;
		if (queries.size() > 1) {
			multiline = true;
		}

		for (int i=0;i<queries.size ();i++) {
			String sQueryCmd = (String)(queries.elementAt (i));

			if (multiline == false && (sQueryNoTab.startsWith("INSERT") || sQueryNoTab.startsWith("DELETE") || sQueryNoTab.startsWith("UPDATE"))) {
				int confirmation = IceOptionPane.showConfirmDialog (window, "You are about to run a DELETE, an INSERT or an UPDATE query. \nContinuing may cause damage to your database. \n\nAre you sure you want to continue?");
				if (confirmation  != JOptionPane.YES_OPTION) {
					// Once the confirmation is declined, execute stays false for the rest of the
					// loop.
					execute = false;
				}				
			}

			if (execute == true) {
				// Logged before running, so statements that fail are logged too.
				writeLogEvent(sQueryCmd);

				if (sQueryCmd.endsWith(";")) {
					sQueryCmd = sQueryCmd.substring(0, sQueryCmd.length() - 1);
				}

				// Statements before the last run without touching the table. The table is cleared
				// just before the last one, so the display reflects only its outcome, and an
				// update leaves it empty.
				if (multiline == true && i<(queries.size ()-1)) {
					runQuery(false, sQueryCmd);
				} else {
					tableModel.setColumnCount(0);
					tableModel.setRowCount(0);
					runQuery(false, sQueryCmd);
				}								
			}
		}
	}

	/**
	 * Reads the file line by line, trimming each line; blank lines become empty commands, which
	 * runQuery skips as successes. A missing file or a read error prints a message and returns
	 * whatever was read, possibly an empty Vector.
	 */
	public Vector getCommandsFromFile (String sfile) {
		Vector commands = new Vector ();

		File file = new File(sfile);
		
		if (file.exists () == true) {
			String line = null;
	        try {
	            BufferedReader reader = new BufferedReader (new FileReader (file));
	            
	            while ((line = reader.readLine ()) != null) {
	            	commands.addElement (line.trim ());
	            }
	            
	        } catch (IOException io) {
	        	System.out.println ("ERROR [SQLConsole] Error occured while reading from file. Details: " + io.getMessage ());        	
	        }
       }  else {
			System.out.println ("WARNING [SQLConsole] File '" + file.getAbsolutePath () + "' could not be opened");
		}

		return commands;
	}

	/**
	 * Runs each command in order and counts the ones runQuery reports as failed. It prints the
	 * totals when verbose, then calls destruct, so the console is closed afterwards.
	 */
	private void runCommands (boolean verbose, Vector queries) {
		int errorCount = 0;
		int processedCount = 0;

		for (int i=0;i<queries.size ();i++) {
			String sql = (String)queries.elementAt (i);
			
			boolean isOK = runQuery (verbose,sql);
			
			if (isOK == false) {
				errorCount++;
			}
			
			processedCount++;
		}
		
		if (verbose == true) {
			System.out.println ("--- Processed " + queries.size () + " queries. " + errorCount + " failures ---");
		}

		destruct ();
	}
		
	/**
	 * Clicking the Execute button runs the command text.
	 */
	public void mouseClicked(MouseEvent event) {
		executeSQL();
	}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void keyTyped(KeyEvent e) {}

	/**
	 * Ctrl+E in the command area also runs it.
	 */
	public void keyPressed(KeyEvent e){
		if (e.getKeyCode() == KeyEvent.VK_E && e.isControlDown()) {
			executeSQL();
		}
	}

	public void keyReleased(KeyEvent e) {}

	private static void displayHeaderLine () {
		System.out.println ("SQL Console v" + versionName + " (c)2004 - 2005 Acme Interiors");		
	}

	private static void displayUsage () {
		displayHeaderLine ();
		System.out.println ("Required command line parameters: SQLConsole -v <true|false> -f <filename>");
	}

	/**
	 * Exactly four arguments of the form -v value -f file select batch mode, and any -v value
	 * other than true counts as false. Four arguments in another form print the usage and create
	 * no console. Any other count opens the window.
	 */
	public static void main (String[] args) {
		boolean verbose = false;
		String commandFile = "";

		boolean valid = true;
		
		if (args.length == 4) {
			if (args[0].equalsIgnoreCase ("-v")) {
				if (args[1].equalsIgnoreCase ("true")) {
					verbose = true;
				} else {
					verbose = false;
				}

				if (args[2].equalsIgnoreCase ("-f")) {
					commandFile = args[3];
				} else {
					valid = false;
				}
			} else {
				valid = false;
			}
			
			if (valid == true) {
				SQLConsole sqlConsole = new SQLConsole (verbose, commandFile);	
			} else {
				displayUsage ();
			}
		} else {			
			SQLConsole sqlConsole = new SQLConsole();
		}
	}
}
