/*
 * Opens one full-width window per eye, right eye on top and left eye below, each rendering the
 * scene graph under a shared group from a horizontally offset camera. The constructor sizes and
 * places the frame, then graphicsInit attaches a new ViewPlatform to the given group and builds a
 * compatibility-mode View. setCameraPosition derives that View's eye transform from the eye side
 * and the parallax. Typing '<' or '>' changes that window's parallax and reapplies the camera, and
 * closing either window ends the process.
 */
package net.lanmerex.java3d;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Group;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.swing.JFrame;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class EyeWindow extends JFrame
{
  BorderLayout borderLayout1 = new BorderLayout();
  Canvas3D itsCanvas3D = null;

  public final static int RIGHT_EYE = 0;
  public final static int LEFT_EYE  = 1;
  /**
   * Vertical gap in pixels left between the two eye windows.
   */
  private final static int BLANK_INTERVAL = 44;
  private final static double DISTANCE_TO_EYE_FOCUS = 20.0;
  /**
   * Half the horizontal distance between the two eyes; each window keeps its own value, changed by
   * key presses.
   */
  private double itsParalax = 0.3;

  private int itsEyeSide = RIGHT_EYE;
  final View itsView = new View();

  //---------------------------------------------------------------------
  public EyeWindow(int eye, Group root)
  {
    // Needed so processWindowEvent receives window events even though no WindowListener is
    // registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      itsEyeSide = eye;
      jbInit();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Integer math: on a 1080-pixel-high screen this is 540 - 22 = 518, so the left window
      // starts at 518 + 44 = 562 and ends exactly at 1080.
      int windowHeight = (screenSize.height / 2) - BLANK_INTERVAL / 2;
      setSize(new Dimension(screenSize.width, windowHeight));
      if (eye == LEFT_EYE)
        setLocation(0, windowHeight + BLANK_INTERVAL);
      else
        setLocation(0, 0);
      graphicsInit(root);
      setVisible(true);
    }
    catch(Exception e)
    {
      // Any failure during setup is only logged; the constructor still returns, possibly with no
      // canvas or before the window is shown.
      System.out.println("Automatically Generated Exception Log(EyeWindow.java,49)[" + e.getClass() +"]: " + e.getMessage());
      e.printStackTrace();
    }
  }

  //---------------------------------------------------------------------
  private void jbInit() throws Exception
  {
    getContentPane().setLayout(borderLayout1);
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        this_keyTyped(e);
      }
    });
  }

  //---------------------------------------------------------------------
  private void graphicsInit(Group root)
  {
    // Picks the best 3D-capable configuration of the default screen, using a template with default
    // requirements.
    GraphicsConfiguration[] array = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getConfigurations();
    GraphicsConfiguration gc = (new GraphicsConfigTemplate3D()).getBestConfiguration(array);

    // Create the Canvas
    itsCanvas3D = new Canvas3D(gc);
    getContentPane().add(itsCanvas3D);

    ViewPlatform view_platform = new ViewPlatform();
    // If root is already live it must allow child extension, or Java 3D rejects this addChild; eye
    // placement then comes entirely from setVpcToEc.
    root.addChild(view_platform);

    // View will be the main view of our system
    itsView.setCompatibilityModeEnable(true);
    itsView.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
    itsView.setPhysicalBody(new PhysicalBody());
    itsView.setPhysicalEnvironment(new PhysicalEnvironment());
    itsView.addCanvas3D(itsCanvas3D);
    itsView.attachViewPlatform(view_platform);

    setCameraPosition();

    Transform3D tr1 = new Transform3D();
    // Symmetric frustum with near plane 1 and far plane 50; at the focus distance of 20 the
    // visible square spans 0.45 * 20 * 2 = 18 units a side. Both eyes share it, so stereo
    // separation comes only from the camera offset.
    tr1.frustum(-0.45,0.45,-0.45,0.45,1, 50);

    itsView.setLeftProjection(tr1);
    itsView.setRightProjection(tr1);
  }

  //---------------------------------------------------------------------
  private void setCameraPosition()
  {
    Transform3D trz = new Transform3D();
    // Right eye sits at +parallax on X and left eye at -parallax, both 20 units out on Z, aimed at
    // the origin with Y up; the default 0.3 puts the eyes 0.6 apart.
    if (itsEyeSide == RIGHT_EYE)
      trz.lookAt( new Point3d(itsParalax, 0, DISTANCE_TO_EYE_FOCUS), new Point3d(0,0,0), new Vector3d(0,1,0));
    else
      trz.lookAt( new Point3d(-itsParalax, 0, DISTANCE_TO_EYE_FOCUS), new Point3d(0,0,0), new Vector3d(0,1,0));
    // Replaces the previous eye transform on every call, so repeated key presses do not
    // accumulate.
    itsView.setVpcToEc(trz);
  }

  // Override this window event to exit the application.
  //---------------------------------------------------------------------
  protected void processWindowEvent(WindowEvent e)
  {
    // Calling super first lets the dispose-on-close default run; then closing either window exits
    // the whole process.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      System.exit(0);
  }

  //---------------------------------------------------------------------
  void this_keyTyped(KeyEvent e)
  {
    // '<' widens the offset by 0.01; '>' narrows it only while it exceeds 0.01, so 0.3 steps to
    // 0.29 and a value at or below 0.01 stays put. Any other key leaves the parallax unchanged and
    // just reapplies the same camera.
    if (e.getKeyChar() == '<')
      itsParalax += 0.01;
    else
    if (e.getKeyChar() == '>')
      itsParalax = itsParalax > 0.01? itsParalax - 0.01: itsParalax;
    setCameraPosition();
  }
}
