/*
 * A vertical frame extrusion that adds three things to BasicSurroundingStickExtrusion. It mirrors
 * its side-B selection cube across the panel, it works out the sign of its tag distance from the
 * side and the segment flip, and it builds an elevation cube one unit longer in Y at both ends.
 * Named points and cloning pass straight through to the superclass.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.vecmath.MathLibraryConversions;

public class BasicFrameVerticalExtrusion extends BasicSurroundingStickExtrusion {

    public BasicFrameVerticalExtrusion(String identifiers, TypeObject typeObj, OptionObject optionObj) {
        super(identifiers, typeObj, optionObj);
    }

    public BasicFrameVerticalExtrusion buildClone(BasicFrameVerticalExtrusion newObj) {
        super.buildClone(newObj);
        return newObj;
    }

    public Object clone() {
        return buildClone(new BasicFrameVerticalExtrusion(getId(), currentType, currentOption));
    }

    public EntityObject frameClone(EntityObject start) {
        return buildFrameClone(new BasicFrameVerticalExtrusion(getId(), currentType, currentOption), start);
    }

    /*
    *****************************************************
    Begin NamedPoint
    *****************************************************
    */

    public void setupNamedPoints() {
        super.setupNamedPoints();
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
    }

    protected void transformSelectionCube() {
        float xShift = 0.0f;
        PanelInterface panel = getParentPanel();
        if(panel != null){
            // Shift for the mirrored side-B cube. With panel width 36 and base point x = 10: (36 -
            // 10) * 2 + 12 = 64. Without a panel the shift stays 0.
            xShift = (panel.getXDimension() - getBasePoint3f().x) * 2 + 12;
        }
        Transform3D panelTransform = new Transform3D();
        panelTransform.setIdentity();
        Transform3D temp = new Transform3D();
        temp.setIdentity();
        panelTransform.setTranslation(new Vector3f(0, xShift, 0));
        temp.rotZ((float) Math.PI);
        // The half-turn about Z is applied first and the Y translation second. Swapping the two
        // calls would move the cube in the opposite direction.
        sideBSelectionCube.transform(MathLibraryConversions.toXithMatrix4f(temp));
        sideBSelectionCube.transform(MathLibraryConversions.toXithMatrix4f(panelTransform));
    }

    @Override
	public boolean isCadElevationPaintable() {
		return true;
	}

    public float getTagDistance(ElevationEntity entity){
        // Starts at 4 and changes sign once for side 1 and once for a flipped segment. Side 1 on a
        // flipped segment therefore gives 4 again, and either condition alone gives -4.
        float factor = 4.0f; // TYPICAL

        if(entity.getSide() == 1){
            factor = -factor;
        }
        Segment seg = getParentSegment();
        if(seg != null && seg.isFlipped()){
            factor = -factor;
        }

        return factor;
    }

    protected boolean isVariableAngle() {
        return false;
    }

    /*
    *****************************************************
    End NamedPoint
    *****************************************************
    */

    public void calcSelectionCubeSize() {
		// X and Z match the bounding cube; only Y is widened by 1 below and 1 above. A Y range of
		// 0 to 80 becomes -1 to 81.
		elevationCube.setLower(boundingCube.getLower().getX(), boundingCube.getLower().getY() - 1, boundingCube.getLower().getZ());
		elevationCube.setUpper(boundingCube.getUpper().getX(), boundingCube.getUpper().getY() + 1, boundingCube.getUpper().getZ());
    }
}
