/*
 * Shows one shared window that lists the non-visible items held by the solution's container
 * children, one bordered row per item, sorted by description. The static editor field holds the
 * single instance: showEditor creates it on first use and shows its frame, and destroy disposes it
 * and clears the field. At construction and on every data-model event, setupItemList gathers the
 * items under the solution's read lock and then rebuilds the item map, grid layout and rows on the
 * Swing event thread. Row edits go through CommandModule commands or the ICE event queue rather
 * than changing the item directly.
 */
package net.lanmerex.icelib.custom;

import com.l2fprod.gui.border.LineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceOptionPane;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;

/**
 * Window listing the catalog (non-visible) items of a solution.
 */
@SuppressWarnings("unchecked")
public class CatalogItemEditor implements CommandInterator, DataModelListener
{
	/**
	 * Shared instance used by showEditor, addCatalogItem and the row actions as their command
	 * interator. Once it exists, later showEditor calls keep its solution, button label and title.
	 */
	private static CatalogItemEditor editor = null;

	private Solution solution;
	private JPanel listPanel;
	private JPanel titlePanel;
	private JFrame dialog;
	private JScrollPane scrollPane;
	/**
	 * Stays -1 until setListenerId stores a value; this class only stores and returns it.
	 */
	private int listenerId = -1;

	private GridBagConstraints gbcListPanel;
	/**
	 * Maps each listed item to its row. It is cleared and refilled on the event thread at every
	 * rebuild, so rows never outlive a rebuild.
	 */
	private HashMap<NonVisibleItem, ItemPanel> itemList;
	/**
	 * Shared by all rows. It is true only while an invalid-quantity dialog is open, so a nested
	 * updateQuantity call, such as the focus loss the dialog itself causes, skips parsing and
	 * schedules nothing.
	 */
	private boolean messageAlreadyDisplayed = false;

	/** The widths of the columns listed in a precomputed array. */
	private final int[] cWidths = new int[]{10,30,10,120,10,150,10,75,10,65,10,50,20,130,10};
	/** Column weights; only the description column grows on resize. **/
	private final double[] cWeights = new double[]{0.0,0.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,0.0,0.0,0.0, 0.0, 0.0, 0.0};

	/**
	 * Registers as a model listener, builds a frame with the scrolling list above a two-button
	 * bar, and schedules the first fill. The frame is not shown here; showEditor does that.
	 */
	private CatalogItemEditor(final Solution sol, String addLabel, String title)
	{
		solution = sol;
		solution.addDataModelListener(this);

		itemList = new HashMap<NonVisibleItem, ItemPanel>();
		listPanel = new JPanel();
		listPanel.setBackground(Color.WHITE);

		initTitlePanel();

		dialog = new JFrame();
		dialog.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
		dialog.setSize(799,650);
		dialog.setTitle(title);

		// Setup main panel
		JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new BorderLayout());

		// Setup button panel
		JPanel buttonPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		buttonPanel.setLayout(gridbag);
		buttonPanel.setBackground(Color.WHITE);
		// Outer columns have weight 1.0 and the button columns weight 0.0, so the Add and Close
		// buttons in columns 1 and 3 stay centred while the side gaps absorb extra width.
		int[] colWidths = new int[] {15,35,15,35,15};
		double[] colWeights = new double[] {1.0,0.0,0.0,0.0,1.0};
		gridbag.columnWidths = colWidths;
		gridbag.columnWeights = colWeights;

