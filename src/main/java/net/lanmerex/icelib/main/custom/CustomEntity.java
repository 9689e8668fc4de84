/*
 * Models one keyed entry inside a CustomLibrary parent. It finds which control entities or
 * aspect-carrying entities in the owning Solution link to that key, and it supplies cost, quote
 * and description data to reports. Key changes go through updateKey, which checks that the key is
 * unique in the library and has the solution retarget links before the new key is stored. Edits to
 * glass thickness, colour and size-limit attributes re-solve the wall segments of every linked
 * control. Load hooks convert legacy attribute values, and an optional
 * MultipleReportAttributeHelper supplies heading, manufacturer and discount values.
 */
package net.lanmerex.icelib.main.custom;

import com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.custom.material.CustomMaterialBranch;
import net.lanmerex.icelib.main.custom.upgraders.CustomCostAttributeUpgrader;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.multipleReportAttributeUtil.MultipleReportAttributeHelper;
import net.lanmerex.utilities.multipleReportAttributeUtil.MultipleReportable;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class CustomEntity extends TypeableEntity implements MultipleReportable {

	/**
	 * Stays null unless the "Allowed_In_Multiple_Report_Attr" attribute is true. It is rebuilt in
	 * every constructor and whenever setCurrentOption receives a different option object.
	 */
	private MultipleReportAttributeHelper multipleReportAttributeHelper = null;
	private static Collection<String> requiresSegmentResolveAttributes = new Vector<String>();
	static {
		requiresSegmentResolveAttributes.add("Custom_Glass_Thickness");
		requiresSegmentResolveAttributes.add("Color");
	}
	
	public CustomEntity(TypeObject t) {
		// This constructor gives the entity fixed id and name strings, the type's default option
		// and a fresh position.
		super("TypeableEntityID", "TypeableEntity", t, t.getDefaultOption(), new Point3fWithUndo());
		setupMultipleReportAttributes();
	}

	public CustomEntity(String id, TypeObject t, OptionObject o) {
		super(id, t, o);
		setupMultipleReportAttributes();
	}
	
	public CustomEntity(String id, String name, TypeObject t, OptionObject o, Point3fWithUndo position) {
		super(id, name, t, o, position);
		setupMultipleReportAttributes();
	}

	@Override
	public Object clone() {
		// The copy shares this entity's id, type and option, and buildClone then lets the
		// superclass copy the remaining state into it.
		return buildClone(new CustomEntity(getId(), currentType, currentOption));
	}

	public CustomEntity buildClone(CustomEntity t) {
		super.buildClone(t);
		return t;
	}
	
	public String getKey() {
		return getAttributeValueAsString("CustomEntityKey");
	}
	
	public void setKeyAttribute(String key) {
		// A missing key attribute makes this a silent no-op. Through the getAttributeObject
		// override, the attribute may also be found on a CustomMaterialBranch child.
		Attribute attribute = getAttributeObject("CustomEntityKey");
		if(attribute != null) {
			attribute.setCurrentValueAsString(key);
		}
	}
	
	public void updateKey(String keyValue) {
		// Links are rewritten before setKeyAttribute because updateMyCustomLibraryLinks reads the
		// old key through getKey. In the reverse order the solution would receive the new key
		// twice.
		if(keyIsAvailable(keyValue)) {
			updateMyCustomLibraryLinks(keyValue);
			setKeyAttribute(keyValue);
			setModified(true);
		}
		else {
			System.err.println("Key is already taken. Cannot change to: " + keyValue);
		}
	}
	
	public boolean keyIsAvailable(String key) {
		CustomLibrary lib = getCustomLibrary(); 
		if(lib != null) {
			return lib.keyIsAvailable(key);
		}
		// Without a parent CustomLibrary no key counts as available, so updateKey refuses every
		// change on an entity that sits outside a library.
		return false;
	}
	
	public CustomLibrary getCustomLibrary() {
		EntityObject object = getParentEntity();
		if(object instanceof CustomLibrary) {
			return (CustomLibrary)object;
		}
		return null;
	}
	
	private void updateMyCustomLibraryLinks(String newKey) {
		Solution s = getSolution();
		if(s != null) {
			// Hands the solution the new key, the still-current old key and the library's key
			// name.
			s.setCustomEntityKey(newKey, getKey(), getKeyName());
		}	
	}

	public String getKeyName() {
		CustomLibrary library = getCustomLibrary();
		if(library != null) {
			return library.getKeyName();
		}
		return null;
	}
	
	@Override
	public String toString() {
		return getKey() + " " + super.toString();
	}

	public boolean hasLibraryLinks() {
		return hasAnyLibraryLinksIncludingAspects();
	}
	
	// Looks for control entities or aspect-linked entities in the solution that point at this entry
	protected boolean hasAnyLibraryLinksIncludingAspects() {
		String key = getKey();
		String libraryName = null;
		if(getCustomLibrary() != null) {
			libraryName = getCustomLibrary().getName();
		}
		// Matching needs both the key and the library name, so an entity outside a library never
		// reports links.
		if(key == null || libraryName == null) {
			return false;
		}
		Solution solution = getSolution();
		if(solution == null) {
			return false;
		}
		// The Integer.MAX_VALUE depth visits every IceEntity descendant of the solution, and the
		// loop stops at the first match.
		Iterable<IceEntity> linkCollideNodes = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(IceEntity.class), Integer.MAX_VALUE);
		for(IceEntity controlEntity : linkCollideNodes) {
			// A control entity is checked through its single CustomLibraryLink. Every other entity
			// is checked through the link collection of its IceCustomLibraryLinkAspect, if it has
			// one.
			if(controlEntity instanceof CustomControlEntity) {
				CustomControlEntity collidingControl = (CustomControlEntity)controlEntity;
				if(isControlEntityLinked(key, libraryName, collidingControl)) {
					return true;
				}
			}
			else {
				if(isEntityLinkedViaAspect(key, libraryName, controlEntity)) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isEntityLinkedViaAspect(String key, String libraryName, IceEntity controlEntity) {
		IceCustomLibraryLinkAspect linkAspect = controlEntity.findAspect(IceCustomLibraryLinkAspect.class);
		if(linkAspect != null) {
			Collection<CustomLibraryLinkObject> customLibraryLinks= linkAspect.getLibraryLinks();
			if(customLibraryLinks != null) {
				// A link matches only when both its library name and its entity key equal the
				// given ones. Links with a null library, name or key are skipped.
				for(CustomLibraryLinkObject object : customLibraryLinks) {
					CustomLibrary ennrLibrary = object.getCustomLibrary();
					if(ennrLibrary != null) {
						String enrrLibraryName = ennrLibrary.getName();
						if(enrrLibraryName != null && enrrLibraryName.equals(libraryName)) {
							String enrrKey = object.getCustomEntityKey();
							if(enrrKey != null && enrrKey.equals(key)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	protected boolean isControlEntityLinked(String key, String libraryName, CustomControlEntity collidingControl) {
		CustomLibraryLink clink = collidingControl.getCustomLibraryLink();
		if(clink != null) {
			CustomLibrary linkerLibrary = clink.getCustomLibrary();
			if(linkerLibrary != null) {
				// libraryName and key are non-null here because the caller returns early
				// otherwise, so equals is called on them rather than on the link's values.
				if(libraryName.equals(linkerLibrary.getName())) {
					if(key.equals(clink.getCustomEntityKey())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public Collection<CustomLibraryLink> collectMyCustomLibraryLinks() {
		// Returns an empty collection, never null, when the entity has no key, no library, no
		// solution or no matching controls.
		Collection<CustomLibraryLink> controlLinks = new Vector<CustomLibraryLink>();
		String key = getKey();
		String libraryName = null;
		if(getCustomLibrary() != null) {
			libraryName = getCustomLibrary().getName();
		}
		if(key != null && libraryName != null) {
			Solution s = getSolution();
			if(s != null) {
				// This breadth-first walk gathers only CustomControlEntity links; entities linked
				// through aspects are not collected here.
				Iterator it = new EnumerationIterator<Object>(s.breadthFirstEnumeration());
				while(it.hasNext()) {
					Object o = it.next();
					if(o instanceof CustomControlEntity) {
						CustomControlEntity control = (CustomControlEntity)o;
						CustomLibraryLink clink = control.getCustomLibraryLink();
						if(clink != null) {
							CustomLibrary linkerLibrary = clink.getCustomLibrary();
							if(linkerLibrary != null) {
								if(libraryName.equals(linkerLibrary.getName())) {
									if(key.equals(clink.getCustomEntityKey())) {
										controlLinks.add(clink);
									}
								}
							}
						}
					}
				}
			}
		}
		return controlLinks;
	}

	@Override
	public void solve() {
		// The option and child types are updated before super.solve so the superclass solves
		// against them. The report helper is validated afterwards, against the solved state.
		if(isModified()) {
			modifyCurrentOption();
			validateChildTypes(); 
		}
		super.solve();
		if(isAllowedInMultipleReport()) {
			validateMultipleReportAttributeHelper();
		}
	}

	private float getSetupFee() {
		Attribute attr =  this.getAttributeObject("Custom_Entity_SetupFee");
		// Returns 0 when the attribute is missing or is not a FloatAttribute.
		if(attr != null && attr instanceof FloatAttribute) {
			FloatAttribute floatAttr = (FloatAttribute)attr;
			return floatAttr.getCurrentValue();
		}
		return 0f;
	}
	
	@Override
	public boolean hasCostInfo() {
		return getCost() > 0;
	}

	@Override
	public float getCostPerUnitFromDB() {
		return getSetupFee();
	}

	@Override
	public boolean isItemQuoteStopper() {
		// hasCostInfo is checked first, so the full-solution scan in hasLibraryLinks runs only for
		// entries with a positive cost. A quote stopper gets report level 1 below.
		return hasCostInfo() && hasLibraryLinks();
	}

	@Override
	public int getQuoteReportLevel() {
		if(isItemQuoteStopper()) {
			return 1;
		}
		return super.getQuoteReportLevel();
	}
	
	@Override
    public String getQuoteDescription() {
    	// For example, a description "Panel" and key "K12" give "Panel - K12".
    	return super.getQuoteDescription() + " - " + getKey();
    }

	private boolean doesAttributeRequireSegmentResolve(String key) {
		// These eight keys send an edit through the segment re-solve path; every other key uses
		// the plain superclass update.
		return key.equals("Custom_Glass_Thickness") || key.equals("COM_Glass_Thickness") || key.equals("Color") || 
				key.equals("Custom_MaxHeight") || key.equals("Custom_MinHeight") ||
				key.equals("Custom_MaxWidth") || key.equals("Custom_MinWidth") || key.equals("Custom_MinDiagonal");				
	}

	@Override
	public void modifyAttributeValue(String key, String newValue) {
		if(doesAttributeRequireSegmentResolve(key)) {
			modifyAttributeValueAndResolveAllControlEntitiesSegmentsIfChanged(key, newValue);
		}
		else {
			super.modifyAttributeValue(key, newValue);
		}
	}

	@SuppressWarnings("deprecation")
	private void modifyAttributeValueAndResolveAllControlEntitiesSegmentsIfChanged(String key, String newValue) {
		// The old value is read before the change so the re-solve runs only when the value
		// actually differs. A null old value skips the re-solve entirely.
		String orig = getAttributeValueAsString(key);
		super.modifyAttributeValue(key, newValue);
		if(orig != null && !orig.equals(newValue)) {
			Collection<CustomLibraryLink> links = collectMyCustomLibraryLinks();
			for(CustomLibraryLink link : links) {
				CustomControlEntity controlEntity = link.getControlEntity();
				if(controlEntity instanceof EntityObject) {
					// Each linked control's enclosing AbstractWallSegment is marked modified,
					// along with its children, and solved at once. A segment holding several
					// linked controls is solved once per link.
					AbstractWallSegment segment = ((EntityObject)controlEntity).getParent(AbstractWallSegment.class);
					if(segment != null) {
						segment.setModified(true);
						segment.setChildrenModified(true);
						segment.solve();
					}
				}
			}
		}
	}

	public String appendExtraDescription(String originalDescription) {
        StringBuffer buffer = new StringBuffer(originalDescription);
        String labels = this.getAttributeValueAsString("DWL_Appended_Description");
        if(labels  != null) {
            // "DWL_Appended_Description" holds comma-separated attribute keys. For example,
            // "Finish, Note" with Finish "Oak" and a blank Note turns "Door" into "Door - Oak". If
            // the list attribute itself is missing, the original string comes back unchanged.
            String[] labelSplits = labels.split(",");
            for(String label : labelSplits) {
                String description = this.getAttributeValueAsString(label.trim());
                if(description != null) {
                    String descriptionTrim = description.trim();
                    if(!descriptionTrim.isEmpty()) {
                        buffer.append(" - ");
                        buffer.append(descriptionTrim);
                    }
                }
            }
            return buffer.toString();
        }
        return originalDescription;
    }
	 
	@Override
    public void setAttributeHashMapFromXML(Node node) {
	    super.setAttributeHashMapFromXML(node);
	    // Runs after the superclass has loaded attributes from XML. When both attributes exist and
	    // the upgrade name is non-empty and names a registered proxy, the legacy costing-users
	    // value is applied under that name and the legacy attribute is removed.
	    if(containsAttributeKey("Description_CustomUpgrade")) {
            if(containsAttributeKey("Description_CustomCostingUsers")) {
                String strAttributeUpgrade = getAttributeValueAsString("Description_CustomUpgrade", "");
                if(!strAttributeUpgrade.isEmpty()) {
                    AttributeProxy proxy = Solution.attributeProxyByName(strAttributeUpgrade);
                    if(proxy != null) {
                        Attribute attribute = getAttributeObject("Description_CustomCostingUsers");
                        applyChangesForAttribute(strAttributeUpgrade, attribute.getValueAsString());
                        removeAttribute("Description_CustomCostingUsers");
                    }
                }
            }
        }
    }
	
	@Override
	protected void handleUpgrades() {
		// The cost upgrade runs first, then both glass thickness attributes are normalised, then
		// type-specific removals. The casts assume those keys hold OptionAttributes whenever they
		// are present.
		CustomCostAttributeUpgrader.upgradeCustomCost(this);
		upgradeGlassThickness((OptionAttribute) this.getAttributeObject("Custom_Glass_Thickness"));
		upgradeGlassThickness((OptionAttribute) this.getAttributeObject("COM_Glass_Thickness"));
		upgradeCustomAttributes();
	}
	
	private void upgradeCustomAttributes() {
		// Entities of the veneer type drop the minimum-diagonal attribute.
		if(getCurrentType().getId().equalsIgnoreCase("CustomVeneerEntity_Type")) {
			removeAttribute("Custom_MinDiagonal");
		}
	}
	
	private void upgradeGlassThickness(OptionAttribute oa) {
		if(oa != null) {
			String glassThicknessValue = oa.getValueAsString();
			// Only values containing "mm" are rewritten. "6mm" parses to 6, which is above 1, so
			// it becomes 6/25.4 inches and is stored as a number of about 6 with no suffix.
			// "0.25mm" stays 0.25, since it is not above 1, and is stored as about 6.35.
			if(glassThicknessValue.contains("mm")) {
				oa.setCurrentValue(String.valueOf(upgradeThicknessAttributeValue(glassThicknessValue)*25.4f));
	        }
		}
	}
	
	public static float upgradeThicknessAttributeValue(Attribute a, TypeableEntity entity) {
		float value = 0;
    	// Only attributes still defined by the current option are parsed. Otherwise the attribute
    	// is removed from the entity and 0 is returned.
    	if(entity.getCurrentOption().containsAttributeKey(a.getKey())) {
    		String glassThicknessValue = a.getValueAsString();
    		value = upgradeThicknessAttributeValue(glassThicknessValue);
        }
    	else {
    		// The option no longer carries this attribute, so drop it from the entity
    		entity.removeAttribute(a.getKey());
    	}
    	return value;
    }

    // Parses a thickness that may carry an "mm" suffix and returns it in inches
    public static float upgradeThicknessAttributeValue(String glassThicknessValue) {
        float value = 0f;
        try {
        	value = Float.parseFloat(glassThicknessValue);
        }
        catch(NumberFormatException nfe) {
        	// The fallback takes the text before the first 'm', so "6mm" yields 6. Input that
        	// neither parses nor contains 'm' makes substring throw, and unparsable text before
        	// the 'm' throws NumberFormatException.
        	int mmIndex = glassThicknessValue.indexOf('m');
            value = Float.parseFloat(glassThicknessValue.substring(0, mmIndex));
        }
        // The test is strict: exactly 1.0 stays one inch, while 1.5 becomes about 0.059.
        if(value > 1.0) {
            // Values above one are taken as millimetres
        	value /= 25.4f;
        }
        return value;
    }
   
   @Override
   public Attribute getAttributeObject(String key) {
       Attribute attr = super.getAttributeObject(key);
       // Keys missing on the entity are looked up on its CustomMaterialBranch child. So every
       // getAttributeObject call in this class, including those for the key, the setup fee and
       // glass thickness, can be answered by the material.
       if(attr == null) {
           CustomMaterialBranch material = (CustomMaterialBranch) getChildByClass(CustomMaterialBranch.class);
           if(material != null) {
               attr = material.getAttributeObject(key);
           }
       }
       return attr;
   }
   
   @Override
   public MultipleReportAttributeHelper getMultipleReportAttributeHelper() {
       return multipleReportAttributeHelper;
   }
   
   private boolean isAllowedInMultipleReport() {
       return this.getAttributeValueAsBoolean("Allowed_In_Multiple_Report_Attr", false);
   }
   
   private void setupMultipleReportAttributes() {
       if(isAllowedInMultipleReport()) {
           multipleReportAttributeHelper = new MultipleReportAttributeHelper();
           // The "Multiple_Report_Info_Attr" string configures which attributes the helper
           // handles.
           multipleReportAttributeHelper.setupAttributes(this.getAttributeValueAsString("Multiple_Report_Info_Attr"));
       }
       else {
           multipleReportAttributeHelper = null;
       }
   }
   
   @Override
   public void setCurrentOption(OptionObject optionHolding) {
       OptionObject currentOption = this.getCurrentOption();
       super.setCurrentOption(optionHolding);
       // Options are compared by identity, so setting the same option object again keeps the
       // existing helper.
       if(currentOption != optionHolding) {
           setupMultipleReportAttributes();
       }
   }
   
   @Override
   public String getProductManufacturer() {
       // Passes "DWL" as the second argument. The heading, index and discount methods below
       // likewise pass the superclass value along to the static helper.
       return MultipleReportAttributeHelper.getCurrentProductManufactor(this, "DWL");
   }
   
   @Override
   public String getQuoteHeading() {
       return MultipleReportAttributeHelper.getCurrentQuoteHeading(this, super.getQuoteHeading());
   }
   
   @Override
   public float getQuoteHeadingIndex() {
       return MultipleReportAttributeHelper.getCurrentQuoteHeadingIndex(this, super.getQuoteHeadingIndex());
   }
   
   @Override
   public float getQuoteSubHeadingIndex() {
       return MultipleReportAttributeHelper.getCurrentQuoteSubHeadingIndex(this, super.getQuoteSubHeadingIndex());
   }
   
   private void validateMultipleReportAttributeHelper() {
       if(multipleReportAttributeHelper != null) {
           multipleReportAttributeHelper.validateCurerentAttribute(this);
       }
   }
   
   @Override
    protected void validateAttributesBetweenOptionAndEntityOnLoad() {
        super.validateAttributesBetweenOptionAndEntityOnLoad();
        String key = "MaterialPriceFactor_CustomCostingUsers";
        // After the standard load check, this costing attribute is removed from the entity's map
        // when its current option does not define it, so the entity keeps it only while the option
        // does.
        if(containsAttributeKey(key)) {
            if(!getCurrentOption().containsAttributeKey(key)) {
                getAttributeHashMap().remove(key);
            }
        }
    }

  @Override
  public boolean isDiscountable() {
      return MultipleReportAttributeHelper.isDiscountable(this, super.isDiscountable());
  }

}
