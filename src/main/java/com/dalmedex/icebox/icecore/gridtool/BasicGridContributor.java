/*
 * A grid entity whose seven contribution quantities are computed on demand from expression strings
 * stored in its own attributes, one attribute per quantity, keyed by the GridContributor
 * constants. Each public getter passes its key to getValueFromKey, which evaluates the expression
 * against this entity and falls back to 0.0 when the attribute is missing, empty or fails to
 * evaluate. solve refreshes the current option and re-validates child types only when the
 * modification aspect reports a change, then always runs the superclass solve.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.expressions.OnDemandMapContext;
import com.dalmedex.expressions.exceptions.ExpressionException;
import com.dalmedex.expressions.util.ExpressionInterpreter;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class BasicGridContributor extends GridToolNutsAndBoltsItem implements GridContributor
{

    public BasicGridContributor(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }

    /**
     * Clone helper: only the superclass state is copied into the given instance, since this class
     * holds no fields of its own.
     */
    public BasicGridContributor buildClone(BasicGridContributor thisClone)
    {
        super.buildClone(thisClone);
        return thisClone;
    }

    @Override
    public Object clone()
    {
        return buildClone(new BasicGridContributor(getId(), currentType, currentOption));
    }

    @Override
    public void solve()
    {
        // An unmodified entity skips the option refresh and child-type check; the superclass solve
        // below runs in both cases.
        if (getAspect(IceModificationProvisoryAspect.class).isModified())
        {
            modifyCurrentOption();
            validateChildTypes();
        }

        super.solve();
    }

    /**
     * Returns inDefault unless the attribute holds a non-empty expression that evaluates without
     * an ExpressionException.
     */
    private double getValueFromKey(String inKey, double inDefault)
    {
        double value = inDefault;

        String inExpression = getAttributeValueAsString(inKey);

        if ((inExpression != null) && (inExpression.isEmpty() == false))
        {
            try
            {
                // The expression is evaluated with this entity as context and an on-demand map
                // over its evaluators, so it can refer to this entity's own values.
                Object outValue = ExpressionInterpreter.getInstance().evaluateExpression(inExpression, this, new OnDemandMapContext(this, getEvaluators()));
                // The result's text is parsed as a float and widened to double.
                value = Float.valueOf(outValue.toString());
            }
            catch (ExpressionException e)
            {
                // Evaluation errors are only printed; value still holds inDefault, so the caller
                // sees the default.
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public double getPerimeterContribution()
    {
        // Each of the seven getters uses 0.0 as the default, so an entity without the matching
        // expression reports zero for that quantity.
        return getValueFromKey(GRID_PERIMETER_CONTRIBUTION_ID, 0.0);
    }

    @Override
    public double getGridAreaContribution()
    {
        return getValueFromKey(GRID_AREA_CONTRIBUTION_ID, 0.0);
    }

    @Override
    public double getCellCountContribution()
    {
        return getValueFromKey(GRID_CELLCOUNT_CONTRIBUTION_ID, 0.0);
    }

    @Override
    public double getXSeamTotalLengthContribution()
    {
        return getValueFromKey(GRID_XSEAMTOTALLENGTH_CONTRIBUTION_ID, 0.0);
    }

    @Override
    public double getYSeamTotalLengthContribution()
    {
        return getValueFromKey(GRID_YSEAMTOTALLENGTH_CONTRIBUTION_ID, 0.0);
    }

    @Override
    public double getInnerXSeamTotalLengthContribution()
    {
        return getValueFromKey(GRID_INNERXSEAMTOTALLENGTH_CONTRIBUTION_ID, 0.0);
    }

    @Override
    public double getInnerYSeamTotalLengthContribution()
    {
        return getValueFromKey(GRID_INNERYSEAMTOTALLENGTH_CONTRIBUTION_ID, 0.0);
    }
}
