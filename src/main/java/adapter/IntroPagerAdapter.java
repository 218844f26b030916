/*
 * Feeds a view pager with permission slides: page position i shows the id at index i of pageIds,
 * and every slide also gets the total page count. The list is held as passed, so getCount follows
 * its current size.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.onboarding.permission.PermissionSlideFragment;

/**
 * One permission slide per page id, in list order.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<Integer> pageIds;

    public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pageIds) {
        super(fm, behavior);
        this.pageIds = pageIds;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each call builds a new slide.
        return PermissionSlideFragment.newInstance(pageIds.get(position), pageIds.size());
    }

    @Override
    public int getCount() {
        return pageIds.size();
    }
}
