// Stand-in for the support library's FragmentStatePagerAdapter: puts the fragment of a page into
// the pager.
package android.supportx.v4.app;

import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    /** Replaces the fragment shown in the container by the one for this position. */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragmentManager.beginTransaction().replace(container.getId(), fragment)
                .commitAllowingStateLoss();
        return fragment;
    }
}
