package net.lanmerex.icebox.ice3dviewer;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScreenCaptureDialog;
import net.lanmerex.icebox.ice3dviewer.tweakers.ControlView3DClientTweakerManager;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.icelib.ui.LegacyBookmarksDialog;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.MemorySensitiveGroup;
import net.dalmedex.xith.TransformGroup;
import net.dalmedex.xith.util.debug.FxFinishesAssigner;
import net.dalmedex.xith.util.debug.FxFinishesEditor;
import net.dalmedex.xith.util.debug.FxFinishesViewer;

import org.apache.log4j.Logger;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.Canvas3D;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable,  CommandInterator,
                                                         NearestPickListener, AllPickListener, IvHudRefreshListener,
                                                         ScreenshotCaptureCallback, PropertyChangedListener,ConnexionNavigatorCanvas,
                                                         Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener {
  private static Logger logger=Logger.getLogger(ControlView3D.class);
  
  private static TransformGroup debugPickedGroup;

  private Solution solution;

  private boolean ready = false;

  private PickMode pickMode = PickMode.PICKING_BOTH;
  private boolean captureAllBookmarks = false;

  private static Shape3D originalPickedShape;

  Camera camera;
  private ControlView3DClientTweakerManager clientTweakerManager;
  private Canvas3D canvas;
  private int listenerId;
  private boolean rebuildQueue = true;
  private boolean controlDown=false;
  private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();

  /** Keep track of the booleans for the animating states */
  private AnimatingStateManager animatingManager = new AnimatingStateManager();

  @SuppressWarnings("unused")
  private enum PickMode {
    PICKING_TWEAKERS,
    PICKING_BOTH
  }
  
  private ArrayList<Billboard3D> billboardList=new ArrayList<Billboard3D>();

  /**
   * Billboards turn only about the vertical axis, since only x and z take part. A redraw is
   * requested only when some rotation actually changed, so an idle camera does not force frames.
   */
  private void updateBillboards(javax.vecmath.Tuple3f camParam){
    int count = billboardList.size();
    for ( int i=0;i<count; i++){
      Billboard3D billboard=billboardList.get(i);
      org.openmali.vecmath2.Point3f result = new org.openmali.vecmath2.Point3f();
      org.openmali.vecmath2.Point3f billboardCenter=(org.openmali.vecmath2.Point3f)billboard.getWorldBounds().getCenter(result);
      float rotation=-MathUtilities.calculateRotation(billboardCenter.getX(), billboardCenter.getZ(), camParam.x, camParam.z);
      boolean changed=billboard.setRotation(rotation);
      if(changed){
        setNeedToRender();
      }
    }    
  }
  
  private void cleanUp() {
    removeEmptyGroups();
  }

  /**
   * Empty nodes are collected first and detached afterwards, so the scene graph is not changed
   * while the gathered list is being walked.
   */
  private void removeEmptyGroups() {
    try {
      ArrayList<Node> allNodes=new ArrayList<Node>();
      solutionGroup.getChildren(allNodes);
      Iterator<Node> iterator = allNodes.iterator();
      ArrayList<Node> emptyNodes=new ArrayList<Node>();
      while (iterator.hasNext()) {
        Object obj = iterator.next();
        if (obj instanceof IceBranchGroup) {
          IceBranchGroup iceBranchGroup = (IceBranchGroup)obj;
          // A branch stays when its entity allows empty branches. Switches are removed whenever
          // they are empty.
          if (iceBranchGroup.numChildren() == 0 && !iceBranchGroup.getIceEntity().allowEmptyIceBranch()) {
            emptyNodes.add((Node)obj);
          }
        }
        if (obj instanceof Switch) {
          Switch sw=(Switch)obj;
          if (sw.numChildren() == 0) {
            emptyNodes.add((Node)obj);
          }
        }
      }
      
      for (Node node:emptyNodes){
        ((GroupNode)node).removeFromParentGroup();
      }
    } catch (Exception e) {
      // Any failure is reported through the crash handler and not rethrown.
      IceExceptionHandler.handleCrash("Problem removing empty groups", e);
    }
  }

  public boolean isReady() {
    return ready;
  }
  public void updateView() {

    // The flag is cleared before drawing, so each rebuild request draws once. If draw3D throws,
    // the flag stays cleared.
    if (rebuildQueue) {
      rebuildQueue = false;
      solution.draw3D(solutionGroup, listenerId);
    }
  }
  
  private boolean generatingBookmarksForProposalEnd=false;
  
  /**
   * Bookmarks marked for the proposal are numbered from 0 across all animations, in iteration
   * order.
   */
  public void saveBookmarksForProposal(boolean alwaysPrompt) {
    boolean savedSomething=true;
    boolean hideGrid=ScreenCaptureDialog.getHideGridInScreenshot();
    boolean hideFloor=ScreenCaptureDialog.getHideFloorInScreenshot();
    if(alwaysPrompt){
      ScreenCaptureDialog captureDialog=new ScreenCaptureDialog(Render3D.getInstance(), false, true, true);
      // The hide flags are read again after OK, since the dialog may have changed them. Cancel
      // saves nothing and shows no message.
      if(captureDialog.okSelected()){
        hideGrid=ScreenCaptureDialog.getHideGridInScreenshot();
        hideFloor=ScreenCaptureDialog.getHideFloorInScreenshot();
      }
      else{
        savedSomething=false;
      }
    }
    
    if(savedSomething){
      int count=0;
      Iterator<Animation> animIterator = getAnimations().iterator();
      while(animIterator.hasNext()){
        Animation anim=animIterator.next();
        ArrayList<BookmarkScene> bookmarks = (ArrayList<BookmarkScene>)(ArrayList)anim.getBookmarks();
        Iterator<BookmarkScene> scenesIterator = bookmarks.iterator();
        while (scenesIterator.hasNext()) {
          BookmarkScene scene = scenesIterator.next();
          if (scene.getSaveInProposal()) {
            saveProposalBookmark(scene,count++,hideGrid,hideFloor);
          }
        }
      }
      // The end flag is set only when at least one bookmark was saved. The "none selected" message
      // appears only on the prompted path.
      if(count>0){
        generatingBookmarksForProposalEnd=true;
        logger.info("Bookmarks/scenes updated, ready to be captured for quote.");
      }
      else if(alwaysPrompt){
        IceOptionPane.showMessageDialog(Render3D.getInstance(), "No "+Render3D.SCENES_OR_BOOKMARKS_STRING+" selected.");
      }
    }
  }

  public void createBookmarkFromSelected() {
    Iterator<Selectable> iterator=solution.getSelectedEntityIterator();
    // The seeds are infinite so that the first accepted cube replaces them. If no cube is
    // accepted, they stay infinite and isValidPoint rejects them below.
    Point3f upper = new Point3f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    Point3f lower = new Point3f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    
    boolean firstTime=true;

    StringBuilder nameSb=new StringBuilder();

    TransformableEntity[] sampleObject=new TransformableEntity[1];
    // firstTime is passed by value, so the callee's changes never come back here. The name and the
    // sample entity come back only through nameSb and the one-slot array.
    calcBoundingCubeFromSelected(iterator,upper,lower,firstTime,nameSb,sampleObject);
    // This rejects a selection with no named entity, or one where no cube reached the bounds.
    // Without it, the infinite corners would turn into infinite or NaN camera coordinates.
    if(sampleObject[0]==null||!isValidPoint(upper)||!isValidPoint(lower)){
      IceOptionPane.showMessageDialog(Render3D.getInstance(), "Could not find a valid item to create a " + Render3D.SCENE_OR_BOOKMARK_STRING + " for.");
      return;
    }
    
    
    // Get the size of the found object
    // determine position of camera and place it in front of the object at appropiate distance to see it all
    Point3f camPosition = new Point3f();
    Point3f lookAtPoint= new Point3f();

    // With the sign fixed at 1, the camera always sits zDist before the lower corner on the facing
    // axis and looks toward the positive direction.
    int directionSign=1;

    // corner of the bounds the camera is placed in front of
    Point3f nearCorner;
    if (directionSign < 0){
      nearCorner  = upper;
    }else{
      nearCorner  = lower;
    }

    float widthFar = upper.x - lower.x;
    float heightFar = upper.y - lower.y;
    float depthFar = upper.z - lower.z;
    
    // discover min framing
    if(widthFar < 10){
      widthFar = 10;
    }
    if(heightFar < 10){
      heightFar = 10;
    }
    if(depthFar < 10){
      depthFar = 10;
    }

    boolean facingAlongX = false;
    // If width equals depth, the camera is offset along X instead.
    if(widthFar > depthFar){
      facingAlongX = true;
    }
    // use the primary axis to determine at what x and z to place the camera
    if(facingAlongX){
      camPosition.x = (upper.x + lower.x) / 2.0f;
      lookAtPoint.x =  camPosition.x;
    }else{
      camPosition.z = (upper.z + lower.z) / 2.0f;
      lookAtPoint.z =  camPosition.z;
    }
    // place the camera at the middle height of the found object
    camPosition.y = (upper.y + lower.y) / 2.0f;
    lookAtPoint.y = camPosition.y;
    // ensure this is not too low
    if(camPosition.y < 24){
      camPosition.y = 24;
    }

    float camHorzViewAngle=getFieldOfViewHorzAngle(canvas.getWidth(), canvas.getHeight());

    // use trig to place the camera far enough to see the whole object, with a 10% margin
    float widthViewFar = (widthFar * 1.1f) / 2 / (float)Math.tan(Math.toRadians(camHorzViewAngle) / 2);
    float depthViewFar = (depthFar * 1.1f) / 2 / (float)Math.tan(Math.toRadians(camHorzViewAngle) / 2);

    // now adjust for the vertical viewport 
    float heightViewFar = (heightFar * 1.1f) / 2 / (float)Math.tan(getFieldOfView());

    // which dimension is the dominant one
    float horiz = widthViewFar ;
    if(!facingAlongX){
      horiz = depthViewFar ;
    }
    // choose the longer of horizontal view distance or vertical view distance
    float zDist =  Math.max(horiz , heightViewFar );

    // and offset along the facing axis accordingly
    if(facingAlongX){
      camPosition.z = nearCorner.z  - (directionSign*zDist );    
      // The look-at point only sets a direction: 100 units straight along the facing axis from the
      // camera.
      lookAtPoint.z = camPosition.z  + directionSign*100;
    }else{
      camPosition.x = nearCorner.x  - (directionSign*zDist );
      lookAtPoint.x = camPosition.x  + directionSign*100;
    }
    int count=1;
    ArrayList<Integer> numbers=new ArrayList<Integer>();
    {
      Iterator<BookmarkScene> scenesIterator = getCurrentAnimationBookmarks().iterator();
      while (scenesIterator.hasNext()) {
        BookmarkScene scene = scenesIterator.next();
        String name=scene.getName();
        // nameSb holds only the entity description here, with no number yet. So every bookmark
        // whose name contains that text adds all of its space-separated integers, including ones
        // that are not suffixes. For example, "Desk 02" yields 2.
        if(name.contains(nameSb.toString())){
          // collect every number found in the name
          for (String part : name.split(" ")) {
            try{
              numbers.add(Integer.parseInt(part));
            }
            catch(NumberFormatException e){}
          }
        }
      }
     
    }
    Integer[] allNumbers=new Integer[numbers.size()];
    numbers.toArray(allNumbers);
    Arrays.sort(allNumbers);
    // take the number after the first run of consecutive numbers starting at or below 1
    for(int i=0;i<allNumbers.length;i++){
      if(i==0){
        if(count<allNumbers[i].intValue()){
          break;
        }
        count=allNumbers[i].intValue()+1;
      }
      else if(i>0&&allNumbers[i].intValue()-allNumbers[i-1].intValue()==1){
        count=allNumbers[i].intValue()+1;
      }
      else{
        break;
      }
    }
    // Pads to at least two digits: 4 becomes " 04" and 123 stays " 123". Because of this, "01"
    // parses back to 1 above.
    nameSb.append(String.format(" %02d",count));

    Vector3f up;

    if (Camera.isVectorVertical(lookAtPoint.x - camPosition.x, lookAtPoint.y - camPosition.y, lookAtPoint.z - camPosition.z)) {
      up = getTopViewUpVector();
    } else {
      up=Ice3d.ice3dClient.getWorldUpVectorNormalized();
    }
    float[] orientation=new float[3];
    orientation[0]=up.x;
    orientation[1]=up.y;
    orientation[2]=up.z;
    ScreenshotHandler handler=new ScreenshotHandler();
    BookmarkScene bookMark = new BookmarkScene(nameSb.toString(), new float[] {camPosition.x, camPosition.y, camPosition.z},
                                               new float[] {lookAtPoint.x, lookAtPoint.y, lookAtPoint.z}, orientation, camera.getFieldOfViewHorz(),handler);
    bookMark.setSaveInProposal(true);
    // The same handler is given to the bookmark and to the thumbnail request.
    Ice3d.ice3dClient.scheduleScreenshotForThumbnail(bookMark, handler);
    addBookMark(bookMark, false);
    LegacyBookmarksDialog.rebuildBookMarkListIfAble();
  }

  private void calcBoundingCubeFromSelected(Iterator<Selectable> iterator,Point3f upper,Point3f lower,boolean firstTime,StringBuilder nameSb,TransformableEntity[] sampleObject){
    while (iterator.hasNext()) {
      Selectable rawObj = iterator.next();
      if (rawObj instanceof TransformableEntity && !(rawObj instanceof BasicFloorLayer)) {
        TransformableEntity obj = (TransformableEntity)rawObj;
        BoundingCube cube = Utility3D.calculateBoundingCube(obj.getIceBranch(), true, false);
        if(cube!=null){
          Point3f cubeUpper = MathLibraryConversions.toJavaPoint3f(cube.getUpper());
          Point3f cubeLower = MathLibraryConversions.toJavaPoint3f(cube.getLower());
          // A cube with either corner within 0.001 of the origin is left out of the bounds. Its
          // entity can still supply the name below.
          if(!cubeUpper.epsilonEquals(Utility3D.POINT3F_ZERO, 0.001f)&&
              !cubeLower.epsilonEquals(Utility3D.POINT3F_ZERO, 0.001f)){
            if(upper.x<cubeUpper.x){
              upper.x=cubeUpper.x;
            }
            if(upper.y<cubeUpper.y){
              upper.y=cubeUpper.y;
            }
            if(upper.z<cubeUpper.z){
              upper.z=cubeUpper.z;
            }
            if(lower.x>cubeLower.x){
              lower.x=cubeLower.x;
            }
            if(lower.y>cubeLower.y){
              lower.y=cubeLower.y;
            }
            if(lower.z>cubeLower.z){
              lower.z=cubeLower.z;
            }
          }
        }
        // The name comes from the first entity with a non-empty description, even when its cube
        // was left out of the bounds.
        if(firstTime){
          String name=obj.getAttributeValueAsString("Quote3FormSubHeadingDescription");
          if (name != null && name.length() > 0) {
            firstTime=false;
            nameSb.append(name);
            sampleObject[0]=obj;
          }
        }
      }
    } // end for all selected objects

  }

  private static boolean isValidPoint(Point3f point){
    boolean valid=true;
    if(Float.isInfinite(point.x)||
       Float.isInfinite(point.y)||
       Float.isInfinite(point.z)||
       Float.isNaN(point.x)||
       Float.isNaN(point.y)||
       Float.isNaN(point.z))
    {
      valid=false;
    }
    return valid;
  }

  /**
   * This only raises the flag; nothing here starts the capture.
   */
  public void doCaptureAllBookmarks() {
    captureAllBookmarks = true;
  }

  private void captureAllBookmarks() {
    // The file chooser and the capture dialog run on their own thread, and the screenshots are
    // only scheduled from it.
    Thread t = new Thread("Capture All Bookmarks Thread") {
      public void run() {
        IceFileChooser fileChooser = new IceFileChooser();
        
        IceFileUtilities.setToSessionPath(fileChooser, null);
        
        // directories only
        fileChooser.setFileSelectionMode(1);
        fileChooser.setDialogTitle("Choose folder to save "+Render3D.SCENES_OR_BOOKMARKS_STRING+" screenshots");
        
        if (fileChooser.showOpenDialog(get3dComponent()) == 0) {
          File parentDir = fileChooser.getSelectedFile();
          if (parentDir != null && parentDir.exists()) {
            ScreenCaptureDialog captureDialog=new ScreenCaptureDialog(Render3D.getInstance(), true, true, true);
            if(captureDialog.okSelected()){
              int count=0;
              String solutionName=solution.getIceFileName();
              if(solutionName==null){
                solutionName="";
              }
              // For example, "plan.ice" becomes "plan", so the files are named like
              // "plan_00_Lobby.jpg". A missing file name gives names that start with "_".
              if (solutionName.endsWith(".ice")) {
                solutionName=solutionName.substring(0,solutionName.length()-4);
              }
              ArrayList<BookmarkScene> bookmarks = getCurrentAnimationBookmarks();
              Iterator<BookmarkScene> scenesIterator = bookmarks.iterator();
              while (scenesIterator.hasNext()) {
                BookmarkScene scene = scenesIterator.next();
                // The index counts every bookmark of the current animation from 00, so files stay
                // in bookmark order even when names repeat.
                File currentFile=new File(parentDir, solutionName+"_"+String.format("%02d", count)+"_"+FileUtilities.removeInvalidCharactersForFilename(scene.getName())+".jpg");
                scheduleScreenshotForCapture(scene, ScreenCaptureDialog.getScreenCaptureWidth(), ScreenCaptureDialog.getScreenCaptureHeight(), currentFile, null, false,ScreenCaptureDialog.getHideGridInScreenshot(),ScreenCaptureDialog.getHideFloorInScreenshot());
                count++;
              } // for every bookmark
            }

            // A redraw is requested whenever the folder exists, even if the capture dialog was
            // cancelled.
            setNeedToRender();
          }
        }
      }
    };
    t.start();
  }
  
  /**
   * The picked shape and the debug group are static, so they are shared by all views. The parent
   * check skips a group that is already detached.
   */
  private void deselectPickedShape() {
    originalPickedShape = null;

    if (debugPickedGroup != null && debugPickedGroup.getParent() != null) {
      debugPickedGroup.removeFromParentGroup();
    }
    FxFinishesViewer.refreshUI();
    FxFinishesEditor.refreshUI();
    FxFinishesAssigner.refreshUI();
  }
  
  
  private void deselectStuff() {
    
    // The active tweaker is always cleared. The rest of the deselection runs only in PICKING_BOTH
    // mode.
    clientTweakerManager.setActiveTweaker(null);
    if (pickMode == PickMode.PICKING_BOTH) {
      setActiveController(null);
      for (Selectable sel : solution.getSelectedEntities()) {
        if (sel != null && sel instanceof DesignEntity) {
          Utility3D.traverseHilight(((DesignEntity)sel).getIceBranch());
        }
      }
      deselectPickedShape();

      // The select command is queued on the event queue instead of running here, and it carries
      // the current Ctrl state.
      ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Select") {
        public void executeTask() {
          getCommandModule().executeSelectCommand(solution, 3, controlDown, false, false);
        }
      });
      
      if (AttributeExplorer.getInstance() != null) {
        AttributeExplorer.getInstance().close();
      }
    }
  }

  /**
   * Tell the animation manager to scheduled this type of movement.
   */
  public void scheduleMoveForward() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON, true);
  }

  public boolean scheduledToMoveForward() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON); }
  
  /**
   * Unschedule the scheduled move
   */
  public void unscheduleMoveForward() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON, false);
  }

  
  /**
   * Schedule a move reverse.
   */
  public void scheduleMoveReverse() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON, true);
  }

  
  public boolean scheduledToMoveReverse() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON); }

  /**
   * Unschedle the move reverse.
   */
  public void unscheduleMoveReverse() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON, false);
  }

  
  /**
   * Schedule the view to be moved to the left
   */
  public void scheduleMoveLeft() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON, true);
  }

  public boolean scheduledToMoveLeft() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON); }

  /**
   * Unschedules the view to be moved to the left.
   */
  public void unscheduleMoveLeft() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON, false);
  }

  
  /**
   * Schedule the view to be moved to the right.
   */
  public void scheduleMoveRight() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON, true);
  }

  public boolean scheduledToMoveRight() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON); }

  /**
   * Unschedule the movement to the right for the view.
   */
  public void unscheduleMoveRight() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON, false);
  }

  
  /**
   * Schedule a rotation to the right.
   */
  public void scheduleRotationRight() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON, true);
  }

  public boolean scheduledToRotateRight() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON); }

  /**
   * Unschedule a rotation to the right.
   */
  public void unscheduleRotationRight() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON, false);
  }

  /**
   * Schedule a rotation to the left.
   */
  public void scheduleRotationLeft() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON, true);
  }

  public boolean scheduledToRotateLeft() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON); }
  
  /**
   * Unschedule the rotation to the left.
   */
  public void unscheduleRotationLeft() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON, false);
  }

  /**
   * Schedule a tilt up.
   */
  public void scheduleTiltUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_UP_ON, true);
  }

  public boolean scheduledToTiltUp() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_UP_ON); }
  
  /**
   * Unschedule the tilt up.
   */
  public void unscheduleTiltUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_UP_ON, false);
  }

  /**
   * Schedule the camera to lift up.
   */
  public void scheduleLiftUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_UP_ON, true);
  }

  public boolean scheduledToMoveUp() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_UP_ON); }

  /**
   * Stop the camera for lifting up.
   */
  public void unscheduleLiftUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_UP_ON, false);
  }
  

  /**
   * Schedule a tilt down.
   */
  public void scheduleTiltDown() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON, true);
  }

  public boolean scheduledToTiltDown() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON); }
  
}
