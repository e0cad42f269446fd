/*
 * Serves device upgrade packets to a hub over TCP, one packet per request, and sends each answer
 * back on the connection it came from. Each CRLF-terminated message enters through the inbound
 * gateway, is logged and decoded as UTF-8, and is passed to processBusinessLogic. Its String or
 * byte[] result becomes the byte[] reply. processBusinessLogic looks up the current upgrade
 * record, has FileService split that file into packets, and picks a packet by the indices in the
 * hub's message; buildDataPacket frames it using calculateCRC. Nothing is kept between messages,
 * so every request must name the packet it wants.
 */
package cn.draravik.config;

import cn.draravik.entity.po.DeviceUpgrade;
import cn.draravik.mapper.DeviceUpgradeMapper;
import cn.draravik.service.FileService;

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
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.integration.handler.LoggingHandler;
import org.springframework.integration.ip.dsl.Tcp;
import org.springframework.integration.ip.tcp.connection.TcpNetServerConnectionFactory;
import org.springframework.integration.ip.tcp.serializer.ByteArrayCrLfSerializer;
import org.springframework.integration.support.MessageBuilder;

/**
 * 集线器TCP服务端DSL配置
 *
 */
public class TcpServerDSLConfig {
    private static final Logger logger = LoggerFactory.getLogger(TcpServerDSLConfig.class);

    /**
     * Joined to the record's file name by plain concatenation, so the trailing separator here is
     * what divides directory from name.
     */
    private static final String UPGRADE_PACKAGE_ROOT_PATH = "E:\\opt\\";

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
        // Connections stay open for many messages because singleUse is false, and a read that sees
        // no data for 60000 ms times out.
        factory.setSoTimeout(60000);

        // 配置Socket选项
        factory.setSoKeepAlive(true);
        factory.setSoLinger(3);
        factory.setSoReceiveBufferSize(65536);
        factory.setSoSendBufferSize(65536);
        // Disables Nagle's algorithm, so each reply is sent at once instead of waiting to be
        // combined with later writes.
        factory.setSoTcpNoDelay(true);

        // 配置Socket传递对象之后的编解码方式
        ByteArrayCrLfSerializer deserializer = new ByteArrayCrLfSerializer();
        // Requests are split at CRLF; a message that reaches 8192 bytes without a terminator
        // raises an error instead of being buffered further.
        deserializer.setMaxMessageSize(8192); // 8KB

