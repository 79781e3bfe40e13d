package com.lorreto.climatelive.weatherforecast.weather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Hands a back press to the child fragments of a fragment: the newest child that handles it wins,
 * otherwise the child back stack is popped. Returns false when the fragment has no child back stack.
 */
public class BackPressListener implements OnBackPressListener {
    private Fragment parentFragment;

    public BackPressListener(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        // With no child back stack the press is not taken: false leaves it to the caller.
        if (childFragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        List<Fragment> children = childFragmentManager.getFragments();
        // Walks from the last child in the list down, so the newest visible child that returns
        // true consumes the press.
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child instanceof OnBackPressListener && child.isVisible()
                    && ((OnBackPressListener) child).onBackPressed()) {
                return true;
            }
        }
        // No child took it: the child back stack is popped at once, so the change is done when
        // this returns.
        childFragmentManager.popBackStackImmediate();
        return true;
    }
}
