/*
 * Shows a modal, scrollable grid of image buttons, one per option, and writes the chosen option's
 * value into an attribute proxy and, when one is given, a combo box. init stores its arguments,
 * moves the window so it stays on screen, builds the grid and shows the dialog as its last step.
 * createImgContainers turns each option and the image at the same index into an ImgContainer, and
 * layoutImgContainers places them in a GridBagLayout whose column count follows the window width;
 * resizing and refresh both rerun that layout. A click starts a new thread that calls
 * imageSelected, which wraps the update in command state events and hides the dialog.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceDialog;

public class ImageSelector extends IceDialog implements ComponentListener
{
	/**
	 * Both eight-argument constructors pass no combo box and turn image scaling on.
	 */
	public ImageSelector(IceDialog parent, AttributeProxy proxy, Vector options, Vector images, int x, int y, int width, int height)
	{
		this(parent, null, proxy, options, images, x, y, width, height, true);
	}

	public ImageSelector(JFrame parent, AttributeProxy proxy, Vector options, Vector images, int x, int y, int width, int height)
	{
		this(parent, null, proxy, options, images, x, y, width, height, true);
	}

	public ImageSelector(IceDialog parent, JComboBox parentCombo, AttributeProxy proxy, Vector<OptionProxyValue> options, Vector images, int x, int y, int width, int height, boolean scaleImage)
	{
		super(parent);
		init(parentCombo, proxy, options, images, x, y, width, height, scaleImage);
	}

	public ImageSelector(JFrame parent, JComboBox parentCombo, AttributeProxy proxy, Vector options, Vector images, int x, int y, int width, int height, boolean scaleImage)
	{
		super(parent);
		init(parentCombo, proxy, options, images, x, y, width, height, scaleImage);
	}

	/**
	 * Builds only the bare dialog; init must run before it has a proxy, a grid or a content pane.
	 */
	public ImageSelector(IceDialog parent)
	{
		super(parent);
	}

	protected void init(JComboBox cboParent, AttributeProxy proxy, Vector<OptionProxyValue> options, Vector images, int x, int y, int width, int height, boolean scaleImage)
	{
		this.cboParent = cboParent;
		this.proxy = proxy;
        this.options = options;
		// The frame style attribute always shows unscaled images, whatever scaleImage asks for.
		if (proxy.getKey().equalsIgnoreCase("DWL_Frame_Style_Name") == true)
			this.scaleImage = false;
		else this.scaleImage = scaleImage;

		Dimension screenResolution = getToolkit().getScreenSize();

		this.images = images;

		setTitle(proxy.getPrompt() + "");

		// Shift the window back so its right or bottom edge meets the screen edge: with a 1280
		// pixel wide screen, x 1000 and width 400, x becomes 880. Width and height stay as given.
		if (screenResolution.width < x + width)
			x = screenResolution.width - width;

		if (screenResolution.height < y + height)
			y = screenResolution.height - height;

		// The grid must exist before the scroll pane becomes the content pane and the bounds are
		// set; the dialog is made modal and shown only after all of this.
		initComponents();
		addComponentListener(this);
		setContentPane(scrollPanel);
		setBounds(x, y, width, height);
		validate();
		setModal(true);
		setVisible(true);
	}

  private Vector images;
	private JScrollPane scrollPanel;
	private JPanel contentPanel = new JPanel();
    private Vector<OptionProxyValue> options;
    private AttributeProxy proxy;
	/**
	 * Width and height of each container, and also the width per column when counting how many
	 * columns fit.
	 */
	protected int buttonSize = 90; //width
	/**
	 * Smallest number of columns, and the divisor used to count rows.
	 */
	protected int desiredButtonColumns = 3;
	private Vector<ImgContainer> imgContainers = new Vector<ImgContainer>();

	private JComboBox cboParent;
  	private boolean scaleImage = true;

	/**
	 * Runs on the thread started by a container's listener. State 1 is fired before, and state 0
	 * after, the combo box, proxy and visibility change, both with imageSelectionCommand.
	 */
	public void imageSelected(String actionCommand)
	{
		CommandModule.getInstance().fireCommandModuleStateEvents(1, imageSelectionCommand);

		if (cboParent != null)
		{
			cboParent.setSelectedItem(actionCommand);
		}
		proxy.setValueAfter(actionCommand);

		setVisible(false);
		CommandModule.getInstance().fireCommandModuleStateEvents(0, imageSelectionCommand);
	}

	 protected void createImgContainers ()
	 {
	      ImageIcon icon;
	      // Options drive the loop; an option with no image at the same index, or with an image of
	      // an unknown type, still gets a container, just without an image.
	      for ( int i = 0; i < options.size(); i++ )
	      {

		     if ( i < images.size() )
		     {
	             Object selectedTextureVal = images.elementAt(i);
		     	 if(selectedTextureVal instanceof OptionProxyValue)
		         {
			       // OptionProxyValue values and String entries are both loaded through ImageIcon
			       // as file names.
			       icon = new ImageIcon ( ((OptionProxyValue)images.elementAt(i)).getValue() );
		         }
		         else if(selectedTextureVal instanceof String)
		         {
			       icon = new ImageIcon ( (String)images.elementAt(i) );
		         }
				 else if (selectedTextureVal instanceof ImageIcon)
				 {
					Image img = ((ImageIcon)selectedTextureVal).getImage();
					 if (img != null)
					 {
						// Fit the longer side to 60 pixels and keep the aspect ratio: a 120 by 80
						// image gets scale 0.5 and becomes 60 by 40.
						float scale = 1;
						int width = img.getWidth(null);
						int height = img.getHeight(null);
						if (width > height)
							scale = 60f/(float)width;
						else scale = 60f/(float)height;

						int newWidth = (int)((float)width*scale);
						int newHeight = (int)((float)height*scale);
						Image scaledImage = img.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
					   icon = new ImageIcon(scaledImage);
				 }
				 else
					icon = null;
				 }
				 else
		         {
			        System.err.println("Error: ImageSelector.getAvailableTextures() cannot find icon for : " + selectedTextureVal);
			        icon = null;
		         }
		      }
		      else icon = null;

              ImgContainer mt = null;
		      // Only an icon with a nonzero load status passes its image on; otherwise the
		      // container is built with none.
		      if ( icon != null && icon.getImageLoadStatus() != 0 )
		      {
		         mt = new ImgContainer (
		              buttonSize, buttonSize,
		              icon.getImage(),
		              scaleImage,
		              options.elementAt(i).getValue(),
		              options.elementAt(i).toString(),
		              null );
		      }
		      else
		      {
		      	 mt = new ImgContainer (
		              buttonSize, buttonSize,
		              null,
		              scaleImage,
		              options.elementAt(i).getValue(),
		              options.elementAt(i).toString(),
		              null );
		      }
		      // The listener carries the option's value, which is what reaches the proxy and combo
		      // box, while toString gives the label the container shows.
		      mt.addActionListener ( buildImageActionListener(options.elementAt(i).getValue()) );
		      imgContainers.add ( mt );
		 }
		 layoutImgContainers();
	 }

	 protected void initComponents()
	 {
		scrollPanel = new JScrollPane();
		// Closing the window only hides it, as a selection does.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});

		scrollPanel.setAutoscrolls(true);
		contentPanel.setBackground(Color.WHITE);

		createImgContainers();
		scrollPanel.setViewportView(contentPanel);
		this.getContentPane().add(scrollPanel);

		pack();
	 }

	 private void exitForm(WindowEvent evt)
	 {
		setVisible(false);
	 }

	/**
	 * Replaces both lists, drops every container and builds and lays out new ones through
	 * createImgContainers.
	 */
	public void refresh(Vector images, Vector<OptionProxyValue> options)
	{
		this.images = images;
		this.options = options;

		imgContainers.clear();
		createImgContainers();
	}

	 protected void layoutImgContainers ()
	 {
	      GridBagConstraints constraints = new GridBagConstraints();
	      GridBagLayout gridbag = new GridBagLayout();
	      contentPanel.setLayout ( gridbag );
		  // Earlier placements are removed before the containers are added again, so relayouts
		  // start from an empty panel.
		  contentPanel.removeAll();

	      // Columns follow the current dialog width but never fall below desiredButtonColumns,
	      // while rows are counted by desiredButtonColumns. A 450 pixel wide dialog gives 5
	      // columns, and 7 containers give 1 + 7 / 3 = 3 rows, so 15 cells for 7 containers.
	      int numColumns = getSize().width / buttonSize;
	      int numRows = 1 + imgContainers.size() / desiredButtonColumns;

          if (numColumns < desiredButtonColumns)
          {
              numColumns = desiredButtonColumns;
          }
	      double columnWeights[] = new double[numColumns];
	      int columnWidths[] = new int[numColumns];
	      double rowWeights[] = new double[numRows];
	      int rowHeights[] = new int[numRows];
	      int row, column;
	      // All weights and minimum sizes are zero, so each cell takes its container's preferred
	      // size and extra space is not shared out.
	      for ( row = 0; row < numRows; row++ )
	      {
	      	rowWeights[ row ] = 0.0;
	      	rowHeights[row] = 0;
	      }
	      for ( column = 0; column < numColumns; column++ )
	      {
	      	columnWeights[ column ] = 0.0;
	      	columnWidths[column] = 0;
	      }
	      gridbag.columnWeights = columnWeights;
	      gridbag.columnWidths = columnWidths;
	      gridbag.rowWeights = rowWeights;
	      gridbag.rowHeights = rowHeights;

	      constraints.gridheight = 1;
	      constraints.gridwidth = 1;
	      constraints.fill = GridBagConstraints.BOTH;
	      int imgIndex = 0;
	      for ( row = 0; row < numRows; row++ )
	      {
	      	 for ( column = 0; column < numColumns; column++ )
	         {
		        try
		        {
		           // Once the list runs out, get throws and the catch leaves the remaining cells
		           // empty.
		           ImgContainer ua = imgContainers.get(imgIndex++);
		      	  constraints.gridx = column;
		          constraints.gridy = row;
		          contentPanel.add(ua, constraints );
	            }
                catch ( ArrayIndexOutOfBoundsException e )
	            {
	                }
	         }
	      }
	      // Scroll steps in pixels: 24 per arrow click and 48 per page.
	      scrollPanel.getVerticalScrollBar().setBlockIncrement(48);
	      scrollPanel.getVerticalScrollBar().setUnitIncrement(24);
	      scrollPanel.getHorizontalScrollBar().setBlockIncrement(48);
	      scrollPanel.getHorizontalScrollBar().setUnitIncrement(24);

	 }

	 public void componentResized ( ComponentEvent ce )
	 {
		// Relayout so the column count follows the new width.
		layoutImgContainers();
	 }
	 public void componentMoved ( ComponentEvent ce )
	 {
	 }
	 public void componentHidden ( ComponentEvent ce )
	 {
	 }
	 public void componentShown ( ComponentEvent ce )
	 {
	 }


	/**
	 * A command with no solution whose doAction does nothing and returns false; it serves only to
	 * identify this selection in the state events.
	 */
	protected Command imageSelectionCommand =
	        new Command((Solution)null, true)
        {
            protected boolean doAction()
  		    {
                return false;
            }
        };

  /**
   * Each click starts a new thread, so imageSelected runs off the event dispatch thread.
   */
  private ActionListener buildImageActionListener(final String actionCommand)
  {
      return new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              Runnable r = new Runnable()
              {
                  public void run()
                  {
                	  imageSelected(actionCommand);
                  }
              };
              (new Thread(r)).start();
          }
      };
  }
}
