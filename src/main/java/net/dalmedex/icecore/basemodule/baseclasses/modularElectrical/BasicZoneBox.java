package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerReceiver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.util.Pinnable;

/**
 * 
 * Description: This is placed inside of walls to .. manage the number of
 * connections from power sources into the various components. implementations
 * of this may be found in plenums and other areas.
 * 
 */
public class BasicZoneBox extends BasicElectricalEntity implements PowerIntentinator, Pinnable, ZoneProvider {

    public BasicZoneBox(String id, TypeObject inType) {
        this(id, inType, inType.getDefaultOption());
    }

    public BasicZoneBox(String id, TypeObject inType, OptionObject inOpt) {
        super(id, inType, inOpt);
    }

    /**
     * This only raises the flag. Nothing in this class clears it.
     */
    public void setAutoMoved() {
        autoMoved = true;
    }

    public ModularPowerIntent myIntent = null;
    public Vector<Pair<String, BasicWireIntent>> connections = new Vector<Pair<String, BasicWireIntent>>();

    /**
     * used for <b>THIS</b> device only. not intent based -- intended to play the role of the wire settings.
     * format: {&lt;TypeId, NumberAvailable&gt;}
     */
    public Vector<Pair<String, Integer>> homeRuns = new Vector<Pair<String, Integer>>();

    protected boolean autoMoved = false;

    public Vector<ModularPowerIntent> zoneEntities = new Vector<ModularPowerIntent>();
    protected boolean zoneModified = false;
    /**
     * These hold the providers and receivers the zone solvers work on. getProvidersInZone() may
     * add this box's own intent to zoneSplitterIntents.
     */
    public Vector<PowerProvider> zoneSplitterIntents = new Vector<PowerProvider>();
    public Vector<PowerReceiver> zoneReceiverIntents = new Vector<PowerReceiver>();

    /**
     * protected clone method
     */
    public TransformableEntity buildClone(BasicZoneBox p) {
        super.buildClone(p);
        return p;
    }

    /**
     * Creates and frame clones the object.
     */
    @Override
    public EntityObject frameClone(EntityObject parent) {
        return buildFrameClone(new BasicZoneBox(getId(), getCurrentType(), getCurrentOption()), parent);
    }

    public TransformableEntity buildClone2(BasicZoneBox p) {
        super.buildClone2(p);

        return p;
    }

    @Override
    public Object clone() {
        return buildClone(new BasicZoneBox(getId(), currentType, currentOption));
    }

    /**
     * Does the real work of the frame clone, needed to construct delegates.
     */
    public EntityObject buildFrameClone(BasicZoneBox result, EntityObject parent) {
        super.buildFrameClone(result, parent);

        return result;
    }

    /**
     * Unlike a splitter, a zone box is its own real entity.
     */
    @Override
    public TypeableEntity getRealEntity() {
        return this;
    }

    /**
     * Interface info for intents... maybe this should be in the interface? This
     * is for home run wires...
     */
    @Override
    public String getRequiredCableSolver() {
        return null;
    }

    /**
     * Returns a segment. this is used for cable solvers
     */
    @Override
    public Segment getSegment() {
        return null;
    }

    /**
     * This has the same order as the splitter: option and child checks only when modified, then
     * intent binding on every pass, then the superclass.
     */
    @Override
    public void solve() {
        // if we're modified, that means we need to compute this again.
        if (isModified()) {
            /*
             * have the current option make the necessary adjustments to the entity itself.
             */
            modifyCurrentOption();

            // make sure child types match requirements
            validateChildTypes();
        }
        validatePowerIntent();
        super.solve();
    }

    @Override
    public void setSelected(boolean b) {
        if (myIntent != null)
            myIntent.setSelected(b);
        super.setSelected(b);
    }

    @Override
    public void handle2DDragStart() {
        if (myIntent != null)
            myIntent.setSelected(true);
        super.handle2DDragStart();
    }

