package net.lanmerex.icelib.main;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.interfaces.Accessorizable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

/**
 * The parent class of all design elements.
 */
public class DesignEntity extends TransformableEntity implements Accessorizable {

	protected static String version = "$Revision$";	
	protected Vector	elevations = new Vector( );


	private static Texture2D	shadowTexture;
	
	//Note - don't do entity snapping for entities that are being moved right now.
	//this is for efficency
	private boolean moving;		

	protected TransformGroup objScaleGroup;
	protected TransformGroup objRotGroup;
	protected Transform3D objTransform;
	protected TransformGroup objTransGroup;
	protected TransformGroup objFinalGroup = new TransformGroup( );
	protected Transform3D objFinalTransform = new Transform3D( );
	
	
	/*
	 * This creates an item with a DesignEntity class id.
	 */
	public DesignEntity ( final String entityID, final TypeObject type ) {
		this( entityID, type, type.getDefaultOption( ), new Point3fWithUndo( 0f, 0f, 0f ) );
	}

	/*
	 * This creates an item with a DesignEntity class id.
	 */
	public DesignEntity ( final TypeObject type ) {
		this( "DesignEntityID", type, type.getDefaultOption( ), new Point3fWithUndo( 0f, 0f, 0f ) );
	}

	/**
	 * This creates an item with a DesignEntity class id.
	 * @param entityID
	 * @param t
	 * @param o - option
	 */
	public DesignEntity ( final String entityID, final TypeObject t, final OptionObject o ) {
		this( entityID, t, o, new Point3fWithUndo( 0f, 0f, 0f ) );
	}

	/**
	 * This creates an item with a DesignEntity class id.
	 * @param entityID
	 * @param t
	 * @param o - option
	 * @param p - position
	 */
	public DesignEntity ( final String entityID, final TypeObject t, final OptionObject o, final Point3fWithUndo p ) {
		super( entityID, "DesignEntity", t, o, p );
	}

	// Finish constructing the clone and return it (SUBCLASS MAY NEED TO OVERRIDE THIS METHOD)
	public DesignEntity buildClone( final DesignEntity object ) {
		super.buildClone( object );
		return object;
	}

	/**
	 * Returns a replicate of this entity.
	 * @return
	 */
	public Object clone( ) {
		// The clone keeps this entity's id, type and option.
		return buildClone( new DesignEntity( getId( ), currentType, currentOption ) );
	}

	/** Produces a clone of an entity, based on a frame object. */
	@Override
	public EntityObject frameClone( final EntityObject frame ) {
		return buildFrameClone( new DesignEntity( getId( ), currentType, currentOption ), frame );
	}

	/** Takes the place of the clone cosntructor */
	public EntityObject buildFrameClone( final DesignEntity base, final EntityObject frame ) {
		super.buildFrameClone( base, frame );
		return base;
	}

	public void destroy3D( ){
		super.destroy3D( );

		//	Remove this tree from its own parents tree.
		if( iceBranch != null ){
			// A branch still in the scene is detached but stays referenced. Only an orphaned
			// branch reference is cleared.
			if( iceBranch.getParent( ) != null ){
				( ( org.xith3d.scenegraph.Group )iceBranch.getParent( ) ).removeChild( iceBranch );
			} else {
				iceBranch = null;
			}
		}

		// Children are torn down too, since their branches are rebuilt from here.
		for ( final Iterator i = getChildren( ); i.hasNext( ); ){
			final EntityObject obj= ( EntityObject )i.next( );
			obj.destroy3D( );
		}
	}

	/**
	 * 	Dotnet
	 * 	Given a group to put the elements into, and a layer for this node, draw the cad
	 * 	elements for this node
	 * 	@param group the group that the elements should be added to
	 * 	@param currentLayer the layer for these items
	 */
	protected void drawIceCadDimensionDotNet( final IceCadNodeContainer group, final IceCadLayer currentLayer ){

		//	Draw dimensions.
		if( shouldUseTransformableDrawCAD( ) ){
			super.drawIceCadDimensionDotNet( group, currentLayer );
		}
	}
	
