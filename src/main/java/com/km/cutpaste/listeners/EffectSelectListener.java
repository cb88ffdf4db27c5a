package com.km.cutpaste.listeners;

/**
 * Told which tool of a ToolbarBuilder row was tapped, by the tool's icon resource id.
 */
public interface EffectSelectListener {
    /**
     * effectId is the tapped icon's resource id, not its position in the row.
     */
    void onEffectSelected(int effectId);
}
