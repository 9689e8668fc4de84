/*
 * Models an electrical cable that lives inside a raceway or beltway run and keeps that run's
 * electrical indicators and graph links up to date. Solving refreshes the "Generic_Cable_Type",
 * "Generic_Cable_Width" and "Generic_circuit_type" attributes from the parent run, its receptacles
 * and a set of enforced flags. With the legacy solver and jumper-to-jumper connections disallowed,
 * solving also walks paths to neighbouring power modules and re-solves the cables on those paths,
 * after widening, suppressing or forcing them to harness. The cable adds two end nodes (ECP6,
 * ECP7) and edges to the electrical graph, linking horizontally to adjacent cables of the same
 * kind and vertically between raceway and beltway. The enforced flags survive cloning and XML,
 * except the enforced width, which is reset on load. Named points must be registered in the
 * constructor before calculateNamedPoints and the graph nodes can use them.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.Wire3D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphConnectorEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphContributor;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphInternalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphNode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphVerticalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalNode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalWeightedGraph;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util.ElectricalGraphUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicElectricalRun;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicRaceway;
import net.dalmedex.icecore.basemodule.constants.BaseAttributeNameConstants;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;

import org.xith3d.scenegraph.Group;

/**
 * The enforced fields below are written by other cables during jumper validation and cleared
 * together by resetEnforcedVariables; calculateCableType and hasWireableReceptacles read them to
 * choose the cable type.
 */
public class BasicElectricalCable extends TransformableTriggerUser implements BaseAttributeNameConstants , ElectricalGraphContributor{
 
 /** Indicates if we have to transform and verify this as a harness */
 protected boolean hasToBeHarness;
 /**
  * When true, and the cable does not already qualify as a harness, calculateCableType yields
  * "PassThru_Suppressed"; jumper validation sets it on every path cable after the first.
  */
 protected boolean isSuppressedJumper;
 /**
  * Enforced width; any value above 0 replaces the run length in getSegmentWidthIndicator, and 0
  * means no width is enforced.
  */
 protected int  cableWidth = 0;
 /**
  * Set on the one cable chosen to become a harness when a jumper path is longer than the longest
  * jumper; it makes isHasToBeHarnessOrHarnessForJumper true.
  */
 protected boolean hasToBeHarnessForJTJConnection;
 /**
  * Global switch; when true, draw2D also paints each cable's hash-code label.
  */
 public static boolean IS_CABLE_DEBUG = false;
 /**
  * Third harness-forcing flag; resetEnforcedVariables leaves it alone, and neither the clone
  * methods nor the XML methods carry it.
  */
 protected boolean hasToBeHarnessForIntersection = false;
 private Shape shapeForElevation = null;
 /**
  * Makes hasInfeed report true even when no receptacle carries a power-source intent.
  */
 private boolean usedByCeilingInfeed = false;
 
 /**
  * Forces needToTransformCable to true, which swaps which named end point counts as male and which
  * as female.
  */
 protected boolean transformCable = false;
 
 /**
  * Gates the System.err tracing of jumper-to-jumper validation.
  */
 protected boolean debugJTJConnection = false;
 
 /**
  * draw3D never creates this; it only removes an existing wire once the entity is dirty.
  */
 protected Wire3D wire3D ;
 
 public BasicElectricalCable(String optionId, TypeObject typeObject, OptionObject optionObject){
  super( optionId, typeObject,optionObject);
  // Named points must exist before any solve calls calculateNamedPoints, so they are registered
  // right after the superclass is built.
  setupNamedPoints();
 }
 
 public TransformableEntity buildClone(BasicElectricalCable ec){
  super. buildClone(ec);
  // Copies the harness, suppression and transform flags; unlike buildFrameClone, cableWidth keeps
  // its default 0 on the copy.
  ec.setHasToBeHarness(isHasToBeHarness());
  ec.setHasToBeHarnessForJTJConnection(isHasToBeHarnessForJTJConnection());
  ec.setSuppressedJumper(isSuppressedJumper());
  ec.setTransformCable(isTransformCable());
  return ec;
 }
 
 public TransformableEntity buildClone2(BasicElectricalCable ec){
  // Adds nothing beyond the superclass copy, so none of this class's flags carry over.
  super. buildClone2(ec);
  return ec;
 }
 
 @Override
 public EntityObject frameClone(EntityObject parent) {
  // A fresh cable with the same id, type and option; buildFrameClone then copies the frame data
  // and the enforced flags.
  BasicElectricalCable ec = new BasicElectricalCable( this. getId(), this. currentType, this. currentOption);
  return buildFrameClone(ec, parent);
 }
 
 @Override
 public Object clone(){
  BasicElectricalCable ec = new BasicElectricalCable( this. getId(), this. currentType, this. currentOption);
  return buildClone(ec);
 }
 
 public EntityObject buildFrameClone(BasicElectricalCable ec, EntityObject parent) {
  super.buildFrameClone(ec, parent);
  ec.setHasToBeHarness(isHasToBeHarness());
  ec.setHasToBeHarnessForJTJConnection(isHasToBeHarnessForJTJConnection());
  ec.setSuppressedJumper
  (isSuppressedJumper());
  // getCableWidth returns a float, so it is cast back to the int field type; the value is whole
  // already.
  ec.setCableWidth((int )getCableWidth());
  ec.setTransformCable(isTransformCable());
  return ec;
 }
 
 @Override
 public void solve(){
  // The result is not used; the call runs before super.solve so any side effects of isModified
  // happen before solving.
  isModified();
  super.solve();
  // In this class isJumperToJumperConnectionAllowed is always true, so the validation runs only if
  // that method returns false.
  if (!useV2ElectricalCableSolver() && !isJumperToJumperConnectionAllowed()){
   validateConnectingJumpers();
  }
 }
 
 /* 
  * The purpose of this method is to find all the power modules that can be connected to each other for the current segment.  
  * From each module it will determine the number of jumps and the distance between the modules 
  */
 protected void validateConnectingJumpers() {
  // Only a cable that resolves to "Harness" and whose "Generic_Has_Electrical" is exactly "Yes"
  // starts validation, and only when it has a segment.
  if ("Harness".equals(calculateCableType()) && hasElectrical()){
   Segment segment = getSegment();
   if (segment != null){
    validateConnectingJumpers(segment, isOnBaseLine());
   }
  }
 }
 
