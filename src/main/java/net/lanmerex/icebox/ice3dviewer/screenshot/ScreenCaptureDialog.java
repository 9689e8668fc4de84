/*
 * A modal Swing dialog that edits screenshot settings kept in static fields, so choices carry over
 * between dialog instances and callers read them through the static getters once the dialog
 * closes. The constructor snapshots the current statics, lays out only the sections asked for, and
 * blocks in setVisible(true) until OK, Cancel or the window close hides it. Picking a preset
 * resolution overwrites the width and height fields, while typing a size clamps it to 10..4096 and
 * switches the choice to Custom. Cancel restores the snapshot; closing the window only hides it
 * and leaves okSelected false.
 */
package net.lanmerex.icebox.ice3dviewer.screenshot;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.utilities.IceDialog;

public class ScreenCaptureDialog extends IceDialog implements ActionListener,PropertyChangeListener
{
    /**
     * Becomes true only when OK is pressed; Cancel and closing the window leave it false.
     */
    private boolean okSelected = false;
    private JButton okButton;
    private JButton cancelButton;
    private JComboBox resList;
    private JFormattedTextField widthPixelsText;
    private JFormattedTextField heightPixelsText;
    private JCheckBox hideGridInScreenshotCheck;
    private JCheckBox hideFloorInScreenshotCheck;
    /**
     * Combo entries follow enum declaration order, so a combo index equals the ordinal of the
     * matching ResolutionChoice; the constructor, actionPerformed and propertyChange all rely on
     * this.
     */
    private static String[] possibleValues = ResolutionChoice.displayValues();
    private static ResolutionChoice screenCaptureResChoice = ResolutionChoice.SCREEN_SIZE;
    private static int screenCaptureWidth = 640;
    private static int screenCaptureHeight = 480;
    private static boolean hideGridInScreenshot = false;
    private static boolean hideFloorInScreenshot = false;
    /**
     * Snapshot of the statics taken in the constructor, written back by Cancel.
     */
    private int initialWidth;
    private int initialHeight;
    private boolean initialHideGrid;
    private boolean initialHideFloor;
    private ResolutionChoice initialResChoice;
    // Set while the size fields are updated from code, so propertyChange skips those updates
    private static boolean ignorePropertyChange = false;

    /**
     * Runs once, when the class is first loaded, so only the is3FormVisible() result at that
     * moment sets both hide flags to true by default.
     */
    static
    {
	    if(IceBoxApp.is3FormVisible())
	    {
		    hideGridInScreenshot = true;
		    hideFloorInScreenshot = true;
	    }
    }
    
