/*
 * Computes CRC-16 in the Modbus form, with an initial value of 0xFFFF and the reflected polynomial
 * 0xA001, processing each byte least significant bit first. Two helpers present the result as two
 * bytes, low byte first, or as four uppercase hex digits. main shows the whole path: compute the
 * CRC of a Modbus request, split it into bytes and append them to the frame.
 */
package cn.draravik.utils;

public class Crc16Util {


    /**
     * 计算CRC16值
     * @param data 需要进行CRC校验的字节数组
     * @return 校验结果（两字节整数）
     */
    public static int calculateCrc16(byte[] data) {
        int crc = 0xFFFF;    // 初始值
        int polynomial = 0xA001; // CRC多项式（0xA001是0x8005的位反转）

        // An empty array skips the loop and returns the initial 0xFFFF.
        for (byte b : data) {
            // 将当前字节与CRC值的低8位异或
            crc ^= (b & 0xFF);

            // 对每一位进行处理
            for (int i = 0; i < 8; i++) {
                // 如果最低位为1
                if ((crc & 0x0001) != 0) {
                    // 右移一位并与多项式异或
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    // 右移一位
                    crc = crc >> 1;
                }
            }
        }
        // crc starts within 16 bits and is only shifted right or XORed with a 16-bit value, so it
        // stays in 0..0xFFFF and the mask never changes it.
        return crc & 0xFFFF; // 确保只有两字节
    }

    /**
     * 将CRC16值转换为字节数组
     * @param crcValue 计算的CRC16值
     * @return 两字节数组（低位在前）
     */
    public static byte[] crc16ToBytes(int crcValue) {
        // For example, 0x1234 becomes {0x34, 0x12}, low byte first, the order in which the CRC is
        // appended to the frame.
        return new byte[]{
                (byte)(crcValue & 0xFF),        // CRC16低字节
                (byte)((crcValue >> 8) & 0xFF)   // CRC16高字节
        };
    }

    /**
     * 将CRC16值转换为十六进制字符串
     * @param crcValue 计算的CRC16值
     * @return 十六进制表示的字符串
     */
    public static String crc16ToHexString(int crcValue) {
        // %04X zero-pads to four uppercase digits, so 0x00AB prints as "00AB".
        return String.format("%04X", crcValue);
    }

    // 示例用法
    public static void main(String[] args) {
        // 示例Modbus数据帧（地址 + 功能码 + 数据）
        byte[] data = {0x01, 0x03, 0x00, 0x20, 0x00, 0x01};

        // 计算CRC16
        int crcValue = calculateCrc16(data);

        // 输出结果
        System.out.println("CRC16 整数值: 0x" + crc16ToHexString(crcValue));

        // 获取CRC16字节数组
        byte[] crcBytes = crc16ToBytes(crcValue);

        System.out.printf("CRC16 字节数组: 0x%02X 0x%02X%n", crcBytes[0], crcBytes[1]);

        // 将CRC添加到原始数据帧末尾
        byte[] fullFrame = new byte[data.length + 2];
        System.arraycopy(data, 0, fullFrame, 0, data.length);
        // The CRC follows the data, low byte first, so the 6-byte request becomes an 8-byte frame.
        fullFrame[data.length] = crcBytes[0];
        fullFrame[data.length + 1] = crcBytes[1];

        // 输出完整数据帧（十六进制）
        System.out.print("完整数据帧: ");
        for (byte b : fullFrame) {
            System.out.printf("%02X ", b);
        }
    }
}
