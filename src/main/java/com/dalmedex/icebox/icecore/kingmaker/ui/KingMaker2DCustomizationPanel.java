/*
 * Provides one shared scrolling editor for an entity's 2D offset and rotation, plus a field for
 * the property that ties 2D placement to 3D. getInstance creates the panel once; on every call it
 * points the panel at the given entity and runs refresh, which copies stored values into the
 * spinners, converting inches to millimetres when metric millimetres is the current unit. Each
 * spinner change calls applyChanges, which reads the spinners back as inches and schedules an
 * UpdateKingMakerCustomCommand on the ICE event queue. The lockStateChange flag stops refresh's
 * own setValue calls from triggering that update. updateFieldAccess disables the 2D fields while
 * the sync property is "true".
 */
package com.dalmedex.icebox.icecore.kingmaker.ui;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.commands.UpdateKingMakerCustomCommand;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerConstants;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.ImagePool;

public class KingMaker2DCustomizationPanel extends JScrollPane
{
    /**
     * Like solution, this is fixed by the first getInstance call, and later calls do not replace
     * it. applyChanges and buildPropertiesPanel pass it on.
     */
    private KingMakerCustomizationEditor editor;

    /**
     * Replaced on each refresh, and captured by applyChanges at call time.
     */
    private KingMakerCustomPropertiesAspect customAspect;

    // Singleton
    private static KingMaker2DCustomizationPanel panel2D = null;

    // Details Panel Variables: Swing Components
    private JLabel nudgeXLabel;
    private JSpinner nudgeXSpinner;
    private JLabel nudgeYLabel;
    private JSpinner nudgeYSpinner;

    private JLabel rotateZLabel;
    private JLabel degreesLabel;
    private JSpinner rotateZSpinner;

    private JLabel nudgeXUnitLabel;
    private JLabel nudgeYUnitLabel;

    private JLabel nudgeImage;
    private JLabel rotateImage;

    private JPanel propertiesPanel;

    private JPanel nudgePanel;
    private JPanel nudgeXPanel;
    private JPanel nudgeYPanel;

    private JPanel rotateFieldsPanel;
    private JPanel rotatePanel;

    private JPanel rotateSubPanel;
    private JPanel nudgeSubPanel;

    private JPanel alignmentPanel;

    private SpinnerNumberModel nudgeXSpinnerModel;
    private SpinnerNumberModel nudgeYSpinnerModel;
    private SpinnerNumberModel rotateSpinnerModel;

    /**
     * Reassigned by getInstance on every request, so the single panel reflects the most recently
     * requested entity.
     */
    private IceEntity iceEntity;

    // END Details Panel Variables

    private Solution solution;

    /**
     * True only while refresh is writing values into the spinners. SpinnerChangeListener returns
     * early while it is set, so loading an entity does not send its own values back as an update.
     */
    private boolean lockStateChange = false;

    private KingMaker2DCustomizationPanel(IceEntity ice, KingMakerCustomizationEditor editor, Solution solution, KingMakerCustomPropertiesAspect customAspect)
    {
        // Initialize the details panel
        this.customAspect = customAspect;
        this.solution = solution;
        this.editor = editor;
        this.iceEntity = ice;

        // Size 12 points.
        Font editorFont = new Font("EditorFont", Font.PLAIN, 12);

        nudgeXLabel = new JLabel("Nudge X axis:");
        nudgeXLabel.setFont(editorFont);
        nudgeXLabel.setForeground(KingMakerCustomizationEditor.RED_FONT_COLOR);

        nudgeYLabel = new JLabel("Nudge Y axis:");
        nudgeYLabel.setFont(editorFont);
        nudgeYLabel.setForeground(KingMakerCustomizationEditor.GREEN_FONT_COLOR);

        nudgeXUnitLabel = new JLabel("in.");
        nudgeXUnitLabel.setFont(editorFont);
        nudgeYUnitLabel = new JLabel("in.");
        nudgeYUnitLabel.setFont(editorFont);

        rotateZLabel = new JLabel("Rotate on Z axis:");
        rotateZLabel.setFont(editorFont);
        degreesLabel = new JLabel("degrees");
        degreesLabel.setFont(editorFont);

        // These match the double-argument constructor, so the nudge values are Doubles,
        // practically unbounded, stepping by 1 in whatever unit refresh currently displays.
        nudgeXSpinnerModel = new SpinnerNumberModel(0, -Float.MAX_VALUE, Float.MAX_VALUE, 1);
        nudgeYSpinnerModel = new SpinnerNumberModel(0, -Float.MAX_VALUE, Float.MAX_VALUE, 1);
        // Rotation is limited to one full turn either way, in one-degree steps.
        rotateSpinnerModel = new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0);

