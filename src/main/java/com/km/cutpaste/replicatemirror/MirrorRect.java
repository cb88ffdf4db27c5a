/*
 * Holds one placement entry of a mirror config: its side type and position string.
 */
package com.km.cutpaste.replicatemirror;

public class MirrorRect {
	public String type;
	public String position;
}
