/*
 * Converts entities saved in older formats (legacy custom items, customizable entities and catalog
 * parts, imported models and simple primitives) into the KingMaker representation and moves their
 * quote data. Each public upgrade entry reads the legacy attribute aspect, base point and
 * rotation, then builds or reuses a target. It then runs upgradeAttributes, a fixed sequence of
 * steps that branch on which single source entity the caller passed. Static state shared across
 * one file load is cleared when a file open starts. That state is the replacement quote for legacy
 * all-quote items, whether the user was asked, and caches of converted 3D models, offsets and 2D
 * lines keyed by file name.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.primitive.SimpleIcePrimitiveObject;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.LineData;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.kingmaker.entity.BaseKingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.nonvisible.NonVisibleKingMakerCatalogItem;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.nonvisibles.commands.AddNewCustomCatalogItemCommand;
import com.dalmedex.icebox.icecore.nonvisibles.system.BasicCatalogPartCatalogItem;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.custom.CustomItem;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.custom.CustomObject;
import net.dalmedex.icebox.custom.CustomProperties;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.pubsub.IceSubscriber;

import org.apache.commons.io.FilenameUtils;
import org.xith3d.scenegraph.Group;

/**
 * Static helpers only; every field is class-wide and shared by all callers during one file load.
 */
public class KingMakerMigrationUtilities {
	/**
	 * Quote name that legacy files used for items meant to appear on every quote; addItemToQuote
	 * redirects items carrying it to allQuoteReplacement.
	 */
	private static final String LEGACY_ALL_QUOTE = "-All-";
	/**
	 * Quote chosen once per file load for all legacy all-quote items; null means such items get no
	 * quote. Set by askUserForQuoteUpgrade and cleared by OpenHandler.
	 */
	private static KingMakerCustomQuoteAdapter allQuoteReplacement = null;
	/**
	 * Becomes true once the user was asked, or the headless default was applied, during the
	 * current load, so the prompt appears at most once per opened file.
	 */
	private static boolean shownQuoteUpgradeMessage = false;
	/**
	 * Offset that re-centres each converted 3D model, keyed by bare file name, so two model files
	 * with the same name in different folders share one entry.
	 */
	private static HashMap<String, Point3d> offsetPerModel = new HashMap<>();
	/**
	 * Converted model resource per file name, so in migrateFile3D's custom item branch a model
	 * shared by many legacy items is converted once per file load.
	 */
	private static HashMap<String, IceResource> loadedModels = new HashMap<>();
	/**
	 * 2D line data generated from each 3D model, keyed by file name; callers copy the lists before
	 * giving them to a container, so the cached lines stay as generated.
	 */
	private static HashMap<String, List<LineData>> generated2DLines = new HashMap<>();
	static {
		// One handler serves both events. Only the start event resets state, and the completed
		// event is received and ignored. Registration happens once, when the class is first
		// initialised.
		OpenHandler openHandler = new OpenHandler();
		IceBoxEventBroadcaster.get().subscribe("ICE File Open Started", openHandler);
		IceBoxEventBroadcaster.get().subscribe("ICE File Open Completed", openHandler);
	}
	
	/**
	 * Tries first to promote a catalog part nested inside the legacy custom item, and builds a
	 * fresh KingMakerCustomItem only if no such part exists. The aspect, base point and rotation
	 * are read before either path because both paths destroy the original item.
	 */
	public static void upgradeLegacyCustomItemToKingMakerCustomItem(Solution solution, CustomItem customItem) {
		IceAttributesProvisoryAspect legacyAspect = customItem.getAspect(IceAttributesProvisoryAspect.class);
		Point3f basePoint = customItem.getBasePoint3f();
		float rotation = customItem.getRotation();
		boolean done = tryToUpgradeOriginalItem(solution, customItem, legacyAspect, basePoint, rotation);
		if (!done)
			upgradeIceEntityToKingMakerCustomItem(solution, customItem, null, null, null, legacyAspect, basePoint, rotation);
	}
	
	/**
	 * The cast requires every customizable entity passed here to also be a TransformableEntity;
	 * otherwise a ClassCastException is thrown before anything is changed.
	 */
	public static void upgradeLegacyCustomizableEntityToKingMakerCustomItem(Solution solution, CustomizableEntity customizableEntity) {
		IceAttributesProvisoryAspect legacyAspect = customizableEntity.getAspect(IceAttributesProvisoryAspect.class);
		Point3f basePoint = customizableEntity.getBasePoint3f();
		float rotation = ((TransformableEntity)customizableEntity).getRotation();
		upgradeIceEntityToKingMakerCustomItem(solution, null, customizableEntity, null, null, legacyAspect, basePoint, rotation);
	}

	/**
	 * Same path as the other wrappers, with the imported model in the third source slot of the
	 * shared upgrade method.
	 */
	public static void upgradeLegacyImportedModelEntityToKingMakerCustomItem(Solution solution, ImportedModelEntity modelEntity) {
		IceAttributesProvisoryAspect legacyAspect = modelEntity.getAspect(IceAttributesProvisoryAspect.class);
		Point3f basePoint = modelEntity.getBasePoint3f();
		float rotation = modelEntity.getRotation();
		upgradeIceEntityToKingMakerCustomItem(solution, null, null, modelEntity, null, legacyAspect, basePoint, rotation);
	}

	/**
	 * Primitives fill the fourth source slot; upgradeAttributes and its steps choose branches by
	 * whichever slot is non-null.
	 */
	public static void upgradeLegacyPrimitiveEntityToKingMakerCustomItem(Solution solution, SimpleIcePrimitiveObject primitiveObject) {
		IceAttributesProvisoryAspect legacyAspect = primitiveObject.getAspect(IceAttributesProvisoryAspect.class);
		Point3f basePoint = primitiveObject.getBasePoint3f();
		float rotation = primitiveObject.getRotation();
		upgradeIceEntityToKingMakerCustomItem(solution, null, null, null, primitiveObject, legacyAspect, basePoint, rotation);
	}

	/**
	 * Builds the replacement, copies quote data and then all other attributes, marks it modified,
	 * inserts it into the solution at the old place and solves it. Only then is the given source
	 * destroyed, so an exception in any earlier step leaves the original entity in the tree. The
	 * new item is also passed to upgradeAttributes as the container that receives model files,
	 * line data and image resources.
	 */
	private static void upgradeIceEntityToKingMakerCustomItem(Solution solution, CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity, 
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, Point3f basePoint, float rotation) {
		KingMakerCustomItem newItem = buildNewItem();
		IceAttributesProvisoryAspect newAspect = newItem.getAspect(IceAttributesProvisoryAspect.class);
		KingMakerCustomQuoteAspect quoteAspect = newItem.getAspect(KingMakerCustomQuoteAspect.class);
		// Quote migration runs before upgradeAttributes; a non-null customizableEntity selects its
		// richer branch, while other sources are read only through the legacy aspect.
		migrateCustomQuote(newItem, quoteAspect, newAspect, legacyAspect, customizableEntity);
		upgradeAttributes(customItem, customizableEntity, importedModelEntity, primitiveObject, newAspect, newItem);
		IceModificationProvisoryAspect modAspect = newItem.getAspect(IceModificationProvisoryAspect.class);
		modAspect.setModified(true);
		solution.addToTree(newItem);
		// Placement uses the base point and rotation captured from the original before it was
		// touched.
		newItem.setBasePoint(basePoint);
		newItem.setRotation(rotation);
		newItem.solve();
		// Only the first non-null source is destroyed; each caller here fills exactly one slot.
		if (customItem != null)
			customItem.destroy();
		else if (customizableEntity != null)
			customizableEntity.destroy();
		else if (importedModelEntity != null)
			importedModelEntity.destroy();
		else if (primitiveObject != null)
			primitiveObject.destroy();
	}

	/**
	 * Looks for the first direct child that is a BasicCatalogPart and turns it into a stand-alone
	 * custom part in place of the legacy item. Returns false and changes nothing when no child
	 * qualifies. Otherwise the part gets the item's quote and geometry attributes and is moved to
	 * the solution's top level at the item's base point and rotation. The item is then destroyed,
	 * and later catalog part children are not examined.
	 */
	public static boolean tryToUpgradeOriginalItem(Solution solution, CustomItem customItem, IceAttributesProvisoryAspect legacyAspect, Point3f basePoint, float rotation) {
		Iterable<IceEntity> children = NodeAspectUtilities.getChildren(customItem);
		boolean done = false;
		for (IceEntity child : children) {
			if (child instanceof BasicCatalogPart) {
				BasicCatalogPart part = (BasicCatalogPart)child;
				KingMakerCustomPropertiesAspect customAspect = part.getAspect(KingMakerCustomPropertiesAspect.class);
				// Customization is switched on for the part before any attribute is written into
				// its aspect.
				customAspect.enableCustomization();
				customAspect.setCustom();
				IceAttributesProvisoryAspect newAspect = part.getAspect(IceAttributesProvisoryAspect.class);
				migrateQuoteFromCustomItemToCatalogPart(part, part.getAspect(KingMakerCustomQuoteAspect.class), newAspect, legacyAspect, part);
				// The part serves as both attribute target and container for model data; the
				// legacy values come from customItem's own aspect, not the part's.
				upgradeAttributes(customItem, null, null, null, newAspect, part);
				// Removed from the legacy item before the solution adopts it and before that item
				// is destroyed.
				part.removeFromParent();
				solution.addToTree(part);
				part.setBasePoint(basePoint);
				part.setRotation(rotation);
				part.solve();
				customItem.destroy();
				done = true;
				break;
			}
		}
		return done;
	}

