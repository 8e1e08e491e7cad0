/*
 * Holds typed references to the four views of the image_quality_dlg layout, two titles and two
 * MaterialSpinner widgets for format and quality, under a ConstraintLayout root. Both inflate
 * overloads hand the new tree to bind. bind looks up each view by id in a fixed order and either
 * returns a fully populated binding or throws a NullPointerException naming the first absent id.
 * The fields are final and set once in the private constructor, so a binding that was built holds
 * no null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.common.widget.MaterialSpinner;
import com.cyvelor.screenshot.R;

public final class ImageQualityDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialSpinner formatSpinner;

  @NonNull
  public final TextView formatTitle;

  @NonNull
  public final MaterialSpinner qualitySpinner;

  @NonNull
  public final TextView qualityTitle;

  private ImageQualityDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialSpinner formatSpinner, @NonNull TextView formatTitle,
      @NonNull MaterialSpinner qualitySpinner, @NonNull TextView qualityTitle) {
    this.rootView = rootView;
    this.formatSpinner = formatSpinner;
    this.formatTitle = formatTitle;
    this.qualitySpinner = qualitySpinner;
    this.qualityTitle = qualityTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageQualityDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageQualityDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params without adding the
    // view; the addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.image_quality_dlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageQualityDialogBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.format_spinner;
      // The lookup searches under rootView; a view that has this id but another type fails with
      // ClassCastException at this assignment, not with the missing-id message.
      MaterialSpinner formatSpinner = ViewBindings.findChildViewById(rootView, id);
      if (formatSpinner == null) {
        break missingId;
      }

      id = R.id.format_title;
      TextView formatTitle = ViewBindings.findChildViewById(rootView, id);
      if (formatTitle == null) {
        break missingId;
      }

      id = R.id.quality_spinner;
      MaterialSpinner qualitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (qualitySpinner == null) {
        break missingId;
      }

      id = R.id.quality_title;
      TextView qualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (qualityTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up, so rootView must itself be a ConstraintLayout.
      return new ImageQualityDialogBinding((ConstraintLayout) rootView, formatSpinner, formatTitle,
          qualitySpinner, qualityTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