	//	TO BE OVERRIDDEN by subclasses.
	public boolean shouldUseTransformableDrawCAD( ){
		// Subclasses return true to use the inherited CAD and dimension drawing.
		return false;
	}
	
	
	/**
	 * Draws the cad drawing for this entity and all its children.
	 * @param top
	 */
	public void drawCad( final ICadTreeNode top, final int displayID ){

		//	DesignEntitys simply have blocks in the cad tree
		if( shouldUseTransformableDrawCAD( ) ){
			super.drawCad( top, displayID );
		} else {

			// The dirty flag is cleared whether or not a block is drawn below.
			if( isDirty( displayID ) ){
				setNotDirty( displayID );
			}

			if( isCadPaintable( ) && shouldDrawCadPlan( ) ){

				final ICadLayerTreeNode curLayer = getMyCadLayerNode( top );
				final Point3f p = getCADInsertPointWorld( );

				// A null blockRefNode means no block is in the CAD tree. The next paintable pass
				// schedules an insert.
				if( blockRefNode == null ){

					blockRefNode = new ICadBlockRefNode(
														this,
														get2DCadBlockFileName( ),
														get2DCadBlockPathAndFile( ),
														p,
														getRotationWorldSpace( ) + blockRotation.y,
														blockScale.x,
														blockScale.y,
														blockScale.z );
					//	0 = insert
					blockRefNode.setScheduledAction( 0 );
					curLayer.addChild( blockRefNode );
				} else {

					// Block name and file are refreshed only after an option change. Position,
					// rotation and scale are refreshed on every update.
					if( optionChangedCadFlag ){
						blockRefNode.setBlockName( get2DCadBlockFileName( ) );
						blockRefNode.setBlockPathFileName( get2DCadBlockPathAndFile( ) );
					}
					blockRefNode.setInsertionPoint( p );
					blockRefNode.setRotation( getRotationWorldSpace( ) + blockRotation.y );
					blockRefNode.setXScale( blockScale.x );
					blockRefNode.setYScale( blockScale.y );
					blockRefNode.setZScale( blockScale.z );

					//	2 = update
					blockRefNode.setScheduledAction( 2 );
				}
			} else {
				//	Remove the block.
				if( blockRefNode != null ){
					//	1 = delete
					blockRefNode.setScheduledAction( 1 );
					// Nulled after scheduling the delete so a later paint inserts a new node
					// rather than updating the deleted one.
					blockRefNode = null;
				}
			}

			drawCadWarning( top );

			// Children are drawn only when this entity's plan is drawn.
			if( shouldDrawCadPlan( ) ){
				drawChildrenCad( top, displayID );
			}
		}
		
	}

	/**
	 * Get the TransformMatrix from the Entity-local
	 * coordinate System to the ASE/Material-space.
	 * Used for ICE and ICECad applications.
	 */
	public void getASEAndBeyondMatrix( final Matrix4f m ){

		//	Start with Entity->ASE local space.
		super.getASEAndBeyondMatrix( m );

		//	Rotate it 90deg about the x and y axes (in ASE local space)
		//	to account for the y-up vs. z-up difference.
		final Matrix4f aseRot = new Matrix4f( );
		MathLibraryConversions.rotXYZ( aseRot, ( float )( Math.PI / 2 ) , ( float )( Math.PI / 2 ), 0 );
		// Post-multiplied, so this rotation acts on ASE vertices before the entity transform from
		// super.
		m.mul( aseRot );
	}

