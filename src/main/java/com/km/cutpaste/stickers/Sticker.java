package com.km.cutpaste.stickers;

/**
 * A sticker category; CutPhotoConstants.stickerCategories keeps the loaded ones.
 */
public class Sticker {
}
