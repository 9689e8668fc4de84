/*
 * Exposes an EntityObject host through the reportable aspect, forwarding bucket references,
 * compare-tree building and report levels to the host's own methods. getQuoteIntent is the only
 * method with logic of its own. It climbs the TypeableEntity parents of the host until one yields
 * a quote type or a manufacturer. assignHost must be called with an EntityObject before any other
 * method.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.custom.CustomNonVisibleItem;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.TypeableEntityFilter;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;

public class LegacyReportableProvisoryAspect implements IceReportableProvisoryAspect, IceAspectInitialization {
    private EntityObject hostEntity;

    @Override
    public void assignHost(IceEntity host) {
        if (!(host instanceof EntityObject))
            throw new IllegalArgumentException("The legacy reportable aspect can only be applied to EntityObjects");
        this.hostEntity = (EntityObject) host;
    }

    @Override
    public void initialize() {

    }

    protected EntityObject getHostEntity(){
        return hostEntity;
    }

    @Override
    public void addBucketReference( ReportRootInterface aRoot,
                                     ReportNode theNode )
    {
        getHostEntity().addBucketReference(aRoot,theNode);
    }



    @Override
    public CompareNode getCompareTree( Class< Reportable > reportableClass,
                                        ReportLevelGetter aGetter )
    {
        return getHostEntity().getCompareTree(
                reportableClass, aGetter);
    }



    /**
     * Forwards to the host's public compare-tree generator, passing i through unchanged.
     */
    @Override
    public CompareNode generateCompareTree(
            Class<Reportable> reportableClass,
            int i,
            ReportLevelGetter getter )
    {
        return getHostEntity().generateCompareTreePublic( reportableClass, i, getter );
    }

    @Override
    public int getReportLevel( ReportLevelGetter aLevelGetter )
    {
        return getHostEntity().getReportLevel( aLevelGetter );
    }




    @Override
    public void removeBucketReference( ReportRootInterface aRoot )
    {
        getHostEntity().removeBucketReference( aRoot );
    }


    @Override
    public boolean shouldIgnoreForCompareTree( Class< Reportable > reportableClass )
    {
        return getHostEntity().ignoreToGenerateCompareTree( reportableClass );
    }



    /**
     * Inverts the host's canQuoteCompareChildren. reportableClass is not used here, nor in
     * shouldAlwaysCompareChildren below.
     */
    @Override
    public boolean shouldIgnoreChildren( Class< Reportable > reportableClass )
    {
        return ! getHostEntity().canQuoteCompareChildren();
    }


    @Override
    public boolean shouldAlwaysCompareChildren( Class< Reportable > reportableClass )
    {
        return getHostEntity().shouldAlwaysCompareChildrenInCompareTree();
    }



    /**
     * Walks up from the host. A CustomNonVisibleItem contributes its current quote type, and any
     * other TypeableEntity contributes its product manufacturer; the first non-null value wins.
     * Example: a host whose manufacturer is null and whose matching parent is a
     * CustomNonVisibleItem with quote type Q returns Q.
     */
    @Override
    public String getQuoteIntent()
    {
        String result = null;
        EntityObject theEntityObject = this.getHostEntity();
        TypeableEntity now = null;
        // A host that is not a TypeableEntity leaves now null, so the loop is skipped and the
        // result is the empty string.
        if ( theEntityObject != null )
        {
            if ( theEntityObject instanceof TypeableEntity )
            {
                now = ( TypeableEntity )theEntityObject;
            }
        }
        while ( ( now != null ) && ( result == null ) )
        {
            if ( now instanceof CustomNonVisibleItem )
            {
                CustomNonVisibleItem aCNVI = (CustomNonVisibleItem)now;
                result = aCNVI.getCurrentQuoteType();
            }
            else
            {
                result = now.getProductManufacturer();
            }
            
            // The walk climbs only when this level gave null; an empty string counts as a result
            // and stops the walk. A null parent ends the loop.
            if ( result == null )
            {
                now = now.getParent( new TypeableEntityFilter() );
            }
        }
        
        // Callers never receive null: when no level up the chain supplies a value, the result is
        // the empty string.
        if ( result == null )
        {
            result = "";
        }
        
        return result;
    }
}
