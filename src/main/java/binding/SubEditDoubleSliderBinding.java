/*
 * Binds a panel with two sliders, each with its own title, plus a separator image and a close
 * button. Inflating sub_edit_double_slider feeds bind. bind looks up the six children under ids
 * that differ from the field names, so bsb_slider_1 becomes slider1 and tv_title_2 becomes title2,
 * then hands them to the private constructor. The holder never changes after construction, and a
 * missing child makes bind throw instead of returning.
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

public final class SubEditDoubleSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BubbleSeekBar slider1;

  @NonNull
  public final BubbleSeekBar slider2;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView separator;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  /**
   * Both sliders share a type, and so do both titles, so swapped arguments in the call from bind
   * would compile silently.
   */
  private SubEditDoubleSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull BubbleSeekBar slider1, @NonNull BubbleSeekBar slider2,
      @NonNull ImageView closeButton, @NonNull ImageView separator, @NonNull TextView title1,
      @NonNull TextView title2) {
    this.rootView = rootView;
    this.slider1 = slider1;
    this.slider2 = slider2;
    this.closeButton = closeButton;
    this.separator = separator;
    this.title1 = title1;
    this.title2 = title2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the root is inflated detached, and no container supplies its layout params.
   */
  @NonNull
  public static SubEditDoubleSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubEditDoubleSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sub_edit_double_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubEditDoubleSliderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order, and the first null leaves id on that view. For example, a
    // missing separator is reported as separator, and tv_title_1 and tv_title_2 are skipped.
    missingId: {
      id = R.id.bsb_slider_1;
      BubbleSeekBar slider1 = ViewBindings.findChildViewById(rootView, id);
      if (slider1 == null) {
        break missingId;
      }

      id = R.id.bsb_slider_2;
      BubbleSeekBar slider2 = ViewBindings.findChildViewById(rootView, id);
      if (slider2 == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.separator;
      ImageView separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tv_title_1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.tv_title_2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      return new SubEditDoubleSliderBinding((ConstraintLayout) rootView, slider1, slider2,
          closeButton, separator, title1, title2);
    }
    // getResourceName gives the full resource name, so the message identifies exactly which id was
    // absent from the inflated layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
