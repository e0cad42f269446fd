/*
 * Upload whitelists: "mp4" is the only accepted extension, and two MIME types are allowed.
 */
package cn.draravik.constant;

import java.util.Arrays;
import java.util.List;

/**
 * 视频上传相关常量（仅允许 .mp4）。
 */
public class VideoUploadConstants {



    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws at runtime.
     */
    public static final List<String> ALLOWED_EXTENSIONS = Arrays.asList(
            "mp4"
    );

    public static final List<String> ALLOWED_MIME_TYPES = Arrays.asList(
            "video/mp4",
            "video/x-m4v"
    );
}
