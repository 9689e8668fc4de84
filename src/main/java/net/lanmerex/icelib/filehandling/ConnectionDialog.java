/*
 * Builds a small database connection form, fills it from the IceBoxApp database settings, centres
 * it on the screen and shows it from the constructor. The form is laid out on a GridBagLayout with
 * labels in one column and inputs in another. Pressing OK passes the six field values to the
 * DatabaseInteractor given to the constructor and then disposes of the dialog. Cancel only
 * disposes of it.
 */
package net.lanmerex.icelib.filehandling;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.IceDialog;

public class ConnectionDialog extends IceDialog
{
	JLabel lblURL;
	JLabel lblHost;
	JLabel lblDriver;
	JLabel lblDBName;
	JLabel lblUsername;
	JLabel lblPassword;
	JTextField txtURL;
	JTextField txtHost;
	JTextField txtUsername;
	JPasswordField txtPassword;
	JComboBox cmbDriver;
	JComboBox cmbDBName;
	JButton btnCancel;
	JButton btnOK;
	DatabaseInteractor dbi = null;	

	public ConnectionDialog(DatabaseInteractor dbi) throws HeadlessException
	{
		super();
		this.dbi = dbi;
		init();
	}

	private void init()
	{
		Container c = getContentPane();
		
		setTitle("Connect to database");
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		// The one constraints object is reused for every component, so fill BOTH applies to all of
		// them and only gridx and gridy are changed before each add.
		gbc.fill = GridBagConstraints.BOTH;
		c.setLayout(layout);
		
		// Odd rows 1 to 13 hold the widgets and even rows are 5-pixel gaps. Likewise, columns 1
		// and 3 hold the labels and inputs, and columns 0, 2 and 4 are gaps.
		int[] rowH = {5,10,5,10,5,10,5,10,5,10,5,10,5,10,5};
		int[] colW = {5,200,5,200,5};
		
		double[] colWd = {0,0.5,0,0.5,0};
		// Only the first and last rows take extra height, so the form stays vertically centred.
		// The two content columns split any extra width equally.
		double[] rowWd = {1,0,0,0,0,0,0,0,0,0,0,0,0,0,1};
		
		layout.columnWeights = colWd;
		layout.columnWidths = colW;
		layout.rowHeights = rowH;
		layout.rowWeights = rowWd;
		
		//lblURL
		lblURL = new JLabel("URL");
		gbc.gridx=1;
		gbc.gridy=1;
		c.add(lblURL,gbc);
		
		//lblHost
		lblHost = new JLabel("Host");
		gbc.gridx=1;
		gbc.gridy=3;
		c.add(lblHost,gbc);
		
		//lblDriver
		lblDriver = new JLabel("Driver");
		gbc.gridx=1;
		gbc.gridy=5;
		c.add(lblDriver,gbc);
		
		//lblDBName
		lblDBName = new JLabel("Database Name");
		gbc.gridx=1;
		gbc.gridy=7;
		c.add(lblDBName,gbc);
		
		//lblUsername
		lblUsername = new JLabel("Username");
		gbc.gridx=1;
		gbc.gridy=9;
		c.add(lblUsername,gbc);
		
		//lblPassword
		lblPassword = new JLabel("Password");
		gbc.gridx=1;
		gbc.gridy=11;
		c.add(lblPassword,gbc);
		
		//txtURL
		txtURL = new JTextField(IceBoxApp.DATABASE_URL);
		gbc.gridx=3;
		gbc.gridy=1;
		c.add(txtURL,gbc);
		
		//txtHost
		txtHost = new JTextField(IceBoxApp.DATABASE_HOST);
		gbc.gridx=3;
		gbc.gridy=3;
		c.add(txtHost,gbc);
		
		//txtUsername
		txtUsername = new JTextField(IceBoxApp.DATABASE_USERNAME);
		gbc.gridx=3;
		gbc.gridy=9;
		c.add(txtUsername,gbc);
		
		//txtPassword
		txtPassword = new JPasswordField(IceBoxApp.DATABASE_PASSWORD);
		gbc.gridx=3;
		gbc.gridy=11;
		c.add(txtPassword,gbc);
		
		//cmbDriver
		cmbDriver = new JComboBox();
		cmbDriver.setEditable(true);
		cmbDriver.addItem("com.mysql.jdbc.Driver");
		cmbDriver.addItem("org.apache.derby.jdbc.EmbeddedDriver");
		cmbDriver.setSelectedItem(IceBoxApp.DATABASE_DRIVER);
		// The combo is already editable, so selecting a driver that is not in the list leaves the
		// index at -1. Adding the driver here makes it show in the drop-down as well.
		if (cmbDriver.getSelectedIndex()==-1)
		{
			cmbDriver.addItem(IceBoxApp.DATABASE_DRIVER);
			cmbDriver.setSelectedItem(IceBoxApp.DATABASE_DRIVER);
		}	
		gbc.gridx=3;
		gbc.gridy=5;
		c.add(cmbDriver,gbc);
		
		//cmbDBName
		cmbDBName = new JComboBox();
		
		// One entry is added for each comma-separated name, and the blank entry comes last. The
		// first name added stays selected by default.
		for (String dbName : EnvironmentUtilities.getAllDefinedDatabaseNames().split(","))
			cmbDBName.addItem(dbName);
		cmbDBName.addItem("");	// Add a blank entry
		cmbDBName.setEditable(true);
		gbc.gridx=3;
		gbc.gridy=7;
		c.add(cmbDBName,gbc);
		
		//btnCancel
		btnCancel = new JButton("Cancel");
		btnCancel.setPreferredSize(new Dimension(80, 20));
		gbc.gridx=1;
		gbc.gridy=13;
		c.add(btnCancel,gbc);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				dispose();
			}
		});
		
		//btnOK
		btnOK = new JButton("OK");
		btnOK.setPreferredSize(new Dimension(80, 20));
		gbc.gridx=3;
		gbc.gridy=13;
		c.add(btnOK,gbc);
		btnOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// Both combos are editable, so the driver and database name can be typed text
				// rather than list items.
				dbi.connect(
						txtURL.getText(),
						txtHost.getText(),
						(String)cmbDriver.getSelectedItem(),
						(String)cmbDBName.getSelectedItem(),
						txtUsername.getText(),
						new String(txtPassword.getPassword()));
				dispose();
			}
		});
		
		int dialogWidth = 400;
		int dialogHeight = 250;
		
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog. On a 1920x1080 screen this gives x = (1920-400)/2 = 760 and y =
		// (1080-250)/2 = 415.
		int y = (scrSize.height - dialogHeight)/2;
		int x = (scrSize.width - dialogWidth)/2;

		setSize(dialogWidth,dialogHeight);
		setPreferredSize(new Dimension(dialogWidth, dialogHeight));
		setLocation(x,y);
		// The preferred size is fixed at 400x250, so pack keeps the dialog at the size set above.
		pack();
		
		setResizable(false);
		
		setVisible(true);
	}

}
