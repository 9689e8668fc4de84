/*
 * Completes interactive moves in the 2D view: stamp placement, drag moves and rotations. Each
 * gathers the mouse result and any last snap result into MovementAidResult objects, then runs them
 * as a MoveSolutionCommand against the main solution, which is marked modified afterwards. In
 * confirm mode, drags and rotations first show a modal dialog. For a drag, the dialog lets the
 * user edit the X/Y/Z distances and passes the accepted result to a ConfirmDialogContext. For a
 * rotation, it asks for the angle in degrees. Drag and rotate finishes move the shared static cut
 * solution.
 */
package net.dalmedex.icecore.move;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.InputDialog;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;

public class IceCoreMoveSystem {
    /**
     * This one static instance is shared by every IceCoreMoveSystem. Drag and rotate finishes move
     * it, and getCutSolution exposes it.
     */
    private static Solution cutSolution = new Solution("Cut Solution", "Cut Solution",
	    Solution.typeObjectByName("SolutionType"));

    private Solution mainSolution;
    private Render2D render2D;

    public IceCoreMoveSystem(Render2D render2D) {
	this.render2D = render2D;
	// The main solution is read from the renderer once, at construction, and reused for every
	// later command.
	mainSolution = render2D.getSolution();
    }

    public void finishStampableAdd(Solution solution, Point3f point) {
	// The point's coordinates become the translation directly, with zero rotation and no rotation
	// origin, until a snap result adds to them.
	Vector3f translationVector = new Vector3f(point);
	Vector3f rotation = new Vector3f();
	Point3f rotationOrigin = null;

	MovementAidResult mar = new MovementAidResult(translationVector, rotation, rotationOrigin);
	appendFinalSnapAid(mar);

	// Now reset the snap scroll through:
	Render2D.setSnapScrollThrough(0);

	// execute the command With the command system
	executeMoveEntityCommand(mainSolution, solution, mar, false);
    }

    public void finishDragMove() {
	// Dont show the snaps anymore
	IEExpertUtilities.setSolutionSnapHide(render2D.getSolution());

	// Get translation
	MovementAidResult mouseAidResult = getFinalMouseAid();

	// Snap offsets are only folded in while snapping is switched on, so otherwise the raw mouse
	// delta is used.
	if (IceBoxMainPanel.snapState) {
	    // Also add in any snap properties
	    mouseAidResult = appendFinalSnapAid(mouseAidResult);
	}

	// In confirm mode, the command runs only when the dialog's OK path calls the context's
	// executeOk. Otherwise it runs immediately with promptForFs set to true.
	if (IceBoxApp.confirmMode) {
	    ConfirmDialogContextLegacyFor2D context = new ConfirmDialogContextLegacyFor2D(render2D, this, mainSolution,
		    cutSolution);
	    confirmFinalMovementWithDialog(context, mouseAidResult);
	} else {
	    executeMoveEntityCommand(mainSolution, cutSolution, mouseAidResult, true);
	}

	// Reset s.selected list transform
	render2D.resetAllTransforms();
    }

    /**
     * Adds the snap's translation and rotation deltas to mar in place, and replaces mar's rotation
     * origin with the snap's origin. With no snap result, mar is returned unchanged.
     */
    private MovementAidResult appendFinalSnapAid(MovementAidResult mar) {
	MovementAidResult snapResult = render2D.getPseudoMoveSystem().getLastSnapResult();
	// Now store the rotation
	if (snapResult != null) {
	    mar.addTranslation(snapResult.getTranslationDelta());
	    mar.addRotation(snapResult.getRotationDelta());
	    mar.setRotationOrigin(snapResult.getRotationOriginWorldSpace());
	}
	return mar;
    }