		JButton addButton = new JButton(addLabel);
		addButton.addActionListener(new IceEventAction("Add Custom Item")
		{
			private static final long serialVersionUID = 1L;
			@Override
			public void iceEventActionPerformed(ActionEvent e)
			{
				CommandModule.getInstance(sol).executeAddCustomItemCommand(CatalogItemEditor.this, true);
				// Adds one to the row counter; setupItemList resets and recounts this counter on
				// each rebuild.
				ProfileBroker.getProfileBroker().add("numberRowCatalogItems",1);
			}
		});

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only disposes the frame. The editor field stays set, so the next showEditor call
				// shows this same instance again.
				dialog.dispose();
			}
		});

		dialog.addComponentListener(new ComponentListener()
		{
			public void componentShown(ComponentEvent e) { }

			public void componentResized(ComponentEvent e)
			{
				// Re-lays out the rows at the new width; with horizontal scrolling off, the
				// description column (weight 1.0) takes up the change.
				listPanel.revalidate();
			}

			public void componentMoved(ComponentEvent e) { }

			public void componentHidden(ComponentEvent e) { }
		});

		// Layout buttons
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridx = 1;
		buttonPanel.add(addButton, gbc);
		gbc.gridx = 3;
		buttonPanel.add(closeButton, gbc);

		scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setBlockIncrement(48);
		scrollPane.getVerticalScrollBar().setUnitIncrement(24);

		scrollPane.setViewportView(listPanel);
		//Never show the horizontal scroll bar.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		bodyPanel.add(scrollPane, BorderLayout.CENTER);
		bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
		// The panel is not laid out yet, so its width is 0. Only the 50-pixel height matters
		// because BorderLayout.SOUTH stretches the width to the frame.
		buttonPanel.setPreferredSize(new Dimension(buttonPanel.getWidth(), 50));
		dialog.getContentPane().add(bodyPanel);

		dialog.toFront();

		// The fill runs through invokeLater, so rows appear only after the constructor has
		// returned.
		setupItemList();
	}

	/**
	 * Initialize the Title bar.
	 */
	private void initTitlePanel()
	{	   
		// Layout Title panel.
		titlePanel = new JPanel(); 
		titlePanel.setBackground(Color.WHITE);
		GridBagLayout gridbag = new GridBagLayout();
		// Shares cWidths and cWeights with every row grid so the headings line up: Quantity in
		// column 1, the empty image heading in 3, Description in 5. Odd columns hold content and
		// even columns are 10 or 20 pixel gaps. The widths add up to a 710-pixel minimum.
		gridbag.columnWeights = cWeights;
		gridbag.columnWidths = cWidths;
	 	int[] rows = {25};
	 	gridbag.rowHeights = rows;
		
		titlePanel.setLayout(gridbag);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;

		gbc.gridx = 1;
		JLabel tempLabel = new JLabel("Quantity");
		titlePanel.add(tempLabel, gbc);
		gbc.gridx = 3;
		tempLabel = new JLabel("");	//Image Label.
		titlePanel.add(tempLabel, gbc);
		gbc.gridx = 5;
		tempLabel = new JLabel("Description");
		titlePanel.add(tempLabel, gbc);
	}

	/**
	 * Set up the grid layout of the list panel: a title row and two rows per item.
	 */
	private void setupLayout()
	{
		// Three columns: 15-pixel margins on either side of a weight-1.0 column that holds the
		// title and every row.
		GridBagLayout gbl = new GridBagLayout();
	 	int[] cols = {15,1,15};
	 	gbl.columnWeights = new double[]{0.0, 1.0, 0.0};	 	
	 	gbl.columnWidths = cols;

	 	// Example: with 3 items rowSize is 8. Row 0 is the title, items go at rows 2, 4 and 6, and
	 	// odd rows stay as 10-pixel gaps. The last row alone has weight 1.0, so spare height
	 	// collects below the list and rows stay packed at the top.
	 	int rowSize = 2 + itemList.size() * 2;
	 	if(rowSize > 0)
	 	{
	 		int[] rows = new int[rowSize];
 			double[] weights = new double[rowSize];
 			for(int i =0; i < rowSize; i++)
 			{
 				rows[i] = 10;
 				weights[i] = 0.0;
	 		}
 			weights[rowSize -1] = 1.0;
 			gbl.rowWeights = weights;
 			gbl.rowHeights = rows;
	 	}
		
		// Shared constraints object. setupTitles and layoutItemPanels set gridy before each add,
		// so both must run after this method creates it.
		gbcListPanel = new GridBagConstraints();
		gbcListPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcListPanel.gridx = 1;
	
		listPanel.setLayout(gbl);
	}
	
	private void setupTitles()
	{
		gbcListPanel.gridx = 1;
		gbcListPanel.gridy = 0;
		listPanel.add(titlePanel, gbcListPanel);
	}

	/** Collect the non-visible items and rebuild the item rows on the event thread. */
	private void setupItemList()
	{ 
		// Filled on the calling thread and handed, as a final local, to the runnable that runs
		// later on the event thread.
		final Vector<NonVisibleItem> nonVisibleItems = new Vector<NonVisibleItem>();
		
		// The lock is taken before the try so the finally releases it only once held, even when
		// the traversal throws.
		solution.getReadLock();
		try
		{
			getNonVisibleItems(nonVisibleItems);
		}
		finally
		{
			solution.releaseReadLock();
		}

		// Swing components are changed only on the event thread, because dataModelChanged can call
		// this from another thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Reset, then increased once per row added below, so afterwards it equals the
				// number of rows.
				ProfileBroker.getProfileBroker().reset("numberRowCatalogItems");
				listPanel.removeAll();
				// Clearing forces every ItemPanel to be rebuilt, so each row re-reads count,
				// labels and quote from the model.
				itemList.clear();
				
				for(NonVisibleItem nonViz : nonVisibleItems)
				{
					ItemPanel itemPanel = itemList.get(nonViz);
					if(itemPanel == null)
					{
						itemPanel = new ItemPanel(nonViz);
						itemList.put(nonViz, itemPanel);
						ProfileBroker.getProfileBroker().add("numberRowCatalogItems",1);
					}
				}
				
				// Order matters: the layout must exist before the title goes in row 0 and the
				// items from row 2 on.
				setupLayout();
				setupTitles();
				layoutItemPanels();
				
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				listPanel.revalidate();
				dialog.repaint();
			}
		});
	}

	/**
	 * HashMap order is arbitrary, so panels are collected and sorted by compareTo before
	 * placement.
	 */
	private void layoutItemPanels()
	{
		gbcListPanel.gridx=1;
		Vector<ItemPanel> bins = new Vector<ItemPanel>();
		for(NonVisibleItem nonViz : itemList.keySet())
		{
			ItemPanel bin = itemList.get(nonViz);
			if(bin != null)
			{
				bins.add(bin);
			}
		}

		Collections.sort(bins);

		// Example: items described "Bracket" and "Anchor" sort to Anchor at row 2 and Bracket at
		// row 4; row 3 stays a gap.
		int y = 2;
		for(ItemPanel bin : bins)
		{
			gbcListPanel.gridy =y;
			listPanel.add(bin.rowPanel, gbcListPanel);
			y += 2;
		}
	}

	/**
	 * Appends every NonVisibleItem found under each container, skipping any already present, so an
	 * item reached from two containers is listed once. Contains is a linear scan, so the cost
	 * grows with the square of the item count.
	 */
	private void getNonVisibleItems(Vector<NonVisibleItem> nvItems)
	{
		Vector<NonVisibleItemContainer> containers = getEntityContainers();
		if (containers != null)
		{
			for (Iterator<NonVisibleItemContainer> it = containers.iterator(); it.hasNext();)
			{
				NonVisibleItemContainer container = it.next();
				Iterator<NonVisibleItem> nvIt = ((EntityObject) container).getChildrenByClass(NonVisibleItem.class, true, true).iterator();
				while(nvIt.hasNext())
				{
					NonVisibleItem nvi = nvIt.next();
					if(!nvItems.contains(nvi))
					{
						nvItems.add(nvi);
					}
				}

			}
		}
	}

	/**
	 * Considers only the solution's direct children and keeps those that implement
	 * NonVisibleItemContainer.
	 */
	private Vector<NonVisibleItemContainer> getEntityContainers()
	{
		Vector<NonVisibleItemContainer> containers = new Vector<NonVisibleItemContainer>();
		try
		{
			for (Iterator it = solution.getChildren(); it.hasNext();)
			{
				Object temp = it.next();
				if(NonVisibleItemContainer.class.isAssignableFrom(temp.getClass()))
				{
					containers.add((NonVisibleItemContainer)temp);
				}
			}
		}
		catch (ConcurrentModificationException e)
		{
			// Called inside a read lock; ignored if it occurs.
		}
		// After a ConcurrentModificationException, the containers gathered before it are still
		// returned.
		return containers;
	}
	
	/**
	 * Shows the editor, creating it if needed, then clones the first NonVisibleEntity under the
	 * container's first NonVisibleItem and adds the copy through a command. If no item or entity
	 * is found, only the window is shown.
	 */
	public static void addCatalogItem(Solution sol, NonVisibleItemContainer container)
	{
		// Runs first so the static editor is non-null when it is passed to the command.
		showEditor(sol);
		NonVisibleItem item = container.getFirstChildByClass(NonVisibleItem.class, true);
		if(item != null)
		{
			NonVisibleEntity nvEntity = item.getFirstChildByClass(NonVisibleEntity.class, true);
			if(nvEntity != null)
			{
				NonVisibleEntity copy = (NonVisibleEntity)nvEntity.clone();
				CommandModule.getInstance(sol).executeAddCatalogItemCommand(editor, copy, true);
			}
		}
	}

	public static void showEditor(Solution solution)
	{
		showEditor(solution, "Add Custom Item", "Catalog Items");
	}
	
	/**
	 * addLabel and title take effect only when this call creates the editor.
	 */
	public static void showEditor(Solution solution, String addLabel, String title)
	{
		if(editor == null)
		{
			editor = new CatalogItemEditor(solution, addLabel, title);
		}
		editor.dialog.setVisible(true);
	}

	public Solution getSolution()
	{
		return solution;
	}

	public JFrame getDialog()
	{
		return dialog;
	}

	/**
	 * Every event triggers a full rebuild, whatever its kind.
	 */
	public void dataModelChanged(DataModelChangedEvent event)
	{
		setupItemList();
	}

	public int getListenerId()
	{
		return listenerId;
	}

	public int getStage()
	{
		return 2;
	}

	public void setListenerId(int id)
	{
		listenerId = id;
	}

	public void preCommand(Command source) throws Exception
	{
	}

	public void postCommand(Command source, boolean success) throws Exception
	{
	}

	/**
	 * After this, the next showEditor call builds a new editor, possibly for a different solution.
	 */
	public static void destroy()
	{
		if(editor != null)
		{
			editor.dialog.dispose();
			editor = null;
		}
	}

	/**
	 * One row of the grid, showing a single non-visible item.
	 */
	private class ItemPanel implements Comparable<ItemPanel>
	{
		private NonVisibleItem item;

		/**
		 * Replaced by the panel addItemPanel builds; layoutItemPanels adds that field value to the
		 * list.
		 */
		private JPanel rowPanel = new JPanel();
		private JPanel quantityPanel = new JPanel();
		private JPanel imagePanel = new JPanel();
		private JPanel finishPanel = new JPanel();
		
		private JTextField quantityTxt = new JTextField();
		private JLabel descriptionLabel = new JLabel();
		private JLabel partNumLabel = new JLabel();
		//Item image and finish labels.
		private JLabel imageLabel = new JLabel();
		/**
		 * Stays null unless initFinishLabel finds a material. addItemPanel reads it to choose the
		 * image-column layout.
		 */
		private JLabel finishLabel = null;
		
		private JTextArea extendedDescription = new JTextArea();
		private JComboBox quote;
		
		private JButton propertyButton;
		private JButton removeButton;
		/**
		 * Hidden until updateLabels finds a non-blank raw material id.
		 */
		private JPanel partP = new JPanel();
		
		private AbstractAction propertiesAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Replaces the whole selection, so only this row's child entity, or the item
				// itself when it has none, is selected when the explorer opens with this frame as
				// parent.
				solution.unSelectAll();
				TypeableEntity childEnt = item.getChildEntity();
				if(childEnt != null)
				{
					childEnt.setSelected(true);
				}
				else
				{
					item.setSelected(true);
				}
				
				AttributeExplorerMainFrame.showInstance(solution, dialog, 
				AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, 
				AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, 
				AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
			}
		};
		
		private AbstractAction destroyAction = new IceEventAction("Delete Catalog Item")
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void iceEventActionPerformed(ActionEvent e)
			{
				// Acts only when the item still reports a solution; the row counter then drops by
				// one.
				if(item != null && item.getSolution() != null)
				{
					CommandModule.getInstance(solution).executeRemoveNonVisibleItemCommand(editor, item, true);
					ProfileBroker.getProfileBroker().add("numberRowCatalogItems", -1);
				}
			}
		};
		
		public ItemPanel(NonVisibleItem item)
		{
			this.item = item;
			// initComponents must run first: its updateLabels call sets finishLabel, which
			// addItemPanel reads.
			initComponents();
			addItemPanel();
		}
		
		private void initComponents()
		{
			quote = new JComboBox();
			quote.setPreferredSize(new Dimension(80, 20));
			// Filled before the listener is attached, so adding choices and setting the current
			// one schedule no Custom_Quote commands.
			populateQuoteBox();
			
			quote.addItemListener(new ItemListener()
			{
				public void itemStateChanged(final ItemEvent e)
				{
					// Each state change, deselection as well as selection, schedules its own
					// command with that event's item.
					ICEEventQueue.scheduleEvent(new IceQueueExecutable()
					{
						public void executeTask()
						{
							Object temp = e.getItem();
							if(temp != null && temp instanceof String && item != null)
							{
								final String selected = (String)temp;
								// Writes the chosen quote into Custom_Quote, re-solves the item
								// and fires the solution's model events.
								new Command(solution, true)
								{
									protected boolean doAction() throws CommandException
									{										
										setAttributeValueAsString("Custom_Quote", selected);
										item.solve();
										solution.fireModelEvents();								
										return true;
									}
								}.scheduleExecute(CommandModule.getIceConsole());								
							}
						}
				
					});
				}
			});
					
			
			propertyButton = new JButton(propertiesAction);
			propertyButton.setIcon(new ImageIcon(Path.ICE_2D_ICONS + "properties.png"));
			propertyButton.setToolTipText("Edit Properties");
			
			removeButton = new JButton(destroyAction);
			removeButton.setIcon(new ImageIcon(Path.ICE_2D_ICONS + "erase.png"));
			removeButton.setToolTipText("Remove Item");
			
			partNumLabel.setBorder(new LineBorder(Color.GRAY));
			partP.setVisible(false);

			imagePanel.add(imageLabel);
			imagePanel.setBackground(Color.WHITE);
			finishPanel.setBackground(Color.WHITE);
			extendedDescription.setLineWrap(true);
			extendedDescription.setWrapStyleWord(true);
			extendedDescription.setRows(2);
			extendedDescription.setEditable(false);

			// Runs before the row is built so finishLabel is already decided.
			updateLabels();
			
			quantityTxt.setText(item.getCount()+"");
			quantityPanel.setBackground(Color.WHITE);
			quantityPanel.add(quantityTxt);
			quantityTxt.setPreferredSize(new Dimension(35,25));
			quantityTxt.addFocusListener(new FocusListener()
			{
				public void focusLost(FocusEvent e)
				{
					updateQuantity();
				}

				public void focusGained(FocusEvent e) { }
			});

			// Enter and focus loss both validate and apply the typed quantity.
			quantityTxt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateQuantity();
				}
			});
		}
		
		private void populateQuoteBox()
		{
			quote.setEnabled(true);
			Iterator<String> quoteChoices = item.getPossibleQuoteTypes().iterator();
			while(quoteChoices.hasNext())
			{
				quote.addItem(quoteChoices.next());
			}
			// The choice list comes from the item; when its current quote type is not a listed
			// choice, this non-editable combo keeps its existing selection.
			quote.setSelectedItem(item.getCurrentQuoteType());
			// Enabled for filling, then left enabled only when the item allows a quote choice.
			quote.setEnabled(item.allowQuoteTypeChoice());
		}

		/**
		 * Reuses one finish label per row and gives it the final material's current option as a 60
		 * by 15 icon with the material description as its tooltip.
		 */
		private void initFinishLabel(TypeableEntity eObj)
		{
			MaterialEntity mat = eObj.getFirstChildByClass(MaterialEntity.class, true);
			if(mat != null)
			{
				if(finishLabel == null)
				{
					finishLabel = new JLabel();
					finishPanel.add(finishLabel);
				}
				MaterialEntity finish = mat.getFinalMaterial();
				finishLabel.setIcon(getImage(finish.getCurrentOption(), 60, 15));
				finishLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.WHITE));
				finishLabel.setToolTipText(finish.getDescription());
			}
			else
			{
				// With no material, the field goes back to null and addItemPanel uses the
				// image-only layout.
				finishLabel = null;
			}
		}

		/**
		 * Example with count 4: "6" schedules a change to 6; "4" does nothing. "-2" on an item
		 * that is not a CustomNonVisibleItem, or "abc" on any item, shows an error and puts "4"
		 * back. A CustomNonVisibleItem accepts -2.
		 */
		private void updateQuantity()
		{
			boolean valid = true;
			int quantity = item.getCount();
			int textFieldQuantity = quantity;
			// While the flag is set, textFieldQuantity stays equal to quantity, so the check below
			// schedules nothing.
			if(!messageAlreadyDisplayed )
			{
				try
				{
					textFieldQuantity = Integer.parseInt(quantityTxt.getText());
					if(!(this.item instanceof CustomNonVisibleItem) && textFieldQuantity < 0)
					{
						valid = false;
					}
					if(!valid)
					{
						messageAlreadyDisplayed = true;	
						IceOptionPane.showMessageDialog(editor.getDialog(),
								"Quantity specified for " + item.getDescription() + " is not valid. Please re-enter quantity.", "Invalid Quantity",
								IceOptionPane.ERROR_MESSAGE);
						quantityTxt.setText(item.getCount() + "");
						messageAlreadyDisplayed = false;
					}
				}
				catch(NumberFormatException e)
				{
					messageAlreadyDisplayed = true;
					IceOptionPane.showMessageDialog(editor.getDialog(),
							"Quantity must be a valid number. Please re-enter quantity.", "Invalid Quantity", IceOptionPane.ERROR_MESSAGE);
					quantityTxt.setText(item.getCount() + "");
					valid = false;
					messageAlreadyDisplayed = false;
				}
				catch (Exception e)
				{
					System.out.println("Automatically Generated Exception Log(CatalogItemEditor.java,578)["
							+ e.getClass() + "]: " + e.getMessage());
				}
			}
			if(valid && textFieldQuantity != quantity)
			{
				final int newQuantity = textFieldQuantity;
				// The change runs as a command on the ICE event queue, not on the Swing thread
				// that called this.
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("UpdateNonVisibleItemQuantity")
				{
					public void executeTask()
					{
						CommandModule.getInstance(solution).executeNonVisibleItemQuantityCommand(editor, item, newQuantity, true);
					}
				});
			}
		}

		/**
		 * Lay out the row: quantity, image, description, part #, quote, and the properties and remove buttons.
		 */
		private void addItemPanel()
		{
			// Rebuilds the row on the same column grid as the title bar, one 55-pixel row of
			// weight 1.0.
			this.rowPanel = new JPanel();
			this.rowPanel.setBackground(Color.WHITE);
			this.rowPanel.setBorder(BorderFactory.createTitledBorder(""));

			// Layout Row panel.
			GridBagLayout gridbag = new GridBagLayout();
			gridbag.columnWeights = cWeights;
			gridbag.columnWidths = cWidths;
		 	int[] rows = {55};
		 	gridbag.rowWeights = new double[]{1.0};
		 	gridbag.rowHeights = rows;
			
			rowPanel.setLayout(gridbag);
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;

			//Quantity panel. 
			gbc.gridx = 1;
			gbc.gridy = 0;
			rowPanel.add(this.quantityPanel, gbc);
			
			gbc.gridx = 3;
			// When a finish exists, the image goes in the centre and the finish swatch below it;
			// otherwise the image alone goes in a vertical box.
			if(finishLabel != null)
			{	
				rowPanel.add(createBorderLayoutPanel(null, imagePanel, finishPanel), gbc);
			}	
			else
			{	
				rowPanel.add(createBoxLayoutPanel(imagePanel), gbc);
			}
			
			gbc.gridx = 5;
			rowPanel.add(createBorderLayoutPanel(descriptionLabel, extendedDescription, null), gbc);
			//Part No Panel.
			gbc.gridx = 7;
			// Fills the partP field in place so updateLabels can show or hide it later.
			createBorderLayoutPanel(new JLabel("Part #"), partNumLabel, null, partP);
			rowPanel.add(partP, gbc);
			//Quote Panel.
			gbc.gridx = 9;
			rowPanel.add(createBorderLayoutPanel(new JLabel("Quote"), quote, null), gbc);
			//Properties panel.
			gbc.gridx = 11;
			rowPanel.add(propertyButton, gbc);
			
			gbc.gridx = 13;
			rowPanel.add(removeButton, gbc);
		}

		private JPanel createBorderLayoutPanel(JComponent north, JComponent center, JComponent south)
		{
			JPanel panel = new JPanel();
			createBorderLayoutPanel(north, center, south, panel);
			return panel;
		}
		
		/**
		 * Each non-null part is made opaque white and put in its border region; null parts leave
		 * that region empty.
		 */
		private void createBorderLayoutPanel(JComponent north, JComponent center, JComponent south, JPanel panel)
		{
			panel.setLayout(new BorderLayout());

			if(north != null)
			{
				north.setOpaque(true);
				north.setBackground(Color.white);
				panel.add(north, BorderLayout.NORTH);
			}
			if(center != null)
			{
				center.setOpaque(true);
				center.setBackground(Color.white);
				panel.add(center, BorderLayout.CENTER);
			}	
			if(south != null)
			{
				south.setOpaque(true);
				south.setBackground(Color.white);
				panel.add(south, BorderLayout.SOUTH);
			}
		}
		
		private JPanel createBoxLayoutPanel(JComponent ... items)
		{
			JPanel panel = new JPanel();
			panel.setOpaque(true);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			for(JComponent item : items)
			{
				panel.add(item);
			}
			return panel;
		}

		/**
		 * With a child entity, it shows the part number (only when non-blank), a 50 by 50 image,
		 * the finish and both descriptions. Without one, only the item's own description is set.
		 */
		protected void updateLabels()
		{
			TypeableEntity eObj = item.getChildEntity();
			if(eObj != null)
			{
				String rawMat = eObj.getRawMaterialId();
				if(rawMat.trim().length() > 0)
				{
					partNumLabel.setText(rawMat);
					this.partP.setVisible(true);	
				}
				
				imageLabel.setIcon(getImage(eObj.getCurrentOption(), 50, 50));					
				initFinishLabel(eObj);
				descriptionLabel.setText(eObj.getDescription());
				extendedDescription.setText(eObj.getExtendedDescription());
			}
			else
			{
				descriptionLabel.setText(item.getDescription());
			}
		}

		/**
		 * Returns null when no large icon file is found. Otherwise the image is scaled to exactly
		 * x by y, so a 100 by 40 image shown at 50 by 50 is stretched.
		 */
		public ImageIcon getImage(OptionObject object, int x, int y)
		{
			ImageIcon icon = null;
			File imageFile = Resource.getLargeIconFile(object);
			if(imageFile != null)
			{
				icon = new ImageIcon(imageFile.getAbsolutePath());
			}
			if(icon != null)
			{
				return new ImageIcon(icon.getImage().getScaledInstance(x, y, Image.SCALE_SMOOTH));
			}
			return null;
		}
		
		public int compareTo(ItemPanel panel)
		{
			// Case-sensitive String order of the items' own descriptions, so "Zeta" sorts before
			// "apple". The label may show the child entity's description instead.
			return item.getDescription().compareTo(panel.getItem().getDescription());
		}

		private NonVisibleItem getItem()
		{
			return this.item;
		}
		
		private void setAttributeValueAsString(String attributeCaption, String value)
		{
			// When the item has no attribute with this caption, nothing changes. The item is
			// marked modified only after a value is set.
			Attribute attr = ((TypeableEntity)item).getAttributeObject(attributeCaption);			
			if(attr != null)
			{			
				attr.setCurrentValueAsString(value);			
				item.setModified(true);							
			}
			
		}
	}
}
