/*
 * Shows one shared dialog for a single catalog item whose fields are all read-only except
 * quantity, and lets the user confirm the quantity, cancel, or open a property editor. getInstance
 * keeps the dialog in a static field. The constructor finds the item in the controller, or adds a
 * temporary entry through a command, then builds the Swing components on the event thread. OK goes
 * through the ICE event queue to a command that saves the quantity, refreshes the item list,
 * clears the shared instance, then solves the solution and fires model events. Cancel or closing
 * the window drops the temporary entity and clears the shared instance.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.custom.ui.NonVisibleItemList;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.GlassPane;

public class NonVisibleItemEditor extends IceDialog {

    /**
     * Shared margins read by every addComponent call at the moment of the call; initMainPanel
     * changes it only while adding the buttons, then sets it back to zero.
     */
    protected static Insets insets = new Insets(0, 0, 0, 0);

    private static final long serialVersionUID = 1L;

    /**
     * Initial position and size applied in initUI; because these are static they are shared by all
     * instances.
     */
    protected static int x = 400;
    protected static int y = 200;
    protected static int width = 500;
    protected static int height = 400;

    protected NonVisibleItem item;
    protected NonVisibleItemController controller;
    /**
     * The single open instance: getInstance creates it when null, and handleOK and handleCancel
     * set it back to null so the next getInstance builds a fresh dialog.
     */
    protected static NonVisibleItemEditor editor;

    protected JPanel mainPanel;
    protected JPanel buttonPanel;

    protected JPanel buttonPanelLeft;
    protected JPanel buttonPanelRight;

    protected JPanel contentPanel;

    private JPanel manCodeLabel;
    private JTextField manCodeText;

    private JPanel catalogCodeLabel;
    private JTextField catalogCodeText;

    protected JPanel descriptionLabel;
    protected JTextArea descriptionText;

    protected JPanel partLabel;
    protected JTextField partText;

    protected JPanel quantityLabel;
    protected JTextField quantityText;

    protected JPanel priceLabel;
    protected JTextField priceText;

    private JLabel imageLabel;

    protected JButton ok;
    protected JButton cancel;
    protected JButton properties;

    protected Solution solution;
    /**
     * True when the item is not yet quoteable; handleOK then also opens the non-visible item list
     * editor.
     */
    protected boolean isNew;

    protected AttributeExplorerMainFrame propertyEditor;
    /**
     * Set while the property editor is open and cleared by closeProperties.
     */
    protected boolean propertiesActivated;

    /**
     * Glass pane covering the dialog while the property editor is open; it is created inside the
     * initializeFrame runnable, so enableEditor calls must be queued after that runnable.
     */
    protected GlassPane progress;

    /**
     * Creates the dialog owned by the given window.
     * @param component owner window of the dialog
     */
    protected NonVisibleItemEditor(final Window component){
        super(component);
    }

    /**
     * Private constructor, uses singleton pattern
     * @param solution
     * @param ent
     */
    private NonVisibleItemEditor(final Solution solution, final TypeableEntity ent){
        // The application frame becomes the owner window of the dialog.
        this(IceApp.getAAppFrame());

        this.solution = solution;

        // Controller for this solution; it holds the item entries that the dialog reads, updates
        // and removes.
        controller = NonVisibleItemController.createInstance(solution);

        isNew = false;

        // temporary item pulled from the controler...used to pass data around sequentially

        item = controller.getExactEntity(new NonVisibleItem(ent));

        // entity does not exist in catalog, so need to create temp entries in the controller
        if (item == null){

            // The exact lookup returned null, so a command adds the entity to the controller and
            // returns the new item.
            item = this.addEntityToController(ent);

        }

        // figure out if it's new - for this, need to know if it's been quoted (since could add to catalog and exit)
        isNew = !item.isQuoteable();

        // The components are built later on the Swing thread, so they do not exist yet when the
        // constructor returns.
        this.initializeFrame();

    }


    /**
     * Runs NonVisAddItemCommand on the ICE console and waits for it, so getNewItem already holds
     * the item that doAction stored.
     */
    protected NonVisibleItem addEntityToController(final TypeableEntity entity) {
        NonVisAddItemCommand command = new NonVisAddItemCommand(entity, solution, true);
        command.scheduleExecuteAndWait(CommandModule.getIceConsole());

        return command.getNewItem();
    }

    protected void initializeFrame() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // initComponents must come first because initMainPanel places the components it
                // creates; initUI then sets the size and shows the dialog.
                initComponents();
                initMainPanel();
                initUI();

                // The glass pane starts hidden; enableEditor(false) shows it to block input.
                progress = new GlassPane("Viewing Property Editor..");
                progress.setVisible(false);
                NonVisibleItemEditor.this.setGlassPane(progress);
                repaint();

            }
        });
    }

    /**
     * Initializes main panel
     */
    protected void initMainPanel(){

        // Two rows: the fields get row weight 80 and the buttons get 1, so nearly all extra height
        // goes to the fields.
        contentPanel = new JPanel();
        contentPanel.setLayout(createLayout(new int[] { 1, 1 }, new double[] { 80, 1 }, new int[] { 1 },
                new double[] { 1 }));

        mainPanel = new JPanel();

        // Eleven rows and two columns; row 5 has weight 4, which gives the description, spanning
        // rows 5 and 6 across both columns, the most extra height.
        mainPanel.setLayout(createLayout(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, new double[] { 1, 1, 1, 1, 1, 4, 1, 1, 1, 1,
            1 }, new int[] { 1, 1 }, new double[] { 1, 1 }));

        // @formatter:off
        this.initializeLabel(this.partLabel, this.partText, "Product Code");
        // Each call puts a field into its panel under a titled border; the panels must already
        // exist, which initComponents ensures.
        this.initializeLabel(this.descriptionLabel, this.descriptionText, "Description");
        this.initializeLabel(this.priceLabel, this.priceText, "Price");
        this.initializeLabel(this.quantityLabel, this.quantityText, "Quantity");
        this.initializeLabel(this.manCodeLabel, this.manCodeText, "Manufacturer Code");
        this.initializeLabel(this.catalogCodeLabel, this.catalogCodeText, "Product Line");

        // @formatter:on

        addComponent(this.mainPanel, this.imageLabel, 1, 0, 1, 4, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                0, 0, false);

        // Price sits in column 1 beside the product code in column 0 of row 8.
        addComponent(this.mainPanel, this.priceLabel, 1, 8, 1, 1);
        addComponent(this.mainPanel, this.descriptionLabel, 0, 5, 2, 2, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 0, 0, true);
        // The left column holds manufacturer code on row 1 and product line on row 3, next to the
        // image, which spans rows 0 to 3 in column 1.
        addComponent(this.mainPanel, this.manCodeLabel, 0, 1, 1, 1);
        addComponent(this.mainPanel, this.catalogCodeLabel, 0, 3, 1, 1);
        // Quantity goes on row 9, under the product code.
        addComponent(this.mainPanel, this.quantityLabel, 0, 9, 1, 1);
        addComponent(this.mainPanel, this.partLabel, 0, 8, 1, 1);
        addComponent(this.mainPanel, this.priceLabel, 1, 8, 1, 1);

        this.buttonPanel = new JPanel();
        // Two equal columns: the properties button goes to the left half, OK and Cancel to the
        // right half.
        this.buttonPanel.setLayout(createLayout(new int[] { 1 }, new double[] { 1 }, new int[] { 1, 1 }, new double[] { 1, 1 }));

        this.buttonPanelRight = new JPanel();
        this.buttonPanelRight.setLayout(createLayout(new int[] { 1 }, new double[] { 1 }, new int[] { 1, 1 }, new double[] { 1, 1 }));

        this.buttonPanelLeft = new JPanel();
        this.buttonPanelLeft.setLayout(createLayout(new int[] { 1 }, new double[] { 1 }, new int[] { 1, 1 }, new double[] { 1, 1 }));

        addComponent(this.contentPanel, this.mainPanel, 0, 0, 1, 1);
        addComponent(this.contentPanel, this.buttonPanel, 0, 1, 1, 1);

        addComponent(this.buttonPanel, this.buttonPanelLeft, 0, 0, 1, 1);
        addComponent(this.buttonPanel, this.buttonPanelRight, 1, 0, 1, 1);

        // 15 pixels above and below and 10 at each side for Cancel and Properties; OK then gets 30
        // on its left to keep it apart from Cancel, and the reset to zero keeps later layouts
        // without margins.
        this.insets = new Insets(15, 10, 15, 10);
        addComponent(this.buttonPanelRight, this.cancel, 1, 0, 1, 1);

        addComponent(this.buttonPanelLeft, this.properties, 0, 0, 1, 1);
        this.insets = new Insets(15, 30, 15, 10);
        addComponent(this.buttonPanelRight, this.ok, 0, 0, 1, 1);
        this.insets = new Insets(0, 0, 0, 0);

        this.add(contentPanel);

    }

    /**
     * BorderLayout puts the field in the center, so it fills the bordered panel.
     */
    protected void initializeLabel(final JPanel panel, final Component component, final String labelText) {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(component);
        panel.setBorder(new TitledBorder(labelText));
    }

    /**
     * Single function that creates a layout with the given attributes
     */
    protected GridBagLayout createLayout(
            final int[] heights,
            final double[] heightWeights,
            final int[] widths,
            final double[] widthWeights){

        // The arrays give minimum row heights and column widths in pixels plus their weights, and
        // their lengths set the counts: heights {1, 1} means two rows at least one pixel high.
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = widths;
        layout.columnWeights = widthWeights;
        layout.rowHeights = heights;
        layout.rowWeights = heightWeights;
        return layout;
    }

    /**
     * Builds the constraints with the shared insets and the given padding; weight true sets 45 in
     * both directions, otherwise 0.
     */
    protected static void addComponent(
            final Container cont,
            final Component comp,
            final int gX,
            final int gY,
            final int gWidth,
            final int gHeight,
            final int anchor,
            final int fill,
            final int ipadx,
            final int ipady,
            final boolean weight){
        // the weights given here are replaced below
        GridBagConstraints gbc = new GridBagConstraints(gX, gY, gWidth, gHeight, anchor, fill, anchor, fill, insets, ipadx, ipady);
        // Only the description panel passes true, so it takes more of any extra space than the
        // components that rely on the layout weights alone.
        if (weight){
            gbc.weightx = 45;
            gbc.weighty = 45;
        } else {
            gbc.weightx = 0;
            gbc.weighty = 0;
        }
        cont.add(comp, gbc);

    }

    protected static void addComponent(
            final Container cont,
            final Component comp,
            final int gX,
            final int gY,
            final int gWidth,
            final int gHeight){
        // Shorthand for a centered component that fills its cell, with no padding and zero weight.
        addComponent(cont, comp, gX, gY, gWidth, gHeight, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, false);
    }

    protected void initComponents(){

        // create the actual components

        manCodeLabel = new JPanel();
        catalogCodeLabel = new JPanel();
        descriptionLabel = new JPanel();
        partLabel = new JPanel();
        quantityLabel = new JPanel();
        priceLabel = new JPanel();
        // Fields are filled from the item and all but quantity are disabled, so quantity is the
        // only value the user can change.
        manCodeText = new JTextField(this.item.getManufacturer());
        this.enableField(manCodeText, false);
        catalogCodeText = new JTextField(this.item.getCatalog());
        this.enableField(catalogCodeText, false);
        descriptionText = new JTextArea(this.item.getExtendedDescription());
        this.enableField(descriptionText, false);
        // Lines wrap at character boundaries, not at word boundaries.
        descriptionText.setLineWrap(true);
        descriptionText.setWrapStyleWord(false);

        partText = new JTextField(this.item.getPartNumber());
        partText.getText();

        this.enableField(partText, false);
        // Quantity comes from the controller for this item, not from the item itself.
        quantityText = new JTextField(String.valueOf(controller.getQuantity(this.item)));
        priceText = new JTextField(this.item.getDisplayPrice(this.item.getEntity()));
        this.enableField(priceText, false);

        // The item image is scaled to 110 by 90 pixels with smooth scaling.
        ImageIcon icon = new ImageIcon(this.item.getImage());
        icon.setImage(icon.getImage().getScaledInstance(110, 90, Image.SCALE_SMOOTH));
        imageLabel = new JLabel();
        imageLabel.setIcon(icon);

        ok = new JButton("OK");
        // The click is handed to the ICE event queue, whose task schedules
        // NonVisibleHandleOkCommand; that command calls handleOK and then solves.
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Non-Visible Item OK") {

                    @Override
                    public void executeTask() {
                        new NonVisibleHandleOkCommand(solution).scheduleExecute(null);

                    }
                });
            }
        });

        cancel = new JButton("Cancel");
        // Cancel goes through handleCancel, which hides the dialog and removes the temporary
        // entity from the controller.
        cancel.addActionListener(new CommandIceEvent(solution, "Cancel") {

            @Override
            public boolean commandActionPerformed(final ActionEvent e) {
                handleCancel();
                return true;

            }
        });

        properties = new JButton("Properties");
        // Properties goes through handleProperties, which blocks the dialog with the glass pane
        // and opens a property editor.
        properties.addActionListener(new CommandIceEvent(solution, "Properties") {

            @Override
            public boolean commandActionPerformed(final ActionEvent e) {
                handleProperties();
                return true;

            }
        });

    }

    protected void initUI() {

        this.setResizable(true);

        this.setSize(width, height);
        this.setBounds(new Rectangle(x, y, width, height));
        // Disposing on close makes the window fire windowClosed, which queues the same cleanup as
        // Cancel.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle("Non-Visible Item");

        // The title becomes "Order Item" only when SMI is visible and TURN_ON_ONE_ICE is off.
        if (IceBoxApp.isSMIVisible() && !IceApp.TURN_ON_ONE_ICE){
            this.setTitle("Order Item");
        }

        addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(final WindowEvent e) {

            }

            @Override
            public void windowIconified(final WindowEvent e) {

            }

            @Override
            public void windowDeiconified(final WindowEvent e) {

            }

            @Override
            public void windowDeactivated(final WindowEvent e) {

            }

            @Override
            public void windowClosing(final WindowEvent e) {

            }

            @Override
            public void windowClosed(final WindowEvent e) {
                handelClosedCommand();

            }

            @Override
            public void windowActivated(final WindowEvent e) {

            }
        });
        setVisible(true);
    }

    /**
     * Wraps handleCancel in a Command run from an ICE event-queue task, so the cleanup runs as a
     * scheduled command on the ICE console.
     */
    protected void handelClosedCommand() {

        // take the item out of the controller
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Custom Non-Visible Item OK") {

            @Override
            public void executeTask() {
                new Command(solution, true) {

                    @Override
                    protected boolean doAction() {
                        handleCancel();
                        return true;
                    }
                }.scheduleExecute(CommandModule.getIceConsole());

            }
        });

    }

    /**
     * Passing false shows the glass pane and blocks input, and passing true hides it; the change
     * is queued on the Swing thread.
     */
    public void enableEditor(final boolean enabled) {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progress.setVisible(!enabled);

            }
        });
    }

    /**
     * Only disabling changes the colors: a light gray background and gray text.
     */
    protected void enableField(final JTextComponent text, final boolean value) {
        text.setEnabled(value);
        if (!value){
            text.setBackground(new Color(211, 211, 211));
            text.setDisabledTextColor(Color.GRAY);
        }

    }

    /**
     * Singleton instantiator for NonVisibleItemEditor.
     * @param ent Cannot be null
     * @return Instance of NonVisibleItemEditor
     */
    public static NonVisibleItemEditor getInstance(final TypeableEntity ent, final Solution solution) {
        // When an editor already exists it is shown again for its current item and ent is ignored;
        // refresh is what rebuilds the dialog for a different entity.
        if (editor == null){
            editor = new NonVisibleItemEditor(solution, ent);
        }
        editor.setVisible(true);
        return editor;
    }

    /**
     * Returns the current editor instance.
     * @return Instance of NonVisibleItemEditor, or null if none is open
     */
    public static NonVisibleItemEditor getInstance() {
        return editor;
    }

    /**
     * Acts only when an editor exists: it hides the old one, builds a new one for the entity, and
     * queues hiding of the glass pane.
     */
    public void refresh(final Solution solution, final TypeableEntity ent) {
        if (editor != null){
            editor.setVisible(false);
            editor = null;
            editor = new NonVisibleItemEditor(solution, ent);
            editor.enableEditor(true);
        }
    }

    /**
     * Wraps both entities in NonVisibleItem and compares them with its equals.
     */
    protected static boolean validateEntities(final TypeableEntity firstEntity, final TypeableEntity secondEntity) {
        NonVisibleItem first = new NonVisibleItem(firstEntity);
        NonVisibleItem second = new NonVisibleItem(secondEntity);
        return first.equals(second);
    }

    protected void handleOK() {

        try {

            // Trims the text and removes commas, so " 1,200 " parses to 1200; empty or non-numeric
            // text such as "12a" throws, shows the error, and leaves the dialog open.
            int quan = Integer.parseInt(quantityText.getText().trim().replace(",", ""));

            // Stores the parsed quantity in the controller entry for this item.
            controller.updateEntity(this.item, quan, true);

            if (this.isNew){
                NonVisibleItemList.showEditor(solution);
            }

            // Refreshes the item list only when one is open.
            if (NonVisibleItemList.getInstance() != null){
                NonVisibleItemList.getInstance().refresh();
            }

            // The dialog is hidden and the shared instance cleared before duplicates are removed,
            // so the next getInstance builds a new dialog.
            this.setVisible(false);
            this.editor = null;

            controller.removeDuplicates();

        } catch (NumberFormatException nfe){
            showError("Quantity must be a valid number", "Invalid Quantity");
        }
    }

    protected void showError(final String errorMessage, final String errorTitle) {
        IceOptionPane.showMessageDialog(NonVisibleItemEditor.this, errorMessage, errorTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    protected void handleCancel() {
        // Hides the dialog and clears the shared instance, as handleOK does, but also removes the
        // temporary entity.
        this.setVisible(false);
        this.editor = null;

        // take the item out of the controller
        controller.destroyTempEntity();
        controller.removeDuplicates();

    }

    protected void handleProperties() {

        // Selects the item's entity in the controller and replaces the item with the entry that
        // comes back.
        this.item = controller.selectEntity(this.item.getEntity());

        this.enableEditor(false);
        this.propertiesActivated = true;
        // The V3 editor is checked first; the V1 explorer is used only when the V3 flag is off and
        // the V1 flag is on.
        if (IceBoxApp.SHOW_V3_PROPERTY_EDITOR){
            AttributeExplorerMainFrame.showInstance(solution, this, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR,
                    AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.FINISH_EDITOR);

        } else if (IceBoxApp.SHOW_V1_PROPERTY_EDITOR){

            AttributeExplorer.invoke(solution.getSelectedEntities(), null);
        }

    }

    /**
     * Called when the property editor finishes; it hides the glass pane and clears the flag on the
     * Swing thread.
     */
    public void closeProperties() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                enableEditor(true);
                propertiesActivated = false;
            }
        });

    }

    public NonVisibleItem getItem() {
        return item;
    }

    /**
     * Command that adds the entity to the controller in doAction and keeps the new item for
     * addEntityToController to read once the command has run.
     */
    private class NonVisAddItemCommand extends Command {
        private NonVisibleItem newItem = null;
        private TypeableEntity ent = null;

        public NonVisAddItemCommand(final TypeableEntity ent, final Solution solution, final boolean undoable){
            super(solution, undoable);
            this.ent = ent;
        }

        @Override
        protected boolean doAction() throws CommandException {
            newItem = controller.addEntity(ent, true);
            return false;
        }

        private NonVisibleItem getNewItem() {
            return newItem;
        }
    }

    /**
     * Runs handleOK, then solves the solution and fires model events; both still run when handleOK
     * only showed the invalid-quantity error, since handleOK catches the parse error itself.
     */
    class NonVisibleHandleOkCommand extends Command {

        public NonVisibleHandleOkCommand(final Solution solution) {
            super(solution, true);

        }

        @Override
        protected boolean doAction() {

            handleOK();
            solution.solve();
            solution.fireModelEvents();
            return true;
        }

    }

}
