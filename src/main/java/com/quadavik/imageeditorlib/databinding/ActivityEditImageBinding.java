/*
 * Binds the edit-image screen layout to typed view references so callers can reach its children
 * without searching by ID. Each inflate overload inflates the layout and passes the resulting root
 * to bind. bind looks up every required child by ID and builds the binding only when all of them
 * are found; otherwise it throws and names the first missing ID. The fields are final and set once
 * in the private constructor, so any binding that exists holds every view.
 */
package com.quadavik.imageeditorlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.common.widget.MaterialSpinner;
import com.quadavik.imageeditorlib.EditViewGroup;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.view.AdjustImageView;
import com.quadavik.imageeditorlib.view.CropImageView;
import com.quadavik.imageeditorlib.view.CustomEditView;
import com.quadavik.imageeditorlib.view.RotateImageView;

/**
 * The root is private and exposed through getRoot, while parentLayout below is a public reference
 * to that same root object.
 */
public final class ActivityEditImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdjustImageView adjustmentView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final MaterialSpinner channelSpinner;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final CropImageView cropView;

  @NonNull
  public final FrameLayout editPanel;

  @NonNull
  public final CustomEditView imageSrc;

  @NonNull
  public final View listBackgroundView;

  @NonNull
  public final RecyclerView mainMenuList;

  @NonNull
  public final EditViewGroup parentEditView;

  /**
   * Not a separate child: bind fills this with the root view itself, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final ImageView redoButton;

  @NonNull
  public final RotateImageView rotateImageView;

  @NonNull
  public final ImageView saveButton;

  @NonNull
  public final ImageFilterView shareButton;

  @NonNull
  public final FrameLayout subEditPanel;

  @NonNull
  public final ImageView undoButton;

  /**
   * Private, so bind is the only way to create a binding, and it calls this only after every
   * lookup has succeeded.
   */
  private ActivityEditImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AdjustImageView adjustmentView, @NonNull FrameLayout bannerContainer,
      @NonNull MaterialSpinner channelSpinner, @NonNull ImageView closeButton,
      @NonNull CropImageView cropView, @NonNull FrameLayout editPanel,
      @NonNull CustomEditView imageSrc, @NonNull View listBackgroundView,
      @NonNull RecyclerView mainMenuList, @NonNull EditViewGroup parentEditView,
      @NonNull ConstraintLayout parentLayout, @NonNull ImageView redoButton,
      @NonNull RotateImageView rotateImageView, @NonNull ImageView saveButton,
      @NonNull ImageFilterView shareButton, @NonNull FrameLayout subEditPanel,
      @NonNull ImageView undoButton) {
    this.rootView = rootView;
    this.adjustmentView = adjustmentView;
    this.bannerContainer = bannerContainer;
    this.channelSpinner = channelSpinner;
    this.closeButton = closeButton;
    this.cropView = cropView;
    this.editPanel = editPanel;
    this.imageSrc = imageSrc;
    this.listBackgroundView = listBackgroundView;
    this.mainMenuList = mainMenuList;
    this.parentEditView = parentEditView;
    this.parentLayout = parentLayout;
    this.redoButton = redoButton;
    this.rotateImageView = rotateImageView;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.subEditPanel = subEditPanel;
    this.undoButton = undoButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no LayoutParams from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityEditImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's LayoutParams from it. Attaching is
    // done by hand below because inflating with attachment returns the parent rather than the
    // layout root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_edit_image, parent, false);
    if (attachToParent) {
      // An attachToParent of true needs a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditImageBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Each step stores the ID before it searches, so a break leaves id holding the ID that failed.
    // On success the method returns from inside the block and never reaches the throw below.
    missingId: {
      id = R.id.adjustment_view;
      // findChildViewById searches the root's descendants and returns null when no view has the
      // ID, which is the case every check below tests.
      AdjustImageView adjustmentView = ViewBindings.findChildViewById(rootView, id);
      if (adjustmentView == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.channel_spinner;
      MaterialSpinner channelSpinner = ViewBindings.findChildViewById(rootView, id);
      if (channelSpinner == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.crop_view;
      CropImageView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.edit_panel;
      FrameLayout editPanel = ViewBindings.findChildViewById(rootView, id);
      if (editPanel == null) {
        break missingId;
      }

      id = R.id.image_src;
      CustomEditView imageSrc = ViewBindings.findChildViewById(rootView, id);
      if (imageSrc == null) {
        break missingId;
      }

      id = R.id.list_background_view;
      View listBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (listBackgroundView == null) {
        break missingId;
      }

      id = R.id.main_menu_list;
      RecyclerView mainMenuList = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuList == null) {
        break missingId;
      }

      id = R.id.parent_edit_view;
      EditViewGroup parentEditView = ViewBindings.findChildViewById(rootView, id);
      if (parentEditView == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a ConstraintLayout fails
      // here with a ClassCastException before the remaining lookups run.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.redo_button;
      ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = R.id.rotate_image_view;
      RotateImageView rotateImageView = ViewBindings.findChildViewById(rootView, id);
      if (rotateImageView == null) {
        break missingId;
      }

      id = R.id.save_button;
      ImageView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageFilterView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.sub_edit_panel;
      FrameLayout subEditPanel = ViewBindings.findChildViewById(rootView, id);
      if (subEditPanel == null) {
        break missingId;
      }

      id = R.id.undo_button;
      ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // The same root object fills both the rootView and the parentLayout parameters.
      return new ActivityEditImageBinding((ConstraintLayout) rootView, adjustmentView,
          bannerContainer, channelSpinner, closeButton, cropView, editPanel, imageSrc,
          listBackgroundView, mainMenuList, parentEditView, parentLayout, redoButton,
          rotateImageView, saveButton, shareButton, subEditPanel, undoButton);
    }
    // Example: if adjustment_view and banner_container are found but channel_spinner is not, id
    // still holds R.id.channel_spinner. getResourceName turns it into the
    // package:id/channel_spinner form, and that text is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
