/*
 * Turns an order note or a bill into cash register output. The output is either text (a tagged
 * command script for a fiscal retail processor, or fixed-width lines otherwise) or a series of
 * calls on a DitronEcr device. Each instance wraps exactly one of an OrderNote or an OrderBill,
 * set by the constructor, and every output method branches on which one is present. Only products
 * that are neither canceled nor free are emitted; for a note that is not a new order, only new
 * products and quantity increases count. The createsReceipt checks apply the same filter, so
 * callers can skip receipts with no priced item.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.ditron.DitronEcr;

public class Receipt {

	/**
	 * Cash register type codes; each value is also the index of its entry in cashRegisterIds and
	 * cashRegisterNames.
	 */
	public static int CASH_REGISTER_DEFAULT = 0;	
	public static int CASH_REGISTER_FISCAL_RETAIL_PROCESSOR = 1;
	public static int CASH_REGISTER_DITRON_ECR = 2;
	
	/**
	 * Parallel arrays where position i holds the id string and display name for type code i, e.g.
	 * index 2 pairs "2" with "DITRON ecr".
	 */
	public static String[] cashRegisterIds = new String[] { "0", "1", "2"};
	public static String[] cashRegisterNames = new String[] { "default", "Fiscal Retail Processor", "DITRON ecr"};

	
	/**
	 * Receipt for a note; bill stays null, so every method takes the note branch.
	 */
	public Receipt(long receiptId, OrderNote note, String ypodiastoli) {
		this.receiptId = receiptId;
		this.note = note;
		bill = null;
		this.ypodiastoli = ypodiastoli;
	}
	
	public Receipt(long receiptId, OrderBill bill, String ypodiastoli) {
		this.receiptId = receiptId;
		note = null;
		this.bill = bill;
		this.ypodiastoli = ypodiastoli;
	}
	
	public Order getOrder() {
		return (note != null? note.getNewOrder(): (bill != null? bill.getOrder(): null));
	}

	/**
	 * For example, terminal "T1" and receipt id 42 give "waiter_receipt_T1_42".
	 */
	public String getFilenameWithoutExtension(String terminalName) {
		return "waiter_receipt_" + terminalName + "_" + String.valueOf(receiptId);
	}

	/**
	 * Returns true as soon as one product would appear in getText for this note. For a new order
	 * that means any valid product that is neither canceled nor free; otherwise it means any such
	 * new product or any changed product whose quantity grew. A note with none of these gives
	 * false.
	 */
	public static boolean createsReceipt(OrderNote note) {
		boolean result = true;
		if (note.isNewOrder()) {
			List<OrderProduct> orderProducts = note.getNewOrder().getValidOrderProductsSorted();
			for (OrderProduct orderProduct: orderProducts) {
				if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
					return result;
				}
			}
			result = false;
		}
		else {
			List<OrderProduct> orderProducts = note.getNewProducts();
			for (OrderProduct orderProduct: orderProducts) {
				if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
					return result;
				}
			}

			List<OrderNoteProductChange> products = note.getProductChangesWithQuantityIncreased();
			for (OrderNoteProductChange product: products) {
				// Only the increase counts, e.g. old 2 and new 3 give diff 1; changes with diff 0
				// or below never create a receipt.
				double diff = product.getNewQuantity() - product.getOldQuantity();
				if (diff > 0) {
					OrderProduct p = product.getNewProduct();
					if (!p.isCanceled() && !p.isFree()) {
						return result;
					}
				}
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * An empty bill, or one holding only canceled or free products, gives false.
	 */
	public static boolean createsReceipt(OrderBill bill) {
		boolean result;
		List<OrderProduct> orderProducts = bill.getOrderProducts();
		for (OrderProduct orderProduct: orderProducts) {
			if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}
	
	/**
	 * Returns null when neither note nor bill is set. In fiscal mode the text runs OPEN RECEIPT,
	 * then SALE ITEM and DISCOUNT ITEM per product, then DISCOUNT TOTAL, PAYMENT and CLOSE
	 * RECEIPT. Otherwise it holds optional waiter and table lines and then one fixed-width line
	 * per product. restaurant is only dereferenced in non-fiscal mode, because of the
	 * short-circuit test.
	 */
	public String getText(boolean fiscalRetailProcessor, Restaurant restaurant) {
		String textGenerated = null;
		if (note != null) {
			StringBuffer builder = new StringBuffer();
			if (fiscalRetailProcessor) {
				builder.append("<%OPEN RECEIPT>\n");
			}
			
			if (!fiscalRetailProcessor && restaurant.getCashRegisterAddComments()) {
				addComments(note.getNewOrder().getCreateWaiterId(), note.getNewOrder().getTableId(), builder, restaurant);
			}

			// The first total sums each product's amount after its own product discount, and the
			// second sums the extra amount the full discount removes on top of that; both come
			// from addProduct's returned pair.
			double totalPriceBeforeBillDiscount = 0, billDiscountPrice = 0;
			if (note.isNewOrder()) {
				List<OrderProduct> orderProducts = note.getNewOrder().getValidOrderProductsSorted();
				for (OrderProduct orderProduct: orderProducts) {
					if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
						double prices[] = addProduct(orderProduct.getQuantity(), orderProduct, builder, fiscalRetailProcessor);
						totalPriceBeforeBillDiscount += prices[0];
						billDiscountPrice += prices[1];
					}
				}
			}
			else {
				List<OrderProduct> orderProducts = note.getNewProducts();
				for (OrderProduct orderProduct: orderProducts) {
					if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
						double prices[] = addProduct(orderProduct.getQuantity(), orderProduct, builder, fiscalRetailProcessor);
						totalPriceBeforeBillDiscount += prices[0];
						billDiscountPrice += prices[1];
					}
				}
				
				List<OrderNoteProductChange> products = note.getProductChangesWithQuantityIncreased();
				for (OrderNoteProductChange product: products) {
					// Only the added quantity is charged, so an item raised from 2 to 5 is printed
					// with quantity 3.
					double quantity = product.getNewQuantity() - product.getOldQuantity();
					if (quantity > 0) {
						OrderProduct p = product.getNewProduct();
						if (!p.isCanceled() && !p.isFree()) {
							double prices[] = addProduct(quantity, p, builder, fiscalRetailProcessor);
							totalPriceBeforeBillDiscount += prices[0];
							billDiscountPrice += prices[1];
						}
					}
				}
			}

			// PAYMENT charges the product-discounted total minus the summed extra discount. For
			// example, totals 18.00 and 2.00 give DISCOUNT TOTAL 2.00 and a cash PAYMENT of 16.00.
			if (fiscalRetailProcessor) {
				builder.append("<%DISCOUNT TOTAL,," + Waiter2Util.priceToString(billDiscountPrice, ypodiastoli) + ">\n");
				builder.append("<%PAYMENT,"+
						Waiter2Util.priceToString(totalPriceBeforeBillDiscount - billDiscountPrice, ypodiastoli) +
						",1,"+
						"ΜΕΤΡΗΤΑ"+
						",,,>\n");
			}
				
			if (fiscalRetailProcessor) {
				builder.append("<%CLOSE RECEIPT>\n");
			}
			
			textGenerated = builder.toString();
		}
		else if (bill != null) {
			StringBuffer builder = new StringBuffer();
			if (fiscalRetailProcessor) {
				builder.append("<%OPEN RECEIPT>\n");
			}
			
			if (!fiscalRetailProcessor && restaurant.getCashRegisterAddComments()) {
				addComments(bill.getOrder().getCreateWaiterId(), bill.getOrder().getTableId(), builder, restaurant);
			}

			double totalPriceBeforeBillDiscount = 0, billDiscountPrice = 0;
			List<OrderProduct> orderProducts = bill.getOrderProducts();
			for (OrderProduct orderProduct: orderProducts) {
				if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
					double prices[] = addProduct(orderProduct.getQuantity(), orderProduct, builder, fiscalRetailProcessor);
					totalPriceBeforeBillDiscount += prices[0];
					billDiscountPrice += prices[1];
				}
			}

			if (fiscalRetailProcessor) {
				builder.append("<%DISCOUNT TOTAL,," + Waiter2Util.priceToString(billDiscountPrice, ypodiastoli) + ">\n");
				builder.append("<%PAYMENT,"+
						Waiter2Util.priceToString(totalPriceBeforeBillDiscount - billDiscountPrice, ypodiastoli) +
						",1,"+
						"ΜΕΤΡΗΤΑ"+
						",,,>\n");
			}
				
			if (fiscalRetailProcessor) {
				builder.append("<%CLOSE RECEIPT>");
			}

			textGenerated = builder.toString();
		}
		return textGenerated;
	}

	/**
	 * Resolves the ids through restaurant into a waiter line and a table line, each ending in a
	 * newline.
	 */
	private void addComments(int waiterId, int tableId, StringBuffer builder, Restaurant restaurant) {
		String waiter = restaurant.getWaiterById(waiterId).getLoginNameAndName();
		String table = restaurant.getTableById(tableId).getRoomAndName();
		
		builder.append("Σερβιτόρος: "+waiter);
		builder.append("\n");
		builder.append("Τραπέζι: "+table);
		builder.append("\n");
	}

	/**
	 * Appends one product line to builder and returns {amount after product discount, extra amount
	 * removed by the total discount}. Example: quantity 2 at 5.00 gives an amount of 10.00. If the
	 * product-discount price is 9.00 and the total-discount price is 8.00, DISCOUNT ITEM shows
	 * 1.00 and the result is {9.00, 1.00}.
	 */
	private double[] addProduct(double quantityDouble, OrderProduct orderProduct, StringBuffer builder, boolean fiscalRetailProcessor) {
		String quantity = Waiter2Util.quantityToString(quantityDouble, ypodiastoli);
		String productName = orderProduct.getProductName();
		String productVAT = Waiter2Util.quantityToString(orderProduct.getVatPercentage(), ypodiastoli);
		
		double itemPriceDouble;
		if (orderProduct.isFree()) {
			itemPriceDouble = 0;
		}
		else {
			itemPriceDouble = orderProduct.getPricePerItemIncludingChoices(true);
		}
		// Both discounted amounts start from this undiscounted line amount, not one from the
		// other, so their difference isolates the part of the discount beyond the product's own.
		double priceAmountDouble = quantityDouble * itemPriceDouble;
		double amountPriceAfterProductDiscountDouble = OrderProduct.calculatePriceAfterDiscount(priceAmountDouble, orderProduct.getProductDiscountPercentage());
		double amountPriceAfterTotalDiscountDouble = OrderProduct.calculatePriceAfterDiscount(priceAmountDouble, orderProduct.calculateTotalDiscount());

		String itemPrice = Waiter2Util.priceToString(itemPriceDouble, ypodiastoli);
		String amountPrice = Waiter2Util.priceToString(priceAmountDouble, ypodiastoli);
		String amountDiscountPrice = Waiter2Util.priceToString(priceAmountDouble - amountPriceAfterProductDiscountDouble, ypodiastoli);
		String amountDiscountPercentage = OrderProduct.formatDiscount(orderProduct.calculateTotalDiscount(), ypodiastoli);

		// SALE ITEM carries the undiscounted amount, and DISCOUNT ITEM then subtracts only the
		// product discount under the same VAT rate.
		if (fiscalRetailProcessor) {
			builder.append("<%SALE ITEM,"+
					productName +
					",,"+
					quantity +
					","+
					itemPrice+
					","+
					amountPrice+
					","+
					productVAT+
					",>"
					);
			builder.append("\n");
			builder.append("<%DISCOUNT ITEM,,"+ amountDiscountPrice +","+ productVAT +">");
			builder.append("\n");
		}
		else {
			builder.append(Waiter2Util.fixLength(quantity, 4, false));
			builder.append(' ');
			builder.append(Waiter2Util.fixLength(productName, 20, false));
			builder.append(' ');
			builder.append(Waiter2Util.fixLength(productVAT, 7, true));
			builder.append(' ');
			builder.append(Waiter2Util.fixLength(amountPrice, 9, true));
			builder.append(' ');
			builder.append(Waiter2Util.fixLength(amountDiscountPercentage, 8, true));
			builder.append("\n");
		}

		return new double[]{amountPriceAfterProductDiscountDouble, amountPriceAfterProductDiscountDouble - amountPriceAfterTotalDiscountDouble};
	}
	
	/**
	 * Sends the same selection of products as getText, one sendProduct call each, and then the
	 * waiter and table comments if the restaurant enables them. An IOException stops the run part
	 * way, after earlier products have been sent. Nothing is sent when neither note nor bill is
	 * set.
	 */
	public void addProductsToDitronEcr(DitronEcr ecr, Restaurant restaurant) throws IOException {
		if (note != null) {
			if (note.isNewOrder()) {
				List<OrderProduct> orderProducts = note.getNewOrder().getValidOrderProductsSorted();
				for (OrderProduct orderProduct: orderProducts) {
					if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
						addProduct(orderProduct.getQuantity(), orderProduct, ecr);
					}
				}
			}
			else {
				List<OrderProduct> orderProducts = note.getNewProducts();
				for (OrderProduct orderProduct: orderProducts) {
					if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
						addProduct(orderProduct.getQuantity(), orderProduct, ecr);
					}
				}
				
				List<OrderNoteProductChange> products = note.getProductChangesWithQuantityIncreased();
				for (OrderNoteProductChange product: products) {
					double quantity = product.getNewQuantity() - product.getOldQuantity();
					if (quantity > 0) {
						OrderProduct p = product.getNewProduct();
						if (!p.isCanceled() && !p.isFree()) {
							addProduct(quantity, p, ecr);
						}
					}
				}
			}
			if (restaurant.getCashRegisterAddComments()) {
				addComments(note.getNewOrder().getCreateWaiterId(), note.getNewOrder().getTableId(), ecr, restaurant);
			}
		}
		else if (bill != null) {
			List<OrderProduct> orderProducts = bill.getOrderProducts();
			for (OrderProduct orderProduct: orderProducts) {
				if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
					addProduct(orderProduct.getQuantity(), orderProduct, ecr);
				}
			}
			
			if (restaurant.getCashRegisterAddComments()) {
				addComments(bill.getOrder().getCreateWaiterId(), bill.getOrder().getTableId(), ecr, restaurant);
			}
		}
	}
	
	/**
	 * Unlike the text path, this works per item: it sends the unit price, the unit price after the
	 * full total discount and that discount percentage.
	 */
	private void addProduct(double quantityDouble, OrderProduct orderProduct, DitronEcr ecr) throws IOException {
		final String productName = orderProduct.getProductName();
		int departmentID = orderProduct.getCashRegisterDepartmentId();
		
		double itemPriceDouble;
		if (orderProduct.isFree()) {
			itemPriceDouble = 0;
		}
		else {
			itemPriceDouble = orderProduct.getPricePerItemIncludingChoices(true);
		}
		double discountPercentageDouble = orderProduct.calculateTotalDiscount();
		double itemPriceAfterDiscountDouble = OrderProduct.calculatePriceAfterDiscount(itemPriceDouble, discountPercentageDouble);

		ecr.sendProduct(quantityDouble, productName, itemPriceDouble, itemPriceAfterDiscountDouble, discountPercentageDouble, departmentID);
	}

	private void addComments(int waiterId, int tableId, DitronEcr ecr, Restaurant restaurant) throws IOException {
		String waiter = restaurant.getWaiterById(waiterId).getLoginNameAndName();
		String table = restaurant.getTableById(tableId).getRoomAndName();
		
		ecr.sendComments("Σερβιτόρος: "+waiter, "Τραπέζι: "+table);
	}

	private long receiptId;
	private OrderNote note;
	private OrderBill bill;
	/**
	 * Passed unchanged to every Waiter2Util and OrderProduct formatting call for this receipt.
	 */
	private String ypodiastoli;
}