    public void finishRotateMove() {

	// This code is executed when the user finishes a rotation
	MovementAidResult manualRotate = getFinalRotationMouseAidResult();
	MovementAidResult lastSnapRotate = getLastSnapResult();

	// The manual result is added before the snap result, and the command receives both in that
	// order. Either one may be missing.
	List<MovementAidResult> finalResults = new ArrayList<MovementAidResult>();

	if (manualRotate != null) {
	    finalResults.add(manualRotate);
	}

	if (lastSnapRotate != null) {
	    finalResults.add(lastSnapRotate);
	}

	// Display a dialog if in confirm mode for a rot degree change
	if (IceBoxApp.confirmMode && manualRotate != null) {
	    Vector3f finalDelta = manualRotate.getRotationDelta();
	    float deg = finalDelta.z;

	    // With nothing selected in confirm mode, the method returns before executing any command
	    // or resetting transforms.
	    if (mainSolution.getSelectedEntities().size() == 0) {
		return;
	    }

	    // The angle is shown in degrees with its sign flipped and rounded to 1/denominator. For
	    // example, z = -0.5 rad with denominator 100 gives 28.6478°, which rounds to 2865 and is
	    // shown as 28.65.
	    String valueString = (double) Math.round(Math.toDegrees(-deg) * MeasurementUtility.getDenominator())
		    / MeasurementUtility.getDenominator() + "";
	    InputDialog dialog = new InputDialog(IceBoxApp.getMainPanel().parentFrame, "Confirm Rotation",
		    "Please enter the number of degrees to rotate by:", valueString, -Float.MAX_VALUE, Float.MAX_VALUE);

	    if (dialog.getUserEntry() != null) {
		// The entry is converted back with the same sign flip, so entering 30 stores z = -0.5236
		// rad. When there is no user entry, the dragged angle is kept.
		float finalValue = -1.0f * (float) Math.toRadians(dialog.getUserInput());
		finalDelta.z = finalValue;
	    }
	}

	executeMoveEntityCommand(mainSolution, cutSolution, finalResults, true);

	render2D.resetAllTransforms();

	// Gather all target points and gc
	BasicSnapController snapController = render2D.getSnapController();
	// The snap controller's snappables and targets are cleared only after the rotation command has
	// run.
	if (snapController != null) {
	    snapController.clearSnappables();
	    snapController.clearTargets();
	}
    }

    private MovementAidResult getFinalRotationMouseAidResult() {

	boolean pseudoRotateStarted = render2D.getPseudoRotateStarted();
	boolean twoStepInProgress = render2D.getPseudoRotateTwoStepInProgress();
	// While a rotation is still in progress, in either the started state or the two-step state,
	// there is no final manual result, so null is returned and only the snap result can apply.
	if (pseudoRotateStarted || twoStepInProgress) {
	    return null;
	}

	float rotationDegree = render2D.getRotation();

	Point3f rotationOrigin;
	// Drag-style rotation pivots on the mouse-press point, and two-step rotation pivots on the
	// point recorded at its first step. The rotation is only about z.
	if (render2D.getPseudoRotateDragMethod()) {
	    rotationOrigin = render2D.getMousePressedWorldPoint();
	} else {
	    rotationOrigin = render2D.getPseudoRotateTwoStepStartPoint();
	}
	return new MovementAidResult(new Vector3f(), new Vector3f(0, 0, rotationDegree), new Point3f(rotationOrigin));
    }

    public MovementAidResult getLastSnapResult() {
	return render2D.getPseudoMoveSystem().getLastSnapResult();
    }

