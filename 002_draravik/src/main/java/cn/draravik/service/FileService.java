/*
 * Splits a file into 1024-byte packets held in memory as a list. The stream variant returns the
 * packets as read, leaving the last one short when the size is not a multiple of 1024. The NIO
 * variant pads the last packet to 1024 bytes with 0xFF. The String overloads wrap the path and
 * delegate to the File or Path versions.
 */
package cn.draravik.service;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FileService {
    private static final Logger log = LoggerFactory.getLogger(FileService.class);
    /**
     * Packet size for both split methods, and also the length the last NIO packet is padded to.
     */
    private static final int CHUNK_SIZE = 1024; // 1KB

    /**
     * 将文件按照1KB分包
     *
     * @param filePath 文件路径
     * @return List<byte [ ]> 文件1KB包
     */
    public List<byte[]> splitFile(String filePath) throws IOException {
        File file = new File(filePath);
        return splitFile(file);
    }


    public List<byte[]> splitFileWithNIO(String filePath) throws IOException {
        File file = new File(filePath);
        Path path = file.toPath();
        // File.length() returns 0 for a missing file, so this log shows 0 bytes just before
        // FileChannel.open throws.
        log.info("开始分包，文件路径: {}, 文件大小: {} 字节", filePath, file.length());
        return splitFileWithNIO(path);
    }

    /**
     * 将文件按照1KB分包
     *
     * @param file 文件
     * @return List<byte [ ]> 文件1KB包
     */
    public List<byte[]> splitFile(File file) throws IOException {
        List<byte[]> chunks = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {

            byte[] buffer = new byte[CHUNK_SIZE];
            int bytesRead;

            // read returns -1 only at end of stream, so an empty file yields an empty list.
            while ((bytesRead = bis.read(buffer)) != -1) {
                // A short read marks the tail, which is copied into an array of exactly bytesRead
                // bytes. For a 2500-byte file this yields chunks of 1024, 1024 and 452 bytes.
                if (bytesRead < CHUNK_SIZE) {
                    // 如果读取的字节数小于缓冲区大小，创建一个新的数组来存储实际数据
                    byte[] lastChunk = new byte[bytesRead];
                    System.arraycopy(buffer, 0, lastChunk, 0, bytesRead);
                    chunks.add(lastChunk);
                } else {
                    // 添加数组的副本
                    chunks.add(buffer.clone());
                }
                buffer = new byte[CHUNK_SIZE]; // 重新初始化缓冲区
            }
        }
        return chunks;
    }

    /**
     * 分包算法,使用NIO. 最后一个包用0xFF填充到1024字节
     *
     * @param filePath 文件路径
     * @return List<byte [ ]> 文件1KB包
     */
    public List<byte[]> splitFileWithNIO(Path filePath) throws IOException {
        List<byte[]> chunks = new ArrayList<>();
        try (FileChannel fileChannel = FileChannel.open(filePath, StandardOpenOption.READ)) {
            ByteBuffer buffer = ByteBuffer.allocate(CHUNK_SIZE);
            int bytesRead;
            int chunkIndex = 0;

            // Each read becomes one chunk sized by what read returned, which flip and remaining
            // expose. clear resets position and limit without zeroing the buffer, and that is
            // harmless because only the remaining bytes are copied out.
            while ((bytesRead = fileChannel.read(buffer)) != -1) {
                buffer.flip();
                byte[] chunk = new byte[buffer.remaining()];
                buffer.get(chunk);
                log.info("第{}块，实际大小: {} 字节", chunkIndex, chunk.length);
                chunks.add(chunk);
                buffer.clear();
                chunkIndex++;
            }
        }
        log.info("分包完成，总块数: {}", chunks.size());
        // 空文件没有需要填充的包
        if (chunks.isEmpty()) {
            return chunks;
        }
        // 处理最后一个包：用0xFF填充到1024字节
        int lastIndex = chunks.size() - 1;
        byte[] lastPackage = chunks.get(lastIndex);
        // Example: a 2500-byte file gives 1024, 1024 and 452 bytes; the last chunk becomes 452
        // data bytes followed by 572 bytes of 0xFF. A file whose size is an exact multiple of 1024
        // gets no padding.
        if (lastPackage.length < CHUNK_SIZE) {
            // 创建新的1024字节数组
            byte[] paddedPackage = new byte[CHUNK_SIZE];
            // 复制原始数据
            System.arraycopy(lastPackage, 0, paddedPackage, 0, lastPackage.length);
            // 用0xFF填充剩余空间
            Arrays.fill(paddedPackage, lastPackage.length, CHUNK_SIZE, (byte) 0xFF);
            // 替换原来的最后一个包
            chunks.set(lastIndex, paddedPackage);
            log.info("最后一个包从{}字节填充到{}字节", lastPackage.length, CHUNK_SIZE);
        }
        return chunks;
    }
}
