/*
 * Lists the files of the app's "video" folder that pass accept, each shown as its name and its
 * size in kilobytes, and hands a tapped file to onFileClick. onCreate fills the files list and the
 * row labels in the same loop, so a row position is also an index into files. Subclasses change
 * only three hooks: title for the heading, accept for the filter and onFileClick for the tap. By
 * default the list holds finished files, and a tap plays the file through the player library.
 */
package com.gallalio.zuoke.wencheka.ui.youku;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.youku.player.YoukuPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's downloaded videos (named by the Youku configuration in VolleyQueueCookie): the
 * finished files of the app's video folder; a tap plays one.
 */
public class CachedActivity extends BaseToolbar {
    /** Suffix of a file the player is still downloading. */
    static final String PART = ".part";
    /**
     * Filled once in onCreate, in the same order as the row labels, so a list position indexes it
     * directly.
     */
    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.person_find_people);
        ActionBarInit(R.id.person_find_people_toolbar, getString(title()));
        List<String> names = new ArrayList<String>();
        File dir = FileOperation.getFileDir("video", null, this);
        // A null folder, or a listFiles result of null (the path is not a readable directory),
        // leaves both lists empty and shows an empty list.
        File[] all = dir == null ? null : dir.listFiles();
        if (all != null) {
            for (File file : all) {
                // Directories are skipped. Only regular files reach the accept hook.
                if (file.isFile() && accept(file)) {
                    files.add(file);
                    names.add(file.getName() + "  " + FileOperation.getFileSize(file) / 1024 + "KB");
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.person_find_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is valid because each accepted file added one label at the same index.
                onFileClick(files.get(position));
            }
        });
    }

    int title() {
        return R.string.youku_cached;
    }

    /**
     * By default only finished downloads are accepted, meaning names that do not end in PART.
     */
    boolean accept(File file) {
        return !file.getName().endsWith(PART);
    }

    void onFileClick(File file) {
        // The player is given the file's URI as a string.
        YoukuPlayer.play(this, Uri.fromFile(file).toString());
    }
}
