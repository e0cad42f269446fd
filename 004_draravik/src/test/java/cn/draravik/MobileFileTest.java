/*
 * Uploads a small fake image as multipart through the mobile file endpoint, fetches the returned
 * URL to compare bytes, and reads the stored row back by id. It also checks that uploads with a
 * wrong file extension, or with a wrong part content type, are refused.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * An image goes to the object storage server (.ci/run starts it at minio.endpoint), is kept
 * in sys_file and is read back from the URL the upload returns.
 */
class MobileFileTest extends MobileTestBase {

    @Test
    void imageUploadedReadBackAndFound() {
        String token = signIn();
        // The nanoTime suffix makes the content differ on each run, so the byte comparison cannot
        // match an older object.
        byte[] image = ("png bytes " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        JSONObject uploaded = post("/mobileApp/file/uploadFile", token, file("photo.png", "image/png", image)).getJSONObject("data");
        assertThat(uploaded.getString("fileName")).isEqualTo("photo.png");
        assertThat(rest.getForObject(uploaded.getString("minIoUrl"), byte[].class)).isEqualTo(image);

        JSONObject row = get("/mobileApp/file/getById/" + uploaded.getInteger("fileId"), token).getJSONObject("data");
        assertThat(row.getString("fileUrl")).isEqualTo(uploaded.getString("minIoUrl"));
        assertThat(row.getString("bucketName")).isEqualTo("images");
        assertThat(row.getString("fileType")).isEqualTo("image/png");

        // A .txt name is refused by its extension, while fake.png sent as text/plain is refused on
        // the part's content type, so both are checked.
        assertThat(post("/mobileApp/file/uploadFile", token, file("notes.txt", "text/plain", image)).getString("message"))
                .isEqualTo("目前只支持上传png,jpg,jpeg,ico类型文件");
        assertThat(post("/mobileApp/file/uploadFile", token, file("fake.png", "text/plain", image)).getString("message"))
                .isEqualTo("不支持的文件类型");
    }

    static MultiValueMap<String, Object> file(String name, String type, byte[] bytes) {
        HttpHeaders headers = new HttpHeaders();
        // Sets the content type of this part only, which is what the type check sees.
        headers.set(HttpHeaders.CONTENT_TYPE, type);
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename of its own; overriding getFilename makes the part go
        // out as a file upload under the given name.
        form.add("file", new HttpEntity<>(new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        }, headers));
        return form;
    }
}
