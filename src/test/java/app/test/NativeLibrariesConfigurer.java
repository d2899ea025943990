/*
 * Keeps the listed packages out of Robolectric's instrumenting class loaders. configure takes
 * Robolectric's usual setup, then marks each package so its classes come from the parent class
 * loader, shared by every sandbox in the JVM.
 */
package app.test;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (META-INF/services): the classes whose native libraries are the JNI
 * stand-ins of stubs/native are loaded once, outside Robolectric's sandboxes. A JVM lets only one
 * class loader load a native library, and each sandbox (another SDK, graphics mode or shadow set)
 * has its own class loader.
 */
public class NativeLibrariesConfigurer extends AndroidConfigurer {

    public NativeLibrariesConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // Called first so the default instrumentation rules still hold; the lines below only add
        // exclusions.
        super.configure(builder, interceptors);
        // The prefix ends in a dot, so it covers this package and those below it, not packages
        // whose names only begin alike.
        builder.doNotAcquirePackage("com.valdelix.sdk.");
        builder.doNotAcquirePackage("com.valdelix.macrochip.sdk.");
        builder.doNotAcquirePackage("com.valdelix.macrochip.mode.");
        builder.doNotAcquirePackage("com.sj.convert.");
    }
}
