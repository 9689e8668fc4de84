package net.lanmerex.icebox.ice3dviewer.test3d;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.primitives.Cube;
import org.xith3d.scenegraph.primitives.Disk;

/**
 * A test entity that may appear within a 3D modeling view.
 */

public class TestEntity3D extends Group
{

	/**
	 * The box model is loaded once for the whole class. Each entity adds only a shared copy of it
	 * to its ghost group.
	 */
	private static Group nwesBox = Utility3D.loadASE( Path.THREE_D_BOX, "Box_Ext.ASE" );

	private Transform3D ordinaryCubeT = new Transform3D();
	private Transform3D myGhostT = new Transform3D();
	private Transform3D worldSpaceTransform = new Transform3D();

	private TransformGroup myGhostTG = new TransformGroup();
	private TransformGroup myTransformGroup = new TransformGroup();
	private TransformGroup ordinaryCubeTG = new TransformGroup();

	private BoundingCube myBoundingCube = new BoundingCube( new Point3f( -20, -20, -20 ),
	        new Point3f( 20, 20, 20 ) );
	private BoundingCube myGhostCube = new BoundingCube( new Point3f( -10, -10, -10 ),
	        new Point3f( 10, 10, 10 ) );
	private Ice3DBoundingCube my3DBCube = new Ice3DBoundingCube( myBoundingCube );
	private Vector3f worldRotationVector = new Vector3f();
	private Vector3f worldTranslationVector = new Vector3f();
	private Vector3f localRotationVector = new Vector3f();
	private Vector3f localTranslationVector = new Vector3f();
	private Matrix4f worldSpaceMatrix = new Matrix4f();
	private Matrix4f worldSpaceMatrixInverse = new Matrix4f();
	private Matrix4f localSpaceMatrix = new Matrix4f();
	private Matrix4f localSpaceMatrixInverse = new Matrix4f();

	private Matrix4f worldRotationXMtrx = new Matrix4f(), worldRotationYMtrx = new Matrix4f(), worldRotationZMtrx = new Matrix4f();
	private Matrix4f localRotationXMtrx = new Matrix4f(), localRotationYMtrx = new Matrix4f(), localRotationZMtrx = new Matrix4f();
	private Matrix4f worldTranslationMtrx = new Matrix4f(), localTranslationMtrx = new Matrix4f();

	private Matrix4f snappingDeltaMtrx = new Matrix4f();

	private Matrix4f mySnapAidShift = new Matrix4f();
	private Matrix4f otherSnapAidShift = new Matrix4f();
	private Matrix4f snappingFixMtrx = new Matrix4f();
	private Matrix4f myGhostWorldSpaceMatrix = new Matrix4f();
	private Matrix4f ordCubeWorldSpaceMatrix = new Matrix4f();

	private boolean selected = false;
	private boolean snapping = false;

	private Cube ordinaryCube = new Cube( 2, 11, true, 2 );
	private Disk disk = new Disk( 20, 2, true, 2 );

	private SnappingAid3D mySnappingAid;

	private Colorf normalColor = new Colorf( 1, 1, 0 );
	private Colorf intersectionColor = new Colorf( 1, 0, 0 );

	private Point3f ordCubeBasePoint;

	public TestEntity3D( String name, Vector3f translation, Vector3f rotation, BranchGroup parent )
	{

		setName( name );

		// create the direction controlers
		myTransformGroup.addChild( new DirectionControler3D( "X Direction controler", this, 0 ) );
		myTransformGroup.addChild( new DirectionControler3D( "Y Direction controler", this, 1 ) );
		myTransformGroup.addChild( new DirectionControler3D( "Z Direction controler", this, 2 ) );

		// Add the BB representation for this cube
		myTransformGroup.addChild( my3DBCube );

		// create the snapping aid
		mySnappingAid = new SnappingAid3D( "A", this, new Vector3f( 10, 0, 0 ), new Vector3f( 0, 0, 0 ) );

		myGhostTG.addChild( nwesBox.sharedCopy() );
		myGhostTG.setTransform( myGhostT );
		ordinaryCubeTG.addChild( ordinaryCube );
		ordinaryCubeTG.setTransform( ordinaryCubeT );
		// The ghost, the ordinary cube and the snapping aid hang off the parent, not this group.
		// myTransformGroup's transform therefore never moves them, so calcWorldSpaceMatrix gives
		// each its own world-space matrix.
		parent.addChild( myGhostTG );
		parent.addChild( ordinaryCubeTG );
		parent.addChild( mySnappingAid );

		// Asign initial values to the translation user vector; setRotation below sets the rotation
		localTranslationVector.x = translation.x;
		localTranslationVector.y = translation.y;
		localTranslationVector.z = translation.z;

		// The snapping aid must already exist here, because calcWorldSpaceMatrix ends by calling
		// mySnappingAid.calcParentSpaceMatrix().
		addChild( myTransformGroup );
		// Initialize the "currentMatrix" usin IDENTITY
		worldSpaceMatrix.setIdentity();
		// Calculate the world space matrix
		calcWorldSpaceMatrix();
		// Apply the initial rotation at the initial position
		setRotation( rotation );
		// Set the tansform3D object of "myTransformGroup" using "currentMatrix"
		myTransformGroup.setTransform( worldSpaceTransform );

	}

