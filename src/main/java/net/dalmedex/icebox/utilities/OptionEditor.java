/*
 * A Swing window for bulk-editing options in the Solution world model. The user picks a search
 * kind (required types, attributes or option extends), names a value for it, and can narrow the
 * search with a type filter and a depth. The matching options fill a two-column table. Add and
 * Remove act on the selected rows: each change updates the in-memory OptionObject and appends a
 * matching SQL statement to a list that the SQL window shows. The search kind, the resolved value
 * and the table rows live in shared fields. They must be set in that order, because later steps
 * cast the value according to the kind and map row indexes into the rows. Long operations run on
 * their own threads behind a glass-pane progress display.
 */
package net.dalmedex.icebox.utilities;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.PropertyConfigurator;

public class OptionEditor<HashMapEntry> extends JFrame
{
	private static final long serialVersionUID = -5073060537509886624L;	
	
	private static final String ATTRIBUTES = "Attributes";	
	private static final String OPTION_EXTENDS = "Option Extends";	
	private static final String REQUIRED_TYPES = "Required Types";
	private static final String TITLE = "Option Editor";
	private static final int WIDTH = 550;
	private static final int HEIGHT = 400;
	
    /**
     * Null whenever the SQL window is not open; closing that window resets it, and workers refresh
     * the list only when it is non-null.
     */
    private JList sqlList =	null; 
    private GlassPane glassPane; 
    /**
     * Resolved by setValue to a LightWeightTypeObject, AttributeProxy or OptionObject, matching
     * currentSearch, or null when nothing matched; add, remove and loadOptions cast it by the
     * current kind.
     */
    private Object currentValue = null;
    /**
     * Null means no filter, and search then lists every world option.
     */
    private TypeObject typeFilter = null;
    /**
     * Depth limit for the type walk in search; -1 removes the limit.
     */
    private int level =	0;
    /**
     * Decides whether the Select All button selects or clears; reset to false after every table
     * reload.
     */
    private boolean allSelected = false;
    /**
     * Table rows, each holding the option id in cell 0 and the shown value in cell 1; selected
     * table row indexes are read back through this vector, so it must be the vector behind the
     * current table model.
     */
    private Vector<Vector<String>> data = new Vector<Vector<String>>();
    /**
     * SQL statements queued by every add, remove and CSV import; no method here clears it, so it
     * grows for the life of the window.
     */
    private Vector<String> sql = new Vector<String>();
    /**
     * When true, an entry that already exists gets an UPDATE statement; when false, no statement
     * is queued for it.
     */
    private boolean onDuplicateUpdate = false;	
    
	/**
	 * One of the three search constants, copied from the combo box before each setValue, search or
	 * import.
	 */
	private String currentSearch;
	private JTable optionsTable =	new	JTable();
	private boolean wait;
	private Vector values;
	
	private JTextField currentValueField;
	
	
	public OptionEditor()
	{
		// The searches and lookups below read the Solution world maps, so the world is built first
		// if it has not been loaded yet.
		if(net.lanmerex.icelib.main.Solution.getWorldTypes() == null)
		{
			net.lanmerex.icelib.main.Solution.initWorld();
		}		
		init();
	}
	
	public static void main(String[] args)
	{
		// Configures log4j from the application's log configuration before the window opens.
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		new OptionEditor();
	}
	
