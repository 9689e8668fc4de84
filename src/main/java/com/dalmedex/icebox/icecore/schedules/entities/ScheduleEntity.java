/*
 * Base entity for a drawn table: it holds a table layout, a data provider and the current table
 * data, and renders them as a 2D table node and as a CAD table. Subclasses supply the provider and
 * layout through createDataProvider and createTableLayout. initTable calls these once each, during
 * solve, when the entity is marked modified. The provider's data-change events go to the
 * handleDataChanged hook, and a data-source close destroys the entity. User column widths are
 * saved to XML as comma-separated floats, taken from the live CAD width manager when one exists
 * and otherwise from the widths last loaded or cloned.
 */
package com.dalmedex.icebox.icecore.schedules.entities;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DTableNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadTableColumnWidthManager;
import net.dalmedex.icecore.icecad.ice.tree.IceCadTableNode;
import net.dalmedex.icecore.icecad.ice.tree.listener.TableCadListener;


public class ScheduleEntity extends TransformableEntity {

    private static final long serialVersionUID = -1;
    private ReportTableLayout tableLayout;
    private ReportTableDataProvider reportDataProvider;
    private ReportTableData tableData;
    protected Ice2DTableNode schedule2DNode;
    private IceCadTableNode cadTableDotNet;
    private IceCadTableColumnWidthManager currentCadWidthManager;
    /**
     * These widths come from XML or from cloning. They are applied when the CAD table is first
     * created, then replaced by the validated result. finalDestroyCad clears them.
     */
    private Float[] userPersistedColumnWidths;
    
    public static final String USER_COLUMN_WIDTHS_FIELD = "UserColumnWidths";

    /**
     * The listeners are kept in fields so destroy removes the same instances it registered. A
     * fresh method reference would be a different object.
     */
    private final DataChangeListener dataChangeListener = this::handleDataChanged;

    private final DataChangeListener dataSouceClosedListener = this::handleDataSourceClosed;

	public ScheduleEntity(String id, String name, TypeObject type,
			OptionObject option) {
		super(id, name, type, option);
	}
    
    public ScheduleEntity(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
    }
    
    public ScheduleEntity buildClone(ScheduleEntity newEntity1)
    {
        super.buildClone(newEntity1);
        cloneUserColumnWidths(newEntity1);
        return newEntity1;
    }
    
    public void cloneUserColumnWidths(ScheduleEntity newEntity1) {
        Float[] userColumnWidths = getUserColumnWidths();
        if(userColumnWidths != null) {
            // A new array is allocated so the clone and this entity never share one array.
            newEntity1.userPersistedColumnWidths = new Float[userColumnWidths.length];
            for(int i = 0; i < userColumnWidths.length; i++) {
                newEntity1.userPersistedColumnWidths[i] = userColumnWidths[i];
            }
        }
    }
    
    public Object clone()
    {
        return buildClone(new ScheduleEntity(getId(), currentType, currentOption));
    }

    public void solve() {
    	// The table is initialized only when the entity is marked modified. The main solution is
    	// preferred, then the main panel's solution when a display exists. A headless run outside
    	// the main solution skips initialization.
    	if (getAspect(IceModificationProvisoryAspect.class).isModified()) {
            modifyCurrentOption();
            validateChildTypes();
            
            Solution baseSolution = getSolution();
            if (baseSolution != null && baseSolution.isMainSolution()) {
                initTable(baseSolution);
            } else if (!GraphicsEnvironment.isHeadless()) {
                initTable(IceBoxApp.getMainPanel().getSolution());
            }
        }
        super.solve();
    }

    public ReportTableDataProvider getDataProvider() {
        return reportDataProvider;
    }
    
    protected void initTable(Solution user)
    {
        // The provider and layout are each created once and reused by later solves.
        if (reportDataProvider == null) {
            reportDataProvider = createDataProvider(user);
            // The base hook returns null, so a plain ScheduleEntity has no provider and registers
            // no listeners.
            if (reportDataProvider != null) {
                reportDataProvider.addDataChangeListener(dataChangeListener);
                reportDataProvider.addDataSourceClosedListener(dataSouceClosedListener);
            }
        }
        if (tableLayout == null) {
            tableLayout = createTableLayout();
        }
    }

