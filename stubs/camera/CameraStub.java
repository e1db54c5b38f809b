package camera;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Wi-Fi dash-cam, a device that can't be had here. It listens on 127.0.0.1 at the
 * http.proxyPort setting, so the app's requests to the camera's fixed address come here, and
 * answers the app's commands from its own settings. Alone:
 * {@code java -Dhttp.proxyPort=18254 stubs/camera/CameraStub.java}.
 */
public class CameraStub {

    /** Each setting's command with its value; 3001 holds the mode. */
    static final Map<String, String> settings = new TreeMap<>();
    /** The challenges received with command 9999, oldest first. */
    public static final List<String> challenges = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    static {
        settings.put("2002", "0");
        settings.put("3001", "1");
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new TreeMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>" + answer(query.get("cmd"), query.get("str"))
                    + "</Function>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static String answer(String cmd, String str) {
        if ("9999".equals(cmd)) {
            // Holding no key, the camera can only answer a keyless hash of the challenge.
            challenges.add(str);
            return "<Cmd>9999</Cmd><Status>0</Status><String>" + Integer.toHexString(str.hashCode()) + "</String>";
        } else if ("3016".equals(cmd)) {
            return "<Cmd>3016</Cmd><Status>0</Status>";
        } else if ("3014".equals(cmd)) {
            StringBuilder reply = new StringBuilder();
            for (Map.Entry<String, String> setting : settings.entrySet()) {
                reply.append("<Cmd>").append(setting.getKey()).append("</Cmd><Status>").append(setting.getValue()).append("</Status>");
            }
            return reply.toString();
        }
        return "<Cmd>" + cmd + "</Cmd><Status>-256</Status>";
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("camera stand-in on 127.0.0.1:" + Integer.getInteger("http.proxyPort"));
    }
}
