/*
 * Holds typed references to the views of the saved-images activity layout: app bar, bottom button
 * list, toolbar, fragment holder and two constraint layouts. The inflate methods turn the layout
 * resource into views and pass the root to bind. bind looks up each required child by id and
 * either builds the holder or throws, naming the first id it could not find. Instances come only
 * from inflate or bind, because the constructor is private, and every field is final.
 */
package app.savedimages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.savedimagesadmob.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivitySavedImagesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final RecyclerView bottomButtonsList;

    /**
     * Same object as the root view; bind fills it with the cast root rather than with a child
     * lookup.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ConstraintLayout constraintRoot;

    @NonNull
    public final FragmentContainerView fragmentHolder;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Parameter order differs from the field order: constraintRoot and fragmentHolder come before
     * constraintLayout, so callers must follow this list.
     */
    private ActivitySavedImagesBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final AppBarLayout appBarLayout,
            @NonNull final RecyclerView bottomButtonsList,
            @NonNull final ConstraintLayout constraintRoot,
            @NonNull final FragmentContainerView fragmentHolder,
            @NonNull final ConstraintLayout constraintLayout,
            @NonNull final Toolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.bottomButtonsList = bottomButtonsList;
        this.constraintLayout = constraintLayout;
        this.constraintRoot = constraintRoot;
        this.fragmentHolder = fragmentHolder;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySavedImagesBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySavedImagesBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attachment is done by hand below; with attachToParent true and a null parent, addView
        // throws NullPointerException.
        final View root = inflater.inflate(R.layout.activity_saved_images, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySavedImagesBinding bind(@NonNull final View rootView) {
        // Breaks out of the block with the id of the first missing view.
        int id;
        missingId: {
            // id is set before each lookup so that after a break it still names the absent view;
            // when several are missing, the earliest in this order is reported.
            id = R.id.appbar_layout;
            final AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }
            id = R.id.bottom_buttons_list;
            final RecyclerView bottomButtonsList = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtonsList == null) {
                break missingId;
            }
            id = R.id.constraint_root;
            final ConstraintLayout constraintRoot = ViewBindings.findChildViewById(rootView, id);
            if (constraintRoot == null) {
                break missingId;
            }
            id = R.id.fragment_holder;
            final FragmentContainerView fragmentHolder = ViewBindings.findChildViewById(rootView, id);
            if (fragmentHolder == null) {
                break missingId;
            }
            // Throws ClassCastException if the root is not a ConstraintLayout, before the toolbar
            // is even looked up.
            final ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            id = R.id.toolbar;
            final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            return new ActivitySavedImagesBinding((ConstraintLayout) rootView, appBarLayout,
                    bottomButtonsList, constraintRoot, fragmentHolder, constraintLayout, toolbar);
        }
        // Reached only by a break; getResourceName turns the numeric id into a package:type/entry
        // name, for example one ending in id/toolbar.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
