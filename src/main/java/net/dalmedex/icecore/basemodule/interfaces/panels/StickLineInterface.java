/*
 * Contract for a stick line, a reference line that also gives its stick start and end in panel
 * space, in local space, as ExtrusionPoints, and as a length. It adds identity and tree-index
 * queries, option comparison, and adjustment values by option key. It also covers cloning under a
 * new parent entity, writing its reference to XML, and searches for tiles by side.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.io.IOException;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInnerExtrusionSet;
import net.dalmedex.icecore.basemodule.baseclasses.panels.ExtrusionPoint;

public interface StickLineInterface extends ReferenceLineInterface {

	/**
	 * Stick coordinates come in panel space and local space, alongside the local and world
	 * reference-line points inherited from ReferenceLineInterface.
	 */
	public Point3f getStickLineStartPointPanelSpace();

	public Point3f getStickLineEndPointPanelSpace();

	public Point3f getStickLineStartPointLocalSpace();

	public Point3f getStickLineEndPointLocalSpace();

	public ExtrusionPoint getStickStartExtrusionPoint();

	public ExtrusionPoint getStickEndExtrusionPoint();

	public float getStickLength();

	public boolean projectionInsideExtrusion(Point3f point3f);

	public StickLineInterface cloneReference(EntityObject parentEntity);

	public Matrix4f getEntWorldSpaceMatrix();

	public boolean isSolved();

	public String getId();

	public OptionObject getCurrentOption();

	public boolean isFrameExtrusion();

	public int getSide();

	public boolean isDeletedByFrame();

	public boolean isInvalid();

	public boolean hasSameOption(TypeableEntity anotherExtrusion);

	/**
	 * The writer may throw IOException, so callers must catch it or declare it.
	 */
	public void writeReferenceToXML(XMLWriter writer) throws IOException;

	/**
	 * Same signature as ReferenceLineInterface.getRealReferenceExtrusion, with only the parameter
	 * name changed, so one method implements both.
	 */
	public ReferenceLineInterface getRealReferenceExtrusion(int mySide);

	public AdjustmentValue getBottomExtrusionAdjValue(String optionKey);

	public AdjustmentValue getTopExtrusionAdjValue(String optionKey);

	public StickLineInterface getAdjustmentControlExtrusion();

	public AdjustmentValue getAdjustmentAttributeCurrentValue(String string, String optionKey);

	public void setDeletedByFrame(boolean b);

	public TileInterface findTile(boolean b, int side);

	public int getTreeIndex();


	// Saves the extrusion set's ReferenceInfo.
	public BasicInnerExtrusionSet.ReferenceInfo saveReferenceInfo();

	public Vector<TileInterface> findAllTopOrBottomTile(boolean b, int side);
	public Vector<TileInterface> findAllStartOrEndTile(boolean b, int side);
}