 /**
  * Each path from this cable's own segment to a neighbouring power module is classed by its number
  * of jumps: more than one jump is shortened or converted, and exactly one jump undoes earlier
  * enforcement.
  */
 protected void validateConnectingJumpers(Segment segment, boolean runningOnRaceway) {
  if (debugJTJConnection){
   System.err.println("Power Module: " + getOptionId());
  }
  try {
   for (Collection<Segment> path : BasicElectricalUtility.findPathsToNextPowerModule(getSegment(), isOnBaseLine()))
   {
    // Calculate number of jumps
    int jumps = path.size() - 2;
    // Calculate the distance between the power modules
    float length = BasicElectricalUtility.calculateDistanceBetweePowerModules(path);
    if (jumps > 1){
     // From here on, requiredSegments are the segments strictly between the two modules, and their
     // cables are the ones that get changed.
     Collection<Segment> requiredSegments = BasicElectricalUtility.getActualPathBetweenPowerModules(path);
     // The path fits in one jumper: unless isValidJumperRun already accepts it, the first cable is
     // widened to the whole length and the others are suppressed.
     if (length <= getLongestJumperSize()){
      if (!isValidJumperRun(requiredSegments, runningOnRaceway))
      {
       // count works as a first-cable marker; it drops to 0 only after a cable was actually found,
       // so missing cables don't use up the widening.
       int count = 1;
       for (Segment verifySegment : requiredSegments){
        BasicElectricalCable cableForJumper = BasicElectricalUtility.getElectricalCable(verifySegment, runningOnRaceway);
        if (cableForJumper != null){
         if (count == 1){
          /* Change only the cable width on first one */
          cableForJumper.setCableWidth( (int ) (length + 0.5));
          count = 0;
         }
         else{
          /* Suppress the rest of the jumpers */
          cableForJumper.setSuppressedJumper(true);
         }
         cableForJumper.setModified(true);
         // Each changed cable is re-solved at once, which refreshes its type and width attributes
         // and can run its own validation in turn.
         cableForJumper.solve();
        }
        else{
         System.out.println("Unable to find cable for segment: " + verifySegment.getOptionId());
        }
        if (debugJTJConnection){
         System.err.println("\tResulting cable: " + cableForJumper.getOptionId());
        }
       }
      }
      // A path that fits has been handled, so the harness-conversion step below is skipped.
      continue;
     }
     // Too long for any jumper: one cable on the path is marked to become a harness and re-solved.
     if (length > getLongestJumperSize()){
      // Need to convert one of those jumpers to a harness
      BasicElectricalCable cableToConvert = getCableForHarnessTransformation(requiredSegments, getLongestJumperSize(), runningOnRaceway);
      if (cableToConvert != null){
       cableToConvert.setHasToBeHarnessForJTJConnection(true);
       cableToConvert.setModified(true);
       cableToConvert.solve();
      }
     }
     continue;
    }
    // A single jump needs no enforcement, so every cable on the path gets its suppression, width
    // and harness flags cleared and is re-solved.
    if (jumps == 1){
     if (debugJTJConnection){
      System.err.println("Number of jumps 1:");
     }
     Collection<Segment> segments = BasicElectricalUtility.getActualPathBetweenPowerModules(path);
     for (Iterator<Segment> f = segments.iterator(); f.hasNext();){
      Segment verifySegment = f.next();
      BasicElectricalCable cableForJumper = BasicElectricalUtility.getElectricalCable(verifySegment, runningOnRaceway);
      if (cableForJumper != null){
       cableForJumper.resetEnforcedVariables();
       cableForJumper.setModified(true);
       cableForJumper.solve();      
      }
     }
    }
   }
  }
  catch (Exception ex) {
   System.out.println("Automatically Generated Exception Log(BasicElectricalCable.java,258)[" + ex.getClass() + "]: " + ex.getMessage());
   ex.printStackTrace();
  }
 }

/**
 * Adds segment lengths in path order; at the first segment where the running total passes
 * jumperSize it picks that segment's cable, or else the previous one's. E.g. lengths 30, 24, 36
 * with jumperSize 48: totals 30, then 54 > 48, so the second segment's cable is returned. If
 * neither candidate qualifies, a warning is printed and the next segment is tried. The result is
 * null when the total never passes jumperSize.
 */
protected BasicElectricalCable getCableForHarnessTransformation(Collection<Segment> requiredSegments,float jumperSize, boolean runningOnRaceway)  {
 float currentWidth = 0;
 Segment prevSegment = null;
 for (Segment segment : requiredSegments){
  currentWidth += segment.getLength();
  if (currentWidth > jumperSize){
   /* See if the current cable can be transformed into a harness */
   BasicElectricalCable cable = BasicElectricalUtility.getElectricalCable(segment, runningOnRaceway);
   if (cable != null && cable.canBeHarness()){
    return cable;
   }
   else{
    /* ok if the cable can't be a harness, try the previous cable */
    cable = prevSegment == null ? null : BasicElectricalUtility.getElectricalCable(prevSegment, runningOnRaceway);
    if (cable != null && cable.canBeHarness()){
     return cable;
    }
    else{
     System.err.println("Warning goes here: Can't change cable to be harness (size constraint)!!!!!!");
    }
   }
  }
  prevSegment = segment;
 }
 return null;
}

/**
 * In this class every cable qualifies, so getCableForHarnessTransformation takes the first
 * candidate it finds.
 */
public boolean canBeHarness(){
 return true;
} 
 
 
 @Override
 public void modifyCurrentOption(){
  // Indicator attributes are refreshed first so the option change sees the current type, width and
  // circuit values.
  validateIndicators();
  super.modifyCurrentOption();
 }
 
 public BasicElectricalyRunable getElectricalRun(){
  // The direct parent is the run; any other kind of parent gives null, and every run-based query
  // below then falls back to empty or false.
  EntityObject run = getParentEntity();
  if (run instanceof BasicElectricalyRunable){
   return (BasicElectricalyRunable)run;
  }
  return null;
 }
 
 /**
  * Order of precedence: "Harness" when wireable parts exist and the cable is needed, then
  * "PassThru_Suppressed", then the user's pass-through preference attribute, and finally
  * "PassThru".
  */
 public String calculateCableType() {
  if (hasWireableReceptacles() && isNeeded()){
   return "Harness";
  }
  if (isSuppressedJumper())
  {
   return "PassThru_Suppressed";
  }
  // Ok if we have to pass thru the cable we could have a final user preference
  String cablePreference = getPassthruCablePreference();
  if (cablePreference != null){
   return cablePreference;
  }
  return "PassThru";
 }
 
 private String getPassthruCablePreference() {
  return getAttributeValueAsString("Generic_Passthrucable_preference");
 }
 
