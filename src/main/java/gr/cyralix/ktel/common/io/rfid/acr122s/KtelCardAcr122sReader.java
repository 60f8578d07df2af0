/*
 * Runs a background thread that opens an ACR122S reader on the given serial port, polls it about
 * every 300 ms and tells the listener when a card appears, changes or is removed. The debit,
 * credit and fixCard methods act on the card seen last. Each polling pass and each of these
 * methods synchronizes on this object, so an operation never runs in the middle of a pass and sees
 * the device and card the last pass left. A poll error, or a read error other than IOException,
 * closes the device and drops the card, and the next pass reopens the device.
 */
package gr.cyralix.ktel.common.io.rfid.acr122s;

import gr.cyralix.ktel.common.dataobjects.card.KtelCardData;
import gr.cyralix.ktel.common.io.rfid.KtelCardCommunicator;
import gr.cyralix.ktel.common.io.rfid.KtelCardReaderListener;
import gr.cyralix.ktel.common.io.rfid.KtelCardTransaction;
import gr.cyralix.ktel.common.io.rfid.KtelCardTransactionException;
import gr.cyralix.ktel.common.util.MyLoggerInterface;

import java.io.IOException;

public class KtelCardAcr122sReader extends Thread {
    private MyLoggerInterface logger;
    private String serialPortName;
    private KtelCardReaderListener listener;
    /**
     * Both fields are replaced only by the polling thread; null device means no open reader, null
     * card means no card present.
     */
    private volatile Acr122s device;
    private volatile KtelCardCommunicator card;

    public KtelCardAcr122sReader(MyLoggerInterface logger, String serialPortName, KtelCardReaderListener listener) {
        this.logger = logger;
        this.serialPortName = serialPortName;
        this.listener = listener;
        this.device = null;
        this.card = null;
        // The thread starts here, after every field is set, so it runs as soon as the object is
        // built and needs no separate start call.
        start();
    }

