/*
 * Every position gets a new RingtoneListFragment, so the pages differ only by title.
 * instantiateItem and destroyItem keep a map from position to live fragment, and getFragment reads
 * that map; the tests use it to reach page 0's RecyclerView.
 */
package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * One RingtoneListFragment page per title, with the title as the page title.
 */
public class RingtonePagerAdapter extends FragmentPagerAdapter {
    public final CharSequence[] titles;
    public final SparseArray<Fragment> fragments = new SparseArray<>();

    public RingtonePagerAdapter(FragmentManager fragmentManager, CharSequence[] titles) {
        // With this behaviour only the current page's fragment reaches RESUMED; the other pages
        // stop at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return new RingtoneListFragment();
    }

    @Override
    public int getCount() {
        // Supplies the page count that SlidingTabLayout reads to build one tab per title.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment that the FragmentManager already holds instead of calling
        // getItem, so the fragment is recorded here, where both cases pass.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry makes getFragment return null for a page the pager has torn down.
        fragments.remove(position);
    }

    /**
     * The fragment that the pager has instantiated at this position, or null if none.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public void refresh() {
        // This makes the pager read getCount and the titles again.
        notifyDataSetChanged();
    }
}
