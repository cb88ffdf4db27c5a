package com.km.cutpaste.paste;

/**
 * A saved cut offered for pasting; CutPhotoConstants.selectedItems keeps the chosen ones.
 */
public class PasteItem {
    private String path;
    /**
     * The file's modification time; StickerItemComparator sorts cuts newest first by it.
     */
    private long lastModified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
