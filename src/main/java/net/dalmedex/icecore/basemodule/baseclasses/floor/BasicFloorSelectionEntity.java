package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;

/**
 * The idea of this select entity is to allow us to select objects without
 * triggering anything else.
 * 
 * BasicFloor decides the size of this entity.
 *
 */
public class BasicFloorSelectionEntity extends TransformableEntity
{
	
	private Ice2DShapeNode shapeNode = null;
	private BasicFloor myFloor;
	// ======================================================================
	// ======================================================================
	/**
	 * Constructor
	 * @param id
	 * @param type
	 * @param option
	 */
	public BasicFloorSelectionEntity(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Builds a clone
	 */
	@Override
	public Object clone()
	{
		BasicFloorSelectionEntity retval = new BasicFloorSelectionEntity(getId(), currentType, currentOption);
		return buildClone(retval);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Builds a clone
	 * @param selectionCopy
	 */
	public BasicFloorSelectionEntity buildClone(BasicFloorSelectionEntity selectionCopy)
	{
		super.buildClone(selectionCopy);
		return selectionCopy;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Remembers myFloor
	 */
	public void addToCutSolution(Vector shellList, Vector otherPrinters, Solution bedSolution, boolean keepFocus)
	{
		// myFloor is set only when the direct parent is a BasicFloor, although getMyFloor searches
		// all ancestors.
		if(getParentEntity() instanceof BasicFloor)
		{
			myFloor = getMyFloor();
		}
		
		// The world position is read before detaching. After moving into the cut solution the base
		// point is measured against a new parent, so it is set back to keep the same world spot.
		Point3f orig = getBasePointWorldSpace();
		removeFromParent();
		bedSolution.addToTree(this, -1);
		// keep the world position after moving into the cut solution
		this.setBasePoint(orig);
		calculate();
	}
	
	// ======================================================================
	// ======================================================================
	/**
	 * Gets the grid size from your parent
	 * @return
	 */
	public float getGridSize()
	{
		// Gives 0 when there is no floor ancestor, which makes the shape and dimensions
		// zero-sized.
		float retval = 0.0f;
		if(getMyFloor() != null)
		{
			retval = getMyFloor().getGridSize();
		}
		return retval;
	}
	
	// ======================================================================
	// ======================================================================
	/**
	 * Overload to make sure we belong to someone.
	 */
	public void addToSolution(Solution newSolution)
	{
		// In the main solution with a remembered floor, super is not called. The entity is
		// moved back onto that floor and its point is converted from the solution's world space
		// into the floor's space.
		if(newSolution.isMainSolution)
		{
			if (myFloor != null)
			{
				// what new origin do we want to use?
				Point3f orig = getBasePointWorldSpace();
				removeFromParent();
				myFloor.addToTree(this);
				this.setBasePoint(MathUtilities.convertSpaces(orig, newSolution.getEntWorldSpaceMatrix(), myFloor.getEntWorldSpaceMatrix()));
				calculate();
			} else
			{
				super.addToSolution(newSolution);
			}
		} else
		{
			super.addToSolution(newSolution);
		}

	}
	// ======================================================================
	// ======================================================================
	/**
	 * Draws the selection square in 2D.
	 */
	public void draw2D(int pass, Ice2DContainer solutionNode, SolutionSetting cs)
	{
		// The node is built once and reused. Later dirty passes only refresh its shape, matrix and
		// flags.
		if (isDirty(pass))
		{
			if (shapeNode != null)
			{
				shapeNode.setShape(getShape2D());
				shapeNode.setMatrix(getEntWorldSpaceMatrix());
				shapeNode.setPseudoMoveable(true);
				shapeNode.setSelectable(true);
			}
			else
			{
				shapeNode = new Ice2DShapeNode (getLayerName(), this, getEntWorldSpaceMatrix(), getShape2D());
				shapeNode.setFillColor(new Color(200, 214, 230));
				shapeNode.setFillOpacity(0.75f);
				shapeNode.setSemiTransparent(true);
				shapeNode.setColor(new Color(0,102,255));
				shapeNode.setStroke(1.0f); 
				shapeNode.setSelectedStroke (1.0f);
				
				shapeNode.setPseudoMoveable(true);
			}

			// Attaches a node that has no container, which covers a freshly built one.
			if (shapeNode.getParent() == null)
			{
				solutionNode.add(shapeNode);
			}
		}

		// The bounding cube node is drawn on every pass, dirty or not.
		drawBoundingCubeNode(solutionNode);

		setNotDirty(pass);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Just gets the floor entity we belong to.
	 * @return
	 */
	private BasicFloor getMyFloor()
	{
		return getParent(new FloorFilter());
	}
	// ======================================================================
	// ======================================================================
	/**
	 * I need to kill the shape node
	 */
	public void destroy2D()
	{
		// Clearing shapeNode makes the next dirty draw2D build a new node.
		super.destroy2D();
		if (shapeNode != null)
		{
			shapeNode.removeFromParent();
			shapeNode = null;
		}

	}
	// ======================================================================
	// ======================================================================
	/**
	 * I need to kill the shape node
	 */
	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		if (shapeNode != null)
		{
			shapeNode.removeFromParent();
			shapeNode = null;
		}
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Returns the 2d node representing me
	 * It may be null.
	 */
	public Ice2DNode getIce2DNode()
	{
		return shapeNode;
	}
	
	// ======================================================================
	// ======================================================================
	/**
	 * This is our shape for 2D purposes: a square one grid size wide.
	 * @return
	 */
	public Shape getShape2D()
	{
		GeneralPath retval = new GeneralPath();
		
		// Half the grid size, so the square is centred on the base point. For example, a grid of
		// 24 gives a rectangle from -12 to 12 on both axes.
		float grid = getGridSize()/2.0f;
		retval.append(new Rectangle2D.Float(-grid, -grid, grid*2.0f, grid*2.0f), false);
		return retval;
	}

	// ======================================================================
	// ======================================================================
	/**
	 * squareness.
	 */
	protected void calculateDimensionsCenterPoint()
	{
		// Every side equals the grid size, matching the square from getShape2D.
		float tmXDim = getGridSize();
		float tmYDim = getGridSize();
		float tmZDim = getGridSize();
		setXDimension(tmXDim);
		setYDimension(tmYDim);
		setZDimension(tmZDim);

		if (getAttributeObject("XDimension") != null)
		{
			((FloatAttribute) getAttributeObject("XDimension")).setCurrentValue(tmXDim);
		}

		if (getAttributeObject("YDimension") != null)
		{
			((FloatAttribute) getAttributeObject("YDimension")).setCurrentValue(tmYDim);
		}

		if (getAttributeObject("ZDimension") != null)
		{
			((FloatAttribute) getAttributeObject("ZDimension")).setCurrentValue(tmZDim);
		}
		setGeometricCenterPointLocal(new Point3f(0, 0, 0));
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Overload to get myFloor to see we changed
	 */
	public void setBasePoint(float x, float y, float z)
	{
		if (myFloor != null)
		{
			myFloor.setModified(true);
		}

		super.setBasePoint(x, y, z);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Ignores translations that update snaps.
	 */
	public void translateBasePoint(float xInc, float yInc, float zInc, boolean updateSnaps)
	{
		// Only translations with updateSnaps false move the entity; those with updateSnaps true
		// are dropped.
		if (!updateSnaps)
		{
			super.translateBasePoint(xInc, yInc, zInc, updateSnaps);
		}
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Uses the floor origin category.
	 */
	@Override
	public String getAttributeExplorerCategory()
	{
		return "Floor Origin";
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Try to set these attributes and snap.
	 */
	public void solve()
	{
		super.solve();
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Passes the selection on to the floor we belong to.
	 */
	@Override
	public void setSelected(boolean selectedNew)
	{
		// Selection is passed to the floor and this entity's own state is never set, so picking
		// the square selects the floor.
		BasicFloor selectedFloor = getMyFloor();
		if (selectedFloor != null)
		{
			selectedFloor.setSelected(selectedNew);
		}

	}
	// ======================================================================
	// ======================================================================
	/**
	 * The selection entity does not count towards the auto floor bounds.
	 */
	@Override
	public boolean contributeToAutofloorBounds()
	{
		return false;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Not drawn in 3D.
	 */
	public boolean draw3D()
	{
		// 3D printable?  Nah.  Not going to be a part of the solution you need.
		return false;
	}
	
	// ======================================================================
	// ======================================================================
	/**
	 * Overload to make sure we don't print on auto floors.
	 */
	public boolean isPrintable()
	{
		BasicFloor floor = getMyFloor();
		return super.isPrintable() && (floor == null || !floor.isAutoFloor());
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Set myself as a floor entity
	 */
	public boolean isFloorEntity()
	{
		return true;
	}
}
