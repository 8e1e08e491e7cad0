/*
 * Shows the emoji keyboard in a bottom sheet dialog and turns a picked item into a sticker on the
 * editing activity. setActivity and setTab are meant to be called before showing, since the tab is
 * read when the view is created and the activity when an item is picked. onCreateView creates the
 * keyboard with this fragment as its listener, and onViewCreated sets up its pager. Each pick
 * calls addStickerFromPath with the item's path and then dismisses the sheet.
 */
package com.quadavik.imageeditorlib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velnonia.emoji.controller.EmojiKeyboard;
import com.velnonia.emoji.model.Emoji;
import com.velnonia.emoji.model.OnEmojiSelectedListener;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

import java.lang.ref.SoftReference;

public class BottomSheetSticker extends BottomSheetDialogFragment implements OnEmojiSelectedListener {

  EmojiKeyboard controller;
  private int tab = 0;
  /**
   * Soft reference, so the activity can still be freed while the sheet is open; null before
   * setActivity.
   */
  SoftReference<ImageEditActivity> activityRef = null;

  @Override
  public void onEmojiSelected(Emoji emoji) {
    ImageEditActivity activity = null;
    if (activityRef != null){
      activity = activityRef.get();
    }

    // A missing or cleared activity makes the pick a no-op and leaves the sheet showing.
    if (activity == null){
      return;
    }

    activity.addStickerFromPath(emoji.getPath());
    dismiss();
  }

  public void setActivity(ImageEditActivity activity){
    this.activityRef = new SoftReference<ImageEditActivity>(activity);
  }

  public void setTab(int tab) {
    this.tab = tab;
  }

  private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        dismiss();
      }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

    }
  };

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    controller = new EmojiKeyboard(getActivity(), container, this);
    getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        CoordinatorLayout coordinator = (CoordinatorLayout) bottomSheet.getParent();
        // Peek height equals the laid-out sheet height, so the whole keyboard is visible when the
        // sheet opens.
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());
        // Relayout from above the coordinator so the new peek height is applied.
        coordinator.getParent().requestLayout();
      }
    });

    return controller.getView();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // controller is set in onCreateView, which always runs before this; the pager opens at the tab
    // given to setTab.
    controller.setupEmojiPager(getChildFragmentManager(), this.tab);
  }
}
