/*
 * Models a rectangular screen whose width and height come from attributes and whose 3D model plays
 * a numbered sequence of PNG textures. In plan view it draws as a thin rectangle. get3DModel
 * builds one textured quad per frame under a Switch. tick then steps that Switch, holding each
 * frame for frameSkip extra calls. solve lifts the surface so its bottom edge sits at the floor
 * height and refreshes frameSkip. tick must only be called after get3DModel has built the Switch.
 */
package net.dalmedex.icecore.basemodule.baseclasses.avcomponents;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.ext3d.IceTextureSequenceBG;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TriangleArray;

public class ProjectionSurface extends TransformableTriggerUser
{
	private static Logger logger = Logger.getLogger(ProjectionSurface.class);
	public static final String PROJECTION_SURFACE_TOOLTIP = "Projection Surface";
	/**
	 * One child per texture frame; the selected child is the frame on show.
	 */
	protected Switch sequenceSwitch = null;
	/**
	 * Frame count cached from the attribute on first use; -1 means not read yet.
	 */
	private int seqenceLength = -1;
	protected int frameSkip = 0;
	/**
	 * Calls skipped since the last frame change.
	 */
	private int currSkip = 0;
	
	/*************************GENERAL METHODS*************************/
	public ProjectionSurface(String p_id, TypeObject p_type, OptionObject p_option)
	{
		super(p_id, p_type, p_option);	
	}

	@Override
	public Object clone()
	{
		// A new surface with the same id, type and option, then filled in by buildClone.
		return buildClone(new ProjectionSurface(getId(), currentType, currentOption));
	}
	
	public ProjectionSurface buildClone(ProjectionSurface p_clone)
	{
		super.buildClone(p_clone);
		return p_clone;
	}
	
	@Override
	public void draw2D(int p_viewID, Ice2DContainer c2d, SolutionSetting p_viewSettings) 
	{

		// Nothing is redrawn, children included, unless this view is marked dirty.
		if(isDirty(p_viewID))
		{
			Shape 	theShape = getShape2D();
			if(theShape != null)
			{
				// The node is built once and then reused, only its shape and matrix being updated.
				if(shapeNode == null)
				{
					shapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), theShape);
					shapeNode.setColor(Color.BLUE);
					shapeNode.setStroke(1f);
					shapeNode.setSelectedStroke(2f);
					shapeNode.setPseudoMoveable(true);
				}
				else
				{
					shapeNode.setShape(theShape);
					shapeNode.setMatrix(getEntWorldSpaceMatrix() );
					shapeNode.setPseudoMoveable(true);
				}			
				// Added only when unparented, so repeated redraws never add it to the container
				// twice.
				if(shapeNode.getParent() == null)
					c2d.add(shapeNode);
			}
			setNotDirty(p_viewID);
			
			drawChildren2D(p_viewID, c2d, p_viewSettings);
		}
	}

/**
 * Rectangle centred on the origin: x spans the surface width and the depth is fixed at 0.5,
 * independent of the y dimension.
 */
public Shape getShape2D()
{
	GeneralPath gp = new GeneralPath();
	float length = getXDimension();
	float width = 0.5f;
	
	Point3f leftBottom = new Point3f(-length / 2, -width / 2, 0);
	Point3f rightBottom = new Point3f(length / 2, -width / 2, 0);
	Point3f rightTop = new Point3f(length / 2, width / 2, 0);
	Point3f leftTop = new Point3f(-length / 2, width / 2, 0);

	gp.append(new Line2D.Float(leftBottom.x, leftBottom.y, rightBottom.x, rightBottom.y), true);
	gp.append(new Line2D.Float(rightBottom.x, rightBottom.y, rightTop.x, rightTop.y), true);
	gp.append(new Line2D.Float(rightTop.x, rightTop.y, leftTop.x, leftTop.y), true);
	gp.append(new Line2D.Float(leftTop.x, leftTop.y, leftBottom.x, leftBottom.y), true);	
	
	return gp;
}

/**
 * Method for removing any 2D graphics associated with this element
 */
