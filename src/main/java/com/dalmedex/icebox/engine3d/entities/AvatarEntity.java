/*
 * Represents a tracked player as a 10 by 10 by 72 entity whose pose is pushed in from outside and
 * drawn in the 2D plan view. Poses arrive either as 16-value row-major matrices through
 * updateLocationFromUnigine or as binary telemetry through updateTelemetry, which builds the same
 * array and forwards it. Both paths are staged in nextPose and nextAbsolutePose, and
 * setBaseAndRotation turns them into a base point, a yaw and absolutePoseMatrix. draw2D builds or
 * reuses a container of shape and text nodes coloured by the owning Player, and later pose updates
 * only reset those nodes' matrices and repaint. Static helpers record, save and replay head
 * movement, and the cut and copy hooks skip the superclass when a cut or copy has just begun.
 */
package com.dalmedex.icebox.engine3d.entities;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.multiplayer.Player;
import com.dalmedex.icebox.engine3d.multiplayer.PlayerTelemetryEndpoint;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;

import org.apache.batik.ext.awt.geom.Polygon2D;
import org.xith3d.scenegraph.Group;

public class AvatarEntity extends TransformableEntity {
    
    private static final boolean ALLOW_RECORD_FEATURE = false;

    // id of the player this avatar belongs to; 0 means no player
    private long avatarId = 0;

    /**
     * Group node that holds every avatar shape and the label, so the whole avatar is attached to
     * or removed from the 2D tree as one unit. It is created on the first dirty draw2D, and the
     * child nodes below are created alongside it.
     */
    private Ice2DNode containerNode;
	/**
	 * Head circle node; it is built only for non-composite players and is detached when the
	 * composite-machine layout is drawn.
	 */
	private Ice2DShapeNode paintableNode;
	private Ice2DShapeNode arrowNode;
	private Ice2DShapeNode shoulderNode;
	private Ice2DTextNode textNode;
	private Ellipse2D.Float head;
	private Path2D.Float arrow;
	private Path2D.Float shoulder;
    /**
     * Dashed outline of the VR play area, placed with absolutePoseMatrix instead of the entity's
     * world matrix.
     */
    private Ice2DShapeNode playAreaBoundsNode;
    private Polygon2D playAreaBounds;
	private Ice2DTextNode debugNode;
	private Ice2DTextNode captionNode;

	/**
	 * Set by preCopyCommand and preCutCommand, and cleared by the next addToCutSolution call of
	 * either overload.
	 */
	private boolean copying = false;
	private boolean cutting = false;

	// -- Variables --
	Group model = null;
	/**
	 * Time in milliseconds of the last accepted pose. It stays 0 until the first accepted update,
	 * and while it is 0 setBaseAndRotation does nothing.
	 */
	private long lastUpdate = 0;
	
    /**
     * Row-major 4x4 pose staging arrays; indices 3, 7 and 11 hold the translation. changed is set
     * whenever any incoming value differs from the staged one.
     */
    private double[] nextPose = new double[16];
    private double[] nextAbsolutePose = new double[16];
    boolean changed = false;
    
    private Matrix4d absolutePoseMatrix = new Matrix4d();

	// Variables for data file
	public static File file = new File("C:\\temp\\headmovement.txt");
	public static boolean recording = false;
	public static long startRecording = 0;
	/**
	 * Head-movement samples in memory, sized for 9000 entries up front; startRecording clears it,
	 * and saveRecordingDataToFile and doPlayback read it.
	 */
	public static ArrayList<Record> recordingData = new ArrayList<>(9000);
	/**
	 * Render2D fetched lazily by getRender2d and shared by all avatars.
	 */
	private static Render2D render2dcached = null;
		
	public AvatarEntity( String idStr_, TypeObject type_, OptionObject option_ ){
		super( idStr_, type_, option_ );
		// Starts from identity so the play-area node has a usable matrix before the first absolute
		// pose arrives.
		absolutePoseMatrix.setIdentity();
	}

	/**
	 * One recorded sample: a timestamp with a position and a rotation vector, written to the file
	 * in that order.
	 */
	public static class Record {

		public long timeStamp;
		public Vector3d pos = new Vector3d();
		public Vector3d rot = new Vector3d();

