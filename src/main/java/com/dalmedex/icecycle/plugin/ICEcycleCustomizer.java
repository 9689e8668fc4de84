package com.dalmedex.icecycle.plugin;

/**
 * The customizations plugins make to ICEcycle (the recycling and reuse of furniture inventories),
 * provided to plugin modules through the plugin manager. Plugins register none so far, so it holds
 * nothing yet.
 */
public class ICEcycleCustomizer {
}
