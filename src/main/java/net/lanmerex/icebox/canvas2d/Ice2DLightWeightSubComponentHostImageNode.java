package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponentHost;

/**
 * Image node for a LightWeightSubComponentHost that either tracks the host itself or one of its
 * sub components.
 */

public class Ice2DLightWeightSubComponentHostImageNode extends Ice2DLightImageNode
{

	/**
	 * The constructor sets exactly one of these two fields: the host when useSubComponent is
	 * false, and the sub component otherwise.
	 */
	LightWeightSubComponentHost subComponentHost = null;
	LightWeightSubComponent subComponent = null;

	/**
	 * Create a new Ice2DLightWeightSubComponentHostImageNode.
	 *
	 * @param name
	 * @param component               LightWeightSubComponentHost
	 * @param subComponent            LightWeightSubComponent
	 * @param image                   BufferedImage
	 * @param useSubComponent
	 *        if true the node tracks the sub component for mouse-over and selection painting,
	 *        if false it keeps the host instead
	 */
	public Ice2DLightWeightSubComponentHostImageNode(String name, LightWeightSubComponentHost component,
	                                                 LightWeightSubComponent subComponent, BufferedImage image,
	                                                 boolean useSubComponent)
	{
		super(name, component, image);

		if (!useSubComponent)
			subComponentHost = component;
		else
			this.subComponent = subComponent;
	}

	/**
	 * Picks are forwarded only when tracking a sub component; in host mode they are ignored.
	 */
	@Override
    protected void handlePick(boolean pick)
	{
		if (subComponent != null)
			subComponent.setMousedOver(pick);
	}

	@Override
    protected void paintSelectionBounds(Graphics2D graphics, Shape bounds)
	{
		// The selection outline is painted only for a selected tracked sub component and never in
		// plot output, so host mode paints none here.
		if (subComponentHost == null && subComponent != null && subComponent.isSelected() && !IceOutputModel.isPlotGraphics(
		        graphics))
			paintSelection(graphics, bounds);
	}
}
