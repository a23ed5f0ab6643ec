package me.syvoro.networkcore.communication;

import java.util.List;

import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.object.ServerID;

/**
 * Base for a request sent to another server. Subclasses react to a response, a timeout or a
 * failure.
 */
public abstract class ServerCommunication {

    protected final ServerID recipientServer;
    protected final String authKey;
    protected final TaskID taskID;
    protected final ServerID targetServer;
    protected final PluginID pluginID;
    protected final int type;
    protected final List<String> data;
    /**
     * start and timeout are both in milliseconds, compared against System.currentTimeMillis.
     */
    protected final long start;
    protected final long timeout;

    public ServerCommunication(ServerID recipientServer, String authKey, TaskID taskID, ServerID targetServer, PluginID pluginID, int type, List<String> data, long start, long timeout) {
        this.recipientServer = recipientServer;
        this.authKey = authKey;
        this.taskID = taskID;
        this.targetServer = targetServer;
        this.pluginID = pluginID;
        this.type = type;
        this.data = data;
        this.start = start;
        this.timeout = timeout;
    }

    /**
     * Called when a server responds to the request
     *
     * @param response
     *            Response
     */
    public abstract void onResponse(ServerCommunication response);

    /**
     * Called when the timeout has expired
     */
    public abstract void onTimeout();

    /**
     * Called when an error occured
     *
     * @param errorMessage
     *            Error Message
     */
    public abstract void onFail(String errorMessage);

    /**
     * Returns true if timeout has expired
     *
     * @return Is timed out
     */
    public boolean isTimedOut() {
        // Strictly greater, so with start=1000 and timeout=500 the request times out only from
        // time 1501.
        return System.currentTimeMillis() - start > timeout;
    }

}
