/*
 * Guice module whose @Provides method returns the EnvironmentNameSpace given to the constructor on
 * every injection, so all injected users share that one instance.
 */
package com.dalmedex.icebox.icecore.environment;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

public class NameSpaceProvider extends AbstractModule {
    private EnvironmentNameSpace nameSpace;
    public NameSpaceProvider(EnvironmentNameSpace nameSpace) {
        this.nameSpace = nameSpace;
    }
    @Override
    protected void configure() {
    }

    @Provides
    EnvironmentNameSpace provideNameSpace() {
        return nameSpace;
    }

}