	/**
	 * This method recalculates the world space matrix in order to incorperate
	 * the new local transform.
	 */
	private void calcWorldSpaceMatrix()
	{
		// Initialize "localSpaceMatrix" using IDENTITY
		localSpaceMatrix.setIdentity();
		// Initialize the matrices to it's IDENTITY form
		worldRotationXMtrx.setIdentity();
		worldRotationYMtrx.setIdentity();
		worldRotationZMtrx.setIdentity();
		localRotationXMtrx.setIdentity();
		localRotationYMtrx.setIdentity();
		localRotationZMtrx.setIdentity();
		// Calculate the individual local rotation matrices
		localRotationXMtrx.rotX( localRotationVector.x );
		localRotationYMtrx.rotY( localRotationVector.y );
		localRotationZMtrx.rotZ( localRotationVector.z );
		// Initialize the "localTranslationMtrx" to it's IDENTITY form
		localTranslationMtrx.setIdentity();
		// Calculate the local translation matrix
		localTranslationMtrx.setTranslation( localTranslationVector );
		// Concatenate the matrices to the final version...
		localSpaceMatrix.mul( localRotationZMtrx );
		// Multiplying Z, Y, X and then T onto the world matrix expresses this step's translation
		// in the frame left after this step's rotation. The step is also relative to the current
		// orientation, not an absolute pose.
		localSpaceMatrix.mul( localRotationYMtrx );
		localSpaceMatrix.mul( localRotationXMtrx );
		localSpaceMatrix.mul( localTranslationMtrx );
		// Concatenate the "localSpaceMatrix" the the current world space matrix
		worldSpaceMatrix.mul( localSpaceMatrix );
		// Put "worldSpaceMatrix" into "worldSpaeMatrixInversed"
		worldSpaceMatrixInverse.set( worldSpaceMatrix );
		// Inverse the "worldSpaceMatrixInversed" matrix
		worldSpaceMatrixInverse.invert();
		// Set the tansform3D object using "currentMatrix"
		worldSpaceTransform.set( worldSpaceMatrix );
		// Set the ghost cube world space matrix
		myGhostWorldSpaceMatrix.setIdentity();
		// Without snapping, the ghost follows the entity exactly.
		myGhostWorldSpaceMatrix.mul( worldSpaceMatrix );

		// The ordinary cube stays at the origin unless snapping places it at the projected base
		// point.
		ordCubeWorldSpaceMatrix.setIdentity();
		// Do some snapping...
		if ( isSnapping() )
		{
			// These adds work element by element. With the shifts from calculateSnap, world +
			// (aidWorld - world) + (otherAidWorld - aidWorld) = otherAidWorld. Multiplying by the
			// inverse of the aid's parent-space matrix then places the ghost so that its aid sits
			// on the other entity's aid.
			myGhostWorldSpaceMatrix.add( mySnapAidShift );
			myGhostWorldSpaceMatrix.add( snappingDeltaMtrx );
			myGhostWorldSpaceMatrix.mul( otherSnapAidShift );
			// ordCubeBasePoint is set only by calculateSnap. Snapping before calculateSnap has run
			// fails here with a null.
			ordCubeWorldSpaceMatrix.setTranslation( new Vector3f( ordCubeBasePoint.x, ordCubeBasePoint.y,
			        ordCubeBasePoint.z ) );
		}
		// Set the ghost cube Transform3D
		myGhostT.set( myGhostWorldSpaceMatrix );

		// Set the ordinary cube Transform3D
		ordinaryCubeT.set( ordCubeWorldSpaceMatrix );

		// Apply the Transform3D
		myTransformGroup.setTransform( worldSpaceTransform );

		ordinaryCubeTG.setTransform( ordinaryCubeT );
		myGhostTG.setTransform( myGhostT );

		// Reset the local rotation and translation vectors
		localRotationVector.set( 0, 0, 0 );
		localTranslationVector.set( 0, 0, 0 );

		mySnappingAid.calcParentSpaceMatrix();

	}

