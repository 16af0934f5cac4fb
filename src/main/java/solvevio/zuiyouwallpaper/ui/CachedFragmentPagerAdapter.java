/*
 * Tracks the fragment FragmentPagerAdapter holds at each position: it records the fragment on
 * instantiateItem and drops it on destroyItem. getCachedFragment returns the live fragment, or
 * null for a position not currently instantiated.
 */
package solvevio.zuiyouwallpaper.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment reused from the FragmentManager, and that reused
        // instance is the one cached.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    public Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }
}
