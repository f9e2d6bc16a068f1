/*
 * Adapts the shared image list to a grid of square cells: each cell loads its file with Glide and
 * shows a selection overlay when the file is in the selected list. Both lists are held by
 * reference and set by the grid activity, which calls notifyDataSetChanged after changing them.
 */
package com.daltelix.automaticwallpaperchanger.Grid;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltelix.automaticwallpaperchanger.R;

import java.io.File;
import java.util.ArrayList;

public class AWCGridAdapter extends RecyclerView.Adapter<AWCGridAdapter.AWCGridItemViewHolder> {

    private Context context;
    /**
     * The list starts empty, so getItemCount returns 0 until setFilesList is called.
     */
    private ArrayList<File> filesList = new ArrayList<>();
    private ArrayList<File> selectedItems = new ArrayList<>();

    public AWCGridAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The reference is stored, not copied, so a rescan in AWCParams shows up here once
     * notifyDataSetChanged is called.
     */
    public void setFilesList(ArrayList<File> filesList) {
        this.filesList = filesList;
    }

    public void setSelectedItems(ArrayList<File> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public AWCGridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_awcgrid, parent, false);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        // Making the height half the parent width makes each cell square in two columns. For
        // example, a 1080 px wide grid gives cells 540 px high.
        int height = parent.getMeasuredWidth() / 2;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        return (new AWCGridItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(AWCGridItemViewHolder gridItemViewHolder, int position) {

        File pic = filesList.get(position);

        Glide.with(context).load(Uri.fromFile(pic))
                .into(gridItemViewHolder.itemImageView);

        // Both branches set visibility, because recycled holders may still show the overlay from a
        // previous item.
        if (selectedItems.contains(pic)) {
            gridItemViewHolder.selectionBg.setVisibility(View.VISIBLE);
            gridItemViewHolder.selectionImg.setVisibility(View.VISIBLE);
        } else {
            gridItemViewHolder.selectionBg.setVisibility(View.GONE);
            gridItemViewHolder.selectionImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    /**
     * The holder caches the image view and the two selection overlay views, so binding does not
     * look them up again.
     */
    class AWCGridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView itemImageView;
        View selectionBg;
        ImageView selectionImg;

        AWCGridItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemImageView = itemView.findViewById(R.id.item_image_view);
            selectionImg = itemView.findViewById(R.id.selection_img);
            selectionBg = itemView.findViewById(R.id.selection_bg);
        }

        /**
         * Taps on the item are handled by the activity's item touch listener, not here.
         */
        @Override
        public void onClick(View v) {

        }
    }
}
