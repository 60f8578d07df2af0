/*
 * Models one line of an order: a snapshot of a catalog product (name, prices, VAT, choices) plus
 * its order state (free, paid, canceled, discounts, bill). The price methods add the selected
 * choice prices to the base price, apply the product discount and multiply by quantity, and the
 * free, paid and canceled flags can force the result to zero. store and restore write and read
 * every field except the split parent through MySerializator in one fixed order. The cash register
 * department id lives in the properties map, so properties must exist before
 * setCashRegisterDepartmentId runs. setFree, setPaid and setCanceled each clear the other two
 * flags, so after any of them at most one of free, paid and canceled is true.
 */
package net.norbedor.waiter2.common.dataobjects;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductChoice;

public class OrderProduct implements MySerializable {

	/**
	 * Pay type codes stored in payType; cash is the default set by the short constructor, setFree
	 * and setCanceled.
	 */
	public static final int	PAY_TYPE_CASH		= 1;
	public static final int	PAY_TYPE_CREDIT		= 2;
	public static final int	PAY_TYPE_ROOM_CHARGE= 3;
	public static final int	PAY_TYPE_OTHER		= 99;

	/**
	 * Prices whose absolute value is below this are treated as zero, e.g. a choice price of 0.0005
	 * is not printed, and a total of 0.0005 becomes 0.
	 */
	public static final double	MIN_PRICE	= 0.001d;

	private long id;

	private Date createTime;

	private int createWaiterId;

	private long createTerminalId;

	private Date lastEditTime;

	private int lastEditWaiterId;

	private long lastEditTerminalId;

	/**
	 * Catalog product id, used by getProduct for lookup and by equalsOrderProductType for
	 * comparison.
	 */
	protected int productId;

	private String productName;

	private double pricePerItem, ownConsumptionPricePerItem, vatPercentage;

	/**
	 * Each choice's current choice value selects the option whose price is added to the item
	 * price; store reads its size, so it must not be null when storing.
	 */
	protected List<ProductChoice> choices;

	protected int priority;

	protected double quantity;

	private boolean orderedForDifferentCustomer;

	private int differentCustomerOrderTerminalId;

	private long differentCustomerOrderId;

	protected String comments;

	protected boolean free;

	private String freeComments;

	private boolean paid;

	private double pricePaid;

	private int payType;

	private String payTypeComments;

	private double productDiscountPercentage, billDiscountPercentage;

	private long billId;

	protected boolean canceled;

	protected String canceledReason;

	/**
	 * Key/value map stored with the object; it carries cashRegisterDepartmentId as a string.
	 */
	private MySerializableProperties properties;

	/**
	 * store never writes this link and restore sets it to null, so a restored item has no split
	 * parent; cloneOrderProduct passes the same reference on.
	 */
	private OrderProduct splitParent;											// not
																				// stored

	public OrderProduct() {
	}

	/**
	 * Constructor for a new item: the last-edit fields start equal to the create fields, and every
	 * state flag starts cleared with empty strings. The choices list is kept as passed, not
	 * copied.
	 */
	public OrderProduct(long id, Date createTime, int createWaiterId, long createTerminalId, int productId, String productName,
			double pricePerItem, double ownConsumptionPricePerItem, double vatPercentage, int cashRegisterDepartmentId,
			List<ProductChoice> choices, int priority, double quantity) {
		this.id = id;
		this.createTime = createTime;
		this.createWaiterId = createWaiterId;
		this.createTerminalId = createTerminalId;
		this.lastEditTime = createTime;
		this.lastEditWaiterId = createWaiterId;
		this.lastEditTerminalId = createTerminalId;
		this.productId = productId;
		this.productName = productName;
		this.pricePerItem = pricePerItem;
		this.ownConsumptionPricePerItem = ownConsumptionPricePerItem;
		this.vatPercentage = vatPercentage;
		this.choices = choices;
		this.priority = priority;
		this.quantity = quantity;
		this.orderedForDifferentCustomer = false;
		this.differentCustomerOrderTerminalId = 0;
		this.differentCustomerOrderId = 0;
		this.comments = "";
		this.free = false;
		this.freeComments = "";
		this.paid = false;
		this.pricePaid = 0;
		this.payTypeComments = "";
		this.productDiscountPercentage = 0;
		this.billDiscountPercentage = 0;
		this.payType = PAY_TYPE_CASH;
		this.billId = 0;
		this.canceled = false;
		this.canceledReason = "";
		// Must come before setCashRegisterDepartmentId below, which writes into this map.
		this.properties = new MySerializableProperties();
		this.splitParent = null;

		setCashRegisterDepartmentId(cashRegisterDepartmentId);
	}