    private static void applyMove(final ConfirmDialogContext context, final Vector3f finalRotation,
	    final Point3f finalRotationOrigin, final IceDialog dialog, final JTextField distXField,
	    final JTextField distYField, final JTextField distZField) {
	// First check units to ensure they can be parsed,
	// then ensure that the values are not invalid.
	double distX = MeasurementUtility.parseUnitToDouble(distXField.getText());
	double distY = MeasurementUtility.parseUnitToDouble(distYField.getText());
	double distZ = MeasurementUtility.parseUnitToDouble(distZField.getText());

	distX = MeasurementUtility.invertUnit(distX);
	distY = MeasurementUtility.invertUnit(distY);
	distZ = MeasurementUtility.invertUnit(distZ);

	// A parsed value equal to Float.MAX_VALUE counts as invalid input. In that case the message is
	// shown and the dialog stays open for correction.
	if (distX != Float.MAX_VALUE && distY != Float.MAX_VALUE && distZ != Float.MAX_VALUE) {
	    // Fresh final copies are needed because distX, distY and distZ are reassigned above, and
	    // the anonymous task can only capture final locals.
	    final double xVal = distX;
	    final double yVal = distY;
	    final double zVal = distZ;
	    // The move is queued on ICEEventQueue rather than run in the button handler, and the
	    // dialog is disposed right away, before the task executes.
	    ICEEventQueue.scheduleEvent(new IceQueueExecutable("Move") {
		public void executeTask() {
		    // The edited distances replace the translation, while the rotation and origin from the
		    // original result are passed through unchanged.
		    MovementAidResult mar = new MovementAidResult(new Vector3f((float) xVal, (float) yVal, (float) zVal),
			    finalRotation, finalRotationOrigin);
		    context.executeOk(mar);
		}
	    });
	    dialog.dispose();
	} else
	    IceOptionPane.showMessageDialog(dialog,
		    "Invalid Value.\nIf this is a decimal value, please precede it with a 0");
    }

    private MovementAidResult getFinalMouseAid() {
	render2D.portalMousePointsForReleasedPseudoMove();
	Point3f endPoint = render2D.updateMousePoint3DHeightForReleasedPseudoMove();

	Point3f mouseReleasedPoint = new Point3f(render2D.getMouseReleasedWorld());
	Vector3f translationDelta = new Vector3f();

	// The translation is the released point minus the pseudo-move end point. For example, released
	// (5,2,0) and end (1,1,0) give (4,1,0).
	translationDelta.set(mouseReleasedPoint.x - endPoint.x, mouseReleasedPoint.y - endPoint.y,
		mouseReleasedPoint.z - endPoint.z);

	return new MovementAidResult(translationDelta, new Vector3f(), null);
    }

    private void executeMoveEntityCommand(Solution mainSolution, Solution solutionToMove, MovementAidResult mar,
	    boolean promptForFs) {
	// Wraps a single result in a list so that both overloads run the same command path.
	ArrayList<MovementAidResult> list = new ArrayList<MovementAidResult>();
	list.add(mar);
	executeMoveEntityCommand(mainSolution, solutionToMove, list, promptForFs);
    }

    private static void executeMoveEntityCommand(Solution mainSolution, Solution selectedSolution,
	    List<MovementAidResult> finalResults, boolean promptForFs) {
	MoveSolutionCommand msc = new MoveSolutionCommand(mainSolution, selectedSolution, finalResults, promptForFs);
	// The file is flagged as modified after this call regardless of how the command turned out.
	msc.scheduleExecuteAndWait(CommandModule.getIceConsole());

	// Mark the iceFile as modified.
	mainSolution.setIceFileModified(true);
    }

    /**
     * Confirms movement of the solution with a dialog box.
     * 
     * @param context
     *            the context that executes or cancels the confirmed movement
     * @param mar
     *            the translation and rotation proposed for the solution
     */
    public static void confirmFinalMovementWithDialog(final ConfirmDialogContext context, MovementAidResult mar) {
	// Only the translation is editable in the dialog. The rotation delta and origin are handed
	// unchanged to the OK button.
	Vector3f snapTranslationDelta = mar.getTranslationDelta();
	Vector3f snapRotate = mar.getRotationDelta();
	Point3f worldSpaceRot = mar.getRotationOriginWorldSpace();

	float distX = snapTranslationDelta.x;
	float distY = snapTranslationDelta.y;
	float distZ = snapTranslationDelta.z;

	// Setup the dialog
	final IceDialog infoD2d = buildDialogForConfirm(context);

	// Create the label.
	JLabel xLabel = new JLabel("X distance: ");
	JLabel yLabel = new JLabel("Y distance: ");
	JLabel zLabel = new JLabel("Z distance: ");

	final JTextField distXField = buildXFieldForConfirm(distX);
	final JTextField distYField = buildYFieldForConfirm(distY);
	final JTextField distZField = buildZFieldForConfirm(distZ);

	// Create an OK button.
	final JButton okButton = buildOKButtonForConfirm(context, snapRotate, worldSpaceRot, infoD2d, distXField,
		distYField, distZField);

	// Create a close (cancel) Button
	final JButton cancelButton = buildCancelButtonForConfirm(infoD2d, context);

	// Key listener for this move window.
	distXField.addKeyListener(new MoveWindowKeyListener(okButton));
	// Pressing Enter in any of the three fields clicks OK, which validates the fields and applies
	// the move.
	distYField.addKeyListener(new MoveWindowKeyListener(okButton));
	distZField.addKeyListener(new MoveWindowKeyListener(okButton));

	// Add to dialog:
	JPanel panel = buildPanelForConfirm(xLabel, yLabel, zLabel, distXField, distYField, distZField);

	JPanel southC = new JPanel();
	southC.add(okButton);
	southC.add(cancelButton);

	infoD2d.add(panel);
	infoD2d.add(southC, BorderLayout.SOUTH);
	// Because the dialog is modal, setVisible blocks here until OK or Cancel disposes it.
	infoD2d.setModal(true);
	infoD2d.setVisible(true);
	infoD2d.repaint();
    }

