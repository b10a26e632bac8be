/*
 * Listens on one fixed port in an endless accept loop and serves clients one after another. Each
 * client gets the current vw_last_status plus a newline in UTF-8, and try-with-resources then
 * closes its socket.
 */
package eu.brivenex.brivenexAppManager;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Status server run on its own thread by managerService: each client that connects is sent the
 * last status set through NativeFunctionsReceiver as one line, then the connection closes.
 */
public class TcpServer implements Runnable {
    private static final String TAG = "unitouchapp_tcpServer";
    public static final int PORT = 18080;

    /**
     * Volatile, so a status written on another thread is seen by the server thread at its next
     * accept. Until it is first set, a client gets only a newline.
     */
    static volatile String vw_last_status = "";

    private final Context context;

    public TcpServer(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(PORT);
        } catch (IOException e) {
            // Another TcpServer thread, or another program, already listens on the port.
            Log.d(TAG, "TCP server cannot listen on port " + PORT + ": " + e.toString());
            JavaUtils.saveInfoToFile(context, "TCP server cannot listen on port " + PORT + ": " + e.toString());
            return;
        }
        Log.d(TAG, "TCP server listening on port " + PORT);
        while (true) {
            try (Socket client = serverSocket.accept()) {
                OutputStream out = client.getOutputStream();
                out.write((vw_last_status + "\n").getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                // A failing client is only logged; the loop goes on to the next accept.
                Log.d(TAG, "TCP server client exception: " + e.toString());
            }
        }
    }
}
