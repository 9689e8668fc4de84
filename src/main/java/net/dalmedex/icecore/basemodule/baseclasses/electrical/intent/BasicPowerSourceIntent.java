/*
 * Acts as an electrical power source: on each solve it either auto-wires nearby outlets or removes
 * the wires it generated, depending on the boolean attribute AutoPoweredPowerSource. When auto
 * power is on, it walks up the parent chain to the nearest line or intersection. It then gathers
 * every line reachable through the snap set's intersection container and adds a wire to each
 * outlet on those lines that has no power-source connection and is not a data outlet. When auto
 * power is off, wires from the wire factory for this source are destroyed unless they were created
 * by the user. An editor edit that turns the attribute off from true sets a flag, and that flag
 * makes a later auto-power run re-solve the wire factory.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

public class BasicPowerSourceIntent extends BasicPowerIntent
{
    /**
     * Set only by applyChangesFromEditor and read by runAutoPower; it stays at its last value
     * until the next editor change.
     */
    private boolean shouldSolveFactory = false;

    public BasicPowerSourceIntent(String fullType, TypeObject defaultTypeObject)
    {
        super(fullType, defaultTypeObject);
    }

    public BasicPowerSourceIntent(String fullType, TypeObject defaultTypeObject, OptionObject defaultOptionObject)
    {
        super(fullType, defaultTypeObject, defaultOptionObject);
    }

    public BasicPowerSourceIntent(String fullType, String id, TypeObject defaultTypeObject, OptionObject defaultOptionObject)
    {
        super(fullType, id, defaultTypeObject, defaultOptionObject);
    }

    public BasicPowerSourceIntent(String fullType, String id, TypeObject defaultTypeObject, OptionObject defaultOptionObject, Point3fWithUndo location)
    {
        super(fullType, id, defaultTypeObject, defaultOptionObject, location);
    }

    public BasicPowerSourceIntent buildClone(BasicPowerSourceIntent powerSourceIntent)
    {
        super.buildClone(powerSourceIntent);

        return powerSourceIntent;
    }

    public BasicPowerSourceIntent buildClone2(BasicPowerSourceIntent powerSourceIntent)
    {
        super.buildClone2(powerSourceIntent);

        return powerSourceIntent;
    }

    @Override
    public Object clone()
    {
        BasicPowerSourceIntent sourceIntent = new BasicPowerSourceIntent(this.getId(), currentType, currentOption);
        return buildClone(sourceIntent);
    }

    public EntityObject buildFrameClone(BasicPowerSourceIntent basicPowerSourceIntent, EntityObject entityObject)
    {
        super.buildFrameClone(basicPowerSourceIntent, entityObject);
        return basicPowerSourceIntent;
    }

    @Override
    public void solve()
    {
        // The inherited solve runs first, and only then is wiring added or removed for this
        // source.
        super.solve();

        if(this.isAutoPower())
        {
            this.runAutoPower();
        }
        else
        {
            this.disablePowerIfAny();
        }
    }

    //region Auto Powered Power

    public boolean isAutoPower()
    {
        // A missing attribute, or one that is not a BooleanAttribute, counts as auto power off.
        Attribute attribute = this.getAttributeObject("AutoPoweredPowerSource");

        if(attribute != null && attribute instanceof BooleanAttribute)
        {
            BooleanAttribute booleanAttribute = (BooleanAttribute) attribute;
            return booleanAttribute.getCurrentValue();
        }

        return false;
    }

    public void setAutoPower(boolean autoPower)
    {
        // The flag is stored as the string "true" or "false" through the generic attribute setter.
        this.modifyAttributeValue("AutoPoweredPowerSource", autoPower + "");
    }

    public void runAutoPower()
    {
        Collection<BasicOutletIntent> linkableOutletIntents = this.getLinkableOutletIntentsInSnapSet();
        for(BasicOutletIntent outletIntent : linkableOutletIntents)
        {
            BasicOutletIntent basicOutletIntent = outletIntent;
            // Outlets that already report a connection to a power source are skipped, so this
            // source does not add a second feed. Data outlets are never wired here.
            if(!basicOutletIntent.hasConnectionToAPowerSourceIntent() && !basicOutletIntent.isData())
            {
                this.addWireIntent(outletIntent);
            }
        }

        // The factory is re-solved only when the last editor change set the flag; otherwise the
        // added wire intents are left for normal solving.
        if(this.shouldSolveFactory)
        {
            BasicWireIntentFactory wireIntentFactory = this.getWireIntentFactory();
            if(wireIntentFactory != null)
            {
                wireIntentFactory.setModified(true);
                wireIntentFactory.solve();
            }
        }
    }

    private Collection<BasicOutletIntent> getLinkableOutletIntentsInSnapSet()
    {
        List<ILineInterface> allLines = new ArrayList();
        GeneralSnapSet snapSet = this.getGeneralSnapSet();

        // Walk up to the nearest enclosing line or intersection
        EntityObject parent = this.getParentEntity();
        // Stops at the first ancestor that is a line or an intersection; if none exists, parent
        // ends as null and no lines are collected.
        while(!(parent instanceof ILineInterface) && !(parent instanceof BasicIntersection) && parent != null)
        {
            parent = parent.getParentEntity();
        }

        // Without a snap set or an intersection container, allLines stays empty and an empty
        // collection is returned.
        if(parent != null && snapSet != null)
        {

            GeneralIntersectionContainer intersectionContainer = snapSet.getGeneralIntersectionContainer();
            if(intersectionContainer != null)
            {
                if(parent instanceof ILineInterface)
                {
                    allLines.add((ILineInterface) parent);
                }
                else if(parent instanceof BasicIntersection)
                {
                    // An intersection parent seeds the search with every line on its arms, each
                    // added once.
                    for(ILineInterface line : ((BasicIntersection) parent).getWallSetsFromArms())
                    {
                        if(!allLines.contains(line))
                        {
                            allLines.add(line);
                        }
                    }
                }

                // allLines grows while iterating, collecting every connected line
                for(int i = 0; allLines.size() > i; i++)
                {
                    // Breadth-first over the growing list, with contains() keeping each line once.
                    // For example, if line A meets B and B meets C, the list goes [A] → [A,B] at
                    // i=0 → [A,B,C] at i=1, and the loop ends at i=3.
                    ILineInterface line = allLines.get(i);
                    Iterable<GeneralIntersectionInterface> intersections = intersectionContainer.getIntersections(line);
                    for(GeneralIntersectionInterface generalIntersectionInterface : intersections)
                    {
                        GeneralIntersectionInterface intersection = generalIntersectionInterface;

                        Iterable<ILineInterface> wallSets = intersection.getWallSetsFromArms();
                        for(ILineInterface wallSetInterface : wallSets)
                        {
                            ILineInterface wallSet = wallSetInterface;
                            if(!allLines.contains(wallSet))
                            {
                                allLines.add(wallSet);
                            }
                        }
                    }
                }
            }
        }

        // Outlets are gathered line by line in discovery order, and nothing here removes repeats
        // across lines.
        List<BasicOutletIntent> outletIntents = new ArrayList();
        for(ILineInterface lineInterface : allLines)
        {
            outletIntents.addAll(lineInterface.getOutletIntents());
        }

        return outletIntents;
    }

    private void disablePowerIfAny()
    {
        // With no wire factory, nothing is removed.
        BasicWireIntentFactory wireIntentFactory = this.getWireIntentFactory();
        if(wireIntentFactory != null)
        {
            Collection<BasicWireIntent> wireIntents = wireIntentFactory.getWireIntentsForPowerIntent(this);
            for(BasicWireIntent wireIntent : wireIntents)
            {
                BasicWireIntent intent = wireIntent;
                // Null entries are skipped, and user-created wires are kept even when auto power
                // is off.
                if(intent != null && !intent.isUserCreated())
                {
                    intent.destroy();
                }
            }
        }
    }
    //endregion

    //region ApplyEditorChange
    @Override
    public void applyChangesFromEditor(String editedAttributeKey, PossibleValue oldCurrentValue, Collection<PossibleValue> currentPossibleValues, Collection<String> previousAttributeSection, String newValue)
    {
        // The flag is raised only for an edit of AutoPoweredPowerSource, matched
        // case-insensitively, whose previous value was exactly "true". Any other edit, or a null
        // old value, clears it.
        if("AutoPoweredPowerSource".equalsIgnoreCase(editedAttributeKey) && oldCurrentValue != null && "true".equals(oldCurrentValue.getValue()))
        {
            shouldSolveFactory = true;
        }
        else
        {
            shouldSolveFactory = false;
        }
        // The flag is set before delegating, so it is already in place while the inherited edit
        // handling runs.
        super.applyChangesFromEditor(editedAttributeKey, oldCurrentValue, currentPossibleValues, previousAttributeSection, newValue);
    }
    //endregion

    @Override
    public String getHoleType()
    {
        // A fixed hole type, the same for every instance of this class.
        return "BasePowerFeed";
    }
}
