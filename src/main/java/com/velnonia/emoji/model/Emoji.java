package com.velnonia.emoji.model;

/**
 * One emoji: its Unicode text, the text shown for it, when it was last used (millis) and the path
 * the editor adds as the sticker (the emoji text itself). Two emoji are equal when their text is,
 * so the recents list moves an emoji instead of doubling it.
 */
public class Emoji {
    private String emojiText;
    private String displayText;
    private long lastUsed;
    private String path;

    public Emoji(String emojiText) {
        this.emojiText = emojiText;
        this.displayText = emojiText;
        this.path = emojiText;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && emojiText != null && emojiText.equals(((Emoji) o).emojiText);
    }

    @Override
    public int hashCode() {
        return emojiText == null ? 0 : emojiText.hashCode();
    }
}
