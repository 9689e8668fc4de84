/*
 * Holds the 3D view's background settings in public static fields and keeps three things in step
 * with them: a cached gradient image, the renderer and the one dialog. Every change, whether from
 * a control, a colour chooser or a reset, goes through applyToView, which rebuilds the gradient
 * image, asks the renderer to update when a client exists and refreshes the dialog's controls. The
 * static helpers at the end turn the tile counts and angle into the size and texture coordinates
 * of the window background.
 */
package net.dalmedex.ui.backgrounds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.vecmath.Color3f;

import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.Ice3dBaseClass;

/**
 * The 3D view's background: a solid colour, a gradient or an image (three predefined skies or one
 * of the user's), mapped on a sphere, a hemisphere or the window. The settings are static so the
 * renderer, the persistence and the dialog share them; the dialog edits them and applies them to
 * the view at once.
 */
public class BackgroundsDialog extends JDialog
{
	public enum BackgroundPaintType
	{
		SOLID_COLOR,
		GRADIENT,
		IMAGE
	}

	/**
	 * The order is that of the view's background passes (indexed by ordinal).
	 */
	public enum BackgroundMappingType
	{
		SPHERICAL,
		HEMISPHERICAL,
		WINDOW
	}

	public enum ImageChoice
	{
		PREDEF1,
		PREDEF2,
		PREDEF3,
		USER_CHOICE
	}

	public static final BackgroundPaintType DEFAULT_BACKGROUND_PAINT_TYPE = BackgroundPaintType.GRADIENT;
	public static final BackgroundMappingType DEFAULT_BACKGROUND_MAPPING_TYPE = BackgroundMappingType.WINDOW;
	public static final ImageChoice DEFAULT_IMAGE_CHOICE = ImageChoice.PREDEF1;
	/**
	 * The LEGACY pair is a separate set of defaults; resetAndUpdate restores the non-legacy ones.
	 */
	public static final BackgroundPaintType DEFAULT_LEGACY_BACKGROUND_PAINT_TYPE = BackgroundPaintType.SOLID_COLOR;
	public static final BackgroundMappingType DEFAULT_LEGACY_BACKGROUND_MAPPING_TYPE = BackgroundMappingType.HEMISPHERICAL;

	public static final Color DEFAULT_SOLID_COLOR = new Color(229, 229, 229);
	public static final Color DEFAULT_GRADIENT_COLOR_1 = new Color(51, 153, 255);
	public static final Color DEFAULT_GRADIENT_COLOR_2 = new Color(227, 206, 204);

	public static final File DEFAULT_PREDEFINED1_IMAGE = new File("resources/images/backgrounds/sky1.jpg");
	public static final File DEFAULT_PREDEFINED2_IMAGE = new File("resources/images/backgrounds/sky2.jpg");
	public static final File DEFAULT_PREDEFINED3_IMAGE = new File("resources/images/backgrounds/sky3.jpg");

	public static BackgroundPaintType BACKGROUND_PAINT_TYPE = DEFAULT_BACKGROUND_PAINT_TYPE;
	public static BackgroundMappingType BACKGROUND_MAPPING_TYPE = DEFAULT_BACKGROUND_MAPPING_TYPE;
	public static ImageChoice IMAGE_CHOICE = DEFAULT_IMAGE_CHOICE;
	/**
	 * Color3f keeps the components from 0 to 1, so 229 becomes about 0.898.
	 */
	public static Color3f SOLID_COLOR = new Color3f(DEFAULT_SOLID_COLOR);
	/** Top colour of the gradient. */
	public static Color3f GRADIENT_COLOR_1 = new Color3f(DEFAULT_GRADIENT_COLOR_1);
	/** Bottom colour of the gradient. */
	public static Color3f GRADIENT_COLOR_2 = new Color3f(DEFAULT_GRADIENT_COLOR_2);
	/** Times the image repeats across and down the window. */
	public static float HORZ_TILE = 1.0f;
	public static float VERT_TILE = 1.0f;
	/** Degrees the window background is turned. */
	public static float GRADIENT_ANGLE = 0.0f;
	/** The user's image as the renderer loads it. */
	public static String USER_IMAGE_FILE_STRING = "";
	/** The user's image as the dialog names it (the original file name). */
	public static String USER_IMAGE_FILE_STRING_UI_ONLY = "";

