/*
 * Orbits the 3D camera 90 degrees around the first selected transformable entity. actionPerformed
 * selects the entity and plays the animation built by getLevelingAnimation. That method finds the
 * entity's world-space bounding-box centre and rotates three vectors about the Y axis, by 45 and
 * by 90 degrees: the camera's offset from that centre, its look direction and its up vector. Each
 * result becomes a bookmark. The four rotation matrices are fixed per instance and only read, and
 * the direction comes from the RotateAmount given at construction.
 */
package com.dalmedex.icebox.icecore.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;
import net.dalmedex.vecmath.MathLibraryConversions;

public class RotateAroundEntityAction extends AbstractAction
{
	/**
	 * Chooses which matrix pair is applied; any other value, including null, makes both bookmarks
	 * reproduce the current camera pose.
	 */
	private RotateAmount mRotation;
    
    /**
     * Rotation about the Y axis by -90 degrees; it maps an offset (0,0,-10) to about (10,0,0).
     */
    private Matrix4f ClockwiseRotation90Matrix = new Matrix4f(
    		(float)Math.cos(-Math.PI/2), 0.0f, (float)Math.sin(-Math.PI/2), 0.0f,
    		0.0f, 1.0f, 0.0f, 0.0f,
    		-(float)Math.sin(-Math.PI/2), 0.0f, (float)Math.cos(-Math.PI/2), 0.0f,
    		0.0f, 0.0f, 0.0f, 1.0f);
    
    /**
     * The +90 degree counterpart maps (0,0,-10) to about (-10,0,0).
     */
    private Matrix4f CounterClockwiseRotation90Matrix = new Matrix4f(
    		(float)Math.cos(Math.PI/2), 0.0f, (float)Math.sin(Math.PI/2), 0.0f,
    		0.0f, 1.0f, 0.0f, 0.0f,
    		-(float)Math.sin(Math.PI/2), 0.0f, (float)Math.cos(Math.PI/2), 0.0f,
    		0.0f, 0.0f, 0.0f, 1.0f);
    
    /**
     * Same Y-axis rotation at -45 degrees, used for the halfway bookmark; (0,0,-10) maps to about
     * (7.07,0,-7.07).
     */
    private Matrix4f ClockwiseRotation45Matrix = new Matrix4f(
    		(float)Math.cos(-Math.PI/4), 0.0f, (float)Math.sin(-Math.PI/4), 0.0f,
    		0.0f, 1.0f, 0.0f, 0.0f,
    		-(float)Math.sin(-Math.PI/4), 0.0f, (float)Math.cos(-Math.PI/4), 0.0f,
    		0.0f, 0.0f, 0.0f, 1.0f);
    
    private Matrix4f CounterClockwiseRotation45Matrix = new Matrix4f(
    		(float)Math.cos(Math.PI/4), 0.0f, (float)Math.sin(Math.PI/4), 0.0f,
    		0.0f, 1.0f, 0.0f, 0.0f,
    		-(float)Math.sin(Math.PI/4), 0.0f, (float)Math.cos(Math.PI/4), 0.0f,
    		0.0f, 0.0f, 0.0f, 1.0f);
    
    public static enum RotateAmount {
    	CLOCKWISE90, COUNTERCLOCKWISE90
    }
    
    public RotateAroundEntityAction(String title, RotateAmount rotation)
    {
        super(title);
        mRotation = rotation;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        List entities = IceBoxApp.getMainPanel().getSolution().getSelectedEntitiesByClass(TransformableEntity.class, true);

        // Nothing happens without a selected transformable entity; with several, only the first is
        // orbited.
        if(entities != null && entities.size() > 0)
        {
            TransformableEntity entity = (TransformableEntity) entities.get(0);
            Animation anim = getLevelingAnimation(entity);
            
            BookmarksDialog.PLAY_OPTIONS_REPEAT = false;
            BookmarksDialog.PLAY_OPTIONS_PING_PONG = false;
            Ice3d.ice3dClient.actionPlayBookmarks(anim, null, false, null);
            
        }
    }
    
