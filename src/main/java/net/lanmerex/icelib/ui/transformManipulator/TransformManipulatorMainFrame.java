/*
 * Builds and runs a single shared Swing window for editing the translation, rotation and scale of
 * a selection, keeping all transform state in a TransformManipulatorController. getInstance
 * creates the frame once. On every call it then resets the window settings, registers the
 * controller's selection listener again and rebuilds the whole content pane through reset. Each
 * rebuild creates six stacked panels from the controller's current values, so the widget fields
 * always point at the latest widgets. One actionPerformed handles every widget: it picks a branch
 * by event source, pushes the edit into the controller and resets the position and rotation
 * controls. Closing the window removes the selection listener, and the next getInstance call adds
 * it back.
 */
package net.lanmerex.icelib.ui.transformManipulator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.IceOptionPane;

/**
 * The frame is its own ActionListener and WindowListener: every widget it builds registers this
 * instance, and getInstance registers it for its own window events.
 */
public class TransformManipulatorMainFrame extends JFrame implements ActionListener, WindowListener {
    /**
     * Set once by getInstance and never replaced, so the Solution passed on later calls is
     * ignored; the parent passed on later calls is used only to position the window.
     */
    private static TransformManipulatorMainFrame tmFrame;
    private Component parent;
    /**
     * Holds the transform state. Panels read their initial values from it when built, and
     * actionPerformed writes edits back into it.
     */
    private TransformManipulatorController controller;

    /**
     * Both controls are created once in the constructor and survive every rebuild; reset and
     * actionPerformed only call reset on them.
     */
    private TransformManipulatorPositionControl positionControl;
    private TransformManipulatorRotationControl rotationControl;

    /**
     * These three combo boxes and the nine text fields below are recreated by setupInputFields on
     * every reset, so they must not be cached elsewhere across a rebuild.
     */
    private JComboBox namedPointCB;
    private JComboBox namedRotationCB;
    private JComboBox namedScaleCB;

    private JTextField xTransField;
    private JTextField yTransField;
    private JTextField zTransField;

    private JTextField xRotField;
    private JTextField yRotField;
    private JTextField zRotField;

    private JTextField xScaleField;
    private JTextField yScaleField;
    private JTextField zScaleField;

    /**
     * The three mode toggles share no ButtonGroup; actionPerformed keeps exactly one selected by
     * setting all three by hand.
     */
    private JToggleButton ASEButton;
    private JToggleButton SVGButton;
    private JToggleButton CADButton;

    private JToggleButton xAxisButton;
    private JToggleButton yAxisButton;
    private JToggleButton zAxisButton;

    /**
     * One radio button per corner. Each button's action command holds the Corner constant's name,
     * which actionPerformed parses back with valueOf.
     */
    private JRadioButton fluRB;
    private JRadioButton fruRB;
    private JRadioButton rruRB;
    private JRadioButton rluRB;
    private JRadioButton fllRB;
    private JRadioButton frlRB;
    private JRadioButton rrlRB;
    private JRadioButton rllRB;

    private JButton autoTranslateVerticesButton;
    private JButton autoTranslateExtentsButton;
    private JButton saveButton;
    private JButton saveToSOButton;
    private JButton showLogButton;

    /**
     * The controller is built first and given this frame, because both controls take the
     * controller in their constructors. Only getInstance calls this constructor.
     */
    private TransformManipulatorMainFrame(Component parent, Solution solution) {
        this.parent = parent;
        controller = new TransformManipulatorController(this, solution);
        positionControl = new TransformManipulatorPositionControl(controller);
        rotationControl = new TransformManipulatorRotationControl(controller);
    }

    /**
     * Creates the frame on the first call, then on every call restores size, title and state,
     * re-centres on the given parent, re-attaches the controller's selection listener and rebuilds
     * the content from current controller state.
     */
    public static TransformManipulatorMainFrame getInstance(Component parent, Solution sln) {
        if (tmFrame == null) {
            tmFrame = new TransformManipulatorMainFrame(parent, sln);
            // Registering the frame for its own window events lets windowClosing detach the
            // controller's selection listener.
            tmFrame.addWindowListener(tmFrame);
        }
        // Runs on every call, not only the first, so a reused frame that was minimised or resized
        // comes back at 400 by 500 in normal state.
        initializeFrame();
        tmFrame.setLocationRelativeTo(parent);
        // Pairs with removeSelectionListener in windowClosing, so the controller tracks selection
        // changes only while the window is open.
        tmFrame.getController().addSelectionListener();
        tmFrame.reset();
        return tmFrame;
    }

