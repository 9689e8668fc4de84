package net.lanmerex.icelib.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.dalmedex.icebox.ui.search.CatalogSearch;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

public class CustomNonVisibleItemEditor extends NonVisibleItemEditor
{
	/**
	 * store the default values of the editor
	 */
	private UIDefaults defaultValues;

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Label for the custom sku text field
	 */
	private JPanel skuLabel;

	/**
	 * Custom SKU text field
	 */
	private JTextField skuText;

	/**
	 * Button to launch search box
	 */
	private JButton partLink;

	/**
	 * Holds the label for the catalog selector
	 */
	private JPanel catalogPanel;

	/**
	 * Combo Box with catalog selectors
	 */
	private JComboBox catalogList;

	/**
	 * Holds the part number the catalog list was last populated for
	 */
	private String currentText;

	/**
	 * Determine if the properties can be opened
	 */
	private boolean enableProperties;

	/**
	 * Set when the update thread is currently running
	 */
	private boolean updateRunning;

	/**
	 * The original, unmodified Non Visible Item
	 */
	private NonVisibleItem originalItem;

	/**
	 * True when a Catalog Search Box is Open
	 */
	private static boolean searchOpen;

	private static final Logger logger = Logger.getLogger(CustomNonVisibleItemEditor.class);

	/**
	 * Set up class to edit an non visible parts, using the specified entity as a base
	 *
	 * @param solution
	 *            source solution
	 * @param entity
	 *            base part for the non visible item
	 */
	private CustomNonVisibleItemEditor(Solution solution, TypeableEntity entity)
	{
		this(solution, entity, null);
	}

