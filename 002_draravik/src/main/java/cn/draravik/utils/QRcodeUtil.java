package cn.draravik.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes a QR code of the given text to the response as a PNG image.
 */
public class QRcodeUtil {

    private static final int SIZE = 280;

    private QRcodeUtil() {}

    /**
     * fileName, when given, makes the image a download under that name.
     */
    public static void generateQrcode(HttpServletResponse response, String content, String fileName) {
        try {
            response.setContentType("image/png");
            if (fileName != null) {
                String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
                response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + encoded);
            }
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name())), "png", response.getOutputStream());
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The device's code: its id, and the option type when one is given.
     */
    public static void getDeviceQrCode(HttpServletResponse response, String deviceId, String optionType) {
        String content = "deviceId=" + deviceId + (optionType == null ? "" : "&optionType=" + optionType);
        generateQrcode(response, content, "设备ID-" + deviceId + ".png");
    }
}