        // Only the deserializer is set, so replies use the factory's default CRLF serializer and
        // get CRLF appended.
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
        // The gateway waits for the flow's last message and writes it back as the reply;
        // ip_address is a header set by the TCP adapter, and the first transform only logs the
        // length and passes the array on unchanged.
        return IntegrationFlows.from(Tcp.inboundGateway(serverConnectionFactory())).log(LoggingHandler.Level.INFO, "TCP接收", m -> "来自 " + m.getHeaders().get("ip_address") + " 的数据").transform((byte[] payload) -> {
            logger.info("收到字节长度为:{}", payload.length);
            return payload;
        }).transform((byte[] payload) -> new String(payload, StandardCharsets.UTF_8)).transform(this::processBusinessLogic).handle((payload, headers) -> {
            // A framed packet arrives as byte[]; echoed or empty Strings are encoded with the
            // platform default charset. Copying the headers keeps the connection id the gateway
            // needs to route the reply.
            if (payload instanceof byte[]) {
                return MessageBuilder.withPayload((byte[]) payload).copyHeaders(headers).build();
            }
            return MessageBuilder.withPayload(payload.toString().getBytes()).copyHeaders(headers).build();
        }).get();
    }

    /**
     * 构建数据包
     *
     * @param packageIndex 包序号
     * @param data         数据内容
     * @return 二进制数据
     */
    private byte[] buildDataPacket(String packageIndex, byte[] data) {
        // Only exact 1024-byte packets are framed; any other size yields an empty array, which
        // goes out as an empty reply.
        if (data.length != 1024) {
            logger.error("数据包大小不正确: {}, 应该是1024", data.length);
            return new byte[0];
        }

        try {
            // 计算CRC
            String crc = calculateCRC(data);

            // 构建完整的数据包：$|PN{序号}|DA{数据}|{CRC}
            String header = String.format("$|PN%s|DA", packageIndex);
            byte[] headerBytes = header.getBytes(java.nio.charset.StandardCharsets.US_ASCII);

            // CRC部分：分隔符加CRC字符串
            String crcPart = "|" + crc;
            byte[] crcBytes = crcPart.getBytes(java.nio.charset.StandardCharsets.US_ASCII);

            // 构建最终响应
            byte[] response = new byte[headerBytes.length + data.length + crcBytes.length];
            // Worked size: index "05" gives the 9-byte header "$|PN05|DA", then 1024 raw data
            // bytes, then "|" plus two hex digits (3 bytes), for 1036 in all.
            System.arraycopy(headerBytes, 0, response, 0, headerBytes.length);
            System.arraycopy(data, 0, response, headerBytes.length, data.length); // 复制数据
            System.arraycopy(crcBytes, 0, response, headerBytes.length + data.length, crcBytes.length);

            logger.info("构建数据包：索引={}, 总长度={}, CRC={}", packageIndex, response.length, crc);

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
            // For a two-character index the whole frame is 1036 bytes, so it is dumped in full at
            // 16 bytes per line; a longer index makes the dump stop short of the CRC.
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
            System.arraycopy(response, headerBytes.length + data.length, crcOnly, 0, crcBytes.length);
            logger.info("CRC部分ASCII: {}", new String(crcOnly, java.nio.charset.StandardCharsets.US_ASCII));
            logger.info("======================================");

            return response;

        } catch (Exception e) {
            // Any failure while framing is logged and ends in the same empty array as a wrong
            // size.
            logger.error("构建数据包失败", e);

        }

        return new byte[0];
    }

    /**
     * 计算XOR校验码
     *
     * @param data 数据
     * @return 十六进制字符串
     */
    private String calculateCRC(byte[] data) {
        // 1. 计算XOR
        byte crc = 0;
        // XOR of every byte, e.g. 0x12 then 0x34 gives 0x26, printed "26"; the & 0xFF below makes
        // a negative byte such as 0x80 print "80" instead of the sign-extended "FFFFFF80".
        for (byte b : data) {
            crc ^= b;
        }

        // 2. 转换为两位十六进制字符串
        return String.format("%02X", crc & 0xFF);
    }

    /**
     * 处理业务逻辑
     *
     * @param input 消息
     * @return 数据包
     */
    private Object processBusinessLogic(String input) {
        logger.info("处理业务数据: {}", input);
        // The empty String becomes an empty reply in the handler.
        if (StringUtils.isBlank(input)) {
            return "";
        }

        // The record flagged beCurrentVersion = 1 names the file to send; with no such record the
        // message is echoed back.
        DeviceUpgrade deviceUpgrade = deviceUpgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getBeCurrentVersion, 1));
        if (Objects.isNull(deviceUpgrade)) {
            return input;
        }
        String fileUrl = TcpServerDSLConfig.UPGRADE_PACKAGE_ROOT_PATH + deviceUpgrade.getFileName();
        // 文件分包
        List<byte[]> packages = null;
        try {
            // The file is read and split again for every message; an IOException or an empty
            // packet list also echoes the input.
            packages = fileService.splitFileWithNIO(fileUrl);
        } catch (IOException e) {
            logger.error("分包发生异常", e);
            return input;
        }
        if (CollectionUtils.isEmpty(packages)) {
            return input;
        }
        // split takes a regex, hence the escaped bar; "$|UP03|ST0|PN02" gives "$", "UP03", "ST0",
        // "PN02".
        String[] items = input.split("\\|");

        // 判断是否是集线器回复包
        if (input.contains("HW") && input.contains("SW")) {
            // 回复第一个数据包
            logger.info("集线器回复包含HW和SW，回复第一个数据包");
            String msg = "$|PN00|DA{s}|{CRC}";
            // 发送升级数据包
            byte[] bytes = packages.get(0);
            // 构建数据包：$|PN{序号}|DA{数据}|{CRC}
            // The HW/SW reply is answered with list entry 0, labelled "00".
            return buildDataPacket("00", bytes);
        } else if (input.contains("ST")) {
            // 判断是否是集线器请求升级数据包：$|UP{每组两个包编号如00}|ST{ST0无错|ST1错误}|PN{包序号}|{CRC}

            String msg = "$|PN{i}|DA{s}|{CRC}";

            String i = null;
            String st = null;
            String pn = null;

            // Fields are matched by their two-letter prefix and the rest is kept, with a repeated
            // field overwriting the earlier one. For the example above, i="03" and st="0", so list
            // entry 3 is sent with the label "03".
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
                    return "";
                }
                // 发送升级数据包
                byte[] bytes = packages.get(Integer.parseInt(i));

                // 构建数据包：$|PN{序号}|DA{数据}|{CRC}
                return buildDataPacket(i, bytes);
            }

            // 集线器回复数据接收错误，对应的包将重发
            if ("1".equals(st) && pn != null) {
                // ST1 resends list entry PN, zero-based as with UP, labelled with the PN text; a
                // non-numeric or out-of-range value throws out of the transformer.
                logger.info("集线器回复数据接收错误，重发第{}个数据包", pn);
                // 发送升级数据包
                byte[] bytes = packages.get(Integer.parseInt(pn));
                return buildDataPacket(pn, bytes);
            }
        }

        // Anything else, such as an ST value other than 0 or 1 or a missing UP/PN field, is echoed
        // back as received.
        return input;
    }
}
