/*
 * Holds one saved creation as a display title and the absolute path of its image file, both fixed
 * at construction.
 */
package com.km.cutpaste.yourcreation;

public class CreationItem {
    private String title;
    private String path;

    public CreationItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
