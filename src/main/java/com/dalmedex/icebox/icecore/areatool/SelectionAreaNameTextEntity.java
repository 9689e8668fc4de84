/*
 * Models the text label that names a selection area, kept as a child of a
 * SelectionAreaPolygonEntity, with its name, font size and position mode stored as attributes.
 * calculate() either centres the text on the polygon or keeps a user-placed point, and always sets
 * the rotation relative to the parent polygon's rotation. On cut, the label records its parent
 * polygon; on paste into the main solution it reattaches to that polygon with its point converted
 * into the polygon's space, and it is destroyed if no parent was recorded. Before it is destroyed,
 * the label caches its name and font size on the polygon. Pseudo-transform calls are forwarded to
 * one lazily created label draw contributor.
 */
package com.dalmedex.icebox.icecore.areatool;

import com.google.gdata.util.common.base.Objects;
import com.dalmedex.icebox.canvas2d.contributors.SelectionAreaLabelDrawContributor;
import com.dalmedex.icebox.icecore.areatool.utils.ResetSelectionAreaNamePositionAction;
import com.dalmedex.icebox.icecore.aspects.DisabledLegacyCopyCutAspect;
import com.dalmedex.icebox.icecore.aspects.DisabledZoomToIn3DAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCopyCutAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceZoomToAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.ModificationAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;

public class SelectionAreaNameTextEntity extends TransformableEntity {

	private static final long serialVersionUID = 1L;

	private static final String RESET_POSITION_MENU_ITEM_LABEL = "Reset Area Name Position";

	/**
	 * Set only in addToCutSolution when the direct parent is a polygon, then used and cleared by
	 * addToSolution for the main solution; null at that point means the label is destroyed.
	 */
	private SelectionAreaPolygonEntity myAreaPolygon;

	private SelectionAreaLabelDrawContributor labelDrawContributor;

	/**
	 * Solution-space rotation captured on paste; calculate subtracts the polygon's rotation from
	 * it, and a switch to system-controlled position resets it to 0.
	 */
	private float textRotation = 0.0f;

	public SelectionAreaNameTextEntity(String in_id, TypeObject in_type, OptionObject in_option) {
		super(in_id, in_type, in_option);
	}

	@Override
	public Object clone() {
		// The clone reuses this entity's id, type and option.
		SelectionAreaNameTextEntity clone = new SelectionAreaNameTextEntity(getId(), currentType, currentOption);
		buildClone(clone);
		return clone;
	}

	public SelectionAreaNameTextEntity buildClone(SelectionAreaNameTextEntity clone) {
		super.buildClone(clone);
		return clone;
	}

	public String getAreaName() {
		// Yields null while the name attribute is unset, which the polygon treats as not yet
		// initialized.
		return getAspect(IceAttributesProvisoryAspect.class).stringValue("UserArea_Name", null);
	}

	public void setAreaName(String name) {
		applyChangesForAttribute("UserArea_Name", name);
	}

	public int getFontSize() {
		// Falls back to getTextSize() when the font size attribute has not been set.
		return getAspect(IceAttributesProvisoryAspect.class).integerValue("UserArea_TextFontSize", getTextSize());
	}

	public Color getTextColor() {
		return new Color(69, 69, 69); // Black with a hint of grey
	}

	@Override
	protected void populateDraw2DProvisoryAspectAdditional(IceDraw2DProvisoryAspect aspectDraw2D) {
		aspectDraw2D.addContributor(getLabelDrawContributor());
	}

	@Override
	public Collection<PossibleValue> getAttributePossibleValues(String in_attribute, boolean in_tag1OTF,
			TypeObject in_type) {

		// Name choices are the area manager's existing names; with no polygon ancestor or no
		// manager the list is empty.
		if ("UserArea_Name".equals(in_attribute)) {

			Optional<SelectionAreaManagerEntity> areaManager = getAreaPolygon()
					.flatMap(polygon -> polygon.getAreaManager());

			return areaManager.map(entity -> entity.getAreaNames().stream()).orElse(Stream.empty())
					.map(areaName -> new PossibleValue(areaName)).collect(Collectors.toList());
		}

		return super.getAttributePossibleValues(in_attribute, in_tag1OTF, in_type);
	}

	/**
	 * @return Optional containing the first SelectionAreaPolygonEntity parent of
	 *         this SelectionAreaNameTextEntity. If this entity has no parents of
	 *         that type, will return an empty Optional
	 */
	public Optional<SelectionAreaPolygonEntity> getAreaPolygon() {

		return NodeAspectUtilities.getFirstFilteredParent(this, new EntityClassFilter<SelectionAreaPolygonEntity>(
				SelectionAreaPolygonEntity.class));
	}

	@Override
	public void addToCutSolution(Vector vecPorts, Vector vecBridges, Solution cutSolution, boolean sameSolution) {
		// The parent is remembered so the pasted copy can be reattached to it, and cacheTextInfo
		// also stores the name and size on that polygon and marks the polygon modified.
		IceEntity parent = NodeAspectUtilities.getParent(this);
		if (parent instanceof SelectionAreaPolygonEntity) {
			myAreaPolygon = (SelectionAreaPolygonEntity) parent;
			cacheTextInfo();
		}
		super.addToCutSolution(vecPorts, vecBridges, cutSolution, sameSolution);
	}

