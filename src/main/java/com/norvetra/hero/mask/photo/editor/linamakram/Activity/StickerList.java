/*
 * Builds a sticker picker from asset folders. onCreate passes each folder named in the intent to
 * addCategory, which lists the folder's files and appends a tab; selectCategory then refills the
 * shared stickerItems list that the two-column grid's adapter draws. The folders and folderFiles
 * lists grow together, so the index a tab captures points at the same folder in both. A tapped
 * cell's label becomes an asset path for StikerEdit. The receiver registered in onCreate and
 * removed in onDestroy closes the picker when StikerEdit sends its finish broadcast.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.EmojiAdapter;
import com.norvetra.hero.mask.photo.editor.linamakram.model.DefaultFlag;

import java.io.File;
import java.util.ArrayList;

/**
 * Sticker picker for Edit_photo's men, women, kids and other buttons. The intent names up to twenty
 * asset folders in "c1".."c20" ("NO/NO/NO" for an unused slot), or "sticker_type" = "kid" for the
 * kids folder. Each folder that holds files becomes a category tab; a tapped sticker opens
 * StikerEdit, and this screen closes when StikerEdit broadcasts "ACTION_LIST" after saving.
 */
public class StickerList extends AdBaseActivity {
    private String tag = getClass().getSimpleName();
    private LinearLayout categoryLayout;
    /**
     * Parallel lists: the asset folder of each category (ending with "/") and its file names.
     */
    private ArrayList<String> folders = new ArrayList<>();
    private ArrayList<String[]> folderFiles = new ArrayList<>();
    /**
     * This is the same list instance handed to EmojiAdapter, so selectCategory clears and refills
     * it in place; assigning a new list would leave the adapter drawing the old one.
     */
    private ArrayList<DefaultFlag> stickerItems = new ArrayList<>();
    private EmojiAdapter stickerAdapter;

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an extra "FINISHLIST" equal to "FINISH" closes the screen; an ACTION_LIST
            // broadcast without it is ignored.
            if ("FINISH".equals(intent.getStringExtra("FINISHLIST"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        try {
            // A failed registration is only logged, and onDestroy wraps unregisterReceiver the
            // same way, so neither step can crash the screen.
            registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));
        } catch (Exception e) {
            Logger.logException(e);
        }

        categoryLayout = (LinearLayout) findViewById(R.id.categoryLayout);
        RecyclerView stickerGrid = (RecyclerView) findViewById(R.id.recyclerViewSticker);
        int padding = getResources().getDimensionPixelSize(R.dimen.inline_padding);
        stickerGrid.setLayoutManager(new GridLayoutManager(this, 2));
        stickerGrid.addItemDecoration(new SpaceItemDecoration(padding));
        stickerGrid.setPadding(padding / 2, 0, padding / 2, 0);
        stickerAdapter = new EmojiAdapter(this, stickerItems);
        stickerGrid.setAdapter(stickerAdapter);
        stickerAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes stickerItems, which holds only the selected category's
                // stickers, so the label is that folder plus a file name, for example
                // "sticker/kid/a.png".
                openStickerEditor(stickerItems.get(position).label);
            }
        });

        // The kid type ignores any "c1".."c20" extras. In the other branch, an extra missing from
        // the intent comes back as null, and addCategory skips it.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            addCategory("sticker/kid/");
        } else {
            for (int i = 1; i <= 20; i++) {
                addCategory(getIntent().getStringExtra("c" + i));
            }
        }
        // When no folder holds files, no tab exists and the grid stays empty; selectCategory(0)
        // would fail on folderFiles.get(0).
        if (!folders.isEmpty()) {
            selectCategory(0);
        }

        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
        }
    }

    /**
     * Adds a tab for an asset folder that lists at least one file; "NO/NO/NO", missing and empty
     * folders are skipped.
     */
    private void addCategory(String folder) {
        if (folder == null || folder.equals("NO/NO/NO")) {
            return;
        }
        try {
            // The listing uses the folder path without its trailing slash, so "sticker/kid/" is
            // listed as "sticker/kid". A missing folder lists as empty and takes the early return
            // below.
            String[] files = getAssets().list(folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder);
            if (files == null || files.length == 0) {
                Logger.log(tag, "empty sticker folder: " + folder);
                return;
            }
            if (!folder.endsWith("/")) {
                // The trailing slash lets selectCategory form a file path by plain concatenation
                // of folder and name.
                folder = folder + "/";
            }
            // The index is read before the two adds, so it equals this folder's position in both
            // lists. Tabs are added in the same order, so selectCategory compares the same index
            // against the tab's child position.
            final int index = folders.size();
            folders.add(folder);
            folderFiles.add(files);

            TextView tab = new TextView(this);
            // File.getName ignores the trailing slash, so "sticker/kid/" is labelled "kid";
            // underscores are shown as spaces, so a folder "super_heroes" reads "super heroes".
            tab.setText(new File(folder).getName().replace('_', ' '));
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(16);
            int padding = getResources().getDimensionPixelSize(R.dimen.inline_padding);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(index);
                }
            });
            categoryLayout.addView(tab);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void selectCategory(int index) {
        // The chosen tab is drawn at full opacity and every other tab at half.
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            categoryLayout.getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
        stickerItems.clear();
        for (String name : folderFiles.get(index)) {
            DefaultFlag sticker = new DefaultFlag();
            sticker.label = folders.get(index) + name;
            stickerItems.add(sticker);
        }
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * StikerEdit loads the sticker from this "/android_asset/" path; it closes this screen through
     * the "ACTION_LIST" broadcast when the sticker is saved.
     */
    private void openStickerEditor(String label) {
        try {
            // The asset label is turned into a file-style path under "/android_asset/", for
            // example "/android_asset/sticker/kid/a.png".
            String stickerPath = "/android_asset/" + label;
            Logger.log(tag, "sticker_path: " + stickerPath);
            Intent stickerEditorIntent = new Intent(getApplicationContext(), StikerEdit.class);
            stickerEditorIntent.putExtra("sticker_path", stickerPath);
            startActivity(stickerEditorIntent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }
}
