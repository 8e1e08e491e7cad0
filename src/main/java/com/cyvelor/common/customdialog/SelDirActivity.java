package com.cyvelor.common.customdialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelor.common.LanguageActivity;
import com.cyvelor.screenshot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder chooser. Starts in the "default_folder" extra, lists the sub-folders of the current
 * folder (".." goes up), can make a new folder, and answers OK with the chosen folder in the
 * "path" extra. Started without a result, OK opens the "result_class_name" activity with it.
 */
public class SelDirActivity extends LanguageActivity {
    public static final String EXTRA_DEFAULT_FOLDER = "default_folder";
    public static final String EXTRA_RESULT_CLASS_NAME = "result_class_name";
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
        findViewById(R.id.sel_dir_new).setOnClickListener(v -> showNewFolderDialog());
        findViewById(R.id.sel_dir_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.sel_dir_ok).setOnClickListener(v -> onOk());

        String start = savedInstanceState != null ? savedInstanceState.getString(EXTRA_PATH)
                : getIntent().getStringExtra(EXTRA_DEFAULT_FOLDER);
        File dir = TextUtils.isEmpty(start) ? null : new File(start);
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
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.getName().startsWith("."))
                    names.add(child.getName());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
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

    private void showNewFolderDialog() {
        final EditText input = new EditText(this);
        input.setSingleLine();
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_new_folder)
                .setView(input)
                .setPositiveButton(R.string.common_dialog_ok, (d, which) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty())
                        return;
                    File dir = new File(currentDir, name);
                    if (dir.isDirectory() || dir.mkdirs())
                        showDir(dir);
                    else
                        Toast.makeText(this, R.string.common_new_folder_failed, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .show();
    }

    private void onOk() {
        String path = currentDir.getAbsolutePath();
        String resultClass = getIntent().getStringExtra(EXTRA_RESULT_CLASS_NAME);
        if (getCallingActivity() == null && !TextUtils.isEmpty(resultClass)) {
            Intent intent = new Intent();
            intent.setClassName(this, resultClass);
            intent.putExtra(EXTRA_PATH, path);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
        }
        finish();
    }
}