 /**
  * True when any receptacle on the run is wireable; failing that, true when any descendant
  * vertical jumper is wireable or any harness-forcing flag is set. With no run only the jumper and
  * flag tests apply.
  */
 public boolean hasWireableReceptacles(){
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null){
   for(BasicElectricalReceptacle rep : run.getReceptacles()){
    if (rep.isWireablePart()){
     return true;
    }
   }
  }
  if (getAllWireableJumpers().size() == 0 && !isHasToBeHarnessOrHarnessForJumper()){
   return false;
  }
  return true;
 }
 
 protected void validateIndicators(){
  // All three attributes are created or overwritten on each call, so isHarness and
  // getCalculatedCableWidth read the values from the most recent call.
  createNewAttribute("Generic_Cable_Type", calculateCableType());
  createNewAttribute("Generic_Cable_Width", getSegmentWidthIndicator());
  createNewAttribute("Generic_circuit_type", getCircuitType());
 }
 
 public boolean isHarness(){
  // Reads the stored attribute rather than calling calculateCableType, so the answer is only as
  // fresh as the last validateIndicators.
  Attribute att = getAttributeObject("Generic_Cable_Type");
  if (att != null && "Harness".equals(att.getValueAsString())){
   return true;
  }
  return false;
 }
 
 public boolean isHarnessOrPassThruWithPow(){
  Attribute att = getAttributeObject("Generic_Cable_Type");
  // "PassThruWithPB" is never produced by calculateCableType itself in this class; it can only
  // come through the pass-through preference attribute.
  if (att != null && ("Harness".equals(att.getValueAsString()) || "PassThruWithPB".equals(att.getValueAsString()))){
   return true;
  }
  return false;
 }
 
 public String getSegmentWidthIndicator(){
  // An enforced width is reported as is; otherwise the run length is rounded to 0 decimals and its
  // text is cut at the first period, e.g. 96.0 gives "96".
  if (cableWidth > 0)
  {
    if (debugJTJConnection){
     System.err.println("Cable: " + getOptionId() + " returning enforced width: " + cableWidth);
    }
    return cableWidth + "";
  }
  
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null){
   String indicator = String.valueOf(MathUtilities.round(run.getLength(), 0));
   if (debugJTJConnection){
    System.err.println("Cable: " + getOptionId() + " returning regular width: " + indicator.substring(0, indicator.indexOf(".")));
   }
   
   return indicator.substring(0, indicator.indexOf("."));
  }
  // Without an enforced width or a run, the width attribute is created with a null value.
  return null;
 }
 
 public String getCircuitType(){
  // Only a BasicILine ancestor with a circuit configuration supplies a value; any other case gives
  // null.
  ILinePaintable iLineParent = getParent(ILinePaintable. class);
  if (iLineParent instanceof BasicILine){
   BasicILine line = (BasicILine )iLineParent;
   BasicElectricalCircuitConfiguration circuitConfig = line.getCircuitConfiguration();
   if (circuitConfig != null){
    return circuitConfig.getAttributeValueAsString( "Generic_Visible_Circuit_type");
   }
  }
  return null;
 }
 
 /**
  * Does nothing when the cable has no "Generic_Has_Electrical" attribute; hasToBeHarness forces
  * "Yes" whatever is passed in.
  */
 public void setNeeded(boolean needed){
  Attribute att = getAttributeObject("Generic_Has_Electrical");
  if (att != null){
   String value = (needed ? "Yes" : "No");
   if (hasToBeHarness)
   {
    value = "Yes";
   }   
   att.setCurrentValueAsString(value);
   if ("No".equals(value)){
    // Turning power off also switches off the child vertical jumpers that carry the same
    // attribute.
    setChildVerticalJumperNotNeeded();
   }
   setModified(true);
   // Re-solving at once refreshes the cable type, since calculateCableType depends on isNeeded.
   solve();
  }
 }
 
 public boolean isNeeded(){
  Attribute att = getAttributeObject("Generic_Has_Electrical");
  // Compares without regard to case, unlike hasElectrical, which needs exactly "Yes".
  if (att != null && "Yes".equalsIgnoreCase(att.getValueAsString())){
   return true;
  }
  return false;
 }
 
 private void setChildVerticalJumperNotNeeded() {
  for (BasicElectricalVerticalJumper jumper : getChildrenByClass(BasicElectricalVerticalJumper.class, false, true)){
   // Only jumpers that carry the attribute are changed; applyChangesForAttribute goes through the
   // jumper's own attribute handling.
   if (jumper.getAttributeObject("Generic_Has_Electrical") != null){
    jumper.applyChangesForAttribute("Generic_Has_Electrical", "No");
   }
  }
 }
 
 /** * {@inheritDoc} */
 @Override
 protected void calculateDimensions(){
  super.calculateDimensions();
  
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null)
  {
   // The cable takes the run's width and depth but only half its height.
   setXDimension(run.getXDimension());
   setYDimension(run.getYDimension() / 2.0F);
   setZDimension(run.getZDimension());
  }
 }

 @Override
 protected void calculateGeometricCenter() {
  // After calculateDimensions this puts the centre at the run's half height and at half the depth
  // along z.
  setGeometricCenterPointLocal(new Point3f(0,getYDimension(),getZDimension()/2));
 }

 @Override
 public String getDefaultLayerName() {
  return "Allsteel Electrical";
 }

 @Override
 public void addToCutSolution(Vector cutLines, Vector cutPoints,Solution solution, boolean keep) {
  // The cable is only deselected here and adds no lines or points to the cut solution.
  setSelected(false);
 }

 
 @Override
 public boolean isUserDeletable(){
  return false;
 }
 
 @Override
 public int getOrderInLayer() {
  return 1;
 }

 @Override
 public void draw3DForProxyEntity(Group entityGroup, int renderExtraDetail) {}

 @Override
 public void draw3D(Group entityGroup, int renderExtraDetail){
  // No 3D geometry is built; when the given detail level is dirty, the flag is cleared and any
  // existing wire is removed.
  if (isDirty(renderExtraDetail)){
   setNotDirty(renderExtraDetail);
   if (wire3D != null){
    destroy3D();
   }
  }
 }

 @Override
 public void destroy3D(){
  if (wire3D != null){
   wire3D.removeFromParentGroup();
   wire3D = null;
  }
 }
 
 public boolean hasElectrical(){
  String value = getAttributeValueAsString("Generic_Has_Electrical");
  // A missing attribute counts as no electrical; only the exact text "Yes" counts as having it.
  if (value == null){
   return false;
  }
  return value.equals( "Yes");
 }
 
 @Override
 protected void calculateNamedPoints(){
  // The superclass places P6 first; P7 is then put at the far end along z, at the cable's depth.
  super.calculateNamedPoints();
  getNamedPointLocal("P7").set(0.0F, 0.0F, getZDimension());
  /*
   * The snap set may not be set yet when solving, e.g. on load from xml.
   */
  GeneralSnapSet snapSet = getGeneralSnapSet();
  Point3f newP = new Point3f();
  // ECC is the snap-set origin converted into this cable's space; it is skipped when there is no
  // snap set yet and left unchanged if the conversion fails.
  if (snapSet != null) {
   try {
    getNamedPointLocal("ECC").set(MathUtilities.convertSpaces(newP, snapSet, this));
   } catch (Exception ex) {
    System.out.println("Automatically Generated Exception Log(BasicElectricalCable.java,666)[" + ex.getClass() + "]: "+ ex.getMessage());
    System.err.println("got exception when BasicElectricalCable call getNamedPointLocal(ECC)" + ex);
   }
  }
  
  Point3f P6 = getNamedPointLocal("P6");
  Point3f P7 = getNamedPointLocal("P7");
  // ECP6 and ECP7 are copies of the end points, and calculateGraphNodes uses them as the anchors
  // for the left and right graph nodes.
  getNamedPointLocal("ECP6").set(P6.x, P6.y, P6.z);
  getNamedPointLocal("ECP7").set(P7.x, P7.y, P7.z);
  // Each end gets an Inner and an Outer point 1 unit apart on z; ECP7_Inner is 1 below ECP7, and
  // the ECP6 pair uses the opposite signs.
  getNamedPointLocal("ECP7_Inner").set(P7.x, P7.y, P7.z - 1);
  getNamedPointLocal("ECP7_Outer").set(P7.x, P7.y, P7.z + 1);
  getNamedPointLocal("ECP6_Inner").set(P6.x, P6.y, P6.z + 1);
  getNamedPointLocal("ECP6_Outer").set(P6.x, P6.y, P6.z - 1);
 }

 /**
  * Registers the named points used for the ends of the cable.
  */
 public void setupNamedPoints() {
  
  // Every point name that calculateNamedPoints and calculateGraphNodes reads is registered here.
  addNamedPoint("P6", new Point3f());
  addNamedPoint("P7", new Point3f());
  addNamedPoint("ECC", new Point3f(0, 0, 0));
  addNamedPoint("ECP6", new Point3f());
  addNamedPoint("ECP7", new Point3f());
  addNamedPoint("ECP7_Inner", new Point3f());
  addNamedPoint("ECP7_Outer", new Point3f());
  addNamedPoint("ECP6_Inner", new Point3f());
  addNamedPoint("ECP6_Outer", new Point3f());
  addNamedPoint("JumperPosition", new Point3f());
 }
 
 protected String getPowerModuleType() {
  return "";
 }
 
 /**
  * Collects every BasicElectricalCableConnector in this entity's breadth-first enumeration into a
  * new Vector, which is empty if there are none.
  */
 public Collection<BasicElectricalCableConnector> getAllConnectors() {
  Collection<BasicElectricalCableConnector> allConnectors = new Vector<BasicElectricalCableConnector>();
  for (Iterator f = new EnumerationIterator(breadthFirstEnumeration()); f.hasNext();) {
   Object part = f.next();
   if (part instanceof BasicElectricalCableConnector) {
    allConnectors.add((BasicElectricalCableConnector)part);
   }
  }
  return allConnectors;
 }
 
 /**
  * Same breadth-first walk as getAllConnectors, collecting vertical jumpers at any depth.
  */
 public Collection<BasicElectricalVerticalJumper> getAllJumpers(){
  
  Collection<BasicElectricalVerticalJumper> allJumpers = new Vector<BasicElectricalVerticalJumper>();
  for (Iterator f = new EnumerationIterator(breadthFirstEnumeration()); f.hasNext();)
  {
   Object part = f.next();
   if (part instanceof BasicElectricalVerticalJumper)
   {
    allJumpers.add((BasicElectricalVerticalJumper)part);
   }
  }
  return allJumpers;
 }
 
 
 public Collection<BasicElectricalVerticalJumper> getAllWireableJumpers(){
  
  Collection<BasicElectricalVerticalJumper> allJumpers = new Vector<BasicElectricalVerticalJumper>();
  // The filtered result feeds hasWireableReceptacles, where an empty list together with no forcing
  // flag means the cable is not a harness.
  for (BasicElectricalVerticalJumper jumper : getAllJumpers())
  {
   if (jumper.isWireablePart())
   {
    allJumpers.add(jumper);
   }
  }
  return allJumpers;
 }

 public boolean isHasToBeHarnessOrHarnessForJumper() {
  // True if any of the three harness-forcing flags is set.
  return hasToBeHarness || hasToBeHarnessForJTJConnection || hasToBeHarnessForIntersection;
 }

 public void setHasToBeHarness(boolean flag) {
   hasToBeHarness = flag;
 }

 public boolean isHasToBeHarness() {
  return hasToBeHarness;
 }
 
 public Segment getSegment(){
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null){
   return run.getSegment();
  }
  return null;
 }
 
 public boolean isRuningIntoPost() {
  Segment segment = getSegment();
  if (segment != null){
   // True when the segment has an intersection at either of its two ends.
   boolean leftHasPost = segment.getIntersectionForSegment(true) != null;
   boolean rightHasPost = segment.getIntersectionForSegment(false) != null;
   return leftHasPost || rightHasPost;
  }
  return false;
 }

 public boolean isSuppressedJumper() {
  return isSuppressedJumper;
 }

 public void setSuppressedJumper(boolean isSuppressedJumper) {
  this.isSuppressedJumper = isSuppressedJumper;
 }
 
 public boolean isJumperToJumperConnectionAllowed() {
  // Always true in this class, so solve skips jumper validation and isValidJumperRun accepts every
  // path.
  return true;
 }


 public float getLongestJumperSize() {
  // 0 in this class, so any positive path length counts as longer than the longest jumper.
  return 0;
 }
 
 public boolean isOnBaseLine() {
  // Raceway and beltway runs are told apart only by the run's class; a run of any other class is
  // neither.
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null && run instanceof BasicRaceway){
   return true;
  }
  return false;
 }
 
 public boolean isOnBeltLine() {
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null && run instanceof BasicElectricalBeltway){
   return true;
  }
  return false;
 }
 
 /**
  * Clears every enforced value that jumper validation sets, and hasToBeHarness too, but leaves
  * hasToBeHarnessForIntersection alone.
  */
 public void resetEnforcedVariables(){
  if (debugJTJConnection){
   System.err.println("Resetting Enforced Variables for: " + getOptionId());
  }
  setSuppressedJumper(false);
  setCableWidth(0);
  setHasToBeHarnessForJTJConnection(false);
  setHasToBeHarness(false);
 }

 public void setCableWidth(int cableWidth) {
  this.cableWidth = cableWidth;
 }

 public float getCableWidth() {
  return cableWidth;
 }
 
 /**
  * When jumper-to-jumper connections are disallowed, the run is valid if any cable on the path has
  * a calculated width at least the total path length. E.g. path length 60 with widths 48 and 72 is
  * valid, because 72 >= 60. When they are allowed, every run is valid.
  */
 protected boolean isValidJumperRun(Collection<Segment> segments, boolean runningOnRaceWay) {
  if (!isJumperToJumperConnectionAllowed()){
   float length = BasicElectricalUtility.calculatePathLength(segments);
   
   for (Segment segment : segments){
    BasicElectricalCable cable = BasicElectricalUtility.getElectricalCable(segment, runningOnRaceWay);
    if (cable != null && debugJTJConnection){
     System.err.println("\tCable: " + cable.getOptionId() + " Calc width: " + cable.getCalculatedCableWidth() + " Forced width: " + cable.getCableWidth() + " Forced suppression: " + isSuppressedJumper);
    }
    if (cable != null && cable.getCalculatedCableWidth() >= length){
     if (debugJTJConnection){
      System.err.println("Is Valid Run: true");
     }
     return true;
    }
   }
   if (debugJTJConnection){
    System.err.println("Is Valid Run: false");
   }
   return false;
  }
  if (debugJTJConnection){
   System.err.println("Is Valid Run: !!!!!!!true");
  }
  
  return true;
 }
 
 public float getCalculatedCableWidth() {
  // Parses the width attribute written by validateIndicators; a cable without that attribute
  // reports 0.
  Attribute att = getAttributeObject("Generic_Cable_Width");
  if (att != null){
   return Float.parseFloat(att.getValueAsString());
  }
  return 0;
 }

 public boolean isHasToBeHarnessForJTJConnection() {
  return hasToBeHarnessForJTJConnection;
 }

 public void setHasToBeHarnessForJTJConnection(boolean hasToBeHarnessForVerticalJumpers) {
  this.hasToBeHarnessForJTJConnection = hasToBeHarnessForVerticalJumpers;
 }
 
 /**
  * Callers below use side 0 and side 1 as the two sides of the run; without a run an empty Vector
  * is returned.
  */
 public Collection<BasicElectricalReceptacle> getRealReceptacles(int side){
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null){
   return run.getRealReceptacles(side);
  }
  return new Vector<BasicElectricalReceptacle>();
 }
 
 public Collection<BasicElectricalReceptacle> getAllReceptacles() {
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null){
   return run.getReceptacles();
  }
  return new Vector<BasicElectricalReceptacle>();
 }
 
 protected boolean hasPowerBlock() {
  // A cable has a power block when it resolves to a harness or any harness-forcing flag is set.
  if ("Harness".equals(calculateCableType()) || isHasToBeHarnessOrHarnessForJumper()){
   return true;
  }
  return false;
 }
 
 @Override
 protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter)
   throws IOException {
  super.writeXMLFields(xmlWriter, fileWriter);
  // Booleans are written as "true" or "false"; the width is written from the float getter, e.g.
  // "48.0".
  xmlWriter.writeTextElement("isHasToBeHarness", isHasToBeHarness()+"");
  xmlWriter.writeTextElement("isHasToBeHarnessForJTJConnection", isHasToBeHarnessForJTJConnection()+"");
  xmlWriter.writeTextElement("isSuppressedJumper", isSuppressedJumper()+"");
  xmlWriter.writeTextElement("cableWidth", getCableWidth()+"");  
  xmlWriter.writeTextElement( "transformCable" , isTransformCable() + "" );
 }
 
  @Override
 protected void setFieldInfoFromXML(Node currentNode, DefaultMutableTreeNode currentTreeNode, PersistentFileManager.FileReader reader) {
  super.setFieldInfoFromXML(currentNode, currentTreeNode, reader);
  // Missing elements fall back to false; the enforced width is not read back but reset to 0, so it
  // has to be enforced again by the next validation.
  setHasToBeHarness(getBooleanValueFromXML("isHasToBeHarness", currentNode, false));
  setHasToBeHarnessForJTJConnection(getBooleanValueFromXML("isHasToBeHarnessForJTJConnection", currentNode, false));
  setSuppressedJumper(getBooleanValueFromXML("isSuppressedJumper", currentNode, false));
  setCableWidth(0);
  String transformCableValue = getStringValueFromXML( "transformCable" , currentNode, "No");
  // Accepts both "Yes" and "true", so the "true" text written by writeXMLFields reads back as set.
  if (transformCableValue.equals( "Yes") || transformCableValue.equals( "true")){
   setTransformCable( true);
  }
  else{
   setTransformCable( false );
  }
 }

 @Override
 public Collection<ElectricalGraphConnectorEdge> getEdges( BasicElectricalCableSolver solver) {
  Collection<ElectricalGraphConnectorEdge> returnList = new Vector<ElectricalGraphConnectorEdge>();
  
   if (isOnDoor()){
    return returnList;
   }
   
  Segment currentSegment = getSegment();
  if (currentSegment != null){
   for (Segment foundSegment : currentSegment.getConnectingSegments(true)){
    // Edges to a segment outside this segment's sub-line are flagged as intersection connectors.
    boolean sameSublineAsSegment = false;
    SubILineInterface parent = currentSegment.getMyParentSubILine();
    if (parent != null){
     if (parent.getSegments().contains(foundSegment)){
      sameSublineAsSegment = true;
     }
    }
    if (isOnBaseLine())
    {
     buildRaceWayToRacewayEdges(returnList, foundSegment, sameSublineAsSegment);
    }
    if (isOnBeltLine()){
     BeltwayInterface belt = foundSegment.getBeltway();
     // Horizontal beltway links are made only when the neighbouring beltway allows them.
     if (belt != null && belt.canConnectHorizontally()){
      BasicElectricalCable foundElectricCable = belt.getElectricCable();
      if (foundElectricCable != null){
       ElectricalGraphConnectorEdge edge = ElectricalGraphUtilities.createConnectorEdge(getSolution(), getLeftSideNode(), getRightSideNode(), foundElectricCable.getLeftSideNode(), foundElectricCable.getRightSideNode());
       if (edge != null)
       {
        edge.setIntersectionConnector(!sameSublineAsSegment);
        returnList.add(edge);
       }
      }
     }
    }
    if (isOnBaseLine()){
     BeltwayInterface belt = foundSegment.getBeltway();
     if (belt != null){
      BasicElectricalCable beltWayCable = belt.getElectricCable();
      if (beltWayCable != null){
       createVerticalExtEdges(beltWayCable, returnList, solver);
      }
     }
    }
   }
   if (isOnBaseLine()){
    createBeltlineVerticalEdgeConnections(returnList, currentSegment, solver);
   }
   if (isOnBeltLine()){
    createRacewayVerticalEdgeConnections(returnList, currentSegment, solver);
   }
  }
  
  return returnList;
 }
 
 /**
  * Links a beltway cable down to the raceway cable on the same segment, unless the segment's
  * "Vertical_Jumper_Allowed" attribute is "No" in any case; only the first edge returned is kept.
  */
 protected void createRacewayVerticalEdgeConnections(Collection<ElectricalGraphConnectorEdge> returnList, Segment currentSegment, BasicElectricalCableSolver solver) {
  RacewayInterface raceWay = currentSegment.getRaceWay();
  if (raceWay != null){
   BasicElectricalCable raceWayCable = raceWay.getElectricCable();
   if (raceWayCable != null){
    
    Attribute att = getSegment().getAttributeObject("Vertical_Jumper_Allowed");
    if (att == null || !"No".equalsIgnoreCase(att.getValueAsString())){
     
     Collection<ElectricalGraphVerticalEdge> edges = createVerticalEdges(false, raceWayCable, solver);
     if (edges.size() > 0){
      ElectricalGraphVerticalEdge edge = edges.iterator().next();
      if (edge != null){
       returnList.add(edge);
      }
     }
    }
   }
  }
 }
 
 /**
  * Creates one vertical extension edge between both end-node pairs and keeps it only if it is
  * non-null.
  */
 protected void createVerticalExtEdges( BasicElectricalCable raceWayCable, Collection<ElectricalGraphConnectorEdge> returnList, BasicElectricalCableSolver solver) {
  ElectricalGraphVerticalEdge edge = ElectricalGraphUtilities.createConnectorVerticalExtEdge(getSolution(), getLeftSideNode(), getRightSideNode(), raceWayCable.getLeftSideNode(), raceWayCable.getRightSideNode());
  if (edge != null)
  {
   returnList.add(edge);
  }
 }


 /**
  * The edges are built only from the end nodes of this cable and the target cable.
  */
 protected Collection<ElectricalGraphVerticalEdge> createVerticalEdges(boolean isBeltLine, BasicElectricalCable targetCable, BasicElectricalCableSolver solver){
  Collection<ElectricalGraphVerticalEdge> edges = ElectricalGraphUtilities.createConnectorVerticalEdge(getSolution(), getLeftSideNode(), getRightSideNode(), targetCable.getLeftSideNode(), targetCable.getRightSideNode());
   return edges;
 }
 
 protected void buildRaceWayToRacewayEdges(Collection<ElectricalGraphConnectorEdge> returnList, Segment segment, boolean sameSublineAsSegment) {
  /* look for a raceway */
  RacewayInterface raceWay = segment.getRaceWay();
  if (raceWay != null){
   BasicElectricalCable foundElectricCable = raceWay.getElectricCable();
   // No edge is made when this cable sits under an intersection that builds its own graph edges,
   // or when the neighbouring cable declines raceway-to-raceway edges.
   if (foundElectricCable != null && isChildOfGraphContributingIntersection() == null && foundElectricCable.shouldBuildRacewayToRacewayEdges()){
     ElectricalGraphConnectorEdge edge = ElectricalGraphUtilities.createConnectorEdge(getSolution(), getLeftSideNode(), getRightSideNode(), foundElectricCable.getLeftSideNode(), foundElectricCable.getRightSideNode());
     if (edge != null)
     {
      edge.setIntersectionConnector(!sameSublineAsSegment);
      returnList.add(edge);
     }
   }
  }
 }
 
 public boolean shouldBuildRacewayToRacewayEdges(){
  return true;
 }
 
 /**
  * Unlike the beltway-to-raceway direction, every non-null vertical edge returned is kept here.
  */
 protected void createBeltlineVerticalEdgeConnections(Collection<ElectricalGraphConnectorEdge> returnList, Segment segment, BasicElectricalCableSolver solver) {
  BeltwayInterface belt = segment.getBeltway();
  if (belt != null) {
   BasicElectricalCable beltCable = belt.getElectricCable();
   if (beltCable != null) {
    Collection<ElectricalGraphVerticalEdge> edges = createVerticalEdges(true, beltCable,
                                                                        solver);
    for (ElectricalGraphVerticalEdge edge : edges) {
     if (edge != null) {
      returnList.add(edge);
     }
    }
   }
  }
 }
 
 /**
  * Graph end nodes are built lazily by calculateGraphNodes and then reused by every getter; they
  * stay null while the cable has no solution.
  */
 ElectricalGraphNode left = null;
 ElectricalGraphNode right = null;
 
 @Override
 public Collection<ElectricalGraphInternalEdge> getOwnEdges() {
  Collection<ElectricalGraphInternalEdge> returnList = new Vector<ElectricalGraphInternalEdge>();
  
  if (isOnDoor()){
   return returnList;
  }
  ElectricalNode p6 = getLeftSideNode();
  ElectricalNode p7 = getRightSideNode();
  if (p6 != null && p7 != null){
   /* Make an edge in each direction */
   ElectricalGraphInternalEdge edge = new ElectricalGraphInternalEdge(p6, p7);
   ElectricalGraphInternalEdge reverse = new ElectricalGraphInternalEdge(p7, p6);
   returnList.add(edge);
   returnList.add(reverse);
  }
  return returnList;
 }

 @Override
 public Collection<ElectricalNode> getNodes() {
  Collection<ElectricalNode> collection = new Vector<ElectricalNode>();
  collection.add(getLeftSideNode());
  collection.add(getRightSideNode());
  return collection;
 }

 @Override
 public boolean applicableToEuroUnionSolveType(String solverName) {
  // Only the solver named "SnapSet" treats this cable as a contributor.
  return "SnapSet".equals(solverName);
 }

 // Note: if spawned connections are added, should be checking for null left/rights
 // nodes for things we DO NOT connect to.
 @Override
 public void calculateGraphNodes() {

  // Nodes are tied to the ECP6 and ECP7 points themselves, and their ids combine the point name,
  // this object's hash code and the point in solution space, so two cables never share an id.
  Point3f ECP6 = getNamedPointLocal("ECP6");
  Point3f ECP7 = getNamedPointLocal("ECP7");

  Solution solution = getSolution();
  if (solution != null) {
   left = new ElectricalGraphNode("ECP6" + " "
     + this.hashCode() + " " + MathUtilities.convertSpaces(ECP6, this, solution), ECP6, this);
   right = new ElectricalGraphNode("ECP7" + " "
     + this.hashCode() + " " + MathUtilities.convertSpaces(ECP7, this, solution), ECP7, this);
  }
 }

 @Override
 public ElectricalNode getLeftSideNode() {
  if (left == null) {
   calculateGraphNodes();
  }
  return left;
 }

 @Override
 public ElectricalNode getRightSideNode() {
  if (right == null) {
   calculateGraphNodes();
  }
  return right;
 }
 
 /**
  * Returns the first internal edge, the one from the left node to the right node, when ent is a
  * receptacle of this run or a ceiling power source, and null for any other entity.
  */
 public ElectricalGraphEdge getEdge(TransformableEntity ent){
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null && run.getReceptacles().contains(ent)){
   for (ElectricalGraphEdge edge : getOwnEdges()){
    if (edge != null){
     return edge;
    }
   }
  }
  
  if (ent instanceof BasicElectricalCeilingPowerSource){
   for (ElectricalGraphEdge edge : getOwnEdges()){
    if (edge != null){
     return edge;
    }
   }
  }
  return null;
 }

 @Override
 public boolean canSpawnEdgesAndNodes() {
  return true;
 }
 
 @Override
 public void validateBasedOnGraph(){
 }
 
 public void validateUsingGraph(ElectricalWeightedGraph graph){
  
 }

 public BasicElectricalCableSolver getCableSolver() {
  // The solution setting chooses between the snap set's euro-union solver and the type-keyed local
  // solver; both give null without a snap set.
  if (useV2ElectricalCableSolver()){
   return getEuroUnionCableSolver();
  }
  return getLocalCableSolver();
 }

 public BasicElectricalCableSolver getLocalCableSolver() {
  GeneralSnapSet set = getGeneralSnapSet();
  if (set != null){
   // The snap set looks up the solver by the key from getRequiredCableSolver.
   return set.getCableSolver(getRequiredCableSolver());
  }
  return null;
 }
 
 public BasicElectricalEuroUnionCableSolver getEuroUnionCableSolver(){
  GeneralSnapSet set = getGeneralSnapSet();
  if (set != null){
   return set.getEuroUnionCableSolver();
  }
  return null;

 }

 @Override
 public String getRequiredCableSolver() {
  return "Base_ElectricalCableSolverType";
 }
 
 public String getRequiredCircuitConfigurationType(){
  return null;
 }
 
 @Override
 public void draw2D(int containerLayer, Ice2DContainer container, SolutionSetting solutionSetting) {
  super.draw2D(containerLayer, container, solutionSetting);
  // Debug labels are only painted while the static IS_CABLE_DEBUG switch is on.
  if (IS_CABLE_DEBUG){
   paintDebugText(container);
  }
 }
 
 @Override
 public void destroy2D() {
  // The debug label is removed before the superclass tears down the rest of the 2D nodes.
  destroyDebugText();
  super.destroy2D();
 }
 
 @Override
 public void destroy() {
  destroyDebugText();
  super.destroy();
 }
 
 protected void destroyDebugText(){
  if (debugText != null){
   debugText.removeFromParent();
  }
  debugText = null;
 }
 
 
 /**
  * The debug label is created once and reused on later paints; the selection label is replaced
  * each time drawSelectionLabelNode runs.
  */
 private Ice2DTextNode debugText;
 private Ice2DSelectionLabelNode selectionLabelNode;
 
 /**
  * Starts from the world matrix, shifts it by moveDebugText, creates the label only on the first
  * paint and restyles it every time. It adds the label to the container only if it is not already
  * there, then applies a fixed rotation and a 12-unit x offset before setting the final matrix.
  */
 public void paintDebugText(Ice2DContainer container){
  Matrix4f mat = new Matrix4f();
  mat.setIdentity();
  mat.mul(getEntWorldSpaceMatrix());

  moveDebugText(mat);
  
  if (debugText == null){
   debugText = new Ice2DTextNode(getLayerName(), this, mat, getDebugText(), new Color(69, 69, 69));
  }
  debugText.setMoveOnPseudoTranslate(false);
  debugText.setSelectable(false);
  debugText.setLayerId( "Dimensions");
  debugText.setText(getDebugText());
  Font font = new Font("Sans", Font.PLAIN, 5);
  debugText.setFont(font);
  
  if (!container.containsNode(debugText)){
   container.add(debugText);
  }
  Matrix4f localMatrix = new Matrix4f();
  localMatrix.setIdentity();
  localMatrix.setRotation(new Quat4f(90, 50, 75, 0));
  localMatrix.setTranslation(new Vector3f(12, 0, 0));
  mat.mul(localMatrix);
  debugText.setMatrix(mat);
 }
 
 /**
  * Changes the given matrix in place. The x offset centres the text: centre.x minus length ×
  * length × font multiplier / 2, e.g. length 4 and multiplier 1.5 give centre.x − 12. Cables not
  * on a raceway are moved a further 10 to the right. The y offset is centre.y minus depth / 2.5.
  */
 public void moveDebugText(Matrix4f matrix){
  float finalOffset;
  float verticalOffset;
  if (isOnBaseLine())
  {
   Point3f tempPoint = getGeometricCenterPointLocal();
   finalOffset = ((getDimensionText().length() * (getDimensionText().length() * getFontMultiplier())) / 2.0F);
   finalOffset = tempPoint.x - finalOffset;
   verticalOffset = (float)(tempPoint.y - (getTransformDepth() / 2.5));
   Point3f newLoc = new Point3f(finalOffset, verticalOffset, 0);
   Matrix4f localMatrix = new Matrix4f();
   localMatrix.setIdentity();
   localMatrix.setTranslation(new Vector3f(newLoc));
   matrix.mul(localMatrix);
  }
  else
  {
   Point3f tempPoint = getGeometricCenterPointLocal();
   finalOffset = ((getDimensionText().length() * (getDimensionText().length() * getFontMultiplier())) / 2.0F);
   finalOffset = (tempPoint.x - finalOffset) + 10;
   verticalOffset = (float)(tempPoint.y - (getTransformDepth() / 2.5));
   Point3f newLoc = new Point3f(finalOffset, verticalOffset, 0);
   Matrix4f localMatrix = new Matrix4f();
   localMatrix.setIdentity();
   localMatrix.setTranslation(new Vector3f(newLoc));
   matrix.mul(localMatrix);
  }
 }

 protected String getDebugText(){
  // Raceway cables get the prefix "R:"; all other cables, beltway ones included, get "B:".
  if (isOnBaseLine()){
   return "R:" + hashCode();
  }
  return "B:" + hashCode();
 }
 
 @Override
 public void transferFieldsAfterConvertProduct( EntityObject orginal, EntityObject newEntity){
  super.transferFieldsAfterConvertProduct(orginal, newEntity);
 }
 
 public void validateUsingCityGraph(ElectricalWeightedGraph graph, boolean strict, ElectricalGraphEdge edge){
  
 }

 public int getSide(){
  // -1 is the default side for a cable that is not tied to either side of its run.
  return -1;
 }
 
