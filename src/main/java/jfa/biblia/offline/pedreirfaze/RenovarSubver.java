/*
 * Android service with no behaviour of its own: onBind returns null, so no client can ever bind to
 * it.
 */
package jfa.biblia.offline.pedreirfaze;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain service that OuvidTrombet stops once the toolbar runs. Nothing in the app starts it.
 */
public class RenovarSubver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
