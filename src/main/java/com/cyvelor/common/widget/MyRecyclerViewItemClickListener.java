package com.cyvelor.common.widget;

import android.view.View;

public interface MyRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