	/**
	 * This captures the shifts from the current aid matrices. Call it before turning snapping on,
	 * and again after either entity moves, or the ghost uses stale values.
	 */
	public void calculateSnap( TestEntity3D other )
	{
		snappingDeltaMtrx.setIdentity();
		mySnapAidShift.setIdentity();
		// sub(a, b) overwrites the target with a - b, so the setIdentity above has no effect on
		// the result.
		mySnapAidShift.sub( mySnappingAid.getWorldSpaceMatrix(), worldSpaceMatrix );
		otherSnapAidShift.set( mySnappingAid.getParentSpaceMatrix() );
		otherSnapAidShift.invert();
		snappingDeltaMtrx.sub( other.getSnappingAid3D().getWorldSpaceMatrix(), mySnappingAid.getWorldSpaceMatrix() );
		// This projects this aid's base point onto the line through the other aid's edge end
		// points.
		ordCubeBasePoint = MathUtilities.calculatePointNormalProjection3D( other.getSnappingAid3D()
		        .getAidEdgeSPWSpace(), other.getSnappingAid3D().getAidEdgeEPWSpace(), mySnappingAid.getBasePoint() );
	}

	/**
	 * Replaces every zero on the diagonal of the given matrix with one.
	 * 
	 * @param matrix
	 *            The matrix to fix in place.
	 */
	public void fixMatrix( Matrix4f matrix )
	{
		// Only the four diagonal entries are touched, compared exactly against 0. An all-zero
		// matrix becomes identity.
		for ( int i = 0; i < 4; i++ )
		{
			if ( matrix.getElement( i, i ) == 0 )
			{
				matrix.setElement( i, i, 1 );
			}
		}
	}

