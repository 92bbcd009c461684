/*
 * Builds a new SplitInstallInfo on every get call from the object the wrapped provider returns, so
 * no instance is cached.
 */
package splitinstall;

import android.content.Context;

import v2.InstanceProvider;

/**
 * Creates SplitInstallInfo instances from a context provider.
 */
public final class SplitInstallInfoFactory implements InstanceProvider {

    private final InstanceProvider contextProvider;

    @Override
    public final Object get() {
        // The provider must return a Context, or this cast throws ClassCastException.
        return new SplitInstallInfo((Context) this.contextProvider.get());
    }

    public SplitInstallInfoFactory(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }
}