	@Override
	public void draw3D( final Group top, final int displayID ){

		if( isDirty( displayID ) ){

			final String layerName = this.getLayerName( );
			// Removes the previous branch from the scene before a new one is built, so redraws do
			// not stack copies.
			destroy3D( );
			
			//if the entity is a spandrel, draw it with
			//spandrelDraw3D(...) otherwise draw it as normal
			
			if( getCurrentOption( ).getId( ).equals( "Spandrel" ) ){
				spandrelDraw3D( top, displayID );
			} else {
				if( isLayerVisible3D( layerName ) ){
					entityDebugTG = new TransformGroup( );
			
					objTransGroup = new TransformGroup( );
			
					model3D = new Group( );
					iceBranch = new IceBranchGroup( this );
			
					objTransform = new Transform3D( );
			
					Matrix4f curMat;

					//	LANMEREX Design space -> View space.
					curMat = Xith3DViewTransform.getViewMatrix( );
			
					//	View space -> RealWorld space (aka ASE-local space)
					//	&
					//	DeltaSpace -> DeltaWorldSpace
					//	&
					//	WORLD_TO_REAL_WORLD(used to be earth space)
					curMat.mul( getEntWorldSpaceMatrix( ) );

					// set entity debug matrix
					entityDebugT = new Transform3D( );
					// Copied before the ASE matrix is multiplied into curMat, so the debug cross
					// and cube stay in entity space without the ASE rotation.
					entityDebugT.set( new Matrix4f( curMat ) );
					entityDebugTG.setTransform( entityDebugT );

			
					//RealWorld->ASE-local
					final Matrix4f aseTransform = new Matrix4f( );
					getASEAndBeyondMatrix( aseTransform );
			
					curMat.mul( aseTransform );

					objTransform.set( curMat );
					
					objTransGroup.setTransform( objTransform );

					final Vector shapeVector = new Vector( );
					

					model3D= currentOption.get3dModelHack( );

					//If we have any shapeNodes with name "_UV1", re-assign texture.
					if( Utility3D.findShapeBySubstring( model3D,"_UV1" ) != null ){
						//Re-order UVs for true corner mapping
						model3D= currentOption.correctModelTextureMapping( model3D );
						
						//	Apply the material to any of the newly-created shape nodes containing "_UV3",
						//	collected into the separate vector "shapeVector"
						final Vector uv3Shapes = Utility3D.findShapesBySubstring( model3D, "_UV3", shapeVector );
						if( uv3Shapes.size() > 0 ){
						
							IceMaterial iceMaterial= null;
							
							// Shapes with no matching material keep their existing appearance.
							for( final Shape3D shapeNode: ( Vector<Shape3D> )uv3Shapes ){
							
								iceMaterial = getIceMaterial( shapeNode );
								if( iceMaterial != null ){
									iceMaterial.applyTo( shapeNode );
								}
							}
						}
					}
					
					//now apply material to the non UV3 objects
					AccessoryEntity.applyMaterialToNonUV3Shapes( this, model3D, null );

					model3D.setName( "model3D" );
					objTransGroup.addChild( model3D );

					//	Add an automatic shadow when the model has none.
					if( Utility3D.findShapeBySubstring( model3D, "Shadow" ) == null ){
						addAutoShadow3D( objTransGroup );
					}

					if( IceBoxApp.DRAW_EXTRA_NODES ){
						// Child 1 is an empty group, so debug geometry is hidden by default.
						// syncSelections switches to child 0 when selected.
						debugSwitch = new Switch( );
						entityDebugTG.addChild( new Cross3D( new Vector3f( 0,  0, 0 ), new Vector3f( 5,  5, 5 ), new Colorf( 1f, 1f, 0f ) ) );
						entityDebugTG.addChild( new Ice3DBoundingCube( boundingCube ) );
						debugSwitch.addChild( entityDebugTG );
						debugSwitch.addChild( new Group( ) );
						debugSwitch.setWhichChild( 1 );

						iceBranch.addChild( debugSwitch );
					}

					iceBranch.setName( "IceBranch : " + getId( ) );


			
					// Child 0 is empty and child 1 holds the model. Index 1 shows the model.
					layer3DSwitch= new Switch( );
					layer3DSwitch.addChild( new Group( ) );
					layer3DSwitch.addChild( objTransGroup );
					layer3DSwitch.setWhichChild( 1 );
					iceBranch.addChild( layer3DSwitch );
			
			
					top.addChild( iceBranch );
				}
			}

			// Runs after the rebuild so the fresh branch gets the current select or highlight
			// state.
			syncSelections( );

			setNotDirty( displayID );

		}

		// Children are visited on every call, even when this entity was clean.
		drawChildren3D( top, displayID );
	
					

	}
	
