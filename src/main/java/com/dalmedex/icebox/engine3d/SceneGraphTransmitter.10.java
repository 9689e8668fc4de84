package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.panels.VirtualWindow;
import com.dalmedex.icebox.icecore.aspects.LightSourceAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.HashMap;
import java.util.LinkedHashMap;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.SuperShape;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.material.IceRenderMaterial;
import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransparencyAttributes;

public class SceneGraphTransmitter
{
    private static boolean verboseTransfer;
    private static SunPosition sunPosition = new SunPosition();
    private static IceScapesPropertyFile.IceScape nextIceScape;
    private static IceScapesPropertyFile.IceScape currentIceScape;
    private static IceScapesPropertyFile.Site nextSite;

    public static enum LightValuesEnum
    {
        LIGHT_TYPE,
        POS_X,
        POS_Y,
        POS_Z,
        TARGET_X,
        TARGET_Y,
        TARGET_Z,
        ENABLED,
        MULTIPLIER,
        ATTENUATION,
        COLOR_R,
        COLOR_G,
        COLOR_B,
        RADIUS,
        SHADOWS_ENABLED,
        SHADOW_SIZE,
        SHADOW_SOFTNESS,
        SHADOW_BIAS,
        SHADOW_DISTANCE,
        SPOT_ANGLE_FOV,
        HAS_EMISSIVE_MATERIAL,
        AREA_TYPE,
        AREA_DIM1,
        AREA_DIM2,
        UNIFORM_LIGHTING,
        PULSATING_PERIOD
    }

    public static enum SceneGraphTransmitterLightType
    {
        LIGHT_TYPE_POINT,
        LIGHT_TYPE_SPOT,
        LIGHT_TYPE_WORLD,
        LIGHT_TYPE_AREA,
        LIGHT_TYPE_ENV_PROBE
    }

    public static enum EnvironmentProbeParameters
    {
        ENV_PROBE_INTENSITY,
        ENV_PROBE_DYNAMIC,
        ENV_PROBE_RADIUS,
        ENV_PROBE_RESOLUTION,
        ENV_PROBE_ZNEAR,
        ENV_PROBE_ZFAR,
        ENV_PROBE_VISIBLE_DISTANCE
    }

    public static enum MessageType
    {
        Update,
        Delete
    }

