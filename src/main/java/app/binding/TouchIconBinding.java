/*
 * Binds the touch_icon layout, a RelativeLayout root holding one ImageView. bind performs a single
 * lookup for normal_icon and throws a NullPointerException naming that id if it is absent. The
 * root is exposed twice: privately through getRoot and publicly as rootContainer.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;

public final class TouchIconBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView normalIcon;

  @NonNull
  public final RelativeLayout rootContainer;

  private TouchIconBinding(@NonNull RelativeLayout rootView, @NonNull ImageView normalIcon,
      @NonNull RelativeLayout rootContainer) {
    this.rootView = rootView;
    this.normalIcon = normalIcon;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TouchIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.touch_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchIconBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the id of the view that was not found.
    int id;
    missingId: {
      // Here id is set only in the failure branch below. That is still enough for Java's definite
      // assignment, because the break is the only way to reach the error code after the block.
      ImageView normalIcon = ViewBindings.findChildViewById(rootView, R.id.normal_icon);
      if (normalIcon == null) {
        id = R.id.normal_icon;
        break missingId;
      }

      // Same object as rootView, cast rather than looked up, so it cannot be missing.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      return new TouchIconBinding((RelativeLayout) rootView, normalIcon, rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
