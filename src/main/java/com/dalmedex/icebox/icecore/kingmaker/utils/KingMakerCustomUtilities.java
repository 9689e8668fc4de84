/*
 * Static helpers for custom items: they read and write an entity's custom properties, decide
 * whether an entity may be customized, and build the editor widgets for its attributes. Most
 * methods look up aspects on an IceEntity and quietly return null, false or a default when an
 * aspect is missing. For editing, buildDynamicComponentPanel picks a widget by the attribute's
 * proxy type, and one of the build helpers attaches a CustomizationEditorFieldListener to it.
 * Other helpers show file choosers and messages, build the custom quote list, and place a 2D text
 * tag. No state is shared between calls beyond the last import folder, which is kept in
 * IceBoxProperties.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.Import3DFileSelectorAttributeProxy;
import com.dalmedex.icebox.icecore.kingmaker.entity.BaseKingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.CatalogPartKingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomizationEditorAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerItemCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.nonvisible.NonVisibleKingMakerCatalogItem;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.ui.CustomizationEditorFieldListener;
import com.dalmedex.icebox.icecore.kingmaker.ui.KingMakerCustomizationEditor;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.ColorSwatchDisplayComponent;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.ComboBoxDisplayComponent;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.FileSelectionDisplayComponent;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.FileSelectionFileChooserAction;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.ImageSelectionDisplayComponent;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.TextFieldDisplayComponent;
import com.dalmedex.icebox.icecore.nonvisibles.system.BasicCatalogPartCatalogItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ColorAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ImageSelectorAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntegerAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

/**
 * Holds no fields, and every method is static, so calls can be made in any order without setup.
 */
public class KingMakerCustomUtilities
{
	/**
	 * Copies into compareNode the current string value of each attribute key that the entity's
	 * active custom quote adapter lists for comparison. Nothing is added unless the attributes
	 * aspect, the quote aspect, a non-null quote unique name, the adapter and its key set are all
	 * present.
	 */
	public static void populateCompareNodeForCustomQuote(IceEntity entity, CompareNode compareNode)
		{
			IceAttributesProvisoryAspect attrsAspect = entity.getAspect(IceAttributesProvisoryAspect.class);
			KingMakerCustomQuoteAspect customQuoteAspect = entity.getAspect(KingMakerCustomQuoteAspect.class);

			if(customQuoteAspect != null && attrsAspect != null && customQuoteAspect.getCustomQuoteUniqueName() != null)
			{
				KingMakerCustomQuoteAdapter customQuoteAdapter = customQuoteAspect.getCurrentCustomQuoteAdapter();
				if(customQuoteAdapter != null)
				{
					Set<String> compareAttributes = customQuoteAdapter.getAttributeCompareMap();
					if(compareAttributes != null)
					{
						for(String key : compareAttributes)
						{
							// The value is read from the entity's own attributes aspect, so the
							// adapter only supplies which keys to compare, not their values.
							String value = attrsAspect.stringValue(key);
							compareNode.addCompareValue(key, value);
						}
					}
				}


			}
		}
	
	
	/**
	 * True only when the entity has a custom quote aspect whose unique name equals
	 * manufacturerQuoteID. A null ID always gives false, because the null check comes before
	 * equals.
	 */
	public static boolean isQuotable(IceEntity iceEntity, String manufacturerQuoteID)
		{
			KingMakerCustomQuoteAspect customQuoteAspect = iceEntity.getAspect(KingMakerCustomQuoteAspect.class);
			if(customQuoteAspect != null)
			{
				String customQuoteUniqueName = customQuoteAspect.getCustomQuoteUniqueName();
				if(manufacturerQuoteID != null && manufacturerQuoteID.equals(customQuoteUniqueName))
				{
					return true;
				}
			}
	
			return false;
		}
	
	
	/**
	 * Returns the attribute object for key, or null when the entity has no attributes aspect.
	 */
	public static Attribute getCustomPropertyAttribute(IceEntity iceEntity, String key)
		{
			
			IceAttributesProvisoryAspect attrsAspect = iceEntity.getAspect(IceAttributesProvisoryAspect.class);
			if(attrsAspect != null)
			{
				return attrsAspect.getAttributeObject(key);
			}
			return null;
		}

