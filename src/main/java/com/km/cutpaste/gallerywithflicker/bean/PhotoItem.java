package com.km.cutpaste.gallerywithflicker.bean;

/**
 * One Flickr search hit: its title, its image addresses (square thumbnail and medium size), its id
 * and its owner, from which the photo's page is made.
 */
public class PhotoItem {
    private String title;
    private String url;
    private String urlMid;
    private String id;
    private String owner;

    /**
     * Id and owner are not taken here; they stay null until setId and setOwner are called, and the
     * page address needs both.
     */
    public PhotoItem(String title, String url, String urlMid) {
        this.title = title;
        this.url = url;
        this.urlMid = urlMid;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
