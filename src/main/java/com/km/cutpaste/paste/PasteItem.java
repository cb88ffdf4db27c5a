package com.km.cutpaste.paste;

/**
 * A saved cut offered for pasting; CutPhotoConstants.selectedItems keeps the chosen ones.
 */
public class PasteItem {
}
