/*
 * Renders a schedule table, supplied by a subclass, in three forms: a 2D canvas table, a legacy
 * CAD tree of nodes driven by scheduled action codes, and nodes placed in a .NET CAD node
 * container. The main table is built lazily through createTable and reformatted by the subclass on
 * every getTableToUse call, and an optional custom header table is drawn offset from it by
 * getHeaderOffset. Each draw method does its work only when the given dirty index is set. For both
 * CAD paths, useNewCADTableDrawing chooses between a real table node and a "wrapped" layout built
 * from a block of text, polyline and MText nodes. User column widths are read from XML into a
 * persisted array, injected into the main .NET table's width manager when that table is created,
 * and written back to XML from the manager or, failing that, from the persisted array.
 */
package net.dalmedex.icecore.basemodule.interfaces.schedules.entity;

import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DBorderlessTableNode;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DTableNode;
import net.lanmerex.icecad.ICadAutoCADVersion;
import net.lanmerex.icecad.cadtree.AcadHelper;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTableNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.schedules.IColumn;
import net.dalmedex.icecore.basemodule.interfaces.schedules.IRow;
import net.dalmedex.icecore.basemodule.interfaces.schedules.ITable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadTableColumnWidthManager;
import net.dalmedex.icecore.icecad.ice.tree.IceCadTableNode;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.TableCadListener;

public abstract class TableEntity extends TransformableEntity
{
	private static final long serialVersionUID = 1L;
	/**
	 * Built once by createTable through getTableToUse and kept afterwards; its column positions
	 * and width are recomputed by the subclass on every getTableToUse call.
	 */
	private ITable tableToUse; //rectangular table
	/**
	 * Assigned at the start of each wrapped CAD drawing; getSeperatorPoints reads its width, so it
	 * must be set before that call.
	 */
	private ITable cadTableToUse; //wrapping table, format temp thing.
	private int mTextObjectID = 0;
	/**
	 * Uniform X, Y and Z scale given to every block reference and wrapped block reference created
	 * or updated here; starts at 1 and changes only through setCadScale.
	 */
	private int cadScaleValue = 1;
	/**
	 * Built through createCustomHeader; null means there is no header table, and every header step
	 * below checks for that before drawing or offsetting.
	 */
	private ITable customHeaderTable;
	
	/**
	 * Width manager of the main .NET CAD table, captured only when that table is created with
	 * addListener set; finalDestroyCad clears it.
	 */
	private IceCadTableColumnWidthManager currentCadWidthManager;
	/**
	 * Widths read from XML or copied from another entity. getUserColumnWidths falls back to this
	 * array when the manager has none, and drawCadTable replaces it with the manager's validated
	 * widths once they are injected.
	 */
	private Float[] userPersistedColumnWidths;
	/**
	 * Element name under which the widths are written and read as one comma-separated list.
	 */
	public static final String USER_COLUMN_WIDTHS_FIELD = "UserColumnWidths";

	/**
	 * Legacy CAD nodes of the wrapped layout; each is created only while null, and destroyCad
	 * schedules its deletion and resets it to null.
	 */
	protected ICadTextNode scheduleTitle = null, extraInformation = null;
	/**
	 * One text node per column header, in column order; deleteScheduleHeaderTitles schedules each
	 * one for deletion and empties the list.
	 */
	protected Vector<ICadTextNode> scheduleHeaderTitles = new Vector<ICadTextNode>();
	protected ICadPolyLineNode seperatorLine = null;
	protected ICadMTextNode mTextNode = null;
	
	//dotnet nodes
	private IceCadCompositeBlock iceCadTableBlock;
	/**
	 * .NET nodes: the block and its reference hold the wrapped layout, and the two table nodes
	 * hold the non-wrapped main and header tables. destroyCad only calls erase on them and keeps
	 * the references for reuse; finalDestroyCad calls destroy and nulls them.
	 */
	private IceCadBlockRefNode iceCadTableBlockRef;
	private IceCadTableNode cadTableDotNet, cadHeaderTableDotNet;
	
	
//AutoCAD Fields
    private OldCadPointers cadTablePointers = new OldCadPointers(), cadHeaderTablePointers = new OldCadPointers();
    /**
     * 2D canvas nodes for the main and header tables; they are created on the first draw and
     * dropped by destroy2DAsset.
     */
    protected Ice2DTableNode tableNode, customHeaderNode;
	
	/**
	 * Holds the three legacy CAD nodes of one drawn table, so the main table and the header table
	 * can share drawOldCadTable and destroyCad; one instance is kept for each.
	 */
	private class OldCadPointers{
		ICadBlockNode blockNode;
		ICadBlockRefNode blockRefNode;
		ICadTableNode cadTable;
	}

	/**
	 * The constructors only pass their arguments to TransformableEntity; no table is built until
	 * getTableToUse is first called.
	 */
	public TableEntity(String sName, String id, TypeObject typeObject, OptionObject optionObject)
	{
		super(sName, id, typeObject, optionObject);
	}
	
	public TableEntity(String sName, String id, TypeObject typeObject, OptionObject optionObject, Point3fWithUndo origin)
	{
		super(sName, id, typeObject, optionObject, origin);
	}

	public TableEntity(String sName, TypeObject typeObject, OptionObject optionObject)
	{
		super(sName, typeObject, optionObject);
	}
	
	public TableEntity(String sName, TypeObject typeObject)
	{
		super(sName, typeObject);
	}
	
	/**
	 * Copies the base entity state and then the user column widths into the given instance and
	 * returns it; tableToUse is not assigned here, so the clone builds its own on first use.
	 */
	public TableEntity buildClone(TableEntity newEnt)
	{
		super.buildClone(newEnt);
		cloneUserColumnWidths(newEnt);
		return newEnt;
	}
	
