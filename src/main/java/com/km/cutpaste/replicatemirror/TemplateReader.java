/*
 * Reads a text asset under "templates/" and returns its lines joined into one string, or null if
 * the asset cannot be read.
 */
package com.km.cutpaste.replicatemirror;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TemplateReader {

	public static String readTemplate(Context context, String filePath) {
		try {
			InputStream is = context.getAssets().open("templates/"+filePath);
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder buf = new StringBuilder();
			String line = null;
			// readLine drops line terminators, so the lines are joined with no separator between
			// them.
			while ((line = r.readLine()) != null) {
				buf.append(line);
			}
			Log.d("mirrorapp", buf.toString());
			r.close();
			return buf.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
}
