/*
 * A polygon-edge entity drawn as a rectangle of its X and Y dimensions. Its colors, fill opacity,
 * stroke and height offset come from attributes, and for colors and offset the attribute names are
 * themselves read from other attributes. In 2D it draws one reused shape node; in CAD it draws
 * four lines through the rectangle's corners converted to world space. Its anchor is kept as an
 * "x,y,z" string attribute. Editor changes flag the parent's modification aspect, and
 * calculateNamedScales stretches ASE_SCL by the ratio of X dimension to original asset length.
 */
package com.dalmedex.icebox.icecore.simplepolygon.borders;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class PolygonBorder extends TransformableEntity {

	//Border Anchor Location
	public static final String BORDER_ANCHOR_LOCATION = "BorderAnchorLocation";
	
	//-- 2D Variables --
	protected Ice2DLightShapeNode shapeNode = null;
	//-- Cad Variables --
	private List<IceCadLineNode> cadLines 		= null;
	
	public PolygonBorder(String id, TypeObject typ, OptionObject opt) {
		super(id, typ, opt);
	}

	public PolygonBorder buildClone(PolygonBorder clone) {
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone() {
		PolygonBorder clone = new PolygonBorder(getId(), currentType, currentOption);
		return buildClone(clone);
	}
	
	@Override
	public void solve() {
		// The current option is updated and child types validated only when this border is
		// modified; the base solve runs either way.
		if (this.isModified()) {
			modifyCurrentOption();
			this.validateChildTypes();
		}
		super.solve();
	}

	//-- color --
	public String getColorKey() {
		// The value returned is the name of another attribute that holds the color, not the color
		// itself.
		return getAttributeValueAsString("PolygonBorderColorKey");
	}
	public Color getColor() {
		// Colors are "r,g,b" integer strings and default to black; for example, "255,128,0" gives
		// orange. Fewer than three parts, or a part that is not an integer, makes parsing throw.
		String colorString = getAttributeValueAsString(getColorKey(), "0,0,0");
		String[] RGBArray = colorString.split(",");
		return new Color(Integer.parseInt(RGBArray[0]), Integer.parseInt(RGBArray[1]),
				Integer.parseInt(RGBArray[2]));
	}
	
	public String getHeightOffsetKey() {
	    return getAttributeValueAsString("BorderHeightOffsetKey");
	}
	
	public float getHeightOffset() {
	    // The offset comes from the attribute named by BorderHeightOffsetKey, or 0 when absent,
	    // and createBorders adds it to the border's Z.
	    return getAttributeValueAsFloat(getHeightOffsetKey(), 0f);
	}

	public String getFillColorKey() {
		return getAttributeValueAsString("PolygonBorderFillColorKey");
	}

	public Color getFillColor() {
		String fillcolorString = getAttributeValueAsString(getFillColorKey(), "0,0,0");
		String[] RGBfillArray = fillcolorString.split(",");
		return new Color(Integer.parseInt(RGBfillArray[0]), Integer.parseInt(RGBfillArray[1]),
				Integer.parseInt(RGBfillArray[2]));
	}

	public float getFillOpacity() {
		// Defaults to 0.5; a value that is not a number makes parseFloat throw.
		return Float.parseFloat(getAttributeValueAsString(getFillOpacityKey(), "0.5"));
	}
	
	protected String getFillOpacityKey() {
		return getAttributeValueAsString("PolygonBorderOpacityKey");
	}
	
	protected float getStroke() {
		// Line width comes from PolygonBorderLineStroke and is 2 when unset.
		return getAttributeValueAsFloat("PolygonBorderLineStroke", 2f);
	}
	
	@Override
	public void destroy2D() {
		super.destroy2D();
		// The node is removed and dropped so the next draw builds a new one. cutFromTree2D below
		// only detaches it and keeps the reference.
		if(shapeNode != null) {
			shapeNode.removeFromParent();
			shapeNode = null;
		}
	}
	
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if(shapeNode != null) {
			shapeNode.removeFromParent();
		}		
	}
	
	@Override
	public void draw2D(int pass, Ice2DContainer parent, SolutionSetting setting) {
		// The no-argument draw2D() decides whether this border appears in 2D; the base draw runs
		// in either case.
		if(draw2D()) {
			drawRectangle(pass, parent, setting);
		}
		super.draw2D(pass, parent, setting);
	}

	protected void drawRectangle(int pass, Ice2DContainer parent, SolutionSetting setting) {
		//Build Rectangle
		Rectangle2D.Float rectangle2D = new Rectangle2D.Float(0,0, getXDimension(), getYDimension());
		
		// The node is built once and only updated on later draws, and containsNode keeps it from
		// being added to the same parent twice.
		if(shapeNode == null) {
			shapeNode = new Ice2DLightShapeNode(this.getLayerName(), this, rectangle2D, getColor());
		}
		shapeNode.setShape(rectangle2D);
		shapeNode.setFill(true);
		shapeNode.setFillColor(getFillColor());
		shapeNode.setColor(getColor());
		shapeNode.setFillOpacity(this.getFillOpacity());
		shapeNode.setSemiTransparent(true);
		shapeNode.setStroke(new BasicStroke(getStroke()));
		shapeNode.setPseudoMoveable(true);
		shapeNode.setSelectable(true);
		if(!parent.containsNode(shapeNode)) {
			parent.add(shapeNode);
		}
	}
	
	public void drawIceCadDotNet(int pass,
			IceCadNodeContainer parent,
			IceCadIceApp app,
			SimplePolygon poly) {
		if(drawCAD()) {
			// Earlier CAD lines are erased before new ones are drawn.
			this.destroyCAD();
			
			if(this.cadLines == null) {
				cadLines = new ArrayList<IceCadLineNode>();
			}
			// The corners are (0,0), (0,Y), (X,Y) and (X,0) in local space, each converted to
			// world space. The four lines join them in that order and close back to the first
			// corner.
			Point3f local0 	= new Point3f();
			Point3f world0 = this.convertPointToWorldSpace(local0);	
			
			Point3f local1 = new Point3f(0, getYDimension(), 0);
			Point3f world1 = this.convertPointToWorldSpace(local1);
			
			Point3f local2 = new Point3f(getXDimension(), getYDimension(), 0);
			Point3f world2 = this.convertPointToWorldSpace(local2);
			
			Point3f local3 = new Point3f(getXDimension(), 0, 0);
			Point3f world3 = this.convertPointToWorldSpace(local3);

			IceCadLineNode line = new IceCadLineNode(parent, CadLayer.LAYER_0.getLayer(), world0, world1);
			IceCadLineNode line1 = new IceCadLineNode(parent, CadLayer.LAYER_0.getLayer(), world1, world2);
			IceCadLineNode line2 = new IceCadLineNode(parent, CadLayer.LAYER_0.getLayer(), world2, world3);
			IceCadLineNode line3 = new IceCadLineNode(parent, CadLayer.LAYER_0.getLayer(), world3, world0);

			line.setCadColor(-1);
			line1.setCadColor(-1);
			line2.setCadColor(-1);
			line3.setCadColor(-1);
			
			cadLines.add(line);
			cadLines.add(line1);
			cadLines.add(line2);
			cadLines.add(line3);
			
		}
		
	}
	
	/**
	 * Erases the lines but keeps the list. finalDestroyCad destroys the lines and sets the list to
	 * null.
	 */
	public void destroyCAD() {
		super.destroyCad();
		
		if(this.cadLines != null) {
			 for(IceCadLineNode line : cadLines) {
				if (line != null) {
					line.erase();
				}
			}
		}
	}
	
	@Override
	public void finalDestroyCad() {
		super.finalDestroyCad();
		if(cadLines != null) {
			for(IceCadLineNode line : cadLines) {
				line.destroy();
			}
			cadLines.clear();
		}
		cadLines = null;
	}
	
	
	@Override
	public void calculateEntityWorldSpaceMatrix() {
		super.calculateEntityWorldSpaceMatrix();
	}
	
	//sets Anchor location for this Polygon Border
	public void setAnchorLocation(Point3f location) {
		// Stored as the Float string forms joined by commas; for example, (1.5, 2, 0) becomes
		// "1.5,2.0,0.0".
		applyChangesForAttribute(BORDER_ANCHOR_LOCATION, location.x+","+location.y+","+location.z);
	}
	
	//gets anchor location for this Polygon Border
	public Point3f getAnchorLocation() {
		// Parses the same string, and an unset anchor reads as the origin.
		String anchorStr = getAttributeValueAsString(BORDER_ANCHOR_LOCATION, "0,0,0");
		String[] anchorArr = anchorStr.split(",");
		
		return new Point3f(Float.parseFloat(anchorArr[0]), Float.parseFloat(anchorArr[1]), Float.parseFloat(anchorArr[2]));
	}
	
	@Override
	public void applyChangesFromEditor(String attribute, PossibleValue value,
			Collection<PossibleValue> possibleValues,
			Collection<String> allowedValues, String defaultValue,
			InheritanceTypes.INHERITANCE inTyp) {
		// The parent's modification aspect is flagged before the edit is applied.
		IceEntity parent = NodeAspectUtilities.getParent(this);
		if(parent != null) {
			parent.getAspect(IceModificationProvisoryAspect.class).setModified(true);
		}
		super.applyChangesFromEditor(attribute, value, possibleValues, allowedValues, defaultValue, inTyp);
	}
	
	@Override
	protected void calculateGeometricCenter() {
		// Half of each dimension in local space; for example, 10 by 2 by 1 gives (5, 1, 0.5).
		Point3f geoCenter = new Point3f(getXDimension()/2, getYDimension()/2, getZDimension()/2);
		this.addNamedPoint("geometricCenterPoint", geoCenter);
	}

	@Override
	public void calculateNamedScales() {
		super.calculateNamedScales();
		// ASE_SCL is created as (1,1,1) when absent. Only its X is then set, to X dimension over
		// the original length, and Y and Z are kept. Example: X dimension 12 with
		// OriginalBorderLength 4 gives X scale 3. With no such attribute the length is 1, so the
		// scale equals the dimension.
		Vector3f aseScl = getNamedScaleLocal("ASE_SCL");
		if(aseScl == null) {
			this.addNamedScale("ASE_SCL", new Vector3f(1,1,1));
			aseScl = this.getNamedScaleLocal("ASE_SCL");
		}
		float originalAssetLength = this.getOriginalAssetLength();
		float scaleWithOriginal = this.getXDimension() / originalAssetLength;
		
		aseScl.set(scaleWithOriginal, aseScl.y, aseScl.z);
	}

	public float getOriginalAssetLength(){
		return getAttributeValueAsFloat("OriginalBorderLength", 1f);
	}
	@Override
	public float getElevationHeight() {
		// Elevation is the world Z of the local point (0,0, cube top), or the base point's world Z
		// when there is no bounding cube.
		BoundingCube boundingCube = getBoundingCube();
		
		if (boundingCube != null) {
			Point3f worldSpaceBaseCubeElevationPoint =  new Point3f(0, 0, boundingCube.getUpperZ());
			worldSpaceBaseCubeElevationPoint = convertPointToWorldSpace(new Point3f(worldSpaceBaseCubeElevationPoint));
			return worldSpaceBaseCubeElevationPoint.z;
		} else {
			return getBasePointWorldSpace().z;
		}
	}
	
	/**
	 * 2D moves are refused, and ending a move or starting a drag only deselects the border.
	 */
	@Override
	public boolean isMove2DAllowed() {
		return false;
	}
	

	@Override
	public void stopMove2D(Solution currentSolution) {
		setSelected(false);
	}
	
	@Override
	public void handle2DDragStart() {
		setSelected(false);
	}
	
}
