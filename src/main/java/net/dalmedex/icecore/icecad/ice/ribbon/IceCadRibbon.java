/*
 * Builds the tree of ribbon model objects for the ICEcad tab, which the JAXB-annotated classes in
 * this package write out as XAML. Plugin ribbon adapters get the tab first. Then one panel is
 * built whose source holds two large buttons followed by two row panels of standard buttons
 * separated by row breaks. Every plain button goes through addButton, which picks the small or
 * large image by item size and resolves image paths against the app's version. The quote split
 * button and the Link button are added only when their conditions hold.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import net.lanmerex.IceApp;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.ribbon.OrientationNode.Orientation;
import net.dalmedex.icecore.icecad.ice.ribbon.RibbonItemSizeNode.RibbonItemSize;
import net.dalmedex.icecore.icecad.ice.util.IceCadResourceUtil;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCadRibbonAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

public class IceCadRibbon {

	/**
	 * Command strings written into each button's RibbonCommandHandler as its Command attribute.
	 */
	private static final String SHOW_PALETTE_COMMAND = "ICECAD_PALETTE";
	private static final String OPEN_PROPERTY_EDITOR_COMMAND = "ICEP";
	private static final String OPEN_3D_COMMAND = "ICE_ICE3D";
	private static final String ILINES_TO_FRONT_COMMAND = "ICETOFRONT";
	private static final String INSERT_ELEVATION_COMMAND = "ICEELEV";
	private static final String TOGGLE_WARNING_COMMAND = "ICEWARNING";
	private static final String SHOW_WARNING_DETAIL_COMMAND = "ICEWARNINGDETAIL";
	private static final String LINK_TO_DOCUMENT_COMMAND = "ICE_DOC_CONNECT";
	/**
	 * The trailing space separates the prefix from the manufacturer short name appended in
	 * getQuoteButton; a short name ABC yields the command "OPEN_QUOTE ABC".
	 */
	private static final String OPEN_QUOTE_COMMAND = "OPEN_QUOTE ";

	/**
	 * Items added directly to source are written in call order, because RibbonPanelSource.add
	 * appends to a list, so reordering these calls reorders the output.
	 */
	public static final RibbonTab buildIceCadRibbon(final IceCadIceApp app){
		RibbonTab tab = new RibbonTab();
		tab.setTitle("ICEcad");
		tab.setKey("ICEcad");
		
		// Plugin adapters receive the tab before the ICEcad panel is added to it.
		addPluginRibbonDetail(tab, app);
		
		RibbonPanel panel = new RibbonPanel();
		tab.add(panel);
		
		RibbonPanelSource source = new RibbonPanelSource();
		panel.setSource(source);
		source.setTitle("ICEcad");
		
		// Large items read only the largeImagePath argument, so the small path is null here; the
		// standard buttons below do the reverse.
		addButton(app, tab, source, "PaletteBtn", SHOW_PALETTE_COMMAND, "Ice Palette", true, null, "/Icons/Tree_24x24.png", true, Orientation.Vertical, RibbonItemSize.Large, RibbonCommandDocument.ICE_CAD_DOCUMENT);
		addButton(app, tab, source, "PropertyBtn", OPEN_PROPERTY_EDITOR_COMMAND, "Properties", true, null, "/Icons/Properties_large.png", true, Orientation.Vertical, RibbonItemSize.Large, RibbonCommandDocument.ICE_CAD_DOCUMENT);
		
		RibbonRowPanel panel1 = new RibbonRowPanel();		
		source.add(panel1, tab);
		
		addButton(app, tab, panel1, "open3DBtn", OPEN_3D_COMMAND, "Open 3D", true, "/Icons/3D 15x15.png", null, true, Orientation.Horizontal, RibbonItemSize.Standard, RibbonCommandDocument.ICE_CAD_DOCUMENT);
		// A row break follows each standard button in panel1, keeping the buttons apart within the
		// row panel.
		panel1.add(new RibbonRowBreak(), tab);
		addButton(app, tab, panel1, "iLinesToFrontBtn", ILINES_TO_FRONT_COMMAND, "i-Lines to Front", true, "/Icons/ilines to Front 15x15.png", null, true, Orientation.Horizontal, RibbonItemSize.Standard, RibbonCommandDocument.ICE_CAD_DOCUMENT);
		panel1.add(new RibbonRowBreak(), tab);
		
		// getQuoteButton returns null when no quote adapter qualifies; in that case both the
		// quotes entry and its row break are left out.
		RibbonSplitButton quoteButton = getQuoteButton(tab, app);
		if (quoteButton != null){
			panel1.add(quoteButton, tab);
			panel1.add(new RibbonRowBreak(), tab);
		}

		RibbonRowPanel panel2 = new RibbonRowPanel();
		source.add(panel2, tab);
		
		addButton(app, tab, panel2, "elevations", INSERT_ELEVATION_COMMAND, "Insert Elevation", true, "/Icons/elevation 15X15.png", null, true, Orientation.Horizontal, RibbonItemSize.Standard, RibbonCommandDocument.ICE_CAD_DOCUMENT);
		panel2.add(new RibbonRowBreak(), tab);
		addButton(app, tab, panel2, "toggleWarnings", TOGGLE_WARNING_COMMAND, "Notifications Hide/Show", true, "/Icons/hide show notfications.png", null, true, Orientation.Horizontal, RibbonItemSize.Standard, RibbonCommandDocument.ICE_CAD_DOCUMENT);
		panel2.add(new RibbonRowBreak(), tab);
		addButton(app, tab, panel2, "showWarnings", SHOW_WARNING_DETAIL_COMMAND, "Notification Details", true, "/Icons/notification details.png", null, true, Orientation.Horizontal, RibbonItemSize.Standard, RibbonCommandDocument.ICE_CAD_DOCUMENT);
		
		// Under the legacy save flag a row break is appended to panel2, and the Link button goes
		// into source as a third large vertical button after the row panels. It is the only button
		// tagged ACITVE_DOCUMENT rather than ICE_CAD_DOCUMENT.
		if (IceApp.USE_LEGACY_ICECAD_SAVE){
			panel2.add(new RibbonRowBreak(), tab);
			addButton(app, tab, source, "LinkBtn", LINK_TO_DOCUMENT_COMMAND, "Link", true, null, "/Icons/startICEcad.png", true, Orientation.Vertical, RibbonItemSize.Large, RibbonCommandDocument.ACITVE_DOCUMENT);
		}
		
		// This is the final step, run after every item, including the optional ones, has been
		// added.
		tab.setTag();
		return tab;
	}
	
	private static void addPluginRibbonDetail(RibbonTab tab, final IceCadIceApp app){
		// Adapters run in the order the ribbon customizer returns them, and each gets the whole
		// tab.
		for (IceCadRibbonAdapter adapter : PluginManager.getIceCadRibbonCustomizer().getIceCadRibbonAdapters()){
			adapter.addToRibbon(tab, app);
		}
	}
	
	/**
	 * Builds one RibbonButton and appends it to container. When showImage is true,
	 * RibbonItemSize.Standard selects smallImagePath as the Image, and any other size selects
	 * largeImagePath as the LargeImage, so the unused path may be null. Each chosen path is
	 * resolved to an absolute file path for app.getVersion(). When showImage is false, neither
	 * path is read and no image is set. The tab is passed through so the container can record the
	 * button's id.
	 */
	private static void addButton(IceCadIceApp app, RibbonTab tab, RibbonItemContainer container, String id, String command, String text, boolean showText, String smallImagePath, String largeImagePath, boolean showImage, Orientation orientation, RibbonItemSize size, RibbonCommandDocument ribbonCommandDocument){
		RibbonButton button = new RibbonButton();
		button.setId(id);
		button.setCommand(command);
		button.setText(text);
		button.setShowText(showText);
		if (showImage){
			if (RibbonItemSize.Standard.equals(size)){
				RibbonButtonImage image = new RibbonButtonImage();
				image.setUriSource(IceCadResourceUtil.getIceCadResourceFile(app.getVersion(), smallImagePath).getAbsolutePath());
				button.setImage(image);
			}
			else{
				RibbonButtonLargeImage image = new RibbonButtonLargeImage();
				image.setUriSource(IceCadResourceUtil.getIceCadResourceFile(app.getVersion(), largeImagePath).getAbsolutePath());
				button.setLargeImage(image);
			}
		}
		button.setShowImage(showImage);
		button.setOrientation(orientation);
		button.setRibbonItemSize(size);
		button.setRibbonCommandDocument(ribbonCommandDocument);
		container.add(button, tab);
	}

	/**
	 * Returns null in presentation mode or when no quote adapter qualifies. An adapter qualifies
	 * only if its short name, menu name and action are all non-null and the action is visible. The
	 * split button is created for the first qualifying adapter. Each qualifying adapter then adds
	 * one child whose id and command end with its short name. For example, three adapters of which
	 * one has a hidden action give a split button with two entries.
	 */
	private static RibbonSplitButton getQuoteButton(RibbonTab tab, IceCadIceApp app) {
		RibbonSplitButton button = null;
		if (!IceBoxConfiguration.isPresentationICE()) {
			for (IceQuoteAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters()) {
				String manufacturerQuoteShortName = adapter.getManufacturerQuoteShortName();
				String quoteMenuName = adapter.getQuoteMenuName();
				IceAction quoteAction = adapter.getQuoteAction();
				if (manufacturerQuoteShortName != null && quoteMenuName != null && quoteAction != null && quoteAction.isVisible()){
					if (button == null){
						button = new RibbonSplitButton();
						button.setRibbonItemSize(RibbonItemSize.Standard);
						button.setText("Quotes");
						button.setShowText(true);
						button.setId("quotesCombo");
						RibbonButtonImage image = new RibbonButtonImage();
						image.setUriSource(IceCadResourceUtil.getIceCadResourceFile(app.getVersion(), "/Icons/quote 15x15.png").getAbsolutePath());
						button.setImage(image);
						button.setShowImage(true);
						button.setRibbonCommandDocument(RibbonCommandDocument.ICE_CAD_DOCUMENT);
					}
					// The child reuses the quote icon and is standard size, so addButton reads
					// only the small path.
					addButton(app, tab, button, "quotesCombo" + manufacturerQuoteShortName, OPEN_QUOTE_COMMAND + manufacturerQuoteShortName, quoteMenuName, true, "/Icons/quote 15x15.png", null, true, Orientation.Vertical, RibbonItemSize.Standard, RibbonCommandDocument.ICE_CAD_DOCUMENT); 
				}
			}
		}
		return button;
	}
	
}