	/**
	 * Reads the quote fields from the legacy item's aspect and writes them under KingMaker names
	 * on the part. The quote name goes straight to the plugin lookup, without addItemToQuote's
	 * handling of the legacy all-quotes name. When no adapter matches, the part's quote assignment
	 * is left as it was. Quantity stays text, with "1" as default. iceEntity and part are the same
	 * object in the one call shown.
	 */
	private static void migrateQuoteFromCustomItemToCatalogPart(IceEntity iceEntity, KingMakerCustomQuoteAspect quoteAspect, IceAttributesProvisoryAspect newAspect, IceAttributesProvisoryAspect legacyAspect, 
			BasicCatalogPart part) {
		String quote = legacyAspect.stringValue("Custom_Quote");
		KingMakerCustomQuoteAdapter adapter = PluginManager.getInstance().getKingMakerCustomizer().getCustomQuoteAdapter(quote);
		if (adapter != null)
			adapter.addItemToQuote(iceEntity, quoteAspect, null);
		String price = legacyAspect.stringValue("Custom_Item_Price");
		String sku = legacyAspect.stringValue("Custom_Part");
		String description = legacyAspect.stringValue("Custom_Description");
		String mainQuoteHeading = legacyAspect.stringValue("Custom_QuoteHeading");
		String subQuoteHeading = legacyAspect.stringValue("Custom_QuoteSubHeading");
		String quantity = legacyAspect.stringValue("Custom_Quantity", "1");
		newAspect.applyChangesForAttribute("KingMaker_QuotePrice", price, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteDescription", description, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteSKU", sku, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteHeading", mainQuoteHeading, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteSubHeading", subQuoteHeading, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_CustomQuantity", quantity, true, true, false);
		// Removing the legacy keys from the target keeps old and new names from both being stored
		// on it; Custom_Quote itself is not removed.
		newAspect.getAttributeMap().remove("Custom_Item_Price");
		newAspect.getAttributeMap().remove("Custom_Description");
		newAspect.getAttributeMap().remove("Custom_Part");
		newAspect.getAttributeMap().remove("Custom_QuoteHeading");
		newAspect.getAttributeMap().remove("Custom_QuoteSubHeading");
		newAspect.getAttributeMap().remove("Custom_Quantity");
		quoteAspect.setCustom();
	}

	/**
	 * The type is looked up by name; if that name is not registered, typeObject is null and
	 * getDefaultOption throws a NullPointerException.
	 */
	public static KingMakerCustomItem buildNewItem() {
		TypeObject typeObject = Solution.typeObjectByName("KingMakerCustomItem_Type");
		return new KingMakerCustomItem("UpgradedLegacyCustomItem", typeObject, typeObject.getDefaultOption());
	}

	/**
	 * Upgrades a customizable catalog part in place. The same attribute aspect serves as legacy
	 * source and new target, and because null is passed as container, migrateFile3D makes the part
	 * its own container. The props and quote aspects are optional here (findAspect), while the
	 * attribute and modification aspects are expected to exist.
	 */
	public static void upgradeLegacyCustomizableCatalogPart(BasicCatalogPart part) {
		KingMakerCustomPropertiesAspect propsAspect = part.findAspect(KingMakerCustomPropertiesAspect.class);
		if (propsAspect != null) {
			propsAspect.enableCustomization();
			propsAspect.setCustom();
		}
		KingMakerCustomQuoteAspect quoteAspect = part.findAspect(KingMakerCustomQuoteAspect.class);
		if (quoteAspect != null) {
			quoteAspect.enableCustomization();
			quoteAspect.setCustom();
		}
		IceAttributesProvisoryAspect newAspect = part.getAspect(IceAttributesProvisoryAspect.class);
		IceAttributesProvisoryAspect legacyAspect = newAspect;
		// Because the aspect is shared, migrateCustomQuote reads the legacy quote keys and then
		// deletes them from the same map, so a second run would find them gone.
		migrateCustomQuote(part, part.getAspect(KingMakerCustomQuoteAspect.class), newAspect, legacyAspect, part);
		upgradeAttributes(null, part, null, null, newAspect, null);
		IceModificationProvisoryAspect modAspect = part.getAspect(IceModificationProvisoryAspect.class);
		modAspect.setModified(true);
	}

	/**
	 * Gathers quote name, price, SKU, description, headings, quantity and image, assigns the
	 * entity to a quote, and writes the KingMaker quote attributes. For customizable entities
	 * CustomProperties wins, and each missing value falls back to the matching legacy attribute.
	 * For other sources nothing beyond Custom_Quote is read unless a quote name is present. The
	 * six values are written even when null.
	 */
	private static void migrateCustomQuote(IceEntity iceEntity, KingMakerCustomQuoteAspect quoteAspect, IceAttributesProvisoryAspect newAspect, 
			IceAttributesProvisoryAspect legacyAspect, CustomizableEntity customizableEntity) {
		String quote = null;
		String price = null;
		String sku = null;
		String description = null;
		String mainQuoteHeading = null;
		String subQuoteHeading = null;
		int quantity = 1;
		IceResource quoteImage = null;
		if (customizableEntity != null) {
			CustomProperties props = customizableEntity.getCustomProperties();
			if (props != null) {
				quote = props.getQuote();
				price = props.getPrice();
				sku = props.getProductNumber();
				description = props.getDescription();
				mainQuoteHeading = props.getQuoteHeading();
				subQuoteHeading = props.getQuoteSubHeading();
				quoteImage = props.getQuoteImageFile();
			}
			// Quote name fallback chain: properties first, then Custom_Quote, then
			// Custom_Manufacturer_Code, then a registered adapter whose unique name equals the
			// catalog part's manufacturer.
			if (quote == null) {
				quote = legacyAspect.stringValue("Custom_Quote");
				if (quote == null) {
					quote = legacyAspect.stringValue("Custom_Manufacturer_Code");
					if (quote == null && customizableEntity instanceof BasicCatalogPart) {
						String manufacturer = ((BasicCatalogPart)customizableEntity).getProductManufacturer();
						if (manufacturer != null) {
							KingMakerCustomQuoteAdapter adapter = findCustomQuote(manufacturer);
							if (adapter != null)
								quote = adapter.getQuoteUniqueName();
						}
					}
				}
			}
			// Customizable entities are always passed to addItemToQuote, even with a null quote
			// name; the other branch below assigns only when Custom_Quote is present.
			addItemToQuote(iceEntity, quoteAspect, quote);
			if (price == null)
				price = legacyAspect.stringValue("Custom_Item_Price");
			if (sku == null)
				sku = legacyAspect.stringValue("Custom_Part");
			if (description == null)
				description = legacyAspect.stringValue("Custom_Description");
			if (mainQuoteHeading == null)
				mainQuoteHeading = legacyAspect.stringValue("Custom_QuoteHeading");
			if (subQuoteHeading == null)
				subQuoteHeading = legacyAspect.stringValue("Custom_QuoteSubHeading");
			// Only CustomObject entities have a second image source; catalog parts rely on their
			// properties alone.
			if (quoteImage == null && customizableEntity instanceof CustomObject)
				quoteImage = ((CustomObject)customizableEntity).getQuoteImage();
		}
		else {
			quote = legacyAspect.stringValue("Custom_Quote");
			// Without a Custom_Quote value the remaining legacy fields are not read, so the writes
			// below store null for every text field and "1" for quantity.
			if (quote != null) {
				addItemToQuote(iceEntity, quoteAspect, quote);
				price = legacyAspect.stringValue("Custom_Item_Price");
				sku = legacyAspect.stringValue("Custom_Part");
				description = legacyAspect.stringValue("Custom_Description");
				mainQuoteHeading = legacyAspect.stringValue("Custom_QuoteHeading");
				subQuoteHeading = legacyAspect.stringValue("Custom_QuoteSubHeading");
				quantity = legacyAspect.integerValue("Custom_Quantity", 1);
			}
		}
		newAspect.applyChangesForAttribute("KingMaker_QuotePrice", price, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteDescription", description, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteSKU", sku, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteHeading", mainQuoteHeading, true, true, false);
		newAspect.applyChangesForAttribute("KingMaker_QuoteSubHeading", subQuoteHeading, true, true, false);
		// Quantity is 1 for customizable entities; for other sources a legacy Custom_Quantity of 3
		// becomes "3", with 1 passed as default to integerValue.
		newAspect.applyChangesForAttribute("KingMaker_CustomQuantity", Integer.toString(quantity), true, true, false);
		// The image is applied only when it resolves to a file. The attribute stores just the file
		// name, while the quote aspect receives the full resource.
		if (quoteImage != null) {
			File quoteImageFile = quoteImage.getFile();
			if (quoteImageFile != null) {
				newAspect.applyChangesForAttribute("KingMaker_QuoteImageFile", quoteImageFile.getName(), true, true, false);
				quoteAspect.setCustomQuoteImage(quoteImage);
			}
		}
		// When target and source are the same aspect, these removals are what retire the legacy
		// keys, which is why all reads above must come first.
		newAspect.getAttributeMap().remove("Custom_Item_Price");
		newAspect.getAttributeMap().remove("Custom_Description");
		newAspect.getAttributeMap().remove("Custom_Part");
		newAspect.getAttributeMap().remove("Custom_QuoteHeading");
		newAspect.getAttributeMap().remove("Custom_QuoteSubHeading");
		newAspect.getAttributeMap().remove("Custom_Quantity");
	}

	/**
	 * Routes an entity to a quote by name. The legacy all-quotes name triggers, at most once per
	 * file load, a prompt for one replacement quote that every such item then shares. Other names
	 * are looked up through the plugin's customizer, and with no adapter the entity's current
	 * quote is set to null.
	 */
	public static void addItemToQuote(IceEntity iceEntity, KingMakerCustomQuoteAspect quoteAspect, String quoteName) {
		KingMakerCustomQuoteAdapter adapter = null;
		if (LEGACY_ALL_QUOTE.equals(quoteName)) {
			if (!shownQuoteUpgradeMessage) {
				// Only the first all-quotes item asks; later ones reuse allQuoteReplacement, which
				// stays null when the first entry was chosen or the dialog failed.
				askUserForQuoteUpgrade();
			}
			adapter = allQuoteReplacement;
		}
		else
			adapter = PluginManager.getInstance().getKingMakerCustomizer().getCustomQuoteAdapter(quoteName);
		if (adapter != null)
			adapter.addItemToQuote(iceEntity, quoteAspect, null);
		else
			quoteAspect.setCurrentCustomQuote(null, null);
	}

	/**
	 * Sets allQuoteReplacement from the list built by KingMakerCustomUtilities.buildQuoteList,
	 * where index 0 is treated as the no-quote choice. Without a display it picks index 1 when the
	 * list has at least two entries. With a display it shows a modal dialog on the Swing event
	 * thread and blocks the caller until the dialog closes. It must not be called from the event
	 * thread itself, where invokeAndWait throws an Error. Entries after index 0 are cast to
	 * KingMakerCustomQuoteAdapter.
	 */
	public static void askUserForQuoteUpgrade() {
		int selectedIndex = 0;
		Object[] items = null;
		items = KingMakerCustomUtilities.buildQuoteList("None", null);
		// Example: a list of "None", A and B picks A; a null list or one holding only "None"
		// leaves the replacement null.
		if (GraphicsEnvironment.isHeadless()) {
			shownQuoteUpgradeMessage = true;
			if (items != null && items.length > 1)
				allQuoteReplacement = (KingMakerCustomQuoteAdapter)items[1];
			else
				allQuoteReplacement = null;
		}
		else {
			try {
				// The width on the HTML body wraps the text at 380 pixels, so the label does not
				// become one long line.
				JLabel label = new JLabel("<html><body width='380'><p>The file you are loading has custom items set to appear on all quotes.<br>You must assign these to a single quote, or None.<br>You can change the quote assignments later using the Customization Editor.");
				JComboBox combo = new JComboBox(new DefaultComboBoxModel(items));
				combo.setPreferredSize(new Dimension(280, 26));
				// Grid bag layout: the label sits on row 0 with horizontal weight, and the combo
				// is centred on row 1 with 10 pixels above and 5 below.
				JPanel myPanel = new JPanel(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.anchor = GridBagConstraints.FIRST_LINE_START;
				gbc.gridy = 0;
				gbc.weightx = 1;
				myPanel.add(label, gbc);
				gbc.gridy = 1;
				gbc.weightx = 0;
				gbc.insets = new Insets(10, 0, 5, 0);
				gbc.anchor = GridBagConstraints.CENTER;
				myPanel.add(combo, gbc);
				// Runs the dialog on the event thread and waits for it to close; the combo's
				// selection is read afterwards on the calling thread.
				SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                    	shownQuoteUpgradeMessage = true;
                    	JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(), myPanel, "Upgrading Custom Items", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
				selectedIndex = combo.getSelectedIndex();
				// Choosing index 0 keeps the current value, which is null after OpenHandler's
				// reset, so all-quote items end up with no quote.
				if (selectedIndex != 0 && items.length > 1)
					allQuoteReplacement = (KingMakerCustomQuoteAdapter)combo.getSelectedItem();
			}
			catch (InterruptedException ex) {
				allQuoteReplacement = null;
			}
			catch (InvocationTargetException ex) {
				allQuoteReplacement = null;
			}
		}
	}

	/**
	 * Runs every attribute migration step in a fixed order against one target aspect and one
	 * container. The legacy aspect comes from the first non-null source in the order custom item,
	 * customizable entity, imported model, primitive. If all four are null the primitive call
	 * throws a NullPointerException. migrate2DRepresentation runs before migrateFile3D, which may
	 * switch the 2D representation to Auto, and migrateFile3D sets the model offset that
	 * migrateNudge3D reads.
	 */
	public static void upgradeAttributes(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect newAspect, ImportedModelContainerEntity importedModelContainerEntity) {
			IceAttributesProvisoryAspect legacyAspect = null;
			if (customItem != null)
				legacyAspect = customItem.getAspect(IceAttributesProvisoryAspect.class);
			else if (customizableEntity != null)
				legacyAspect = customizableEntity.getAspect(IceAttributesProvisoryAspect.class);
			else if (importedModelEntity != null)
				legacyAspect = importedModelEntity.getAspect(IceAttributesProvisoryAspect.class);
			else
				legacyAspect = primitiveObject.getAspect(IceAttributesProvisoryAspect.class);
			migrate2DRepresentation(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect, importedModelContainerEntity);
			migrateFile2D(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect, importedModelContainerEntity);
			migrateNudge2D(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrate2DRotation(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrate2DScales(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrate2DDimensions(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrate3DRepresentation(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrateFile3D(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect, importedModelContainerEntity);
			migrateNudge3D(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect, importedModelContainerEntity);
			migrate3DRotations(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrate3DDimensions(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrate3DScales(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			// Runs after the 3D dimension and scale steps, so the 3D values are already on the
			// target when the 2D fields are reset from them.
			migrateSync2DWith3D(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect, importedModelContainerEntity);
			migrateLightAttributes(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrateUserTag1(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrateModelColors(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect);
			migrate3DBoxImageOptions(customItem, customizableEntity, importedModelEntity, primitiveObject, legacyAspect, newAspect, importedModelContainerEntity);
			migrateSpecialPrimitiveAttributes(legacyAspect, newAspect, primitiveObject);
			migrateDiscounts(legacyAspect, newAspect);
	}
	
	/**
	 * Copies each of seven discount and purchase-percentage attributes under the same name when
	 * the legacy value is non-null; absent values are not created. Unlike the other steps it uses
	 * createAttribute and checks both aspects for null.
	 */
	private static void migrateDiscounts(IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (legacyAspect != null && newAspect != null) {
			String discountType = legacyAspect.stringValue("Discount_Type");
			if (discountType != null)
				newAspect.createAttribute("Discount_Type", discountType, true, true);
			String sell1 = legacyAspect.stringValue("SellDiscount1");
			if (sell1 != null)
				newAspect.createAttribute("SellDiscount1", sell1, true, true);
			String sell2 = legacyAspect.stringValue("SellDiscount2");
			if (sell2 != null)
				newAspect.createAttribute("SellDiscount2", sell2, true, true);
			String sell3 = legacyAspect.stringValue("SellDiscount3");
			if (sell3 != null)
				newAspect.createAttribute("SellDiscount3", sell3, true, true);
			String purchase1 = legacyAspect.stringValue("PurchasePercent1");
			if (purchase1 != null)
				newAspect.createAttribute("PurchasePercent1", purchase1, true, true);
			String purchase2 = legacyAspect.stringValue("PurchasePercent2");
			if (purchase2 != null)
				newAspect.createAttribute("PurchasePercent2", purchase2, true, true);
			String purchase3 = legacyAspect.stringValue("PurchasePercent3");
			if (purchase3 != null)
				newAspect.createAttribute("PurchasePercent3", purchase3, true, true);
		}
	}
	
	/**
	 * Primitives keep their description in a dedicated attribute. It overwrites the quote
	 * description written earlier by migrateCustomQuote, with null when the legacy value is
	 * missing.
	 */
	private static void migrateSpecialPrimitiveAttributes(IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect, SimpleIcePrimitiveObject primitiveObject) {
		if (primitiveObject != null) {
			String description = legacyAspect.stringValue("SimpleIcePrimitive_Desc");
			newAspect.applyChangesForAttribute("KingMaker_QuoteDescription", description, true, true, false);
		}
	}

	/**
	 * Sets the 3D box face options and images. A legacy Box custom item gets one image on all six
	 * faces and the single-texture slot, taken from its custom box image or else a default
	 * all4colours.jpg in the 3D folder. A primitive keeps its per-face choices, with each option
	 * text translated, and its image resources are copied across unchanged. Other sources are left
	 * alone.
	 */
	private static void migrate3DBoxImageOptions(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity, 
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect,
			ImportedModelContainerEntity containerEntity) {
		if (customItem != null) {
			String modelType = legacyAspect.stringValue("Custom_ModelType");
			File imageFile = customItem.getCustom3DBoxImage();
			if (imageFile == null) {
				String dirName = Path.THREE_D;
				imageFile = new File(dirName + Path.SLASH + "all4colours.jpg");
			}
			if ("Box".equals(modelType) && imageFile != null) {
				newAspect.applyChangesForAttribute("KingMaker_Texture3DOption", "All faces use the same image", true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForFront", "Use Image File", true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForBack", "Use Image File", true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForTop", "Use Image File", true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForBottom", "Use Image File", true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForLeft", "Use Image File", true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForRight", "Use Image File", true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxFrontFinish", imageFile.getName(), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxBackFinish", imageFile.getName(), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxTopFinish", imageFile.getName(), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxBottomFinish", imageFile.getName(), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxLeftFinish", imageFile.getName(), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DBoxRightFinish", imageFile.getName(), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DTextureImage", imageFile.getName(), true, true, false);
				// processResource is given the absolute image path and the message text it is to
				// use if the image cannot be read.
				IceResource newResource = Utility3D.processResource(imageFile.getAbsolutePath(), "Problem reading image file. Try using a different file");
				// containerEntity must be non-null for custom items and primitives; the callers
				// shown pass the new item or the promoted part here.
				KingMakerCustomPropertiesAspect propsAspect = containerEntity.getAspect(KingMakerCustomPropertiesAspect.class);
				// Image resources land on the container only when its properties aspect is the
				// base implementation; any other implementation keeps just the attribute texts.
				if (propsAspect instanceof BaseKingMakerCustomPropertiesAspect) {
					BaseKingMakerCustomPropertiesAspect baseProps = (BaseKingMakerCustomPropertiesAspect)propsAspect;
					baseProps.setCustom3DFrontImage(newResource);
					baseProps.setCustom3DBackImage(newResource);
					baseProps.setCustom3DTopImage(newResource);
					baseProps.setCustom3DBottomImage(newResource);
					baseProps.setCustom3DLeftImage(newResource);
					baseProps.setCustom3DRightImage(newResource);
					baseProps.setCustom3DSingleImage(newResource);
					baseProps.setIsLegacyImage(true);
				}
			}
		}
		else if (primitiveObject != null) {
			// Each option and finish is converted on its own; null stays null, and unmatched text
			// such as an image file name is kept as is.
			String oldOption = legacyAspect.stringValue("SimpleIcePrimitive_3DTextureOption");
			String newOption = convertPrimitiveFieldToKingMaker(oldOption);
			String oldImage = legacyAspect.stringValue("SimpleIcePrimitive_3DTexture");
			String newImage = convertPrimitiveFieldToKingMaker(oldImage);
			String oldFront = legacyAspect.stringValue("SimpleIcePrimitive_UseImageForFront");
			String newFront = convertPrimitiveFieldToKingMaker(oldFront);
			String oldBack = legacyAspect.stringValue("SimpleIcePrimitive_UseImageForBack");
			String newBack = convertPrimitiveFieldToKingMaker(oldBack);
			String oldTop = legacyAspect.stringValue("SimpleIcePrimitive_UseImageForTop");
			String newTop = convertPrimitiveFieldToKingMaker(oldTop);
			String oldBottom = legacyAspect.stringValue("SimpleIcePrimitive_UseImageForBottom");
			String newBottom = convertPrimitiveFieldToKingMaker(oldBottom);
			String oldLeft = legacyAspect.stringValue("SimpleIcePrimitive_UseImageForLeft");
			String newLeft = convertPrimitiveFieldToKingMaker(oldLeft);
			String oldRight = legacyAspect.stringValue("SimpleIcePrimitive_UseImageForRight");
			String newRight = convertPrimitiveFieldToKingMaker(oldRight);
			String oldFrontFinish = legacyAspect.stringValue("SimpleIcePrimitive_3DBoxFinishFront");
			String newFrontFinish = convertPrimitiveFieldToKingMaker(oldFrontFinish);
			String oldBackFinish = legacyAspect.stringValue("SimpleIcePrimitive_3DBoxFinishBack");
			String newBackFinish = convertPrimitiveFieldToKingMaker(oldBackFinish);
			String oldTopFinish = legacyAspect.stringValue("SimpleIcePrimitive_3DBoxFinishTop");
			String newTopFinish = convertPrimitiveFieldToKingMaker(oldTopFinish);
			String oldBottomFinish = legacyAspect.stringValue("SimpleIcePrimitive_3DBoxFinishBottom");
			String newBottomFinish = convertPrimitiveFieldToKingMaker(oldBottomFinish);
			String oldLeftFinish = legacyAspect.stringValue("SimpleIcePrimitive_3DBoxFinishLeft");
			String newLeftFinish = convertPrimitiveFieldToKingMaker(oldLeftFinish);
			String oldRightFinish = legacyAspect.stringValue("SimpleIcePrimitive_3DBoxFinishRight");
			String newRightFinish = convertPrimitiveFieldToKingMaker(oldRightFinish);
			IceResource primitiveImage = primitiveObject.getCustom3DSingleImage();
			IceResource oldFrontImage = primitiveObject.getCustom3DFrontImage();
			IceResource oldBackImage = primitiveObject.getCustom3DBackImage();
			IceResource oldTopImage = primitiveObject.getCustom3DTopImage();
			IceResource oldBottomImage = primitiveObject.getCustom3DBottomImage();
			IceResource oldLeftImage = primitiveObject.getCustom3DLeftImage();
			IceResource oldRightImage = primitiveObject.getCustom3DRightImage();
			newAspect.applyChangesForAttribute("KingMaker_Texture3DOption", newOption, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForFront", newFront, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForBack", newBack, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForTop", newTop, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForBottom", newBottom, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForLeft", newLeft, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxUseImageForRight", newRight, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxFrontFinish", newFrontFinish, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxBackFinish", newBackFinish, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxTopFinish", newTopFinish, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxBottomFinish", newBottomFinish, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxLeftFinish", newLeftFinish, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DBoxRightFinish", newRightFinish, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DTextureImage", newImage, true, true, false);
			KingMakerCustomPropertiesAspect propsAspect = containerEntity.getAspect(KingMakerCustomPropertiesAspect.class);
			if (propsAspect instanceof BaseKingMakerCustomPropertiesAspect) {
				BaseKingMakerCustomPropertiesAspect baseProps = (BaseKingMakerCustomPropertiesAspect)propsAspect;
				baseProps.setCustom3DFrontImage(oldFrontImage);
				baseProps.setCustom3DBackImage(oldBackImage);
				baseProps.setCustom3DTopImage(oldTopImage);
				baseProps.setCustom3DBottomImage(oldBottomImage);
				baseProps.setCustom3DLeftImage(oldLeftImage);
				baseProps.setCustom3DRightImage(oldRightImage);
				baseProps.setCustom3DSingleImage(primitiveImage);
			}
		}
	}

	/**
	 * Translates legacy primitive option wording to KingMaker wording, e.g. "Use 2D Color" becomes
	 * "Use 3D Model Color" and "Custom Image" becomes "Use Image File". Null and any unlisted text
	 * are returned unchanged. "All faces use the same image" maps to the same text.
	 */
	private static String convertPrimitiveFieldToKingMaker(String value) {
		if (value != null) {
			if ("All faces use Color in 2D View".equals(value))
				value = "All faces use color in 3D view";
			else if ("All faces use the same image".equals(value))
				value = "All faces use the same image";
			else if ("Faces use Color in 2D View or image".equals(value))
				value = "Faces use color in 3D view or image";
			else if ("Use 2D Color".equals(value))
				value = "Use 3D Model Color";
			else if ("Custom Image".equals(value))
				value = "Use Image File";
		}
		return value;
	}

	/**
	 * Custom items use Fill2DColor for both 2D and 3D colour, only when present; primitives copy
	 * their 2D box colour to both even when null. Customizable entities and imported models are
	 * not touched.
	 */
	private static void migrateModelColors(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customItem != null) {
			String colorString = legacyAspect.stringValue("Fill2DColor");
			if (colorString != null) {
				newAspect.applyChangesForAttribute("KingMaker_2DColor", colorString, true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DColor", colorString, true, true, false);
			}
		}
		else if (primitiveObject != null) {
			String colorString = legacyAspect.stringValue("SimpleIcePrimitive_2DModelBoxColor");
			newAspect.applyChangesForAttribute("KingMaker_2DColor", colorString, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DColor", colorString, true, true, false);
		}
	}

	/**
	 * Copies TagName1 for any source type when present; this step does not look at which entity
	 * was given.
	 */
	private static void migrateUserTag1(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		String tagName = legacyAspect.stringValue("TagName1");
		if (tagName != null)
			newAspect.applyChangesForAttribute("TagName1", tagName, true, true, false);
	}

	/**
	 * Only legacy custom items have their render light settings copied; the four values keep their
	 * names and each is copied only when present.
	 */
	private static void migrateLightAttributes(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customItem != null) {
			String lightOn = legacyAspect.stringValue("IceRenderLightShiningOn");
			if (lightOn != null)
				newAspect.applyChangesForAttribute("IceRenderLightShiningOn", lightOn, true, true, false);
			String brightness = legacyAspect.stringValue("IceRenderLightBrightness");
			if (brightness != null)
				newAspect.applyChangesForAttribute("IceRenderLightBrightness", brightness, true, true, false);
			String renderLight = legacyAspect.stringValue("IceRenderLightUseColor");
			if (renderLight != null)
				newAspect.applyChangesForAttribute("IceRenderLightUseColor", renderLight, true, true, false);
			String lightColor = legacyAspect.stringValue("IceRenderLightColor");
			if (lightColor != null)
				newAspect.applyChangesForAttribute("IceRenderLightColor", lightColor, true, true, false);
		}
	}

	/**
	 * Decides whether the 2D footprint follows the 3D size. It is true for custom items and
	 * imported models and false for customizable entities. For primitives it is true only when the
	 * legacy option reads "Same as 3D Width and Depth". When true, a base properties aspect on the
	 * container resets its 2D fields from the 3D ones, which needs a non-null container.
	 */
	private static void migrateSync2DWith3D(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect,
			ImportedModelContainerEntity importedModelContainerEntity) {
		if (customItem != null) {
			newAspect.applyChangesForAttribute("KingMaker_Scale2DWith3D", "true", true, true, false);
		}
		else if (customizableEntity != null) {
			newAspect.applyChangesForAttribute("KingMaker_Scale2DWith3D", "false", true, true, false);
		}
		else if (primitiveObject != null) {
			String oldValue = legacyAspect.stringValue("SimpleIcePrimitive_Scale2DWith3D");
			if ("Same as 3D Width and Depth".equals(oldValue))
				newAspect.applyChangesForAttribute("KingMaker_Scale2DWith3D", "true", true, true, false);
			else
				newAspect.applyChangesForAttribute("KingMaker_Scale2DWith3D", "false", true, true, false);
		}
		else
			newAspect.applyChangesForAttribute("KingMaker_Scale2DWith3D", "true", true, true, false);
		// Reads back the value just written, with false as default, rather than tracking it in a
		// local.
		boolean scale2dWith3D = newAspect.booleanValue("KingMaker_Scale2DWith3D", false);
		if (scale2dWith3D) {
			KingMakerCustomPropertiesAspect propsAspect = importedModelContainerEntity.findAspect(KingMakerCustomPropertiesAspect.class);
			if (propsAspect != null && propsAspect instanceof BaseKingMakerCustomPropertiesAspect)
				((BaseKingMakerCustomPropertiesAspect)propsAspect).reset2DFieldsFrom3D();
		}
	}

	/**
	 * Customizable entities copy their per-axis 3D scale from CustomProperties when it is set.
	 * Custom items and imported models copy the single Custom_Scale text to all three axes, null
	 * included. Primitives keep whatever scale the target already had.
	 */
	private static void migrate3DScales(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customizableEntity != null) {
			CustomProperties props = customizableEntity.getCustomProperties();
			if (props != null) {
				Vector3f scale = props.get3DScale();
				if (scale != null) {
					newAspect.applyChangesForAttribute("KingMaker_3DScaleX", Float.toString(scale.x), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_3DScaleY", Float.toString(scale.y), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_3DScaleZ", Float.toString(scale.z), true, true, false);
				}
			}
		}
		else if (primitiveObject == null) {
			String scaleString = legacyAspect.stringValue("Custom_Scale");
			newAspect.applyChangesForAttribute("KingMaker_3DScaleX", scaleString, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DScaleY", scaleString, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DScaleZ", scaleString, true, true, false);
		}
	}

	/**
	 * Writes 3D length, width and height, each raised to at least 0.01 by
	 * testMinimumDimensionValue. Example for a non-box item with X 30, Y 20, Z 0: length 20, width
	 * 30, height 0.01. Primitives map box depth to length. Customizable entities and imported
	 * models get no 3D dimensions here.
	 */
	private static void migrate3DDimensions(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customItem != null) {
			String modelType = legacyAspect.stringValue("Custom_ModelType");
			if ("Box".equals(modelType)) {
				// Box-based custom items keep Length, Width and Height as they are. Other (imported model)
				// custom items take Length from the Y dimension and Width from the X dimension.
				float fLength = legacyAspect.floatValue("Custom_Length");
				float fWidth = legacyAspect.floatValue("Custom_Width");
				float fHeight = legacyAspect.floatValue("Custom_Height");
				fLength = testMinimumDimensionValue(fLength);
				fWidth = testMinimumDimensionValue(fWidth);
				fHeight = testMinimumDimensionValue(fHeight);
				newAspect.applyChangesForAttribute("KingMaker_3DLength", Float.toString(fLength), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DWidth", Float.toString(fWidth), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DHeight", Float.toString(fHeight), true, true, false);
			}
			else {
				float fWidth = customItem.getXDimension();
				float fLength = customItem.getYDimension();
				float fHeight = customItem.getZDimension();
				fLength = testMinimumDimensionValue(fLength);
				fWidth = testMinimumDimensionValue(fWidth);
				fHeight = testMinimumDimensionValue(fHeight);
				newAspect.applyChangesForAttribute("KingMaker_3DLength", Float.toString(fLength), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DWidth", Float.toString(fWidth), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DHeight", Float.toString(fHeight), true, true, false);
			}
		}
		else if (primitiveObject != null) {
			float fLength = legacyAspect.floatValue("SimpleIcePrimitive_3DBoxDepth");
			float fWidth = legacyAspect.floatValue("SimpleIcePrimitive_3DBoxWidth");
			float fHeight = legacyAspect.floatValue("SimpleIcePrimitive_3DBoxHeight");
			fLength = testMinimumDimensionValue(fLength);
			fWidth = testMinimumDimensionValue(fWidth);
			fHeight = testMinimumDimensionValue(fHeight);
			newAspect.applyChangesForAttribute("KingMaker_3DLength", Float.toString(fLength), true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DWidth", Float.toString(fWidth), true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_3DHeight", Float.toString(fHeight), true, true, false);
		}
	}

	/**
	 * Box custom items get no 3D rotation, and other custom items copy the three stored rotation
	 * texts when present. Customizable entities convert their CustomProperties rotation from
	 * radians to degrees, e.g. 1.5708 on X becomes about 90.0. Imported models and primitives are
	 * left alone.
	 */
	private static void migrate3DRotations(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customItem != null) {
			String modelType = legacyAspect.stringValue("Custom_ModelType");
			if (!"Box".equals(modelType)) {
				String rotateXString = legacyAspect.stringValue("Custom_RotateX");
				String rotateYString = legacyAspect.stringValue("Custom_RotateY");
				String rotateZString = legacyAspect.stringValue("Custom_RotateZ");
				if (rotateXString != null)
					newAspect.applyChangesForAttribute("KingMaker_3DRotateX", rotateXString, true, true, false);
				if (rotateYString != null)
					newAspect.applyChangesForAttribute("KingMaker_3DRotateY", rotateYString, true, true, false);
				if (rotateZString != null)
					newAspect.applyChangesForAttribute("KingMaker_3DRotateZ", rotateZString, true, true, false);
			}
		}
		else if (customizableEntity != null) {
			CustomProperties props = customizableEntity.getCustomProperties();
			if (props != null) {
				Vector3f rotation = props.get3DRotation();
				if (rotation != null) {
					newAspect.applyChangesForAttribute("KingMaker_3DRotateX", Float.toString((float)(Math.toDegrees(rotation.x))), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_3DRotateY", Float.toString((float)(Math.toDegrees(rotation.y))), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_3DRotateZ", Float.toString((float)(Math.toDegrees(rotation.z))), true, true, false);
				}
			}
		}
	}

	/**
	 * Customizable entities copy their 3D translation into the 3D nudge. Box custom items are
	 * nudged by half their width on X and half their length on Y, e.g. width 24 and length 36 give
	 * 12 and 18. Non-box items not centred on the reference point are nudged to their geometric
	 * centre. For custom items, Z is the legacy height from floor plus any height offset.
	 */
	private static void migrateNudge3D(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect,
			ImportedModelContainerEntity importedModelContainerEntity) {
		if (customizableEntity != null) {
			CustomProperties props = customizableEntity.getCustomProperties();
			if (props != null) {
				Vector3f translation = props.get3DTranslation();
				if (translation != null) {
					newAspect.applyChangesForAttribute("KingMaker_3DNudgeX", Float.toString(translation.x), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_3DNudgeY", Float.toString(translation.y), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_3DNudgeZ", Float.toString(translation.z), true, true, false);
				}
			}
		}
		else if (customItem != null) {
			String modelType = legacyAspect.stringValue("Custom_ModelType");
			float heightOffset = 0f;
			if ("Box".equals(modelType)) {
				String lengthString = legacyAspect.stringValue("Custom_Length");
				// Float.parseFloat needs Custom_Length and Custom_Width to hold numeric text on
				// Box items; a missing or non-numeric value throws.
				float length = Float.parseFloat(lengthString);
				String widthString = legacyAspect.stringValue("Custom_Width");
				float width = Float.parseFloat(widthString);
				newAspect.applyChangesForAttribute("KingMaker_3DNudgeX", Float.toString(width / 2f), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_3DNudgeY", Float.toString(length / 2f), true, true, false);
			}
			else {
				String centerModelString = legacyAspect.stringValue("Custom_Center_Model_About_Ref_Point");
				if ("false".equals(centerModelString)) {
					Point3f geoCenter = customItem.getNamedPointLocal("geometricCenterPoint");
					newAspect.applyChangesForAttribute("KingMaker_3DNudgeX", Float.toString(geoCenter.x), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_3DNudgeY", Float.toString(geoCenter.y), true, true, false);
				}
				else {
					// For centred non-box models this reads the offset migrateFile3D stored on the
					// container just before, scaled by Custom_Scale (default 1). Example: an
					// offset z of -2.5 and a scale of 2 give 5, so a height from floor of 10
					// yields a Z nudge of 15.
					heightOffset = -(float)importedModelContainerEntity.getModelContainer().getOriginalModelOffset().z
							* Float.parseFloat(legacyAspect.stringValue("Custom_Scale", "1"));
				}
			}
			String heightFromFloorString = legacyAspect.stringValue("Custom_Height_From_Floor", "0");
			float heightFromFloor = Float.parseFloat(heightFromFloorString);
			newAspect.applyChangesForAttribute("KingMaker_3DNudgeZ", Float.toString(heightFromFloor + heightOffset), true, true, false);
		}
	}
	
	/**
	 * Attaches the 3D model to the container and records its file name. For custom items the model
	 * file is converted once per file load into a stored resource with an offset and generated 2D
	 * lines. Later items naming the same file reuse those cached results. Customizable entities
	 * attach their existing 3D resource and take 2D lines generated from it. Imported models hand
	 * over their resource directly, and primitives get no 3D file.
	 */
	private static void migrateFile3D(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect,
			ImportedModelContainerEntity importedModelContainerEntity) {
		if (customItem != null) {
			String centerModelString = legacyAspect.stringValue("Custom_Center_Model_About_Ref_Point");
			// The model file comes from the custom 3D resource first and falls back to the asset
			// file.
			IceResource imageResource = customItem.getCustom3DFile();
		   	File myFile = null;
			if (imageResource != null)
				myFile = imageResource.getFile();
			if (myFile == null)
				myFile = customItem.getCustom3DAssetFile();
			if (myFile != null) {
				String extension = FilenameUtils.getExtension(myFile.getAbsolutePath());
				ImportedModelContainer container = importedModelContainerEntity.getModelContainer();
				IceResource i3dxResource = loadedModels.get(myFile.getName());
				Point3d modelOffset = offsetPerModel.get(myFile.getName());
				List<LineData> lines = generated2DLines.get(myFile.getName());
				if (i3dxResource == null) {
					Group model = AssetCache.getAssetCache().lease3DAsset(myFile);
					// Only a model flagged as centred whose extension is not exactly "ASE" (case
					// sensitive) is shifted. The offset is the negated centre, so a centre at (1,
					// 2, 3) gives (-1, -2, -3); other models get a zero offset.
					if ("true".equals(centerModelString) && !"ASE".equals(extension)) {
						modelOffset = ICE3DModelImportUtils.calculateModelCenterPoint(model);
						modelOffset.negate();
					}
					else
						modelOffset = new Point3d();
					// Files already in I3DX form are copied into persistent storage and wrapped as
					// an attached resource; other formats are converted into a new I3DX through
					// the container. An IOException while persisting returns at once, leaving this
					// item without a model and nothing cached for the file.
					if (Utility3D.isI3DXExtension(extension)) {
						try {
							File persistedFile = PersistentFileManager.getInstance().persistFile(myFile);
							i3dxResource = new IceResource(persistedFile, myFile.getName(), IceResource.Location.attached);
						}
						catch (IOException e) {
							return;
						}
					}
					else
						i3dxResource = ICE3DModelImportUtils.createI3DX(container, model, myFile);
					offsetPerModel.put(myFile.getName(), modelOffset);
					loadedModels.put(myFile.getName(), i3dxResource);
					lines = new ArrayList<>();
					// Line generation is skipped without a display, so headless loads cache an
					// empty list and the item gets no generated 2D lines.
					if (!GraphicsEnvironment.isHeadless())
						ICE3DModelImportUtils.convert3DModelToLineData(importedModelContainerEntity, null, lines, model, null,
								true, true);
					generated2DLines.put(myFile.getName(), lines);
				}
				// For I3DX files the insertion point follows the legacy centring flag: centred
				// models do not use the original insertion point.
				if (Utility3D.isI3DXExtension(extension)) {
					newAspect.applyChangesForAttribute("KingMaker_NonCenteredGeometry", "true", true, true, false);
					if ("true".equals(centerModelString))
						newAspect.applyChangesForAttribute("KingMaker_UseOriginalInsertionPoint", "false", true, true, false);
					else
						newAspect.applyChangesForAttribute("KingMaker_UseOriginalInsertionPoint", "true", true, true, false);
				}
				container.setModel3D(i3dxResource);
				// A new Point3d is built, so the cached offset instance itself is not handed to
				// the container.
				container.setOriginalModelOffset(new Point3d(modelOffset));
				newAspect.applyChangesForAttribute("KingMaker_3DFile", i3dxResource.getFile().getName(), true, true, false);
				// Each LineData is copied, so every item owns separate line objects and the cached
				// list stays as generated.
				List<LineData> copyLines = new ArrayList<>();
				for (LineData line : lines) {
					copyLines.add(new LineData(line));
				}
				container.setRawLineData(copyLines);
				String modelType = legacyAspect.stringValue("Custom_ModelType");
				// Box models and non-ASE file models switch to Auto, replacing the Box value
				// migrate2DRepresentation wrote earlier; ASE file models keep Box.
				if ("Box".equals(modelType) || ("File".equals(modelType) && !"ASE".equals(extension)))
					newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "Auto", true, true, false);
			}
		}
		else if (customizableEntity != null) {
			// A catalog part without a separate container serves as its own, as in
			// upgradeLegacyCustomizableCatalogPart, where null is passed.
			ImportedModelContainerEntity container = importedModelContainerEntity;
			IceResource model3D = null;
			if (customizableEntity instanceof BasicCatalogPart) {
				BasicCatalogPart part = (BasicCatalogPart)customizableEntity;
				if (part.getCustomProperties() != null)
					model3D = part.getCustomProperties().get3DFile();
				if (container == null)
					container = part;
			}
			else if (customizableEntity instanceof CustomObject)
				model3D = ((CustomObject)customizableEntity).getCustom3D();
			IceResource i3dxResource = null;
			if (model3D != null) {
				// A CustomObject needs a non-null container here, since only catalog parts fall
				// back to themselves.
				container.getModelContainer().setModel3D(model3D);
				newAspect.applyChangesForAttribute("KingMaker_3DFile", model3D.getFile().getName(), true, true, false);
				File myFile = model3D.getFile();
				i3dxResource = loadedModels.get(myFile.getName());
				List<LineData> lines = generated2DLines.get(myFile.getName());
				if (i3dxResource == null) {
					Group model = AssetCache.getAssetCache().lease3DAsset(myFile);
					loadedModels.put(myFile.getName(), i3dxResource);
					lines = new ArrayList<>();
					ICE3DModelImportUtils.convert3DModelToLineData(container, null, lines, model, null, true, true);
					generated2DLines.put(myFile.getName(), lines);
				}
				// Copied for the same reason as in the custom item branch, so the cached list is
				// not shared with the container.
				List<LineData> copyLines = new ArrayList<>();
				for (LineData line : lines) {
					copyLines.add(new LineData(line));
				}
				container.getModelContainer().setRawLineData(copyLines);
				// The 2D representation was set earlier. If it is already File, leave it on that value,
				// but if set to anything else, change to Auto.
				String rep = newAspect.stringValue("KingMaker_2DRepresentation");
				if (!"File".equals(rep))
					newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "Auto", true, true, false);
			}
		}
		else if (importedModelEntity != null) {
			// Imported models reuse the resource already held by their own container. No
			// conversion or line generation happens here, because migrate2DRepresentation already
			// moved their line data.
			IceResource model3D = importedModelEntity.getModelContainer().getIceResource();
			if (model3D != null) {
				importedModelContainerEntity.getModelContainer().setModel3D(model3D);
				newAspect.applyChangesForAttribute("KingMaker_3DFile", model3D.getFile().getName(), true, true, false);
			}
		}
	}

	/**
	 * Custom items keep their legacy model type text, such as "Box" or "File", and primitives
	 * become Box. Catalog parts become File when their properties name a 3D file and Original
	 * otherwise. Other customizable entities and imported models become File.
	 */
	private static void migrate3DRepresentation(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customItem != null) {
			String modelType = legacyAspect.stringValue("Custom_ModelType");
			newAspect.applyChangesForAttribute("KingMaker_3DRepresentation", modelType, true, true, false);
		}
		else if (primitiveObject != null) {
			newAspect.applyChangesForAttribute("KingMaker_3DRepresentation", "Box", true, true, false);
		}
		else if (customizableEntity != null) {
			if (customizableEntity instanceof BasicCatalogPart) {
				BasicCatalogPart part = (BasicCatalogPart)customizableEntity;
				IceResource model3D = null;
				if (part.getCustomProperties() != null)
					model3D = part.getCustomProperties().get3DFile();
				if (model3D == null)
					newAspect.applyChangesForAttribute("KingMaker_3DRepresentation", "Original", true, true, false);
				else
					newAspect.applyChangesForAttribute("KingMaker_3DRepresentation", "File", true, true, false);
			}
			else
				newAspect.applyChangesForAttribute("KingMaker_3DRepresentation", "File", true, true, false);
		}
		else
			newAspect.applyChangesForAttribute("KingMaker_3DRepresentation", "File", true, true, false);
	}
	
	/**
	 * Writes 2D footprint length and width using the same mapping and 0.01 minimum as
	 * migrate3DDimensions, without height. Primitives use their 2D box width and depth rather than
	 * the 3D box.
	 */
	private static void migrate2DDimensions(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customItem != null) {
			String modelType = legacyAspect.stringValue("Custom_ModelType");
			if ("Box".equals(modelType)) {
				// Box-based custom items keep Length and Width as they are. Other (imported model)
				// custom items take Length from the Y dimension and Width from the X dimension.
				float fLength = legacyAspect.floatValue("Custom_Length");
				float fWidth = legacyAspect.floatValue("Custom_Width");
				fLength = testMinimumDimensionValue(fLength);
				fWidth = testMinimumDimensionValue(fWidth);
				newAspect.applyChangesForAttribute("KingMaker_2DLength", Float.toString(fLength), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_2DWidth", Float.toString(fWidth), true, true, false);
			}
			else {
				float fWidth = customItem.getXDimension();
				float fLength = customItem.getYDimension();
				fLength = testMinimumDimensionValue(fLength);
				fWidth = testMinimumDimensionValue(fWidth);
				newAspect.applyChangesForAttribute("KingMaker_2DLength", Float.toString(fLength), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_2DWidth", Float.toString(fWidth), true, true, false);
			}
		}
		else if (primitiveObject != null) {
			float fWidth = legacyAspect.floatValue("SimpleIcePrimitive_2DModelBoxWidth");
			float fLength = legacyAspect.floatValue("SimpleIcePrimitive_2DModelBoxDepth");
			fLength = testMinimumDimensionValue(fLength);
			fWidth = testMinimumDimensionValue(fWidth);
			newAspect.applyChangesForAttribute("KingMaker_2DLength", Float.toString(fLength), true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_2DWidth", Float.toString(fWidth), true, true, false);
		}
	}

	/**
	 * Returns the value unchanged when it is greater than zero and 0.01 otherwise. The negated
	 * comparison also catches NaN, because every comparison with NaN is false: 2.5 stays 2.5,
	 * while 0, -3 and NaN all become 0.01.
	 */
	public static float testMinimumDimensionValue(float fValue) {
		float retVal = fValue;

		if (!(fValue > 0))
			retVal = 0.01f;

		return retVal;
	}

	/**
	 * Only customizable entities carry a 2D rotation. Its Z component is converted from radians to
	 * degrees and written as a double string, e.g. pi becomes "180.0".
	 */
	private static void migrate2DRotation(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customizableEntity != null) {
			CustomProperties props = customizableEntity.getCustomProperties();
			if (props != null) {
				Vector3f rotation = props.get2DRotation();
				if (rotation != null)
					newAspect.applyChangesForAttribute("KingMaker_2DRotateZ", Double.toString(Math.toDegrees(rotation.z)), true, true, false);
			}
		}
	}

	/**
	 * Customizable entities copy X and Y of their 2D scale, and imported models copy the single
	 * Custom_Scale text to both axes. Custom items and primitives get no 2D scale here.
	 */
	private static void migrate2DScales(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customizableEntity != null) {
			CustomProperties props = customizableEntity.getCustomProperties();
			if (props != null) {
				Vector3f scale = props.get2DScale();
				if (scale != null) {
					newAspect.applyChangesForAttribute("KingMaker_2DScaleX", Float.toString(scale.x), true, true, false);
					newAspect.applyChangesForAttribute("KingMaker_2DScaleY", Float.toString(scale.y), true, true, false);
				}
			}
		}
		else if (importedModelEntity != null) {
			String scaleString = legacyAspect.stringValue("Custom_Scale");
			newAspect.applyChangesForAttribute("KingMaker_2DScaleX", scaleString, true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_2DScaleY", scaleString, true, true, false);
		}
	}

	/**
	 * Customizable entities turn their 2D translation into the 2D nudge and always use the
	 * original 2D insertion point. A CustomObject with no 2D drawing, on the object or in its
	 * properties, is shifted by +5 on X and -5 on Y, so a translation of (1, 2) becomes (6, -3).
	 * Custom items not centred on the reference point are nudged to their geometric centre,
	 * matching migrateNudge3D.
	 */
	private static void migrateNudge2D(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect) {
		if (customizableEntity != null) {
			Vector3f result = new Vector3f(0, 0, 0);
			CustomProperties props = customizableEntity.getCustomProperties();
			boolean has2DFile = false;
			if (props != null) {
				has2DFile = props.get2DFile() != null;
				Vector3f translation2D = props.get2DTranslation();
				if (translation2D != null) {
					result.x += translation2D.x;
					result.y += translation2D.y;
				}
			}
			if (customizableEntity instanceof CustomObject) {
				CustomObject custom = (CustomObject)customizableEntity;
				if (custom.getCustom2D() == null && !has2DFile) {
					result.x += 5;
					result.y -= 5;
				}
			}
			newAspect.applyChangesForAttribute("KingMaker_2DNudgeX", Float.toString(result.x), true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_2DNudgeY", Float.toString(result.y), true, true, false);
			newAspect.applyChangesForAttribute("KingMaker_UseOriginalInsertionPoint2D", "true", true, true, false);
		}
		else if (customItem != null) {
			String centerModelAboutRefPoint = legacyAspect.stringValue("Custom_Center_Model_About_Ref_Point");
			if ("false".equals(centerModelAboutRefPoint)) {
				Point3f geoCenter = customItem.getNamedPointLocal("geometricCenterPoint");
				newAspect.applyChangesForAttribute("KingMaker_2DNudgeX", Float.toString(geoCenter.x), true, true, false);
				newAspect.applyChangesForAttribute("KingMaker_2DNudgeY", Float.toString(geoCenter.y), true, true, false);
			}
		}
	}
	
	/**
	 * Records the 2D drawing file: catalog parts take it from CustomProperties and CustomObject
	 * entities from the object itself. The resource also goes to a base properties aspect, taken
	 * from the container or, for catalog parts without one, from the part. Every other case,
	 * including a customizable entity without a file, stores the "<no file selected>" placeholder.
	 */
	private static void migrateFile2D(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect,
			ImportedModelContainerEntity importedModelContainerEntity) {
		if (customizableEntity != null) {
			KingMakerCustomPropertiesAspect propsAspect = null;
			if (importedModelContainerEntity != null)
				propsAspect = importedModelContainerEntity.getAspect(KingMakerCustomPropertiesAspect.class);
			IceResource file2D = null;
			if (customizableEntity instanceof BasicCatalogPart) {
				BasicCatalogPart part = (BasicCatalogPart)customizableEntity;
				if (part.getCustomProperties() != null)
					file2D = part.getCustomProperties().get2DFile();
				if (propsAspect == null)
					propsAspect = part.getAspect(KingMakerCustomPropertiesAspect.class);
			}
			else if (customizableEntity instanceof CustomObject)
				file2D = ((CustomObject)customizableEntity).getCustom2D();
			if (file2D != null) {
				if (propsAspect != null && propsAspect instanceof BaseKingMakerCustomPropertiesAspect)
					((BaseKingMakerCustomPropertiesAspect)propsAspect).setCustom2DDWGDXFFile(file2D);
				newAspect.applyChangesForAttribute("KingMaker_2DFile", file2D.getFile().getName(), true, true, false);
			}
			else
				newAspect.applyChangesForAttribute("KingMaker_2DFile", "<no file selected>", true, true, false);
		}
		else
			newAspect.applyChangesForAttribute("KingMaker_2DFile", "<no file selected>", true, true, false);
	}

	/**
	 * Sets the first 2D representation: Box for custom items and primitives, and Auto for imported
	 * models, whose existing 2D line data moves to the new container. Customizable entities get
	 * File when a 2D drawing exists, checking the CustomObject's own first and then the
	 * properties. Without one they get Original for catalog parts and Box otherwise. migrateFile3D
	 * may later switch custom items and customizable entities to Auto.
	 */
	private static void migrate2DRepresentation(CustomItem customItem, CustomizableEntity customizableEntity, ImportedModelEntity importedModelEntity,
			SimpleIcePrimitiveObject primitiveObject, IceAttributesProvisoryAspect legacyAspect, IceAttributesProvisoryAspect newAspect,
			ImportedModelContainerEntity importedModelContainerEntity) {
		if (customItem != null) {
			newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "Box", true, true, false);
		}
		else if (customizableEntity != null) {
			IceResource file2D = null;
			CustomProperties customProps = customizableEntity.getCustomProperties();
			if (customizableEntity instanceof CustomObject)
				file2D = ((CustomObject)customizableEntity).getCustom2D();
			if (file2D == null && customProps != null)
				file2D = customProps.get2DFile();
			if (file2D != null)
				newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "File", true, true, false);
			else if (customizableEntity instanceof BasicCatalogPart)
				newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "Original", true, true, false);
			else
				newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "Box", true, true, false);
		}
		else if (importedModelEntity != null) {
			newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "Auto", true, true, false);
			List<LineData> lineData = importedModelEntity.getModelContainer().getRawLineDataFor2D();
			importedModelContainerEntity.getModelContainer().setRawLineData(lineData);
		}
		else if (primitiveObject != null) {
			newAspect.applyChangesForAttribute("KingMaker_2DRepresentation", "Box", true, true, false);
		}
	}

	/**
	 * Wraps a KingMaker custom item in a new non-visible catalog item with the given quantity and
	 * writes that quantity as text onto both items. It then hands an
	 * AddNewCustomCatalogItemCommand to the console through scheduleExecute, with addToTree passed
	 * through. The main panel and its current solution must be available.
	 */
	public static void addNonVisibleKingMakerItem(KingMakerCustomItem customItem, int quantity, boolean addToTree) {
		AppView panel = IceBoxApp.getMainPanel();
		TypeObject tObj = Solution.typeObjectByName("NonVisibleKingMakerCatalogItem_Type");
		NonVisibleKingMakerCatalogItem catItem = new NonVisibleKingMakerCatalogItem(
				"KingMakerCatalogItem",
				tObj,
				tObj.getDefaultOption());
		catItem.addItem(customItem, quantity);
		IceAttributesProvisoryAspect custItemAspect = customItem.getAspect(IceAttributesProvisoryAspect.class);
		IceAttributesProvisoryAspect catItemAspect = catItem.getAspect(IceAttributesProvisoryAspect.class);
		custItemAspect.createAttribute("KingMaker_CustomQuantity", Integer.toString(quantity), true, true);
		catItemAspect.createAttribute("KingMaker_CustomQuantity", Integer.toString(quantity), true, true);
		new AddNewCustomCatalogItemCommand(panel, panel.getSolution(), catItem, addToTree).scheduleExecute(CommandModule.getIceConsole());
	}

	/**
	 * Same pattern for a legacy typeable entity, wrapped in a catalog part catalog item instead of
	 * a non-visible KingMaker item.
	 */
	public static void migrateLegacyNonVisibleCatalogPart(TypeableEntity typeableEntity, int quantity, boolean addToTree) {
		AppView panel = IceBoxApp.getMainPanel();
		TypeObject tObj = Solution.typeObjectByName("BasicCatalogPartCatalogItem_Type");
		BasicCatalogPartCatalogItem catItem = new BasicCatalogPartCatalogItem(
				"CatalogPartCatalogItem",
				tObj,
				tObj.getDefaultOption());
		catItem.addCatalogPart(typeableEntity, quantity);
		IceAttributesProvisoryAspect catItemAspect = catItem.getAspect(IceAttributesProvisoryAspect.class);
		IceAttributesProvisoryAspect custItemAspect = typeableEntity.getAspect(IceAttributesProvisoryAspect.class);
		custItemAspect.createAttribute("KingMaker_CustomQuantity", Integer.toString(quantity), true, true);
		catItemAspect.createAttribute("KingMaker_CustomQuantity", Integer.toString(quantity), true, true);
		new AddNewCustomCatalogItemCommand(panel, panel.getSolution(), catItem, addToTree).scheduleExecute(CommandModule.getIceConsole());
	}

	/**
	 * Moves a catalog part's default quote data to KingMaker attributes when the part has a
	 * manufacturer; without one nothing changes. Each value prefers a legacy attribute and falls
	 * back to the part's own getter. Price comes from Custom_Item_Price or the unit price,
	 * description from customizable_description, and SKU from customizable_optioncode. The part
	 * joins the adapter whose unique name equals the manufacturer, if any.
	 */
	public static void migrateDefaultCustomQuote(BasicCatalogPart part) {
		String manufacturer = part.getProductManufacturer();
		if (manufacturer != null) {
			String price = part.getAttributeValueAsString("Custom_Item_Price", null);
			if (price == null)
				price = Float.toString(part.getUnitPrice());
			String descrip = part.getAttributeValueAsString("customizable_description", null);
			if (descrip == null)
				descrip = part.getQuoteDescription();
			String part_no = part.getAttributeValueAsString("customizable_optioncode", null);
			if (part_no == null)
				part_no = part.getSKU();
			String mainHeading = part.getReportMainHeading();
			String subHeading = part.getReportSubHeading();
			String imageFile = part.getXMLImage(false);
			KingMakerCustomQuoteAspect quoteAspect = part.getAspect(KingMakerCustomQuoteAspect.class);
			KingMakerCustomQuoteAdapter adapter = findCustomQuote(manufacturer);
			if (adapter != null)
				adapter.addItemToQuote(part, quoteAspect, null);
			part.applyChangesForAttribute("KingMaker_QuotePrice", price);
			part.applyChangesForAttribute("KingMaker_QuoteDescription", descrip);
			part.applyChangesForAttribute("KingMaker_QuoteSKU", part_no);
			part.applyChangesForAttribute("KingMaker_QuoteHeading", mainHeading);
			part.applyChangesForAttribute("KingMaker_QuoteSubHeading", subHeading);
			// Only the file name is kept, so "images/chair.png" becomes "chair.png"; new File
			// needs getXMLImage to return a non-null path.
			part.applyChangesForAttribute("KingMaker_QuoteImageFile", new File(imageFile).getName());
			IceAttributesProvisoryAspect newAspect = part.getAspect(IceAttributesProvisoryAspect.class);
			newAspect.getAttributeMap().remove("Custom_Item_Price");
			newAspect.getAttributeMap().remove("Custom_Description");
			newAspect.getAttributeMap().remove("Custom_Part");
			newAspect.getAttributeMap().remove("Custom_QuoteHeading");
			newAspect.getAttributeMap().remove("Custom_QuoteSubHeading");
			newAspect.getAttributeMap().remove("Custom_Quantity");
		}
	}

	/**
	 * Scans the plugin's quote adapters in order and returns the first whose unique name equals
	 * manufacturer exactly, case included, or null when none match. manufacturer must be non-null
	 * because equals is called on it.
	 */
	public static KingMakerCustomQuoteAdapter findCustomQuote(String manufacturer) {
		List<KingMakerCustomQuoteAdapter> adapters = PluginManager.getInstance().getKingMakerCustomizer().getCustomQuoteAdapters();
		KingMakerCustomQuoteAdapter retVal = null;
		for (KingMakerCustomQuoteAdapter adapter : adapters) {
			if (manufacturer.equals(adapter.getQuoteUniqueName())) {
				retVal = adapter;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Enables customization on the part's props and quote aspects when present. Only the quote
	 * attributes whose argument is non-null are overwritten, so passing null keeps the existing
	 * value. The part is flagged modified at the end.
	 */
	public static void migrateCustomQuoteAttributes(BasicCatalogPart part, String price, String sku, String descrip) {
		KingMakerCustomPropertiesAspect propsAspect = part.findAspect(KingMakerCustomPropertiesAspect.class);
		if (propsAspect != null) {
			propsAspect.enableCustomization();
			propsAspect.setCustom();
		}
		KingMakerCustomQuoteAspect quoteAspect = part.findAspect(KingMakerCustomQuoteAspect.class);
		if (quoteAspect != null) {
			quoteAspect.enableCustomization();
			quoteAspect.setCustom();
		}
		if (price != null)
			part.applyChangesForAttribute("KingMaker_QuotePrice", price);
		if (sku != null)
			part.applyChangesForAttribute("KingMaker_QuoteSKU", sku);
		if (descrip != null)
			part.applyChangesForAttribute("KingMaker_QuoteDescription", descrip);
		IceModificationProvisoryAspect modAspect = part.getAspect(IceModificationProvisoryAspect.class);
		modAspect.setModified(true);
	}

	/**
	 * Subscribed to file open events in the static block; only the start event resets the per-load
	 * state.
	 */
	private static class OpenHandler implements IceSubscriber {
		public void receive(String message, Object obj) {
			if (message.equals("ICE File Open Started")) {
				resetOpenMessageFlags();
			}
		}

		/**
		 * Fresh maps replace the old ones, so cached models, offsets and lines from a previous
		 * file are not reused, and the all-quotes prompt can appear again.
		 */
		public void resetOpenMessageFlags() {
			allQuoteReplacement = null;
			shownQuoteUpgradeMessage = false;
			offsetPerModel = new HashMap<>();
			loadedModels = new HashMap<>();
			generated2DLines = new HashMap<>();
		}
	}
}
