package net.dalmedex.finalrender;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.dalmedex.IceRender;

/**
 * Edits the final render options: the 3D style or the render style with its preset, and the
 * automatic lights.
 */
public class FinalRenderOptionsDialog extends JDialog
{
	/** Which part of the settings the dialog shows. */
	public enum RenderSettingsContext
	{
		ONLY_3D_STYLES,
		ONLY_RENDER_STYLES
	}

	private final FinalRenderOptions options;
	private final JCheckBox autoLightsBox = new JCheckBox("Place lights automatically");
	private final JComboBox<String> presetBox = new JComboBox<String>(IceRender.getPresetNames());

	public FinalRenderOptionsDialog(Frame parent, FinalRenderOptions options, FinalRenderOptions.Styles3DEnum style3d, RenderSettingsContext context)
	{
		super(parent, context == RenderSettingsContext.ONLY_3D_STYLES ? "3D Style Settings" : "Render Settings", true);
		this.options = options;
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		if (context == RenderSettingsContext.ONLY_3D_STYLES)
		{
			JComboBox<FinalRenderOptions.Styles3DEnum> styleBox = new JComboBox<FinalRenderOptions.Styles3DEnum>(FinalRenderOptions.Styles3DEnum.values());
			styleBox.setSelectedItem(style3d);
			styleBox.setEnabled(false);
			fields.add(new JLabel("3D style"));
			fields.add(styleBox);
		}
		else
		{
			fields.add(new JLabel("Preset"));
			fields.add(presetBox);
			fields.add(autoLightsBox);
			fields.add(new JLabel());
			presetBox.setSelectedIndex(Math.max(0, Math.min(options.presetSettings, presetBox.getItemCount() - 1)));
			autoLightsBox.setSelected(!options.getBoolean("enableArrayOfLights"));
			presetBox.addActionListener(e -> loadPresetSettingsOption(this, options, presetBox.getSelectedIndex(), (String) presetBox.getSelectedItem(), true));
			autoLightsBox.addActionListener(e -> setAutoPlaceLightsOption(this, options, autoLightsBox.isSelected()));
		}
		getContentPane().add(fields, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Automatic placement replaces the array of lights.
	 * @param dialog the dialog to update (may be null)
	 */
	public static void setAutoPlaceLightsOption(FinalRenderOptionsDialog dialog, FinalRenderOptions options, boolean autoPlace)
	{
		options.set("enableArrayOfLights", !autoPlace);
		if (dialog != null)
		{
			dialog.autoLightsBox.setSelected(autoPlace);
		}
	}

	/**
	 * Sets the options of preset index (see IceRender.getPresetNames) into options.
	 * @param dialog the dialog to update (may be null)
	 * @param showMessage whether the dialog's title names the loaded preset
	 */
	public static void loadPresetSettingsOption(FinalRenderOptionsDialog dialog, FinalRenderOptions options, int index, String name, boolean showMessage)
	{
		IceRender.applyPreset(options, index);
		options.presetSettings = index;
		if (dialog != null)
		{
			dialog.presetBox.setSelectedIndex(index);
			if (showMessage)
			{
				dialog.setTitle("Render Settings - " + name);
			}
		}
	}
}
