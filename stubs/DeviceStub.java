// Stand-in for one shop device talking to the admin program: UDP status frames to UdpServerService2
// (port 61100) and the firmware download from TcpServerDSLConfig2 (port 55367). Not real hardware:
// it sends the frames the server parses, each closed by the XOR checksum of the text between '$'
// and '*', and prints every frame it gets back.
// Run: java [-Dhost=127.0.0.1 -Dudp=61100 -Dtcp=55367] stubs/DeviceStub.java MUID [HW SW [SECONDS]]
//   $01 power-on status (LO LA HW SW IC CF WM CR); a reply holding UPn starts the firmware download:
//       over TCP it sends $|HW..|SW..|, takes packets $|PNnn|DA<1024 bytes>|CC, checks each one's XOR,
//       asks for the next with $|UPnn|ST0|PNnn| (a bad one again with ST1), ends with UP00 and
//       writes the n*1024 bytes to firmware-MUID.bin
//   $02 running data (MO FR PW PL UL WT), $03 asks for treatment parameters, $30 takes the first of
//   them (CI from the $03 reply, TN01)
//   then a $01 heartbeat every 20 s for SECONDS (default 120), printing what the server sends
//   (closeOrOpen, openStatus), and last $04 power-off.
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceStub {

    static final String HOST = System.getProperty("host", "127.0.0.1");
    static final int UDP = Integer.getInteger("udp", 61100);
    static final int TCP = Integer.getInteger("tcp", 55367);

    static DatagramSocket socket;
    static String muid;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: java stubs/DeviceStub.java MUID [HW SW [SECONDS]]");
            return;
        }
        muid = args[0];
        String hw = args.length > 2 ? args[1] : "H1";
        String sw = args.length > 2 ? args[2] : "S1";
        int seconds = args.length > 3 ? Integer.parseInt(args[3]) : 120;
        socket = new DatagramSocket();
        System.out.println("device " + muid + " on UDP port " + socket.getLocalPort() + " -> " + HOST + ":" + UDP);

        String status = "$01|MU" + muid + "|DT" + now() + "|LO120.150000|LA30.280000|HW" + hw + "|SW" + sw
                + "|IC89860000000000000000|CF1|WM1|CR0|";
        for (String reply : send(status)) {
            Matcher up = Pattern.compile("\\|UP(\\d+)\\|").matcher(reply);
            if (up.find()) {
                download(hw, sw, Integer.parseInt(up.group(1)));
            }
        }
        send("$02|MU" + muid + "|DT" + now() + "|MO1|FR03|PW50|PL08|UL01|WT10|");
        String ci = "00";
        for (String reply : send("$03|MU" + muid + "|DT" + now() + "|")) {
            Matcher m = Pattern.compile("\\|CI(\\w+)\\|").matcher(reply);
            if (m.find()) {
                ci = m.group(1);
            }
        }
        send("$30|MU" + muid + "|CI" + ci + "|TN01|");
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            send("$01|MU" + muid + "|DT" + now() + "|HW" + hw + "|SW" + sw + "|CF1|WM1|CR0|");
            listen(Math.min(20000, end - System.currentTimeMillis()));
        }
        send("$04|MU" + muid + "|DT" + now() + "|");
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    static String xor(byte[] bytes, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) {
            x ^= bytes[i];
        }
        return String.format("%02X", x & 0xFF);
    }

    /** Frames the text as "TEXT*CC\r\n", CC the XOR of the text after '$'. */
    static String frame(String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        return text + "*" + xor(b, 1, b.length) + "\r\n";
    }

    static List<String> send(String text) throws IOException {
        String frame = frame(text);
        System.out.print(">> " + frame);
        byte[] b = frame.getBytes(StandardCharsets.US_ASCII);
        socket.send(new DatagramPacket(b, b.length, new InetSocketAddress(HOST, UDP)));
        return listen(1500);
    }

    /** Prints every frame that comes within the time, the ones with a wrong checksum marked. */
    static List<String> listen(long millis) throws IOException {
        List<String> got = new ArrayList<>();
        long end = System.currentTimeMillis() + millis;
        byte[] buf = new byte[2048];
        while (System.currentTimeMillis() < end) {
            socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                break;
            }
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
            int star = text.lastIndexOf('*');
            boolean ok = star > 0 && text.startsWith(xor(p.getData(), 1, star), star + 1);
            System.out.print("<< " + (ok ? "" : "(bad checksum) ") + text + (text.endsWith("\n") ? "" : "\n"));
            got.add(text);
        }
        return got;
    }

    static void download(String hw, String sw, int packets) throws IOException {
        System.out.println("firmware: " + packets + " packets from " + HOST + ":" + TCP);
        ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        try (Socket tcp = new Socket(HOST, TCP)) {
            tcp.setSoTimeout(10000);
            OutputStream out = tcp.getOutputStream();
            DataInputStream in = new DataInputStream(tcp.getInputStream());
            out.write(("$|HW" + hw + "|SW" + sw + "|\r\n").getBytes(StandardCharsets.US_ASCII));
            int pn = 1;
            while (true) {
                byte[] packet = new byte[9 + 1024 + 3];
                in.readFully(packet);
                String head = new String(packet, 0, 9, StandardCharsets.US_ASCII);
                String crc = new String(packet, 9 + 1024 + 1, 2, StandardCharsets.US_ASCII);
                boolean ok = head.equals(String.format("$|PN%02d|DA", pn)) && crc.equals(xor(packet, 9, 9 + 1024));
                System.out.println("<< " + head + "<1024 bytes>|" + crc + (ok ? "" : " (bad, asked again)"));
                if (ok) {
                    firmware.write(packet, 9, 1024);
                }
                String next = !ok ? String.format("UP%02d|ST1", pn) : pn == packets ? "UP00|ST0" : String.format("UP%02d|ST0", pn + 1);
                String ask = "$|" + next + "|PN" + String.format("%02d", pn) + "|";
                byte[] a = ask.getBytes(StandardCharsets.US_ASCII);
                out.write((ask + xor(a, 1, a.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                System.out.println(">> " + ask);
                if (ok && pn == packets) {
                    break;
                }
                pn += ok ? 1 : 0;
            }
        }
        Path file = Path.of("firmware-" + muid + ".bin");
        Files.write(file, firmware.toByteArray());
        System.out.println("firmware written to " + file.toAbsolutePath() + " (" + firmware.size() + " bytes)");
    }
}
