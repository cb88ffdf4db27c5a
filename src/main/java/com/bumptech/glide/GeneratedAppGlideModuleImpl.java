package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.km.cutpaste.AppRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, in the form Glide's annotation processor would generate: Glide finds it
 * by this name and builds every request manager as an AppRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No Glide module is left out.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every request manager is an AppRequestManager; the casts in RequestManagerFactory depend
        // on this.
        return AppRequestManager::new;
    }
}
