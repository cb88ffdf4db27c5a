package com.km.cutpaste.listener;

import android.graphics.BitmapShader;

/**
 * Told by the shader page which texture the text is to be filled with.
 */
public interface ShaderListener {
	/**
	 * Receives a BitmapShader, so the fill is a bitmap texture, not a plain colour.
	 */
	public void onShaderSelected(BitmapShader shader);
}