	/**
	 * Set up class to edit an non visible parts, using the specified entity as a base
	 *
	 * @param solution
	 *            source solution
	 * @param entity
	 *            base part for the non visible item
	 * @param defaultValues
	 *            Default Values to set for the UI elements
	 */
	private CustomNonVisibleItemEditor(Solution solution, TypeableEntity entity, UIDefaults defaultValues)
	{
		super(IceApp.getAAppFrame());
		//create defaults and populate
		if (defaultValues == null)
		{
			defaultValues = new UIDefaults();
		}
		this.defaultValues = defaultValues;
		this.solution = solution;
		this.controller = NonVisibleItemController.createInstance(solution);
		this.isNew = entity == null;

		if (this.isNew == false)
		{
			this.item = this.controller.getExactEntity(new NonVisibleItem(entity));
			if (this.item == null)
				this.item = this.controller.addEntity(entity, true);
			// The snapshot is what handleOK removes from the controller before the edited item is
			// added back.
			this.originalItem = this.item.clone();
			// An existing item that is not quoteable is still treated as new, which affects how
			// the description is built after an update.
			this.isNew = !this.item.isQuoteable();

			//link the part to its catalog part
			this.item.getEntity().getCurrentOption().linkToCatalogPart(true);
		}
		initializeFrame();

		this.updateRunning = false;
		// The flag is static, so building any editor clears a search flag left over from an
		// earlier one.
		CustomNonVisibleItemEditor.searchOpen = false;
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.NonVisibleItemEditor#initMainPanel()
	 */
	@Override
	protected void initMainPanel()
	{
		contentPanel = new JPanel();
		contentPanel.setLayout(createLayout(new int[] { 1, 1 }, new double[] { 80, 1 }, new int[] { 1 }, new double[] { 1 }));

		mainPanel = new JPanel();
		mainPanel.setLayout(createLayout(new int[] { 1, 1, 1, 1, 1 }, new double[] { 1, 1, 1, 1, 1 }, new int[] { 1, 1 },
				new double[] { 1, 1 }));

		initializeLabel(partLabel, partText, "Original Item Number");
		initializeLabel(descriptionLabel, descriptionText, "Description");
		initializeLabel(priceLabel, priceText, "Price");
		initializeLabel(quantityLabel, quantityText, "Quantity");
		initializeLabel(catalogPanel, catalogList, "Catalog");

		JPanel x = new JPanel();
		x.setLayout(createLayout(new int[] { 1 }, new double[] { 1 }, new int[] { 1, 1 }, new double[] { 22, 1 }));
		addComponent(x, this.partText, 0, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, false);
		addComponent(x, this.partLink, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, false);
		// partLabel is set up a second time here, holding the panel with the text field and search
		// button in place of the bare field.
		initializeLabel(this.partLabel, x, "Original Item Number");
		initializeLabel(this.skuLabel, this.skuText, "Manufacturer Custom Item Number");

		addComponent(this.mainPanel, this.catalogPanel, 0, 0, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, false);
		addComponent(this.mainPanel, this.partLabel, 1, 0, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, false);
		addComponent(this.mainPanel, this.skuLabel, 0, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, false);
		addComponent(this.mainPanel, this.priceLabel, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, false);
		addComponent(this.mainPanel, this.descriptionLabel, 0, 2, 2, 2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0,
				0, true);
		addComponent(this.mainPanel, this.quantityLabel, 0, 4, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, false);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(createLayout(new int[] { 1 }, new double[] { 1 }, new int[] { 1, 1 }, new double[] { 1, 1 }));
		buttonPanelRight = new JPanel();
		buttonPanelRight.setLayout(createLayout(new int[] { 1 }, new double[] { 1 }, new int[] { 1, 1 }, new double[] { 1, 1 }));
		buttonPanelLeft = new JPanel();
		buttonPanelLeft.setLayout(createLayout(new int[] { 1 }, new double[] { 1 }, new int[] { 1, 1 }, new double[] { 1, 1 }));

		addComponent(contentPanel, mainPanel, 0, 0, 1, 1);
		addComponent(contentPanel, buttonPanel, 0, 1, 1, 1);
		addComponent(buttonPanel, buttonPanelLeft, 0, 0, 1, 1);
		addComponent(buttonPanel, buttonPanelRight, 1, 0, 1, 1);

		insets = new Insets(15, 10, 15, 10);

		addComponent(buttonPanelRight, cancel, 1, 0, 1, 1);
		addComponent(buttonPanelLeft, properties, 0, 0, 1, 1);

		insets = new Insets(15, 30, 15, 10);
		addComponent(buttonPanelRight, ok, 0, 0, 1, 1);

		insets = new Insets(0, 0, 0, 0);

		add(contentPanel);
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.NonVisibleItemEditor#initComponents()
	 */
	@Override
	protected void initComponents()
	{
		descriptionLabel = new JPanel();
		partLabel = new JPanel();
		quantityLabel = new JPanel();
		priceLabel = new JPanel();
		this.skuLabel = new JPanel();
		this.catalogPanel = new JPanel();

		partLink = new JButton("...");
		partLink.setPreferredSize(new Dimension(20, 19));
		partLink.addActionListener(new SearchListener());

		catalogList = new JComboBox();
		if (item == null)
		{
			descriptionText = new JTextArea();
			partText = new JTextField();
			skuText = new JTextField();
			quantityText = new JTextField();
			// New items start with a formatted zero price.
			priceText = new JTextField("$0.00");
			catalogList.setEnabled(false);
		}
		else
		{
			descriptionText = defaultValues.getTextArea("descriptionText", item.getDescription());
			partText = defaultValues.getTextField("partText", item.getPartNumber());
			this.currentText = this.item.getPartNumber();
			skuText = defaultValues.getTextField("skuText", item.getSKU());
			quantityText = defaultValues.getTextField("quantityText", String.valueOf(controller.getQuantity(item)));

			priceText = defaultValues.getTextField("priceText", NumberFormat.getCurrencyInstance(Locale.US).format(item.getPrice()));

			//logic to get the valid catalogs
			Catalog currentCatalog = this.item.getEntity().getCurrentOption().getCatalogPart().getCatalog();
			SortedSet<Catalog> validCatalogs = this.getCatalogsForSKU(this.item.getPartNumber());

			// The current catalog is added first so that it is the selected entry, and it is
			// skipped in the loop so that it is not listed twice.
			this.catalogList.addItem(currentCatalog);
			for (Catalog catalog : validCatalogs)
			{
				if (catalog.equals(currentCatalog) == false)
				{
					this.catalogList.addItem(catalog);
				}
			}
		}
		descriptionText.setLineWrap(true);
		descriptionText.setWrapStyleWord(false);
		ok = new JButton("OK");
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The OK work runs on the ICE event queue. The file is marked modified when the
				// button is clicked, before that work has run.
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("Custom Non-Visible Item OK")
				{
					@Override
					public void executeTask()
					{
						new NonVisibleHandleOkCommand(CustomNonVisibleItemEditor.this.solution).scheduleExecute(null);
					}
				});
				CustomNonVisibleItemEditor.this.solution.setIceFileModified(true);
			}
		});

		cancel = new JButton("Cancel");
		cancel.addActionListener(new CommandIceEvent(this.solution, "Cancel")
		{
			@Override
			public boolean commandActionPerformed(ActionEvent e)
			{
				handleCancel();
				return true;
			}
		});

		properties = new JButton("Properties");
		properties.addActionListener(new CommandIceEvent(this.solution, "Properties")
		{
			@Override
			public boolean commandActionPerformed(ActionEvent e)
			{
				handleProperties();
				return true;
			}
		});

		// OK and Properties start enabled only for an existing item. The update task enables them
		// once an item is built, and initEditor disables them again.
		this.enableProperties = this.item != null;
		properties.setEnabled(this.enableProperties);
		ok.setEnabled(this.enableProperties);

		this.addListener(this.partText);
		// The document is replaced after the listeners are attached. Every insert is upper-cased,
		// including the setText below, which has to restore the text because the new document
		// starts empty.
		this.partText.setDocument(new PlainDocument()
		{
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
			{
				super.insertString(offs, str.toUpperCase(), a);
			}
		});

		this.partText.setText(this.currentText);

		this.catalogList.addActionListener(new CustomActionListener());
		partLink.addActionListener(new SearchListener());
	}

	/**
	 * Adds a listener to the list of JTextFields
	 *
	 * @param texts
	 *            the texts to attach a listener to
	 */
	private void addListener(JTextField... texts)
	{
		for (JTextField text : texts)
		{
			text.addKeyListener(new CustomKeyListener());
			text.addActionListener(new CustomActionListener());
			text.addFocusListener(new CustomFocusListener());
		}
	}

	/**
	 * Get the editor for the passed in solution. If an editor already exists, it is reused
	 *
	 * @param entity
	 *            base part for the non visible item
	 * @param solution
	 *            source solution
	 * @return custom non visible item editor
	 */
	public static NonVisibleItemEditor getInstance(TypeableEntity entity, Solution solution)
	{
		// When an editor already exists, the entity and solution arguments are ignored and that
		// editor is shown as it is.
		if (editor == null)
			editor = new CustomNonVisibleItemEditor(solution, entity);
		editor.setVisible(true);
		return editor;
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.NonVisibleItemEditor#handleOK()
	 */
	@Override
	protected void handleOK()
	{
		try
		{
			if (this.item == null)
				return;
			String SKU = this.skuText.getText();
			String description = this.descriptionText.getText();
			// Only "$" and "," are removed, so "$1,234.50" parses as 1234.5. Any other character
			// left in the field ends in the NumberFormatException branch and the error dialog.
			float price = Float.parseFloat(this.priceText.getText().replace("$", "").replace(",", ""));
			// "1,200" parses as 1200. An empty field throws NumberFormatException and shows the
			// same error.
			int quantity = Integer.parseInt(this.quantityText.getText().replace(",", ""));
			//clone item, store the entity in the clone
			TransformableEntity entity = (TransformableEntity) this.item.getEntity().clone();
			//store all the populated attributes into the attributes	
			entity.setAttributeValue("customizable_optioncode", SKU, String.class);
			entity.setAttributeValue("customizable_description", description, String.class);
			entity.setAttributeValue("Custom_Item_Price", price, Float.class);
			if (this.originalItem != null)
				this.controller.removeEntity(this.originalItem);

			this.controller.destroyTempEntity();

			//create the new entity
			this.controller.updateEntity(new NonVisibleItem(entity), quantity, true);
			this.setVisible(false);
			// Clearing the shared editor makes the next getInstance call build a new dialog
			// instead of showing this one.
			CustomNonVisibleItemEditor.editor = null;
			this.controller.removeDuplicates();
		}
		catch (NumberFormatException e)
		{
			this.showError("Quantity and Price must be valid numbers", "Invalid Quantity");
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(CustomNonVisibleItemEditor.java,301)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.debug("Could not set attribute", e);
			this.showError("The item could not be saved", "Error");
		}
	}

	/**
	 * Schedule an update event
	 */
	private synchronized void update()
	{
		// Only one update task is queued at a time. The flag is cleared at the end of executeTask,
		// when no catalog offers the part, and in initEditor.
		if (this.updateRunning)
			return;
		this.updateRunning = true;
		ICEEventQueue.scheduleEvent(new NonVisibleEitorUpdateThread("CustomNonVisibleEditor.update"));
	}

	private boolean ifPluginsShouldModifyDescriptionTextForNonVisibleItemUpdateThread()
	{
		boolean result = false;
		for (IceCoreFeatureAdapter iceCoreFeatureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
		{
			// Any single adapter returning true is enough; with no adapters the result is false.
			result |= iceCoreFeatureAdapter.shouldModifyDescriptionTextForNonVisibleItemUpdateThread();
		}
		return result;
	}

	/** 
	 * Returns a sorted set of catalogs that contain the specified numbers
	 *
	 * @param SKU
	 *            the SKU of the desired part
	 * @return a Set of catalogs
	 */
	public SortedSet<Catalog> getCatalogsForSKU(String SKU)
	{

		// Catalogs with the same manufacturer code and produce code compare equal, so only the
		// first one met in Solution.getCatalogs() is kept.
		SortedSet<Catalog> validCatalogs = new TreeSet<Catalog>(new Comparator<Catalog>()
		{
			@Override
			public int compare(Catalog first, Catalog second)
			{
				int dif = first.getManufacturerCode().compareTo(second.getManufacturerCode());
				if (dif == 0)
					dif = first.getProduceCode().compareTo(second.getProduceCode());
				return dif;
			}
		});
		for (Catalog catalog : Solution.getCatalogs().values())
		{
			try
			{
				if (catalog.getBroker().isAvailable(SKU))
					validCatalogs.add(catalog);
				catalog.getBroker().close();
			}
			catch (IOException e)
			{
				// A catalog whose broker throws IOException is logged and left out, and the scan
				// goes on with the remaining catalogs.
				logger.debug("Problem loading catalog: " + catalog.getName(), e);
			}

		}
		return validCatalogs;
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.NonVisibleItemEditor#refresh(net.lanmerex.icelib.main.Solution, net.lanmerex.icelib.main.TypeableEntity)
	 */
	@Override
	public void refresh(Solution solution, TypeableEntity entity)
	{
		if (editor == null)
			return;
		// The editor is rebuilt only when the entity differs. Typed description, SKU, quantity and
		// price carry over; the part number comes from the new entity.
		if (editor.item == null || validateEntities(entity, editor.item.getEntity()) == false)
		{
			UIDefaults defaultValues = new UIDefaults();
			defaultValues.addDefault("descriptionText", descriptionText.getText());
			defaultValues.addDefault("skuText", skuText.getText());
			defaultValues.addDefault("quantityText", quantityText.getText());
			// Price is normalized through the currency format, for example "$1,234.5" to "1234.5"
			// to "$1,234.50" in US dollar format. If parsing fails, the stripped text is kept as it is;
			// NumberFormatException is a subclass of IllegalArgumentException.
			String priceText = this.priceText.getText().replace("$", "").replace(",", "");
			try
			{
				priceText = NumberFormat.getCurrencyInstance(Locale.US).format(Double.parseDouble(priceText));
			}
			catch (IllegalArgumentException e)
			{
			}
			defaultValues.addDefault("priceText", priceText);
			editor.setVisible(false);
			CustomNonVisibleItemEditor.editor = null;
			editor = new CustomNonVisibleItemEditor(solution, entity, defaultValues);
			editor.enableEditor(true);
		}
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.NonVisibleItemEditor#initUI()
	 */
	@Override
	protected void initUI()
	{
		//set all the visual properties of the parent frame

		setResizable(false);
		setSize(width, height);
		setBounds(new Rectangle(x, y, width, height));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("New Non-visible Item");
		setAlwaysOnTop(true);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);

		//set the windowlistener

		this.addWindowListener(new WindowListener()
		{
			@Override
			public void windowActivated(WindowEvent event)
			{
				// Activation repeats the open logic, so the state of the property editor is
				// checked again every time the dialog regains focus.
				this.windowOpened(event);
			}

			@Override
			public void windowClosed(WindowEvent event)
			{
				handelClosedCommand();
			}

			@Override
			public void windowClosing(WindowEvent event)
			{
				//not used
			}

			@Override
			public void windowDeactivated(WindowEvent event)
			{
				//not used
			}

			@Override
			public void windowDeiconified(WindowEvent event)
			{
				//not used
			}

			@Override
			public void windowIconified(WindowEvent event)
			{
				//not used
			}

			@Override
			public void windowOpened(WindowEvent e)
			{
				propertyEditor = AttributeExplorerMainFrame.getInstance();
				// While the properties window is active, the progress indicator is shown and OK
				// and Properties stay disabled.
				if (propertyEditor != null && propertiesActivated == true)
				{
					propertyEditor.setVisible(true);
					propertyEditor.setExtendedState(Frame.NORMAL);
					enableEditor(false);
					ok.setEnabled(false);
					properties.setEnabled(false);
				}
				else
				{
					propertiesActivated = false;
					enableEditor(true);
				}
			}
		});
		// For a modal dialog, this call blocks until the dialog is hidden.
		setVisible(true);
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.NonVisibleItemEditor#closeProperties()
	 */
	@Override
	public void closeProperties()
	{
		// Queued on the Swing thread so the flag reset and the re-enable happen together, after
		// pending UI events.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				enableEditor(true);
				propertiesActivated = false;
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.ui.NonVisibleItemEditor#enableEditor(boolean)
	 */
	@Override
	public void enableEditor(final boolean enable)
	{
		// The flag is inverted here: enable true hides the progress indicator and false shows it.
		// invokeLater lets this be called from threads other than the Swing thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				progress.setVisible(!enable);
			}
		});
	}

	/**
	 * Thread to handle updating all the text fields and dropdowns during a change in the state of the customization
	 */
	private class NonVisibleItemUpdateThread implements Runnable
	{
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run()
		{
			CustomNonVisibleItemEditor.this.partText.setText(CustomNonVisibleItemEditor.this.partText.getText().trim());
			CustomNonVisibleItemEditor.this.quantityText.setText(String.valueOf(CustomNonVisibleItemEditor.this.controller
					.getQuantity(CustomNonVisibleItemEditor.this.item)));
			CustomNonVisibleItemEditor.this.priceText.setText(NumberFormat.getCurrencyInstance(Locale.US).format(
					CustomNonVisibleItemEditor.this.item.getPrice()));

			this.modifyDescriptionText();

			CustomNonVisibleItemEditor.this.enableProperties = true;
			CustomNonVisibleItemEditor.this.properties.setEnabled(CustomNonVisibleItemEditor.this.enableProperties);
			CustomNonVisibleItemEditor.this.ok.setEnabled(CustomNonVisibleItemEditor.this.enableProperties);
			CustomNonVisibleItemEditor.this.buttonPanel.repaint();
		}

		private void modifyDescriptionText()
		{
			// This runs only when at least one plugin asks for it and TURN_ON_ONE_ICE is off.
			if (CustomNonVisibleItemEditor.this.ifPluginsShouldModifyDescriptionTextForNonVisibleItemUpdateThread()
					&& !IceApp.TURN_ON_ONE_ICE)
			{
				String newDescription = "";
				// The description is replaced for new items or when no original exists. Otherwise
				// it is appended with three spaces, so "Desk" and "Lamp" give "Desk   Lamp".
				String oldDescription = CustomNonVisibleItemEditor.this.isNew ? "" : (CustomNonVisibleItemEditor.this.originalItem == null ? ""
						: CustomNonVisibleItemEditor.this.originalItem.getDescription());
				String description = CustomNonVisibleItemEditor.this.item.getEntity().getCurrentOption().getDescription();

				newDescription = oldDescription.equals("") ? description : oldDescription + "   " + description;
				CustomNonVisibleItemEditor.this.descriptionText.setText(newDescription);
			}
		}

	}

	/**
	 * Task that runs when the part number or the catalog is changed
	 */
	private class NonVisibleEitorUpdateThread extends IceQueueExecutable
	{
		/**
		 * Create an update event
		 *
		 * @param name
		 *            event name
		 */
		private NonVisibleEitorUpdateThread(String name)
		{
			super(name);
		}

		/* (non-Javadoc)
		* @see net.lanmerex.icebox.canvas2d.IceQueueExecutable#executeTask()
		*/
		@Override
		public void executeTask()
		{
			//destroy the existing temporary entity
			CustomNonVisibleItemEditor.this.controller.destroyTempEntity();

			if (CustomNonVisibleItemEditor.this.partText.isEnabled())
			{
				//repopulate the catalog list if the SKU has changed
				if (CustomNonVisibleItemEditor.this.currentText == null
						|| CustomNonVisibleItemEditor.this.currentText.equals(CustomNonVisibleItemEditor.this.partText.getText()) == false)
					this.populateCatalogList();

				//check to make sure catalog is correct
				final Catalog catalog = (Catalog) CustomNonVisibleItemEditor.this.catalogList.getSelectedItem();
				// With no catalog selected, for example after populateCatalogList found none, the
				// item is dropped and OK and Properties are disabled.
				if (catalog == null)
				{
					this.initEditor();
					return;
				}

				final TransformableEntity ent = this.getEntity(catalog);
				if (ent == null)
				{
					CustomNonVisibleItemEditor.this.updateRunning = false;
					return;
				}

				// The item is assigned inside the command, and the Swing refresh is queued only
				// after the command has executed.
				new Command(CustomNonVisibleItemEditor.this.solution, true)
				{
					@Override
					protected boolean doAction()
					{
						NonVisibleItem ret = NonVisibleEitorUpdateThread.this.populateNonVisibleItem(ent);
						CustomNonVisibleItemEditor.this.item = ret;
						return true;
					}
				}.scheduleExecuteAndWait(CommandModule.getIceConsole());

				// Field updates are queued on the Swing thread, because executeTask runs on the
				// ICE event queue.
				SwingUtilities.invokeLater(new NonVisibleItemUpdateThread());
			}

			//clean up
			CustomNonVisibleItemEditor.this.updateRunning = false;
		}

		/**
		 * Populate the Catalog List
		 */
		private void populateCatalogList()
		{
			CustomNonVisibleItemEditor.this.currentText = CustomNonVisibleItemEditor.this.partText.getText().trim();

			//populate catalog list with catalogs that will work
			SortedSet<Catalog> validCatalogs = CustomNonVisibleItemEditor.this.getCatalogsForSKU(CustomNonVisibleItemEditor.this.partText
					.getText().trim());
			CustomNonVisibleItemEditor.this.catalogList.removeAllItems();
			// An empty result leaves the combo box empty, so the selected item is null and
			// executeTask takes the initEditor path.
			if (validCatalogs.size() == 0)
			{
				CustomNonVisibleItemEditor.this.updateRunning = false;
				return;
			}
			CustomNonVisibleItemEditor.this.catalogList.setEnabled(true);
			for (Catalog catalog : validCatalogs)
			{
				CustomNonVisibleItemEditor.this.catalogList.addItem(catalog);
			}

		}

		/**
		 * Initialize the editor when a catalog cannot be found
		 */
		private void initEditor()
		{
			CustomNonVisibleItemEditor.this.enableProperties = false;
			CustomNonVisibleItemEditor.this.properties.setEnabled(CustomNonVisibleItemEditor.this.enableProperties);
			CustomNonVisibleItemEditor.this.ok.setEnabled(CustomNonVisibleItemEditor.this.enableProperties);

			CustomNonVisibleItemEditor.this.item = null;
			CustomNonVisibleItemEditor.this.buttonPanel.repaint();
			CustomNonVisibleItemEditor.this.updateRunning = false;
		}

		/**
		 * Get the entity for the sku and catalog
		 *
		 * @param catalog
		 *            current catalog
		 * @return the first child entity of the loaded solution
		 */
		private TransformableEntity getEntity(Catalog catalog)
		{
			//get the solution and the entity
			DumbSolution solution = new DumbSolution(catalog, CustomNonVisibleItemEditor.this.partText.getText(), "");
			solution.load();
			return (TransformableEntity) solution.getSolution().getChildEntityAt(0);
		}

		/**
		 * Populate the non visible item with the desired SKU
		 *
		 * @param ent
		 *            base entity
		 */
		private NonVisibleItem populateNonVisibleItem(TransformableEntity ent)
		{
			// The entity is switched to custom before the custom SKU attribute is written.
			ent.setToCustomEntity();
			try
			{
				ent.setAttributeValue("customizable_optioncode", CustomNonVisibleItemEditor.this.skuText.getText(), String.class);
			}
			catch (Exception e)
			{
				System.out.println("Automatically Generated Exception Log(CustomNonVisibleItemEditor.java,432)[" + e.getClass() + "]: "
						+ e.getMessage());
				logger.debug("problem setting attibute for custom SKU", e);
			}

			NonVisibleItem tempOrigin = null;
			// An existing matching item is reused and snapshotted as originalItem. Only a newly
			// added entity gets the typed description and price.
			if (CustomNonVisibleItemEditor.this.controller.exists(new NonVisibleItem(ent)))
			{
				tempOrigin = CustomNonVisibleItemEditor.this.controller.getExactEntity(new NonVisibleItem(ent));
				CustomNonVisibleItemEditor.this.originalItem = tempOrigin.clone();
			}
			else
			{
				tempOrigin = CustomNonVisibleItemEditor.this.controller.addEntity(ent, true);
				try
				{
					((TransformableEntity) tempOrigin.getEntity()).setAttributeValue("customizable_description",
							CustomNonVisibleItemEditor.this.descriptionText.getText(), String.class);
					((TransformableEntity) tempOrigin.getEntity()).setAttributeValue("P1",
							Float.parseFloat(CustomNonVisibleItemEditor.this.priceText.getText().replace("$", "").replace(",", "")), Float.class);
				}
				catch (NumberFormatException e)
				{
				}
				catch (Exception e)
				{
					System.out.println("Automatically Generated Exception Log(CustomNonVisibleItemEditor.java,453)[" + e.getClass()
							+ "]: " + e.getMessage());
					logger.debug("Problem Setting Custom Attribute", e);
				}
			}
			return tempOrigin;

		}
	}

	/**
	 * Listener that schedules an update when an action is performed on an enabled component
	 */
	public class CustomActionListener implements ActionListener
	{
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Actions from disabled components never schedule an update.
			if (((Component) e.getSource()).isEnabled() == false)
				return;
			CustomNonVisibleItemEditor.this.update();
		}
	}

	/**
	 * Key listener attached to the part number field
	 */
	private class CustomKeyListener implements KeyListener
	{
		/* (non-Javadoc)
		 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyPressed(KeyEvent e)
		{
			if (((Component) e.getSource()).isEnabled() == false || (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_UNDEFINED))
				return;
		}

		/* (non-Javadoc)
		 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyReleased(KeyEvent e)
		{
			//not used
		}

		/* (non-Javadoc)
		 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyTyped(KeyEvent e)
		{
			//not used
		}
	}

	/**
	 * Listener that schedules an update when an enabled component loses focus
	 */
	public class CustomFocusListener implements FocusListener
	{
		/* (non-Javadoc)
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusGained(FocusEvent e)
		{
			//not used
		}

		/* (non-Javadoc)
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusLost(FocusEvent e)
		{
			// Losing focus schedules an update only for an enabled component.
			if (((Component) e.getSource()).isEnabled() == false)
				return;
			CustomNonVisibleItemEditor.this.update();
		}

	}

	/**
	 * Listener that runs when the search button is pressed
	 */
	private class SearchListener implements ActionListener
	{
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent event)
		{
			// The flag is static, so only one catalog search is open across all editors;
			// searchClosed clears it.
			if (CustomNonVisibleItemEditor.searchOpen)
				return;
			CustomNonVisibleItemEditor.searchOpen = true;
			@SuppressWarnings("unused")
			CatalogSearch sb = new CatalogSearch(new CatalogSearch.ResultListener()
			{
				@Override
				public boolean resultSelected(Catalog catalog, TableOfContents.PartItem selectedItem, int rank)
				{
					int buffer = 0;
					// The flag is raised before the catalog list is refilled, because adding the
					// first item to an empty combo box selects it and fires its action listener;
					// that nested update() call then returns early. The flag is cleared and
					// update() is called once, after the part number is set.
					CustomNonVisibleItemEditor.this.updateRunning = true;
					String partNumber = selectedItem.getPartName();
					SortedSet<Catalog> availableCatalogs = CustomNonVisibleItemEditor.this.getCatalogsForSKU(partNumber);

					CustomNonVisibleItemEditor.this.catalogList.removeAllItems();
					// The catalog picked in the search goes in first so that it becomes the
					// selected entry. Other catalogs carrying the same part follow in sorted
					// order, without repeating the picked one.
					CustomNonVisibleItemEditor.this.catalogList.addItem(catalog);
					for (Catalog availableCatalog : availableCatalogs)
					{
						if (catalog.equals(availableCatalog) == false)
							CustomNonVisibleItemEditor.this.catalogList.addItem(availableCatalog);
					}
					CustomNonVisibleItemEditor.this.partText.setText(partNumber);

					//a rank of 2 or more counts as the best fit
					boolean isBestFit = (2 <= rank);
					CustomNonVisibleItemEditor.this.updateRunning = false;
					CustomNonVisibleItemEditor.this.update();
					return isBestFit;
				}

				@Override
				public void searchClosed()
				{
					searchOpen = false;
				}
			});
		}
	}
}
