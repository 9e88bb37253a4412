/*
 * Adapts an array of drawable resource ids to a grid. The count and items come straight from the
 * array, the item id is the position itself, and getView draws the id at that position into an
 * ImageView.
 */
package com.normerex.beta;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows one image per drawable id, in the order given, so grid positions follow the array.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private Integer[] items;

    public GridViewAdapter(Context context, Integer[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view is reused, so it has to be an ImageView; it is one, because getView
        // only ever returns ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null)
            imageView = new ImageView(context);
        imageView.setImageResource(items[position]);
        return imageView;
    }
}