		public Record( long timeStamp_, double x, double y, double z, double rotx, double roty, double rotz ) {

			timeStamp = timeStamp_;
			pos.x = x;
			pos.y = y;
			pos.z = z;
			
			rot.x = rotx;
			rot.y = roty;
			rot.z = rotz;
		}

		public Record() {
		}
	}

	@Override
	public Object clone(){
		final AvatarEntity newEntity = new AvatarEntity( getId(), this.currentType, this.currentOption );
		return buildClone( newEntity );
		
	}
	
	/**
	 * Copies the superclass state first and then the player link, so the clone stays bound to the
	 * same Player.
	 */
	public AvatarEntity buildClone( AvatarEntity newEntity_ ) {
		super.buildClone( newEntity_ );
		
		newEntity_.avatarId = this.avatarId;
		
		 return newEntity_;
	}

	public void solve(){
		
		super.solve();
	}
	
	protected void calculateDimensions() {

		// Fixed size of 10 by 10 by 72; calculateDimensionsCenterPoint below places the geometric
		// centre at half the height, 36.
		this.setXDimension( 10f );
		this.setYDimension( 10f );
		this.setZDimension( 72f );
	}

	// ========================================
	// Calculate the dimensions center point
	// ========================================
	/** calculates the dimensions and the geometric center point */
	protected void calculateDimensionsCenterPoint() {
		calculateDimensions();

		Point3f centerPoint = null;

		this.setGeometricCenterPointLocal( new Point3f( 0.0f, 0.0f, 0.5f * this.getZDimension() ) );
	}

	public Ice2DNode getIce2DNode()
	{
		return containerNode;
	}
	
