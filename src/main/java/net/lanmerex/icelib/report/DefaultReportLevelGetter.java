package net.lanmerex.icelib.report;

import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.MethodOverrideDetectorObtainer;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;

/**
 * Answers both the legacy TypeableEntity form and the IceEntity form. The level is read from the
 * attribute named by the reportable class's public levelAttribute field.
 */
public class DefaultReportLevelGetter implements ReportLevelGetter, IceReportLevelGetter {
	
	private String attributeName;
	private Class<? extends Reportable> reportable;

	public DefaultReportLevelGetter(Class<? extends Reportable> reportableClass) {
		reportable = reportableClass;
	}
    
    /**
     * Parameter list of the legacy getReportLevel(TypeableEntity), used to ask whether a subclass
     * overrides it.
     */
    private static Class<?>[] getReportLevelParameters={TypeableEntity.class};
    /**
     * Base class for the override check; the legacy method counts as overridden only relative to
     * the class returned here.
     */
    protected Class<?> expectedClassForGetReportLevel() {
        return DefaultReportLevelGetter.class;
    }

    /**
     * Use to see what the report level of the current entity is.
     * A non-negative value means that the object is include in the report and the value
     * determines where in the tree of the report it will go into. A negative value means
     * that it is overlooked for this report.
     *
     * @param checking the entity to check
     * @return less than zero if it is overlooked, otherwise the level is returned.
     */
    public final int getReportLevel(IceEntity checking) {
        // A pending host call means the call came through the legacy wrapper below. Acknowledging
        // it and running the default implementation keeps an overridden legacy method that calls
        // super from being dispatched to again and looping.
        if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
        {
            HostEntityCallOnThread.acknowledgeHostCall();
        }
        else if (MethodOverrideDetectorObtainer.get().getOverrideStatus(getClass(),expectedClassForGetReportLevel(),"getReportLevel",getReportLevelParameters)==IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
        {
            if (checking instanceof TypeableEntity)
            {
                return getReportLevel(((TypeableEntity)checking));
            }
            // Reached only when the legacy method is overridden and the entity is not a
            // TypeableEntity.
            throw new IllegalArgumentException("The legacy getReportLevel has been overridden and expected a TypeableEntity, but could not handle the IceEntity it was given. Change that method if possible to override the getReportLevelImplementation instead.");
        }

        // Run the default implementation.
        return getReportLevelImplementation(checking);
    }

    protected int getReportLevelImplementation(IceEntity checking) {
		// Stays -1, excluding the entity, when the attribute is missing or is a false boolean.
		int level = -1;
		// Looked up once and cached. A null field value is looked up again on each call; a failed
		// lookup yields an empty name.
		if (attributeName == null) {
			attributeName = extractReportLevelAttributeName(reportable);
		}
		// An empty name, as in the quote reportables, puts every entity at level 1.
		if (attributeName != null && attributeName.length() > 0) {
			// The entity's own attribute wins; the attribute of its option is only a fallback.
			Attribute att = checking.getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(attributeName);
			if (att==null) { // No local attribute. (check option.)
				IceTypedProvisoryAspect opt = checking.findAspect(IceTypedProvisoryAspect.class);
				if (opt!=null) {
					att = opt.getOption().getAttributeObject(attributeName);
				}
			}
			
			if (att != null) {
				// Integer values are used as they stand, so a negative value excludes the entity.
				if (att instanceof IntegerAttribute) {
					level = ((IntegerAttribute)att).getCurrentValue();
				}
				else if (att instanceof BooleanAttribute) {
					BooleanAttribute b = (BooleanAttribute)att;
					if(b.getCurrentValue()) {
						level = 1;
					}
				}
				else { // just return 1 as all non numbers are assumed to be added.
					level = 1;
				}
			}
		}
		else {
			level = 1;
		}
		return level;
	}

	private String extractReportLevelAttributeName(Class<? extends Reportable> reportableClass) {
		String strReturn = new String();
        try {
			// getField also finds public fields inherited from interfaces. The field is static, so
			// the object passed to get() is ignored. On any failure the empty string is returned.
			strReturn = (String)reportableClass.getField("levelAttribute").get(strReturn);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(EntityObject.java,8552)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return strReturn;
	}

	public Class<? extends Reportable> getReportableClass() {
		return reportable;
	}

    public int getReportLevel(TypeableEntity checking) {
        // Marks the call so the IceEntity overload skips the override check. The finally block
        // clears the mark even when the level lookup throws.
        HostEntityCallOnThread.beginHostCall();
        try
        {
            return getReportLevel((IceEntity) checking);
        }
        finally
        {
            HostEntityCallOnThread.endHostCall();
        }
    }

}
