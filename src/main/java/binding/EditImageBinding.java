/*
 * Gives typed, non-null access to the views of the image editing screen. Creation runs inflate,
 * then bind, then the private constructor. inflate builds the view tree from activity_edit_image,
 * bind finds each required descendant by id, and the constructor stores the results in public
 * final fields. Instances never change after construction, so callers can keep one for the life of
 * its view tree. If any required view is absent, bind stops at that view and throws, so no
 * instance ever has a null field.
 */
package binding;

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
import com.quadavik.imageeditorlib.view.FilterImageView;
import com.quadavik.imageeditorlib.view.RotateImageView;

public final class EditImageBinding implements ViewBinding {
  /**
   * Top view of the bound tree, returned by getRoot; it is the same object as contentLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind gets it by casting the root, so it always equals rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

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
  public final FilterImageView filterView;

  @NonNull
  public final CustomEditView imageSrc;

  @NonNull
  public final View listBackgroundView;

  @NonNull
  public final RecyclerView mainMenuList;

  @NonNull
  public final EditViewGroup parentEditView;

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
   * Only bind calls this, after every lookup has succeeded. Several parameters share a type, such
   * as the ImageView buttons and the FrameLayout panels, so swapped arguments would compile
   * silently and bind the wrong views.
   */
  private EditImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AdjustImageView adjustmentView, @NonNull FrameLayout bannerContainer,
      @NonNull MaterialSpinner channelSpinner, @NonNull ImageView closeButton,
      @NonNull CropImageView cropView, @NonNull FrameLayout editPanel,
      @NonNull FilterImageView filterView, @NonNull CustomEditView imageSrc,
      @NonNull View listBackgroundView, @NonNull RecyclerView mainMenuList,
      @NonNull EditViewGroup parentEditView, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView redoButton, @NonNull RotateImageView rotateImageView,
      @NonNull ImageView saveButton, @NonNull ImageFilterView shareButton,
      @NonNull FrameLayout subEditPanel, @NonNull ImageView undoButton) {
    this.rootView = rootView;
    this.adjustmentView = adjustmentView;
    this.bannerContainer = bannerContainer;
    this.channelSpinner = channelSpinner;
    this.closeButton = closeButton;
    this.cropView = cropView;
    this.editPanel = editPanel;
    this.filterView = filterView;
    this.imageSrc = imageSrc;
    this.listBackgroundView = listBackgroundView;
    this.mainMenuList = mainMenuList;
    this.parentEditView = parentEditView;
    this.contentLayout = contentLayout;
    this.redoButton = redoButton;
    this.rotateImageView = rotateImageView;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.subEditPanel = subEditPanel;
    this.undoButton = undoButton;
  }

  /**
   * Returns the root ConstraintLayout, which callers display or attach to a parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left unattached and no container supplies its layout
   * params.
   */
  @NonNull
  public static EditImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach stays false lets the inflater build layout params for the
    // parent's type, and the addView below decides attachment. parent must be non-null when
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_edit_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view in a fixed order inside a labelled block, and the first null
   * lookup breaks out with id still holding that view's id. For example, if banner_container is
   * absent, adjustment_view is found, the second lookup returns null, and the exception names
   * banner_container; later views are never searched.
   */
  @NonNull
  public static EditImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adjustment_view;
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

      id = R.id.filter_view;
      FilterImageView filterView = ViewBindings.findChildViewById(rootView, id);
      if (filterView == null) {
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

      // The root is cast rather than searched, because the child lookup scans only descendants of
      // rootView. A root that is not a ConstraintLayout throws ClassCastException here, after the
      // first eleven lookups have passed.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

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

      // Reached only when every lookup returned a view. The root is cast again for the rootView
      // field, which gives the same object as contentLayout.
      return new EditImageBinding((ConstraintLayout) rootView, adjustmentView, bannerContainer,
          channelSpinner, closeButton, cropView, editPanel, filterView, imageSrc, listBackgroundView,
          mainMenuList, parentEditView, contentLayout, redoButton, rotateImageView, saveButton,
          shareButton, subEditPanel, undoButton);
    }
    // Turns the numeric id into its full resource name for the message. This runs only after a
    // break, so id is the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
