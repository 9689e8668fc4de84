/*
 * Moves or copies one linear element sideways so that it lies a chosen distance from its original
 * line, on the side of a picked point. The static dialog methods and handleReleasedOffsetTool keep
 * the last confirmed distance and copy/move choice in static fields, then pass them with the
 * picked point to CommandModule's executeOffsetCommand. doAction first looks for a selected
 * ILinePaintable and, if there is none, falls back to an IceOffsetAspect found in the solution.
 * Either path builds a separate Solution, by copy or by cut, shifts its element perpendicular to
 * the line, adds it back into the solution and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.offset.IceOffsetAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.ILinePaintableTypeFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.walls.AbstractWallSet;

public class OffsetCommand
    extends Command
{
    /**
     * Static, so the choice is shared by every instance and carries from one offset to the next
     * until reset() sets it back to copy.
     */
    private static Boolean previousOffsetCopy = true;
    /**
     * Null means no distance has been confirmed yet; handleReleasedOffsetTool then always shows
     * the dialog, and getPreviousOffsetDistance substitutes 10.
     */
    private static Double previousOffsetDistance = null;
    private boolean doCopy = true;
    /**
     * Only the four-argument constructor sets this; both offset methods dereference it, so an
     * instance built with the one-argument constructor has no point to offset toward.
     */
    private Point3f offsetPoint;
    private double distance;
    public static String version = "$Revision$";

    public OffsetCommand(Solution sol)
    {
        super(sol, true);
    }

    public OffsetCommand(Solution sol, Point3f atPoint, double distance, boolean doCopy)
    {
        this(sol);
        // Copies the point, so later changes to the caller's Point3f do not change where this
        // command offsets toward.
        this.offsetPoint = new Point3f(atPoint);
        this.distance = distance;
        this.doCopy = doCopy;
    }

    @Override
    protected boolean doAction()
    {
        // A selected line element takes priority; the aspect path below runs only when no
        // ILinePaintable is selected.
        ILinePaintable ilpToOffset = getIlineToOffset();
        
        if (ilpToOffset != null)
        {
            Solution offsetSolution = null;
            
            // Grab a copy prior to making changes.
            if (doCopy)
            {
                offsetSolution = createCopy(ilpToOffset);
            }
            else
            {
                // Move path: clearing the selection and selecting only this element means the
                // selection handed to cut holds just the element being offset.
                solution.deselectChildren();
                ilpToOffset.setSelected(true);
                
                offsetSolution = IEExpertUtilities.cut(solution, true);
            }
            
            if (offsetSolution != null)
            {
                // Get the ILP from the copied Solution
                ILinePaintable offsetILP = getILinePaintableFromSolution(offsetSolution);
                offsetILP.setSelected(false);
                
                offsetILinePaintable(offsetILP);
                
                // The shifted element goes back into the main solution only after the translation,
                // so it is added at its final position.
                solution.addSolution(offsetSolution);
                
                solution.fireModelEvents();
                
                return true;
            }
        }
        else
        {
            // Fallback for entities that expose offsetting through an aspect rather than through
            // ILinePaintable.
            IceOffsetAspect aspect = IceOffsetAspect.getOffsetable(getSolution(), true);

            if(aspect != null)
            {           
                IceEntity linearEntity = aspect.getEntityToOffset();
                
                if(linearEntity != null)
                {
                    Solution offsetSolution = null;
                    
                    // Grab a copy prior to making changes.
                    if (doCopy)
                    {
                        offsetSolution = createCopy(linearEntity);
                    }
                    else
                    {
                        solution.deselectChildren();
                        IceSelectionProvisoryAspect selectionable = linearEntity.getAspect(IceSelectionProvisoryAspect.class);
                        selectionable.setSelected(true);
                        offsetSolution = IEExpertUtilities.cut(solution, true);
                    }
                
                    if (offsetSolution != null)
                    {
                        // The aspect is looked up again inside offsetSolution because the copy or
                        // cut holds its own entity, and the shift must act on that one rather than
                        // on the original.
                        IceOffsetAspect offsetAspect = IceOffsetAspect.getOffsetable(offsetSolution, false);
                        
                        IceSelectionProvisoryAspect selectionable = offsetAspect.getEntityToOffset().getAspect(IceSelectionProvisoryAspect.class);
                        selectionable.setSelected(true);
                        offsetAspect(offsetAspect);
                        
                        solution.addSolution(offsetSolution);
                        
                        solution.fireModelEvents();
                        
                        return true;
                    }
                }
            }
        }
        // Reached when nothing can be offset or when the copy or cut produced no solution.
        return false;
    }

    private ILinePaintable getIlineToOffset()
    {
        ILinePaintable ilpToOffset = null;
        
        // Returns the first ILinePaintable in selection order, or null when none is selected.
        for (Selectable sel : solution.getSelectedEntities())
        {
            if (sel instanceof ILinePaintable)
            {
                // Only offset one (the first).
                ilpToOffset = (ILinePaintable)sel;
                break;
            }
        }
        
        return ilpToOffset;
    }

    public void offsetILinePaintable(ILinePaintable ilpToOffset)
    {
        // Wall sets have their elevation removed before they are moved.
        if (ilpToOffset instanceof AbstractWallSet)
        {
            ((AbstractWallSet)ilpToOffset).removeElevation();
        }
        
        // 1. Calculate the vector from the offset point to the original elements line segment, in the X-Y plane.
        Point3f elementStartPoint = ilpToOffset.getStartPoint3f();
        Point3f elementEndPoint = ilpToOffset.getEndPoint3f();
        // The perpendicular foot of the picked point on the element's line gives the vector from
        // the line to the point; only X and Y are used, so the offset is always in the plan plane.
        Point3f perpPoint = MathUtilities.getPerpendicularPoint(offsetPoint, elementStartPoint, elementEndPoint);
        double xVector = offsetPoint.x - perpPoint.x;
        double yVector = offsetPoint.y - perpPoint.y;
        // 1a. Get the length of the offset vector.
        float offsetLen = (float) Math.sqrt((xVector * xVector) + (yVector * yVector));
        if (offsetLen == 0f)
        {
            // A point on the line gives no side to offset toward, so the element is left in place.
            return;
        }

        // 2. Calculate the scaling factor needed to achieve the necessary offset distance.
        //    offsetDistance = offsetLen * (1 + scalingFactor)
        //    So, scalingFactor = (offsetDistance / offsetLen) - 1
        double scalingFactor = (distance - offsetLen) / offsetLen;
        ilpToOffset.translateBasePoint((float) (xVector * (1+scalingFactor)),
                (float) (yVector * (1+scalingFactor)), 0f, false);
    }
    
    /**
     * Same perpendicular-vector arithmetic as offsetILinePaintable, applied to an aspect's end
     * points and with a two-argument X/Y translation.
     */
    public void offsetAspect(IceOffsetAspect offsetable)
    {
        Point3f elementStartPoint = offsetable.getStartPoint();
        Point3f elementEndPoint   = offsetable.getEndPoint();
        Point3f perpPoint = MathUtilities.getPerpendicularPoint(offsetPoint, elementStartPoint, elementEndPoint);
        
        double xVector = offsetPoint.x - perpPoint.x;
        double yVector = offsetPoint.y - perpPoint.y;
        
        // 1a. Get the length of the offset vector.
        float offsetLen = (float) Math.sqrt((xVector * xVector) + (yVector * yVector));
        if (offsetLen == 0f)
        {
            // A point on the line gives no side to offset toward, so the element is left in place.
            return;
        }

        // 2. Calculate the scaling factor needed to achieve the necessary offset distance.
        //    offsetDistance = offsetLen * (1 + scalingFactor)
        //    So, scalingFactor = (offsetDistance / offsetLen) - 1
        double scalingFactor = (distance - offsetLen) / offsetLen;
        offsetable.translateBasePoint((float) (xVector * (1+scalingFactor)), (float) (yVector * (1+scalingFactor)));
    }
    
    public ILinePaintable getILinePaintableFromSolution(Solution offsetSolution)
    {
        ILinePaintable offsetILP = null;
        
        // Returns the first ILinePaintable among the filtered children of the solution, or null
        // when there is none.
        Iterator linePaintablesIter = NodeAspectUtilities.getFilteredChildren(offsetSolution, new ILinePaintableTypeFilter(), Integer.MAX_VALUE).iterator();
        
        if (linePaintablesIter.hasNext())
        {
            offsetILP = (ILinePaintable) linePaintablesIter.next();
        }
        
        return offsetILP;
    }

    /**
     * Clears selection and picks in the entity's own solution and selects only this entity, so the
     * CopyCommand, run directly rather than through the command module, copies just that entity;
     * the result is the copy's Solution.
     */
    public Solution createCopy(IceEntity sendEntity)
    {   
        Solution copySolution = NodeAspectUtilities.getSolution(sendEntity);
        copySolution.deselectChildren();
        copySolution.clearPickedEntities();
        IceSelectionProvisoryAspect selectionable = sendEntity.getAspect(IceSelectionProvisoryAspect.class);
        selectionable.setSelected(true);
        
        CopyCommand copyCmd = new CopyCommand(copySolution, false);
        copyCmd.doAction();

        return copyCmd.getCopiedSolution();
    }

    private static double calculateOffsetDistance(Solution sol, Point3f atPoint)
    {
        // Starts from the stored distance, or 10; each selected ILinePaintable overwrites it, so
        // the last one in selection order decides. The result is rounded to two places, for
        // example 3.456 becomes 3.46.
        double distance = getPreviousOffsetDistance();
        
        for (Selectable sel : sol.getSelectedEntities())
        {
            if (sel instanceof ILinePaintable) 
            {
                ILinePaintable linePaintable = (ILinePaintable) sel;
                Point3f perpPoint = MathUtilities.getPerpendicularPoint(atPoint, linePaintable.getStartPoint3f(), linePaintable.getEndPoint3f());
                distance = MathUtilities.calculateLength(perpPoint, atPoint);
            }
        }
        return MathUtilities.roundDouble(distance, 2);
    }

    public static void handleReleasedOffsetTool(Solution sol, Point3f atPoint, Frame parentFrame)
    {
        boolean doOffset = true;
        
        // The dialog is shown when no distance has been confirmed yet or when confirmState is set;
        // otherwise the stored values are reused with no prompt. The dialog stores a distance
        // whenever it returns true, so previousOffsetDistance is non-null by the execute call.
        if (previousOffsetDistance == null || IceBoxMainPanel.confirmState)
        {
            doOffset = showOffsetInputDialog(parentFrame, calculateOffsetDistance(sol, atPoint), previousOffsetCopy.booleanValue()); 
        }
        
        if (doOffset)
        {            
            CommandModule.getInstance(sol).executeOffsetCommand(sol, atPoint,  
                    previousOffsetDistance.doubleValue(), 
                    previousOffsetCopy.booleanValue());
        }
    }

    private static double getPreviousOffsetDistance()
    {
        return previousOffsetDistance != null ? previousOffsetDistance.doubleValue() : 10d;
    }
    
    /**
     * Uses the stored values as defaults instead of measuring from a picked point.
     */
    public static boolean showOffsetInputDialog(Frame parentFrame)
    {
        return showOffsetInputDialog(parentFrame, getPreviousOffsetDistance(), previousOffsetCopy.booleanValue());
    }
    
    /**
     * Builds a panel with the distance field on top and Copy/Move radio buttons below; the
     * ButtonGroup keeps exactly one of the two selected. Returns true only once a valid distance
     * has been stored.
     */
    private static boolean showOffsetInputDialog(Frame parentFrame, double defaultDistance, boolean defaultCopy)
    {
        boolean completed = false;
        
        JPanel panel = new JPanel(new GridBagLayout());
        
        JLabel offsetDistanceLabel = new JLabel("Please enter the desired offset");
        JTextField offsetDistanceTextField = new JTextField(10);
        offsetDistanceTextField.setHorizontalAlignment(JTextField.RIGHT);
        String defaultDistanceText = MeasurementUtility.parseUnitToString(defaultDistance);
        offsetDistanceTextField.setText(defaultDistanceText);
        
        JRadioButton copyRadioButton = new JRadioButton("Copy");
        JRadioButton moveRadioButton = new JRadioButton("Move");
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(copyRadioButton);
        buttonGroup.add(moveRadioButton);
        copyRadioButton.setSelected(defaultCopy);
        moveRadioButton.setSelected(!defaultCopy);
        
        JPanel radioButtonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints radioButtonsPanel_Constraints = new GridBagConstraints();
        radioButtonsPanel_Constraints.gridx = 0;
        radioButtonsPanel_Constraints.gridy = 0;
        radioButtonsPanel.add(copyRadioButton, radioButtonsPanel_Constraints);
        radioButtonsPanel_Constraints.gridy = 1;
        radioButtonsPanel.add(moveRadioButton, radioButtonsPanel_Constraints);
        
        FlowLayout layout = new FlowLayout();
        layout.setVgap(1);
        JPanel offsetDistancePanel = new JPanel(layout);
        offsetDistancePanel.add(offsetDistanceLabel);
        offsetDistancePanel.add(offsetDistanceTextField);
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        
        panel.add(offsetDistancePanel, c);
        c.gridy = 1;
        panel.add(radioButtonsPanel, c);
        
        // showOptionDialog returns 0 for OK; Cancel or closing the window returns another value
        // and ends the loop with completed still false, leaving the stored values unchanged.
        while (!completed && 0 == JOptionPane.showOptionDialog(parentFrame, panel, "Offset", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null))
        {
            // The text is parsed as a measurement and passed through invertUnit before validation.
            double distance = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(offsetDistanceTextField.getText()));
        
            // Float.MAX_VALUE marks an unparsable entry.
            if (distance != Float.MAX_VALUE && !(distance < 0))
            {
                completed = true;
                // The stored distance and copy choice change only on a valid entry; zero passes
                // the check and is accepted.
                previousOffsetDistance = new Double(distance);
                previousOffsetCopy = copyRadioButton.isSelected();
                break;
            }
            else
            {
                JOptionPane.showMessageDialog(parentFrame, "Please enter a positive numeric value.");
            }

            // Reached only after an invalid entry; the field is reset to the original default
            // before the dialog shows again.
            offsetDistanceTextField.setText(defaultDistanceText);         
        }

        return completed;
    }

    public static void reset()
    {
        // Restores the startup state, so the next offset tool release shows the dialog again.
        previousOffsetCopy = true;
        previousOffsetDistance = null;
    }
}
