/*
 * Shows a modal dialog for picking an image-valued option, either as a grid of image buttons for
 * every option or as folder cells for the children of the SolutionSet chosen in a JTree. The
 * folderView flag picks the mode: the View menu actions switch it, and resizes lay out the grid
 * again only when it is false. Tree selection changes, including those made by the Back button and
 * reset, repaint the folder cells. Both modes end in imageSelected, which writes the chosen value
 * through the proxy, updates the optional parent combo box and hides the dialog.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.main.attributes.proxy.ImageAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceDialog;

import org.apache.log4j.Logger;

public class FolderImageSelector 
						extends ImageSelector 
						implements ComponentListener, TreeSelectionListener, MouseListener
{
	static private Logger logger = Logger.getLogger(FolderImageSelector.class);

	/**
	 * Icons are matched to options by index; this vector may be shorter than options and may hold
	 * nulls.
	 */
	private Vector<ImageIcon> images;
	private Vector<OptionProxyValue> options;
	/**
	 * One button per option, built by createImgContainers; stays null until the grid is first
	 * built, which viewAllAction checks so it can reuse the buttons.
	 */
	private Vector<ImgContainer> imgContainers;

	private JScrollPane scrollPanel;
	private JPanel contentPanel;
	private ImageAttributeProxy proxy;
	private boolean scaleImage = true;
	private JTree jTree;
	private JMenuBar menuBar;
	private JButton backButton;
	private JPanel buttonPanel;
	/**
	 * True while folder cells are shown; componentResized lays out the image grid again only when
	 * this is false.
	 */
	private boolean folderView = true;
	private SolutionSet solutionSet;
	private JCheckBoxMenuItem foldersItem, showAllItem;
	/**
	 * Combo box kept in step with the chosen value; the public constructor passes null, so
	 * imageSelected checks for it.
	 */
	private JComboBox cboParent;
	
	/**
	 * Grid size used by populateFolders, set by setGridLayout and zeroed by populateFolders();
	 * layoutImgContainers uses its own locals of the same names instead.
	 */
	protected int desiredColumns;
	protected int desiredRows;
		
	public AbstractAction 
		viewAllAction = new AbstractAction("Show All")
						{
							// Switches to the full grid, reusing existing containers when there
							// are some so that only the layout is redone.
							public void actionPerformed(ActionEvent ae)
							{
								folderView = false;
								foldersItem.setSelected(false);
								if(imgContainers == null)
									createImgContainers();
								else
									layoutImgContainers();
							}
						},
		viewFoldersAction = new AbstractAction("Show Folders")
					  {
						  public void actionPerformed(ActionEvent ae)
						  {
							  // Shows the selected folder, or the top-level set, if there is one,
							  // when nothing is selected. Resizes no longer lay out the image grid.
							  folderView = true;
							  showAllItem.setSelected(false);
							  if(jTree.getLastSelectedPathComponent() instanceof SolutionSet)
								  populateFolders();
							  else if(solutionSet != null)
								  populateFolders(solutionSet);
						  }
					  };
	/**
	 * The SolutionSet must be stored before init, since init builds the tree model from it;
	 * because init shows the dialog modally, the constructor returns only once the dialog is
	 * hidden again.
	 */
	public FolderImageSelector(
		IceDialog iceDialog,
		ImageAttributeProxy proxy, 
		Vector<OptionProxyValue> options,
		Vector<ImageIcon> images,
		SolutionSet ss,
		int dialogX, 
		int dialogY, 
		int dialogWidth, 
		int dialogHeight)
	{
		super(iceDialog);
		solutionSet = ss;
		init(null, proxy, options, images, dialogX, dialogY, dialogWidth, dialogHeight, true);
	}

	protected void init(
		JComboBox cboParent,
		ImageAttributeProxy proxy, 
		Vector<OptionProxyValue> options,
		Vector images,
		int dialogX, 
		int dialogY, 
		int dialogWidth, 
		int dialogHeight,
		boolean scaleImage)
	{
		folderView = true;
		this.cboParent = cboParent;
		this.proxy = proxy;
		this.options = options;
		this.scaleImage = scaleImage;
		this.images = images;
		setTitle(proxy.getPrompt()+"");
		jTree = new JTree(new SheetEditorTreeModel(solutionSet));
		jTree.expandPath(jTree.getLeadSelectionPath());
		jTree.addTreeSelectionListener(this);
		// Moves the dialog left or up so its far edge stays on screen, e.g. a 1280 px wide screen
		// with x 1000 and width 400 gives x 880.
		Dimension dim = getToolkit().getScreenSize();
		if (dim.width < dialogX + dialogWidth)
		{
			dialogX = dim.width - dialogWidth;
		}
		if (dim.height < dialogY + dialogHeight)
		{
			dialogY = dim.height - dialogHeight;
		}
		initComponents();
		this.addComponentListener(this);
		this.setBounds(dialogX, dialogY, dialogWidth, dialogHeight);
		this.validate();
		// For a modal dialog setVisible(true) blocks here until imageSelected or closing the
		// window hides it.
		this.setModal(true);
		this.setVisible(true);
	}

	/**
	 * Ignores values not among the proxy's possible string values. State event 1 is fired before
	 * the combo box and proxy are updated, and 0 only after the dialog is hidden.
	 */
	public void imageSelected(String stringImgConstant)
	{
		if (proxy.getPossibleStringValues().contains(stringImgConstant))
		{
			CommandModule.getInstance().fireCommandModuleStateEvents(1, imageSelectionCommand);
			if(cboParent != null)
				cboParent.setSelectedItem(stringImgConstant);
			proxy.setValueAfter(stringImgConstant);
			this.setVisible(false);
			CommandModule.getInstance().fireCommandModuleStateEvents(0, imageSelectionCommand);
		}
	}

	/**
	 * Each image button runs the selection on a new thread, so the action handler returns at once;
	 * the folder buttons in populateFolders call imageSelected directly instead.
	 */
	private ActionListener buildImageActionListener(final String stringImgConstant)
	{
		return new ActionListener()
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					Runnable runnable = new Runnable()
					{
						public void run()
						{
							imageSelected(stringImgConstant);
						}
					};

					Thread t = new Thread(runnable);
					t.start();
				}
			};
	}
	
	/**
	 * Rebuilds one container per option, pairing option i with image i; an image that is missing,
	 * null or not fully loaded (status other than MediaTracker.COMPLETE) gives a container with no
	 * image. Clicking a container selects that option's value.
	 */
	protected void createImgContainers()
	{
		imgContainers = new Vector<ImgContainer>();
		for(int i=0;i<options.size();i++)
		{
			ImgContainer imgContainer;
			ImageIcon image = null;
			if(i < images.size())
			{
				Object o = images.elementAt(i);
				if(o != null)
					image = (ImageIcon)o;
			}
			if (image == null || image.getImageLoadStatus() != MediaTracker.COMPLETE) 
				imgContainer = new ImgContainer(buttonSize, buttonSize, null,  scaleImage, 
						         options.elementAt(i).getValue(), options.elementAt(i).toString(), null);
			else 
				imgContainer = new ImgContainer(buttonSize, buttonSize, image.getImage(),  scaleImage, 
						         options.elementAt(i).getValue(), options.elementAt(i).toString(), null);
			
				imgContainer.addActionListener(buildImageActionListener(options.elementAt(i).getValue()));
				imgContainers.add(imgContainer);
			}
		layoutImgContainers();
	}
	
	protected void initComponents()
	{
		// The scroll pane and content panel must exist before createImgContainers runs at the end,
		// since its layout fills and revalidates them; so the first view is the image grid even
		// though folderView starts true.
		scrollPanel = new JScrollPane();
		contentPanel = new JPanel();
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});
		scrollPanel.setAutoscrolls(true);
		scrollPanel.setBorder(BorderFactory.createLineBorder(Color.WHITE));
		contentPanel.setBackground(Color.WHITE);
        getContentPane().setLayout(new BorderLayout());
    	
		JMenu viewMenu = new JMenu("View");
		viewMenu.setBackground(IceBoxConstants.MANGO);
		foldersItem = new JCheckBoxMenuItem(viewFoldersAction);
		foldersItem.setSelected(true);
		showAllItem = new JCheckBoxMenuItem(viewAllAction);
		viewMenu.add(foldersItem);
		viewMenu.add(showAllItem);

		menuBar = new JMenuBar();
		menuBar.setBackground(IceBoxConstants.MANGO);
		menuBar.add(viewMenu);
		setJMenuBar(menuBar);
		scrollPanel.setViewportView(contentPanel);
		getContentPane().add(scrollPanel, BorderLayout.CENTER);
		backButton = createButton(IconConstants.LEFT_ARROW_ICON,"Back");
		buttonPanel = new JPanel();
		buttonPanel.setSize(500, 10);
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.add(backButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		createImgContainers();
		pack();
	}

	private void exitForm(WindowEvent evt)
	{
		setVisible(false);
	}

	/**
	 * Replaces both vectors and rebuilds the grid, which switches the panel to the grid layout
	 * whatever the current mode.
	 */
	public void refresh(Vector images, Vector<OptionProxyValue> options)
	{
		this.images = images;
		this.options = options;
		createImgContainers();
	}

	/**
	 * In folder mode, selects and expands the parent of the current tree selection; the selection
	 * change reaches valueChanged, which repaints the folder cells.
	 */
	public void reset()
	{
		if(isFolderView())
		{
			TreePath p = jTree.getSelectionPath();
			if(p != null)
			{
				TreePath pp = p.getParentPath();
				if(pp != null)
				{
					jTree.setSelectionPath(pp);
					jTree.expandPath(pp);
				}
			}
		}
	}

	protected void layoutImgContainers()
	{
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		contentPanel.setLayout(gridbag);
		contentPanel.removeAll();

		// Columns come from the dialog width but are never fewer than desiredButtonColumns, while
		// rows come from desiredButtonColumns, so rows times columns always exceeds the container
		// count. With width 600, buttonSize 100, desiredButtonColumns 4 and 10 containers: 6
		// columns and 10/4+1 = 3 rows, 18 cells for 10 buttons.
		int currentContentPanelWidth = this.getSize().width;
		int desiredColumns = currentContentPanelWidth / buttonSize;
		int desiredRows = (imgContainers.size() / desiredButtonColumns) + 1;
		if (desiredColumns < desiredButtonColumns)
		{
			desiredColumns = desiredButtonColumns;
		}
		double[] columnWeights;
		int[] columnWidths;
        double[] rowWeights;
        int[] rowHeights;

        // initilize all the arrays
        rowWeights = new double[desiredRows];
        rowHeights = new int[desiredRows];
        for (int i = 0; i < desiredRows; i++)
        {
            rowWeights[i] = 0;
            rowHeights[i] = 0;
        }
        columnWeights = new double[desiredColumns];
        columnWidths = new int[desiredColumns];
        for (int j = 0; j < desiredColumns; j++)
        {
        	columnWeights[j] = 0;
        	columnWidths[j] = 0;
        }
        gridbag.columnWeights= columnWeights;
        gridbag.columnWidths = columnWidths;
        gridbag.rowWeights = rowWeights;
        gridbag.rowHeights = rowHeights;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.BOTH;
		int imageIndex = 0;
		
		for (int row = 0; row < desiredRows; row++)
		{
			for (int col = 0; col < desiredColumns; col++)
			{
			    try
			    {
				    // Cells past the last container make Vector.get throw
				    // ArrayIndexOutOfBoundsException, which is logged and skipped, leaving those
				    // cells empty.
				    ImgContainer imgCon = imgContainers.get(imageIndex++);
				    constraints.gridx = col;
				    constraints.gridy = row;
				    contentPanel.add(imgCon, constraints);
			    }
			    catch(ArrayIndexOutOfBoundsException aobe)
			    {
			    	logger.debug("ArrayIndexOutOfBoundsException: "+aobe.getMessage()+" occured in layoutImgContainers[FolderImageSelector]");
			    }
			}
		}
		scrollPanel.getVerticalScrollBar().setBlockIncrement(48);
		scrollPanel.getVerticalScrollBar().setUnitIncrement(24);
		scrollPanel.getHorizontalScrollBar().setBlockIncrement(48);
		scrollPanel.getHorizontalScrollBar().setUnitIncrement(24);
		scrollPanel.setBorder(BorderFactory.createLineBorder(Color.WHITE));
		// The Back button applies only to folder mode, so it is hidden while the grid is shown.
		if(buttonPanel != null)
			buttonPanel.setVisible(false);
		// Components were replaced, so the panel must be revalidated and repainted before they
		// appear.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	public void componentResized(ComponentEvent e)
	{
		// Only the grid depends on the width; folder cells always use four columns.
		if(!folderView) layoutImgContainers();
	}

	public Vector getImages()
	{
		return images;
	}

	public boolean isFolderView()
	{
		return folderView;
	}
	public void setFolderView(boolean b)
	{
		folderView = b;
	}
///////////////////////////////
//	TreeSelectionListener methods
///////////////////////////////
	public void valueChanged(TreeSelectionEvent e)
	{
		// expand the newly selected path
		if (e.getSource() instanceof JTree){
			JTree tree = (JTree)e.getSource();
			tree.expandPath(tree.getSelectionPath());
		}
		
		//display the objects within the selected object
		populateFolders();
	}
	/**
	 * Clears the grid size fields, then shows the last selected tree node only when it is a
	 * SolutionSet; a null or any other node leaves the panel as it is.
	 */
	public void populateFolders()
	{
		desiredRows = 0;
		desiredColumns = 0;
        Object o = null;
        try
        {
            o = jTree.getLastSelectedPathComponent();
        }
        catch (NullPointerException ex)
        {
            System.err.println("ERROR [FolderImageSelector:valueChanged] selected object is null");
        }
        
        if (o instanceof SolutionSet)
        {
        	populateFolders((SolutionSet)o);
        }
	}
	/**
	 * Row 0 holds the set's id as a bold label spanning as many columns as the set has children.
	 * Children that are VisibleSolutionInterface fill rows 1 onward left to right, four per row,
	 * and each becomes a button in one ButtonGroup, so only one cell is selected at a time.
	 */
	public void populateFolders(SolutionSet o)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		contentPanel.removeAll();

		Vector clickableCells = new Vector();
		clickableCells.clear();
		
		setGridLayout(o);
		JLabel ssLabel = new JLabel(o.getId());
		ssLabel.setFont(new Font("Arial", Font.BOLD, 14));
		constraints.fill = GridBagConstraints.VERTICAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = o.getChildCount();
		contentPanel.add(ssLabel, constraints);
		constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
		Vector children = new Vector();
		for (Iterator iter = o.getChildren(); iter.hasNext();)
		{
			Object git = iter.next();
			if (git instanceof VisibleSolutionInterface)
			{
				children.add((VisibleSolutionInterface)git);
			}
		}
		ButtonGroup g = new ButtonGroup();
		int seqCount = 0;
		
		for (int row = 1; row < desiredRows; row++)
		{
			for (int col = 0; col < desiredColumns; col++)
			{
			    try
			    {
			    	// Past the last child, get throws and the cell stays empty, as in
			    	// layoutImgContainers.
			    	final VisibleSolutionInterface vsi = (VisibleSolutionInterface)children.get(seqCount);
			    	FolderContainer folderContainer = new FolderContainer(vsi, this, this, o, IceBoxConstants.CELERY, seqCount);
			    	folderContainer.addActionListener(new ActionListener() {
			    		public void actionPerformed(ActionEvent ae) {
							imageSelected(vsi.getId());
						}
			    	});
			    	g.add(folderContainer);
			    	clickableCells.add(folderContainer);
				    constraints.gridx = col;
				    constraints.gridy = row;
				    contentPanel.add(folderContainer, constraints);
					clickableCells.add(folderContainer);
					seqCount++;
			    }
			    catch(ArrayIndexOutOfBoundsException aobe)
			    {
			    	logger.debug("ArrayIndexOutOfBoundsException: "+aobe.getMessage()+" occured in populateFolders[FolderImageSelector]");
			    }
			}
		}
		// Back is enabled only when the tree has a selection to climb from.
		if(buttonPanel != null)
		{
			if(jTree.getSelectionPath() == null)
			{
				backButton.setEnabled(false);
			}
			else
			{
				backButton.setEnabled(true);
			}
			buttonPanel.setVisible(true);
		}
		contentPanel.revalidate();
		contentPanel.repaint();
	}
	public void setGridLayout(SolutionSet ss)
	{
		GridBagLayout gridbag = new GridBagLayout();
		
		// Four columns; rows are (ceil(children/5)+1)*2, so 7 children give (2+1)*2 = 6 rows, of
		// which rows 1 to 5 offer 20 cells.
		desiredColumns = 4;
		desiredRows = ((int)Math.ceil(ss.getChildCount()/5.0F)+1) * 2;
		
		double[] columnWeights;
		int[] columnWidths;
        double[] rowWeights;
        int[] rowHeights;

        // initilize all the arrays
        rowWeights = new double[desiredRows];
        rowHeights = new int[desiredRows];
        for (int i = 0; i < desiredRows; i++)
        {
            rowWeights[i] = 0;
            rowHeights[i] = 0;
        }
        columnWeights = new double[desiredColumns];
        columnWidths = new int[desiredColumns];
        for (int j = 0; j < desiredColumns; j++)
        {
        	columnWeights[j] = 0;
        	columnWidths[j] = 0;
        }
        gridbag.rowWeights = rowWeights;
        gridbag.rowHeights = rowHeights;
	    gridbag.columnWeights= columnWeights;
	    gridbag.columnWidths = columnWidths;
	    contentPanel.setLayout(gridbag);
	}
	public JTree getJTree()
	{
		return jTree;
	}
	/**
	 * The dialog itself listens for mouse presses on the button; mousePressed handles Back.
	 */
	private JButton createButton(ImageIcon icon, String name)
	{
		AnimatedButton btn = new AnimatedButton("",IceBoxConstants.MANGO, null);
		btn.setName(name);
		btn.setIcon(icon);
		btn.addMouseListener(this);
        btn.setContentAreaFilled(false);
        btn.setAntiAlias(true);
		return btn;
	}
	public void mouseClicked(MouseEvent arg0)
	{
	}

	/**
	 * Back selects the parent tree path, which triggers valueChanged to show that folder; at the
	 * root, with no parent, it disables itself instead.
	 */
	public void mousePressed(MouseEvent arg0)
	{
		if(arg0.getSource() == backButton)
		{
			if((jTree != null) && (jTree.getSelectionPath() != null))
			{
				TreePath tp = jTree.getSelectionPath().getParentPath();
				if(tp != null)
				{
					jTree.setSelectionPath(tp);
				}
				else
				{
					backButton.setEnabled(false);
				}
			}
		}
	}
	public void mouseReleased(MouseEvent arg0)
	{
	}

	public void mouseEntered(MouseEvent arg0)
	{
	}

	public void mouseExited(MouseEvent arg0)
	{
	}
}
