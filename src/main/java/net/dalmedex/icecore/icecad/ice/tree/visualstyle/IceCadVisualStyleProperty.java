/*
 * Lists the visual style properties a trait can set and ties each one to the value type its value
 * should be cast to. A trait is sent as the constant's name, then its value, then the name of this
 * value type. Renaming a constant or changing its type therefore changes the text that goes into
 * the message.
 */
package net.dalmedex.icecore.icecad.ice.tree.visualstyle;

/**
 * Properties that can be set on a visual style, each with the type of its value
 */
public enum IceCadVisualStyleProperty {
    /**
     * A FaceOpacity value such as 0.5 travels with DOUBLE, while the INTEGER entries here expect
     * whole-number text.
     */
    FaceLightingModel(IceCadVisualStylePropertyValueType.INTEGER),
    FaceLightingQuality(IceCadVisualStylePropertyValueType.INTEGER),
    FaceColorMode(IceCadVisualStylePropertyValueType.INTEGER),
    FaceModifier(IceCadVisualStylePropertyValueType.INTEGER),
    FaceOpacity(IceCadVisualStylePropertyValueType.DOUBLE),
    FaceSpecular(IceCadVisualStylePropertyValueType.DOUBLE),
    FaceMonoColor(IceCadVisualStylePropertyValueType.COLOR),
    /**
     * Nothing ties a color method to the COLOR entries: the three-argument trait constructor
     * accepts any method with any property, and the method's name is sent either way.
     */
    EdgeModel(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeStyle(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeIntersectionColor(IceCadVisualStylePropertyValueType.COLOR),
    EdgeObscuredColor(IceCadVisualStylePropertyValueType.COLOR),
    EdgeObscuredLinePattern(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeIntersectionLinePattern(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeCreaseAngle(IceCadVisualStylePropertyValueType.DOUBLE),
    EdgeModifier(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeColor(IceCadVisualStylePropertyValueType.COLOR),
    EdgeOpacity(IceCadVisualStylePropertyValueType.DOUBLE),
    EdgeWidth(IceCadVisualStylePropertyValueType.DOUBLE),
    EdgeOverhang(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeJitterAmount(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeSilhouetteColor(IceCadVisualStylePropertyValueType.COLOR),
    EdgeSilhouetteWidth(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeHaloGap(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeIsolines(IceCadVisualStylePropertyValueType.INTEGER),
    EdgeHidePrecision(IceCadVisualStylePropertyValueType.DOUBLE),
    /**
     * The text a caller stores, for example "true" for a BOOLEAN entry, is sent unchanged; the
     * value type only labels how it should be read.
     */
    DisplayStyle(IceCadVisualStylePropertyValueType.INTEGER),
    DisplayBrightness(IceCadVisualStylePropertyValueType.DOUBLE),
    DisplayShadowType(IceCadVisualStylePropertyValueType.INTEGER),
    UseDrawOrder(IceCadVisualStylePropertyValueType.BOOLEAN),
    ViewportTransparency(IceCadVisualStylePropertyValueType.DOUBLE),
    LightingEnabled(IceCadVisualStylePropertyValueType.BOOLEAN),
    /**
     * The effect switches are INTEGER, while the amounts, angles, scales, thresholds and radii
     * that tune them are DOUBLE.
     */
    PosterizeEffect(IceCadVisualStylePropertyValueType.INTEGER),
    MonoEffect(IceCadVisualStylePropertyValueType.INTEGER),
    BlurEffect(IceCadVisualStylePropertyValueType.INTEGER),
    PencilEffect(IceCadVisualStylePropertyValueType.INTEGER),
    BloomEffect(IceCadVisualStylePropertyValueType.INTEGER),
    PastelEffect(IceCadVisualStylePropertyValueType.INTEGER),
    BlurAmount(IceCadVisualStylePropertyValueType.DOUBLE),
    PencilAngle(IceCadVisualStylePropertyValueType.DOUBLE),
    PencilScale(IceCadVisualStylePropertyValueType.DOUBLE),
    PencilPattern(IceCadVisualStylePropertyValueType.INTEGER),
    PencilColor(IceCadVisualStylePropertyValueType.COLOR),
    BloomThreshold(IceCadVisualStylePropertyValueType.DOUBLE),
    BloomRadius(IceCadVisualStylePropertyValueType.DOUBLE),
    TintColor(IceCadVisualStylePropertyValueType.COLOR),
    FaceAdjustment(IceCadVisualStylePropertyValueType.DOUBLE),
    PostContrast(IceCadVisualStylePropertyValueType.DOUBLE),
    PostBrightness(IceCadVisualStylePropertyValueType.DOUBLE),
    PostPower(IceCadVisualStylePropertyValueType.DOUBLE),
    TintEffect(IceCadVisualStylePropertyValueType.INTEGER),
    BloomIntensity(IceCadVisualStylePropertyValueType.DOUBLE),
    Color(IceCadVisualStylePropertyValueType.COLOR),
    Transparency(IceCadVisualStylePropertyValueType.DOUBLE),
    EdgeWiggleAmount(IceCadVisualStylePropertyValueType.DOUBLE),
    EdgeTexturePath(IceCadVisualStylePropertyValueType.INTEGER),
    DepthOfField(IceCadVisualStylePropertyValueType.DOUBLE),
    FocusDistance(IceCadVisualStylePropertyValueType.DOUBLE),
    FocusWidth(IceCadVisualStylePropertyValueType.DOUBLE),
    /**
     * PropertyCount is an ordinary constant, so it can be put in a trait and serialized like any
     * other property.
     */
    PropertyCount(IceCadVisualStylePropertyValueType.INTEGER);

    /**
     * Fixed per constant at declaration. getValueType supplies it as the third field of each
     * serialized trait.
     */
    private final IceCadVisualStylePropertyValueType valueType;

    private IceCadVisualStyleProperty(final IceCadVisualStylePropertyValueType valueType) {
        this.valueType = valueType;
    }

    public IceCadVisualStylePropertyValueType getValueType() {
        return valueType;
    }
}
