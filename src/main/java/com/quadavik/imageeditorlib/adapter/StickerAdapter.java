/*
 * Shows a sticker picker in a RecyclerView made of three consecutive ranges: bundled preset
 * stickers found by reflection over drawable resources, custom sticker image files from the
 * directory EditorSettings names, and a final add button. The constructor gathers both lists,
 * creates the directory if needed and trims the custom files to five. Binding maps a position to
 * its range, loads the image and attaches a listener that calls addPresetSticker, addStickerImage
 * or pickStickerImage on the activity. The activity is held by a soft reference, and each bind and
 * tap checks it first.
 */
package com.quadavik.imageeditorlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SoftReference<ImageEditActivity> activityRef;
    /**
     * Absolute paths, sorted in reverse collation order and capped at five by loadStickerFiles.
     */
    List<String> stickerPaths = new ArrayList<>();
    /**
     * Resource ids of each R.drawable field whose name starts with sticker_preset, in the order
     * reflection returns the fields.
     */
    List<Integer> presetIds = new ArrayList<>();

    public StickerAdapter(ImageEditActivity activity) {
        this.activityRef = new SoftReference<>(activity);
        // bundled preset stickers are found by their drawable resource names
        try {
            // getInt(null) works because R fields are static ints. Any reflection failure is
            // printed and leaves presetIds with whatever was collected up to that point.
            Field[] fields = R.drawable.class.getDeclaredFields();
            for (Field field : fields) {
                if(field.getName().startsWith("sticker_preset")) {
                    presetIds.add(field.getInt(null));
                }
            }
        } catch (Exception e) {
           System.out.println(e);
        }

        String stickerDir = EditorSettings.getCustomStickersDir(activity);
        File folder = new File(stickerDir);
        if(!folder.exists()) {
            folder.mkdirs();
        }
        loadStickerFiles(folder);
    }

    private void loadStickerFiles(File dir) {
        // listFiles returns null when dir is not a readable directory; the path list then stays
        // empty, and the sort and trim below do nothing.
        File[] stickers = dir.listFiles();
        if(stickers != null) {
            for (File sticker: stickers) {
                if(sticker.isFile() && sticker.getName() != null) {
                    String name = sticker.getAbsolutePath();
                    stickerPaths.add(name);
                }
            }
        }
        // Descending collation order decides which files survive. With seven files a.png to g.png,
        // the order becomes g, f, e, d, c, b, a; the first five are kept, and b.png and a.png are
        // deleted from disk.
        Collections.sort(stickerPaths, new ReverseCollatorComparator());

        // keep at most five custom stickers, deleting the rest from disk
        while(stickerPaths.size() > 5) {
            // Trims from the end of the list; the path is removed from the list whether or not the
            // file delete succeeds.
            File imageFile = new File(stickerPaths.get(stickerPaths.size() - 1));
            imageFile.delete();
            stickerPaths.remove(stickerPaths.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        // the extra last item is the button for adding a custom sticker
        return presetIds.size() + stickerPaths.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, the add button, is type 1. For example, with three presets and
        // two files the count is 6, and position 5 is the add button.
        if(position == getItemCount() - 1) return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both view types are created as StickerViewHolder, so the cast holds; the add layout must
        // therefore also contain sticker_image.
        StickerViewHolder vh = (StickerViewHolder) holder;
        ImageEditActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        // Positions below presetIds.size() are presets. The next stickerPaths.size() positions are
        // files at index position minus presetIds.size(), and the position right after them is the
        // add button. With 3 presets and 2 files, position 4 shows stickerPaths index 1.
        if(position < presetIds.size()) {
            vh.image.setImageResource(presetIds.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = holder.getAdapterPosition();
                    if(pos == RecyclerView.NO_POSITION) {
                        return;
                    }

                    ImageEditActivity activity = activityRef.get();
                    if(activity == null) {
                        return;
                    }
                    activity.addPresetSticker(presetIds.get(pos));
                }
            });
        } else if(position >= presetIds.size() && position < presetIds.size() + stickerPaths.size()) {
            String path = stickerPaths.get(position - presetIds.size());
            // Glide ties the request to the activity's lifecycle and shows the sticker menu icon
            // until the file is decoded.
            Glide.with(activity)
                    .load(new File(path))
                    .fitCenter()
                    .placeholder(R.drawable.menu_main_sticker)
                    .into(vh.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = holder.getAdapterPosition();
                    if(pos == RecyclerView.NO_POSITION) {
                        return;
                    }

                    ImageEditActivity activity = activityRef.get();
                    if(activity == null) {
                        return;
                    }
                    // Same offset as in binding: the tapped adapter position minus the preset
                    // count gives the path index.
                    activity.addStickerImage(stickerPaths.get(pos - presetIds.size()));
                }
            });

        } else if(position == presetIds.size() + stickerPaths.size()) {
            vh.image.setImageResource(R.drawable.ic_edit_add);
            // The add button needs no position lookup because it always triggers the same action.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageEditActivity activity = activityRef.get();
                    if(activity == null) {
                        return;
                    }
                    activity.pickStickerImage();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        if(viewType == 0) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_image_sticker, parent, false);
        } else {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_image_sticker_add, parent, false);
        }
        return new StickerViewHolder(view);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_image);
        }
    }

    /**
     * Orders strings by the default locale's collator, negated for descending order; a null on
     * either side counts as equal.
     */
    private class ReverseCollatorComparator
            implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            if(a == null || b == null) return 0;
            return - Collator.getInstance(Locale.getDefault()).compare(a, b);
        }
    }
}
