/*
 * Detects a panel snap set that has more than one powered infeed and alerts the user.
 * addRequiredWarning acts only when the set contains a version 3 electrical cable solver. It then
 * collects power source intents that are either auto-powered or have wires attached. When more
 * than one is found, it shows a warning dialog, zooms the 2D view onto the snap set, and adds a
 * warning to each intent's real entity. Unlike the other warnings in this package, this path
 * drives the user interface directly rather than only recording warnings.
 */
package net.lanmerex.icelib.warnings;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class WarningReason4012 extends WarningReason
{
    private static final int WARNING_ID = 4012;

    private static final String SHORT_MESSAGE = "Please remove/turn off one or more powered infeeds";
    private static final String LONG_MESSAGE = "Each panel system can have only one powered infeed.\n\nYou can\n" +
            "- Remove one of the infeeds\n" +
            "- Use the Property Editor to set Auto Power on one of the infeeds to No and\n" +
            "  remove all manually placed wires attached to the infeeds\n\n";

    private WarningReason4012(String shortMessage, String longMessage)
    {
        super(shortMessage, longMessage);
    }


    @Override
    public WarningLevel getWarningLevel()
    {
        return WarningReason.UNDEFINED;
    }

    @Override
    public int getWarningNumber()
    {
        return WARNING_ID;
    }

    @Override
    protected String getWarningName()
    {
        return "Multilpe Infeed Warning";
    }

    @Override
    public boolean allowApplyWarningOnParentTransformable()
    {
        return super.allowApplyWarningOnParentTransformable();
    }

    public static void addRequiredWarning(GeneralSnapSet snapSet)
    {
        //check if it contains at least one wiring version 3
        EntityObject electricalSolution = snapSet.getChild(BasicElectricalCableSolver.class, true);
        if(  electricalSolution != null && ((BasicElectricalCableSolver)electricalSolution).isVersion3Solver())
        {
            // The timer runs only for qualifying snap sets, so sets without a version 3 solver are
            // not timed.
            startTimer(WARNING_ID);
            if( snapSet != null )
            {
                ArrayList<BasicPowerSourceIntent> poweredEntities = collectPowerIntents(snapSet);

                // One powered infeed is allowed. For example, one auto-power intent plus one
                // intent with two wires gives a size of 2 and triggers the warning.
                if (poweredEntities.size() > 1)
                {
                    //add notification...
                    ImageIcon warningIcon = new ImageIcon(Path.PATH_DIALOG_WARNING_ICON);
                     String longMessage = LONG_MESSAGE;

                    // The dialog is shown before the view zooms and before warnings are added.
                    IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(),
                            longMessage,
                            "Warning",
                            JOptionPane.WARNING_MESSAGE, warningIcon);

                    //set focus to the snap set
                    setFocusOnSnapSet(snapSet);

                    //set found devices as selected
                    setPoweredIntentsSelected(poweredEntities);
                }
            }
            stopTimer(WARNING_ID);
        }
    }

    /**
     * Adds a warning to each intent's real entity when that entity is an EntityObject; intents
     * with no real entity or some other kind of real entity are skipped. The long text is used for
     * both the short and long message.
     */
    private static void setPoweredIntentsSelected(ArrayList<BasicPowerSourceIntent> poweredEntities)
    {
        for(BasicPowerSourceIntent basicPowerSourceIntent: poweredEntities)
        {
            final PowerIntentinator realEntity = basicPowerSourceIntent.getRealEntity();
            if( realEntity != null && realEntity instanceof EntityObject)
            {
                final EntityObject entityObject = (EntityObject) realEntity;
                final String shortMessage = LONG_MESSAGE;
                final String longMessage = LONG_MESSAGE;
                entityObject.addWarning(new WarningReason4012(shortMessage, longMessage));
            }
        }
    }

    private static void setFocusOnSnapSet(GeneralSnapSet snapSet)
    {
        // The bounds start inverted, the usual seed for a min/max scan. They are passed to
        // getExtremePoints in left, bottom, right, top order and read back from the same array.
        float left = Float.MAX_VALUE;
        float bottom = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float top = -Float.MAX_VALUE;

        float[] minMax = new float[]{left, bottom, right, top};
        snapSet.getExtremePoints(minMax);
        left = minMax[0];
        bottom = minMax[1];
        right = minMax[2];
        top = minMax[3];

        //inflate the bounds
        left -= IceBoxApp.ZOOM_ALL_ADDITION;
        bottom -= IceBoxApp.ZOOM_ALL_ADDITION;
        right += IceBoxApp.ZOOM_ALL_ADDITION;
        top += IceBoxApp.ZOOM_ALL_ADDITION;

        // The rectangle uses bottom as its y origin and top minus bottom as its height.
        Rectangle2D.Float box = new Rectangle2D.Float(left, bottom, right - left, top - bottom);
        // No zoom happens when the main panel or its renderer is absent. The tool is reset only
        // after the new scale is applied.
        if( IceBoxApp.getMainPanel() != null )
        {
            Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
            if( render2D != null )
            {
                render2D.setScaleFromBox(box);
                render2D.resetTool();
            }
        }
    }

    //Returns intents that are set to Auto Power or that have manually placed wires attached
    private static ArrayList<BasicPowerSourceIntent> collectPowerIntents(GeneralSnapSet snapSet)
    {
        ArrayList<BasicPowerSourceIntent> intents = new ArrayList<BasicPowerSourceIntent>();

        for(BasicILine iline : snapSet.getChildrenByClass(BasicILine.class, false, true))
        {
            for(BasicPowerSourceIntent basicPowerSourceIntent : iline.getChildrenByClass(BasicPowerSourceIntent.class, false, true))
            {
                // Because of the else-if, an auto-power intent that also has wires is added only
                // once.
                if(basicPowerSourceIntent.isAutoPower())
                {
                    intents.add(basicPowerSourceIntent);
                }
                //check for manually placed wires
                else if (basicPowerSourceIntent.getWireIntents().size() > 0)
                {
                    intents.add(basicPowerSourceIntent);
                }
            }
        }

        return intents;
    }
}
