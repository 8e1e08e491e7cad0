/*
 * Holds typed references to a button layout's icon and title views. inflate builds the view tree
 * from the layout resource and hands the root to bind. bind finds both children by id and wraps
 * them with the root. If a child is missing, it throws a NullPointerException naming the first
 * absent id, checking the icon before the title.
 */
package app.savedimages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.savedimagesadmob.R;

public final class BottomButtonBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView galleryButtonIcon;

    @NonNull
    public final TextView galleryButtonTitle;

    private BottomButtonBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final AppCompatImageView galleryButtonIcon,
            @NonNull final TextView galleryButtonTitle) {
        this.rootView = rootView;
        this.galleryButtonIcon = galleryButtonIcon;
        this.galleryButtonTitle = galleryButtonTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomButtonBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses no parent, so the root keeps no container layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomButtonBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent only supplies layout params here; attaching happens below, and a null parent
        // with attachToParent true throws at addView.
        final View root = inflater.inflate(R.layout.bottom_button_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomButtonBinding bind(@NonNull final View rootView) {
        // Breaks out of the block with the id of the first missing view.
        int id;
        missingId: {
            // Assigned before each lookup so that the message after a break names the view that
            // was not found.
            id = R.id.gallery_button_icon;
            final AppCompatImageView galleryButtonIcon = ViewBindings.findChildViewById(rootView, id);
            if (galleryButtonIcon == null) {
                break missingId;
            }
            id = R.id.gallery_button_title;
            final TextView galleryButtonTitle = ViewBindings.findChildViewById(rootView, id);
            if (galleryButtonTitle == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            return new BottomButtonBinding((ConstraintLayout) rootView, galleryButtonIcon, galleryButtonTitle);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
