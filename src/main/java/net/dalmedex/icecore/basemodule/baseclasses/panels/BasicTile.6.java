package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.util.BitSet;
import java.util.Collection;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.SelectionUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable, AutoDimensionable,
        PanelChildrentInterface {
    protected Point3f svgElevationIP = new Point3f();
    private Point3f svgCenterMountIP = new Point3f();
    private Point3f svgFaceMountIP = new Point3f();
    protected Point3f aseFaceMountIP = new Point3f();
    private Point3f aseCenterMountIP = new Point3f();
    /**
     * Edges are indexed by direction. The initial capacity is 4 and the growth step is 1.
     */
    protected VectorWithUndo<StickLineInterface> edges = new VectorWithUndo<>(4, 1);
    private Ice2DSelectionLabelNode selectionLabelNode;
    private Vector3f svgElevationScaleVector = new Vector3f(1, 1, 1);
    private Vector3f cadPlanScaleVector = new Vector3f(1, 1, 1);
    /**
     * Public, static and mutable, so a change affects every tile. It shortens the SVG elevation
     * height, for example Y=24 gives 23.5. It also fixes the x and y of ASE_scale.
     */
    public static float TILE_PAINTING_SHRINK_SIZE = 0.5f;

    /**
     * The five IP fields are registered as named points. calculateNamedPoints copies their values
     * into the local named points. The other points start at the origin; calculateNamedPoints sets
     * only some of them.
     */
    protected void setupNamedPoints() {
        addNamedPoint("svgCenterMountIP", svgCenterMountIP);
        addNamedPoint("svgFaceMountIP", svgFaceMountIP);
        addNamedPoint("svgElevationIP", svgElevationIP);
        addNamedPoint("aseCenterMountIP", aseCenterMountIP);
        addNamedPoint("aseFaceMountIP", aseFaceMountIP);
        addNamedPoint("P1", new Point3f(0, 0, 0));
        addNamedPoint("P11", new Point3f(0, 0, 0));
        addNamedPoint("CADELP1", new Point3f(0, 0, 0));
        addNamedPoint("CADELP2", new Point3f(0, 0, 0));
        addNamedPoint("CADELP3", new Point3f(0, 0, 0));
        addNamedPoint("CADELP4", new Point3f(0, 0, 0));
        addNamedPoint("CADELP5", new Point3f(0, 0, 0));
        addNamedPoint("CADELP6", new Point3f(0, 0, 0));
        addNamedPoint("TT", new Point3f());

        addNamedPoint("GL1", new Point3f(0, 0, 0));
        addNamedPoint("GL2", new Point3f(0, 0, 0));
        addNamedPoint("GL3", new Point3f(0, 0, 0));
        addNamedPoint("GL4", new Point3f(0, 0, 0));
        addNamedPoint("GL5", new Point3f(0, 0, 0));
        addNamedPoint("GL6", new Point3f(0, 0, 0));
        addNamedPoint("GL7", new Point3f(0, 0, 0));
        addNamedPoint("GL8", new Point3f(0, 0, 0));
        addNamedPoint("aseGlassTileIP", new Point3f(0, 0, 0));

        addNamedPoint("SUBTILE_A", new Point3f(0, 0, 0));
        addNamedPoint("SUBTILE_B", new Point3f(0, 0, 0));
        addNamedPoint("SUBTILE_C", new Point3f(0, 0, 0));
        addNamedPoint("SUBTILE_D", new Point3f(0, 0, 0));

        addNamedPoint("ASE_IP1", new Point3f(0, 0, 0));
        addNamedPoint("ASE_IP2", new Point3f(0, 0, 0));
        addNamedPoint("ASE_IP3", new Point3f(0, 0, 0));
        addNamedPoint("ASE_IP4", new Point3f(0, 0, 0));
    }

    /**
     * Only the SVG elevation and CAD plan scales are backed by fields. The rest start as unit
     * vectors until calculateNamedScales sets them.
     */
    protected void setupNamedScales() {
        addNamedScale("SVG_elevation_scale", svgElevationScaleVector);
        addNamedScale("SVG_PD_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("SVG_BD_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CAD_BD_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CAD_plan_scale", cadPlanScaleVector);
        addNamedScale("ASE_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CADELWIDTH", new Vector3f(1f, 1f, 1f));
        addNamedScale("CADARCPARAMS", new Vector3f(1f, 1f, 1f));
    }

    @Override
    protected void calculateNamedPoints() {
        // updating svg elevation recording mount point
        getNamedPointLocal("svgCenterMountIP").set(svgCenterMountIP);
        getNamedPointLocal("svgFaceMountIP").set(svgFaceMountIP);
        getNamedPointLocal("svgElevationIP").set(svgElevationIP);
        getNamedPointLocal("aseCenterMountIP").set(aseCenterMountIP);
        getNamedPointLocal("aseFaceMountIP").set(aseFaceMountIP);

        Point3f centerPoint = getGeometricCenterPointLocal();
        // P11 is the lower-left corner at z=0, independent of thickness. Center (15, 30) with X=30
        // and Y=60 gives (0, 0, 0).
        getNamedPointLocal("P11").set(new Point3f(centerPoint.x - getXDimension() / 2, centerPoint.y - getYDimension() / 2, 0));
        // The four CAD elevation corners sit one thickness behind the center in z. CADELP1 to
        // CADELP4 go lower-left, lower-right, upper-right, upper-left. For example, center (15,
        // 30, 1) with X=30, Y=60 and Z=1 gives LL (0, 0, 0) and UR (30, 60, 0).
        Point3f LL = new Point3f(centerPoint.x - getXDimension() / 2f, centerPoint.y - getYDimension() / 2f, centerPoint.z
                - getZDimension());
        Point3f LR = new Point3f(centerPoint.x + getXDimension() / 2f, centerPoint.y - getYDimension() / 2f, centerPoint.z
                - getZDimension());
        Point3f UL = new Point3f(centerPoint.x - getXDimension() / 2f, centerPoint.y + getYDimension() / 2f, centerPoint.z
                - getZDimension());
        Point3f UR = new Point3f(centerPoint.x + getXDimension() / 2f, centerPoint.y + getYDimension() / 2f, centerPoint.z
                - getZDimension());
        getNamedPointLocal("CADELP1").set(LL);
        getNamedPointLocal("CADELP2").set(LR);
        getNamedPointLocal("CADELP3").set(UR);
        getNamedPointLocal("CADELP4").set(UL);
        UL.set(UL.x, centerPoint.y, UL.z);
        getNamedPointLocal("CADELP5").set(centerPoint);
        getNamedPointLocal("CADELP6").set(new Point3f(centerPoint.x - 9, centerPoint.y, centerPoint.z));
        getNamedPointLocal("aseGlassTileIP").set(new Point3f(0, 0, getZDimension() + 0.75f));

        // calculating subtile points
        getNamedPointLocal("SUBTILE_A").set(0, 0, 0);
        // B and C sit at one and two subtile widths along x. A width of 36 with 3 subtiles puts B
        // at x=12 and C at x=24. D is measured down from the top edge.
        getNamedPointLocal("SUBTILE_B").set(new Point3f(getXDimension() / getNumberOfSubTiles(), 0, 0));
        getNamedPointLocal("SUBTILE_C").set(new Point3f(getXDimension() / getNumberOfSubTiles() * 2, 0, 0));
        getNamedPointLocal("SUBTILE_D").set(new Point3f(0, getYDimension() - 7, 0));
    }

    protected void calculateGlassMarksNamedPoints() {
    }

    @Override
    protected void calculateNamedScales() {
        super.calculateNamedScales();

        getNamedScaleLocal("SVG_elevation_scale").set(getXDimension(), getYDimension() - TILE_PAINTING_SHRINK_SIZE,
                getZDimension());
        getNamedScaleLocal("SVG_PD_scale").set(getXDimension(), 1, getXDimension());
        getNamedScaleLocal("SVG_BD_scale").set(getXDimension(), 1, 1);
        getNamedScaleLocal("CAD_BD_scale").set(1, getXDimension(), 1);
        getNamedScaleLocal("CAD_plan_scale").set(getXDimension(), getZDimension(), 1);
        getNamedScaleLocal("ASE_scale").set(TILE_PAINTING_SHRINK_SIZE, TILE_PAINTING_SHRINK_SIZE, getZDimension());
        getNamedScaleLocal("CADELWIDTH").set(getXDimension(), 1, 1);
        // This holds arc parameters in a scale vector: 0, a quarter turn in radians, and the
        // width.
        getNamedScaleLocal("CADARCPARAMS").set(0, (float) (Math.PI / 2), getXDimension());
    }

    @Override
    public String getQuoteDetailLine() {
        return "Width: " + MeasurementUtility.parseUnitToString(getXDimension()) + " x " + "Height: "
                + MeasurementUtility.parseUnitToString(getYDimension());
    }

    /**
     * Every edge replacement recomputes the corners, so the corners always match the current
     * edges.
     */
    private void setEdge(StickLineInterface edge, int index) {
        edges.setElementAt(edge, index);
        calculateCorners();
    }

    protected StickLineInterface getEdge(int direction) {
        return edges.get(direction);
    }

    @Override
    public Ice2DCubeNode getSideBSelectionCubeNode() {
        return sideBSelectionCubeNode;
    }

    protected String getDescriptionDetails(int unitMode) {
        return MeasurementUtility.parseAreaUnitToString(getItemQuantity());
    }

    /**
     * A power of 2 makes the tile quoted by area, matching the area string in
     * getDescriptionDetails.
     */
    @Override
    protected int getQuoteUnitsPower() {
        return 2;
    }

    @Override
    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> infoPanels) {
        super.populateCollapsibleInfoPanel(infoPanels);

        // create collapsible info panel.
        CollapsibleInfoPanel collapsibleInfoPanel = new CollapsibleInfoPanel("Tile");
        populateInfoPanel(collapsibleInfoPanel.getInfoPanel());
        infoPanels.add(collapsibleInfoPanel);
    }

    @Override
    public void populateInfoPanel(JPanel infoPanel) {
        Font fontWithFont = infoPanel.getFont();
        // Build
        GridBagLayout gridBagLayout = new GridBagLayout();
        // The grid has five columns and six rows. Column 3 takes any extra width, and row 5, which
        // holds the manufacturing pane, takes any extra height.
        gridBagLayout.columnWidths = new int[] { 20, 70, 70, 20, 20 };
        gridBagLayout.rowHeights = new int[] { 0, 70, 15, 15, 15, 70 };
        gridBagLayout.columnWeights = new double[] { 0, 0.0, 0.0, 1.0, 0.0 };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
        // Layout
        infoPanel.setLayout(gridBagLayout);
        GridBagConstraints gbcImage = new GridBagConstraints();
        gbcImage.gridx = 1;
        gbcImage.gridy = 1;
        gbcImage.fill = GridBagConstraints.BOTH;
        compileMaterialList();
        String modelImageString = getXMLImage(true);

        // Strips everything up to and including the last "../../" so the path resolves from the
        // working directory. For example, "x/../../img/t.png" becomes "img/t.png". A path without
        // that prefix is used unchanged.
        if (modelImageString.lastIndexOf("../../") != -1)
            modelImageString = modelImageString.substring(modelImageString.lastIndexOf("../../") + "../../".length());
        ImageIcon modelImage = new ImageIcon(modelImageString);
        JLabel modelImageLabel = new JLabel(new ImageIcon(modelImage.getImage().getScaledInstance(40, 40, Image.SCALE_FAST)));
        modelImageLabel.setBackground(IceBoxConstants.FOREVER_BLUE);

        // Add text
        GuiUtilities.addLabelToPanelUsingGBC("Style :", infoPanel, fontWithFont, gbcImage);
        gbcImage.gridx = 2;
        GuiUtilities.addComponentToPanelUsingGBC(modelImageLabel, infoPanel, fontWithFont, gbcImage);

        // Width - label
        gbcImage.gridx = 1;
        gbcImage.gridy = 2;
        GuiUtilities.addLabelToPanelUsingGBC("Width: ", infoPanel, fontWithFont, gbcImage);
        // Value of width
        gbcImage.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getWidth()), infoPanel, fontWithFont, gbcImage);

        // Height - label
        gbcImage.gridx = 1;
        gbcImage.gridy = 3;
        GuiUtilities.addLabelToPanelUsingGBC("Height: ", infoPanel, fontWithFont, gbcImage);
        // Value of Height
        gbcImage.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getHeight()), infoPanel, fontWithFont, gbcImage);

        // Thickness - label
        gbcImage.gridx = 1;
        gbcImage.gridy = 4;
        GuiUtilities.addLabelToPanelUsingGBC("Thickness: ", infoPanel, fontWithFont, gbcImage);
        // Value of Thickness
        gbcImage.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getThickness()), infoPanel, fontWithFont, gbcImage);

        // The pull-back details are built only in manufacturing tag view.
        if (IceBoxConfiguration.isManufacturingTagView()) {
            JTextArea info = new JTextArea();

            // One constraints object is reused for every cell, so each block must set gridx and
            // gridy again. Gridwidth is widened to 3 only here, after all the one-column labels
            // are added, so those labels stay one column wide.
            gbcImage.gridwidth = 3;
            gbcImage.gridx = 1;
            gbcImage.gridy = 5;

            // Create the pull back html string
            StringBuilder pullbackString = new StringBuilder("");
            pullbackString.append("<html>");

            // Make the sub-title
            pullbackString.append("<p>");
            pullbackString.append("<b>Manufacturing Info for: ");
            pullbackString.append(getCurrentOption().getHyperLinkIDString());
            pullbackString.append("</b>");
            pullbackString.append("</p>");

            pullbackString.append("<p>");
            pullbackString.append("<b>Pull Backs</b>");
            // New line
            pullbackString.append("<BR>");

            StickLineInterface leftEdge = getStartEdge();
            StickLineInterface rightEdge = getEndEdge();
            StickLineInterface topEdge = getTopEdge();
            StickLineInterface bottomEdge = getBottomEdge();

            // The second argument selects the kind of adjustment: 0 for start and end, 1 for top,
            // 2 for bottom. getTopAdjustmentValue and getBottomAdjustmentValue use the same codes
            // and must stay in step with these.
            AdjustmentValue leftAdjust = getAdjustmentValue(leftEdge, 0);
            AdjustmentValue rightAdjust = getAdjustmentValue(rightEdge, 0);
            AdjustmentValue topAdjust = getAdjustmentValue(topEdge, 1);
            AdjustmentValue bottomAdjust = getAdjustmentValue(bottomEdge, 2);

            // Top
            String topOptionString = "null";
            if (topAdjust.getOption() != null)
                topOptionString = topAdjust.getOption().getHyperLinkIDString();

            pullbackString.append("Top:     " + topAdjust.getAdjustmentInMM()
                    + "mm from " + topOptionString);
            // New line
            pullbackString.append("<BR>");

            // Bottom
            String bottomOptionString = "null";
            if (bottomAdjust.getOption() != null)
                bottomOptionString = bottomAdjust.getOption().getHyperLinkIDString();
            pullbackString.append("Bottom:  " + bottomAdjust.getAdjustmentInMM()
                    + "mm from " + bottomOptionString);
            // New line
            pullbackString.append("<BR>");

            // Left
            String leftOptionString = "null";
            if (leftAdjust.getOption() != null)
                leftOptionString = leftAdjust.getOption().getHyperLinkIDString();
            pullbackString.append("Start:   " + leftAdjust.getAdjustmentInMM()
                    + "mm from " + leftOptionString);
            // New line
            pullbackString.append("<BR>");

            // Right
            String rightOptionString = "null";
            if (rightAdjust.getOption() != null)
                rightOptionString = rightAdjust.getOption().getHyperLinkIDString();
            pullbackString.append("End:   " + rightAdjust.getAdjustmentInMM()
                    + "mm from " + rightOptionString);
            // New line
            pullbackString.append("<BR>");

            // Close out html
            pullbackString.append("</p>");
            pullbackString.append("</html>");
            info.setText(pullbackString.toString());
            JEditorPane info2 = new JEditorPane();
            info2.setContentType("text/html");
            // JEditorPane delivers hyperlink events only while it is not editable, so the listener
            // below depends on this line.
            info2.setEditable(false);
            info2.setText(pullbackString.toString());
            info2.addHyperlinkListener(BasicReferenceExtrusion.openOptionInEditor(getSolution()));
            // GridBagLayout copies the constraints when the component is added, so later changes
            // to gbcImage do not move this pane.
            infoPanel.add(info2, gbcImage);
        }
    }

    /**
     * Height and length both report the Y dimension.
     */
    @Override
    public float getHeight() {
        return getYDimension();
    }

    @Override
    public float getLength() {
        return getYDimension();
    }

    @Override
    public float getWidth() {
        return getXDimension();
    }

    @Override
    public boolean use2DLOD() {
        return true;
    }

    @Override
    public boolean show2DLODBounds() {
        return false;
    }

    public float getTopAdjustmentValue() {
        return (float) (getAdjustmentValue(getTopEdge(), 1).getAdjustmentInInchesD());
    }

    public float getBottomAdjustmentValue() {
        return (float) (getAdjustmentValue(getBottomEdge(), 2).getAdjustmentInInchesD());
    }

    /**
     * Returns the first MaterialAreaEntity child, or null if there is none. Every child must be an
     * EntityObject or the cast fails.
     */
    public MaterialAreaEntity getMaterialAreaEntityChild() {
        EntityObject materialEntity = null;
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject curChild = (EntityObject) getChildAt(i);
            if (curChild instanceof MaterialAreaEntity) {
                return (MaterialAreaEntity) curChild;
            }
        }
        return null;
    }

    @Override
    public void populateDimensionForElevation(TransformableEntity elevation, IceDimensionUpdater dimensionUpdater, int pressedKey,
                                              BitSet angleChange, float userVectorX, float userVectorY) {
        super.populateDimensionForElevation(elevation, dimensionUpdater, pressedKey, angleChange, userVectorX, userVectorY);
    }

    @Override
    public float getDimLabelDistance() {
        return 3f;
    }

    /**
     * Users cannot delete tiles directly.
     */
    @Override
    public boolean isUserDeletable() {
        return false;
    }

    /**
     * Bails out before selecting anything when the tile has no parent panel. The casts require the
     * parent segment to be a BasicSegment and the panel segment to be a BasicPanelSegment.
     */
    @Override
    public void handleSelect(boolean isNative, boolean partOfMultiSelection, boolean isFirstObject) {
        Solution sol = getSolution();
        ElevationEntity elevation = getElevation();
        BasicSegment segment = (BasicSegment) getParentSegment();
        BasicPanelSegment panelSegment;
        if (getParentPanel() == null)
            return;
        panelSegment = (BasicPanelSegment) getParentPanel().getParentPanelSegment();
        BasicILine iLine = getParentILine();
        Point3f clickP = null;
        // If nothing is selected yet, the first click selects the enclosing elevation instead of
        // the tile.
        if (sol.getSelectedEntities().size() == 0 && elevation != null) {
            elevation.setSelected(true);
            return;
        }

        if (segment != null) {
            BasicSubILine subILine = (BasicSubILine) segment.getMyParentSubILine();
        }

        SelectionGroup tileSelectionGroup = SelectionGroup.createGroup("Tile", this);
        SelectionGroup panelSelectionGroup = SelectionGroup.createGroup("PanelSegment", panelSegment);
        SelectionGroup segmentSelectionGroup = SelectionGroup.createGroup("Segment", segment);
        SelectionGroup iLineSelectionGroup = SelectionGroup.createGroup("ILine", iLine);

        // The groups are passed from innermost (tile) to outermost (ILine), and scrollSelect picks
        // among them in that order. The segment, panel segment or ILine may be null here.
        SelectionUtilities.scrollSelect(sol, elevation, isNative, tileSelectionGroup, panelSelectionGroup, segmentSelectionGroup,
                iLineSelectionGroup);
    }

    @Override
    public void setSelected(boolean selected, Solution sol) {
        super.setSelected(selected, sol);

        // The selection label is optional; it is toggled only when it exists.
        if (selectionLabelNode != null)
            selectionLabelNode.setVisible(selected);
    }

    /**
     * True only inside an elevation where the panel segment or its supporting sub-ILine is
     * selected.
     */
    @Override
    public boolean insideElevationAndParentSelected() {
        if (getElevation() != null) {
            PanelInterface panel = getParentPanel();
            if (panel != null) {
                PanelSegmentInterface panelSegment = panel.getParentPanelSegment();
                if (panelSegment != null) {
                    PanelSubILineInterface supportSubILine = panelSegment.getParentPanelSubILine();
                    if (panelSegment.isSelected() || supportSubILine.isSelected())
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setDirty() {
        // Also marks the tile's elevations dirty, not just the tile.
        super.setDirty();

        setMyElevationsDirty();
    }

    @Override
    public void setParentPanelNotIntegrated() {
        PanelInterface panel = getParentPanel();
        if (panel != null) {
            panel.setIntegrated(false);
        }
    }

    /**
     * Tiles are left out of select-all.
     */
    @Override
    public boolean isAllowedSelectAll() {
        return false;
    }

    @Override
    protected void populateCompareNodeWithExtraValues(Class compareNodeRegistryKey, CompareNode myNode) {
        // The material ID is added only when a material exists. The tile ID is always added, so
        // the current option must not be null. The extra values go in before the superclass adds
        // its own.
        if (getMaterialOfTile() != null)
            myNode.addCompareValue("Material_ID", getMaterialOfTile().getComparableNodeMaterialID());
        myNode.addCompareValue("Tile_ID", getCurrentOption().getId());
        super.populateCompareNodeWithExtraValues(compareNodeRegistryKey, myNode);
    }

    /**
     * Returns the tile's lower-left corner, converted into the parent's space when a parent
     * exists. Without a parent it stays in the tile's own space.
     */
    @Override
    public Point3f getStartBottomCornerInTileGroupSpace() {
        Point3f centerPosition = getGeometricCenterPointLocal();
        // Set defaults just in case.
        if (centerPosition == null) {
            centerPosition = new Point3f(getXDimension() / 2, getYDimension() / 2, 0);
        }
        float x = centerPosition.x - getXDimension() / 2;
        float y = centerPosition.y - getYDimension() / 2;
        Point3f pointInPanelGroupSpace = new Point3f(x, y, 0);
        EntityObject parent = getParentEntity();
        if (parent != null)
            pointInPanelGroupSpace = MathUtilities.convertSpaces(pointInPanelGroupSpace, this, parent);
        return pointInPanelGroupSpace;
    }

}