    /**
     * Works on the static instance, so it may only run after getInstance has assigned tmFrame.
     */
    private static void initializeFrame() {
        tmFrame.setSize(400, 500);
        tmFrame.setTitle("ICE Asset Transform Manipulator");
        tmFrame.setExtendedState(Frame.NORMAL);
        // Keeps the manipulator above other windows while the user selects assets elsewhere.
        tmFrame.setAlwaysOnTop(true);
    }

    /**
     * Resets the two controls, then throws away every widget and rebuilds them from controller
     * state. validate and repaint are needed because components change after the frame may already
     * be showing; without them the old layout would stay on screen.
     */
    public void reset() {
        positionControl.reset();
        rotationControl.reset();
        getContentPane().removeAll();
        setupContentPane();
        validate();
        repaint();
    }

    /**
     * Stacks six panels in column 0, rows 0 to 5. One GridBagConstraints is reused, so each row
     * inherits the earlier settings unless they are changed. Only the interactive row (row 1) gets
     * weighty 1.0, so it takes all extra height when the window grows. setLayout on a JFrame
     * passes through to the content pane, and each rebuild installs a new GridBagLayout.
     */
    private void setupContentPane() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel buttonPanel = setupModeButtons();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        this.getContentPane().add(buttonPanel, gbc);
        JPanel interactivePanel = setupInteractiveControls();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        getContentPane().add(interactivePanel, gbc);
        JPanel axisButtonsPanel = setupAxisButtons();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 2;
        gbc.weighty = 0;
        gbc.ipady = 0;
        getContentPane().add(axisButtonsPanel, gbc);
        // Rows 3 to 5 keep fill HORIZONTAL and weighty 0 from row 2, so they stay at their
        // preferred height.
        JPanel tfPanel = setupInputFields();
        gbc.gridy = 3;
        getContentPane().add(tfPanel, gbc);
        JPanel autoTranslatePanel = setupAutoTranslatePanel();
        gbc.gridy = 4;
        getContentPane().add(autoTranslatePanel, gbc);
        JPanel commandPanel = setupCommandButtons();
        gbc.gridy = 5;
        getContentPane().add(commandPanel, gbc);
    }

    /**
     * Each toggle starts selected according to the controller's current mode. ipady 10 makes the
     * buttons at least 10 pixels taller than their minimum height.
     */
    private JPanel setupModeButtons() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        ASEButton = new JToggleButton("ASE", controller.inASEMode());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.weightx = 0.5;
        gbc.ipady = 10;
        gbc.gridx = 0;
        gbc.gridy = 0;
        ASEButton.addActionListener(this);
        panel.add(ASEButton, gbc);
        SVGButton = new JToggleButton("SVG", controller.inSVGMode());
        gbc.gridx = 1;
        SVGButton.addActionListener(this);
        panel.add(SVGButton, gbc);
        CADButton = new JToggleButton("CAD", controller.inCADMode());
        gbc.gridx = 2;
        CADButton.addActionListener(this);
        panel.add(CADButton, gbc);
        return panel;
    }

    /**
     * The position and rotation controls sit side by side with equal weightx, so they split the
     * width evenly. When the controller reports the current transform as not editable, both are
     * disabled and shown on a light gray background instead of white.
     */
    private JPanel setupInteractiveControls() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        boolean enabled = controller.isEnabledForCurrentTransform();
        Color background = Color.WHITE;
        if(!enabled) {
            background = Color.LIGHT_GRAY;
        }
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        positionControl.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        positionControl.setBackground(background);
        positionControl.setEnabled(enabled);
        panel.add(positionControl, gbc);
        gbc.gridx = 1;
        rotationControl.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        rotationControl.setBackground(background);
        rotationControl.setEnabled(enabled);
        panel.add(rotationControl, gbc);
        return panel;
    }

    /**
     * Builds the three rotation-axis toggles, with the one matching the controller's current axis
     * preselected.
     */
    private JPanel setupAxisButtons() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        TransformManipulatorController.Axis currentAxis = controller.getCurrentAxis();
        xAxisButton = new JToggleButton("X", currentAxis== TransformManipulatorController.Axis.X);
        xAxisButton.setToolTipText("Rotate around X Axis");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.gridx = 0;
        gbc.gridy = 0;
        xAxisButton.addActionListener(this);
        panel.add(xAxisButton, gbc);
        yAxisButton = new JToggleButton("Y", currentAxis== TransformManipulatorController.Axis.Y);
        yAxisButton.setToolTipText("Rotate around Y Axis");
        gbc.gridx = 1;
        yAxisButton.addActionListener(this);
        panel.add(yAxisButton, gbc);
        zAxisButton = new JToggleButton("Z", currentAxis== TransformManipulatorController.Axis.Z);
        zAxisButton.setToolTipText("Rotate around Z Axis");
        gbc.gridx = 2;
        zAxisButton.addActionListener(this);
        panel.add(zAxisButton, gbc);
        return panel;
    }

    /**
     * Builds the row of Save, Save to Super Option and SQL Log buttons, all handled by
     * actionPerformed.
     */
    private JPanel setupCommandButtons() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        saveButton = new JButton("Save");
        saveButton.setToolTipText("Save the current values to the query log");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.gridx = 0;
        gbc.gridy = 0;
        saveButton.addActionListener(this);
        panel.add(saveButton, gbc);
        saveToSOButton = new JButton("Save to Super Option");
        saveToSOButton.setToolTipText("Not Yet Implemented");
        gbc.gridx = 1;
        saveToSOButton.addActionListener(this);
        panel.add(saveToSOButton, gbc);
        showLogButton = new JButton("SQL Log");
        showLogButton.setToolTipText("Show SQL Log");
        gbc.gridx = 2;
        showLogButton.addActionListener(this);
        panel.add(showLogButton, gbc);
        return panel;
    }

    /**
     * Lays out a 3 by 4 grid: columns for translation, rotation and scale, and rows holding a
     * named-preset combo box followed by the x, y and z fields. All twelve widgets are disabled
     * together when the current transform is not editable.
     */
    private JPanel setupInputFields() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        boolean enabled = controller.isEnabledForCurrentTransform();

        namedPointCB = new JComboBox(controller.getNamedPoints());
        // The selection is set before the listener is added, because JComboBox fires an
        // ActionEvent on setSelectedItem, and building the panel must not trigger actionPerformed.
        namedPointCB.setSelectedItem(controller.getCurrentNamedPoint());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.gridx = 0;
        gbc.gridy = 0;
        namedPointCB.setEnabled(enabled);
        namedPointCB.addActionListener(this);
        panel.add(namedPointCB, gbc);
        // The controller must return at least three strings, in x, y, z order; a shorter array
        // throws ArrayIndexOutOfBoundsException here.
        String[] location = controller.getCurrentTranslation();
        xTransField = new JTextField(location[0]);
        gbc.gridy = 1;
        xTransField.setEnabled(enabled);
        xTransField.addActionListener(this);
        panel.add(xTransField, gbc);
        yTransField = new JTextField(location[1]);
        gbc.gridy = 2;
        yTransField.setEnabled(enabled);
        yTransField.addActionListener(this);
        panel.add(yTransField, gbc);
        zTransField = new JTextField(location[2]);
        gbc.gridy = 3;
        zTransField.setEnabled(enabled);
        zTransField.addActionListener(this);
        panel.add(zTransField, gbc);
        // Same pattern as the named-point column, moved to column 1 with rows restarting at 0.
        namedRotationCB = new JComboBox(controller.getNamedRotations());
        namedRotationCB.setSelectedItem(controller.getCurrentNamedRotation());
        gbc.gridx = 1;
        gbc.gridy = 0;
        namedRotationCB.setEnabled(enabled);
        namedRotationCB.addActionListener(this);
        panel.add(namedRotationCB, gbc);
        String[] rotation = controller.getCurrentRotation();
        xRotField = new JTextField(rotation[0]);
        gbc.gridy = 1;
        xRotField.setEnabled(enabled);
        xRotField.addActionListener(this);
        panel.add(xRotField, gbc);
        yRotField = new JTextField(rotation[1]);
        gbc.gridy = 2;
        yRotField.setEnabled(enabled);
        yRotField.addActionListener(this);
        panel.add(yRotField, gbc);
        zRotField = new JTextField(rotation[2]);
        gbc.gridy = 3;
        zRotField.setEnabled(enabled);
        zRotField.addActionListener(this);
        panel.add(zRotField, gbc);
        // Scale column, column 2, built the same way as translation and rotation.
        namedScaleCB = new JComboBox(controller.getNamedScales());
        namedScaleCB.setSelectedItem(controller.getCurrentNamedScale());
        gbc.gridx = 2;
        gbc.gridy = 0;
        namedScaleCB.setEnabled(enabled);
        namedScaleCB.addActionListener(this);
        panel.add(namedScaleCB, gbc);
        String[] scale = controller.getCurrentScale();
        xScaleField = new JTextField(scale[0]);
        gbc.gridy = 1;
        xScaleField.setEnabled(enabled);
        xScaleField.addActionListener(this);
        panel.add(xScaleField, gbc);
        yScaleField = new JTextField(scale[1]);
        gbc.gridy = 2;
        yScaleField.setEnabled(enabled);
        yScaleField.addActionListener(this);
        panel.add(yScaleField, gbc);
        zScaleField = new JTextField(scale[2]);
        gbc.gridy = 3;
        zScaleField.setEnabled(enabled);
        zScaleField.addActionListener(this);
        panel.add(zScaleField, gbc);
        return panel;
    }

    /**
     * The eight corners sit in a 2 by 4 grid: column 0 is left and column 1 is right; rows 0 to 3
     * are front upper, rear upper, front lower and rear lower. The ButtonGroup keeps only one
     * corner selected. Row 4 holds the two auto-translate buttons.
     */
    private JPanel setupAutoTranslatePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        ButtonGroup buttonGroup = new ButtonGroup();
        TransformManipulatorController.Corner currentCorner = controller.getCurrentCorner();
        fluRB = new JRadioButton("Front Left Upper");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        fluRB.addActionListener(this);
        // actionPerformed turns this string back into a Corner with valueOf, so it must equal the
        // constant's name.
        fluRB.setActionCommand(TransformManipulatorController.Corner.FLU.toString());
        // setSelected on a radio button does not fire an ActionEvent, so preselecting after the
        // listener is attached does not call actionPerformed.
        fluRB.setSelected(currentCorner== TransformManipulatorController.Corner.FLU);
        buttonGroup.add(fluRB);
        panel.add(fluRB, gbc);
        fruRB = new JRadioButton("Front Right Upper");
        gbc.gridx = 1;
        gbc.gridy = 0;
        fruRB.addActionListener(this);
        fruRB.setActionCommand(TransformManipulatorController.Corner.FRU.toString());
        fruRB.setSelected(currentCorner== TransformManipulatorController.Corner.FRU);
        buttonGroup.add(fruRB);
        panel.add(fruRB, gbc);
        rruRB = new JRadioButton("Rear Right Upper");
        gbc.gridx = 1;
        gbc.gridy = 1;
        rruRB.addActionListener(this);
        rruRB.setActionCommand(TransformManipulatorController.Corner.RRU.toString());
        rruRB.setSelected(currentCorner== TransformManipulatorController.Corner.RRU);
        buttonGroup.add(rruRB);
        panel.add(rruRB, gbc);
        rluRB = new JRadioButton("Rear Left Upper");
        gbc.gridx = 0;
        gbc.gridy = 1;
        rluRB.addActionListener(this);
        rluRB.setActionCommand(TransformManipulatorController.Corner.RLU.toString());
        rluRB.setSelected(currentCorner== TransformManipulatorController.Corner.RLU);
        buttonGroup.add(rluRB);
        panel.add(rluRB, gbc);
        fllRB = new JRadioButton("Front Left Lower");
        gbc.gridx = 0;
        gbc.gridy = 2;
        fllRB.addActionListener(this);
        fllRB.setActionCommand(TransformManipulatorController.Corner.FLL.toString());
        fllRB.setSelected(currentCorner== TransformManipulatorController.Corner.FLL);
        buttonGroup.add(fllRB);
        panel.add(fllRB, gbc);
        frlRB = new JRadioButton("Front Right Lower");
        gbc.gridx = 1;
        gbc.gridy = 2;
        frlRB.addActionListener(this);
        frlRB.setActionCommand(TransformManipulatorController.Corner.FRL.toString());
        frlRB.setSelected(currentCorner== TransformManipulatorController.Corner.FRL);
        buttonGroup.add(frlRB);
        panel.add(frlRB, gbc);
        rrlRB = new JRadioButton("Rear Right Lower");
        gbc.gridx = 1;
        gbc.gridy = 3;
        rrlRB.addActionListener(this);
        rrlRB.setActionCommand(TransformManipulatorController.Corner.RRL.toString());
        rrlRB.setSelected(currentCorner== TransformManipulatorController.Corner.RRL);
        buttonGroup.add(rrlRB);
        panel.add(rrlRB, gbc);
        rllRB = new JRadioButton("Rear Left Lower");
        gbc.gridx = 0;
        gbc.gridy = 3;
        rllRB.addActionListener(this);
        rllRB.setActionCommand(TransformManipulatorController.Corner.RLL.toString());
        rllRB.setSelected(currentCorner== TransformManipulatorController.Corner.RLL);
        buttonGroup.add(rllRB);
        panel.add(rllRB, gbc);
        // gridx is still 0 from the last radio button, so this button lands under the left column.
        autoTranslateVerticesButton = new JButton("Auto Translate by Vertices");
        gbc.gridy = 4;
        // Vertex-based auto translation is offered in ASE and SVG modes but not CAD. Extent-based
        // translation is offered only in ASE mode. Both also need an editable transform. The
        // enabled states are worked out only here, so they update only on the next reset.
        autoTranslateVerticesButton.setEnabled(controller.isEnabledForCurrentTransform() && !controller.inCADMode());
        autoTranslateVerticesButton.addActionListener(this);
        panel.add(autoTranslateVerticesButton, gbc);
        autoTranslateExtentsButton = new JButton("Auto Translate by Extents");
        gbc.gridx = 1;
        autoTranslateExtentsButton.setEnabled(controller.isEnabledForCurrentTransform() && controller.inASEMode());
        autoTranslateExtentsButton.addActionListener(this);
        panel.add(autoTranslateExtentsButton, gbc);
        return panel;
    }

    /**
     * Writes three values, in x, y, z order, into the translation fields; values needs at least
     * three entries. setText does not fire an ActionEvent, so this does not feed back into
     * actionPerformed.
     */
    public void setTranslationFieldValues(String[] values) {
        xTransField.setText(values[0]);
        yTransField.setText(values[1]);
        zTransField.setText(values[2]);
    }

    /**
     * Rotation counterpart of setTranslationFieldValues, with the same three-entry rule. The scale
     * fields have no such setter and change only on a rebuild.
     */
    public void setRotationFieldValues(String[] values) {
        xRotField.setText(values[0]);
        yRotField.setText(values[1]);
        zRotField.setText(values[2]);
    }

    /**
     * Private accessor used by the static getInstance to reach the instance's controller.
     */
    private TransformManipulatorController getController() {
        return controller;
    }

    /*EVENT HANDLING*/
    public void actionPerformed(ActionEvent e) {
        // Pressing Enter in any one of the nine fields sends all nine values, not just the edited
        // one, so the controller always gets a full, consistent set before apply.
        if(e.getSource()==xTransField || e.getSource()==yTransField || e.getSource()==zTransField ||
                e.getSource()==xRotField || e.getSource()==yRotField || e.getSource()==zRotField ||
                e.getSource()==xScaleField || e.getSource()==yScaleField || e.getSource()==zScaleField) {
            // If any setter or apply throws NumberFormatException, the remaining steps are
            // skipped: groups already sent stay set in the controller, apply does not run, and the
            // user gets a warning instead.
            try {
                String[] trans = new String[3];
                trans[0] = xTransField.getText();
                trans[1] = yTransField.getText();
                trans[2] = zTransField.getText();
                controller.setCurrentTranslation(trans);
                String[] rot = new String[3];
                rot[0] = xRotField.getText();
                rot[1] = yRotField.getText();
                rot[2] = zRotField.getText();
                controller.setCurrentRotation(rot);
                String[] sca = new String[3];
                sca[0] = xScaleField.getText();
                sca[1] = yScaleField.getText();
                sca[2] = zScaleField.getText();
                controller.setCurrentScale(sca);
                controller.apply();
            }catch(NumberFormatException nfe) {
                IceOptionPane.showMessageDialog(this,"The input takes real numbers only.","Number Error",JOptionPane.WARNING_MESSAGE);
            }
            // Both controls are reset whether or not the input parsed, so they redraw from
            // whatever state the controller now holds.
            positionControl.reset();
            rotationControl.reset();
        }else if(e.getSource()==namedPointCB || e.getSource()==namedRotationCB || e.getSource()==namedScaleCB) {
            controller.setCurrentNamedPoint((String)namedPointCB.getSelectedItem());
            controller.setCurrentNamedRotation((String)namedRotationCB.getSelectedItem());
            controller.setCurrentNamedScale((String)namedScaleCB.getSelectedItem());
            controller.apply();
            positionControl.reset();
        }else if(e.getSource()== fluRB || e.getSource()==fruRB || e.getSource()==rruRB || e.getSource()==rluRB ||
                e.getSource()==fllRB || e.getSource()==frlRB || e.getSource()==rrlRB || e.getSource()==rllRB){
            // Only records the chosen corner; nothing is applied until an auto-translate button is
            // pressed.
            controller.setCurrentCorner(TransformManipulatorController.Corner.valueOf(e.getActionCommand()));
        }else if(e.getSource()==autoTranslateVerticesButton){
            // false selects translation by vertices and true (below) by extents. The translation
            // fields are then refreshed through the controller, and the position control is reset
            // to match.
            controller.autoTranslate(false);
            controller.updateTranslationFields();
            positionControl.reset();
        }else if(e.getSource()==autoTranslateExtentsButton) {
            controller.autoTranslate(true);
            controller.updateTranslationFields();
            positionControl.reset();
        }else if(e.getSource()==ASEButton) {
            // Selection is forced by hand because a JToggleButton clicked while selected would
            // otherwise deselect itself, leaving no mode shown. A mode change does not rebuild, so
            // the auto-translate buttons keep the enabled state from the last reset.
            controller.setCurrentTransformMode(TransformManipulatorController.TransformMode.ASE);
            ASEButton.setSelected(true);
            SVGButton.setSelected(false);
            CADButton.setSelected(false);
        }else if(e.getSource()==SVGButton) {
            controller.setCurrentTransformMode(TransformManipulatorController.TransformMode.SVG);
            ASEButton.setSelected(false);
            SVGButton.setSelected(true);
            CADButton.setSelected(false);
        }else if(e.getSource()==CADButton) {
            controller.setCurrentTransformMode(TransformManipulatorController.TransformMode.CAD);
            ASEButton.setSelected(false);
            SVGButton.setSelected(false);
            CADButton.setSelected(true);
        }else if(e.getSource()==xAxisButton) {
            // The rotation control is reset after an axis change because what it shows depends on
            // the current axis.
            controller.setCurrentAxis(TransformManipulatorController.Axis.X);
            xAxisButton.setSelected(true);
            yAxisButton.setSelected(false);
            zAxisButton.setSelected(false);
            rotationControl.reset();
        }else if(e.getSource()==yAxisButton) {
            controller.setCurrentAxis(TransformManipulatorController.Axis.Y);
            xAxisButton.setSelected(false);
            yAxisButton.setSelected(true);
            zAxisButton.setSelected(false);
            rotationControl.reset();
        }else if(e.getSource()==zAxisButton) {
            controller.setCurrentAxis(TransformManipulatorController.Axis.Z);
            xAxisButton.setSelected(false);
            yAxisButton.setSelected(false);
            zAxisButton.setSelected(true);
            rotationControl.reset();
        }else if(e.getSource()==saveButton) {
            // Per the button's tooltip, this writes the current values to the query log.
            controller.saveAndLogValues();
        }else if(e.getSource()==saveToSOButton) {
            // A false result means not every value fit the super option, and the message tells the
            // user the values were saved to individual options instead.
            if(!controller.attemptToSaveToSuperOption()) {
                IceOptionPane.showMessageDialog(this,"Couldn't save all values to super option.  Saved to individual options instead.");
            }
        }else if(e.getSource()==showLogButton) {
            // Opens the shared QueryLogger console, the same one used elsewhere in the data
            // editor.
            QueryLogger.getInstance().showMasterConsole();
        }
    }

    /*WINDOWLISTENER*/
    public void windowActivated(WindowEvent e) { }
    /**
     * The other window callbacks are empty; only windowClosing has work to do.
     */
    public void windowClosed(WindowEvent e) { }
    /**
     * JFrame's default close operation hides the window without disposing it, so the same frame is
     * reused by getInstance. The selection listener is dropped here and added again there.
     */
    public void windowClosing(WindowEvent e) {
        controller.removeSelectionListener();
    }
    public void windowDeactivated(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }

}