	/**
	 * Copies the widths into a fresh array, so replacing an element on one entity does not show on
	 * the other. The source is the live width manager when one exists, otherwise the persisted
	 * array; with no widths at all, the target's array is left as it was.
	 */
	public void cloneUserColumnWidths(TableEntity newEnt)
	{
		Float[] curUserColumnWidths = getUserColumnWidths();
		if(curUserColumnWidths != null){
			newEnt.userPersistedColumnWidths = new Float[curUserColumnWidths.length];
			for(int i = 0; i < curUserColumnWidths.length; ++i){
				newEnt.userPersistedColumnWidths[i] = curUserColumnWidths[i];
			}
		}
	}
			
	/**
	 * Subclasses build the schedule's columns and rows here; getTableToUse calls it only while no
	 * table is cached.
	 */
	protected abstract ITable createTable();
	
	/**
	 * Returns no header table by default; a subclass that returns one gets a second table drawn at
	 * the offset from getHeaderOffset.
	 */
	protected ITable createCustomHeader()
	{
		return null;
	}
	
	/**
	 * this method dictates how we create our table.  In any version.  
	 */
	public ITable getTableToUse()
	{
		// Formatting runs after the cache check on every call, not only on creation, so each
		// caller gets the same instance with positions and width freshly set by the subclass.
		if(tableToUse == null){
			tableToUse = createTable();
		}
		formatColumnPositions(tableToUse);
		formatTableWidth(tableToUse);
		return tableToUse;
	}
	
	public ITable getCustomHeaderTable()
	{
		// A null result is not cached, so createCustomHeader runs again on each call until it
		// returns a table.
		if(customHeaderTable == null){
			customHeaderTable = createCustomHeader();
		}
		return customHeaderTable;
	}
	
	/**
	 * Subclasses set each column's X position and the table width here; getPatternFormat, the
	 * wrapped CAD layouts and getSeperatorPoints all read those values.
	 */
	public abstract void formatColumnPositions(ITable targetTable);
	public abstract void formatTableWidth(ITable targetTable);

	/***
	 * Returns the title that we can add to the Tag
	 */
	public abstract String getExtraInformation();

	public void setMTextObjectID(int iVal)
	{
		mTextObjectID = iVal;
	}

	public int getMTextObjectID()
	{
		return mTextObjectID;
	}

	public TableEntity getThis()
	{
		return this;
	}
	

	/**
	 * Redraws only when the dirty index is set: the main table first, then, if a header table
	 * exists, the header drawn through a pure translation of (0, getHeaderOffset(), 0). The flag
	 * is cleared at the end, so later calls do nothing until the entity is marked dirty again.
	 */
	@Override
	public void draw2D(int iDirtyIndex, Ice2DContainer iceDesign2DContainer, SolutionSetting global)
	{
		if(isDirty(iDirtyIndex))
		{
			tableNode = drawTable(iDirtyIndex, iceDesign2DContainer, tableNode, getTableToUse(), null);
			if(getCustomHeaderTable() != null){
				// The identity matrix plus a translation moves the header node along Y without
				// rotating or scaling it.
				Matrix4f manipulationMatrix = new Matrix4f();
				manipulationMatrix.setIdentity();
				Vector3f translation = new Vector3f();
				translation.set(0, getHeaderOffset(), 0);
				manipulationMatrix.setTranslation(translation);
				customHeaderNode = drawTable(iDirtyIndex, iceDesign2DContainer, customHeaderNode, getCustomHeaderTable(), manipulationMatrix);
			}
			drawBoundingCubeNode(iceDesign2DContainer);
			drawNamedPointsDebug(iceDesign2DContainer);
			setNotDirty(iDirtyIndex);
		}
	}
	
	/**
	 * Creates the node on first use and adds it to the container only while it has no parent, so
	 * redraws reuse one node and never add it twice. It then refreshes the title, headers and
	 * cells, and returns the node for the caller to store.
	 */
	protected Ice2DTableNode drawTable(int iDirtyIndex, Ice2DContainer iceDesign2DContainer, Ice2DTableNode existingNode, ITable tableToDraw, Matrix4f manipulationMatrix)
	{	
		if(existingNode == null){
			existingNode = new Ice2DTableNode(getLayerName(), this, getEntWorldSpaceMatrix(), new Point3f());
		}
		
		//do it once
		if(existingNode.getParent() == null){
			iceDesign2DContainer.add(existingNode);
		}
		
		existingNode.setManipulationMatrix(manipulationMatrix);
		existingNode.pseudoTranslate(null);
		existingNode.setTitle(tableToDraw.getTitleHeading());
		existingNode.setTitle(tableToDraw.getTitleHeading());
		// Headers and cells are both built from getAllColumns in the same order, so cell k of
		// every row lines up under header k.
		Object[] columns = getArrayOfColumns(tableToDraw);
		Object[][] rows = getArrayOfRows(tableToDraw);
		existingNode.setHeaders(columns);
		existingNode.setData(rows);

		return existingNode;
	}
	
	/**
	 * Alternative 2D drawing for subclasses. It reuses tableNode the same way drawTable does, but
	 * creates it as a borderless node with an upper-cased title and fixed small fonts, and it
	 * draws no header table.
	 */
	protected void drawBorderlessTable(int iDirtyIndex, Ice2DContainer iceDesign2DContainer)
	{
		if(isDirty(iDirtyIndex))
		{

			if(tableNode == null){
				tableNode = new Ice2DBorderlessTableNode(getLayerName(), this, getEntWorldSpaceMatrix(), new Point3f(0, 0, 0));
			}
			//do it once
			if(tableNode.getParent() == null){
				iceDesign2DContainer.add(tableNode);
			}
			//here we set our title
			ITable table = getTableToUse();
			// toUpperCase needs the table to have a non-null title heading.
			tableNode.setTitle(table.getTitleHeading().toUpperCase());
			Object[] columns = getArrayOfColumns(table);
			Object[][] rows = getArrayOfRows(table);
			tableNode.setHeaders(columns);
			tableNode.setData(rows);
			((Ice2DBorderlessTableNode)tableNode).setTitleFont(new Font("Tahoma", Font.PLAIN, 6));
			((Ice2DBorderlessTableNode)tableNode).setHeadingFont(new Font("Tahoma", Font.BOLD, 5));
			((Ice2DBorderlessTableNode)tableNode).setCellFont(new Font("Tahoma", Font.PLAIN, 5));
			drawBoundingCubeNode(iceDesign2DContainer);
			drawNamedPointsDebug(iceDesign2DContainer);
			setNotDirty(iDirtyIndex);
		}
	}

