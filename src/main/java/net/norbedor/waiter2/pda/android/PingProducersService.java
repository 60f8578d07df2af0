/*
 * Runs as a background intent service that keeps probing the restaurant's producer printers over
 * TCP. Each handled intent enters an endless loop: it reads the current producer list from the
 * application's controller state and tries a port-80 connection to each printer address in turn.
 * It stops at the first printer that connects, then pauses a minute.
 */
package net.norbedor.waiter2.pda.android;

import android.app.IntentService;
import android.content.Intent;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;

public class PingProducersService extends IntentService {

    private MyAndroidLogger logger = MyAndroidLogger.getDefaultLogger();

    public PingProducersService() {
        super(PingProducersService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        logger.debug("PingProducersService destroyed");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.debug("PingProducersService started");
        try {
            // runLoop only ends by throwing, so this call holds the service's worker thread; any
            // error, including one reading the controller state, is logged here.
            runLoop(Waiter2AndroidApplication.getSingleton(this));
        } catch (Throwable e) {
            logger.error("Error running ping loop", e);
        }
    }

    // Every minute, connects to the producers' printers until one answers.
    protected void runLoop(Waiter2AndroidApplication application) {
        while ( true) {
            // The list is fetched again on every pass, so producer changes take effect within a
            // minute.
            List<Producer> producers = application.getController().getState().getRestaurant().getProducers();
            for ( Producer p : producers) {
                try {
                    String address = p.getPrinterAddressName();
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(address, 80), 5000);
                    s.setSoTimeout(2000);
                    s.close();
                } catch (Throwable e) {
                    // A failed or timed-out connect (5000 ms) moves on to the next producer.
                    continue;
                }
                break;
            }
            sleep(60000);
        }
    }

    // Waits in slices of at most five seconds until the given time has passed.
    private void sleep(long millis) {
        long endTime = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < endTime) {
            synchronized (this) {
                try {
                    // Interrupts and notifications on this object only end the current slice; the
                    // loop recomputes what remains, so 60000 ms takes about twelve five-second
                    // waits.
                    wait(Math.min(5000, endTime - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
