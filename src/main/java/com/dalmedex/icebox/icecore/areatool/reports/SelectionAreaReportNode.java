/*
 * Groups report entities into buckets keyed by provisory type id, option id and the joined names
 * of their selection areas, and turns each bucket into one row. initNode records the key from the
 * first reportable, and doesEntityFit recomputes the same key for a candidate and compares it
 * null-safely. getContent fills the row from the first item plus the summed quantity. The area key
 * uses the manager cached on the owning SelectionAreaReport, reached through the root's report
 * reference.
 */
package com.dalmedex.icebox.icecore.areatool.reports;

import com.google.api.client.repackaged.com.google.common.base.Objects;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaManagerEntity;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class SelectionAreaReportNode extends ReportNode {

	private static final long serialVersionUID = 7233132541660365162L;

	/**
	 * Placeholder returned by getIcon when an item has no image path or its file is missing.
	 */
	private static final File NO_IMAGE_AVAILABLE_IMAGE_FILE = new File(Path.IMAGES + "NoImageAvailable.JPG");

	/**
	 * Bucket key set in initNode; doesEntityFit must match all three fields.
	 */
	private String typeId;
	private String optionId;
	private String areas;

	public SelectionAreaReportNode() {
		super();
	}

	public SelectionAreaReportNode(ReportNode parent, EntityObject entity) {
		super(parent, entity);
	}

	@Override
	public boolean doesEntityFit(EntityObject entity) {
		boolean fit = false;

		// Entities without this aspect never fit any bucket.
		IceTypedProvisoryAspect provisoryAspect = entity.getAspect(IceTypedProvisoryAspect.class);

		if (provisoryAspect != null) {
			final String entityTypeId = provisoryAspect.getType().getId();
			final String entityOptionId = provisoryAspect.getOption().getId();

			String entityAreas = null;
			// Non-transformable entities, and any entity while no manager is linked, keep null
			// areas and so match only buckets whose areas are also null.
			if (entity instanceof TransformableEntity) {
				SelectionAreaManagerEntity selectionAreaManager = getSelectionAreaManager();

				if (selectionAreaManager != null) {
					// Joined with ", " in the order identifyEntityAreas returns them: areas A and
					// B give "A, B". The same areas in another order give "B, A", which is a
					// different key.
					entityAreas = selectionAreaManager.identifyEntityAreas((TransformableEntity) entity).stream()
							.collect(Collectors.joining(", "));
				}
			}

			// Objects.equal treats two nulls as equal, so entities lacking an option id or areas
			// still group together.
			fit = Objects.equal(entityTypeId, typeId) && Objects.equal(entityOptionId, optionId)
					&& Objects.equal(entityAreas, areas);
		}

		return fit;
	}

	@Override
	public void initNode(Reportable reportable) {
		IceTypedProvisoryAspect provisoryAspect = reportable.getAspect(IceTypedProvisoryAspect.class);

		if (provisoryAspect != null) {
			this.typeId = provisoryAspect.getType().getId();
			this.optionId = provisoryAspect.getOption().getId();

			// The node name is the type id alone, so nodes that differ only by option or areas
			// share a name.
			setName(this.typeId);

			// Cleared first so areas stays null when the entity is not transformable or no manager
			// is linked.
			this.areas = null;

			if (reportable instanceof TransformableEntity) {
				TransformableEntity transformableEntity = (TransformableEntity) reportable;

				SelectionAreaManagerEntity selectionAreaManager = getSelectionAreaManager();

				if (selectionAreaManager != null) {
					this.areas = selectionAreaManager.identifyEntityAreas(transformableEntity).stream()
							.collect(Collectors.joining(", "));
				}
			}
		}
	}

	@Override
	public void addItem(EntityObject entity) {
		// Repeated entities are ignored, so getQuantity counts each one once.
		if (!items.contains(entity)) {
			this.items.add(entity);
		}
	}

	@Override
	public Object getFieldData(String headerName) {
		// Rebuilds the whole row map on every call; a header without an entry, or any header on an
		// empty node, yields null.
		return getContent().get(headerName);
	}

	public Map<String, Object> getContent() {
		Map<String, Object> content = new HashMap<>();

		if (!items.isEmpty()) {
			// Description, icon and SKU come from the first item only; all items in a bucket share
			// type and option id.
			TypeableEntity typeableEntity = (TypeableEntity) items.get(0);

			content.put(SelectionAreaReport.DESCRIPTION_COLUMN_NAME, typeableEntity.getDescription());
			content.put(SelectionAreaReport.ICON_COLUMN_NAME, getIcon(typeableEntity));
			content.put(SelectionAreaReport.ITEM_COLUMN_NAME, typeableEntity.getSKU());
			content.put(SelectionAreaReport.AREAS_COLUMN_NAME, areas);
			content.put(SelectionAreaReport.QUANTITY_COLUMN_NAME, getQuantity());
		}

		return content;
	}

	@Override
	public int getQuantity() {
		int quantitySum = 0;

		// custom quantity attribute when present, otherwise the item count
		for (EntityObject item : items) {
			if (item instanceof TypeableEntity) {
				TypeableEntity typeableItem = (TypeableEntity) item;
				// Example: one item with custom quantity 5 and another without the attribute but
				// with item count 2 sum to 7. Items that are not TypeableEntity add nothing.
				quantitySum += typeableItem.getAttributeValueAsInt("KingMaker_CustomQuantity",
						typeableItem.getItemCount());
			}
		}

		return quantitySum;
	}

	@Override
	protected boolean checkReportConditionsImplementation(IceEntity entity) {
		// Only catalog parts, accessories and design entities are eligible for this report.
		return entity instanceof BasicCatalogPart ||
				entity instanceof AccessoryEntity ||
				entity instanceof DesignEntity;
	}

	private SelectionAreaManagerEntity getSelectionAreaManager() {
		// The cast relies on the root's report reference being the SelectionAreaReport that set it
		// in initReport.
		return ((SelectionAreaReport) getRoot().getReportReference()).getSelectionAreaManager();
	}

	@Override
	public ReportNode getBucketForEntity(EntityObject entity) {
		ReportNode actualNode = null;

		// Reuses a matching existing bucket when findMatchingBucket returns one; otherwise creates
		// a new node with this node as parent.
		if ((actualNode = findMatchingBucket(entity)) == null) {
			actualNode = new SelectionAreaReportNode(this, entity);
		}

		return actualNode;
	}

	@Override
	protected Set<IceEntity> getChildrenForReport(IceEntity iceEntity) {
		// Only the root gathers children for the report; every other node returns an empty set.
		if (!isRoot()) {
			return new HashSet<>();
		}

		return super.getChildrenForReport(iceEntity);
	}

	public File getIcon(final TypeableEntity typeableEntity) {
		File file = null;

		String icon = typeableEntity.getXMLImage(true);

		if (icon != null) {
			file = new File(icon);
		}

		// Both a null image path and a path to a nonexistent file fall back to the placeholder.
		if (file == null || !file.exists()) {
			return NO_IMAGE_AVAILABLE_IMAGE_FILE;
		}

		return file;
	}

}
