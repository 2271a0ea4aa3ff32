/*
 * A started service that runs the shared XmppConnection singleton for the app. onCreate logs in
 * with the stored credentials and registers for EventBus events, and onStartCommand turns intent
 * actions into a connect, a ping or a stop. Connecting runs on a new thread, updates the
 * connecting/connected flags and calls the static LoginListener. It posts a sticky
 * XmppConnectionStatusEvent: 0 when an attempt starts or the link is lost, 1 on success.
 * PingEvent, ClientDisconnected and ReconnectClient events form a loop in which a lost connection
 * is marked down and then reconnected.
 */
package com.elvatec.chatfind.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.events.ClientDisconnected;
import com.elvatec.chatfind.events.PingEvent;
import com.elvatec.chatfind.events.ReconnectClient;
import com.elvatec.chatfind.events.XmppConnectionStatusEvent;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.services.UnsentMessagesIntentService;
import com.path.android.jobqueue.JobManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XmppConnectionService extends Service {

    // Declaration ---------------------------------------------------------------------------------

    private PingManager pingManager;
    /**
     * Taken from the singleton in onCreate; every other method relies on it being set.
     */
    private XmppConnection xmppConnection;

    /**
     * startService creates the service first if needed, so onCreate runs before the intent reaches
     * onStartCommand.
     */
    public static void performAction(Context context, String action)
    {
        Intent svc = new Intent(context, XmppConnectionService.class);
        svc.setAction(action);
        context.startService(svc);
    }

    // ---------------------------------------------------------------------------------------------
    private String ACTION_START = "XMPP.START";
    /**
     * Actions are compared with equals, so these strings must match the literals
     * XmppConnectionManager sends.
     */
    private String ACTION_DESTROY = "XMPP.DESTROY";
    private String ACTION_KEEP_ALIVE = "XMPP.KEEP_ALIVE";

    // Constructor ---------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public XmppConnectionService() { }

    // Interface Implementation --------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        return null;    // Return null because this is a started service
    }

    /**
     * Static, so it outlives any single service instance. Its callbacks run on the connection
     * thread, not the main thread.
     */
    private static LoginListener mLoginListener;

    public static void setLoginListener(LoginListener lstnr) {
        mLoginListener = lstnr;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with unregister in onDestroy, so the subscriber methods below only receive events
        // while the service exists.
        EventBus.getDefault().register(this);

        String userId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // With no stored password, the user ID is used as the password.
        String password = UserPreferences.getInstance().readFromPreferences("password", userId);

        // Instance of XmppConnection
        this.xmppConnection = XmppConnection.getInstance();
        this.xmppConnection.login(userId, password);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null intent; that case is treated as
        // a start.
        if (intent == null || intent.getAction() == null) {
            StartConnection();
            return START_STICKY;
        }

        // Unknown actions are ignored, and the service stays sticky.
        if (intent.getAction().equals(ACTION_START))
            StartConnection();
        else if (intent.getAction().equals(ACTION_KEEP_ALIVE))
            SendKeepAlive();
        else if (intent.getAction().equals(ACTION_DESTROY))
            stopSelf();

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only the connection is dropped when the task is removed; the service itself is not
        // stopped here.
        Utils.updateBadgeCount(new WeakReference<>(this));
        StopConnection();
    }

    // ---------------------------------------------------------------------------------------------

    private void SendKeepAlive() {
        // A plain post, handled by the background-thread PingEvent subscriber in this class.
        EventBus.getDefault().post(new PingEvent());
    }

    private void StartConnection() {

        // Don't do anything if no Internet connection is available
        if(!Utils.isNetworkAvailable(this)) {
            // Without a network nothing is posted and the listener is not called.
            return;
        }

        // Check connection to prevent a connection already is in progress
        if(!this.xmppConnection.isConnecting() && !this.xmppConnection.isConnected())
        {
            // Posted sticky so that subscribers registering later still receive the latest status.
            EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(0));

            // Initialize the connection
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Set the connection to connecting
                        xmppConnection.setConnecting(true);

                        // Try to connect
                        xmppConnection.connect();
                        xmppConnection.initChatManager();

                        // Runs before status 1 is posted, so the unsent-message service and the
                        // listener are started before status observers hear of the connection.
                        SuccessfulConnection();

                        EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(1));
                    }
                    catch (SmackException.AlreadyConnectedException | SmackException.AlreadyLoggedInException e) {
                        SuccessfulConnection();
                        EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(1));
                    }
                    catch (IOException | XMPPException | SmackException e) {
                        // No status event is posted here, so the sticky 0 from the start of the
                        // attempt stays current.
                        FailedConnection();
                    }
                    catch (IllegalArgumentException e) {
                        FailedConnection();
                    }
                }
            }).start();
        }
    }

    private void StopConnection() {
        // The disconnect runs on its own thread, so callers such as onTaskRemoved and Stop return
        // at once.
        new Thread(new Runnable() {
            public void run() {
                xmppConnection.disconnectConnection();
            }
        }).start();
    }

    private void StopForeground() {
        stopForeground(true);
    }

    private void Stop() {
        StopConnection();

        // The flags are cleared right away, before the background disconnect has finished.
        this.xmppConnection.setConnected(false);
        this.xmppConnection.setConnecting(false);

        StopForeground();
    }

    // ---------------------------------------------------------------------------------------------

    private void SuccessfulConnection() {
        this.xmppConnection.setConnecting(false);
        this.xmppConnection.setConnected(true);
        // outgoing messages still pending from before this connection are queued again
        startService(new Intent(this, UnsentMessagesIntentService.class));

        if (mLoginListener != null)
            mLoginListener.successful();
    }

    private void FailedConnection() {
        this.xmppConnection.setConnecting(false);
        this.xmppConnection.setConnected(false);

        if (mLoginListener != null)
            mLoginListener.failed();
    }

    // ---------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientDisconnected event) {
        // Each ClientDisconnected retries, still subject to the network and flag checks in
        // StartConnection.
        StartConnection();
    }

    /**
     * Despite its name, this method runs on a background thread (ThreadMode.BACKGROUND), so the
     * blocking ping does not hold up the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(PingEvent event) {
        try {
            // The PingManager and its failure listener are created once, on the first ping; later
            // pings reuse them.
            if (this.pingManager == null)
            {
                pingManager = PingManager.getInstanceFor(XmppConnection.getXMPPConnection());

                pingManager.registerPingFailedListener(new PingFailedListener() {
                    @Override
                    public void pingFailed() {
                        ChatFindApplication.getJobManager().get().stop();

                        xmppConnection.setConnecting(false);
                        xmppConnection.setConnected(false);

                        // ReconnectClient leads to a disconnect followed by a fresh connection
                        // attempt.
                        EventBus.getDefault().post(new ReconnectClient());
                        EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(0));
                    }
                });
            }

            // Passing true makes Smack call the registered PingFailedListener when the ping gets
            // no reply.
            this.pingManager.pingMyServer(true);
        } catch (SmackException.NotConnectedException e) {
            // When not connected, the job queue is stopped and the flags are cleared.
            // ClientDisconnected then goes straight to StartConnection, with no disconnect first.
            ChatFindApplication.getJobManager().get().stop();

            this.xmppConnection.setConnecting(false);
            this.xmppConnection.setConnected(false);

            EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(0));
            EventBus.getDefault().post(new ClientDisconnected());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectClient event) {
        // Reconnect asynchronous
        new Thread(new Runnable() {
            // The disconnect and the new attempt run in order on one worker thread, so
            // StartConnection starts only after disconnectConnection returns.
            public void run() {
                xmppConnection.disconnectConnection();
                StartConnection();
            }
        }).start();
    }

    // ---------------------------------------------------------------------------------------------

    public interface LoginListener {
        void successful();
        void failed();
    }
}
