/*
 * Pages are fragments with tab titles, kept in two parallel lists that addFragment fills at a
 * given index. The count, page titles and fragments are all read by position from these lists.
 */
package app.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must stay the same length as titles, because getPageTitle and getItem read the same index.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return this.titles.get(position);
    }

    @Override
    public Fragment getItem(final int position) {
        return this.fragments.get(position);
    }

    /**
     * Inserts into both lists at the same index, moving later pages up by one. The position must
     * be between 0 and the current size, or ArrayList.add throws. The pager sees the new page only
     * after notifyDataSetChanged.
     */
    public void addFragment(final int position, final Fragment fragment, final String title) {
        this.fragments.add(position, fragment);
        this.titles.add(position, title);
    }

    @Override
    public int getItemPosition(final Object object) {

        // POSITION_NONE makes the pager re-create every fragment
        // whenever the data set changes.

        return POSITION_NONE;
    }


}
