package com.mivorio.dev295341.app289377;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a SHOUTcast-style stream server (replaces the stations' real internet radio servers).
 * On 127.0.0.1 it serves /stream and /stream2 (an 8 kHz 8-bit mono WAV tone, 64 kbps, endless while
 * the listener stays connected), /listen.pls and /listen.m3u (playlists of those two streams),
 * /track.wav (a one-second WAV to download) and /7.html (the SHOUTcast v1 status line computed from
 * its own state: listeners connected now, peak, max, unique addresses, bitrate, current song title).
 * Anything else is 404.
 */
public final class StreamServer {
    private static final int SAMPLE_RATE = 8000;
    private static final int MAX_LISTENERS = 32;

    private final int requestedPort;
    private ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> listenersByAddress = new HashMap<String, Integer>();
    private int listeners;
    private int peakListeners;
    private volatile String songTitle = "Test Tone - 440 Hz";
    private volatile String statusLine;

    /** @param port the port to listen on, 0 for any free port */
    public StreamServer(int port) {
        this.requestedPort = port;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "StreamServer-client");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "StreamServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** the title the status line and the stream's icy header report */
    public void setSongTitle(String title) {
        this.songTitle = title;
    }

    /** replaces the body of /7.html (e.g. a malformed one); null goes back to the computed line */
    public void setStatusLine(String line) {
        this.statusLine = line;
    }

    private void serve(Socket socket) {
        clients.add(socket);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            if (request == null) {
                return;
            }
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                // headers are not needed
            }
            String[] parts = request.split(" ");
            boolean head = parts[0].equals("HEAD");
            String path = parts.length > 1 ? parts[1] : "/";
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            OutputStream out = socket.getOutputStream();
            String base = "http://127.0.0.1:" + getPort();
            if (path.equals("/stream") || path.equals("/stream2")) {
                stream(socket, out, head);
            } else if (path.equals("/listen.pls")) {
                respond(out, "audio/x-scpls", ("[playlist]\nNumberOfEntries=2\nFile1=" + base + "/stream\nTitle1=" + songTitle
                        + "\nLength1=-1\nFile2=" + base + "/stream2\nTitle2=" + songTitle + "\nLength2=-1\nVersion=2\n")
                        .getBytes(StandardCharsets.UTF_8), head);
            } else if (path.equals("/listen.m3u")) {
                respond(out, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1," + songTitle + "\n" + base + "/stream\n#EXTINF:-1,"
                        + songTitle + "\n" + base + "/stream2\n").getBytes(StandardCharsets.UTF_8), head);
            } else if (path.equals("/track.wav")) {
                ByteArrayOutputStream wav = new ByteArrayOutputStream();
                wav.write(wavHeader(SAMPLE_RATE));
                wav.write(tone(SAMPLE_RATE, 0));
                respond(out, "audio/x-wav", wav.toByteArray(), head);
            } else if (path.equals("/7.html")) {
                String body = statusLine != null ? statusLine : currentStatus();
                respond(out, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), head);
            } else {
                out.write(("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: 9\r\n\r\nNot Found")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (IOException e) {
            // client went away
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized String currentStatus() {
        int bitrate = SAMPLE_RATE * 8 / 1000;
        // Stream status is 1 while this server's socket is open, whereas a SHOUTcast server
        // reports whether a source is feeding it.
        return listeners + "," + (serverSocket.isClosed() ? 0 : 1) + "," + peakListeners + "," + MAX_LISTENERS + ","
                + listenersByAddress.size() + "," + bitrate + "," + songTitle;
    }

    private void stream(Socket socket, OutputStream out, boolean head) throws IOException {
        String address = socket.getInetAddress().getHostAddress();
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            Integer n = listenersByAddress.get(address);
            listenersByAddress.put(address, n == null ? 1 : n + 1);
        }
        try {
            // Answers with HTTP/1.0 200 OK where a SHOUTcast v1 server answers ICY 200 OK. Because
            // request headers are skipped, it never interleaves icy-metaint title blocks, even
            // when the client sends Icy-MetaData: 1.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/x-wav\r\nicy-name: StreamServer\r\nicy-br: "
                    + (SAMPLE_RATE * 8 / 1000) + "\r\nicy-description: " + songTitle + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            if (head) {
                return;
            }
            // a WAV header that claims a very long data chunk, then tone seconds until the listener leaves
            out.write(wavHeader(Integer.MAX_VALUE - 64));
            // paced in tenths of a second, so a listener that leaves is noticed at once
            for (int tenth = 0; tenth < 36000 && !socket.isClosed(); tenth++) {
                out.write(tone(SAMPLE_RATE / 10, tenth));
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } finally {
            synchronized (this) {
                listeners--;
                Integer n = listenersByAddress.get(address);
                if (n == 1) {
                    listenersByAddress.remove(address);
                } else {
                    listenersByAddress.put(address, n - 1);
                }
            }
        }
    }

    private static void respond(OutputStream out, String type, byte[] body, boolean head) throws IOException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(body);
        }
        out.flush();
    }

    /** the given block of samples of a 440 Hz tone, 8-bit unsigned */
    private static byte[] tone(int samples, int block) {
        byte[] data = new byte[samples];
        for (int i = 0; i < samples; i++) {
            data[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * ((long) block * samples + i) / SAMPLE_RATE));
        }
        return data;
    }

    /** RIFF/WAVE header for 8 kHz, 8-bit, mono PCM with the given data length */
    private static byte[] wavHeader(int dataLength) {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write('R'); h.write('I'); h.write('F'); h.write('F');
        le(h, 36 + dataLength, 4);
        h.write('W'); h.write('A'); h.write('V'); h.write('E');
        h.write('f'); h.write('m'); h.write('t'); h.write(' ');
        le(h, 16, 4);
        le(h, 1, 2);            // PCM
        le(h, 1, 2);            // mono
        le(h, SAMPLE_RATE, 4);
        le(h, SAMPLE_RATE, 4);  // byte rate
        le(h, 1, 2);            // block align
        le(h, 8, 2);            // bits per sample
        h.write('d'); h.write('a'); h.write('t'); h.write('a');
        le(h, dataLength, 4);
        return h.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
