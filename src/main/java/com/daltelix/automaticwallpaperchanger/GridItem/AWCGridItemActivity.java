/*
 * Shows the stored pictures one per page in a swipeable pager and lets the user delete the picture
 * on screen. On creation the pager is filled from the shared AWCParams file list and opened at
 * that list's current file. The delete button asks for confirmation, then removes the picture at
 * the visible index through AWCParams and hands the refreshed list back to the adapter. When the
 * last picture is deleted, the screen closes itself instead of showing an empty pager.
 */
package com.daltelix.automaticwallpaperchanger.GridItem;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.daltelix.automaticwallpaperchanger.Base.AWCBaseActivity;
import com.daltelix.automaticwallpaperchanger.Core.AWCParams;
import com.daltelix.automaticwallpaperchanger.R;

import java.io.File;
import java.util.ArrayList;

public class AWCGridItemActivity extends AWCBaseActivity
{
    ViewPager viewPager;
    AWCGridItemAdapter pagerAdapter;
    private FloatingActionButton fabDeleteBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awcgrid_item);
        bindViews();
        setupAdapter();
        handleClicks();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        fetchAdd();
    }

    private void bindViews()
    {
        viewPager =  findViewById(R.id.view_pager);
        fabDeleteBtn =  findViewById(R.id.fab_delete);
    }

    private void setupAdapter()
    {
        ArrayList<File> files = AWCParams.getInstance().getFiles();
        pagerAdapter = new AWCGridItemAdapter(this, files);
        viewPager.setAdapter(pagerAdapter);
        // indexOf gives -1 when the current file is not in the list, and ViewPager treats a
        // negative item as its first page.
        int position = files.indexOf(AWCParams.getInstance().getCurrentFile());
        viewPager.setCurrentItem(position);
    }

    private void handleClicks()
    {
        fabDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showConfirmationDialogue();
            }
        });
    }

    private void showConfirmationDialogue()
    {
        AlertDialog.Builder builder;
        // Lollipop and later get the platform material alert theme, while older versions fall back
        // to the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else
            {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Are you sure you want to delete this pic?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteAndReload();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void deleteAndReload()
    {
        // The visible page index is used directly as the list index, so the adapter must hold the
        // files in the same order as AWCParams' list.
        int position = viewPager.getCurrentItem();
        AWCParams.getInstance().deletePic(position);
        reloadPager(position);
    }

    private void reloadPager(int position)
    {
        // The list is fetched again after the deletion; if it is empty, the activity is left
        // through back navigation rather than showing a pager with zero pages.
        if (pagerAdapter != null)
        {
            ArrayList<File> files = AWCParams.getInstance().getFiles();
            if (files.size() > 0) {
                pagerAdapter.setFilesList(files);
                // Because the adapter reports POSITION_NONE for every page, this rebuilds the
                // remaining pages from the new list.
                pagerAdapter.notifyDataSetChanged();
                viewPager.invalidate();
            } else
            {
                onBackPressed();
            }
        }
    }
}
