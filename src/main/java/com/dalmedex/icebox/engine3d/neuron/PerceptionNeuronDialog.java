/*
 * Provides one shared Swing window for a Perception Neuron link. It shows connection status, lets
 * the user connect or disconnect, and picks which avatar drives the camera and which one is
 * calibrated. It also shows live hip, pivot and head readings plus gesture indicators. open()
 * builds the window once and starts a daemon thread that polls the native status every 1.5 s,
 * while other code pushes readings and gesture flags in through static methods that act on the
 * shared instance. Calibration parses a typed reference point and captures the chosen avatar's hip
 * pose into static maps. It then schedules a command that derives a pivot, offset and heading and
 * re-solves the current solution.
 */
package com.dalmedex.icebox.engine3d.neuron;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.UnigineLibrary;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;

/**
 * The constructor is private and open() is the only place that creates an instance, so the static
 * helpers below reach the window through the static instance field.
 */
public class PerceptionNeuronDialog extends JFrame {

	private JLabel statusLabel;
	/**
	 * Created at most once per JVM by launchStatusThread and never reset, so reopening the window
	 * reuses the same poller.
	 */
	private static Thread statusThread = null;
	/**
	 * Null until open() first runs. The gesture setters and label updaters skip their work while
	 * it is null, but addViewpointChoice, removeViewpointChoice and executeResetCalibration
	 * dereference it directly and so require open() to have run.
	 */
	private static PerceptionNeuronDialog instance = null;
	private JComboBox cameraViewPointComboBox;
	private JComboBox calibrateAvatarComboBox;
	/**
	 * The avatar whose calibration the dialog edits and whose readings updateNodePositionsLabels
	 * shows. Set by the calibrate combo box, and null when the chosen index matches no entity.
	 */
	protected PerceptionNeuronEntity calibratingNeuron = null;
	private JLabel currentHipLocation;
	private JLabel currentHeadLocation;
	/**
	 * Index 0 holds location A and index 1 holds location B, each as "x,y,z" text that
	 * executeStep2 parses.
	 */
	private JTextField[] calLocFields;
	/**
	 * Coloured indicators switched on and off by the static set...GestureStatus methods.
	 */
	private GestureRecognizer gArm;
	private GestureRecognizer gFingerIndex;
	private GestureRecognizer gFingerMiddle;
	private GestureRecognizer gFingerPinky;
	private GestureRecognizer gWall;
	private GestureRecognizer gClick;
	private JLabel currentPivotLocation;
	private JLabel currentPivotRotation;
	private JLabel currentPivotOffset;
	private JLabel currentHipRotation;
	private JLabel currentHipDifference;
	private JLabel calLocStatusLabel;
	
	private static final Point3d DEFAULT_CALIB_LOC_A = new Point3d(192, 108, 0);
	/**
	 * Example: (192, 108, 0) becomes "192.00000,108.00000,0.00000", the text placed in the first
	 * calibration field.
	 */
	private static final String DEFAULT_CALIB_LOC_A_STR = "" + pointToString(DEFAULT_CALIB_LOC_A);
	private static final String DEFAULT_CALIB_LOC_B_STR = "142.3125,0,0";
	/**
	 * Indexed by calibration location, so it needs at least as many entries as calLocFields has.
	 */
	private static final String[] DEFAULT_CALIB_LOC_STR = new String[] {DEFAULT_CALIB_LOC_A_STR, DEFAULT_CALIB_LOC_B_STR};
	

	/**
	 * Written by the two check boxes in buildUI, and each box starts from the current value.
	 */
	public static boolean showNeuronAxes = false;
	public static boolean showHandPointer = false;
	
	/**
	 * Written only by the status thread and read on the event thread by updateStatusLabel.
	 */
	private static SocketStatus status = SocketStatus.Unknown;
	public static final String DEGREES = "°";

	
	/**
	 * The order of the constants matters because the status thread maps the native integer to a
	 * constant by ordinal: 0 is CS_Running, 1 CS_Starting, 2 CS_OffWork and 3 Unknown. Reordering
	 * would change what each native code means.
	 */
	public static enum SocketStatus
	{
		CS_Running, /**< Program is running and receive data. */
		CS_Starting, /**< Program is trying to start up and connect. */
		CS_OffWork, /**< Program is not working because of disconnection. */
		Unknown
	}	
	
	private PerceptionNeuronDialog() {
		;
	}
	
