/*
 * Supplies an expression context with two string constants and a helper object whose annotated
 * methods round numbers, read entity attributes, walk the node tree and evaluate reference
 * variables. getMap publishes the newline and tab strings plus the helper object itself under
 * UTIL_NAME, while getUtilityVariables names only the two strings. The six rounding methods share
 * one private helper and differ only in RoundingMode. The variable helper asks the entity's
 * IceReferenceVariableAspect for a POST_SOLVE value and turns any failure into null.
 */
package com.dalmedex.icebox.icecore.variables;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableEvaluationException;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableStageException;
import com.dalmedex.icebox.icecore.variables.execution.ContextMapUtility;
import com.dalmedex.icebox.icecore.variables.stages.ReferenceVariableStages;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.LightWeightTypeObject;

import org.apache.log4j.Logger;

/**
 * This contains some Ice Utilities that can be used by expression fields
 *
 */
public class ExpressionUtilities implements ContextMapUtility {

	private static Logger logger = Logger.getLogger(ExpressionUtilities.class);
	/**
	 * Key under which getMap exposes this object, so its annotated methods can be reached through
	 * that name.
	 */
	public final static String UTIL_NAME = "Core";

	public static final String LINEBREAK = "LINEBREAK";
	public static final String TAB = "TAB";

	@Override
	public String getName() {
		return UTIL_NAME;
	}

	@Override
	public Map<String, Object> getMap() {
		// A new map is built on each call, so changing it does not affect later calls; its keys
		// are LINEBREAK, TAB and Core.
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put(LINEBREAK, "\n");
		retMap.put(TAB, "\t");
		retMap.put(UTIL_NAME, this);
		return retMap;
	}

	@Override
	public Collection<String> getUtilityVariables() {
		// Only the two string constants are listed; the Core entry from getMap is left out.
		List<String> utilsList = new ArrayList<String>();
		utilsList.add(LINEBREAK);
		utilsList.add(TAB);
		return utilsList;
	}

	/**
	 * new BigDecimal(d) keeps the exact binary value, so roundHalfUp(2.675, 2) gives 2.67 because
	 * that double lies just below 2.675. NaN or infinite input makes the constructor throw
	 * NumberFormatException. A negative digit rounds left of the point: roundHalfUp(1234.0, -1)
	 * gives 1230.0.
	 */
	private double round(double d, int digit, RoundingMode mode) {
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(digit, mode);
		return bd.doubleValue();
	}

	@ExpressionUtilityAnnotation(getName = "roundUp(double d,int digit)", getDesc = "returns rounded 'd' to the digits specified, using the round up approach", getInsertion = "roundUp(double,int)")
	public double roundUp(double d, int digit) {
		// Rounds away from zero: roundUp(1.231, 2) gives 1.24 and roundUp(-1.231, 2) gives -1.24.
		return round(d, digit, RoundingMode.UP);
	}

	@ExpressionUtilityAnnotation(getName = "roundDown(double d,int digit)", getDesc = "returns rounded 'd' to the digits specified, using the round down approach", getInsertion = "roundDown(double,int)")
	public double roundDown(double d, int digit) {
		// Truncates toward zero: roundDown(-1.239, 2) gives -1.23.
		return round(d, digit, RoundingMode.DOWN);
	}

	@ExpressionUtilityAnnotation(getName = "roundHalfUp(double d,int digit)", getDesc = "returns rounded 'd' to the digits specified, using the round half up approach", getInsertion = "roundHalfUp(double,int)")
	public double roundHalfUp(double d, int digit) {
		return round(d, digit, RoundingMode.HALF_UP);
	}

	@ExpressionUtilityAnnotation(getName = "roundHalfDown(double d,int digit)", getDesc = "returns rounded 'd' to the digits specified, using the round half down approach", getInsertion = "roundHalfDown(double,int)")
	public double roundHalfDown(double d, int digit) {
		return round(d, digit, RoundingMode.HALF_DOWN);
	}

	@ExpressionUtilityAnnotation(getName = "roundFloor(double d,int digit)", getDesc = "returns rounded 'd' to the digits specified, using the round floor approach", getInsertion = "roundFloor(double,int)")
	public double roundFloor(double d, int digit) {
		// Rounds toward negative infinity, so unlike roundDown, roundFloor(-1.231, 2) gives -1.24.
		return round(d, digit, RoundingMode.FLOOR);
	}

