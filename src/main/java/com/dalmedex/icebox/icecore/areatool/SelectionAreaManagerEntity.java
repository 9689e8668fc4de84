/*
 * A service entity that keeps a map of area names to fill colours, stored as "r,g,b" text, and
 * holds the selection-area polygons as its children. Changing a colour writes it to every child
 * polygon with that area name and marks those polygons modified. New areas get the first free
 * "Area N" name and the next colour from a semicolon-separated default list held in the attributes
 * aspect, wrapping back to the start. On save only the colours of areas that still have a polygon
 * are written, as "name=rgb;name=rgb", together with the rotation index, and on load they are
 * parsed back. When merged into another manager, its polygons are cloned into that manager and
 * coloured from the target's map.
 */
package com.dalmedex.icebox.icecore.areatool;

import com.google.gdata.util.common.base.Objects;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.ModificationAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icelib.main.MergableContainer;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.SelectAreaContentCommand;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

/**
 * Manager for <code>SelectionAreaPolygonEntity</code>es. Since <code>SelectionAreaPolygonEntity</code>es should stay
 * behind the "selection group" concept we are using singular special-entity for its management ("service-entity").
 * 
 */
public class SelectionAreaManagerEntity extends TypeableEntity implements MergableContainer {

    private static final long serialVersionUID = 1006489381039100017L;

    private static final String NEW_AREA_NAME_PREFIX = "Area";

    private static final String LIST_SEPARATOR = ";";
    private static final String KEY_VALUE_SEPARATOR = "=";

    private static final String AREA_COLORS_ELEMENT_NAME = "AreaColors";
    private static final String DEFAULT_COLOR_INDEX_ELEMENT_NAME = "DefaultColorIndex";

    private static final String WHITE_COLOR_RGB = "255,255,255";
    
    /**
     * Keys are area names and values are "r,g,b" strings; setAreaColor, getAreaColor and
     * getAreaNames lock on this map.
     */
    private final HashMapWithUndo<String, String> areaColors = new HashMapWithUndo<String, String>();
    /**
     * Index of the default colour to hand out next; it may point past the end of the list and is
     * wrapped back to 0 on the next use.
     */
    private IntWithUndo defaultColorsIndex = new IntWithUndo(0);

    public SelectionAreaManagerEntity(String id, TypeObject currentType, OptionObject currentOption) {
        super(id, currentType, currentOption);
    }

    @Override
    public Object clone() {
        SelectionAreaManagerEntity copy = new SelectionAreaManagerEntity(getId(), currentType, currentOption);
        return buildClone(copy);
    }

    public void setAreaColor(String areaName, String colorRgb) {
        synchronized (areaColors) {
            String existingColor = areaColors.get(areaName);
            // Objects.equal accepts nulls, so an unknown area (null) always gets the new colour,
            // while setting the same colour again leaves the polygons unmodified.
            if (!Objects.equal(existingColor, colorRgb)) {
                areaColors.put(areaName, colorRgb);
                refreshAreaPolygonColors(areaName, colorRgb);
            }
        }
    }

    public String getAreaColor(String areaName) {
        String rgb;
        synchronized (areaColors) {
            rgb = areaColors.get(areaName);
        }
        return rgb;
    }

    /**
     * The search goes by the keys of the colour map, so a name is taken once it has a colour; for
     * example, with "Area 1" and "Area 3" present it returns "Area 2".
     */
    public String generateNewAreaName() {
    	Set<String> existingNames = areaColors.keySet();
    	int count = 1;
    	String areaName = NEW_AREA_NAME_PREFIX + " " + count;
    	while (existingNames.contains(areaName)) {
    		count++;
    		areaName = NEW_AREA_NAME_PREFIX + " " + count;
    	}
    	
    	return areaName;
    }
    
    public String generateNewAreaColor() {
        String newAreaColor = WHITE_COLOR_RGB;
        List<String> defaultColors = getDefaultColors();
        if (!defaultColors.isEmpty()) {
            // Example: with 3 default colours and the index at 3, the index resets to 0, the first
            // colour is returned and the index becomes 1; with an empty list the result is white
            // and the index is left as it is.
            if (defaultColorsIndex.getValue() >= defaultColors.size()) {
                defaultColorsIndex.setValue(0); // Get back to the default colors list beginning.
            }

            newAreaColor = defaultColors.get(defaultColorsIndex.getValue());
            defaultColorsIndex.setValue(defaultColorsIndex.getValue() + 1); // Shift the default colors list index.
        }
        return newAreaColor;
    }

    private void refreshAreaPolygonColors(String areaName, String colorRgb) {
    	// Every child polygon whose area name matches, null included, is recoloured and flagged as
    	// modified.
    	for (SelectionAreaPolygonEntity areaPolygon : getSelectionAreaPolygons()) {
            if (Objects.equal(areaName, areaPolygon.getAreaName())) {
            	areaPolygon.setPolygonFillColor(colorRgb);
            	ModificationAspectUtilities.setModified(areaPolygon, true);
            }
        }
    }

