package cn.draravik.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.integration.ip.tcp.serializer.AbstractByteArraySerializer;

/**
 * Write-only serializer that sends bytes exactly as given, adding no length header or terminator,
 * so the receiver must know each message's length. Null or empty arrays write and flush nothing.
 * Reading always throws UnsupportedOperationException.
 */
public class FixedLengthSerializer extends AbstractByteArraySerializer {

    /**
     * 反序列化方法，用于将字节流转换为字节数组
     * 由于该序列化器仅用于序列化操作，因此在此方法中不支持反序列化操作，直接抛出异常
     *
     * @param inputStream 输入流，用于读取字节数据
     * @return 转换后的字节数组
     * @throws IOException 如果发生IO异常
     */
    @Override
    public byte[] deserialize(InputStream inputStream) throws IOException {
        // 此方法仅用于序列化操作，因此在此处不提供反序列化逻辑
        // 直接抛出异常，表明不支持反序列化操作
        throw new UnsupportedOperationException(
                "FixedLengthSerializer is only for serialization");
    }

    /**
     * 序列化方法，将字节数组写入输出流
     *
     * @param bytes        待写入输出流的字节数组
     * @param outputStream 写入数据的目标输出流
     * @throws IOException 如果发生IO异常
     */@Override
    public void serialize(byte[] bytes, OutputStream outputStream) throws IOException {
        // 检查输入的字节数组是否非空并且长度大于0
        if (bytes != null && bytes.length > 0) {
            // 将字节数组写入输出流
            outputStream.write(bytes);
            // 刷新输出流，确保所有缓冲的数据都被写出
            outputStream.flush();
        }
    }

}
