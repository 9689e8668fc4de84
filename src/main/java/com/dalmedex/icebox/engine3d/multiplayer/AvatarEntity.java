/*
 * Represents a multiplayer player as a scene entity drawn as a randomly colored sphere head above
 * a cylinder body. The constructor registers it with ControlView3D as a real-time entity.
 * updateRealTimeData copies the player's position and orientation from MultiplayerState, and
 * updateRealTimeSceneGraph then writes that position into the avatar transform. get3DModel builds
 * the scene graph lazily and caches it, destroy3D takes it down under the view write lock, and
 * handlePreDelete unregisters the entity. The copying flag set by preCopyCommand makes the next
 * addToCutSolution call skip the superclass.
 */
package com.dalmedex.icebox.engine3d.multiplayer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

public class AvatarEntity
extends TransformableEntity
implements ControlView3D.RealTimeEntity {

    public AvatarEntity(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
        // Registering here means every instance, including each one made by clone(), receives
        // real-time callbacks until handlePreDelete unregisters it.
        ControlView3D.registerRealTimeEntity(this);
    }

    @Override
    public Object clone() {
        // The copy gets the same id, type and option, and buildClone then copies the superclass
        // state into it.
        return(buildClone(new AvatarEntity(getId(), currentType, currentOption)));
    }

    public AvatarEntity buildClone(AvatarEntity mc) {
        super.buildClone(mc);
        return(mc);
    }

    public static void updateTelemetry(byte[] incoming) {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void updateRealTimeData() {
        // The holders are created on first use so the set() calls below have a target; until
        // player data arrives, the position stays at the origin.
        if (position == null) {
            position = new Point3d();
        }
        if (orientation == null) {
            orientation = new Quat4d();
        }
        // With no identifier, or a player unknown to MultiplayerState, the last copied values are
        // kept.
        if (identifier != null && MultiplayerState.hasPlayer(identifier)) {
            PlayerData playerData = MultiplayerState.getPlayerData(identifier);
            position.set(playerData.getPosition());
            orientation.set(playerData.getOrientation());
            sendTransformUpdate = true;
        }
    }

    @Override
    public void updateRealTimeSceneGraph() {
        // A null group means the model has not been built yet or has been destroyed. Position is
        // read without a null check, so updateRealTimeData must have run at least once before
        // this.
        if (group != null) {
            ControlView3D.updateBounds(iceBranch);
            // The current transform is read and only its translation is replaced, so anything else
            // it holds is kept. The double coordinates are narrowed to float.
            Transform3D t3d = avatarTG.getTransform();
            t3d.setTranslation(new Point3f((float)position.x, (float)position.y, (float)position.z));
            avatarTG.setTransform(t3d);
        }
    }

    @Override
    public ArrayList<Shape3D> provideShapes() {
        if (group != null) {
            // Returns null rather than an empty list while no model exists.
            return (Utility3D.collectActiveShapes(group));
        }
        return(null);
    }

    @Override
    public boolean contributeToAutofloorBounds() {
        // Avatars are left out of the autofloor bounds.
        return(false);
    }

    @Override
    public void preCopyCommand() {
        // The flag is set before the superclass runs and is consumed by the next addToCutSolution
        // call.
        copying = true;
        super.preCopyCommand();
    }

    @Override
    public boolean draw3D() {
        return true;
    }

    @Override
    public void addToCutSolution(Solution aCutSolution, Vector restrictedEntities) {
        if (!copying) {
            super.addToCutSolution(aCutSolution, restrictedEntities);
        }
        // The flag is cleared whether or not the superclass ran, so only one call is skipped per
        // preCopyCommand.
        copying = false;
    }

    @Override
    public void addToCutSolution(Vector qualifiedDistributedLoads, Vector qualifiedConnectionLoads,
                                 Solution primarySolution, boolean copyInstancesAsGroups) {
        if (!copying) {
            super.addToCutSolution(qualifiedDistributedLoads, qualifiedConnectionLoads,
                                   primarySolution, copyInstancesAsGroups);
        }
        copying = false;
    }

    @Override
    public void destroy3D() {
        try {
            // The finally block releases the lock even if a removal throws. super.destroy3D runs
            // only after the lock is released.
            ControlView3D.getWriteLock();
            if (group != null) {
                avatarHead.removeFromParentGroup();
                avatarTG.removeFromParentGroup();
                avatarHead = null;
                avatarTG = null;
            }
            group = null;
        } finally {
            ControlView3D.releaseWriteLock();
        }
        super.destroy3D();
    }

    @Override
    public void handlePreDelete() {
        ControlView3D.unregisterRealTimeEntity(this);
        super.handlePreDelete();
    }

    @Override
    public Group get3DModel() {
        if (group == null) {
            group = new Group();

            // the head will be a sphere. the body should be a cylinder

            avatarHead = new Shape3D();
            avatarBody = new Shape3D();

            avatarTG = new TransformGroup();
            Transform3D t3d = new Transform3D();
            t3d.setIdentity();
            avatarTG.setTransform(t3d);

            // Random hue with fixed saturation and brightness of 0.5 gives each avatar a mid-tone
            // color, shared by the head and the body.
            Color myColor = new Color(Color.HSBtoRGB((float)Math.random(), 0.5f, 0.5f));

            avatarHead = net.lanmerex.utilities.Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 6, new javax.vecmath.Point3f(0, 0, 0), false);
            avatarHead.getAppearance(true).getColoringAttributes(true).setColor(new org.openmali.vecmath2.Colorf(myColor));
            avatarHead.getAppearance(true).setTextureUnit(0, ControlView3D.getGradienTexture());

            TransformGroup bodyTG = new TransformGroup();
            t3d = new Transform3D();
            t3d.setIdentity();
            // This places the body 54 units below the head along z, inside its own transform
            // group, so avatarTG moves head and body together.
            t3d.setTranslation(0, 0, -54);
            bodyTG.setTransform(t3d);

            avatarBody = net.lanmerex.utilities.Utility3D.createCylinderGeometry(3, 48);
            avatarBody.getAppearance(true).getColoringAttributes(true).setColor(new org.openmali.vecmath2.Colorf(myColor));
            avatarBody.getAppearance(true).setTextureUnit(0, ControlView3D.getGradienTexture());
            bodyTG.addChild(avatarBody);

            avatarTG.addChild(avatarHead);
            avatarTG.addChild(bodyTG);
            group.addChild(avatarTG);

        }
        return(group);
    }

    /**
     * Set by preCopyCommand and cleared by either addToCutSolution overload.
     */
    private boolean copying = false;
    private Group group;
    private Shape3D avatarHead, avatarBody;
    private TransformGroup avatarTG;

    private Point3d position;
    private Quat4d orientation;
    private String identifier;
    private boolean sendTransformUpdate = false;
}
