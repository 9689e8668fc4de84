/*
 * Shows a lit blue cube in a 700 by 700 Swing window that the mouse can orbit. createSceneGraph
 * returns a branch that is not yet live, holding the cube and, when the static spin flag is set, a
 * rotation interpolator. main adds the lights to that branch before making it live and places the
 * viewer ten units along +Z. It installs an orbit behavior only when spin is off, so mouse
 * orbiting and automatic spinning are alternatives.
 */
package net.lanmerex.java3d;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Material;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

public class Java3DCollisionsDemo extends JFrame {

  private SimpleUniverse u;
  private static boolean spin = false;
  /**
   * Shared 500-unit influence sphere around the origin, used for the ambient light.
   */
  private static BoundingSphere bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0), 500.0);

  public BranchGroup createSceneGraph() {

    // Create the root of the branch graph
    BranchGroup objRoot = new BranchGroup();

    // Create a Transformgroup to scale all objects so they
    // appear in the scene.
    Transform3D t3d = new Transform3D();
    t3d.setScale(0.5);
    TransformGroup objScale = new TransformGroup(t3d);

    // Create a Transform to the object

    Transform3D t3dTrans = new Transform3D();
    TransformGroup objTrans = new TransformGroup(t3dTrans);

    t3dTrans.setTranslation(new Vector3f(0.0f, 0.0f, 0.0f));

    objTrans.addChild(objScale);

    Material myMaterial = new Material();
    // Ambient and diffuse are both half-intensity blue, so the cube's color depends on the lights
    // reaching it; shininess 75 gives a fairly tight highlight.
    myMaterial.setAmbientColor(new Color3f(0.0f, 0.0f, 0.5f));
    myMaterial.setDiffuseColor(new Color3f(0.0f, 0.0f, 0.5f));
    myMaterial.setLightingEnable(true);
    myMaterial.setShininess(75.0f);

    Appearance myApp = new Appearance();
    myApp.setMaterial(myMaterial);

    // A default Box is 2 units on each side, centered on the origin.
    Box myBox = new Box();

    myBox.setAppearance(myApp);

    objTrans.addChild(myBox);

    // Second box; its group is not added to the scene graph.
    Transform3D t3d2 = new Transform3D();
    t3d2.setScale(0.0001f);
    TransformGroup objScale2 = new TransformGroup(t3d2);

    Transform3D t3dTrans2 = new Transform3D();
    TransformGroup objTrans2 = new TransformGroup(t3dTrans2);

    t3dTrans2.setTranslation(new Vector3f(0.0f, 0.0f, 0.0f));

    Material myMaterial2 = new Material();
    myMaterial2.setAmbientColor(new Color3f(0.0f, 0.5f, 0.0f));
    myMaterial2.setDiffuseColor(new Color3f(0.0f, 0.5f, 0.0f));
    myMaterial2.setLightingEnable(true);
    myMaterial2.setShininess(75.0f);

    Appearance myApp2 = new Appearance();
    myApp2.setMaterial(myMaterial2);

    Box myBox2 = new Box();

    myBox2.setAppearance(myApp2);

    objTrans2.addChild(myBox2);

    // Add the objTrans to the SceneGraph
    objRoot.addChild(objTrans);

    // The Alpha loops forever (count -1) and ramps from 0 to 1 every 4000 ms, so the interpolator
    // turns objTrans a full 2π about the Y axis of the identity yAxis transform every four
    // seconds.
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
    Java3DCollisionsDemo demo = new Java3DCollisionsDemo();

    Canvas3D c = new Canvas3D(null);

    // Built before the universe exists so lights can still be added to it; once addBranchGraph
    // makes it live, adding children would need the child-extend capability.
    BranchGroup scene = demo.createSceneGraph();

    SimpleUniverse simpleU = new SimpleUniverse(c);

    ViewingPlatform viewingPlatform =
	     simpleU.getViewingPlatform();

    // Empty platform geometry, so nothing travels along with the viewer.
    viewingPlatform.setPlatformGeometry( new PlatformGeometry() );

    // Move the ViewPlatform in the positive z direction so that
    // the cube is visible.
    Transform3D t1 = new Transform3D();

    t1.setTranslation(new Vector3f (0.0f,0.0f,10.0f));

    // The nominal transform is replaced straight away by t1, leaving the viewer at (0, 0, 10)
    // looking down -Z toward the cube.
    viewingPlatform.setNominalViewingTransform();
    viewingPlatform.getViewPlatformTransform().setTransform(t1);

    Color3f lColor1 = new Color3f(1.0f, 1.0f, 0.9f);
    Vector3f lDir1 = new Vector3f(-1.0f, -1.0f, 0.0f);
    DirectionalLight light1 = new DirectionalLight(lColor1, lDir1);
    // A default BoundingSphere has radius 1 at the origin; the light reaches only objects whose
    // bounds intersect it, which the cube at the origin does.
    light1.setInfluencingBounds(new BoundingSphere());
    scene.addChild(light1);

    // Dim greenish ambient fill over the 500-unit sphere, so faces turned away from the
    // directional light are not fully black.
    Color3f alColor = new Color3f(0.1f, 0.3f, 0.2f);
    AmbientLight aLgt = new AmbientLight(alColor);
    aLgt.setInfluencingBounds(bounds);
    scene.addChild(aLgt);

    if(!spin) {
      // REVERSE_ALL inverts the mouse directions for rotate, translate and zoom. The behavior runs
      // only while the viewer's activation region meets the 300-unit sphere around (-1, -1, -1),
      // which includes the starting position.
      OrbitBehavior orbit =
      new OrbitBehavior(c, OrbitBehavior.REVERSE_ALL);
      orbit.setSchedulingBounds(new BoundingSphere(new Point3d(-1.0,-1.0,-1.0), 300.0));
      viewingPlatform.setViewPlatformBehavior(orbit);
    }

    // Makes the scene live; after this, structural changes to it are limited by capability bits.
    simpleU.addBranchGraph(scene);

    demo.getContentPane().add(c);

    demo.setBounds(0,0,700,700);
    demo.setVisible(true);

    demo.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

  }//-- main


}//-- Java3DCollisionsDemo