	/**
	 * Writes value through the attributes aspect; with no aspect the call does nothing. The three
	 * flags are passed unchanged to applyChangesForAttribute.
	 */
	public static void applyCustomPropertyValue(IceEntity iceEntity, String key, String value)
		{
			IceAttributesProvisoryAspect attrsAspect = iceEntity.getAspect(IceAttributesProvisoryAspect.class);
			if(attrsAspect != null)
			{
				attrsAspect.applyChangesForAttribute(key, value, true, true, false);
			}
		}

	/**
	 * Falls back to defaultValue both when the aspect is missing and, through stringValue's own
	 * default, when the key has no value.
	 */
	public static String getPropertyStringValue(IceEntity iceEntity, String key, String defaultValue)
		{
			IceAttributesProvisoryAspect attrsAspect = iceEntity.getAspect(IceAttributesProvisoryAspect.class);
			if(attrsAspect != null)
			{
				return attrsAspect.stringValue(key, defaultValue);
			}
			return defaultValue;
		}

	/**
	 * Round-trips the default through a string, e.g. 1.5f becomes "1.5" and parses back to 1.5f. A
	 * stored value that is not numeric makes Float.parseFloat throw NumberFormatException.
	 */
	public static float getPropertyFloatValue(IceEntity iceEntity, String key, float defaultValue)
		{
			return Float.parseFloat(getPropertyStringValue(iceEntity, key, String.valueOf(defaultValue)));
		}

	
	
/**
 * This is used to create an item aspect.
 */
	public static BaseKingMakerCustomPropertiesAspect createDefaultCustomPropertiesAspect(KingMakerCustomItem item)
		{
			// Unlike the catalog part variant below, this does not install the default creation
			// map.
			return new KingMakerItemCustomPropertiesAspect(item);
		}



/**
 * This is used to create a catalog part aspect - to store general custom properties and turn a catalog part into a
 * custom item
 */
	public static CatalogPartKingMakerCustomPropertiesAspect createCatalogCustomPropertiesAspect(BasicCatalogPart pPart)
		{
			// The aspect is built first and then given its default creation map before it is
			// returned.
			CatalogPartKingMakerCustomPropertiesAspect aspect = new CatalogPartKingMakerCustomPropertiesAspect(pPart);
			
			setupDefaultKingMakerCustomPropertiesCreationMap(aspect);
			
		
			return aspect;
		}
	
