/*
 * Shows a dialog for editing a customizable entity's price, material code, description, texture
 * source, and texture image or color. getEditor keeps one shared instance in a static field, which
 * is cleared when the window closes or after Apply & Close. The constructor builds the dialog, and
 * initPanels then builds and shows its contents. The source and texture listeners write straight
 * to the entity, re-solve the solution, and queue initPanels so the dialog is rebuilt from the new
 * attribute values. Price, code and description reach the entity only through apply, which
 * re-solves the solution and fires model events.
 */
package net.lanmerex.icelib.ui;

import com.l2fprod.gui.border.LineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.CustomMaterialEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.custom.CustomizableEntity;

import org.apache.log4j.Logger;

public class COMEditor
{
	/**
	 * Each initPanels call empties and refills this dialog, so the same window is reused across
	 * rebuilds.
	 */
	private IceDialog frame;
	private JPanel pricePanel;
	private JPanel optionCodePanel;
	private JPanel descriptionPanel;
	private JPanel sourcePanel;
	private JPanel texturePanel;
	private JPanel buttonPanel;

	private JTextField price;
	private JTextField optionCode;
	private JTextField description;
	private JComboBox source;
	
	private JLabel textureText;
	private JButton textureButton;
	private JButton apply;
	private JButton applyClose;

	/**
	 * Working insets for the next addComponent call. addComponent resets them to zero after each
	 * add, so every add must set them again just before it runs.
	 */
	private Insets insets;
	private Solution solution;
	private CustomizableEntity item;
	/**
	 * Owner window for the dialog. initFrame needs it, so it must be set before initFrame runs.
	 */
	private Window parent;
	
	/**
	 * The single live editor. It is set by getEditor and set back to null on window close or
	 * applyAndClose, so the next request builds a new dialog.
	 */
	private static COMEditor editor;
	private static final Logger logger = Logger.getLogger(COMEditor.class);
	/**
	 * Static flag that blocks a second image selector from opening while the TextureListener sets
	 * up one.
	 */
	private static boolean imageSelectorOpen = false;
	
