/*
 * Turns a JSON template with a top-level "Mirrors" array into MirrorConfig objects, one per array
 * entry, each with an optional type, background and list of MirrorRect type/position pairs.
 * parseMirrorsFromAsset fetches the template text through TemplateReader and hands it to
 * parseMirrors.
 */
package com.km.cutpaste.replicatemirror;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MirrorConfigParser {
	public static ArrayList<MirrorConfig> parseMirrorsFromAsset(Context context, String templPath) {
		String jsonTemplate = TemplateReader.readTemplate(context, templPath);
		return parseMirrors(jsonTemplate);
	}
	public static ArrayList<MirrorConfig> parseMirrors(String jsonTemplate) {
		ArrayList<MirrorConfig>configs = new ArrayList<MirrorConfig>();
		try {
			JSONObject confObj = new JSONObject(jsonTemplate);
			JSONArray mirrors = confObj.getJSONArray("Mirrors");
			for (int i=0; i<mirrors.length(); ++i) {
				JSONObject mirror = mirrors.getJSONObject(i);
				MirrorConfig mirrorConfig = new MirrorConfig();
				// Absent keys leave the matching field null, including rects when there is no
				// "rect" array.
				if (mirror.has("type")) {
					mirrorConfig.type = mirror.getString("type");
				}
				if (mirror.has("background")) {
					mirrorConfig.background = mirror.getString("background");
				}
				if (mirror.has("rect")) {
					JSONArray rects = mirror.getJSONArray("rect");
					ArrayList<MirrorRect> mirrorRects = new ArrayList<MirrorRect>();
					for (int k=0; k<rects.length(); ++k) {
						JSONObject jrect = rects.getJSONObject(k);
						MirrorRect mirrorRect = new MirrorRect();
						if(jrect.has("type")) {
							mirrorRect.type = jrect.getString("type");
						}
						if (jrect.has("position")) {
							mirrorRect.position = jrect.getString("position");
						}
						mirrorRects.add(mirrorRect);
					}
					mirrorConfig.rects = mirrorRects;
				}
				configs.add(mirrorConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configs;
	}
}
