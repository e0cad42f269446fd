/*
 * Bucket kinds, each holding the bucket name string that getBucketName returns; for example,
 * IMG_BUCKET gives "images".
 */
package cn.draravik.enums;

public enum MinioBucketType {

    IMG_BUCKET("images"),
    TEXT_BUCKET("config"),
    VIDEO_BUCKET("video"),
    AUDIO_BUCKET("audio");

    private final String bucketName;

    MinioBucketType(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
