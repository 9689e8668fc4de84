/*
 * A furniture design entity that accepts accessories. Each constructor registers eight named
 * points and two named rotations with zero values. The calculateNamedPoints and
 * calculateNamedRotations hooks later give them local values based on the entity's width, height
 * and dimensions. addAccessory checks the accessory's type, puts it in the tree, gives it a random
 * rotation if it has none, and then recalculates it. Clones are rebuilt from the id and the
 * current type and option, and the superclass copies the rest.
 */
package net.lanmerex.icelib.main;

import java.util.Random;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.interfaces.Accessorizable;

public class FurnitureEntity extends DesignEntity implements Accessorizable
{


    public FurnitureEntity(String id, TypeObject type)
    {
        // Without an explicit center, the entity is placed at the origin.
        this(id, type, type.getDefaultOption(), new Point3fWithUndo(0.0f, 0.0f, 0.0f));
    }

    public FurnitureEntity(TypeObject type)
    {
        // Every entity built this way gets the same fixed id.
        this("DesignEntityID", type, type.getDefaultOption(), new Point3fWithUndo(0.0f, 0.0f, 0.0f));
    }

    public FurnitureEntity(String id, TypeObject type, OptionObject option)
    {
        this(id, type, option, new Point3fWithUndo(0.0f, 0.0f, 0.0f));
    }

    public FurnitureEntity(String id, TypeObject type, OptionObject option, Point3fWithUndo center)
    {
        super(id, type, option, center);
        // The names must exist before the calculate hooks look them up through getNamedPointLocal
        // and getNamedRotationLocal.
        setUpNamedPoints();
        setUpNamedRotations();
    }

    public Object clone()
    {
    	// The new instance starts at the origin. buildClone then copies the remaining state
    	// through the superclass.
    	FurnitureEntity clone = new FurnitureEntity(getId(), currentType, currentOption);
        return buildClone(clone);
    }

    public FurnitureEntity buildClone(FurnitureEntity clone)
    {
    	super.buildClone(clone);

        return clone;
    }

    public EntityObject frameClone(EntityObject theParentEntity)
    {
        FurnitureEntity clone = new FurnitureEntity(getId(), currentType, currentOption);
        return buildFrameClone(clone, theParentEntity);
    }

    public EntityObject buildFrameClone(FurnitureEntity clone, EntityObject theParentEntity)
    {
        super.buildFrameClone(clone, theParentEntity);
        return clone;
    }

    protected void setUpNamedRotations()
    {
        addNamedRotation("Chair_Rot", new Vector3f());
        addNamedRotation("Random_Rot", new Vector3f());
    }

    protected void setUpNamedPoints()
    {
        addNamedPoint("P101", new Point3f());
        addNamedPoint("P102", new Point3f());
        addNamedPoint("P103", new Point3f());
        addNamedPoint("P104", new Point3f());
        addNamedPoint("P105", new Point3f());
        addNamedPoint("P106", new Point3f());
        addNamedPoint("P107", new Point3f());
        addNamedPoint("Chair_Pt", new Point3f());
    }

    public Point3f getWorldSpaceCenterPoint()
    {
        return getBasePointWorldSpace();
    }

    public boolean allowsAccessories()
    {
        return true;
    }

    public boolean isRealWorksurface()
    {
        return false;
    }

    public void addChair(BasicChair chair)
    {
    }

    public boolean isSuppressedOrInvalid()
    {
        return false;
    }

    public boolean hasChair()
    {
        return false;
    }

    protected void calculateNamedRotations()
    {
        super.calculateNamedRotations();

        // Chair_Rot is a half turn (π) about z, and Random_Rot is a quarter turn (π/2).
        getNamedRotationLocal("Chair_Rot").set(0, 0, (float)Math.PI);
        getNamedRotationLocal("Random_Rot").set(0, 0, (float)Math.PI / 2.0f);
    }

    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();

        float ial = 2.0f;

        // P101 to P106 sit at the top height and are offset by fractions of the width. With width
        // 60, P101 is at (0, -20, h), P102 at (0, 15, h) and P103 at (15, 12, h).
        getNamedPointLocal("P101").set(0, -getWidth() / 3, getHeight());
        getNamedPointLocal("P102").set(0, getWidth() / 4, getHeight());
        getNamedPointLocal("P103").set(getWidth() / 4, getWidth() / 5, getHeight());
        getNamedPointLocal("P104").set(-getWidth() / 4, -getWidth() / 5, getHeight());
        getNamedPointLocal("P105").set(getWidth() / 4, -getWidth() / 5, getHeight());
        getNamedPointLocal("P106").set(-getWidth() / 4, getWidth() / 5, getHeight());
        getNamedPointLocal("P107").set(0, 0, 0);

        // The chair point sits on the floor, centred on half the X dimension and 5 units past the
        // front edge. With X 60 and Y 30 it lands at (30, -35, 0).
        getNamedPointLocal("Chair_Pt").set(getXDimension() / 2, -getYDimension() - 5.0f, 0);
    }

    /**
     * The tolerances equal the full dimensions along each axis.
     */
    public float getXTolerance()
    {
        return getXDimension();
    }

    public float getYTolerance()
    {
        return getYDimension();
    }

	public void addAccessory(AccessoryEntity entity) {

		// Check to make sure <category> and <type> match avtype
    	if ( !this.checkType(entity)) return;

       	// The existing entry is removed before the new one is added, so the tree never holds both
       	// at once.
       	this.removeExistingType(entity);
    	this.addToTree(entity);

    	// Add random rotation to AccessoryEntity if it doesn't have one.
    	if ( entity.getRandomRotation() == null ) {
    		// nextInt(7) gives 0 to 6, so the angle runs from 0 to π in steps of π/6. For example,
    		// 3 gives π/2. An accessory that already has a rotation keeps it when it is re-added.
    		int random = (new Random()).nextInt(7);
			entity.setRandomRotation( new Float( ((double) random * Math.PI) / 6));
		}

    	// Both sides are marked modified before calculate, so the accessory is recalculated with
    	// its new parent and rotation.
    	entity.setModified( true );
    	this.setModified( true );
    	entity.calculate();
	}

}
