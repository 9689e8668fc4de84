/*
 * Reads a model through Loader3DS, recenters it on the origin, shrinks it, and shows it alongside
 * an extruded DEMO3D label in a 700 by 700 window. As a side effect, createSceneGraph fills the
 * static bounds, radius and sceneBounds fields. main reads bounds for its lights, so it must call
 * createSceneGraph first. The lights are carried on the viewing platform, the viewer starts five
 * units along +Z, and the mouse orbits the view unless the static spin flag is set.
 */
package net.lanmerex.java3d;

import com.mnstarfire.loaders3d.Loader3DS;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.objectfile.ObjectFile;
import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.Font;

import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Loads a 3DS model and shows it together with a 3D text label.
 */

public class Java3DTest2 extends JFrame {

  private boolean noTriangulate = false;
  private boolean noStripify = false;
  private double creaseAngle = 60.0;
  private SimpleUniverse u;
  private static boolean spin = false;
  /**
   * Set by createSceneGraph to a 500-unit sphere at the origin and null until then, which is why
   * main builds the scene before its lights.
   */
  private static BoundingSphere bounds;
  /**
   * Radius of the loaded model's bounding sphere in model units, recorded by createSceneGraph.
   */
  private static double radius;
  private static Bounds sceneBounds;

  public BranchGroup createSceneGraph() {

    // Create the root of the branch graph
    BranchGroup objRoot = new BranchGroup();

    // Create a transform group node to scale and position the object.
    TransformGroup scaleGroup = new TransformGroup();
    Transform3D t1 = new Transform3D();
    Transform3D t2 = new Transform3D();
    TransformGroup tg = new TransformGroup();
    // Scales everything beneath it to 4 percent: a model whose bounding radius is 50 appears with
    // radius 2.
    t1.setScale(0.04);
    scaleGroup.setTransform(t1);
    // tg, which holds the recentering translation, sits inside the scale so the model is centered
    // before it is shrunk.
    scaleGroup.addChild(tg);

    // Add the group node to the scene graph
    objRoot.addChild(scaleGroup);

    TransformGroup objTrans = new TransformGroup();
    // Write and read capabilities let the rotation interpolator change this transform after the
    // graph is live.
    objTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    objTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

    scaleGroup.addChild(objTrans);

    // ObjectFile flags: resize, triangulate, stripify
    int flags = 0x40;
    if (!noTriangulate) flags |= 0x80;
    if (!noStripify) flags |= 0x200;
    ObjectFile f = new ObjectFile(
       flags, (float)(creaseAngle*Math.PI/180.0));

    Scene scene = null;

    Loader3DS loader3ds = new Loader3DS();
    try
    {
      final String pathname = "H:\\Technology\\Development\\Shared_Drop\\Objects\\Desk3.3DS";
      scene = loader3ds.load(pathname);
    }
    catch(Exception e)
    {
      System.out.println("Automatically Generated Exception Log(Java3DTest2.java,85)[" + e.getClass() +"]: " + e.getMessage());
      System.out.println("Error: " + e.getMessage() + " at createSceneGraph[Java3DTest2]");
      // Exiting here keeps the code below from running without a scene after a failed load.
      System.exit(1);
    }

    // Requires the loaded group to have at least one child; otherwise getChild(0) throws.
    System.out.println(scene.getSceneGroup().getChild(0).toString());

    sceneBounds = scene.getSceneGroup().getBounds();

    Transform3D trInitScene = new Transform3D();
    tg.addChild(scene.getSceneGroup());

    // Wrapping the bounds in a sphere yields one center and one radius whatever bounds type the
    // loader produced.
    BoundingSphere bs = new BoundingSphere(scene.getSceneGroup().getBounds());
    Point3d pt = new Point3d();
    bs.getCenter(pt);
    radius = bs.getRadius();
    double xCenter = pt.x;
    double yCenter = pt.y;
    double zCenter = pt.z;

    System.out.println("Real center: " + scene.getSceneGroup().getBounds());
    System.out.println("Suspected center: " + xCenter + "; " + yCenter + "; " + zCenter);

    // Translating by the negated center moves the model's middle to tg's origin: a center of (100,
    // 50, 0) becomes (0, 0, 0), and after the 0.04 scale the model sits around the world origin.
    t2.setTranslation(new Vector3f((float)-xCenter, (float)-yCenter, (float)-zCenter));
    tg.setTransform(t2);

// Create Text3D object
    Font3D font3d = new Font3D(new Font("Arial", Font.BOLD, 14),
                               new FontExtrusion());
    // The label is anchored at the model's center in its own coordinates and its group scales by
    // 10 outside scaleGroup, so with center (100, 50, 0) the text starts at (1000, 500, 0).
    Text3D txt3d = new Text3D(font3d, new String("DEMO3D"), new Point3f((float)xCenter, (float)yCenter, (float)zCenter));
    Shape3D shape3dTxt = new Shape3D(txt3d);

    Transform3D tg_TextScaleT = new Transform3D();
    tg_TextScaleT.setScale(10.0);

    System.out.println("Text bounds: " + shape3dTxt.getBounds().toString());

    TransformGroup tg_Text = new TransformGroup();
    tg_Text.addChild(shape3dTxt);
    tg_Text.setTransform(tg_TextScaleT);

    objRoot.addChild(tg_Text);

    bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0), 500.0);

    // The Alpha loops forever and ramps from 0 to 1 every 4000 ms, driving a full 2π turn of
    // objTrans about the Y axis.
    if(spin) {
      Transform3D yAxis = new Transform3D();
      Alpha rotationAlpha = new Alpha(-1, Alpha.INCREASING_ENABLE,
                                      0, 0,
                                      4000, 0, 0,
                                      0, 0, 0);

      RotationInterpolator rotator = new RotationInterpolator(rotationAlpha,
                                                       objTrans, yAxis,
                                                       0.0f, (float) Math.PI*2.0f);

      objTrans.addChild(rotator);
    }

    return objRoot;
  }

  public static void main(String[] args) {
    Java3DTest2 appTest = new Java3DTest2();

    Canvas3D c = new Canvas3D(null);

    // Must run before the lights below, which read the bounds field this call sets.
    BranchGroup scene = appTest.createSceneGraph();

    // Reports whether the canvas's graphics configuration offers stereo and whether it is switched
    // on; the result does not change any later step.
    System.out.println("Stereo? " + c.getStereoAvailable());
    System.out.println("Enabled? " + c.getStereoEnable());

    SimpleUniverse
      simpleU = new SimpleUniverse(c);

    ViewingPlatform viewingPlatform =
	     simpleU.getViewingPlatform();

    // Lights placed in platform geometry hang off the viewing platform, so they move with the
    // viewer as it orbits.
    PlatformGeometry pg = new PlatformGeometry();

    // Strong 0.9 grey ambient light over the 500-unit sphere.
    Color3f alColor = new Color3f(0.9f, 0.9f, 0.9f);
    AmbientLight aLgt = new AmbientLight(alColor);
    aLgt.setInfluencingBounds(bounds);
    pg.addChild(aLgt);

// Create lights

    Color3f lColor1 = new Color3f(1.0f, 1.0f, 0.9f);
    Vector3f lDir1 = new Vector3f(1.0f, 1.0f, 1.0f);
    Color3f lColor2 = new Color3f(1.0f, 1.0f, 1.0f);
    Vector3f lDir2 = new Vector3f(-1.0f, -1.0f, -1.0f);
    DirectionalLight light1 = new DirectionalLight(lColor1, lDir1);
    light1.setInfluencingBounds(bounds);
    pg.addChild(light1);
    DirectionalLight light2 = new DirectionalLight(lColor2, lDir2);
    light2.setInfluencingBounds(bounds);

    viewingPlatform.setPlatformGeometry( pg );

    // Move the ViewPlatform in the positive z direction so that
    // the scene is visible.
    Transform3D t1 = new Transform3D();

    t1.setTranslation(new Vector3f(0.0f, 0.0f, 5.0f));

    // The nominal transform is replaced straight away by t1, putting the viewer at (0, 0, 5)
    // looking down -Z.
    viewingPlatform.setNominalViewingTransform();
    viewingPlatform.getViewPlatformTransform().setTransform(t1);

    if(!spin) {
      OrbitBehavior orbit =
      new OrbitBehavior(c, OrbitBehavior.REVERSE_ALL);
      // The behavior runs only while the viewer's activation region meets the 300-unit sphere
      // around (-1, -1, -1).
      orbit.setSchedulingBounds(new BoundingSphere(new Point3d(-1.0,-1.0,-1.0), 300.0));
      viewingPlatform.setViewPlatformBehavior(orbit);
    }

    // Makes the scene live; from here only capability-enabled changes, such as writing objTrans's
    // transform, are allowed.
    simpleU.addBranchGraph(scene);

    appTest.getContentPane().add(c);

    appTest.setBounds(0,0,700,700);
    appTest.setVisible(true);

    appTest.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

  }//-- main

}//-- Java3DTest2
