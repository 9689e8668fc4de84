/*
 * Models a leg under a worksurface whose local geometry depends on its ancestors in the entity
 * tree. Left or right orientation comes from the nearest BasicSupportEntity ancestor, and front or
 * back from whether the light-weight type's named point is "FB1". These two flags set the signs of
 * the named points, the named scales and the geometric-centre offsets. The nearest
 * WorksurfaceInterface ancestor's height, when one exists, replaces the leg's own Z dimension.
 * Before the current option changes, that height is written into the "Support_Height_Indicator"
 * attribute.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.util.Collection;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.warnings.WarningReason0167;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SupportNamedTransforms;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;

public class BasicWorksurfaceLeg
        extends TransformableTriggerUser implements SupportHeightEntity {

    /**
     * Created on the first dirty draw2D call and null until then, which is why cutFromTree2D and
     * destroy2DAsset check it for null.
     */
    private BoxPainter supportBoxPainter;

    public BasicWorksurfaceLeg(String iceID, TypeObject iceTypeObject, OptionObject iceOptionObject) {
        super(iceID, iceTypeObject, iceOptionObject);
        // The calculate methods look these points and scales up by the same names, so they must be
        // registered here first.
        setupNamedPoints();
        setupNamedScales();
    }

    public BasicWorksurfaceLeg buildClone(BasicWorksurfaceLeg clone) {
        super.buildClone(clone);
        return clone;
    }

    public BasicWorksurfaceLeg buildClone2(BasicWorksurfaceLeg clone) {
        super.buildClone2(clone);
        return clone;
    }

    public Object clone() {
        // The new leg gets the same id, type and option, and buildClone then copies the inherited
        // state onto it.
        BasicWorksurfaceLeg ret = new BasicWorksurfaceLeg(this.getId(), currentType, currentOption);
        return buildClone(ret);
    }

    public EntityObject buildFrameClone(BasicWorksurfaceLeg clone, EntityObject newContainer) {
        super.buildFrameClone(clone, newContainer);
        return clone;
    }

    protected void setupNamedPoints() {
        SupportNamedTransforms.setupNamedPoints(this);
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        // The leg's own Z dimension is only a fallback, and a parent worksurface's height
        // overrides it.
        float test_zDimension = getZDimension();
        WorksurfaceInterface ws = getParentWorksurface();
        if (ws != null) {
            test_zDimension = ws.getWorksurfaceHeight();
        }
        SupportNamedTransforms.calculateNamedPoints(this, isLeftOriented(), test_zDimension);
        // Example: a left-oriented front leg gets (-2, 2, 0), and a right-oriented back leg gets
        // (2, -2, 0).
        float yy = isLeftOriented() ? 2.0f : -2.0f;
        float xx = isFrontOriented() ? -2.0f : 2.0f;
        this.addNamedPoint("LegIPOffset2Inches", new Point3f(xx, yy, 0.0f));
    }

    protected void setupNamedScales() {
        addNamedScale("ASE_scale", new Vector3f(1.0f, 1.0f, 1.0f));
        addNamedScale("SVG_scale", new Vector3f(1.0f, 1.0f, 1.0f));
        addNamedScale("CAD_scale", new Vector3f(1.0f, 1.0f, 1.0f));
        addNamedScale("CAD_scale_OnX", new Vector3f(1.0f, 1.0f, 1.0f));
    }

    protected void calculateNamedScales() {
        super.calculateNamedScales();
        float yy = isLeftOriented() ? 1.0f : -1.0f;
        // Example: a right-oriented back leg gets (1, -1, 1) on the first three scales, and (-1,
        // 1, 1) on CAD_scale_OnX because that scale swaps the X and Y signs.
        float xx = isFrontOriented() ? -1.0f : 1.0f;
        getNamedScaleLocal("ASE_scale").set(xx, yy, 1.0f);
        getNamedScaleLocal("SVG_scale").set(xx, yy, 1.0f);
        getNamedScaleLocal("CAD_scale").set(xx, yy, 1.0f);
        getNamedScaleLocal("CAD_scale_OnX").set(yy, xx, 1.0f);
    }

    public String getPropertyEditorCategoryDefault() {
        return "Support Components";
    }

    @Override
    public void draw2D(int options, Ice2DContainer targetTree, SolutionSetting solutionSetting) {
        // Only the painter waits for the dirty check; the inherited draw runs on every call.
        if (this.isDirty(options)) {
            if (supportBoxPainter == null) {
                supportBoxPainter = new BoxPainter(this, Color.BLUE, Color.RED);
                supportBoxPainter.setUnselectedVisible(false);
            }
            supportBoxPainter.draw2D(options, targetTree, solutionSetting);
        }
        super.draw2D(options, targetTree, solutionSetting);
    }

    @Override
    public void cutFromTree2D() {
        super.cutFromTree2D();
        if (supportBoxPainter != null) {
            supportBoxPainter.cutFromTree2D();
        }
    }

    @Override
    public void destroy2DAsset() {
        super.destroy2DAsset();
        if (supportBoxPainter != null) {
            supportBoxPainter.destroy2DAsset();
        }
    }

    public BasicSupportEntity getParentSupport() {
        EntityObject e = getParentEntity();
        // Walks up the ancestors and returns the nearest BasicSupportEntity, or null if the root
        // is reached first.
        while (e != null) {
            if (e instanceof BasicSupportEntity) {
                return (BasicSupportEntity) e;
            } else {
                e = e.getParentEntity();
            }
        }
        return null;
    }

    public boolean isLeftOriented() {
        BasicSupportEntity support = getParentSupport();
        if (support != null) {
            return support.isLeftOriented();
        } else {
            // With no support ancestor, the leg is treated as not left-oriented.
            return false;
        }
    }

    public boolean isFrontOriented() {
        boolean ret = false;
        LightWeightTypeObject lw_type = getLwTypeCreatedFrom();
        if (lw_type != null) {
            String co = lw_type.getNamedPoint();
            // Only the exact string "FB1" counts, so a missing type or a null named point gives
            // false.
            if ("FB1".equals(co)) {
                ret = true;
            }
        }
        return ret;
    }

    public WorksurfaceInterface getParentWorksurface() {
        EntityObject e = getParentEntity();
        // Returns the nearest WorksurfaceInterface ancestor, or null.
        while (e != null) {
            if (e instanceof WorksurfaceInterface) {
                return (WorksurfaceInterface) e;
            } else {
                e = e.getParentEntity();
            }
        }
        return null;
    }

    protected void calculateGeometricCenter() {
        super.calculateGeometricCenter();
        // Example: X=10, Y=4, Z=30, left-oriented, back, worksurface height 36: x = 10*.5 = 5, y =
        // 4*.5 = 2, z = 36 - 15 = 21.
        float yadder = isLeftOriented() ? .5f : -.5f;
        float xadder = isFrontOriented() ? -.5f : .5f;
        // Half the leg's own height, so the centre sits that far below the worksurface top rather
        // than below the leg's top.
        float geo_height = getZDimension() * .5f;
        float zDimension = getZDimension();
        WorksurfaceInterface ws = getParentWorksurface();
        if (ws != null) {
            zDimension = ws.getWorksurfaceHeight();
        }
        setGeometricCenterPointLocal(new Point3f(getXDimension() * xadder,
                getYDimension() * yadder,
                zDimension - geo_height));
    }

    public void getSupportHeightList(Collection<String> heightList) {
        // Only options still allowed after the trigger indicator filters are offered.
        BasicSupportEntity.getSupportHeightList(this, heightList, getPossibleOptionsLeftFromTriggerIndicatorFilters());
    }

    public void modifyCurrentOption() {
        // The indicator is refreshed first so that the inherited option change sees the current
        // worksurface height.
        validateIndicators();
        super.modifyCurrentOption();
    }

    protected void validateIndicators() {
        WorksurfaceInterface workTop = getWorksurface();
        if (workTop != null) {
            //set the height of the support entity to the worktop height
            float supportHeight = workTop.getWorksurfaceHeight();
            // The float becomes text by concatenation, so 29.5f is written as "29.5".
            applyChangesForAttribute("Support_Height_Indicator", supportHeight + "");
        }
    }

    public WorksurfaceInterface getWorksurface() {
        // Same upward walk as getParentWorksurface; returns null when no ancestor is a
        // worksurface.
        EntityObject e = getParentEntity();
        while (e != null) {
            if (e instanceof WorksurfaceInterface) {
                return (WorksurfaceInterface) e;
            }
            e = e.getParentEntity();
        }
        return null;
    }

    public void handleWarnings() {
        super.handleWarnings();
        // Added after the inherited warnings have been handled.
        WarningReason0167.addRequiredWarning(this);
    }

    public String getInvalidSupportOptionMessage() {
        String errMsg = getAttributeValueAsString("InvalidSupportWarningMessage");
        return errMsg;
    }

    @Override
    public boolean isReflectiveAttribute(Attribute a) {
        // This key is reported as reflective no matter what the inherited check would say.
        if ("ProductLineIndicator".equals(a.getKey())) {
            return true;
        }
        return super.isReflectiveAttribute(a);
    }
}
