/*
 * Edits one transform attribute whose string value holds twelve comma-separated fields: a named
 * point and three transform numbers, a named rotation and three rotation numbers, and a named
 * scale and three scale numbers. The constructor splits that string into three text fields and
 * nine spinners, and getValue joins their current contents back in the same order. Each spinner
 * has its own SpinnerChangeListener which, unless lockStateChange is set, queues a command that
 * writes getValue into the option, flags matching entities modified, re-solves the solution and
 * refreshes the data editor frame. lockState and unlockState let code change spinners without
 * queuing commands.
 */
package net.lanmerex.icelib.ui.dataEditor.transformhelper;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.AllFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;

public class TransformAttributePanel extends JPanel {

    private Attribute attribute;
    /**
     * While true, spinner change events are ignored instead of queuing a command; it is set for
     * the whole constructor and by lockState, and cleared at the constructor's end and by
     * unlockState.
     */
    private boolean lockStateChange = false;
    private JTextField namedPointField;
    private JSpinner transformXSpinner;
    private JSpinner transformYSpinner;
    private JSpinner transformZSpinner;
    private JTextField namedRotationField;
    private JSpinner rotationXSpinner;
    private JSpinner rotationYSpinner;
    private JSpinner rotationZSpinner;
    private JTextField namedScaleField;
    private JSpinner scaleXSpinner;
    private JSpinner scaleYSpinner;
    private JSpinner scaleZSpinner;
    /**
     * The attribute string as read at construction; later edits never change it, unlike getValue,
     * which reflects the current controls.
     */
    private String originalValue;

    
    public String getOriginalValue()
    {
        return originalValue;
    }

