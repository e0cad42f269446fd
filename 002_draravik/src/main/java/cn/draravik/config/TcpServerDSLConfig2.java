/*
 * Serves device upgrade packets to a hub over TCP using two one-way adapters on one connection
 * factory. The inbound adapter emits each CRLF-terminated request, processBusinessLogic maps its
 * bytes to a reply array, and the outbound adapter writes that array raw to the same client. On
 * the wire, packet numbers start at 1, and number n is list entry n−1. Every case that sends no
 * packet yields an empty array instead of echoing the input. buildDataPacket frames each 1024-byte
 * packet with a checksum from XorUtil.
 */
package cn.draravik.config;

import cn.draravik.constants.Constants;
import cn.draravik.entity.po.DeviceUpgrade;
import cn.draravik.mapper.DeviceUpgradeMapper;
import cn.draravik.service.FileService;
import cn.draravik.utils.XorUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.integration.handler.LoggingHandler;
import org.springframework.integration.ip.dsl.Tcp;
import org.springframework.integration.ip.tcp.connection.TcpNetServerConnectionFactory;
import org.springframework.integration.ip.tcp.serializer.ByteArrayCrLfSerializer;
import org.springframework.integration.ip.tcp.serializer.ByteArrayRawSerializer;

/**
 * 集线器TCP服务端DSL配置
 *
 */
@Configuration
public class TcpServerDSLConfig2 {
    private static final Logger logger = LoggerFactory.getLogger(TcpServerDSLConfig.class);

    /**
     * Joined to the record's file name by plain concatenation.
     */
    private static final String UPGRADE_PACKAGE_ROOT_PATH = Constants.DEVICE_UPGRADE_PACKAGE_ROOT_PATH;

    @Resource
    private FileService fileService;

    @Resource
    private DeviceUpgradeMapper deviceUpgradeMapper;

    /**
     * 创建TCP服务端连接工厂
     *
     * @return TCP服务端连接工厂
     */
    @Bean
    public TcpNetServerConnectionFactory serverConnectionFactory() {
        // 创建服务端连接工厂
        TcpNetServerConnectionFactory factory = new TcpNetServerConnectionFactory(55367);

        // 配置连接超时
        factory.setSingleUse(false);
        // Connections stay open across messages, since singleUse is false, and a read with no data
        // for 60 seconds times out.
        factory.setSoTimeout(60000);

        // 配置Socket选项
        factory.setSoKeepAlive(true);
        factory.setSoLinger(3);
        factory.setSoReceiveBufferSize(65536);
        factory.setSoSendBufferSize(65536);
        factory.setSoTcpNoDelay(true);

        // 配置Socket传递对象之后的编解码方式
        ByteArrayCrLfSerializer deserializer = new ByteArrayCrLfSerializer();
        deserializer.setMaxMessageSize(8192); // 8KB

        // Replies are written raw with no terminator, while requests are still split at CRLF up to
        // 8192 bytes.
        factory.setSerializer(new ByteArrayRawSerializer());
        factory.setDeserializer(deserializer);

        return factory;
    }

    /**
     * TCP服务端处理流程
     *
     * @return 集成流
     */
    @Bean
    public IntegrationFlow tcpServerFlow() {
        // The inbound adapter sends nothing back itself. The reply reaches the hub only because
        // the outbound adapter on the same factory writes to the connection id carried in the
        // headers, which the transforms preserve.
        return IntegrationFlows.from(
                        Tcp.inboundAdapter(serverConnectionFactory()) // 输入适配器:入库缓存bytes
                )
                .log(LoggingHandler.Level.INFO, "TCP接收", m -> "来自 " + m.getHeaders().get("ip_address") + " 的数据")
                .transform((byte[] payload) -> {
                    logger.info("收到字节长度为:{}", payload.length);
                    return payload;
                }) // 原始数据处理:处理入库缓存bytes数据
                .transform(this::processBusinessLogic) // 业务逻辑
                .handle(Tcp.outboundAdapter(serverConnectionFactory())) // 输出适配器:出库字节数据发送到客户端
                .get();
    }