	/**
	 * Overwrites the product snapshot from p and resets quantity to 1, leaving id, times and state
	 * flags untouched. It needs properties to be set, as the argument constructors and restore do.
	 */
	public void convert(Product p) {
		productId = p.getId();
		productName = p.getName();
		pricePerItem = p.getPrice();
		ownConsumptionPricePerItem = p.getOwnConsumptionPrice();
		vatPercentage = p.getVatPercentage();
		setCashRegisterDepartmentId(p.getCashRegisterDepartmentId());
		choices = p.getChoicesClone();
		priority = p.getPriority();
		quantity = 1.0;
	}

	/**
	 * Full constructor used by cloneOrderProduct; a null properties map is replaced by an empty
	 * one, then the department id argument overwrites any value already under that key.
	 */
	public OrderProduct(long id, Date createTime, int createWaiterId, long createTerminalId, Date lastEditTime,
			int lastEditWaiterId, long lastEditTerminalId, int productId, String productName, double pricePerItem,
			double ownConsumptionPricePerItem, double vatPercentage, int cashRegisterDepartmentId, List<ProductChoice> choices,
			int priority, double quantity, boolean orderedForDifferentCustomer, int differentCustomerOrderTerminalId,
			long differentCustomerOrderId, String comments, boolean free, String freeComments, boolean paid, double pricePaid,
			int payType, String payTypeComments, double productDiscountPercentage, double billDiscountPercentage, long billId,
			boolean canceled, String canceledReason, MySerializableProperties properties, OrderProduct splitParent) {
		this.id = id;
		this.createTime = createTime;
		this.createWaiterId = createWaiterId;
		this.createTerminalId = createTerminalId;
		this.lastEditTime = lastEditTime;
		this.lastEditWaiterId = lastEditWaiterId;
		this.lastEditTerminalId = lastEditTerminalId;
		this.productId = productId;
		this.productName = productName;
		this.pricePerItem = pricePerItem;
		this.ownConsumptionPricePerItem = ownConsumptionPricePerItem;
		this.vatPercentage = vatPercentage;
		this.choices = choices;
		this.priority = priority;
		this.quantity = quantity;
		this.orderedForDifferentCustomer = orderedForDifferentCustomer;
		this.differentCustomerOrderTerminalId = differentCustomerOrderTerminalId;
		this.differentCustomerOrderId = differentCustomerOrderId;
		this.comments = comments;
		this.free = free;
		this.freeComments = freeComments;
		this.paid = paid;
		this.pricePaid = pricePaid;
		this.payType = payType;
		this.payTypeComments = payTypeComments;
		this.productDiscountPercentage = productDiscountPercentage;
		this.billDiscountPercentage = billDiscountPercentage;
		this.billId = billId;
		this.canceled = canceled;
		this.canceledReason = canceledReason;
		if (properties == null) {
			this.properties = new MySerializableProperties();
		} else {
			this.properties = properties;
		}
		this.splitParent = splitParent;

		setCashRegisterDepartmentId(cashRegisterDepartmentId);
	}