    /**
     * spinTolerance is the starting step size of all nine spinners; setSpinTolerance can change it
     * later.
     */
    public TransformAttributePanel(
            final Solution solution,
            final OptionObject option,
            Attribute attribute,
            double spinTolerance)
    {
        super();
        lockStateChange = true;
        
        this.attribute = attribute;
        
        String key    = attribute.getKey();
        originalValue = attribute.getValueAsString();
        
        // The value must split into at least twelve fields or the indexing below throws
        // ArrayIndexOutOfBoundsException, and fields 1-3, 5-7 and 9-11 must parse as doubles or
        // NumberFormatException is thrown. Example: "p,1,2,3,r,0,90,0,s,1,1,1" gives transform
        // (1,2,3), rotation (0,90,0) and scale (1,1,1).
        String[] values = originalValue.split(",");
        
        String namedPointValue   = values[0];
        double transformXValue = Double.parseDouble(values[1]);
        double transformYValue = Double.parseDouble(values[2]);
        double transformZValue = Double.parseDouble(values[3]);
        
        String namedRotationValue = values[4];
        double rotationXValue   = Double.parseDouble(values[5]);
        double rotationYValue   = Double.parseDouble(values[6]);
        double rotationZValue   = Double.parseDouble(values[7]);
        
        String namedScaleValue    = values[8];
        double scaleXValue      = Double.parseDouble(values[ 9]);
        double scaleYValue      = Double.parseDouble(values[10]);
        double scaleZValue      = Double.parseDouble(values[11]);
        
        JLabel namedPointLabel   = new JLabel("Named Point:");
        JLabel transformXLabel = new JLabel (" X:");
        JLabel transformYLabel = new JLabel (" Y:");
        JLabel transformZLabel = new JLabel (" Z:");
        namedPointField = new JTextField(namedPointValue);
        namedPointField.setPreferredSize(new Dimension(75, 20));
        // Transform and rotation spinners span the whole double range, so no value is clamped;
        // with all four arguments double, the model holds Double values.
        SpinnerNumberModel transformXModel = new SpinnerNumberModel(
                transformXValue,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                spinTolerance);
        SpinnerNumberModel transformYModel = new SpinnerNumberModel(
                transformYValue,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                spinTolerance);
        SpinnerNumberModel transformZModel = new SpinnerNumberModel(
                transformZValue,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                spinTolerance);
        transformXSpinner = new JSpinner(transformXModel);
        transformYSpinner = new JSpinner(transformYModel);
        transformZSpinner = new JSpinner(transformZModel);
        // Each spinner gets its own listener, but all share the same solution, option and
        // attribute, and any one firing writes the full twelve-field value. The named text fields
        // have no listener, so their edits are written only with the next spinner change.
        transformXSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        transformYSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        transformZSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        transformXSpinner.setPreferredSize(new Dimension(60, 20));
        transformYSpinner.setPreferredSize(new Dimension(60, 20));
        transformZSpinner.setPreferredSize(new Dimension(60, 20));
        
        JLabel namedRotationLabel = new JLabel(" Named Rotation:");
        JLabel rotationXLabel    = new JLabel (" X:");
        JLabel rotationYLabel    = new JLabel (" Y:");
        JLabel rotationZLabel    = new JLabel (" Z:");
        namedRotationField = new JTextField(namedRotationValue);
        namedRotationField.setPreferredSize(new Dimension(75, 20));
        SpinnerNumberModel rotationXModel = new SpinnerNumberModel(
                rotationXValue,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                spinTolerance);
        SpinnerNumberModel rotationYModel = new SpinnerNumberModel(
                rotationYValue,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                spinTolerance);
        SpinnerNumberModel rotationZModel = new SpinnerNumberModel(
                rotationZValue,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                spinTolerance);
        rotationXSpinner = new JSpinner(rotationXModel);
        rotationYSpinner = new JSpinner(rotationYModel);
        rotationZSpinner = new JSpinner(rotationZModel);
        rotationXSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        rotationYSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        rotationZSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        rotationXSpinner.setPreferredSize(new Dimension(60, 20));
        rotationYSpinner.setPreferredSize(new Dimension(60, 20));
        rotationZSpinner.setPreferredSize(new Dimension(60, 20));
        
        JLabel namedScaleLabel = new JLabel(" Named Scale:");
        JLabel scaleXLabel   = new JLabel (" X:");
        JLabel scaleYLabel   = new JLabel (" Y:");
        JLabel scaleZLabel   = new JLabel (" Z:");
        namedScaleField = new JTextField(namedScaleValue);
        namedScaleField.setPreferredSize(new Dimension(75, 20));
        // Scales have a lower bound of 0.000001, so the spinners cannot step to zero or below;
        // SpinnerNumberModel throws IllegalArgumentException if the parsed scale lies below that
        // bound.
        SpinnerNumberModel scaleXModel = new SpinnerNumberModel(
                scaleXValue,
                0.000001,
                Double.MAX_VALUE,
                spinTolerance);
        SpinnerNumberModel scaleYModel = new SpinnerNumberModel(
                scaleYValue,
                0.000001,
                Double.MAX_VALUE,
                spinTolerance);
        SpinnerNumberModel scaleZModel = new SpinnerNumberModel(
                scaleZValue,
                0.000001,
                Double.MAX_VALUE,
                spinTolerance);
        scaleXSpinner = new JSpinner(scaleXModel);
        scaleYSpinner = new JSpinner(scaleYModel);
        scaleZSpinner = new JSpinner(scaleZModel);
        scaleXSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        scaleYSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        scaleZSpinner.addChangeListener(this.new SpinnerChangeListener(solution, option, attribute));
        scaleXSpinner.setPreferredSize(new Dimension(60, 20));
        scaleYSpinner.setPreferredSize(new Dimension(60, 20));
        scaleZSpinner.setPreferredSize(new Dimension(60, 20));

        setLayout(new GridBagLayout());
    
        GridBagConstraints c = new GridBagConstraints();
    
        // The attribute key becomes the panel's border title.
        setBorder(BorderFactory.createTitledBorder(key));

        c.anchor = GridBagConstraints.FIRST_LINE_START;
        
        // The named point label and field and the X transform label and spinner take columns 0 to
        // 3 of row 0, anchored top-left, with no extra horizontal weight.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        add(namedPointLabel, c);
        
        c.gridx++;
        add(namedPointField, c);
        
        c.gridx++;
        add(transformXLabel, c);

        c.gridx++;
        add(transformXSpinner, c);

        c.gridx++;
        add(transformYLabel);
        
        c.gridx++;
        add(transformYSpinner);

        c.gridx++;
        add(transformZLabel);
        
        c.gridx++;
        add(transformZSpinner);
 

        c.gridx++;
        add(namedRotationLabel);
        
        c.gridx++;
        add(namedRotationField);
        
        c.gridx++;
        add(rotationXLabel);
        
        c.gridx++;
        add(rotationXSpinner);

        c.gridx++;
        add(rotationYLabel);
        
        c.gridx++;
        add(rotationYSpinner);

        c.gridx++;
        add(rotationZLabel);
        
        c.gridx++;
        add(rotationZSpinner);
        

        c.gridx++;
        add(namedScaleLabel);
        
        c.gridx++;
        add(namedScaleField);
        
        c.gridx++;
        add(scaleXLabel);
        
        c.gridx++;
        add(scaleXSpinner);

        c.gridx++;
        add(scaleYLabel);
        
        c.gridx++;
        add(scaleYSpinner);

        c.gridx++;
        add(scaleZLabel);
        
        c.gridx++;
        add(scaleZSpinner);
        
        // Listeners become live only once every control holds its parsed value.
        lockStateChange = false;
    }
    