	private void init()
	{
		getContentPane().setLayout(null);
		glassPane = new GlassPane();
		setSize(WIDTH, HEIGHT);
		GuiUtilities.setLocationToCenter(this);
		Container c =	getContentPane();
		// Replaces the null layout set above with a BorderLayout so the split pane fills the
		// window.
		c.setLayout(new	BorderLayout());
		setContentPane(c);
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		setTitle("Option Editor");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The glass pane serves as the progress overlay shown during remove, add and search.
		setGlassPane(glassPane);
		
		final JTextField typeFilterField = new JTextField();
		JButton searchButton = new JButton("Search");
		final JTextField levelField = new JTextField("0");
		final JCheckBox onDuplicateUpdateBox = new JCheckBox("Update Duplicates");
		final JComboBox optionSearchBox;
		currentValueField = new JTextField();	

		optionSearchBox =	new	JComboBox(new String[] {REQUIRED_TYPES, ATTRIBUTES, OPTION_EXTENDS});
		// Starts as REQUIRED_TYPES, the first item, so setValue and add have a valid kind before
		// any search.
		currentSearch =	(String)optionSearchBox.getSelectedItem();
		optionSearchBox.addActionListener(new ActionListener()
		{
			@Override
			public void	actionPerformed(ActionEvent	arg0)
			{
				// The value field is disabled for OPTION_EXTENDS because search runs for that kind
				// even when no value resolved.
				currentValueField.setEnabled(!((String)optionSearchBox.getSelectedItem()).equals(OPTION_EXTENDS));
			}
		});
		currentValueField.addKeyListener(new KeyListener()
		{
			
			@Override
			public void	keyPressed(KeyEvent	arg0)
			{
			
			}
			
			@Override
			public void	keyReleased(KeyEvent	arg0)
			{
				if(arg0.getKeyCode()	==	KeyEvent.VK_ENTER)
				{
					// Enter refreshes the search kind and the value. The type filter and level stay
					// as last applied by the Search button.
					new	Thread("Catalog.Searcher")
					{
						public void run()
						{
							currentSearch =	(String)optionSearchBox.getSelectedItem();
							setValue(currentValueField.getText());
							search();
						}
					}.start();
				}
				
			}
			
			@Override
			public void	keyTyped(KeyEvent	arg0)
			{
			
			}
		});
		typeFilterField.addKeyListener(new KeyListener()
		{
			
			@Override
			public void	keyPressed(KeyEvent	arg0)
			{
				
				
			}
			
			@Override
			public void	keyReleased(KeyEvent	arg0)
			{
				if(arg0.getKeyCode()	==	KeyEvent.VK_ENTER)
				{
					// Runs the same refresh as Enter in the value field; the typed filter text
					// takes effect only through the Search button.
					new	Thread("Catalog.Searcher")
					{
						public void run()
						{
							currentSearch =	(String)optionSearchBox.getSelectedItem();
							setValue(currentValueField.getText());
							search();
						}
					}.start();
				}
			}
			
			@Override
			public void	keyTyped(KeyEvent	arg0)
			{
			
			}
		});
		onDuplicateUpdateBox.addActionListener(new ActionListener()
		{
			
			@Override
			public void	actionPerformed(ActionEvent	arg0)
			{
				onDuplicateUpdate =	onDuplicateUpdateBox.isSelected();
				
			}
		});
		levelField.addFocusListener(new FocusListener()
		{

			@Override
			public void	focusGained(FocusEvent	arg0)
			{
				
			}

			@Override
			public void	focusLost(FocusEvent	arg0)
			{
				// setLevel has already reset level to 0 and shown an error dialog on bad input, so
				// the field is reset to match.
				if(!setLevel(levelField.getText()))
				{
					levelField.setText("0");
				}
			}
			
		});
		searchButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void	actionPerformed(ActionEvent	e)
			{
				// The kind must be stored before setValue, which branches on currentSearch to
				// decide which world map to scan.
				currentSearch =	(String)optionSearchBox.getSelectedItem();
				setValue(currentValueField.getText());
				setTypeFilter(typeFilterField.getText());
				setLevel(levelField.getText());
				search();
				
			}
		});
		JButton	selectAll =	new	JButton("Select All");
		selectAll.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				selectAll();
				
			}
		});
		JButton	sql	=	new	JButton("SQL");
		sql.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				sql();
				
			}
		});
		JButton	add	=	new	JButton("Add");
		add.addActionListener(new ActionListener()
		{
			
			@Override
			public void	actionPerformed(ActionEvent	arg0)
			{
				add();
			}
		});
		JButton	remove = new JButton("Remove");
		remove.addActionListener(new ActionListener()
		{
			
			@Override
			public void	actionPerformed(ActionEvent	arg0)
			{
				remove();
			}
		});
		JButton	importCSV = new JButton("Import CSV");
		importCSV.addActionListener(new ActionListener()
		{
			
			@Override
			public void	actionPerformed(ActionEvent	arg0)
			{
				// Stores the kind and resolves the value first, because importCSV loads attributes
				// only when currentValue is an AttributeProxy.
				currentSearch =	(String)optionSearchBox.getSelectedItem();
				setValue(currentValueField.getText());
				importCSV();
				
			}
		});
		JPanel panel = new JPanel(new GridBagLayout());
		JPanel searchPanel = new JPanel(new GridBagLayout());
		JPanel filterPanel = new JPanel(new GridBagLayout());
		JPanel	buttonPanel	= new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Search row: the combo box takes columns 0-1 and the value field columns 2-5, and only
		// the field stretches.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 5, 5, 5);
		
		searchPanel.add(optionSearchBox, gbc);
		

		gbc.gridx	=	2;
		gbc.gridwidth = 4;
		gbc.weightx	=	1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		searchPanel.add(currentValueField, gbc);
		
		// The shared constraints are fully reset before they are reused for the filter panel,
		// which has Type Filter, Level and the duplicate box on three rows.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight	=	1;
		gbc.gridwidth = 2;
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		filterPanel.add(new JLabel("Type Filter"), gbc);
		
		gbc.gridx = 2;
		gbc.gridwidth = 4;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		filterPanel.add(typeFilterField, gbc);


		gbc.gridy	=	1;
		gbc.gridx	=	0;
		gbc.gridwidth =	2;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		filterPanel.add(new JLabel("Level"), gbc);
		
		gbc.gridx = 2;
		gbc.gridwidth = 4;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		filterPanel.add(levelField, gbc);
		
		gbc.gridy	=	2;
		gbc.gridx	=	0;
		gbc.gridwidth =	6;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		filterPanel.add(onDuplicateUpdateBox, gbc);

		// Buttons form a three-by-two grid: Add, SQL and Import CSV on top, with Remove, Search
		// and Select All below.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		buttonPanel.add(add, gbc);	
		
		gbc.gridx = 1;
		buttonPanel.add(sql, gbc);

		gbc.gridx = 2;
		buttonPanel.add(importCSV, gbc);
		
		gbc.gridy = 1;
		gbc.gridx = 0;
		buttonPanel.add(remove, gbc);
		
		gbc.gridx = 1;
		buttonPanel.add(searchButton, gbc);

		gbc.gridx = 2;
		buttonPanel.add(selectAll, gbc);
		
		// The outer panel puts the search row top-left, the filter panel to its right spanning
		// three rows, and the buttons under the search row.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight =	1;
		gbc.gridwidth =	6;
		gbc.weighty	=	0.0;
		gbc.weightx	=	1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(searchPanel, gbc);

		gbc.gridx	=	6;
		gbc.gridheight	=	3;
		gbc.fill	=	GridBagConstraints.BOTH;
		panel.add(filterPanel, gbc);
		
		gbc.gridy	=	1;
		gbc.gridx	=	0;
		gbc.gridheight	=	2;
		gbc.fill	=	GridBagConstraints.HORIZONTAL;
		panel.add(buttonPanel, gbc);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The split pane is disabled so the divider between the controls and the table cannot be
		// dragged.
		splitPane.setEnabled(false);
		splitPane.setDividerSize(3);
		splitPane.add(panel);
		splitPane.add(new JScrollPane(optionsTable));

		CSVReportFrame.checkWindowsVistaIssues(optionsTable);		
		getContentPane().add(splitPane);
		setVisible(true);
	}
	
	private Vector<String> getColumns()
	{
		Vector<String> columns = new Vector<String>();
		
		// The two headers match the two cells that loadOptions builds for each row.
		columns.add("Option");
		columns.add("Value");
		
		return columns;
	}
	
	/**
	 * Toggles the table between all rows selected and none; it does not look at the current
	 * selection, only at the flag.
	 */
	protected void selectAll()
	{
		if(!allSelected)
		{
			allSelected =	true;	
			optionsTable.selectAll();
		}
		else
		{
			allSelected =	false;
			optionsTable.clearSelection();
		}		
	}
	
	/**
	 * Scans the world map for the current kind and keeps the first entry whose id or key equals
	 * the trimmed input, ignoring case; for example " Foo " matches "foo". When nothing matches,
	 * currentValue stays null, and search then skips loadOptions and redisplays the rows already
	 * in data.
	 */
	protected void setValue(String value)
	{
		currentValue =	null;
		if(currentSearch.equalsIgnoreCase(REQUIRED_TYPES))
		{
			Iterator it	=	net.lanmerex.icelib.main.Solution.getWorldLightWeightTypes().values().iterator();
			LightWeightTypeObject type;
			while(it.hasNext())
			{
				type = (LightWeightTypeObject)it.next();
				if(type.getId().toLowerCase().equalsIgnoreCase(value.trim().toLowerCase()))
				{
					currentValue = type;
					break;
				}
			}
		}
		else if(currentSearch.equalsIgnoreCase(ATTRIBUTES))
		{
			Iterator it	=	net.lanmerex.icelib.main.Solution.getWorldAttributeProxy().values().iterator();
			AttributeProxy proxy;
			while(it.hasNext())
			{
				proxy = (AttributeProxy)it.next();
				if(proxy.getKey().toLowerCase().equalsIgnoreCase(value.trim().toLowerCase()))
				{
					currentValue = proxy;
					break;
				}
			}
		}
		else if(currentSearch.equalsIgnoreCase(OPTION_EXTENDS))
		{
			Iterator it =	net.lanmerex.icelib.main.Solution.getWorldOptions().values().iterator();
			OptionObject option;
			while(it.hasNext())
			{
				option = (OptionObject)it.next();
				if(option.getId().toLowerCase().equalsIgnoreCase(value.trim().toLowerCase()))
				{
					currentValue = option;
					break;
				}
			}
		}
	}
	
	/**
	 * Blank input, or an id that matches no world type, leaves the filter null, so the search
	 * covers all world options. Matching trims both sides and ignores case.
	 */
	protected void setTypeFilter(String value)
	{
		typeFilter = null;
		if (!value.trim().equals(""))
		{
			Collection<TypeObject> coll = net.lanmerex.icelib.main.Solution.getWorldTypes().values();
			TypeObject t = null;
			Iterator<TypeObject> it = coll.iterator();
			while (it.hasNext())
			{
				TypeObject candidate = it.next();
				if (candidate.getId().trim().equalsIgnoreCase(value.trim()))
				{
					t = candidate;
					break;
				}
			}
			typeFilter = t;
		}
	}
	
	/**
	 * level is zeroed first, so a failed parse leaves it at 0; the return value tells the level
	 * field's focus listener whether to reset its text.
	 */
	protected boolean setLevel(String value)
	{
		level = 0;
		try
		{
			level = Integer.parseInt(value);
			return true;
		}
		catch (NumberFormatException e)
		{
			IceOptionPane.showMessageDialog(this, "Please enter a valid integer value, -1 for all levels.", "Number Format Error", IceOptionPane.ERROR_MESSAGE);
		}
		return false;
	}
	
	/**
	 * Each branch opens a small input form whose OK button starts the real work on the selected
	 * rows.
	 */
	protected void add()
	{
		if(currentSearch.equalsIgnoreCase(REQUIRED_TYPES))
		{
			addRequiredType();
		}
		else if(currentSearch.equalsIgnoreCase(ATTRIBUTES))
		{
			addAttribute();
		}
		else if(currentSearch.equalsIgnoreCase(OPTION_EXTENDS))
		{
			addOptionExtends();
		}		
	}
	
	/**
	 * For each selected row, finds the option by the id in data and removes the entry for the
	 * current kind from the model, queuing a matching DELETE. It then refreshes the table through
	 * search and the SQL window if it is open. The progress maximum is the number of selected
	 * rows.
	 */
	private void remove()
	{
		glassPane.setMax(optionsTable.getSelectedRowCount());
		glassPane.setValue(0);
		glassPane.setVisible(true);
		glassPane.setMessage("Removing Required Types");
		
		new Thread("Remover")
		{
			public void run()
			{
				// Row indexes are read on the worker thread and mapped through data, so data must
				// still be the vector behind the table.
				int[] indexes = optionsTable.getSelectedRows();
				for(int i	=	0; i < indexes.length; i++)
				{
					String id =	data.get(indexes[i]).get(0);
					Collection<OptionObject> options =	net.lanmerex.icelib.main.Solution.getWorldOptions().values();
					OptionObject option	=	null;
					for(OptionObject o : options)
					{
						if(o.getId().equals(id))
						{
							option = o;
							break;
						}
					}
					if(option != null)
					{
						String	key	= "";
						if(currentSearch.equals(REQUIRED_TYPES))
						{
							// Looks up the option's required-type container by light-weight type
							// id, ignoring case; a DELETE is queued only when one exists.
							String lwTypeId	=	((LightWeightTypeObject)currentValue).getId();
							RequiredChildTypeContainer c =	null;
							for(RequiredChildTypeContainer t : option.getTypeKeyList())
							{
								if(t.getLwTypeId().equalsIgnoreCase(lwTypeId))
								{
									c =	t;
									break;
								}
							}
							if(c !=	null)
							{
								sql.add("DELETE FROM required_types WHERE lw_type_id = '" + escapeLiteral(lwTypeId) + "' AND option_id = '" + escapeLiteral(option.getId()) + "';");
								Vector<RequiredChildTypeContainer> v =	new Vector<RequiredChildTypeContainer>();
								v.add(c);
								option.deleteRequiredTypeFromEditor(v);
							}
							else
								System.out.println("ERROR:Could not find type:" + lwTypeId + " for option:" + option.getId());
						}
						else if(currentSearch.equals(ATTRIBUTES))
						{
							key	=	((AttributeProxy)currentValue).getKey();
							Attribute attr	= null;
							for(Attribute a : option.getAttributeList().values())
							{
								if(a.getKey().toLowerCase().equalsIgnoreCase(key.toLowerCase()))
								{
									attr = a;
									break;
								}
							}
							if(attr	!= null)
							{
								sql.add("DELETE FROM attributes WHERE attribute_id = '" + escapeLiteral(key) + "' AND option_id = '" + escapeLiteral(option.getId()) + "';");
								option.deleteAttributeFromEditor(key, option.getId());
							}
							else
								System.out.println("ERROR:Could not find type:" + key + " for option:" + option.getId());
						}
						else if(currentSearch.equals(OPTION_EXTENDS))
						{
							// Only an option that currently extends another is changed; its super
							// option is cleared in the model after the DELETE is queued.
							if(option.getSuperOption() != null)
							{
								sql.add("DELETE FROM option_extends WHERE option_id = '" + escapeLiteral(option.getId()) + "' LIMIT 1;");
								option.deleteAttributeFromEditor(key, option.getId());
								option.setSuperOptionFromEditor(null);							
							}
						}
					}
					else
						System.out.println("ERROR:Could not find option:" + id + " to remove attribute");
					glassPane.setValue(i);				
				}
				glassPane.setVisible(false);
				// search reloads data from the model, so the table reflects the removals.
				search();
				
				if(sqlList != null)
				{
					sql();
				}
			}
		}.start();
	}
	
	/**
	 * Reads a pipe-delimited file, lists the options it names, and, if the user agrees and the
	 * current value is an attribute, sets that attribute on each option from the file. Unlike
	 * search, this runs on the calling event thread.
	 */
	private void importCSV()
	{
		IceFileChooser fc =	new	IceFileChooser();
		fc.setMultiSelectionEnabled(false);
		if(fc.showOpenDialog(null) == javax.swing.JFileChooser.APPROVE_OPTION)
		{
			File f = fc.getSelectedFile();
			if(f != null && f.exists())
			{
				boolean attributeValue = IceOptionPane.showConfirmDialog(null, "Load attributes from CSV?", "Update Attributes", IceOptionPane.YES_NO_OPTION) == IceOptionPane.YES_OPTION;
				try
				{
					BufferedReader in = new BufferedReader(new FileReader(f));
					// The first line is treated as a header: the first cell equal to "Option",
					// ignoring case, gives the id column, which stays 0 if no cell matches. The
					// value column is fixed at index 2. For example, the header
					// "Option|Type|Value" and the row "opt1|x|42" give option opt1 and value 42.
					String line = in.readLine();
					int optionIdIndex = 0;	
					int valueIndex = 2;
					// Attributes are loaded only when currentValue is an AttributeProxy.
					AttributeProxy a =	currentValue instanceof AttributeProxy ? (AttributeProxy)currentValue : null;
					Vector<OptionObject> options =	new Vector<OptionObject>();
					if(line != null)
					{
						String[] currentLine = line.split("\\|");
						for(int i	= 0; i < currentLine.length; i++)
						{
							if(currentLine[i].equalsIgnoreCase("Option"))
							{
								optionIdIndex	= i;
								break;
							}
						}
					}					
					// The header line passes through this loop too; its "Option" cell is looked up
					// as an option id like any other row.
					while(line != null)
					{
						try
						{
							String[] currentLine = line.split("\\|");
							
							String optionId = "";
							
							optionId = currentLine[optionIdIndex];
							if(optionId != null)
							{
								// Ids are looked up by exact map key, and an id that appears on
								// several lines adds the option once per line.
								OptionObject o = net.lanmerex.icelib.main.Solution.getWorldOptions().get(optionId);
								if(o != null)
								{
									options.add(o);
									if(attributeValue && a != null)
									{
										createAttributeQuery(o, a, currentLine[valueIndex]);
									}
								}
	
							}
						}
						catch (ArrayIndexOutOfBoundsException e)
						{
							e.printStackTrace();
						}
						line = in.readLine();
					}
					
					// The table then shows only the options named in the file, not the last search
					// result.
					loadOptions(options);					
					optionsTable.setModel(new DefaultTableModel(data, getColumns()));
					optionsTable.setToolTipText(data.size() + " rows found");
					allSelected = false;
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					IceOptionPane.showMessageDialog(null, "File could not be located");
				}				
				catch (IOException e)
				{
					e.printStackTrace();
					IceOptionPane.showMessageDialog(null, "Error reading CSV file");
				}				
			}
		}	
	}
	
	/**
	 * Builds the option list on a worker thread and rebuilds the table from data. Without a type
	 * filter it lists every world option. With one, it walks the filter type's required child
	 * types breadth first. The glass pane maximum is level times 10, and progress is reported as
	 * the reached level times 10.
	 */
	private void search()
	{
		glassPane.setValue(0);
		glassPane.setMax(level * 10);
		glassPane.setMessage("Searching Options");
		glassPane.setVisible(true);
		new Thread("Searcher")
		{
			public void run() 
			{
				// A null value skips loading for every kind except OPTION_EXTENDS, which lists
				// options with their super option and needs no value.
				if(currentValue != null || currentSearch.equals(OPTION_EXTENDS))
				{
					Collection<OptionObject> possibleOptions = new Vector<OptionObject>();
					
					if (typeFilter != null)
					{					
						// A child type whose id equals this one, ignoring case, is not queued, so
						// the walk does not go past the searched value.
						String currentValueTypeID = "";
						if(currentValue != null)
						{
							if(currentSearch.equals(REQUIRED_TYPES))
							{
								currentValueTypeID = ((LightWeightTypeObject)currentValue).getId();	
							}
							else if(currentSearch.equals(ATTRIBUTES))
							{
								currentValueTypeID = ((AttributeProxy)currentValue).getKey();
							}	
							else if(currentSearch.equals(OPTION_EXTENDS))
							{
								currentValueTypeID = ((OptionObject)currentValue).getId();
							}	
						}	
						
						// Walk the child types of the filter type level by level, collecting their possible options
						Vector<LevelType> levelVector = new Vector<LevelType>();
						levelVector.add(new LevelType(typeFilter, 0));
						int currentLevel = 0;
						// The walk stops when the queue is empty or the counter passes level; a
						// level of -1 removes the depth limit. Each child is queued one level
						// below its parent, and the counter holds the level of the next queued type.
						while (!levelVector.isEmpty() && (currentLevel <= level || level == -1))
						{
							LevelType current = levelVector.remove(0);
							// Each dequeued type adds its possible options, and each required
							// child type of those options is queued one level deeper; null types
							// are skipped. An option reached through several types is added once
							// per visit and appears in several rows.
							Vector<OptionObject> currentOptions = current.getType().getPossibleOptionVector();
							possibleOptions.addAll(currentOptions);
							
							Iterator<OptionObject> opit = currentOptions.iterator();
							while (opit.hasNext())
							{
								OptionObject o = opit.next();
								for(RequiredChildTypeContainer c : o.getTypeKeyList())
								{
									LevelType lt = new LevelType(c.getType(), current.getLevel() + 1);
									if(lt.getType() != null && !lt.getType().getId().equalsIgnoreCase(currentValueTypeID))
									{
										levelVector.add(lt);
									}
								}
							}
							// Example with level 1: filter A at level 0 queues B and C at level 1,
							// then B queues D at level 2. After C, the next queued level is 2, so
							// the walk stops with the options of A, B and C. With level 0, only
							// A's options are listed.
							currentLevel = levelVector.isEmpty() ? current.getLevel() + 1 : levelVector.firstElement().getLevel();
							glassPane.setValue(currentLevel * 10);
						}
					}
					else
					{
						possibleOptions = net.lanmerex.icelib.main.Solution.getWorldOptions().values();
					}
					loadOptions(possibleOptions);
				}
				optionsTable.setModel(new DefaultTableModel(data, getColumns()));
				optionsTable.setToolTipText(data.size() + " rows found");
				allSelected = false;
				glassPane.setVisible(false);	
			}
		}.start();
	}
	
	/**
	 * Replaces data with a new vector rather than clearing it, so the old table model keeps its
	 * rows until setModel is called. Null entries and options without an id are skipped. The
	 * second cell depends on the kind: "Yes"/"No" for whether the option requires the current
	 * light-weight type, the attribute value or "null", or the super option's id or "None".
	 */
	private void loadOptions(Collection<OptionObject> possibleOptions)
	{
		data = new Vector<Vector<String>>();
		Vector<String> vector;
		Iterator<OptionObject> varit = possibleOptions.iterator();
		Object optObj;
		OptionObject o;
		while (varit.hasNext())
		{
			optObj = varit.next();
			if(optObj != null && optObj instanceof OptionObject)
			{
				o = (OptionObject)optObj;
				if(o.getId() != null)
				{
					vector = new Vector<String>();
					vector.add(o.getId());
					if (currentSearch.equals(REQUIRED_TYPES))
					{
						if (o.getRequiredChildTypeContainerForLwType((LightWeightTypeObject)currentValue) != null)
						{
							vector.add("Yes");
						}
						else
						{
							vector.add("No");
						}
					}
					else if (currentSearch.equals(ATTRIBUTES) && currentValue != null)
					{
						String value = o.getAttributeValueAsString(((AttributeProxy)currentValue).getKey());
						if(value == null)
							vector.add("null");
						else
							vector.add(value);
					}
					else if (currentSearch.equals(OPTION_EXTENDS))
					{
						OptionObject extendsO = o.getSuperOption();
						if(extendsO != null)
						{
							vector.add(extendsO.getId());
						}
						else
						{
							vector.add("None");
						}
					}
					data.add(vector);
				}
			}
		}
	}
	
	/**
	 * Opens the SQL window on first use and afterwards only refreshes its list. Because the list
	 * is handed the shared sql vector, calling this again after a change shows the new statements.
	 */
	private void sql()
	{
		if(sqlList == null)
		{
			JFrame f = new JFrame();
			f.addWindowListener(new WindowListener()
			{
				
				@Override
				public void	windowActivated(WindowEvent	arg0)
				{
					
				}
				
				@Override
				public void	windowClosed(WindowEvent	arg0)
				{
					
				}
				
				@Override
				public void	windowClosing(WindowEvent	arg0)
				{
					// Clearing the reference makes the next call build a new window, and stops
					// workers from refreshing a closed one.
					sqlList	=	null;
				}
				
				@Override
				public void	windowDeactivated(WindowEvent	arg0)
				{
					
				}
				
				@Override
				public void	windowDeiconified(WindowEvent	arg0)
				{
					
				}
				
				@Override
				public void	windowIconified(WindowEvent	arg0)
				{
					
				}
				
				@Override
				public void	windowOpened(WindowEvent	arg0)
				{
					
				}
			});
			
			f.setSize(750, 600);
			f.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
			f.setTitle("SQL");	
			f.setBackground(Color.white);
			sqlList	=	new	JList();
			f.add(new JScrollPane(sqlList)); 
			f.setVisible(true);
		}
		sqlList.setListData(sql);
	}
	
	/**
	 * Asks for min, max and child index, with defaults 0, -1 and 0, then starts the add on the
	 * selected rows. The form closes after OK whether or not the input parsed.
	 */
	private void addRequiredType()
	{
		final JFrame form = new JFrame();
		new Vector();
		form.getContentPane().setLayout(null);
		form.setAlwaysOnTop(true);
		
		form.setSize(300, 300);
		GuiUtilities.setLocationToCenter(form);
		
		final JTextField min = new JTextField("0", 3);
		final JTextField max = new JTextField("-1", 3);
		final JTextField childIndex = new JTextField("0", 3);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		form.addWindowListener(new WindowListener()
		{

			@Override
			public void	windowActivated(WindowEvent	e)
			{
			}

			@Override
			public void	windowClosed(WindowEvent	e)
			{
				wait = false;
			}

			@Override
			public void	windowClosing(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowDeactivated(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowDeiconified(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowIconified(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowOpened(WindowEvent	e)
			{
				
			}
			
		});
		ok.addActionListener(new ActionListener()
		{	
			@Override
			public void	actionPerformed(ActionEvent	e)
			{
				int minInt = 0;
				int maxInt = 0;
				int childIndexInt = 0;
				boolean	noError	=	true;
				String errorMessage	=	"";
				try
				{
					minInt = Integer.parseInt(min.getText().trim());
				}
				catch (NumberFormatException exception)
				{
					noError	=	false;
					errorMessage +=	"\nInvalid entry for min, please enter a number";
				}
				
				try
				{
					maxInt = Integer.parseInt(max.getText().trim());
				}
				catch (NumberFormatException exception)
				{
					noError	=	false;
					errorMessage +=	"\nInvalid entry for max, please enter a number";
				}
				try
				{
					childIndexInt = Integer.parseInt(childIndex.getText().trim());
				}
				catch (NumberFormatException exception)
				{
					// An invalid child index blocks the add but adds no text to the message, so
					// when it is the only bad field the form closes without a dialog.
					noError	=	false;
				}
				if (errorMessage.length() > 0)
				{
					IceOptionPane.showMessageDialog(form, errorMessage, "Number Format Error", IceOptionPane.ERROR_MESSAGE);
				}
				if(noError)
				{
					addRequiredType(minInt, maxInt, childIndexInt);
				}
				
				form.dispose();
			}
		});
		
		cancel.addActionListener(new ActionListener()
		{	
			@Override
			public void	actionPerformed(ActionEvent	e)
			{
				form.dispose();
			}
		});
		
		form.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// With default constraints, each component follows the previous one on the first row;
		// setting gridy to 1 puts the buttons on a second row.
		form.add(new JLabel("Min"), gbc);
		form.add(min, gbc);
		form.add(new JLabel("Max"), gbc);
		form.add(max, gbc);
		form.add(new JLabel("Child Index"), gbc);
		form.add(childIndex, gbc);
		
		gbc.gridy =	1;
		form.add(ok, gbc);
		form.add(cancel, gbc);
		form.setVisible(true);
	}
	
	/**
	 * Linear search of world options by exact, case-sensitive id; returns null when none matches.
	 */
	private OptionObject	locateOption(String id)
	{
		Collection<OptionObject> options =	net.lanmerex.icelib.main.Solution.getWorldOptions().values();
		for(OptionObject	o	:	options)
		{
			if(o.getId().equals(id))
			{	
				return o;
			}
		}
		return null;
	}
	
	/**
	 * Adds the current light-weight type as a required type to every selected option. An INSERT is
	 * queued when the option lacks it, and an UPDATE only when it exists and onDuplicateUpdate is
	 * set. For example, type T, option O, min 0, max -1 and index 0 give INSERT INTO
	 * required_types VALUES('T','O','0','-1','0');
	 */
	private void addRequiredType(final int min, final int max, final int childIndex)
	{
		// Returns without showing progress when the current kind is not required types or the
		// value did not resolve.
		if(!(currentValue instanceof LightWeightTypeObject))
		{
			return;
		}
		glassPane.setMax(optionsTable.getSelectedRowCount());
		glassPane.setValue(0);
		glassPane.setVisible(true);
		glassPane.setMessage("Adding Required Types");
		
		new Thread("Adder")
		{
			public void	run()	
			{
				int[] indexes =	optionsTable.getSelectedRows();
				for(int	i	=	0; i < indexes.length; i++)
				{
					String id =	data.get(indexes[i]).get(0);
					OptionObject o	=	locateOption(id);
					if(o !=	null)
					{
						String value =	"";				
						String lwTypeId =	((LightWeightTypeObject)currentValue).getId();
						
						RequiredChildTypeContainer c =	null;
						for(RequiredChildTypeContainer t	: o.getTypeKeyList())
						{
							if(t.getLwTypeId().equalsIgnoreCase(lwTypeId))
							{
								c =	t;
								break;
							}
						}
						if(c == null)
						{
							sql.add("INSERT INTO required_types VALUES('" + escapeLiteral(lwTypeId)	+ "','" + escapeLiteral(o.getId()) + "','" + min + "','" + max + "','" + childIndex + "');");
						}
						else if(onDuplicateUpdate)
						{
							sql.add("UPDATE required_types SET min_count = '" + min + "', max_count = '" + max + "', child_index = '" + childIndex + 
									"' WHERE lw_type_id = '" + escapeLiteral(lwTypeId) + "' AND option_id = '" + escapeLiteral(o.getId()) + "';");
						}
						
						// The model is updated for every found option, even when an existing entry
						// with onDuplicateUpdate off queued no statement.
						o.addRequiredTypeFromEditor((LightWeightTypeObject)currentValue, min, max, childIndex, EnvironmentUtilities.getAllDefinedDatabaseNames());
					}
					else
						System.out.println("ERROR:Could not find option:" + id + " to add required type");
					glassPane.setValue(i);				
				}
				glassPane.setVisible(false);
				search();
				
				if(sqlList != null)
				{
					sql();
				}
			}
		}.start();
	}
	
	/**
	 * Asks for a single attribute value; OK passes it trimmed to the worker-thread overload and
	 * closes the form.
	 */
	private void addAttribute()
	{
		final JFrame form = new JFrame();
		form.getContentPane().setLayout(null);
		form.setAlwaysOnTop(true);
		
		form.setSize(300, 300);
		GuiUtilities.setLocationToCenter(form);
		
		final JTextField value = new JTextField("", 10);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		form.addWindowListener(new WindowListener()
		{

			@Override
			public void	windowActivated(WindowEvent	e)
			{
			}

			@Override
			public void	windowClosed(WindowEvent	e)
			{
				wait = false;
			}

			@Override
			public void	windowClosing(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowDeactivated(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowDeiconified(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowIconified(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowOpened(WindowEvent	e)
			{
				
			}
			
		});
		ok.addActionListener(new ActionListener()
		{	
			@Override
			public void	actionPerformed(ActionEvent	e)
			{			
				addAttribute(value.getText().trim());				
				form.dispose();
			}
		});
		
		cancel.addActionListener(new ActionListener()
		{	
			@Override
			public void	actionPerformed(ActionEvent	e)
			{
				form.dispose();
			}
		});
		
		
		form.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		form.add(new JLabel("Value"), gbc);
		form.add(value, gbc);
		
		gbc.gridy =	1;
		form.add(ok, gbc);
		form.add(cancel, gbc);
		form.setVisible(true);
	}
	
	/**
	 * Sets the current attribute to the given value on every selected option through
	 * createAttributeQuery, then refreshes the table and, if open, the SQL window. currentValue
	 * must be an AttributeProxy, so the kind must be ATTRIBUTES with a resolved value.
	 */
	private void addAttribute(final String value)
	{
		glassPane.setMax(optionsTable.getSelectedRowCount());
		glassPane.setValue(0);
		glassPane.setVisible(true);
		glassPane.setMessage("Adding Attributes");
		
		new Thread("Adder")
		{
			public void	run()	
			{
				int[] indexes =	optionsTable.getSelectedRows();
				for(int	i	=	0; i < indexes.length; i++)
				{
					String id =	data.get(indexes[i]).get(0);
					OptionObject o = locateOption(id);
					if(o !=	null)
					{
						String key = ((AttributeProxy)currentValue).getKey();	
						createAttributeQuery(o, (AttributeProxy)currentValue, value);
					}
					else
						System.out.println("ERROR:Could not find option:" + id + " to add attribute");
					glassPane.setValue(i);				
				}
				glassPane.setVisible(false);
				search();
				
				if(sqlList != null)
				{
					sql();
				}
			}
		}.start();
	}	
	
	/**
	 * Shared by Add and CSV import. A missing attribute queues an INSERT of key, option id, the
	 * literal 'null_option' and the value. An existing one queues an UPDATE and is removed from
	 * the model only when onDuplicateUpdate is set and the value differs. The attribute is then
	 * added to the model in every case.
	 */
	private void createAttributeQuery(OptionObject o, AttributeProxy a, String value)
	{
		Attribute attribute	=	o.getAttributeObject(a.getKey());
		if(attribute ==	null)
		{
			sql.add("INSERT INTO attributes VALUES('" + escapeLiteral(a.getKey()) + "','" + escapeLiteral(o.getId()) + "','null_option','" + escapeLiteral(value) + "');");
		}
		else if(onDuplicateUpdate && !attribute.getValueAsString().equals(value))
		{
			sql.add("UPDATE attributes SET value = '" + escapeLiteral(value)	+ "' WHERE option_id = '" + escapeLiteral(o.getId()) + "' AND attribute_id = '" + escapeLiteral(a.getKey()) + "';");
			o.removeAttribute(a.getKey());				
		}		
		o.addAttributeFromEditor(a.getKey(), null, value, this);
	}
	
	/**
	 * String.valueOf turns null into "null"; each backslash is doubled and each single quote is
	 * doubled, so it's becomes it''s inside the quoted SQL literal.
	 */
	private static String escapeLiteral(String s)
	{
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Asks for the id of the option to extend; OK passes it trimmed to the worker-thread overload
	 * and closes the form.
	 */
	private void addOptionExtends()
	{
		final JFrame form = new JFrame();
		form.getContentPane().setLayout(null);
		form.setAlwaysOnTop(true);
		
		form.setSize(300, 300);
		GuiUtilities.setLocationToCenter(form);
		
		final JTextField value = new JTextField("", 10);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		form.addWindowListener(new WindowListener()
		{

			@Override
			public void	windowActivated(WindowEvent	e)
			{
			}

			@Override
			public void	windowClosed(WindowEvent	e)
			{
				wait = false;
			}

			@Override
			public void	windowClosing(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowDeactivated(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowDeiconified(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowIconified(WindowEvent	e)
			{
				
			}

			@Override
			public void	windowOpened(WindowEvent	e)
			{
				
			}
			
		});
		ok.addActionListener(new ActionListener()
		{	
			@Override
			public void	actionPerformed(ActionEvent	e)
			{			
				addOptionExtends(value.getText().trim());				
				form.dispose();
			}
		});
		
		cancel.addActionListener(new ActionListener()
		{	
			@Override
			public void	actionPerformed(ActionEvent	e)
			{
				form.dispose();
			}
		});
		
		
		form.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		form.add(new JLabel("Value"), gbc);
		form.add(value, gbc);
		
		gbc.gridy =	1;
		form.add(ok, gbc);
		form.add(cancel, gbc);
		form.setVisible(true);
	}
	
	/**
	 * Makes every selected option extend the named option. An INSERT is queued when the option has
	 * no super option, and an UPDATE when onDuplicateUpdate is set and the current super option
	 * differs; in all other cases nothing changes.
	 */
	private void addOptionExtends(final String value)
	{
		glassPane.setMax(optionsTable.getSelectedRowCount());
		glassPane.setValue(0);
		glassPane.setVisible(true);
		glassPane.setMessage("Adding Option Extends");
		
		new Thread("Adder")
		{
			public void	run()	
			{
				// The super option is found by exact map key; when it is missing, nothing is
				// changed and an error dialog is shown.
				OptionObject superO = net.lanmerex.icelib.main.Solution.getWorldOptions().get(value);
				if(superO != null)
				{
					int[] indexes =	optionsTable.getSelectedRows();
					for(int	i	=	0; i < indexes.length; i++)
					{
						String id =	data.get(indexes[i]).get(0);
						OptionObject o = locateOption(id);
						if(o !=	null)
						{				
							// An option is never set to extend itself; it is skipped with a
							// warning.
							if(!o.getId().equals(superO.getId()))
							{
								if(o.getSuperOption() == null)
								{
									sql.add("INSERT INTO option_extends VALUES('" + escapeLiteral(o.getId()) + "','" + escapeLiteral(superO.getId()) + "');");
									o.setSuperOptionFromEditor(superO);
								}
								else if(onDuplicateUpdate && !o.getSuperOption().getId().equals(superO.getId()))
								{
									sql.add("UPDATE option_extends SET extends = '" + escapeLiteral(superO.getId()) + "' WHERE option_id = '" + escapeLiteral(o.getId()) + "';");
									o.setSuperOptionFromEditor(superO);
								}										
							}
							else
							{
								System.out.println("WARNING:Not setting super option to itself");
							}
						}
						else
							System.out.println("ERROR:Could not find option:" + id + " to add option extends");
						glassPane.setValue(i);				
					}
				}
				else
				{
					IceOptionPane.showMessageDialog(null, "Unable to locate option: " + value + ", aborting", "Unable to Locate Option", IceOptionPane.ERROR_MESSAGE);
				}
				glassPane.setVisible(false);
				search();
				
				if(sqlList != null)
				{
					sql();
				}
			}
		}.start();
	}
	
	/**
	 * Queue entry for the breadth-first type walk in search, pairing a type with its depth below
	 * the filter type, which is at depth 0.
	 */
	private class LevelType
	{
		TypeObject type;
		int level;
		public LevelType(TypeObject type, int level)
		{
			this.type = type;
			this.level = level;
		}
		public TypeObject getType()
		{
			return type;
		}
		public void setType(TypeObject type)
		{
			this.type = type;
		}
		public int getLevel()
		{
			return level;
		}
		public void setLevel(int level)
		{
			this.level = level;
		}
	}
}
