package com.km.cutpaste.replicatemirror;

import java.util.ArrayList;

/**
 * One mirror template as read from the JSON "Mirrors" array.
 */
public class MirrorConfig {
	public String type; //Type of mirror
	public String background; //Background image
	public ArrayList<MirrorRect> rects; //Left and right frames of mirror placement
}
