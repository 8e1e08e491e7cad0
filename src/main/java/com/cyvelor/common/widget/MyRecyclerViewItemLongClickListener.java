package com.cyvelor.common.widget;

import android.view.View;

public interface MyRecyclerViewItemLongClickListener {
    void onItemLongClick(View view, int position);
}
