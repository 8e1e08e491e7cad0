/*
 * Binds the touch_hint layout: a ConstraintLayout root with title and don't-show TextViews and
 * three ImageViews, a checkbox image and two pictures. bind looks them up in a fixed order and
 * either returns a complete binding or throws a NullPointerException naming the first missing id.
 * Two R classes are in play: the short name R refers to androidx.appcompat.R through the import,
 * while the layout and every other id use the app's own R, written with its full package name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TouchHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as an ImageView, not a CheckBox, so this class keeps no checked state; any such state
   * lives wherever the image is updated.
   */
  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final TextView dontShowText;

  @NonNull
  public final TextView hintTitle;

  @NonNull
  public final ImageView shotImage;

  @NonNull
  public final ImageView touchImage;

  private TouchHintBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView checkbox,
      @NonNull TextView dontShowText, @NonNull TextView hintTitle, @NonNull ImageView shotImage,
      @NonNull ImageView touchImage) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.dontShowText = dontShowText;
    this.hintTitle = hintTitle;
    this.shotImage = shotImage;
    this.touchImage = touchImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TouchHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Fully qualified because the short name R refers to the appcompat class in this file; as in
    // the other inflate methods, attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(com.cyvelor.screenshot.R.layout.touch_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchHintBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the id of the first view that was not found.
    int id;
    missingId: {
      // This id is read from androidx.appcompat.R through the import, unlike the four ids below.
      // The lookup succeeds only if the layout's checkbox view carries this same id value;
      // otherwise bind throws with this id.
      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = com.cyvelor.screenshot.R.id.dontshow_text;
      TextView dontShowText = ViewBindings.findChildViewById(rootView, id);
      if (dontShowText == null) {
        break missingId;
      }

      id = com.cyvelor.screenshot.R.id.hint_title;
      TextView hintTitle = ViewBindings.findChildViewById(rootView, id);
      if (hintTitle == null) {
        break missingId;
      }

      id = com.cyvelor.screenshot.R.id.shot;
      ImageView shotImage = ViewBindings.findChildViewById(rootView, id);
      if (shotImage == null) {
        break missingId;
      }

      id = com.cyvelor.screenshot.R.id.touch;
      ImageView touchImage = ViewBindings.findChildViewById(rootView, id);
      if (touchImage == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root of another type throws ClassCastException here.
      return new TouchHintBinding((ConstraintLayout) rootView, checkbox, dontShowText, hintTitle,
          shotImage, touchImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