    public static double[] fillLightParameters(Point3f offsetPosition, Point3f offsetTarget, Point3d origin, float intensity, SceneGraphTransmitterLightType type, float spotAngle, double[] color, boolean shadowsEnabled, int shadowsQuality, float shadowsSoftness, float shadowsDistance, LightSourceAspect.LightSourceData lightSourceData, float pulsatingPeriod)
    {
        // The array is indexed by LightValuesEnum ordinals and handed on as-is, so reordering or
        // inserting enum constants changes the meaning of every slot after the change.
        double[] params = new double[LightValuesEnum.values().length];
        // default point light, get enabled below
        params[LightValuesEnum.LIGHT_TYPE.ordinal()] = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT.ordinal();
        // inches to meters
        params[LightValuesEnum.POS_X.ordinal()] = (offsetPosition.x * 0.0254F) + origin.x;
        params[LightValuesEnum.POS_Y.ordinal()] = (offsetPosition.y * 0.0254F) + origin.y;
        params[LightValuesEnum.POS_Z.ordinal()] = (offsetPosition.z * 0.0254F) + origin.z;
        // Without a target, the target slots stay 0 rather than taking the position.
        if (offsetTarget != null)
        {
            params[LightValuesEnum.TARGET_X.ordinal()] = (offsetTarget.x * 0.0254F) + origin.x;
            params[LightValuesEnum.TARGET_Y.ordinal()] = (offsetTarget.y * 0.0254F) + origin.y;
            params[LightValuesEnum.TARGET_Z.ordinal()] = (offsetTarget.z * 0.0254F) + origin.z;
        }
        // default white color
        params[LightValuesEnum.COLOR_R.ordinal()] = 1;
        params[LightValuesEnum.COLOR_G.ordinal()] = 1;
        params[LightValuesEnum.COLOR_B.ordinal()] = 1;

        params[LightValuesEnum.RADIUS.ordinal()] = 100;
        // default shadow bias
        params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 20.0;
        if (lightSourceData != null)
        {
            // These slots are filled even when the light ends up disabled.
            params[LightValuesEnum.HAS_EMISSIVE_MATERIAL.ordinal()] = lightSourceData.hasEmissiveMaterial ? 1 : 0;
            params[LightValuesEnum.AREA_TYPE.ordinal()] = lightSourceData.areaType.ordinal();
            params[LightValuesEnum.AREA_DIM1.ordinal()] = lightSourceData.dimensions.x;
            params[LightValuesEnum.AREA_DIM2.ordinal()] = lightSourceData.dimensions.y;
        }


        // Any intensity at or below 1e-5 leaves the light disabled with the defaults above: type
        // point, white, radius 100, shadow bias 20, whatever type and color were passed. The light
        // type is only taken from the argument on this branch.
        if (intensity > 1.0e-5f) // if light visible
        {
            params[LightValuesEnum.ENABLED.ordinal()] = 1.0;
            params[LightValuesEnum.LIGHT_TYPE.ordinal()] = type.ordinal();
            params[LightValuesEnum.SPOT_ANGLE_FOV.ordinal()] = spotAngle;

            // Only read when the light is enabled, so color then needs at least three entries.
            params[LightValuesEnum.COLOR_R.ordinal()] = color[0];
            params[LightValuesEnum.COLOR_G.ordinal()] = color[1];
            params[LightValuesEnum.COLOR_B.ordinal()] = color[2];

            params[LightValuesEnum.MULTIPLIER.ordinal()] = intensity;
            params[LightValuesEnum.ATTENUATION.ordinal()] = 1;
            // Radius grows with intensity and is capped at 10. For example, intensity 4 gives 5 +
            // 0.4 * 5 = 7, and any intensity of 10 or more gives 10.
            double radius = Math.min(10.0F, 5.0F + ((intensity / 10.0F) * 5.0F));
            params[LightValuesEnum.RADIUS.ordinal()] = radius;
            params[LightValuesEnum.PULSATING_PERIOD.ordinal()] = pulsatingPeriod;

            if (shadowsEnabled)
            {
                params[LightValuesEnum.SHADOWS_ENABLED.ordinal()] = 1.0;
            }
            else
            {
                params[LightValuesEnum.SHADOWS_ENABLED.ordinal()] = 0.0;
            }

            // Area and environment probe types get no shadow size, softness or distance, and they
            // keep the default bias of 20.
            if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_POINT)
            {
                // 0 - low, 1 - mid, 2 - high
                if (shadowsQuality == 0)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 2.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.2 + ((0.6 * shadowsSoftness));
                }
                else if (shadowsQuality == 1)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 3.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.4 + ((0.8 * shadowsSoftness));
                }
                else if (shadowsQuality == 2)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 4.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.8 + ((1.2 * shadowsSoftness));
                }

                params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 1.0;
                params[LightValuesEnum.SHADOW_DISTANCE.ordinal()] = shadowsDistance;
            }
            else if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT)
            {
                // 0 - low, 1 - mid, 2 - high
                if (shadowsQuality == 0)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 2.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.2 + ((0.6 * shadowsSoftness));
                }
                else if (shadowsQuality == 1)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 3.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.4 + ((0.8 * shadowsSoftness));
                }
                else if (shadowsQuality == 2)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 4.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.8 + ((1.2 * shadowsSoftness));
                }

                params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 1.0;
                params[LightValuesEnum.SHADOW_DISTANCE.ordinal()] = shadowsDistance;
            }
            else if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_WORLD)
            {
                // 0 - low, 1 - mid, 2 - high
                if (shadowsQuality == 0)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 4.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.2 + ((0.6 * shadowsSoftness));
                }
                else if (shadowsQuality == 1)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 5.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.4 + ((0.8 * shadowsSoftness));
                }
                else if (shadowsQuality == 2)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 6.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.8 + ((1.2 * shadowsSoftness));
                }

                // The 0.1f float literal widens to a double slightly above 0.1.
                params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 0.1f;
                params[LightValuesEnum.SHADOW_DISTANCE.ordinal()] = shadowsDistance;
                // World lights get no attenuation, unlike the value of 1 set above for every
                // enabled light.
                params[LightValuesEnum.ATTENUATION.ordinal()] = 0;
            }


        }
        else
        {
            params[LightValuesEnum.ENABLED.ordinal()] = 0.0;
        }
        return params;
    }

    private static Point3d getOffsetOrigin()
    {
        // A new zero point is returned on every call, so callers can modify it without affecting
        // each other.
        return new Point3d();
    }

    private static void buildUI()
    {
    }

    /**
     * The name is resolved in priority order: the render material's "ice_reality_material" value,
     * then the mapped fx finish, then the light's emissive finish, then "ice_matte". Transparency
     * promotion, renderer reduction and the virtual window prefix are applied after that, in that
     * order.
     */
    private static String getUnigineMaterialForShape(Shape3D shape, boolean isTransparent, LightSourceAspect.LightSourceData lightSourceData)
    {
        String icereality_materialName = null;
        Paintable ice3DObj = Utility3D.getEntityFromNode(shape);
        EntityObject entityObject = null;
        if (ice3DObj instanceof EntityObject)
        {
            entityObject = (EntityObject) ice3DObj;
        }
        if (entityObject == null && shape instanceof SuperShape)
        {
            IceEntity entity = Utility3D.getFirstSuperShapeEntity((SuperShape) shape);
            if (entity instanceof EntityObject)
            {
                entityObject = (EntityObject) entity;
            }
        }
        if (entityObject != null)
        {
            String[] fxFinishName = new String[1];
            IceRenderMaterial icerenderMaterial = IceRenderClient.getIceRenderMaterialFor3D(shape, null, null, null, fxFinishName);
            if (icerenderMaterial != null)
            {
                icereality_materialName = icerenderMaterial.getStringValue("ice_reality_material", null);
            }
            // fxFinishName[0] may still be null here. HashMap.get accepts a null key and returns
            // the null-key mapping, if any.
            if (icereality_materialName == null || icereality_materialName.isEmpty())
            {
                icereality_materialName = fxFinishToUnigineMaterialMap.get(fxFinishName[0]); // fxFinishName was filled in by getIceRenderMaterialFor3D
            }
        }
        else
        {
            icereality_materialName = null;
        }

        if (icereality_materialName == null && lightSourceData != null)
        {
            icereality_materialName = fxFinishToUnigineMaterialMap.get(lightSourceData.emissiveFxFinish);
        }

        if (icereality_materialName == null)
        {
            icereality_materialName = "ice_matte";
        }
        // Only the plain matte material is promoted to its alpha variant. Other materials keep
        // their name even when the appearance has transparency.
        if (!isTransparent)
        {
            //transparent material?
            TransparencyAttributes transparencyAttributes = shape.getAppearance().getTransparencyAttributes();
            if (transparencyAttributes != null && transparencyAttributes.getTransparency() > 0 &&
                    icereality_materialName.equals("ice_matte"))
            {
                icereality_materialName = "ice_matte_with_alpha";
            }
        }
        if (icereality_materialName.equals("ice_matte") && isTransparent)
        {
            icereality_materialName = "ice_matte_with_alpha";
        }
        // A shape named "shadow" always gets the alpha variant. The name is dereferenced here, so
        // it must not be null.
        if (shape.getName().equalsIgnoreCase("shadow"))
        {
            icereality_materialName = "ice_matte_with_alpha";
        }
        // without the renderer, reduce all materials to the basic set
        if (!IceBoxConfiguration.isRendererEnabled())
        {
            // ice_matte_with_alpha is in this kept set, so the alpha promotion above survives the
            // reduction. Frosted glass variants collapse to "ice_frosted_glass", and everything
            // else outside the set collapses to "ice_matte".
            if (!(icereality_materialName.equalsIgnoreCase("ice_matte")
                    || icereality_materialName.equalsIgnoreCase("ice_glass_v2")
                    || icereality_materialName.equalsIgnoreCase("ice_back_painted_glass")
                    || icereality_materialName.equalsIgnoreCase("ice_berman_glass")
                    || icereality_materialName.equalsIgnoreCase("ice_matte_with_alpha")
                    || icereality_materialName.equalsIgnoreCase("ice_anodized"))
            )
            {
                if (icereality_materialName.startsWith("ice_frosted_glass_")) // ice_frosted_glass_v4_10per
                {
                    icereality_materialName = "ice_frosted_glass";
                }
                else
                {
                    icereality_materialName = "ice_matte";
                }
            }

        }
        if (shape instanceof VirtualWindow.VirtualPanelRectangle)
        {
            // The prefix goes on last, so it also applies to a name that was reduced above.
            icereality_materialName = "virtual_window_" + icereality_materialName;
        }
        return icereality_materialName;
    }

    // pending environment probe updates, keyed by cluster hash code
    private static LinkedHashMap<Long, Pair<ChromeCluster, MessageType>> updateEnvironmentProbesQueue;
    private static boolean updatingSun;
    private static ChromeCluster globalEnvironmentProbe;
    private static double[] globalEnvParams;
    private static Point3d globalEnvPos;

    public static void requestUpdateEnvironmentProbe(ChromeCluster cluster, MessageType type)
    {
        // Entries are keyed by the cluster hash code, so clusters sharing a hash code share one
        // entry.
        synchronized (updateEnvironmentProbesQueue)
        {
            Pair<ChromeCluster, MessageType> pair = updateEnvironmentProbesQueue.get((long) cluster.hashCode());
            // Repeating the pending type is a no-op. A different type replaces the value, but
            // LinkedHashMap keeps the key's original insertion position, so an Update that is
            // replaced by a Delete still leaves the queue in the Update's turn.
            if (pair == null || pair.second != type)
            {
                updateEnvironmentProbesQueue.put(new Long(cluster.hashCode()), new Pair<ChromeCluster, MessageType>(cluster, type));
            }
        }
    }

    private static void consumeUpdateEnvironmentProbeQueue()
    {
        try
        {
            // The view read lock is taken before the queue monitor. Taking them in the other order
            // elsewhere would risk a deadlock with this method.
            ControlView3D.getReadLock();
            synchronized (updateEnvironmentProbesQueue)
            {
                Pair<ChromeCluster, MessageType> pair = null;
                // At most one entry is handled per call, and an empty queue still sends nothing.
                if (!updateEnvironmentProbesQueue.isEmpty())
                {
                    // remove the oldest entry from the queue
                    Long key = updateEnvironmentProbesQueue.keySet().iterator().next();
                    pair = updateEnvironmentProbesQueue.remove(key);
                }
                if (pair != null)
                {
                    ChromeCluster cluster = pair.first;
                    MessageType messageType = pair.second;
                    Point3f pose = cluster.getCenter();
                    // Inches are scaled to meters and the axes are remapped to (x, -z, y). For
                    // example, a center of (10, 20, 30) becomes (0.254, -0.762, 0.508).
                    double[] position = new double[]{pose.x * 0.0254F,
                            -pose.z * 0.0254F,
                            pose.y * 0.0254F};
                    if (verboseTransfer)
                    {
                        logger.info("updateEnvironmentProbe: " + (cluster == globalEnvironmentProbe ? " global " : "") + messageType + " " + cluster.hashCode() + " " + position[0] + "," + position[1] + "," + position[2]);
                    }
                    double[] params = null;
                    if (cluster == globalEnvironmentProbe)
                    {
                        // The stored global parameters are cloned so that avenues receive a
                        // separate array. The stored position is used unconverted, so it must
                        // already be in meters.
                        params = globalEnvParams.clone();

                        position[0] = globalEnvPos.x;
                        position[1] = globalEnvPos.y;
                        position[2] = globalEnvPos.z;
                    }
                    else
                    {
                        // Slots are indexed by EnvironmentProbeParameters ordinals, so reordering
                        // that enum changes what each avenue receives.
                        params = new double[EnvironmentProbeParameters.values().length];
                        params[EnvironmentProbeParameters.ENV_PROBE_INTENSITY.ordinal()] = 1; //intensity_max
                        params[EnvironmentProbeParameters.ENV_PROBE_DYNAMIC.ordinal()] = 0; // dynamic
                        params[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()] = 5; // radius
                        params[EnvironmentProbeParameters.ENV_PROBE_RESOLUTION.ordinal()] = 256; // resolution
                        params[EnvironmentProbeParameters.ENV_PROBE_ZNEAR.ordinal()] = 0.1;
                        params[EnvironmentProbeParameters.ENV_PROBE_ZFAR.ordinal()] = 30;
                        params[EnvironmentProbeParameters.ENV_PROBE_VISIBLE_DISTANCE.ordinal()] = 20; // visible distance
                    }
                    for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
                    {
                        // The message type is sent as its ordinal, so the order of Update and
                        // Delete is part of the exchange with avenues.
                        avenue.updateEnvironmentProbe(cluster.hashCode(), messageType.ordinal(), position, params);
                    }
                }
            }
        }
        finally
        {
            ControlView3D.releaseReadLock();
        }
    }

    public static void requestSingleSunUpdate()
    {
        // Only a flag is raised here. The update itself happens wherever updatingSun is read.
        updatingSun = true;
    }

    public static SunPosition getSunPosition()
    {
        return sunPosition;
    }

    public static void setNextIceScape(IceScapesPropertyFile.IceScape nextIceScape)
    {
        SceneGraphTransmitter.nextIceScape = nextIceScape;
    }

    public static IceScapesPropertyFile.IceScape getCurrentIceScape()
    {
        return currentIceScape;
    }

    public static void setNextSite(IceScapesPropertyFile.Site nextSite)
    {
        SceneGraphTransmitter.nextSite = nextSite;
    }

    public static IceScapesPropertyFile.IceScape getNextIceScape()
    {
        return nextIceScape;
    }

    public static IceScapesPropertyFile.Site getNextSite()
    {
        return nextSite;
    }

    private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);
    /**
     * Keys are fx finish names and values are material names. A missing key yields null, which
     * falls through to the next source of the name.
     */
    private static HashMap<String, String> fxFinishToUnigineMaterialMap;
}