    private Animation getLevelingAnimation(TransformableEntity entity)
    {
    	BoundingCube correctedBounds = new BoundingCube();
        
        Matrix4f tempMatrix = new Matrix4f();
        BoundingCube bounds = entity.getBoundingCube();
        entity.calcEntityBoundingCubeMatrix(tempMatrix);
        Point3f temp = MathLibraryConversions.toJavaPoint3f(bounds.getLower());
        tempMatrix.transform(temp);
                
        // for the first corner just use all three elements, since we're going to clobber the initializing zeros anyway
        correctedBounds.setLower(temp);
        correctedBounds.setUpper(temp);
        // Combining all transformed corners yields a world-space box around the entity, whose
        // centre is the orbit pivot.
        for (Point3f p : bounds.getWorldCorners(tempMatrix))
        {
            correctedBounds.combineWithPoint(p.x,p.y,p.z);            
        }
        correctedBounds.calculateCenterAndDimensions();

        Point3f center = correctedBounds.getGeometricCenterPoint();
    	Animation out = new Animation();
    	Camera cam = Ice3d.ice3dClient.getCamera();
        float[] currCamPos = cam.getPosition();
        float[] currCamTarget = cam.getTarget();
        float[] currCamUpVec = cam.getUpVector();
        
        // camPos holds the offset from camera to centre and camTarget the look direction, both
        // relative to the camera position, so rotating them about the origin turns the camera
        // around the centre.
        Vector3f camPos = new Vector3f(center.x - currCamPos[0], center.y - currCamPos[1], center.z - currCamPos[2]);
        Vector3f camTarget = new Vector3f(currCamTarget[0] - currCamPos[0], currCamTarget[1] - currCamPos[1], currCamTarget[2] - currCamPos[2]);
        Vector3f camUp = new Vector3f(currCamUpVec[0], currCamUpVec[1], currCamUpVec[2]);
        
        // The copies are rotated by 45 degrees for the halfway pose, while the originals get the
        // full 90.
        Vector3f camPosHalf = (Vector3f)camPos.clone();
        Vector3f camTargetHalf = (Vector3f)camTarget.clone();
        Vector3f camUpHalf = (Vector3f)camUp.clone();
        
        if(mRotation == RotateAmount.CLOCKWISE90) {
        	ClockwiseRotation45Matrix.transform(camPosHalf);
        	ClockwiseRotation45Matrix.transform(camTargetHalf);
        	ClockwiseRotation45Matrix.transform(camUpHalf);
        	ClockwiseRotation90Matrix.transform(camPos);
            ClockwiseRotation90Matrix.transform(camTarget);
            ClockwiseRotation90Matrix.transform(camUp);
        } else if(mRotation == RotateAmount.COUNTERCLOCKWISE90) {
        	CounterClockwiseRotation45Matrix.transform(camPosHalf);
        	CounterClockwiseRotation45Matrix.transform(camTargetHalf);
        	CounterClockwiseRotation45Matrix.transform(camUpHalf);
        	CounterClockwiseRotation90Matrix.transform(camPos);
            CounterClockwiseRotation90Matrix.transform(camTarget);
            CounterClockwiseRotation90Matrix.transform(camUp);
        }
       
        float[] camPosHalfFloat = new float[]{ center.x - camPosHalf.x, center.y - camPosHalf.y, center.z - camPosHalf.z };
        // Subtracting the rotated offset from the centre keeps the distance: centre (0,0,0) and
        // camera (0,0,10) give offset (0,0,-10), which clockwise 90 turns into (10,0,0), so the
        // new camera position is (-10,0,0) and the halfway position is about (-7.07,0,7.07).
        float[] camPosFloat = new float[]{ center.x - camPos.x, center.y - camPos.y, center.z - camPos.z};
        // The target is rebuilt as the new position plus the rotated look direction, so the camera
        // keeps facing the same way relative to the entity.
        BookmarkScene currBookmarkHalf = new BookmarkScene("finish", camPosHalfFloat, new float[]{ camPosHalfFloat[0] + camTargetHalf.x, camPosHalfFloat[1] + camTargetHalf.y, camPosHalfFloat[2] + camTargetHalf.z}, new float[]{ camUpHalf.x, camUpHalf.y, camUpHalf.z}, cam.getFieldOfViewHorz(), null);
        BookmarkScene currBookmark = new BookmarkScene("finish", camPosFloat, new float[]{ camPosFloat[0] + camTarget.x, camPosFloat[1] + camTarget.y, camPosFloat[2] + camTarget.z}, new float[]{ camUp.x, camUp.y, camUp.z}, cam.getFieldOfViewHorz(), null);

        // the halfway bookmark makes the camera orbit the entity instead of cutting straight across
        out.copyAndAddBookmark(currBookmarkHalf);
        out.copyAndAddBookmark(currBookmark);
        out.setFlyToTime(0.13f);
                
        return out;
    }
}