    @Override
    public void run() {
        // Resets the listener to the no-card state first, even when the port is disabled below.
        listener.cardRemoved();
        long lastTimeStartingErrorLogged = 0;
        // A port named NONE, in any letter case, ends the thread at once, so device stays null and
        // every operation returns an empty transaction or false.
        if (serialPortName.equalsIgnoreCase("NONE")) {
            logger.warning("KtelCardAcr122sReader NOT started because serialPortName is '" + serialPortName + "'");
            return;
        }
        while (true) {
            synchronized (this) {
                if (device == null) {
                    try {
                        device = new Acr122s(serialPortName);
                        device.initialize();
                    } catch (Throwable e) {
                        // Logs the open failure at most once an hour (3600 * 1000 ms) but retries
                        // every 10 s. wait releases the lock, so debit, credit and fixCard are not
                        // held up meanwhile.
                        if (System.currentTimeMillis() > lastTimeStartingErrorLogged + 3600 * 1000) {
                            logger.error("Error starting card reader communicator. Waiting 10 sec. (Logging every 60 min). " + e.getClass().getSimpleName() + ": " + e.getMessage(), null);
                            lastTimeStartingErrorLogged = System.currentTimeMillis();
                        }
                        device = null;
                        try {
                            wait(10 * 1000);
                        } catch (InterruptedException e1) {
                        }
                        continue;
                    }
                }
                byte[] pollResponse;
                try {
                    // A null response means no card is in the field this pass.
                    pollResponse = device.poll();
                } catch (IOException e) {
                    logger.error("Error polling card", e);
                    if (card != null)
                        listener.cardRemoved();
                    try {
                        device.iccPowerOff();
                    } catch (Throwable t) {
                    }
                    device.closeQuietly();
                    device = null;
                    card = null;
                    continue;
                }
                KtelCardCommunicator newCard;
                if (pollResponse == null) {
                    newCard = null;
                } else {
                    try {
                        // An IOException while reading is taken as no card this pass and keeps the
                        // device open. Only other failures reset the reader below.
                        byte[] mem = device.readUpToPage43();
                        newCard = new KtelCardCommunicator(device, mem);
                    } catch (IOException e) {
                        newCard = null;
                    } catch (Throwable e) {
                        logger.error("Error reading card", e);
                        if (card != null)
                            listener.cardRemoved();
                        try {
                            device.iccPowerOff();
                        } catch (Throwable t) {
                        }
                        device.closeQuietly();
                        device = null;
                        card = null;
                        continue;
                    }
                }
                // Example: card A is held, so the next pass reading A again (equals) raises no
                // event. Reading B calls cardRead(B). An empty pass calls cardRemoved once, and
                // since card then becomes null later empty passes stay silent.
                if (newCard == null) {
                    if (card != null)
                        listener.cardRemoved();
                } else if ((card == null) || (!newCard.equals(card)))
                    listener.cardRead(newCard);
                card = newCard;
            }
            try {
                // Sleeps outside the lock so waiting operations can run between passes. Interrupts
                // are swallowed, so the loop keeps running.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Returns an empty KtelCardTransaction when no device or card is present, an error transaction
     * on failure, and otherwise a copy of the card's result.
     */
    public KtelCardTransaction debit(float money) {
        synchronized (this) {
            KtelCardTransaction transaction;
            if ((device != null) && (card != null))
                try {
                    KtelCardTransaction t = card.debit(money);
                    // After a successful operation the listener gets the current card object
                    // again.
                    listener.cardRead(card);
                    // Rebuilds the result with two empty trailing strings. credit builds its
                    // result the same way but passes null in place of the card.
                    transaction = new KtelCardTransaction(t.isDebit(), t.getPaymentTypeCardCode(), t.getPaymentTypeTransactionId(), t.getPreviousBalance(), t.getNewBalance(), t
                            .getCard(),
                            "", "");
                } catch (KtelCardTransactionException e) {
                    // Card-level failures pass true as the first argument, where credit passes
                    // false.
                    transaction = new KtelCardTransaction(true, e.getCardCode(), null, e.getMessage(), e.getCause());
                } catch (IOException e) {
                    try {
                        // A failing buzz is ignored so the error transaction is still returned.
                        device.buzz(false);
                    } catch (Exception e1) {
                    }
                    transaction = new KtelCardTransaction(true, card.getUuidAsString(), null, "Πρόβλημα επικοινωνίας με την κάρτα.", e);
                }
            else
                transaction = new KtelCardTransaction();
            return transaction;
        }
    }

    @Deprecated
    public KtelCardTransaction credit(float money) {
        synchronized (this) {
            KtelCardTransaction transaction;
            if ((device != null) && (card != null))
                try {
                    KtelCardTransaction t = card.credit(money);
                    listener.cardRead(card);
                    transaction = new KtelCardTransaction(t.isDebit(), t.getPaymentTypeCardCode(), t.getPaymentTypeTransactionId(), t.getPreviousBalance(), t.getNewBalance(), null,
                            "", "");
                } catch (KtelCardTransactionException e) {
                    transaction = new KtelCardTransaction(false, e.getCardCode(), null, e.getMessage(), e.getCause());
                } catch (IOException e) {
                    try {
                        device.buzz(false);
                    } catch (Exception e1) {
                    }
                    transaction = new KtelCardTransaction(false, card.getUuidAsString(), null, "Πρόβλημα επικοινωνίας με την κάρτα.", e);
                }
            else
                transaction = new KtelCardTransaction();
            return transaction;
        }
    }

    /**
     * Returns fixCredit's result. It returns false when no device or card is present, or when
     * anything thrown by fixCredit or the listener is caught.
     */
    public boolean fixCard(KtelCardData newCardData) {
        synchronized (this) {
            boolean result;
            if ((device != null) && (card != null)) {
                try {
                    result = card.fixCredit(newCardData);
                    listener.cardRead(card);
                } catch (Throwable e) {
                    try {
                        device.buzz(false);
                    } catch (Exception e1) {
                    }
                    result = false;
                }
            } else
                result = false;
            return result;
        }
    }
}
