/*
 * Builds a Java 3D scene on its own Locale and shares one mouse-driven rotator between two
 * EyeWindow objects created with indices 0 and 1. graphicsInit attaches a content branch of four
 * colour cubes, two of them animated, and places the rotator and its MouseRotate under the camera
 * branch. The constructor then passes the rotator to both windows before compiling the camera
 * branch and making it live.
 */
package net.lanmerex.java3d;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;

import javax.media.j3d.Alpha;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Locale;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.ScaleInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.dalmedex.icebox.ui.GUILoaderUtilities;

public class StereoTestMain {
    boolean packFrame = false;
    private final Locale itsLocale = new Locale(new VirtualUniverse());
    private final BranchGroup itsCameraBranchGroup = new BranchGroup();
    /**
     * Handed to both EyeWindow objects and rewritten by MouseRotate at run time, which is why
     * graphicsInit gives it the transform read and write capabilities.
     */
    private final TransformGroup itsViewRotator = new TransformGroup();
    private final BranchGroup itsRootBranchGroup = new BranchGroup();

    //Construct the application
    public StereoTestMain() {
        graphicsInit();

        EyeWindow wLeftWindow = new EyeWindow(0, itsViewRotator);
        EyeWindow wRightWindow = new EyeWindow(1, itsViewRotator);

        // The camera branch is compiled and made live only after both windows have received the
        // rotator. Once live, a branch without the children-extend capability accepts no new
        // children, so anything placed under it must be added before these lines.
        itsCameraBranchGroup.compile();
        itsLocale.addBranchGraph(itsCameraBranchGroup);
    }

    //Main method
    public static void main(String[] args) {
        GUILoaderUtilities.setLookAndFeel();
        StereoTestMain app = new StereoTestMain();
    }

    private void graphicsInit() {
        // Behaviors are scheduled only while the view's activation region meets this sphere of
        // radius 100 about the origin, and all three behaviors here share it.
        BoundingSphere bounds =
                new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);

        itsViewRotator.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        itsViewRotator.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        itsCameraBranchGroup.addChild(itsViewRotator);

        MouseRotate mr = new MouseRotate(itsViewRotator);
        mr.setSchedulingBounds(bounds);
        itsCameraBranchGroup.addChild(mr);

        // Loops forever (-1), with increasing and decreasing phases both enabled (mode 3). Alpha
        // rises over 5000 ms and falls over 5000 ms with no pauses, so the interpolator below
        // grows the cube from scale 1.0 to 2.0 and back in a 10 s cycle.
        Alpha scaleAlpha = new Alpha(-1, 3, 0, 0, 5000, 0, 0, 5000, 0, 0);

        TransformGroup scaleTG = new TransformGroup();
        scaleTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        ScaleInterpolator scaleBehavior = new ScaleInterpolator(scaleAlpha,
                scaleTG, new Transform3D(), 1.0f, 2.0f);
        scaleBehavior.setSchedulingBounds(bounds);
        scaleTG.addChild(new com.sun.j3d.utils.geometry.ColorCube(.5));

        Transform3D scale = new Transform3D();
        scale.setRotation(new AxisAngle4d(1.0, 1.0, 0.0, 1.57));
        scale.setTranslation(new Vector3d(0.0, 0.0, 3.0));

        TransformGroup scaleTG2 = new TransformGroup(scale);
        scaleTG2.addChild(new com.sun.j3d.utils.geometry.ColorCube(.5));

        Transform3D translate = new Transform3D();
        translate.setRotation(new AxisAngle4d(0.0, 1.0, 1.0, 3.14));
        translate.setTranslation(new Vector3d(0.0, 1.0, 5.0));

        TransformGroup translateTG = new TransformGroup(translate);
        translateTG.addChild(new com.sun.j3d.utils.geometry.ColorCube(.5));

        Transform3D translate3 = new Transform3D();
        translate3.setRotation(new AxisAngle4d(1.0, 0.0, 1.0, 3.14 / 3));
        translate3.setTranslation(new Vector3d(0.2, 0.0, 7.0));

        TransformGroup translateTG3 = new TransformGroup(translate3);
        translateTG3.addChild(new com.sun.j3d.utils.geometry.ColorCube(.5));

        TransformGroup spinRotateTG = new TransformGroup();
        spinRotateTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // One full turn every 5000 ms, forever. With the interpolator's default Y axis and the
        // child cube offset to (0.2, 0, 7), that cube circles the Y axis about 7 units out.
        Alpha rotationAlpha = new Alpha(-1, 5000);
        RotationInterpolator rot = new RotationInterpolator(rotationAlpha,
                spinRotateTG);
        rot.setSchedulingBounds(bounds);

        spinRotateTG.addChild(translateTG3);

        itsRootBranchGroup.addChild(translateTG);
        itsRootBranchGroup.addChild(scaleTG2);
        itsRootBranchGroup.addChild(scaleTG);

        itsRootBranchGroup.addChild(spinRotateTG);
        itsRootBranchGroup.addChild(rot);

        itsRootBranchGroup.addChild(scaleBehavior);

        itsRootBranchGroup.compile();
        itsLocale.addBranchGraph(itsRootBranchGroup);
    }

}
