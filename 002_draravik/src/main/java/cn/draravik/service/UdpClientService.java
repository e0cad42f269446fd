package cn.draravik.service;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UdpClientService {

    private static final Logger log = LoggerFactory.getLogger(UdpClientService.class);

    /**
     * 向指定 IP 和端口发送 UDP 指令
     *
     * @param deviceIp 设备的 IP 地址
     * @param devicePort 设备的端口
     * @param command 要发送的指令字符串
     * @return 如果发送成功返回 true，否则返回 false
     */
  public boolean sendCommand(String deviceIp, int devicePort, String command) {
        // Binds a free local port for each send, so sends at the same time do not collide.
        try (DatagramSocket clientSocket = new DatagramSocket()) {
            // 将目标 IP 字符串转换为 InetAddress 对象
            InetAddress address = InetAddress.getByName(deviceIp);

            // 将指令字符串转换为字节数组
            byte[] sendData = command.getBytes(StandardCharsets.UTF_8);

            // 创建 DatagramPacket
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address, devicePort);
            clientSocket.setSoTimeout(3000);
            // 发送数据包
            clientSocket.send(sendPacket);
            // Success means only that the datagram left the socket. UDP gives no delivery
            // confirmation and nothing is read back.
            System.out.printf("Command sent to %s:%d - %s%n", deviceIp, devicePort, command);
            return true; // 发送成功
        } catch (IOException e) {
            // 发送失败
            System.err.printf("Failed to send command to %s:%d: %s%n", deviceIp, devicePort, e.getMessage());
            return false;
        }
    }

    /**
     * 重载方法，直接使用 DeviceInfo 对象发送
     *
     * @param deviceInfo 从 UdpServerService 中获取的设备信息
     * @param command 要发送的指令字符串
     * @return 如果发送成功返回 true，否则返回 false
     */
    public boolean sendCommand(UdpServerService.DeviceInfo deviceInfo, String command) {
        // A null device is rejected here, before any socket is opened.
        if (deviceInfo == null) {
            System.err.println("DeviceInfo is null, cannot send command.");
            return false;
        }
        return sendCommand(deviceInfo.getIp(), deviceInfo.getPort(), command);
    }
}