    /**
     * Rebuilds the attribute string in the constructor's field order from the current controls.
     * Spinner values print through Double.toString, so "p,1,2,3,..." comes back as
     * "p,1.0,2.0,3.0,...". Named fields are copied verbatim, so a comma typed into one adds a
     * field when the string is next split.
     */
    public String getValue()
    {
        String namedPoint = namedPointField.getText();
        String transformX = transformXSpinner.getValue().toString();
        String transformY = transformYSpinner.getValue().toString();
        String transformZ = transformZSpinner.getValue().toString();
        String namedRotation = namedRotationField.getText();
        String rotationX     = rotationXSpinner.getValue().toString();
        String rotationY     = rotationYSpinner.getValue().toString();
        String rotationZ     = rotationZSpinner.getValue().toString();
        String namedScale = namedScaleField.getText();
        String scaleX     = scaleXSpinner.getValue().toString();
        String scaleY     = scaleYSpinner.getValue().toString();
        String scaleZ     = scaleZSpinner.getValue().toString();
        
        StringBuffer value = new StringBuffer();
        value.append(namedPoint);
        value.append(",");
        value.append(transformX);
        value.append(",");
        value.append(transformY);
        value.append(",");
        value.append(transformZ);
        value.append(",");
        value.append(namedRotation);
        value.append(",");
        value.append(rotationX);
        value.append(",");
        value.append(rotationY);
        value.append(",");
        value.append(rotationZ);
        value.append(",");
        value.append(namedScale);
        value.append(",");
        value.append(scaleX);
        value.append(",");
        value.append(scaleY);
        value.append(",");
        value.append(scaleZ);
        
        return value.toString();
    }
    
    /**
     * Parses the new step size first, so a non-numeric string throws NumberFormatException before
     * any spinner changes. SpinnerNumberModel.setStepSize fires a change event when the size
     * differs, which JSpinner passes to the listeners, so unless lockState was called first each
     * changed spinner queues a command.
     */
    public void setSpinTolerance(String tolerance)
    {
        double toleranceValue = Double.parseDouble(tolerance);
        
        // All nine spinners are created together in the constructor, so checking one stands for
        // all.
        if(transformXSpinner != null){
            ((SpinnerNumberModel)transformXSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)transformYSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)transformZSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)rotationXSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)rotationYSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)rotationZSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)scaleXSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)scaleYSpinner.getModel() ). setStepSize(toleranceValue);
            ((SpinnerNumberModel)scaleZSpinner.getModel()). setStepSize(toleranceValue);
        }
    }

    public Attribute getAttribute()
    {
        return attribute;
    }
    
    /**
     * Suppresses command scheduling from spinner events until unlockState is called, for use
     * around code that sets spinner values.
     */
    public void lockState(){
        lockStateChange = true;
    }
    
    public void unlockState(){
        lockStateChange = false;
    }

    /**
     * An inner, non-static class, so it can read the panel's lockStateChange and call its
     * getValue.
     */
    class SpinnerChangeListener implements ChangeListener
    {
        private Solution solution;
        private OptionObject option;
        private Attribute attribute;

        public SpinnerChangeListener(Solution solution, OptionObject option, Attribute attribute)
        {
            this.solution = solution;
            this.option = option;
            this.attribute = attribute;
        }

        @Override
        public void stateChanged(ChangeEvent event)
        {
            // The flag is checked when the event fires, not when the queued task later runs.
            if(!lockStateChange)
            {
                // The work goes to ICEEventQueue rather than running in the Swing listener; since
                // getValue is called inside doAction, each queued command writes the controls'
                // state at its own run time, not at the time of the event.
                ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
    
                    @Override
                    public void executeTask()
                    {
                        new Command(solution, true) {
                            @Override
                            protected boolean doAction()
                            {
                                String newValue = getValue();
                                // Writes the whole rebuilt string under the attribute's key
                                // through the option.
                                option.setAttributeValueFromEditor(attribute.getKey(), "null_option",  newValue, DataEditorMainFrame.getInstance(), false);
                                
                                // Each returned entity whose IceTypedProvisoryAspect belongs to an
                                // option with this option's id is flagged modified; entities
                                // without that aspect are skipped.
                                for(IceEntity entity: NodeAspectUtilities.getFilteredChildren(solution, new AllFilter(), Integer.MAX_VALUE)) {
                                    IceTypedProvisoryAspect paspect = entity.findAspect(IceTypedProvisoryAspect.class);
                                    if (paspect != null && paspect.getOption().getId().equals(option.getId())) {
                                        IceModificationProvisoryAspect ipa = entity.getAspect(IceModificationProvisoryAspect.class);
                                        ipa.setModified(true);
                                    }
                                }
                                // Solving comes after the attribute write and the flags so it sees
                                // both, and model events fire only after solving.
                                solution.solve();
                                solution.fireModelEvents();
                                // The view refresh is posted to the Swing event thread, since the
                                // command runs from the ICE queue, so it happens after doAction
                                // returns.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        DataEditorMainFrame.getInstance().refreshView();
                            
                                    }
                                });
                                return true;
                            }
                        }.scheduleExecute(CommandModule.getIceConsole());
                    }
                });
            }
        }
        
    }
}
