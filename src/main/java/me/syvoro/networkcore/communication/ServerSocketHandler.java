package me.syvoro.networkcore.communication;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Accepts connections on a fixed port and reads each one fully before taking the next; a client
 * that sends nothing for READ_TIMEOUT milliseconds is dropped.
 */
public class ServerSocketHandler {

    private static final int READ_TIMEOUT = 5000;

    protected ServerSocket serverSocket;
    protected final int port;

    /**
     * Binding errors are only printed, leaving serverSocket null so listen would fail.
     */
    public ServerSocketHandler(int port) {
        this.port = port;
        setupServerSocket();
    }

    public boolean setupServerSocket() {
        try {
            serverSocket = new ServerSocket(port);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressWarnings("resource")
    public void listen() {
        // Never returns. Run this on its own thread.
        while (true) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(READ_TIMEOUT);
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                String inputLine;
                List<String> input = Lists.newArrayList();

                // Reads until the peer closes its output or stays silent past the timeout.
                while ((inputLine = reader.readLine()) != null) {
                    input.add(inputLine);
                }

                // Short connections are closed here; the try closes all others too, also after a
                // read error or timeout.
                if (input.size() < 6) {
                    socket.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
