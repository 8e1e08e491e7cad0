/*
 * Binds the activity_settings screen: a ConstraintLayout root with an app bar, a toolbar, a scroll
 * view and three settings rows for image format, save directory and miuiNotWorking. Each row is
 * built from a RelativeLayout, a title, an optional value text, a right-arrow image and a
 * separator. inflate creates the tree, and bind resolves eighteen child views by id in the same
 * order the fields are declared, throwing a NullPointerException that names the first absent id.
 * The binding cannot be changed once built; callers read its public final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;
import com.google.android.material.appbar.AppBarLayout;

public final class SettingsBinding implements ViewBinding {
  /**
   * Private root; the same instance is also published as rootContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Separators are typed as plain View, so any widget carrying these ids satisfies the lookup.
   */
  @NonNull
  public final View appbarSep;

  @NonNull
  public final View imageFormatSep;

  @NonNull
  public final RelativeLayout imageFormatSettings;

  @NonNull
  public final ImageView imageFormatSettingsRightArrow;

  @NonNull
  public final TextView imageFormatSettingsTitle;

  /**
   * Only the image-format and save-dir rows have a value TextView; the miuiNotWorking row has a
   * title and an arrow only.
   */
  @NonNull
  public final TextView imageFormatSettingsValue;

  @NonNull
  public final ImageView miuiNotWorkingRightArrow;

  @NonNull
  public final View miuiNotWorkingSep;

  @NonNull
  public final RelativeLayout miuiNotWorkingSettings;

  @NonNull
  public final TextView miuiNotWorkingTitle;

  /**
   * Not a child view: bind assigns the root itself here, so rootContainer and getRoot() are the
   * same object for every instance.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final View saveDirSep;

  @NonNull
  public final RelativeLayout saveDirSettings;

  @NonNull
  public final ImageView saveDirSettingsRightArrow;

  @NonNull
  public final TextView saveDirSettingsTitle;

  @NonNull
  public final TextView saveDirSettingsValue;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter order must match the argument list in bind exactly; many parameters share a type
   * (View, TextView, ImageView), so a swap still compiles but wires the wrong view.
   */
  private SettingsBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull View appbarSep, @NonNull View imageFormatSep,
      @NonNull RelativeLayout imageFormatSettings,
      @NonNull ImageView imageFormatSettingsRightArrow,
      @NonNull TextView imageFormatSettingsTitle, @NonNull TextView imageFormatSettingsValue,
      @NonNull ImageView miuiNotWorkingRightArrow, @NonNull View miuiNotWorkingSep,
      @NonNull RelativeLayout miuiNotWorkingSettings, @NonNull TextView miuiNotWorkingTitle,
      @NonNull ConstraintLayout rootContainer, @NonNull View saveDirSep,
      @NonNull RelativeLayout saveDirSettings, @NonNull ImageView saveDirSettingsRightArrow,
      @NonNull TextView saveDirSettingsTitle, @NonNull TextView saveDirSettingsValue,
      @NonNull ScrollView scrollView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appbarSep = appbarSep;
    this.imageFormatSep = imageFormatSep;
    this.imageFormatSettings = imageFormatSettings;
    this.imageFormatSettingsRightArrow = imageFormatSettingsRightArrow;
    this.imageFormatSettingsTitle = imageFormatSettingsTitle;
    this.imageFormatSettingsValue = imageFormatSettingsValue;
    this.miuiNotWorkingRightArrow = miuiNotWorkingRightArrow;
    this.miuiNotWorkingSep = miuiNotWorkingSep;
    this.miuiNotWorkingSettings = miuiNotWorkingSettings;
    this.miuiNotWorkingTitle = miuiNotWorkingTitle;
    this.rootContainer = rootContainer;
    this.saveDirSep = saveDirSep;
    this.saveDirSettings = saveDirSettings;
    this.saveDirSettingsRightArrow = saveDirSettingsRightArrow;
    this.saveDirSettingsTitle = saveDirSettingsTitle;
    this.saveDirSettingsValue = saveDirSettingsValue;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater; addView below attaches the root, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the id of the first view that was not found.
    int id;
    // Each step stores the id before searching, so when a lookup returns null the break leaves
    // that view's id for the error message. Once an earlier view is absent, no later view is
    // searched.
    missingId: {
      id = R.id.appbar_layout;
      // The lookup's generic result is cast at this assignment; a view with this id but another
      // type throws ClassCastException instead of reaching the missing-id path.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appbar_sep;
      View appbarSep = ViewBindings.findChildViewById(rootView, id);
      if (appbarSep == null) {
        break missingId;
      }

      id = R.id.image_format_sep;
      View imageFormatSep = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSep == null) {
        break missingId;
      }

      id = R.id.image_format_settings;
      RelativeLayout imageFormatSettings = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettings == null) {
        break missingId;
      }

      id = R.id.image_format_settings_right_arrow;
      ImageView imageFormatSettingsRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettingsRightArrow == null) {
        break missingId;
      }

      id = R.id.image_format_settings_title;
      TextView imageFormatSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettingsTitle == null) {
        break missingId;
      }

      id = R.id.image_format_settings_value;
      TextView imageFormatSettingsValue = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettingsValue == null) {
        break missingId;
      }

      id = R.id.miui_not_working_right_arrow;
      ImageView miuiNotWorkingRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingRightArrow == null) {
        break missingId;
      }

      id = R.id.miui_not_working_sep;
      View miuiNotWorkingSep = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingSep == null) {
        break missingId;
      }

      id = R.id.miui_not_working_settings;
      RelativeLayout miuiNotWorkingSettings = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingSettings == null) {
        break missingId;
      }

      id = R.id.miui_not_working_title;
      TextView miuiNotWorkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingTitle == null) {
        break missingId;
      }

      // Root cast rather than a lookup, so it never triggers the missing-id path; id keeps
      // R.id.miui_not_working_title until the next assignment.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.save_dir_sep;
      View saveDirSep = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSep == null) {
        break missingId;
      }

      id = R.id.save_dir_settings;
      RelativeLayout saveDirSettings = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettings == null) {
        break missingId;
      }

      id = R.id.save_dir_settings_right_arrow;
      ImageView saveDirSettingsRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettingsRightArrow == null) {
        break missingId;
      }

      id = R.id.save_dir_settings_title;
      TextView saveDirSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettingsTitle == null) {
        break missingId;
      }

      id = R.id.save_dir_settings_value;
      TextView saveDirSettingsValue = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettingsValue == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Toolbar here is the androidx.appcompat widget; a platform android.widget.Toolbar carrying
      // this id would fail the cast at this assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Eighteen looked-up views, plus the root passed twice as rootView and rootContainer, fill
      // the twenty constructor parameters.
      return new SettingsBinding((ConstraintLayout) rootView, appBarLayout, appbarSep,
          imageFormatSep, imageFormatSettings, imageFormatSettingsRightArrow,
          imageFormatSettingsTitle, imageFormatSettingsValue, miuiNotWorkingRightArrow,
          miuiNotWorkingSep, miuiNotWorkingSettings, miuiNotWorkingTitle, rootContainer, saveDirSep,
          saveDirSettings, saveDirSettingsRightArrow, saveDirSettingsTitle, saveDirSettingsValue,
          scrollView, toolbar);
    }
    // Resolves an id such as R.id.scroll_view to its full resource name so the message says which
    // view the layout lacks; getResourceName throws Resources.NotFoundException if these resources
    // do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
