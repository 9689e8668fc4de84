/*
 * Presents a COM material entity whose options are built at run time from the entities of a linked
 * custom library. getPossibleOptions copies each library entity's attributes under this entity's
 * names using the inverted control map, and stores the library key value under the dynamic
 * attribute, which is named after the type description. changeOptionObject and the attribute
 * explorer methods match options by that value. Each option's COM_Source decides whether its image
 * is a generated colour swatch or a texture path plus file, and the image, icon, texture and
 * material getters all follow that choice. Swatches are regenerated in solve whenever the shared
 * refresh counter has moved past the value this instance last saw.
 */
package net.lanmerex.icelib.main;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.ColorAttribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.custom.CustomControlEntity;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryLink;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.DynamicImage;

import org.openmali.vecmath2.Colorf;

public class CustomMaterialEntity extends BasicMaterialEntity implements
		CustomControlEntity {
	private static final long serialVersionUID = 6709360960570053296L;
	private static Map<String, String> controlMap;
	/**
	 * Static, so it is shared by all instances. Any constructor raises it, and each instance's
	 * next solve() redraws its own colour swatches once per request.
	 */
	private static int refreshGeneration = 0;
	/**
	 * Generation this instance last redrew swatches for; being transient it restarts at 0 after
	 * deserialization, and because any constructor has already raised refreshGeneration above 0,
	 * the next solve then redraws.
	 */
	private transient int imagesGeneration = 0;
	private boolean isDynamic = false;

	public static void refreshImages() {
		refreshGeneration++;
	}

	public CustomMaterialEntity(String id, TypeObject currentType,
			OptionObject currentOption) {
		super(id, currentType, currentOption);
		setCatalogType(CatalogOptionObject.Type.com, 1, ".*");
		refreshImages();
	}

	/**
	 * Index 0 of getPossibleOptions is the type's default option when a library is linked, so a
	 * new entity starts on it.
	 */
	public CustomMaterialEntity(String id, TypeObject currentType) {
		this(id, currentType, null);
		setCurrentOption(getPossibleOptions().get(0));

	}

	@Override
	public Object clone() {
		// Going through the constructor also raises the shared refresh generation, so every
		// instance redraws its swatches on its next solve.
		CustomMaterialEntity myClone = new CustomMaterialEntity(getId(),
				this.currentType, this.currentOption);
		return buildClone(myClone);
	}

	public CustomMaterialEntity buildClone(CustomMaterialEntity myClone) {
		super.buildClone(myClone);
		return myClone;
	}

	public enum Source {

		file("file", "File"), color("color", "Color"), undefined("", "");

		private String source;

		private String prompt;

		private Source(String src, String pmt) {
			this.source = src;
			this.prompt = pmt;
		}

		public String getTextureSource() {
			return source;
		}

		/**
		 * Compares case-insensitively against each constant's source text, so "COLOR" or "Color"
		 * gives color; null or unmatched text gives undefined.
		 */
		public static Source getSource(String value) {
			Source result = Source.undefined;
			String lower;
			if (value != null) {
				lower = value.toLowerCase();
				for (Source src : values()) {
					if (lower.equalsIgnoreCase(src.source)) {
						result = src;
						break;
					}
				}
			}
			return result;
		}

		public String getPrompt() {
			return this.prompt;
		}

		@Override
		public String toString() {
			return this.prompt;
		}
	}

	/**
	 * Reads the option's COM_Source attribute; an option without it counts as undefined, which the
	 * image getters treat as having no image.
	 */
	public Source getSource(OptionObject option) {
		Source result = Source.undefined;
		Attribute attribute = option.getAttributeObject("COM_Source");
		if (attribute != null)
			result = Source.getSource(attribute.getValueAsString());
		return result;
	}

	public Source getSource() {
		return getSource(getCurrentOption());
	}

	private CustomLibraryLink customLibraryLink = null;

	/**
	 * Created lazily and kept per instance, so later calls share one link to the custom library.
	 */
	@Override
	public CustomLibraryLink getCustomLibraryLink() {
		if (customLibraryLink == null)
			customLibraryLink = new CustomLibraryLink(this);

		return customLibraryLink;
	}

	@Override
	public Map<String, String> getAttributeControlMap() {
		if (controlMap == null) {
			controlMap = new HashMap<String, String>();
			controlMap.put("Option_Icon_Path", "Option_Icon_Path");
			controlMap.put("CustomColor", "CustomColor");
			controlMap.put("ImageSourceIndicator", "ImageSourceIndicator");
			controlMap.put("Option_Small_Icon_File", "Option_Icon_File");
			controlMap.put("Option_Large_Icon_File", "Option_Icon_File");
			controlMap.put("Finish_Texture_Path", "Finish_Texture_Path");
			controlMap.put("Finish_Texture_File", "Option_Icon_File");
			controlMap.put("Transparency", "Transparency");
			controlMap.put("Product_Manufacturer", "Product_Manufacturer");
			controlMap.put("Tint_Color_R", "Tint_Color_R");
			controlMap.put("UV_Rotation", "UV_Rotation");
			controlMap.put("Tint_Color_B", "Tint_Color_B");
			controlMap.put("U_Scale", "U_Scale");
			controlMap.put("QuoteReportLevel", "QuoteReportLevel");
			controlMap.put("Tint_Color_G", "Tint_Color_G");
			controlMap.put("V_Scale", "V_Scale");
			controlMap.put("Material_ID", "Material_ID");
			controlMap.put("ON", "Custom_ON");
			controlMap.put("O1", "Custom_BasePrice");
			controlMap.put("OD", "CustomDescription");

			// Added for COM files
			controlMap.put("COM_Source", "COM_Source");
			controlMap.put("COM_Texture_File", "COM_Texture_File");
			controlMap.put("COM_Texture_Path", "COM_Texture_Path");
		}
		return controlMap;
	}

	/**
	 * Inverts controlMap into library key to the list of entity keys fed from it, e.g.
	 * Option_Icon_File to its three entity keys and Custom_BasePrice to [O1]; a fresh map is built
	 * on each call.
	 */
	private Map<String, List<String>> getConversionMap() {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		if (controlMap == null)
			return map;

		for (String key : controlMap.keySet()) {
			String to = controlMap.get(key);
			if (map.get(to) == null)
				map.put(to, new LinkedList<String>());
			map.get(to).add(key);
		}
		return map;
	}

	@Override
	public Attribute getAttributeObject(String key) {
		Attribute result = super.getAttributeObject(key);
		if (getAttributeControlMap().containsKey(key)) {
			result = (Attribute) result.clone();
			getCustomLibraryLink().setValueFromCustomEntity(result);
		}
		return result;
	}

	// Quote Methods ---------

	@Override
	public String getMaterialIDString() {
		return getMaterialKey();
	}

	@Override
	public String getMaterialID() {
		return getTextureFileName();
	}

	@Override
	public boolean isQuotable() {
		return true;
	}

	@Override
	public boolean isQuoteable(String attributeID) {
		return true;
	}

	@Override
	public Vector<OptionObject> getPossibleOptions() {
		CustomLibrary library = getCustomLibraryLink().getCustomLibrary();

		if (library == null)
			return new Vector<OptionObject>();

		Vector<OptionObject> result = new Vector<OptionObject>();

		result.add(getCurrentType().getDefaultOption());

		String dynamicAttribute = getDynamicAttribute();
		String optionKeyName = library.getKeyName();

		for (CustomEntity entity : library.getChildrenByClass(
				CustomEntity.class, true, true)) {
			HashMap<String, Attribute> attributeListMap = new HashMap<String, Attribute>();
			// Library attributes other than the key attribute are cloned once per entity key
			// mapped to them, e.g. a Custom_BasePrice attribute becomes an O1 attribute on the
			// option.
			for (String attributeID : getAttributesForCOM(entity)) {
				
				Attribute attribute = entity.getAttributeObject(attributeID);

				if (!attribute.getKey().equals(optionKeyName))
					try {
					// A library key with no conversion entry gives a null list and throws here;
					// the catch prints that attribute and leaves it off the option.
					for (String attributeName : getConversionMap().get(
							attribute.getKey())) {
						Attribute clone = (Attribute) attribute.clone();
						clone.setKey(attributeName);
						attributeListMap.put((clone.getKey()), clone);
					}
					} catch (NullPointerException e) {
						System.out.println(attribute);
					}
			}

			// The library's key attribute is renamed to the dynamic attribute, e.g. Leather_Finish
			// for a type described as "Leather Finish"; option matching elsewhere compares this
			// value.
			Attribute highestAttribute = (Attribute) entity.getAttributeObject(
					optionKeyName).clone();
			highestAttribute.setKey(dynamicAttribute);
			attributeListMap.put(highestAttribute.getKey(), highestAttribute);
			// Every option gets its own dynamic value as its indicator.
			attributeListMap.put("Option_Indicator", Attribute
					.createAttributeObject("Option_Indicator",
							highestAttribute.getValueAsString()));
			OptionObject option = new OptionObject(entity.getId(), "",
					new Vector<RequiredChildTypeContainer>(),
					new HashMap<AttributeKey, Attribute>(), attributeListMap);
			result.add(option);
		}

		return result;
	}

	/**
	 * Keys from the entity's own attributes come first, then keys from its current option not
	 * already present, so each key appears once.
	 */
	private List<String> getAttributesForCOM(CustomEntity entity) {
		List<String> attributeList = new LinkedList<String>();
		for (Attribute attribute : entity.getAttributeHashMap().values()) {
			attributeList.add(attribute.getKey());
		}
		for (Object obj : entity.getCurrentOption().getAttributeList().values()) {
			if (!attributeList.contains(((Attribute) obj).getKey()))
				attributeList.add(((Attribute) obj).getKey());
		}
		return attributeList;
	}

	@Override
	public void handleDynamicAttributes() {
		// Each attribute the solution's generic container holds for the current type and option is
		// stored as an OptionAttribute under its proxy key; Undecided_Material is set to COM
		// whether or not a container exists.
		GenericAttributeContainer container = Solution.getGenericAttribute(
				getCurrentType(), getCurrentOption());
		if (container != null)
			for (AttributeProxy attributeProxy : container.getAttributes()) {
				OptionAttribute attribute = new OptionAttribute(
						attributeProxy.getKey(),
						container.getAttribute(attributeProxy));
				getDynamicAttributeHashMap().put(attributeProxy.getKey(),
						attribute);
			}

		getDynamicAttributeHashMap().put("Undecided_Material",
				new StringAttribute("Undecided_Material", "COM"));
	}

	public String getRGBValue() {
		return getRGBValue(this.getCurrentOption());
	}

	/**
	 * Expects CustomColor to be a ColorAttribute; its current value is the comma-separated text
	 * that getRGBValues splits.
	 */
	public String getRGBValue(OptionObject option) {
		ColorAttribute attribute = (ColorAttribute) option
				.getAttributeObject("CustomColor");
		return attribute.getCurrentValue();
	}

	@Override
	public void modifyCurrentOption() {
		super.modifyCurrentOption();
		// After the base update, each priority attribute this entity can resolve is written into
		// the attribute map, so controlled keys store the clone filled by the library link.
		if (getCurrentType().getPriorityList() != null
				&& getCurrentType().getPriorityList().length > 0) {
			Priority[] priorityList = getCurrentType().getPriorityList();
			for (int i = 0; i < priorityList.length; i++) {
				String attributeID = priorityList[i].getAttributeID();
				if (getAttributeObject(attributeID) != null) {
					getAttributeHashMap().put(attributeID,
							getAttributeObject(attributeID));
				}
			}
		}

	}

	@Override
	public void setCurrentOption(OptionObject option) {
		this.currentOption = option;
	}

	private Map<String, Attribute> getAttributeMap() {
		// Returns the entity's own attribute map, not a copy; the loop re-puts each value under
		// String.valueOf of its key.
		HashMap<String, Attribute> colorMap = getAttributeHashMap();
		for (Object key : colorMap.keySet()) {
			Attribute attribute = colorMap.get(key);
			colorMap.put(String.valueOf(key), attribute);
		}
		return colorMap;
	}

	@Override
	public float getItemPrice() {
		float price = 0;
		try {
			price = Float.parseFloat(getCurrentOption().getAttributeValueAsString("O1"));
		} catch (NumberFormatException e) {
		}

		return price;
	}

	@Override
	public String getQuoteDescription() {
		// E.g. an indicator of Red gives "Red (COM Material)".
		return getOptionIndicator() + " (COM Material)";
	}

	@Override
	protected void validateAttributesBetweenOptionAndEntityOnLoad() {
		setCurrentOption(changeOptionObject());
		super.validateAttributesBetweenOptionAndEntityOnLoad();
	}

	@Override
	public OptionObject changeOptionObject() {
		List<OptionObject> optionList = getPossibleOptions();
		Map<String, Attribute> attributeMap = getAttributeMap();
		String key = getDynamicAttribute();

		for (OptionObject option : optionList) {
			if (option.getAttributeValueAsString(key).equals(
					attributeMap.get(key).getValueAsString())) {
				return option;
			}
		}

		return optionList.size() != 0 ? optionList.get(0) : getCurrentType()
				.getDefaultOption();
	}

	/**
	 * Splits on commas with no trimming, so "255,128,0" gives {255, 128, 0}; fewer than three
	 * parts, or a part such as " 128", throws.
	 */
	public int[] getRGBValues(OptionObject option) {
		int[] values = new int[3];
		String rgbValue = getRGBValue(option);
		String[] array = rgbValue.split(",");

		values[0] = Integer.parseInt(array[0]);
		values[1] = Integer.parseInt(array[1]);
		values[2] = Integer.parseInt(array[2]);

		return values;
	}

	@Override
	public Collection<Attribute> getAttributesForAttributeExplorer(
			AttributeExplorerMode.AE_MODES mode) {
		// The finish editor shows only the dynamic attribute; every other mode uses the base list.
		if (mode == AttributeExplorerMode.AE_MODES.FINISH_EDITOR) {
			String key = getDynamicAttribute();
			Attribute attribute = getAttributeObject(key);

			Collection<Attribute> result = new LinkedList<Attribute>();
			result.add(attribute);
			return result;
		} else {
			return super.getAttributesForAttributeExplorer(mode);
		}
	}

	@Override
	public Collection<PossibleValue> getAttributePossibleValues(
			String attributeID, final boolean withImages, TypeObject forChild) {
		// For the dynamic attribute the choices are the library options, each using its dynamic
		// value as both value and label.
		if (attributeID.equals(getDynamicAttribute())) {
			Collection<PossibleValue> values = new LinkedList<PossibleValue>();
			for (OptionObject o : getPossibleOptions()) {
				String key = o.getAttributeValueAsString(getDynamicAttribute());
				if (withImages) {
					String path;
					// Colour options get their swatch created under the same key that
					// getXMLImage(boolean, OptionObject) looks up, so the swatch is made before
					// its path is taken.
					if (this.getSource(o).equals(Source.color)) {
						int[] rgbValues = getRGBValues(o);

						DynamicImage.createImage(key,
								new Color(rgbValues[0], rgbValues[1],
										rgbValues[2]));
					}
					// Options without Option_Icon_Show_Large_View default to the small view.
					boolean imageUseLargeImage = o.getAttributeValueAsBoolean(
							"Option_Icon_Show_Large_View", false);
					path = getXMLImage(true, o);
					File imageFile = new File(path);
					values.add(new PossibleValue(key, key, imageFile, false,
							imageUseLargeImage));
				} else
					values.add(new PossibleValue(key, key, null, false, false));
			}
			return values;

		} else {
			return super.getAttributePossibleValues(attributeID, withImages,
					forChild);
		}
	}

	@Override
	public String getXMLImage(boolean small) {

		String str = "";
		// Colour sources give the swatch for the option indicator; file sources join path and file
		// name with no separator added, so the path must end with one; undefined gives an empty
		// string.
		if (this.getSource().equals(Source.color)) {
			 str =  DynamicImage.getDynamicImage(getOptionIndicator());
		} else if (getSource().equals(Source.file)) {
			String path = getAttributeValueAsString("COM_Texture_Path");
			String fileName = getAttributeValueAsString("COM_Texture_File");
			str = path + fileName;
		}

		return str;
	}

	/**
	 * Same rules as getXMLImage(boolean) but reading from the given option; the swatch key is the
	 * option's dynamic value.
	 */
	private String getXMLImage(boolean b, OptionObject o) {

		String str = "";
		if (getSource(o).equals(Source.color)) {
			 str =  DynamicImage.getDynamicImage(o
					.getAttributeValueAsString(getDynamicAttribute()));
			
		} else if (getSource(o).equals(Source.file)) {
			String path = o.getAttributeValueAsString("COM_Texture_Path");
			String fileName = o.getAttributeValueAsString("COM_Texture_File");
			str = path + fileName;
		}
		
		return str;
		
	}

	@Override
	public String getMaterialId() {
		return getTextureFileName();
	}

	@Override
	public String getTextureFileName() {
		return this.getSmallImageIcon();
	}

	@Override
	public String getTextureFilePath() {
		return getIconPath();
	}

	@Override
	public String getSmallImageFile() {
		return getXMLImage(true);
	}

	@Override
	public String getSmallImageIcon() {
		// Keeps only the last path component, so "tex/oak.jpg" gives oak.jpg; getMaterialID,
		// getTextureFileName and both icon getters all return this.
		return new File(getXMLImage(true)).getName();
	}

	@Override
	public String getLargeImageIcon() {
		return this.getSmallImageIcon();
	}

	@Override
	public String getLargeImageFile() {
		return getXMLImage(false);
	}

	@Override
	public String getIconPath() {
		if (getSource().equals(Source.file)) {
			File image = new File(getXMLImage(true));
			return image.getParentFile().getPath() + "\\";
		} else if (getSource().equals(Source.color))
			return DynamicImage.getCOMPath();
		return "";
	}

	@Override
	public void handleAttributeChange(String key, String value) {
		if (key.equals(this.getDynamicAttribute()))
			this.getAttributeObject(key).setCurrentValueAsString(value);
	}

	@Override
	public boolean isLocalAttribute(String attributeID) {
		if (attributeID.equals(getDynamicAttribute()))
			return true;
		return super.isLocalAttribute(attributeID);
	}

	@Override
	public void solve() {
		// Redraws swatches for this entity's options once per refresh request.
		if (imagesGeneration != refreshGeneration) {
			for (OptionObject o : getPossibleOptions()) {
				if (this.getSource(o).equals(Source.color)) {
					int[] rgbValues = getRGBValues(o);

					DynamicImage.createImage(
							getOptionIndicator(o), new Color(rgbValues[0],
									rgbValues[1], rgbValues[2]));
				}
			}
			// Recording the generation makes later solves skip the redraw until refreshImages or a
			// constructor raises it again.
			imagesGeneration = refreshGeneration;
		}

		// Marked modified on every solve, whether or not swatches were redrawn, before the base
		// solve runs.
		setModified(true);
		super.solve();
	}

	@Override
	protected boolean enableImageCaching() {
		return false;
	}

	@Override
	public String getDynamicAttribute() {
		// E.g. a type described as "Leather Finish" gives Leather_Finish; only spaces are
		// replaced, so the name changes if the description does.
		return this.getCurrentType().getDescription().replace(' ', '_');
	}

	@Override
	public Vector getRequiredChildren(Vector children) {

		super.getRequiredChildren(children);

		EntityObject parent = getParentEntity();
		if (parent != null && parent instanceof TypeableEntity) {
			TypeableEntity parentMaterialEntity = (TypeableEntity) parent;

			List<PossibleRequiredType> requiredTypes = Solution
					.getRequiredTypes(parentMaterialEntity.getCurrentOption()
							.getId(),
							parentMaterialEntity.getRequiredTypeLookupKey());

			if (requiredTypes.size() > 0) {
				children = (Vector) children.clone();
				for (PossibleRequiredType t : requiredTypes) {
					if (t.getTypeid() != this.getCurrentType().getId()) {
						parentMaterialEntity.getChildrenVector().remove(
								parentMaterialEntity.getChildByLWType(t
										.getLwTypeId()));
						children.add(t.getRequiredChildTypeContainer());
					}
				}
			}
		}
		return children;
	}

	@Override
	public boolean prunePossibleOptions(String optionId) {
		return false;
	}

	@Override
	public boolean isCustomMaterial() {
		return true;
	}

	public boolean isDynamic() {
		return isDynamic;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	@Override
	public boolean isSifThreeOption() {
		return true;
	}

	@Override
	public TypeableEntity createEntity(TypeObject theType,
			RequiredChildTypeContainer requiredChild, boolean useTypeScope) {
		TypeableEntity entity = super.createEntity(theType, requiredChild,
				useTypeScope);

		Vector possibleOptions = getPossibleOptions();
		if (!possibleOptions.isEmpty()) {
			entity.setCurrentOption((OptionObject) possibleOptions.get(0));
		}

		return entity;
	}

	@Override
	public IceMaterial getMaterial() {
		if (this.getSource().equals(Source.color)) {
			IceMaterial material = null;
			String matID = getMaterialID();
			if (matID != null) {

				String transparencyString = getTransparency();
				float transparency = transparencyString != null ? Float
						.parseFloat(transparencyString) : 0;
				material = new IceMaterial(matID, null, 1, 1, 0, transparency,
						new Colorf(1, 1, 1), this.getPresetMaterialID(), false,
						null);

				material.setCustomColor(this.getRGBValue());

				material.setSmallImageIconName(this.getSmallImageIcon());
				material.setLargeImageIconName(this.getLargeImageIcon());
				material.setSmallImageFile(this.getSmallImageFile());
				material.setLargeImageFile(this.getLargeImageFile());

			}

			return material;
		}

		return super.getMaterial();
	}

	/**
	 * Scales a 0 to 255 channel to 0 to 1, e.g. 51 gives 0.2.
	 */
	private final float colorToFloat(int color) {
		return (float) color / 255f;
	}

}
