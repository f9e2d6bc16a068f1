/*
 * Feeds a ViewPager with one zoomable image page per file in the list it holds. Each page is
 * inflated, filled by Glide from the file's URI and added to the container. The inflated view
 * itself serves as the key that the pager later checks and removes.
 */
package com.daltelix.automaticwallpaperchanger.GridItem;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.daltelix.automaticwallpaperchanger.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;

public class AWCGridItemAdapter extends PagerAdapter
{
    private Context context;
    /**
     * The constructor and setFilesList replace this list whole, and the adapter keeps whatever
     * reference it is given.
     */
    private ArrayList<File> filesList = new ArrayList<>();

    public AWCGridItemAdapter(Context context, ArrayList<File> filesList)
    {
        this.context = context;
        this.filesList = filesList;
    }

    /**
     * This only swaps the list; the caller must then call notifyDataSetChanged so the pager picks
     * up the new count and pages.
     */
    public void setFilesList(ArrayList<File> filesList)
    {
        this.filesList = filesList;
    }

    @Override
    public int getCount()
    {
        return filesList.size();
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a deleted picture's page does not stay.
     */
    @Override
    public int getItemPosition(@NonNull Object object)
    {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        File imgFile = filesList.get(position);
        // The view is inflated without attaching, so it can be added explicitly below and returned
        // as the page key.
        View view = LayoutInflater.from(context).inflate(R.layout.item_awcgrid_item, container, false);

        ImageViewTouch imageViewTouch = view.findViewById(R.id.zoomable_view);
        imageViewTouch.setVisibility(View.VISIBLE);
        Glide.with(context).load(Uri.fromFile(imgFile)).into(imageViewTouch);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