	public void spandrelDraw3D( final Group group, final int displayID ){

		//BoxCar
		final TransformGroup boxCarGroup= new TransformGroup( );
		//holds Wing
		final TransformGroup wingGroup= new TransformGroup( );
		//Willy
		final TransformGroup willyGroup= new TransformGroup( );			
		//Ceiling Trim
		final TransformGroup ceilingTrimGroup= new TransformGroup( );
		//Polygon 12b
		final TransformGroup polygonGroup = new TransformGroup( ); 			
		//holds the spandrel rotation 
		objRotGroup = new TransformGroup( );
		//holds the move-translation of the spandrel
		objTransGroup = new TransformGroup( );
		//holds the glass unit, scaled to length xsize and height zsize
		objScaleGroup =new TransformGroup( );
		//holds the glass unit 
		final TransformGroup modelGroup = new TransformGroup( );

		model3D = new Group( );
		iceBranch = new IceBranchGroup( this );
		
		Transform3D rotT3d = new Transform3D( );
		Transform3D transT3d = new Transform3D( );
		Transform3D scaleT3d = new Transform3D( );
		
		//this one does not scale the glass part to xsize, simply moves it on top of the Boxcar
		Transform3D modelGroupTransform = new Transform3D( );
		
		Transform3D boxCarTransform = new Transform3D( );
		Transform3D wingTransform = new Transform3D( );
		Transform3D willyTransform = new Transform3D( );
		Transform3D ceilingTrimTransform = new Transform3D( );
		Transform3D polygonTransform = new Transform3D( );
		Transform3D polygonRotationTransform = new Transform3D( );
		
		Transform3D wingRotationTransform = new Transform3D( );
			
		//get glass unit ase from Option
		model3D = currentOption.get3dModel( null, null );
			
		//get BoxCar ase
		final Group boxCarModel = AssetCache.getAssetCache( ).leaseASE( new File( Path.THREE_D_EXTRUSIONS, "BoxCar_Old.ASE" ) );		
		//Wing 		
		final Group wingModel = AssetCache.getAssetCache( ).leaseASE( new File( Path.THREE_D_EXTRUSIONS,"Wing_Old.ASE" ) );
		//Willy 
		final Group willyModel = AssetCache.getAssetCache( ).leaseASE( new File( Path.THREE_D_EXTRUSIONS,"Willy_Old.ASE" ) ); 
		//ceilingTrim 
		final Group ceilingTrimModel = AssetCache.getAssetCache( ).leaseASE( new File( Path.THREE_D_EXTRUSIONS,"CeilingTrim.ASE" ) );
		//polygon12b
		final Group polygonModel = AssetCache.getAssetCache( ).leaseASE( new File( Path.THREE_D_POLYGON,"Polygon_CenterMapped.ASE" ) );

		
		
		// The glass is drawn as 50% grey at 0.5 transparency.
		Utility3D.traverseSetColTransparency( model3D, new Colorf( .5f,.5f,.5f ), .5f );
		Utility3D.traverseSetReflection( polygonModel,new Colorf( 0f,0f,0f ), 0 );
		
		model3D.setName( "model3D" );

		
		//Apply translation and scale to polygon and set group node
		polygonTransform.setTranslation( new Vector3f( -6.5f ,getZScale( ),0 ) );
		// The x offset is minus half the x scale (13 gives -6.5), the same pattern as the boxcar,
		// willy and trim. A unit-length piece is thus centred on the origin.
		polygonTransform.setScale( new Vector3d( new Vector3f( 13.0f, 1.0f, 3.5f ) ) );
		polygonRotationTransform.rotX( -( float )( Math.PI / 2 ) );
		// Multiplied on the right, so the -90 degree X rotation acts on the polygon before its
		// scale and translation.
		polygonTransform.mul( polygonRotationTransform );
		
		modelGroupTransform.setTranslation( new Vector3f( -.5f,0,0 ) );
		
		//scale up BoxCar1/8' height is 2.65ft
		boxCarTransform.setScale( new Vector3d( 12.0,2.65f,.1875 ) );
		//translate down below the glass unit
		boxCarTransform.setTranslation( new Vector3f( -6,-1.9f,0 ) );
		
		//Create, scale, and translate Wing
		wingTransform.setTranslation( new Vector3f( 0,getZScale( ) / 2,0 ) );
		wingTransform.setScale( new Vector3d( 1.0,getZScale( ),1.0 ) );
		wingRotationTransform.rotY( ( float )Math.PI );
		//Create, scale, and translate Willy
		willyTransform.setTranslation( new Vector3f( -6,getZScale( ),0 ) );
		willyTransform.setScale( new Vector3d( 12.0,1,.1875 ) );
			
			
		// The half turn about Y is applied to the wing before its Z-height scale and mid-height
		// lift.
		wingTransform.mul( wingRotationTransform );		
		
		
		
		//Create, scale, and translate CeilingTrim
		ceilingTrimTransform.setTranslation( new Vector3f( -6.25f, getZScale( ),0 ) );
		ceilingTrimTransform.setScale( new Vector3d( 12.5,1,1 ) );		
		
		
		modelGroup.setTransform( modelGroupTransform );
		boxCarGroup.setTransform( boxCarTransform );
		wingGroup.setTransform( wingTransform );
		willyGroup.setTransform( willyTransform );
		polygonGroup.setTransform( polygonTransform );
		ceilingTrimGroup.setTransform( ceilingTrimTransform );
			
			
		modelGroup.addChild( model3D );
		boxCarGroup.addChild( boxCarModel );		
		wingGroup.addChild( wingModel );
		willyGroup.addChild( willyModel );
		ceilingTrimGroup.addChild( ceilingTrimModel );
		polygonGroup.addChild( polygonModel );
			
			
		
		objScaleGroup.addChild( modelGroup );

		objScaleGroup.setName( "objScaleGroup" );
		
		//set the scale depending on xSize.
		scaleT3d.setScale( new Vector3d( getXScale( ),getZScale( ),.1f ) );
		objScaleGroup.setTransform( scaleT3d );
		
		
		if( objScaleGroup.getParent( ) != objRotGroup ){
			objRotGroup.addChild( objScaleGroup );
			objRotGroup.addChild( boxCarGroup );
			objRotGroup.addChild( wingGroup );
			objRotGroup.addChild( willyGroup );
			objRotGroup.addChild( ceilingTrimGroup );
			objRotGroup.addChild( polygonGroup );
		}
		
		// The model faces a quarter turn off the entity rotation, hence the added PI/2.
		rotT3d.rotY( getRotation( ) + ( float )( Math.PI / 2 ) );	

		objRotGroup.setTransform( rotT3d );
		// Maps design (x, y, z) to scene (x, z, -y) for the y-up viewer. Design (10, 4, 0) becomes
		// (10, 0, -4).
		transT3d.setTranslation( new Vector3f( getBasePoint3f( ).x,getBasePoint3f( ).z,-getBasePoint3f( ).y ) );
		objTransGroup.setTransform( transT3d );
		objRotGroup.setName( "objRotGroup" );
		
		if( objRotGroup.getParent( ) != objTransGroup ){

			objTransGroup.addChild( objRotGroup );
		}
		objTransGroup.setName( "objTransGroup" );
		iceBranch.setName( "IceBranch : " + getId( ) );
		iceBranch.addChild( objTransGroup );
		
		group.addChild( iceBranch );

	}

