/*
 * Provides a scrollable Swing editor for an entity's 3D nudge offsets and 3D rotation angles, with
 * one spinner per axis. A single shared instance is obtained through getInstance, which points it
 * at an entity and calls refresh to load the stored values into the spinners, showing nudges in
 * millimetres when the metric unit type is active and in inches otherwise. Every spinner change,
 * unless a refresh is in progress, calls applyChanges. That method takes a snapshot of all six
 * values as an attribute map, with nudges in inches and rotations in degrees, and schedules an
 * UpdateKingMakerCustomCommand on the event queue. When the entity's KingMaker_Scale2DWith3D
 * property is "true", nudge X/Y and rotate Z are also written to the matching 2D attributes.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.commands.UpdateKingMakerCustomCommand;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerConstants;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.ImagePool;

public class KingMaker3DCustomizationPanel extends JScrollPane {

    private KingMakerCustomizationEditor editor;
    private KingMakerCustomPropertiesAspect customAspect;
    /**
     * Shared instance, created lazily by getInstance and reused on every later call, so the editor
     * and solution given to the first call stay in use.
     */
    private static KingMaker3DCustomizationPanel panel3D;

    private JLabel nudgeXLabel;
    private JLabel nudgeYLabel;
    private JLabel nudgeZLabel;
    private JLabel nudgeXUnitLabel;
    private JLabel nudgeYUnitLabel;
    private JLabel nudgeZUnitLabel;

    private JLabel rotateXLabel;
    private JLabel rotateYLabel;
    private JLabel rotateZLabel;
    private JLabel degreesXLabel;
    private JLabel degreesYLabel;
    private JLabel degreesZLabel;

    private JSpinner nudgeXSpinner;
    private JSpinner nudgeYSpinner;
    private JSpinner nudgeZSpinner;

    private JSpinner rotateXSpinner;
    private JSpinner rotateYSpinner;
    private JSpinner rotateZSpinner;

    private JLabel nudgeImage;
    private JLabel rotateImage;
    private JPanel rotatePanel;
    private JPanel rotateSubPanel;
    private JPanel rotateXFieldsPanel;
    private JPanel rotateYFieldsPanel;
    private JPanel rotateZFieldsPanel;
    private JPanel nudgePanel;
    private JPanel nudgeSubPanel;
    private JPanel nudgeXPanel;
    private JPanel nudgeYPanel;
    private JPanel nudgeZPanel;
    private JPanel alignmentPanel;

    private SpinnerNumberModel nudgeXSpinnerModel;
    private SpinnerNumberModel nudgeYSpinnerModel;
    private SpinnerNumberModel nudgeZSpinnerModel;

    private SpinnerNumberModel rotateXSpinnerModel;
    private SpinnerNumberModel rotateYSpinnerModel;
    private SpinnerNumberModel rotateZSpinnerModel;

    /**
     * Read from the entity in refresh, with a default of true when the property is absent. It
     * decides whether buildAttributesToChange also fills the 2D keys.
     */
    private boolean sync2D = false;
    private Solution solution;
    /**
     * The entity being edited. getInstance sets it before each refresh because refresh reads every
     * stored value from it.
     */
    private IceEntity iceEntity;
    /**
     * Set to true for the whole of refresh, so that the setValue calls there, which fire spinner
     * change events, do not send the values just loaded back as an update command.
     */
    private boolean lockStateChange = false;

    /**
     * Private constructor creating a panel which displays the 3D customization fields.
     * 
     * @param editor
     */
    private KingMaker3DCustomizationPanel(KingMakerCustomizationEditor editor,
    		KingMakerCustomPropertiesAspect aspect,
    		Solution solution){
    	
    	// The editor and solution are kept only from this first construction, because later
    	// getInstance calls reuse the instance and do not replace them.
    	customAspect = aspect;
    	this.solution = solution;

        this.editor = editor;

        Font textFont = new Font("EditorFont", Font.PLAIN, 12);

        // Create all labels (with appropriate fonts, text and colors).
        nudgeXLabel = new JLabel("Nudge X axis:");
        nudgeXLabel.setFont(textFont);
        nudgeYLabel = new JLabel("Nudge Y axis:");
        nudgeYLabel.setFont(textFont);
        nudgeZLabel = new JLabel("Nudge Z axis:");
        nudgeZLabel.setFont(textFont);

        nudgeXLabel.setForeground(KingMakerCustomizationEditor.RED_FONT_COLOR);
        nudgeYLabel.setForeground(KingMakerCustomizationEditor.GREEN_FONT_COLOR);
        nudgeZLabel.setForeground(KingMakerCustomizationEditor.BLUE_FONT_COLOR);

        nudgeXUnitLabel = new JLabel("in.");
        nudgeXUnitLabel.setFont(textFont);
        nudgeYUnitLabel = new JLabel("in.");
        nudgeYUnitLabel.setFont(textFont);
        nudgeZUnitLabel = new JLabel("in.");
        nudgeZUnitLabel.setFont(textFont);

        rotateXLabel = new JLabel("Rotate on X axis:");
        rotateXLabel.setFont(textFont);
        rotateYLabel = new JLabel("Rotate on Y axis:");
        rotateYLabel.setFont(textFont);
        rotateZLabel = new JLabel("Rotate on Z axis:");
        rotateZLabel.setFont(textFont);

        rotateXLabel.setForeground(KingMakerCustomizationEditor.RED_FONT_COLOR);
        rotateYLabel.setForeground(KingMakerCustomizationEditor.GREEN_FONT_COLOR);
        rotateZLabel.setForeground(KingMakerCustomizationEditor.BLUE_FONT_COLOR);

        degreesXLabel = new JLabel("degrees");
        degreesXLabel.setFont(textFont);
        degreesYLabel = new JLabel("degrees");
        degreesYLabel.setFont(textFont);
        degreesZLabel = new JLabel("degrees");
        degreesZLabel.setFont(textFont);

        // Create spinner models
        nudgeXSpinnerModel = new SpinnerNumberModel(0.0, -Float.MAX_VALUE, Float.MAX_VALUE, 1.0);
        nudgeYSpinnerModel = new SpinnerNumberModel(0.0, -Float.MAX_VALUE, Float.MAX_VALUE, 1.0);
        nudgeZSpinnerModel = new SpinnerNumberModel(0.0, -Float.MAX_VALUE, Float.MAX_VALUE, 1.0);

        // Rotation is limited to one full turn in either direction, stepping by one degree.
        rotateXSpinnerModel = new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0);
        rotateYSpinnerModel = new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0);
        rotateZSpinnerModel = new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0);

        // Create spinners using the appropriate models.
        nudgeXSpinner = new JSpinner(nudgeXSpinnerModel);
        nudgeYSpinner = new JSpinner(nudgeYSpinnerModel);
        nudgeZSpinner = new JSpinner(nudgeZSpinnerModel);
        rotateXSpinner = new JSpinner(rotateXSpinnerModel);
        rotateYSpinner = new JSpinner(rotateYSpinnerModel);
        rotateZSpinner = new JSpinner(rotateZSpinnerModel);

        // Each spinner gets its own listener, but any single change resends all six values, not
        // only the one that was edited.
        nudgeXSpinner.addChangeListener(new SpinnerChangeListener());
        nudgeYSpinner.addChangeListener(new SpinnerChangeListener());
        nudgeZSpinner.addChangeListener(new SpinnerChangeListener());

        rotateXSpinner.addChangeListener(new SpinnerChangeListener());
        rotateYSpinner.addChangeListener(new SpinnerChangeListener());
        rotateZSpinner.addChangeListener(new SpinnerChangeListener());

        // Load nudge and rotate label images.
        nudgeImage = new JLabel();
        // If the image cannot be loaded, getImageIcon returns null and the label is left without
        // an icon, so the panel still builds.
        loadImageLabel(getImageIcon(KingMakerConstants.EDITOR_3D_NUDGE_IMAGE_PATH), nudgeImage);
        rotateImage = new JLabel();
        loadImageLabel(getImageIcon(KingMakerConstants.EDITOR_3D_ROTATE_IMAGE_PATH), rotateImage);

        // Create panels
        nudgePanel = new JPanel();
        nudgePanel.setBorder(BorderFactory.createTitledBorder("3D Nudge"));
        rotatePanel = new JPanel();
        rotatePanel.setBorder(BorderFactory.createTitledBorder("3D Rotate"));

        // Every label, spinner and sub-panel must exist before the two build calls below, which
        // add them to their containers.
        alignmentPanel = new JPanel();

        nudgeXPanel = new JPanel();
        nudgeYPanel = new JPanel();
        nudgeZPanel = new JPanel();
        nudgeSubPanel = new JPanel();
        rotateSubPanel = new JPanel();
        rotateXFieldsPanel = new JPanel();
        rotateYFieldsPanel = new JPanel();
        rotateZFieldsPanel = new JPanel();

        buildNudgePanel();
        buildRotatePanel();

        // Add the 2 panels into a sub-panel.
        JPanel subPanel = new JPanel(new GridLayout(2, 1));
        subPanel.add(nudgePanel);
        subPanel.add(rotatePanel);
        
        alignmentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // With both weights set to 1 and a north-west anchor, the extra viewport space goes around
        // the sub-panel, which stays pinned top-left instead of being centred.
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.weightx = 1;
        gc.weighty = 1;
        alignmentPanel.add(subPanel, gc);
        
        // Each click on a scroll arrow moves 15 pixels instead of the very small default step.
        getVerticalScrollBar().setUnitIncrement(15);
        getHorizontalScrollBar().setUnitIncrement(15);

        setViewportView(alignmentPanel);
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(400, 550));       
    }

    /**
     * Apply changes to 3D nudge/rotate attributes using the spinners.
     */
    public void applyChanges(boolean noTransactionSoaps) {   
        // Build hashmap of attributes to change.
        
    	final HashMap<String, String> attributesToUpdate = buildAttributesToChange();
    	// The map, entity and aspect are captured now, on the calling thread, so the command that
    	// runs later on the event queue uses the values as they were at this change, even if
    	// refresh has moved the panel to another entity by then.
    	final IceEntity entityToUpdate = iceEntity;
    	final KingMakerCustomPropertiesAspect aspectToUpdate = customAspect;
        
    	// The command is neither built nor run here. It is queued, and when the queued task runs
    	// it schedules the command on the console.
    	ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				// Execute command.
				UpdateKingMakerCustomCommand cmd = new UpdateKingMakerCustomCommand(
						entityToUpdate, 
						KingMaker3DCustomizationPanel.this.solution, 
						aspectToUpdate, attributesToUpdate, editor);
	    
				cmd.scheduleExecute(CommandModule.getIceConsole());
			}
    	});
    }
    
    /**
     * Gathers values from the 3D controls and gathers them into a hashmap for use in the update command.
     * 
     * @return HashMap<String, String> three-d field attributes and values 
     */
    protected HashMap<String, String> buildAttributesToChange() {
        // Keys are attribute names. Values are decimal strings, with nudges in inches after any
        // millimetre conversion and rotations in degrees.
        HashMap <String, String> toChange = new HashMap <String, String>();

        // Nudge X/Y and rotate Z are read once, so the 3D and 2D entries get exactly the same
        // strings.
        String nudgeX = getNudgeXValue();
        String nudgeY = getNudgeYValue();
        String rotateZ =  getRotateZValue();
        
        toChange.put("KingMaker_3DNudgeX", nudgeX);
        toChange.put("KingMaker_3DNudgeY", nudgeY);
        toChange.put("KingMaker_3DNudgeZ", getNudgeZValue());

        toChange.put("KingMaker_3DRotateX", getRotateXValue());
        toChange.put("KingMaker_3DRotateY", getRotateYValue());
        toChange.put("KingMaker_3DRotateZ", rotateZ);
        // Example with sync on and metric units: a nudge X spinner showing 25.4 gives "1.0" for
        // both KingMaker_3DNudgeX and KingMaker_2DNudgeX.
        if (sync2D) {
        	// Add on the Nudge X/Y values to the list of changes.
            toChange.put("KingMaker_2DNudgeX", nudgeX);
            toChange.put("KingMaker_2DNudgeY", nudgeY);
        	// The 3D Z rotation is mirrored onto the 2D rotation.
            toChange.put("KingMaker_2DRotateZ", rotateZ);
        }

        return toChange;
    }  

	private String getRotateXValue() {
		// The model value is always a Double, from the constructor or from refresh, and
		// toString gives a decimal string such as "45.0".
		String rotateX = rotateXSpinner.getValue().toString();
		return rotateX;
	}
		
    /**
     * The rotation getters pass the degree value through unchanged, because the unit setting
     * affects only the nudge fields.
     */
    private String getRotateYValue() {
    	String rotateY = rotateYSpinner.getValue().toString();
    	return rotateY;
    }

	private String getRotateZValue() {
    	String rotateZ = rotateZSpinner.getValue().toString();
		return rotateZ;
	}

	private String getNudgeYValue() {
		// In metric units (type 3), the value in mm is converted to inches for storage.
        String rawNudgeY = nudgeYSpinner.getValue().toString();
        String nudgeY;
		// The result is not rounded. For example, 10 mm becomes "0.3937007874015748", while
		// refresh shows it again as 10.0 after converting back and rounding to two places.
		if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE) {
    		nudgeY = Double.toString(Double.parseDouble( rawNudgeY ) /25.4) ;
    	} else {
            // Otherwise the value is already in inches.
    		nudgeY = rawNudgeY;
    	}
		return nudgeY;
	}

	private String getNudgeZValue() {
		// Same conversion as nudge X and Y, so all three nudge attributes are always stored in the
		// same unit.
		String rawNudgeZ = nudgeZSpinner.getValue().toString();
		// In metric units (type 3), the value in mm is converted to inches for storage.
		String nudgeZ;
		if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE) {
    		nudgeZ = Double.toString(Double.parseDouble(rawNudgeZ) /25.4) ;
    	} else {
    		nudgeZ = rawNudgeZ;
    	}
		return nudgeZ;
	}

	private String getNudgeXValue() {
        // In metric units (type 3), the value in mm is converted to inches for storage.
        String rawNudgeX = nudgeXSpinner.getValue().toString();
        
		String nudgeX;
		// Example: with the metric unit type active, a spinner value of 50.8 gives 50.8 / 25.4 =
		// "2.0" inches. With inches active, "50.8" is returned as it is.
		if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE) {
    		nudgeX = Double.toString( Double.parseDouble( rawNudgeX ) /25.4 ) ;
    	} else {
    		nudgeX = rawNudgeX;
    	}
		return nudgeX;
	}
   
    /**
     * Load an image label into a JLabel.
     * 
     * @param imageLabel
     * @param iconLabel
     */
    public void loadImageLabel(Icon imageLabel, JLabel iconLabel) {
        // A null icon leaves the label unchanged, so a missing image shows nothing and raises no
        // error.
        if (imageLabel != null) {
        	iconLabel.setIcon(imageLabel);
        }
    }

    /**
     * Retrieve the image icon from the given file path.
     * 
     * @param filePathString  File containing the icon
     * @return  Icon
     */
    private Icon getImageIcon(String filePathString) {
        try {
        	// An IOException from the image pool becomes a null return, which loadImageLabel
        	// treats as no icon.
        	return ImagePool.getImagePool().getIcon(filePathString, true);
        } catch (IOException e) {
        	return null;
        }
    }

    /**
     * Return the singleton instance of this class.
     * 
     * @param editor  KingMakerCustomizationEditor, the parent editor displaying this panel
     * @param customAspect
     * 
     * @return  KingMaker3DCustomizationPanel, the singleton instance of this class
     */
    public static KingMaker3DCustomizationPanel getInstance(IceEntity iceEntity, 
    		KingMakerCustomizationEditor editor,
    		KingMakerCustomPropertiesAspect customAspect,
    		Solution solution) {
        // The panel is built only once and then reused for every entity.
        if (panel3D == null) {    
            panel3D = new KingMaker3DCustomizationPanel(editor, customAspect, solution);
        }
    	// The entity must be set before refresh, because refresh casts it and reads its
    	// properties. Reversing these two lines would load the previous entity's values.
    	panel3D.iceEntity = iceEntity;

        panel3D.refresh(customAspect);

        return panel3D;
    }

    /**
     * Refresh the displayed values.
     */
    public void refresh(KingMakerCustomPropertiesAspect customAspect) {
        // Spinner events fired from here on are ignored until the flag is cleared at the end.
        lockStateChange = true;
    	this.customAspect = customAspect;
    	
        float nudgeX;
        float nudgeY;
        float nudgeZ;
        float rotateX;
        float rotateY;
        float rotateZ;
        
        // The entity must be a TypeableEntity, or this cast throws.
        TypeableEntity ent = (TypeableEntity) iceEntity;
        Collection <PossibleValue> possibleModels = ent.getAttributePossibleValues("KingMaker_3DRepresentation", false, ent.getCurrentType());
        List <String> models3DList = new ArrayList <String>();
        for (PossibleValue aDep : possibleModels) {
            // Avoid duplicates.
        	if (!models3DList.contains(aDep.getValue())) {	
        		models3DList.add(aDep.getValue());
        	}
        }
        this.customAspect = customAspect;
        	
        // Each missing property falls back to 0.0, so a new entity shows zeros in every field.
        nudgeX = KingMakerCustomUtilities.getPropertyFloatValue(this.iceEntity, "KingMaker_3DNudgeX", 0.0F);
        nudgeY = KingMakerCustomUtilities.getPropertyFloatValue(this.iceEntity, "KingMaker_3DNudgeY", 0.0F);                
        nudgeZ = KingMakerCustomUtilities.getPropertyFloatValue(this.iceEntity, "KingMaker_3DNudgeZ", 0.0F);

        rotateX = KingMakerCustomUtilities.getPropertyFloatValue(this.iceEntity, "KingMaker_3DRotateX", 0.0F);
        rotateY = KingMakerCustomUtilities.getPropertyFloatValue(this.iceEntity, "KingMaker_3DRotateY", 0.0F);
        rotateZ = KingMakerCustomUtilities.getPropertyFloatValue(this.iceEntity, "KingMaker_3DRotateZ", 0.0F);  

        // Set up text fields using updated values.
        if(MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE){
    		nudgeXUnitLabel.setText("mm.");
    		nudgeYUnitLabel.setText("mm.");
    		nudgeZUnitLabel.setText("mm.");

            // Example: a stored nudge of 1.5 in is shown as 38.1 mm, and 0.3937 in is shown as
            // 10.0 mm after rounding to two places.
            nudgeXSpinner.setValue(MathUtilities.roundDouble(nudgeX * 25.4, 2));
            nudgeYSpinner.setValue(MathUtilities.roundDouble(nudgeY * 25.4, 2));
            nudgeZSpinner.setValue(MathUtilities.roundDouble(nudgeZ * 25.4, 2));
        }
        else {
    		nudgeXUnitLabel.setText("in.");
    		nudgeYUnitLabel.setText("in.");
    		nudgeZUnitLabel.setText("in.");

            nudgeXSpinner.setValue(MathUtilities.roundDouble((double)nudgeX, 2));
            nudgeYSpinner.setValue(MathUtilities.roundDouble((double)nudgeY, 2));
            nudgeZSpinner.setValue(MathUtilities.roundDouble((double)nudgeZ, 2));
        }
        
        // Going through Float.toString keeps the short decimal form. For example, 0.1f becomes 0.1
        // rather than the 0.10000000149011612 that a direct widening to double would give.
        rotateXSpinner.setValue(Double.valueOf(Float.toString(rotateX)));
        rotateYSpinner.setValue(Double.valueOf(Float.toString(rotateY)));
        rotateZSpinner.setValue(Double.valueOf(Float.toString(rotateZ)));
        
        // Any stored value other than the exact string "true" turns syncing off. A missing
        // property turns it on.
        sync2D = "true".equals(KingMakerCustomUtilities.getPropertyStringValue(iceEntity, "KingMaker_Scale2DWith3D", "true"));	// Use sync2D if set to true, else use 2d settings.     
        
        // The flag is cleared only after every spinner holds its new value, so later user edits
        // trigger updates again.
        lockStateChange = false;
    }
      
    /**
     * Assemble components of the nudge panel together.
     */
    private void buildNudgePanel() {
    	nudgeXPanel.add(nudgeXLabel);
    	// Each nudge spinner gets a fixed preferred width of 60 pixels. The rotate spinners keep
    	// their default size.
    	nudgeXSpinner.setPreferredSize(new Dimension(60, 20));
    	nudgeXPanel.add(nudgeXSpinner);
    	nudgeXPanel.add(nudgeXUnitLabel);

    	nudgeYPanel.add(nudgeYLabel);
    	nudgeYSpinner.setPreferredSize(new Dimension(60, 20));
    	nudgeYPanel.add(nudgeYSpinner);
    	nudgeYPanel.add(nudgeYUnitLabel);

    	nudgeZPanel.add(nudgeZLabel);
    	nudgeZSpinner.setPreferredSize(new Dimension(60, 20));
    	nudgeZPanel.add(nudgeZSpinner);
    	nudgeZPanel.add(nudgeZUnitLabel);
    	
        // In the grid, column 0 holds the image and column 1 holds one axis row per line, from X
        // to Z.
        nudgeSubPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridwidth = 1;
        
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 3; // Spreads image vertically over 3 cells.
        nudgeSubPanel.add(nudgeImage, gc);
        // Only the field column takes extra width, so the image keeps its natural size.
        gc.weightx = 1;
        gc.gridx = 1;
        gc.gridy = 0;
        gc.gridheight = 1;
        nudgeSubPanel.add(nudgeXPanel, gc);
        gc.gridx = 1;
        gc.gridy = 1;
        gc.gridheight = 1;
        nudgeSubPanel.add(nudgeYPanel, gc);
        gc.gridx = 1;
        gc.gridy = 2;
        gc.gridheight = 1;
        nudgeSubPanel.add(nudgeZPanel, gc);
        
        // Adding image and 3 fields to panel.
        nudgePanel.setLayout(new GridBagLayout());
        GridBagConstraints nudgePanelGc = new GridBagConstraints();
        // The north-west anchor keeps the nudge grid at the top-left of its titled border when the
        // panel is wider than the grid needs.
        nudgePanelGc.anchor = GridBagConstraints.NORTHWEST;
        nudgePanelGc.gridx = 0;
        nudgePanelGc.gridy = 0;
        nudgePanelGc.weightx = 1;
        nudgePanel.add(nudgeSubPanel, nudgePanelGc);
    }

    /**
     * Assemble components of the rotate panel together.
     */
    private void buildRotatePanel() {

    	rotateXFieldsPanel.add(rotateXLabel);
    	rotateXFieldsPanel.add(rotateXSpinner);
    	rotateXFieldsPanel.add(degreesXLabel);

    	rotateYFieldsPanel.add(rotateYLabel);
    	rotateYFieldsPanel.add(rotateYSpinner);
    	rotateYFieldsPanel.add(degreesYLabel);

    	rotateZFieldsPanel.add(rotateZLabel);
    	rotateZFieldsPanel.add(rotateZSpinner);
    	rotateZFieldsPanel.add(degreesZLabel);
    	
        // Same grid arrangement as the nudge section, with the rotate image in column 0 and the X,
        // Y and Z rows in column 1.
        rotateSubPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridwidth = 1;
        
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 3; // Spreads image vertically over 3 cells.
        rotateSubPanel.add(rotateImage, gc);
        // The row height is reset to 1 before the field rows are added. Otherwise they would
        // inherit the image's three-row span.
        gc.gridheight = 1;
        gc.weightx = 1;
        gc.gridx = 1;
        gc.gridy = 0;
        rotateSubPanel.add(rotateXFieldsPanel, gc);
        gc.gridx = 1;
        gc.gridy = 1;
        rotateSubPanel.add(rotateYFieldsPanel, gc);
        gc.gridx = 1;
        gc.gridy = 2;
        rotateSubPanel.add(rotateZFieldsPanel, gc);
        
        // Add everything to main rotate panel.
        rotatePanel.setLayout(new GridBagLayout());
        GridBagConstraints rotatePanelGc = new GridBagConstraints();
        // The north-west anchor keeps the rotate grid at the top-left of its titled border when
        // there is extra space.
        rotatePanelGc.anchor = GridBagConstraints.NORTHWEST;
        rotatePanelGc.gridx = 0;
        rotatePanelGc.gridy = 0;
        rotatePanelGc.weightx = 1;
        rotatePanel.add(rotateSubPanel, rotatePanelGc);
    }  
    
    /**
     * Custom ChangeListener which applies the changes whenever a spinner is adjusted.
     *
     */
    private class SpinnerChangeListener implements ChangeListener{
		@Override
		public void stateChanged(ChangeEvent event) {
			// Skips the update while refresh is loading values. Changes made by the user always
			// reach applyChanges.
			if(!lockStateChange){
				applyChanges(false);
			}
		}    	
    }
}
