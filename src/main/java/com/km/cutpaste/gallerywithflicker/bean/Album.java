package com.km.cutpaste.gallerywithflicker.bean;

/**
 * One album of the device's pictures: its bucket id, its name and the path of its cover image.
 */
public class Album {
    /**
     * The id has no setter; it is assigned directly to this public field.
     */
    public String id;
    private String name;
    private String coverPath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