    /**
     * Returns the absolute point for the connection. Zone boxes provide no
     * connection point, so this always returns null.
     * 
     * @param parentPoint
     *            The point the intent is trying to connect to - should
     *            be in world coordinates.
     * @param intent
     *            The intent that wants to connect to a connection point
     * @return always null
     */
    public Point3f getConnectionPoint(Point3f parentPoint, BasicWireIntent intent) {
        return null;
    }

    public void cancelReservation(BasicWireIntent intent) {
        // no-op
    }

    /**
     * This always returns null, so no home run point is ever reserved here.
     */
    public Point3f createHomeRunConnection(BasicWireIntent  intent, Point3f parentPoint) {
        return null;
    }

    public Point3f getHomeRunPoint(){
        // A new origin point is made on each call, so callers may change it freely.
        return new Point3f();
    }

    @Override
    public ElectricalGraphEdge getGraphEdge() {
        return null;
    }

    @Override
    public ModularPowerIntent getMyIntent() {
        for (Iterator itr = getChildren(); itr.hasNext();) {
            EntityObject object = (EntityObject) itr.next();
            if (object instanceof ModularPowerIntent) {
                return (ModularPowerIntent) object;
            }
        }
        return null;
    }

    @Override
    public void addToSolution(Solution inSolution) {
        if (inSolution.isMainSolution()) {
            // get the necessary solution
            BasicElectricalSolution solution = inSolution.getElectricalSolution();
            // if we don't have one, try to create one
            if (solution == null) {
                solution = ModularElectricalSolutionUtilities.createElectricalSolution(inSolution);
            }
            // if we have one, toss this in.
            if (solution != null) {
                solution.addToTree(this);
            }
        } else {
            super.addToSolution(inSolution);
        }

    }

    /**
     * aligns the child power intent with this entity's base point on the floor.
     */
    private void validatePowerIntent() {
        // The binding runs once per cached intent, as in BasicSplitter. A ModularPowerIntent child
        // must exist, and it is placed at z = 0 with no rotation.
        if (myIntent == null) {
            myIntent = getMyIntent();
            Point3f thisBaseOff = this.getBasePoint3f();
            BasicZoneBox myReal = this;
            thisBaseOff.z = 0f;
            myIntent.setRealEntity(myReal);
            myIntent.setBasePoint(thisBaseOff);
            myIntent.setRotation(0f);
            // this is necessary, because the thing might NOT be modified...
            // but it needs to show up in the new 'world view'
            myIntent.setModified(true);
        }
    }

    /**
     * All pin operations are declined, and isPinned() always reports false.
     */
    @Override
    public void addPin() {
        // i decline.
    }

    @Override
    public void adjustPosition() {
        // i decline.
    }

    @Override
    public void handlePin() {
        // i decline.
    }

    @Override
    public boolean isPinned() {
        // no, i'm not pinned here.
        return false;
    }

    @Override
    public void removePin() {
        // i decline.
    }

    @Override
    public void runWireSolversForZone() {
        // The splitter solver runs first, then the floor box solver. Note the argument order: the
        // splitter solver takes (providers, receivers) and the floor box solver takes (receivers,
        // providers).
        Vector<PowerProvider> outResults = getProvidersInZone();
        this.getSolution().getGenericIntentContainer().getSplitterIntentSolver().solveWireIntents(outResults, zoneReceiverIntents);
        outResults = getProvidersInZone();
        this.getSolution().getGenericIntentContainer().getFloorBoxWireIntentSolver().solveWireIntents(zoneReceiverIntents,outResults);
    }

    private Vector<PowerProvider> getProvidersInZone() {
        // This is the field itself, not a copy. Adding the box's own intent puts it into
        // zoneSplitterIntents for good, and the contains() check stops it being added twice.
        Vector<PowerProvider> outResults = zoneSplitterIntents;
        if (myIntent instanceof PowerProvider && !zoneSplitterIntents.contains((PowerProvider) myIntent)) {
            outResults.add((PowerProvider) myIntent);
        }
        return outResults;
    }

