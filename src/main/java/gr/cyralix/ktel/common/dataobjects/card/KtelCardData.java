/*
 * Holds the fields read from a transport card, filled either from a card communicator or from a
 * serialized stream. The valid flag leads the serialized form. An invalid card writes only that
 * flag, while a valid one writes every field in a fixed order that restore reads back in the same
 * order. The array lengths are fixed at 10, 32 and 32 and are checked rather than written out. The
 * counters feed the derived use and balance values, and the UUID can be rendered as hex.
 */
package gr.cyralix.ktel.common.dataobjects.card;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.io.rfid.KtelCardCommunicator;
import gr.cyralix.ktel.common.io.rfid.UltralightCCommunicator;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class KtelCardData implements MySerializable {
    /**
     * One shared instance with valid set to false. Every holder sees the same object, so calling a
     * setter on it changes it for all of them.
     */
    public static KtelCardData invalidCard;

    static {
        invalidCard = new KtelCardData();
        invalidCard.valid = false;
    }

    private boolean valid;
    private byte[] uuid;
    private byte[] signature;
    private int[] depDestPairs;
    private boolean[] otpBits;
    private MyDate startDate;
    private MyDate endDate;
    private boolean[] lockBits;
    private MySerializableProperties properties;
    private int cardType;
    private int randomSeed;
    private int lastTransactionNumber;
    private int endCounter;
    private int targetStartCounter;
    private int startCounter;
    private int departure;
    private int destination;

    /**
     * Sizes the arrays to the lengths store demands and sets both dates to
     * KtelCardCommunicator.DATE_BASE. The card starts invalid, so storing it writes only the false
     * flag.
     */
    public KtelCardData() {
        this.valid = false;
        this.uuid = new byte[7];
        this.signature = new byte[128];
        this.depDestPairs = new int[10];
        this.otpBits = new boolean[32];
        this.startDate = KtelCardCommunicator.DATE_BASE;
        this.endDate = KtelCardCommunicator.DATE_BASE;
        this.lockBits = new boolean[32];
        this.properties = new MySerializableProperties();
    }

    /**
     * Marks the card valid and takes each field from the communicator's getters, with startCounter
     * coming from get16BitCounter. properties always starts empty because the communicator
     * supplies none.
     */
    public KtelCardData(KtelCardCommunicator ktelCardCommunicator) {
        this.valid = true;
        this.uuid = ktelCardCommunicator.getUuid();
        this.cardType = ktelCardCommunicator.getCardType();
        this.randomSeed = ktelCardCommunicator.getRandomSeed();
        this.lastTransactionNumber = ktelCardCommunicator.getLastTransactionNumber();
        this.signature = ktelCardCommunicator.getSignature();
        this.endCounter = ktelCardCommunicator.getEndCounter();
        this.targetStartCounter = ktelCardCommunicator.getTargetStartCounter();
        this.startCounter = ktelCardCommunicator.get16BitCounter();
        this.depDestPairs = ktelCardCommunicator.getDepDestPairs();
        this.otpBits = ktelCardCommunicator.getOtpBytes();
        this.departure = ktelCardCommunicator.getDeparture();
        this.destination = ktelCardCommunicator.getDestination();
        this.startDate = ktelCardCommunicator.getStartDate();
        this.endDate = ktelCardCommunicator.getEndDate();
        this.lockBits = ktelCardCommunicator.getLockBytes();
        this.properties = new MySerializableProperties();
    }

    @Override
    public void store(MySerializator serialization) throws MySerializatorException {
        serialization.storeBoolean(valid);
        // When the card is invalid, nothing after the flag is written. restore likewise reads only
        // the flag and leaves the other fields as they were.
        if (valid) {
            serialization.storeByteArray(uuid);
            serialization.storeInt(cardType);
            serialization.storeInt(randomSeed);
            serialization.storeInt(lastTransactionNumber);
            serialization.storeByteArray(signature);
            serialization.storeInt(endCounter);
            serialization.storeInt(targetStartCounter);
            serialization.storeInt(startCounter);
            // restore reads exactly 10 pair ints, 32 OTP flags and 32 lock flags with no length
            // prefix, so any other length would misalign every later read. These checks fail the
            // store at that point with a RuntimeException.
            if (depDestPairs.length != 10) {
                throw new RuntimeException("Wrong depDestPairs length");
            }
            for (int depDestPair: depDestPairs) {
                serialization.storeInt(depDestPair);
            }
            if (otpBits.length != 32) {
                throw new RuntimeException("Wrong otpBits length");
            }
            for (boolean otpBit: otpBits) {
                serialization.storeBoolean(otpBit);
            }
            serialization.storeInt(departure);
            serialization.storeInt(destination);
            // Dates are written as millisecond longs and rebuilt on restore through the
            // MyDate(long) constructor.
            serialization.storeLong(startDate.getTime());
            serialization.storeLong(endDate.getTime());
            if (lockBits.length != 32) {
                throw new RuntimeException("Wrong lockBits length");
            }
            for (boolean b : lockBits) {
                serialization.storeBoolean(b);
            }
            serialization.storeMySerializable(properties);
        }
    }

    @Override
    public void restore(MySerializator serialization) throws MySerializatorException {
        this.valid = serialization.restoreBoolean();
        if (valid) {
            this.uuid = serialization.restoreByteArray();
            this.cardType = serialization.restoreInt();
            this.randomSeed = serialization.restoreInt();
            this.lastTransactionNumber = serialization.restoreInt();
            this.signature = serialization.restoreByteArray();
            this.endCounter = serialization.restoreInt();
            this.targetStartCounter = serialization.restoreInt();
            this.startCounter = serialization.restoreInt();
            // New arrays are allocated here, so the restored object does not share storage with
            // arrays it held before.
            this.depDestPairs = new int[10];
            for (int i = 0; i < depDestPairs.length; i++) {
                depDestPairs[i] = serialization.restoreInt();
            }
            this.otpBits = new boolean[32];
            for (int i = 0; i < otpBits.length; i++) {
                otpBits[i] = serialization.restoreBoolean();
            }
            this.departure = serialization.restoreInt();
            this.destination = serialization.restoreInt();
            this.startDate = new MyDate(serialization.restoreLong());
            this.endDate = new MyDate(serialization.restoreLong());
            this.lockBits = new boolean[32];
            for (int i = 0; i < lockBits.length; i++) {
                this.lockBits[i] = serialization.restoreBoolean();
            }
            this.properties = (MySerializableProperties)serialization.restoreMySerializable(MySerializableProperties.class);
        }
    }

    public boolean isValid() {
        return valid;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public int getCardType() {
        return cardType;
    }

    public int getRandomSeed() {
        return randomSeed;
    }

    public void setRandomSeed(int randomSeed) {
        this.randomSeed = randomSeed;
    }

    public int getLastTransactionNumber() {
        return lastTransactionNumber;
    }

    public void setLastTransactionNumber(int lastTransactionNumber) {
        this.lastTransactionNumber = lastTransactionNumber;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public int getEndCounter() {
        return endCounter;
    }

    public void setEndCounter(int endCounter) {
        this.endCounter = endCounter;
    }

    /**
     * Appends the seven bytes from index 6 down to 0, each through toTwoCharHex, so the byte
     * stored last comes first. uuid must hold at least seven bytes or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public String getUuidAsString() {
        StringBuilder b = new StringBuilder();
        b.append(UltralightCCommunicator.toTwoCharHex(uuid[6]));
        b.append(UltralightCCommunicator.toTwoCharHex(uuid[5]));
        b.append(UltralightCCommunicator.toTwoCharHex(uuid[4]));
        b.append(UltralightCCommunicator.toTwoCharHex(uuid[3]));
        b.append(UltralightCCommunicator.toTwoCharHex(uuid[2]));
        b.append(UltralightCCommunicator.toTwoCharHex(uuid[1]));
        b.append(UltralightCCommunicator.toTwoCharHex(uuid[0]));
        return b.toString();
    }

    /**
     * Only cardType 1 counts. Any other value, including the 0 of a default-built card, returns
     * false.
     */
    public boolean isTypeWallet() {
        return cardType == 1;
    }

    /**
     * Scales the start counter by a tenth, so startCounter 25 gives about 2.5. Float arithmetic
     * makes the result approximate.
     */
    public float getUse() {
        return 0.1f * startCounter;
    }

    /**
     * Takes the gap between the end and start counters in tenths, so endCounter 150 and
     * startCounter 30 give about 12.0. A start counter above the end counter gives a negative
     * value.
     */
    public float getBalance() {
        return 0.1f * (endCounter - startCounter);
    }

}