	private COMEditor(Solution solution, CustomizableEntity item, Window parent)
	{
		this.solution = solution;
		this.item = item;
		this.parent = parent;
		this.insets = new Insets(0,0,0,0);
		
		// initPanels reads the frame, so initFrame must run first; initPanels also makes the
		// dialog visible.
		initFrame();
		initPanels();
		frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
    /**
     * Returns the existing editor if there is one, ignoring the new arguments; otherwise it builds
     * and shows a new one for the given entity.
     */
    public static COMEditor getEditor(Solution solution, CustomizableEntity item, Window parent)
    {
    	if(editor == null)
    	{
    		editor = new COMEditor(solution, item, parent);
    	}
    	return editor;
    }
    
	private void initFrame()
	{
		this.frame = new IceDialog(parent);
		this.frame.setSize(new Dimension(600, 400));
		this.frame.setTitle("Customize Entity");
		this.frame.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		// Both closing and closed clear the static editor, so getEditor opens a new dialog once
		// this one is closed by the window controls.
		this.frame.addWindowListener(new WindowListener(){

			public void windowActivated(WindowEvent e)
			{}
			public void windowClosed(WindowEvent e)
			{
				editor = null;
			}
			public void windowClosing(WindowEvent e)
			{
				editor = null;
			}
			public void windowDeactivated(WindowEvent e)
			{}
			public void windowDeiconified(WindowEvent e)
			{}
			public void windowIconified(WindowEvent e)
			{}
			public void windowOpened(WindowEvent e)
			{}
		});
	}
	
	private void initPanels()
	{
		// Fills in the default source and texture or color attributes first, because the code
		// below reads them to build the icon and labels.
		this.validateAttributes();
		
		// Clears the old contents so repeated calls from the listeners replace the panels rather
		// than stack them.
		this.frame.getContentPane().removeAll();
		JPanel entryPanel = new JPanel();
		// Six rows of equal weight, one each for price, code, description, source, texture and
		// buttons, in one column.
		entryPanel.setLayout(createLayout(new int[] {1,1,1,1,1,1}, new double[] {1.0, 1.0, 1.0, 1.0, 1.0, 1.0}, new int[] {1}, new double[] {1.0}));
		
		/* Price Panel */
		this.pricePanel = new JPanel();
		this.pricePanel.setBorder(new TitledBorder("Price"));
		// Layout with one row and one column, both of zero minimum size and zero weight.
		this.pricePanel.setLayout(createLayout(new int[1], new double[1], new int[1], new double[1]));
		
		// Shown in US dollar currency format, so 1234.5 shows as
		// "$1,234.50", and apply strips "$" and "," back to "1234.50".
		this.price = new JTextField(NumberFormat.getCurrencyInstance(Locale.US).format(Double.parseDouble(this.item.getAttributeValueAsString("Custom_BasePrice"))));
		this.price.setPreferredSize(new Dimension(250,20));
		this.insets = new Insets(0,10,5,10);
		addComponent(this.pricePanel, this.price, 0,0,1,1,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,0,0,true);
		
		/* Material Option Code Panel */
		this.optionCodePanel = new JPanel();
		this.optionCodePanel.setBorder(new TitledBorder("Material Code"));
		this.optionCodePanel.setLayout(createLayout(new int[]{1}, new double[]{1.0}, new int[]{1}, new double[]{1.0}));
		
		this.optionCode = new JTextField(this.item.getAttributeValueAsString("Custom_ON"));
		this.optionCode.setPreferredSize(new Dimension(250,20));
		this.insets = new Insets(0,10,5,10);
		addComponent(this.optionCodePanel, this.optionCode, 0,1,1,1,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,0,0,true);
		
		/* Material Description Panel */
		this.descriptionPanel = new JPanel();
		this.descriptionPanel.setBorder(new TitledBorder("Description"));
		this.descriptionPanel.setLayout(createLayout(new int[]{1}, new double[]{1.0}, new int[]{1}, new double[]{1.0}));
		
		this.description = new JTextField(this.item.getAttributeValueAsString("CustomDescription"));
		this.description.setPreferredSize(new Dimension(250,20));
		this.insets = new Insets(0,10,5,10);
		addComponent(this.descriptionPanel, this.description, 0,1,1,1,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,0,0,true);
		
		/* Source Panel */
		this.sourcePanel = new JPanel();
		this.sourcePanel.setBorder(new TitledBorder("COM Source"));
		this.sourcePanel.setLayout(createLayout(new int[]{1}, new double[]{1.0}, new int[]{1}, new double[]{1.0}));

		this.source = new JComboBox();
		// The entity's current source is added first, so the combo box starts with it selected.
		if(this.item.getSource().equals(CustomMaterialEntity.Source.file))
		{
			this.source.addItem(CustomMaterialEntity.Source.file);
			this.source.addItem(CustomMaterialEntity.Source.color);
		}
		else if(this.item.getSource().equals(CustomMaterialEntity.Source.color))
		{
			this.source.addItem(CustomMaterialEntity.Source.color);
			this.source.addItem(CustomMaterialEntity.Source.file);
		}
		this.source.setPreferredSize(new Dimension(100,20));
		// Added after the items so that filling the combo box does not trigger a source change.
		this.source.addActionListener(new SourceListener(this.solution, "Custom Image Source"));
		this.insets = new Insets(0,10,5,10);
		addComponent(this.sourcePanel, this.source, 0,1,1,1,GridBagConstraints.WEST,GridBagConstraints.VERTICAL,0,0,true);
		
		/* Texture Panel */
		this.texturePanel = new JPanel();
		// The border title and the label both come from the current source's prompt, so they
		// change with each rebuild after a source switch.
		this.texturePanel.setBorder(new TitledBorder(this.item.getSource().getPrompt()));
		this.texturePanel.setLayout(createLayout(new int[]{1}, new double[]{1.0}, new int[]{1, 1}, new double[]{1.0, 1.0}));
		
		this.textureText = new JLabel("Choose a " + this.item.getSource().getPrompt() + ": ");
		
		ImageIcon icon = null;
		if(this.item.getSource().equals(CustomMaterialEntity.Source.color))
		{
			String colorValue = this.item.getAttributeValueAsString("CustomColor");
			icon = ImagePool.getImagePool().getColorImageIcon(colorValue, 50, 40, false);
		}
		else if(this.item.getSource().equals(CustomMaterialEntity.Source.file))
		{
			try
			{
				// The stored path and file name are joined as they are, so the path value must end
				// with a separator. A missing file falls back to the NoImage picture in the
				// resources folder.
				File file = new File(this.item.getAttributeValueAsString("COM_Texture_Path") + this.item.getAttributeValueAsString("COM_Texture_File"));
				if(!file.exists()) file = new File(Path.RESOURCES + "NoImage.JPG");
				
				icon = new ImageIcon(ImagePool.getImagePool().getImage(file, false));
				// Scaled to 50 by 40 pixels to match the size of the color swatch.
				icon.setImage(icon.getImage().getScaledInstance(50,40, 0));
			}
			catch(IOException e)
			{
				// On a load failure the icon stays null and the button shows no image.
				logger.debug("Problems loading image \"" + this.item.getXMLImage(true) + "\" for the COM Editor", e);
			}
		}
		this.textureButton = new JButton();
		this.textureButton.setIcon(icon);
		this.textureButton.setBorder(new LineBorder(Color.black));
		this.textureButton.addActionListener(new TextureListener(this.solution, "Custom Texture"));
		
		this.insets = new Insets(0,10,5,0);
		addComponent(this.texturePanel, this.textureText, 0,0,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,true);
		// The large right inset pushes the button left so it sits next to the label.
		this.insets = new Insets(0,0,5,370);
		addComponent(this.texturePanel, this.textureButton, 1,0,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,true);
		
		/* Button Panel */
		this.buttonPanel = new JPanel();
		this.apply = new JButton("Apply");
		this.apply.addActionListener(new CommandIceEvent(solution, "Apply")
		{
			public boolean commandActionPerformed(ActionEvent e)
			{
				apply();
				return true;
			}
		});
		this.applyClose = new JButton("Apply & Close");
		this.applyClose.addActionListener(new CommandIceEvent(solution, "Apply")
		{
			public boolean commandActionPerformed(ActionEvent e)
			{
				applyAndClose();
				return true;
			}
		});
		this.buttonPanel.setLayout(createLayout(new int[]{1}, new double[]{1.0}, new int[]{1, 1}, new double[]{1.0, 1.0}));
		// Equal outer insets of 180 on the left of Apply and the right of Apply & Close center the
		// pair of buttons.
		this.insets = new Insets(5,180,0,0);
		addComponent(this.buttonPanel, this.apply, 0,0,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,0,0,true);
		this.insets = new Insets(5,0,0,180);
		addComponent(this.buttonPanel, this.applyClose, 1,0,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,0,0,true);
		
		/* Final Packing Panel */
		this.insets = new Insets(0,10,0,10);
		addComponent(entryPanel, this.pricePanel, 0,0,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,0,0,false);
		this.insets = new Insets(0,10,0,10);
		addComponent(entryPanel, this.optionCodePanel, 0,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,0,0,false);
		this.insets = new Insets(0,10,0,10);
		addComponent(entryPanel, this.descriptionPanel, 0,2,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,0,0,false);
		this.insets = new Insets(0,10,0,10);
		addComponent(entryPanel, this.sourcePanel, 0,3,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,0,0,false);
		this.insets = new Insets(0,10,0,10);
		addComponent(entryPanel, this.texturePanel, 0,4,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,0,0,false);
		this.insets = new Insets(0,0,0,0);
		addComponent(entryPanel, this.buttonPanel, 0,5,1,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,0,0,false);
		
		this.frame.getContentPane().add(entryPanel);
		this.frame.validate();
		this.frame.repaint();
		// Each rebuild calls setVisible, so rebuilding also shows the dialog again.
		this.frame.setVisible(true);
	}
	
	/**
	 * Fills in defaults for the current source. An undefined source becomes file. A color source
	 * with no color gets black, "0,0,0". A file source missing either the path or the file name
	 * gets both reset to the logo icon in the 2D icons folder.
	 */
	private void validateAttributes()
	{
		if(this.item.getSource().equals(CustomMaterialEntity.Source.undefined))
		{
			this.item.setSource(CustomMaterialEntity.Source.file);
		}
		
		if(this.item.getSource().equals(CustomMaterialEntity.Source.color))
		{
			if(this.item.getAttributeValueAsString("CustomColor") == null)
			{
				this.item.getAttributeHashMap().put("CustomColor", Attribute.createAttributeObject("CustomColor", "0,0,0", this.item));
			}
		}
		else if(this.item.getSource().equals(CustomMaterialEntity.Source.file))
		{
			if(this.item.getAttributeValueAsString("COM_Texture_Path") == null ||
				this.item.getAttributeValueAsString("COM_Texture_File") == null)
			{
				this.item.getAttributeHashMap().put("COM_Texture_Path", Attribute.createAttributeObject("COM_Texture_Path", Path.ICE_2D_ICONS, this.item));
				this.item.getAttributeHashMap().put("COM_Texture_File", Attribute.createAttributeObject("COM_Texture_File", "ice_logo.GIF", this.item));
			}
		}
	}
	
	/**
	 * Builds a GridBagLayout with the given minimum row heights, column widths and weights. The
	 * arrays are used as passed in, without copying.
	 */
	private GridBagLayout createLayout(int[] rowHeights, double[] rowWeights, int[] columnWidths, double[] columnWeights)
	{
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = columnWidths;
		layout.columnWeights = columnWeights;
		layout.rowHeights = rowHeights;
		layout.rowWeights = rowWeights;
		return layout;
	}
	
	/**
	 * Adds a component at the given grid cell with the current insets. When createWeight is set,
	 * both weights are 45 so the cell takes extra space; otherwise they are 0.
	 */
	private void addComponent(Container container,Component component,int grid_x,int grid_y,int grid_width,int grid_height,int anchor, int fill,int i_x,int i_y, boolean createWeight)
	{
		// The constructor's weight slots receive anchor and fill here, but both weights are set
		// again below, so only the later values count.
		GridBagConstraints constraints = new GridBagConstraints(grid_x,grid_y,grid_width,grid_height,anchor,fill,anchor,fill,this.insets,i_x,i_y);
		if(createWeight)
		{
			constraints.weightx = 45;
			constraints.weighty = 45;
		}
		else
		{
			constraints.weightx = 0;
			constraints.weighty = 0;
		}
		container.add(component, constraints);
		this.insets = new Insets(0,0,0,0);
	}

	/**
	 * Writes the three text fields into the entity only if the price parses. For example,
	 * "$1,234.50" is stored as "1234.50". Source and texture changes are not handled here, since
	 * their listeners already wrote them.
	 */
	private void apply()
	{
		if(validateFields())
		{
			this.item.getAttributeHashMap().put("Custom_BasePrice", Attribute.createAttributeObject("Custom_BasePrice", this.price.getText().replace("$", "").replace(",", ""), this.item));
			this.item.getAttributeHashMap().put("CustomDescription", Attribute.createAttributeObject("CustomDescription", this.description.getText(), this.item));
			this.item.getAttributeHashMap().put("Custom_ON", Attribute.createAttributeObject("Custom_ON", this.optionCode.getText(), this.item));
			this.solution.reSolveSolution();
			this.solution.fireModelEvents();
		}
	}
	
	/**
	 * Uses the same "$" and "," stripping as apply. On failure it shows an error dialog and
	 * returns false, so apply writes nothing.
	 */
	private boolean validateFields()
	{
		try
		{
			Float.parseFloat(this.price.getText().replace("$", "").replace(",", ""));
			return true;
		}
		catch(NumberFormatException e)
		{
			IceOptionPane.showMessageDialog(this.frame, "Price must be a valid number", "User Entry Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	private void applyAndClose()
	{
		apply();
		// Hiding the dialog does not fire windowClosed, so the static editor is cleared here.
		this.frame.setVisible(false);
		editor = null;
	}
	
	/**
	 * Runs when the combo box selection changes and switches the entity between file and color
	 * sources.
	 */
	private class SourceListener extends CommandIceEvent
	{
		public SourceListener(Solution solution, String commandName)
		{
			super(solution, commandName);
		}

		public boolean commandActionPerformed(ActionEvent e)
		{
			item.setSource((CustomMaterialEntity.Source) source.getSelectedItem());
			// Adds default attributes for the newly chosen source before re-solving, for example
			// black "0,0,0" when switching to color.
			validateAttributes();
			if(item.getSource().equals(CustomMaterialEntity.Source.color)) CustomMaterialEntity.refreshImages();
			solution.reSolveSolution();
			solution.fireModelEvents();
			// The rebuild is queued to run after this event finishes, because initPanels removes
			// and replaces the combo box that fired it.
			SwingUtilities.invokeLater(new Runnable(){public void run(){initPanels();}});
			return true;
		}
	}
	
	/**
	 * Handles texture-button clicks: for a color source it opens a color chooser, and for a file
	 * source it opens the image selector.
	 */
	private class TextureListener extends CommandIceEvent
	{
		public TextureListener(Solution solution, String commandName)
		{
			super(solution, commandName);
		}

		public boolean commandActionPerformed(ActionEvent e)
		{
			CustomMaterialEntity.Source source = (CustomMaterialEntity.Source) COMEditor.this.source.getSelectedItem();
			if(source.equals(CustomMaterialEntity.Source.color))
			{
				String colorValue = item.getAttributeValueAsString("CustomColor");
				// The stored color seeds the chooser. Cancelling returns null, which leaves the
				// entity unchanged.
				Color color = JColorChooser.showDialog(AttributeExplorerMainFrame.getInstance(), "Choose Color", colorValue == null ? null : this.getColor(colorValue));
				if(color != null)
				{
					// Stored as "r,g,b"; for example, orange (255,128,0) becomes "255,128,0", the
					// form getColor reads back.
					Attribute newColor = Attribute.createAttributeObject("CustomColor", color.getRed() + "," + color.getGreen() + "," + color.getBlue(), item);
					item.getAttributeHashMap().put(newColor.getKey(), newColor);
					CustomMaterialEntity.refreshImages();
					solution.reSolveSolution();
					solution.fireModelEvents();
					SwingUtilities.invokeLater(new Runnable(){public void run(){initPanels();}});
				}
			}
			else if(source.equals(CustomMaterialEntity.Source.file) && !imageSelectorOpen)
			{
				imageSelectorOpen = true;
		        ImageSelectorForMonitor.getInstance(solution, new ImageSelectorForMonitor.ImageListener()
				{
					// The selector calls this when it closes, clearing the guard.
					public void closeImageSelector(){imageSelectorOpen = false;}
					public String getTitle(){return "Custom Entity Texture Selector";}
					public void imageSelected(String path, ImageSelectorForMonitor selector)
					{
						try
						{
							File file = new File(path);
							// setCOMFile sets the entity's texture file from the chosen file. If
							// it throws IOException, the error is logged and the entity and dialog
							// are left as they were.
							item.setCOMFile(file);
							solution.reSolveSolution();
							solution.fireModelEvents();
							SwingUtilities.invokeLater(new Runnable(){public void run(){initPanels();}});
						}
						catch(IOException e)
						{
							COMEditor.logger.debug("Could not load file \"" + path + "\"", e);
						}
					}
				}, null, null);
				imageSelectorOpen = false;
			}
			return true;
		}
		
		/**
		 * Parses an "r,g,b" string into a Color; "0,0,0" gives black. Fewer than three parts,
		 * non-numeric parts, or values outside 0 to 255 throw.
		 */
		public Color getColor(String colors)
		{
			String[] values = colors.split(",");
			int red = Integer.parseInt(values[0]);
			int green = Integer.parseInt(values[1]);
			int blue = Integer.parseInt(values[2]);
			return new Color(red, green, blue);
		}
	}
}
