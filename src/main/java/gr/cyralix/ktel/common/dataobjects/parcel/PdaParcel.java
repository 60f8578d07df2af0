/*
 * Holds one parcel shipment record, with identification, route stops, timestamps, physical and
 * price details, invoice, payment, sender and recipient data, and writes it to and reads it from a
 * MySerializator stream in one fixed field order. A valid record puts every field on the stream,
 * while an invalid one puts only a reason code there. Two shared invalid instances are built once,
 * at class load. Static helpers turn the serial number into fixed-width label and receipt
 * barcodes, told apart by a two-character prefix, and parse such barcodes and checksummed serial
 * strings back to the serial.
 */
package gr.cyralix.ktel.common.dataobjects.parcel;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.io.IOException;
import java.util.Date;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaParcel implements MySerializable {

    // dont't change the following values , used for on device serialization
    public static final int INVALID_REASON_NONE = 0;
    public static final int INVALID_REASON_BAD_TAX_SIGNATURE = 1;

    /**
     * Shared invalid placeholders, built in the static block below. They are public and mutable,
     * so calling a setter on either changes it for every piece of code that holds it.
     */
    public static PdaParcel invalidParcel;
    public static PdaParcel invalidTaxSignatureParcel;
    /**
     * When false, store writes only invalidReason, and the remaining fields are neither written by
     * store nor read by restore.
     */
    private boolean valid;
    /**
     * Meaningful only while valid is false. It has no setter, and restore resets it to
     * INVALID_REASON_NONE whenever it reads a valid record.
     */
    private int invalidReason;

    // identification
    private int vehicleId;
    /**
     * Source of both barcodes, where it is handled as text with a trailing checksum character.
     */
    private long serialNumber;
    private int issuerId;
    /**
     * These two default to -1 in the no-argument constructor, while the other identifiers default
     * to 0.
     */
    int issuingVehicleId;
    int issuingStationId;

    // route
    private PdaRouteBusStop departure;
    private PdaRouteBusStop destination;
    private PdaRouteBusStop finalDestination;

    // current parcel situation
    private long timeIssued;
    private long timeDeparture;
    private long timeBoarding;
    private PdaRouteBusStop currentPoint;
    private boolean isDelivered;
    private long timeDelivered;
    private boolean isEscorted;

    // parcel details
    private int type;
    private int discount;
    private double weight;
    private double volume;
    private boolean isCtrs;

    // price details
    private float price;
    private float priceSubjectToVat;
    private float priceNotSubjectToVat;
    private float vat;
    private float vatPercentage;

    // invoice details
    private String invoiceRange;
    private long invoiceNumber;

    // payment details
    private int paymentType;
    private String voucherStringCode;
    private String issuerSignature;
    private int routeId;
    private String routeName;

    private String rackName;

    // sender details
    private int senderId;
    private String senderCode;
    private String senderName;
    private String senderAddress;
    private String senderVoicePhone;
    private String senderSmsPhone;
    private String senderEmail;

    // receiver details
    private int recipientId;
    private String recipientCode;
    private String recipientName;
    private String recipientAddress;
    private String recipientVoicePhone;
    private String recipientSmsPhone;
    private String recipientEmail;

    // other stuff
    private String comments;

    private String receiptWithTaxSignature;

    /**
     * Builds a blank, invalid parcel. Every stop points to the shared PdaRouteBusStop.nowhere
     * instance, strings are empty rather than null, and each timestamp takes the current clock
     * reading.
     */
    public PdaParcel() {
        this.valid = false;
        this.invalidReason = INVALID_REASON_NONE;

        this.vehicleId = 0;
        this.serialNumber = 0;
        this.issuerId = 0;
        this.issuingVehicleId = -1;
        this.issuingStationId = -1;

        this.departure = PdaRouteBusStop.nowhere;
        this.destination = PdaRouteBusStop.nowhere;
        this.finalDestination = PdaRouteBusStop.nowhere;

        // These are four separate clock reads, so the timestamps may differ from each other by a
        // few milliseconds.
        this.timeIssued = System.currentTimeMillis();
        this.timeDeparture = System.currentTimeMillis();
        this.timeBoarding = System.currentTimeMillis();
        this.currentPoint = PdaRouteBusStop.nowhere;
        this.isDelivered = false;
        this.timeDelivered = System.currentTimeMillis();
        this.isEscorted = false;

        this.type = 1;
        this.discount = 0;
        this.weight = 0;
        this.volume = 0;
        this.isCtrs = false;

        this.price = 0;
        this.priceSubjectToVat = 0;
        this.priceNotSubjectToVat = 0;
        this.vat = 0;
        this.vatPercentage = 0;

        this.invoiceRange = "";
        this.invoiceNumber = 0;

        this.paymentType = 0;
        this.voucherStringCode = "";
        this.issuerSignature = "";

        this.routeId = 0;
        this.routeName = "";

        this.rackName = "";

        this.senderId = 0;
        this.senderCode = "";
        this.senderName = "";
        this.senderAddress = "";
        this.senderVoicePhone = "";
        this.senderSmsPhone = "";
        this.senderEmail = "";

        this.recipientId = 0;
        this.recipientCode = "";
        this.recipientName = "";
        this.recipientAddress = "";
        this.recipientVoicePhone = "";
        this.recipientSmsPhone = "";
        this.recipientEmail = "";

        this.comments = "";

        this.receiptWithTaxSignature = "";
    }

    /**
     * Copies every argument as given, with no null or range checks. References such as stops and
     * strings are stored, not copied. invalidReason is always INVALID_REASON_NONE, even when valid
     * is false.
     */
    public PdaParcel(boolean valid, int vehicleId, long serialNumber, int issuerId, int issuingVehicleId,
                     int issuingStationId, PdaRouteBusStop departure, PdaRouteBusStop destination,
                     PdaRouteBusStop finalDestination, long timeIssued, long timeDeparture, long timeBoarding,
                     PdaRouteBusStop currentPoint, boolean isDelivered, long timeDelivered, boolean isEscorted,
                     int type, int discount, double weight, double volume, boolean isCtrs, float price,
                     float priceSubjectToVat, float priceNotSubjectToVat, float vat, float vatPercentage,
                     String invoiceRange, long invoiceNumber, int paymentType, String voucherStringCode,
                     String issuerSignature, int routeId, String routeName, String rackName, int senderId,
                     String senderCode, String senderName, String senderAddress, String senderVoicePhone,
                     String senderSmsPhone, String senderEmail, int recipientId, String recipientCode,
                     String recipientName, String recipientAddress, String recipientVoicePhone,
                     String recipientSmsPhone, String recipientEmail, String comments, String receiptWithTaxSignature) {
        this.valid = valid;
        this.invalidReason = INVALID_REASON_NONE;
        this.vehicleId = vehicleId;
        this.serialNumber = serialNumber;
        this.issuerId = issuerId;
        this.issuingVehicleId = issuingVehicleId;
        this.issuingStationId = issuingStationId;

        this.departure = departure;
        this.destination = destination;
        this.finalDestination = finalDestination;

        this.timeIssued = timeIssued;
        this.timeDeparture = timeDeparture;
        this.timeBoarding = timeBoarding;
        this.currentPoint = currentPoint;
        this.isDelivered = isDelivered;
        this.timeDelivered = timeDelivered;
        this.isEscorted = isEscorted;

        this.type = type;
        this.discount = discount;
        this.weight = weight;
        this.volume = volume;
        this.isCtrs = isCtrs;
        this.price = price;
        this.priceSubjectToVat = priceSubjectToVat;
        this.priceNotSubjectToVat = priceNotSubjectToVat;
        this.vat = vat;
        this.vatPercentage = vatPercentage;

        this.invoiceRange = invoiceRange;
        this.invoiceNumber = invoiceNumber;

        this.paymentType = paymentType;
        this.voucherStringCode = voucherStringCode;
        this.issuerSignature = issuerSignature;

        this.routeId = routeId;
        this.routeName = routeName;

        this.rackName = rackName;

        this.senderId = senderId;
        this.senderCode = senderCode;
        this.senderName = senderName;
        this.senderAddress = senderAddress;
        this.senderVoicePhone = senderVoicePhone;
        this.senderSmsPhone = senderSmsPhone;
        this.senderEmail = senderEmail;

        this.recipientId = recipientId;
        this.recipientCode = recipientCode;
        this.recipientName = recipientName;
        this.recipientAddress = recipientAddress;
        this.recipientVoicePhone = recipientVoicePhone;
        this.recipientSmsPhone = recipientSmsPhone;
        this.recipientEmail = recipientEmail;

        this.comments = comments;

        this.receiptWithTaxSignature = receiptWithTaxSignature;
    }

    // MySerializable implementation
    public void restore(MySerializator serializator) throws MySerializatorException {
        // Fields are read in exactly the order store writes them. Adding, removing or reordering a
        // field in one method without the other shifts every later read and corrupts the record.
        this.valid = serializator.restoreBoolean();
        // The leading boolean picks the layout: true means the full record follows, false means a
        // single int reason code follows.
        if (this.valid) {
            this.invalidReason = PdaParcel.INVALID_REASON_NONE;
            this.vehicleId = serializator.restoreInt();
            this.serialNumber = serializator.restoreLong();
            this.issuerId = serializator.restoreInt();
            this.issuingVehicleId = serializator.restoreInt();
            this.issuingStationId = serializator.restoreInt();

            // Each stop is read as a nested PdaRouteBusStop, matching storeMySerializable in
            // store, so the stop's own layout is part of this record's layout.
            this.departure = (PdaRouteBusStop) serializator.restoreMySerializable(PdaRouteBusStop.class);
            this.destination = (PdaRouteBusStop) serializator.restoreMySerializable(PdaRouteBusStop.class);
            this.finalDestination = (PdaRouteBusStop) serializator.restoreMySerializable(PdaRouteBusStop.class);

            this.timeIssued = serializator.restoreLong();
            this.timeDeparture = serializator.restoreLong();
            this.timeBoarding = serializator.restoreLong();
            this.currentPoint = (PdaRouteBusStop) serializator.restoreMySerializable(PdaRouteBusStop.class);
            this.isDelivered = serializator.restoreBoolean();
            this.timeDelivered = serializator.restoreLong();
            this.isEscorted = serializator.restoreBoolean();

            this.type = serializator.restoreInt();
            this.discount = serializator.restoreInt();
            this.weight = serializator.restoreDouble();
            this.volume = serializator.restoreDouble();
            this.isCtrs = serializator.restoreBoolean();
            this.price = serializator.restoreFloat();
            this.priceSubjectToVat = serializator.restoreFloat();
            this.priceNotSubjectToVat = serializator.restoreFloat();
            this.vat = serializator.restoreFloat();
            this.vatPercentage = serializator.restoreFloat();

            this.invoiceRange = serializator.restoreString();
            this.invoiceNumber = serializator.restoreLong();

            this.paymentType = serializator.restoreInt();
            this.voucherStringCode = serializator.restoreString();
            this.issuerSignature = serializator.restoreString();
            this.routeId = serializator.restoreInt();
            this.routeName = serializator.restoreString();

            this.rackName = serializator.restoreString();

            this.senderId = serializator.restoreInt();
            this.senderCode = serializator.restoreString();
            this.senderName = serializator.restoreString();
            this.senderAddress = serializator.restoreString();
            this.senderVoicePhone = serializator.restoreString();
            this.senderSmsPhone = serializator.restoreString();
            this.senderEmail = serializator.restoreString();

            this.recipientId = serializator.restoreInt();
            this.recipientCode = serializator.restoreString();
            this.recipientName = serializator.restoreString();
            this.recipientAddress = serializator.restoreString();
            this.recipientVoicePhone = serializator.restoreString();
            this.recipientSmsPhone = serializator.restoreString();
            this.recipientEmail = serializator.restoreString();

            this.comments = serializator.restoreString();

            this.receiptWithTaxSignature = serializator.restoreString();
        } else {
            // Only the reason code is read for an invalid record. Every other field keeps whatever
            // value this object already held, which is the constructor defaults on a fresh
            // instance.
            this.invalidReason = serializator.restoreInt();
        }
    }

    public void store(MySerializator serializator) throws MySerializatorException {
        // The validity flag goes first so that restore can choose the layout before reading
        // anything else.
        serializator.storeBoolean(this.valid);
        if (this.valid) {
            serializator.storeInt(this.vehicleId);
            serializator.storeLong(this.serialNumber);
            serializator.storeInt(this.issuerId);
            serializator.storeInt(this.issuingVehicleId);
            serializator.storeInt(this.issuingStationId);

            serializator.storeMySerializable(this.departure);
            serializator.storeMySerializable(this.destination);
            serializator.storeMySerializable(this.finalDestination);

            serializator.storeLong(this.timeIssued);
            serializator.storeLong(this.timeDeparture);
            serializator.storeLong(this.timeBoarding);
            serializator.storeMySerializable(this.currentPoint);
            serializator.storeBoolean(this.isDelivered);
            serializator.storeLong(this.timeDelivered);
            serializator.storeBoolean(this.isEscorted);

            serializator.storeInt(this.type);
            serializator.storeInt(this.discount);
            serializator.storeDouble(this.weight);
            serializator.storeDouble(this.volume);
            serializator.storeBoolean(this.isCtrs);
            serializator.storeFloat(this.price);
            serializator.storeFloat(this.priceSubjectToVat);
            serializator.storeFloat(this.priceNotSubjectToVat);
            serializator.storeFloat(this.vat);
            serializator.storeFloat(this.vatPercentage);

            serializator.storeString(this.invoiceRange);
            serializator.storeLong(this.invoiceNumber);

            serializator.storeInt(this.paymentType);
            serializator.storeString(this.voucherStringCode);
            serializator.storeString(this.issuerSignature);
            serializator.storeInt(this.routeId);
            serializator.storeString(this.routeName);

            serializator.storeString(this.rackName);

            serializator.storeInt(this.senderId);
            serializator.storeString(this.senderCode);
            serializator.storeString(this.senderName);
            serializator.storeString(this.senderAddress);
            serializator.storeString(this.senderVoicePhone);
            serializator.storeString(this.senderSmsPhone);
            serializator.storeString(this.senderEmail);

            serializator.storeInt(this.recipientId);
            serializator.storeString(this.recipientCode);
            serializator.storeString(this.recipientName);
            serializator.storeString(this.recipientAddress);
            serializator.storeString(this.recipientVoicePhone);
            serializator.storeString(this.recipientSmsPhone);
            serializator.storeString(this.recipientEmail);

            serializator.storeString(this.comments);

            serializator.storeString(this.receiptWithTaxSignature);
        } else {
            // Invalid records carry only the reason, and all other fields are left off the stream.
            serializator.storeInt(this.invalidReason);
        }
    }

    // === getters & setters ===
    public boolean isValid() {
        return valid;
    }

    /**
     * Flipping this flag changes which layout store writes. Setting it to true on a parcel
     * restored as invalid makes store write whatever its fields still hold.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Changes only through restore, the constructors and the static block.
     */
    public int getInvalidReason() {
        return invalidReason;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * getSerialFromSerialWithCheckSum parses strings of this kind, expecting the last character to
     * be a decimal checksum of the rest.
     */
    public String getSerialNumberWithCheckSum() {
        return KtelJseUtil.getSerialNumberWithCheckSum(getSerialNumber());
    }

    /**
     * Splits off the last character as the checksum, recomputes the checksum of the rest with
     * KtelJseUtil.getCheckSum, and returns the rest as a long. Example: for "12347" the given
     * checksum is 7 and the serial text is "1234", and 1234 is returned only if
     * getCheckSum("1234") equals 7. Strings under two characters, unparseable digits, a long
     * overflow and a mismatch all end in IOException. A null argument throws NullPointerException
     * from length().
     */
    public static long getSerialFromSerialWithCheckSum(String serialNumberWithCheckSum) throws IOException {
        if (serialNumberWithCheckSum.length() < 2) {
            throw new IOException("invalid length serialNumberWithCheckSum:[" + serialNumberWithCheckSum + "]");
        }
        try {
            // A one-character substring is the last character alone, and parseInt accepts it only
            // if it is a digit. Anything else raises NumberFormatException, which becomes
            // IOException below.
            int givenCheckSum = Integer.parseInt(serialNumberWithCheckSum.substring(serialNumberWithCheckSum.length() - 1));
            String serial = serialNumberWithCheckSum.substring(0, serialNumberWithCheckSum.length() - 1);
            // This IOException is not caught by the NumberFormatException handler, so it reaches
            // the caller with its own message.
            if (givenCheckSum != KtelJseUtil.getCheckSum(serial)) {
                throw new IOException("invalid checkSum in given serialNumberWithCheckSum:[" + serialNumberWithCheckSum + "]");
            }
            return Long.parseLong(serial);
        } catch (NumberFormatException e) {
            throw new IOException("invalid characters in serialNumberWithCheckSum:[" + serialNumberWithCheckSum + "]", e);
        }
    }


    /**
     * The default label width is 20 characters, prefix included.
     */
    public String getLabelBarcode() {
        return getLabelBarcode(20);
    }

    /**
     * Left-pads the checksummed serial with zeros to minWidth minus the prefix length, then puts
     * LABEL_BARCODE_PREFIX in front, so the result is exactly minWidth long when the serial fits.
     * Example with minWidth 20: the prefix "11" is 2 long, so a 5-character serial string gets 13
     * zeros to reach 18, and the barcode is "11", then 13 zeros, then the 5 characters. A serial
     * longer than minWidth minus 2 is never cut, so the barcode then grows past minWidth.
     */
    public String getLabelBarcode(int minWidth) {
        StringBuffer b = new StringBuffer(minWidth);
        b.append(getSerialNumberWithCheckSum());
        // Padding is inserted before the prefix is added, which is why the loop bound subtracts
        // the prefix length.
        while (b.length() < minWidth - PdaParcel.LABEL_BARCODE_PREFIX.length()) {
            b.insert(0, '0');
        }
        b.insert(0, PdaParcel.LABEL_BARCODE_PREFIX);
        return b.toString();
    }

    /**
     * Uses the same scheme as getLabelBarcode but with a fixed total width of 17 and
     * RECEIPT_BARCODE_PREFIX, leaving 15 characters for the zero-padded serial.
     */
    public String getReceiptBarcode() {
        StringBuffer b = new StringBuffer(17);
        b.append(getSerialNumberWithCheckSum());
        while (b.length() < 17 - PdaParcel.RECEIPT_BARCODE_PREFIX.length()) {
            b.insert(0, '0');
        }
        b.insert(0, PdaParcel.RECEIPT_BARCODE_PREFIX);
        return b.toString();
    }

    /**
     * The two prefixes differ in their second character, so a barcode matches at most one of these
     * two tests. A null barcode throws NullPointerException.
     */
    public static boolean isLabelBarcode(String barcode) {
        return barcode.startsWith(PdaParcel.LABEL_BARCODE_PREFIX);
    }

    public static boolean isReceiptBarcode(String barcode) {
        return barcode.startsWith(PdaParcel.RECEIPT_BARCODE_PREFIX);
    }

    /**
     * Removes the label or receipt prefix, then every leading zero, and returns the checksummed
     * serial string for getSerialFromSerialWithCheckSum. Example: "12" followed by
     * "000000000012347" becomes "12347". Any other prefix throws IOException. A body made only of
     * zeros, or an empty body, yields an empty string, which that parser then rejects as too
     * short.
     */
    public static String getSerialWithCheckSumFromBarcode(String barcode) throws IOException {
        int prefixLength;
        if (isLabelBarcode(barcode)) {
            prefixLength = PdaParcel.LABEL_BARCODE_PREFIX.length();
        } else if (isReceiptBarcode(barcode)) {
            prefixLength = PdaParcel.RECEIPT_BARCODE_PREFIX.length();
        } else {
            throw new IOException("Invalid barcode prefix:[" + barcode + "]");
        }
        String longString = barcode.substring(prefixLength);

        // skip the zero padding
        int nonZeroIndex = 0;
        // The loop has an empty body. It only advances nonZeroIndex past the padding zeros, and
        // the length check stops it at the end of the string.
        for (; (nonZeroIndex < longString.length()) && (longString.charAt(nonZeroIndex) == '0'); nonZeroIndex++)
            ;

        return longString.substring(nonZeroIndex);
    }

    public int getIssuerId() {
        return issuerId;
    }

    public int getIssuingVehicleId() {
        return issuingVehicleId;
    }

    public void setIssuingVehicleId(int issuingVehicleId) {
        this.issuingVehicleId = issuingVehicleId;
    }

    public int getIssuingStationId() {
        return issuingStationId;
    }

    public void setIssuingStationId(int issuingStationId) {
        this.issuingStationId = issuingStationId;
    }

    public PdaRouteBusStop getDeparture() {
        return departure;
    }

    public void setDeparture(PdaRouteBusStop departure) {
        this.departure = departure;
    }

    public PdaRouteBusStop getDestination() {
        return destination;
    }

    /**
     * True when the final destination equals the departure stop under PdaRouteBusStop.equals, and
     * the intermediate destination is not compared. A default parcel has both stops set to the
     * shared nowhere instance, so it returns true under the reflexive equals contract. Throws
     * NullPointerException if departure is null.
     */
    public boolean isKeeping() {
        return getDeparture().equals(getFinalDestination());
    }

    public PdaRouteBusStop getFinalDestination() {
        return finalDestination;
    }

    public void setFinalDestination(PdaRouteBusStop finalDestination) {
        this.finalDestination = finalDestination;
    }

    public long getTimeIssued() {
        return timeIssued;
    }

    public long getTimeDeparture() {
        return timeDeparture;
    }

    public long getTimeBoarding() {
        return timeBoarding;
    }

    public PdaRouteBusStop getCurrentPoint() {
        return currentPoint;
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public long getTimeDelivered() {
        return timeDelivered;
    }

    public boolean isEscorted() {
        return isEscorted;
    }

    public int getType() {
        return type;
    }

    public int getDiscount() {
        return discount;
    }

    public double getWeight() {
        return weight;
    }

    public double getVolume() {
        return volume;
    }

    public float getPrice() {
        return price;
    }

    public boolean isCtrs() {
        return isCtrs;
    }

    public void setIsCtrs(boolean isCtrs) {
        this.isCtrs = isCtrs;
    }

    public float getPriceSubjectToVat() {
        return priceSubjectToVat;
    }

    public void setPriceSubjectToVat(float priceSubjectToVat) {
        this.priceSubjectToVat = priceSubjectToVat;
    }

    public float getPriceNotSubjectToVat() {
        return priceNotSubjectToVat;
    }

    public void setPriceNotSubjectToVat(float priceNotSubjectToVat) {
        this.priceNotSubjectToVat = priceNotSubjectToVat;
    }

    public float getVat() {
        return vat;
    }

    public void setVat(float vat) {
        this.vat = vat;
    }

    public float getVatPercentage() {
        return vatPercentage;
    }

    public void setVatPercentage(float vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    public String getInvoiceRange() {
        return invoiceRange;
    }

    public void setInvoiceRange(String invoiceRange) {
        this.invoiceRange = invoiceRange;
    }

    public long getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(long invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getVoucherStringCode() {
        return voucherStringCode;
    }

    public String getIssuerSignature() {
        return issuerSignature;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getRackName() {
        return rackName;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public String getSenderVoicePhone() {
        return senderVoicePhone;
    }

    public String getSenderSmsPhone() {
        return senderSmsPhone;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public int getRecipientId() {
        return recipientId;
    }

    public String getRecipientCode() {
        return recipientCode;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public String getRecipientVoicePhone() {
        return recipientVoicePhone;
    }

    public String getRecipientSmsPhone() {
        return recipientSmsPhone;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getReceiptWithTaxSignature() {
        return receiptWithTaxSignature;
    }

    public void setReceiptWithTaxSignature(String receiptWithTaxSignature) {
        this.receiptWithTaxSignature = receiptWithTaxSignature;
    }

    /**
     * Debug text only. It leaves out the invoice, VAT percentage, sender, recipient and receipt
     * fields, formats prices through KtelUtil.formatPrice, and renders each timestamp as a Date in
     * the default time zone.
     */
    public String toString() {
        return "BookingParcel(v:" + valid + " vehicle:" + vehicleId + " serial:" + serialNumber + " issuer:" + issuerId +
                " issuingVehicleId:" + issuingVehicleId + " issuingStationId:" + issuingStationId +
                " dep:" + this.departure + " dest:" + this.destination + " final:" + this.finalDestination +
                " time issued:" + new Date(timeIssued) + " time dep:" + new Date(timeDeparture) + " time boar:" + new Date(timeBoarding) +
                " current:" + currentPoint + "del:" + isDelivered + " time del:" + new Date(timeDelivered) + "esc:" + isEscorted +
                " type:" + type + " discount:" + discount + " wei:" + weight + " vol:" + volume + " isCtrs:" + isCtrs +
                " price:" + KtelUtil.formatPrice(price) + " priceSubjectToVat:" + KtelUtil.formatPrice(priceSubjectToVat) +
                " priceNotSubjectToVat:" + KtelUtil.formatPrice(priceNotSubjectToVat) + " vat:" + KtelUtil.formatPrice(vat) + " pay:" + paymentType +
                " vou:" + voucherStringCode + " sig:" + issuerSignature +
                " route:" + routeId + "." + routeName +
                " rack:" + rackName +
                "com:" + comments +
                ")";
    }

    static {
        // Runs once, at class load. Both placeholders start from the no-argument constructor, so
        // they hold its defaults and their timestamps are the load time. Only the reason code
        // tells them apart.
        invalidParcel = new PdaParcel();
        invalidParcel.valid = false;
        invalidParcel.invalidReason = INVALID_REASON_NONE;

        invalidTaxSignatureParcel = new PdaParcel();
        invalidTaxSignatureParcel.valid = false;
        invalidTaxSignatureParcel.invalidReason = INVALID_REASON_BAD_TAX_SIGNATURE;
    }

    /**
     * Compile-time constants, so declaring them after the static block does not affect
     * initialization. Both are two characters long. Changing that length changes how many padding
     * zeros the barcode builders insert, not the total width.
     */
    public static final String LABEL_BARCODE_PREFIX = "11";
    public static final String RECEIPT_BARCODE_PREFIX = "12";
}
