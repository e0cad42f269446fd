/*
 * Sends uploads through the HTTP endpoints and then fetches the stored bytes back over real HTTP
 * with RestTemplate, so the object storage server must be running. It checks the sys_file row
 * written for an image, the refusals for a bad extension or content type, and the socket count
 * across repeated video uploads. It also checks that editFile rewrites a stored URL's host. Rows
 * created by a test are removed in a finally block, so a failed assertion leaves no data behind.
 */
package cn.draravik;

import cn.draravik.entity.po.SysFile;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.SysFileService;

import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.client.RestTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * An image to MinIO (kept in sys_file), a video to Huawei OBS, both read back from the
 * object storage server (.ci/run starts it), and the stored URLs' host rewrite.
 */
class MediaTest extends AdminTestBase {

    @Resource
    SysFileService sysFileService;

    @Value("${huaweiyun.endpoint}")
    String obsEndpoint;

    final RestTemplate http = new RestTemplate();

    @Test
    void imageUploadedListedAndReadBack() throws Exception {
        String token = token("admin", "admin123");
        // The nanoTime suffix makes the bytes unique, so an equal read-back proves this upload was
        // stored and not an earlier one.
        byte[] image = ("png " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        String answer = call(multipart("/pc/uploadFile").file(new MockMultipartFile("file", "logo.png", "image/png", image)), token)
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String url = JsonPath.read(answer, "$.data.minIoUrl");
        assertThat(http.getForObject(url, byte[].class)).isEqualTo(image);
        // The fileId in the response is the key for reading back the sys_file row that the upload
        // wrote.
        SysFile row = sysFileService.getById(JsonPath.<Integer>read(answer, "$.data.fileId"));
        try {
            assertThat(row.getFileUrl()).isEqualTo(url);
            assertThat(row.getBucketName()).isEqualTo("images");
            assertThat(row.getFileName()).isEqualTo("logo.png");
        } finally {
            // This runs in finally, so the row is removed even when one of the assertions above
            // fails.
            sysFileService.removeById(row);
        }

        // An .mp4 name with a video type is refused by the image endpoint, and a .png name with
        // text/plain is refused with a different message. Both the extension and the declared
        // content type are therefore checked.
        call(multipart("/pc/uploadFile").file(new MockMultipartFile("file", "clip.mp4", "video/mp4", image)), token)
                .andExpect(jsonPath("$.message").value("文件格式不正确"));
        call(multipart("/pc/uploadFile").file(new MockMultipartFile("file", "fake.png", "text/plain", image)), token)
                .andExpect(jsonPath("$.message").value("不支持的文件类型"));
    }

    @Test
    void deletingAFileWithNoRowIsReportedNotFound() {
        // Id -1 has no row, so the service throws ServiceException with its not-found message
        // instead of returning normally.
        assertThatThrownBy(() -> sysFileService.deleteFileById(-1)).isInstanceOf(ServiceException.class).hasMessage("文件不存在");
    }

    @Test
    void videoUploadedToObsAndReadBack() throws Exception {
        String token = token("admin", "admin123");
        // A fresh directory per run keeps the object key from colliding with objects left by
        // earlier runs.
        String dir = uniqueName();
        byte[] video = ("mp4 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        call(multipart("/pc/admin/obs/uploadVideo").file(new MockMultipartFile("file", "clip.mp4", "video/mp4", video)).param("objName", dir), token)
                .andExpect(jsonPath("$.data").value("video/" + dir + "/clip.mp4"));
        // The object is read straight from the OBS endpoint by a path of bucket, then key, so the
        // returned key must match where the bytes really landed.
        assertThat(http.getForObject(obsEndpoint + "/peaktcm/video/" + dir + "/clip.mp4", byte[].class)).isEqualTo(video);

        // The .avi extension is refused even though the content type is video/mp4. The next call
        // refuses a .mp4 name sent as text/plain, so the extension and the type are checked
        // separately.
        call(multipart("/pc/admin/obs/uploadVideo").file(new MockMultipartFile("file", "clip.avi", "video/mp4", video)).param("objName", dir), token)
                .andExpect(jsonPath("$.message").value("不支持的文件格式: avi，仅支持 .mp4"));
        call(multipart("/pc/admin/obs/uploadVideo").file(new MockMultipartFile("file", "clip.mp4", "text/plain", video)).param("objName", dir), token)
                .andExpect(jsonPath("$.message").value("文件内容类型不合法：text/plain"));
    }

    @Test
    void videoUploadsLeaveNoConnectionOpen() throws Exception {
        String token = token("admin", "admin123");
        MockMultipartFile clip = new MockMultipartFile("file", "clip.mp4", "video/mp4", "mp4".getBytes(StandardCharsets.UTF_8));
        // A first upload runs before the baseline so that a connection opened once and then kept
        // is not counted as a leak.
        call(multipart("/pc/admin/obs/uploadVideo").file(clip).param("objName", uniqueName()), token);
        long sockets = sockets();
        for (int i = 0; i < 5; i++) {
            call(multipart("/pc/admin/obs/uploadVideo").file(clip).param("objName", uniqueName()), token)
                    .andExpect(jsonPath("$.code").value(200));
        }
        // If each of the five uploads left one socket open, the count would rise by 5 and fail.
        // The slack of 2 allows for unrelated sockets.
        assertThat(sockets()).isLessThan(sockets + 3);
    }

    /** The sockets this process holds open (Linux). */
    static long sockets() throws Exception {
        // Each entry in /proc/self/fd is a symlink for one open descriptor, and socket descriptors
        // link to a "socket:" target. The stream is closed by try-with-resources, because the
        // listing holds a descriptor of its own.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> readLink(fd).startsWith("socket:")).count();
        }
    }

    static String readLink(Path fd) {
        try {
            return Files.readSymbolicLink(fd).toString();
        } catch (IOException e) {
            // A descriptor can close between the listing and this read. The returned value does
            // not start with "socket:", so that entry is simply not counted.
            return "";
        }
    }

    @Test
    void editFileRewritesTheOldHost() throws Exception {
        SysFile old = new SysFile();
        // A random file name avoids a clash with rows left by other runs. The URL starts with the
        // old scheme, host and port that the endpoint must replace.
        old.setFileUrl("http://203.0.113.10:8002/images/" + ThreadLocalRandom.current().nextInt(1000000) + ".png");
        sysFileService.save(old);
        try {
            call(post("/pc/editFile"), token("admin", "admin123")).andExpect(jsonPath("$.data").value(true));
            // Only the prefix may change: the expected URL is the stored one with the old host
            // prefix swapped for the new one, and the path and file name stay the same.
            assertThat(sysFileService.getById(old.getFileId()).getFileUrl())
                    .isEqualTo(old.getFileUrl().replace("http://203.0.113.10:8002/", "https://media.example:8000/"));
        } finally {
            sysFileService.removeById(old);
        }
    }
}