    /**
     * The X, Y and Z builders are identical apart from the value. Gaining focus selects all text
     * so typing replaces it, and losing focus clears the selection.
     */
    private static JTextField buildXFieldForConfirm(float distX) {
	float defaultX = distX;
	final JTextField distXField = new JTextField();
	distXField.setText(MeasurementUtility.parseUnitToString(defaultX));
	distXField.addFocusListener(new FocusListener() {
	    public void focusLost(FocusEvent e) {
		distXField.select(0, 0);
	    }

	    public void focusGained(FocusEvent e) {
		distXField.selectAll();
	    }
	});
	return distXField;
    }

    private static JTextField buildYFieldForConfirm(float distY) {
	float defaultY = distY;
	final JTextField distYField = new JTextField();
	distYField.setText(MeasurementUtility.parseUnitToString(defaultY));
	distYField.addFocusListener(new FocusListener() {
	    public void focusLost(FocusEvent e) {
		distYField.select(0, 0);
	    }

	    public void focusGained(FocusEvent e) {
		distYField.selectAll();
	    }
	});
	return distYField;
    }

    private static JTextField buildZFieldForConfirm(float distZ) {
	float defaultZ = distZ;
	final JTextField distZField = new JTextField();
	distZField.setText(MeasurementUtility.parseUnitToString(defaultZ));
	distZField.addFocusListener(new FocusListener() {
	    public void focusLost(FocusEvent e) {
		distZField.select(0, 0);
	    }

	    public void focusGained(FocusEvent e) {
		distZField.selectAll();
	    }
	});
	return distZField;
    }

