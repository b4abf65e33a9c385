/*
 * One-method contract a screen implements so others can trigger its reload.
 */
package app.fragment;

/**
 * A screen whose list can be rebuilt from its store after another screen has changed that store.
 */
public interface RefreshableFragment {
    void reloadData();
}
