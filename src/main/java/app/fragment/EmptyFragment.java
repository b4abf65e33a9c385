/*
 * Placeholder fragment with no layouts (every layout id is 0), a null default title and an empty
 * release.
 */
package app.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends BaseFragment {

    /**
     * Ignores args, so the returned fragment never has arguments set.
     */
    public static Fragment newInstance(Bundle args) {
        return new EmptyFragment();
    }

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    @Override
    public int getHistoryLayoutId() {
        return 0;
    }

    @Override
    public String getDefaultTitle() {
        return null;
    }

    @Override
    public int getTitleBarLayoutId() {
        return 0;
    }

    @Override
    public void release() {
    }
}
