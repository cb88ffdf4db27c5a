package com.km.cutpaste.paste;

import java.util.Comparator;

/**
 * Orders saved cuts newest first, by the time their files were last modified.
 */
public class StickerItemComparator implements Comparator<PasteItem> {

    @Override
    public int compare(PasteItem first, PasteItem second) {
        // The arguments are swapped to reverse the order, so a cut stamped 200 comes before one
        // stamped 100.
        return Long.valueOf(second.getLastModified()).compareTo(first.getLastModified());
    }
}