	private static String pointToString(Point3d point3d) {
		// Locale.ROOT keeps the decimal separator a dot in every locale; a comma separator would
		// break the split on commas in executeStep2.
		return String.format(Locale.ROOT, "%.05f,%.05f,%.05f", point3d.x, point3d.y, point3d.z);
	}

	
	/**
	 * Can be called repeatedly. Libraries are loaded and launchStatusThread is called on every
	 * call, but the thread starts only once and the UI is built only on the first call. Later
	 * calls just show the existing window again.
	 */
	public static void open() {
		SceneGraphTransmitter.loadLibraries();
		// The thread starts before the instance exists, so its first poll may find instance null
		// and skip the label. In that case the label fills in on the next poll 1.5 s later.
		launchStatusThread();
		if (instance == null) {
			instance = new PerceptionNeuronDialog();
			instance.buildUI();
		}
		instance.updateUI();
		instance.setVisible(true);
	}

	private static void launchStatusThread() {
		if(statusThread == null) {
			// Polls the native status every 1500 ms until interrupted; as a daemon it does not
			// keep the JVM alive.
			statusThread = new Thread("Perception Neuron Status") {
				public void run() {
					SocketStatus[] s = SocketStatus.values();
					while(true) {
						// Any native value outside 0..3 becomes Unknown.
						int statusAsInt = UnigineLibrary.getNeuronStatus();
						if(statusAsInt >= 0 && statusAsInt < s.length) {
							// When the Java side reports a connection, the native status is shown
							// as is.
							if(PerceptionNeuron.isConnected()) {
								status = s[statusAsInt];
							} else {
								// Without a connection a running status is shown as disconnected
								if(statusAsInt != SocketStatus.CS_Running.ordinal()) {
									status = s[statusAsInt];
								} else {
									// Example: native 0 (CS_Running) while isConnected() is false
									// shows Disconnected.
									status = SocketStatus.CS_OffWork;
								}
							}
						} else {
							status = SocketStatus.Unknown;
						}
						// Posts to the event thread and does nothing while the window has not been
						// created.
						updateStatusLabel();
						try {
							Thread.sleep(1500);
						} catch(InterruptedException ex) {
							// An interrupt is the only way out of the loop.
							break;
						}
					}
				}
			};
			statusThread.setDaemon(true);
			statusThread.start();
		}
	}
	
