package com.obrono.gallery.Entity;

/**
 * A tag of the app's tags database: its id and name.
 */
public class Tag {

    private int mTagID;
    private String mTagName;

    public Tag() {
    }

    public Tag(int tagID, String tagName) {
        mTagID = tagID;
        mTagName = tagName;
    }

    public int getTagID() {
        return mTagID;
    }

    public void setTagID(int tagID) {
        mTagID = tagID;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }
}