	@Override
	public void addToSolution(Solution solution) {

		super.addToSolution(solution);

		if (solution.isMainSolution) {

			// No polygon was recorded during a cut, so this label has no area to belong to and is
			// removed.
			if (myAreaPolygon == null) {
				destroy();
			} else {

				// Read before reparenting, while the rotation is still in the solution's space.
				textRotation = getRotation();

				// Convert the text's position from the solution's space into the polygon's
				// space
				Point3f worldConvertedPoint = MathUtilities.convertSpaces(getBasePointWorldSpace(),
						solution.getEntWorldSpaceMatrix(), myAreaPolygon.getEntWorldSpaceMatrix());

				NodeAspectUtilities.addEntityToParent(this, myAreaPolygon);
				// Cleared so that a later main-solution add without a new cut sees null and
				// destroys the label.
				myAreaPolygon = null;

				// Apply the converted base point and keep the position user controlled
				setBasePoint(worldConvertedPoint);
				// The pasted point is kept, so calculate will not recentre the text over the
				// polygon.
				setSystemControlledPosition(false);
				calculate();
			}
		}

	}

	@Override
	protected boolean needUserTag1OTFAttribute() {
		return false;
	}

	@Override
	protected Point3f calculateLocalOriginPointFromLWtype(LightWeightTypeObject in_LWtype, TypeableEntity child) {
		// Children of the label take the label's own base point as their local origin.
		return getBasePoint3f();
	}