    /**
     * Cancel closes the dialog before letting the context undo or abort the pending move.
     */
    private static JButton buildCancelButtonForConfirm(final IceDialog infoD2d, final ConfirmDialogContext context) {
	JButton cancelButton = new JButton(" Cancel ");
	cancelButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		infoD2d.dispose();
		context.handleCancel();
	    }
	});
	return cancelButton;
    }

    private static JButton buildOKButtonForConfirm(final ConfirmDialogContext context, final Vector3f finalRotation,
	    final Point3f finalRotationOrigin, final IceDialog infoD2d, final JTextField distXField,
	    final JTextField distYField, final JTextField distZField) {
	JButton okButton = new JButton("   OK   ");
	okButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		applyMove(context, finalRotation, finalRotationOrigin, infoD2d, distXField, distYField, distZField);
	    }
	});
	return okButton;
    }

    private static JPanel buildPanelForConfirm(JLabel xLabel, JLabel yLabel, JLabel zLabel, JTextField distXField,
	    JTextField distYField, JTextField distZField) {
	JPanel panel = new JPanel();
	GridBagLayout gbl = new GridBagLayout();
	// Labels sit in column 1 and fields in column 3, with a 5 px spacer column between them, and
	// the 100 px width gives the fields their minimum width.
	int[] w = new int[] { 0, 10, 5, 100, 0 };
	double[] cw = new double[] { 0, 0, 0, 0, 0 };
	int[] h = new int[] { 0, 10, 5, 10, 5, 0, 0 };
	double[] rh = new double[] { 0, 0, 0, 0, 0, 0, 0 };
	gbl.rowWeights = rh;
	gbl.rowHeights = h;
	gbl.columnWeights = cw;
	gbl.columnWidths = w;
	panel.setLayout(gbl);
	GridBagConstraints gbc;
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.fill = GridBagConstraints.BOTH;
	panel.add(xLabel, gbc);
	gbc.gridx = 3;
	panel.add(distXField, gbc);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 3;
	gbc.fill = GridBagConstraints.BOTH;
	panel.add(yLabel, gbc);
	gbc.gridx = 3;
	panel.add(distYField, gbc);
	// h is the same array object assigned to gbl.rowHeights, so this still changes row 5's height
	// to 10 even after the assignment.
	h[5] = 10;
	// The Y row's constraints object is reused here, so fill BOTH carries over to the Z row.
	gbc.gridx = 1;
	gbc.gridy = 5;
	panel.add(zLabel, gbc);
	gbc.gridx = 3;
	panel.add(distZField, gbc);
	return panel;
    }

    private static IceDialog buildDialogForConfirm(final ConfirmDialogContext context) {
	// The key "moveConfirmWindow" identifies this dialog to WindowProperties, and (0,0) is its
	// default location.
	final IceDialog infoD2d = new IceDialog(context.getFrame()) {
	    public String getConfigurableKey() {
		return "moveConfirmWindow";
	    }

	    public void applyDefaultProperties(Window w) {
		setLocation(0, 0);
	    }
	};

	WindowProperties.register(infoD2d);

	int width = 200;
	int height = 160;

	// The size is fixed at 200 by 160 pixels, and resizing is disabled.
	infoD2d.setSize(width, height);
	infoD2d.setTitle("Move");
	infoD2d.setLayout(new BorderLayout());
	infoD2d.setResizable(false);
	return infoD2d;
    }

    public static Solution getCutSolution() {
	return cutSolution;
    }

    private static class MoveWindowKeyListener implements KeyListener {
	JButton okButton = null;

	public MoveWindowKeyListener(JButton okButton) {
	    this.okButton = okButton;
	}

	public void keyTyped(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}

	/**
	 * doClick fires the OK button's action listeners, so Enter follows the same validation path as
	 * a mouse click.
	 */
	public void keyPressed(KeyEvent e) {
	    if (okButton != null) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		    okButton.doClick();
		}
	    }
	}
    }

    /**
     * Receives the outcome of the confirm dialog. executeOk gets the edited result, handleCancel
     * runs on Cancel, and getFrame supplies the dialog's parent.
     */
    public interface ConfirmDialogContext {
	public void executeOk(MovementAidResult mar);

	public void handleCancel();

	public JFrame getFrame();
    }

    /**
     * Bridges the dialog to the 2D renderer. OK runs the outer class's move command with
     * promptForFs set to true, and Cancel is forwarded to the renderer.
     */
    public static class ConfirmDialogContextLegacyFor2D implements ConfirmDialogContext {
	final Render2D render2D;
	final IceCoreMoveSystem moveSystem;
	final Solution mainSolution;
	final Solution solutionToMove;

	public ConfirmDialogContextLegacyFor2D(Render2D render2d, IceCoreMoveSystem moveSystem, Solution mainSolution,
		Solution solutionToMove) {
	    super();
	    render2D = render2d;
	    this.moveSystem = moveSystem;
	    this.mainSolution = mainSolution;
	    this.solutionToMove = solutionToMove;
	}
    
	public void executeOk(MovementAidResult mar) {
	    // execute the command With the command system
	    moveSystem.executeMoveEntityCommand(mainSolution, solutionToMove, mar, true);
	}
    
	public void handleCancel() {
	    render2D.handleCancel();
	}

	public JFrame getFrame() {
	    return render2D.getIce2dPanel().getMainFrame();
	}
    }

}
