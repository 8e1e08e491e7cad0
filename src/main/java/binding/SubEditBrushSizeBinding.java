/*
 * Binds the brush size panel and exposes its image, slider, title and close button as non-null
 * fields. The static inflate methods build the tree from sub_edit_brush_size and pass it to bind.
 * bind resolves the four children by id and hands them to the private constructor; a missing child
 * stops binding with an exception naming that child.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.common.seekbar.BubbleSeekBar;
import com.quadavik.imageeditorlib.R;

public final class SubEditBrushSizeBinding implements ViewBinding {
  /**
   * Root of the panel. bind casts the view it receives, so that view must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView brushSizeImage;

  @NonNull
  public final BubbleSeekBar brushSizeSlider;

  @NonNull
  public final TextView brushSizeTitle;

  @NonNull
  public final ImageView closeButton;

  private SubEditBrushSizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView brushSizeImage, @NonNull BubbleSeekBar brushSizeSlider,
      @NonNull TextView brushSizeTitle, @NonNull ImageView closeButton) {
    this.rootView = rootView;
    this.brushSizeImage = brushSizeImage;
    this.brushSizeSlider = brushSizeSlider;
    this.brushSizeTitle = brushSizeTitle;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without parent layout params, so the caller has to attach the result.
   */
  @NonNull
  public static SubEditBrushSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubEditBrushSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below attaches the root, and only when asked to. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.sub_edit_brush_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubEditBrushSizeBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup, the break leaves id on that view's id and the remaining views are
    // not searched. For instance, a missing brush_size_title ends the search before close_button.
    missingId: {
      id = R.id.brush_size_image;
      ImageView brushSizeImage = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeImage == null) {
        break missingId;
      }

      id = R.id.brush_size_slider;
      BubbleSeekBar brushSizeSlider = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeSlider == null) {
        break missingId;
      }

      id = R.id.brush_size_title;
      TextView brushSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeTitle == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new SubEditBrushSizeBinding((ConstraintLayout) rootView, brushSizeImage,
          brushSizeSlider, brushSizeTitle, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
