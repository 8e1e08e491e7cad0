package com.cyvelor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected item and, when tapped, a popup list of all items. Only a pick from the popup
 * calls the listener; setItems and setSelectedIndex never do.
 */
public class MaterialSpinner extends AppCompatTextView {
    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    private final List<Object> items = new ArrayList<>();
    private int selectedIndex = -1;
    private OnItemSelectedListener onItemSelectedListener;
    private ListPopupWindow popup;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        setOnClickListener(v -> showPopup());
    }

    public <T> void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        selectedIndex = items.isEmpty() ? -1 : 0;
        updateText();
    }

    public void setSelectedIndex(int position) {
        if (position < 0 || position >= items.size())
            return;
        selectedIndex = position;
        updateText();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private void updateText() {
        setText(selectedIndex >= 0 ? String.valueOf(items.get(selectedIndex)) : "");
    }

    private void showPopup() {
        if (items.isEmpty())
            return;
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(this::onPopupItemClick);
        popup.show();
    }

    private void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        setSelectedIndex(position);
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(this, position, id, items.get(position));
    }

}
