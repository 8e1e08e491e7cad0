/*
 * Lists the screenshot images in the save directory as a RecyclerView grid, each entry carrying a
 * checked flag for multi-select. refreshList scans the directory on a background thread through
 * LoadPathsTask, keeping .png and .jpg files that FileLocker does not report as locked, sorted
 * newest first. On the main thread the result replaces mList, every loaded path is marked dirty
 * and the ImageFileUpdateCallback is told. Binding loads each file with Glide, skipping its caches
 * once for a dirty path so a rewritten file shows its new content. Taps reach the listeners
 * through ItemHolder as adapter positions, and the selection methods read or change the checked
 * flags and then notify.
 */
package com.cyvelor.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.widget.MyRecyclerViewItemClickListener;
import com.cyvelor.common.widget.MyRecyclerViewItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScreenshotImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * When true, onBindViewHolder shows a checkbox on every item; setMultiCheckMode(false) also
     * clears every checked flag.
     */
    boolean mMultiCheckMode = false;

    /**
     * One grid entry: the absolute file path and its selection flag. The flag lives here rather
     * than in the view, so it survives view recycling.
     */
    class MainImageModel
    {
        public MainImageModel(String p, boolean c)
        {
            path = p;
            checked = c;
        }

        String path;
        boolean checked;
    };

    /**
     * Holds one item's views and forwards taps with the holder's current adapter position rather
     * than the position it was bound at.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public GridViewItem screenshotImageView;
        public ImageView checkImage;
        MyRecyclerViewItemClickListener mItemClickListener;
        MyRecyclerViewItemLongClickListener mLongClickListener;

        ItemHolder(View itemView, MyRecyclerViewItemClickListener itemClickListener, MyRecyclerViewItemLongClickListener longClickListener) {
            super(itemView);

            screenshotImageView = itemView.findViewById(R.id.screenshot_image_view);
            checkImage = itemView.findViewById(R.id.check_image);
            mItemClickListener = itemClickListener;
            mLongClickListener = longClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setBackgroundResource(R.drawable.images_selector);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition gives NO_POSITION while the item is being removed or a layout
                // is pending; such taps are dropped instead of passing -1 on.
                if (position == RecyclerView.NO_POSITION)
                    return;
                mItemClickListener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                int position = getAdapterPosition();
                // Returning false on NO_POSITION leaves the long press unconsumed. After a
                // delivered long click, true stops a plain click from following it.
                if (position == RecyclerView.NO_POSITION)
                    return false;
                mLongClickListener.onItemLongClick(v, position);
                return true;
            }
            // With no long-click listener the event is left unconsumed.
            return false;
        }
    };

    /**
     * Replaced as a whole when a load finishes rather than edited in place; every position used by
     * the other methods indexes into it.
     */
    List<MainImageModel> mList = new ArrayList<>();
    Activity mActivity;
    MyRecyclerViewItemClickListener mListener;
    MyRecyclerViewItemLongClickListener mLongClickListener;

    /**
     * Paths whose next bind must bypass Glide's caches; each path is removed after one such bind.
     */
    Set<String> mDirtyPaths = new HashSet<>();

    public interface ImageFileUpdateCallback
    {
        void imagesFileUpdated();
    }
    /**
     * May be null; both deleteSelectedImages and load completion check for it before calling.
     */
    ImageFileUpdateCallback mCallback;

    public ScreenshotImagesAdapter(Activity activity, MyRecyclerViewItemClickListener listener,
                                   MyRecyclerViewItemLongClickListener longClickListener, ImageFileUpdateCallback callback)
    {
        mActivity = activity;
        mListener = listener;
        mCallback = callback;
        mLongClickListener = longClickListener;
        mDirtyPaths.clear();
        // Loading is asynchronous, so until onPostExecute runs the list is empty and getItemCount
        // returns 0.
        refreshList();
    }

    public void setMultiCheckMode(boolean on)
    {
        mMultiCheckMode = on;
        if (!on)
        {
            for(MainImageModel v : mList)
                v.checked = false;
        }
        // Notifies the whole range so the checkboxes appear or vanish on every visible item, not
        // only the ones that were checked.
        notifyItemRangeChanged(0, mList.size());
    }

    public boolean isMultiCheckMode()
    {
        return mMultiCheckMode;
    }

    public String getPath(int position)
    {
        return mList.get(position).path;
    }

    public int getPosition(String path)
    {
        for (int i = 0; i < mList.size(); ++i) {
            // The match ignores case, so "/a/B.png" finds "/a/b.png"; the first match wins.
            if (mList.get(i).path.equalsIgnoreCase(path))
                return i;
        }
        return -1; // not found;
    }

    public void setChecked(int position, boolean c)
    {
        MainImageModel model = mList.get(position);
        // Notifies only when the value actually changes, so repeating the same state causes no
        // rebind.
        if (model.checked != c)
        {
            model.checked = c;
            notifyItemChanged(position);
        }
    }

    public List<String> getSelectedImages()
    {
        List<String> paths = new ArrayList<>();
        for (MainImageModel model : mList)
        {
            if (model.checked)
                paths.add(model.path);
        }
        return paths;
    }

    public ArrayList<File> getSelectedFiles()
    {
        ArrayList<File> files = new ArrayList<>();
        for (MainImageModel model : mList)
        {
            if (model.checked)
                files.add(new File(model.path));
        }
        return files;
    }

    public void deleteSelectedImages()
    {
        // Walks from the end so removing index i leaves the entries not yet visited in place: with
        // [a, b*, c*, d], c goes first, then b, still at index 1.
        for(int i = mList.size() - 1; i >= 0; --i)
        {
            if (mList.get(i).checked)
            {
                File target = new File(mList.get(i).path);
                // The entry is removed from the list whether or not the delete succeeds.
                target.delete();
                if (CommonUtilities.isAboveL()) {
                    // On versions where isAboveL holds, a media scan broadcast for the deleted
                    // path lets the media store drop its record.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target));
                    mActivity.sendBroadcast(scanIntent);
                }
                mList.remove(i);
            }
        }
        // A full refresh, since the removals can be scattered across the list.
        notifyDataSetChanged();
        if (mCallback != null)
            mCallback.imagesFileUpdated();
    }

    public void toggleChecked(int position)
    {
        mList.get(position).checked = !mList.get(position).checked;
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all checked; noneChecked likewise returns true for an empty list.
     */
    public boolean allChecked()
    {
        for(MainImageModel v : mList)
        {
            if (!v.checked)
                return false;
        }
        return true;
    }

    public boolean noneChecked()
    {
        for(MainImageModel v : mList)
        {
            if (v.checked)
                return false;
        }
        return true;
    }

    public void checkAll()
    {
        for(MainImageModel v : mList)
            v.checked = true;
        notifyDataSetChanged();
    }

    public void uncheckAll()
    {
        for(MainImageModel v : mList)
            v.checked = false;
        notifyDataSetChanged();
    }

    /**
     * doInBackground runs on a pool thread and onPostExecute on the main thread, so only the
     * latter touches mList and the notifications.
     */
    class LoadPathsTask extends AsyncTask<String, Void, List<MainImageModel>> {
        List<String> mRefreshList = new ArrayList<>();

        @Override
        protected void onPostExecute(List<MainImageModel> list)
        {
            mList = list;
            // Every loaded path is marked dirty, so the first bind after each refresh reads the
            // file itself and picks up a file rewritten under the same name.
            mDirtyPaths.clear();
            for(MainImageModel model : mList)
                mDirtyPaths.add(model.path);
            notifyDataSetChanged();
            if (mCallback != null)
                mCallback.imagesFileUpdated();
        }

        @Override
        protected List<MainImageModel> doInBackground(String... arg) {
            // The directory path that refreshList passes in.
            String srcPath = arg[0];
            File srcDirFile = new File(srcPath);
            List<MainImageModel> list = new ArrayList<>();
            // A missing directory or a null listFiles result gives an empty list, which is still
            // delivered and still fires the callback.
            if (srcDirFile.exists()) {
                File[] files = srcDirFile.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile() && f.getName() != null) {
                            // The extension check ignores case: "Shot.PNG" is accepted, while
                            // ".jpeg" is not.
                            String lowerCaseFileName = f.getName().toLowerCase();
                            if ((lowerCaseFileName.endsWith(".png") || lowerCaseFileName.endsWith(".jpg"))) {
                                String path = f.getAbsolutePath();
                                if (!FileLocker.getInstance().isFileLocked(path))
                                    list.add(new MainImageModel(path, false));
                            }
                        }
                    }
                }
            }
            // Sorting runs off the main thread because the comparator reads each file's
            // modification time from disk on every comparison.
            Collections.sort(list, new NewestFirstComparator());
            return list;
        }
    }

    /**
     * Orders by modification time, newest first. A null path compares as 0; a file that no longer
     * exists has time 0, so it sorts last.
     */
    private class NewestFirstComparator implements Comparator<MainImageModel> {
        @Override
        public int compare(MainImageModel lhs, MainImageModel rhs) {
            if (lhs == null || rhs == null || lhs.path == null || rhs.path == null)
                return 0;
            File lhsFile = new File(lhs.path);
            File rhsFile = new File(rhs.path);
            return Long.compare(rhsFile.lastModified(), lhsFile.lastModified());
        }
    }

    /**
     * Each call starts a new task. When calls overlap, whichever task finishes last sets mList.
     */
    public void refreshList()
    {
        String saveDir = ScreenshotSettings.saveDir(mActivity);
        new LoadPathsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, saveDir);
    }

    /**
     * The path must equal the stored absolute path exactly, since this set compares with case,
     * unlike getPosition.
     */
    public void setDirty(String path)
    {
        mDirtyPaths.add(path);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.image_item, parent, false);
        return new ItemHolder(v, mListener, mLongClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Guards against a stale position after the list has shrunk.
        if (position < 0 || position >= mList.size())
            return;
        String imagePath = mList.get(position).path;
        ItemHolder itemHolder = (ItemHolder) holder;

        if (mMultiCheckMode)
        {
            itemHolder.checkImage.setVisibility(View.VISIBLE);
            if (mList.get(position).checked)
                itemHolder.checkImage.setImageResource(R.drawable.ic_checkbox_on);
            else
                itemHolder.checkImage.setImageResource(R.drawable.ic_checkbox_off);
        }
        else
        {
            itemHolder.checkImage.setVisibility(View.GONE);
        }

        if (mDirtyPaths.contains(imagePath)) {
            // For a dirty path, neither the disk cache nor the memory cache is used, so Glide
            // decodes the current file contents.
            Glide.with(mActivity).load(new File(imagePath)).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(itemHolder.screenshotImageView);
            // Removing the path makes later binds of the same file use the caches again.
            mDirtyPaths.remove(imagePath);
        } else {
            Glide.with(mActivity).load(new File(imagePath)).fitCenter().into(itemHolder.screenshotImageView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever an entry before it is
        // removed.
        return position;
    }
}
