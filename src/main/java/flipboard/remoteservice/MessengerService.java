/*
 * Bound service that talks to client apps through Messenger. onBind starts watching the
 * externalLibraryFeeds.json remote file and returns the binder of a messenger whose
 * IncomingHandler takes requests, and reply sends each outcome back to the requester's Messenger.
 * Clients and their bundles are kept in the list and the map.
 */
package flipboard.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MessengerService extends Service {
    public static Log log = Log.getLog("library server");
    RemoteWatchedFile feedsFile;
    final Messenger messenger = new Messenger(new MessengerService$IncomingHandler(this));
    ArrayList<Messenger> clients = new ArrayList<>(1);
    HashMap<Messenger, Bundle> clientBundles = new HashMap<>();
    /** Runs the requests' timeouts, each under its request's key (the object the replies carry). */
    final Handler timeouts = new Handler(Looper.getMainLooper());

    /**
     * Sends the result of a request back to the client.
     */
    static void reply(MessengerService service, String responseKey, boolean result, Messenger replyTo, String errorMessage) {
        FlipboardManager.trace("MessengerService:reply");
        if (responseKey != null) {
            // Cancelling drops this request's pending timeout so it cannot fire after the reply; a
            // null key is skipped because a null token would remove every pending callback.
            service.timeouts.removeCallbacksAndMessages(responseKey);
        }
        try {
            Message msg = Message.obtain(null, MessengerService$IncomingHandler.MSG_GET_FEED);
            msg.replyTo = service.messenger;
            Bundle data = new Bundle();
            data.putString("responseKey", responseKey);
            data.putBoolean("result", result);
            // errorMessage is added only on failure; a success carries just the key and true.
            if (!result) {
                data.putString("errorMessage", errorMessage);
            }
            msg.setData(data);
            replyTo.send(msg);
        } catch (RemoteException e) {
            log.logMessage("Message not recieved");
            Log.defaultLog.logException(e);
        }
    }

    public IBinder onBind(Intent intent) {
        // Each bind replaces feedsFile with a new watch of the same file that getSectionId reads.
        this.feedsFile = FlipboardManager.instance.watchRemoteFile("externalLibraryFeeds.json", null);
        return this.messenger.getBinder();
    }
}
