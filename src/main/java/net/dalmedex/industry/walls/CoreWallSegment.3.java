package net.dalmedex.industry.walls;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;

public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface, Measureable, InfoPaintable, ILineChildrenInterface, ElevationPaintable,
		PlanDetailPaintable, AutoDimensionable, SegmentInterface, StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener, Flippable,
		BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable, PlanTagDrawer
{
	private GenericBaseProfileType baseProfileType=BaseProfileTypes.getBoxProfileType();
	private GenericBaseProfileType originalBaseProfileType=BaseProfileTypes.getBoxProfileType();
	
	
	private float imageIconScale;
	private String frameStyleNameLastClone="";
	private String sideLabel="A";
	private Ice2DNode paintableNode;
	private Rectangle2D.Float rect;
	private Ice2DTextNode debugNode;
	protected Ice2DMultipleTextNode tagNode;
	private Ice2DTextNode hashCodeNode=null;
	private Ice2DTextNode frameHashCodeNode=null;
	private boolean isCreatedFromWallRemainderIntersection=false;

	private BasicAttributeGrip leftWidthGrip = null;
	private BasicAttributeGrip rightWidthGrip = null;
	private Float wallHeightOverride;
	/**
	 * -1 means no pending upgrade, as checked in performOldSwingSlideTypeUpgrade.
	 */
	public int oldSwingSlideTypeUpgradeType=-1;
	protected Point3f dimOffset = new Point3f();
	private Point3f tagOffset = new Point3f();
	
	/**
	 * Children are drawn on every call, but this segment's own nodes are rebuilt only while it is
	 * dirty for matrixId. setNotDirty comes last, so an exception part-way leaves the segment
	 * dirty and the next pass redraws it.
	 */
	public void draw2D(int matrixId, Ice2DContainer container, SolutionSetting setting) {

		drawChildren2D(matrixId, container, setting);
		
		if (isDirty(matrixId)) {
			rect = createBoundingRectangle();
			// The node type is chosen once, from USE_LIGHT_GVT at creation. Later dirty passes
			// update whichever type already exists instead of replacing it.
			if (paintableNode == null) {
				if(IceBoxApp.USE_LIGHT_GVT){
					paintableNode = new Ice2DLightShapeNode(getLayerName(), this, rect, Color.GRAY);
				}else{
					Ice2DShapeNode sNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), rect);
					sNode.setColor(Color.GRAY);
					sNode.setStroke(1);
					sNode.setSelectedStroke(2);
					paintableNode = sNode;
				}
			} else {
				if(paintableNode instanceof Ice2DShapeNode){
					Ice2DShapeNode sNode = (Ice2DShapeNode) paintableNode;
					sNode.setShape(rect);
					sNode.setMatrix(getEntWorldSpaceMatrix());
				}else if(paintableNode instanceof Ice2DLightShapeNode){
					Ice2DLightShapeNode sNode = (Ice2DLightShapeNode) paintableNode;
					sNode.setShape(rect);
					sNode.resetPseudoMatrices();
				}
			}
			// This attaches the node only when it is detached, so repeated dirty passes never add
			// it to the container twice.
			if (paintableNode.getParent() == null) {
				container.add(paintableNode);
			}
			if (IceBoxApp.VERBOSE_LINES) {
				if (debugNode == null) {
					debugNode = new Ice2DTextNode("Debug", this, getEntWorldSpaceMatrix(), getAssemblyIndex() + " M: " + isModified() + " HC: " + hashCode(), Color.blue, new Point3f((float) getXDimension() / 2, (float) getYDimension(), 0));
					container.add(debugNode);
					debugNode.setFont(new Font("Arial", Font.PLAIN, 4));
				} else {
					debugNode.setText(getAssemblyIndex() + " M: " + isModified() + " HC: " + hashCode());
					debugNode.setFont(new Font("Arial", Font.PLAIN, 4));
				}
				if (debugNode.getParent() == null) {
					container.add(debugNode);
				}
			}
			drawIceDimension(matrixId, container, setting);
			drawBoundingCubeNode(container);
			drawNamedPointsDebug(container);
			
			if(IceBoxApp.MATERIAL_DEBUG){
				drawHashCodeString(container);
			}
			refreshTextNodes(matrixId, container, setting);
			// Both grips are dereferenced here, so isWidthGripEnabled must only report true once
			// both grips exist.
			if (isWidthGripEnabled()) {
				leftWidthGrip.draw2D(matrixId, container, setting);
				rightWidthGrip.draw2D(matrixId, container, setting);
			}
			drawWarning(container);
			setNotDirty(matrixId);
		}
	}
	
	protected void drawIceDimension(int matrixId, Ice2DContainer container, SolutionSetting setting) {
		if(getIceDimension() != null) {
			getIceDimension().draw2D(matrixId,container,setting,getEntWorldSpaceMatrix());
		}
	}
	
	public void drawPlanDetail(int matrixId, Ice2DContainer container, SolutionSetting setting) {
		drawPlanDetailChildren(matrixId, container, setting);
		drawTags(container,setting);
	}
	
	protected void drawHashCodeString(Ice2DContainer container){
		if (hashCodeNode != null) hashCodeNode.removeFromParent();
		hashCodeNode = new Ice2DTextNode("HashCode", this, getEntWorldSpaceMatrix(), "S:"+hashCode() ,	Color.blue, new Point3f((float) getXDimension() / 2, (float) getYDimension()+4, 0));
		container.add(hashCodeNode);
		hashCodeNode.setFont(new Font("Arial",Font.PLAIN,4));
		hashCodeNode.setCentered(true);
		
		String fText="F: ";
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if(frame!=null){
			fText+=frame.hashCode();
			if(frame.getFinishControl()==1) fText+=" SC";
			else fText+=" GC";
		}
		if (frameHashCodeNode != null) frameHashCodeNode.removeFromParent();
		frameHashCodeNode = new Ice2DTextNode("HashCode", this, getEntWorldSpaceMatrix(), fText, Color.blue, new Point3f((float) getXDimension() / 2, (float) getYDimension(), 0));
		container.add(frameHashCodeNode);
		frameHashCodeNode.setFont(new Font("Arial",Font.PLAIN,4));
		frameHashCodeNode.setCentered(true);
	}
	
	protected void refreshTextNodes(int matrixId, Ice2DContainer container, SolutionSetting setting){
		String tag = getMultiTags(setting);
		if(!tag.equals("")) {
			int fontSize = getSolution().getTagFontSize();
			String[] tagArray = tag.split("\n");
			int numTags = tagArray.length;
			
			// The arithmetic is int before it is added to a float. For example, fontSize 5 with 3
			// tag lines and YDimension 4 gives (4 - 1) + 15 / 2 = 3 + 7 = 10. tagOffset is added
			// afterwards.
			float posY = (getYDimension() - 1) + ((fontSize * numTags) / 2);
			Point3f tagLoc = new Point3f((float) getXDimension() / 2, posY,0);
			MathUtilities.point3fAdd(tagLoc, tagOffset);
			
			Color c = Color.BLUE;
			
			if(tagNode==null){
				tagNode = new Ice2DMultipleTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), tag, c, tagLoc);
				tagNode.showWithWhiteBackground(true);
				tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
				tagNode.setCentered(true);
			}else{
				tagNode.setText(tag);
				tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
				tagNode.setInsertPoint(tagLoc);
				tagNode.setColor(c);
			}
			
			if (tagNode.getParent() == null) {
				container.add(tagNode);
			}
		}else if(tagNode!=null){
			tagNode.removeFromParent();
			tagNode=null;
		}
	}
	
	private void drawTags(Ice2DContainer container,SolutionSetting setting){
		Ice2DMultipleTextNode tagNode=null;
		String tag = getMultiTags(setting);
		if(!tag.equals("")) {
			int fontSize = getSolution().getTagFontSize();
			String[] tagArray = tag.split("\n");
			int numTags = tagArray.length;
			
			Color c = Color.BLUE;
			// The Y here differs from refreshTextNodes. For example, fontSize 6 with 2 lines gives
			// YDimension + (5 * 2) / 2 = YDimension + 5.
			tagNode = new Ice2DMultipleTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), tag, c, new Point3f((float) getXDimension() / 2, (float) getYDimension() + ((fontSize - 1) * numTags) / 2, 0));
			tagNode.showWithWhiteBackground(true);
			tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
			tagNode.setCentered(true);
		}
		if (tagNode != null && tagNode.getParent() == null) {
			container.add(tagNode);
		}
	}
	
	///////// ElevationPaintable Interface methods
	public void draw2DElevation(int matrixId, Ice2DContainer container, boolean wasCreatedFromCopy, SolutionSetting setting){
		super.draw2DElevation(matrixId,container,wasCreatedFromCopy,setting);
		
		// The tag appears only when the side allows it and at least one of the two tag settings is
		// on. A null or blank tag returns here, after super has already drawn.
		if(drawElevationTag(container.getSide()) && (setting.isShownManufactureAssemblyTypeTag() || setting.isShownNewMSGRTag()) ){
			String tag = getMultiTags(setting);
			if(tag==null || tag.trim().equals("")) return;
			
			Ice2DMultipleTextNode tagNode=null;
			int fontSize = getSolution().getTagFontSize();
			
			float x = 1;
			// On side 1, the negated X and the (-1, 1, 1) scale cancel for the anchor, which still
			// lands at +length/2. Only the text orientation is mirrored.
			if(container.getSide()==1){
				x = -1;
			}
			
			Point3f tagLoc = new Point3f((float) x * getLength() / 2, (float) getHeight() + fontSize, 0);
	
			// The clone is needed because Matrix4f.mul changes tMat in place, and the entity's
			// world matrix must stay untouched.
			Matrix4f tMat = (Matrix4f)getEntWorldSpaceMatrix().clone();
			Matrix4f rotX = new Matrix4f();
			// Rotating 90 degrees about X maps local Y onto Z, so height + fontSize places the tag
			// above the top of the wall.
			rotX.rotX((float) Math.PI / 2);
			tMat.mul(rotX);
			
			Transform3D t = new Transform3D();
			Matrix4f m = new Matrix4f(); 
			t.setScale(new Vector3d(x,1,1));
			t.get(m);
			tMat.mul(m);
			
			Color c = Color.BLUE;
			
			if(tagNode==null){
				tagNode = new Ice2DMultipleTextNode("Elevation Tags", this, tMat, tag, c, tagLoc);
				tagNode.showWithWhiteBackground(true);
				tagNode.setNeedPseudoMoveMatrices(false);
				tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
				tagNode.setCentered(true);
			}
			
			tagNode.setColor(c);
			if (tagNode.getParent() == null) {
				container.add(tagNode);
			}
		}
	}

	public void drawChildren2DElevation(int matrixId, Ice2DContainer container, boolean wasCreatedFromCopy, SolutionSetting setting) {
		super.drawChildren2DElevation(matrixId,container,wasCreatedFromCopy,setting);
		drawOutletElevation(matrixId,container,wasCreatedFromCopy,setting);
	}
	
	private void drawOutletElevation(int matrixId, Ice2DContainer container, boolean wasCreatedFromCopy, SolutionSetting setting){
		// A segment with no AbstractWallSet ancestor draws no outlets.
		AbstractWallSet parent = (AbstractWallSet) getParent(AbstractWallSet.class);
		if(parent==null) return;
		Vector outlets;
		EntityObject outlet = null;
		outlets = parent.getOutletForSegment(this);
		for (Iterator out = outlets.iterator(); out.hasNext();) {
			outlet = (EntityObject) out.next();
			outlet.draw2DElevation(matrixId, container, wasCreatedFromCopy, setting);
		}
	}
	
	protected void calculateNamedScales() {
		super.calculateNamedScales();
		// CAD_length_scale takes Z (height) on its X axis and Y (thickness) on its Y axis.
		// CADELWIDTH scales X only. Both scales must already have been registered by
		// setupNamedScales.
		getNamedScaleLocal("CAD_length_scale").set((getZDimension()),getYDimension(), 1);
		getNamedScaleLocal("CADELWIDTH").set(getXDimension(), 1, 1);
	}
	
	protected void setupNamedScales() {
		addNamedScale("CAD_length_scale", new Vector3f(1, 1, 1));
		addNamedScale("CADELWIDTH", new Vector3f(1, 1, 1));
	}
	
	//////////ElevationPaintable//////////////////
	public Iterator getElevations() {
		return new TypeIterator(getChildren(), ElevationEntity.class);
	}
	
	/**
	 * These codes are paired by index with getXDataValues, so both arrays must keep the same
	 * length and order. In DXF extended data, 1001 is the registered application name and 1000 a
	 * string.
	 */
	public short[] getXDataTypes() {
		short[] codes = new short[2];
		codes[0] = 1001;
		codes[1] = 1000;
		return codes;
	}

	public Object[] getXDataValues() {
		Object[] values = new Object[2];
		values[0] = "Ice_Application";
		values[1] = "Ice_WallSegment_" + this.hashCode();
		return values;
	}
	
	public void setLocalVariables() {
		
		AbstractSubWall sw=getParentSubWall();
		// Float.parseFloat throws NumberFormatException for a non-numeric attribute value, here
		// and below.
		if(sw!=null && sw.containsAttributeKey("DWL_Segment_Height")) setZDimension(Float.parseFloat(sw.getAttributeValueAsString("DWL_Segment_Height")));
		
		if(containsAttributeKey("DWL_Segment_Thickness")){
			setYDimension(Float.parseFloat(getAttributeValueAsString("DWL_Segment_Thickness")));
		}else{
			// With no thickness attribute, the DWL_CW_WallSegment option gets 1.58 and every other
			// option gets 4.
			if(getCurrentOption().getId().equals("DWL_CW_WallSegment")) setYDimension(1.58f);
			else setYDimension(4f);
		}
		
		setWallTopGap(-11.95f);
		
		if(containsAttributeKey("DWL_Frame_Style_Name")){
			String styleName = getAttributeValueAsString("DWL_Frame_Style_Name");
			setSegmentTypeBasedOnStyle(styleName);
		}
		setDoorSwingHack();
		
	}

	/**
	 * Applies the door fixed side, double pivot and double barn style attributes and marks the
	 * first frame structure child as modified when any of them changed.
	 */
	protected void setDoorSwingHack() {
		// Each setter is called into its own variable, so all three always run. Combining them in
		// one || would skip the later ones after the first change.
		boolean fixedSideChanged = setDoorFixedSideOptionFromAttribute();
		boolean pivotWeldChanged = setDoublePivotDoorStyleFromAttribute();
		boolean barnWeldChanged = setDoubleBarnDoorStyleFromAttribute();

		if(fixedSideChanged || pivotWeldChanged || barnWeldChanged){
			CoreFrameStructureInterface frame = getFirstFrameStructureChild();
			if(frame!=null) frame.setModified(true);
		}
	}

	protected void calculateDimensions(){
		if(containsAttributeKey("XDimension")){
			float x = Float.parseFloat(getAttributeValueAsString("XDimension"));
			setXDimension(x);
		}
		if(containsAttributeKey("YDimension")){
			float y = Float.parseFloat(getAttributeValueAsString("YDimension"));
			setYDimension(y);
		}
		
		
		// The parent's DWL_Segment_Height wins over this segment's own ZDimension attribute.
		if(getParentEntity()!=null && getParentEntity().containsAttributeKey("DWL_Segment_Height")){
			setZDimension(Float.parseFloat(getParentEntity().getAttributeValueAsString("DWL_Segment_Height")));
		} else {
			float h=-1;
			if(containsAttributeKey("ZDimension")){
				h = Float.parseFloat(getAttributeValueAsString("ZDimension"));
			} 
			// The own ZDimension attribute is used only above 1. For example, a value of 0.5 or a
			// missing attribute falls back to the override, or 108 when no override is set.
			if (h > 1) {
				setZDimension(h);
			} else {
				setZDimension(this.wallHeightOverride != null ? this.wallHeightOverride.floatValue() : 108.0f);
			}
			
		}
	}
	
	public void setWallHeightOverride(Float wallHeightOverride) {
		this.wallHeightOverride = wallHeightOverride;
	}
	
	/**
	 * For an unknown style name, the segment type stays unchanged. A style with a frame set is
	 * Mixed even when its frame structure is stick built.
	 */
	protected void setSegmentTypeBasedOnStyle(String styleName) {
		StyleInterface hostBoard=StyleUtilities.getFrameStyleByName(styleName);
				
				if(hostBoard!=null){
					if(hostBoard.hasFrameSet()){
						setSegmentsType("Mixed");
					}else if(hostBoard.getStyleFrameStructure()!=null && hostBoard.getStyleFrameStructure().getCurrentType()==Solution.typeObjectByName("DWL_Stick_Built_FrameType") ){
						setSegmentsType("Stick Built");
					}else{
						setSegmentsType("Simple");
					}
				}
	}
	
	public boolean setXDimension(float xDimension) {
		// The comparison must run before super, because afterwards the getter returns the new
		// value. Resized and gettingBigger are set only when super reports a change, and
		// gettingBigger is never cleared here.
		boolean r = getXDimension() < xDimension;
		boolean b = super.setXDimension(xDimension);
		if(b){
			if(r) setGettingBigger(r);
			setResized(true);
		}
		return b;
	}

	public boolean setYDimension(float yDimension) {
		boolean r = getYDimension() < yDimension;
		boolean b = super.setYDimension(yDimension);
		if(b) {
			if(r) setGettingBigger(r);
			setResized(true);
		}
		return b;
	}

	public boolean setZDimension(float zDimension) {
		boolean r = getZDimension() < zDimension;
		boolean b = super.setZDimension(zDimension);
		if(b) {
			if(r) setGettingBigger(r);
			setResized(true);
			// Of the three setters, only a Z change marks the height as different from the factory
			// height.
			setDifferentHeightWithFactory(true);
		}
		return b;
	}

	public float getTolerance(){
		return 1e-05f;
	}
	
	protected void writeXMLFields(XMLWriter out, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(out, fileWriter);
		
		out.writeTextElement("imageIconScale", imageIconScale + "");
		out.writeTextElement("frameStyleName", frameStyleNameLastClone);
		out.writeTextElement("doorConfigurationType", getDoorConfigurationType()+"");
		out.writeTextElement("sideLabel", sideLabel);
		out.writeTextElement("doorFixedSideOption", getDoorFixedSideOption()+"");
		out.writeTextElement("doublePivotDoorStyle", getDoublePivotDoorStyleConfiguration()+"");
		out.writeTextElement("doubleBarnDoorStyle", getDoubleBarnDoorStyleConfiguration()+"");
		out.writeTextElement("isCreatedFromWallRemainderIntersection ", isCreatedFromWallRemainderIntersection+"");
		out.writeTextElement("dimOffset ", dimOffset+"");
		out.writeTextElement("tagOffset ", tagOffset+"");
		out.writeTextElement("baseProfileType ", baseProfileType.getAttributeValue());
		out.writeTextElement("originalBaseProfileType ", originalBaseProfileType.getAttributeValue());
		out.writeTextElement("startAngleOffsetDegree ", getStartAngledOffsetDegree()+"");
		out.writeTextElement("endAngleOffsetDegree ", getEndAngledOffsetDegree()+"");
	}

	protected void writeXMLChildren(XMLWriter out, PersistentFileManager.FileWriter fileWriter) throws IOException {
		// shouldSaveChildren returns true in this class, so children are always written unless a
		// subclass overrides it. This condition must stay identical to the one in
		// getNumberOfEntitiesToSave.
		if(isEditedByUser() || hackMaterialDirectionChanged() || hasVeneerTileInside() || shouldSaveChildren()){
			super.writeXMLChildren(out, fileWriter);
		}
	}
	protected boolean shouldSaveChildren(){
		return true;
	}

	/**
	 * Horizontal veneer or railroaded fabric forces children to be saved. A missing attribute
	 * counts as no change.
	 */
	private boolean hackMaterialDirectionChanged() {
		Attribute attVeneer=getAttributeObject("DWL_VeneerDirection");
		if(attVeneer!=null && attVeneer.getValueAsString().equals("Horizontal")) return true;
		Attribute attFabric=getAttributeObject("DWL_FabricDirection");
		if(attFabric!=null && attFabric.getValueAsString().equals("Railroaded")) return true;
		return false;
	}
	
	private boolean hasVeneerTileInside(){
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if(frame!=null){
			return frame.hasVeneerTileInside();
		}
		return false;
	}
	
	public int getNumberOfEntitiesToSave() {
		if(isEditedByUser() || hackMaterialDirectionChanged() || hasVeneerTileInside() || shouldSaveChildren()){
			return super.getNumberOfEntitiesToSave();
		} else {
			// 1 counts this segment alone, which matches writeXMLChildren writing no children.
			return 1;
		}
	}
	
	private void performOldSwingSlideTypeUpgrade() {
		// -1 means no upgrade is pending.
		if (oldSwingSlideTypeUpgradeType == -1) {
			return;
		}
		boolean shouldFlipSegment = false;
		// Types 1 and 2 toggle Segment_Flip. Any other pending type is only cleared.
		if (oldSwingSlideTypeUpgradeType == 1 || oldSwingSlideTypeUpgradeType == 2) {
			shouldFlipSegment = true;
		}
		if (shouldFlipSegment) {
			BooleanAttribute swingFlipAtt = (BooleanAttribute) getAttributeObject("Segment_Flip");
			if (swingFlipAtt != null) {
				swingFlipAtt.setCurrentValue(!swingFlipAtt.getCurrentValue());
			}
		}
		// Resetting to -1 makes the upgrade run at most once, so the flip is not toggled back on a
		// later call.
		oldSwingSlideTypeUpgradeType = -1;
	}
}
