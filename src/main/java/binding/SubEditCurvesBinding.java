/*
 * Binds the curves editing panel and gives direct access to its close button, its curve editor
 * view and its reset button. inflate builds the view tree from sub_edit_curves, bind finds the
 * three children by id, and the private constructor keeps them together with the root. A child
 * that cannot be found makes bind throw, so a partial holder is never returned.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.view.MyCurvesView;

public final class SubEditCurvesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final MyCurvesView curvesView;

  @NonNull
  public final ImageView resetButton;

  /**
   * Argument order matters: closeButton and resetButton share the ImageView type, so a swap in the
   * call from bind would compile and bind the wrong buttons.
   */
  private SubEditCurvesBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull MyCurvesView curvesView, @NonNull ImageView resetButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.curvesView = curvesView;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubEditCurvesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubEditCurvesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given it supplies the root's layout params, but attaching is left to the
    // explicit addView.
    View root = inflater.inflate(R.layout.sub_edit_curves, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubEditCurvesBinding bind(@NonNull View rootView) {
    int id;
    // The block exits at the first missing view. If curves_view is absent, id keeps
    // R.id.curves_view and reset_button is never looked up.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.curves_view;
      MyCurvesView curvesView = ViewBindings.findChildViewById(rootView, id);
      if (curvesView == null) {
        break missingId;
      }

      id = R.id.reset_button;
      ImageView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      return new SubEditCurvesBinding((ConstraintLayout) rootView, closeButton, curvesView,
          resetButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
