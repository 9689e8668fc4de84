/*
 * Lets an expression engine read grid measurements from an item that sits beneath a grid tool
 * entity. Each annotated getter walks the item's parent chain, filtered by
 * GridToolEntityTypeFilter, and returns the matching value from the first GridToolEntity in that
 * chain that carries a GridToolAspect, or 0.0 if none does. A static map of named Evaluators ties
 * each usage name to its getter: the superclass's entries go in first, then this class's entries.
 * The clone methods rebuild the item from its id, type and option, then hand the copying work to
 * the superclass.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.expressions.Evaluator;
import com.dalmedex.expressions.annotations.ExpressionMethod;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.nutsandbolts.entities.NutsAndBolts;

import java.util.HashMap;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class GridToolNutsAndBoltsItem extends NutsAndBolts {
	/**
	 * One map is shared by every instance and keyed by usage name. Because HashMap.put replaces an
	 * existing value, a key set by both classes ends up with this class's Evaluator, since this
	 * class fills the map second.
	 */
	private static HashMap<String, Evaluator> evaluators = new HashMap<String, Evaluator>();
	static {
		// The superclass must register before this class, so that this class's entries win on any
		// shared key.
		NutsAndBolts.initializeEvaluators(evaluators);
		GridToolNutsAndBoltsItem.initializeEvaluators(evaluators);
	}

	/**
	 * Only passes id, type and option to the superclass.
	 */
	public GridToolNutsAndBoltsItem(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	@Override
	public Object clone() {
		// Builds a fresh item from the inherited id, currentType and currentOption, then lets
		// buildClone copy the remaining state into it.
		return buildClone(new GridToolNutsAndBoltsItem(getId(), currentType, currentOption));
	}

	/**
	 * Fills the given item through the superclass and returns that same object typed as this
	 * subclass, which lets clone return it directly.
	 */
	public GridToolNutsAndBoltsItem buildClone(GridToolNutsAndBoltsItem gridToolNutsAndBoltsItem) {
		super.buildClone(gridToolNutsAndBoltsItem);
		return gridToolNutsAndBoltsItem;
	}

	/**
	 * The new item and the argument are passed to the superclass as two separate parameters: the
	 * new item is the first, and the caller's item is passed on as the plain EntityObject.
	 */
	public EntityObject frameClone(GridToolNutsAndBoltsItem gridToolNutsAndBoltsItem) {
		GridToolNutsAndBoltsItem gridToolNutsAndBoltsItemd = new GridToolNutsAndBoltsItem(getId(), currentType, currentOption);
		return buildFrameClone(gridToolNutsAndBoltsItemd, gridToolNutsAndBoltsItem);
	}

	/**
	 * Adds no logic of its own and forwards both arguments unchanged to the superclass.
	 */
	public EntityObject buildFrameClone(GridToolNutsAndBoltsItem gridToolNutsAndBoltsItemd, EntityObject object) {
		return super.buildFrameClone(gridToolNutsAndBoltsItemd, object);
	}

	@ExpressionMethod(usageName = "GRID_X_SPACING")
	public double getXSpacing() {
		// Stays 0.0 when the filtered chain is empty or when no entity in it has a GridToolAspect,
		// so a formula cannot tell "no grid" apart from a real zero spacing.
		double returnValue = 0.0;
		// The break means only the first entity with an aspect counts, in the order
		// getFilteredParentChain returns them. For example, with a chain of A with no aspect, then
		// B with x spacing 2.5, then C with 4.0, the result is 2.5.
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getXSpacing();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "GRID_Y_SPACING")
	public double getYSpacing() {
		// Same lookup as the x spacing getter, but it reads the aspect's y spacing, so both values
		// may come from different entities only if the chain changes between the two calls.
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getYSpacing();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "GRID_PERIMETER")
	public double getPerimeter() {
		// Uses the same first-aspect-wins lookup as every getter here, with a 0.0 fallback.
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getPerimeter();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "GRID_CELL_COUNT")
	public double getCellCount() {
		// The count is returned as a double, so evaluator results for this name are boxed Doubles,
		// not integers.
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getCellCount();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "GRID_X_SEAM_TOTAL_LENGTH")
	public double getXSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getXSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "GRID_Y_SEAM_TOTAL_LENGTH")
	public double getYSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getYSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Its usage name has no GRID_ prefix. The evaluator key in GRID_INNER_X_SEAM_LENGTH holds the
	 * same prefix-less string, so the constant's name and its value differ.
	 */
	@ExpressionMethod(usageName = "INNER_X_SEAM_TOTAL_LENGTH")
	public double getInnerXSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getInnerXSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "INNER_Y_SEAM_TOTAL_LENGTH")
	public double getInnerYSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getInnerYSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "GRID_AREA")
	public double getGridArea() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getGridArea();
				break;
			}
		}
		return returnValue;
	}
	/**
	 * The FINAL_ getters repeat the lookup but call the aspect's final-prefixed accessors. Each
	 * one walks the parent chain again on its own, and none shares a result with its non-final
	 * twin.
	 */
	@ExpressionMethod(usageName = "FINAL_GRID_PERIMETER")
	public double getFinalPerimeter() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getFinalPerimeter();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "FINAL_GRID_CELL_COUNT")
	public double getFinalCellCount() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getFinalCellCount();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "FINAL_GRID_X_SEAM_TOTAL_LENGTH")
	public double getFinalXSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getFinalXSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "FINAL_GRID_Y_SEAM_TOTAL_LENGTH")
	public double getFinalYSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getFinalYSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "FINAL_GRID_INNER_X_SEAM_LENGTH")
	public double getFinalInnerXSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getFinalInnerXSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "FINAL_GRID_INNER_Y_SEAM_LENGTH")
	public double getFinalInnerYSeamTotalLength() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getFinalInnerYSeamTotalLength();
				break;
			}
		}
		return returnValue;
	}

	@ExpressionMethod(usageName = "FINAL_GRID_AREA")
	public double getFinalGridArea() {
		double returnValue = 0.0;
		for (GridToolEntity entity : NodeAspectUtilities.getFilteredParentChain(this, new GridToolEntityTypeFilter())) {
			GridToolAspect aspect = entity.findAspect(GridToolAspect.class);
			if (aspect != null) {
				returnValue = aspect.getFinalGridArea();
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Each value equals the usageName on the matching getter's annotation. Renaming one without
	 * the other would leave the map key and the annotation out of step.
	 */
	private static final String GRID_PERIMETER = "GRID_PERIMETER";
	private static final String GRID_CELL_COUNT = "GRID_CELL_COUNT";
	private static final String GRID_AREA = "GRID_AREA";
	private static final String GRID_X_SPACING = "GRID_X_SPACING";
	private static final String GRID_Y_SPACING = "GRID_Y_SPACING";
	private static final String GRID_X_SEAM_TOTAL_LENGTH = "GRID_X_SEAM_TOTAL_LENGTH";
	private static final String GRID_Y_SEAM_TOTAL_LENGTH = "GRID_Y_SEAM_TOTAL_LENGTH";
	private static final String GRID_INNER_X_SEAM_LENGTH = "INNER_X_SEAM_TOTAL_LENGTH";
	private static final String GRID_INNER_Y_SEAM_LENGTH = "INNER_Y_SEAM_TOTAL_LENGTH";
	private static final String FINAL_GRID_PERIMETER = "FINAL_GRID_PERIMETER";
	private static final String FINAL_GRID_CELL_COUNT = "FINAL_GRID_CELL_COUNT";
	private static final String FINAL_GRID_AREA = "FINAL_GRID_AREA";
	private static final String FINAL_GRID_X_SEAM_TOTAL_LENGTH = "FINAL_GRID_X_SEAM_TOTAL_LENGTH";
	private static final String FINAL_GRID_Y_SEAM_TOTAL_LENGTH = "FINAL_GRID_Y_SEAM_TOTAL_LENGTH";
	private static final String FINAL_GRID_INNER_X_SEAM_LENGTH = "FINAL_GRID_INNER_X_SEAM_LENGTH";
	private static final String FINAL_GRID_INNER_Y_SEAM_LENGTH = "FINAL_GRID_INNER_Y_SEAM_LENGTH";

	/**
	 * Static methods are hidden, not overridden, so this does not replace the superclass's
	 * version; the static block calls both explicitly. It adds 16 entries, one per annotated
	 * getter, and calling it again replaces them with new anonymous instances.
	 */
	protected static void initializeEvaluators(HashMap<String, Evaluator> evaluators) {

		evaluators.put(GRID_X_SPACING, new Evaluator() {
			// The entity argument is cast without a check, so passing anything other than a
			// GridToolNutsAndBoltsItem throws ClassCastException.
			public <T> Object evaluate(T entity) {
				// The double result is autoboxed to a Double to fit the Object return type.
				return ((GridToolNutsAndBoltsItem) entity).getXSpacing();
			}
		});

		evaluators.put(GRID_Y_SPACING, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getYSpacing();
			}
		});

		evaluators.put(GRID_PERIMETER, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getPerimeter();
			}
		});

		evaluators.put(GRID_CELL_COUNT, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getCellCount();
			}
		});

		evaluators.put(GRID_X_SEAM_TOTAL_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getXSeamTotalLength();
			}
		});

		evaluators.put(GRID_Y_SEAM_TOTAL_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getYSeamTotalLength();
			}
		});

		evaluators.put(GRID_INNER_X_SEAM_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getInnerXSeamTotalLength();
			}
		});

		evaluators.put(GRID_INNER_Y_SEAM_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getInnerYSeamTotalLength();
			}
		});

		evaluators.put(GRID_AREA, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getGridArea();
			}
		});

		evaluators.put(FINAL_GRID_PERIMETER, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getFinalPerimeter();
			}
		});

		evaluators.put(FINAL_GRID_CELL_COUNT, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getFinalCellCount();
			}
		});

		evaluators.put(FINAL_GRID_X_SEAM_TOTAL_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getFinalXSeamTotalLength();
			}
		});

		evaluators.put(FINAL_GRID_Y_SEAM_TOTAL_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getFinalYSeamTotalLength();
			}
		});

		evaluators.put(FINAL_GRID_INNER_X_SEAM_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getFinalInnerXSeamTotalLength();
			}
		});

		evaluators.put(FINAL_GRID_INNER_Y_SEAM_LENGTH, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getFinalInnerYSeamTotalLength();
			}
		});

		// This is the last registration, and it mirrors GRID_AREA for the final-prefixed value.
		evaluators.put(FINAL_GRID_AREA, new Evaluator() {
			public <T> Object evaluate(T entity) {
				return ((GridToolNutsAndBoltsItem) entity).getFinalGridArea();
			}
		});

	}

	/**
	 * Returns the shared static map itself, so any change a caller makes to it affects evaluation
	 * for every instance of this class.
	 */
	protected HashMap<String, Evaluator> getEvaluators() {
		return evaluators;
	}
}
