package com.km.cutpaste.gallerywithflicker.bean;

import java.io.Serializable;

/**
 * One top background image, named by its file name under its category's base address.
 */
public class Photo implements Serializable {
    /**
     * The full address is the set's baseUrl followed by this name, as in ".../Forest/" + "a.jpg".
     */
    public String fileName;
}
