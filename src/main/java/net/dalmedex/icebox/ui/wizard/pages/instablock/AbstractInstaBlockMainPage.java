/*
 * Builds the shared layout of the InstaBlock wizard's main page as a single GridBagLayout column
 * in the content panel. From top to bottom it holds a warning label, a config image, radio buttons
 * choosing default or SIF-file options, a SIF file field with a browse button, radio buttons
 * choosing how much of the SIF file to import, an info line, and a try-block-names row. load only
 * creates and places components, and forgeBehavior then attaches the icons; load never calls
 * forgeBehavior, so a subclass must call it after super.load(). The components are protected
 * fields so subclasses can enable, hide or wire them, and the page lifecycle hooks are left
 * abstract.
 */
package net.dalmedex.icebox.ui.wizard.pages.instablock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

public abstract class AbstractInstaBlockMainPage extends InstaBlockWizardPage
{
    /**
     * Column container taken from getContentPanel in load; every row below is added to it.
     */
    protected JPanel contentPanel;
    //GUI Components
    protected JPanel infoPanel;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    protected JLabel jLabel3;
    protected JRadioButton useDefaultRadioButton;
    protected JRadioButton useSifRadioButton;
    protected JRadioButton onlySIFRadioButton;
    protected JRadioButton completeSIFRadioButton;
    protected JCheckBox useBlockNameCheckBox;
    protected JButton usePartNumberInfoButton;
    protected JLabel imageLabel1;
    protected JLabel imageLabel2;
    protected JTextField sifFileNameText;
    protected JButton browseSifButton;
    protected JPanel tryBlockPanel;
    
    protected File sifFile;
    /**
     * Scratch constraints shared with subclasses; each add gets a freshly created instance, so
     * settings such as fill or insets from one row start again from their defaults on the next.
     */
    protected GridBagConstraints gridBagConstraints;

    /**
     * Checkbox label, shown with " (advanced option)" appended.
     */
    protected static final String TRY_BLOCK_NAMES_STRING = "Try block names if part not found";
    /**
     * Highest row index that load uses (the try-block row at gridy 9); subclasses place extra
     * components at this row.
     */
    protected static final int LAST_GRID_SPOT = 9;
    
    public AbstractInstaBlockMainPage(String name, WizardModel model)
    {
        super(name, model);
    }
    
