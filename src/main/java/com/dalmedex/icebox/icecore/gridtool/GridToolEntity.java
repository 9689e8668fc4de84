/*
 * Models a grid laid over a reference polygon as a transformable entity, with grid computation and
 * rendering delegated to a GridToolAspect that createAspects installs. solve validates the
 * reference polygon, option and child types before the superclass solve, and recalculates the grid
 * after it, but only when the modification aspect reports a change. Most drawing, destroy, cut and
 * pseudo-transform calls go to the aspect first and then to the superclass. Spacing, colour and
 * line thickness come from attributes, some through an indirection key. The origin and finish
 * textures come from child entities, while selection and bounds are taken from the parent when
 * there is one.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonReferencePoint;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Texture2D;

public class GridToolEntity extends net.lanmerex.icelib.main.TransformableEntity  implements TexturedGridToolHost
{
	private static Logger logger = Logger.getLogger(GridToolEntity.class);
	
	public GridToolEntity(String id, TypeObject t, OptionObject o)
	{
		super(id,t,o);
	}

	/**
	 * Lets the superclass copy its state into the given object and returns that same instance;
	 * clone() passes in a freshly constructed entity with the same id, type and option.
	 */
	public GridToolEntity buildClone(GridToolEntity sourceObject)
	{
		GridToolEntity clone = sourceObject;
		super.buildClone(clone);
		return clone;
	}
	
	@Override
	public Object clone()
	{
		GridToolEntity clone = new GridToolEntity(this.getId() , this.currentType, this.currentOption);
		clone = buildClone(clone);
		return clone;
	}
	
	public EntityObject buildFrameClone(GridToolEntity sourceObject, EntityObject frameObject)
	{
		return super.buildFrameClone(sourceObject, frameObject);
	}

	@Override
	public String getPolygonID()
	{
		// "Poly1" is passed as the default value for the ReferencePolygonID attribute.
		String idStr = getAttributeValueAsString("ReferencePolygonID", "Poly1");
		return idStr;
	}
	
	@Override
	public void solve()
	{
		// The flag is read once, before super.solve(), so the post-solve grid calculation depends
		// on the state at entry rather than on anything the superclass solve changes.
		boolean modified = getAspect(IceModificationProvisoryAspect.class).isModified();
		if(modified)
		{
			validateReferencePolygon();
			modifyCurrentOption();
			validateChildTypes();
		}
		// The superclass solve runs between validation and grid calculation, so the grid is
		// computed after the entity itself has been solved.
		super.solve();
		if(modified)
		{
			calculateGrid();
		}
	}
	
	@Override
	protected void createAspects()
	{
		super.createAspects();
		// Registered after the superclass aspects; every getAspect(GridToolAspect.class) call in
		// this class relies on it being present.
		putAspect(GridToolAspect.class, new BasicGridToolAspect(this));
	}
	
	private void validateReferencePolygon()
	{
		getAspect(GridToolAspect.class).validateReferencePolygon();
	}
	
	private void calculateGrid()
	{
		getAspect(GridToolAspect.class).calculateGrid();
	}
	
	@Override
	public GridToolOrigin getOrigin()
	{
		// Returns the first child that is a GridToolOrigin, or null when no child is one.
		for(IceEntity i : NodeAspectUtilities.getChildren(this))
		{
			if(i instanceof GridToolOrigin)
				return (GridToolOrigin)i;
		}
		return null;
	}
	
	public Point3f getOriginLocation()
	{
		GridToolOrigin origin = getOrigin();
		if(origin != null)
			return origin.getBasePoint3f();
		return null;
	}
	
	/**
	 * Two-step lookup: this attribute holds the name of another attribute, which holds the
	 * spacing.
	 */
	private String getXSpacingKey()
	{
		return getAttributeValueAsString("GridToolXSpacingKey");
	}
	
	private String getYSpacingKey()
	{
		return getAttributeValueAsString("GridToolYSpacingKey");
	}
	
	@Override
	public float getXSpacing()
	{
		// For example, if GridToolXSpacingKey holds "Spacing_A", the X spacing is the float stored
		// under "Spacing_A".
		return getAttributeValueAsFloat(getXSpacingKey());
	}
	
	@Override
	public float getYSpacing()
	{
		return getAttributeValueAsFloat(getYSpacingKey());
	}
	
	public void replaceOrigin(GridToolOrigin origin)
	{
		// The old origin is detached before the new one is added, so the two are never children at
		// the same time.
		GridToolOrigin oldOrigin = getChild(GridToolOrigin.class, true);
		if(oldOrigin != null)
			oldOrigin.removeFromParent();
		addToTree(origin);
	}
	
	@Override
	public void draw2D(int flags, Ice2DContainer parent, SolutionSetting settings)
	{
		// The aspect redraws only when the flags mark this entity dirty, but the superclass draw
		// always runs.
		if(isDirty(flags))
		{
			getAspect(GridToolAspect.class).draw2D(flags, parent, settings);
		}
		super.draw2D(flags, parent, settings);
	}
	
	@Override
	public void drawIceCadDotNet(int flags, IceCadNodeContainer parent, IceCadIceApp cadApp)
	{
		getAspect(GridToolAspect.class).drawIceCadDotNet(flags, parent, cadApp);
		super.drawIceCadDotNet(flags, parent, cadApp);
	}
	
	@Override
	public void destroy2D()
	{
		getAspect(GridToolAspect.class).destroy2D();
		super.destroy2D();
	}
	
	@Override
	public void destroy3D()
	{
		getAspect(GridToolAspect.class).destroy3D();
		super.destroy3D();
	}
	
	@Override
	public void destroyCad()
	{
		getAspect(GridToolAspect.class).destroyCad();
		super.destroyCad();
	}
	
	@Override
	public void finalDestroyCad()
	{
		getAspect(GridToolAspect.class).finalDestroyCad();
		super.finalDestroyCad();
	}
	
	@Override
	public void draw3D(Group parent, int flags)
	{
		// Unlike the other delegating methods, the superclass draws first, and the aspect's 3D
		// model is added only when GridDraws3DModel is true.
		super.draw3D(parent, flags);
		GridToolAspect gridToolAspect = getAspect(GridToolAspect.class);
		if(draws3DModel())
			gridToolAspect.draw3D(parent, flags);
	}
	
	@Override
	public Group get3DModel()
	{
		// The aspect's model takes precedence; the superclass model is used only when the aspect
		// returns null.
		Group g = getAspect(GridToolAspect.class).get3DModel();
		if(g == null)
		{
			g = super.get3DModel();
		}
		return g;
	}
	
	@Override
	public void cutFromTree2D()
	{
		getAspect(GridToolAspect.class).cutFromTree2D();
		super.cutFromTree2D();
	}
	
	/**
	 * Empty overrides replace the superclass drag and move handling; together with isMove2DAllowed
	 * returning false, the grid does not move on its own in 2D.
	 */
	@Override
	public void handle2DDragStart()
	{
		
	}
	
	@Override
	public void stopMove2D(Solution sol)
	{
		
	}
	
	@Override
	public boolean isMove2DAllowed()
	{
		return false;
	}
	
	@Override
	public boolean isRotate2DAllowed()
	{
		return false;
	}
	
	/**
	 * Because setSelected is overridden below, this deselection is routed to the parent's
	 * selection aspect whenever a parent exists.
	 */
	@Override
	public void stopRotate2D(Solution sol)
	{
		// Replaces the super behavior; only deselects
		setSelected(false);
	}
	
	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f mat4)
	{
		getAspect(GridToolAspect.class).setPseudoTranslateMatrixOn2DNodes(mat4);
		super.setPseudoTranslateMatrixOn2DNodes(mat4);
	}
	
	@Override
	public void setPseudoTranslateVectorOn2DNodes(Vector3f vec3)
	{
		getAspect(GridToolAspect.class).setPseudoTranslateVectorOn2DNodes(vec3);
		super.setPseudoTranslateVectorOn2DNodes(vec3);
	}
	
	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f mat4)
	{
		getAspect(GridToolAspect.class).setPseudoRotateMatrixOn2DNodes(mat4);
		super.setPseudoRotateMatrixOn2DNodes(mat4);
	}
	
	@Override
	public void setPseudoRotateVectorOn2DNodes(Vector3f vec3)
	{
		getAspect(GridToolAspect.class).setPseudoRotateVectorOn2DNodes(vec3);
		super.setPseudoRotateVectorOn2DNodes(vec3);
	}
	
	@Override
	public void cancelAllPseudoActions()
	{
		getAspect(GridToolAspect.class).cancelAllPseudoActions();
		super.cancelAllPseudoActions();
	}
	
	@Override
	public boolean isUserDeletable()
	{
		return false;
	}
	
	@Override
	public void addToCutSolution(Solution sol, Vector entsToAdd)
	{
		// Intentionally does nothing
	}
	
	@Override
	public void applyChangesForAttribute(String key, String value)
	{
		// The grid is recalculated for every attribute change, whatever the key, before the
		// superclass applies the change; the null check lets this run when no grid aspect is
		// registered.
		GridToolAspect grids = getAspect(GridToolAspect.class);
		if(grids != null)
			grids.calculateGrid();
		super.applyChangesForAttribute(key, value);
	}
	
	@Override
	public boolean pseudoRotateChildren()
	{
		return true;
	}
	
	protected String getGridLineColorKey()
	{
		return getAttributeValueAsString("GridEntityColor_Key");
	}
	
	@Override
	public float getGridLineThickness()
	{
		// Uses the same indirection as the spacings, with a default thickness of 2.0.
		return getAttributeValueAsFloat(getGridLineThicknessKey(), 2.0f);
	}
	
	protected String getGridLineThicknessKey()
	{
		return getAttributeValueAsString("GridEntityLineThickness_Key");
	}
	
	@Override
	public Color getGridColor()
	{
		// The attribute is parsed as "r,g,b", so "255,0,0" gives red and the default "0,0,0" gives
		// black; a value with fewer than three parts or non-integer parts throws.
		String[] rgb = getAttributeValueAsString(getGridLineColorKey(), "0,0,0").split(",");
		return new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
	}
	
	@Override
	public TransformableEntity getHostEntity()
	{
		return this;
	}
	
	public boolean draws3DModel()
	{
		// Defaults to true, so the 3D model is drawn unless the attribute turns it off.
		return getAttributeValueAsBoolean("GridDraws3DModel", true);
	}
	
	@Override
	public SimplePolygon getReferencePolygon()
	{
		// Returns null when no grid aspect is registered, which the thickness and reference-point
		// getters below turn into defaults.
		GridToolAspect gridAspect = getAspect(GridToolAspect.class);
		if(gridAspect != null)
			return gridAspect.getReferencePolygon();
		return null;
	}
	
	@Override
	public Texture2D getTopTexture() throws IOException
	{
		return getTexture("Top");
	}
	
	@Override
	public Texture2D getBottomTexture() throws IOException
	{
		return getTexture("Bottom");
	}
	
	@Override
	public Texture2D getEdgeTexture() throws IOException
	{
		return getTexture("Edge");
	}
	
	/**
	 * Scans the children for the first GridFinish whose type id contains typeString, so a type id
	 * such as "FinishTop" answers "Top", and loads its texture from the image pool; returns null
	 * when no finish matches.
	 */
	private Texture2D getTexture(String typeString) throws IOException
	{
		for(IceEntity child : NodeAspectUtilities.getChildren(this))
		{
			if(child instanceof GridFinish)
			{
				GridFinish gridFinish = (GridFinish)child;
				TypeObject ifinish = gridFinish.getCurrentType();
				if(ifinish.getId().contains(typeString))
				{
					return ImagePool.getImagePool().getTexture(gridFinish.getFinishPath(),
							gridFinish.getFinishFile(), true);
				}
			}
		}
		return null;
	}
	
	@Override
	public float getInnerXSeamFilterTolerance()
	{
		// Both seam filter tolerances default to 0.001.
		return getAttributeValueAsFloat("Inner_X_Seam_Filter_Tolerance", 0.001f);
	}
	
	@Override
	public float getInnerYSeamFilterTolerance()
	{
		return getAttributeValueAsFloat("Inner_Y_Seam_Filter_Tolerance", 0.001f); 
	}
	
	@Override
	public float getGridThickness()
	{
		// Without a reference polygon the grid thickness falls back to 1.0.
		SimplePolygon poly = getReferencePolygon();
		if(poly != null)
		{
			return poly.getThickness();
		}
		else
		{
			return 1.0f;
		}
	}
	
	@Override
	public PolygonReferencePoint getPolygonReferencePoint()
	{
		// Without a reference polygon the reference point falls back to TOP.
		SimplePolygon poly = getReferencePolygon();
		if(poly != null)
		{
			return poly.getReferencePoint();
		}
		else
		{
			return PolygonReferencePoint.TOP;
		}
	}
	
	@Override
	public void calculateBoundingCube()
	{
		// When the parent is transformable, the grid's bounds are a copy of the parent's bounds
		// rather than being computed from the grid itself.
		IceEntity parent = NodeAspectUtilities.getParent(this);
		if(parent != null && parent instanceof TransformableEntity)
		{
			TransformableEntity p = (TransformableEntity)parent;
			BoundingCube pBounds = p.getBoundingCube();
			getBoundingCube().set
			(
				pBounds.getLowerX(), pBounds.getLowerY(), pBounds.getLowerZ(), 
				pBounds.getUpperX(), pBounds.getUpperY(), pBounds.getUpperZ()
			);
		}
		else
		{
			super.calculateBoundingCube();
		}
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		// Selection is forwarded to the parent's selection aspect; if the parent has no such
		// aspect nothing changes, and the entity's own state is set only when it has no parent.
		IceEntity parent = NodeAspectUtilities.getParent(this);
		if(parent != null)
		{
			IceSelectionProvisoryAspect selAsp = parent.findAspect(IceSelectionProvisoryAspect.class);
			if(selAsp != null)
				selAsp.setSelected(selected);
		}
		else
		{
			super.setSelected(selected);
		}
	}
	
	/**
	 * Bypasses the redirection above and sets this entity's own selection state directly.
	 */
	public void setSelectedFromPolygon(boolean selected)
	{
		super.setSelected(selected);
	}
}
