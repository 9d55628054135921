/*
 * Forwards ad log strings from a process-wide singleton to a remote logging service, which it
 * binds to by intent action, and buffers the logs while that service is unavailable. When no
 * service proxy is held, each commit first asks to bind. The proxy arrives later in the connection
 * callback, which then sends the buffered logs oldest first. The proxy field and the buffer are
 * shared by callers and the binder callbacks, and are changed only while holding the helper's
 * monitor. init must supply a Context before the first commit, because binding goes through it.
 */
package com.yunos.tv.advert.sdk.teamwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.yunos.tv.advert.sdk.log.AdLog;

import java.util.ArrayList;

public class AdLogHelper {
    /**
     * volatile makes the unlocked read in getInstance see a fully built instance.
     */
    private static volatile AdLogHelper instance = null;
    private static Object lock = new Object();

    /**
     * Logs not yet delivered, in arrival order; index 0 is the oldest.
     */
    private ArrayList<String> pendingLogs = new ArrayList<String>();
    /**
     * Null until onServiceConnected sets it, and reset to null on disconnect or when a remote call
     * fails.
     */
    private IAdLoggerService service = null;
    private Context context = null;

    private AdLogHelper() {
    }

    public static AdLogHelper getInstance() {
        AdLogHelper adLogHelper;
        // The fast path skips the lock once the instance exists; the second null check inside the
        // lock stops two racing first callers from building two instances.
        if (instance != null) {
            adLogHelper = instance;
        } else {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdLogHelper();
                }
            }
            adLogHelper = instance;
        }
        return adLogHelper;
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean commitLog(String logStr) {
        return tryCommitLog(logStr);
    }

    /**
     * Returns true only when the remote call reports success; a queued log returns false even
     * though it is kept and sent later.
     */
    private synchronized boolean tryCommitLog(String logStr) {
        connectService();
        if (service != null) {
            try {
                return service.commitLog(logStr);
            } catch (RemoteException remoteException) {
                AdLog.error("AdLogHelper:", "RemoteException", remoteException);
                // Clearing the proxy makes the next commit request a new bind instead of reusing a
                // dead binder.
                service = null;
            }
        }
        // Keep the log until the service is reachable, dropping the oldest when the queue is full
        if (pendingLogs.size() > 1024) {
            AdLog.error("AdLogHelper:", "remote service disappears too long, discard one log");
            // Example: with 1025 logs queued, the oldest is removed before the add, so the queue
            // stays at 1025.
            pendingLogs.remove(0);
        }
        pendingLogs.add(logStr);
        return false;
    }

    private void connectService() {
        boolean connected = false;
        synchronized (this) {
            if (service != null) {
                connected = true;
            }
        }
        // Binding is asynchronous: the proxy is not yet set when this returns, so the current
        // commit is queued and sent later from onServiceConnected.
        if (!connected) {
            AdLog.debug("AdLogHelper:", "try connect service");
            Intent intent = new Intent();
            intent.setAction("com.yunos.intent.advert");
            // BIND_AUTO_CREATE starts the service if it is not running.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AdLog.debug("AdLogHelper:", "service connected");
            synchronized (AdLogHelper.this) {
                service = IAdLoggerService.Stub.asInterface(binder);
            }
            // Each drained log goes back through commitLog. A failure requeues it and clears
            // service, which ends the loop. The queue is drained under the lock that commits hold.
            synchronized (AdLogHelper.this) {
                while (!pendingLogs.isEmpty() && service != null) {
                    String logStr = (String) pendingLogs.remove(0);
                    commitLog(logStr);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AdLog.debug("AdLogHelper:", "service disconnected");
            // The queue is left untouched; later commits are queued and trigger a new bind.
            synchronized (AdLogHelper.this) {
                service = null;
            }
        }
    };
}
