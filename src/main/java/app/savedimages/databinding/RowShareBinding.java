/*
 * Holds typed references to a share row's text line and icon, plus its root layout. inflate builds
 * the row from its layout resource and passes the root to bind. bind finds the two children by id
 * and wraps them. A missing child causes a NullPointerException naming the first absent id,
 * checking the text before the icon.
 */
package app.savedimages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.savedimagesadmob.R;

public final class RowShareBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView firstline;

    @NonNull
    public final ImageView icon;

    /**
     * Same object as rootView, because bind passes the cast root for both.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    private RowShareBinding(@NonNull final RelativeLayout rootView,
            @NonNull final TextView firstline,
            @NonNull final ImageView icon, @NonNull final RelativeLayout rootLayout) {
        this.rootView = rootView;
        this.firstline = firstline;
        this.icon = icon;
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RowShareBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowShareBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attachment is left to the line below, so parent here only shapes layout params;
        // attachToParent true needs a non-null parent.
        final View root = inflater.inflate(R.layout.row_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowShareBinding bind(@NonNull final View rootView) {
        // Breaks out of the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.firstline;
            final TextView firstline = ViewBindings.findChildViewById(rootView, id);
            if (firstline == null) {
                break missingId;
            }
            id = R.id.icon;
            final ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }
            // The root is cast twice to RelativeLayout; a root of any other type throws
            // ClassCastException.
            return new RowShareBinding((RelativeLayout) rootView, firstline, icon, (RelativeLayout) rootView);
        }
        // getResourceName maps the saved numeric id to its full resource name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
