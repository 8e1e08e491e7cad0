/*
 * Binds the color slider panel: a close button, a divider image, a color panel, a slider and the
 * slider's title. The inflate overloads read sub_edit_color_slider, attach the root to a parent if
 * asked, and pass the root to bind. bind fetches the five children in a fixed order and builds an
 * unchanging holder from them. If any child is absent, the exception reports the first missing id.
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
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quadavik.imageeditorlib.R;

public final class SubEditColorSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView colorDivider;

  @NonNull
  public final ColorPanelView colorPane;

  @NonNull
  public final BubbleSeekBar slider;

  @NonNull
  public final TextView sliderTitle;

  /**
   * Stores the references without checking them; bind has already ensured that each one is
   * non-null.
   */
  private SubEditColorSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ImageView colorDivider,
      @NonNull ColorPanelView colorPane, @NonNull BubbleSeekBar slider,
      @NonNull TextView sliderTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.colorDivider = colorDivider;
    this.colorPane = colorPane;
    this.slider = slider;
    this.sliderTitle = sliderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubEditColorSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubEditColorSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes the root's layout params at inflation. Attachment
    // goes through addView, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.sub_edit_color_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubEditColorSliderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first, so the failure path below can name whichever view was missing.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.color_divider;
      ImageView colorDivider = ViewBindings.findChildViewById(rootView, id);
      if (colorDivider == null) {
        break missingId;
      }

      id = R.id.color_pane;
      ColorPanelView colorPane = ViewBindings.findChildViewById(rootView, id);
      if (colorPane == null) {
        break missingId;
      }

      id = R.id.slider;
      BubbleSeekBar slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.slider_title;
      TextView sliderTitle = ViewBindings.findChildViewById(rootView, id);
      if (sliderTitle == null) {
        break missingId;
      }

      // Reached only if all five lookups succeeded. The cast throws ClassCastException if the
      // layout's top view is of another type.
      return new SubEditColorSliderBinding((ConstraintLayout) rootView, closeButton, colorDivider,
          colorPane, slider, sliderTitle);
    }
    // Converts the numeric id to its resource name, so the message names a view such as color_pane
    // instead of showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