    @Override
    protected void load()
    {
        super.load();
        //Components instantiation
        contentPanel = getContentPanel();
        // Rows are stacked by gridy: 0 warning, 1 image, 2 heading, 3 and 4 radios, 5 SIF field, 6
        // and 7 import choices, 8 info line, 9 try-block row.
        contentPanel.setLayout(new GridBagLayout());
        // Fixes the page's preferred size at 400 by 350 pixels.
        setPreferredSize(new java.awt.Dimension(400, 350));
        jLabel1 = new JLabel("<html>The Instablock Wizard must be used with 3D CAD data - using 2D CAD data can have unexpected results.</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Horizontal fill gives the HTML label the column width, so its long text can wrap instead
        // of widening the page.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        contentPanel.add(jLabel1, gridBagConstraints);

        // The icon is set later in forgeBehavior.
        imageLabel1 = new JLabel();
        imageLabel1.setRequestFocusEnabled(false);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        contentPanel.add(imageLabel1, gridBagConstraints);

        jLabel2 = new JLabel("Options and Finishes");
        Font font;
        // Bold copy of the label's own font, keeping its name and size.
        font = new Font(jLabel2.getFont().getName(), Font.BOLD, jLabel2.getFont().getSize());
        jLabel2.setFont(font);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        contentPanel.add(jLabel2, gridBagConstraints);

        useDefaultRadioButton = new JRadioButton("Use default ICE options and finishes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        contentPanel.add(useDefaultRadioButton, gridBagConstraints);

        useSifRadioButton = new JRadioButton("Use a SIF file to set the options and finishes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        contentPanel.add(useSifRadioButton, gridBagConstraints);
        
        // Makes the default and SIF choices mutually exclusive; neither starts selected, because
        // nothing here calls setSelected.
        final ButtonGroup defaultGroup = new ButtonGroup();
        defaultGroup.add(useDefaultRadioButton);
        defaultGroup.add(useSifRadioButton);
        
        // Nested grid so the text field and Browse button share row 5; its background matches the
        // content panel so it does not show as a separate box.
        final JPanel sifPanel = new JPanel();
        sifPanel.setBackground(contentPanel.getBackground());
        sifPanel.setLayout(new GridBagLayout());
        sifFileNameText = new JTextField();
        // Preferred and minimum sizes are both 220 by 20, so the field keeps its width when
        // GridBagLayout falls back to minimum sizes for lack of room.
        sifFileNameText.setPreferredSize(new Dimension(220, 20));
        sifFileNameText.setMinimumSize(new Dimension(220, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The 20-pixel left inset indents the file row under the SIF radio button.
        gridBagConstraints.insets = new Insets(0, 20, 0, 15);
        sifPanel.add(sifFileNameText, gridBagConstraints);
        browseSifButton = new JButton("Browse...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        sifPanel.add(browseSifButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 3, 0);
        contentPanel.add(sifPanel, gridBagConstraints);

        onlySIFRadioButton = new JRadioButton("Import only options and finishes from SIF file");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The 12-pixel left inset indents both import choices under the SIF option.
        gridBagConstraints.insets = new Insets(0, 12, 5, 0);
        contentPanel.add(onlySIFRadioButton, gridBagConstraints);

        completeSIFRadioButton = new JRadioButton("Import complete SIF file");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        contentPanel.add(completeSIFRadioButton, gridBagConstraints);
        
        // A separate group from the first pair, so one button in each pair can be selected at the
        // same time.
        final ButtonGroup sifGroup = new ButtonGroup();
        sifGroup.add(onlySIFRadioButton);
        sifGroup.add(completeSIFRadioButton);
        
        useBlockNameCheckBox = new JCheckBox(TRY_BLOCK_NAMES_STRING + " (advanced option)");
        // Text-free, borderless button that gets the info icon in forgeBehavior.
        usePartNumberInfoButton = new JButton();
        usePartNumberInfoButton.setBorderPainted(false);
        usePartNumberInfoButton.setToolTipText("Click for information");
        
        tryBlockPanel = new JPanel();
        tryBlockPanel.setBackground(contentPanel.getBackground());
        // BorderLayout keeps the checkbox on the left and the info button on the right.
        tryBlockPanel.setLayout(new BorderLayout());
        tryBlockPanel.add(useBlockNameCheckBox, BorderLayout.WEST);
        tryBlockPanel.add(usePartNumberInfoButton, BorderLayout.EAST);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 9 equals LAST_GRID_SPOT; the info panel added afterwards still sits above it at row
        // 8, because gridy decides the position, not the order of adding.
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        contentPanel.add(tryBlockPanel, gridBagConstraints);

        // Row holding an info icon followed by the message about items not found in the drawing.
        infoPanel = new JPanel();
        infoPanel.setBackground(contentPanel.getBackground());
        infoPanel.setLayout(new GridBagLayout());
        imageLabel2 = new JLabel();
        imageLabel2.setRequestFocusEnabled(false);
        // A fixed 21 by 21 size keeps the message aligned even when the icon is null.
        imageLabel2.setPreferredSize(new java.awt.Dimension(21, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        infoPanel.add(imageLabel2, gridBagConstraints);
        jLabel3 = new JLabel("Items not found in drawing will be imported as non-visible items.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        infoPanel.add(jLabel3, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 3, 0, 0);
        contentPanel.add(infoPanel, gridBagConstraints);
    }

    /**
     * Inserts behaviors and icons images to components.
     */
    protected void forgeBehavior()
    {
        // Both icons start as null, so if either lookup throws, the labels and the button simply
        // get no icon; if the first lookup fails, the second is never attempted.
        Icon configImage = null;
        Icon infoImage = null;
        try
        {
            configImage = ImagePool.getImagePool().getIcon(Path.IMAGES_WIZARDS_INSTABLOCK_CONFIG, true);
            infoImage = ImagePool.getImagePool().getIcon(Path.IMAGES_WIZARDS_INSTABLOCK_INFO, true);
        } catch (IOException ex)
        {
        } //Do nothing, images will be null
        imageLabel1.setIcon(configImage);
        imageLabel2.setIcon(infoImage);
        // The same info icon is shared by the info label and the button.
        usePartNumberInfoButton.setIcon(infoImage);
    }

    /**
     * The lifecycle hooks are declared abstract again, so each concrete page must supply its own.
     */
    @Override
    public abstract void runPostVisibleAction();

    @Override
    public abstract void runPreHideAction();

    @Override
    public abstract void runPreVisibleAction();
    
}
