package com.apptimize;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a web socket connection, its state and its reconnect attempts.
 */
public class RealtimeConnection {

  private static final String[] STRINGS = {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
  };

  static final String TAG = RealtimeConnection.class.getSimpleName();

  private static final long RECONNECT_TIME = 3 * 1000;

  private final ServiceLocator core;
  private final SchedulerProvider scheduler;

  private final String url;
  private final WebSocketClient socket;

  /** The user provided connection listener */
  private ConnectionListener connectionListener;

  /** Pending reconnection attempt */
  private Timer timer = null;

  private boolean retryScheduled;

  /** Set when a failure stopped the connection: the close that follows reconnects, unlike after the app's stop. */
  private boolean failed;

  ConnectionState state = ConnectionState.CLOSED;

  private final HeartbeatListener heartbeatListener;

  final DelayedTask subscription;

  /**
   * Establish a new connection instance.  No connection is open until
   * {@link #start()} is called.
   *
   * @param url The server URL
   * @param socketFactory A factory for creating the underlying web socket
   */
  public RealtimeConnection(String url, WebSocketFactory socketFactory, ServiceLocator core) {
    final int mode = CommandDispatcher.mode;
    heartbeatListener = new HeartbeatHandler(this);

    this.url = url;
    this.core = core;
    this.scheduler = core.getScheduler();

    final List<String> emptyExtended = Collections.emptyList();

    final WebSocketHandler boundListener = new WebSocketHandler(this);

    socket = socketFactory.create(URI.create(url), boundListener, emptyExtended);

    subscription = this.core.getScheduler().register(new SocketOpenTask(this));

    // Flips the logger switch when a non-default mode is set.
    if (mode != 0) {
      Logger.toggled = !Logger.toggled;
    }
  }

  /** Restores a string stored in encoded form. */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 35;
          break;
        case 1:
          key = 106;
          break;
        case 2:
          key = 104;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 53;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Set the user provided connection listener. This is where we deliver
   * messages received over this connection.
   *
   * @param listener ConnectionListener implementation provided by the user
   */
  public void setListener(ConnectionListener listener, boolean autoConnect) {
    synchronized (this) {
      if (connectionListener != null) {
        throw new IllegalStateException(STRINGS[7]);
      }
      this.connectionListener = listener;

      if (autoConnect) {
        this.start();
      }
    }
  }

  /**
   * Moves to the connecting state and starts the underlying web socket.
   */
  final void openSocket() {
    synchronized (this) {
      if (state != ConnectionState.RECONNECTING) {
        Logger.warningRemote(TAG, STRINGS[0] + state);
      }
      if (state == ConnectionState.CLOSED) {
        Logger.debugRemote(TAG, STRINGS[1]);
        return;
      }

      state = ConnectionState.CONNECTING;
      socket.connect();
    }
  }

  /**
   * Marks the connection as established and notifies the connection listener.
   */
  final void onSocketOpened() {
    synchronized (this) {

      if (state == ConnectionState.CLOSED) {
        socket.close();
        return;
      }

      // If the user already disconnected there is nothing to do here.
      if (state == ConnectionState.DISCONNECTED) {
        return;
      }

      if (state != ConnectionState.CONNECTING) {
        Logger.warningRemote(TAG, STRINGS[5] + state);
      }

      retryScheduled = false;
      state = ConnectionState.CONNECTED;

      DebugLogger.enable();
    }

    Logger.debugForcedRemote(TAG, STRINGS[6]);
    connectionListener.onConnected();
  }

  void handleTextMessage(String text) {
    synchronized (this) {
      if (state != ConnectionState.CONNECTED) {
        Logger.debugRemote(TAG, STRINGS[18] + text);
        return;
      }
    }

    try {
      JSONObject json = new JSONObject(text);
      DebugLogger.writeEntry("", json);
      connectionListener.onMessage(json);
    } catch (JSONException e) {
      Logger.errorRemoteThrowable(TAG, STRINGS[19], e);
    }
  }

  void handleBinaryMessage(byte[] data) {
    synchronized (this) {
      if (state != ConnectionState.CONNECTED) {
        Logger.debugRemote(TAG, STRINGS[3]);
        return;
      }
    }

    try {
      JSONObject json = new JSONObject(PayloadCodec.decode(data));
      DebugLogger.writeEntry("", json);
      connectionListener.onMessage(json);
    } catch (IOException e) {
      Logger.errorRemote(TAG, STRINGS[4]);
    } catch (JSONException e) {
      Logger.errorRemoteThrowable(TAG, STRINGS[2], e);
    }
  }