        nudgeXSpinner = new JSpinner(nudgeXSpinnerModel);
        nudgeYSpinner = new JSpinner(nudgeYSpinnerModel);
        rotateZSpinner = new JSpinner(rotateSpinnerModel);

        // Add listeners to the spinner components
        nudgeXSpinner.addChangeListener(new SpinnerChangeListener());
        nudgeYSpinner.addChangeListener(new SpinnerChangeListener());
        rotateZSpinner.addChangeListener(new SpinnerChangeListener());

        nudgeImage = new JLabel();
        // If the image cannot be loaded, getImageIcon returns null and the label is left without
        // an icon rather than failing construction.
        loadImageLabel(getImageIcon(KingMakerConstants.EDITOR_2D_NUDGE_IMAGE_PATH), nudgeImage);

        rotateImage = new JLabel();
        loadImageLabel(getImageIcon(KingMakerConstants.EDITOR_2D_ROTATE_IMAGE_PATH), rotateImage);

        // ------------------------------
        // Create the 2D Nudge panel
        // ------------------------------
        nudgePanel = new JPanel();
        nudgePanel.setBorder(BorderFactory.createTitledBorder("2D Nudge"));

        // ------------------------------
        // Create the 2D Rotate panel
        // ------------------------------
        rotatePanel = new JPanel();
        rotatePanel.setBorder(BorderFactory.createTitledBorder("2D Rotate"));

        alignmentPanel = new JPanel();

        nudgeXPanel = new JPanel();
        nudgeYPanel = new JPanel();
        rotateFieldsPanel = new JPanel();
        nudgeSubPanel = new JPanel();
        rotateSubPanel = new JPanel();

        propertiesPanel = new JPanel();
        // The properties panel reads iceEntity, customAspect, solution and editor, which is why
        // those fields are assigned before this call.
        buildPropertiesPanel();
        buildNudgePanel();
        buildRotatePanel();

        // Nudge sits above rotate, each in one half of a two-row grid.
        JPanel locationAndMaterialsPanel = new JPanel(new GridLayout(2, 1));
        locationAndMaterialsPanel.add(nudgePanel);
        locationAndMaterialsPanel.add(rotatePanel);

        alignmentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.weightx = 1;
        gbc.weighty = 0;
        // The properties row takes no vertical weight while the lower block takes all of it, so
        // extra height gathers in that block's cell and the content stays anchored at the top
        // left.
        alignmentPanel.add(propertiesPanel, gbc);
        gbc.gridy = 1;
        gbc.weighty = 1;
        alignmentPanel.add(locationAndMaterialsPanel, gbc);

        getVerticalScrollBar().setUnitIncrement(15);
        getHorizontalScrollBar().setUnitIncrement(15);
        setViewportView(alignmentPanel);
        setBackground(Color.WHITE);

