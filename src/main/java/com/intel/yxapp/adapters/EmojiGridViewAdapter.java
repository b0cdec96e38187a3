/*
 * Fills one page of an emoji grid with a fixed 21 cells. Positions 0 to 19 show the drawable named
 * "expression_" plus the number datastart + position + 1, and position 20 shows a delete button.
 * Each click goes to the EmojiKeyClickListener: an emoji cell reports datastart + position and the
 * delete cell reports -1. Cell views are recycled through a ViewHolder kept in each view's tag.
 */
package com.intel.yxapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.intel.yxapp.R;

public class EmojiGridViewAdapter extends BaseAdapter {
    Context mContext;
    EmojiGridViewAdapter.EmojiKeyClickListener mListener;
    private int datastart;

    public EmojiGridViewAdapter(Context context, int datastart, EmojiKeyClickListener listener) {
        this.mContext = context;
        this.datastart = datastart;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // Always 21 cells: 20 emoji followed by the delete key at position 20.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 新建或重用View用以呈现每个Item
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder vh;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emoji_item, parent, false);
            vh = new ViewHolder();
            vh.emojiImg = (ImageView) convertView.findViewById(R.id.emojiimage);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The delete listener never reads vh.imgID, and this branch leaves it unchanged.
        if (position == 20) {
            vh.emojiImg.setImageResource(R.drawable.deleteemoticonbtn);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.keyClickedIndex(-1);
                }
            });
        } else {
            // Example: datastart 20 and position 3 give imgId "24" and drawable expression_24.
            // Clicking that cell later reports 24 - 1 = 23, which equals datastart + position.
            String imgId = datastart + position + 1 + "";
            vh.imgID = imgId;
            String imgName = "expression_" + imgId;
            // getIdentifier finds the drawable by name at runtime and returns 0 when no drawable
            // has that name.
            int resID = mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName());
            vh.emojiImg.setImageResource(resID);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key comes from the tag of the clicked view, so it matches whatever imgID
                    // this recycled view was last bound to.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    int key = Integer.parseInt(holder.imgID) - 1;
                    mListener.keyClickedIndex(key);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView emojiImg;
        String imgID;
    }

    /**
     * Receives datastart + position for an emoji cell, or -1 for the delete cell.
     */
    public interface EmojiKeyClickListener {
        void keyClickedIndex(int index);
    }
}
