// A stand-in for one H806SB Wi-Fi LED pixel controller (a device, not rebuilt here), so that the app
// runs and is tested without one. It speaks shared/PROTOCOL.md on UDP and TCP 4626 at its own address,
// keeps real state (its names, passwords, DAT files, what it plays, its last frame), computes each
// reply from it, and prints a line for each command that it applies.
// Run: java stubs/H806SB.java [address] [datFiles]   (127.0.0.1 and 15 unless given)
package stubs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class H806SB implements Closeable {
    static final int PORT = 4626;
    final String address;
    final String factorySsid;
    public String ssid, password = "", ap = "", apPassword = "";
    public int version = 0x0105;
    public final List<byte[]> files = new ArrayList<>();    // the DAT files on its card
    public int playing = -1;
    public int speed, bright, byteNum, upgrades;
    public boolean single;
    public byte[] frame;                                    // the last doodle frame, pixels x 3
    final DatagramSocket any, own;
    final ServerSocket tcp;

    public H806SB(String address, int datFiles) throws IOException {
        this.address = address;
        byte[] a = InetAddress.getByName(address).getAddress();
        factorySsid = ssid = String.format("HCX_%02X%02X%02X", a[1], a[2], a[3]);
        for (int i = 0; i < datFiles; i++)
            files.add(new byte[]{(byte) i});
        any = udp(new InetSocketAddress(PORT));             // hears the broadcast
        own = udp(new InetSocketAddress(address, PORT));    // commands to it, and its replies
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, PORT));
        start(() -> receive(any));
        start(() -> receive(own));
        start(this::accept);
    }

    static DatagramSocket udp(InetSocketAddress at) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(at);
        return s;
    }

    static void start(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    void log(String what) {
        System.out.println("H806SB " + address + ": " + what);
    }

    void receive(DatagramSocket s) {
        byte[] b = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(b, b.length);
            try {
                s.receive(p);
                byte[] reply = apply(Arrays.copyOf(b, p.getLength()));
                if (reply != null)
                    own.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    // one datagram: the reply to send back, or null
    synchronized byte[] apply(byte[] b) {
        int op = b.length > 1 ? b[1] & 0xff : -1;
        if ((b[0] & 0xff) == 0xAB && op == 0x01) {
            byte[] r = new byte[69];
            r[0] = (byte) 0xAB;
            r[1] = 0x02;
            put(r, 2, ssid);
            put(r, 34, ap);
            r[66] = (byte) version;
            r[67] = (byte) (version >> 8);
            r[68] = (byte) files.size();
            return r;
        }
        if ((b[0] & 0xff) != 0xFB || b.length < 3)
            return null;
        if (op == 0xC1 && b.length >= 8) {
            speed = b[3];
            bright = b[4];
            single = b[5] != 0;
            byteNum = (b[6] & 0xff) | (b[7] & 0xff) << 8;
            log("speed " + speed + " bright " + bright + " single " + single + " bytes " + byteNum);
        } else if (op == 0xC3 && b.length >= 5) {
            int pixels = (b[3] & 0xff) | (b[4] & 0xff) << 8;
            frame = Arrays.copyOfRange(b, 5, 5 + pixels * 3);
            log("frame of " + pixels + " pixels");
        } else if (op == 0xC5 && b.length >= 4 && (b[3] & 0xff) < files.size()) {
            playing = b[3] & 0xff;
            log("play " + playing);
        } else if (op == 0xC6 && b.length >= 4 && (b[3] & 0xff) < files.size()) {
            files.remove(b[3] & 0xff);
            playing = -1;
            log("delete " + (b[3] & 0xff) + ", " + files.size() + " files left");
        } else if (op == 0xCA && b.length >= 131) {
            ssid = field(b, 3, ssid);
            password = field(b, 35, password);
            ap = field(b, 67, ap);
            apPassword = field(b, 99, apPassword);
            log("name " + ssid + ", router " + ap);
        } else if (op == 0xCB) {
            upgrades++;
            log("firmware upgrade");
        } else if (op == 0xCC && b.length >= 4 && (b[3] & 0xff) == 0xE4) {
            ssid = factorySsid;
            password = ap = apPassword = "";
            log("factory settings");
        }
        return null;
    }

    static void put(byte[] r, int at, String s) {
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, r, at, Math.min(v.length, 32));
    }

    // a NUL-padded 32-byte field; empty keeps the old value
    static String field(byte[] b, int at, String old) {
        int n = 0;
        while (n < 32 && b[at + n] != 0)
            n++;
        return n == 0 ? old : new String(b, at, n, StandardCharsets.UTF_8);
    }

    void accept() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                upload(new DataInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException e) {
                // the next upload
            }
        }
    }

    // FB C7 cnt 01 size-u32 00 00, then 1028-byte packets FB C8 cnt packNo + 1024 bytes, then FB C9 cnt
    void upload(DataInputStream in, OutputStream out) throws IOException {
        byte[] req = new byte[10];
        in.readFully(req);
        if ((req[0] & 0xff) != 0xFB || (req[1] & 0xff) != 0xC7)
            return;
        int size = (req[4] & 0xff) | (req[5] & 0xff) << 8 | (req[6] & 0xff) << 16 | (req[7] & 0xff) << 24;
        out.write(new byte[]{(byte) 0xFB, (byte) 0xC7, 'O', 'K'});
        byte[] file = new byte[size];
        byte[] pack = new byte[1028];
        for (int got = 0; got < size; got += 1024) {
            in.readFully(pack);
            if ((pack[1] & 0xff) != 0xC8)
                return;
            System.arraycopy(pack, 4, file, got, Math.min(1024, size - got));
            out.write(new byte[]{(byte) 0xFB, (byte) 0xC8, pack[2], 'O', 'K'});
        }
        byte[] end = new byte[3];
        in.readFully(end);
        if ((end[1] & 0xff) == 0xC9) {
            synchronized (this) {
                files.add(file);
            }
            log("upload of " + size + " bytes, " + files.size() + " files");
        }
    }

    public void close() throws IOException {
        any.close();
        own.close();
        tcp.close();
    }

    public static void main(String[] args) throws Exception {
        H806SB c = new H806SB(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 15);
        c.log("listening on UDP and TCP " + PORT + ", " + c.files.size() + " DAT files");
        Thread.currentThread().join();
    }
}
