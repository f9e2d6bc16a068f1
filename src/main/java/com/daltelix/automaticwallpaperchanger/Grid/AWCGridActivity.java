/*
 * Shows the wallpaper images in a two-column grid. A tap opens one image, a long press starts
 * multi-selection, and the floating button either opens the image picker or deletes the selected
 * images. Selection is a list of File objects kept here and shared with the adapter. Picks and
 * deletes go through AWCParams, and after each one the grid is rebound to the refreshed shared
 * list.
 */
package com.daltelix.automaticwallpaperchanger.Grid;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import com.fxn.pix.Pix;
import com.daltelix.automaticwallpaperchanger.Base.AWCBaseActivity;
import com.daltelix.automaticwallpaperchanger.Core.AWCParams;
import com.daltelix.automaticwallpaperchanger.GridItem.AWCGridItemActivity;
import com.daltelix.automaticwallpaperchanger.R;
import com.daltelix.automaticwallpaperchanger.Utility.AWCRecyclerItemTouchListener;

import java.io.File;
import java.util.ArrayList;

public class AWCGridActivity extends AWCBaseActivity {

    private AWCGridAdapter adapter;

    private RecyclerView imagesTileView;
    private FloatingActionButton fabAddBtn;

    /**
     * The same list object is handed to the adapter, so changes to it show up after
     * notifyDataSetChanged. When it is not empty, the screen is in selection mode.
     */
    private ArrayList<File> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awcgrid);

        // Views are bound after setContentView, and the tile setup needs them before any clicks
        // can be handled.
        bindViews();
        prepareTile();
        handleClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // super.onResume has already rescanned the folder, so the grid shows the current files
        // each time the screen returns.
        reloadTileView();
        fetchAdd();
    }

    private void bindViews() {
        imagesTileView = findViewById(R.id.pics_grid);
        fabAddBtn = findViewById(R.id.fab_add);
    }

    private void prepareTile() {

        if (adapter == null) {
            adapter = new AWCGridAdapter(this);
        }

        // The grid has two columns, which matches the half-width cell height set in
        // AWCGridAdapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        imagesTileView.setLayoutManager(gridLayoutManager);
        imagesTileView.setHasFixedSize(true);
        imagesTileView.setAdapter(adapter);
    }

    private void reloadTileView() {
        adapter.setFilesList(AWCParams.getInstance().getFiles());
        adapter.notifyDataSetChanged();
    }

    private void handleClicks() {

        imagesTileView.addOnItemTouchListener(new AWCRecyclerItemTouchListener(this, imagesTileView, new AWCRecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                handleSingleClick(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                handleLongClick(position);
            }
        }));

        fabAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrDeletePics();
            }
        });
    }

    /**
     * When anything is selected, a tap toggles that image's selection. Otherwise the image becomes
     * AWCParams' current file and the detail screen opens. The position indexes the shared list,
     * which must match what the adapter shows.
     */
    private void handleSingleClick(int position) {

        File file = AWCParams.getInstance().getFiles().get(position);

        if (selectedItems.size() > 0) {

            if (selectedItems.contains(file)) {
                selectedItems.remove(file);
            } else {
                selectedItems.add(file);
            }

            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();

            updateAddOrDeleteButton();

        } else {
            AWCParams.getInstance().setCurrentFile(file);
            navigateToMediaItemActivity();
        }
    }

    /**
     * A long press only ever adds to the selection, so pressing an image that is already selected
     * leaves it selected.
     */
    private void handleLongClick(int position) {

        File file = AWCParams.getInstance().getFiles().get(position);

        if (!selectedItems.contains(file)) {
            selectedItems.add(file);
        }

        adapter.setSelectedItems(selectedItems);
        adapter.notifyDataSetChanged();

        updateAddOrDeleteButton();
    }

    /**
     * The button's icon follows the selection: a delete icon while anything is selected and an add
     * icon otherwise, matching what addOrDeletePics will do.
     */
    private void updateAddOrDeleteButton() {

        if (selectedItems.size() > 0) {
            fabAddBtn.setImageResource(R.mipmap.ic_delete);
        } else {
            fabAddBtn.setImageResource(R.mipmap.ic_add);
        }
    }

    private void addOrDeletePics() {
        if (selectedItems.size() > 0) {
            showConfirmationDialogue();
        } else {
            addPic();
        }
    }

    private void addPic() {
        // The request code 448 is what onActivityResult checks to pick out the results from the
        // picker.
        Pix.start(this, 448, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 448) {
            ArrayList<String> returnValues = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            // The chosen paths are copied into the folder, and the shared list is rescanned before
            // the grid reloads.
            AWCParams.getInstance().addNewPics(returnValues);
            reloadTileView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // When permission is granted, the picker is opened again with the same arguments as
            // addPic. When it is denied, only a toast is shown.
            case 9921:
                //Permission Granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Pix.start(this, 448, 10);
                } else {
                    //Permission Denied
                    Toast.makeText(this, "Approve permissions to open Pix ImagePicker", Toast.LENGTH_LONG).show();
                }
        }
    }

    private void showConfirmationDialogue() {

        AlertDialog.Builder builder;
        // The Material alert theme is only used on Lollipop and later, where that style exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Are you sure you want to delete these pics?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deletePics();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void deletePics() {

        // The selection is cleared after the delete, so the button icon goes back to add and later
        // taps open images again.
        AWCParams.getInstance().deletePics(selectedItems);
        selectedItems.clear();
        reloadTileView();
        updateAddOrDeleteButton();
    }

    private void navigateToMediaItemActivity() {
        // This relies on setCurrentFile having been called just before, since the intent carries
        // no extras.
        Intent intent = new Intent(this, AWCGridItemActivity.class);
        startActivity(intent);
    }
}
