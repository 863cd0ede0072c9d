/*
 * Holds the shared key name "img_upload" as a single public constant.
 */
package com.oblanix.user.cache;

public class ImageUploadConfig {

    public final static String imageUploadKey = "img_upload";

}
