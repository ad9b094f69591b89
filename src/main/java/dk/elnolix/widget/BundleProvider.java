package dk.elnolix.widget;

import android.os.Bundle;

/**
 * Interface for objects that can be represented as a Bundle.
 */
interface BundleProvider {

    /**
     * Gets a `Bundle` with the contents of the object.
     */
    Bundle getBundle();
}
