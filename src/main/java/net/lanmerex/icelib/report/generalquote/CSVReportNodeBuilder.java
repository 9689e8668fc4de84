/*
 * Builds the key/value map behind one CSV OutputNode for an entity. createCSVOutputNode puts the
 * common columns first, then either the ship-assembly or the orderline columns, and finally lets
 * the entity add its own values to the node. Subclasses supply the attribute key that
 * shouldBuildReportNode reads to decide whether an entity is reported at all, and may override the
 * three add methods. The map is passed to the OutputNode constructor before any value is put into
 * it.
 */
package net.lanmerex.icelib.report.generalquote;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialReportable;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.OutputNode;

public abstract class CSVReportNodeBuilder
{
	protected abstract String getCSVReportableAttributeKey();

	public boolean shouldBuildReportNode(EntityObject entity)
	{
        return entity.getAttributeValueAsBoolean(getCSVReportableAttributeKey(), false);
	}
	
	public final OutputNode createCSVOutputNode(TypeableEntity entity, CSVReportable reportable, boolean isShipAssy, int shipAssemblyCountMultiplier, int entityCountMultiplier)
	{
		Map<String, String>		reportValues	= new HashMap<String, String>();
		
		// The node quantity is the per-assembly count times the assembly count, e.g. 3 per
		// assembly in 2 assemblies gives 6.
		OutputNode output = new OutputNode(reportValues, entity.getOptionId(), entityCountMultiplier * shipAssemblyCountMultiplier);

		addCommonCSVValues(reportValues, entity, reportable, shipAssemblyCountMultiplier, entityCountMultiplier);

		if (isShipAssy)
		{
			addShipAssemblyCSVValues(reportValues, entity, reportable, shipAssemblyCountMultiplier,
					entityCountMultiplier);
		}
		else
		{
			addOrderlineCSVValues(reportValues, entity, reportable, shipAssemblyCountMultiplier,
					entityCountMultiplier);
		}

		// The entity runs last, after all builder columns are in the map.
		entity.populateCSVOutputNode(output, isShipAssy);

		return output;
	}

	protected void addCommonCSVValues(Map<String, String> reportValues, TypeableEntity entity, CSVReportable reportable, int shipAssemblyCount, int entityCount)
	{
        // Same product as the node quantity, written as text in ExtendedQty.
        int csvEntityCount = entityCount * shipAssemblyCount;

		reportValues.put("AlternateOptionID", entity.getAlternateOptionID());
		reportValues.put("description", entity.getCSVDescription());
		reportValues.put("manufacturing_description", getManufacturingDescription(entity));
		reportValues.put("Class", entity.getClass().getName());
		reportValues.put("Option", entity.getCurrentOption().getId());
		// Always writes the text "TRUE".
		reportValues.put("Manufacture_Ready", String.valueOf(true).toUpperCase());
		reportValues.put("RawMatId", entity.getSKU());
		reportValues.put("ReportNodeType", reportable.getClass().getName());
		reportValues.put("ExtendedQty", csvEntityCount+"");
		
		collectCSVWarnings(reportValues, entity);
	}
	
	protected void addShipAssemblyCSVValues(Map<String, String> reportValues, TypeableEntity entity, CSVReportable reportable, int shipAssemblyCount, int entityCount)
	{
		// Names the assembly by appending "_ASSY" to the alternate option ID.
		reportValues.put("Assembly_Name", entity.getAlternateOptionID() + "_ASSY");
	}
	
	protected void addOrderlineCSVValues(Map<String, String> reportValues, TypeableEntity entity, CSVReportable reportable, int shipAssemblyCount, int entityCount)
	{
		// Orderlines keep the two counts separate, with the report-only flag written as "TRUE" or
		// "FALSE".
		reportValues.put("is_report_only", String.valueOf((reportable.isReportOnly()+"").toUpperCase()));
		reportValues.put("ShipAssyQty", shipAssemblyCount+"");
		reportValues.put("QtyPerShipAssy", entityCount+"");
	}
	
	/**
	 * Marks the row "1" in is_angry if any related entity has a warning. Identical warning lines
	 * are written once, joined by " _,_ " in HashSet order. With no warnings, angry_reasons is
	 * empty.
	 */
	private void collectCSVWarnings(Map<String, String>	reportValues, EntityObject e	)
	{
		boolean			isAngry	= false;
		Set<String>		uniqueWarnings	= new HashSet<>();
		for (EntityObject relatedEntity : e.getCSVRelatedEntities())
		{
			if (relatedEntity.hasWarning())
			{
				isAngry = true;
				uniqueWarnings.add(relatedEntity.getBranchWarningsLine());
			}
		}
		
		StringBuilder 	builder			= new StringBuilder();
		boolean			isFirstLoop		= true;
		
		for (String warning : uniqueWarnings)
		{
			if (!isFirstLoop)
			{
				builder.append(" _,_ ");
			}
			else
			{
				isFirstLoop = false;
			}
			builder.append(warning);
		}
		reportValues.put("is_angry", isAngry ? "1" : "0");
		reportValues.put("angry_reasons", builder.toString());
	}

	/**
	 * Joins the entity's own manufacturing description with its distinct non-null finish
	 * descriptions, sorted by the TreeSet, using "; ", e.g. "Desk; Black; Walnut".
	 */
	private String getManufacturingDescription(EntityObject e)
	{
		List<String>		descriptionItems	= new LinkedList<>();
		
		descriptionItems.add(e.getManufacturingDescription());
		
		if (e instanceof TypeableEntity)
		{
			descriptionItems.addAll(getManufacturingDescriptionFinishes((TypeableEntity)e));
		}
		
		StringBuilder 		builder		= new StringBuilder();
		boolean				isLoopFirst	= true;
		
		for (String item : descriptionItems)
		{
			if (!isLoopFirst)
			{
				builder.append("; ");
			}
			else
			{
				isLoopFirst = false;
			}
			builder.append(item);
		}
		
		return builder.toString();
	}
	
	private Set<String> getManufacturingDescriptionFinishes(TypeableEntity e)
	{
		Set<String>				descriptionItems	= new TreeSet<>();
		for (MaterialReportable m : e.getLeafMaterials())
		{
			String description = m.getFinishDescription();
			
			if(description != null)
			{
				descriptionItems.add(description);
			}
		}
		
		return descriptionItems;
	}

}
