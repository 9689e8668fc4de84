/*
 * Flies the 3D camera to a position level with the first selected transformable entity.
 * actionPerformed picks the entity, and getLevelingAnimation computes the entity's world-space
 * bounding box and builds a two-bookmark animation. It runs from the current camera pose to one
 * whose eye height matches the box centre and which looks at that centre. The animation is then
 * played through the shared Ice3d client.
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

public class LevelOnEntityAction extends AbstractAction
{
    public LevelOnEntityAction()
    {
        super("Level View On Selected Entity");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        List entities = IceBoxApp.getMainPanel().getSolution().getSelectedEntitiesByClass(TransformableEntity.class, true);

        // A null or empty selection leaves the camera untouched.
        if(entities != null && entities.size() > 0)
        {
            // Only the first selected entity is levelled on; any others are ignored.
            TransformableEntity entity = (TransformableEntity) entities.get(0);
            Animation anim = getLevelingAnimation(entity);
            
            // These static BookmarksDialog flags are cleared before playback and stay cleared
            // after this call.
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
        // Transforming every corner by the entity matrix and combining them gives an axis-aligned
        // world-space box that encloses the entity even when it is rotated.
        for (Point3f p : bounds.getWorldCorners(tempMatrix))
        {
            correctedBounds.combineWithPoint(p.x,p.y,p.z);            
        }
        correctedBounds.calculateCenterAndDimensions();

        Point3f centerPoint = correctedBounds.getGeometricCenterPoint();
        
        Animation out = new Animation();
        
        Camera cam = Ice3d.ice3dClient.getCamera();
        float[] currCamPos = cam.getPosition();
        Vector3f globalUpVec = Ice3d.ice3dClient.getWorldUpVector();

        float[] globalUpFloat = new float[]{ globalUpVec.x, globalUpVec.y, globalUpVec.z};
        
        BookmarkScene currBookmark = new BookmarkScene("start", currCamPos, cam.getTarget(), cam.getUpVector(), cam.getFieldOfViewHorz(), null);
        // Only the height changes: camera at (5,20,5) and centre (0,2,0) give an end position of
        // (5,2,5) looking at (0,2,0), a direction (-5,0,-5) with no Y component, while the up
        // vector becomes the world up vector.
        BookmarkScene endBookmark = new BookmarkScene("finish", new float[]{ currCamPos[0], centerPoint.y, currCamPos[2]}, new float[]{ centerPoint.x, centerPoint.y,centerPoint.z}, globalUpFloat, cam.getFieldOfViewHorz(), null);

        out.copyAndAddBookmark(currBookmark);
        out.copyAndAddBookmark(endBookmark);
        out.setFlyToTime(0.25f);
                
        return out;
    }
}
