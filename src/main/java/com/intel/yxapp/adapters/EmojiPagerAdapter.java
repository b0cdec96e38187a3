/*
 * Supplies ViewPager pages for the emoji picker, each a seven-column GridView. Each grid's
 * EmojiGridViewAdapter is given the index of the page's first emoji and the shared key listener.
 * Pages are created when the pager asks for them and removed in destroyItem.
 */
package com.intel.yxapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.intel.yxapp.utils.EmotionTool;

/**
 * The emoji picker's pages: each page is a 7 x 3 grid of EmojiGridViewAdapter (20 emoji and the
 * delete key). Only full pages are made, so no cell points past the end of EmotionTool.gEmojiList.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    /**
     * Page p starts at p * 20, so page 2 starts at index 40.
     */
    private static final int EMOJI_PER_PAGE = 20;
    private Context mContext;
    private EmojiGridViewAdapter.EmojiKeyClickListener mListener;

    public EmojiPagerAdapter(Context context, EmojiGridViewAdapter.EmojiKeyClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // Integer division drops a partial last page: 45 emoji give 2 pages, and the last 5 get no
        // page.
        return EmotionTool.gEmojiList.size() / EMOJI_PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(7);
        // The same listener is shared by every page, so key handling does not depend on which page
        // was tapped.
        gridView.setAdapter(new EmojiGridViewAdapter(mContext, position * EMOJI_PER_PAGE, mListener));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the GridView itself, so identity is enough.
        return view == object;
    }
}
