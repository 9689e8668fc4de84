/*
 * Contract for a panel's physical frame. It gives typed access to the start, end, top and bottom
 * extrusions and the top cap, the inner extrusion group, the electrical raceway and beltway, and
 * material lookup by key. Its extrusion clean-up methods have the same signatures as those on
 * ExtrusionGroupInterface, and getExtrusionGroup returns an instance of that interface.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

public interface FrameInterface extends TransformableInterface,
		PanelChildrentInterface {
	public void resizeFrameExtrusions(float panelWidth, float panelHeight,
			float panelDepth);

	public Vector<ExtrusionInterface> getAllVerticalExtrusions();

	public Vector<ExtrusionInterface> getAllHorizontalExtrusions(int side);

	public EndExtrusionInterface getEndExtrusion();

	public StartExtrusionInterface getStartExtrusion();

	public BottomExtrusionInterface getBottomExtrusion();

	public TopExtrusionInterface getTopExtrusion();

	public TopCapInterface getTopCap();

	public ExtrusionGroupInterface getExtrusionGroup();

	public void removeDuplicateExtrusions(float lowerRange, float upperRange,
			int side);

	public void fixBrokenExtrusion();

	public void deleteInvalidExtrusions(float lowerRange, float upperRange);

	public void deleteExtraExtrusions();

	public void resizeInnerExtrusions();

	/**
	 * The wildcard lets implementations return a collection of any InnerExtrusionSetInterface
	 * subtype; callers can read from it but can add nothing except null.
	 */
	public Collection<? extends InnerExtrusionSetInterface> getAllExtrusionSets();

	public String getMaterialKey();

	public IceMaterial getIceMaterial(String key);

    public RacewayInterface getRaceWay();

    public BeltwayInterface getBeltway();

    public String getSKU();

	public void saveReferenceForInnerExtrusionSet();

	public StickLineInterface getExtrusion(int value);

	public float getTopCapAdjustValue();

	public void setFrameWithoutTopcap();
}