    /**
     * Only names that a child polygon still uses are kept, so a colour whose area has lost all its
     * polygons is not saved and is gone after a reload.
     */
    private Map<String, String> getUsedAreaColors() {
    	// Getting area names used by the area polygons:
    	Set<String> solutionAreaNames = new HashSet<String>();
    	for (SelectionAreaPolygonEntity areaPolygon : getSelectionAreaPolygons()) {
    		solutionAreaNames.add(areaPolygon.getAreaName());
    	}
    	
    	// now mapping them to current RGB's of those areas:
    	Map<String, String> currentUsedAreaColors = new HashMap<String, String>();
    	for (String areaName : solutionAreaNames) {
    		currentUsedAreaColors.put(areaName, areaColors.get(areaName));
    	}
    	
    	return currentUsedAreaColors;
    }
    
    /**
     * Returns a new sorted copy, so callers can iterate it without holding the lock; it also lists
     * names whose polygons are gone.
     */
    public Collection<String> getAreaNames() {
    	Set<String> sortedAreaNames;
    	synchronized (areaColors) {
    		sortedAreaNames = new TreeSet<String>();
    		sortedAreaNames.addAll(areaColors.keySet());
		}
    	
    	return sortedAreaNames;
    }
    
    public Set<String> identifyEntityAreas(TransformableEntity entity) {
    	// A TreeSet gives sorted names and merges repeats when several touching polygons share one
    	// area.
    	Set<String> partActionAreas = new TreeSet<String>();
    	for (SelectionAreaPolygonEntity areaPolygon : getSelectionAreaPolygons()) {
    		if (areaPolygon.isTouching(entity)) {
    			partActionAreas.add(areaPolygon.getAreaName());
    		}
    	}
    	
    	return partActionAreas;
    }

    @Override
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException {
        super.writeXMLFields(xmlWriter, fileWriter);
        
        xmlWriter.writeTextElement(AREA_COLORS_ELEMENT_NAME, serializeMap(getUsedAreaColors()));
        
        xmlWriter.writeTextElement(DEFAULT_COLOR_INDEX_ELEMENT_NAME, String.valueOf(defaultColorsIndex));
    }

