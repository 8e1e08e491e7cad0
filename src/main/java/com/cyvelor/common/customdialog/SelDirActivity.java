/*
 * Lets the user walk the file system one folder at a time and return a folder. onCreate picks the
 * start folder, and showDir refills the list and the path line for currentDir. Clicks move
 * currentDir down or up, and OK hands it back. currentDir is also saved across recreation, so the
 * user stays where they were.
 */
package com.cyvelor.common.customdialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelor.common.LanguageActivity;
import com.cyvelor.screenshot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder chooser. Starts in the "default_folder" extra, lists the sub-folders of the current
 * folder (".." goes up) and answers OK with the chosen folder in the "path" extra.
 */
public class SelDirActivity extends LanguageActivity {
    public static final String EXTRA_DEFAULT_FOLDER = "default_folder";
    public static final String EXTRA_PATH = "path";
    private static final String UP = "..";

    private File currentDir;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_sel_dir);
        pathView = findViewById(R.id.sel_dir_path);
        ListView list = findViewById(R.id.sel_dir_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onEntryClicked(adapter.getItem(position)));
        findViewById(R.id.sel_dir_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.sel_dir_ok).setOnClickListener(v -> onOk());

        // After recreation the saved folder wins over the intent's start folder.
        String start = savedInstanceState != null ? savedInstanceState.getString(EXTRA_PATH)
                : getIntent().getStringExtra(EXTRA_DEFAULT_FOLDER);
        File dir = TextUtils.isEmpty(start) ? null : new File(start);
        // A missing, empty or non-folder start falls back to the external storage root.
        if (dir == null || !dir.isDirectory())
            dir = Environment.getExternalStorageDirectory();
        showDir(dir);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PATH, currentDir.getAbsolutePath());
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        List<String> names = new ArrayList<>();
        // listFiles gives null for a folder that cannot be read, and the list then holds nothing
        // but the .. entry.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Only folders are listed, and names starting with a dot are hidden.
                if (child.isDirectory() && !child.getName().startsWith("."))
                    names.add(child.getName());
            }
        }
        // Sorted before .. is inserted, so .. stays on top: children b, A and .git give the list
        // .., A, b.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        // The root has no parent, so it gets no .. entry.
        if (dir.getParentFile() != null)
            names.add(0, UP);
        adapter.clear();
        adapter.addAll(names);
    }

    private void onEntryClicked(String name) {
        if (UP.equals(name))
            showDir(currentDir.getParentFile());
        else
            showDir(new File(currentDir, name));
    }

    private void onOk() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, currentDir.getAbsolutePath()));
        finish();
    }
}