/**
 * Returns the nearest intersection ancestor that builds its own graph edges, or null;
 * buildRaceWayToRacewayEdges skips raceway-to-raceway edges when it is not null.
 */
public GeneralIntersectionInterface isChildOfGraphContributingIntersection() {
 EntityObject entity = getParentByClassRecursive(GeneralIntersectionInterface.class);
 if (entity != null){
  GeneralIntersectionInterface inter = (GeneralIntersectionInterface)entity;
  if (inter.canBuildOwnGraphEdges(null)){
   return inter;
  }
 }
 return null;
 
 }
 
 @Override
 public String getPropertyEditorCategoryDefault() {
  return "Electrical";
 }

 @Override
 public void draw2DElevation(int containerLayer, Ice2DContainer container, boolean forSpec, SolutionSetting solutionSetting) {
  // Nothing is drawn when the solution setting hides cables in elevation.
  if (!solutionSetting.isCablesShownInElevation()){
   return;
  }
  // Legacy path: the world matrix is turned −90° about X and then −90° about Y so the cable faces
  // the elevation view.
  if (!ElevationEntity.USE_NEW_ELEVATION_SYSTEM && !use3DElevation()){
   Matrix4f mat = new Matrix4f();
   mat.setIdentity();
   
   Matrix4f rotation = new Matrix4f();
   rotation.setIdentity();
   rotation.rotX((float)-Math.PI / 2);
   mat.mul(getEntWorldSpaceMatrix());
   mat.mul(rotation);
   
   rotation = new Matrix4f();
   rotation.setIdentity();
   rotation.rotY((float)-Math.PI/2);
   mat.mul(rotation);
   float yval = 0;
   // On side 1 the rectangle is moved back by the segment length; on other sides it is offset
   // instead by minus the cable width attribute.
   if (container.getSide() == 1){
    Matrix4f mat1 = new Matrix4f();
    mat1.setIdentity();
    mat1.setTranslation(new Vector3f(0, -getSegment().getLength(), 0));
    mat.mul(mat1);
   }
   else{
    yval = -getAttributeValueAsFloat("Generic_Cable_Width");
   }
   
   
    super.draw2DElevation(containerLayer, container, forSpec, solutionSetting);
   // The cable appears as a dark-gray strip 1 unit wide and as tall as the "Generic_Cable_Width"
   // attribute.
   Shape shape = new Rectangle2D.Float(0, yval, 1, getAttributeValueAsFloat("Generic_Cable_Width"));
   Ice2DShapeNode node = new Ice2DShapeNode("General_Electrical", this , mat, shape);
   node.setFillColor(Color.DARK_GRAY);
   container.add(node);
  }
  else{
   // Otherwise the superclass draws the elevation on the "Elevation Extrusions" layer.
   setCustomElevationLayerName("Elevation Extrusions");
   super.draw2DElevation(containerLayer, container, forSpec, solutionSetting);
  }
 }
 
 @Override
 public Shape validateWorldBoundingShape( Shape shape){
  Segment segment = getSegment();
  
  Rectangle rect = shape.getBounds();
  rect.setRect(rect.getX(), rect.getY() + 1.5, rect.getWidth() + (int)getZDimension(), 1);
  if (segment != null && segment.isFlipped()){
   rect.setRect(rect.x + (int)(-getZDimension()), rect.y, rect.width, rect.height);
  }
  return rect;
 }
 
 /**
  * Places the option description as a selection label, turned +90° about Y for side 1 and −90°
  * otherwise, and 6 units below the cable. It is visible only while the cable is selected.
  */
 private void drawSelectionLabelNode(Ice2DContainer container) {
  String desc = getCurrentOption().getDescription();
  
  Matrix4f mat = new Matrix4f();
  mat.setIdentity();
  
  mat.mul(getEntWorldSpaceMatrix());
  float translateX = 0;
  
  Matrix4f localMatrix = new Matrix4f();
  localMatrix.setIdentity();
  if (container.getSide() == 1)
  {
   localMatrix.rotY((float)Math.toRadians(90));
   translateX = -getSegment().getLength();
  }
  else
  {
   localMatrix.rotY((float)Math.toRadians(-90));
  }
  mat.mul(localMatrix);
  
  Segment seg = getSegment();
  localMatrix = new Matrix4f();
  localMatrix.setIdentity();
  // A flipped segment adds a 180° turn and moves the label back by the segment length, which
  // replaces the side-1 offset.
  if (seg != null && seg.isFlipped())
  {
   Matrix4f flipMatrix = new Matrix4f();
   flipMatrix.setIdentity();
   flipMatrix.rotY((float)Math.toRadians(180));
   localMatrix.setTranslation(new Vector3f(-seg.getLength(), -6, 0));
   mat.mul(flipMatrix);
  }
  else
  {
   localMatrix.setTranslation(new Vector3f(translateX, -6, 0));
  }
  mat.mul(localMatrix);
  selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, mat, desc); 
  selectionLabelNode.setVisible(isSelected());
  selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
  selectionLabelNode.setSelectionColor(Color.BLACK);
  container.add(selectionLabelNode);
 }
 
 /**
  * Checks whether any receptacle on the run carries wires for the given power intent.
  */
 public boolean containsPowerToEntity(BasicPowerIntent intentToCheckAgainst) {
  BasicElectricalyRunable run = getElectricalRun();
  
  if (run != null){
   for (BasicElectricalReceptacle rep : run.getReceptacles()){
    if (!rep.isNoneHole()){
     BasicPowerIntent powerIntent = rep.getPowerIntent();
     if (powerIntent != null && powerIntent.getWireIntents(intentToCheckAgainst).size() != 0){
      return true;
     }
    }
   }
  }
  return false;
 }
 
 /**
  * Like containsPowerToEntity, but any wire intent at all counts as power.
  */
 public boolean hasAtLeastOnePoweredReceptacle(){
  BasicElectricalyRunable run = getElectricalRun();
  if (run != null){
   for (BasicElectricalReceptacle rep : run.getReceptacles()){
    if (!rep.isNoneHole()){
     BasicPowerIntent powerIntent = rep.getPowerIntent();
     if (powerIntent != null && powerIntent.getWireIntents().size() != 0){
      return true;
     }
    }
   }
  }
  return false;
 }

 public boolean isHasToBeHarnessForIntersection(){
  return hasToBeHarnessForIntersection;
 }
 
 public void setHasToBeHarnessForIntersection(boolean hasToBeHarnessForIntersection){
  this.hasToBeHarnessForIntersection = hasToBeHarnessForIntersection;
 }
 
 /* 
  * Decides whether the ends between cables on vertical runs need to be male/female.
  * The base implementation performs no such validation.
  */
 public boolean validateMaleToFemaleEndsBasedOnGraph( ElectricalWeightedGraph graph){
  return false;
 }

 /**
  * A cable in this class accepts at most 2 connections.
  */
 public int getMaxAllowedConnections() {
  return 2;
 }

 public boolean isPassThruWPowerBlock() {
  return false;
 }
 
 /**
  * True when either side of the run has a real receptacle that is a base power feed.
  */
 protected boolean isPowerFeedPresent() {
  Collection<BasicElectricalReceptacle> leftReceptacles = getRealReceptacles(0);
  Collection<BasicElectricalReceptacle> rightReceptacles = getRealReceptacles(1);
  if (leftReceptacles != null){
   for (BasicElectricalReceptacle rep : leftReceptacles){
    if (rep != null && rep.isBasePowerFeed()){
     return true;
    }
   }
  }
  if (rightReceptacles != null){
   for (BasicElectricalReceptacle rep : rightReceptacles){
    if (rep != null && rep.isBasePowerFeed()){
     return true;
    }
   }
  }
  return false;
 }
 
 /**
  * The transformCable flag forces a transform. Otherwise a transform applies only to a
  * pass-through with a power block, which is never the case in this class. In that case it
  * transforms when the first real receptacle on side 0 is right-most or the first on side 1 is
  * left-most.
  */
 protected boolean needToTransformCable(){
  if (transformCable){
   return true;
  }
  boolean transform = false;
  if (isPassThruWPowerBlock()){
   Collection<BasicElectricalReceptacle> leftReceptacles = getRealReceptacles(0);
   Collection<BasicElectricalReceptacle> rightReceptacles = getRealReceptacles(1);
   int leftReceptacleCount = 0;
   int rightReceptacleCount = 0;
   if (leftReceptacles != null){
    leftReceptacleCount = leftReceptacles.size();
   }
   if (rightReceptacles != null){
    rightReceptacleCount = rightReceptacles.size();
   }
   if (leftReceptacleCount < 1 && rightReceptacleCount < 1){
    return transform;
   }
   BasicElectricalReceptacle leftMostReceptacle = null;
   BasicElectricalReceptacle rightMostReceptacle = null;
   if (leftReceptacleCount > 0){
    // The cast needs the run to return a Vector, so that its first element can be read.
    leftMostReceptacle = ((Vector<BasicElectricalReceptacle>) leftReceptacles).firstElement();
   }
   if (rightReceptacleCount > 0){
    rightMostReceptacle = ((Vector<BasicElectricalReceptacle>) rightReceptacles).firstElement();
   }
   if (leftMostReceptacle != null){
    if (leftMostReceptacle.isRightMostReceptacle()){
     transform = true;
    }
   }
   if (rightMostReceptacle != null){
    if (rightMostReceptacle.isLeftMostReceptacle()){
     transform = true;
    }
   }
  }
  return transform;
 }
 
 /**
  * Normally ECP6 is the female end and ECP7 the male end; when the cable must be transformed, both
  * ends swap together.
  */
 public Point3f getFemaleEndOfPathThreePowerBlock(){
  Point3f point = null;
  if (needToTransformCable()){
   point = getNamedPointLocal("ECP7");
  }
  else{
   point = getNamedPointLocal("ECP6");
  }
  return point;
 }
 
 public Point3f getMaleEndOfPassThruPowerBlock(){
  Point3f point = null;
  if (needToTransformCable()){
   point = getNamedPointLocal("ECP6");
  }
  else{
   point = getNamedPointLocal("ECP7");
  }
  return point;
 }

 public boolean requiresFinalValidation() {
  return true;
 }

 public String getUserDesiredCableType() {
  String desired = getAttributeValueAsString("Generic_Cable_Type_User_Choice");
  // A user choice of "Harness" or "Power Harness", in any case, is reported as "Harness"; any
  // other choice falls back to the calculated type.
  if (desired != null && ("Harness".equalsIgnoreCase(desired) || "Power Harness".equalsIgnoreCase(desired))){
   return "Harness";
  }
  return calculateCableType();
 }

 public boolean useV2ElectricalCableSolver() {
  boolean returnval = false;
  // Without a solution or solution setting the legacy solver path is used.
  if (getSolution() != null && getSolution().getSolutionSetting() != null){
   returnval =  getSolution().getSolutionSetting().useV2ElectricalCableSolver();
  }
  return returnval;
 }
 
 public boolean hasInfeed(){
  // Looks through the receptacles under the nearest BasicElectricalRun for one whose power intent
  // is a power source; failing that, the ceiling-infeed flag decides.
  BasicElectricalRun parent = getParent(BasicElectricalRun.class);
  if (parent != null){
   for (BasicElectricalReceptacle rep : parent.getChildrenByClass(BasicElectricalReceptacle.class, true, true)){
    if (rep.getPowerIntent() != null && rep.getPowerIntent() instanceof BasicPowerSourceIntent){
     return true;
    }
   }
  }
  return usedByCeilingInfeed;
 }

 public boolean isOnDoor() {
  boolean onDoor = false;
  
  Segment segment = getSegment();
  if (segment != null){
   // A single door panel among the segment's children is enough; the loop stops at the first one.
   for (BasicPanel panel : segment.getChildrenByClass(BasicPanel.class, true, true)){
    if (panel.isDoorPanel()){
     onDoor = true;
     break;
    }
   }
  }
  return onDoor;
 }

 public void setUsedByCeilingInfeed(boolean usedByCeilingInfeed) {
  this.usedByCeilingInfeed = usedByCeilingInfeed;
 }
 
 public boolean isUsedByCeilingInfeed() {
  return usedByCeilingInfeed;
 }

 public boolean hasRealElectricalAtBeltline(){
  // A beltway cable checks its own run's real receptacles; any other cable checks the beltway of
  // its parent segment, if that beltway is a run.
  if (isOnBeltLine()){
   if (getRealReceptacles(0).size() > 0 || getRealReceptacles(1).size() > 0){
    return true;
   }
   
  }
  else{
   Segment parent = getParent(Segment.class);
   if (parent != null){
    BeltwayInterface beltway = parent.getBeltway();
    if (beltway != null && beltway instanceof BasicElectricalyRunable){
     BasicElectricalyRunable runable = (BasicElectricalyRunable)beltway;
     if (runable.getRealReceptacles(0).size() > 0 || runable.getRealReceptacles(1).size() > 0){
      return true;
     }
    }
   }
  }
  return false;
 }

 @Override
 public void setSelected(boolean selected) {
  super. setSelected(selected);
 }
 
 public boolean isTransformCable() {
  return transformCable;
 }

 public void setTransformCable(boolean transformCable) {
  this.transformCable = transformCable;
 }
 
 /**
  * Returns the first descendant vertical jumper whose "Generic_Has_Electrical" is exactly
  * "Yes_Holder" when forHolder is set, or exactly "Yes" otherwise; null if none matches.
  */
 public BasicElectricalVerticalJumper hasPoweredVerticalJumper(boolean forHolder){
  for (BasicElectricalVerticalJumper jumper : getChildrenByClass(BasicElectricalVerticalJumper.class, true, true)){
   if (forHolder){
    if ("Yes_Holder".equals(jumper.getAttributeValueAsString("Generic_Has_Electrical"))){
     return jumper;
    }
   }
   else{
    if ("Yes".equals(jumper.getAttributeValueAsString("Generic_Has_Electrical"))){
     return jumper;
    }
   }
  }
  return null;
 }
 
 
 /**
  * Removes every space and every plus sign, e.g. "120V + N" becomes "120VN"; trim then drops any
  * other whitespace left at the ends. Null is returned unchanged.
  */
 public static String processCircuitType(String circuitType){
  if (circuitType != null){
   circuitType = circuitType.replaceAll(" ", "");
   circuitType = circuitType.trim();
   circuitType = circuitType.replaceAll("\\+", "");
  }
  return circuitType;
 }
 
}