    @Override
    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode newTreeNode, PersistentFileManager.FileReader fileReader) {
        super.setFieldInfoFromXML(node, newTreeNode, fileReader);
        
        // Clearing first makes a load replace the map contents instead of adding to them.
        areaColors.clear(); // for insurance purpose it also may appear that this map is initially filled
        // A missing element yields null, which deserializeMap treats as no entries, leaving the
        // map empty.
        String areaColorsStr = XmlFileUtilities.getStringValueFromXML(AREA_COLORS_ELEMENT_NAME, node, null);
        deserializeMap(areaColorsStr, areaColors);
        
        int defaultIndex = XmlFileUtilities.getIntValueFromXML(DEFAULT_COLOR_INDEX_ELEMENT_NAME, node, 0);
        defaultColorsIndex = new IntWithUndo(defaultIndex);
    }

    private List<String> getDefaultColors() {
        List<String> defaultColors = new ArrayList<String>();
        IceAttributesProvisoryAspect attributesProvisoryAspect = getAspect(IceAttributesProvisoryAspect.class);
        // Example: "255,0,0;;0,0,255" gives two colours because empty pieces are skipped; a
        // missing attribute gives "" and so an empty list.
        String defaultColorsStr = attributesProvisoryAspect.stringValue("UserArea_DefaultColors", "");
        for (String defaultColorRgb : defaultColorsStr.split(LIST_SEPARATOR)) {
            if (!defaultColorRgb.isEmpty()) {
                defaultColors.add(defaultColorRgb);
            }
        }
        return defaultColors;
    }

    /**
     * Example: {"Area 1"="255,0,0", "Area 2"="0,0,255"} becomes "Area 1=255,0,0;Area 2=0,0,255",
     * in the map's iteration order.
     */
    private String serializeMap(Map<String, String> map) {
        StringBuilder mapSerialized = new StringBuilder();
        for (Map.Entry<String, String> areaColor : map.entrySet()) {
            if (mapSerialized.length() > 0) {
                mapSerialized.append(LIST_SEPARATOR);
            }
            mapSerialized.append(areaColor.getKey());
            mapSerialized.append(KEY_VALUE_SEPARATOR);
            mapSerialized.append(areaColor.getValue());
        }
        return mapSerialized.toString();
    }

    /**
     * A piece is kept only if splitting it on "=" gives exactly two parts, and a later duplicate
     * name overwrites an earlier one; an empty string yields no entries.
     */
    private void deserializeMap(String mapDeserialized, Map<String, String> map) {
    	if (mapDeserialized == null) {
    		return;
    	}
    	
        for (String areaNameAndColor : mapDeserialized.split(LIST_SEPARATOR)) {
            String[] nameAndColor = areaNameAndColor.split(KEY_VALUE_SEPARATOR);
            if (nameAndColor.length == 2) {
                map.put(nameAndColor[0], nameAndColor[1]);
            }
        }
    }

    public Iterable<SelectionAreaPolygonEntity> getSelectionAreaPolygons() {
        EntityClassFilter entityFilter = new EntityClassFilter(SelectionAreaPolygonEntity.class);
        return NodeAspectUtilities.getFilteredChildren(this, entityFilter);
    }

	@Override
	public MergableContainer locateExistingMergableContainer(Solution solution) {
		MergableContainer selectionAreaContainer = null;
		Iterable<?> filteredChildrenFound = NodeAspectUtilities.getFilteredChildren(solution,
				new EntityClassFilter(SelectionAreaManagerEntity.class));
		Iterator<?> itr = filteredChildrenFound.iterator();
		if (itr.hasNext()) {
			selectionAreaContainer = (MergableContainer) itr.next();
		}
		return selectionAreaContainer;
	}

	@Override
	public void mergeToExisting(MergableContainer module) {
		// Other container types, and merging a manager into itself, are ignored.
		if (!(module instanceof SelectionAreaManagerEntity) || module == this) {
			return;
		}
		
		SelectionAreaManagerEntity existingSelectionAreaManagerEntity = (SelectionAreaManagerEntity) module;
		
		// Now merging own Area Polygons with existing ones:
		for (SelectionAreaPolygonEntity areaPolygon : getSelectionAreaPolygons()) {
			// Clones are added to the target, so this manager keeps its own polygons.
			SelectionAreaPolygonEntity existingAreaPolygon = (SelectionAreaPolygonEntity) areaPolygon.clone();
			NodeAspectUtilities.addEntityToParent(existingAreaPolygon, module);

			String areaName = existingAreaPolygon.getAreaName();
			String colorRgb = existingSelectionAreaManagerEntity.getAreaColor(areaName);
			// A colour already known to the target wins; otherwise the clone's own fill is
			// registered as "r,g,b", or the next rotation colour if it has none, and setAreaColor
			// then recolours the target's polygons of that area, including this clone.
			if (colorRgb != null) {
				existingAreaPolygon.setPolygonFillColor(colorRgb);
			} else {
				Color areaPolygonFillColor = existingAreaPolygon.getPolygonFillColor();
				String areaColorRgb = (areaPolygonFillColor != null)
						? (   areaPolygonFillColor.getRed() + "," + areaPolygonFillColor.getGreen() + "," 
						    + areaPolygonFillColor.getBlue() ) 
						: existingSelectionAreaManagerEntity.generateNewAreaColor();
				existingSelectionAreaManagerEntity.setAreaColor(areaName, areaColorRgb);
			}
		}
	}

	@Override
	protected boolean buildDownTreeBeforeAdd() {
		return true;
	}
	
	@Override
	public void gatherRightClickActions(final Solution solution, JPopupMenu popMenu) {
		super.gatherRightClickActions(solution, popMenu);

		// The menu item is added only when at least one selected entity is a selection-area
		// polygon; the names are captured when the menu is built.
		final List<String> selectedAreaNames = getSelectedAreaNames(solution);
		if (!selectedAreaNames.isEmpty()) {
			// 1. Selecting the (selection) area content:
			JMenuItem menuItem = new JMenuItem("Select Area Content");
			menuItem.addActionListener(e -> handleSelectAreaContentAction(solution, selectedAreaNames));
			popMenu.add(menuItem);
		}
	}

    private List<String> getSelectedAreaNames(Solution solution) {
        Collection<IceEntity> selectedIceEntities = solution.getSelectedIceEntities();
        // Names repeat when several selected polygons share an area.
        return  selectedIceEntities.stream()
               .filter(entity -> entity instanceof SelectionAreaPolygonEntity)
               .map(area -> ((SelectionAreaPolygonEntity) area).getAreaName())
               .collect(Collectors.toList());
    }

    private void handleSelectAreaContentAction(Solution solution, List<String> areaNames) {
        // get areas by areaNames and exec command:
        List<SelectionAreaPolygonEntity> chosenAreas = getPolygonsByAreaNames(areaNames);
        if (!chosenAreas.isEmpty()) {
            // The command is queued on the event queue instead of running inside the menu
            // listener.
            ICEEventQueue.scheduleCommand(new SelectAreaContentCommand(solution, chosenAreas),
                    "Select selection area content");
        }
    }

    private List<SelectionAreaPolygonEntity> getPolygonsByAreaNames(List<String> areaNames) {
        List<SelectionAreaPolygonEntity> polygons = new ArrayList<>();
        for (SelectionAreaPolygonEntity areaPolygon : getSelectionAreaPolygons()) {
            if (areaNames.contains(areaPolygon.getAreaName())) {
                polygons.add(areaPolygon);
            }
        }
        return polygons;
    }

}