	/**
	 * Reads fields in exactly the order store writes them; any field added, removed or moved must
	 * change both methods the same way, or every later field is read wrongly.
	 */
	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		id = serializator.restoreLong();
		createTime = new Date(serializator.restoreLong());
		createWaiterId = serializator.restoreInt();
		createTerminalId = serializator.restoreLong();
		lastEditTime = new Date(serializator.restoreLong());
		lastEditWaiterId = serializator.restoreInt();
		lastEditTerminalId = serializator.restoreLong();
		productId = serializator.restoreInt();
		productName = serializator.restoreString();
		pricePerItem = serializator.restoreDouble();
		ownConsumptionPricePerItem = serializator.restoreDouble();
		vatPercentage = serializator.restoreDouble();
		// The choices are prefixed by their count, so the loop knows how many to read.
		int numberOfChoices = serializator.restoreInt();
		choices = new ArrayList<ProductChoice>(numberOfChoices);
		for (int i = 0; i < numberOfChoices; ++i) {
			choices.add((ProductChoice) serializator.restoreMySerializable(ProductChoice.class));
		}
		priority = serializator.restoreInt();
		quantity = serializator.restoreDouble();
		orderedForDifferentCustomer = serializator.restoreBoolean();
		differentCustomerOrderTerminalId = serializator.restoreInt();
		differentCustomerOrderId = serializator.restoreLong();
		comments = serializator.restoreString();
		free = serializator.restoreBoolean();
		freeComments = serializator.restoreString();
		paid = serializator.restoreBoolean();
		pricePaid = serializator.restoreDouble();
		payType = serializator.restoreInt();
		payTypeComments = serializator.restoreString();
		productDiscountPercentage = serializator.restoreDouble();
		billDiscountPercentage = serializator.restoreDouble();
		billId = serializator.restoreLong();
		canceled = serializator.restoreBoolean();
		canceledReason = serializator.restoreString();
		// Properties come last and include the cash register department id.
		properties = (MySerializableProperties) serializator.restoreMySerializable(MySerializableProperties.class);
		splitParent = null;
	}

	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		serializator.storeLong(id);
		// Dates go out as milliseconds, so createTime and lastEditTime must be non-null here.
		serializator.storeLong(createTime.getTime());
		serializator.storeInt(createWaiterId);
		serializator.storeLong(createTerminalId);
		serializator.storeLong(lastEditTime.getTime());
		serializator.storeInt(lastEditWaiterId);
		serializator.storeLong(lastEditTerminalId);
		serializator.storeInt(productId);
		serializator.storeString(productName);
		serializator.storeDouble(pricePerItem);
		serializator.storeDouble(ownConsumptionPricePerItem);
		serializator.storeDouble(vatPercentage);
		// The count goes first, so restore can size its list and loop.
		serializator.storeInt(choices.size());
		for (ProductChoice choice : choices) {
			serializator.storeMySerializable(choice);
		}
		serializator.storeInt(priority);
		serializator.storeDouble(quantity);
		serializator.storeBoolean(orderedForDifferentCustomer);
		serializator.storeInt(differentCustomerOrderTerminalId);
		serializator.storeLong(differentCustomerOrderId);
		serializator.storeString(comments);
		serializator.storeBoolean(free);
		serializator.storeString(freeComments);
		serializator.storeBoolean(paid);
		serializator.storeDouble(pricePaid);
		serializator.storeInt(payType);
		serializator.storeString(payTypeComments);
		serializator.storeDouble(productDiscountPercentage);
		serializator.storeDouble(billDiscountPercentage);
		serializator.storeLong(billId);
		serializator.storeBoolean(canceled);
		serializator.storeString(canceledReason);
		serializator.storeMySerializable(properties);
	}

	public long getId() {
		return id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getCreateWaiterId() {
		return createWaiterId;
	}

	public long getCreateTerminalId() {
		return createTerminalId;
	}

	public Date getLastEditTime() {
		return lastEditTime;
	}

	public int getLastEditWaiterId() {
		return lastEditWaiterId;
	}

	public long getLastEditTerminalId() {
		return lastEditTerminalId;
	}

	/**
	 * Who edited, where and when are always set together.
	 */
	public void setLastEditTime(Date lastEditTime, int lastEditWaiterId, long lastEditTerminalId) {
		this.lastEditTime = lastEditTime;
		this.lastEditWaiterId = lastEditWaiterId;
		this.lastEditTerminalId = lastEditTerminalId;
	}

	public int getProductId() {
		return productId;
	}

	/**
	 * Looks the product up in the given catalog by id; the result can differ from the snapshot
	 * fields held here.
	 */
	public Product getProduct(ProductCatalog catalog) {
		return catalog.getProductById(productId);
	}

	public String getProductName() {
		return productName;
	}

	public double getPricePerItem() {
		return pricePerItem;
	}

	public double getOwnConsumptionPricePerItem() {
		return ownConsumptionPricePerItem;
	}

	public double getVatPercentage() {
		return vatPercentage;
	}

	/**
	 * Stored as a string under a fixed key; getCashRegisterDepartmentId falls back to 1 when the
	 * properties return no integer for it.
	 */
	public void setCashRegisterDepartmentId(int cashRegisterDepartmentId) {
		properties.put("cashRegisterDepartmentId", String.valueOf(cashRegisterDepartmentId));
	}

	public int getCashRegisterDepartmentId() {
		Integer departmentId = properties.getInteger("cashRegisterDepartmentId");
		return departmentId == null ? 1 : departmentId;
	}

	public int getNumberOfChoices() {
		return choices.size();
	}

	/**
	 * choiceId is an index into the choices list, not an id stored in a choice.
	 */
	public boolean getChoiceUseSpinner(int choiceId) {
		return choices.get(choiceId).useSpinner();
	}

	public int getChoiceSize(int choiceId) {
		return choices.get(choiceId).getSize();
	}

	private String getChoice(int choiceId, int index) {
		return choices.get(choiceId).getChoice(index);
	}

	private double getChoicePrice(int choiceId, int index) {
		return choices.get(choiceId).getChoicePrice(index);
	}

	/**
	 * Price of the currently selected option of the choice.
	 */
	private double getChoicePrice(int choiceId) {
		return getChoicePrice(choiceId, getChoiceValue(choiceId));
	}

	/**
	 * Appends the formatted price unless its absolute value is below MIN_PRICE, so negative prices
	 * are shown too and a zero-priced option shows its text alone.
	 */
	public String getChoiceWithItsPrice(int choiceId, int index) {
		String choice = getChoice(choiceId, index);
		double choicePrice = getChoicePrice(choiceId, index);
		if (!(Math.abs(choicePrice) < MIN_PRICE)) {
			String price = ProductChoice.formatPrice(choicePrice);
			choice += " " + price;
		}
		return choice;
	}

	/**
	 * Return the selected value of the given choice, followed by its price
	 * when the price is not zero.
	 */
	private String getChoiceWithItsPrice(int choiceId) {
		return getChoiceWithItsPrice(choiceId, getChoiceValue(choiceId));
	}

	public boolean allowPrefix(int choiceId, int index) {
		return choices.get(choiceId).allowPrefix(index);
	}

	public String getChoicePrefix(int choiceId) {
		return choices.get(choiceId).getPrefix();
	}

	public void setChoicePrefix(int choiceId, String prefix) {
		choices.get(choiceId).setPrefix(prefix);
	}

	public int getChoiceValue(int choiceId) {
		return choices.get(choiceId).getChoiceValue();
	}

	public void setChoiceValue(int choiceId, int choiceValue) {
		choices.get(choiceId).setChoiceValue(choiceValue);
	}

	/**
	 * Builds a new list of the same size whose elements come from cloneProductChoice;
	 * cloneOrderProduct uses it.
	 */
	public List<ProductChoice> getChoicesClone() {
		List<ProductChoice> choicesClone = new ArrayList<ProductChoice>(choices.size());
		for (ProductChoice c : choices) {
			choicesClone.add(c.cloneProductChoice());
		}
		return choicesClone;
	}

	public String getChoicesAndCommentsDescription() {
		return getChoicesAndCommentsDescription(false);
	}

	/**
	 * Joins the selected options of choices with two or more options, with ", " between them, then
	 * the comments. With importantOnesOnly, choices whose selected price is below MIN_PRICE in
	 * absolute value are skipped and comments are left out; e.g. a zero-priced option, a 0.5
	 * option and comments "hot" give all three normally but only the 0.5 entry in that mode.
	 */
	public String getChoicesAndCommentsDescription(boolean importantOnesOnly) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < getNumberOfChoices(); ++i) {
			if (!(importantOnesOnly && Math.abs(getChoicePrice(i)) < MIN_PRICE)) {
				// Choices with fewer than two options are never listed.
				if (getChoiceSize(i) >= 2) {
					String choice = getChoiceWithItsPrice(i);
					// Empty option text is skipped so no stray separator is added.
					if (choice.length() > 0) {
						if (b.length() > 0) {
							b.append(", ");
						}
						b.append(choice);
					}
				}
			}
		}
		// Comments appear only in the full description.
		if (!importantOnesOnly) {
			if (comments.length() > 0) {
				if (b.length() > 0) {
					b.append(", ");
				}
				b.append(comments);
			}
		}
		return b.toString();
	}

	/**
	 * Zero when free, paid or canceled, with negative choice prices included.
	 */
	public double getTotalPriceToBePaid() {
		return getTotalPrice(true, true, true, true);
	}

	/**
	 * Like the amount to be paid, except a paid item still shows its price.
	 */
	public double getTotalPriceBeforePay() {
		return getTotalPrice(true, false, true, true);
	}

	/**
	 * Flags are tested in the order free, paid, canceled, and any enabled match gives 0. Otherwise
	 * quantity times the per-item price after choices and product discount: price 3.00, a +0.50
	 * choice, 10% discount and quantity 2 give 3.50 × 0.9 × 2 = 6.30. The bill discount is not
	 * applied here.
	 */
	public double getTotalPrice(boolean zeroIfFree, boolean zeroIfPaid, boolean zeroIfCanceled, boolean includeReductions) {
		double total = 0.0;
		if (zeroIfFree && free) {
			total = 0.0;
		} else if (zeroIfPaid && paid) {
			total = 0.0;
		} else if (zeroIfCanceled && canceled) {
			total = 0.0;
		} else {
			total = quantity * getPricePerItemIncludingChoicesAndDiscount(includeReductions);
			// Totals at or below MIN_PRICE, negatives included, become 0.
			if (!(total > MIN_PRICE)) {
				total = 0.0;
			}
		}
		return total;
	}

	/**
	 * Return the price per item AFTER discount
	 */
	public double getPricePerItemIncludingChoicesAndDiscount(boolean includeReductions) {
		return calculatePriceAfterDiscount(getPricePerItemIncludingChoices(includeReductions), productDiscountPercentage);
	}

	/**
	 * Extracts the VAT share from a VAT-inclusive total: 124 at 24% gives 124 × 24 / 124 = 24.
	 */
	public static double calculateVatPrice(double totalPrice, double vatPercentage) {
		return totalPrice * vatPercentage / (100 + vatPercentage);
	}

	/**
	 * Return the price AFTER applying the given discount percentage
	 */
	public static double calculatePriceAfterDiscount(double priceBeforeDiscount, double discountPercentage) {
		// 20% gives a factor of 0.8, so 10 becomes 8; a negative percentage such as -10 gives 1.1
		// and raises the price.
		double f = (100 - discountPercentage) / 100;
		return f * priceBeforeDiscount;
	}

	/**
	 * Inverse of calculatePriceAfterDiscount: 10 before and 8 after give 20. A price before
	 * discount of 0 yields infinity or NaN, not an exception, since these are doubles.
	 */
	public static double calculateDiscountPercentage(double priceBeforeDiscount, double priceAfterDiscount) {
		return 100 - (100 * priceAfterDiscount / priceBeforeDiscount);
	}

	/**
	 * Base price plus the prices of the selected options, before any discount.
	 */
	public double getPricePerItemIncludingChoices(boolean includeReductions) {
		return pricePerItem + getChoiceTotalPrice(includeReductions);
	}

	/**
	 * Positive option prices are always added, zero and negative ones only when includeReductions
	 * is true: +0.5 and -0.3 give 0.2 with reductions and 0.5 without.
	 */
	private double getChoiceTotalPrice(boolean includeReductions) {
		double sum = 0.0d;
		for (int i = 0; i < getNumberOfChoices(); ++i) {
			double p = getChoicePrice(i);
			if (p > 0.0) {
				sum += p;
			} else if (includeReductions) {
				sum += p;
			}
		}
		return sum;
	}

	/**
	 * Checks if this product has a reduced price because of choices with
	 * negative prices.
	 */
	public boolean isPriceReduced() {
		if (isFree() || isCanceled()) {
			return false;
		}

		for (int i = 0; i < getNumberOfChoices(); ++i) {
			if (getChoicePrice(i) < -MIN_PRICE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the price reduction of this product because of its choices with
	 * negative prices.
	 */
	public double getTotalPriceReductionPerItem() {
		// Sum of the option prices below -MIN_PRICE, so the result is zero or negative: -0.3 and
		// -0.2 give -0.5.
		if (isFree() || isCanceled()) {
			return 0.0;
		}
		double total = 0.0;
		for (int i = 0; i < getNumberOfChoices(); ++i) {
			double p = getChoicePrice(i);
			if (p < -MIN_PRICE) {
				total += p;
			}
		}
		return total;
	}

	/**
	 * Each reducing choice counts as its choice value, or as 1 when that value is 0: values 0 and
	 * 3 give 1 + 3 = 4.
	 */
	public int getPriceReductionNumberPerItem() {
		if (isFree() || isCanceled()) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < getNumberOfChoices(); ++i) {
			if (getChoicePrice(i) < -MIN_PRICE) {
				int c = getChoiceValue(i);
				if (c == 0) {
					++count;
				} else {
					count += c;
				}
			}
		}
		return count;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public double getQuantity() {
		return quantity;
	}

	public String getQuantityFormated() {
		return Waiter2Util.quantityToString(quantity);
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public boolean isOrderedForDifferentCustomer() {
		return orderedForDifferentCustomer;
	}

	public int getDifferentCustomerOrderTerminalId() {
		return differentCustomerOrderTerminalId;
	}

	public long getDifferentCustomerOrderId() {
		return differentCustomerOrderId;
	}

	/**
	 * The flag and the other order's terminal and id are always set together.
	 */
	public void setOrderedForDifferentCustomer(boolean orderedForDifferentCustomer, int differentCustomerOrderTerminalId,
			long differentCustomerOrderId) {
		this.orderedForDifferentCustomer = orderedForDifferentCustomer;
		this.differentCustomerOrderTerminalId = differentCustomerOrderTerminalId;
		this.differentCustomerOrderId = differentCustomerOrderId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public boolean isFree() {
		return free;
	}

	public String getFreeComments() {
		return freeComments;
	}

	/**
	 * setFree(true) also clears payment, both discounts, the bill id and cancellation;
	 * setFree(false) only clears the flag and stores the comments.
	 */
	public void setFree(boolean free, String freeComments) {
		this.free = free;
		this.freeComments = freeComments;
		if (free) {
			paid = false;
			pricePaid = 0.0;
			payType = PAY_TYPE_CASH;
			payTypeComments = "";
			productDiscountPercentage = 0.0;
			billDiscountPercentage = 0.0;
			billId = 0;
			canceled = false;
			canceledReason = "";
		}
	}

	public boolean isPaid() {
		return paid;
	}

	public double getPricePaid() {
		return pricePaid;
	}

	public int getPayType() {
		return payType;
	}

	public String getPayTypeComments() {
		return payTypeComments;
	}

	public double getProductDiscountPercentage() {
		return productDiscountPercentage;
	}

	public double getBillDiscountPercentage() {
		return billDiscountPercentage;
	}

	public long getBillId() {
		return billId;
	}

	/**
	 * Percentages within 0.01 of zero count as no discount, so rounding leftovers don't mark the
	 * item.
	 */
	public boolean isDiscounted() {
		return Math.abs(productDiscountPercentage) > 0.01d || Math.abs(billDiscountPercentage) > 0.01d;
	}

	/**
	 * The two discounts apply one after the other: 10% and 20% give 100 - 90 × 80 / 100 = 28, not
	 * 30.
	 */
	public double calculateTotalDiscount() {
		return 100 - (((100 - productDiscountPercentage) * (100 - billDiscountPercentage)) / 100);
	}

	public static String formatDiscount(double discount) {
		return formatDiscount(discount, null);
	}

	/**
	 * A positive discount prints with a minus sign and a percent sign, a negative one with a plus
	 * sign, and zero as an empty string; ypodiastoli goes unchanged to quantityToString and is
	 * null from the one-argument version.
	 */
	public static String formatDiscount(double discount, String ypodiastoli) {
		return discount > 0 ? "-" + Waiter2Util.quantityToString(discount, ypodiastoli) + "%" : (discount < 0 ? "+"
				+ Waiter2Util.quantityToString(-discount, ypodiastoli) + "%" : "");
	}

	/**
	 * Clears the free state but leaves paid, canceled and the bill discount unchanged.
	 */
	public void setProductDiscount(double productDiscountPercentage) {
		this.productDiscountPercentage = productDiscountPercentage;
		free = false;
		freeComments = "";
	}

	/**
	 * Keeps the product discount and replaces the bill discount; free and canceled are cleared so
	 * the item counts only as paid.
	 */
	public void setPaid(double pricePaid, int payType, String payTypeComments, double billDiscountPercentage, long billId) {
		this.paid = true;
		this.pricePaid = pricePaid;
		this.payType = payType;
		this.payTypeComments = payTypeComments;
		this.billDiscountPercentage = billDiscountPercentage;
		this.billId = billId;
		free = false;
		freeComments = "";
		canceled = false;
		canceledReason = "";
	}

	public boolean isCanceled() {
		return canceled;
	}

	public String getCanceledReason() {
		return canceledReason;
	}

	/**
	 * Clears free, payment, both discounts and the bill id, and resets the pay type to cash.
	 */
	public void setCanceled(String canceledReason) {
		canceled = true;
		this.canceledReason = canceledReason;
		free = false;
		freeComments = "";
		paid = false;
		pricePaid = 0.0;
		payType = PAY_TYPE_CASH;
		payTypeComments = "";
		productDiscountPercentage = 0.0;
		billDiscountPercentage = 0.0;
		billId = 0;
	}

	public MySerializableProperties getProperties() {
		return properties;
	}

	public OrderProduct getSplitParent() {
		return splitParent;
	}

	public void setSplitParent(OrderProduct splitParent) {
		this.splitParent = splitParent;
	}

	/**
	 * Free and canceled items total 0 here, so they never need payment.
	 */
	public boolean needsToBePaid() {
		return !isPaid() && getTotalPriceToBePaid() > MIN_PRICE;
	}

	/**
	 * Sorts the list in place by ascending priority, then by creation time; createTime must be
	 * non-null whenever two priorities are equal.
	 */
	public static void sort(List<OrderProduct> orderProductList) {
		Collections.sort(orderProductList, new Comparator<OrderProduct>() {
			@Override
			public int compare(OrderProduct p1, OrderProduct p2) {
				int c = p1.getPriority() - p2.getPriority();
				if (c == 0) {
					c = p1.getCreateTime().compareTo(p2.getCreateTime());
				}
				return c;
			}
		});
	}

	/**
	 * Compares the product, choices (through ProductChoice.equals), priority, comments, free and
	 * canceled flags and product discount, ignoring id, quantity, times and payment.
	 */
	public boolean equalsOrderProductType(OrderProduct other) {
		return productId == other.productId && choices.equals(other.choices) && priority == other.priority
				&& comments.equals(other.comments) && free == other.free && canceled == other.canceled
				&& productDiscountPercentage == other.productDiscountPercentage;
	}

	@Override
	public String toString() {
		return "OrderProduct(" + id + ", " + createTime + "," + createWaiterId + "," + createTerminalId + ", {" + properties
				+ "})";
	}

	/**
	 * Built only from fields that equals compares, so equal objects share a hash code.
	 */
	@Override
	public int hashCode() {
		return (int) (id + createTerminalId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof OrderProduct) {
			OrderProduct o = (OrderProduct) obj;
			return id == o.id && createTime.getTime() == o.createTime.getTime() && createWaiterId == o.createWaiterId
					&& createTerminalId == o.createTerminalId;
		}
		return false;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return cloneOrderProduct();
	}

	/**
	 * Choices and properties are cloned, but both Date fields and splitParent are passed as the
	 * same references. A missing department key comes back as an explicit "1" because the
	 * constructor writes getCashRegisterDepartmentId's result.
	 */
	public OrderProduct cloneOrderProduct() {
		List<ProductChoice> choicesClone = getChoicesClone();

		return new OrderProduct(id, createTime, createWaiterId, createTerminalId, lastEditTime, lastEditWaiterId,
				lastEditTerminalId, productId, productName, pricePerItem, ownConsumptionPricePerItem, vatPercentage,
				getCashRegisterDepartmentId(), choicesClone, priority, quantity, orderedForDifferentCustomer,
				differentCustomerOrderTerminalId, differentCustomerOrderId, comments, free, freeComments, paid, pricePaid,
				payType, payTypeComments, productDiscountPercentage, billDiscountPercentage, billId, canceled, canceledReason,
				properties.cloneMySerializableProperties(), splitParent);
	}

}
