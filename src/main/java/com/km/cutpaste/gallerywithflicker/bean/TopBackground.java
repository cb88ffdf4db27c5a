package com.km.cutpaste.gallerywithflicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One set of top backgrounds: the base address (ending in "/") and the images found under it.
 */
public class TopBackground implements Serializable {
    public String baseUrl;
    /**
     * Each photo's fileName is appended to baseUrl, which ends in "/".
     */
    public ArrayList<Photo> photos;
}
