/*
 * Maps an image URI to a cache file name: a string hash code, which may be negative, followed by a
 * dot and the extension.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

import android.net.Uri;

public class MyFileNameGenerator implements FileNameGenerator {

    private String type = "jpg";

    public MyFileNameGenerator() {
    }

    public MyFileNameGenerator(String type) {
        this.type = type;
    }

    @Override
    public String generate(String imageUri) {

        String fileName = null;

        try {

            Uri uri = Uri.parse(imageUri);
            String path = uri.getQueryParameter("path");
            String thumbType = uri.getQueryParameter("type");
            // Name by the path and thumbnail type when present, otherwise by the whole URI
            if(path == null)
            {
                fileName = imageUri.hashCode() + "." + type;
            }
            else
            {
                // For path=/a.png&type=small this hashes "/a.pngsmall"; a missing type adds the
                // text "null" instead.
                fileName = (path + thumbType).hashCode() + "." + type;
            }
        } catch (Exception e) {
            // Any parse failure yields the fixed name "null." plus the extension.
            fileName = "null" + "." + type;
        }


        return fileName;
    }
}
