/*
 * Notified by SchoolListLoader once the school map is refilled.
 */
package dk.elnolix.widget;

public interface LoadCallback {
    public void onLoaded();
}
