/*
 * Reads the whole list over one URL connection into a string, then walks the parsed JSON object
 * once, turning each category's array of sets into TopBackground objects whose photos hold only
 * file names. A photo's full address is its set's baseUrl followed by its fileName. Each call
 * builds a fresh map, and any read or parse failure is thrown to the caller, so no partial map is
 * returned.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import com.km.cutpaste.gallerywithflicker.bean.Photo;
import com.km.cutpaste.gallerywithflicker.bean.TopBackground;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Downloads the top backgrounds list and reads it into category name -> sets of backgrounds. The
 * list is JSON: {"Forest": [{"baseUrl": "https://host/Forest/", "photos": ["a.jpg", ...]}], ...}.
 */
public class TopBackgroundJsonLoader {

    public static HashMap<String, ArrayList<TopBackground>> loadBackgrounds(String url)
            throws IOException, JSONException {
        // Lines are joined without their breaks, which JSON treats as whitespace between tokens.
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(url).openConnection().getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            // Closed in finally so the connection's stream is released even when a read throws.
            reader.close();
        }

        JSONObject json = new JSONObject(builder.toString());
        HashMap<String, ArrayList<TopBackground>> backgrounds = new HashMap<>();
        Iterator<String> categories = json.keys();
        while (categories.hasNext()) {
            String category = categories.next();
            // getJSONArray and getString throw JSONException when a key is missing or has the
            // wrong type, so one bad set fails the whole load.
            JSONArray sets = json.getJSONArray(category);
            ArrayList<TopBackground> list = new ArrayList<>();
            for (int i = 0; i < sets.length(); i++) {
                JSONObject set = sets.getJSONObject(i);
                TopBackground background = new TopBackground();
                background.baseUrl = set.getString("baseUrl");
                background.photos = new ArrayList<>();
                JSONArray fileNames = set.getJSONArray("photos");
                for (int j = 0; j < fileNames.length(); j++) {
                    Photo photo = new Photo();
                    photo.fileName = fileNames.getString(j);
                    background.photos.add(photo);
                }
                list.add(background);
            }
            backgrounds.put(category, list);
        }
        return backgrounds;
    }
}