	/**
     * Get a dataProvider instance to be assigned as the table's data provider
     * 
     * @param solution - Owning Solution
     * @return the data provider, or null if this entity has none
     */
    protected ReportTableDataProvider createDataProvider(Solution solution) {
    	return null;
    }
    
    protected ReportTableLayout createTableLayout() {
    	return null;
    }
    
	public void draw2D(int drawMode, Ice2DContainer inputContainer, SolutionSetting currentUserSetting) 
    {
        // A redraw happens only when this draw mode is dirty, and the flag is cleared afterwards,
        // so an unchanged table is not rebuilt.
        if (isDirty(drawMode))
        {
            drawTable(drawMode, inputContainer);
            setNotDirty(drawMode);
        }
    }
	
	protected void drawTable(int drawMode, Ice2DContainer inputContainer) {
        // The node is created once and reused. Later draws only replace its title, separation
        // lines, headers and data.
        if(schedule2DNode == null) {
        	schedule2DNode = new Ice2DTableNode(getLayerName(), this, getEntWorldSpaceMatrix(), new Point3f());
        }
        schedule2DNode.setTitle(getTableTitle());

        ReportTableLayout tableLayout = getTableLayout();
        ReportTableData tableData = getTableData();
        String[] colNames = getColumnNamesFor2DDraw(tableLayout);
        Object[][] data = getRowDataFor2DDraw(tableData, getColumnIDsFor2DDraw(tableLayout));

        // The layout must be non-null here. The data may be null, which yields an empty row array
        // below.
        schedule2DNode.setRowSeparationLines(tableLayout.getTableSeparationLines(tableData));
        schedule2DNode.setHeaders(colNames);
        schedule2DNode.setData(data);

        Solution currentSolution = getSolution();
        // The node is added when it has no parent, for example after cutFromTree2D. It is also
        // added on every draw while the entity is outside the main solution.
        if (schedule2DNode.getParent() == null || (currentSolution != null && !currentSolution.isMainSolution())) {
            inputContainer.add(schedule2DNode);
        }
	}