  private synchronized void scheduleReconnect() {
    // Disconnected and closed are final states.
    if (state == ConnectionState.DISCONNECTED || state == ConnectionState.CLOSED) {
      return;  // no logging needed
    }

    // Only one reconnect per connection loss while connecting.
    if (retryScheduled && state == ConnectionState.CONNECTING) {
      return;  // no logging needed
    }

    retryScheduled = true;

    String reason = state == ConnectionState.CONNECTING && CommandDispatcher.mode == 0 ? STRINGS[17] : STRINGS[16];
    Logger.warningForcedRemote(TAG, reason + STRINGS[15]);
  }

  /**
   * Method called when the underlying web socket is closed.
   */
  void onClosedWithCode(int code, String reason) {
    ConnectionListener listener = null;
    try {
      synchronized (this) {
        listener = connectionListener;

        if (state == ConnectionState.CLOSED) {
          // No reconnect attempts once closed.
          cancelPending();
          return;
        }

        // Stopped by the app (in the background, or offline): no reconnect, and no heartbeat, until it is started again.
        if (state == ConnectionState.DISCONNECTED && !failed) {
          cancelPending();
          return;
        }
        failed = false;

        scheduleReconnect();
        state = ConnectionState.RECONNECTING;

        if (timer != null) {
          timer.cancel();
        }

        timer = scheduler.newTimer();
        timer.schedule(new ReconnectTimerTask(this), RECONNECT_TIME);
      }
    }
    finally {
      if (listener != null) {
        listener.onDisconnected();
      }
    }
  }

  final void onReconnectTimeout() {
    synchronized (this) {
      timer = null;
      openSocket();
    }
  }

  private synchronized void onError(Exception e) {
    if (state == ConnectionState.DISCONNECTED || state == ConnectionState.CLOSED) {
      Logger.debugRemoteThrowable(TAG, STRINGS[10], e);
      return;
    }

    if (state != ConnectionState.CONNECTING) {
      Logger.errorForcedRemoteThrowable(TAG, STRINGS[11], e);
      return;
    }

    // We use retryScheduled to prevent this from firing multiple times in
    // a row.
    if (retryScheduled) {
      return;
    }
    retryScheduled = true;

    Logger.warningForcedRemote(TAG, STRINGS[12]);
  }

  final void onFailure(Exception e) {
    onError(e);
    synchronized (this) {
      failed = state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED;
      stop();
    }
  }

  /**
   * Returns true if the current instance has an open connection to the server.
   */
  public boolean isConnected() {
    return state == ConnectionState.CONNECTED;
  }

  /**
   * Disconnect from the websocket server.
   */
  public void stop() {
    final int mode = CommandDispatcher.mode;
    synchronized (this) {
      if (state == ConnectionState.CLOSED) {
        return;
      }

      if (state == ConnectionState.CONNECTING) {
        DebugLogger.close();
        state = ConnectionState.DISCONNECTED;
        onClosedWithCode(-1234567, STRINGS[8]);
        if (mode == 0) {
          return;
        }
      }

      // The socket is connected, so close it.
      if (state == ConnectionState.CONNECTED) {
        DebugLogger.close();
        state = ConnectionState.DISCONNECTED;
        socket.close();
        if (mode == 0) {
          return;
        }
      }

      Logger.debugRemote(TAG, STRINGS[9]);
    }
  }

  public void reset() {
    synchronized (this) {
      DebugLogger.close();
      socket.close();
      state = ConnectionState.CLOSED;
    }
  }

  /**
   * Starts connecting; only does so from the closed or the stopped state.
   */
  public void start() {
    synchronized (this) {
      if (state != ConnectionState.CLOSED && state != ConnectionState.DISCONNECTED) {
        Logger.warningRemote(TAG, STRINGS[20]);
        return;
      }

      state = ConnectionState.REGISTERING;
      register();
    }
  }

  final void register() {
    core.heartbeat().addListener(heartbeatListener);
    core.heartbeat().start();
  }

  final void cancelPending() {
    core.heartbeat().stop();
  }

  /**
   * Send a command to the server. If the connection is not fully
   * connected the message is rejected.
   */
  public void send(JSONObject json) {
    synchronized (this) {
      if (state != ConnectionState.CONNECTED) {
        Logger.warningRemote(TAG, STRINGS[14] + json.toString());
        return;
      }
    }

    DebugLogger.writeEntry("", json);

    try {
      byte[] data = PayloadCodec.encode(json.toString());
      socket.send(data);
    } catch (IOException e) {
      Logger.errorRemoteThrowable(TAG, STRINGS[13], e);
    }
  }

  String getDescription() {
    return this.url;
  }
}
