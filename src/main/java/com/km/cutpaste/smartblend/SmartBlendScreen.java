package com.km.cutpaste.smartblend;

import com.km.cutpaste.blend.BlendScreen;

/**
 * Smart blend: the blend screen on the photo picked first (the intent's "url", with its
 * "licence"), which BlendFragment takes as the background; the cuts are pasted onto it.
 */
public class SmartBlendScreen extends BlendScreen {
}
