/*
 * Builds and queries a tree of quote buckets. Each node holds its own `items` and a vector of
 * child nodes. Totals, subtotal maps, CSV text, worksheet rows, selection sets and entity lookups
 * all walk the children recursively. Subclasses change the output through hooks such as
 * `shouldWriteCSVLine`, `getValueForHeading`, `matchToWorksheetRow` and `getSortIndex`. Discount
 * lookups climb toward the root through parent nodes. The quote manufacturer that filters entities
 * comes from the root's report, and only when that report is a `GeneralQuote`.
 */
package net.lanmerex.icelib.report.generalquote;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.custom.CustomNonVisibleItem;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.worksheet.main.ColumnHeading;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;
import net.lanmerex.icelib.report.worksheet.utils.IceBasicWorksheetRow;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetImageCell;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetIndexCell;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetTextCell;
import net.lanmerex.icelib.report.worksheet.utils.furniture.GeneralQuoteDescriptionCell;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class GeneralQuoteReportNode extends ReportNode
{
	/**
	 * Set from the bucket source in the two-argument constructor. It is one of the two keys of the
	 * solution's discount lookup in `getDiscountVector`, and it appears in `toString`.
	 */
	private String description = "";
 	/**
 	 * Blanket discount, kept only through `setBlanketDiscount` and `getBlanketDiscount`;
 	 * `getDiscount` does not read it.
 	 */
 	private float discount = 0;
 	/**
 	 * Three-form discount, kept only through its setter and getter.
 	 */
 	private float discountValue = 0;

	/**
	 * Key under which `addSubTotal` pools every bucket whose tag is null or blank.
	 */
	private static final String DEFAULT_TAG_NAME = "Untagged";
	/**
	 * Returned by every childless node, so that loops over `getChildVector` run zero times.
	 * Because it is shared, callers must not modify it.
	 */
	private static final Vector<GeneralQuoteReportNode> EMPTY_CHILD_VECTOR = new Vector<GeneralQuoteReportNode>();

	public GeneralQuoteReportNode()
	{
		super();
	}

	/**
	 * `bucketSource` must be non-null, because its description is read at once.
	 */
	public GeneralQuoteReportNode(ReportNode parent, Reportable bucketSource)
	{
		super(parent, bucketSource);
		setDescription(bucketSource.getDescription());
	}

	/**
	 * Only a `TypeableEntity` can pass, and any other entity yields false. A non-visible item is
	 * rejected outright when the controller exists and says it is not quotable. Otherwise the
	 * entity passes when it uses two-level bucketing or meets the inherited conditions, and in
	 * both cases it must also be quoteable for the manufacturer.
	 */
	protected boolean checkReportConditionsImplementation(IceEntity entity)
	{
		boolean ret = false;
		NonVisibleItemController nvic = NonVisibleItemController.getInstance();
		if(entity instanceof TypeableEntity)
		{
			TypeableEntity itemEntity = (TypeableEntity) entity;
			// With no controller instance, the non-visible check is skipped and such items go on
			// to the normal test.
			if(nvic != null)
				if(itemEntity.isNonVisible())
					if(!nvic.isQuotable(itemEntity))
						return false;
			// The `||` short-circuits, so the inherited conditions are not consulted for
			// two-level-bucketing entities.
			ret = (itemEntity.useTwoLevelBucketing() || super.checkReportConditionsImplementation(entity)) && checkQuoteable(itemEntity);
		}
		return ret;
	}

	/**
	 * The manufacturer passed here can be null when the root's report is not a `GeneralQuote`.
	 */
	protected boolean checkQuoteable(TypeableEntity entity)
	{
		return entity.isQuoteable(getQuoteManufacturer());
	}

	/**
	 * Returns null when there is no root, when the root has no report, or when the report is of
	 * another type.
	 */
	public String getQuoteManufacturer()
	{
		ReportRootInterface rootInterface = getRoot();

		if(rootInterface != null)
		{
			Report reportReference = rootInterface.getReportReference();

			if(reportReference != null)
			{
				if(reportReference instanceof GeneralQuote)
					return ((GeneralQuote) reportReference).getQuoteManufacturer();
			}
		}
		return null;
	}

	/**
	 * "&" must be replaced first, or the entities added by later steps get escaped again. A double
	 * quote becomes two single quotes, which the last step turns into "&#39;&#39;".
	 */
	public static String replaceBadXMLCharacters(String source)
	{
		// Null comes back as null. For example, `x<y & z` becomes `x&lt;y &amp; z`.
		if(source != null)
			return source.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"","''").replaceAll("'","&#39;");
		else
			return null;
	}

	public void getXML(StringBuffer xml)
	{
		super.getXML(xml);
	}

	protected int getEntityReportLevel(EntityObject entity)
	{
		return super.getEntityReportLevel(entity);
	}
	
	/**
	 * Adds this bucket's own price to the recursive totals of all its descendants. For example, a
	 * bucket of 10 whose two children total 5 and 7 (each including its own subtree) gives 22.
	 */
	public float getTotalPrice()
	{
		return getTotalBucketPrice() + getChildrenPrice();
	}
	
	protected float getChildrenPrice()
	{
		float totalValue = 0;
		Iterator children = getChildren();
		while(children.hasNext())
		{
			// Every child must be a `GeneralQuoteReportNode`, or this cast throws
			// `ClassCastException`.
			GeneralQuoteReportNode child = (GeneralQuoteReportNode) children.next();
			totalValue += child.getTotalPrice();
		}
		return totalValue;
	}
	
	/**
	 * Same recursion as `getChildrenPrice()`, but each child prices itself at the given level.
	 */
	protected float getChildrenPrice(int position)
	{
		float totalValue = 0;
		Iterator children = getChildren();
		while(children.hasNext())
		{
			GeneralQuoteReportNode child = (GeneralQuoteReportNode) children.next();
			totalValue += child.getTotalPrice(position);
		}
		return totalValue;
	}

	protected boolean isMaterial(EntityObject entity)
	{
		if(entity instanceof MaterialEntity)
			return true;
		return false;
	}

	/**
	 * Asks the solution for a discount keyed by the compare tree's "Base_SKU_Extra" value and this
	 * node's description. A zero vector results when there is no report, solution, description or
	 * compare value. Unlike `getQuoteManufacturer`, this assumes `getRoot()` is non-null.
	 */
	public Vector3f getDiscountVector()
	{
		Vector3f vec = new Vector3f();
		Report report = getRoot().getReportReference();
		if(report != null)
		{
			Solution solution = report.getSolution();
			if(solution != null && getDescription() != null && getCompareTree().getCompareValue("Base_SKU_Extra") != null)
			{
				vec = solution.getDiscount(getCompareTree().getCompareValue("Base_SKU_Extra").toString(), getDescription());
				// An x of zero replaces the whole vector with the parent's, even when y or z are
				// non-zero. The climb repeats until some ancestor gives a non-zero x or the parent
				// is not a `GeneralQuoteReportNode`.
				if(vec.x == 0)
				{
					ReportNode parentNode = getParent();
					if(parentNode != null && parentNode instanceof GeneralQuoteReportNode)
						vec = ((GeneralQuoteReportNode)parentNode).getDiscountVector();
				}
			}
		}
		return vec;
	}

	/**
	 * Feeds the x, y and z components, in that order, to the tiered calculation. When no lookup
	 * ran, all three are zero.
	 */
	public float getDiscount()
	{
		Vector3f vec = getDiscountVector();
		return MathUtilities.calculateTieredDiscount(vec.x, vec.y, vec.z);
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public String toString()
	{
		return super.toString() + ", Desc: " + getDescription();
	}

	/**
	 * Pre-order list of this node's subtree. For example, root A with children B (which has child
	 * D) and C gives A, B, D, C.
	 */
	public Vector<GeneralQuoteReportNode> getAllNodesForDiscounting()
	{
		Vector<GeneralQuoteReportNode> vec = new Vector<GeneralQuoteReportNode>();
		vec.add(this);
		Iterator children = getChildren();
		while(children.hasNext())
		{
			GeneralQuoteReportNode child = (GeneralQuoteReportNode) children.next();
			vec.addAll(child.getAllNodesForDiscounting());
		}
		return vec;
	}

	public CompareNode getCompareTree(Reportable bucketSource)
	{
		return super.getCompareTree(bucketSource);
	}

	/**
	 * Returns the live child list rather than a copy, so sorting it, as `sortChildBuckets` does,
	 * reorders this node's children.
	 */
	public Vector<GeneralQuoteReportNode> getChildVector()
	{
		return children == null ? EMPTY_CHILD_VECTOR : (Vector) children;
	}

	public void handleOpenPositionPanels()
	{
		// Loops over a shallow copy, so the recursive calls may change this node's child list
		// without disturbing the iteration.
		for(GeneralQuoteReportNode gqrn : (Vector<GeneralQuoteReportNode>)(getChildVector().clone()))
			gqrn.handleOpenPositionPanels();
	}

	/**
	 * The base version only passes the call down to each child.
	 */
	protected void sortBucketHeading()
	{
		for(GeneralQuoteReportNode node : getChildVector())
			node.sortBucketHeading();
	}

	/**
	 * Child 0's comparator orders all siblings, so the type of the first child picks the rule.
	 * Nothing happens when `getChildAt(0)` returns null.
	 */
	protected void sortChildBuckets()
	{
		GeneralQuoteReportNode node = (GeneralQuoteReportNode)getChildAt(0);
		if(node != null)
			Collections.sort(getChildVector(), node.getSortComparator());
	}

	/**
	 * With every base node at 0, the index comparator ranks them all equal. `Collections.sort` is
	 * stable, so their existing order is kept.
	 */
	protected float getSortIndex()
	{
		return 0f;
	}

	protected String getStringSortIndex()
	{
		return null;
	}

	protected Comparator<GeneralQuoteReportNode> getSortComparator()
	{
		return getSortIndexComparator();
	}

	/**
	 * Orders children by ascending float sort index. For example, comparing 2.5 with 1.0 returns
	 * 1, so the 1.0 node comes first.
	 */
	protected static Comparator<GeneralQuoteReportNode> getSortIndexComparator()
	{
		return new Comparator<GeneralQuoteReportNode>()
		{
			public int compare(GeneralQuoteReportNode b1, GeneralQuoteReportNode b2)
			{
				float b1SortIndex = b1.getSortIndex();
				float b2SortIndex = b2.getSortIndex();
				if(b1SortIndex == b2SortIndex)
					return 0;
				else if(b1SortIndex > b2SortIndex)
					return 1;
				else
					return -1;
			}
		};
	}
	
	/**
	 * Null indexes sort before any string, and the rest sort by `String.compareTo`, which is
	 * case-sensitive. For example, null, "A" and "b" stay in that order.
	 */
	protected static Comparator<GeneralQuoteReportNode> getStringSortIndexComparator()
	{
		return new Comparator<GeneralQuoteReportNode>()
		{
			public int compare(GeneralQuoteReportNode b1, GeneralQuoteReportNode b2)
			{
				String b1SortIndex = b1.getStringSortIndex();
				String b2SortIndex = b2.getStringSortIndex();
				if(b1SortIndex == null && b2SortIndex == null)
					return 0;
				else if(b1SortIndex == null && (b2SortIndex != null))
					return -1;
				else if((b1SortIndex != null) && b2SortIndex == null)
					return 1;
				else
					return b1SortIndex.compareTo(b2SortIndex);
			}
		};
	}
	
	/**
	 * Ranks every pair equal, so a stable sort leaves the children as they are.
	 */
	protected static Comparator<GeneralQuoteReportNode> getNoComparator()
	{
		return new Comparator<GeneralQuoteReportNode>()
		{
			public int compare(GeneralQuoteReportNode b1, GeneralQuoteReportNode b2)
			{
				return 0;
			}
		};
	}

	/**
	 * True only when this node and every descendant are empty. It returns false at the first
	 * non-empty node it finds.
	 */
	public boolean isBucketEmpty()
	{
		if(!isEmpty()) return false;
		for(GeneralQuoteReportNode node : getChildVector())
			if(!node.isBucketEmpty()) return false;
		return true;
	}
	
	/**
	 * Depth-first search that appends to and returns the caller's vector. It does not descend into
	 * a first-level bucket, so buckets nested inside one are not collected. Every child that is
	 * not a first-level bucket must be a `GeneralQuoteReportNode`.
	 */
	public Vector<GeneralQuoteFirstLevelBucket> getFirstLevelBuckets(Vector<GeneralQuoteFirstLevelBucket> firstLevelBuckets)
	{
		for(int i = 0;i < getChildCount();i++)
		{
			ReportNode child = getChildAt(i);
			if(child instanceof GeneralQuoteFirstLevelBucket)
				firstLevelBuckets.add((GeneralQuoteFirstLevelBucket)child);
			else
				((GeneralQuoteReportNode)child).getFirstLevelBuckets(firstLevelBuckets);
		}
		return firstLevelBuckets;
	}
	
	/**
	 * Same search as `getFirstLevelBuckets`, stopping at subcategory buckets instead.
	 */
	public Vector<GeneralQuoteSubCategoryBucket> getSubCategroyBuckets(Vector<GeneralQuoteSubCategoryBucket> subCategoryBuckets)
	{
		for(int i = 0;i < getChildCount();i++)
		{
			ReportNode child = getChildAt(i);
			if(child instanceof GeneralQuoteSubCategoryBucket)
				subCategoryBuckets.add((GeneralQuoteSubCategoryBucket)child);
			else
				((GeneralQuoteReportNode)child).getSubCategroyBuckets(subCategoryBuckets);
		}
		return subCategoryBuckets;
	}

	/**
	 * Base nodes produce no CSV line and no worksheet row.
	 */
	protected boolean shouldWriteCSVLine()
	{
		return false;
	}

	protected String getValueForHeading(String headingText)
	{
		return "";
	}

	/**
	 * Pre-order walk that writes one pipe-separated line per node that opts in. For example,
	 * headings [Item, Price] on a root whose total is 22 give "Root|22.0". Children are written
	 * even when this node writes nothing.
	 */
	public void writeCSVContents(Vector<String> headings, StringBuffer returnBuffer)
	{
		if(shouldWriteCSVLine())
		{
			boolean firstItem = true;
			for(String headingText : headings)
			{
				if(!firstItem)
					returnBuffer.append("|");
				returnBuffer.append(getValueForHeading(headingText));
				firstItem = false;
			}
			returnBuffer.append("\n");
		}
		for(GeneralQuoteReportNode node : getChildVector())
			node.writeCSVContents(headings, returnBuffer);
	}

	public boolean matchToWorksheetRow()
	{
		return false;
	}

	public void collectDataForWorksheet(Solution solution, Vector<ColumnHeading> headings, Vector<IceBasicWorksheetRow> rows)
	{
		// A node that maps to a row supplies it itself, and its children are then not visited.
		if(matchToWorksheetRow())
		{
			populateWorksheetRow(solution, headings, rows);
		}
		else
			for(GeneralQuoteReportNode node : getChildVector())
				node.collectDataForWorksheet(solution, headings, rows);
	}

	/**
	 * Builds one cell per heading, in heading order. `selectionChanged` runs only after every cell
	 * exists, and the overridable `addRowToWorksheet` then stores the row.
	 */
	protected void populateWorksheetRow(Solution solution, Vector<ColumnHeading> headings, Vector<IceBasicWorksheetRow> rows)
	{
		if(shouldWriteCSVLine())
		{
			IceBasicWorksheetRow row = new IceBasicWorksheetRow(solution, items);
			for(ColumnHeading heading : headings)
				buildRows(heading, getValueForHeading(heading.getText()), row, rows);
			row.selectionChanged();
			addRowToWorksheet(row, rows, headings);
		}
	}

	protected void addRowToWorksheet(IceBasicWorksheetRow row, Vector<IceBasicWorksheetRow> rows, Vector<ColumnHeading> headings)
	{
		rows.add(row);
	}

	public void buildRows(ColumnHeading heading, String fieldValue, IceBasicWorksheetRow row, Vector<IceBasicWorksheetRow> rows)
	{
		if(heading.getText().equals(GeneralColumnNames.INDEX))
		{
			// `rows.size() + 1` is the 1-based position the row takes once the base
			// `addRowToWorksheet` appends it. With 3 rows already present, the new row shows 4.
			row.addCell(new IceWorksheetIndexCell(row, rows.size() + 1));
		}
		else if(heading.getText().equals(GeneralColumnNames.IMAGE))
		{
			row.addCell(new IceWorksheetImageCell(row, fieldValue));
		}
		else if(heading.getText().equals(GeneralColumnNames.DESCRIPTION))
		{
			row.addCell(new GeneralQuoteDescriptionCell(row, fieldValue, this));
		}
		else if(heading.getText().equals(GeneralColumnNames.USER_TAG))
		{
			row.addCell(new IceWorksheetTextCell(row, fieldValue));
		}
		else
			row.addCell(new IceWorksheetTextCell(row, fieldValue));
	}

	public String getImagePath()
	{
		return null;
	}

	/**
	 * Returns null unless the original bucket entity is a `TypeableEntity`; the `instanceof` test
	 * also rules out null.
	 */
	public String getDescriptionForQuote()
	{
		EntityObject bucketEntity = getOriginalBucketEntity();
		if(bucketEntity != null && bucketEntity instanceof TypeableEntity)
		{
			return ((TypeableEntity)bucketEntity).getQuoteDescription();
		}
		return null;
	}

	/**
	 * Base nodes add nothing to the map themselves and only forward it to each child; the list,
	 * sell, location and purchase variants below work the same way.
	 */
	public void collectListSubTotals(TreeMap<String, Float> subTotalMap)
	{
		for(GeneralQuoteReportNode node : getChildVector())
			node.collectListSubTotals(subTotalMap);
	}

	public void collectSellSubTotals(TreeMap<String, Float> subTotalMap)
	{
		for(GeneralQuoteReportNode node : getChildVector())
			node.collectSellSubTotals(subTotalMap);
	}
	
	public void collectLocationSubTotals(TreeMap<String, Float> subTotalMap)
	{
		for(GeneralQuoteReportNode node : getChildVector())
			node.collectLocationSubTotals(subTotalMap);
	}
	
	public void collectPurchaseSubTotals(TreeMap<String, Float> subTotalMap)
	{
		for(GeneralQuoteReportNode node : getChildVector())
			node.collectPurchaseSubTotals(subTotalMap);
	}

	/**
	 * Pre-order walk that adds each node whose items give the FULL selection state. It always
	 * descends, so both a parent and its child can be added.
	 */
	public void gatherFullySelectedBuckets(Vector<GeneralQuoteReportNode> buckets)
	{
		IceWorksheetRowSelectionState selectionState = IceBasicWorksheetRow.determineSelectionState(items);
		if(selectionState == IceWorksheetRowSelectionState.FULL)
			buckets.add(this);
		for(GeneralQuoteReportNode node : getChildVector())
			node.gatherFullySelectedBuckets(buckets);
	}

	/**
	 * Same walk as the full-selection version, keeping nodes whose items give the PARTIAL state.
	 */
	public void gatherPartiallySelectedBuckets(Vector<GeneralQuoteReportNode> buckets)
	{
		IceWorksheetRowSelectionState selectionState = IceBasicWorksheetRow.determineSelectionState(items);
		if(selectionState == IceWorksheetRowSelectionState.PARTIAL)
			buckets.add(this);
		for(GeneralQuoteReportNode node : getChildVector())
			node.gatherPartiallySelectedBuckets(buckets);
	}

	/**
	 * For a `BasicCatalogPart` with an "NT" attribute, the inherited quantity is divided by NT and
	 * rounded up. For example, quantity 10 with NT "4" gives ceil(2.5) = 3. If NT does not parse,
	 * the exception is logged and the undivided quantity is returned.
	 */
	public int getTotalBucketQuantity()
	{
		int quantity = super.getTotalBucketQuantity();
		EntityObject bucketEntity = getOriginalBucketEntity();
		if(bucketEntity instanceof BasicCatalogPart)
		{
			// divide by the part's NT attribute, rounding up
			String nt = bucketEntity.getAttributeValueAsString("NT");
			if(nt != null)
			{
				try
				{
					float nestTable = Float.parseFloat(nt);
					quantity = (int)Math.ceil(quantity/nestTable);
				}
				catch(Exception e)
				{
					System.out.println("Automatically Generated Exception Log(GeneralQuoteReportNode.java,465)[" + e.getClass() + "]: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return quantity;
	}

	/**
	 * Checks this node's own items before its children, then searches depth-first and returns the
	 * first match, so an ancestor wins over a descendant. Returns null when nothing contains the
	 * entity.
	 */
	public GeneralQuoteReportNode getBucketThatContainsEntity(EntityObject entity)
	{
		if(items != null)
		{
			for(EntityObject currentEntity : items)
			{
				if(currentEntity.containsEntityForQuote(entity))
					return this;
			}
		}
		for(GeneralQuoteReportNode node : getChildVector())
		{
			GeneralQuoteReportNode returnNode = node.getBucketThatContainsEntity(entity);
			if(returnNode != null)
				return returnNode;
		}
		return null;
	}

	/**
	 * Sums the children only; at this level a node's own items add nothing. The sell, purchase and
	 * CBM totals below work the same way.
	 */
	public float getTotalListPrice()
	{
		float totalPrice = 0f;
		for(GeneralQuoteReportNode node : getChildVector())
		{
			totalPrice += node.getTotalListPrice();
		}
		return totalPrice;
	}
	
	public float getTotalSellPrice()
	{
		float totalPrice = 0f;
		for(GeneralQuoteReportNode node : getChildVector())
		{
			totalPrice += node.getTotalSellPrice();
		}
		return totalPrice;
	}
	
	public float getTotalSellPrice(int level)
	{
		float totalPrice = 0f;
		for(GeneralQuoteReportNode node : getChildVector())
		{
			totalPrice += node.getTotalSellPrice(level);
		}
		return totalPrice;
	}
	
	public float getTotalLocationPrice()
	{
		//sum the sell prices of the tagged location buckets.
		float totalPrice = 0f;
		// Only direct children count: location buckets deeper in the tree are not reached, and
		// untagged ones are skipped.
		for(GeneralQuoteReportNode node : getChildVector())
		{
			if(node instanceof GeneralQuoteLocationBucket)
			{
				if(((GeneralQuoteLocationBucket)node).isTagged())
					totalPrice += node.getTotalSellPrice();
			}
		}
		return totalPrice;
	}
	
	public float getTotalPurchasePrice()
	{
		float totalPurchase = 0f;
		for(GeneralQuoteReportNode node : getChildVector())
			totalPurchase += node.getTotalPurchasePrice();
		return totalPurchase;
	}

	public void collectEntities(Collection<EntityObject> entities)
	{
		// Unlike `getBucketThatContainsEntity`, this does not check `items` for null, so `items`
		// must be non-null here.
		entities.addAll(items);
		for(GeneralQuoteReportNode node : getChildVector())
			node.collectEntities(entities);
	}

	public void collectFirstLevelBuckets(Map<OptionObject, Collection<GeneralQuoteFirstLevelBucket>> optionBuckets)
	{
		for(GeneralQuoteReportNode node : getChildVector())
			node.collectFirstLevelBuckets(optionBuckets);
	}
	
	public void setBlanketDiscount(float value)
	{
		this.discount = value;
	}
	
	public float getBlanketDiscount()
	{
		return this.discount;
	}

	public void setThreeFormDiscount(float value)
	{
		this.discountValue = value;
	}
	
	public float getThreeFormDiscount()
	{
		return this.discountValue;
	}
	
	/**
	 * Base placeholder text, returned as-is when a node supplies nothing more specific.
	 */
	public String getDescriptionDetailsForDiscount()
	{
		return " needs override ";
	}

	/**
	 * Multiplies the entity's weight by `getQuantity()`; for example, weight 2.5 and quantity 4
	 * give 10. A null entity gives 0. Any entity that is not a `TypeableEntity` makes the cast
	 * throw.
	 */
	public float getUnitWeight()
	{
		TypeableEntity bucketEntity = (TypeableEntity) this.getOriginalBucketEntity();
		if(bucketEntity != null)
		{
			float unitWeight = bucketEntity.getWeight() * getQuantity();
			return unitWeight;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * This bucket's own price and the children's totals all use the level.
	 */
	public float getTotalPrice(int level)
	{
		return getTotalBucketPrice(level) + getChildrenPrice(level);
	}

	public boolean isCustom()
	{
		// Looks only at the single entity from `getAEntity()`, not at every item.
		EntityObject entity = getAEntity();
		if(entity instanceof CustomNonVisibleItem)
			return true;
		else
			return false;
	}
	
	/**
	 * Concatenates the children's CSV text in child order; the base node adds no text of its own.
	 */
	public String getCSVReport()
	{
		String reportData = "";
		
		for(int i=0;i<getChildCount();i++)
		{
			GeneralQuoteReportNode node = (GeneralQuoteReportNode)getChildAt(i);
			reportData += node.getCSVReport();
		}
		
		return reportData;
	}

	/**
	 * Nothing is added when this bucket and all its descendants are empty. A null or blank tag
	 * goes to "Untagged", and a repeated tag is summed into its entry. For example, {Kitchen=100}
	 * plus 50 under "Kitchen" gives 150.
	 */
	protected void addSubTotal(TreeMap<String, Float> subTotalMap, float value)
	{
		if(!isBucketEmpty())
		{
			String tagName = getTag();
			if(tagName == null || "".equals(tagName.trim()))
				tagName = DEFAULT_TAG_NAME;
			if(subTotalMap.containsKey(tagName))
			{
				value += subTotalMap.get(tagName);
				subTotalMap.put(tagName, value);
			}
			else
				subTotalMap.put(tagName, value);
		}
	}

    /**
     * Only the value is XML-encoded; the tag name is inserted as given. For example, ("qty", "3")
     * gives `<qty>3</qty>`.
     */
    public String getXMLTag(String tag, String value)
    {
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("<");
        returnBuffer.append(tag);
        returnBuffer.append(">");
        returnBuffer.append(Quote.XMLEncode(value));
        returnBuffer.append("</");
        returnBuffer.append(tag);
        returnBuffer.append(">");
        return returnBuffer.toString();
    }
    
    public float getCBMTotal()
    {
    	float total = 0f;
    	for(GeneralQuoteReportNode node : getChildVector())
    	{
    		total += node.getCBMTotal();
    	}
    	return total;
    }

    /**
     * Wraps the tags for one item in a `<detail-item>` element.
     */
    public static void getXML(StringBuffer xml, String afas, int quantity, float price, String description, String image, String dimensions, String weight)
	{
		xml.append("<detail-item>");
		QuoteXMLUtility.addXMLTags(xml, afas, quantity, price, description, image, dimensions, weight);
		xml.append("</detail-item>");
	}
	
	
	
	/**
	 * Same as the other overload, but also passes `cost`, as the last argument, to `addXMLTags`.
	 */
	public static void getXML(StringBuffer xml, String afas, int quantity, float price, float cost, String description, String image, String dimensions, String weight)
	{
		xml.append("<detail-item>");
		QuoteXMLUtility.addXMLTags(xml, afas, quantity, price, description, image, dimensions, weight, cost);
		xml.append("</detail-item>");
	}

}