	protected void syncSelections( ){
		if( isSelected( ) ){
			Utility3D.traverseSelect( iceBranch );

			if( null != get3DDebugSwitch( ) ){
				get3DDebugSwitch( ).setWhichChild( 0 );
			}
		} else {
			Utility3D.traverseHilight( iceBranch );

			if( null != get3DDebugSwitch( ) ){
				get3DDebugSwitch( ).setWhichChild( 1 );
			}
		}
	}

	/**
		Make slected if we "touch" this entity with our selection box
		@param r - a box in world space.
		@param sticky true if we remain unselected otherwise
	*/
	public void selectEntities( final Rectangle2D.Float r, final boolean sticky ){
		// A hit selects. A miss clears it unless sticky.
		if( intersects( r ) ){
			setSelected( true );
		} else {
			if( !sticky ){
				setSelected( false );
			}
		}

	}

	public void snap( ){}
	public void snappableSnap( ){}


	public void setShadowTexture( final Texture2D shadowTexture ){
		// Writes a static field, so the texture is shared by every DesignEntity.
		DesignEntity.shadowTexture= shadowTexture;
	}

	public boolean isMoving( ){
		return moving;
	}
	public void setMoving( final boolean moving ){
		this.moving= moving;
	}
	public IceBranchGroup getIceBranch( ){
		return iceBranch;
	}