	protected Object[][] getRowDataFor2DDraw(ReportTableData tableData, String[] columnIDsFor2DDraw) {
        // With no data the result is a 0x0 array. Otherwise rows come from the data and columns
        // from the visible IDs. For example, 3 rows and 2 visible columns give a 3x2 array.
        String[][] data = new String[0][0];
        if (tableData != null) {
            List<ReportTableRow> rowData = tableData.getRowData();
            int numRows = rowData.size();
            int numColumns = columnIDsFor2DDraw.length;
            
            data = new String[numRows][numColumns];

            for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
                ReportTableRow row = rowData.get(rowIndex);
                for (int colIndex = 0; colIndex < numColumns; colIndex++) {
                    // Cells are looked up by column ID, not by position. The base finalizeValue
                    // calls toString, so every row needs a value for each visible column.
                    ReportTableValue value = row.getValue(columnIDsFor2DDraw[colIndex]);
                    
                    data[rowIndex][colIndex] = finalizeValue(value, columnIDsFor2DDraw[colIndex]);
                }
            }
        }
        return data;
	}
	
	/**
	 * This is a hook for subclasses. The column ID lets an override format values column by
	 * column.
	 */
	protected String finalizeValue(ReportTableValue value, String id) {
		return value.toString();
	}

	/**
     * This will format and return the column names as they should be displayed on the 2D Table
     */
    protected String[] getColumnNamesFor2DDraw(ReportTableLayout tableLayout) {
        // The same visibility filter and order are used as in getColumnIDsFor2DDraw, so header i
        // labels the cells fetched with ID i.
        List<String> colNames = tableLayout.getColumnLayouts()
            .stream()
            .filter(ReportTableColumnLayout::isVisible)
        	.map(ReportTableColumnLayout::getDisplayName)
            .collect(Collectors.toList());

        return colNames.toArray(new String[colNames.size()]);
    }
    
    protected String[] getColumnIDsFor2DDraw(ReportTableLayout tableLayout) {
    	// These IDs select row values in getRowDataFor2DDraw and must stay aligned index by index
    	// with the display names.
    	List<String> colNames = tableLayout.getColumnLayouts()
    		.stream()
    		.filter(ReportTableColumnLayout::isVisible)
            .map(ReportTableColumnLayout::getId)
    		.collect(Collectors.toList());
    	
    	return colNames.toArray(new String[colNames.size()]);
    }
    
    public String getTableTitle() {
    	return "Schedule";
    }
    
    public ReportTableLayout getTableLayout() {
    	return tableLayout;
    }
    
    public ReportTableData getTableData() {
    	return tableData;
    }
    
    protected void setReportTableData(ReportTableData data) {
    	tableData = data;
    }

    /**
     * The node is nulled so the next drawTable builds a fresh one. cutFromTree2D below only
     * detaches it, and drawTable re-adds it later.
     */
    public void destroy2D() {
        super.destroy2D();
        if(schedule2DNode != null) {
        	schedule2DNode.removeFromParent();
        }
        schedule2DNode = null;
    }

    public void cutFromTree2D() {
        super.cutFromTree2D();
        if(schedule2DNode != null) {
        	schedule2DNode.removeFromParent();
        }
    }
    
    public Ice2DNode getIce2DNode() {
        return schedule2DNode;
    }
    
    public void cancelAllPseudoActions()
    {
        // Each pseudo-transform call below is forwarded to the table node as well, when one
        // exists, so the preview moves with the entity.
        super.cancelAllPseudoActions();
        if(schedule2DNode != null) {
            schedule2DNode.resetPseudoMatrices();
        }
    }

    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f pseudoMat) {
        super.setPseudoTranslateMatrixOn2DNodes(pseudoMat);
        if(schedule2DNode != null) {
            schedule2DNode.setPseudoTranslateMatrix(pseudoMat);
        }
    }

    public void setPseudoTranslateVectorOn2DNodes(Vector3f vec) {
        super.setPseudoTranslateVectorOn2DNodes(vec);
        if(schedule2DNode != null) {
            schedule2DNode.pseudoTranslate(vec);
        }
    }

    public void setPseudoRotateMatrixOn2DNodes(Matrix4f pseudoMat) {
        super.setPseudoRotateMatrixOn2DNodes(pseudoMat);
        if(schedule2DNode != null) {
            schedule2DNode.setPseudoRotateMatrix(pseudoMat);
        }
    }

    public void setPseudoRotateVectorOn2DNodes(Vector3f vec) {
        super.setPseudoRotateVectorOn2DNodes(vec);
        if(schedule2DNode != null) {
            schedule2DNode.pseudoRotate(vec);
        }
    }

	protected void setTableData(ReportTableData tableData2) {
		this.tableData = tableData2;
	}
	
	protected void setTableLayout(ReportTableLayout tableLayout2) {
		this.tableLayout = tableLayout2;
	}
	
	@Override
	public void drawIceCadDotNet(int drawMode, IceCadNodeContainer targetContainer, IceCadIceApp icecadApp) {
		// Unlike draw2D, this method does not clear the dirty flag.
		if (isDirty(drawMode)) {
			drawCadTable(targetContainer, icecadApp);
		}
	}

	protected void drawCadTable(IceCadNodeContainer targetContainer, IceCadIceApp icecadApp) {
		Point3f basePoint = new Point3f(getBasePointWorldSpace());
		String title = getTableTitle();
		ReportTableLayout tableLayout = getTableLayout();
        ReportTableData tableData = getTableData();
        String[] colNames = getColumnNamesFor2DDraw(tableLayout);
        Object[][] data = getRowDataFor2DDraw(tableData, getColumnIDsFor2DDraw(tableLayout));

		// On first creation the persisted widths are applied, then replaced by the manager's
		// validation against the current column count. Later draws only move the table and replace
		// its content and headers.
		if (cadTableDotNet == null) {
			cadTableDotNet = new IceCadTableNode(targetContainer, targetContainer.getLayer(getCadLayer()), title, basePoint, colNames, data);
			currentCadWidthManager = cadTableDotNet.getColumnWidthManager();
            setupCadWidthManager(currentCadWidthManager);
            if(userPersistedColumnWidths != null && currentCadWidthManager != null) {
                currentCadWidthManager.setUserColumnWidths(userPersistedColumnWidths);
                userPersistedColumnWidths = currentCadWidthManager.validateUserColumnWidths(colNames.length);
            }
			// Bind listener (for interactive editing)
			cadTableDotNet.setCadListener(new TableCadListener(icecadApp.getCommandWrapperContainer(), this, cadTableDotNet));
			
		} else {
			cadTableDotNet.setPosition(basePoint);
			cadTableDotNet.setContent(data);
			cadTableDotNet.setHeaders(colNames);
		}
	}

	/**
	 * Get the name of the layer that will be used for CAD drawing.
	 */
	public String getCadLayer() {
		// When the entity has no layer attribute, the fixed default name is used.
		return getAttributeValueAsString("CAD_Layer_Name", "ICE Schedules");
	}

    protected void setupCadWidthManager(IceCadTableColumnWidthManager manager) {
        manager.setMinimumSingleColumnWidth(getMinimumCadColumnWidth());
    }

    protected float getMinimumCadColumnWidth() {
        // Zero means no minimum. Subclasses override this to enforce one in setupCadWidthManager.
        return 0f;
    }
	
	@Override
	public void destroyCad() {
		// destroyCad only erases the CAD table and keeps the object for reuse. finalDestroyCad
		// below destroys it and drops the widths.
		if (cadTableDotNet != null)
			cadTableDotNet.erase();
		super.destroyCad();
	}

	@Override
	public void finalDestroyCad() {
		if (cadTableDotNet != null) {
			cadTableDotNet.destroy();
			cadTableDotNet = null;
		}
        currentCadWidthManager = null;
        userPersistedColumnWidths = null;
		super.finalDestroyCad();
	}
    
    @Override
    protected void writeXMLFields(XMLWriter out, boolean preserveUids, PersistentFileManager.FileWriter fileWriter) throws IOException {
        super.writeXMLFields(out, preserveUids, fileWriter);
        
        Float[] userWidths = getUserColumnWidths();
        // The field is written only when widths exist. For example, widths {1.5, 2.0} are written
        // as "1.5,2.0".
        if(userWidths != null) {
            out.writeTextElement(USER_COLUMN_WIDTHS_FIELD, buildColumnWidthsString(userWidths));
        }
    }
    
    private String buildColumnWidthsString(Float[] widths) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < widths.length; i++) {
            builder.append(widths[i]);
            if(i + 1 < widths.length) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
    
    public Float[] getUserColumnWidths() {
        Float[] userWidths = null;
        // Live widths from the CAD table win over the persisted copy. The copy is used only when
        // no manager exists or it reports none.
        if(currentCadWidthManager != null) {
            userWidths = currentCadWidthManager.getUserColumnWidths();
        }
        if(userWidths == null) {
            userWidths = userPersistedColumnWidths;
        }
        return userWidths;
    }
    
    @Override
    protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode mutableTree, PersistentFileManager.FileReader pfm) {
        super.setFieldInfoFromXML(xmlNode, mutableTree, pfm);
        String userWidthsString = XmlFileUtilities.getStringValueFromXML(USER_COLUMN_WIDTHS_FIELD, xmlNode, null);
        if(userWidthsString != null) {
            userPersistedColumnWidths = parseUserColumnWidths(userWidthsString);
        }
    }
    
    private Float[] parseUserColumnWidths(String userWidthsString) {
        // This reverses buildColumnWidthsString: "1.5,2.0" becomes {1.5, 2.0}. Float.parseFloat
        // throws NumberFormatException on an entry that is not a number.
        String[] temp = userWidthsString.split(",");
        Float userWidths[] = new Float[temp.length];
        for(int i = 0; i < userWidths.length; i++) {
            userWidths[i] = Float.parseFloat(temp[i]);
        }
        return userWidths;
    }
    
    @Override
    public boolean contributeToAutofloorBounds() {
        return false;
    }
    
    /*
     * Data Provider Management
     */

    @Override
    public void destroy() {
        super.destroy();

        // The listeners are removed before dispose so the disposed provider no longer calls back
        // into this entity.
        ReportTableDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            dataProvider.removeDataChangeListener(dataChangeListener);
            dataProvider.removeDataSourceClosedListener(dataSouceClosedListener);
            dataProvider.dispose();
            dataProvider = null;
        }
    }


    /**
     * This is a hook for subclasses. The base entity ignores data changes.
     */
    protected void handleDataChanged(DataChangeEventArguments eventArgs) {
        // do nothing
    }


    protected void handleDataSourceClosed(DataChangeEventArguments eventArgs) {
        // When the data source closes, the whole entity is destroyed, which also disposes its data
        // provider.
        destroy();
    }
}
