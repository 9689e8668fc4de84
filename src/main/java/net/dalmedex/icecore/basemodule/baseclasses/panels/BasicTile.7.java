package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.BitSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.BottomExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopExtrusionInterface;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Shape3D;

public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable, AutoDimensionable, PanelChildrentInterface {

	private static Logger logger = Logger.getLogger(BasicTile.class);

	private IceDimension verticalIceDimension = null;

	private IceDimension horizontalIceDimension = null;

	private Vector<Point3f> corners = new Vector<Point3f>(4, 1);

	private Ice2DImageNode imageNode;

	/**
	 * Without a geometric center, the center falls back to (width/2, height/2), so a 100 x 50 tile
	 * gives a local end-bottom corner of (100, 0). The point is moved into the parent's space only
	 * when a parent exists; otherwise it stays local.
	 */
	public Point3f getEndBottomCornerInTileGroupSpace() {
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f(getXDimension() / 2, getYDimension()/2, 0);
		float endBottomCornerX = offSetPoint.x + getXDimension() / 2;
		float endBottomCornerY = offSetPoint.y - getYDimension() / 2;
		Point3f endBottomCornerPoint = new Point3f(endBottomCornerX, endBottomCornerY, 0);
		EntityObject groupEntity = getParentEntity();
		if (groupEntity != null) {
			endBottomCornerPoint = MathUtilities.convertSpaces(endBottomCornerPoint, this, groupEntity);
		}
		return endBottomCornerPoint;
	}

	public Point3f getEndTopCornerInTileGroupSpace() {
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f(getXDimension() / 2, getYDimension()/2, 0);
		float endTopCornerX = offSetPoint.x + getXDimension() / 2;
		float endTopCornerY = offSetPoint.y + getYDimension() / 2;
		Point3f endTopCornerPoint = new Point3f(endTopCornerX, endTopCornerY, 0);
		EntityObject groupEntity = getParentEntity();
		if (groupEntity != null) {
			endTopCornerPoint = MathUtilities.convertSpaces(endTopCornerPoint, this, groupEntity);
		}
		return endTopCornerPoint;
	}

	public Point3f getStartTopCornerInTileGroupSpace() {
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f(getXDimension() / 2, getYDimension()/2, 0);
		float topLeftX = offSetPoint.x - getXDimension() / 2;
		float topLeftY = offSetPoint.y + getYDimension() / 2;
		Point3f topLeftCornerPoint = new Point3f(topLeftX, topLeftY, 0);
		EntityObject groupEntity = getParentEntity();
		if (groupEntity != null) {
			topLeftCornerPoint = MathUtilities.convertSpaces(topLeftCornerPoint, this, groupEntity);

		}
		return topLeftCornerPoint;
	}

	public boolean isManufactureAssemblyPart() {
		return super.isManufactureAssemblyPart();
	}

	/**
	 * Gets the shipping tag for this tile.
	 */
	public String getShippingTag() {
		String tag = "ERR";
		Solution solution = null;
		StringBuffer error = new StringBuffer();

		if ((solution = getSolution()) != null) {
			ReportNode node = null;
			String suspendedTag = null;
			Report report = null;
			// Try the first glass report.  
			report = PluginUtilities.getFirstGlassReport(solution);
			if (report != null) {
				if (report.isSuspended()) {
					suspendedTag = "GR-Suspended";
				} else {
					node = getBucketInReport(report);
				}
			} else {
				error.append("\n\tGlass Report doesn't exist. " + getOptionId());
			}

			// If we didn't find anything, we can try the exception report
			if (node == null) {
				error.append("\n\tGlass Report doesn't contain the node for " + getOptionId());
				report = PluginUtilities.getFirstGlassOrderExceptionReport(solution);
				if (report != null) {
					if (report.isSuspended()) {
						suspendedTag = "GER-Suspended";
					} else {
						node = getBucketInReport(report);
					}
				} else {

					error.append("\n\tGlass Exception Report doesn't exist");
				}
			}
			// If we found a node, use its tag
			if (node != null) {
				tag = node.getTag();
			} else {
				tag = super.getShippingTag();
				error.append("\n\tDon't have any glass report nodes... Requesting SUPER " + getOptionId());
			}
		} else {
			error.append("\n\tThere is no solution for " + getOptionId() + "");
		}

		return tag;
	}

	/**
	 * Only a tile that has a predecessor in the list can contribute. The first tile, or one not in
	 * the list, gives false. Every element before this one must be a BasicTile, or the cast fails.
	 */
	public boolean isContributeSplitDimBottom(Vector tiles) {
		boolean shouldContribute = false;
		StickLineInterface s = null;
		int index = tiles.indexOf(this);
		if (index > 0) {
			BasicTile t = (BasicTile) tiles.get(index - 1);
			shouldContribute = !isNeighborTile(t);
		}
		return shouldContribute;
	}

	/**
	 * Gets if this tile and the other tile share a top/bottom edge.
	 */
	private boolean isNeighborTile(BasicTile t) {
		// Edges are compared by identity, so two separate edges at the same position do not count
		// as shared.
		if ((this.getTopEdge() == t.getBottomEdge()) || (this.getBottomEdge() == t.getTopEdge()))
			return true;
		return false;
	}

	public String getQuoteDescription() {
		return super.getQuoteDescription();
	}

	public void getManufacturingDescription(Collection<String> reportStrings) {
		super.getManufacturingDescription(reportStrings);
	}

	public String getInitialShippingTag() {
		return super.getInitialShippingTag();
	}

	public String getAlternateOptionID() {
		return super.getAlternateOptionID();
	}

	public String solveElevationLabelForTag(String tag, int side, TreeMap<String, String> tagReplacementMap) {
		// The tile's real side is used instead of the given side.
		return super.solveElevationLabelForTag(tag, getRealSide(), tagReplacementMap);
	}

	// DEBUG METHOD
	public void printDebugInfo() {
		super.printDebugInfo();
		logger.trace("\tPull backs (in mm)");
		StickLineInterface ss = getStartEdge();
		StickLineInterface es = getEndEdge();
		StickLineInterface ts = getTopEdge();
		StickLineInterface bs = getBottomEdge();
		String optionId = getCurrentOption().getId();
		if (ts != null) {
			logger.trace("\t\tTop:     " + ts.getTopExtrusionAdjValue(optionId) + "mm from " + ts);
		} else {
			logger.trace("\t\tTop: null");
		}
		if (bs != null) {
			logger.trace("\t\tBottom:  " + bs.getBottomExtrusionAdjValue(optionId) + "mm from " + bs);
		} else {
			logger.trace("\t\tBottom: null");
		}
		if (ss != null) {
			logger.trace("\t\tStart:   " + ss.getExtrusionAdjValue(optionId) + "mm from " + ss);
		} else {
			logger.trace("\t\tStart: null");
		}
		if (es != null) {
			logger.trace("\t\tEnd:     " + es.getExtrusionAdjValue(optionId) + "mm from " + es);
		} else {
			logger.trace("\t\tEnd: null");
		}
	}

	public String getDirection() {
		return "";
	}

	public void addToCutSolution(Vector vTop, Vector vBot, Solution solution, boolean bSolveHeightFromFootToTop) {
	}

	/**
	 * Walks descendants breadth first and keeps the last MaterialAreaEntity seen. Returns null
	 * when there is none.
	 */
	public MaterialAreaEntity getMaterialOfTile() {
		Object m = null;
		MaterialAreaEntity ma = null;
		EntityObject dObj;
		for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();) {
			dObj = (EntityObject) e.nextElement();
			if (dObj instanceof MaterialAreaEntity) {
				ma = (MaterialAreaEntity) dObj;
			}
		}
		return ma;
	}

	//MATERIAL MAPPING CODE
	public void applyMaterialTo3DShape(String textureTag, IceMaterial defaultMat, Shape3D shape) {
		String textureSignature = Utility3D.getUV3FinishSignatureKeyFromShapeName(textureTag);
		IceMaterial iceMaterial = defaultMat;

		if (textureSignature != null) {
			iceMaterial = findMaterial(textureSignature, true);
		}
		if (iceMaterial == null)
			iceMaterial = findMaterial(textureSignature);
		if (iceMaterial == null) {
			if (isGlassTile()) {
				iceMaterial = getDefaultGlassMaterial();
				iceMaterial.setTransparency(getGlassTransparency());
				iceMaterial.setIsNoTile(getIsNoTile());
			} else {
				iceMaterial = new IceMaterial("NoMaterial", textureSignature, 1f, 1f, (float) (.5 * Math.PI), 0f, new Colorf(.5f,.5f,1f));
			}
		}
		float originalRot = iceMaterial.getUvRotation();
		double grainDir = getGrainDirection();
		// A grain direction of -1 leaves the material's rotation as found.
		if (grainDir != -1)
			iceMaterial.setUvRotation((float) (grainDir - originalRot));
		iceMaterial.applyTo(shape, rescaleU(iceMaterial), rescaleV(iceMaterial), this);
		// The rotation is restored after applying, so the material keeps its stored rotation for
		// later users.
		iceMaterial.setUvRotation(originalRot);
	}

	private IceMaterial getDefaultGlassMaterial() {
		return new IceMaterial("", "", 1f, 1f, (float) (.5 * Math.PI), .75f, new Colorf(.5f,.5f,1f));
	}

	private float getGlassTransparency() {
		String transparencyS = getAttributeValueAsString("Glass_Transparency");
		if (transparencyS != null) {
			// A value that is not a number throws NumberFormatException. A missing attribute gives
			// 0.75, the same as the default glass material.
			return Float.parseFloat(transparencyS);
		} else {
			return .75f;
		}
	}

	public boolean getIsNoTile() {
		return getAttributeValueAsBoolean("IsNoTile", false);
	}

	protected Vector<String> getCadElevationScript(ElevationEntity elevation) {
		Solution solution = getSolution();
		Vector<String> script = new Vector();
		// In reference line mode, only an outline and the option id label are drawn, whatever
		// shouldDrawInCadElevation says.
		if (solution != null && Menus.getInstance().referenceLineMode.isChecked(solution)) {
			script.add("PL:SS(5:CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
			String label = getCurrentOption().getId();
			script.add("TX:SS(" + label + ":" + 5 + ":" + 0f + ":" + .25f + ":CADELP5)");
			addMultiTagToScript(script);
			return script;
		} else if (shouldDrawInCadElevation()) {
			// The inherited script wins when it is not null. Otherwise a plain outline with tags
			// is used.
			script = super.getCadElevationScript(elevation);
			if (script != null)
				return script;
			script = new Vector();
			script.add("PL:SS(CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
			addMultiTagToScript(script);
			return script;
		} else {
			// When not drawn, an empty script is returned, never null.
			return script;
		}
	}

	protected void addMultiTagToScript(Vector<String> script) {
		script.add("MTG:SS(CADELP5:CADELWIDTH:" + getMultiTagsFontSize() + ")");
	}

	protected float getMultiTagsFontSize() {
		// Half the solution's tag font size, e.g. 10 gives 5. Requires a solution, or this throws.
		return getSolution().getTagFontSize() / 2;
	}

	protected boolean shouldDrawInCadElevation() {
		return true;
	}

	/**
	 *  Selects the elevation that shows this tile instead of the tile itself.
	 */
	public void setElevationSelectedForMove(Solution solution) {
		ElevationEntity elevation = getElevation();
		if (elevation != null) {
			elevation.removeFromSelectedEntities(this);
			elevation.setSelected(true, solution);
		}
	}

	/**
	 * Climbs the 2D node tree from this tile's image node to the nearest elevation node. Returns
	 * null when there is no image node, no elevation ancestor, or the elevation has no solution.
	 * The selected color is set on the elevation even when null is then returned.
	 */
	public ElevationEntity getElevation() {
		ElevationEntity elEntity = null;
		if (imageNode != null) {
			Ice2DNode parent = (Ice2DNode) imageNode.getParent();
			while (!(parent instanceof Ice2DElevationNode) && parent != null) {
				parent = (Ice2DNode) parent.getParent();
			}
			if (parent != null) {
				if (parent.getEntity() instanceof ElevationEntity) {
					elEntity = (ElevationEntity) parent.getEntity();
					elEntity.setSelectedColor(selectedColor);
					// An elevation without a solution is not used.
					if (elEntity.getSolution() == null) {
						return null;
					}
				}
			}
		}
		return elEntity;
	}

	public Vector<BasicTile> getAllTiles() {
		Vector<BasicTile> tiles = new Vector();
		tiles.add(this);
		return tiles;
	}

	public void toggleAutoDimension(BitSet component) {
		// The first call only creates both dimensions and turns the attribute on; the component
		// bits are ignored then.
		if (verticalIceDimension == null) {
			horizontalIceDimension = new IceDimension(this, new Point3f(), new Point3f(getWidth(), 0, 0), new Point3f(getWidth() / 2, getDimLabelDistance(), 0), getWidth());
			verticalIceDimension = new IceDimension(this, new Point3f(), new Point3f(getHeight(), 0, 0), new Point3f(getHeight() / 2, getDimLabelDistance(), 0), getHeight());
			createNewAttribute("PlanAutoDimension", "true");
		} else if (verticalIceDimension != null && horizontalIceDimension != null) {
			BooleanAttribute autoDimension = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
			if (autoDimension != null) {
				// Bit 3 toggles, bit 1 forces on, bit 2 forces off, checked in that order.
				if (component.get(3)) {
					modifyAttributeValue("PlanAutoDimension", ((Boolean) !autoDimension.getCurrentValue()) + "");
				} else if (component.get(1)) {
					modifyAttributeValue("PlanAutoDimension", "true");
				} else if (component.get(2)) {
					modifyAttributeValue("PlanAutoDimension", "false");
				}
			}
		}
	}

	/**
	 * Only dimensions already created by toggleAutoDimension are updated. Both are laid out along
	 * the local x axis, with the label point at mid-length, 5 units off.
	 */
	public void calculateAutoDimension() {
		if (horizontalIceDimension != null) {
			horizontalIceDimension.setExtLine1Point(new Point3f());
			horizontalIceDimension.setExtLine2Point(new Point3f(getWidth(), 0, 0));
			horizontalIceDimension.setClickedPoint(new Point3f(getWidth() / 2, 5, 0));
			horizontalIceDimension.setDimension(getWidth());
			horizontalIceDimension.calculateDimensionShapes();
		}
		if (verticalIceDimension != null) {
			verticalIceDimension.setExtLine1Point(new Point3f());
			verticalIceDimension.setExtLine2Point(new Point3f(getHeight(), 0, 0));
			verticalIceDimension.setClickedPoint(new Point3f(getHeight() / 2, 5, 0));
			verticalIceDimension.setDimension(getHeight());
			verticalIceDimension.calculateDimensionShapes();
		}
	}

	public void populateDimensionForPlanDetail(PlanDetailEntity detail, IceDimensionUpdater dimensionUpdater) {
	}

	public float getOffsetX() {
		return 5;
	}

	public float getOffsetY() {
		return 0;
	}

	public boolean is3DInteractive() {
		return false;
	}

	public boolean contributeGeomCenter() {
		return false;
	}

	public Vector<Point3f> getCorners() {
		// This is the tile's own vector, so changes by callers change the tile.
		return corners;
	}

	public void calculateBoundingRect() {
		super.calculateBoundingRect();
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f();
		// A master tile is inset on the start, end and bottom sides only; its top edge is not
		// moved. For a 100 x 50 master tile centered at (50, 25): x starts at 0.195 with width
		// 99.61, y starts at 0.195 with height 49.805, so the top stays at 50.
		float inset = 0f;
		if (isMasterTile())
			inset = 0.195f;
		localBoundingRect.setFrame((offSetPoint.x - getXDimension() / 2) + inset, (offSetPoint.y - getYDimension() / 2) + inset, (getXDimension()) - 2 * inset, getYDimension() - inset);
	}

	/**
	 * Fill in our tile
	 */
	public void deletedByUser() {
		StickLineInterface top = getTopEdge();
		StickLineInterface bot = getBottomEdge();
		StickLineInterface start = getStartEdge();
		StickLineInterface end = getEndEdge();
		PanelInterface panel = getParentPanel();
		// Acts only when all four edges exist and at least one is not a frame extrusion.
		if (start != null && end != null && top != null && bot != null && (!top.isFrameExtrusion() || !bot.isFrameExtrusion() || !start.isFrameExtrusion() || !end.isFrameExtrusion())) {
			TileInterface t;
			boolean updated = false;
			StickLineInterface breakedEdge = null;
			float tileHeight = getEnvelopeHeight();
			float tileWidth = getEnvelopeWidth();
			Vector bottomPrevTiles = bot.findAllTopOrBottomTile(true, getSide());

			Vector bottomNextTiles = bot.findAllTopOrBottomTile(false, getSide());
			// The bottom edge qualifies when it is inner, matches the tile width (isSameFloat with
			// 2), and has exactly one tile on its "next" side. The tiles on its other side are
			// then stretched to this tile's top edge.
			boolean deleteTile = !bot.isFrameExtrusion() && MathUtilities.isSameFloat(bot.getStickLength(), tileWidth, 2) && bottomNextTiles.size() == 1;
			if (deleteTile) {
				for (Iterator i = bottomPrevTiles.iterator(); i.hasNext();) {
					t = (TileInterface) i.next();
					t.setTopEdge(top);
					t.relinkTileStartOrEndEdge(panel, top, bot, getSide());
					updated = true;
					breakedEdge = bot;
				}
			}
			// Top, start and end are tried in turn only while no earlier edge has succeeded. An
			// edge whose neighbor list is empty leaves updated false, so the next edge is tried.
			if (!updated && !top.isFrameExtrusion()) {
				Vector topPrevTiles = top.findAllTopOrBottomTile(true, getSide());
				Vector topNextTiles = top.findAllTopOrBottomTile(false, getSide());

				deleteTile = MathUtilities.isSameFloat(top.getStickLength(), tileWidth, 2) && topPrevTiles.size() == 1;
				if (deleteTile) {
					for (Iterator i = topNextTiles.iterator(); i.hasNext();) {
						t = (TileInterface) i.next();
						t.setBottomEdge(bot);
						t.relinkTileStartOrEndEdge(panel, bot, top, getSide());
						updated = true;
						breakedEdge = top;
					}
				}

			}
			Vector startPrevTiles = null;
			Vector startNextTiles = null;
			if (!updated && !start.isFrameExtrusion()) {
				startPrevTiles = start.findAllStartOrEndTile(true, getSide());
				startNextTiles = start.findAllStartOrEndTile(false, getSide());
				deleteTile = MathUtilities.isSameFloat(start.getStickLength(), tileHeight, 2) && startNextTiles.size() == 1;
				if (deleteTile) {
					for (Iterator i = startPrevTiles.iterator(); i.hasNext();) {
						t = (TileInterface) i.next();
						t.setEndEdge(end);
						t.relinkTileBottomOrTopEdge(panel, end, start, getSide());
						updated = true;
						breakedEdge = start;
					}
				}
			}

			if (!updated && !end.isFrameExtrusion()) {
				Vector endPrevTiles = end.findAllStartOrEndTile(true, getSide());
				Vector endNextTiles = end.findAllStartOrEndTile(false, getSide());
				deleteTile = MathUtilities.isSameFloat(end.getStickLength(), tileHeight, 2) && endPrevTiles.size() == 1;
				if (deleteTile) {
					for (Iterator i = endNextTiles.iterator(); i.hasNext();) {
						t = (TileInterface) i.next();
						t.setStartEdge(start);
						t.relinkTileBottomOrTopEdge(panel, start, end, getSide());
						updated = true;
						breakedEdge = end;
					}
				}
			}
			// The removed edge's break attributes are cleared for this tile's side.
			if (breakedEdge != null && breakedEdge instanceof BasicInnerExtrusionSet) {
				((BasicInnerExtrusionSet) breakedEdge).setBreakAttributes(getSide(), false);
			}

			if (updated) {
				if (isMasterTile()) {
					// A master tile is unmerged before it is destroyed.
					unmergeTiles(false);
				}
				destroy();
			}
			// The panel must not be null. It is solved under the loading flag when a solution
			// exists, then solved again in every case, even when nothing was removed.
			Solution solution = panel.getSolution();
			if (solution != null) {
				solution.setLoading(true);
				panel.setModified(true);
				panel.setResized(true);
				panel.solve();
				solution.setLoading(false);
			}
			panel.setModified(true);
			panel.setResized(true);
			panel.solve();
		}
	}

	public Vector<Float> getMoveableLocation(boolean up) {
		Vector<Float> vec = new Vector();
		float start = 0;
		// Steps are multiples of the segment minimum height, up to (height - 5). A height of 70
		// gives max 5: down yields 13, 26, 39, 52, 65, and up yields -65 through -13. A height
		// under 18 gives no locations.
		int max = (int) ((getHeight() - 5) / getSegmentedTileMinHeight());
		if (!up) {
			for (int i = 0; i < max; i++)
				vec.add(new Float((i + 1) * getSegmentedTileMinHeight()));
		} else {
			for (int i = max; i > 0; i--)
				vec.add(new Float(-i * getSegmentedTileMinHeight()));
			// Only upward locations go through removeExtraLocation.
			removeExtraLocation(vec);
		}
		return vec;
	}

	protected void removeExtraLocation(Vector<Float> locations) {
	}

	protected float getSegmentedTileMinHeight() {
		return 13f;
	}

	protected boolean isInCorePanel() {
		boolean bln = false;
		PanelInterface panel = getParentPanel();
		if (panel != null) {
			PanelSegmentInterface panelSegment = panel.getParentPanelSegment();
			// True only when the parent panel's segment is the base segment.
			bln = (panelSegment != null && panelSegment.isBaseSegment());
		}
		return bln;
	}

	public boolean isBottomTileInBasePanel() {
		return getBottomEdge() instanceof BottomExtrusionInterface && isInCorePanel();
	}

	public boolean isTopTileInBasePanel() {
		return getTopEdge() instanceof TopExtrusionInterface && isInCorePanel();
	}
}