	public void setDrawIceBoxcolor( final Color color ){
		drawIceBoxcolor= color;
	}
	public void resetDrawIceBoxcolor( ){
		drawIceBoxcolor= defaultDrawIceBoxcolor;
	}

	public String getPanelCutlistXML( ){
		return new String( "" );
	}

	public String getExtrusionCutlistXML( ){
		return new String( "" );
	}

	public String toString( ){
		return super.toString( );
	}

	public Vector getElevations( ){
		return elevations;
	}

	public void calculateSnap( final Solution sol ){}
	public void setSnapDebugPoint( final Point3f debugPoint ){}
	
	/**
	 * This method finds an icematerial on the entity tree that matches the passed name.
	 * Any entity that is of type MaterialEntity and has a matching "Material" attribute 
	 * is figured on as the match.
	 * @param materialName to search for.
	 * @return
	 */
	public IceMaterial getIceMaterial(  final String materialName ) {

		IceMaterial material = null;
		
		//get breadth first tree iterator
		final Iterator breadthFirstEnumerationIterator = getBreadthFirstEnumerationIterator( );
		EntityObject entity = null;

		//search the tree
		while( breadthFirstEnumerationIterator.hasNext( ) ) {

			entity = ( EntityObject )breadthFirstEnumerationIterator.next( );
			
			if( entity instanceof MaterialEntity ) {
			
				//test for matching material
				if( entity.getAttributeValueAsString( "Material" ) != null ){
				
					final MaterialEntity materialEntity = ( MaterialEntity )entity;

					// Case-insensitive match. The first match in breadth-first order wins, so
					// shallower material entities take precedence. Returns null when none match.
					if( materialEntity.getAttributeValueAsString( "Material" ).equalsIgnoreCase( materialName ) ){
						material = materialEntity.getMaterial( );
						break;
					}
				}
			}
		}
		
		return material;
	}

	
	/**
	 * this method finds the point between the svg and cad insertion point,
	 * offset by half the dimensions of the entity, and stores it as the
	 * named point "geometricCenterPoint".
	 */
	protected void calculateGeometricCenter() {
		
		Point3f geometricCenter = null;
		// Missing named points count as the origin. SVGIP (4,2,0) minus CADIP (1,1,0) is (3,1,0),
		// flipped to (3,-1,0). Adding half of dimensions 10, 6, 2 gives (8,2,1).
		final Point3f svgInsertionPoint = this.getCurrentOption().getNamedPoint( "SVGIP" );
		Point3f cadInsertionPoint = this.getCurrentOption().getNamedPoint( "CADIP" );
		
		if( svgInsertionPoint == null)
			geometricCenter = new Point3f();
		else
			geometricCenter = new Point3f( svgInsertionPoint );
		
		if( cadInsertionPoint == null)
			cadInsertionPoint = new Point3f();
		
		geometricCenter.sub( cadInsertionPoint );
		
		//due to inverse y insertion points
		geometricCenter.y = -geometricCenter.y;

		//now get dimensions of half x,z,y to add to geometric center
		final Point3f dimensionPoint= new Point3f( getXDimension() / 2, getYDimension( ) / 2, getZDimension( ) / 2 );
		geometricCenter.add( dimensionPoint );
		
		//now add the point to named point
		addNamedPoint( "geometricCenterPoint", new Point3f( geometricCenter ) );
	}	
	
	
	/**
	 * Iceview level of detail test.
	 */
	public boolean use2DLOD( ){
		return true;
	}
	
