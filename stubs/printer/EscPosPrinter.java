// Stand-in for the counter's network receipt printer (a device that is not here). It listens on
// loopback like an ESC/POS printer's raw TCP port and prints each job it receives as text, with
// the command codes the app sends named in brackets. Run: java stubs/printer/EscPosPrinter.java [port]
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EscPosPrinter {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("ESC/POS printer stand-in listening on 127.0.0.1:" + server.getLocalPort());
            int job = 0;
            while (true) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] data = in.readAllBytes();
                    System.out.println("---- job " + (++job) + " (" + data.length + " bytes)");
                    System.out.println(render(data));
                    System.out.flush();
                }
            }
        }
    }

    /** Text of the job, with ESC/POS commands named instead of printed. */
    static String render(byte[] data) {
        StringBuilder out = new StringBuilder();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            String name = null;
            int length = 1;
            if (b == 0x1B && i + 1 < data.length && data[i + 1] == '@') { name = "INIT"; length = 2; }
            else if (b == 0x1B && i + 2 < data.length && data[i + 1] == 'a') { name = data[i + 2] == 1 ? "ALIGN CENTER" : data[i + 2] == 2 ? "ALIGN RIGHT" : "ALIGN LEFT"; length = 3; }
            else if (b == 0x1D && i + 1 < data.length && data[i + 1] == 'V') { name = "CUT"; length = i + 2 < data.length && (data[i + 2] == 'A' || data[i + 2] == 'B') ? 4 : 3; }
            else if (b == 0x1B && i + 1 < data.length && data[i + 1] == 'p') { name = "DRAWER KICK pin " + (i + 2 < data.length ? data[i + 2] : 0); length = 5; }
            else if (b < 0x20 && b != '\n') { name = String.format("0x%02X", b); }
            if (name == null) { text.write(b); continue; }
            out.append(text.toString(StandardCharsets.UTF_8)).append('[').append(name).append(']');
            text.reset();
            i += Math.min(length, data.length - i) - 1;
        }
        return out.append(text.toString(StandardCharsets.UTF_8)).toString();
    }
}