	/**
	 * Children are drawn on every call, but the avatar's own nodes are rebuilt only when the
	 * transaction marks it dirty. The colour comes from the owning Player and falls back to green
	 * when avatarId is 0 or no player is found. Composite-machine players get a rectangular
	 * outline and an arrow with no head circle; all others get a head, rounded shoulders, an arrow
	 * and, once the play area is known, its outline.
	 */
	public void draw2D( int transactionIndex_, Ice2DContainer parentNode_, SolutionSetting solutionSetting_ ) {

		drawChildren2D( transactionIndex_, parentNode_, solutionSetting_ );
			if ( isDirty( transactionIndex_ ) ) {

				Color color = Color.green;
				
				Player player = null;
				if(avatarId != 0){
					player = Player.getPlayer( avatarId );
				}
				if(player != null ){
					color = player.getColor();
				}
				Point3f centerPoint = getGeometricCenterPointLocal();

				
				if ( player != null && player.playerType == Player.PlayerType.COMPOSITE_MACHINE ) {

					// Arrow in front of the head. With a Y dimension of 10 and a centre y of 0,
					// the shaft runs from y 7 to y 15, and the two barbs end at (4, 11) and (-4,
					// 11).
					arrow = new Path2D.Float();
			        arrow.moveTo( centerPoint.x, centerPoint.y + (getYDimension() * 0.5f) + 2.0f);
			        arrow.lineTo( centerPoint.x, centerPoint.y + (getYDimension() * 0.5f) + 10.0f);
			        arrow.lineTo( centerPoint.x + 4.0f, centerPoint.y + (getYDimension() * 0.5f) + 6.0f);
			        arrow.moveTo( centerPoint.x, centerPoint.y + (getYDimension() * 0.5f) + 10.0f);
			        arrow.lineTo( centerPoint.x - 4.0f, centerPoint.y + (getYDimension() * 0.5f) + 6.0f);
			       
			        
			        shoulder = new Path2D.Float();
			        // Two nested rectangles, 10 by 6 and 8 by 4, around the centre; only the
			        // second subpath is closed.
			        shoulder.moveTo(centerPoint.x - 5.0f, centerPoint.y + 3.0f);
                    shoulder.lineTo( centerPoint.x - 5.0f, centerPoint.y - 3.0f);
                    shoulder.lineTo( centerPoint.x + 5.0f, centerPoint.y - 3.0f);
                    shoulder.lineTo( centerPoint.x + 5.0f, centerPoint.y + 3.0f);
                    
                    shoulder.moveTo(centerPoint.x - 4.0f, centerPoint.y + 2.0f);
                    shoulder.lineTo( centerPoint.x - 4.0f, centerPoint.y - 2.0f);
                    shoulder.lineTo( centerPoint.x + 4.0f, centerPoint.y - 2.0f);
                    shoulder.lineTo( centerPoint.x + 4.0f, centerPoint.y + 2.0f);
                    
                    shoulder.closePath();
			        
			        // The first draw builds the nodes; later draws only swap in the freshly built
			        // shapes and the current world matrix, so the nodes keep their place in the
			        // tree.
			        if ( containerNode == null ) {
			        	containerNode = new Ice2DNode(this.getLayerName());
			        	
			        	
			        	arrowNode = new Ice2DShapeNode(this.getLayerName(), this, getEntWorldSpaceMatrix(), arrow);
			        	arrowNode.setStroke( 3.0f );
			        	arrowNode.setFillOpacity( 0.0f );
			        	arrowNode.setSelectedStroke( 2.0f );
			        	arrowNode.setSelectable( true );
			        	arrowNode.setPseudoMoveable( false );

			            shoulderNode = new Ice2DShapeNode(this.getLayerName(), this, getEntWorldSpaceMatrix(), shoulder);
			        	shoulderNode.setStroke( 2.0f );
			        	shoulderNode.setFillOpacity( 0.5f );
			        	shoulderNode.setSelectedStroke( 2.0f );
			        	shoulderNode.setSelectable( true );
			        	shoulderNode.setPseudoMoveable( false );
			        	
			        	textNode = new Ice2DTextNode( this.getLayerName(), this, new Matrix4f(getEntWorldSpaceMatrix()), getHeightString(), color.darker(), new Point3f(0f,0f,0f) );
			        	textNode.setFont( new Font("Tahoma", Font.PLAIN, 5) );
			        	textNode.setCentered( true );
			        	
			        	
			        }else{
			        	arrowNode.setShape(arrow);
			        	arrowNode.setMatrix(getEntWorldSpaceMatrix());
			        	arrowNode.setPseudoMoveable( false );
			        	
			        	shoulderNode.setShape(shoulder);
			        	shoulderNode.setMatrix(getEntWorldSpaceMatrix());
			        	shoulderNode.setPseudoMoveable( false );
			        	
			        	textNode.setText(getHeightString());
			        	textNode.setColor( color.darker() );
			        }

			        arrowNode.setColor( color.darker() );

			        shoulderNode.setColor( color.darker() );
                    shoulderNode.setFillColor( color );
		        	
		        	setTextNodePlacement( centerPoint );
			        
		        	// The head and play-area nodes belong to the other layout, so they are
		        	// detached when a composite machine is drawn.
		        	if ( paintableNode != null ) {
		        		paintableNode.removeFromParent();
		        	}
		        	if ( playAreaBoundsNode != null ) {
		        		playAreaBoundsNode.removeFromParent();
		        	}

		        	// Each child is added only if it is missing, so repeated dirty draws never add
		        	// a node twice. The height label is shown only for the main solution.
		        	if ( !parentNode_.containsNode( containerNode ) ) {
		        		parentNode_.add( containerNode );
					}
					Vector children = containerNode.getChildVector();
					if ( !children.contains( shoulderNode ) ) {
						containerNode.add( shoulderNode );
					}

					if ( !children.contains( arrowNode ) ) {
						containerNode.add( arrowNode );
					}
					if ( !children.contains( textNode ) && NodeAspectUtilities.getSolution( this ).isMainSolution() )
				        containerNode.add( textNode );

				} else {

					
					// A circle of 10 by 10 centred on the centre point, spanning -5 to 5 on both
					// axes when the centre is at the origin.
					head = new Ellipse2D.Float( centerPoint.x-getXDimension()*0.5f, centerPoint.y-getYDimension()*0.5f, getXDimension() , getYDimension() );
					
					
					arrow = new Path2D.Float();
			        arrow.moveTo( centerPoint.x, centerPoint.y + (getYDimension() * 0.5f) + 2.0f);
			        arrow.lineTo( centerPoint.x, centerPoint.y + (getYDimension() * 0.5f) + 10.0f);
			        arrow.lineTo( centerPoint.x + 4.0f, centerPoint.y + (getYDimension() * 0.5f) + 6.0f);
			        arrow.moveTo( centerPoint.x, centerPoint.y + (getYDimension() * 0.5f) + 10.0f);
			        arrow.lineTo( centerPoint.x - 4.0f, centerPoint.y + (getYDimension() * 0.5f) + 6.0f);
			       
			        shoulder = new Path2D.Float();
			        shoulder.moveTo(centerPoint.x - 10.0f, centerPoint.y + 3.0f);
                    // The shoulder bar runs from x -10 to 10 and is 6 tall, with each end rounded
                    // by a Bézier curve that bulges out to x ±13.
                    shoulder.curveTo( centerPoint.x - 13.0f, centerPoint.y + 3.0f, centerPoint.x - 13.0f, centerPoint.y - 3.0f, centerPoint.x - 10.0f, centerPoint.y - 3.0f);
                    shoulder.lineTo( centerPoint.x + 10.0f, centerPoint.y - 3.0f);
                    shoulder.curveTo( centerPoint.x + 13.0f, centerPoint.y - 3.0f, centerPoint.x + 13.0f, centerPoint.y + 3.0f, centerPoint.x + 10.0f, centerPoint.y + 3.0f);
                    shoulder.closePath();

                    // The play-area corners use their x and z as plan x and y, shifted by the
                    // centre point. The polygon is rebuilt on every dirty draw while the play area
                    // is known.
                    if ( VRStage.playAreaRectRetrieved ) {
                        playAreaBounds = new Polygon2D();
                        for ( int i = 0; i < VRStage.playAreaRectPoints.length; i++ ) {
                            playAreaBounds.addPoint( (float) VRStage.playAreaRectPoints[i].x + centerPoint.x, (float) VRStage.playAreaRectPoints[i].z + centerPoint.y );
                        }
                    }

			        if ( paintableNode == null ) {
			        	paintableNode = new Ice2DShapeNode(this.getLayerName(), this, getEntWorldSpaceMatrix(), head);
			        	paintableNode.setStroke( 2.0f );
			        	paintableNode.setFillOpacity( 0.5f );
			        	paintableNode.setSelectedStroke( 2.0f );
			        	paintableNode.setSelectable( true );
			        }
			        if ( containerNode == null ) {
			        	containerNode = new Ice2DNode(this.getLayerName());
			        	
			        	arrowNode = new Ice2DShapeNode(this.getLayerName(), this, getEntWorldSpaceMatrix(), arrow);
			        	arrowNode.setStroke( 3.0f );
			        	arrowNode.setFillOpacity( 0.0f );
			        	arrowNode.setSelectedStroke( 2.0f );
			        	arrowNode.setSelectable( true );
			        	
			        	shoulderNode = new Ice2DShapeNode(this.getLayerName(), this, getEntWorldSpaceMatrix(), shoulder);
			        	shoulderNode.setStroke( 2.0f );
			        	shoulderNode.setFillOpacity( 0.5f );
			        	shoulderNode.setSelectedStroke( 2.0f );
			        	shoulderNode.setSelectable( true );
			        	
			        	textNode = new Ice2DTextNode( this.getLayerName(), this, new Matrix4f(getEntWorldSpaceMatrix()), getHeightString(), color.darker(), new Point3f(0f,0f,0f) );
			        	textNode.setFont( new Font("Tahoma", Font.PLAIN, 5) );
			        	textNode.setCentered( true );
			        	
			        	
			        }else{
			        	paintableNode.setShape(head);
			        	paintableNode.setMatrix(getEntWorldSpaceMatrix());
			        	
			        	arrowNode.setShape(arrow);
			        	arrowNode.setMatrix(getEntWorldSpaceMatrix());
			        	
			        	shoulderNode.setShape(shoulder);
			        	shoulderNode.setMatrix(getEntWorldSpaceMatrix());
			        	
			        	textNode.setText(getHeightString());
			        	textNode.setColor( color.darker() );
			        }
			        paintableNode.setFillColor( color );
			        paintableNode.setColor( color.darker() );

			        arrowNode.setColor( color.darker() );

			        shoulderNode.setFillColor( color );
			        shoulderNode.setColor( color.darker() );

                    if ( VRStage.playAreaRectRetrieved ) {
                        if ( playAreaBoundsNode == null ) {
                            // Dash pattern 1 on, 4 off, at 75% opacity with no fill. A selected
                            // stroke width of 0 keeps the outline from showing selection.
                            playAreaBoundsNode = new Ice2DShapeNode( this.getLayerName(), this, new Matrix4f( absolutePoseMatrix ), playAreaBounds );
                            playAreaBoundsNode.setStroke( new BasicStroke( 2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] { 1, 4 }, 0 ) );
                            playAreaBoundsNode.setOpacity( 0.75f );
                            playAreaBoundsNode.setFillOpacity( 0.0f );
                            playAreaBoundsNode.setSelectedStroke( 0.0f );
                            playAreaBoundsNode.setPseudoMoveable( false );
                        } else {
                            playAreaBoundsNode.setShape( playAreaBounds );
                            playAreaBoundsNode.setMatrix( new Matrix4f( absolutePoseMatrix ) );
                            playAreaBoundsNode.setPseudoMoveable( false );
                        }
                        playAreaBoundsNode.setColor( color.darker() );
                    }

		        	setTextNodePlacement( centerPoint );


			        if ( !parentNode_.containsNode( containerNode ) ) {
						parentNode_.add( containerNode );
					}
					Vector children = containerNode.getChildVector();
					if ( !children.contains( shoulderNode ) ) {
						containerNode.add( shoulderNode );
					}
					if ( !children.contains( paintableNode ) ) {
						containerNode.add( paintableNode );
					}

					if ( !children.contains( arrowNode ) ) {
						containerNode.add( arrowNode );
					}
					if ( !children.contains( textNode ) && NodeAspectUtilities.getSolution( this ).isMainSolution() )
				        containerNode.add( textNode );
                    if ( playAreaBoundsNode != null && !children.contains( playAreaBoundsNode ) ) {
                        containerNode.add( playAreaBoundsNode );
                    }
				}

                // Adds a new blue text node with the assembly index on every dirty draw while
                // verbose mode is on.
                if ( IceBoxApp.VERBOSE_LINES ) {
                    debugNode = new Ice2DTextNode( "Debug", this, this.getEntWorldSpaceMatrix(), this.getAssemblyIndex() + "", Color.blue, new Point3f( getXDimension() / 2, getYDimension(), 0.0f ) );

                    parentNode_.add( debugNode );

                }

                drawBoundingCubeNode( parentNode_ );
                drawNamedPointsDebug( parentNode_ );
				drawWarning( parentNode_ );
			 
			// Clearing the dirty flag last means a later call in the same transaction skips the
			// rebuild.
			setNotDirty( transactionIndex_ );
		}
	}
	
	/**
	 * World Z translation with one decimal and an inch mark; for example, m23 = 64.27 gives 64.3".
	 */
	private String getHeightString() {
		return String.format("%.01f\"", getEntWorldSpaceMatrix().m23);
	}
	/**
	 * Places the height label under the avatar. The label keeps the entity's translation but has
	 * its rotation reset to identity so it never turns with the head. The offset grows as the
	 * entity's Y axis tilts away from world up: a dot product of 1 gives 12, 0.5 gives 18, and 0
	 * or below gives 24. With a centre y of 0 and a dot of 1, the label goes at y -5 - 12 = -17.
	 */
	private void setTextNodePlacement( Point3f centerPoint ) {

		Matrix3f identity = new Matrix3f(); 
		identity.setIdentity();
		
		Matrix4f worldViewTransform = new Matrix4f( getEntWorldSpaceMatrix() );
		Vector3f headUp = new Vector3f(worldViewTransform.m01, worldViewTransform.m11, worldViewTransform.m21);
		Vector3f worldUp = new Vector3f(0,1,0);
		worldViewTransform.setRotation( identity );
		
		float labelHeightOffset = 10f;
		if(headUp.dot( worldUp ) > 0f) { // not below avatar... offset on angle
			labelHeightOffset = 12f + (12f * (1f - headUp.dot( worldUp )));
		}  else {
			labelHeightOffset = 24f; // if below, just offset some more
		}

		textNode.setMatrix( worldViewTransform );
    	textNode.setInsertPoint( new Point3f(centerPoint.x, centerPoint.y-getYDimension()*0.5f-labelHeightOffset, 0) );
	}

	public String getDefaultLayerName() {
		return "Avatar";
	}
	

	/**
	 * After the superclass releases its assets, the node references are dropped so the next dirty
	 * draw2D builds them all again.
	 */
	public void destroy2DAsset() {
		super.destroy2DAsset();
		
		paintableNode = null;
		debugNode = null;
		arrowNode = null;
		shoulderNode = null;
		playAreaBoundsNode = null;
		containerNode = null;
		textNode = null;
	}
	
	/**
	 * 2D move and rotate are refused; the pose is instead driven by updateLocationFromUnigine.
	 */
	public boolean isMove2DAllowed() {
		return false;
	}

	public boolean isRotate2DAllowed() {
		return false;
	}

	/**
	 * Detaches each child node and then the container, skipping any node that was never built.
	 */
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if ( paintableNode != null ) {
			paintableNode.removeFromParent();
		}
		if ( debugNode != null ) {
			debugNode.removeFromParent();
		}
		if ( captionNode != null ) {
			captionNode.removeFromParent();
		}
		if ( arrowNode != null ) {
			arrowNode.removeFromParent();
		}
		if ( shoulderNode != null ) {
			shoulderNode.removeFromParent();
		}
		if ( textNode != null ) {
			textNode.removeFromParent();
		}

		if ( playAreaBoundsNode != null ) {
		    playAreaBoundsNode.removeFromParent();
		}
		
		if ( containerNode != null ) {
			containerNode.removeFromParent();
		}
		
	}
	
	/**
	 * Avatars stay out of autofloor bounds, cannot be deleted by the user, and are not saved.
	 */
	public boolean contributeToAutofloorBounds() {
		return false;
	}
	public boolean isUserDeletable() {
    	return false;
    }
    /**
     * The flag set here makes the next addToCutSolution call skip the superclass. Either overload
     * then resets both flags, so only one call per command is affected.
     */
    public void preCutCommand() {
    	cutting = true;
    	super.preCutCommand();
    }
    public void preCopyCommand() {
    	copying = true;
    	super.preCopyCommand();
    }
    /**
     * Without a preceding cut or copy command the call passes straight to the superclass. Both
     * flags are reset either way.
     */
    public void addToCutSolution( Solution fauxSolution_, Vector allEntitiesByID_ ) {
    	if(!copying && !cutting) super.addToCutSolution( fauxSolution_, allEntitiesByID_ );
    	
    	copying = false;
    	cutting = false;
    }
	public void addToCutSolution( Vector entityVector_, Vector groupIDVector_, Solution solution_, boolean addEntitiesOnly_ ) {
		if(!copying && !cutting) super.addToCutSolution( entityVector_, groupIDVector_, solution_, addEntitiesOnly_ );

		copying = false;
    	cutting = false;
	}
	
	/** returns the visible model as an object */
	public Group get3DModel() {
		return super.get3DModel();
	}

	/**
	 * Both arrays must hold at least 16 values. The absolute pose is staged only once the play
	 * area has been retrieved. Changes are applied only when more than 1 ms has passed since the
	 * last accepted update; otherwise changed stays true, and the next call applies the latest
	 * pose. Applying a pose recomputes the base and rotation and the parent-space matrix, then
	 * moves the existing nodes and repaints, without a full draw2D rebuild.
	 */
	public void updateLocationFromUnigine(double[] pose, double[] absolutePose ) {

		// update raw position
		for( int i = 0; i < nextPose.length; i++ ){
			if( nextPose[i] != pose[i] ) changed = true;
			nextPose[i] = pose[i];
		}

        if ( VRStage.playAreaRectRetrieved ) {
            // update absolute position
            for ( int i = 0; i < nextAbsolutePose.length; i++ ) {
                if ( nextAbsolutePose[i] != absolutePose[i] ) changed = true;
                nextAbsolutePose[i] = absolutePose[i];
            }
        }

		long time = System.currentTimeMillis();
		if( changed && time - lastUpdate > 1 ){

			// lastUpdate must be set before setBaseAndRotation, which does nothing while
			// lastUpdate is 0.
			lastUpdate = time;
			changed = false;

			setBaseAndRotation();

			calculateEntityParentSpaceMatrix();

			if ( paintableNode != null ) {
				paintableNode.setMatrix(this.getEntWorldSpaceMatrix());
			}
			
			if ( arrowNode != null ) {
				arrowNode.setMatrix(this.getEntWorldSpaceMatrix());
			}
			
			if ( shoulderNode != null ) {
				shoulderNode.setMatrix(this.getEntWorldSpaceMatrix());
			}

			if ( playAreaBoundsNode != null ) {
			    playAreaBoundsNode.setMatrix( new Matrix4f( absolutePoseMatrix ) );
			}
			
			if ( textNode != null ) {
	        	
				textNode.setText(getHeightString());
				setTextNodePlacement( getGeometricCenterPointLocal() );
	        }
			
            Render2D render2D = getRender2d();
			if ( render2D != null )
				render2D.repaint();
		}

	}

	/**
	 * Has no effect until a pose has been accepted, because setBaseAndRotation checks lastUpdate.
	 */
	public void calculateLocalSpace() {

		setBaseAndRotation();
	}

	/**
	 * Timestamps are measured against this nanoTime origin.
	 */
	public static void startRecording(){
		recordingData.clear();
		startRecording = System.nanoTime();
		recording = true;
	}

	public static void stopRecording(){
		recording = false;
		saveRecordingDataToFile();
	}
	
	/**
	 * Writes one comma-separated line per record: timestamp, x, y, z, rx, ry, rz. If the file
	 * cannot be opened, the stack trace is printed and nothing is written.
	 */
	private static void saveRecordingDataToFile(){
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileOutputStream(file));
		} catch( FileNotFoundException e ) {
			e.printStackTrace();
		}
		if(pw != null){
			for( Record r : recordingData ){
				pw.println( r.timeStamp + "," + r.pos.x + "," + r.pos.y + "," + r.pos.z
					+ "," + r.rot.x + "," + r.rot.y + "," + r.rot.z );
			}
			pw.close();
		}
		
	}

	public boolean shouldSave() {
		return false;
	}

	/**
	 * Runs on its own thread and replays records against the nanoseconds elapsed since playback
	 * began, with record times taken relative to the first timestamp. When a record's time has
	 * passed, the index advances; otherwise the camera is sent for the current record and the loop
	 * checks again. The thread ends once the index passes the last record, and an empty list
	 * starts no thread.
	 */
	public static void doPlayback(){

		if(recordingData.isEmpty() == false){
			new Thread("Play recording Back"){
				public void run(){
					int i = 0;
					
					long offset = recordingData.get( 0 ).timeStamp;
					Vector3d axis = recordingData.get( 0 ).pos;
					long startTime = System.nanoTime();
					Record before = null;
					Record after = null;
					while(true){

						before = null;
						after = null;
						
						if(i > 0){
							before = recordingData.get( i-1 );
						}
						if(i < recordingData.size()-1){
							after = recordingData.get( i+1 );
						}
						Record r = recordingData.get( i );
						long time;
						time = r.timeStamp - offset;
						long currentTime = System.nanoTime() - startTime;
						if(currentTime > time){
							++i;
							if(i < recordingData.size())
								continue;
							else{
								return;
							}
						}
						

						// average the rotation with the neighbouring records
						Vector3d rot = new Vector3d();
						if(before != null) rot.add( before.rot );
						if(after != null) rot.add( after.rot );
						rot.add( r.rot );
						rot.normalize();
						
						// Scales by the reciprocal of the inch factor used in setBaseAndRotation.
						double[] pos = {axis.x * 0.02539999969303608, axis.y * 0.02539999969303608, axis.z * 0.02539999969303608};

						double[] rota = {rot.x, rot.y, rot.z};
						
						SceneGraphTransmitter.setCamera( 1, pos, rota, 0 );
					}
				}
			}.start();
		}
	}
	
	/**
	 * The base point comes from the pose translation in inches. Rotation is read from the pose
	 * with its translation zeroed, after it is multiplied by the view matrix, and only the Z
	 * component is kept, so the avatar turns only about the vertical axis. The absolute pose gets
	 * the same inch scaling and view multiplication for the play-area node.
	 */
	private void setBaseAndRotation(){

		if (lastUpdate != 0 ) {

			Point3d basePoint = new Point3d(nextPose[3]*39.370079040527344, nextPose[7]*39.370079040527344, nextPose[11]*39.370079040527344);
			this.setBasePoint(new Point3f(basePoint)); // * units to inches

			Vector3d rotation = new Vector3d();

			Matrix4d viewRotation = new Matrix4d(nextPose);
			viewRotation.m03=0d;
			viewRotation.m13=0d;
			viewRotation.m23=0d;
			viewRotation.mul(Xith3DViewTransform.getViewMatrix4d());
			
			MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(viewRotation, null, rotation, null);

			setRotationVector(new Vector3f(0, 0, (float) rotation.z));

            absolutePoseMatrix.set( nextAbsolutePose );

            // scale the absolute pose translation to inches
            absolutePoseMatrix.m03 *= 39.370079040527344;
            absolutePoseMatrix.m13 *= 39.370079040527344;
            absolutePoseMatrix.m23 *= 39.370079040527344;
            absolutePoseMatrix.mul( Xith3DViewTransform.getViewMatrix4d() );

		}
	}
	
	/**
	 * Stays null until the main panel exists. Once a Render2D has been cached, it is returned from
	 * then on without another lookup.
	 */
	public static Render2D getRender2d() {
		if ( render2dcached == null )
			if ( IceBoxApp.getMainPanel() != null ) {
				render2dcached = IceBoxApp.getMainPanel().getRender2D();
			}
		return render2dcached;
	}
	
	public void setAvatarId(long value_){
		avatarId = value_;
	}
	
	public long getAvatarId(){
		return avatarId;
	}
	
	/**
	 * Returns null when no player is bound, that is, when avatarId is 0.
	 */
	public Player getPlayer(){
		
		if(avatarId != 0){
			return Player.getPlayer( avatarId );
		}
		return null;
	}
	
	/**
	 * Clears the player's link to this avatar before the entity is torn down.
	 */
	public void destroy(){
		
		// clean up backwards link here
		Player p = null;
		if(avatarId != 0){
			p = Player.getPlayer( avatarId );
		}
		if(p != null){
			p.avatar = null;
		}
		super.destroy();
	}

	/**
	 * Reads a 16-bit interval, a position and a quaternion in that order; the reads advance the
	 * shared cursor, so the order must match the packet layout. The heartbeat is refreshed for
	 * every packet, but the pose is applied only when the interval is 0 and position x is not
	 * -505. The rotation is taken from the quaternion times the inverse view matrix, and the
	 * translation is the raw telemetry position.
	 */
	public void updateTelemetry( Player p, byte[] data, int[] cursor ){
		
		int timeSinceLastUpdate =  PlayerTelemetryEndpoint.readUInt16( data, cursor );
		
		Vector3f position = PlayerTelemetryEndpoint.readVector3D( data, cursor );
		Quat4f rotation = PlayerTelemetryEndpoint.readQuaternion( data, cursor );
		
		p.updateHeartBeat();
		
		if( timeSinceLastUpdate == 0 && position.x != -505 ){
			
			Matrix4f posMat = Utility3D.getIdentityMatrix4f();
			posMat.set( rotation );
			posMat.mul( Xith3DViewTransform.getInverseViewMatrix() );

			// rotation from the matrix, translation from the telemetry position
			double[] viewVals = new double[16];
			viewVals[0] = posMat.m00;
			viewVals[1] = posMat.m01;
			viewVals[2] = posMat.m02;
			viewVals[3] = (double)position.x;
			viewVals[4] = posMat.m10;
			viewVals[5] = posMat.m11;
			viewVals[6] = posMat.m12;
			viewVals[7] = (double)position.y;
			viewVals[8] = posMat.m20;
			viewVals[9] = posMat.m21;
			viewVals[10] = posMat.m22;
			viewVals[11] = (double)position.z;
			viewVals[12] = posMat.m30;
			viewVals[13] = posMat.m31;
			viewVals[14] = posMat.m32;
			viewVals[15] = posMat.m33;
			
			// The same array serves as both the relative and the absolute pose.
			updateLocationFromUnigine( viewVals, viewVals );

		}
	}

}
