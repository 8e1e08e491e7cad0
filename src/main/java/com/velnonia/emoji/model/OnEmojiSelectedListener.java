/*
 * Callback that the pager adapter passes to each emoji page it creates.
 */
package com.velnonia.emoji.model;

public interface OnEmojiSelectedListener {
    void onEmojiSelected(Emoji emoji);
}