@Override
public void destroy2D()
{
	super.destroy2D();
	if (shapeNode != null)
	{
		shapeNode.removeFromParent();
	}
}	
	
	/*************************SOLUTION METHODS*************************/
		
	@Override
	protected void calculateDimensionsCenterPoint()
	{
		//the center is the origin
		setGeometricCenterPointLocal(new Point3f(0f,0f,0f));
		
		
			
		//calculate and set type dimensions
		float x_dimension =  ((FloatAttribute)getAttributeObject("Projection_Surface_Width")).getCurrentValue();
		// The screen is treated as one unit deep; both other dimensions come straight from
		// attributes.
		float y_dimension = 1;
		float z_dimension =  ((FloatAttribute)getAttributeObject("Projection_Surface_Height")).getCurrentValue();
			
		setXDimension(x_dimension);
		setYDimension(y_dimension);
		setZDimension(z_dimension);
		
		// The generic dimension attributes are mirrored only when the type defines them.
		if(getAttributeObject("XDimension") != null)
			((FloatAttribute)getAttributeObject("XDimension")).setCurrentValue(x_dimension);
		if(getAttributeObject("YDimension") != null)
			((FloatAttribute)getAttributeObject("YDimension")).setCurrentValue(y_dimension);
		if(getAttributeObject("ZDimension") != null)
			((FloatAttribute)getAttributeObject("ZDimension")).setCurrentValue(z_dimension);
		
	}
	
	@Override
	public String getAttributeExplorerCategory() {
		return "Projection Surface";
	}

	@Override
	public Ice2DNode getIce2DNode() {
		return shapeNode;
	}
	
	@Override
	public String getToolTip(Point3f p_3d_click_point) {
		return PROJECTION_SURFACE_TOOLTIP;
	}
	
	@Override
	public Group get3DModel() 
	{
		// The quad lies in the local z=0 plane, centred on the origin, with y spanning the height.
		Group g = new Group();
		
		IceTextureSequenceBG bg = new IceTextureSequenceBG(this);
		
		ArrayList<Point3f> pts = new ArrayList<Point3f>();
		float length = getXDimension()/2;
		float height = getZDimension()/2;
		
		// Two triangles make up the quad; the texture coordinates below map their corners so one
		// image covers it exactly.
		pts.add(new Point3f(-length, -height, 0));
		pts.add(new Point3f(length, -height, 0));
		pts.add(new Point3f(-length, height, 0));
		
		pts.add(new Point3f(-length, height, 0));
		pts.add(new Point3f(length, -height, 0));
		pts.add(new Point3f(length, height, 0));
		
		TexCoord2f[] tex = new TexCoord2f[]{new TexCoord2f(0f,0f),new TexCoord2f(1f,0f),new TexCoord2f(0f,1f)
				,new TexCoord2f(0f,1f),new TexCoord2f(1f,0f),new TexCoord2f(1f,1f)};
		
		sequenceSwitch = new Switch();
		bg.addChild(sequenceSwitch);
		
		get3DSequence(pts,tex);
		
		// The sequence starts on its first frame.
		sequenceSwitch.setWhichChild(0);
		
		g.addChild(bg);
		return g;
	}

	/**
	 * Builds one Shape3D per frame, each with the same quad geometry but its own texture.
	 */
	protected void get3DSequence(ArrayList<Point3f> pts, TexCoord2f[] tex) {
		for(int i = 0; i < getTextureSeqFrameCount(); i++){
			Shape3D shape = new Shape3D();
			Point3f[] pts2 = Utility3D.toPoint3fArray(pts);
			TriangleArray geometry = new TriangleArray(pts2.length);		
			geometry.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pts2));
			geometry.setTextureCoordinates(0, 0, tex);
			shape.setGeometry(geometry);
			
			Appearance appearanceFull = new Appearance();
			appearanceFull.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1f,1f,1f), ColoringAttributes.NICEST));
			try {
				// For frame 7 the name is the tex_sequence_file value followed by " 007.png", read
				// from the folder given in tex_sequence_path.
				String filename = getAttributeObject("tex_sequence_file").getValueAsString()+" "+getFormatedIndex(i)+".png";
				String path = getAttributeObject("tex_sequence_path").getValueAsString();
				appearanceFull.setTextureUnit(0,Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(path, filename,true), null));
			} catch (IOException e) {
				// A frame whose image fails to load is still added, untextured, so the child
				// indexes stay in step with the frame numbers.
				logger.error("Can't load texture", e);
			}
			shape.setAppearance(appearanceFull);
			sequenceSwitch.addChild(shape);
		}
	}
	/**
	 * Read once; later changes to tex_sequence_frame_count are not seen.
	 */
	public int getTextureSeqFrameCount(){
		if(seqenceLength == -1)
			seqenceLength = ((IntegerAttribute)getAttributeObject("tex_sequence_frame_count")).getCurrentValue();
		return seqenceLength;
	}
	public void tick() {
		// With frameSkip 2, the first two calls only count up and the third resets the count and
		// changes frame, so each frame shows for three calls.
		if(currSkip < frameSkip){
			currSkip++;
			return;
		}else{
			currSkip = 0;
		}
		int currFrame = sequenceSwitch.getWhichChild();
		// Past the last frame, or at the last child, the sequence wraps back to frame 0.
		if(currFrame > (getTextureSeqFrameCount()-1)){
			sequenceSwitch.setWhichChild(0);
		}else{
			if(currFrame+1 < sequenceSwitch.numChildren()){
				sequenceSwitch.setWhichChild(currFrame+1);
			}else{
				sequenceSwitch.setWhichChild(0);
			}
		}
	};
	@Override
	public void solve() {
		super.solve();
		calculateBasePointAfterSolve();
	}
	protected void calculateBasePointAfterSolve() {
		// The geometry is centred on its base point, so adding half the height puts the bottom
		// edge on the floor height. For example, a floor height of 10 and a height of 60 give z =
		// 40.
		float newHeight = ((FloatAttribute)getAttributeObject("Projection_Surface_Floor_Height")).getCurrentValue() + (getZDimension()/2);
		Point3f ps = getBasePoint3f();
		setBasePoint(ps.x, ps.y, newHeight);
		// frameSkip is refreshed on each solve, so tick picks up attribute changes.
		frameSkip = ((IntegerAttribute)getAttributeObject("Projection_Surface_Frame_Skip")).getCurrentValue();
	}

	/**
	 * Pads to three digits: 7 gives "1007", which becomes "007"; this holds for indexes 0 to 999.
	 */
	public String getFormatedIndex(int i) {
		return (""+(1000+i)).substring(1);
	}
}