	/**
	 * This method sets all the rotation values to the values passed. After
	 * setting the new rotation values it calls calcWorldSpaceMatrix().
	 * 
	 * @param rotation
	 *            The rotation vector containing the new rotation values
	 */
	public void setRotation( Vector3f rotation )
	{
		worldRotationVector.x = rotation.x;
		worldRotationVector.y = rotation.y;
		worldRotationVector.z = rotation.z;
		// Keep the current base point and replace the orientation
		worldSpaceMatrix.get( worldTranslationVector );
		worldRotationZMtrx.rotZ( worldRotationVector.z );
		worldRotationYMtrx.rotY( worldRotationVector.y );
		worldRotationXMtrx.rotX( worldRotationVector.x );
		worldRotationZMtrx.mul( worldRotationYMtrx );
		worldRotationZMtrx.mul( worldRotationXMtrx );
		worldRotationZMtrx.setTranslation( worldTranslationVector );
		worldSpaceMatrix.set( worldRotationZMtrx );
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * This method sets the x, y, and z translation of the basePoint. After
	 * setting the new translation values it calls calcWorldSpaceMatrix().
	 * 
	 * @param basePoint
	 *            The point to set as the new basePoint.
	 */
	public void setBasePoint( Vector3f basePoint )
	{
		worldTranslationVector.x = basePoint.x;
		worldTranslationVector.y = basePoint.y;
		worldTranslationVector.z = basePoint.z;
		worldSpaceMatrix.setTranslation( worldTranslationVector );
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * Translates along the X axis.
	 * 
	 * @param distance
	 *            The distance in the X direction to be translated.
	 */
	public void translateX( float distance )
	{
		// Input is scaled down by ten, e.g. 50 moves 5 units along the entity's current local X
		// axis.
		localTranslationVector.x = distance / 10;
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * Translates along the Y axis.
	 * 
	 * @param distance
	 *            The distance in the Y direction to be translated.
	 */
	public void translateY( float distance )
	{
		localTranslationVector.y = distance / 10;
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * Translates along the Z axis.
	 * 
	 * @param distance
	 *            The distance in the Z direction to be translated.
	 */
	public void translateZ( float distance )
	{
		localTranslationVector.z = distance / 10;
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * This method sets the rotation value for the x axis.
	 * 
	 * @param angle
	 *            The angle for rotating along the X axis, where 100 equals PI
	 *            radians.
	 */
	public void rotateX( float angle )
	{
		// With 100 equal to PI, 50 gives a quarter turn (PI/2) added to the current orientation.
		localRotationVector.x = (float) ( ( angle / 100 ) * Math.PI );
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * This method sets the rotation value for the y axis.
	 * 
	 * @param angle
	 *            The angle for rotating along the Y axis, where 100 equals PI
	 *            radians.
	 */
	public void rotateY( float angle )
	{
		localRotationVector.y = (float) ( ( angle / 100 ) * Math.PI );
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * This method sets the rotation value for the z axis.
	 * 
	 * @param angle
	 *            The angle for rotating along the Z axis, where 100 equals PI
	 *            radians.
	 */
	public void rotateZ( float angle )
	{
		localRotationVector.z = (float) ( ( angle / 100 ) * Math.PI );
		// Calculate the new world space matrix
		calcWorldSpaceMatrix();
	}

	/**
	 * This method resets all the transforms for this 3D entity.
	 */
	public void resetTransforms()
	{
		System.out.println( "Reset transform" );
		localRotationVector.set( 0f, 0f, 0f );
		localTranslationVector.set( 0f, 0f, 0f );
		worldTranslationVector.set( 0f, 0f, 0f );
		worldRotationVector.set( 0f, 0f, 0f );
		worldSpaceTransform.setIdentity();
		worldSpaceMatrix.setIdentity();
		calcWorldSpaceMatrix();
	}

	/**
	 * This method gets the absolute world space transformation matrix.
	 * 
	 * @return The matrix representing the world space matrix.
	 */
	public Matrix4f getWorldSpaceMatrix()
	{
		// This returns the live internal matrix, so changes made by a caller alter this entity
		// directly.
		return worldSpaceMatrix;
	}

	public void setSelected( boolean selected )
	{
		this.selected = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * This method determines if a ray intersects this 3D Entity.
	 * 
	 * @param ray
	 *            The ray to check for intersection.
	 * @return True if the ray does intersect the 3D entity.
	 */
	public boolean intersectsRay( Ray ray )
	{
		worldSpaceMatrixInverse.set( worldSpaceMatrix );
		worldSpaceMatrixInverse.invert();
		// The ray is moved into local space so the untransformed cube can be tested against it.
		return myBoundingCube.intersect( ray.transform( worldSpaceMatrixInverse ), true );
	}

	/**
	 * This method tests for collision against another 3D entity. After
	 * determining where or not an intersection occured it sets the color of
	 * this 3D entity appropriate.
	 * 
	 * @param other
	 *            The other enity to check intersection against.
	 * @return True if these two 3D entity's intersect, false otherwise.
	 */
	public boolean intersects( TestEntity3D other )
	{
		// Only this entity is recoloured. The other entity keeps its current colour.
		if ( getWorldBoundingCube().intersect( other.getWorldBoundingCube() ) )
		{
			setIntersectionColor();
			return true;
		}
		else
		{
			setNormalColor();
			return false;
		}
	}

	/**
	 * This method assigns the respective intersection color.
	 */
	public void setIntersectionColor()
	{
		Utility3D.traverseSetLineColor( my3DBCube, intersectionColor );
	}

	/**
	 * This method assigns the respective normal color.
	 */
	public void setNormalColor()
	{
		Utility3D.traverseSetLineColor( my3DBCube, normalColor );
	}

	/**
	 * This method gets the bounding cube for this 3D entity after the world
	 * space transform is applied.
	 * 
	 * @return the bounding cube.
	 */
	public BoundingCube getWorldBoundingCube()
	{
		// This sets the transform on the same instance that getBoundingCube returns, so both
		// callers see this world transform afterwards.
		myBoundingCube.setTransform( worldSpaceMatrix );
		return myBoundingCube;
	}

	/**
	 * This method gets the bounding cube for this 3D entity.
	 * 
	 * @return The bounding cube for this 3D entity.
	 */
	public BoundingCube getBoundingCube()
	{
		return myBoundingCube;
	}

	/**
	 * This method gets the snapping aid owned by this 3D object
	 * 
	 * @return The snapping aid.
	 */
	public SnappingAid3D getSnappingAid3D()
	{
		return mySnappingAid;
	}

	/**
	 * This method resets the snapping aid for this 3D object.
	 * 
	 * @param mySnappingAid
	 *            The new snapping aid for this 3D object
	 */
	public void setSnappingAid3D( SnappingAid3D mySnappingAid )
	{
		// This only swaps the reference. The new aid is not added to the parent group, and the old
		// one stays attached there.
		this.mySnappingAid = mySnappingAid;
	}

	public boolean isSnapping()
	{
		return snapping;
	}

	public void setSnapping( boolean snapping )
	{
		this.snapping = snapping;
	}

}