    public ScreenCaptureDialog(Frame frame, boolean showResolution, boolean showDisplayOptions, boolean showExtra)
    {
        super(frame);
        if (showDisplayOptions) {
            setTitle("Screenshot Options");
        } else {
            setTitle("Auto Render Resolution Options");
        }
        setModal(true);

        okSelected = false;
        initialWidth = screenCaptureWidth;
        initialHeight = screenCaptureHeight;
        initialHideGrid = hideGridInScreenshot;
        initialHideFloor = hideFloorInScreenshot;
        initialResChoice = screenCaptureResChoice;
        // Closing the window hides the dialog without restoring the snapshot, so any changes
        // already made to the statics stay in place.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                     setVisible(false);
            }
        });
        if (showResolution) {
            setSize(new Dimension(300, 200));
        } else {
            setSize(new Dimension(300, 140));
        }
        // With no layout manager, every component is placed by setBounds, and y moves down one row
        // at a time as sections are added.
        setLayout(null);
        
        int margin = 10;
        int y = 10;
        int rowHeight = 20;

        if (showResolution) {
            JLabel reslbl = new JLabel("Resolution");
            reslbl.setBounds(margin, y, 60, rowHeight);

            resList = new JComboBox(possibleValues);
            // The listener is added only after the initial selection, so building the dialog does
            // not trigger actionPerformed.
            resList.setSelectedIndex(screenCaptureResChoice.ordinal());
            resList.addActionListener(this);
            resList.setMaximumRowCount(40);
            resList.setBounds(margin + reslbl.getWidth(), y, 150, rowHeight);

            y += rowHeight + margin / 2;
            add(reslbl);
            add(resList);

            // The text fields do not exist yet, so the null checks in the setters skip them and
            // only the static size is refreshed; the fields then read it at 282 and 292. For
            // example, with SCREEN_SIZE and a 900x700 3D component, both fields start at 900 and
            // 700.
            updateWidthHeight();

            JLabel widthlbl = new JLabel("Width");
            widthlbl.setBounds(margin, y, 40, rowHeight); add(widthlbl);
            widthPixelsText = new JFormattedTextField();
            // The value is set before the listener is registered, so this initial value never
            // reaches propertyChange.
            widthPixelsText.setValue(new Integer(screenCaptureWidth));
            widthPixelsText.setColumns(8);
            // Listens only to the committed "value" property, so propertyChange sees a new number
            // once the edit is committed, not on every keystroke.
            widthPixelsText.addPropertyChangeListener("value",this);
            widthPixelsText.setBounds(margin + widthlbl.getWidth(), y, 60, rowHeight);
	        add(widthPixelsText);

            y += rowHeight;
            JLabel heightlbl = new JLabel("Height");
            heightlbl.setBounds(margin, y, 40, rowHeight); add(heightlbl);
            heightPixelsText = new JFormattedTextField();
            heightPixelsText.setValue(new Integer(screenCaptureHeight));
            heightPixelsText.setColumns(8);
            heightPixelsText.addPropertyChangeListener("value", this);
            heightPixelsText.setBounds(margin + heightlbl.getWidth(), y, 60, rowHeight);
            add(heightPixelsText);

            y += rowHeight + margin / 2;
        }

        if (showDisplayOptions) {
            hideGridInScreenshotCheck = new JCheckBox("Hide grid in screenshot.");
            hideGridInScreenshotCheck.addActionListener(this);
            hideGridInScreenshotCheck.setBounds(margin, y, 200, rowHeight);
            hideGridInScreenshotCheck.setSelected(hideGridInScreenshot);
            add(hideGridInScreenshotCheck);

            y += rowHeight;

            hideFloorInScreenshotCheck = new JCheckBox("Hide floor in screenshot.");
            hideFloorInScreenshotCheck.addActionListener(this);
            hideFloorInScreenshotCheck.setBounds(margin, y, 200, rowHeight);
            hideFloorInScreenshotCheck.setSelected(hideFloorInScreenshot);
            add(hideFloorInScreenshotCheck);

            y += rowHeight;
        }
        y += margin;
        int okButtonWidth = 80;
        int cancelButtonWidth = 80;
	int buttonsWidth = okButtonWidth+margin+cancelButtonWidth;
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        // Buttons are centred in the 300-pixel dialog: the pair is 80+10+80 = 170 wide, so OK
        // starts at x = 65 and Cancel at 65+80+10 = 155.
        okButton.setBounds((this.getWidth()-buttonsWidth)/2, y, okButtonWidth, rowHeight);
        okButton.addActionListener(this);
        add(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setBounds((this.getWidth()-buttonsWidth)/2 + okButton.getWidth() + margin, y, cancelButtonWidth, rowHeight);
        cancelButton.addActionListener(this);
        add(cancelButton);
        // The dialog is modal, so this call returns only after it is hidden, and the caller can
        // then read okSelected() and the static getters.
        setVisible(true);
    }

    public boolean okSelected() {
        return okSelected;
    }

    /**
     * These getters return the shared statics, which keep their values after the dialog is gone.
     */
    public static ResolutionChoice getResolutionChoice() {
        return screenCaptureResChoice;
    }

    public static int getScreenCaptureWidth() {
        return screenCaptureWidth;
    }
    public static int getScreenCaptureHeight() {
        return screenCaptureHeight;
    }
    public static boolean getHideGridInScreenshot() {
        return hideGridInScreenshot;
    }
    public static boolean getHideFloorInScreenshot() {
        return hideFloorInScreenshot;
    }

    /**
     * Entries with -1 for width and height have no fixed size; updateWidthHeight handles
     * SCREEN_SIZE and CUSTOM in their own cases, so -1 is never copied into the capture size.
     */
    public enum ResolutionChoice {
        SCREEN_SIZE("Window Size", -1, -1),
        CUSTOM("Custom", -1, -1),
        _800x600("Small (800x600) (4:3)", 800, 600),
        _1024x768("Medium (1024x768) (4:3)", 1024, 768),
        _1600x1200("Large (1600x1200) (4:3)", 1600, 1200),
        _2048x1536("Very Large 2048x1536 (4:3)", 2048, 1536),
        _1280x1024("1280x1024 (5:4)", 1280, 1024),
        _3000x2400("3000x2400 (5:4)", 3000, 2400),
        _1680x1050("1680x1050 (16:10)", 1680, 1050),
        _1280x720("HD 1280x720 (16:9)", 1280, 720),
        _1920x1080("HD 1920x1080 (16:9)", 1920, 1080);

        private final String displayName;
        private final int width;
        private final int height;

        ResolutionChoice(String displayName, int width, int height) {
            this.displayName = displayName;
            this.width = width;
            this.height = height;
        }

        public static String[] displayValues() {
            ResolutionChoice[] values = ResolutionChoice.values();
            String[] strings = new String[values.length];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = values[i].displayName;
            }
            return strings;
        }
    }


    /**
     * Works out the capture size for the current choice: SCREEN_SIZE copies the 3D component's
     * current size, CUSTOM keeps what was typed, and each preset copies its own numbers. The
     * fields are rewritten only if a value changed; choosing 1024x768 while at 640x480 changes
     * both, so the fields show 1024 and 768. Sizes copied from the window are not clamped to
     * 10..4096.
     */
    private void updateWidthHeight()
    {
        boolean updatedSize = false;
        switch (screenCaptureResChoice) {
            case SCREEN_SIZE:
                    {
                        ControlView3D controlView3D = ControlView3D.getControlView3D();

                        int w = controlView3D.get3dComponent().getWidth();
                        if (w != screenCaptureWidth) {
                            screenCaptureWidth = w;
                            updatedSize = true;
                        }
                        int h = controlView3D.get3dComponent().getHeight();
                        if (h != screenCaptureHeight) {
                            screenCaptureHeight = h;
                            updatedSize = true;
                        }
                        break;
                    }
            case CUSTOM:
                    break;
            default:
                if (screenCaptureResChoice.width != screenCaptureWidth) {
                    screenCaptureWidth = screenCaptureResChoice.width;
                    updatedSize = true;
                }
                if (screenCaptureResChoice.height != screenCaptureHeight) {
                    screenCaptureHeight = screenCaptureResChoice.height;
                    updatedSize = true;
                }
                break;
        }
        if (updatedSize) {
            setWidthWithoutPropertyChange();
            setHeightWithoutPropertyChange();
        }
    }

    /**
     * setValue fires the "value" property change at once, so the flag is raised around it;
     * otherwise propertyChange would treat this as a typed edit and switch the choice to CUSTOM.
     * The null check covers calls made before the fields exist.
     */
    private void setWidthWithoutPropertyChange() {
        ignorePropertyChange = true;
        if (widthPixelsText != null) {
            widthPixelsText.setValue(new Integer(screenCaptureWidth));
        }
        ignorePropertyChange = false;
    }

    private void setHeightWithoutPropertyChange() {
        ignorePropertyChange = true;
        if (heightPixelsText != null) {
            heightPixelsText.setValue(new Integer(screenCaptureHeight));
        }
        ignorePropertyChange = false;
    }

    /**
     * Dispatches on the event source. Changes to the combo and check boxes reach the statics at
     * once, so they are already in effect before OK, and Cancel is what undoes them.
     */
    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource()== okButton)
        {
            okSelected = true;
            this.setVisible(false);
        }
        else if(event.getSource()== cancelButton)
        {
            // Restores all five statics from the snapshot taken when the dialog was built.
            screenCaptureWidth = initialWidth;
            screenCaptureHeight = initialHeight;
            hideGridInScreenshot = initialHideGrid;
            hideFloorInScreenshot = initialHideFloor;
            screenCaptureResChoice = initialResChoice;
            this.setVisible(false);
        } else if (event.getSource() == resList) {
            // Relies on the combo order matching ResolutionChoice.values().
            screenCaptureResChoice = ResolutionChoice.values()[resList.getSelectedIndex()];
            updateWidthHeight();
        } else if (event.getSource() == hideGridInScreenshotCheck) {
            hideGridInScreenshot = hideGridInScreenshotCheck.isSelected();
        } else if (event.getSource() == hideFloorInScreenshotCheck) {
            hideFloorInScreenshot = hideFloorInScreenshotCheck.isSelected();
        }
    }
    public void propertyChange(PropertyChangeEvent event) {
        // Handles only edits to the two size fields, and skips updates made by the
        // set...WithoutPropertyChange helpers.
        if ((event.getSource() == widthPixelsText || event.getSource() == heightPixelsText) && !ignorePropertyChange) {
            if (event.getSource() == widthPixelsText) {
                // Clamps to 10..4096: 5 becomes 10 and 5000 becomes 4096.
                screenCaptureWidth = ((Number)widthPixelsText.getValue()).intValue();
                if (screenCaptureWidth < 10)
                    screenCaptureWidth = 10;
                else if (screenCaptureWidth > 4096)
                    screenCaptureWidth = 4096;
                // Writing the clamped value back fires this method again with the flag clear; on
                // that pass the value is already in range, so setting the same number again does
                // not fire another change, and the recursion stops after one level.
                widthPixelsText.setValue(new Integer(screenCaptureWidth));
            } else {
                screenCaptureHeight = ((Number)heightPixelsText.getValue()).intValue();
                if (screenCaptureHeight < 10)
                    screenCaptureHeight = 10;
                else if (screenCaptureHeight > 4096)
                    screenCaptureHeight = 4096;
                heightPixelsText.setValue(new Integer(screenCaptureHeight));
            }
            // Any typed size marks the choice as CUSTOM, and updateWidthHeight leaves CUSTOM sizes
            // untouched, so selecting it in the list keeps the typed numbers.
            screenCaptureResChoice = ResolutionChoice.CUSTOM;
            resList.setSelectedIndex(screenCaptureResChoice.ordinal());
        }

    }


}
