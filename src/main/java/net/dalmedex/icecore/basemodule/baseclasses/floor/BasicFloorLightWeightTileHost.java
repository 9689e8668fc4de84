/*
 * Keeps lightweight floor tiles aligned with a parent floor's grid tiles, placing, rotating and
 * sizing each one from the floor's tile dimensions. Positioning first matches tiles to grid cells
 * by location, within 0.001, and then moves leftover tiles onto the unmatched cells in order, so a
 * tile whose location has not changed keeps its option. Destroying the host while visible tiles
 * are selected resets those tiles to the default option instead of removing the host.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.shape.gridmaker.GridTile;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;

public class BasicFloorLightWeightTileHost extends AbstractFloorLightWeightComponentHost {

	public BasicFloorLightWeightTileHost(String ID, TypeObject type, OptionObject option) {
		super(ID, type, option);
	}

	@Override
	protected ArrayList<Point3f> getChildLocations(BasicFloor floor) {
		return floor.getGridTileLocations();
	}

	@Override
	protected TypeObject getChildTypeToValidate() {
		return Solution.typeObjectByName("LightWeight_Floor_Tile_Type");
	}

	@Override
	protected void valdiateChildPositions(BasicFloor floor, TypeObject tileType, ArrayList<Point3f> points) {
		float rotationOffset = calculateRotationOffset(floor);
		float tileThickness = floor.getTileThickness();
		float tileWidth = floor.getTileWidth();
		float tileLength = floor.getTileLength();
		ArrayList<GridTile> gridTiles = floor.getGridTiles();
		updateTilePositions(floor, tileType, gridTiles, rotationOffset, tileThickness, tileWidth, tileLength);
	}

	/**
	 * Works on a copy, so removing matched tiles leaves subComponentsByType untouched. It returns
	 * early unless the tile count equals the grid tile count. Example: with 4 tiles and 4 cells of
	 * which 3 match by location, 1 cell is unmatched and 1 tile is left over, so that tile moves
	 * to that cell.
	 */
	protected void updateTilePositions(BasicFloor floor, TypeObject tileType, ArrayList<GridTile> gridTiles, float rotationOffset,
			float tileThickness, float tileWidth, float tileLength) {

		ArrayList<LightWeightSubComponent> tiles = new ArrayList<LightWeightSubComponent>();
		ArrayList<LightWeightSubComponent> existingTiles = subComponentsByType.get(tileType);
		if (existingTiles != null) {
			tiles.addAll(existingTiles);
		}

		if (tiles == null || gridTiles == null || tiles.size() != gridTiles.size()) {
			return;
		}

		OptionObject defaultOption = tileType.getDefaultOption();

		ArrayList<GridTile> unmatchedGridTiles = new ArrayList<GridTile>();
		ArrayList<LightWeightSubComponent> matchedTiles = new ArrayList<LightWeightSubComponent>();
		// Match the grid locations to the saved components and update their position
		// Collect the grid tiles that have no component at their location
		for (int i = 0; i < tiles.size(); i++) {
			handleExistingTile(floor, gridTiles, rotationOffset, tileThickness, tileWidth, tileLength, tiles, defaultOption,
					unmatchedGridTiles, matchedTiles, i);
		}

		for (LightWeightSubComponent lightWeightSubComponent : matchedTiles) {
			tiles.remove(lightWeightSubComponent);
		}

		// Move the remaining components to the grid locations that were not matched
		if (unmatchedGridTiles.size() == tiles.size()) {
			for (int i = 0; i < tiles.size(); i++) {
				handleNewTile(floor, rotationOffset, tileThickness, tileWidth, tileLength, tiles, defaultOption, unmatchedGridTiles, i);
			}
		}
	}

	/**
	 * Converts the cell center from world space to floor-local space, looks for a tile at that
	 * point, and marks a matched tile as an edge tile when the cell is clipped.
	 */
	protected void handleExistingTile(BasicFloor floor, ArrayList<GridTile> gridTiles, float rotationOffset, float tileThickness,
			float tileWidth, float tileLength, ArrayList<LightWeightSubComponent> tiles, OptionObject defaultOption,
			ArrayList<GridTile> unmatchedGridTiles, ArrayList<LightWeightSubComponent> matchedTiles, int i) {
		GridTile nextGT = gridTiles.get(i);
		Point3f localPoint = MathUtilities.convertSpaces(nextGT.getCenterWS(), floor.getEntWorldSpaceMatrix());
		LightWeightFloorTile curTile = getTileByLocation(tiles, localPoint);
		if (curTile != null) {
			curTile.setEdgeTile(nextGT.isClipped());
			setupTile(rotationOffset, tileThickness, tileWidth, tileLength, defaultOption, localPoint, curTile);
			matchedTiles.add(curTile);
		} else {
			unmatchedGridTiles.add(nextGT);
		}
	}

	/**
	 * Pairs the i-th leftover tile with the i-th unmatched cell.
	 */
	protected void handleNewTile(BasicFloor floor, float rotationOffset, float tileThickness, float tileWidth, float tileLength,
			ArrayList<LightWeightSubComponent> tiles, OptionObject defaultOption, ArrayList<GridTile> unmatchedGridTiles, int i) {
		GridTile nextGT2 = unmatchedGridTiles.get(i);
		Point3f localPoint2 = MathUtilities.convertSpaces(nextGT2.getCenterWS(), floor.getEntWorldSpaceMatrix());

		LightWeightFloorTile tile = (LightWeightFloorTile) tiles.get(i);
		tile.setEdgeTile(nextGT2.isClipped());
		setupTile(rotationOffset, tileThickness, tileWidth, tileLength, defaultOption, localPoint2, tile);
	}

	/**
	 * Returns the first tile within 0.001 of the point, or null when none is that close.
	 */
	protected LightWeightFloorTile getTileByLocation(ArrayList<LightWeightSubComponent> tiles, Point3f vec) {
		LightWeightFloorTile result = null;
		for (int j = 0; j < tiles.size(); j++) {
			LightWeightFloorTile nextTile = (LightWeightFloorTile) tiles.get(j);
			if (MathUtilities.isSamePoint(nextTile.getLocationInParentSpace(), vec, 0.001f)) {
				result = nextTile;
				break;
			}
		}
		return result;
	}

	/**
	 * Edge tiles are always reset to the default option, as are tiles with no option; each tile
	 * then takes the new placement and sizes, is recalculated, and is marked dirty.
	 */
	private void setupTile(float rotationOffset, float tileThickness, float tileWidth, float tileLength, OptionObject defaultOption,
			Point3f localPoint, LightWeightFloorTile tile) {
		if (tile.getCurrentOption() == null || tile.isEdgeTile()) {
			tile.setCurrentOption(defaultOption);
		}
		tile.setLocationInParentSpace(localPoint);
		tile.setRotation(rotationOffset);
		tile.setTileLength(tileLength);
		tile.setTileThickness(tileThickness);
		tile.setTileWidth(tileWidth);
		tile.calculate();
		tile.setDirty();
	}

	/**
	 * Overwrites every tile's option with the type default, whatever was chosen before.
	 */
	public void resetTileOptions() {
		TypeObject tileType = getChildTypeToValidate();
		if (tileType != null) {
			ArrayList<LightWeightSubComponent> tiles = subComponentsByType.get(tileType);
			if (tiles != null) {
				OptionObject defaultOption = tileType.getDefaultOption();
				for (int i = 0; i < tiles.size(); i++) {
					LightWeightFloorTile tile = (LightWeightFloorTile) tiles.get(i);
					tile.setCurrentOption(defaultOption);
				}
			}
		}
	}

	protected boolean hasChildrenFaces() {
		return true;
	}

	public boolean shouldSetLocationsUsing3DModel() {
		return false;
	}

	/**
	 * When any tile was reset, the host survives and is marked modified with its elevations dirty;
	 * only otherwise is it destroyed.
	 */
	public void destroy() {
		boolean tilesReset = resetTilesToDefaultOption();
		if (tilesReset) {
			setModified(true);
			setElevationsModifiedAndDirty();
		} else {
			super.destroy();
		}
	}

	/**
	 * Scans every type; only selected LightWeightFloorTile instances with isDrawGVT true get the
	 * default option of their own type key. Returns true if at least one tile changed.
	 */
	protected boolean resetTilesToDefaultOption() {
		boolean result = false;
		for (TypeObject nextTT : subComponentsByType.keySet()) {
			ArrayList<LightWeightSubComponent> tiles = subComponentsByType.get(nextTT);
			for (LightWeightSubComponent tile : tiles) {
				if (tile.isSelected() && tile instanceof LightWeightFloorTile) {
					LightWeightFloorTile ft = (LightWeightFloorTile) tile;
					if (ft.isDrawGVT()) {
						ft.setCurrentOption(nextTT.getDefaultOption());
						result = true;
					}
				}
			}
		}
		return result;
	}

	public boolean canBeRotated() {
		return false;
	}
}
