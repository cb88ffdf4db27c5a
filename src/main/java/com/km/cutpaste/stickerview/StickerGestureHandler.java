package com.km.cutpaste.stickerview;

/**
 * The multi-touch handler of the sticker canvases. So far it holds only the touch record that the
 * cut screen's listener names.
 */
public class StickerGestureHandler
{
    /**
     * One touch as the handler reports it to its listener.
     */
    public static class StickerAction
    {
    }
}