    /**
     * 构建数据包
     *
     * @param packageIndex 包序号
     * @param data         数据内容
     * @return 二进制数据
     */
    private byte[] buildDataPacket(String packageIndex, byte[] data) {
        // Only exact 1024-byte packets are framed; any other size yields an empty array.
        if (data.length != 1024) {
            logger.error("数据包大小不正确: {}, 应该是1024", data.length);
            return new byte[0];
        }

        try {
            // 计算CRC
            String crc = XorUtil.calculateCRC(data);

            // 构建完整的数据包：$|PN{序号}|DA{数据}|{CRC}
            String header = String.format("$|PN%s|DA", packageIndex);
            byte[] headerBytes = header.getBytes(java.nio.charset.StandardCharsets.US_ASCII);

            // 分隔符及CRC部分
            String shuxian = "|";
            byte[] shuxianBytes = shuxian.getBytes(java.nio.charset.StandardCharsets.US_ASCII);

            byte[] crcBytes = crc.getBytes(java.nio.charset.StandardCharsets.US_ASCII);

            // 构建最终响应
            byte[] response = new byte[headerBytes.length + data.length + shuxianBytes.length + crcBytes.length];
            // destPos moves through header, raw data, "|" and CRC text in turn; index "03" with a
            // two-character CRC gives 9 + 1024 + 1 + 2 = 1036 bytes.
            int destPos = 0;
            System.arraycopy(headerBytes, 0, response, destPos, headerBytes.length); // 数据头
            destPos += headerBytes.length;
            System.arraycopy(data, 0, response, destPos, data.length); // 复制数据
            destPos += data.length;
            System.arraycopy(shuxianBytes, 0, response, destPos, shuxianBytes.length); // 数据尾
            destPos += shuxianBytes.length;
            System.arraycopy(crcBytes, 0, response, destPos, crcBytes.length);

            // Reading crcBytes[0] and [1] means a CRC string shorter than two characters throws
            // here, so the catch returns an empty array.
            logger.info("构建数据包：索引={}, 总长度={}, CRC={},{}", packageIndex, response.length, crcBytes[0], crcBytes[1]);

            // 打印发送数据包详细信息
            logger.info("========== 发送数据包详细信息 ==========");
            logger.info("包索引: {}", packageIndex);
            logger.info("协议头字符串: {}", header);
            logger.info("协议头字节数: {}", headerBytes.length);
            logger.info("数据字节数: {}", data.length);
            logger.info("CRC字符串: {}", crc);
            logger.info("CRC字节数: {}", crcBytes.length);
            logger.info("总长度: {}", response.length);

            // 打印前1036字节的十六进制
            StringBuilder hexFull = new StringBuilder();
            // With a two-character index and CRC the frame is exactly 1036 bytes, so the whole of
            // it is dumped, 16 bytes per line.
            int printLen = Math.min(1036, response.length);
            for (int i = 0; i < printLen; i++) {
                hexFull.append(String.format("%02X ", response[i]));
                if ((i + 1) % 16 == 0) {
                    hexFull.append("\n");
                }
            }
            logger.info("前{}字节十六进制:\n{}", printLen, hexFull.toString());

            // 打印协议头部分
            byte[] headerOnly = new byte[headerBytes.length];
            System.arraycopy(response, 0, headerOnly, 0, headerBytes.length);
            logger.info("协议头ASCII: {}", new String(headerOnly, java.nio.charset.StandardCharsets.US_ASCII));

            // 打印数据部分前20个字节
            StringBuilder dataHex = new StringBuilder();
            for (int i = 0; i < Math.min(20, data.length); i++) {
                dataHex.append(String.format("%02X ", data[i]));
            }
            logger.info("数据部分前20字节: {}", dataHex.toString());

            // 打印CRC部分
            byte[] crcOnly = new byte[crcBytes.length];
            // The CRC text starts after header, data and the one-byte separator.
            System.arraycopy(response, headerBytes.length + data.length + shuxianBytes.length, crcOnly, 0, crcBytes.length);
            logger.info("CRC部分ASCII: {}", new String(crcOnly, java.nio.charset.StandardCharsets.US_ASCII));
            logger.info("======================================");

            return response;

        } catch (Exception e) {
            // Framing failures end in the same empty array as a wrong size.
            logger.error("构建数据包失败", e);

        }

        return new byte[0];
    }

