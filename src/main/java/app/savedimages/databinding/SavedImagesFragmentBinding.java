/*
 * Holds typed references to the saved-images fragment layout: a banner container, the saved list
 * and a no-data text view. inflate builds the views from the layout resource and hands the root to
 * bind, which looks up the three children by id in the order banner, list, text. It returns the
 * holder when all three are found and otherwise throws a NullPointerException naming the first
 * missing id.
 */
package app.savedimages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.savedimagesadmob.R;

public final class SavedImagesFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout bannerContainer;

    @NonNull
    public final RecyclerView savedList;

    @NonNull
    public final TextView tvNoData;

    private SavedImagesFragmentBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final FrameLayout bannerContainer,
            @NonNull final RecyclerView savedList, @NonNull final TextView tvNoData) {
        this.rootView = rootView;
        this.bannerContainer = bannerContainer;
        this.savedList = savedList;
        this.tvNoData = tvNoData;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SavedImagesFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        // No parent and no attach, so the root receives no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SavedImagesFragmentBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Always false here; attachment happens below, and attachToParent true with a null parent
        // makes addView throw NullPointerException.
        final View root = inflater.inflate(R.layout.saved_images_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SavedImagesFragmentBinding bind(@NonNull final View rootView) {
        // Breaks out of the block with the id of the first missing view.
        int id;
        missingId: {
            // Each id is stored before its lookup, so a break leaves the absent view's id for the
            // error message.
            id = R.id.banner_container;
            final FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerContainer == null) {
                break missingId;
            }
            id = R.id.saved_list;
            final RecyclerView savedList = ViewBindings.findChildViewById(rootView, id);
            if (savedList == null) {
                break missingId;
            }
            id = R.id.tv_no_data;
            final TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
            if (tvNoData == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new SavedImagesFragmentBinding((ConstraintLayout) rootView, bannerContainer,
                    savedList, tvNoData);
        }
        // Reached only through a break; getResourceName expands the numeric id into its resource
        // name.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
