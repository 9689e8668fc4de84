/*
 * Renders one sphere lit by a single point light in a 500 by 500 window with mouse orbiting.
 * createSceneGraph returns the light, inside its positioning group, and the sphere as siblings
 * under one branch. main makes that branch live and places the viewer slightly above and in front
 * of it.
 */
package net.lanmerex.java3d;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Material;
import javax.media.j3d.PointLight;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class LightsTest extends JFrame {

  private static boolean spin = false;

  public BranchGroup createSceneGraph() {

    BranchGroup root = new BranchGroup();
    // The light's influence sphere has radius 3. It is given to the light, whose local frame is
    // moved to (0, 1, 1), so the 0.5-radius ball at the origin, about 1.41 away, lies inside it.
    BoundingSphere bounds =
      new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 3.0);

    // Make a point light
    PointLight light = new PointLight();
    light.setEnable(true);
    light.setColor(new Color3f(0.5f, 0.5f, 0.5f));
    // Attenuation is 1 / (constant + linear*d + quadratic*d²); with only the constant 0.01 set,
    // that is 100 at every distance, so the half-grey light does not fade with range.
    light.setAttenuation(0.01f, 0.0f, 0.0f);
    light.setInfluencingBounds(bounds);
    Transform3D light_xform = new Transform3D();
    light_xform.setTranslation(new Vector3d(0.0, 1.0, 1.0));
    TransformGroup light_xform_group =
    new TransformGroup(light_xform);
    light_xform_group.addChild(light);

    // Create an appearance node for the shape
    Appearance ap = new Appearance();
    Material material = new Material();
    material.setLightingEnable(true);
    material.setDiffuseColor(new Color3f(0.6f, 0.6f, 0.9f));
    material.setShininess(55.0f);
    // Specular highlights take this yellow-green tint at shininess 55, separate from the bluish
    // diffuse color.
    material.setSpecularColor(0.5f, 0.9f, 0.1f);
    material.setAmbientColor(1.0f, 1.0f, 1.0f);
    ap.setMaterial(material);

    // Create the shape
    Sphere ball = new Sphere(0.5f, Sphere.GENERATE_NORMALS | Sphere.GENERATE_TEXTURE_COORDS, 400, ap);

    // Add the shape to the scene
    root.addChild(light_xform_group);
    root.addChild(ball);

    return root;
  }

  public static void main(String[] args) {
    LightsTest tester = new LightsTest();
    Canvas3D c = new Canvas3D(null);

    BranchGroup scene = tester.createSceneGraph();
    SimpleUniverse simpleU = new SimpleUniverse(c);

    ViewingPlatform viewingPlatform =
	     simpleU.getViewingPlatform();

    // spin only decides whether mouse orbiting is installed; this class adds no rotation.
    if(!spin) {
      OrbitBehavior orbit =
      new OrbitBehavior(c, OrbitBehavior.REVERSE_ALL);
      orbit.setSchedulingBounds(new BoundingSphere(new Point3d(-1.0,-1.0,-1.0), 300.0));
      viewingPlatform.setViewPlatformBehavior(orbit);
    }

    Transform3D t1 = new Transform3D();
    // Once the nominal transform is replaced, the viewer sits at (0, 1, 7) looking down -Z,
    // slightly above the ball.
    t1.setTranslation(new Vector3f(0.0f,1.0f,7.0f));
    viewingPlatform.setNominalViewingTransform();
    viewingPlatform.getViewPlatformTransform().setTransform(t1);

    simpleU.addBranchGraph(scene);

    tester.getContentPane().add(c);
    tester.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

    tester.setBounds(0,0,500,500);
    tester.setVisible(true);
    }
}//-- LightsTest
