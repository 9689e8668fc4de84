/*
 * Builds and shows a Java 3D scene in a Swing window: a lit, textured sphere resting on a large
 * textured floor quad, plus a 3DS model loaded from disk that is scaled down and shifted to one
 * side. createSceneGraph assembles and compiles the graph and prints the loaded model's node
 * structure along the way. main attaches the graph to a SimpleUniverse, places the viewer and,
 * when spin is false, adds mouse orbiting. traverse3D gathers every Shape3D under a group into the
 * shapes vector.
 */
package net.lanmerex.java3d;

import com.mnstarfire.loaders3d.Loader3DS;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.PointLight;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class TexturedCube extends JFrame {
    /**
     * Read only in main: when false, an OrbitBehavior is installed on the viewing platform.
     */
    private static boolean spin = false;
    /**
     * Filled by traverse3D with Shape3D nodes in depth-first order; nothing here clears it, so
     * repeated calls append duplicates.
     */
    Vector shapes = new Vector();

    public BranchGroup createSceneGraph() {
        BranchGroup objRoot = new BranchGroup();

        BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 120.0);

        PointLight pLightH = new PointLight();
        pLightH.setEnable(true);
        pLightH.setColor(new Color3f(1.0f, 1.0f, 1.0f));
        // Constant, linear and quadratic attenuation are all 0.01, so intensity scales by 1/(0.01
        // + 0.01d + 0.01d²). At the origin, about 11.3 units from the light at (0, 8, 8), that
        // gives 1/(0.01 + 0.113 + 1.28) ≈ 0.71.
        pLightH.setAttenuation(0.01f, 0.01f, 0.01f);
        pLightH.setInfluencingBounds(bounds);

        Transform3D trLight = new Transform3D();
        trLight.setTranslation(new Vector3d(0.0, 8.0, 8.0));
        TransformGroup tgLight = new TransformGroup(trLight);
        tgLight.addChild(pLightH);

        Appearance ap = new Appearance();
        Material material = new Material();
        material.setLightingEnable(true);

        material.setDiffuseColor(new Color3f(0.6f, 0.6f, 0.9f));
        material.setShininess(50.0f);
        material.setSpecularColor(1.0f, 1.0f, 1.0f);
        material.setAmbientColor(1.0f, 1.0f, 1.0f);
        ap.setMaterial(material);

        TextureAttributes texAttribute = new TextureAttributes();
        texAttribute.setTextureMode(TextureAttributes.MODULATE);
        ap.setTextureAttributes(texAttribute);

        ap.setTexture(new TextureLoader(
                "H:\\Technology\\Development\\Team_Share\\Textures\\Brand.jpg",
                this).getTexture());
        Sphere s = new Sphere(0.8f, Sphere.GENERATE_NORMALS | Sphere.GENERATE_TEXTURE_COORDS, 400, ap);

        Appearance app = new Appearance();
        app.setMaterial(material);

        TextureAttributes tat = new TextureAttributes();
        tat.setTextureMode(TextureAttributes.COMBINE);
        // Replaces the MODULATE attributes set on ap above, so the sphere and the quad end up
        // sharing the same COMBINE attributes object.
        ap.setTextureAttributes(tat);
        app.setTextureAttributes(tat);

        app.setTexture(new TextureLoader(
                "H:\\Technology\\Development\\Team_Share\\Textures\\Brand.jpg",
                this).getTexture());

        PolygonAttributes polyatt1 = new PolygonAttributes();
        // Culls front faces. The quad's vertices run counter-clockwise seen from +z, and the later
        // rotX of π/2 turns that front face to point along -y, so only the upward-facing back side
        // is drawn.
        polyatt1.setCullFace(PolygonAttributes.CULL_FRONT);
        app.setPolygonAttributes(polyatt1);

        QuadArray qa = new QuadArray(4, QuadArray.COORDINATES | QuadArray.TEXTURE_COORDINATE_2);

        Point3f p3f = new Point3f();
        p3f.set(-10.0f, 10.0f, 0.0f);
        qa.setCoordinate(0, p3f);

        p3f.set(-10.0f, -10.0f, 0.0f);
        qa.setCoordinate(1, p3f);

        p3f.set(10.0f, -10.0f, 0.0f);
        qa.setCoordinate(2, p3f);

        p3f.set(10.0f, 10.0f, 0.0f);
        qa.setCoordinate(3, p3f);

        Point2f pt2f = new Point2f();
        // The u coordinates run from 0.5 to 1.5, one full texture width shifted by half. Under the
        // texture's default wrap mode, the image's two halves therefore appear swapped across the
        // quad.
        pt2f.set(0.5f, 1.0f);
        qa.setTextureCoordinate(0, pt2f);
        pt2f.set(0.5f, 0.0f);
        qa.setTextureCoordinate(1, pt2f);
        pt2f.set(1.5f, 0.0f);
        qa.setTextureCoordinate(2, pt2f);
        pt2f.set(1.5f, 1.0f);
        qa.setTextureCoordinate(3, pt2f);

        Shape3D myQuad = new Shape3D(qa, app);

        Loader3DS loader = new Loader3DS();
        Scene model = null;
        try {
            model = loader.load("H:\\Technology\\Development\\" +
                                "Team_Share\\Objects\\Desk.3DS");
        } catch (Exception ex) {
            // The exception is reported and the program exits with status 1, so model is non-null
            // past this block.
            System.out.println("Automatically Generated Exception Log(TexturedCube.java,148)[" +
                               ex.getClass() + "]: " + ex.getMessage());
            System.out.println("Error: " + ex.getMessage());
            System.exit(1);
        }
        BranchGroup Group = model.getSceneGroup();

        TransformGroup trObj = null;

        // Prints each top-level child of the loaded scene with its child count and first child.
        // This assumes every child is a BranchGroup whose first child is a TransformGroup; any
        // other layout throws ClassCastException here.
        for (int i = 0; i < Group.numChildren(); i++) {
            System.out.print("" + i + 
                             "\t" + Group.getChild(i).toString() + 
                             " : " + ((BranchGroup)Group.getChild(i)).numChildren() + 
                             " : " + ((TransformGroup)((BranchGroup)Group.
                             getChild(i)).getChild(0)).toString() + 
                             " : " + ((TransformGroup)((BranchGroup)Group.getChild(i)).getChild(0)).
                             numChildren());
            if (((TransformGroup)((BranchGroup)Group.getChild(i)).getChild(0)).
                numChildren() > 0) {
                System.out.println(" : " +
                                   ((TransformGroup)((BranchGroup)Group.getChild(i)).
                                    getChild(0)).getChild(0).toString());
            } else {
                System.out.println("");
            }

        }

        // Takes the first object's TransformGroup; this line and the getChild(0) below throw if
        // the scene or that group has no children.
        trObj = (TransformGroup)((BranchGroup)Group.getChild(0)).getChild(0);
        System.out.println("Number of children: " + Group.numChildren());
        System.out.println("Child: " + trObj.getChild(0).toString());

        TransformGroup tempTransGroup = new TransformGroup();
        Transform3D tempTr = new Transform3D();
        tempTr.setTranslation(new Vector3d(19.0, 0.2, 0.0));
        tempTransGroup.setTransform(tempTr);

        TransformGroup tempTransGroup2 = new TransformGroup();
        Transform3D tempTr2 = new Transform3D();
        tempTr2.setScale(0.1f);
        tempTransGroup2.setTransform(tempTr2);

        // The scale group is the parent of the translation group, so the translation is scaled
        // too. The model ends up at one tenth size, offset by (19, 0.2, 0) × 0.1 = (1.9, 0.02, 0).
        tempTransGroup.addChild(model.getSceneGroup());
        tempTransGroup2.addChild(tempTransGroup);
        objRoot.addChild(tempTransGroup2);

        Transform3D transform = new Transform3D();
        TransformGroup objTrans = new TransformGroup();
        TransformGroup objTrans2 = new TransformGroup();

        transform.rotX(Math.PI / 2.0);
        Transform3D transform2 = new Transform3D();
        transform2.rotY(Math.PI / 50);
        objTrans.setTransform(transform);
        objTrans2.setTransform(transform2);
        objTrans2.addChild(objTrans);

        objTrans.addChild(myQuad);

        Transform3D trans = new Transform3D();
        // Lifting the radius 0.8 sphere by 0.8 puts its lowest point at y = 0, the plane the
        // rotated quad lies in.
        trans.setTranslation(new Vector3f(0.0f, 0.8f, 0.0f));

        TransformGroup objTrans3 = new TransformGroup();
        objTrans3.setTransform(trans);
        objTrans3.addChild(s);

        objRoot.addChild(tgLight);
        objRoot.addChild(objTrans3);
        objRoot.addChild(objTrans2);

        // let Java 3D perform optimizations on this scene graph.
        objRoot.compile();
        return objRoot;
    }

    public static void main(String[] args) {
        TexturedCube tsc = new TexturedCube();
        Canvas3D c = new Canvas3D(null);

        BranchGroup objRoot = tsc.createSceneGraph();
        SimpleUniverse simpleU = new SimpleUniverse(c);
        simpleU.addBranchGraph(objRoot);

        ViewingPlatform vp = simpleU.getViewingPlatform();

        if (!spin) {
            OrbitBehavior orbit = new OrbitBehavior(c,
                    OrbitBehavior.REVERSE_ALL);
            orbit.setSchedulingBounds(
                    new BoundingSphere(new Point3d(-1.0, -1.0, -1.0), 300.0));
            vp.setViewPlatformBehavior(orbit);
        }

        Transform3D trans2 = new Transform3D();
        trans2.setTranslation(new Vector3f(0.0f, 3.0f, 35.0f));

        vp.setNominalViewingTransform();
        // This translation replaces the nominal transform set just above, putting the eye at (0,
        // 3, 35) looking down -z toward the scene.
        vp.getViewPlatformTransform().setTransform(trans2);
        
        tsc.getContentPane().add(c);
        // Closing this window ends the program.
        tsc.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        tsc.setBounds(0, 0, 500, 500);
        tsc.setVisible(true);
        
    }

    /**
     * Walks the group recursively and appends every Shape3D child to shapes. Other leaves are
     * skipped, and a group with no children adds nothing.
     */
    public void traverse3D(Group g) {
        
        if (g.numChildren() > 0) {
            for (int i = 0; i < g.numChildren(); i++) {
                if (g.getChild(i) instanceof Shape3D) {
                    shapes.add((Shape3D)g.getChild(i));
                } else if (g.getChild(i) instanceof Group) {
                    traverse3D((Group)g.getChild(i));
                }
            }
        }
        
    }
}