	private static final int GRADIENT_IMAGE_SIZE = 256;

	/**
	 * Built lazily and replaced on every apply; both methods that touch it are synchronized on the
	 * class.
	 */
	private static BufferedImage gradientImage = null;
	/**
	 * The single dialog, made on the first showDialog; while it is null, applyToView refreshes no
	 * controls.
	 */
	private static BackgroundsDialog dialog = null;

	private final JComboBox<BackgroundPaintType> paintTypeBox = new JComboBox<BackgroundPaintType>(BackgroundPaintType.values());
	private final JComboBox<BackgroundMappingType> mappingBox = new JComboBox<BackgroundMappingType>(BackgroundMappingType.values());
	private final JComboBox<ImageChoice> imageBox = new JComboBox<ImageChoice>(ImageChoice.values());
	private final JButton solidButton = new JButton("Solid colour...");
	private final JButton gradient1Button = new JButton("Gradient top...");
	private final JButton gradient2Button = new JButton("Gradient bottom...");
	/**
	 * Tile counts run from 0.1 to 100 in steps of 0.5 and the angle from -360 to 360 in steps of
	 * 5; these starting values are replaced when the constructor loads the current settings.
	 */
	private final JSpinner horzSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 100.0, 0.5));
	private final JSpinner vertSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 100.0, 0.5));
	private final JSpinner angleSpinner = new JSpinner(new SpinnerNumberModel(0.0, -360.0, 360.0, 5.0));
	/**
	 * True while the controls are being set from the settings. Setting a combo box or spinner
	 * fires its listener, so without this flag each refresh would read half-updated controls back
	 * into the settings and call applyToView again, which refreshes again.
	 */
	private boolean updating = false;

	private BackgroundsDialog()
	{
		super((java.awt.Frame) null, "Backgrounds");
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel("Background"));
		fields.add(paintTypeBox);
		fields.add(solidButton);
		// The blank cell keeps the two-column grid aligned, putting both gradient buttons on one
		// row.
		fields.add(new JLabel());
		fields.add(gradient1Button);
		fields.add(gradient2Button);
		fields.add(new JLabel("Image"));
		fields.add(imageBox);
		fields.add(new JLabel("Mapping"));
		fields.add(mappingBox);
		fields.add(new JLabel("Tiles across"));
		fields.add(horzSpinner);
		fields.add(new JLabel("Tiles down"));
		fields.add(vertSpinner);
		fields.add(new JLabel("Angle"));
		fields.add(angleSpinner);
		getContentPane().add(fields, BorderLayout.CENTER);

		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		ActionListener apply = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				readDialogItems();
			}
		};
		// Every combo box and spinner funnels into readDialogItems, so a change takes effect at
		// once with no apply button.
		paintTypeBox.addActionListener(apply);
		mappingBox.addActionListener(apply);
		imageBox.addActionListener(apply);
		javax.swing.event.ChangeListener change = new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent e)
			{
				readDialogItems();
			}
		};
		horzSpinner.addChangeListener(change);
		vertSpinner.addChangeListener(change);
		angleSpinner.addChangeListener(change);
		// The index picks the colour: 0 solid, 1 gradient top, 2 gradient bottom.
		solidButton.addActionListener(colorChooser(0));
		gradient1Button.addActionListener(colorChooser(1));
		gradient2Button.addActionListener(colorChooser(2));

		updateDialogItemsAccordingToOptions();
		pack();
		setLocationRelativeTo(getParent());
	}

	private ActionListener colorChooser(final int which)
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The field is read at click time, so after resetAndUpdate has replaced the colour
				// objects the chooser edits the new ones; set then changes that object in place.
				Color3f color = which == 0 ? SOLID_COLOR : (which == 1 ? GRADIENT_COLOR_1 : GRADIENT_COLOR_2);
				Color chosen = JColorChooser.showDialog(BackgroundsDialog.this, "Background colour", color.get());
				// The chooser gives null when cancelled, and the colour is then left as it was.
				if (chosen != null)
				{
					color.set(chosen);
					applyToView();
				}
			}
		};
	}

	private void readDialogItems()
	{
		if (updating)
		{
			return;
		}
		// Copies all six control values into the settings; colours are not held in controls and
		// change only through the choosers.
		BACKGROUND_PAINT_TYPE = (BackgroundPaintType) paintTypeBox.getSelectedItem();
		BACKGROUND_MAPPING_TYPE = (BackgroundMappingType) mappingBox.getSelectedItem();
		IMAGE_CHOICE = (ImageChoice) imageBox.getSelectedItem();
		HORZ_TILE = ((Number) horzSpinner.getValue()).floatValue();
		VERT_TILE = ((Number) vertSpinner.getValue()).floatValue();
		GRADIENT_ANGLE = ((Number) angleSpinner.getValue()).floatValue();
		applyToView();
	}

	/**
	 * Shows the settings as they stand.
	 */
	public void updateDialogItemsAccordingToOptions()
	{
		updating = true;
		try
		{
			paintTypeBox.setSelectedItem(BACKGROUND_PAINT_TYPE);
			mappingBox.setSelectedItem(BACKGROUND_MAPPING_TYPE);
			imageBox.setSelectedItem(IMAGE_CHOICE);
			horzSpinner.setValue((double) HORZ_TILE);
			vertSpinner.setValue((double) VERT_TILE);
			angleSpinner.setValue((double) GRADIENT_ANGLE);
			// Solid enables only its colour button; gradient enables its two colour buttons and
			// the mapping; image enables the image list and the mapping.
			boolean image = BACKGROUND_PAINT_TYPE == BackgroundPaintType.IMAGE;
			solidButton.setEnabled(BACKGROUND_PAINT_TYPE == BackgroundPaintType.SOLID_COLOR);
			gradient1Button.setEnabled(BACKGROUND_PAINT_TYPE == BackgroundPaintType.GRADIENT);
			gradient2Button.setEnabled(BACKGROUND_PAINT_TYPE == BackgroundPaintType.GRADIENT);
			imageBox.setEnabled(image);
			mappingBox.setEnabled(BACKGROUND_PAINT_TYPE != BackgroundPaintType.SOLID_COLOR);
		}
		finally
		{
			// Cleared in finally so a failing setter can't leave the listeners switched off.
			updating = false;
		}
	}

	private static void applyToView()
	{
		// The gradient image is rebuilt on every apply, whatever the paint type.
		createGradientImage();
		// Without a client, only the gradient image and the dialog are brought up to date.
		if (Ice3d.ice3dClient != null)
		{
			Ice3d.ice3dClient.rendererUpdateBackgroundGradientTexture();
			Ice3d.ice3dClient.rendererUpdateBackgroundUserChoiceTexture();
			Ice3dBaseClass.checkColorForGrid();
			Ice3d.ice3dClient.rendererUpdateBackgroundAccordingToOptions();
		}
		if (dialog != null)
		{
			// Refreshing here keeps the enabled controls in step; switching to SOLID_COLOR, for
			// example, disables the mapping list.
			dialog.updateDialogItemsAccordingToOptions();
		}
	}

	public static BackgroundsDialog getDialog()
	{
		return dialog;
	}

	public static void showDialog()
	{
		if (dialog == null)
		{
			dialog = new BackgroundsDialog();
		}
		// Refreshed on every show, since the settings may have been changed while the dialog was
		// hidden.
		dialog.updateDialogItemsAccordingToOptions();
		dialog.setVisible(true);
	}

	/**
	 * Puts every setting back to its default and applies it.
	 */
	public static void resetAndUpdate()
	{
		BACKGROUND_PAINT_TYPE = DEFAULT_BACKGROUND_PAINT_TYPE;
		BACKGROUND_MAPPING_TYPE = DEFAULT_BACKGROUND_MAPPING_TYPE;
		IMAGE_CHOICE = DEFAULT_IMAGE_CHOICE;
		// New colour objects are made here rather than the existing ones being set.
		SOLID_COLOR = new Color3f(DEFAULT_SOLID_COLOR);
		GRADIENT_COLOR_1 = new Color3f(DEFAULT_GRADIENT_COLOR_1);
		GRADIENT_COLOR_2 = new Color3f(DEFAULT_GRADIENT_COLOR_2);
		HORZ_TILE = 1.0f;
		VERT_TILE = 1.0f;
		GRADIENT_ANGLE = 0.0f;
		USER_IMAGE_FILE_STRING = "";
		USER_IMAGE_FILE_STRING_UI_ONLY = "";
		applyToView();
	}

	/**
	 * Paints the gradient image from GRADIENT_COLOR_1 at the top to GRADIENT_COLOR_2 at the
	 * bottom.
	 */
	public static synchronized void createGradientImage()
	{
		BufferedImage image = new BufferedImage(GRADIENT_IMAGE_SIZE, GRADIENT_IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The gradient runs down the 256 rows only, so every row is one colour; with the defaults
		// the middle row is about (139, 180, 230).
		g.setPaint(new GradientPaint(0, 0, GRADIENT_COLOR_1.get(), 0, GRADIENT_IMAGE_SIZE, GRADIENT_COLOR_2.get()));
		g.fillRect(0, 0, GRADIENT_IMAGE_SIZE, GRADIENT_IMAGE_SIZE);
		g.dispose();
		gradientImage = image;
	}

	public static synchronized BufferedImage getGradientImage()
	{
		if (gradientImage == null)
		{
			createGradientImage();
		}
		return gradientImage;
	}

	/**
	 * The width (params[0]) and height (params[1]) of the window background, in view units where
	 * the window is 2 high and 2 * aspect wide, large enough to cover the window when turned by
	 * GRADIENT_ANGLE.
	 */
	public static void calcBackgroundRectForWindow(float[] params, float aspect)
	{
		double angle = Math.toRadians(GRADIENT_ANGLE);
		double cos = Math.abs(Math.cos(angle));
		double sin = Math.abs(Math.sin(angle));
		double w = 2.0 * aspect;
		double h = 2.0;
		// Both sizes are the bounding box of the turned window: with aspect 1.5 the window is 3 by
		// 2, at 90 degrees the result is 2 by 3, and at 45 degrees both are (3 + 2) × 0.707 ≈
		// 3.54.
		params[0] = (float) (w * cos + h * sin);
		params[1] = (float) (w * sin + h * cos);
	}

	/**
	 * The u range of the window background: HORZ_TILE repeats, centred so that partial tiles at
	 * the two edges are equal.
	 */
	public static void calcUCoordFromHorzTile(float[] uCoords)
	{
		// The range is HORZ_TILE wide and centred on 0.5: 3 tiles give -1 to 2, and 1.5 tiles give
		// -0.25 to 1.25, a quarter tile at each edge.
		uCoords[0] = 0.5f - HORZ_TILE / 2.0f;
		uCoords[1] = 0.5f + HORZ_TILE / 2.0f;
	}

	public static void calcVCoordFromVertTile(float[] vCoords)
	{
		// Same centring for VERT_TILE: 2 tiles give -0.5 to 1.5.
		vCoords[0] = 0.5f - VERT_TILE / 2.0f;
		vCoords[1] = 0.5f + VERT_TILE / 2.0f;
	}
}
