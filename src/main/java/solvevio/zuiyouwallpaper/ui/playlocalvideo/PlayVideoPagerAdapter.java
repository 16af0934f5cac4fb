/*
 * Supplies the pager with one PlayVideoFragment per Item in the list given by setItems, building
 * each page's fragment from items.get(position).
 */
package solvevio.zuiyouwallpaper.ui.playlocalvideo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import solvevio.zuiyouwallpaper.common.thumbnail.databean.Item;
import solvevio.zuiyouwallpaper.ui.CachedFragmentPagerAdapter;

import java.util.List;

public class PlayVideoPagerAdapter extends CachedFragmentPagerAdapter {
    private List<Item> items;

    public PlayVideoPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Item item = items.get(position);
        return PlayVideoFragment.newInstance(item);
    }

    public void setItems(List<Item> items){

        // A null list is ignored and the previous list kept.
        if (items == null ) return;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports no pages until a non-empty list arrives, so the pager asks getItem for no
        // position before setItems.
        return items == null || items.size() ==0 ? 0:items.size();
    }
}
