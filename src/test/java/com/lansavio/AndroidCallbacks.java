package com.lansavio;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * On Android, Retrofit hands its callbacks to the main thread; it tells Android by the VM name,
 * which under Robolectric is the JVM's. So before each test's application is made, its platform is
 * chosen once under Android's VM name (registered in META-INF/services).
 */
public final class AndroidCallbacks implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initializing the class now makes its platform choice while the name is still Dalvik;
            // later uses keep that choice.
            Class.forName("retrofit2.Platform", true, AndroidCallbacks.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored even when loading fails, so other code sees the real VM name.
            System.setProperty("java.vm.name", vm);
        }
    }
}
