/*
 * Edits the position, rotation, scale and named references of the transform attributes on the
 * selected entities, working on one of three attribute families at a time. On each selection
 * change it gathers (attribute, entity) pairs per family, picks the active mode and loads pending
 * values from that mode's first pair. The field setters change only those pending values. apply
 * and autoTranslate queue a Command that copies the pending values into every pair of the active
 * mode, first giving each entity's current option its own copy of any attribute owned by another
 * option. Changed flags recorded by those commands decide what saveAndLogValues and
 * attemptToSaveToSuperOption write back to the options as editor strings.
 */
package net.lanmerex.icelib.ui.transformManipulator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class TransformManipulatorController implements SelectionListener
{
    /**
     * Selects which of the three per-family pair lists the getters, apply and autoTranslate work
     * on.
     */
    public enum TransformMode
    {
        ASE, SVG, CAD
    }

    /**
     * Chooses which rotation component getRotationValueForCurentAxis and setRotationForCurrentAxis
     * read or write.
     */
    public enum Axis
    {
        X, Y, Z
    }

    /**
     * Passed to TMUtility when autoTranslate picks a bounds corner or the closest vertex.
     */
    public enum Corner
    {
        FLU, FRU, RRU, RLU, FLL, FRL, RRL, RLL
    }; // front/rear, left/right, upper/lower

    private TransformManipulatorMainFrame    tmFrame;
    private TransformManipulatorPositionControl positionControl;
    private Solution                         sol;
    /**
     * One list per attribute family, rebuilt by handleSelection. Each pair holds the attribute
     * found under that family's key and the entity it came from, so an entity with several keys
     * appears in several lists. applyToPair may replace a pair's attribute with a copy owned by
     * the entity's current option.
     */
    private Vector<Pair<TransformAttribute, TransformableEntity>>
                                             ASETransforms = new Vector<Pair<TransformAttribute, TransformableEntity>>(),
                                             SVGTransforms = new Vector<Pair<TransformAttribute, TransformableEntity>>(),
                                             CADTransforms = new Vector<Pair<TransformAttribute, TransformableEntity>>();
    /**
     * Choices offered for the named point, rotation and scale, built by setupNamedData from the
     * current mode's first entity; a non-empty list always starts with the string "NULL".
     */
    private Vector<String>                   namedPoints   = new Vector<String>(),
                                             namedRotations= new Vector<String>(),
                                             namedScales   = new Vector<String>();
    /**
     * An enable flag is true exactly when its list is non-empty, which lets the getFirst methods
     * call firstElement without failing. A changed flag is set by updateSolution after a command
     * runs in that mode and is cleared on the next selection change.
     */
    private boolean                          enableASE     = false,
                                             enableSVG     = false,
                                             enableCAD     = false,
                                             ASEChanged    = false,
                                             SVGChanged    = false,
                                             CADChanged    = false;
    /**
     * Pending values that the setters edit and applyToPair writes into every pair; rotation is
     * held in radians. They are reloaded from the first attribute whenever the selection or mode
     * changes, which discards unapplied edits.
     */
    private Vector3f                         currentTrans  = new Vector3f(),
                                             currentRot    = new Vector3f(),
                                             currentScale  = new Vector3f();
    /**
     * Pending named references. Once setupNamedData has run, the string "NULL" stands for no name,
     * and applyToPair stores these strings as they are.
     */
    private String                           currentNamedPoint    = null,
                                             currentNamedRotation = null,
                                             currentNamedScale    = null;
    private TransformMode                    currentMode   = TransformMode.ASE;
    private Axis                             currentAxis   = Axis.Z;
    private Corner                           currentCorner = Corner.FLU;

    /**
     * Does not register for selection events; addSelectionListener must be called before the lists
     * and pending values are filled.
     */
    public TransformManipulatorController(TransformManipulatorMainFrame tmFrame, Solution sol)
    {
        this.tmFrame = tmFrame;
        this.sol     = sol;
    }

    /**
     * Must be set before resetPositionControl is called, because that method dereferences it.
     */
    public void setPositionControl(TransformManipulatorPositionControl positionControl) {
        this.positionControl = positionControl;
    }

    public void removeSelectionListener() {
        if (sol != null) {
            sol.removeSelectionListener(this);
        }
    }

    /**
     * Registers and then runs handleSelection at once, so the state matches the selection already
     * present instead of waiting for the next change event.
     */
    public void addSelectionListener()
    {
        if(sol != null)
        {
            sol.addSelectionListener( this );
        }
        handleSelection();
    }

    @Override
    public void selectionChanged( SelectionEvent e )
    {
        // State is rebuilt before the frame is reset, so the reset runs against the new
        // selection's values.
        handleSelection();
        tmFrame.reset();
    }

    /**
     * Rebuilds the lists and flags from the solution's selection, then chooses the mode, reloads
     * the pending values and rebuilds the named lists, in that order.
     */
    private void handleSelection()
    {
        //Make sure we reset everything we had prior to selection.
        ASETransforms.clear();
        SVGTransforms.clear();
        CADTransforms.clear();
        enableASE     = false;
        enableSVG     = false;
        enableCAD     = false;
        ASEChanged    = false;
        SVGChanged    = false;
        CADChanged    = false;

        TransformableEntity          entity;
        TransformAttribute           attribute;
        Pair<TransformAttribute, TransformableEntity> pair;

        // Only TransformableEntity instances count and other selected objects are ignored. An
        // empty selection leaves every list empty and every enable flag false.
        for (Selectable s : sol.getSelectedEntities()) {
            if(s instanceof TransformableEntity)
            {
                entity = (TransformableEntity) s;

                if (entity.containsAttributeKey("ASE_Transform"))
                {
                    attribute = (TransformAttribute) entity.getAttributeObject("ASE_Transform");
                    pair = new Pair<TransformAttribute, TransformableEntity>(attribute, entity);
                    ASETransforms.add(pair);

                    //The ASE fields stay enabled as long as at least one selected object
                    //has an ASE transform.
                    enableASE = true;
                }
                if (entity.containsAttributeKey("SVG_Transform"))
                {
                    attribute = (TransformAttribute) entity.getAttributeObject("SVG_Transform");
                    pair = new Pair<TransformAttribute, TransformableEntity>(attribute, entity);
                    SVGTransforms.add(pair);
                    enableSVG = true;
                }
                if (entity.containsAttributeKey("CAD_Transform"))
                {
                    attribute = (TransformAttribute) entity.getAttributeObject("CAD_Transform");
                    pair = new Pair<TransformAttribute, TransformableEntity>(attribute, entity);
                    CADTransforms.add(pair);
                    enableCAD = true;
                }
            }
        }

        //Figure out if we should still be in the same transform mode or switch to a different one.
        if((!inASEMode() || !enableASE) && (!inSVGMode() || !enableSVG) && (!inCADMode() || !enableCAD))
        {
            if(enableSVG)
            {
                currentMode = TransformMode.SVG;
            }
            else if(enableCAD)
            {
                currentMode = TransformMode.CAD;
            }
            else
            {
                currentMode = TransformMode.ASE;
            }
        }

        // Must follow the mode decision, since these getters read the current mode's first
        // attribute. Each returns a new vector, so the pending values never share the attribute's
        // own vector objects.
        currentTrans = getCurrentTranslationVector();
        currentRot   = getCurrentRotationVector();
        currentScale = getCurrentScaleVector();

        setupNamedData();
    }

    /**
     * Resets the named lists and choices from the first attribute and first entity of the current
     * mode; only that first entity's maps are read, even when several entities are selected.
     */
    private void setupNamedData()
    {
        namedPoints.clear();
        namedRotations.clear();
        namedScales.clear();

        currentNamedPoint    = null;
        currentNamedRotation = null;
        currentNamedScale    = null;

        TransformAttribute     attribute = getFirstAttributeForCurrentMode();
        TransformableEntity    entity    = null;
        HashMap<String, ?>     floatMap  = null;
        Iterator<String>       it        = null;

        if (attribute != null)
        {
            currentNamedPoint    = attribute.getNamedPosition();
            currentNamedRotation = attribute.getNamedRotation();
            currentNamedScale    = attribute.getNamedScale();
        }

        // A missing name is stored as the string "NULL", so the later equals calls and the editor
        // always get a non-null value.
        if(currentNamedPoint == null)
        {
            currentNamedPoint = "NULL";
        }
        
        if(currentNamedRotation == null)
        {
            currentNamedRotation = "NULL";
        }
        
        if(currentNamedScale == null)
        {
            currentNamedScale = "NULL";
        }

        // When the current mode has no pairs, the lists stay empty while the current names remain
        // "NULL". Past this point getFirstEntityForCurrentMode returns non-null.
        if(!isEnabledForCurrentTransform())
        {
            return;
        }

        entity = getFirstEntityForCurrentMode();

        // Order is "NULL", then the attribute's current name if it has one, then the map keys in
        // the map's iteration order. Nothing removes a key equal to the current name, so that name
        // can appear twice.
        namedPoints.add("NULL");
        if(!currentNamedPoint.equals("NULL"))
        {
            namedPoints.add(currentNamedPoint);
        }
        // Only the map's keys are used; its values are never read here.
        floatMap = entity.getNamedPointsHashMap();
        if(floatMap != null)
        {
            it = floatMap.keySet().iterator();
            while(it.hasNext())
            {
                namedPoints.add(it.next());
            }
        }

        namedRotations.add("NULL");
        if(!currentNamedRotation.equals("NULL"))
        {
            namedRotations.add(currentNamedRotation);
        }
        floatMap = entity.getNamedRotationHashMap();
        if(floatMap != null)
        {
            it = floatMap.keySet().iterator();
            while(it.hasNext())
            {
                namedRotations.add(it.next());
            }
        }

        namedScales.add("NULL");
        if(!currentNamedScale.endsWith("NULL"))
        {
            namedScales.add(currentNamedScale);
        }
        floatMap = entity.getNamedScaleHashMap();
        if(floatMap != null)
        {
            it = floatMap.keySet().iterator();
            while(it.hasNext())
            {
                namedScales.add(it.next());
            }
        }
    }

    public boolean isASEEnabled()
    {
        return enableASE;
    }

    public boolean isSVGEnabled()
    {
        return enableSVG;
    }
    
    public boolean isCADEnabled()
    {
        return enableCAD;
    }

    public boolean inASEMode()
    {
        return currentMode == TransformMode.ASE;
    }

    public boolean inSVGMode()
    {
        return currentMode == TransformMode.SVG;
    }
    
    public boolean inCADMode()
    {
        return currentMode == TransformMode.CAD;
    }

    /**
     * Returns the current mode's enable flag; for example, SVG mode with only ASE transforms
     * selected gives false.
     */
    public boolean isEnabledForCurrentTransform()
    {
        boolean enabled = false;
        if(inASEMode()) {
            enabled = enableASE;
        } else if(inSVGMode()) {
            enabled = enableSVG;
        } else if(inCADMode()) {
            enabled = enableCAD;
        }
        return enabled;
    }

    /**
     * Formats the stored position of the first attribute, not the pending currentTrans. When the
     * mode has no pairs, all three entries stay null.
     */
    public String[] getCurrentTranslation()
    {
        String[]            tString = new String[3];
        TransformAttribute  tAtt    = getFirstAttributeForCurrentMode();

        if (tAtt != null)
        {
            tString[0] = tAtt.getPosition().x + "";
            tString[1] = tAtt.getPosition().y + "";
            tString[2] = tAtt.getPosition().z + "";
        }

        return tString;
    }

    /**
     * Returns the position of the first attribute for the current mode as a Vector3f, in asset space.
     * @return a new Vector3f with the x, y, z of the position, or a zero vector if there is no attribute
     */
    private Vector3f getCurrentTranslationVector() {
        Vector3f result = new Vector3f();
        TransformAttribute tAtt = getFirstAttributeForCurrentMode();
        if (tAtt != null) {
            result.set(tAtt.getPosition());
        }
        return result;
    }

    /**
     * Builds a new Point3f, which javax.vecmath sets to (0,0,0), and passes it through
     * TMUtility.convertPointToWorldSpace with the current mode's first entity and attribute,
     * returning the result as a new vector.
     */
    public Vector3f getCurrentTranslationVectorWorld() {
        TransformableEntity         tEntity    = getFirstEntityForCurrentMode();
        TransformAttribute          tAtt       = getFirstAttributeForCurrentMode();
        Point3f                     point3     = new Point3f();
        point3 = TMUtility.convertPointToWorldSpace(point3, tEntity, tAtt);
        Vector3f result = new Vector3f(point3);
        return result;
    }
    
    /**
     * Attribute rotations are in radians and are shown in degrees through MathUtilities; the array
     * stays all null when there is no attribute.
     */
    public String[] getCurrentRotation()
    {
        String[]           tString = new String[3];
        TransformAttribute tAtt    = getFirstAttributeForCurrentMode();

        if (tAtt != null)
        {
            tString[0] = MathUtilities.convertRadiansIntoDegrees(tAtt.getRotation().x) + "";
            tString[1] = MathUtilities.convertRadiansIntoDegrees(tAtt.getRotation().y) + "";
            tString[2] = MathUtilities.convertRadiansIntoDegrees(tAtt.getRotation().z) + "";
        }

        return tString;
    }
    
    /**
     * Reads the first attribute's stored rotation, not the pending currentRot, so an unapplied
     * setRotationForCurrentAxis is not reflected here. Any axis other than X or Y reads Z.
     */
    public float getRotationValueForCurentAxis()
    {
        float result = 0.0f;

        Vector3f rotations = getCurrentRotationVector();
        if(currentAxis == Axis.X)
        {
            result = rotations.x;
        }
        else if(currentAxis == Axis.Y)
        {
            result = rotations.y;
        }
        else // Z
        {
            result = rotations.z;
        }
        return result;
    }
    
    /**
     * Returns the rotation of the first attribute for the current mode as a Vector3f.
     * @return a new Vector3f with the x, y, z of the rotation, or a zero vector if there is no attribute
     */
    public Vector3f getCurrentRotationVector() {
        Vector3f result = new Vector3f();
        TransformAttribute tAtt = getFirstAttributeForCurrentMode();
        if (tAtt != null) {
            result.set(tAtt.getRotation());
        }
        return result;
    }
    
    /**
     * Like getCurrentTranslation, formats the stored scale and leaves all entries null when there
     * is no attribute.
     */
    public String[] getCurrentScale()
    {
        String[]           tString = new String[3];
        TransformAttribute tAtt    = getFirstAttributeForCurrentMode();

        if (tAtt != null)
        {
            tString[0] = tAtt.getScale().x + "";
            tString[1] = tAtt.getScale().y + "";
            tString[2] = tAtt.getScale().z + "";
        }

        return tString;
    }

    /**
     * Returns the scale of the first attribute for the current mode as a Vector3f.
     * @return a new Vector3f with the x, y, z of the scale, or a zero vector if there is no attribute
     */
    public Vector3f getCurrentScaleVector() {
        Vector3f result = new Vector3f();
        TransformAttribute tAtt = getFirstAttributeForCurrentMode();
        if (tAtt != null) {
            result.set(tAtt.getScale());
        }
        return result;
    }

    /**
     * All three strings are parsed before set runs, so a NumberFormatException from any entry
     * leaves currentTrans unchanged. The array needs at least three entries.
     */
    public void setCurrentTranslation( String[] tVals )
    {
        currentTrans.set( Float.parseFloat( tVals[0] ), Float.parseFloat( tVals[1] ), Float.parseFloat( tVals[2] ) );
    }

    /**
     * Converts a position in world units into asset space and uses it as the current translation.
     * @param currentTrans the world position; it is overwritten with the asset space position
     */
    public void setCurrentTranslationVectorWorld(Vector3f currentTrans) {
        currentTrans.set(TMUtility.convertPointToAssetSpace(currentTrans, getFirstEntityForCurrentMode(), getFirstAttributeForCurrentMode()));
        // The caller's vector becomes the pending translation itself, so later changes the caller
        // makes to that object also change what apply writes.
        this.currentTrans = currentTrans;
    }

    /**
     * Input is in degrees, matching getCurrentRotation. All three entries are parsed before
     * currentRot changes, so a bad entry leaves it untouched.
     */
    public void setCurrentRotation(String[] rVals)
    {
        float xRot = MathUtilities.convertDegreesIntoRadians(Float.parseFloat(rVals[0]));
        float yRot = MathUtilities.convertDegreesIntoRadians(Float.parseFloat(rVals[1]));
        float zRot = MathUtilities.convertDegreesIntoRadians(Float.parseFloat(rVals[2]));

        currentRot.set( xRot, yRot, zRot );
    }

    /**
     * Edits only the pending rotation, in radians; apply must run before the change reaches any
     * attribute.
     */
    public void setRotationForCurrentAxis(float radiansValue)
    {
        if(currentAxis == Axis.X)
        {
            currentRot.x = radiansValue;
        }
        else if(currentAxis == Axis.Y)
        {
            currentRot.y = radiansValue;
        }
        else // Z
        {
            currentRot.z = radiansValue;
        }
    }

    /**
     * Uses the same parse-then-set order as setCurrentTranslation, so a bad entry leaves the scale
     * unchanged.
     */
    public void setCurrentScale( String[] sVals )
    {
        currentScale.set( Float.parseFloat( sVals[0] ), Float.parseFloat( sVals[1] ), Float.parseFloat( sVals[2] ) );
    }

    public String getCurrentNamedPoint()
    {
        return currentNamedPoint;
    }

    public void setCurrentNamedPoint( String np )
    {
        currentNamedPoint = np;
    }

    public String getCurrentNamedRotation()
    {
        return currentNamedRotation;
    }

    public void setCurrentNamedRotation( String nt )
    {
        currentNamedRotation = nt;
    }

    public String getCurrentNamedScale()
    {
        return currentNamedScale;
    }

    public void setCurrentNamedScale( String ns )
    {
        currentNamedScale = ns;
    }

    /**
     * Returns the live list, which the next setupNamedData clears and refills.
     */
    public Vector<String> getNamedPoints()
    {
        return namedPoints;
    }

    public Vector<String> getNamedRotations()
    {
        return namedRotations;
    }

    public Vector<String> getNamedScales()
    {
        return namedScales;
    }

    /**
     * Returns null when the current mode has no pairs. When it has pairs, firstElement cannot fail
     * because the enable flag is only set after an add.
     */
    private TransformableEntity getFirstEntityForCurrentMode() {
        TransformableEntity result = null;
        if(inASEMode() && enableASE) {
            result = ASETransforms.firstElement().second;
        } else if(inSVGMode() && enableSVG) {
            result = SVGTransforms.firstElement().second;
        } else if(inCADMode() && enableCAD) {
            result = CADTransforms.firstElement().second;
        }
        return result;
    }

    /**
     * Makes the same choice as getFirstEntityForCurrentMode but returns the attribute half of the
     * pair.
     */
    private TransformAttribute getFirstAttributeForCurrentMode() {
        TransformAttribute result = null;
        if (inASEMode() && enableASE) {
            result = ASETransforms.firstElement().first;
        } else if (inSVGMode() && enableSVG) {
            result = SVGTransforms.firstElement().first;
        } else if (inCADMode() && enableCAD) {
            result = CADTransforms.firstElement().first;
        }
        return result;
    }

    private Vector<Pair<TransformAttribute, TransformableEntity>> getAllCurrentModePairs() {
        return getAllPairsForMode(getCurrentTransformMode());
    }

    /**
     * Returns the live list itself, so callers see and change the same pairs that handleSelection
     * built; an unrecognised mode gives null.
     */
    private Vector<Pair<TransformAttribute, TransformableEntity>> getAllPairsForMode(TransformMode mode) {
        Vector<Pair<TransformAttribute, TransformableEntity>> result = null;
        if(mode == TransformMode.ASE)
        {
            result = ASETransforms;
        }
        else if(mode == TransformMode.SVG)
        {
            result = SVGTransforms;
        }
        else if(mode == TransformMode.CAD)
        {
            result = CADTransforms;
        }
        return result;
    }

    //Current Mode, axis, corner selectors

    public TransformMode getCurrentTransformMode()
    {
        return currentMode;
    }

    /**
     * Switching mode discards unapplied edits: the pending values and named lists are reloaded
     * from the new mode's first attribute before the frame is reset. For a mode that is not
     * enabled, the vectors become zero and all names become "NULL".
     */
    public void setCurrentTransformMode(TransformMode tMode)
    {
        this.currentMode = tMode;
        currentTrans = getCurrentTranslationVector();
        currentRot   = getCurrentRotationVector();
        currentScale = getCurrentScaleVector();
        
        setupNamedData();

        tmFrame.reset();
    }

    public Axis getCurrentAxis()
    {
        return currentAxis;
    }

    public void setCurrentAxis( Axis axis )
    {
        currentAxis = axis;
    }

    public void setCurrentCorner( Corner corner )
    {
        currentCorner = corner;
    }

    public Corner getCurrentCorner()
    {
        return currentCorner;
    }

    /**
     * Pushes the first attribute's stored values, not the pending ones, to the frame.
     */
    public void updateTranslationFields()
    {
        tmFrame.setTranslationFieldValues(getCurrentTranslation());
    }

    public void updateRotationFields()
    {
        tmFrame.setRotationFieldValues(getCurrentRotation());
    }

    /**
     * The work runs later on the ICEEventQueue, then as a Command executed through the console, so
     * returning from this method does not mean any attribute has changed.
     */
    public void autoTranslate( final boolean extentsMethod )
    {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
        @Override
            public void executeTask() {
                new Command(sol, true) {
                    @Override
                    protected boolean doAction() throws CommandException {
                        // currentTrans is recomputed for each pair before applyToPair, so each
                        // entity gets its own offset while rotation, scale and names are shared.
                        // In CAD mode nothing is recomputed and the existing pending translation
                        // goes to every pair. After the loop, currentTrans holds the value
                        // computed for the last pair.
                        for(Pair<TransformAttribute, TransformableEntity> p : getAllCurrentModePairs()) {
                            TransformableEntity  entity      = p.second;
                            TransformAttribute   attribute   = p.first;

                            if(TransformManipulatorController.this.inASEMode())
                            {
                                autoTranslateASE(attribute, entity, extentsMethod);
                            }
                            else if(TransformManipulatorController.this.inSVGMode())
                            {
                                autoTranslateSVG(attribute, entity, extentsMethod);
                            }

                            applyToPair(p);
                        }
                        // updateSolution also marks the current mode as changed, so
                        // saveAndLogValues will save it.
                        updateSolution();
                        return true;
                    }
                }.scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }
    
    /**
     * Sets the pending translation to the negated corner point. If the entity has no 3D model,
     * currentTrans keeps its earlier value, and applyToPair writes that value to this entity as
     * well.
     */
    private void autoTranslateASE( TransformAttribute attribute, TransformableEntity entity, boolean extentsMethod )
    {
        Point3f point = null;

        //Without a 3D model there is nothing to align to
        if (entity.get3DModel() == null)
        {
            return;
        }
        
        point = new Point3f();
        if(extentsMethod)
        {
            //The bounds corner is measured with the position zeroed, so the current position
            //is saved beforehand and restored afterwards
            Vector3f savePosition = attribute.getPosition();
            attribute.setPosition(new Vector3f());
            Point3f tPoint = TMUtility.getASEBoundsCorner(entity, attribute, currentCorner);
            attribute.setPosition(savePosition);
            // Example: a corner at (2, -1, 0.5) gives a pending translation of (-2, 1, -0.5).
            point.set(-tPoint.x, -tPoint.y, -tPoint.z);
        }
        else
        {            
            // This branch measures with the attribute's current position left in place, unlike the
            // extents branch.
            Point3f tPoint = TMUtility.getClosestASEVertex(entity, attribute, currentCorner);
            point.set(-tPoint.x, -tPoint.y, -tPoint.z);
        }
        currentTrans.set(point);
    }

    /**
     * Sets the pending translation to the negated outline vertex closest to currentCorner. With no
     * outline, currentTrans keeps its previous value.
     */
    private void autoTranslateSVG( TransformAttribute attribute, TransformableEntity entity, boolean extentsMethod  )
    {
        //Without an outline there is nothing to align to
        if (entity.getGVTOutline() == null)
        {
            return;
        }

        Point3f tPoint = TMUtility.getClosestSVGVertex(entity, attribute, currentCorner);
        currentTrans.set(-tPoint.x, -tPoint.y, -tPoint.z);        
    }

    /**
     * Flags the current mode so saveValuesForMode knows its attributes were written.
     */
    private void setChangedForCurrentMode() {
        if(inASEMode()) {
            ASEChanged = true;
        } else if(inSVGMode()) {
            SVGChanged = true;
        } else if(inCADMode()) {
            CADChanged = true;
        }
    }

    private boolean didModeChange(TransformMode tMode) {
        boolean result = false;
        if(tMode == TransformMode.ASE) {
            result = ASEChanged;
        } else if(tMode == TransformMode.SVG) {
            result = SVGChanged;
        } else if(tMode == TransformMode.CAD) {
            result = CADChanged;
        }
        return result;
    }

    /**
     * Queues a Command that writes the same pending values into every pair of the current mode and
     * then fires model events; like autoTranslate, it runs later on the event queue.
     */
    public void apply()
    {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
            @Override
            public void executeTask() {
                new Command(sol, true) {
                    @Override
                    protected boolean doAction() throws CommandException {
                       for(Pair<TransformAttribute, TransformableEntity> p : getAllCurrentModePairs()) {
                           applyToPair(p);
                       }
                       updateSolution();
                       return true;
                    }
                }.scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }

    private void updateSolution() {
        sol.fireModelEvents();
        setChangedForCurrentMode();
    }

    /**
     * Ownership is settled first because it can replace p.first with a copy on the current option;
     * writes made before it would land on the previous attribute object. Each setter gets a new
     * copy of a pending vector, so the attribute and the controller never share one.
     */
    private void applyToPair(Pair<TransformAttribute, TransformableEntity> p) {
        handleAttributeOwnership(p);
        p.first.setPosition(new Vector3f(currentTrans));
        p.first.setRotation(new Vector3f(currentRot));
        p.first.setScale(new Vector3f(currentScale));

        p.first.namedPosition = currentNamedPoint;
        p.first.namedRotation = currentNamedRotation;
        p.first.namedScale    = currentNamedScale;

        TransformableEntity entity = p.second;
        // The entity is recalculated from the new values, then only that entity is marked dirty.
        entity.calculate();
        entity.setJustThisDirty();
    }

    /**
     * When getOwnerOption reports an option other than the entity's current one, the attribute's
     * value is serialized and added to the current option under the same key. The pair is then
     * pointed at the new attribute, so the list holds it from then on. When the owner is the
     * current option, nothing changes.
     */
    private void handleAttributeOwnership(Pair<TransformAttribute, TransformableEntity> p) {
        OptionObject current = p.second.getCurrentOption();
        OptionObject owner   = current.getOwnerOption(p.first, "null_option");
        if(owner != current) {
            String key = p.first.getKey();
            String value = p.first.getValueAsStringForEditor();
            current.addAttributeFromEditor(key, "null_option", value, null);
            p.first = (TransformAttribute) current.getAttributeObject(key);
        }
    }

    /**
     * Precondition: setPositionControl has been called.
     */
    public void resetPositionControl() {
        positionControl.reset();
    }

    public void saveAndLogValues() {
        //Save the values of every mode that was changed
        saveValuesForMode(TransformMode.ASE);
        saveValuesForMode(TransformMode.SVG);
        saveValuesForMode(TransformMode.CAD);
    }

    /**
     * Does nothing unless the mode's changed flag is set. Each attribute is serialized as an
     * editor string and written to its entity's current option: added when another option owns it,
     * otherwise overwritten in place with setAttributeValueFromEditor.
     */
    private void saveValuesForMode(TransformMode tMode) {
        if(!didModeChange(tMode)) { return; }
        Vector<Pair<TransformAttribute, TransformableEntity>> list = getAllPairsForMode(tMode);
        String tVal;
        OptionObject current, owner;
        for(Pair<TransformAttribute, TransformableEntity> p : list) {
            tVal = p.first.getValueAsStringForEditor();
            current  = p.second.getCurrentOption();
            owner = current.getOwnerOption(p.first, "null_option");
            if(owner != current)
            {
                String key = p.first.getKey();
                current.addAttributeFromEditor(key, "null_option", tVal, null);
            }
            else
            {
                String key = p.first.getKey();
                current.setAttributeValueFromEditor(key, "null_option", tVal, null);
            }
        }
    }

    /**
     * Checks, per mode, whether all selected transforms are owned by the same option. For a mode
     * where they are not, the values are saved on each entity's current option instead.
     * @return true if every mode's transforms share one owner option
     */
    public boolean attemptToSaveToSuperOption() {
        boolean result = true;
        OptionObject owner, current, compare;

        //Look for individual attributes and see if their owners all match
        owner = null;
        // Owners are compared by reference against the first pair's owner. At the first mismatch
        // the mode is saved per entity (only if its changed flag is set) and the scan of that mode
        // stops. For example, owners A, A, B make the third pair mismatch, so result becomes false
        // and ASE is saved. An empty list or a single shared owner leaves result true, and nothing
        // is saved for that mode here.
        for(Pair<TransformAttribute, TransformableEntity> p : ASETransforms) {
            current  = p.second.getCurrentOption();
            compare  = current.getOwnerOption(p.first, "null_option");
            if(owner == null) {
                owner = compare;
            } else {
                if(compare != owner) {
                    result = false;
                    saveValuesForMode(TransformMode.ASE);
                    break;
                }
            }
        }
        owner   = null;
        // Same check for SVG; owner was reset so each mode is judged on its own.
        for(Pair<TransformAttribute, TransformableEntity> p : SVGTransforms) {
            current  = p.second.getCurrentOption();
            compare  = current.getOwnerOption(p.first, "null_option");
            if(owner == null) {
                owner = compare;
            } else {
                if(compare != owner) {
                    result = false;
                    saveValuesForMode(TransformMode.SVG);
                    break;
                }
            }
        }
        owner   = null;
        // Same check for CAD, again starting from a null owner.
        for(Pair<TransformAttribute, TransformableEntity> p : CADTransforms) {
            current  = p.second.getCurrentOption();
            compare  = current.getOwnerOption(p.first, "null_option");
            if(owner == null) {
                owner = compare;
            } else {
                if(compare != owner) {
                    result = false;
                    saveValuesForMode(TransformMode.CAD);
                    break;
                }
            }
        }
        
        return result;
    }
}
