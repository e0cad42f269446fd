/*
 * Maps content-type strings to the kind of storage bucket a file goes into, through a lookup over
 * all constants that falls back to the text bucket.
 */
package cn.draravik.enums;

public enum FileType {
    PNG("image/png", MinioBucketType.IMG_BUCKET),
    JPEG("image/jpeg", MinioBucketType.IMG_BUCKET),
    JPG("image/jpg", MinioBucketType.IMG_BUCKET),
    TEXT("txt", MinioBucketType.TEXT_BUCKET),
    VIDEO("video/mp4", MinioBucketType.VIDEO_BUCKET),
    AUDIO("audio/mpeg", MinioBucketType.AUDIO_BUCKET);

    private final String name;
    private final MinioBucketType minioBucketType;

    FileType(String name, MinioBucketType minioBucketType) {
        this.name = name;
        this.minioBucketType = minioBucketType;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear scan with an exact, case-sensitive match: "image/jpeg" gives IMG_BUCKET, while
     * "application/pdf" matches nothing and gives TEXT_BUCKET. A null name throws
     * NullPointerException.
     */
    public static MinioBucketType getMinioBucketType(String name) {
        FileType[] values = FileType.values();
        for (FileType value : values) {
            if (name.equals(value.getName())) {
                return value.minioBucketType;
            }
        }
        return MinioBucketType.TEXT_BUCKET;
    }
}
