/*
 * Builds one shared, non-modal dialog whose checkbox and two sliders write straight into the
 * renderer's depth-of-field effect as they change. The effect is fetched anew on each read and
 * write, so the controls act on whatever effect the desktop client holds at that moment and do
 * nothing when there is none.
 */
package net.dalmedex.ui.depthoffield;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;

import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.render.effects.dof.DOFEffectLite;

/**
 * Edits the depth of field of the 3D view: on or off, focal distance and aperture.
 */
public class DepthOfFieldDialog extends JDialog
{
	/**
	 * Created on the first getInstance call; later calls reuse it, so the parent given then is the
	 * only one ever used.
	 */
	private static DepthOfFieldDialog instance = null;

	private DepthOfFieldDialog(Frame parent)
	{
		super(parent, "Depth of Field", false);
		getContentPane().setLayout(new GridLayout(0, 2, 6, 6));
		final DOFEffectLite dof = effect();
		final JCheckBox enabled = new JCheckBox("On", dof != null && dof.isEnabled());
		final JSlider distance = new JSlider(1, 2000, dof != null ? (int) dof.getFocalDistance() : 200);
		// The slider holds the factor times 100: a factor of 0.25 starts it at 25, and a slider
		// value of 40 is written back as 0.4.
		final JSlider aperture = new JSlider(0, 100, dof != null ? (int) (dof.getShallowDeepFactor() * 100) : 25);
		enabled.addActionListener(e -> { if (effect() != null) effect().setIsEnabled(enabled.isSelected()); });
		distance.addChangeListener(e -> { if (effect() != null) effect().setFocalDistance(distance.getValue()); });
		aperture.addChangeListener(e -> { if (effect() != null) effect().setShallowDeepFactor(aperture.getValue() / 100.0f); });
		getContentPane().add(new JLabel("Depth of field"));
		getContentPane().add(enabled);
		getContentPane().add(new JLabel("Focal distance"));
		getContentPane().add(distance);
		getContentPane().add(new JLabel("Aperture"));
		getContentPane().add(aperture);
		pack();
		setLocationRelativeTo(parent);
	}

	private static DOFEffectLite effect()
	{
		return Ice3d.ice3dClient instanceof net.dalmedex.icebox.icevision.ivdesktop.Ice3dClient
				? ((net.dalmedex.icebox.icevision.ivdesktop.Ice3dClient) Ice3d.ice3dClient).rendererGetDOFEffect() : null;
	}

	/**
	 * The dialog (made once) shown.
	 */
	public static DepthOfFieldDialog getInstance(Frame parent)
	{
		if (instance == null)
		{
			instance = new DepthOfFieldDialog(parent);
		}
		instance.setVisible(true);
		return instance;
	}
}