	/**
	 * Called from the polling thread, so the label change is deferred with invokeLater because
	 * Swing components must be touched only on the event thread. Each of the four statuses gets
	 * its own text and colour.
	 */
	protected static void updateStatusLabel() {
		if(instance != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if(status == SocketStatus.CS_Running) {
						instance.statusLabel.setText("<html><b>Connected.</b></html>");
						instance.statusLabel.setForeground(Color.green.darker());
					} else if(status == SocketStatus.CS_OffWork) {
						instance.statusLabel.setText("<html><b>Disconnected.</b></html>");
						instance.statusLabel.setForeground(Color.red.darker());
					} else if(status == SocketStatus.CS_Starting) {
						instance.statusLabel.setText("<html><i>Trying to connect...</i></html>");
						instance.statusLabel.setForeground(Color.orange.darker());
					} else if(status == SocketStatus.Unknown) {
						instance.statusLabel.setText("<html><i>Unknown Status</i></html>");
						instance.statusLabel.setForeground(Color.red.darker());
					}
				}
			});
		}
	}

	private void updateUI() {
		;
	}
	
	/**
	 * All Swing work is deferred to the event thread. The check inside runs there and drops
	 * readings for any avatar other than the one being calibrated, as well as readings that arrive
	 * before the window exists or while no avatar is chosen. Distances show two decimals and an
	 * inch mark. Rotations arrive in radians and are converted, so a pivotRot.z of π/2 shows as
	 * 90.00°. Only the z component of the pivot rotation is shown.
	 */
	public static void updateNodePositionsLabels(
			int avatarIndex,
			final Point3d hip,
			final Point3d head,
			final Vector3d diffVec,
			final double diffAngle,
			final Point3d pivot, 
			final Point3d offset,
			final Vector3d pivotRot,
			final Vector3d hipRot
			) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (instance == null || instance.calibratingNeuron == null || instance.calibratingNeuron.getAvatarIndex() != avatarIndex) {
					return;
				}
				instance.currentHipLocation.setText(String.format("%.02f\", %.02f\", %.02f\"", hip.x, hip.y, hip.z));
				// diffAngle is printed as given with a degree sign, without the radian conversion
				// used for the rotation labels.
				instance.currentHipDifference.setText(String.format("%.02f\", %.02f\", %.02f\", %.02f%s", diffVec.x, diffVec.y, diffVec.z, diffAngle, DEGREES));
				instance.currentHeadLocation.setText(String.format("%.02f\", %.02f\", %.02f\"", head.x, head.y, head.z));
				instance.currentPivotLocation.setText(String.format("%.02f\", %.02f\", %.02f\"", pivot.x, pivot.y, pivot.z));
				instance.currentPivotRotation.setText(String.format("%.02f%s", Math.toDegrees(pivotRot.z), DEGREES));
				instance.currentPivotOffset.setText(String.format("%.02f\", %.02f\", %.02f\"", offset.x, offset.y, offset.z));
				instance.currentHipRotation.setText(String.format("%.02f%s, %.02f%s, %.02f%s", Math.toDegrees(hipRot.x), DEGREES, Math.toDegrees(hipRot.y), DEGREES, Math.toDegrees(hipRot.z), DEGREES));
			}
		});
	}
	
	/**
	 * Avatar entries for the calibrate box; viewpointChoices holds the same entries behind the
	 * default camera entry.
	 */
	private static ArrayList<String> avatarChoices = new ArrayList<String>();
	private static ArrayList<String> viewpointChoices = new ArrayList<String>(); 
	private static final String ICE_3RD_PERSON_CAMERA_DEFAULT = "ICE 3rd-person Camera (Default)";
	
	/**
	 * The default camera starts as the first viewpoint entry, so it is what the camera box selects
	 * when it is refilled.
	 */
	static
	{
		viewpointChoices.add(ICE_3RD_PERSON_CAMERA_DEFAULT);
	}
	
	/**
	 * Adds the entry to both lists and refills both boxes, which requires open() to have created
	 * the window. Duplicate strings are kept, so adding the same avatar twice lists it twice.
	 */
	public static void addViewpointChoice(String choice)
	{
		viewpointChoices.add(choice);
		avatarChoices.add(choice);
		instance.updateCameraViewPointComboBox();
		instance.updateCalibrateAvatarComboBox();
	}

	/**
	 * ArrayList.remove(Object) drops only the first matching entry from each list. An absent
	 * string leaves the lists unchanged, but both boxes are still refilled.
	 */
	public static void removeViewpointChoice(String choice)
	{
		viewpointChoices.remove(choice);
		avatarChoices.remove(choice);
		instance.updateCameraViewPointComboBox();
		instance.updateCalibrateAvatarComboBox();
	}

	/**
	 * Rebuilds the box from viewpointChoices, which also changes the selection. A plain JComboBox
	 * selects the first item added to an empty model, normally the default camera entry here, and
	 * the item listener then clears any camera override.
	 */
	public void updateCameraViewPointComboBox()
	{
		GuiUtilities.runInEventDispatchThread(new Runnable()
		{
			public void run()
			{
				cameraViewPointComboBox.removeAllItems();
				for(String indexAsStr : viewpointChoices) {
					cameraViewPointComboBox.addItem(indexAsStr);
				}
			}
		});
	}
	
	/**
	 * Same rebuild for the calibrate box. The first avatar entry becomes selected, so the listener
	 * resolves calibratingNeuron to the matching entity, or to null when none matches.
	 */
	public void updateCalibrateAvatarComboBox()
	{
		GuiUtilities.runInEventDispatchThread(new Runnable()
		{
			public void run()
			{
				calibrateAvatarComboBox.removeAllItems();
				for(String indexAsStr : avatarChoices) {
					calibrateAvatarComboBox.addItem(indexAsStr);
				}
			}
		});
	}

	/**
	 * Lays out every control with absolute bounds on a null-layout panel. The running y and the
	 * last label l act as a cursor: each block places its row relative to the previous label or
	 * button, so resizing one control shifts those placed after it. The close button is set to do
	 * nothing.
	 */
	private void buildUI() {
		int w = 1500;
		int h = 800;
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setTitle("Perception Neuron Control");
		this.setSize(w,h);
		
		JPanel p = new JPanel();
		p.setBackground(Color.white);
		p.setLayout(null);
		
		int y = 10;
		JLabel l;
		JButton b;
		JTextField ipField;
		JTextField portField;
		
		// Displays the status next to a bold label
		{
			l = new JLabel("<html><b>Status:</b></html>");
			l.setBounds(10,y,80,20);
			p.add(l);
			
			statusLabel = new JLabel("");
			statusLabel.setBounds(l.getX() + l.getWidth(), y, 120, 20);
			p.add(statusLabel);
		}
		
		// PerceptionNeuron Studio IP Address entry
		{
			y += l.getHeight();
			l = new JLabel("IP address:");
			l.setBounds(10,y,80,20);
			p.add(l);
			
			JTextField tf = new JTextField("" + PerceptionNeuron.getIpAddress());
			tf.setBounds(l.getX() + l.getWidth(), y, 90, 20);
			p.add(tf);
			ipField = tf;
		}
		
		// PerceptionNeuron Studio Port Entry
		{
			y += l.getHeight();
			l = new JLabel("Port:");
			l.setBounds(10,y,80,20);
			p.add(l);
			
			JTextField tf = new JTextField("" + PerceptionNeuron.getPort());
			tf.setBounds(l.getX() + l.getWidth(), y, 90, 20);
			p.add(tf);
			portField = tf;
		}
		
		// Connect and disconnect buttons
		{
			b = new JButton("Connect");
			int bWidth = 100;
			// Sits on the status row, to the right of the status label.
			b.setBounds(statusLabel.getX() + statusLabel.getWidth() + 60, statusLabel.getY(), bWidth, 20);
			p.add(b);
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String ipAddress = ipField.getText();
					// Stays 0 when the port text is not an integer, so the check below rejects it.
					int port = 0;
					try
					{
						port = Integer.parseInt(portField.getText());
					}
					catch(NumberFormatException ex)
					{
						
					}
					// With an empty address or a zero or unparsable port, nothing is stored and no
					// connection is attempted. Example: port text "abc" leaves port at 0 and
					// returns.
					if (ipAddress.length() <= 0 || port == 0) {
						return;
					}
					PerceptionNeuron.setIpAddress(ipAddress);
					PerceptionNeuron.setPort(port);
					PerceptionNeuron.initializeAndConnectNeuron(ipAddress, port);
				}
			});
			
			JButton disconnectButton = new JButton("Disconnect");
			disconnectButton.setBounds(b.getX(), b.getY() + b.getHeight() + 10, bWidth, 20);
			p.add(disconnectButton);
			disconnectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					PerceptionNeuron.stopPerceptionNeuron();
				}
			});
		}

		// CheckBox to show/hide the Neuron axes
		{
			JCheckBox cb = new JCheckBox("Show Neuron Axes");
			cb.setSelected(showNeuronAxes);
			// Positioned relative to b, which at this point is still the Connect button.
			cb.setBounds(b.getX() + b.getWidth() + 20, b.getY(), 150, 20);
			p.add(cb);
			cb.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					showNeuronAxes = cb.isSelected();
				}
			});
		}

		// CheckBox to show/hide the Neuron hand pointer (a sphere extended from the hand, which shows a vector indicating where the hand is pointing)
		{
			JCheckBox cb = new JCheckBox("Show Hand Pointer");
			cb.setSelected(showHandPointer);
			cb.setBounds(b.getX() + b.getWidth() + 20, b.getY() + 20, 150, 20);
			p.add(cb);
			cb.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					showHandPointer = cb.isSelected();
				}
			});
		}

		// A row of gesture detectors (GestureRecognizers)
		{
			// Laid out as a grid of 150x20 boxes: arm on its own, then a column of index, middle
			// and pinky, then a column of wall above click. Columns are 10 px apart and rows 5 px
			// apart.
			gArm = new GestureRecognizer();
			gArm.setBounds(b.getX() + b.getWidth() + 200, b.getY(), 150, 20);
			p.add(gArm);
			
			gFingerIndex = new GestureRecognizer();
			gFingerIndex.setBounds(gArm.getX() + gArm.getWidth() + 10, gArm.getY(), 150, 20);
			p.add(gFingerIndex);
			
			gFingerMiddle = new GestureRecognizer();
			gFingerMiddle.setBounds(gFingerIndex.getX(), gFingerIndex.getY() + gFingerIndex.getHeight() + 5, 150, 20);
			p.add(gFingerMiddle);
			
			gFingerPinky = new GestureRecognizer();
			gFingerPinky.setBounds(gFingerMiddle.getX(), gFingerMiddle.getY() + gFingerMiddle.getHeight() + 5, 150, 20);
			p.add(gFingerPinky);
			
			gWall = new GestureRecognizer();
			gWall.setBounds(gFingerIndex.getX() + gFingerIndex.getWidth() + 10, gFingerIndex.getY(), 150, 20);
			p.add(gWall);
			
			gClick = new GestureRecognizer();
			gClick.setBounds(gWall.getX(), gWall.getY() + gWall.getHeight() + 5, 150, 20);
			p.add(gClick);
		}
		
		// Camera choice combo box
		{
			y += l.getHeight() + 20;
			l = new JLabel("Camera viewpoint:");
			l.setBounds(10, y, 120, 20);
			p.add(l);
			
			cameraViewPointComboBox = new JComboBox();
			updateCameraViewPointComboBox();
			cameraViewPointComboBox.setBounds(l.getX() + l.getWidth(), y, 200, 20);
			p.add(cameraViewPointComboBox);
			cameraViewPointComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Runs for both the deselect and the select event of each change; a null
					// selection, seen while the box is being cleared, is ignored. Any entry other
					// than the default is parsed as an avatar index. The first entity with that
					// index takes over the camera, no match clears the override, and non-numeric
					// text leaves the camera setting untouched.
					String avatarIndexAsStr = (String)(cameraViewPointComboBox.getSelectedItem());
					if(avatarIndexAsStr != null) {
						if(avatarIndexAsStr.equals(ICE_3RD_PERSON_CAMERA_DEFAULT)) {
							ControlView3D.setNextCameraOverrider(null);
							UnigineLibrary.setIsCameraControlledByNeuron(false);
						} else {
							int avatarIndex = -1;
							try {
								avatarIndex = Integer.parseInt(avatarIndexAsStr);
								boolean foundNeuron = false;
								ArrayList<PerceptionNeuronEntity> neuronEntities = SceneGraphTransmitter.getPerceptionNeuronEntities();
								// Iterate through the various available entities until we find an entity
								// with an avatar index matching the specified avatarIndex
								for(PerceptionNeuronEntity perceptionNeuronEntity : neuronEntities) {
									if(perceptionNeuronEntity.getAvatarIndex() == avatarIndex) {
										ControlView3D.setNextCameraOverrider(perceptionNeuronEntity);
										UnigineLibrary.setIsCameraControlledByNeuron(true);
										foundNeuron = true;
										break;
									}
								}
								if(!foundNeuron) {
									ControlView3D.setNextCameraOverrider(null);
									UnigineLibrary.setIsCameraControlledByNeuron(false);
								}
							} catch(NumberFormatException ex) {
								;
							}
						}
					}
				}
			});
			p.add(cameraViewPointComboBox);
		}
			
		// Avatar Choice for Calibration (Combo Box)
		{
			y += l.getHeight() + 20;
			l = new JLabel("Calibrate Avatar:");
			l.setBounds(10, y, 120, 20);
			p.add(l);
			
			calibrateAvatarComboBox = new JComboBox();
			updateCalibrateAvatarComboBox();
			calibrateAvatarComboBox.setBounds(l.getX() + l.getWidth(), y, 200, 20);
			p.add(calibrateAvatarComboBox);
			calibrateAvatarComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Non-numeric text leaves calibratingNeuron unchanged. A numeric index with no
					// matching entity clears it, so the readouts and calibration stop acting on
					// any avatar.
					String avatarIndexAsStr = (String)(calibrateAvatarComboBox.getSelectedItem());
					if(avatarIndexAsStr != null) {
						int avatarIndex = -1;
						try {
							avatarIndex = Integer.parseInt(avatarIndexAsStr);
							boolean foundNeuron = false;
							ArrayList<PerceptionNeuronEntity> neuronEntities = SceneGraphTransmitter.getPerceptionNeuronEntities();
							// Iterate through the various available entities until we find an entity
							// with an avatar index matching the specified avatarIndex
							for(PerceptionNeuronEntity perceptionNeuronEntity : neuronEntities) {
								if(perceptionNeuronEntity.getAvatarIndex() == avatarIndex) {
									calibratingNeuron = perceptionNeuronEntity;
									foundNeuron = true;
									break;
								}
							}
							if(!foundNeuron) {
								calibratingNeuron = null;
							}
						} catch(NumberFormatException ex) {
							;
						}
					}
				}
			});
			p.add(calibrateAvatarComboBox);
		}
		
		// Current Hip Location
		{
			// Six large readouts share 750x80 cells. Hip location has the hip difference to its
			// right, and pivot location sits below them with pivot rotation to its right. Hip
			// rotation sits under pivot location and pivot offset under pivot rotation.
			y += l.getHeight();
			l = new JLabel("Hip:");
			l.setBounds(10, y, 70, 80);
			p.add(l);
			
			currentHipLocation = new JLabel();
			currentHipLocation.setBounds(l.getX() + l.getWidth(), y, 750, 80);
			currentHipLocation.setFont(new Font("Arial", Font.BOLD, 70));
			p.add(currentHipLocation);
			
			currentHipDifference = new JLabel();
			currentHipDifference.setBounds(currentHipLocation.getX() + currentHipLocation.getWidth(), currentHipLocation.getY(), 750, 80);
			currentHipDifference.setFont(new Font("Arial", Font.BOLD, 70));
			currentHipDifference.setForeground(Color.red);
			p.add(currentHipDifference);
			
			currentPivotLocation = new JLabel();
			currentPivotLocation.setBounds(currentHipLocation.getX(), currentHipLocation.getY() + currentHipLocation.getHeight(), 750, 80);
			currentPivotLocation.setFont(new Font("Arial", Font.BOLD, 70));
			currentPivotLocation.setForeground(Color.gray);
			p.add(currentPivotLocation);

			currentHipRotation = new JLabel();
			currentHipRotation.setBounds(currentPivotLocation.getX(), currentPivotLocation.getY() + currentPivotLocation.getHeight(), 750, 80);
			currentHipRotation.setFont(new Font("Arial", Font.BOLD, 70));
			currentHipRotation.setForeground(Color.green.darker().darker());
			p.add(currentHipRotation);

			currentPivotRotation = new JLabel();
			currentPivotRotation.setBounds(currentPivotLocation.getX() + currentPivotLocation.getWidth(), currentPivotLocation.getY(), 750, 80);
			currentPivotRotation.setFont(new Font("Arial", Font.BOLD, 70));
			currentPivotRotation.setForeground(Color.green.darker());
			p.add(currentPivotRotation);

			currentPivotOffset = new JLabel();
			currentPivotOffset.setBounds(currentPivotRotation.getX(), currentPivotRotation.getY() + currentPivotRotation.getHeight(), 750, 80);
			currentPivotOffset.setFont(new Font("Arial", Font.BOLD, 70));
			currentPivotOffset.setForeground(Color.orange.darker());
			p.add(currentPivotOffset);
		}
		
		// Current Head Location
		{
			// Starts below the lowest readout, pivot offset, rather than below the label l.
			y = currentPivotOffset.getY() + currentPivotOffset.getHeight();
			l = new JLabel("Head:");
			l.setBounds(10, y, 70, 20);
			p.add(l);
			
			currentHeadLocation = new JLabel();
			currentHeadLocation.setBounds(l.getX() + l.getWidth(), y, 150, 20);
			p.add(currentHeadLocation);
		}
		
		// Button to reset the calibration
		{
			// From here b refers to the reset button until the calibration loop reuses it.
			y = l.getY() + l.getHeight();
			b = new JButton("Reset Calibration");
			b.setBounds(10, y, 170, 20);
			p.add(b);
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					executeResetCalibration();
				}
			});
		}
		
		// Calibration Status label, which spells out the status of the calibration currently being done
		{
			y = b.getY() + b.getHeight();
			// The calibrationStatus field is already initialized when buildUI runs, so the label
			// starts as "Not Done Yet".
			calLocStatusLabel = new JLabel(statusToString(calibrationStatus));
			calLocStatusLabel.setBounds(10, y, 150, 20);
			p.add(calLocStatusLabel);
		}

		// A set of text fields (x,y,z) for each calibration location, and their corresponding buttons
		{
			y = calLocStatusLabel.getY() + calLocStatusLabel.getHeight();
			// The array length drives both the loop and the lookup into DEFAULT_CALIB_LOC_STR.
			calLocFields = new JTextField[2];
			for(int i=0; i<calLocFields.length; ++i) {
				calLocFields[i] = new JTextField(DEFAULT_CALIB_LOC_STR[i]);
				calLocFields[i].setBounds(10, y, 150, 20);
				p.add(calLocFields[i]);
				
				// Example: i = 1 gives 'A' + 1 = 'B', so the button reads "Calibrate -- Location
				// B".
				b = new JButton("Calibrate -- Location " + (char)('A' + i));
				b.setBounds(calLocFields[i].getX() + calLocFields[i].getWidth() + 50, calLocFields[i].getY(), 170, 20);
				p.add(b);
				// Copy of the loop index, since the listener may only capture an effectively final
				// variable.
				final int i_i = i;
				b.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						executeStep2(i_i);
					}
				});
				
				y += calLocFields[i].getHeight();
			}
		}
		
		this.add(p);
	}
	
	private static String statusToString(CalibrationStatus calibrationStatus)
	{
		String ret = "";
		switch(calibrationStatus)
		{
			case CalibrationStatusFailure:
				ret = "Failed";
				break;
			case CalibrationStatusSuccess:
				ret = "Calibrated";
				break;
			case CalibrationStatusNotDone:
				ret = "Not Done Yet";
				break;
		}
		return ret;
	}
	
	public static enum CalibrationStatus
	{
		CalibrationStatusNotDone,
		CalibrationStatusFailure,
		CalibrationStatusSuccess
	};
	
	/**
	 * Shown through calLocStatusLabel. Only executeStep2 and its command change it, to success or
	 * failure; nothing sets it back to Not Done.
	 */
	private CalibrationStatus calibrationStatus = CalibrationStatus.CalibrationStatusNotDone;
	
	/**
	 * Selecting null first forces a change event even when the same index is already selected, so
	 * the listener looks up calibratingNeuron again. A non-editable JComboBox selects only items
	 * in its list, so an unlisted index leaves the selection null and calibratingNeuron as it was.
	 */
	public static void setCalibrationAvatar(int avatarIdx) 
	{
		if(instance != null) {
			instance.calibrateAvatarComboBox.setSelectedItem(null);
			instance.calibrateAvatarComboBox.setSelectedItem("" + avatarIdx);
		}
	}
	
	/**
	 * Requires open() to have run. It only asks the chosen entity to reset and touches neither
	 * calibrationStatus nor the stored capture maps.
	 */
	public static void executeResetCalibration() 
	{	
		if (instance.calibratingNeuron != null) {
			instance.calibratingNeuron.resetCalibration();
		}
	}
	
	/**
	 * Null-checked entry point for callers outside the window.
	 */
	public static void executeStep2Static(int calibrateLocationIndex)
	{
		if(instance != null) {
			instance.executeStep2(calibrateLocationIndex);
		}
	}
	
	/**
	 * Calibrates the chosen avatar against location calibrateLocationIndex (0 = A, 1 = B) by
	 * capturing its hip pose now and scheduling the command that applies it.
	 */
	public void executeStep2(final int calibrateLocationIndex)
	{
		String calibrateLocation = calLocFields[calibrateLocationIndex].getText();
		String[] str = calibrateLocation.split(",");
		// Text that does not split into exactly three comma-separated parts returns silently, with
		// no status change.
		if(str.length != 3) {
			return;
		}	
		try
		{
			// The numbers are parsed only when an avatar is chosen, so with no avatar even
			// unparsable text changes nothing.
			if (calibratingNeuron != null) {
				double x = Double.parseDouble(str[0].trim());
				double y = Double.parseDouble(str[1].trim());
				double z = Double.parseDouble(str[2].trim());
				// Resets the entity, then pauses the calling thread for 500 ms before capturing
				// the hip pose. When called from the button, this blocks the event thread for that
				// half second.
				executeResetCalibration();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// ignore
				}
				// The reference point is keyed by location index, while the captured hip position
				// and rotation are keyed by the entity's unique id. A later capture for the same
				// key replaces the earlier one.
				calibrateRefLocations.put(calibrateLocationIndex, new Point3d(x,y,z));
				calibrateCaptureLocation.put(calibratingNeuron.getUniqueId(), calibratingNeuron.getNodePositionInWorldSpace(PerceptionNeuron.PerceptionNeuronId.NEURON_HIPS));
				calibrateCaptureRotation.put(calibratingNeuron.getUniqueId(), calibratingNeuron.getNodeRotation(PerceptionNeuron.PerceptionNeuronId.NEURON_HIPS));
				// doAction runs later, when the command executes, and it reads calibratingNeuron
				// and the three maps at that moment.
				Command command = new Command(IceApp.getCurrentSolution(), true) {
					protected boolean doAction() throws CommandException {
						Vector3d Z = new Vector3d(0,0,1);
						long neuronId = calibratingNeuron.getUniqueId();
						// loc_A_00 = reference location in Icebox coordinates
						Point3d loc_A_00 = new Point3d(calibrateRefLocations.get(calibrateLocationIndex));
						// Fixed +X axis used as zero heading; normalizing this unit vector leaves
						// it unchanged.
						Vector3d locationToLocation = new Vector3d(1,0,0);
						locationToLocation.normalize();
						// loc_A_01 = captured hip location in Neuron coordinates
						Point3d loc_A_01 = new Point3d(calibrateCaptureLocation.get(neuronId));
						// loc_A_02 = captured hip orientation in Neuron coordinates, as a rotation vector
						Vector3d loc_A_02 = new Vector3d(calibrateCaptureRotation.get(neuronId));
						// Hip orientation in view space
						Matrix4d A_rot_mat = new Matrix4d();
						A_rot_mat.setIdentity();
						
						// The product is inverse view times hip rotation, so the hip's local +Z is
						// turned by the hip rotation and then by the inverse view matrix.
						A_rot_mat.mul(Xith3DViewTransform.getInverseViewMatrix4d());
						
						A_rot_mat.mul(MathUtilities.rotationVectorToRotationMatrix(loc_A_02));
						Vector3d A_fwdVec = new Vector3d(0,0,1);
						A_rot_mat.transform(A_fwdVec);
						// Dropping z projects the forward vector onto the XY plane. A nearly
						// vertical forward vector projects to almost nothing and is rejected by
						// the 0.001 length test.
						A_fwdVec.z = 0;
						if(!(A_fwdVec.length() < 0.001f))
						{							
							A_fwdVec.normalize(); 

							Vector3d A_rotZ = new Vector3d();
							// Z cross forward is forward turned +90° about Z; it is used only to
							// pick the sign of the angle.
							A_rotZ.cross(Z,A_fwdVec);
							A_rotZ.normalize();
							// acos gives the unsigned angle in [0, π] between forward and +X, and
							// the sign test makes it the turn that brings forward onto +X.
							// Example: forward (0,1,0) gives acos(0) = π/2 and Z×forward =
							// (-1,0,0), whose dot with +X is -1, so the angle becomes -π/2.
							// Forward (0,-1,0) gives +π/2.
							double a_rot_z_angle = Math.acos(A_fwdVec.dot(locationToLocation));
							if(!(A_rotZ.dot(locationToLocation) >= 0))
							{
								a_rot_z_angle = -a_rot_z_angle;
							}
							
							// At this point... we have all the information we need
							{
								// The pivot is the captured hip position, the offset call gets
								// both the reference point and that hip position, and the rotation
								// is the signed heading from above.
								calibratingNeuron.setPivotLocation(loc_A_01);
								calibratingNeuron.setOffsetDistance(loc_A_00, loc_A_01);
								calibratingNeuron.setPivotRotation(a_rot_z_angle);
								calibratingNeuron.rememberHeadNow();
								calibrationStatus = CalibrationStatus.CalibrationStatusSuccess;
								calLocStatusLabel.setText(statusToString(calibrationStatus));
								
								// Marks the entity changed, then re-solves the command's solution
								// and fires its model events.
								calibratingNeuron.setModified(true);
								
								solution.solve();
								solution.fireModelEvents();
								return true;
							}
						}
						else
						{
							// The forward vector is vertical, so no heading can be derived
							calibrationStatus = CalibrationStatus.CalibrationStatusFailure;
							calLocStatusLabel.setText(statusToString(calibrationStatus));
						}
						// Reached only on the vertical-forward failure path.
						return false;
					}
				};

				// The command is not run here; it is handed to the event queue, whose task
				// schedules it on the console.
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("PerceptionNeuronCreateAction") {
					public void executeTask() {
						command.scheduleExecute(CommandModule.getIceConsole());
					}
				});
			}
		}
		catch(NumberFormatException ex)
		{
			calibrationStatus = CalibrationStatus.CalibrationStatusFailure;
			calLocStatusLabel.setText(statusToString(calibrationStatus));
			return;
		}
	}
	
	/**
	 * Static, so captures persist across calibrations and are shared by all dialog use. Entries
	 * are only ever added or replaced, never removed.
	 */
	private static HashMap<Integer, Point3d> calibrateRefLocations = new HashMap<Integer, Point3d>();
	private static HashMap<Long, Point3d> calibrateCaptureLocation = new HashMap<Long, Point3d>();
	private static HashMap<Long, Vector3d> calibrateCaptureRotation = new HashMap<Long, Vector3d>();

	/**
	 * Does nothing while the window has not been created.
	 */
	public static void setArmGestureStatus(boolean isDetected)
	{
		if(instance != null) {
			instance.gArm.setDetected(isDetected);
		}
	}
	
	public static void setIndexFingerGestureStatus(boolean isDetected)
	{
		if(instance != null) {
			instance.gFingerIndex.setDetected(isDetected);
		}
	}
	
	public static void setMiddleFingerGestureStatus(boolean isDetected)
	{
		if(instance != null) {
			instance.gFingerMiddle.setDetected(isDetected);
		}
	}
	
	public static void setPinkyFingerGestureStatus(boolean isDetected)
	{
		if(instance != null) {
			instance.gFingerPinky.setDetected(isDetected);
		}
	}
	
	public static void setWallGestureStatus(boolean isDetected)
	{
		if(instance != null) {
			instance.gWall.setDetected(isDetected);
		}
	}
	
	public static void setClickGestureStatus(boolean isDetected)
	{
		if(instance != null) {
			instance.gClick.setDetected(isDetected);
		}
	}
	
	/**
	 * Returns a new point on every call, so callers may change it freely. It stays at the origin
	 * (0,0,0) when the window is not open or no avatar is chosen.
	 */
	public static Point3d getCalibratedHeadPosition()
	{
		Point3d ret = new Point3d();
		if(instance != null) {
			if (instance.calibratingNeuron != null) {
				ret.set(instance.calibratingNeuron.getCalibratedHeadPosition());
			}
		}
		return ret;
	}
	
	/**
	 * Box that paints green while its gesture is detected and for at least 750 ms after the
	 * gesture ends, and white otherwise.
	 */
	private static class GestureRecognizer extends JPanel
	{
		private boolean isDetected = false;
		/**
		 * Time of the last change from detected to not detected. It is 0 at start, so a fresh box
		 * paints white.
		 */
		private long startTime = 0;
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			long currentTime = System.currentTimeMillis();
			Graphics2D g2d = (Graphics2D)g;
			// Example: with startTime 1000, a repaint at 1500 gives 500 < 750 and keeps the box
			// green, while a repaint at 1800 or later paints it white. The colour changes only on
			// a repaint, so the box can stay green past 750 ms until the next setDetected or other
			// repaint.
			if(!isDetected() && (currentTime - startTime) >= 750) {
				g2d.setColor(Color.white);
			} else {
				g2d.setColor(Color.green);
			}
			g2d.fillRect(0,0,getWidth(),getHeight());
			g2d.setColor(Color.darkGray);
			g2d.drawRect(0, 0, getWidth(), getHeight());
		}

		public boolean isDetected() {
			return isDetected;
		}

		public void setDetected(boolean isDetected) {
			// Only the falling edge, true to false, restarts the timer; repeated false calls keep
			// the first time.
			if(this.isDetected && !isDetected) {
				startTime = System.currentTimeMillis();
			}
			this.isDetected = isDetected;
			repaint();
		}
	}
}
