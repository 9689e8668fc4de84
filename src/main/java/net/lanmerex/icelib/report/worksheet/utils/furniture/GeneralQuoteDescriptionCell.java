package net.lanmerex.icelib.report.worksheet.utils.furniture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteReportNode;
import net.lanmerex.icelib.report.worksheet.utils.IceBasicWorksheetCell;
import net.lanmerex.icelib.report.worksheet.utils.IceBasicWorksheetRow;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.dalmedex.icebox.utilities.ImagePool;

/**
 * Worksheet cell for a general quote row: a bold description over a list of the node's child
 * options. It builds one panel per selection state, and compareTo orders cells by description
 * text.
 */
public class GeneralQuoteDescriptionCell extends IceBasicWorksheetCell implements Comparable
{
	private JPanel mainPanelFull;
	private JPanel mainPanelPartial;
	private JPanel mainPanelNone;
	private String description;
	
	//This is not really a furniture cell, but serves the same purpose...
	public GeneralQuoteDescriptionCell(IceBasicWorksheetRow parentRow, String tempDescription, GeneralQuoteReportNode generalQuoteReportNode)
	{
		super(parentRow);
		
		// All three panels are built up front, so getCellComponent only picks one. FULL is red on
		// the menu color, PARTIAL is red on white, and NONE is black on white.
		mainPanelFull = createMainPanel(tempDescription,generalQuoteReportNode, Color.RED, IceBoxMainPanel.MENU_COLOR);
		mainPanelPartial = createMainPanel(tempDescription,generalQuoteReportNode, Color.RED, Color.WHITE);
		mainPanelNone = createMainPanel(tempDescription,generalQuoteReportNode, Color.BLACK, Color.WHITE);
		
		description = tempDescription;
	}

	/**
	 * Return the cell component (JPanel) on which this cell
	 * actually draws itself.
	 * 
	 * @return the cell component (JPanel)
	 */
	public Component getCellComponent()
	{
		// Any state other than FULL or PARTIAL, including null, shows the unselected panel.
		if (selectionState == IceWorksheetRowSelectionState.FULL)
		{
			return mainPanelFull;
		}
		else if (selectionState == IceWorksheetRowSelectionState.PARTIAL)
		{
			return mainPanelPartial;
		}
		else
		{
			return mainPanelNone;
		}
	}
	
	/**
	 * Create the main panel for this cell
	 * 
	 * @param tempDescription The description to show in the label
	 * @param generalQuoteReportNode The report node that has the children that this sub report node should have children for
	 * @param fontColor the Color of the font that will be drawn to this panel
	 * @param backgroundColor The color of the background
	 * 
	 * @return the main panel
	 */
	protected JPanel createMainPanel(String tempDescription, GeneralQuoteReportNode generalQuoteReportNode, Color fontColor, Color backgroundColor)
	{
		JPanel mainPanel = new JPanel();				
		mainPanel.setBackground(backgroundColor);

		//Create Layout of a Main Panel
		GridBagConstraints gridConstraint = setupMainLayout(mainPanel);
		// In the main layout, row 0 has a fixed 20 height for the description and row 1 (weight 1)
		// takes the extra height for the options.
		gridConstraint.gridy = 0;
		
		//Create label for the description
		JLabel descriptionLabel = new JLabel(tempDescription);
		descriptionLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		descriptionLabel.setForeground(fontColor);
		descriptionLabel.setBackground(backgroundColor);
		mainPanel.add(descriptionLabel, gridConstraint);
		
		//Create sub panel that handles all the options...
		gridConstraint.gridy = 1;
		// Each call builds its own options panel, because a Swing component can belong to only one
		// parent.
		mainPanel.add(createOptionsPanel(generalQuoteReportNode,fontColor,backgroundColor), gridConstraint);
		
		return mainPanel;
	}
	
