/*
 * Provides a single Swing window for viewing and adjusting the 3D viewer's camera. open() creates
 * the one shared instance on the event thread, builds its panels once, and shows it again on later
 * calls. The Set Camera button turns typed eye, target, up and FOV values into a perpendicular
 * frame for ControlView3D. The correction panel chains up to twelve ordered moves and rotations
 * into one matrix for ControlView3D.setCorrectionMatrix, and a third field sends a scaled offset
 * to SceneGraphTransmitter. updateCurrentCameraPositionAndOrientation refreshes the result text
 * and does nothing until open() has created the instance.
 */
package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icescenegraph.cameras.Camera;

/**
 * A simple dialog to set the camera of the 3D viewer
 *
 */
public class CameraDialog extends JFrame {
	
	/**
	 * Sole window, created by the first open() call; the static update method and every error
	 * dialog use it, so it is null until then.
	 */
	private static CameraDialog instance = null;

	/**
	 * Holds the formatted Eye/Target/Up/FOV text; it is assigned in buildUI, so it exists only
	 * after the UI has been built.
	 */
	private JTextArea resultCameraField;
	
	/**
	 * Parallel to localChangeFields, so row i pairs the chosen action with the value typed for it.
	 * Both arrays get 12 entries, which fixes how many correction steps can be chained.
	 */
	private JComboBox [] localChangeComboBoxes;
	private JTextField [] localChangeFields;
	
	/**
	 * Inner content size; buildUI makes the frame 20 pixels larger in each direction.
	 */
	private static int width = 600;
	private static int height = 700;
	/**
	 * Shared by all instances; only the reset button writes them (back to zero), and the getText
	 * methods format them.
	 */
	private static Point3d currentCorrectionOffsets = new Point3d();
	private static Point3d currentCorrectionRotation = new Point3d();
	
	/**
	 * Private, so the only instance comes from open().
	 */
	private CameraDialog() {
		super();
	}
	