        setPreferredSize(new java.awt.Dimension(400, 550));

    }

    /**
     * The map, target entity and aspect are read now, on the calling thread, so a later
     * getInstance that switches entities cannot redirect an update already queued. Solution and
     * editor are read when the task runs. The command is still scheduled when sync is on and the
     * map is empty.
     */
    public void applyChanges(boolean toSolidworks)
    {
        final HashMap<String, String> attributesToChange = buildAttributesToChange();
        final IceEntity entityToUpdate = iceEntity;
        final KingMakerCustomPropertiesAspect aspectToUpdate = customAspect;
        // Enablement is updated immediately, before the queued command runs, so it reflects the
        // sync property as currently stored.
        updateFieldAccess();
        ICEEventQueue.scheduleEvent(new IceQueueExecutable()
        {
            public void executeTask()
            {
                new UpdateKingMakerCustomCommand(entityToUpdate, solution, aspectToUpdate, attributesToChange, editor).scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }
    
    private void updateFieldAccess()
    {
        // Enables or disables all 2D spinners and their labels together. The sync property field
        // in the properties panel is not touched here.
        if(isSync2DWith3DValue())
        {
            nudgeXSpinner.setEnabled(false);
            nudgeYSpinner.setEnabled(false);
            rotateZSpinner.setEnabled(false);
            nudgeXLabel.setEnabled(false);
            nudgeYLabel.setEnabled(false);
            rotateZLabel.setEnabled(false);
            degreesLabel.setEnabled(false);
            nudgeXUnitLabel.setEnabled(false);
            nudgeYUnitLabel.setEnabled(false);
        }
        else
        {
            nudgeXSpinner.setEnabled(true);
            nudgeYSpinner.setEnabled(true);
            rotateZSpinner.setEnabled(true);
            nudgeXLabel.setEnabled(true);
            nudgeYLabel.setEnabled(true);
            rotateZLabel.setEnabled(true);
            degreesLabel.setEnabled(true);
            nudgeXUnitLabel.setEnabled(true);
            nudgeYUnitLabel.setEnabled(true);
        }
    }

    /**
     * With sync on, returns an empty map so no 2D values are written. Otherwise the three keys
     * carry inches for both nudges and degrees for rotation, whatever unit is displayed.
     */
    protected HashMap<String, String> buildAttributesToChange()
    {
        HashMap<String, String> attributesToChange = new HashMap<String, String>();
        if(!isSync2DWith3DValue())
        {
            attributesToChange.put("KingMaker_2DNudgeX", getNudgeXValue());
            attributesToChange.put("KingMaker_2DNudgeY", getNudgeYValue());
            attributesToChange.put("KingMaker_2DRotateZ", getRotateZValue());
        }
        return attributesToChange;

    }

    private boolean isSync2DWith3DValue()
    {

        // Only the exact string "true" counts as sync on, because equals is case-sensitive:
        // "TRUE", "false" or any other value leaves the 2D fields editable. "true" is also what is
        // passed as the lookup's third argument.
        if("true".equals(KingMakerCustomUtilities.getPropertyStringValue(iceEntity, "KingMaker_Scale2DWith3D", "true")))
            return true;

        return false;
    }

    private String getRotateZValue()
    {
        // Degrees are stored exactly as shown, for example "45.0" from a Double spinner value.
        return rotateZSpinner.getValue().toString();
    }

    private String getNudgeYValue()
    {
        // values are shown in millimetres
        if(MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE)
        {
            double nudgeY = Double.parseDouble(nudgeYSpinner.getValue().toString());
            // For example, 12.7 shown in millimetres is stored as "0.5" inches.
            return Double.toString(nudgeY / 25.4);
        }
        else
        {
            return nudgeYSpinner.getValue().toString();
        }

    }

    private String getNudgeXValue()
    {
        if(MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE)
        {
        	// The stored value is always in inches, so convert the displayed millimetres back
            double nudgeX = Double.parseDouble(nudgeXSpinner.getValue().toString());
            // Same conversion as the Y nudge: 25.4 mm is stored as "1.0".
            return Double.toString(nudgeX / 25.4);
        }
        else
        {
            // In inch mode the spinner already holds inches, so its Double value is stored as text
            // unchanged.
            return nudgeXSpinner.getValue().toString();
        }
    }

    public void loadImageLabel(Icon icon, JLabel label)
    {
        // A null icon leaves any icon already on the label in place.
        if (icon != null) label.setIcon(icon);
    }

    private Icon getImageIcon(String name)
    {
        try
        {
            // Any IOException from the image pool yields null, which loadImageLabel treats as no
            // image.
            return ImagePool.getImagePool().getIcon(name, true);
        }
        catch (IOException ioe)
        {
            return null;
        }
    }

    public static KingMaker2DCustomizationPanel getInstance(IceEntity ice, KingMakerCustomizationEditor editor, KingMakerCustomPropertiesAspect customAspect, Solution solution)
    {
        // Only the first call constructs the panel, so the editor and solution given then are kept
        // and those on later calls are ignored. The entity and aspect are applied on every call.
        if (panel2D == null)
        {
            panel2D = new KingMaker2DCustomizationPanel(ice, editor, solution, customAspect);
        }
        panel2D.iceEntity = ice;
        panel2D.refresh(customAspect);
        return panel2D;
    }

    public void refresh(KingMakerCustomPropertiesAspect customAspect)
    {
        // Set first so the setValue calls below do not fire applyChanges through
        // SpinnerChangeListener.
        lockStateChange = true;

        // The entity must be a TypeableEntity; any other kind makes this cast throw
        // ClassCastException.
        TypeableEntity currentIceObj = (TypeableEntity) iceEntity;
        Collection<? extends PossibleValue> allRep = currentIceObj.getAttributePossibleValues("KingMaker_2DRepresentation", false, currentIceObj.getCurrentType());
        List<String> allRepVals = new ArrayList<String>();
        for(PossibleValue val : allRep)
        {
        	if(!allRepVals.contains(val)) allRepVals.add(val.getValue());
        }
        this.customAspect = customAspect;
        // A missing property loads as 0, leaving its spinner at zero.
        float nudgeX = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_2DNudgeX", 0f);
        float nudgeY = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_2DNudgeY", 0f);
        float rotateZ = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_2DRotateZ", 0f);

        if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE)
        {
            nudgeXUnitLabel.setText("mm.");
            nudgeYUnitLabel.setText("mm.");
            // Stored inches are shown as millimetres rounded to two decimals; for example, 0.5
            // becomes 12.7.
            nudgeXSpinner.setValue(MathUtilities.roundDouble(25.4 * nudgeX, 2));
            nudgeYSpinner.setValue(MathUtilities.roundDouble(25.4 * nudgeY, 2));
        }
        else
        {
            nudgeXUnitLabel.setText("in.");
            nudgeYUnitLabel.setText("in.");
            // Going through Float.toString keeps the short decimal form, so a stored 0.1f shows as
            // 0.1 instead of the widened 0.10000000149011612.
            nudgeXSpinner.setValue(Double.valueOf(Float.toString(nudgeX)));
            nudgeYSpinner.setValue(Double.valueOf(Float.toString(nudgeY)));
        }

        // Rotation is shown in degrees in both unit modes, so no conversion applies.
        rotateZSpinner.setValue(Double.valueOf(Float.toString(rotateZ)));

        // Rebuilt on each refresh so the sync field is bound to the current entity and aspect.
        buildPropertiesPanel();
        updateFieldAccess();
        // Released only after every spinner holds its new value and enablement is updated.
        lockStateChange = false;
    }

    private void buildNudgePanel()
    {
    	nudgeXPanel.add(nudgeXLabel);
        // The 60 by 20 preferred size keeps each spinner compact within its panel's default
        // FlowLayout row.
        nudgeXSpinner.setPreferredSize(new Dimension(60, 20));
        nudgeXPanel.add(nudgeXSpinner);
        nudgeXPanel.add(nudgeXUnitLabel);

        nudgeYPanel.add(nudgeYLabel);
        nudgeYSpinner.setPreferredSize(new Dimension(60, 20));
        nudgeYPanel.add(nudgeYSpinner);
        nudgeYPanel.add(nudgeYUnitLabel);

        nudgeSubPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The image spans two grid rows so it sits beside both the X and Y lines.
        gbc.gridheight = 2;
        nudgeSubPanel.add(nudgeImage, gbc);
        gbc.weightx = 1;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        nudgeSubPanel.add(nudgeXPanel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        nudgeSubPanel.add(nudgeYPanel, gbc);

        nudgePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.weightx = 1;
        nudgePanel.add(nudgeSubPanel, gbc2);
    }

    private void buildRotatePanel()
    {
        rotateFieldsPanel.add(rotateZLabel);
        rotateFieldsPanel.add(rotateZSpinner);
        rotateFieldsPanel.add(degreesLabel);

        rotateSubPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The rotate image takes a single row beside the one rotate line, with no extra width
        // weight.
        rotateSubPanel.add(rotateImage, gbc);

        gbc.weightx = 1;
        gbc.gridx = 1;
        gbc.gridy = 0;
        rotateSubPanel.add(rotateFieldsPanel, gbc);

        rotatePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.weightx = 1;

        rotatePanel.add(rotateSubPanel, gbc2);
    }

    private void buildPropertiesPanel()
    {
        IceAttributesProvisoryAspect attProvAspect = iceEntity.getAspect(IceAttributesProvisoryAspect.class);
        // This field shows the same property that isSync2DWith3DValue reads.
        Attribute att = attProvAspect.getAttributeObject("KingMaker_Scale2DWith3D");

        String prompt = AttributeUtilities.getPrompt(att);
        JLabel jl = new JLabel(prompt + ": ");
        jl.setFont(EntityDetailsPanel.PROMPT_FONT);
        Component field = KingMakerCustomUtilities.buildDynamicComponentPanel(iceEntity, customAspect, attProvAspect, att, solution, editor, null, true, null);
        field.setPreferredSize(new Dimension(100, 22));

        // Cleared before re-adding so repeated refresh calls replace the row instead of appending
        // another.
        propertiesPanel.removeAll();
        propertiesPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(7, 5, 0, 10);
        propertiesPanel.add(jl, gbc);

        gbc.weightx = 1;
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 0, 10);
        propertiesPanel.add(field, gbc);

    }

    /**
     * The ChangeListener class for the details panel fields.
     * 
     * 
     */
    private class SpinnerChangeListener implements ChangeListener
    {
        public SpinnerChangeListener()
        {
        }

        public void stateChanged(ChangeEvent e)
        {
            // Ignores changes made during refresh. Each user change sends all three values at
            // once, not only the one that moved.
            if(lockStateChange) return;
            applyChanges(false);
        }
    }

}
