/*
 * Feeds a ViewPager with one page per Item, each page showing the item's image, title and
 * description. instantiateItem inflates a page, fills it from the Item at that position, adds it
 * to the container and returns the view itself as the page key. isViewFromObject then matches
 * pages by identity, and destroyItem removes that same view. Each Item keeps its loaded Drawable,
 * so going back to a page reuses the cached drawable instead of loading the resource again.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alnorex.sphere3.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;

    private ArrayList<Item> mImageItems;
    private LayoutInflater mLayoutInflater;

    /**
     * The list is kept by reference, not copied, so getCount follows later changes to the caller's
     * list.
     */
    public ImagePagerAdapter(Context context, ArrayList<Item> imgList) {
        mContext = context;
        mImageItems = imgList;
    }

    @Override
    public int getCount() {
        return mImageItems.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated without attaching it, so the addView call below is the only place
        // it joins the container.
        View v = mLayoutInflater.inflate(R.layout.item_image_page, container, false);
        Item item = mImageItems.get(position);

        // get drawable and cache it in the item
        if(item.cachedImageDrawable == null)
        {
            item.cachedImageDrawable = mContext.getDrawable(item.imageDrawableResID);
        }

        ((ImageView) v.findViewById(R.id.img)).setImageDrawable(item.cachedImageDrawable);
        ((TextView) v.findViewById(R.id.txt_img_title)).setText(item.title);
        ((TextView) v.findViewById(R.id.txt_img_desc)).setText(item.desc);

        container.addView(v);

        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public static class Item {
        public int    imageDrawableResID;
        public String title;
        public String desc;

        // Below params are used in ImagePagerAdapter:
        Drawable    cachedImageDrawable;    // Drawable loaded once and reused for this item

        /**
         * The first argument is stored as the drawable resource id that instantiateItem loads.
         */
        public Item(int imgArrayIndex, String title, String desc) {
            this.imageDrawableResID = imgArrayIndex;
            this.title  = title;
            this.desc   = desc;
        }
    }
}
