/*
 * Binds the notification_layout view tree: a RelativeLayout root holding a home ImageButton, an
 * ImageView and a state TextView. inflate creates the tree and hands it to bind. bind resolves the
 * three children by id, stops at the first absent one and throws a NullPointerException carrying
 * that id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;

public final class NotificationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton homeButton;

  /**
   * Same object as rootView: bind assigns the root cast to RelativeLayout, and this field exposes
   * it publicly because rootView is private.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final ImageView screenshotLog;

  @NonNull
  public final TextView stateText;

  private NotificationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton homeButton, @NonNull RelativeLayout rootContainer,
      @NonNull ImageView screenshotLog, @NonNull TextView stateText) {
    this.rootView = rootView;
    this.homeButton = homeButton;
    this.rootContainer = rootContainer;
    this.screenshotLog = screenshotLog;
    this.stateText = stateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; attaching happens through addView below, which
    // throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.notification_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationLayoutBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.home_btn;
      ImageButton homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      // Taken from the root rather than by a lookup, so it cannot be missing and needs no id
      // assignment before it.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.screenshot_log;
      ImageView screenshotLog = ViewBindings.findChildViewById(rootView, id);
      if (screenshotLog == null) {
        break missingId;
      }

      id = R.id.state_text;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      return new NotificationLayoutBinding((RelativeLayout) rootView, homeButton, rootContainer,
          screenshotLog, stateText);
    }
    // getResourceName turns the numeric id into its full resource name for the message; id holds
    // the value set just before the failed lookup, so a missing state_text leaves id at
    // R.id.state_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