	/**
	 *  Sets the default values of the custom properties the aspect creates.
	 */
	private static void setupDefaultKingMakerCustomPropertiesCreationMap(KingMakerCustomPropertiesAspect aspect )
		{
			// Every value is a string. Numbers, booleans ("true"/"false") and colors
			// (comma-separated component triples) are all parsed later by their attribute types.
			HashMap<String, String> map = new HashMap<String, String>();
			
			
			// Nudge and rotate default to 0 and scale defaults to 1, so a fresh item starts with
			// no 2D or 3D change to its transform.
			map.put("KingMaker_2DNudgeX", "0");
			map.put("KingMaker_2DNudgeY", "0");
			map.put("KingMaker_2DRotateZ", "0");
			map.put("KingMaker_2DScaleX", "1");
			map.put("KingMaker_2DScaleY", "1");

			map.put("KingMaker_3DNudgeX", "0");
			map.put("KingMaker_3DNudgeY", "0");
			map.put("KingMaker_3DNudgeZ", "0");
			map.put("KingMaker_3DRotateX", "0");
			map.put("KingMaker_3DRotateY", "0");
			map.put("KingMaker_3DRotateZ", "0");
			map.put("KingMaker_3DScaleX", "1");
			map.put("KingMaker_3DScaleY", "1");
			map.put("KingMaker_3DScaleZ", "1");

			map.put("KingMaker_2DRepresentation", "Original");
			map.put("KingMaker_2DLength", "30");
			map.put("KingMaker_2DWidth", "30");
			
			// These 2D and 3D file entries use a placeholder label as their value rather than an
			// empty string.
			map.put("KingMaker_2DFile", "<no file selected>");
			
			map.put("KingMaker_2DColor", "71,176,183");

			// 3d
			map.put("KingMaker_3DRepresentation", "Original");
			map.put("KingMaker_3DLength", "30");
			map.put("KingMaker_3DWidth", "30");
			map.put("KingMaker_3DHeight", "30");
			map.put("KingMaker_3DColor", "71,176,183");
			map.put("KingMaker_3DFile", "<no file selected>");
			
			//3d box
			map.put("KingMaker_3DBoxUseImageForFront", "Use 3D Model Color");
			map.put("KingMaker_3DBoxUseImageForBack", "Use 3D Model Color");
			map.put("KingMaker_3DBoxUseImageForTop", "Use 3D Model Color");
			map.put("KingMaker_3DBoxUseImageForBottom", "Use 3D Model Color");
			map.put("KingMaker_3DBoxUseImageForLeft", "Use 3D Model Color");
			map.put("KingMaker_3DBoxUseImageForRight", "Use 3D Model Color");
			// An empty finish string is given for every box face, while every face's image option
			// defaults to the model color.
			map.put("KingMaker_3DBoxFrontFinish", "");
			map.put("KingMaker_3DBoxBackFinish", "");
			map.put("KingMaker_3DBoxTopFinish", "");
			map.put("KingMaker_3DBoxBottomFinish", "");
			map.put("KingMaker_3DBoxLeftFinish", "");
			map.put("KingMaker_3DBoxRightFinish", "");
			
			
			
			//texture escape hatch
			map.put("KingMaker_Texture3DOption", "All faces use color in 3D view");
			map.put("KingMaker_3DTextureImage", "");
					
			// location
			map.put("KingMaker_Scale2DWith3D", "true");
			map.put("KingMaker_UseOriginalInsertionPoint", "false");
			map.put("KingMaker_UseOriginalInsertionPoint2D", "false");
			
			map.put("KingMaker_LineSelectionOption", "Single object selection");
			
			// lights
			map.put("IceRenderLightShiningOn", "false");
			map.put("IceRenderLightBrightness", "1");
			map.put("IceRenderLightUseColor", "false");
			map.put("IceRenderLightColor", "255,255,255");
			
			//shadows
			map.put("KingMaker_AddDropShadow", "true");
			
			//advanced features
			map.put("KingMaker_Show_Advanced_Features", "false");
			
			
			// The map is handed to the aspect in full; any key left out of it gets no default from
			// this method.
			aspect.setAttributeCreationMap(map);
			
		}
	

	
	/**
	 * Returns the absolute path of the quote's icon or image with backslashes turned into forward
	 * slashes, e.g. C:\img\a.png becomes C:/img/a.png. Returns null when the entity has no custom
	 * quote aspect.
	 */
	public static String getCustomQuoteImagePath(IceEntity iceEntity, boolean iconFlag)
		{
			KingMakerCustomQuoteAspect customquoteAspect = iceEntity.getAspect(KingMakerCustomQuoteAspect.class);
			if(customquoteAspect != null)
			{
				return customquoteAspect.getCustomQuoteIcon(iconFlag).getFile().getAbsolutePath().replace('\\','/');
			}
			
			return null;
		}
	
	
	/**
	 * Each message helper queues its dialog with invokeLater, so the dialog opens on the Swing
	 * event thread after the current event ends, and the caller returns at once without waiting
	 * for the user.
	 */
	public static void show2D3DNoneMessage(final Component parentComponent)
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						JOptionPane.showMessageDialog(parentComponent, "2D and 3D representation cannot both be set to None at the same time.");
					}
				});
		}

	public static void show3DCannotBeNoneMessage(final Component parentComponent)
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						JOptionPane.showMessageDialog(parentComponent, "3D representation cannot be set to None while 2D representation is set to Auto.");
					}
				});
		}

	public static void show2DCannotBeAutoMessage(final Component parentComponent)
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						JOptionPane.showMessageDialog(parentComponent, "2D representation cannot be set to Auto while 3D representation is set to None.");
					}
				});
		}

	/**
	 * Accepts files by the extensions i3dx, ase, skp, dwg and ifc; the description text is only
	 * the label shown in the chooser.
	 */
	public static File show3DModelFileChooser(final Component pParentComponent)
	{
		return showFileChooser(pParentComponent, new FileNameExtensionFilter("3D Models - i3Dx, skp, 3D dwg, ifc", "i3dx", "ase", "skp", "dwg", "ifc") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		);
	}
	
	/**
	 * Opens a modal open dialog that starts in the folder stored under LastModelImportPath, if
	 * there is one. On approval it stores the chosen file's parent folder under that key so the
	 * next dialog opens there, and returns the file; otherwise it returns null.
	 */
	public static File showFileChooser(Component pParentComponent, FileNameExtensionFilter filter)
		{
			final String cModelImportKey = "LastModelImportPath";
			String lastImport = IceBoxProperties.getPropertyValue(cModelImportKey);
	
			IceFileChooser importFileChooser = new IceFileChooser();
			importFileChooser.setFileFilter(filter);
			// Turning off the accept-all filter limits the list to the given filter's extensions.
			importFileChooser.setAcceptAllFileFilterUsed(false);
			if(lastImport != null) importFileChooser.setCurrentDirectory(new File(IceBoxProperties.getPropertyValue(cModelImportKey)));
			if(pParentComponent == null)
			{
				// A null parent is replaced with the application frame, so the dialog is still
				// centered on the app.
				pParentComponent = IceBoxApp.getAAppFrame();
			}
			int result = importFileChooser.showOpenDialog(pParentComponent);
			// 0 means the user approved a selection
			if(result == 0)
			{
				File modelFile = importFileChooser.getSelectedFile();
				// The 3D and 2D choosers share this one key, so the last folder used by either one
				// is where both open next time.
				IceBoxProperties.setProperty(cModelImportKey, modelFile.getParentFile().getAbsolutePath());
				return modelFile;
			}
			importFileChooser.setVisible(false);
			return null;
		}
	
	/**
	 * Restricts the chooser to the dxf extension.
	 */
	public static File show2DModelFileChooser(final Component pParentComponent)
	{
		return showFileChooser(pParentComponent, new FileNameExtensionFilter("DXF Files - dxf", "dxf") //$NON-NLS-1$ //$NON-NLS-2$
		);
	}

	/**
	 * "None" is the sentinel for no custom quote. A null aspect, a null unique name or "None" all
	 * give false.
	 */
	public static boolean isCurrentlyOnCustomQuote(KingMakerCustomQuoteAspect customQuoteAspect)
	{
		boolean ret = false;
		if(customQuoteAspect != null)
		{
			String customQuoteID = customQuoteAspect.getCustomQuoteUniqueName();
			if(customQuoteID != null && !customQuoteID.equals("None"))
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Only a selection of exactly one entity is tested; zero or several selected entities give
	 * null.
	 */
	public static IceEntity selectedEntitySupportsCustomization(Solution solution)
	{
		IceEntity ret = null;
		int selectedCount = solution.getSelectedEntityCount();
		if(selectedCount == 1)
		{
			IceEntity selectedEnt = solution.getSelectedIceEntities().get(0);
			ret = entitySupportsCustomization(selectedEnt);			
		}
		
		return ret;
		
	}


	/**
	 * Catalog item wrappers are unwrapped before testing, so the returned entity can be the inner
	 * catalog part or custom item rather than the object that was selected. It returns null when
	 * customization is not supported.
	 */
	public static IceEntity entitySupportsCustomization(IceEntity selectedEnt)
		{
			IceEntity ret = null;
			
			
			if(selectedEnt instanceof BasicCatalogPartCatalogItem)
			{
				ret = testEntityAspectsForCustomization( ((BasicCatalogPartCatalogItem)selectedEnt).getCatalogPart() );
			
			}
			else if(selectedEnt instanceof NonVisibleKingMakerCatalogItem)
			{
				ret = testEntityAspectsForCustomization( ((NonVisibleKingMakerCatalogItem)selectedEnt).getKingMakerItem() );
			}
			else
			{
				ret = testEntityAspectsForCustomization(selectedEnt);
				
			}
			
			return ret;
		}


	/**
	 * An entity qualifies through its custom properties aspect or, failing that, its custom quote
	 * aspect. After that, the database check can veto the result.
	 */
	public static IceEntity testEntityAspectsForCustomization(IceEntity selectedEnt)
		{
			IceEntity ret = null;
			
			KingMakerCustomPropertiesAspect propertiesAspect = selectedEnt.findAspect(KingMakerCustomPropertiesAspect.class);
			if(propertiesAspect != null && propertiesAspect.canBeCustomized())
			{
				ret = selectedEnt;
			}
			
			if(ret == null)
			{ //also test the custom quote aspect for customizability
				KingMakerCustomQuoteAspect kingMakerCustomQuoteAspect = selectedEnt.findAspect(KingMakerCustomQuoteAspect.class);
				if(kingMakerCustomQuoteAspect != null && kingMakerCustomQuoteAspect.canBeCustomized())
				{
					ret = selectedEnt;
				
				}
			}

			// The database check runs only for EntityObject instances; other entities that pass
			// the aspect tests are returned without it.
			if(ret != null && ret instanceof EntityObject  )
			{
				boolean isSafeToAllowCustom = isInAllowCustomDatabase((EntityObject)ret);
				if(isSafeToAllowCustom == false)
					{
						ret = null;
					}
			}
		
			return ret;
		}


	/**
	 * Returns false when the name of the database that defines the current option contains any of
	 * the listed strings as a substring, not only as a whole name. The first match ends the loop.
	 * An entity with no current option passes.
	 */
	private static boolean isInAllowCustomDatabase(EntityObject entityObject)
		{
		String[] pBadSystems = new String[] {"LANMEREX", "SIMO", "Modular_Electrical", "SMI", "DMF", "SAT", "Wrightline"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			
		
			boolean ret = true;
			OptionObject currentOption = entityObject.getCurrentOption();
			if(currentOption != null)
			{
				String optionDB = currentOption.getDatabaseNameDefinedIn();
				
				for(String id : pBadSystems)
				{
					if(optionDB.contains(id))
					{
						ret = false;
						break;
					}
				}
			}
			
			return ret;
		}


	/**
	 * Chooses a widget by the attribute's proxy type, testing the types in the order shown, so the
	 * first matching branch wins. Returns null when the proxy matches none of them.
	 */
	public static Component buildDynamicComponentPanel(IceEntity iceEntity, KingMakerCustomizationEditorAspect customEditorAspect, IceAttributesProvisoryAspect attrsAspect, Attribute attribute, Solution solution, final KingMakerCustomizationEditor editor, final String placeHolderPath, boolean showCustomImage, String imagePath)
		{
		Component displayComponent = null;
			
			AttributeProxy proxy = attribute.getAttributeProxy();
			
			
			// Read once for the combo box, file and color branches. The image branch uses
			// imagePath instead, and the text branch uses the attribute's editor string.
			String currentValue = attrsAspect.stringValue(attribute.getKey());
			
			if(proxy instanceof ImageSelectorAttributeProxy)
			{
					Component comp = buildImageSelectorDisplayComponent(iceEntity, customEditorAspect, editor, solution, attribute, imagePath, placeHolderPath, showCustomImage);
					displayComponent = comp;
			}
			else if(proxy instanceof BooleanAttributeProxy)
				{
					// Boolean and option proxies both become combo boxes; the flag makes boolean
					// values show as Yes/No.
					Component comp = buildComboBoxDisplayComponent(iceEntity, customEditorAspect, editor, solution, attribute, currentValue, true);
					displayComponent = comp;
				}
				else if(proxy instanceof OptionAttributeProxy)
				{
					Component comp = buildComboBoxDisplayComponent(iceEntity, customEditorAspect, editor, solution, attribute, currentValue, false);
					displayComponent = comp;
				}
				else if(proxy instanceof Import3DFileSelectorAttributeProxy)
				{
					// The file selector gets a callback rather than a file, so the chooser opens
					// only when the user asks for it, with the editor as its parent.
					Component comp = buildSelectorDisplayComponent(iceEntity, customEditorAspect, editor, solution, attribute, currentValue, new FileSelectionFileChooserAction() {

						@Override
						public File showFileChooser()
						{
							return KingMakerCustomUtilities.show3DModelFileChooser(editor);
						}
					} );
					displayComponent = comp;							
				}
				else if(proxy instanceof DXFFileSelectAttributeProxy)
					{
						Component comp = buildSelectorDisplayComponent(iceEntity, customEditorAspect, editor, solution, attribute, currentValue,new FileSelectionFileChooserAction() {
							
							@Override
							public File showFileChooser()
							{
								return KingMakerCustomUtilities.show2DModelFileChooser(editor);
							}
						});
						displayComponent = comp;
					}
					
				else if(proxy instanceof StringAttributeProxy || proxy instanceof FloatAttributeProxy || proxy instanceof IntegerAttributeProxy)
					{
						// Text fields start from getValueAsStringForEditor, not from the raw
						// stored string used by the other branches.
						Component comp = buildTextFieldDisplayComponent(iceEntity, customEditorAspect, editor, solution, attribute, attribute.getValueAsStringForEditor());
						displayComponent = comp;
					}
					else if(proxy instanceof ColorAttributeProxy)
					{
						Component comp = buildColorSwatchFieldDisplayComponent(iceEntity, customEditorAspect, editor, solution, attribute, currentValue);
						displayComponent = comp;
					}
				
			return displayComponent;
		}
	
	
	/**
	 * Each build helper follows the same pattern: it creates the widget, wraps it with the entity,
	 * editor aspect, editor and solution in a CustomizationEditorFieldListener, and attaches that
	 * listener to the same widget before returning it.
	 */
	private static Component buildColorSwatchFieldDisplayComponent( IceEntity iceEntity, KingMakerCustomizationEditorAspect customEditorAspect , KingMakerCustomizationEditor editor, Solution ice3DApp, Attribute attribute, String currentValue)
	{
		ColorSwatchDisplayComponent comp = new ColorSwatchDisplayComponent(editor,attribute,currentValue);
		CustomizationEditorFieldListener listener = new CustomizationEditorFieldListener(iceEntity, customEditorAspect,  editor, ice3DApp, comp);
		comp.attachListener(listener);
		return comp;
	}
	
	
	public static Component buildSelectorDisplayComponent(IceEntity iceEntity, KingMakerCustomizationEditorAspect customEditorAspect, KingMakerCustomizationEditor editor, Solution ice3DApp, Attribute attribute, String currentValue, FileSelectionFileChooserAction fileSelectionAction)
		{
			FileSelectionDisplayComponent comp = new FileSelectionDisplayComponent(editor, attribute, currentValue, fileSelectionAction);
			
			CustomizationEditorFieldListener listener = new CustomizationEditorFieldListener(iceEntity, customEditorAspect,  editor, ice3DApp, comp);
			comp.attachListener(listener);
			return comp;
		}
	
	public static Component buildImageSelectorDisplayComponent(IceEntity iceEntity, KingMakerCustomizationEditorAspect customEditorAspect,  KingMakerCustomizationEditor editor, Solution ice3DApp, Attribute attribute,String currentPath, String placeHolderPath, boolean showPlaceholder)
		{
		// showPlaceholder decides whether the image widget may show placeholderPath in place of
		// the current image.
		ImageSelectionDisplayComponent comp = new ImageSelectionDisplayComponent(editor, attribute, currentPath, placeHolderPath, showPlaceholder);
			CustomizationEditorFieldListener listener = new CustomizationEditorFieldListener(iceEntity,  customEditorAspect, editor,  ice3DApp, comp);
			comp.attachListener(listener);
			return comp;
		}
	
	
	public static Component buildTextFieldDisplayComponent(IceEntity iceEntity, KingMakerCustomizationEditorAspect aspect, KingMakerCustomizationEditor editor, Solution ice3DApp, Attribute attribute, String currentValue)
	{
			TextFieldDisplayComponent comp = new TextFieldDisplayComponent(editor, attribute, currentValue);	
			CustomizationEditorFieldListener listener = new CustomizationEditorFieldListener(iceEntity, aspect,  editor, ice3DApp, comp);
			comp.attachListener(listener);
			return comp;
	}


	public static Component buildComboBoxDisplayComponent(IceEntity iceEntity, KingMakerCustomizationEditorAspect aspect, KingMakerCustomizationEditor editor, Solution ice3DApp, Attribute attribute, String currentValue, boolean isBoolean)
		{
			
			// The choice list is built before the combo box, so the first entry, the current
			// value, is the one shown first.
			List<String> posValues = getAttributePossibleValues(iceEntity, attribute, currentValue, isBoolean);
			
			ComboBoxDisplayComponent comp = new ComboBoxDisplayComponent(editor, attribute, posValues);
			
			
			CustomizationEditorFieldListener listener = new CustomizationEditorFieldListener(iceEntity,aspect, editor, ice3DApp, comp);
			comp.attachListener(listener);
			return comp;
		}


	/**
	 * Builds the list of choices for a combo box, with the current value first.
	 */
	public static List<String> getAttributePossibleValues(IceEntity iceEntity, Attribute attribute, String currentValue, boolean isBoolean)
		{
			List<String> posValues = new ArrayList<String>();
			
			// Any value other than "true", including null, puts "No" first.
			if(isBoolean)
			{
				if("true".equals(currentValue))
				{
					posValues.add("Yes");
					posValues.add("No");
				}
				else
				{
					posValues.add("No");
					posValues.add("Yes");
				}
			}
			else
			{
				// The current value is always first. Possible values equal to it are skipped, e.g.
				// current "Original" with possible values [None, Original, Auto] gives [Original,
				// None, Auto]. Entities that are not TypeableEntity get a one-entry list.
				posValues.add(currentValue);
				if(iceEntity instanceof TypeableEntity)
					{
						TypeableEntity tEnt = (TypeableEntity)iceEntity;
						Collection<PossibleValue> values = tEnt.getAttributePossibleValues(attribute.getKey(), false, tEnt.getCurrentType());
						for(PossibleValue value : values)
							{
								String string = value.getValue();
								if(!string.equals(currentValue))
									{
										posValues.add(string);
									}
							}
					}
			}
			
			
			return posValues;
		}
	
	


	/**
	 * Removes, in place, every attribute with one of the five light keys. The matches are gathered
	 * first and removed afterwards, because removing from a collection while looping over it with
	 * for-each would throw ConcurrentModificationException.
	 */
	public static void hideLightAttributes(Collection<Attribute> attributes)
		{
			List<Attribute> bads = new ArrayList<Attribute>();
			for(Attribute attribute : attributes)
				{
					if(attribute.getKey().equals("IceRenderLightShiningOn") //just the 'shiny' light effect related properties
							|| attribute.getKey().equals("IceRenderLightBrightness")
							|| attribute.getKey().equals("IceRenderLightUseColor")
							|| attribute.getKey().equals("IceRenderLightColor")
							|| attribute.getKey().equals("IceRenderLightPulsatingPeriod")
							)
					{
						bads.add(attribute);
					}
				}
			
			for(Attribute bad : bads)
				{
					attributes.remove(bad);
				}
		}
	
	/**
	 * Visible items have every KingMaker_CustomQuantity attribute removed in place; for
	 * non-visible items the list is left unchanged. The same gather-then-remove pattern is used.
	 */
	public static void hideQuantityAttributeForVisibleItems(TypeableEntity pEnt, Collection<Attribute> attributes)
	{
		
	
		if(pEnt.isNonVisible() == false)
		{
			List<Attribute> bads = new ArrayList<Attribute>();
			for(Attribute attribute : attributes)
				{
					if(attribute.getKey().equals("KingMaker_CustomQuantity")
							)
					{
						bads.add(attribute);
					}
				}
			
			for(Attribute bad : bads)
				{
					attributes.remove(bad);
				}
		}
	
	}


	

	

	/**
	 * Returns the customizer's quote adapters in their natural sort order, with pTop placed at
	 * index 0 if it is non-null. With a non-null aspect, adapters that do not accept the item are
	 * left out; with a null aspect all adapters are kept.
	 */
	public static Object[] buildQuoteList(final String pTop, KingMakerCustomQuoteAspect customQuoteAspect)
		{
	
			List<KingMakerCustomQuoteAdapter> fromCustomizer = PluginManager.getInstance().getKingMakerCustomizer().getCustomQuoteAdapters();
			// Sorting requires the adapters to be mutually comparable, and it reorders the list
			// returned by the customizer.
			Collections.sort(fromCustomizer);
			List<Object> values = new ArrayList<Object>();
			
			for(KingMakerCustomQuoteAdapter adapter : fromCustomizer)
				{
					if(customQuoteAspect != null && !adapter.canAcceptItem(customQuoteAspect))
					{
						continue;
					}
					
					values.add(adapter);
				}
			
			
			
			if(pTop != null)
			{
				values.add(0, pTop);
			}
			
			return values.toArray();
		}


		/**
		 * Prefers the quote's display name. Otherwise it takes the product manufacturer and swaps
		 * it for the long name of an adapter whose short name matches. Because the loop does not
		 * break, the last matching adapter with a non-null long name decides the result.
		 */
		public static String lookupManufacturerName( TypeableEntity item)
		{
			String val = item.getAspect(KingMakerCustomQuoteAspect.class).getCustomQuoteDisplayName();
			if(val == null)
			{
				val = item.getProductManufacturer();
				if(val != null)
				{
					for(IceQuoteAdapter quoteAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters())
					{
						String adapterPropVal = quoteAdapter.getManufacturerQuoteShortName();
						if (adapterPropVal != null  && adapterPropVal.equals(val))
						{ 
							String longVal = quoteAdapter.getManufacturerQuoteLongName();
							if(longVal != null) {val = longVal;}
						}
					}
				}
			}
			return val;
		}
		
		
	/**
	 * Places the text tag with a matrix built from identity and then re-parents it into
	 * ice2dGroup, so repeated calls move the same tag rather than adding copies.
	 */
	public static void drawCustom2DTextTag( Ice2DContainer ice2dGroup, Ice2DTextNode ice2dTextTag,String text, TransformableEntity pEnt, Point3f origTextOffset)
	{
		// A null offset is treated as (0,0,0).
		if(origTextOffset == null){origTextOffset = new Point3f();}

		float zIndex = 0;


		Matrix4f globalToLocal = new Matrix4f();
		globalToLocal.setIdentity();
		

		// Corner offset used only when the node has no original bounding center, e.g. X dimension
		// 30 and Y dimension 20 give x = -17.5 and y = 12.5.
		float x=( -1.0f*pEnt.getXDimension() - 5.0f)/2.0f;
		float y=( pEnt.getYDimension() + 5.0f)/2.0f;
		Point3f mTextOffset = new Point3f(x, y,0);
		

		Point3f bcent = pEnt.getIce2DNode().getOriginalBoundingCenter();
		
		// With a bounding center, the tag is moved to that center plus origTextOffset and the
		// entity's world matrix is not used. Without one, the world matrix is multiplied by the
		// corner translation, so that offset is applied in the entity's own space.
		if(bcent != null)
				{
				Matrix4f oldSchoolTransform = new Matrix4f();
					oldSchoolTransform.setIdentity();
					oldSchoolTransform.setTranslation( new Vector3f(bcent.x+origTextOffset.x, bcent.y+origTextOffset.y, zIndex) );
					globalToLocal.mul(oldSchoolTransform);
				}
			else
				{
					globalToLocal.mul( pEnt.getEntWorldSpaceMatrix() );
					
					Matrix4f oldSchoolTransform = new Matrix4f();
					oldSchoolTransform.setIdentity();
					oldSchoolTransform.setTranslation( new Vector3f(mTextOffset.x, mTextOffset.y, mTextOffset.z) );
					
					
					globalToLocal.mul(oldSchoolTransform);
				}
		
		
		ice2dTextTag.setText(text);
		float textsize = 5.0f;
		// The float size is cast to int, so the font is 5 points.
		Font f = new Font("Verdana",Font.PLAIN,(int)textsize);

		ice2dTextTag.setFont(f);
		ice2dTextTag.setMatrix(globalToLocal);
		ice2dTextTag.setColor(Color.BLUE);

		// Detaching first keeps the tag from belonging to two parents when it was already attached
		// somewhere.
		if(ice2dTextTag.getParent() != null)
			{
			ice2dTextTag.removeFromParent();
			}
		
		ice2dGroup.add(ice2dTextTag);
		
	}
	
	
	
	/**
	 * Moves the badge text left by 1.5 units per character and up by 5. For example, "ABCD"
	 * (length 4) gives (-6, 5, 0). text2Render must be non-null, or length() throws
	 * NullPointerException.
	 */
	public static Point3f calculateTextOffsetForCustomBadge(String text2Render)
		{
			Point3f origTextOffset = new Point3f(0,5.0f, 0.0f);
			
			int len = text2Render.length();

			float off = len * -1.5f;
			
			origTextOffset.x = off;
			
			return origTextOffset;
		}
	
	
	
	




}
