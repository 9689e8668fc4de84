/*
 * Holds the settings of one light in the 3D viewer as plain mutable fields with getters and
 * setters: its entity, position, direction, type, spot cone, shadow options, colour and
 * brightness. Light type and shadow quality are int codes taken from the constants below, not
 * enums, and the setters store whatever value they are given without checking it. Vector arguments
 * are kept by reference, so a caller that later mutates a Vector3f it passed in also moves or
 * recolours the light. The influence range is the only derived value, and it is computed from
 * brightness on each call.
 */
package net.lanmerex.icebox.ice3dviewer;

import net.lanmerex.icelib.main.EntityObject;

import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.TextureCubeMap;

public class Ice3DLightSource
{
    public enum CreatorType
    {
        UserLight,
        AutoLight;
    }
    
    public static final int POINT_LIGHT = 0;
    public static final int SPOT_LIGHT = 1;
    public static final int DIRECTIONAL_LIGHT = 2;
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MED = 1;
    public static final int QUALITY_HIGH = 2;
    private EntityObject lightEntity = null;
    private TextureCubeMap shadowMap = null;
    private Vector3f position = null;
    private Vector3f direction = null;
    private int lightType = POINT_LIGHT;
    /**
     * Spot thresholds are stored as cosines of angles rather than as angles; cos(PI / 3) gives 0.5
     * for minSpotThreshold.
     */
    private float minSpotThreshold = (float) Math.cos(Math.PI / 3);
    private float maxSpotThreshold = (float) Math.cos(1.2217304763960306);
    private int shadowQuality = QUALITY_LOW;
    private Vector3f color = new Vector3f(1,1,1);
    /**
     * Starts at 0, so getLightInfluenceRange returns 0 until setBrightness is called.
     */
    private float brightness;
    private CreatorType creatorType = CreatorType.UserLight;
    private boolean usedBy3D = true;
    private boolean castsShadows = true;

    public boolean getCastsShadows()
    {
        return castsShadows;
    }

    public void setCastsShadows(boolean aCastsShadows)
    {
        castsShadows = aCastsShadows;
    }

    public boolean isUsedBy3D()
    {
        return usedBy3D;
    }

    public void setUsedBy3D(boolean aUsedBy3D)
    {
        usedBy3D = aUsedBy3D;
    }
    
    public CreatorType getCreatorType()
    {
        return creatorType;
    }

    public void setCreatorType(CreatorType aCreatorType)
    {
        creatorType = aCreatorType;
    }

    /**
     * Range grows with the square root of brightness: brightness 4 gives sqrt 2 times 735, which
     * is 1470, so quadrupling brightness only doubles the range.
     */
    public float getLightInfluenceRange()
    {
        return (float)Math.sqrt(brightness) * 735.0f;
    }

    public float getBrightness()
    {
        return brightness;
    }

    public void setBrightness(float aBrightness)
    {
        brightness = aBrightness;
    }

    public EntityObject getLightEntity()
    {
        return lightEntity;
    }

    public void setLightEntity(EntityObject aLightEntity)
    {
        lightEntity = aLightEntity;
    }

    public TextureCubeMap getShadowMap()
    {
        return shadowMap;
    }

    public Vector3f getPosition()
    {
        return position;
    }

    public void setPosition(Vector3f aPosition)
    {
        position = aPosition;
    }

    public Vector3f getDirection()
    {
        return direction;
    }

    public void setDirection(Vector3f aDirection)
    {
        direction = aDirection;
    }

    public int getLightType()
    {
        return lightType;
    }

    public void setLightType(int aLightType)
    {
        lightType = aLightType;
    }

    public float getMinSpotThreshold()
    {
        return minSpotThreshold;
    }

    public void setMinSpotThreshold(float aMinSpotThreshold)
    {
        minSpotThreshold = aMinSpotThreshold;
    }

    public float getMaxSpotThreshold()
    {
        return maxSpotThreshold;
    }

    public void setMaxSpotThreshold(float aMaxSpotThreshold)
    {
        maxSpotThreshold = aMaxSpotThreshold;
    }

    public int getShadowQuality()
    {
        return shadowQuality;
    }

    public void setShadowQuality(int aShadowQuality)
    {
        shadowQuality = aShadowQuality;
    }

    public Vector3f getColor()
    {
        return color;
    }

    public void setColor(Vector3f aColor)
    {
        color = aColor;
    }
    
    /**
     * direction is not set here and stays null until setDirection is called.
     */
    public Ice3DLightSource(EntityObject entityObject, Vector3f pos, int lightSourceType)
    {
        lightEntity = entityObject;
        position = pos;
        lightType = lightSourceType;
    }
    
    /**
     * Returns a constant 1.0 whatever the light's settings.
     */
    public double getShadowSoftness()
    {
        return 1.0;
    }
}
