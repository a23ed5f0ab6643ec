package me.syvoro.networkcore.communication;

import static org.junit.Assert.assertEquals;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Tests of the socket listener against real local connections.
 */
public class ServerSocketHandlerTest {

    /**
     * A client that stays silent is dropped after the read timeout, so the next one is served, and
     * a connection of six lines is closed once read.
     */
    @Test
    public void silentClientDoesNotHoldUpTheNextAndEveryConnectionIsClosed() throws Exception {
        // Port 0 lets the system choose a free port, read back below.
        ServerSocketHandler handler = new ServerSocketHandler(0);
        Thread listener = new Thread(handler::listen);
        listener.setDaemon(true);
        listener.start();
        int port = handler.serverSocket.getLocalPort();

        // The silent socket connects first and sends nothing, so the client is served only once
        // the handler gives up on it.
        try (Socket silent = new Socket("127.0.0.1", port); Socket client = new Socket("127.0.0.1", port)) {
            client.getOutputStream().write("1\n2\n3\n4\n5\n6\n".getBytes(StandardCharsets.UTF_8));
            client.shutdownOutput();
            // -1 means the handler closed the connection. The timeout fails the test instead of
            // hanging it.
            client.setSoTimeout(20000);
            assertEquals(-1, client.getInputStream().read());
        }
    }
}
