/*
 * A single reusable Swing window that lines up an OpenVR tracking space with ICE space and holds
 * the VR camera settings that the rest of the program reads through static getters. The calibrate
 * and lock buttons parse comma-separated numbers from text fields and read controller or headset
 * matrices from OpenVRLibrary. They then pass calibration, pivot or camera-lock results back to
 * OpenVRLibrary. The static label-update methods queue text changes on the Swing event thread and
 * do nothing until open() has built the window. Flags and camera vectors are static, so they keep
 * their values while the window is hidden and between openings.
 */
package com.dalmedex.icebox.engine3d.vr;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Singleton frame: the constructor is private, so open() is the only way an instance is made, and
 * it is kept in the static instance field.
 */
public class OpenVRLibraryDialog
	extends JFrame
{
	//-----------------------------------------------------------------------------------------------------------------
	//-- Instance Variables

	private static final int LARGE_FONT_LABEL_WIDTH = 375;
	/**
	 * Size of every large-font readout label; each readout stacks four such labels 40 pixels
	 * apart.
	 */
	private static final int LARGE_FONT_LABEL_HEIGHT = 40;
	private static final Font LARGE_FONT = new Font( "Arial", Font.BOLD, 30 );

	/**
	 * Not final, but DEFAULT_LOCATION_STR below is built from it once at class load, so later
	 * changes to this point do not alter that text.
	 */
	private static Point3d DEFAULT_LOC = new Point3d( 144, 108, 0 );
	/**
	 * Concatenating the doubles gives "144.0,108.0,0.0", which the location field shows and which
	 * splits back into three parseable parts.
	 */
	private static final String DEFAULT_LOCATION_STR = DEFAULT_LOC.x + "," + DEFAULT_LOC.y + "," + DEFAULT_LOC.z;

	/**
	 * Headset readout in ICE space; filled only by updateCurrentHeadsetLocationLabels on the event
	 * thread.
	 */
	private JLabel headsetPositionLabel;
	private JLabel xAxisLabel;
	private JLabel yAxisLabel;
	private JLabel zAxisLabel;

	/**
	 * Headset readout in OpenVR space; filled only by
	 * updateCurrentHeadsetLocationOpenVRSpaceLabels.
	 */
	private JLabel headsetPositionOpenVRSpaceLabel;
	private JLabel xAxisOpenVRSpaceLabel;
	private JLabel yAxisOpenVRSpaceLabel;
	private JLabel zAxisOpenVRSpaceLabel;

	/**
	 * Kept as a field so updateUI can resync its tick with controlsNeuronAbsolutePosition each
	 * time the window opens.
	 */
	private JCheckBox controlNeuronPositionCheckBox;

	/**
	 * Controller readout labels, filled only by updateCurrentControllerLocationLabels.
	 */
	protected JLabel controllerPositionLabel;

	private JLabel controllerXAxisLabel;
	private JLabel controllerYAxisLabel;
	private JLabel controllerZAxisLabel;

	/**
	 * Static so the choice survives hiding and reopening the window; each check box is seeded from
	 * its flag when built and writes the flag back when clicked.
	 */
	private static boolean controllerControlsCamera = false;
	private static boolean headsetControlsCamera = false;

	/**
	 * Camera pose settings that the lock button overwrites in place with set(), so any reference
	 * already returned by the getters sees the new values.
	 */
	private static Point3d cameraSensorPoint = new Point3d( 0, 0, 0 );
	private static Vector3d cameraUpDirection = new Vector3d( 0, 0, 1 );
	private static Vector3d cameraRightDirection = new Vector3d( 0, -1, 0 );
	private static Vector3d cameraViewDirection = new Vector3d( 1, 0, 0 );

	private static int currentControllerIndex = 0;

	/**
	 * Reported by headsetControlsNeuronPosition and toggled by the "Control Neuron Location" check
	 * box.
	 */
	private static boolean controlsNeuronAbsolutePosition = false;

	//-----------------------------------------------------------------------------------------------------------------
	//-- Class Instance

	private static OpenVRLibraryDialog instance = null;

	//-----------------------------------------------------------------------------------------------------------------
	//-- Class Variables

	private static final Vector3d up = new Vector3d( 0, 0, 1 );
	/**
	 * Returned directly by getRealCameraSensorToControllerTipOffsets, so callers share this one
	 * mutable vector.
	 */
	private static Vector3d cameraSensorToControllerTipOffset = new Vector3d( -3, 0, 6.5 );

	//=================================================================================================================
	//== Constructor

	private OpenVRLibraryDialog()
	{
		// Builds no widgets; open() calls buildUI right after construction.
		super();
	}

	//=================================================================================================================
	//== Public

	public static void open()
	{
		// The UI is built only on the first call; later calls only refresh and show the same
		// frame.
		if ( instance == null )
		{
			instance = new OpenVRLibraryDialog();

			instance.buildUI();
		}

		// Refreshes on every open so the title follows the current device and the neuron check box
		// follows its flag.
		instance.updateUI();
		instance.setVisible( true );
	}

	//=================================================================================================================
	//== Private

	private void updateUI()
	{
		// Either name may come back null, which is replaced with placeholder text so the title
		// never contains "null".
		String driverName = OpenVRLibrary.getDeviceDriverName();
		String displayName = OpenVRLibrary.getdeviceDisplayName();

		if ( driverName == null ) driverName = "No driver";
		if ( displayName == null ) displayName = "No display";

		setTitle( "HTC VIVE " + driverName + " " + displayName );

		// The flag is static and may have changed while the window was hidden.
		controlNeuronPositionCheckBox.setSelected( controlsNeuronAbsolutePosition );
	}

	private void buildUI()
	{
		// Every container uses a null layout, so each widget is placed by hand, mostly just below
		// or just right of the widget before it through getX, getY, getWidth and getHeight.
		final int width = 500;
		final int height = 300;

		setSize( width, height );

		JPanel contentPanel;
		contentPanel = new JPanel();
		contentPanel.setLayout( null );
		contentPanel.setBackground( java.awt.Color.white );
		contentPanel.setBounds( 0, 0, width, height );

		final int OFFSET = 10;
		final int FIELD_HEIGHT = 20;
		final int FIELD_WIDTH = 100;
		// 150 pixels, the width used for most fields and buttons.
		final int FIELD_WIDTH2 = FIELD_WIDTH * 3 / 2;

		JPanel calibrationPanel = new JPanel();
		calibrationPanel.setLayout( null );
		calibrationPanel.setBorder( BorderFactory.createTitledBorder( "Step 1 - Calibrate VIVE/OpenVR with ICE space" ) );
		JLabel calibrationLabel = new JLabel( "Step 1 - Place controllers in 2 locations in ICE space" );
		// Label width is 100 * 5 / 2 = 250.
		calibrationLabel.setBounds( 10, 20, FIELD_WIDTH * 5 / 2, FIELD_HEIGHT );
		calibrationPanel.add( calibrationLabel );

		JLabel controller1Label = new JLabel( "Controller 1 origin position in ICE space:" );
		controller1Label.setBounds( calibrationLabel.getX(), calibrationLabel.getY() + calibrationLabel.getHeight(), 220, FIELD_HEIGHT );
		calibrationPanel.add( controller1Label );

		final JTextField location1Field = new JTextField( "0, 0, 0" );
		// The field starts at the label's right edge, 10 + 220 = 230.
		location1Field.setBounds( controller1Label.getX() + controller1Label.getWidth(), controller1Label.getY(), FIELD_WIDTH2, FIELD_HEIGHT );
		calibrationPanel.add( location1Field );

		JLabel controller2Label = new JLabel( "Controller 2 origin position in ICE space:" );
		controller2Label.setBounds( controller1Label.getX(), controller1Label.getY() + controller1Label.getHeight(), 220, FIELD_HEIGHT );
		calibrationPanel.add( controller2Label );

		final JTextField location2Field = new JTextField( "108, 0, 0" );
		location2Field.setBounds( controller2Label.getX() + controller2Label.getWidth(), controller2Label.getY(), FIELD_WIDTH2, FIELD_HEIGHT );
		calibrationPanel.add( location2Field );

		final JButton calibrateSpacesButton = new JButton( "Calibrate Spaces" );
		calibrateSpacesButton.setBounds( controller2Label.getX(), controller2Label.getY() + controller2Label.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		calibrationPanel.add( calibrateSpacesButton );

		// Calibrates spaces from two ICE locations and the current poses of controllers 1 and 2.
		calibrateSpacesButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				String location1String = location1Field.getText();
				// Input must split into exactly three parts; "1,2" fails the length check, so the
				// flag stays false and the error message shows.
				String[] location1StringValues = location1String.split( "," );

				String location2String = location2Field.getText();
				String[] location2StringValues = location2String.split( "," );

				boolean locationsValid = false;

				if ( location1StringValues.length == 3 && location2StringValues.length == 3 )
				{
					try
					{
						// Double.parseDouble trims surrounding spaces, so "108, 0, 0" parses; any
						// bad number jumps to the catch with locationsValid still false.
						double x1 = Double.parseDouble( location1StringValues[0] );
						double y1 = Double.parseDouble( location1StringValues[1] );
						double z1 = Double.parseDouble( location1StringValues[2] );

						double x2 = Double.parseDouble( location2StringValues[0] );
						double y2 = Double.parseDouble( location2StringValues[1] );
						double z2 = Double.parseDouble( location2StringValues[2] );

						// we're good
						locationsValid = true;

						Point3d location1 = new Point3d( x1, y1, z1 );
						Point3d location2 = new Point3d( x2, y2, z2 );

						// now get the direction between the two locations in ICE space
						Vector3d iceSpace = new Vector3d( location2 );
						// Unit direction from location 1 to location 2; if the two locations are
						// equal the vector is zero, and normalizing it yields NaN components.
						iceSpace.sub( location1 );
						iceSpace.normalize();

						// get the controller poses
						Matrix4d cont1Matrix = OpenVRLibrary.getController1Matrix();
						Matrix4d cont2Matrix = OpenVRLibrary.getController2Matrix();

						// get POINT matrices from vectors
						Point3d c1Point = new Point3d( cont1Matrix.m03, -cont1Matrix.m23, cont1Matrix.m13 );
						Point3d c2Point = new Point3d( cont2Matrix.m03, -cont2Matrix.m23, cont2Matrix.m13 );

						// and switch x and y
						Matrix4d switchXandYMatrix = new Matrix4d();
						switchXandYMatrix.setIdentity();
						// rotX replaces the whole matrix; a 90° turn about x sends (x, y, z) to
						// (x, -z, y), and it is the last factor multiplied in, so it acts on a
						// point first.
						switchXandYMatrix.rotX( Math.toRadians( 90 ) );

						// get the cont2ToCont1 direction
						Vector3d cont2ToCont1 = new Vector3d( c2Point );
						// Holds c2Point minus c1Point, the controller 1 to controller 2 direction,
						// which is then normalized.
						cont2ToCont1.sub( c1Point );

						cont2ToCont1.normalize();

						// now get the angle between
						double angle = Math.acos( iceSpace.dot( cont2ToCont1 ) );

						// get up vector, cross product
						Vector3d cross = new Vector3d();
						cross.cross( up, iceSpace );
						cross.normalize();

						// Example: with iceSpace (1,0,0), cross is (0,1,0); controller direction
						// (0,1,0) gives crossDir 1, so the angle becomes -π/2, and rotZ(-π/2)
						// turns (0,1,0) onto (1,0,0).
						double crossDir = cross.dot( cont2ToCont1 );

						if ( crossDir > 0 )
						{
							angle = -angle;
						}

						// now translate
						Point3d translatePoint = new Point3d( location1.x, location1.y, 0 );
						Point3d c1PointFlat = new Point3d( c1Point.x, c1Point.y, 0 );

						translatePoint.sub( c1PointFlat );

						// Rotation pivot: the controller 1 point before any shift.
						Point3d c1PointTranslated = new Point3d( c1Point );

						Matrix4d translateSpaceMatrix = new Matrix4d();
						translateSpaceMatrix.setIdentity();
						translateSpaceMatrix.set( new Vector3d( translatePoint ) );

						// now translate to and from 0 for final rotation
						Matrix4d translateContMatrix = new Matrix4d();
						translateContMatrix.setIdentity();
						translateContMatrix.set( new Vector3d( c1PointTranslated ) );

						Matrix4d translateContInvertedMatrix = new Matrix4d( translateContMatrix );
						translateContInvertedMatrix.invert();

						Matrix4d rotationZMatrix = new Matrix4d();
						rotationZMatrix.setIdentity();

						rotationZMatrix.rotZ( angle );

						Matrix4d calibrationMatrix = new Matrix4d();
						calibrationMatrix.setIdentity();

						// Reading the product right to left for a point: swap axes, move
						// controller 1 to the origin, turn about z, move back, then shift.
						// Controller 1 therefore lands at (location1.x, location1.y, its own z).
						calibrationMatrix.mul( translateSpaceMatrix );
						calibrationMatrix.mul( translateContMatrix );
						calibrationMatrix.mul( rotationZMatrix );
						calibrationMatrix.mul( translateContInvertedMatrix );
						calibrationMatrix.mul( switchXandYMatrix );

						OpenVRLibrary.saveSpacesCalibrationMatrix( calibrationMatrix );
					}
					catch ( NumberFormatException ex )
					{
						// bad location
					}
				}

				if ( locationsValid == false )
				{
					// Shown for a wrong part count or an unparseable number.
					IceOptionPane.showMessageDialog( instance, "Bad controller locations!" );
				}
			}
		} );

		final JButton resetSpacesButton = new JButton( "Reset" );
		resetSpacesButton.setBounds( calibrateSpacesButton.getX(), calibrateSpacesButton.getY() + calibrateSpacesButton.getHeight(), FIELD_WIDTH, FIELD_HEIGHT );
		calibrationPanel.add( resetSpacesButton );

		resetSpacesButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				OpenVRLibrary.resetSpaces();
			}
		} );

		// Panel width follows the first field's right edge: 230 + 150 + 20 = 400.
		calibrationPanel.setBounds( 10, 20, location1Field.getX() + location1Field.getWidth() + 20, resetSpacesButton.getY() + resetSpacesButton.getHeight() + 20 );

		contentPanel.add( calibrationPanel );

		JLabel headsetCalibrationLabel = new JLabel( "Calibrate Headset" );
		headsetCalibrationLabel.setBounds( 10, calibrationPanel.getY() + calibrationPanel.getHeight() + 10, FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( headsetCalibrationLabel );

		final JButton resetHeadsetButton = new JButton( "Reset Calibration" );
		resetHeadsetButton.setBounds( OFFSET, headsetCalibrationLabel.getY() + headsetCalibrationLabel.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( resetHeadsetButton );

		resetHeadsetButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				OpenVRLibrary.resetHeadsetMatrix();
			}
		} );

		// Prefilled with the default location text, which splits into three numbers.
		final JTextField locationField = new JTextField( "" + DEFAULT_LOCATION_STR );
		locationField.setBounds( OFFSET, resetHeadsetButton.getY() + resetHeadsetButton.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( locationField );

		final JButton calibrateLocationButton = new JButton( "Calibrate Location" );
		calibrateLocationButton.setBounds( locationField.getX() + locationField.getWidth(), locationField.getY(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( calibrateLocationButton );

		// Sets the headset pivot from the current headset pose and the typed ICE location; input
		// that is not three numbers changes nothing and shows no message.
		calibrateLocationButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				String locationString = locationField.getText();
				String[] locationStringValues = locationString.split( "," );

				if ( locationStringValues.length == 3 )
				{
					try
					{
						double x = Double.parseDouble( locationStringValues[0] );
						double y = Double.parseDouble( locationStringValues[1] );
						double z = Double.parseDouble( locationStringValues[2] );

						Point3d point = new Point3d( x, y, z );

						Vector3d defaultForward = new Vector3d( 1, 0, 0 );

						Matrix4d headsetMatrix = OpenVRLibrary.getHeadsetMatrix();

						// get point, direction, and set it
						Point3d pivotLoc = new Point3d();

						// Fills pivotLoc with the axis-swapped headset position and returns the
						// headset's yaw relative to +x.
						double angle = getPivotLocationAndRotation( defaultForward, headsetMatrix, pivotLoc );

						// The pivot location is set before the offset, which is computed from the
						// typed point and the same pivot.
						OpenVRLibrary.setPivotLocation( pivotLoc );

						// set the pivot
						OpenVRLibrary.setOffsetDistance( point, pivotLoc );
						// Only a z rotation is applied, so headset pitch and roll are not part of
						// the pivot.
						OpenVRLibrary.setPivotRotation( new Vector3d( 0, 0, angle ) );
					}
					catch ( NumberFormatException ex )
					{
						// bad location
					}
				}
			}
		} );

		//--------------------------------------------------------------------------------------------------------------------------
		// coordinates of the headset in iceworld
		JPanel headsetPanel = new JPanel();
		headsetPanel.setLayout( null );
		headsetPanel.setBorder( BorderFactory.createTitledBorder( "Headset in ICE Space" ) );
		headsetPanel.setOpaque( false );
		headsetPanel.setBackground( java.awt.Color.white );

		headsetPositionLabel = new JLabel();
		headsetPositionLabel.setBounds( OFFSET, 20, LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		headsetPositionLabel.setFont( LARGE_FONT );
		headsetPositionLabel.setForeground( Color.orange.darker() );
		headsetPanel.add( headsetPositionLabel );

		xAxisLabel = new JLabel();
		xAxisLabel.setBounds( headsetPositionLabel.getX(), headsetPositionLabel.getY() + headsetPositionLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		xAxisLabel.setFont( LARGE_FONT );
		headsetPanel.add( xAxisLabel );

		yAxisLabel = new JLabel();
		yAxisLabel.setBounds( xAxisLabel.getX(), xAxisLabel.getY() + xAxisLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		yAxisLabel.setFont( LARGE_FONT );
		headsetPanel.add( yAxisLabel );

		zAxisLabel = new JLabel();
		zAxisLabel.setBounds( yAxisLabel.getX(), yAxisLabel.getY() + yAxisLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		zAxisLabel.setFont( LARGE_FONT );
		headsetPanel.add( zAxisLabel );

		headsetPanel.setBounds( OFFSET, calibrateLocationButton.getY() + calibrateLocationButton.getHeight(), xAxisLabel.getWidth() + 20, zAxisLabel.getY() + zAxisLabel.getHeight() + 20 );
		contentPanel.add( headsetPanel );

		//--------------------------------------------------------------------------------------------------------------------------
		// in OpenVR coordinates
		JPanel openVRSpacePanel = new JPanel();
		openVRSpacePanel.setLayout( null );
		openVRSpacePanel.setBorder( BorderFactory.createTitledBorder( "Headset in VIVE/OpenVR Space" ) );
		openVRSpacePanel.setOpaque( false );
		openVRSpacePanel.setBackground( java.awt.Color.white );

		headsetPositionOpenVRSpaceLabel = new JLabel();
		headsetPositionOpenVRSpaceLabel.setBounds( OFFSET, 20, LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		headsetPositionOpenVRSpaceLabel.setFont( LARGE_FONT );
		headsetPositionOpenVRSpaceLabel.setForeground( Color.orange.darker() );
		openVRSpacePanel.add( headsetPositionOpenVRSpaceLabel );

		xAxisOpenVRSpaceLabel = new JLabel();
		// The bounds borrow headset panel and location field coordinates; both panels start their
		// first label at (OFFSET, 20) and the field sits at OFFSET, so the rows line up at the
		// same offsets.
		xAxisOpenVRSpaceLabel.setBounds( headsetPositionLabel.getX(), headsetPositionLabel.getY() + headsetPositionLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		xAxisOpenVRSpaceLabel.setFont( LARGE_FONT );
		openVRSpacePanel.add( xAxisOpenVRSpaceLabel );

		yAxisOpenVRSpaceLabel = new JLabel();
		yAxisOpenVRSpaceLabel.setBounds( xAxisOpenVRSpaceLabel.getX(), xAxisOpenVRSpaceLabel.getY() + xAxisOpenVRSpaceLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		yAxisOpenVRSpaceLabel.setFont( LARGE_FONT );
		openVRSpacePanel.add( yAxisOpenVRSpaceLabel );

		zAxisOpenVRSpaceLabel = new JLabel();
		zAxisOpenVRSpaceLabel.setBounds( locationField.getX(), yAxisOpenVRSpaceLabel.getY() + yAxisOpenVRSpaceLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		zAxisOpenVRSpaceLabel.setFont( LARGE_FONT );
		openVRSpacePanel.add( zAxisOpenVRSpaceLabel );

		// Placed 20 pixels to the right of the headset panel, with the same top edge.
		openVRSpacePanel.setBounds( headsetPanel.getX() + headsetPanel.getWidth() + 20, headsetPanel.getY(), xAxisOpenVRSpaceLabel.getWidth() + 20, zAxisOpenVRSpaceLabel.getY() + zAxisOpenVRSpaceLabel.getHeight() + 20 );
		contentPanel.add( openVRSpacePanel );

		//--------------------------------------------------------------------------------------------------------------------------

		final JCheckBox headsetCheckBox = new JCheckBox( "Headset controls ICE 3D Camera" );
		headsetCheckBox.setSelected( headsetControlsCamera );
		headsetCheckBox.setBounds( headsetPanel.getX(), headsetPanel.getY() + headsetPanel.getHeight(), FIELD_WIDTH * 2, FIELD_HEIGHT );
		contentPanel.add( headsetCheckBox );

		headsetCheckBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Only records the flag; unlike the controller box, no camera overrider is
				// installed here.
				headsetControlsCamera = headsetCheckBox.isSelected();
			}
		} );

		controlNeuronPositionCheckBox = new JCheckBox( "Control Neuron Location" );
		controlNeuronPositionCheckBox.setBounds( headsetCheckBox.getX(), headsetCheckBox.getY() + headsetCheckBox.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( controlNeuronPositionCheckBox );

		controlNeuronPositionCheckBox.setSelected( controlsNeuronAbsolutePosition );

		controlNeuronPositionCheckBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// The ICE-world update code reads this through headsetControlsNeuronPosition.
				controlsNeuronAbsolutePosition = controlNeuronPositionCheckBox.isSelected();
			}
		} );

		final JCheckBox controllerCheckBox = new JCheckBox( "Controller controls ICE 3D Camera" );
		controllerCheckBox.setSelected( controllerControlsCamera );
		controllerCheckBox.setBounds( OFFSET, controlNeuronPositionCheckBox.getY() + controlNeuronPositionCheckBox.getHeight(), FIELD_WIDTH * 5 / 2, FIELD_HEIGHT );
		contentPanel.add( controllerCheckBox );

		controllerCheckBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Selecting hands OpenVRLibrary.controllerOverride to ControlView3D as the next
				// camera overrider, and clearing passes null.
				controllerControlsCamera = controllerCheckBox.isSelected();

				if ( controllerControlsCamera == true )
				{
					ControlView3D.setNextCameraOverrider( OpenVRLibrary.controllerOverride );
				}
				else
				{
					ControlView3D.setNextCameraOverrider( null );
				}
			}
		} );

		final JButton resetControllerButton = new JButton( "Reset Controller" );
		resetControllerButton.setBounds( OFFSET, controllerCheckBox.getY() + controllerCheckBox.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( resetControllerButton );

		resetControllerButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				OpenVRLibrary.resetControllerMatrix();
			}
		} );

		JLabel cameraLocationLabel = new JLabel( "Camera location:" );
		cameraLocationLabel.setBounds( OFFSET, resetControllerButton.getY() + resetControllerButton.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( cameraLocationLabel );

		// Locale.ROOT keeps a dot as the decimal mark; a comma decimal would split into extra
		// parts and fail the three-part check. The defaults show as "0.00, -1.00, 0.00" for the
		// right vector.
		final JTextField locationControllerField = new JTextField( String.format( Locale.ROOT, "%.02f, %.02f, %.02f", cameraSensorPoint.x, cameraSensorPoint.y, cameraSensorPoint.z ) );
		locationControllerField.setBounds( cameraLocationLabel.getX() + cameraLocationLabel.getWidth(), cameraLocationLabel.getY(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( locationControllerField );

		JLabel cameraRightLabel = new JLabel( "Camera RIGHT vector:" );
		cameraRightLabel.setBounds( OFFSET, cameraLocationLabel.getY() + cameraLocationLabel.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( cameraRightLabel );
		final JTextField cameraRightField = new JTextField( String.format( Locale.ROOT, "%.02f, %.02f, %.02f", cameraRightDirection.x, cameraRightDirection.y, cameraRightDirection.z ) );
		cameraRightField.setBounds( cameraRightLabel.getX() + cameraRightLabel.getWidth(), cameraRightLabel.getY(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( cameraRightField );

		JLabel cameraViewLabel = new JLabel( "Camera VIEW DIRECTION vector:" );
		cameraViewLabel.setBounds( OFFSET, cameraRightLabel.getY() + cameraRightLabel.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( cameraViewLabel );
		final JTextField cameraViewField = new JTextField( String.format( Locale.ROOT, "%.02f, %.02f, %.02f", cameraViewDirection.x, cameraViewDirection.y, cameraViewDirection.z ) );
		cameraViewField.setBounds( cameraViewLabel.getX() + cameraViewLabel.getWidth(), cameraViewLabel.getY(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( cameraViewField );

		JLabel cameraUpLabel = new JLabel( "Camera UP vector:" );
		cameraUpLabel.setBounds( OFFSET, cameraViewLabel.getY() + cameraViewLabel.getHeight(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( cameraUpLabel );
		final JTextField cameraUpField = new JTextField( String.format( Locale.ROOT, "%.02f, %.02f, %.02f", cameraUpDirection.x, cameraUpDirection.y, cameraUpDirection.z ) );
		cameraUpField.setBounds( cameraUpLabel.getX() + cameraUpLabel.getWidth(), cameraUpLabel.getY(), FIELD_WIDTH2, FIELD_HEIGHT );
		contentPanel.add( cameraUpField );

		final JButton lockControllerButton = new JButton( "Calibrate/Lock Controller to Camera" );

		lockControllerButton.setBounds( locationControllerField.getX() + locationControllerField.getWidth(), locationControllerField.getY(), FIELD_WIDTH * 2, FIELD_HEIGHT );
		contentPanel.add( lockControllerButton );

		// Stores the typed camera pose and locks controller 1 to the camera.
		lockControllerButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				String locationControllerString = locationControllerField.getText();
				String[] locationControllerStringValues = locationControllerString.split( "," );

				String cameraRightString = cameraRightField.getText();
				String[] cameraRightStringValues = cameraRightString.split( "," );

				String cameraViewString = cameraViewField.getText();
				String[] cameraViewStringValues = cameraViewString.split( "," );

				String cameraUpString = cameraUpField.getText();
				String[] cameraUpStringValues = cameraUpString.split( "," );

				boolean locationValid = false;
				// All four fields must each split into exactly three parts, or the error message
				// shows.
				if ( locationControllerStringValues.length == 3 &&
					cameraRightStringValues.length == 3 &&
					cameraViewStringValues.length == 3 &&
					cameraUpStringValues.length == 3 )
				{
					try
					{
						Vector3d defaultForward = new Vector3d( 1, 0, 0 );

						double locx = Double.parseDouble( locationControllerStringValues[0] );
						double locy = Double.parseDouble( locationControllerStringValues[1] );
						double locz = Double.parseDouble( locationControllerStringValues[2] );

						double rightx = Double.parseDouble( cameraRightStringValues[0] );
						double righty = Double.parseDouble( cameraRightStringValues[1] );
						double rightz = Double.parseDouble( cameraRightStringValues[2] );

						double viewx = Double.parseDouble( cameraViewStringValues[0] );
						double viewy = Double.parseDouble( cameraViewStringValues[1] );
						double viewz = Double.parseDouble( cameraViewStringValues[2] );

						double upx = Double.parseDouble( cameraUpStringValues[0] );
						double upy = Double.parseDouble( cameraUpStringValues[1] );
						double upz = Double.parseDouble( cameraUpStringValues[2] );

						// we're good

						locationValid = true;

						// Reached only after all twelve numbers parse, so one bad entry leaves
						// every stored vector unchanged; the direction vectors are stored exactly
						// as typed, without normalizing.
						cameraSensorPoint.set( locx, locy, locz );

						cameraRightDirection.set( rightx, righty, rightz );
						cameraViewDirection.set( viewx, viewy, viewz );
						cameraUpDirection.set( upx, upy, upz );

						// now we can calculate the matrix
						Matrix4d controllerMatrix = OpenVRLibrary.getController1Matrix();

						Matrix4d openVRWorldToIceWorld = OpenVRLibrary.getOpenVRToIceWorldSpace();

						// take the openvr space into ice world
						Matrix4d controllerToIceSpace = new Matrix4d( openVRWorldToIceWorld );
						// Premultiplying controller 1's OpenVR pose by the OpenVR-to-ICE matrix
						// gives the controller pose in ICE space.
						controllerToIceSpace.mul( controllerMatrix );

						// invert it to move world by the transform
						controllerToIceSpace.invert();

						OpenVRLibrary.calculateControllerCameraLockMatrix( controllerToIceSpace );
					}
					catch ( NumberFormatException ex )
					{
						// bad location
					}
				}

				if ( locationValid == false )
				{
					// Shown for a wrong part count or any unparseable number.
					IceOptionPane.showMessageDialog( instance, "Bad camera location and/or directions!" );
				}
			}
		} );

		//----------------------------------------------------------------------------------------

		controllerPositionLabel = new JLabel();
		// The controller readout is placed 20 pixels under the camera UP row, directly on the
		// content panel.
		controllerPositionLabel.setBounds( cameraUpLabel.getX(), cameraUpLabel.getY() + cameraUpLabel.getHeight() + 20, LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		controllerPositionLabel.setFont( LARGE_FONT );
		controllerPositionLabel.setForeground( Color.orange.darker() );
		contentPanel.add( controllerPositionLabel );

		controllerXAxisLabel = new JLabel();
		controllerXAxisLabel.setBounds( controllerPositionLabel.getX(), controllerPositionLabel.getY() + controllerPositionLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		controllerXAxisLabel.setFont( LARGE_FONT );
		contentPanel.add( controllerXAxisLabel );

		controllerYAxisLabel = new JLabel();
		controllerYAxisLabel.setBounds( controllerXAxisLabel.getX(), controllerXAxisLabel.getY() + controllerXAxisLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		controllerYAxisLabel.setFont( LARGE_FONT );
		contentPanel.add( controllerYAxisLabel );

		controllerZAxisLabel = new JLabel();
		controllerZAxisLabel.setBounds( controllerYAxisLabel.getX(), controllerYAxisLabel.getY() + controllerYAxisLabel.getHeight(), LARGE_FONT_LABEL_WIDTH, LARGE_FONT_LABEL_HEIGHT );
		controllerZAxisLabel.setFont( LARGE_FONT );
		contentPanel.add( controllerZAxisLabel );

		//---------------------------------------------------------------------------------------

		add( contentPanel );
	}

	/**
	 * Writes the headset position, remapped from OpenVR (x, y, z) to (x, -z, y), into pivotLoc.
	 * Returns the signed yaw in radians between the headset's horizontal view direction and
	 * defaultForward. The view direction comes from rotating (0,0,-1) by the inverse view matrix
	 * from Xith3DViewTransform times the headset rotation.
	 */
	public double getPivotLocationAndRotation( Vector3d defaultForward, Matrix4d headsetMatrix, Point3d pivotLoc )
	{
		// Local z-up axis; it shadows the static field with the same value.
		Vector3d up = new Vector3d( 0, 0, 1 );

		double[] leftVec = new double[4];
		double[] upVec = new double[4];
		double[] viewDirVec = new double[4];
		double[] position = new double[4];

		headsetMatrix.getColumn( 0, leftVec );
		headsetMatrix.getColumn( 1, upVec );
		headsetMatrix.getColumn( 2, viewDirVec );
		headsetMatrix.getColumn( 3, position );

		pivotLoc.set( new Point3d( position[0], -position[2], position[1] ) );

		// now the view direction
		Matrix4d rotationMatrix = new Matrix4d( headsetMatrix );

		Vector3d translation = new Vector3d( 0, 0, 0 );
		// Zeroing the translation leaves only the headset's rotation in this copy.
		rotationMatrix.setTranslation( translation );

		Matrix4d worldTransformMatrix = new Matrix4d();
		worldTransformMatrix.setIdentity();

		worldTransformMatrix.mul( Xith3DViewTransform.getInverseViewMatrix4d() );
		worldTransformMatrix.mul( rotationMatrix );

		Vector3d usedViewDirection = new Vector3d( 0, 0, -1 );
		worldTransformMatrix.transform( usedViewDirection );

		// Dropping z leaves the heading on the horizontal plane.
		usedViewDirection.z = 0;

		// A headset looking almost straight up or down has no usable heading, so the angle is 0;
		// pivotLoc has already been filled by then.
		if ( usedViewDirection.length() < 0.001f )
		{
			return 0;
		}

		usedViewDirection.normalize();

		Vector3d cross = new Vector3d();
		cross.cross( up, usedViewDirection );
		cross.normalize();

		// Example with defaultForward (1,0,0): view (0,1,0) gives cross (-1,0,0), so crossDir is
		// -1 and the result is -π/2; view (0,-1,0) gives cross (1,0,0) and +π/2.
		double angle = Math.acos( usedViewDirection.dot( defaultForward ) );

		double crossDir = cross.dot( defaultForward );

		if ( crossDir < 0 )
		{
			angle = -angle;
		}

		return angle;
	}

	public static Vector3d getRealCameraSensorToControllerTipOffsets()
	{
		return cameraSensorToControllerTipOffset;
	}

	/**
	 * Safe to call before open() (it does nothing). The arguments are read later on the event
	 * thread, so a caller that mutates them before then shows the newer values.
	 */
	public static void updateCurrentHeadsetLocationOpenVRSpaceLabels( final Point3d cameraPosition, final Vector3d xAxis, final Vector3d yAxis, final Vector3d zAxis )
	{
		if ( instance != null )
		{
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run()
				{
					// Each position value gets a trailing double-quote mark, and the default
					// locale sets the decimal mark here.
					instance.headsetPositionOpenVRSpaceLabel.setText( String.format( "%.02f\", %.02f\", %.02f\"", cameraPosition.x, cameraPosition.y, cameraPosition.z ) );

					instance.xAxisOpenVRSpaceLabel.setText( String.format( "%.02f, %.02f, %.02f", xAxis.x, xAxis.y, xAxis.z ) );
					instance.yAxisOpenVRSpaceLabel.setText( String.format( "%.02f, %.02f, %.02f", yAxis.x, yAxis.y, yAxis.z ) );
					instance.zAxisOpenVRSpaceLabel.setText( String.format( "%.02f, %.02f, %.02f", zAxis.x, zAxis.y, zAxis.z ) );
				}
			} );
		}
	}

	/**
	 * Same queuing and null check as the OpenVR-space version, but writes to the ICE-space headset
	 * labels.
	 */
	public static void updateCurrentHeadsetLocationLabels( final Point3d cameraPosition, final Vector3d xAxis, final Vector3d yAxis, final Vector3d zAxis )
	{
		if ( instance != null )
		{
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run()
				{
					instance.headsetPositionLabel.setText( String.format( "%.02f\", %.02f\", %.02f\"", cameraPosition.x, cameraPosition.y, cameraPosition.z ) );

					instance.xAxisLabel.setText( String.format( "%.02f, %.02f, %.02f", xAxis.x, xAxis.y, xAxis.z ) );
					instance.yAxisLabel.setText( String.format( "%.02f, %.02f, %.02f", yAxis.x, yAxis.y, yAxis.z ) );
					instance.zAxisLabel.setText( String.format( "%.02f, %.02f, %.02f", zAxis.x, zAxis.y, zAxis.z ) );
				}
			} );
		}
	}

	/**
	 * Same pattern, for the controller readout labels.
	 */
	public static void updateCurrentControllerLocationLabels( final Point3d location, final Vector3d xAxis, final Vector3d yAxis, final Vector3d zAxis )
	{
		if ( instance != null )
		{
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run()
				{
					instance.controllerPositionLabel.setText( String.format( "%.02f\", %.02f\", %.02f\"", location.x, location.y, location.z ) );

					instance.controllerXAxisLabel.setText( String.format( "%.02f, %.02f, %.02f", xAxis.x, xAxis.y, xAxis.z ) );
					instance.controllerYAxisLabel.setText( String.format( "%.02f, %.02f, %.02f", yAxis.x, yAxis.y, yAxis.z ) );
					instance.controllerZAxisLabel.setText( String.format( "%.02f, %.02f, %.02f", zAxis.x, zAxis.y, zAxis.z ) );
				}
			} );
		}
	}

	//----------------
	//-- Getters/Setters 
	//----------------

	public static boolean headsetControlsNeuronPosition()
	{
		// Set by the neuron check box and read here.
		return controlsNeuronAbsolutePosition;
	}

	public static int getCurrentControllerIndex()
	{
		// Starts at 0.
		return currentControllerIndex;
	}

	public static Point3d getRealCameraSensorLocation()
	{
		// Returns the shared static point that the lock button updates in place.
		return cameraSensorPoint;
	}

	public static boolean controllerControlsCamera()
	{
		// Mirrors the controller check box, which also installs or clears the camera overrider.
		return controllerControlsCamera;
	}

	public static boolean headsetControlsCamera()
	{
		return headsetControlsCamera;
	}

	public static Vector3d getRealCameraRightDirection()
	{
		// The right, up and view getters return the shared static vectors, whose defaults are
		// (0,-1,0), (0,0,1) and (1,0,0).
		return cameraRightDirection;
	}

	public static Vector3d getRealCameraUpDirection()
	{
		return cameraUpDirection;
	}

	public static Vector3d getRealCameraViewDirection()
	{
		return cameraViewDirection;
	}
	//----------------------
}