	/** 
	 * CAN BE OVERRIDDEN BY SUB-CLASSES.
	 * Return the Transform group that all the 3D stuff beneath me draws itself in.
	 */
	public TransformGroup getEntity3DMainTG( ){
		// Null until draw3D or spandrelDraw3D has built the branch.
		return iceBranch;
	}
	
	

	/**
	 * This method does a real-time move on the 
	 * Entity's 3D image, but does not effect the Entity's internal
	 * model. Cloned children are moved as well.
	 */
	public void realTime3DSnap( final SnapTransformData snapTrans ){

		calculateEntityParentSpaceMatrix( );
		// Nothing to move until draw3D or spandrelDraw3D has built the group.
		if( objTransGroup != null ){
		
			try{
				final Matrix4f viewMat= Xith3DViewTransform.getViewMatrix( );			
				
				// Both points go through the same world matrix so their difference is a
				// world-space offset. Snap (5,2,0) and base (3,2,0) give snapOffset (2,0,0) and
				// baseOffset (-2,0,0).
				final Point3f snapPoint= MathUtilities.convertSpaces( getSnapTrans( ).getSnapPoint( ), getEntWorldSpaceMatrix( ) );
				final Point3f basePoint= MathUtilities.convertSpaces( getBasePoint3f( ), getEntWorldSpaceMatrix( ) );
			
				//snap point relative to basepoint
				final Point3f snapOffset = MathUtilities.getPoint3fSubtract( snapPoint, basePoint );
				
				//basepoint relative to snappoint
				final Point3f baseOffset = MathUtilities.getPoint3fSubtract( basePoint, snapPoint );
				
				final Matrix4f midMat = new Matrix4f( );
			
				final Matrix4f snapOriginRotMat = new Matrix4f( );
				final Matrix4f preTransRotMat = new Matrix4f( );
				final Matrix4f postTransRotMat = new Matrix4f( );
			
				//snap origin rot matrix is rotation matrix - takes entity to snap origin	
				snapOriginRotMat.setIdentity( );
				// Rotation is about Z because design space is z-up.
				snapOriginRotMat.rotZ( snapTrans.getSnapRotation( ) );
			
				//preTrans matrix brings snapoffset transges to the front of the matrix order of operation
				preTransRotMat.setIdentity( );
				preTransRotMat.setTranslation( new Vector3f( snapTrans.getSnapShiftX( ),snapTrans.getSnapShiftY( ),0 ) );
			
				//translates to the snap point
				midMat.setIdentity( );
				midMat.setTranslation( new Vector3f( snapOffset.x,snapOffset.y, snapOffset.z ) );
				//return to baspoint
				postTransRotMat.setIdentity( );
				postTransRotMat.setTranslation( new Vector3f( baseOffset.x,baseOffset.y, baseOffset.z ) );
			
				//matrix order set up as follows - start from right column				
				/*
				 * WorldToRealWorld Revert to RealWorldSpace
				 * RealWorldToRealWorld Get it to WorldSpace of Snap Entity 
				 * ToSnapOrigin Translate the point to the relative snap location
				 * SnapOriginRot Rotate Entity based on Snap Geometry
				 * FromSnapOrigin Translate it back
				 * LocalSpaceToASE Bring the entity back to model space
				 */
			
				final Matrix4f testMat= new Matrix4f( );
				testMat.setIdentity( );
			
				// Read right to left: ASE transform, then T(baseOffset), rotation, T(snapOffset).
				// Since baseOffset is -snapOffset, this rotates about the point at snapOffset. The
				// shift is then applied after the world-space matrix, so it moves in world X/Y.
				testMat.mul( viewMat );
				testMat.mul( preTransRotMat );
				testMat.mul( getEntWorldSpaceMatrix( ) );
			
				testMat.mul( midMat );
				testMat.mul( snapOriginRotMat );
				testMat.mul( postTransRotMat );
				testMat.mul( getEntityASETransformMatrix( ) );

				// spandrelDraw3D builds objTransGroup but no objTransform, so it can still be null
				// here.
				if( objTransform == null ){
					objTransform = new Transform3D( );
				}

				objTransform.set( testMat );
				objTransGroup.setTransform( objTransform );

				EntityObject ent;

				//move any item that is a clone of this object
				for( final Iterator cloneIterator= getClonedChildren( ); cloneIterator.hasNext( );){
					ent= ( EntityObject )cloneIterator.next( );

					if( ( ent instanceof TransformableEntity ) ){
						( ( TransformableEntity )ent ).realTime3DSnap( snapTrans );
					}
				}

			}catch( final Exception e ){
				System.out.println( "Automatically Generated Exception Log(DesignEntity.java,1332)[" + e.getClass( ) + "]: " + e.getMessage( ) );
				e.printStackTrace( );
			}
		}
	}
	

