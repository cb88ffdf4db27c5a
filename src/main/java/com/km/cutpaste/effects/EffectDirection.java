package com.km.cutpaste.effects;

/**
 * How EffectLoadTask flips the image: TOP turns it upside down, LEFT mirrors it side to side.
 */
public enum EffectDirection {
    TOP,
    LEFT
}