    /**
     * 处理业务逻辑
     *
     * @param message 消息
     * @return 数据包
     */
    private byte[] processBusinessLogic(byte[] message) {
        // The fields matched below are plain ASCII text; a blank message gets an empty reply.
        String input = new String(message, StandardCharsets.US_ASCII); // 字节转字符串
        logger.info("处理业务数据: {}", input);
        if (StringUtils.isBlank(input)) {
            return new byte[0];
        }

        // The record flagged beCurrentVersion = 1 names the file; a missing record, a split
        // failure or an empty packet list all return an empty array.
        DeviceUpgrade deviceUpgrade = deviceUpgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getBeCurrentVersion, 1));
        if (Objects.isNull(deviceUpgrade)) {
            return new byte[0];
        }
        String fileUrl = TcpServerDSLConfig2.UPGRADE_PACKAGE_ROOT_PATH + deviceUpgrade.getFileName();
        // 文件分包
        List<byte[]> packages = null;
        try {
            // The file is re-read and split for each message, so only the indices in the hub's
            // message drive the transfer.
            packages = fileService.splitFileWithNIO(fileUrl);
        } catch (IOException e) {
            logger.error("分包发生异常", e);
            return new byte[0];
        }
        if (CollectionUtils.isEmpty(packages)) {
            return new byte[0];
        }
        // "$|UP03|ST0|PN02" splits on the escaped bar into "$", "UP03", "ST0", "PN02".
        String[] items = input.split("\\|");

        // 判断是否是集线器回复包
        if (input.contains("HW") && input.contains("SW")) {
            // 回复第一个数据包
            logger.info("集线器回复包含HW和SW，回复第一个数据包");
            // The HW/SW reply gets list entry 0 with the label "01", which matches the n−1 mapping
            // used in the ST branch.
            String msg = "$|PN00|DA{s}|{CRC}";
            // 发送升级数据包
            byte[] bytes = packages.get(0);
            // 构建数据包：$|PN{序号}|DA{数据}|{CRC}
            return buildDataPacket("01", bytes);
        } else if (input.contains("ST")) {
            // 判断是否是集线器请求升级数据包：$|UP{每组两个包编号如00}|ST{ST0无错|ST1错误}|PN{包序号}|{CRC}

            String msg = "$|PN{i}|DA{s}|{CRC}";

            String i = null;
            String st = null;
            String pn = null;

            // Each field keeps the text after its two-letter prefix, and a repeated field
            // overwrites the earlier one. In the example, ST0 with UP03 sends list entry 2
            // labelled "03".
            for (String item : items) {
                if (item.startsWith("UP")) i = item.substring(2);
                if (item.startsWith("ST")) st = item.substring(2);
                if (item.startsWith("PN")) pn = item.substring(2);
            }

            // 集线器回复数据接收成功
            if ("0".equals(st) && i != null) {
                // 最后一个包序号是00，表示升级数据传输完成
                if ("00".equals(i)) {
                    logger.info("升级数据传输完成");
                    // 不回复
                    return new byte[0];
                }
                // 发送升级数据包（包序号从1开始）
                byte[] bytes = packages.get(Integer.parseInt(i) - 1);

                // 构建数据包：$|PN{序号}|DA{数据}|{CRC}
                return buildDataPacket(i, bytes);
            }

            // 集线器回复数据接收错误，对应的包将重发
            if ("1".equals(st) && pn != null) {
                // ST1 resends list entry PN−1 labelled with the PN text, so PN02 resends entry 1;
                // a non-numeric or out-of-range value throws out of the transformer.
                logger.info("集线器回复数据接收错误，重发第{}个数据包", pn);
                // 发送升级数据包（包序号从1开始）
                byte[] bytes = packages.get(Integer.parseInt(pn) - 1);
                return buildDataPacket(pn, bytes);
            }
        } else {
            // 集线器发送终端设备升级更新进度数据包
            String up = null;
            String pn = null;

            // Messages with neither HW/SW nor ST are read as progress reports. UP00 with PN00 only
            // adds a completion log line, since every path here replies with an empty array.
            for (String item : items) {
                if (item.startsWith("UP")) up = item.substring(2);
                if (item.startsWith("PN")) pn = item.substring(2);
            }
            if ("00".equals(up) && "00".equals(pn)) {
                logger.info("升级数据传输完成");
                // 不回复
                return new byte[0];
            }
        }

        // An ST value other than 0 or 1, or a missing UP/PN field, also ends here with an empty
        // reply.
        return new byte[0];
    }
}
