package com.km.cutpaste.memecreator;

/**
 * A control on the meme canvas, told apart from stickers: StickerViewMeme hands its touches to the
 * host's ActionListener.onControlTouch.
 */
public interface StickerControl {
}
