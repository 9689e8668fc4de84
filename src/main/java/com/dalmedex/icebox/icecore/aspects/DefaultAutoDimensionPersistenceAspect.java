/*
 * Keeps per-dimension display and state data (point offset, text location, disabled flag, text
 * state, style name and default-text flag) in a lazily created map keyed by IceDimension, and
 * round-trips it through XML. Each setter looks up the entry and, when there is none, creates the
 * map if needed and a fresh DimensionData, so setting any one field registers a dimension. Writing
 * numbers the entries from 1 and appends that index to every element name. Reading walks indices 1
 * to DIMCOUNT, rebuilds an IceDimension from the stored points and feeds the other values back
 * through the same setters. Disabling a dimension also asks a PersistentDimensionHost host to
 * remove it.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.dimensions.PersistentDimensionHost;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class DefaultAutoDimensionPersistenceAspect implements IceAutoDimensionPersistenceAspect,IceAspectInitialization, IceAspectSerialization {
	/**
	 * Null until the first setter runs initMap, and null again after resetAllDimData; every lookup
	 * goes through getDimDataFromKey, which treats a null map as having no entry.
	 */
	private HashMap<IceDimension, DimensionData> dimDataMap = null;
	/**
	 * The element names below are written with "_" and a 1-based index appended, so the third
	 * dimension's clicked point is stored under "DIMPOINT_3"; only DIM_COUNT_NAME is written
	 * without an index.
	 */
	private static final String DIM_COUNT_NAME = "DIMCOUNT";
	private static final String DIM_POINT_OFFSET_NAME = "DIMPOINTOFFSET";
	private static final String TEXT_LOCATION_NAME = "TEXTLOCATIONOFFSET";
	private static final String DIM_T_MOVE_NAME = "DIMTMOVE";
	private static final String DISABLED_NAME = "DIMDISABLED";
	private static final String DIM_VALUE_NAME = "DIMVALUE";
	private static final String DIM_POINT_NAME = "DIMPOINT";
	private static final String LINE_POINT1_NAME = "LINEPOINT1";
	private static final String LINE_POINT2_NAME = "LINEPOINT2";
	private static final String DIM_STYLE_NAME = "DIM_STYLE_NAME";
	private static final String USE_DEFAULT_TEXT_LOCATION_NAME = "USE_DEFAULT_TEXT_LOCATION";
	/**
	 * Set by assignHost; disableDimension uses it to remove disabled dimensions, and while it is
	 * null the instanceof check there fails, so nothing is removed.
	 */
	private IceEntity hostEntity;

	@Override
	public void assignHost(IceEntity entity) {
		this.hostEntity = entity;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void readAspectFromXML(IceSerializerProvisoryReadContext context, Class<? extends IceAspect> variant)throws IOException {
		Node node = context.getNode();
		
		// A count of 0 (the fallback passed here) or less reads nothing; otherwise every index up
		// to the count is tried, including indices the writer left empty.
		int dimCount = XmlFileUtilities.getIntValueFromXML(DIM_COUNT_NAME, node, 0);
		if(dimCount > 0){
			for (int i = 1; i <= dimCount; i++) {
				loadDimDataFromXML(node, i);
			}
		}
	}
	
	/**
	 * The three points and the value must all be found or the index is skipped without adding an
	 * entry. Past that check the new IceDimension always gets an entry, because disableDimension
	 * and setDimensionTextState are called unconditionally, and it is reachable only as a map key.
	 */
	public void loadDimDataFromXML(Node node, int i){
		Point3f point = loadPointFromXML(node,i,DIM_POINT_NAME);
		Point3f p1 = loadPointFromXML(node,i,LINE_POINT1_NAME);
		Point3f p2 = loadPointFromXML(node,i,LINE_POINT2_NAME);
		Float dimValue = XmlFileUtilities.getFloatValueFromXML(DIM_VALUE_NAME + "_" + i, node, 0f);
		if (point == null || p1 == null || p2 == null || dimValue == null ) {
			return;
		} 
		IceDimension dim = new IceDimension(null, p1, p2, point, dimValue);
		String pointOffsetStr = XmlFileUtilities.getStringValueFromXML(DIM_POINT_OFFSET_NAME + "_" + i, node,null);
		if(pointOffsetStr != null){
			setDimPointOffset(dim, getPointFromXML(pointOffsetStr));
		}
		
		String textLocationOSStr = XmlFileUtilities.getStringValueFromXML(TEXT_LOCATION_NAME + "_" + i, node,null);
		if(textLocationOSStr != null){
			setDimTextLocation(dim, getPointFromXML(textLocationOSStr));
		}
		
		// Runs even when the element is absent, with false as fallback; when the stored value is
		// true and the host is a PersistentDimensionHost, the freshly loaded dimension is removed
		// from the host during the read.
		disableDimension(dim, XmlFileUtilities.getBooleanValueFromXML(DISABLED_NAME + "_" + i, node,false));
		
		// -1 is the same value DimensionData holds for an unset text state.
		setDimensionTextState(dim, XmlFileUtilities.getIntValueFromXML(DIM_T_MOVE_NAME + "_" + i, node, -1));
		
		String dimensionStyleName = XmlFileUtilities.getStringValueFromXML(DIM_STYLE_NAME + "_" + i, node,null);
		if(dimensionStyleName != null){
			setDimensionStyleName(dim, dimensionStyleName);
		}
		
		String isDefaultTextLocation = XmlFileUtilities.getStringValueFromXML(USE_DEFAULT_TEXT_LOCATION_NAME + "_" + i, node,null);
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
		// text sets the flag to false rather than leaving it unset.
		if(isDefaultTextLocation != null){
			setUseDefaultTextLocation(dim, Boolean.parseBoolean(isDefaultTextLocation));
		}
	}
	
	/**
	 * Returns null when the element is absent, which loadDimDataFromXML uses to skip the index.
	 */
	private Point3f loadPointFromXML(Node node,int i, String pointName){
		String pointStri = XmlFileUtilities.getStringValueFromXML(pointName + "_" + i, node,null);
		
		if(pointStri != null){
			return getPointFromXML(pointStri);
		}
		return null;
	}
	
	/**
	 * Parses the "x;y;z" text that writeOutDimData produces; e.g. "1.5;2.0;-3.25" gives (1.5, 2.0,
	 * -3.25). Fewer than three parts throws ArrayIndexOutOfBoundsException, a non-numeric part
	 * throws NumberFormatException, and parts after the third are ignored.
	 */
	public Point3f getPointFromXML(String pointStr){
		Point3f point = null;
		String[] strArr = pointStr.split(";");
		float x = Float.parseFloat(strArr[0]);
		float y = Float.parseFloat(strArr[1]);
		float z = Float.parseFloat(strArr[2]);
		point = new Point3f(x,y,z);
		return point;
	}

	@Override
	public void writeAspectToXML(IceSerializerProvisoryWriteContext context, Class<? extends IceAspect> variant)throws IOException {
		writeOutDimData(context.getWriter());
	}
	
	public void writeOutDimData(XMLWriter writer) throws IOException {
		// With no map (nothing set yet, or after resetAllDimData) not even DIMCOUNT is written, so
		// a later read uses its fallback count of 0.
		if(dimDataMap == null || writer == null){
			return;
		} 
		
		// The count is the map size and includes entries skipped below, so the reader's index
		// range covers every index used here.
		writer.writeTextElement(DIM_COUNT_NAME, dimDataMap.size() + "");
	
		Set<Map.Entry<IceDimension, DimensionData>> entries = dimDataMap.entrySet();
		// The index advances for every entry, written or skipped, so a skipped entry leaves a gap
		// instead of shifting later ones. With three entries where the second lacks p2, elements
		// are written for 1 and 3 and DIMCOUNT is 3, and reading index 2 finds no points and adds
		// nothing. HashMap iteration order is unspecified, so a dimension's index can differ
		// between writes.
		int i = 1;
		Point3f point = null;
	
		for (Map.Entry<IceDimension, DimensionData> entry : entries) {
			IceDimension key = entry.getKey();
			DimensionData value = entry.getValue();
			if(key != null && value != null){
				point = key.getClickedPoint();
				Point3f p1 = key.getExtLine1Point();
				Point3f p2 = key.getExtLine2Point();
				// This branch has to advance i itself, because continue bypasses the increment at
				// the end of the loop.
				if(p1 == null || p2 == null){
					i ++;
					continue;
				}
				float dimValue = key.getDimension();
				// The value and every coordinate pass through MathUtilities.round with 2 before
				// writing, so what is read back may differ from the values held in memory.
				writer.writeTextElement(DIM_VALUE_NAME + "_" + i, Float.toString(MathUtilities.round(dimValue,2)));
				writer.writeTextElement(DIM_POINT_NAME + "_" + i, MathUtilities.round(point.x,2) + ";" + MathUtilities.round(point.y,2) + ";" +
						MathUtilities.round(point.z,2));
				writer.writeTextElement(LINE_POINT1_NAME + "_" + i, MathUtilities.round(p1.x,2) + ";" + MathUtilities.round(p1.y,2) + ";" +
						MathUtilities.round(p1.z,2));
				writer.writeTextElement(LINE_POINT2_NAME + "_" + i, MathUtilities.round(p2.x,2) + ";" + MathUtilities.round(p2.y,2) + ";" +
						MathUtilities.round(p2.z,2));
				
				Point3f dimPointOffset = value.getDimPointOffset();
				if(dimPointOffset != null){
					writer.writeTextElement(DIM_POINT_OFFSET_NAME + "_" + i, MathUtilities.round(dimPointOffset.x,2) + ";" + MathUtilities.round(dimPointOffset.y,2) + ";" +
							MathUtilities.round(dimPointOffset.z,2));
				}
				
				Point3f textLocation = value.getTextLocation();
				if(textLocation != null){
					writer.writeTextElement(TEXT_LOCATION_NAME + "_" + i, MathUtilities.round(textLocation.x,2) + ";" + MathUtilities.round(textLocation.y,2) + ";" +
							MathUtilities.round(textLocation.z,2));
				}
				
				// The disabled flag and text state are written for every written entry. The
				// offset, text location, style name and default-text flag are written only when
				// non-null, and the reader applies them only when present.
				boolean disabled = value.isDisabled();
				writer.writeTextElement(DISABLED_NAME + "_" + i, Boolean.toString(disabled));
				
				int dimTMove = value.getDimTMove();
				writer.writeTextElement(DIM_T_MOVE_NAME + "_" + i, dimTMove + "");
				
				String dimensionStyleName = value.getDimensionStyleName();
				if(dimensionStyleName != null){
					writer.writeTextElement(DIM_STYLE_NAME + "_" + i, dimensionStyleName);
				}
				
				Boolean useDefaultTextPosition = value.getUseDefaultTextPosition();
				if(useDefaultTextPosition != null){
					writer.writeTextElement(USE_DEFAULT_TEXT_LOCATION_NAME + "_" + i, Boolean.toString(useDefaultTextPosition));
				}
			}
			i++;
		}
	}

	@Override
	public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
		return null;
	}

	/**
	 * Falls back to a new origin point when the dimension has no entry, but returns null when an
	 * entry exists without an offset.
	 */
	@Override
	public Point3f getDimPointOffset(IceDimension dimKey) {
		DimensionData dimDataFromKey = getDimDataFromKey(dimKey);
		if(dimDataFromKey != null){
			return dimDataFromKey.getDimPointOffset();
		}
		return new Point3f();
	}

	/**
	 * Unlike getDimPointOffset, returns null when the dimension has no entry.
	 */
	@Override
	public Point3f getDimTextLocation(IceDimension dimKey) {
		DimensionData dimDataFromKey = getDimDataFromKey(dimKey);
		if(dimDataFromKey != null){
			return dimDataFromKey.getTextLocation();
		}
		return null;
	}
	
	/**
	 * In the new-entry branch the point is copied here and copied again by
	 * DimensionData.setDimPointOffset, so the stored offset never shares the caller's object. The
	 * existing-entry branch relies on that setter's copy alone, and setDimTextLocation follows the
	 * same pattern.
	 */
	@Override
	public void setDimPointOffset(IceDimension dimKey,Point3f dimPointOffset){
		DimensionData dimDataFromKey = getDimDataFromKey(dimKey);
		if(dimDataFromKey != null){
			dimDataFromKey.setDimPointOffset(dimPointOffset);
		} else {
			initMap();
			dimDataFromKey = new DimensionData();
			Point3f offsetLS = new Point3f(dimPointOffset);
			dimDataFromKey.setDimPointOffset(offsetLS);
			dimDataMap.put(dimKey, dimDataFromKey);
		}
	}
	
	@Override
	public void setDimTextLocation(IceDimension dimKey,Point3f textLocation){
		DimensionData dimDataFromKey = getDimDataFromKey(dimKey);
		if(dimDataFromKey != null){
			dimDataFromKey.setTextLocation(textLocation);
		} else {
			initMap();
			dimDataFromKey = new DimensionData();
			Point3f offsetLS = new Point3f(textLocation);
			dimDataFromKey.setTextLocation(offsetLS);
			dimDataMap.put(dimKey, dimDataFromKey);
		}
	}
	
	private void initMap(){
		if(dimDataMap == null){
			dimDataMap = new HashMap<IceDimension,DimensionData>();
		} 
	}

	public DimensionData getDimDataFromKey(IceDimension dim) {
		if(dimDataMap != null){
			return dimDataMap.get(dim);
		}
		return null;
	}
	
	/**
	 * Removes the entry only; the map stays allocated even when it becomes empty, so
	 * writeOutDimData still writes a DIMCOUNT of 0.
	 */
	@Override
	public void resetDimData(IceDimension dim){
		if(dimDataMap != null){
			dimDataMap.remove(dim);
		}
	}
	
	@Override
	public void disableDimension(IceDimension dim, boolean disabled){
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			dimDataFromKey.setDisabled(disabled);
		} else {
			initMap();
			dimDataFromKey = new DimensionData();
			dimDataFromKey.setDisabled(disabled);
			dimDataMap.put(dim, dimDataFromKey);
		}
		
		// The entry is updated before the host removes the dimension, so its disabled flag stays
		// recorded and is still written by writeOutDimData. Passing false only clears the flag;
		// nothing here adds the dimension back to the host.
		if(disabled && hostEntity instanceof PersistentDimensionHost){
			((PersistentDimensionHost)hostEntity).removeDimension(dim);
		}
	}
	
	@Override
	public boolean isDimensionDisabled(IceDimension dim) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			return dimDataFromKey.isDisabled();
		}
		return false;
	}
	
	@Override
	public void resetAllDimData() {
		if(dimDataMap != null){
			dimDataMap.clear();
		}
		// Dropping the map after clearing it makes writeOutDimData skip DIMCOUNT entirely until a
		// setter recreates the map.
		dimDataMap = null;
	}

	@Override
	public int getDimensionTextState(IceDimension dim) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			return dimDataFromKey.getDimTMove();
		}
		// -1 is also DimensionData's default, so callers cannot tell a dimension with no entry
		// from one whose state was never set.
		return -1;
	}

	@Override
	public void setDimensionTextState(IceDimension dim, int dimTMove) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			dimDataFromKey.setDimTMove(dimTMove);
		} else {
			initMap();
			dimDataFromKey = new DimensionData();
			dimDataFromKey.setDimTMove(dimTMove);
			dimDataMap.put(dim, dimDataFromKey);
		}
	}

	/**
	 * An existing offset is added to component by component, e.g. (1,0,0) appended with (0,2,0)
	 * gives (1,2,0). An entry with no offset starts from the origin, and a dimension with no entry
	 * takes the appended value as its offset.
	 */
	@Override
	public void appendDimPointOffset(IceDimension dim, Point3f dimPointOffset) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			dimDataFromKey.appendDimPointOffset(dimPointOffset);
		} else {
			initMap();
			dimDataFromKey = new DimensionData();
			Point3f offsetLS = new Point3f(dimPointOffset);
			dimDataFromKey.setDimPointOffset(offsetLS);
			dimDataMap.put(dim, dimDataFromKey);
		}
	}

	@Override
	public String getDimensionStyleName(IceDimension dim) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			return dimDataFromKey.getDimensionStyleName();
		}
		return null;
	}

	@Override
	public void setDimensionStyleName(IceDimension dim, String styleName) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			dimDataFromKey.setDimensionStyleName(styleName);
		} else {
			initMap();
			dimDataFromKey = new DimensionData();
			dimDataFromKey.setDimensionStyleName(styleName);
			dimDataMap.put(dim, dimDataFromKey);
		}
	}

	@Override
	public void setUseDefaultTextLocation(IceDimension dim, Boolean useDefault) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			dimDataFromKey.setUseDefaultTextPosition(useDefault);
		} else {
			initMap();
			dimDataFromKey = new DimensionData();
			dimDataFromKey.setUseDefaultTextPosition(useDefault);
			dimDataMap.put(dim, dimDataFromKey);
		}
	}

	/**
	 * Three possible results: null means there is no entry or the flag was never set, and
	 * writeOutDimData then writes nothing for it.
	 */
	@Override
	public Boolean isUseDefaultTextLocation(IceDimension dim) {
		DimensionData dimDataFromKey = getDimDataFromKey(dim);
		if(dimDataFromKey != null){
			return dimDataFromKey.getUseDefaultTextPosition();
		}
		return null;
	}
	
	/**
	 * Until a setter runs, the getters report these defaults: no offset, no text location, not
	 * disabled, text state -1, no style name and an unset default-text flag.
	 */
	private class DimensionData{
		private Point3f dimPointOffset = null;
		private Point3f textLocationLocalSpace = null;
		private boolean disabled = false;
		private int dimTMove = -1;
		private String dimStyleName = null;
		private Boolean useDefaultTextPosition = null;
		
		public Point3f getDimPointOffset() {
			return dimPointOffset;
		}
		
		public Point3f getTextLocation() {
			return textLocationLocalSpace;
		}

		public boolean isDisabled() {
			return disabled;
		}

		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
		}

		public int getDimTMove() {
			return dimTMove;
		}

		public void setDimTMove(int dimTMove) {
			this.dimTMove = dimTMove;
		}

		/**
		 * Copies the incoming point so later changes by the caller do not reach the stored offset;
		 * setTextLocation does the same.
		 */
		public void setDimPointOffset(Point3f dimPointOffset) {
			this.dimPointOffset = new Point3f(dimPointOffset);
		}

		public void setTextLocation(Point3f textLocation) {
			this.textLocationLocalSpace = new Point3f(textLocation);
		}
		
		/**
		 * The stored point is changed in place, and the argument is only read.
		 */
		public void appendDimPointOffset(Point3f dimPointOffset) {
			if(this.dimPointOffset == null){
				this.dimPointOffset = new Point3f();
			} 
			this.dimPointOffset.add(dimPointOffset);
		}

		public String getDimensionStyleName() {
			return dimStyleName;
		}

		public void setDimensionStyleName(String dimensionStyleName) {
			this.dimStyleName = dimensionStyleName;
		}

		public Boolean getUseDefaultTextPosition() {
			return useDefaultTextPosition;
		}

		public void setUseDefaultTextPosition(Boolean useDefaultTextPosition) {
			this.useDefaultTextPosition = useDefaultTextPosition;
		}
	}
}