	/**
	 * properly inject accessory
	 */
	@Override
	public void addAccessory( final AccessoryEntity accessoryEntity ) {
		
		if( checkType( accessoryEntity ) ){
			//add accessory
			addToTree( accessoryEntity );
			
			if( accessoryEntity.getRandomRotation( ) == null ){
				//set rotation of chair towards any angle
				final Random r = new Random( );
				// nextInt(7) yields 0 to 6, so the angle steps by 30 degrees from 0 to PI
				// inclusive (3 gives PI/2). An angle is drawn only when none is set, so re-adding
				// the accessory keeps its earlier angle.
				final int direction = r.nextInt( 7 );
				accessoryEntity.setRandomRotation( new Float( direction * Math.PI / 6 ) );
			}
			
			accessoryEntity.setModified( true );
			//wake up CAD
			setModified( true );

			accessoryEntity.calculate( true );
		}
	}
	
	/**
	 * add basic chair
	 * TO SUBCLASSES
	 */
	public void addChair( final BasicChair basicChair ) {

		//not handled as default
	}
	
	/**
	 * allow accessories
	 * this method tests if there is a allow_accessory attribute with a true value.
	 */
	public boolean allowsAccessories( ) {
		
		final Attribute attribute = this.getAttributeObject( "allow_accessory" );
		
		if( attribute == null )
			return false; //by default, accessories are not allowed
		
		// parseBoolean is true only for "true", ignoring case. Any other value, including null, is
		// false.
		return Boolean.parseBoolean( attribute.getValueAsString( ) );
	}


	/**
	 * override for each type to refine X displacement on floor
	 */
	public float getXTolerance( ) {
		
		return 0;
	}

	/**
	 * override each time fro each type to refine Y displacement on floor
	 */
	public float getYTolerance( ) {
		
		return 0;
	}
	

	/**
	 * true if there is a sit on top
	 */
	public boolean hasChair() {
		
		//find chair
		for( EntityObject child : this.getChildrenVector( ) ) {
		
			if( child instanceof BasicChair )
				return true;
		}
		
		return false;
	}

	/**
	 * false by default
	 */
	@Override
	public boolean isRealWorksurface( ) {
		
		return false;
	}

	/**
	 * return geometric center for this item
	 */
	@Override
	public Point3f getWorldSpaceCenterPoint( ) {
		
		return this.getGeometricCenterPointWorld( );
	}

	public void solve( ){

		//	Handle floor interaction first.
		floorInteraction( );

		super.solve( );
	}

	@Override
	protected boolean shouldDrawIceCadDimensionsDotNet( ){
		//	ONLY if we have a dimension funct.
		return ( getIceDimension( ) != null );
	}

}
