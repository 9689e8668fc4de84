/*
 * Holds the zoom-to-entity animation settings in static fields, which other code reads through
 * static getters. It also provides one lazily created window that edits those fields live. Each
 * text field starts with the current value. On every key release the shared listener parses the
 * field that fired and writes the static at once: text turns black on success and red on a parse
 * failure, and the last good value stays in place. The checkbox sets rotateCamera through
 * itemStateChanged. There is no apply step and no range check.
 */
package com.dalmedex.icebox.icecore.ui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ZoomToEntitySettingsDialog extends JFrame
		implements ItemListener {
	/**
	 * Created by the first showDialog call and reused by every later one.
	 */
	public static ZoomToEntitySettingsDialog zoomToEntitySettingsInstance = null;
	/**
	 * The only long setting. It is parsed with Long.parseLong, so input such as "1200.5" turns
	 * red, while the other times accept decimals.
	 */
	private static long flightTime2d = 1200;
	private static float highlightLifetime = 1000;
	private static float zoomFactor = 7;
	private static float startingOpacity = 0.8f;
	private static float endingHeight = 48.0f;
	private static float flightHeight = 216.0f;
	private static float flightTime3d = 2000;
	private static float verticalAvoidanceBump = 40;
	private static float minimumViewDistance = 40;
	private static boolean rotateCamera = true;
	public static long getFlightTime2d() {
		return flightTime2d;
	}
	public static float getHighlightLifetime() {
		return highlightLifetime;
	}
	public static float getZoomFactor() {
		return zoomFactor;
	}
	public static float getStartingOpacity() {
		return startingOpacity;
	}
	public static float getFlightTime3d() {
		return flightTime3d;
	}
	public static float getFlightPeakHeight() {
		return flightHeight;
	}
	public static float getEndingFlightHeight() {
		return endingHeight;
	}
	public static float getVerticalAvoidanceBump(){
		return verticalAvoidanceBump;
	}
	public static float getMinimumViewDistance(){
		return minimumViewDistance;
	}
	public static boolean shouldRotateCamera(){
		return rotateCamera;
	}

	/**
	 * updateVariables compares the event source against these references to decide which setting
	 * to write.
	 */
	private JTextField flightTime2dField = null;
	private JTextField highlightLifetimeField = null;
	private JTextField zoomFactorField = null;
	private JTextField startingOpacityField = null;
	private JTextField flightTime3dField = null;
	private JTextField flightHeightField = null;
	private JTextField endingHeightField = null;
	private JTextField verticalBumpField = null;
	private JTextField minimumViewDistanceField = null;
	/**
	 * Later calls only make the existing window visible again, so text and colours from earlier
	 * edits remain. A JFrame hides on close by default, so the instance is never rebuilt.
	 */
	public static ZoomToEntitySettingsDialog showDialog() {
		if (zoomToEntitySettingsInstance == null) {
			zoomToEntitySettingsInstance = new ZoomToEntitySettingsDialog();
		}
		zoomToEntitySettingsInstance.setVisible(true);
		return zoomToEntitySettingsInstance;
	}

	/**
	 * One key listener instance is shared by all nine text fields, and it routes edits by event
	 * source.
	 */
	private ZoomToEntitySettingsDialog() {
		KeyListener genericKeyListener = new GenericKeyListener();

		this.setResizable(false);
		this.setSize(400, 360);
		this.setTitle("Zoom To Entity Settings");
		this.getContentPane().setBackground(Color.white);
		// Ten rows by two columns fits the ten label/control pairs in the order they are added.
		// Adding an eleventh pair to ten rows makes GridLayout compute ceil(22/10) = 3 columns,
		// which breaks the label/field alignment unless the row count is raised.
		this.setLayout(new GridLayout(10, 2, 0, 5));

		JLabel flightTime2dLabel = new JLabel("2D Flight Time (milliseconds):");
		flightTime2dLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(flightTime2dLabel);
		flightTime2dField = new JTextField();
		// Long.toString shows "1200", while the float settings below show "1000.0" and similar,
		// because Float.toString always writes a decimal point.
		flightTime2dField.setText(Long.toString(flightTime2d));
		flightTime2dField.setEditable(true);
		flightTime2dField.addKeyListener(genericKeyListener);
		add(flightTime2dField);

		JLabel highlightLifetimeLabel = new JLabel("2D Highlight Fade Time (milliseconds):");
		highlightLifetimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(highlightLifetimeLabel);
		highlightLifetimeField = new JTextField();
		highlightLifetimeField.setText(Float.toString(highlightLifetime));
		highlightLifetimeField.setEditable(true);
		highlightLifetimeField.addKeyListener(genericKeyListener);
		add(highlightLifetimeField);

		JLabel zoomFactorLabel = new JLabel("2D Zoom Factor:");
		zoomFactorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(zoomFactorLabel);
		zoomFactorField = new JTextField();
		zoomFactorField.setText(Float.toString(zoomFactor));
		zoomFactorField.setEditable(true);
		zoomFactorField.addKeyListener(genericKeyListener);
		add(zoomFactorField);

		JLabel startingOpacityLabel = new JLabel("Green Circle Opacity:");
		startingOpacityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(startingOpacityLabel);
		startingOpacityField = new JTextField();
		startingOpacityField.setText(Float.toString(startingOpacity));
		startingOpacityField.setEditable(true);
		startingOpacityField.addKeyListener(genericKeyListener);
		add(startingOpacityField);

		JLabel flightTime3dLabel = new JLabel("3D Flight Time (milliseconds):");
		flightTime3dLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(flightTime3dLabel);
		flightTime3dField = new JTextField();
		flightTime3dField.setText(Float.toString(flightTime3d));
		flightTime3dField.setEditable(true);
		flightTime3dField.addKeyListener(genericKeyListener);
		add(flightTime3dField);

		JLabel flightHeightLabel = new JLabel("3D Peak Flight Height (inches):");
		flightHeightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(flightHeightLabel);
		flightHeightField = new JTextField();
		flightHeightField.setText(Float.toString(flightHeight));
		flightHeightField.setEditable(true);
		flightHeightField.addKeyListener(genericKeyListener);
		add(flightHeightField);

		JLabel endingHeightLabel = new JLabel("3D Final Height (inches):");
		endingHeightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(endingHeightLabel);
		endingHeightField = new JTextField();
		endingHeightField.setText(Float.toString(endingHeight));
		endingHeightField.setEditable(true);
		endingHeightField.addKeyListener(genericKeyListener);
		add(endingHeightField);

		JLabel verticalBumpLabel = new JLabel("3D Vertical Fudge (inches):");
		verticalBumpLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(verticalBumpLabel);
		verticalBumpField = new JTextField();
		verticalBumpField.setText(Float.toString(verticalAvoidanceBump));
		verticalBumpField.setEditable(true);
		verticalBumpField.addKeyListener(genericKeyListener);
		add(verticalBumpField);
		
		JLabel minimumViewDistanceLabel = new JLabel("Minimum View Distance (inches):");
		minimumViewDistanceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(minimumViewDistanceLabel);
		minimumViewDistanceField = new JTextField();
		minimumViewDistanceField.setText(Float.toString(minimumViewDistance));
		minimumViewDistanceField.setEditable(true);
		minimumViewDistanceField.addKeyListener(genericKeyListener);
		add(minimumViewDistanceField);
		
		JLabel rotateCameraLabel = new JLabel("Rotate Camera:");
		rotateCameraLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(rotateCameraLabel);
		JCheckBox rotateCameraBox = new JCheckBox();
		// The checkbox uses an item listener, not the key listener, and starts from the current
		// static value.
		rotateCameraBox.setSelected(rotateCamera);
		rotateCameraBox.addItemListener(this);
		add(rotateCameraBox);
	}
	@Override
	public void itemStateChanged(ItemEvent itemEvent){
		if(itemEvent.getStateChange() == ItemEvent.SELECTED) rotateCamera = true;
		if (itemEvent.getStateChange() == ItemEvent.DESELECTED) rotateCamera = false;
	}
	private class GenericKeyListener implements KeyListener {
		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			updateVariables(e);
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

		/**
		 * Each branch parses independently. For example, typing "9" into the zoom factor field
		 * stores 9.0 and sets the text to black, while "9x" leaves the old value and turns the
		 * text red.
		 */
		private void updateVariables(KeyEvent e) {
			if (e.getSource() == flightTime2dField) {
				// Only this field skips empty text, so clearing it keeps the old value and colour.
				// The other fields throw NumberFormatException on empty input and turn red.
				if (flightTime2dField.getDocument().getLength() > 0) {
					try {
						// "1500" stores 1500 ms, while "1.5e3" fails the long parse and turns red.
						flightTime2d = Long.parseLong(flightTime2dField.getText());
						flightTime2dField.setForeground(Color.BLACK);
					} catch (Exception ex) {
						flightTime2dField.setForeground(Color.RED);
					}
				}
			} else if (e.getSource() == highlightLifetimeField) {
				try {
					// Float.parseFloat also accepts forms such as "1e3" (1000.0) and surrounding
					// spaces, and these are stored as parsed.
					highlightLifetime = Float.parseFloat(highlightLifetimeField.getText());
					highlightLifetimeField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					highlightLifetimeField.setForeground(Color.RED);
				}
			} else if (e.getSource() == zoomFactorField) {
				try {
					zoomFactor = Float.parseFloat(zoomFactorField.getText());
					zoomFactorField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					zoomFactorField.setForeground(Color.RED);
				}
			} else if (e.getSource() == startingOpacityField) {
				try {
					// The opacity is not clamped, so "1.5" or "-0.2" is stored unchanged and shows
					// black.
					startingOpacity = Float.parseFloat(startingOpacityField.getText());
					startingOpacityField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					startingOpacityField.setForeground(Color.RED);
				}
			} else if (e.getSource() == flightTime3dField) {
				try {
					flightTime3d = Float.parseFloat(flightTime3dField.getText());
					flightTime3dField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					flightTime3dField.setForeground(Color.RED);
				}
			} else if (e.getSource() == flightHeightField) {
				try {
					flightHeight = Float.parseFloat(flightHeightField.getText());
					flightHeightField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					flightHeightField.setForeground(Color.RED);
				}
			} else if (e.getSource() == endingHeightField) {
				try {
					endingHeight = Float.parseFloat(endingHeightField.getText());
					endingHeightField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					endingHeightField.setForeground(Color.RED);
				}
			} else if (e.getSource() == verticalBumpField) {
				try {
					verticalAvoidanceBump = Float.parseFloat(verticalBumpField.getText());
					verticalBumpField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					verticalBumpField.setForeground(Color.RED);
				}
			} else if (e.getSource() == minimumViewDistanceField) {
				try {
					minimumViewDistance = Float.parseFloat(minimumViewDistanceField.getText());
					minimumViewDistanceField.setForeground(Color.BLACK);
				} catch (Exception ex) {
					minimumViewDistanceField.setForeground(Color.RED);
				}
			}
		}

	}

}