	@Override
	public boolean draw3D()
	{
		//not needed...
		return false;
	}


	/**
	 * Detaches both 2D nodes and forgets them, so the next draw creates fresh ones.
	 */
	@Override
	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		if(tableNode != null){
			tableNode.removeFromParent();
			tableNode = null;
		}
		if(customHeaderNode != null){
			customHeaderNode.removeFromParent();
			customHeaderNode = null;
		}
	}
	
	/**
	 * Unlike destroy2DAsset, this keeps the node references; because the nodes then have no
	 * parent, the next drawTable or drawBorderlessTable call adds the same nodes back to the
	 * container.
	 */
	@Override
	public void cutFromTree2D()
	{	
		super.cutFromTree2D();
		if(tableNode != null){
			tableNode.removeFromParent();
		}
		if(customHeaderNode != null){
			customHeaderNode.removeFromParent();
		}
	}

	/**
	 * Only the main table node is exposed; the header node is reached only through the
	 * pseudo-transform methods below.
	 */
	@Override
	public Ice2DNode getIce2DNode()
	{
		return tableNode;
	}
	
	/** Returns an array of strings that represent all of the columns in the table.
	 */
	protected Object[] getArrayOfColumns(ITable tableToDraw)
	{
		// The order follows getAllColumns; a table with no columns gives an empty array.
		Vector allColumns = tableToDraw.getAllColumns();
		String[] headerText = new String[allColumns.size()];
		for(int i = 0; i < allColumns.size(); i++)
		{
			headerText[i] = ((IColumn)allColumns.get(i)).getColumnTitle();
		}
		return headerText;
	}
	
	/** Arranges all of the cell values into a two dimensional array.
	 */
	protected Object[][] getArrayOfRows(ITable tableToDraw)
	{
		Vector allColumns = tableToDraw.getAllColumns();
		Vector allRows = tableToDraw.getAllRows();
		// Sized rows by columns; for example, 2 rows and 3 columns give a 2 by 3 array. Each cell
		// is looked up by its column's title, so two columns that share a title show the same
		// value.
		Object[][] rowCellText = new Object[allRows.size()][allColumns.size()];
		String columnDescription = null;
		for(int i = 0; i < allRows.size(); i++)
		{
			IRow currentRow = (IRow)allRows.get(i);
			for(int k = 0; k < allColumns.size(); k++)
			{
				columnDescription = ((IColumn)allColumns.get(k)).getColumnTitle();
				rowCellText[i][k] = currentRow.get(columnDescription); 
			}
		}
		return rowCellText;
	}
	
	/**
	 * Chooses the non-wrapped table layout. It returns false when the ReportLegendUseWrappingTable
	 * attribute exists and is true. Otherwise it returns true only when a CAD version is loaded
	 * and that version is not ACAD_2006, so with no loaded version the wrapped layout is used.
	 */
	public boolean useNewCADTableDrawing()
	{
		Attribute attribute = getAttributeObject("ReportLegendUseWrappingTable");
		if(attribute != null && ((BooleanAttribute)attribute).getCurrentValue())
		{
			return false;
		}
		ICadAutoCADVersion acadVersion = AcadHelper.getInstance().getLoadedVersion();
		return (acadVersion != null && !acadVersion.equals(ICadAutoCADVersion.ACAD_2006));
		
	}

	/**
	 * Legacy path. When dirty, it first schedules deletion of every earlier legacy node and erases
	 * the .NET nodes through destroyCad, then rebuilds with the layout chosen by
	 * useNewCADTableDrawing.
	 */
	@Override
	public void drawCad(ICadTreeNode cadTree, int iDirtyIndex)
	{
		if(isDirty(iDirtyIndex))
		{
			destroyCad();
			if(useNewCADTableDrawing())
			{
				drawNonWrappedCADTable(cadTree, iDirtyIndex);
			}
			else
			{
				drawWrappedCADTable(cadTree, iDirtyIndex);
			}
		}
	}
	/**
	 * .NET path. For the wrapped layout it keeps one composite block and one block reference on
	 * the ICE Schedules layer: the reference's position and uniform scale are refreshed on each
	 * redraw, and its listener is attached only when the reference is created.
	 */
	@Override
	public void drawIceCadDotNet(int iDirtyIndex, IceCadNodeContainer newNodes, IceCadIceApp app)
	{
		if(isDirty(iDirtyIndex))
		{
			if(useNewCADTableDrawing())
			{
				drawNonWrappedCADTableDotNet(newNodes, app);
			}
			else
			{
				// Clearing, rather than recreating, keeps the existing block reference pointing at
				// the same block while drawWrappedCADTableDotNet refills the block with new nodes.
				if(iceCadTableBlock == null)
					iceCadTableBlock = new IceCadCompositeBlock(newNodes);
				else
					iceCadTableBlock.clearBlock();
				
				if(iceCadTableBlockRef == null){
					iceCadTableBlockRef = new IceCadBlockRefNode(
							newNodes,
							newNodes.getLayer("ICE Schedules"),
							iceCadTableBlock,
							getBasePointWorldSpace(),
							0,
							cadScaleValue,
							cadScaleValue,
							cadScaleValue
					);
					BlockRefCadListener listener = new BlockRefCadListener(app.getCommandWrapperContainer(), this, iceCadTableBlockRef);
					iceCadTableBlockRef.setCadListener(listener);
				} else {
					iceCadTableBlockRef.setPosition(getBasePointWorldSpace());
					iceCadTableBlockRef.setScaleX(cadScaleValue);
					iceCadTableBlockRef.setScaleY(cadScaleValue);
					iceCadTableBlockRef.setScaleZ(cadScaleValue);
				}
				
				drawWrappedCADTableDotNet(newNodes);
			}
		}
	}
	
	/**
	 * Treats cadTree as an ICadRootNode and returns its layer at index 2, so the root needs at
	 * least three layers; subclasses may override this to use another layer.
	 */
	protected ICadLayerTreeNode getCadLayerForTable(ICadTreeNode cadTree)
	{
		//get the CAD layer
		return ((ICadRootNode)cadTree).getLayers().get(2);
	}
	
	// scheduled actions: 0 = create, 1 = delete, 2 = modify
	private void drawWrappedCADTable(ICadTreeNode cadTree, int iDirtyIndex)
	{
		// Layout in block space: title at (0, 10), extra information at (135, 10), a separator
		// along y 0, column headers at each column's X and y -10, and the MText body at (0, -20),
		// wrapped to the table width. The table must be assigned before getSeperatorPoints reads
		// its width.
		cadTableToUse = getTableToUse();
		ArrayList<Point3f> separatorPoints = getSeperatorPoints();
		String extraformation = getExtraInformation();
		float fontSize = getCadFontHeight();
		int iColor = getCadColor();
		String mTextData = getMTextFormattedData();
		ICadLayerTreeNode layer = getCadLayerForTable(cadTree);
		
		//We are in a block Ref, which has a block header.
		cadTablePointers.blockNode = new ICadBlockNode(this);
		//add the block ref header to the CAD element
		layer.addChild(cadTablePointers.blockNode);
		cadTablePointers.blockNode.setScheduledAction(0);
		// The reference uses the block's name for both name arguments and is inserted at the
		// entity's world base point, with no rotation and the uniform CAD scale.
		cadTablePointers.blockRefNode = new ICadBlockRefNode(this, cadTablePointers.blockNode.getBlockName(), cadTablePointers.blockNode.getBlockName(), getBasePointWorldSpace(), 0, this.cadScaleValue, this.cadScaleValue, this.cadScaleValue);
		cadTablePointers.blockRefNode.setScheduledAction(0);
		//add the blockRef to the blockNode header
		cadTablePointers.blockNode.addChild(cadTablePointers.blockRefNode);
		//each child contains THEIR world space value for POSITION.
		
		if(scheduleTitle == null)
		{
			//Need to deal with the block nodes
			scheduleTitle = new ICadTextNode(this, cadTableToUse.getTitleHeading(), new Point3f(0, 10, 0), fontSize, 0, iColor);
			scheduleTitle.setScheduledAction(0);
			cadTablePointers.blockNode.addChild(scheduleTitle);
		}
		
		if(extraInformation == null)
		{
			extraInformation = new ICadTextNode(this, extraformation, new Point3f(135, 10, 0), fontSize, 0, iColor);
			extraInformation.setScheduledAction(0);
			cadTablePointers.blockNode.addChild(extraInformation);
		}
		
		if(seperatorLine == null)
		{
			seperatorLine = new ICadPolyLineNode(this, separatorPoints);
			seperatorLine.setScheduledAction(0);
			cadTablePointers.blockNode.addChild(seperatorLine);
		}
		
		
		// Headers are created only while the list is empty; each sits at its column's X position,
		// 10 units below the separator.
		if(scheduleHeaderTitles.isEmpty())
		{
			Vector iColumns = cadTableToUse.getAllColumns();
			for(int i = 0; i < iColumns.size(); i++)
			{
				ICadTextNode columnHeader = new ICadTextNode(this, ((IColumn)iColumns.get(i)).getColumnTitle(),new Point3f(((IColumn)iColumns.get(i)).getXPosition(), -10, 0), fontSize, 0, iColor);
				scheduleHeaderTitles.add(columnHeader);
				columnHeader.setScheduledAction(0);
				cadTablePointers.blockNode.addChild(columnHeader);
			}
		}
		
		// The first build creates the MText body. Otherwise the existing separator, extra text,
		// body and block reference are updated in place with action 2 (modify), while the header
		// titles are deleted and created again.
		if(this.mTextNode == null)
		{
			// The body is placed at y -20 and receives half the solution's tag font size (5 for a
			// tag size of 10) and the table width as its wrap width.
			mTextNode = new ICadMTextNode(this, mTextData, new Point3f(0, -20, 0), 0.75f, 1, getSolution().getTagFontSize() / 2, cadTableToUse.getWidth());
			mTextNode.setScheduledAction(0);
			cadTablePointers.blockNode.addChild(mTextNode);
		} else {
			seperatorLine.setPoints(separatorPoints);	
			seperatorLine.setScheduledAction(2);	
			deleteScheduleHeaderTitles();		
			
			Vector iColumns = cadTableToUse.getAllColumns();
			for(int i = 0; i < iColumns.size(); i++)
			{		
				ICadTextNode columnHeader = new ICadTextNode(this, ((IColumn)iColumns.get(i)).getColumnTitle(),new Point3f(((IColumn)iColumns.get(i)).getXPosition(), -10, 0), fontSize, 0, iColor);
				scheduleHeaderTitles.add(columnHeader);
				columnHeader.setScheduledAction(0);
				cadTablePointers.blockNode.addChild(columnHeader); //notify
			}
			
			extraInformation.setText(getExtraInformation());
			extraInformation.setScheduledAction(2);
			
			mTextNode.setWidth(cadTableToUse.getWidth());
			mTextNode.setText("");
			mTextNode.setText(mTextData);
			mTextNode.setScheduledAction(2);
			
			this.cadTablePointers.blockRefNode.setUpdateBRef(true);
			this.cadTablePointers.blockRefNode.setInsertionPoint(getBasePointWorldSpace());
			this.cadTablePointers.blockRefNode.setRotation(0);
			this.cadTablePointers.blockRefNode.setXScale(cadScaleValue);
			this.cadTablePointers.blockRefNode.setYScale(cadScaleValue);
			this.cadTablePointers.blockRefNode.setZScale(cadScaleValue);
			this.cadTablePointers.blockRefNode.setScheduledAction(2);
		}
	}
	
	/**
	 * Uses the same coordinates as the legacy wrapped layout, but every node is new and attached
	 * to iceCadTableBlock, so drawIceCadDotNet must create or clear that block first. The title
	 * and extra information are MText nodes here rather than plain text.
	 */
	private void drawWrappedCADTableDotNet(IceCadNodeContainer newNodes)
	{
		cadTableToUse = getTableToUse();
		ArrayList<Point3f> separatorPoints = getSeperatorPoints();
		
		String extraformation = getExtraInformation();
		
		float fontSize = getCadFontHeight();
		
		String mTextData = getMTextFormattedData();
		
		new IceCadMTextNode(newNodes, iceCadTableBlock, cadTableToUse.getTitleHeading(), fontSize, 0, new Point3f(0, 10, 0), 0);
		new IceCadMTextNode(newNodes, iceCadTableBlock, extraformation, fontSize, 0, new Point3f(135, 10, 0), 0);
		
		new IceCadPolylineNode(newNodes, iceCadTableBlock, separatorPoints);
		
		Vector iColumns = cadTableToUse.getAllColumns();
		for(int i = 0; i < iColumns.size(); i++)
		{	
			new IceCadMTextNode(newNodes, iceCadTableBlock, ((IColumn)iColumns.get(i)).getColumnTitle(), fontSize, 0, new Point3f(((IColumn)iColumns.get(i)).getXPosition(), -10, 0), 0);
		}

		new IceCadMTextNode(newNodes, iceCadTableBlock, mTextData, getSolution().getTagFontSize() / 2, 0, new Point3f(0, -20, 0), cadTableToUse.getWidth());
	}
	
	/**
	 * Draws the main table at the world base point. If a header exists, it also draws a table at
	 * the local point (0, offset - 25, 0), moved into world space by the entity matrix; for
	 * example, an offset of 50 places the header at local y 25.
	 */
	private void drawNonWrappedCADTable(ICadTreeNode cadTree, int iDirtyIndex)
	{
		drawOldCadTable(cadTree, cadTablePointers, getTableToUse(), getBasePointWorldSpace());
		if(getCustomHeaderTable() != null){
			Point3f txHeaderPoint = new Point3f(0, getHeaderOffset() - 25, 0);	
			getEntWorldSpaceMatrix().transform(txHeaderPoint);

			drawOldCadTable(cadTree, cadHeaderTablePointers, getCustomHeaderTable(), txHeaderPoint);
		}
			
	}
	
	/**
	 * For one pointer set, creates the block, its reference and the table node only while each is
	 * null. An existing reference is moved and rescaled, and an existing table gets new row data
	 * with action 2; headers are set only when the table is created. The table sits at the block's
	 * local origin, so its placement comes only from the reference's insertion point.
	 */
	private void drawOldCadTable(ICadTreeNode cadTree, OldCadPointers pointers, ITable tableToUse, Point3f pointToUse)
	{
		Point3f origin = new Point3f(0, 0, 0);
		ICadLayerTreeNode layer = getCadLayerForTable(cadTree);
		if(pointers.blockNode == null){
			//We are in a block Ref, which has a block header.
			pointers.blockNode = new ICadBlockNode(this);
			//add the block ref header to the CAD element
			layer.addChild(pointers.blockNode);
			pointers.blockNode.setScheduledAction(0);
		} 
		if(pointers.blockRefNode == null){
			pointers.blockRefNode = new ICadBlockRefNode(this, pointers.blockNode.getBlockName(), pointers.blockNode.getBlockName(), pointToUse, 0, this.cadScaleValue, this.cadScaleValue, this.cadScaleValue);
			pointers.blockRefNode.setScheduledAction(0);
			pointers.blockNode.addChild(pointers.blockRefNode);
			//each child contains THEIR world space value for POSITION.
		} else {			
			pointers.blockRefNode.setUpdateBRef(true);
			pointers.blockRefNode.setInsertionPoint(pointToUse);
			pointers.blockRefNode.setRotation(0);
			pointers.blockRefNode.setXScale(cadScaleValue);
			pointers.blockRefNode.setYScale(cadScaleValue);
			pointers.blockRefNode.setZScale(cadScaleValue);
			pointers.blockRefNode.setScheduledAction(2);
		}
		
		if(pointers.cadTable == null){
			Object[] iTableHeaders = getArrayOfColumns(tableToUse);
			Object[][] iTableContents = null;
			iTableContents = getArrayOfRows(tableToUse);
			pointers.cadTable = new ICadTableNode(this, origin, tableToUse.getTitleHeading(), iTableHeaders, iTableContents);
			pointers.cadTable.setScheduledAction(0);
			pointers.blockNode.addChild(pointers.cadTable);
		} else {
			pointers.cadTable.setData(getArrayOfRows(tableToUse));
			pointers.cadTable.setScheduledAction(2);
		}
	}

	
	/**
	 * Draws the main table only if tableToUse has already been built, because this path does not
	 * call getTableToUse and so neither builds nor reformats it. The header point adds offset - 25
	 * straight to the world base point's Y, and only the main table gets a listener and the user
	 * widths.
	 */
	private void drawNonWrappedCADTableDotNet(IceCadNodeContainer newNodes, IceCadIceApp app)
	{
		if(tableToUse != null){
			cadTableDotNet = drawCadTable(newNodes, app, tableToUse, cadTableDotNet, new Point3f(getBasePointWorldSpace()), true);
		}
		if(getCustomHeaderTable() != null){
			Point3f headerPoint = getBasePointWorldSpace();
			headerPoint.y = headerPoint.y + getHeaderOffset() - 25;
			cadHeaderTableDotNet = drawCadTable(newNodes, app, getCustomHeaderTable(), cadHeaderTableDotNet, headerPoint, false); 
		}
	}
		
	
	/**
	 * Creates the node on the first call. With addListener it also captures the width manager,
	 * injects any persisted user widths, replaces the persisted array with the manager's widths
	 * validated against the header count, and attaches a TableCadListener. Later calls only move
	 * the node and refresh its content and headers, in that order.
	 */
	protected IceCadTableNode drawCadTable(IceCadNodeContainer newNodes, IceCadIceApp app, ITable tableToUse, IceCadTableNode cadTable, Point3f pointToUse, boolean addListener){
		Object[] iTableHeaders = getArrayOfColumns(tableToUse);
		Object[][] iTableContents = getArrayOfRows(tableToUse);
		
		if(cadTable == null){
			cadTable = new IceCadTableNode(newNodes, newNodes.getLayer("ICE Schedules"), tableToUse.getTitleHeading(), pointToUse, iTableHeaders, iTableContents);
			
			if(addListener){
				currentCadWidthManager = cadTable.getColumnWidthManager();
				
				//if user column widths have been entered (either by user in CAD or by XML reader), inject copy of these persisted user column widths into node...
				if(userPersistedColumnWidths != null && currentCadWidthManager != null){
					
					currentCadWidthManager.setUserColumnWidths(userPersistedColumnWidths);
					
					userPersistedColumnWidths = currentCadWidthManager.validateUserColumnWidths(iTableHeaders.length);
				}
				
				TableCadListener listener = new TableCadListener(app.getCommandWrapperContainer(), this, cadTable);
				cadTable.setCadListener(listener);
			}
		} else {
			cadTable.setPosition(pointToUse);
			cadTable.setContent(iTableContents);
			cadTable.setHeaders(iTableHeaders);
		}
		return cadTable;
	}
	
	/**
	 * Table draw method that installs a column width manager with the given multiplier and max/min column widths.
	 */
	protected IceCadTableNode drawCadTableWithSetColumnWidths(IceCadNodeContainer newNodes, IceCadIceApp app, ITable tableToUse, IceCadTableNode cadTable, Point3f pointToUse, boolean addListener, float columnMultiplier, Float[] maxColumnWidths, Float[] minColumnWidths){
		// Unlike drawCadTable, this never stores the manager in currentCadWidthManager and never
		// injects persisted user widths. The node's widths are governed by the given multiplier
		// and the per-column limits, which are applied again on every redraw.
		Object[] iTableHeaders = getArrayOfColumns(tableToUse);
		Object[][] iTableContents = getArrayOfRows(tableToUse);
		
		if(cadTable == null){
			cadTable = new IceCadTableNode(newNodes, newNodes.getLayer("ICE Schedules"), tableToUse.getTitleHeading(), pointToUse, iTableHeaders, iTableContents);
						
			//install a column width manager with the given limits
			IceCadTableColumnWidthManager customHeaderWidthManager = new IceCadTableColumnWidthManager(iTableHeaders.length);
			// The new manager is sized to the header count, so the max and min arrays are indexed
			// by column.
			customHeaderWidthManager.setColumnMultiplier(columnMultiplier);
			customHeaderWidthManager.setMaxColumnWidths(maxColumnWidths);
			customHeaderWidthManager.setMinColumnWidths(minColumnWidths);
			cadTable.setColumnWidthManager(customHeaderWidthManager);
			
			if(addListener){				
				TableCadListener listener = new TableCadListener(app.getCommandWrapperContainer(), this, cadTable);
				cadTable.setCadListener(listener);
			}
		} else {
			cadTable.setPosition(pointToUse);
			cadTable.setContent(iTableContents);
			cadTable.setHeaders(iTableHeaders);
			
			//make sure to update the column width manager info here
			IceCadTableColumnWidthManager tableColumnManager = cadTable.getColumnWidthManager();
			// If an existing node has no manager, the new limits are not applied.
			if(tableColumnManager != null){
				tableColumnManager.setColumnMultiplier(columnMultiplier);
				tableColumnManager.setMaxColumnWidths(maxColumnWidths);
				tableColumnManager.setMinColumnWidths(minColumnWidths);
			}
		}
		return cadTable;
	}
	
	/**
	 * Schedules deletion (action 1) of each node that exists and nulls it, so the next
	 * drawOldCadTable creates all three again; an empty pointer set is left unchanged.
	 */
	private void destroyCad(OldCadPointers pointers)
	{
		if(pointers.blockRefNode !=  null)
		{
			pointers.blockRefNode.setScheduledAction(1);
			pointers.blockRefNode = null;
		}
		if(pointers.blockNode != null)
		{
			//now remove the block node
			pointers.blockNode.setScheduledAction(1);
			pointers.blockNode = null;
		}
		if(pointers.cadTable != null)
		{	
			//Remove the tag header, remove it from whatever layer its on
			pointers.cadTable.setScheduledAction(1);
			pointers.cadTable = null;
		}
	}
	
	/**
	 * Legacy cleanup runs only when the main block exists, which every legacy layout creates; it
	 * then also clears the header pointers and the wrapped-layout nodes. The .NET nodes are erased
	 * but kept for reuse by drawIceCadDotNet, and the superclass cleanup runs last.
	 */
	@Override
	public void destroyCad()
	{
		if(cadTablePointers.blockNode != null){
			destroyCad(cadTablePointers);		
			destroyCad(cadHeaderTablePointers);	
			if(scheduleTitle != null)
			{
				scheduleTitle.setScheduledAction(1);
				scheduleTitle = null;
			}
			
			if(extraInformation != null)
			{
				extraInformation.setScheduledAction(1);
				extraInformation = null;
			}
			
			if(seperatorLine != null)
			{
				seperatorLine.setScheduledAction(1);
				seperatorLine = null;
			}
			
			if(mTextNode != null)
			{		
				mTextNode.setScheduledAction(1);	
				mTextNode = null;
			}
			deleteScheduleHeaderTitles();
		}
		
		if(iceCadTableBlock != null){
			iceCadTableBlock.erase();
		}
		
		if(iceCadTableBlockRef != null){
			iceCadTableBlockRef.erase();
		}
		
		if(cadTableDotNet != null)
			cadTableDotNet.erase();
		if(cadHeaderTableDotNet != null)
			cadHeaderTableDotNet.erase();
		
		super.destroyCad();
	}
	
	/**
	 * Final teardown: destroys and drops every .NET node and forgets both the width manager and
	 * the persisted widths, so user widths not written to XML before this point are gone.
	 */
	@Override
	public void finalDestroyCad()
	{
		if(iceCadTableBlock != null)
		{
			iceCadTableBlock.destroy();
			iceCadTableBlock = null;
		}
		
		if(iceCadTableBlockRef != null){
			iceCadTableBlockRef.destroy();
			iceCadTableBlockRef = null;
		}
		
		if(cadTableDotNet != null)
		{
			cadTableDotNet.destroy();
			cadTableDotNet = null;
		}
		
		if(cadHeaderTableDotNet != null){
			cadHeaderTableDotNet.destroy();
			cadHeaderTableDotNet = null;
		}
		
		currentCadWidthManager = null;
		userPersistedColumnWidths = null;
		super.finalDestroyCad();
	}
	
	/**
	 * Returns a horizontal line at y 0 from x 0 to the table width; a width of 200 gives (0,0,0)
	 * to (200,0,0). It reads cadTableToUse, which must already be set.
	 */
	private ArrayList<Point3f> getSeperatorPoints()
	{
		Point3f p1 = new Point3f(0, 0, 0), p2 = new Point3f(cadTableToUse.getWidth(), 0, 0);
		ArrayList<Point3f> lineSet = new ArrayList<Point3f>();
		lineSet.add(p1);
		lineSet.add(p2);
		
		return lineSet;
	}
	
	/**
	 * Fixed text height used for the wrapped layout's title, extra information and column headers.
	 */
	private float getCadFontHeight()
	{
		return 5;
	}
	
	/**
	 * Schedules deletion (action 1) of every non-null header node, then empties the list so that
	 * the next wrapped build creates the headers again.
	 */
	private void deleteScheduleHeaderTitles()
	{
		//also remove all tabs from the block element...
		Object iRow = null;
		for(int x = 0; x < scheduleHeaderTitles.size(); x++)
		{
			iRow = scheduleHeaderTitles.get(x);
			if(iRow != null)
			{
				((ICadTextNode)iRow).setScheduledAction(1);
				iRow = null;
			}
		}
		
		scheduleHeaderTitles.clear();
	}
	
	@Override
	public abstract Object[] getXDataValues();
	
	/**
	 * Builds the MText paragraph code that begins the body. Its indent values come from the last
	 * column's X position, and it is followed by tab stops for columns 1 through the last, each
	 * written through getCADFloat. Column 0 gets no stop because its text starts at the line
	 * start; for example, X positions 0, 40 and 80 give stops at 40 and 80. It reads the
	 * tableToUse field directly, so the table must already be built.
	 */
	public StringBuffer getPatternFormat()
	{
		StringBuffer pattern = new StringBuffer();
		Vector iColumns = tableToUse.getAllColumns();
		if(iColumns.size() > 0)
		{
			pattern.append("\\pi-"+ConversionUtilities.getCADFloat(((IColumn)iColumns.get(iColumns.size() - 1)).getXPosition()) 
					+",l"+ConversionUtilities.getCADFloat(((IColumn)iColumns.get(iColumns.size() - 1)).getXPosition())+",t");
			
			for(int i = 1; i < iColumns.size() - 1; i++)
			{
				pattern.append(ConversionUtilities.getCADFloat(((IColumn)iColumns.get(i)).getXPosition())+",");
				
			}
			
			pattern.append(ConversionUtilities.getCADFloat(((IColumn)iColumns.get(iColumns.size()-1)).getXPosition())+";");
		}
		
		return pattern;
	}
	
	/**
	 * The paragraph code is followed by one MText line per row. With no rows, the subclass's
	 * required report information is appended with two tabs and two paragraph breaks instead.
	 */
	public String getMTextFormattedData()
	{
		StringBuffer initialPattern = getPatternFormat();
		
		Vector iRows = getTableToUse().getAllRows();
		for(int i = 0; i < iRows.size(); i++)
		{
			initialPattern.append(getMText((IRow)iRows.get(i)));
		}
		
		if(iRows.size() == 0)
		{
			initialPattern.append(this.getRequiredReportInformation()+"\t\t\\P\\P");
		}

		
		return initialPattern.toString();
	
	}
	
	public abstract String getRequiredReportInformation();
	
	public String getMText(IRow iRow)
	{
		// Joins the row's cells in column order with tabs and ends with two paragraph breaks;
		// cells A, B and C give A, tab, B, tab, C, then two breaks. A null cell value is written
		// as the text null by string concatenation.
		Vector iColumns = getTableToUse().getAllColumns();
		StringBuffer iBuffer = new StringBuffer();
		
		for(int i = 0; i < iColumns.size() - 1; i++)
		{
			iBuffer.append(iRow.get(((IColumn)iColumns.get(i)).getColumnTitle())+"\t");
		}//end for
		
		iBuffer.append(iRow.get(((IColumn)iColumns.get(iColumns.size()-1)).getColumnTitle())+"\\P\\P");
		
		return iBuffer.toString();
	}
	
	/**
	 * The new value takes effect at the next CAD draw, when block references are created or
	 * rescaled.
	 */
	public void setCadScale(int iScaleVal)
	{
		this.cadScaleValue = iScaleVal;
	}

	@Override
	public boolean contributeToAutofloorBounds() {
		return false;
	}
	
	/**
	 * Returns zero without a header table. Otherwise it returns 30 when the main table has no
	 * title heading, and 50 plus the header row count times ROW_SPACE_MULTIPLIER when it has one;
	 * with 2 header rows and a multiplier of 15 that gives 80. It reads tableToUse directly, so
	 * the main table must already be built.
	 */
	public float getHeaderOffset(){
		float offset = 0;
		if(getCustomHeaderTable() != null){
			offset = (tableToUse.getTitleHeading() == null) ? 30f : 50 + getCustomHeaderTable().getAllRows().size() * Ice2DTableNode.ROW_SPACE_MULTIPLIER;
		}
		return offset;
	}

	/**
	 * Each pseudo-transform is passed to both 2D nodes that exist, so the header follows the same
	 * temporary transform as the main table.
	 */
	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f pseudoTranslateMatrix) 
	{
		if (tableNode != null)
			tableNode.setPseudoTranslateMatrix(pseudoTranslateMatrix);

		if(customHeaderNode != null)
			customHeaderNode.setPseudoTranslateMatrix(pseudoTranslateMatrix);
	}
	
	@Override
	public void setPseudoTranslateVectorOn2DNodes(Vector3f pseudoTranslateVector)
	{
		if (tableNode != null)
			tableNode.pseudoTranslate(pseudoTranslateVector);
		
		if(customHeaderNode != null)
			customHeaderNode.pseudoTranslate(pseudoTranslateVector);
	}

	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f pseudoRotateMatrix)
	{
		if (tableNode != null)
			tableNode.setPseudoRotateMatrix(pseudoRotateMatrix);
	
		if(customHeaderNode != null)
			customHeaderNode.setPseudoRotateMatrix(pseudoRotateMatrix);
		
	}
	
	@Override
	public void setPseudoRotateVectorOn2DNodes(Vector3f pseudoRotateVector)
	{
		if (tableNode != null)
			tableNode.pseudoRotate(pseudoRotateVector);
		
		if(customHeaderNode != null)
			customHeaderNode.pseudoRotate(pseudoRotateVector);
	}

	/**
	 * Writes the widths only when the manager or the persisted array has some; otherwise the
	 * element is left out, and a later read keeps the field unset.
	 */
	@Override
	protected void writeXMLFields(XMLWriter writer, boolean bCompactXML, PersistentFileManager.FileWriter optionalFileWriter) throws IOException
	{	
		super.writeXMLFields(writer, bCompactXML, optionalFileWriter);
		Float[] userColumnWidths = getUserColumnWidths();
		if(userColumnWidths != null){
			writer.writeTextElement(USER_COLUMN_WIDTHS_FIELD, buildColumnWidthsString(userColumnWidths));
		}
	}
	
	/**
	 * Joins the values with commas, without a trailing comma, using Float's string form; for
	 * example, 12.5 and 30.0 give 12.5,30.0, which parseUserColumnWidths reads back.
	 */
	private String buildColumnWidthsString(Float[] columnWidthsArray){
		StringBuilder columnWidthStringBuilder = new StringBuilder();
		for(int i = 0; i < columnWidthsArray.length; ++i){
			columnWidthStringBuilder.append(columnWidthsArray[i]);
			if((i + 1) < columnWidthsArray.length){
				columnWidthStringBuilder.append(",");
			}
		}
		return columnWidthStringBuilder.toString();
	}
	
	/**
	 * Returns the user column widths from the current CAD table column width manager,
	 * falling back to the persisted user column widths.
	 */
	public Float[] getUserColumnWidths(){
		// Widths live in the manager take priority over the persisted copy.
		Float[] userColumnWidths = null;
		if(currentCadWidthManager != null){
			userColumnWidths = currentCadWidthManager.getUserColumnWidths();
		}
		if(userColumnWidths == null){
			//if this is null, doesn't really matter--still want to persist column widths.
			userColumnWidths = userPersistedColumnWidths;
		}
		return userColumnWidths;
	}

	/**
	 * A missing element leaves the persisted widths unchanged. A present one replaces them, and
	 * they are injected when the main .NET table is next created with a listener.
	 */
	@Override
	protected void setFieldInfoFromXML(Node childNodeList, DefaultMutableTreeNode currentNode, PersistentFileManager.FileReader optionalReader)
	{		
		super.setFieldInfoFromXML(childNodeList, currentNode, optionalReader);
		String userColumnWidthsString = XmlFileUtilities.getStringValueFromXML(USER_COLUMN_WIDTHS_FIELD, childNodeList, null);
		if(userColumnWidthsString != null){
			userPersistedColumnWidths = parseUserColumnWidths(userColumnWidthsString);
		}
	}
	
	/**
	 * Splits on commas and parses each piece in order. A piece that is not a number makes
	 * Float.parseFloat throw NumberFormatException, which nothing here catches.
	 */
	private Float[] parseUserColumnWidths(String userColumnWidthsString){
		String[] columnWidthStrings = userColumnWidthsString.split(",");
		Float[] userColumnWidthsArray = new Float[columnWidthStrings.length];
		for(int i = 0; i < userColumnWidthsArray.length; ++i){
			userColumnWidthsArray[i] = Float.parseFloat(columnWidthStrings[i]);
		}
		return userColumnWidthsArray;
	}
}