	/**
	 * open this dialog (safe to call again if it is already open)
	 */
	public static void open() {
		// Construction and display run on the Swing event thread, so open() may be called from any
		// thread, and repeated calls reuse the built window instead of adding duplicate panels.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(instance==null) {
					instance = new CameraDialog();
					instance.buildUI();
				}
				instance.updateUI();
				instance.setVisible(true);
			}
		});
	}
	
	/**
	 * intended to update the text fields to the current values; currently does nothing
	 */
	private void updateUI() {
		/* TODO: get current 3d viewer camera properties and update them to all fields */
	}

	/**
	 * build the GUI
	 */
	private void buildUI() {
		// Null layouts are used throughout, so every component is placed by setBounds, and each
		// row takes its Y from the row above it.
		setSize(width+20,height+20);
		setTitle("ICE 3D Camera Control");
		JPanel content = new JPanel();
		content.setLayout(null);
		content.setBackground(Color.white);
		content.setBounds(0,0,width,height);
		add(content);
		JPanel panelSetCurrentCamera = new JPanel();
		// The fields are seeded from the camera as it is when the UI is first built; reopening the
		// dialog does not refresh them.
		Camera cam = ControlView3D.getControlView3D().getCamera();
		final double fov = cam.getFieldOfViewHorz();
		final float [] upvec = cam.getUpVector();
		final float[] target = cam.getTarget();
		final float[] eye = cam.getPosition();
		panelSetCurrentCamera.setLayout(null);
		panelSetCurrentCamera.setBackground(Color.white);
		panelSetCurrentCamera.setBorder(BorderFactory.createTitledBorder("Camera Position/Orientation"));
		content.add(panelSetCurrentCamera);
			JLabel eyeLabel = new JLabel("Eye Position:");
			eyeLabel.setBounds(10,20,120,20);
			panelSetCurrentCamera.add(eyeLabel);
			// Each triple is shown in the order x, -z, y; for example, an eye at (1, 2, 3) reads
			// "1.000, -3.000, 2.000".
			final JTextField eyePosField = new JTextField(String.format("%.03f, %.03f, %.03f",eye[0],-eye[2],eye[1]));
			eyePosField.setBounds(eyeLabel.getX()+eyeLabel.getWidth(), eyeLabel.getY(), 150, 20);
			panelSetCurrentCamera.add(eyePosField);
			JButton setCameraButton = new JButton("Set Camera");
			setCameraButton.setBounds(eyePosField.getX()+eyePosField.getWidth(), eyePosField.getY(), 150, 20);
			panelSetCurrentCamera.add(setCameraButton);
			JLabel targetLabel = new JLabel("Target:");
			targetLabel.setBounds(10,eyeLabel.getY()+eyeLabel.getHeight(),120,20);
			panelSetCurrentCamera.add(targetLabel);
			final JTextField targetField = new JTextField(String.format("%.03f, %.03f, %.03f",target[0],-target[2],target[1]));
			targetField.setBounds(targetLabel.getX()+targetLabel.getWidth(), targetLabel.getY(), 150, 20);
			panelSetCurrentCamera.add(targetField);
			JLabel upLabel = new JLabel("UP direction:");
			upLabel.setBounds(10,targetLabel.getY()+targetLabel.getHeight(),120,20);
			panelSetCurrentCamera.add(upLabel);
			final JTextField upField = new JTextField(String.format("%.03f, %.03f, %.03f",upvec[0],-upvec[2],upvec[1]));
			upField.setBounds(upLabel.getX()+upLabel.getWidth(), upLabel.getY(), 150, 20);
			panelSetCurrentCamera.add(upField);
			JLabel fovLabel = new JLabel("FOV Angle");
			fovLabel.setBounds(10,upLabel.getY()+upLabel.getHeight(),120,20);
			panelSetCurrentCamera.add(fovLabel);
			final JTextField fovField = new JTextField(String.format("%.03f",fov));
			fovField.setBounds(fovLabel.getX()+fovLabel.getWidth(), fovLabel.getY(), 150, 20);
			panelSetCurrentCamera.add(fovField);
			// The panel size is taken from the Set Camera button's right edge and the FOV row's
			// bottom, so a new row must become the new bottom reference.
			panelSetCurrentCamera.setBounds(10, 10,
					setCameraButton.getX()+setCameraButton.getWidth()+20,
					fovLabel.getY()+fovLabel.getHeight()+20);
			setCameraButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					boolean valid = false;
					// Each triple must split on commas into exactly three parts; spaces around the
					// numbers are accepted because Double.parseDouble trims whitespace.
					String [] camPosParts = eyePosField.getText().split(",");
					String [] targetParts = targetField.getText().split(",");
					String [] upParts = upField.getText().split(",");
					String fovStr = fovField.getText();
					if(camPosParts.length==3 &&
						targetParts.length==3 &&
						upParts.length==3 && fovStr.length()>0) {
						try {
							Point3d p = new Point3d(Double.parseDouble(camPosParts[0]),Double.parseDouble(camPosParts[1]), Double.parseDouble(camPosParts[2]));
							Point3d t = new Point3d(Double.parseDouble(targetParts[0]),Double.parseDouble(targetParts[1]), Double.parseDouble(targetParts[2]));
							Vector3d u = new Vector3d(Double.parseDouble(upParts[0]),Double.parseDouble(upParts[1]), Double.parseDouble(upParts[2]));
							double fov = Double.parseDouble(fovStr);
							// clamp the field of view to a usable range
							if(fov<5.0) fov = 5.0;
							// For example, 2 becomes 5 and 200 becomes 175.
							if(fov>175.0) fov = 175.0;
							
							// An eye and target within 0.001 on every axis give no view direction,
							// so that input falls through to the error message.
							if(!p.epsilonEquals(t,0.001f)) {
								valid = true;
								Vector3d view = new Vector3d(t);
								view.sub(p);
								view.normalize();
								/* re-orthonomalize u*/
								Vector3d newu = new Vector3d(u);
								Vector3d rv = new Vector3d();
								rv.cross(view,newu);
								rv.normalize();
								newu.cross(rv,view);
								newu.normalize();
								ControlView3D.setNewCameraPosition(p,view,newu,rv,fov);
							}
							
						}
						catch(NumberFormatException nfe) {
							/* leave valid false */
						}
					}
					// Every failed check (wrong part count, empty FOV, unparsable number, eye
					// equal to target) shows one generic message and leaves the camera unchanged.
					if(!valid) IceOptionPane.showMessageDialog(instance, "Bad input in those fields");
				}
			});
   		JPanel panelCameraCorrectionAllTime = new JPanel();
	 		panelCameraCorrectionAllTime.setLayout(null);
			panelCameraCorrectionAllTime.setBackground(Color.white);
			panelCameraCorrectionAllTime.setBorder(BorderFactory.createTitledBorder("Camera Correction All the Time"));
			content.add(panelCameraCorrectionAllTime);
			localChangeComboBoxes = new JComboBox[12];
			localChangeFields = new JTextField[localChangeComboBoxes.length];
			// Rows stack 20 pixels apart from y=20, so row i sits at 20 + 20*i.
			int nextY=20;
			for(int i=0; i<localChangeFields.length; i++) {
				JLabel actionLabel = new JLabel(i==0? "First, " : "Then, ");
				actionLabel.setBounds(10,nextY, 40, 20);
				panelCameraCorrectionAllTime.add(actionLabel);
				// The order matters: indices 1 to 6 are matched by the switch in the Set
				// Correction handler, and index 0 means the row is skipped.
				String[] choices = new String[] {
						"None",
						"Move right(+) or left(-)",
						"Move up(+) or down(-)",
						"Move forward(+) or backward(-)",
						"Rotate about up vector (yaw) left(+) or right(-)",
						"Rotate about right vector (pitch) upward(+) or downward(-)",
						"Rotate about view vector (roll) (+)counter cw or (-)clockwise"};
				localChangeComboBoxes[i] = new JComboBox(choices);
				localChangeComboBoxes[i].setSelectedIndex(0); 
				localChangeComboBoxes[i].setBounds(actionLabel.getX()+actionLabel.getWidth(),actionLabel.getY(),330, 20);
				panelCameraCorrectionAllTime.add(localChangeComboBoxes[i]);
				localChangeFields[i] = new JTextField("0");
				localChangeFields[i].setBounds(localChangeComboBoxes[i].getX()+localChangeComboBoxes[i].getWidth()+10,localChangeComboBoxes[i].getY(),80, 20);
				panelCameraCorrectionAllTime.add(localChangeFields[i]);
				nextY += actionLabel.getHeight();
			}
			JButton setCorrectionBtn = new JButton("Set Correction");
			// Placed beside the first row's value field.
			setCorrectionBtn.setBounds(localChangeFields[0].getX()+localChangeFields[0].getWidth()+20,
					localChangeFields[0].getY(), 100, 20);
			panelCameraCorrectionAllTime.add(setCorrectionBtn);
			setCorrectionBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					boolean valid = false;
					// A bad number in any selected row aborts the whole set, so no partial
					// correction is applied. Rows left at None are not parsed, so their text can
					// be anything.
					double[] changeVals = new double[localChangeFields.length];
					boolean [] isAction = new boolean[localChangeFields.length];
					try {
						for(int i=0; i<changeVals.length; i++) {
							int sel = localChangeComboBoxes[i].getSelectedIndex();
							if(sel>=1 && sel<7) {
								isAction[i] = true;
								changeVals[i] = Double.parseDouble(localChangeFields[i].getText());
							}
							else {
								isAction[i] = false;
							}
						}
						valid = true;
						// Steps are post-multiplied in row order, so the result is A0·A1·…, and
						// each later step acts in the frame left by the earlier ones. For example,
						// "Move right" 2 followed by yaw 90 gives T(2,0,0)·RotY(90°).
						Matrix4d finalResult = new Matrix4d();
						finalResult.setIdentity();
						for(int i=0; i<isAction.length; i++) {
							if(isAction[i]) {
								Matrix4d actionResult = new Matrix4d();
								actionResult.setIdentity();
								switch(localChangeComboBoxes[i].getSelectedIndex()) {
								case 1:
									actionResult.setTranslation(new Vector3d(changeVals[i],0,0));
									break;
								case 2:
									actionResult.setTranslation(new Vector3d(0,changeVals[i],0));
									break;
								case 3:
									// Forward is the negative Z axis, so a positive value
									// translates along -Z.
									actionResult.setTranslation(new Vector3d(0,0,-changeVals[i]));
									break;
								case 4:
									// Values are typed in degrees. rotX, rotY and rotZ overwrite
									// the identity with a pure rotation, and that is enough
									// because each step starts from a fresh matrix.
									actionResult.rotY(Math.toRadians(changeVals[i]));
									break;
								case 5:
									actionResult.rotX(Math.toRadians(changeVals[i]));
									break;
								case 6:
									actionResult.rotZ(Math.toRadians(changeVals[i]));
									break;
								}
								finalResult.mul(actionResult);
							}
						}
						ControlView3D.setCorrectionMatrix(finalResult);
					}
					catch(NumberFormatException nfe) {
						/* leave valid = false */
					}
					if(!valid) IceOptionPane.showMessageDialog(instance, "Bad input in field");
				}
			});
			JButton resetCorrectionBtn = new JButton("Reset Correction");
			resetCorrectionBtn.setBounds(10,
					localChangeFields[localChangeFields.length-1].getY()+localChangeFields[localChangeFields.length-1].getHeight(), 
					120, 20);
			panelCameraCorrectionAllTime.add(resetCorrectionBtn);
			resetCorrectionBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Clears the shared values that the getText methods read, as well as the
					// matrix and every row.
					currentCorrectionRotation.set(0,0,0);
					currentCorrectionOffsets.set(0,0,0);
					Matrix4d mat = new Matrix4d();
					mat.setIdentity();  /* a new matrix is all zeros, so start from identity */
					ControlView3D.setCorrectionMatrix(mat);
					for(int i=0; i<localChangeFields.length; i++) {
						localChangeFields[i].setText("0");
						localChangeComboBoxes[i].setSelectedIndex(0);
					}
				   instance.repaint();
				}
			});
			JPanel resultsPanel = new JPanel();
			resultsPanel.setLayout(null);
			resultsPanel.setBackground(Color.lightGray);
			panelCameraCorrectionAllTime.add(resultsPanel);
				JLabel resultsLabel = new JLabel("Result Camera: (save this to a text file)");
				resultsLabel.setBounds(10, 20, 300, 20);
				resultsPanel.add(resultsLabel);
				// Filled only by updateCurrentCameraPositionAndOrientation; the fixed-width font
				// keeps the "Eye", "Target", "Up" and "FOV" columns aligned.
				resultCameraField = new JTextArea();
				resultCameraField.setFont(new Font("Courier", Font.BOLD, 16));
				resultCameraField.setBounds(10,resultsLabel.getY()+resultsLabel.getHeight(),370,100);
				resultsPanel.add(resultCameraField);
				
				resultsPanel.setBounds(resetCorrectionBtn.getX(),resetCorrectionBtn.getY()+resetCorrectionBtn.getHeight()+20,
						resultCameraField.getX()+resultCameraField.getWidth()+20,
						resultCameraField.getY()+resultCameraField.getHeight()+20);
			// The width reaches past the Set Correction button and the height past the results
			// panel, so this section encloses both.
			panelCameraCorrectionAllTime.setBounds(panelSetCurrentCamera.getX(), panelSetCurrentCamera.getY()+panelSetCurrentCamera.getHeight()+10, 
					setCorrectionBtn.getX()+setCorrectionBtn.getWidth()+20,
					resultsPanel.getY()+resultsPanel.getHeight()+20);
			// Placed directly under the correction section, outside any titled panel.
			JLabel label58 = new JLabel("Hololens camera correction:");
			label58.setBounds(10, panelCameraCorrectionAllTime.getY()+panelCameraCorrectionAllTime.getHeight(), 175, 20);
			content.add(label58);
			final JTextField hololensCameraCorrectionField = new JTextField("0, 0, 0");
			hololensCameraCorrectionField.setBounds(label58.getX()+label58.getWidth(), label58.getY(), 100, 20);
			content.add(hololensCameraCorrectionField);
			JButton hololensSetButton = new JButton("Set Hololens Camera Offset");
			hololensSetButton.setBounds(hololensCameraCorrectionField.getX()+hololensCameraCorrectionField.getWidth()+10,hololensCameraCorrectionField.getY(),
					200, 20);
			content.add(hololensSetButton);
			hololensSetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					boolean valid = false;
					// Expects exactly three comma-separated numbers, the same rule as the camera
					// fields.
					String [] correctionParts = hololensCameraCorrectionField.getText().split(",");
					if(correctionParts.length==3) {
						try {
							double xc = Double.parseDouble(correctionParts[0]);
							double yc = Double.parseDouble(correctionParts[1]);
							double zc = Double.parseDouble(correctionParts[2]);
							valid = true;
							// Each value is scaled by 0.0254 before it is sent; for example, "10,
							// 0, -5" becomes 0.254, 0, -0.127.
							SceneGraphTransmitter.setHololensCameraOffset(xc*0.0254f,yc*0.0254f,zc*0.0254f);
						}
						catch(NumberFormatException nfe) {
							/* leave valid == false */
						}
					}
					if(!valid) IceOptionPane.showMessageDialog(instance, "Bad input in hololens camera field");
				}
			});

	}
	
	/**
	 * get the current text that should go into the z rotation field
	 */
	public String getTextForZRotField() {
		// Three-decimal text of the shared rotation's Z; after a reset it is "0.000".
		return String.format("%.03f", currentCorrectionRotation.z);
	}
	/**
	 * get the current text that should go into the y rotation field
	 */
	public String getTextForYRotField() {
		return String.format("%.03f", currentCorrectionRotation.y);
	}
	/**
	 * get the current text that should go into the x rotation field
	 */
	public String getTextForXRotField() {
		return String.format("%.03f", currentCorrectionRotation.x);
	}
	
	/**
	 * get the current text that should go into the correction field
	 */
	public String getTextForCorrectionField() {
		// Uses the same comma-separated, three-decimal format as the camera fields.
		return String.format("%.03f, %.03f, %.03f", currentCorrectionOffsets.x, currentCorrectionOffsets.y, currentCorrectionOffsets.z);
	}
	
	/**
	 * set from xith3d current cam
	 */
	public static void updateCurrentCameraPositionAndOrientation(Matrix4f cam, double fov) {
		// Calls made before open() has created the dialog are dropped, and nothing is kept for
		// later.
		if(instance==null) return;
		final double fovf = fov;
		final Matrix4f fcam = cam;
		// The text area is changed only on the event thread; the parameters are copied into final
		// locals so that the Runnable can read them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// World-space camera = inverse view transform × given matrix. Its translation
				// column gives the eye, column 1 the up vector, and column 2 the axis opposite the
				// look direction.
				Matrix4d invcamXith = new Matrix4d();
				invcamXith.setIdentity();
				invcamXith.mul(Xith3DViewTransform.getInverseViewMatrix4d());
				invcamXith.mul(new Matrix4d(fcam)); 
				Point3d eye = new Point3d(invcamXith.m03, invcamXith.m13, invcamXith.m23);
				Point3d target = new Point3d(eye);
				Vector3d view = new Vector3d(invcamXith.m02,invcamXith.m12,invcamXith.m22); /* look dir is -Z*/
				// Scaling by -100 places the target 100 units ahead; for example, eye (0,0,0) with
				// column (0,0,1) gives target (0,0,-100).
				view.scale(-100.0);
				target.add(view);
				Vector3d up = new Vector3d(invcamXith.m01, invcamXith.m11, invcamXith.m21);
				String buf = String.format("Eye    = %.03f, %.03f, %.03f\nTarget = %.03f, %.03f, %.03f\nUp     = %.03f, %.03f, %.03f\nFOV    = %.03f\n",
						eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z, fovf);
				// The text is replaced only when it differs, so repeated identical updates leave
				// the area untouched.
				if(!buf.equals(instance.resultCameraField.getText())) instance.resultCameraField.setText(buf);
			}
		});
		
	}

}