	/**
	 * Create a panel that shows all of the options, including their description and image.
	 * 
	 * @return the options panel
	 */
	private JPanel createOptionsPanel(GeneralQuoteReportNode generalQuoteReportNode, Color fontColor, Color backgroundColor)
	{
		JPanel optionsPanel = new JPanel();		
		optionsPanel.setBackground(backgroundColor);
		
		//Get all the children for this node that have a description so we know how much to create below.
		Vector childAccountReportNodes = new Vector();
		for (GeneralQuoteReportNode childReportNode : generalQuoteReportNode.getChildVector())
		{
			String tempDescriptionForQuote = childReportNode.getDescriptionForQuote();
			
			// Children with a null quote description are left out entirely, images included. An
			// empty string still passes.
			if (tempDescriptionForQuote != null)
			{
				childAccountReportNodes.add(childReportNode);
			}
		}
		
		//Create the actual "options cell" panel...
		if (childAccountReportNodes.size() > 0)
		{
			// The row arrays are sized from this count, so filtering must finish first.
			GridBagConstraints gridConstraint = setupOptionsLayout(optionsPanel,childAccountReportNodes.size());
		
			//Create sub panels for each of the given nodes...
			for (GeneralQuoteReportNode childReportNode : (Vector<GeneralQuoteReportNode>)childAccountReportNodes)
			{
				String tempDescriptionForQuote = childReportNode.getDescriptionForQuote();
				String imagePath = childReportNode.getImagePath();
				
				//Add image.
				if (imagePath != null)
				{
					// This name is used only in the error message below. The icon is loaded from
					// imagePath.
					String sizedImageFilename = imagePath + " - 20x15";
					Icon tempIcon = null;
					
					try
					{
						tempIcon = ImagePool.getImagePool().getIcon(imagePath, true);
						
						if (tempIcon != null)
						{
							// The icon is scaled to 30x20 whatever its aspect ratio. If the cast
							// fails, tempIcon keeps the unscaled icon.
							tempIcon = new ImageIcon(((ImageIcon)tempIcon).getImage().getScaledInstance(30, 20, Image.SCALE_SMOOTH));
						}
					}
					catch (Exception e)
					{
						System.out.println("Automatically Generated Exception Log(GeneralQuoteDescriptionCell.java,115)[" + e.getClass() + "]: " + e.getMessage());
						System.err.println("Problem loading file \"" + sizedImageFilename + "\" into an image icon");
						e.printStackTrace();
					}
					
					// A null icon gives an empty label that still occupies column 1.
					JLabel imageLabel = new JLabel(tempIcon);
					imageLabel.setForeground(fontColor);
					imageLabel.setBackground(backgroundColor);
					
					gridConstraint.gridx = 1;
					// NONE keeps the image at its own size in column 1. BOTH is restored so the
					// description fills column 2.
					gridConstraint.fill = GridBagConstraints.NONE;
					optionsPanel.add(imageLabel, gridConstraint);
					gridConstraint.fill = GridBagConstraints.BOTH;
				}
				
				//Add description.
				JLabel descriptionLabel = new JLabel(" " + tempDescriptionForQuote);
				descriptionLabel.setForeground(fontColor);
				descriptionLabel.setBackground(backgroundColor);
				gridConstraint.gridx = 2;
				optionsPanel.add(descriptionLabel, gridConstraint);					
				// Each option takes one row, starting at row 1 because setupOptionsLayout begins
				// at gridy 1.
				gridConstraint.gridy++;
			}
		}

		return optionsPanel;
	}

	/**
	 * Setup the layout for this main panel
	 * 
	 * @param mainPanel
	 */
	private GridBagConstraints setupMainLayout(JPanel mainPanel)
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		mainPanel.setLayout(gridBagLayout);
		GridBagConstraints gridConstraint = new GridBagConstraints();
		// The single column is at least 400 wide, and its weight of 1 gives it all the extra
		// width.
		int[] columnWidths = {400};
		int[] rowHeights = {20,10};
		double[] columnWeights = {1.0};
		double[] rowWeights = {0.0,1.0};
		gridBagLayout.columnWeights = columnWeights;
		gridBagLayout.rowWeights = rowWeights;
		gridBagLayout.rowHeights = rowHeights;
		gridBagLayout.columnWidths = columnWidths;
		gridConstraint.gridx = 0;
		gridConstraint.gridy = 0;
		gridConstraint.gridheight = 1;
		gridConstraint.gridwidth = 1;
		gridConstraint.fill = GridBagConstraints.BOTH;
		
		
		return gridConstraint;
	}

	/**
	 * Setup the layout for this options panel
	 * 
	 * @param optionsPanel
	 * @param optionSize
	 */
	private GridBagConstraints setupOptionsLayout(JPanel optionsPanel, int optionSize)
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		optionsPanel.setLayout(gridBagLayout);
		GridBagConstraints gridConstraint = new GridBagConstraints();
		
		// Two extra rows: row 0 for top padding and row optionSize+1 with weight 1 to soak up
		// leftover height. For 3 options, heights are {10,20,20,0,10} and weights {0,0,0,0,1}.
		int[] rowHeights = new int[optionSize+2];
		double[] rowWeights = new double[optionSize+2];
		
		for (int i = 0; i < optionSize; i++)
		{
			rowHeights[i] = 20;
			rowWeights[i] = 0.0;
		}
		rowHeights[0] = 10;
		rowHeights[optionSize+1] = 10;
		rowWeights[optionSize+1] = 1.0;
		
		// Column 0 is a 20-wide gutter, column 1 holds images, and column 2 holds descriptions and
		// takes the extra width.
		int[] columnWidths = {20,20,100};
		double[] columnWeights = {0.0,0.0,1.0};
		
		gridBagLayout.columnWeights = columnWeights;
		gridBagLayout.rowWeights = rowWeights;
		gridBagLayout.rowHeights = rowHeights;
		gridBagLayout.columnWidths = columnWidths;
		// Starting at (1,1) leaves column 0 and row 0 empty as margins.
		gridConstraint.gridx = 1;
		gridConstraint.gridy = 1;
		gridConstraint.gridheight = 1;
		gridConstraint.gridwidth = 1;
		gridConstraint.fill = GridBagConstraints.BOTH;
		
		
		return gridConstraint;
	}

	public String toString()
	{
		return(description);		
	}
	
	/**
	 * Compare the text for this cell...so we can sort things easier
	 */
	public int compareTo(Object obj)
	{
		// Case-sensitive String order on the descriptions. obj must not be null.
		return(this.toString().compareTo(obj.toString()));
	}
}