	@Override
	protected Vector3f calculateLocalOriginRotationFromLWtype(LightWeightTypeObject in_LWtype, TypeableEntity child) {
		return getRotationVector3f();
	}

	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f in_pseudoTranslateMatrix) {
		super.setPseudoTranslateMatrixOn2DNodes(in_pseudoTranslateMatrix);
		// Forwarding keeps the drawn label moving with the entity during a pseudo transform.
		getLabelDrawContributor().setPseudoTranslateMatrixOn2DNodes(in_pseudoTranslateMatrix);
	}

	@Override
	public void setPseudoTranslateVectorOn2DNodes(Vector3f in_pseudoTranslateVector) {
		super.setPseudoTranslateVectorOn2DNodes(in_pseudoTranslateVector);
		getLabelDrawContributor().setPseudoTranslateVectorOn2DNodes(in_pseudoTranslateVector);
	}

	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f in_pseudoRotateMatrix) {
		super.setPseudoRotateMatrixOn2DNodes(in_pseudoRotateMatrix);
		getLabelDrawContributor().setPseudoRotateMatrixOn2DNodes(in_pseudoRotateMatrix);
	}

	@Override
	public void setPseudoRotateVectorOn2DNodes(Vector3f in_pseudoRotateVector) {
		super.setPseudoRotateVectorOn2DNodes(in_pseudoRotateVector);
		getLabelDrawContributor().setPseudoRotateVectorOn2DNodes(in_pseudoRotateVector);
	}

	@Override
	public void cancelAllPseudoActions() {
		super.cancelAllPseudoActions();
		getLabelDrawContributor().cancelAllPseudoActions();
	}

	private SelectionAreaLabelDrawContributor getLabelDrawContributor() {
		// Lazily created on first use; the draw aspect and the pseudo-transform methods share this
		// one instance.
		if (labelDrawContributor == null) {
			labelDrawContributor = new SelectionAreaLabelDrawContributor();
		}

		return labelDrawContributor;
	}

	@Override
	public void gatherRightClickActions(Solution solution, JPopupMenu menu) {
		super.gatherRightClickActions(solution, menu);

		if (isSelected()) {
			validateResetPositionRightClickMenu(menu);
		}
	}

	/**
	 * <p>
	 * Makes sure that a "Reset Area Name Position" option is present in the
	 * right-click menu
	 * </p>
	 * <p>
	 * Does nothing if the menu already contains a "Reset Area Name Position" option
	 * </p>
	 */
	private void validateResetPositionRightClickMenu(JPopupMenu menu) {

		boolean containsResetOption = false;
		// Check to see if the menu already contains a "Reset Area Name Position" option
		for (int i = 0; i < menu.getComponentCount(); i++) {
			Component c = menu.getComponent(i);

			// The match uses the exact label text; Objects.equal tolerates menu items with null
			// text.
			if (c instanceof JMenuItem
					&& Objects.equal(RESET_POSITION_MENU_ITEM_LABEL, ((JMenuItem) c).getText())) {
				containsResetOption = true;
				break;
			}
		}

		if (!containsResetOption) {
			JMenuItem resetPosition = new JMenuItem(RESET_POSITION_MENU_ITEM_LABEL);
			// The action is bound to the solution that is current when the menu is built.
			resetPosition.addActionListener(new ResetSelectionAreaNamePositionAction(getSolution()));
			menu.add(resetPosition);
		}
	}

	/**
	 * Resets the position of the area name text. The text will go back to being in
	 * the center of the Selection Area Polygon.
	 */
	public void resetPosition() {
		// The base point is recomputed on the next calculate; setting the flag also zeroes
		// textRotation.
		setSystemControlledPosition(true);
	}

	@Override
	public void calculate() {

		// Centring example: polygon centre (10, 5) and text bounds 4 by 2 give base point (8, 4,
		// 0). With no polygon ancestor, the base point is left as it is.
		if (isSystemControlledPosition()) {
			Optional<SelectionAreaPolygonEntity> areaPolygon = getAreaPolygon();
			if (areaPolygon.isPresent()) {
				Point3f areaPolygonCenterPoint = areaPolygon.get().getGeometricCenterPointLocal();

				Dimension textDimension = getTextDimension(getAreaName(), getFontSize());
				float offsetX = (float) (areaPolygonCenterPoint.x - textDimension.getWidth() / 2);
				float offsetY = (float) (areaPolygonCenterPoint.y - textDimension.getHeight() / 2);
				setBasePoint(new Point3f(offsetX, offsetY, 0));
			}
		}

		// The text rotation is kept relative to the polygon's current rotation
		float polygonRotationRad = getAreaPolygon().map(polygon -> polygon.getRotation()).orElse(0F);

		setRotation(textRotation - polygonRotationRad);

		// The base point and rotation are set first, so that super.calculate works on the updated
		// values.
		super.calculate();
	}

	private boolean isSystemControlledPosition() {
		return getAspect(IceAttributesProvisoryAspect.class)
				.booleanValue("UserArea_SystemControlledTextPosition");
	}

	private void setSystemControlledPosition(boolean walkupControlled) {
		// The flag is stored as the string "true" or "false".
		applyChangesForAttribute("UserArea_SystemControlledTextPosition",
				String.valueOf(walkupControlled));

		if (walkupControlled) {
			// A system controlled position resets the text rotation back to 0
			textRotation = 0;
		}
	}

	public void setFontSize(int size) {
		applyChangesForAttribute("UserArea_TextFontSize", String.valueOf(size));
	}

	@Override
	public void destroy() {
		// The cache call runs before super.destroy so the parent polygon is still reachable; the
		// polygon's validateChildTypes later copies the cached values onto a label child.
		cacheTextInfo();
		super.destroy();
	}

	private void cacheTextInfo() {
		// Only a direct polygon parent receives the cache; other ancestors are ignored.
		IceEntity parent = NodeAspectUtilities.getParent(this);
		if (parent instanceof SelectionAreaPolygonEntity) {
			SelectionAreaPolygonEntity polygon = (SelectionAreaPolygonEntity) parent;
			polygon.cacheTextInfo(getAreaName(), getFontSize());
			ModificationAspectUtilities.setModified(polygon, true);
		}
	}

	@Override
	public void applyChangesFromEditor(String in_catagory, PossibleValue in_attributeModified, Collection<PossibleValue> in_allValues,
			Collection<String> in_fullAccessValueByKey, String in_key) {

		super.applyChangesFromEditor(in_catagory, in_attributeModified, in_allValues, in_fullAccessValueByKey, in_key);

		// After a name change, the polygon takes the manager's colour for the new name, or
		// registers its own colour if the manager has none for that name.
		if ("UserArea_Name".equals(in_catagory)) {

			getAreaPolygon().ifPresent(polygon -> polygon.updatePolygonFillColor());
		}
	}

	public Font getFont() {
		// Text measurement in getTextDimension uses this font, so the measured size follows the
		// font size attribute.
		return new Font("Sans", Font.PLAIN, getFontSize());
	}

	// Measures the text bounds using a throwaway image's font render context
	private Dimension getTextDimension(String textValue, int entityTextSize) {
		Dimension dimens = new Dimension();
		// The 1x1 image exists only to supply a Graphics object whose FontRenderContext TextLayout
		// can measure against.
		BufferedImage bogusImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Font font = getFont();
		// TextLayout rejects a null or empty string with IllegalArgumentException, so centring
		// needs a non-empty area name.
		TextLayout textLayout = new TextLayout(textValue, font,
				bogusImage.getGraphics().getFontMetrics().getFontRenderContext());
		// getBounds gives the visual bounds of the laid-out glyphs, and these serve as the label's
		// width and height when centring.
		Rectangle2D bounds = textLayout.getBounds();
		dimens.setSize(bounds.getWidth(), bounds.getHeight());
		return dimens;
	}

	@Override
	protected IceZoomToAspect createZoomToAspect() {
		// We are disabling the zoom to behavior for this box
		return new DisabledZoomToIn3DAspect();
	}

	@Override
	protected void createCopyCutAspect() {
		// We are disabling cut and copy for this box
		putAspect(IceCopyCutAspect.class, new DisabledLegacyCopyCutAspect());
	}
}