    @Override
    public boolean getZoneModifed() {
        return zoneModified;
    }

    @Override
    public void setZoneModifed(boolean newModified) {
        zoneModified = newModified;
    }

    @Override
    public float getZoneBoxMaxConnectionLength() {
        // This is fixed at 10 × 12 = 120 for every zone box.
        return 10f * 12f;
    }

    @Override
    public Vector<PowerReceiver> getZoneReceiverIntents() {
        return zoneReceiverIntents;
    }

    @Override
    public Vector<PowerProvider> getZoneSplitterIntents() {
        return zoneSplitterIntents;
    }

    @Override
    public ZoneIntent getMyZoneIntent(){
        // This goes through getMyIntent(), not the cached myIntent, so it requires a
        // ModularPowerIntent child.
        return getMyIntent().getMyZoneIntent();
    }

    @Override
    protected void setHeightForFloor(float height) {
        // Unlike the splitter, a zone box takes the given height as its z.
        this.setBasePoint(this.getBasePoint3f().x, this.getBasePoint3f().y, height);
    }

    public void killAllWhips() {

    }

    @Override
    public void killWireIntentClosestToNewProvider(PowerProvider splitter, PowerProvider floorBox) {
        float closestSoFar = 1e10f, bindToThis = 0;
        Powerable bindTo = null;
        Point3f coord = splitter.getBasePointWorldSpace();
        Collection<BasicWireIntent> intents = floorBox.getWireIntents();
        Vector<Powerable> binders = new Vector<Powerable>();
        for (BasicWireIntent intent : intents) {
            Powerable one = intent.getOne(), two = intent.getTwo();
            if (one instanceof PowerReceiver) {
                binders.add(one);
            } else if (two instanceof PowerReceiver) {
                binders.add(two);
            }
        }
        if (binders.size() == 0) {
            // build a vector of candidates
            for (BasicWireIntent intent : intents) {
                Powerable one = intent.getOne(), two = intent.getTwo();
                if (one instanceof PowerProvider && !one.equals(floorBox) && !one.equals(splitter)) {
                    binders.add(one);
                } else if (two instanceof PowerProvider && !two.equals(floorBox) && !two.equals(splitter)) {
                    binders.add(two);
                }
            }
        }
        // go through said candidates
        for (Powerable binder : binders) {
            float len = MathUtilities.calculateLength(binder.getBasePointWorldSpace(), coord);
            if (len < closestSoFar) {
                closestSoFar = len;
                bindTo = binder;
            }
        }
        // try to kill the intents...
        if (bindTo != null) {
            for (BasicWireIntent anIntent : bindTo.getWireIntents(floorBox)) {
                anIntent.destroy();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // A zone box never reports itself as empty.
        return false;
    }

    @Override
    public void destroyIntent() {
        //null out the intent we were holding
        myIntent = null;
    }

    @Override
    public boolean canAcceptPowerIntent(BasicPowerIntent intent) {
        //zone boxes can't accept power intents
        return false;
    }

    @Override
    public void setPowerIntent(BasicPowerIntent intent) {
        //do nothing
    }

    @Override
    public void validateWireLoadFromBasicWireIntent(BasicWireIntent intent) {
        //we can't do anything with this call
    }

    /**
     * Only real entities that implement ZoneReceiver are unlocked. Entities of other types in
     * either list are skipped.
     */
    protected void unlockAllEntities() {
        // unlock everything
        for (PowerProvider someOne : zoneSplitterIntents) {
            if (someOne.getRealEntity() instanceof ZoneReceiver) {
                ((ZoneReceiver) someOne.getRealEntity()).setUnlocked();
            }
        }
        for (PowerReceiver someOne : zoneReceiverIntents) {
            if (someOne.getRealEntity() instanceof ZoneReceiver) {
                ((ZoneReceiver) someOne.getRealEntity()).setUnlocked();
            }
        }
    }

}