	@ExpressionUtilityAnnotation(getName = "roundCeiling(double d,int digit)", getDesc = "returns rounded 'd' to the digits specified, using the round ceiling approach", getInsertion = "roundCeiling(double,int)")
	public double roundCeiling(double d, int digit) {
		// Rounds toward positive infinity: roundCeiling(-1.239, 2) gives -1.23 and
		// roundCeiling(1.231, 2) gives 1.24.
		return round(d, digit, RoundingMode.CEILING);
	}

	@ExpressionUtilityAnnotation(getName = "attributeFloat(IceEntity thisEnt, String id)", getDesc = "returns float value of specified attribute", getInsertion = "attributeFloat(thisEnt,id)")
	public float attributeFloat(IceEntity ent, String id) {
		// The three attribute helpers fetch the same aspect and differ only in the typed getter
		// used for id.
		IceAttributesProvisoryAspect aa = ent.getAspect(IceAttributesProvisoryAspect.class);
		return aa.floatValue(id);
	}

	@ExpressionUtilityAnnotation(getName = "attributeText(IceEntity thisEnt, String id)", getDesc = "returns text value of specified attribute", getInsertion = "attributeText(thisEnt,id)")
	public String attributeText(IceEntity ent, String id) {
		IceAttributesProvisoryAspect aa = ent.getAspect(IceAttributesProvisoryAspect.class);
		return aa.stringValue(id);
	}

	@ExpressionUtilityAnnotation(getName = "attributeBool(IceEntity thisEnt, String id)", getDesc = "returns boolean value of specified attribute. ", getInsertion = "attributeBool(thisEnt,id)")
	public boolean attributeBool(IceEntity ent, String id) {
		IceAttributesProvisoryAspect aa = ent.getAspect(IceAttributesProvisoryAspect.class);
		return aa.booleanValue(id);
	}

	@ExpressionUtilityAnnotation(getName = "parent(IceEntity thisEnt)", getDesc = "returns parent entity of specified entity", getInsertion = "parent(thisEnt)")
	public IceEntity parent(IceEntity self) {
		return NodeAspectUtilities.getParent(self);
	}

	@ExpressionUtilityAnnotation(getName = "childByLWType(IceEntity thisEnt,String lwTypeID)", getDesc = "returns first found child by lwtype id of specified entity", getInsertion = "childByLWType(thisEnt,lwTypeID)")
	public IceEntity childByLWType(IceEntity ent, String lwTypeID) {
		// Children are scanned in the order the node utilities return them, and the scan stops at
		// the first match; null is returned when none match or there are no children.
		Iterable<IceEntity> ents = NodeAspectUtilities.getChildren(ent);
		IceEntity retEnt = null;
		for (IceEntity e : ents) {
			// findAspect is null-checked here, so a child without a typed aspect, or whose
			// lightweight type is null, is skipped.
			IceTypedProvisoryAspect ta = e.findAspect(IceTypedProvisoryAspect.class);
			if (ta == null)
				continue;
			LightWeightTypeObject ltyp = ta.getLightweightType();
			if (ltyp != null && lwTypeID.equals(ltyp.getId())) {
				retEnt = e;
				break;
			}
		}
		return retEnt;
	}

	@ExpressionUtilityAnnotation(getName = "variable(IceEntity ent, String variableName)", getDesc = "returns evaluation of the variable specified using the specified entity", getInsertion = "variable(ent,variableName)")
	public Object variable(IceEntity ent, String variableName) {
		Object value = null;
		// An entity without the variable aspect yields null.
		IceReferenceVariableAspect al = ent.findAspect(IceReferenceVariableAspect.class);
		if (al != null) {
			try {
				// The stage is always POST_SOLVE. A name that was never registered returns null
				// without throwing, and a registered name with no POST_SOLVE evaluator raises the
				// stage exception caught below.
				value = al.evaluate(variableName, ReferenceVariableStages.POST_SOLVE);
			} catch (ReferenceVariableStageException e) {
				// Both failures are logged and mapped to null, so callers cannot tell an error
				// from a missing variable or a null result.
				logger.error("Error computing expression variable " + variableName + " for class " + ent.getClass().getName() + " using stage " + ReferenceVariableStages.POST_SOLVE.getName());
				value = null;
			} catch (ReferenceVariableEvaluationException e) {
				logger.error("Error trying to compute expression variable " + variableName + " for class " + ent.getClass().getName());
				value = null;
			}
		}
		return value;
	}
}
