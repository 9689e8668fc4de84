/*
 * Keeps a map from each warning definition class to its definition and returns that same map from
 * populateDefinitions. The constructor gets the library from WarningDefinitionLibrary.instance()
 * and passes it to registerExternalReferences, which does nothing in this class.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.dalmedex.icecore.plugin.systemInterfaces.IceWarningLibraryAdapter;

public class BaseWarningLibraryAdapter implements IceWarningLibraryAdapter
{
    /**
     * Starts empty, and populateDefinitions returns this same map object, so changes a subclass
     * makes to it show in that result.
     */
    protected Map< Class < ? extends WarningDefinition>, WarningDefinition > definitions =
        new HashMap< Class < ? extends WarningDefinition>, WarningDefinition >(  );

    public BaseWarningLibraryAdapter(  )
    {
        final WarningDefinitionLibrary library = WarningDefinitionLibrary.instance(  );

        // Runs inside the superclass constructor, so a subclass override executes before that
        // subclass's own field initializers have run.
        registerExternalReferences( library );
    }


    protected void registerExternalReferences( WarningDefinitionLibrary library )
    {

    }


    @Override
    public Map< Class < ? extends WarningDefinition>, WarningDefinition > populateDefinitions(  )
    {
        return this.definitions;
    }

}
