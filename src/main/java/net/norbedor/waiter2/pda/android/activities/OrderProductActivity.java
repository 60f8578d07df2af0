/*
 * Edits the order line held in the controller state as the selected order product. Each resume
 * re-reads that selection and rebuilds the views from it: buttons or spinners for the choices,
 * buttons for linked products, and the name, quantity, price, discount and free fields. Every
 * control changes the OrderProduct object directly and then refreshes the fields from it, so the
 * screen shows the object's own computed values. Saving copies the comments into the object and
 * asks the controller to store it. A linked-product button saves the current line and switches
 * this same screen to a new line.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import gr.cyralix.ktel.common.android.AndroidUtil;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductChoice;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.activities.layouts.FlowLayout;
import net.norbedor.waiter2.pda.android.activities.layouts.FlowLayout.FlowLayoutParams;

/**
 * Edits the selected order product: quantity, comments, choices with their prefixes, free,
 * product discount, cancel of a sent line and linked products; Save puts it in the order.
 */
public class OrderProductActivity extends MyActivity {

	/**
	 * The line on screen, kept between resumes so that the comments box is reset only when a
	 * different object becomes selected.
	 */
	private OrderProduct orderProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after the base class licence check, and again on return from the discount screen,
		// so a discount chosen there shows up in the fields.
		showSelectedOrderProduct();
	}

	/**
	 * Compares by reference with the line shown before: text typed in the comments box survives a
	 * resume on the same line, but it is replaced when a linked product opens a new line.
	 */
	private void showSelectedOrderProduct() {
		OrderProduct shown = orderProduct;
		orderProduct = s().getSelectedOrderProduct();
		if (orderProduct == null) {
			// The return is needed because every step below dereferences orderProduct.
			goBackwards(null);
			return;
		}
		if (orderProduct != shown) ((EditText) findViewById(R.id.orderProductCommentsEditText)).setText(orderProduct.getComments());
		CheckBox free = (CheckBox) findViewById(R.id.orderProductFreePriceCheckBox);
		// Only a waiter with this permission can change the tick; an existing tick is still shown
		// to everyone else.
		free.setEnabled(s().getWaiterLoggedIn().getAllowedToSetOrderProductFree());
		// Cancel is offered only for a line already found in the selected order, matched by its
		// creating terminal and id, that is not yet canceled. A new, unsaved line gets no Cancel
		// button.
		findViewById(R.id.orderProductCancelButton).setVisibility(isInOrder() && !orderProduct.isCanceled() ? View.VISIBLE : View.GONE);
		setupChoices();
		setupLinkedProducts();
		updateFields();
	}

	private boolean isInOrder() {
		return s().getSelectedOrder().getOrderProductById(orderProduct.getCreateTerminalId(), orderProduct.getId()) != null;
	}

	/**
	 * Writes the derived values from the line. The price is the total to be paid, so it reflects
	 * any change to choice, quantity, free or discount; the discount text is empty for a line
	 * without a discount.
	 */
	private void updateFields() {
		((TextView) findViewById(R.id.orderProductNameTextView)).setText(orderProduct.getProductName());
		((TextView) findViewById(R.id.orderProductQuantityTextView)).setText(orderProduct.getQuantityFormated());
		((TextView) findViewById(R.id.orderProductPriceTextView)).setText(Waiter2Util.priceToString(orderProduct.getTotalPriceToBePaid(), true));
		((TextView) findViewById(R.id.orderProductDiscountTextView)).setText(
				orderProduct.isDiscounted() ? OrderProduct.formatDiscount(orderProduct.getProductDiscountPercentage()) : "");
		((CheckBox) findViewById(R.id.orderProductFreePriceCheckBox)).setChecked(orderProduct.isFree());
	}

	/**
	 * Empties the layout first so that repeated resumes do not pile up duplicate buttons, then
	 * limits its width to the display width and its child width to the dimension resources.
	 */
	private FlowLayout flowLayout(int id) {
		FlowLayout layout = (FlowLayout) findViewById(id);
		layout.removeAllViews();
		layout.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());
		layout.setChildWidth(getResources().getDimensionPixelSize(R.dimen.choice_button_width_max),
				getResources().getDimensionPixelSize(R.dimen.choice_button_width_step));
		return layout;
	}

	private void setupChoices() {
		FlowLayout layout = flowLayout(R.id.orderProductChoicesFlowLayout);
		// From the clone, only the number of choices, their sizes and the spinner flag are read;
		// every value is read and set through orderProduct by choice index.
		List<ProductChoice> choices = orderProduct.getChoicesClone();
		for (int choiceId = 0; choiceId < choices.size(); choiceId++) {
			// A final copy of the index, because the listener cannot capture the changing loop
			// variable.
			final int id = choiceId;
			if (choices.get(choiceId).useSpinner()) {
				String[] values = new String[choices.get(choiceId).getSize()];
				// Each entry is the choice value's label together with its price, as the line
				// formats it.
				for (int i = 0; i < values.length; i++) values[i] = orderProduct.getChoiceWithItsPrice(choiceId, i);
				Spinner spinner = new Spinner(this);
				spinner.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.choice_spinner_width_min));
				spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.order_product_choice_spinner_item, values));
				// Starts at the line's current value for this choice.
				spinner.setSelection(orderProduct.getChoiceValue(choiceId));
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
						orderProduct.setChoiceValue(id, position);
						updateFields();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				layout.addView(spinner, new FlowLayoutParams(4, 4));
			} else {
				// Choices not shown in a spinner get one button per value. Their tags carry the
				// choice and value indexes, so a single handler serves all the buttons.
				for (int index = 0; index < choices.get(choiceId).getSize(); index++) {
					Button button = new Button(this);
					button.setBackgroundResource(R.drawable.choice_button);
					button.setTextColor(getResources().getColor(R.color.button_text));
					button.setTag(R.id.order_product_button_choiceId, choiceId);
					button.setTag(R.id.order_product_button_choiceIndex, index);
					button.setTag(R.id.order_product_button_group, layout);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onChoiceButtonClick(v);
						}
					});
					button.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							return onChoiceButtonLongClick(v);
						}
					});
					layout.addView(button, new FlowLayoutParams(4, 4));
				}
			}
		}
		// Marks the buttons of the current values only after all of them have been added.
		updateChoiceButtons();
	}

	/**
	 * Spinners are skipped. Each button's label is re-read from the line, so a prefix set later
	 * appears on it, and it is marked selected only when its index equals the choice's current
	 * value.
	 */
	private void updateChoiceButtons() {
		FlowLayout layout = (FlowLayout) findViewById(R.id.orderProductChoicesFlowLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (!(v instanceof Button)) continue;
			int choiceId = (Integer) v.getTag(R.id.order_product_button_choiceId);
			int index = (Integer) v.getTag(R.id.order_product_button_choiceIndex);
			boolean selected = orderProduct.getChoiceValue(choiceId) == index;
			((Button) v).setText(orderProduct.getChoiceWithItsPrice(choiceId, index));
			v.setSelected(selected);
		}
	}

	/**
	 * Sets the value, then refreshes the selection marks and the price, which can depend on the
	 * choice.
	 */
	private void onChoiceButtonClick(View v) {
		orderProduct.setChoiceValue((Integer) v.getTag(R.id.order_product_button_choiceId), (Integer) v.getTag(R.id.order_product_button_choiceIndex));
		updateChoiceButtons();
		updateFields();
	}

	/** A long press on a value that allows a prefix selects it and asks for the prefix. */
	private boolean onChoiceButtonLongClick(View v) {
		final int choiceId = (Integer) v.getTag(R.id.order_product_button_choiceId);
		int index = (Integer) v.getTag(R.id.order_product_button_choiceIndex);
		// Returning false leaves the long press unconsumed for a value that takes no prefix.
		if (!orderProduct.allowPrefix(choiceId, index)) return false;
		// Selects the value first, so the prefix goes to the value that is now chosen.
		onChoiceButtonClick(v);
		final String[] prefixes = new String[] { getString(R.string.no_prefix_bold), getString(R.string.prefix_without),
				getString(R.string.prefix_almost), getString(R.string.prefix_some), getString(R.string.prefix_much) };
		AndroidUtil.showListDialog(this, getString(R.string.select_prefix), prefixes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Entry 0 means no prefix and is stored as an empty string; the other entries are
				// stored as their displayed text.
				orderProduct.setChoicePrefix(choiceId, which == 0 ? "" : prefixes[which]);
				updateChoiceButtons();
			}
		});
		return true;
	}

	/**
	 * Adds one button for each product linked to this line's catalog product.
	 */
	private void setupLinkedProducts() {
		FlowLayout layout = flowLayout(R.id.orderProductLinkedProductsFlowLayout);
		final ProductCatalog catalog = s().getCatalog();
		Product product = catalog.getProductById(orderProduct.getProductId());
		// If the product is no longer in the catalog, no buttons are added.
		if (product == null) return;
		for (final Product linked : product.getLinkedProducts(catalog)) {
			Button button = new Button(this);
			button.setBackgroundResource(R.drawable.product_button);
			button.setTextColor(getResources().getColor(R.color.button_text));
			button.setText(linked.getName());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The current product is saved, then the linked one is opened as a new line.
					saveOrderProduct();
					s().setSelectedProduct(linked);
					// The new line is created once the linked product is selected.
					// showSelectedOrderProduct then reads a different object, resets the comments
					// box and rebuilds the choices for it.
					c().createOrderProduct();
					showSelectedOrderProduct();
				}
			});
			layout.addView(button, new FlowLayoutParams(4, 4));
		}
	}

	public void onOrderProductPlusButtonClick(View view) {
		orderProduct.setQuantity(orderProduct.getQuantity() + 1);
		updateFields();
	}

	public void onOrderProductMinusButtonClick(View view) {
		// Minus acts only from 2 upward, so a whole quantity never drops below 1. A quantity below
		// 2 entered through the other-quantity dialog, such as 1.5, stays as it is.
		if (orderProduct.getQuantity() >= 2) orderProduct.setQuantity(orderProduct.getQuantity() - 1);
		updateFields();
	}

	public void onOrderProductOtherQuantityButtonClick(View view) {
		final EditText input = new EditText(this);
		// Allows decimal quantities, such as 0.5.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle(getString(R.string.other_quantity))
				.setMessage(getString(R.string.other_quantity_long)).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A zero or negative result is ignored without a message. Text that
							// cannot be parsed shows the help dialog instead. The fields are
							// refreshed in every case.
							float quantity = KtelJseUtil.parseFloat(input.getText().toString().trim());
							if (quantity > 0) orderProduct.setQuantity(quantity);
						} catch (NumberFormatException e) {
							AndroidUtil.showInfoDialog(OrderProductActivity.this, getString(R.string.other_quantity), getString(R.string.other_quantity_help));
						}
						updateFields();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public void onOrderProductFreePriceCheckBoxClick(View view) {
		// The current text of the comments box is passed along as the reason for the free flag.
		String reason = ((EditText) findViewById(R.id.orderProductCommentsEditText)).getText().toString().trim();
		orderProduct.setFree(((CheckBox) view).isChecked(), reason);
		updateFields();
	}

	public void onOrderProductDiscountButtonClick(View view) {
		// The starting price, the current percentage and the listener are handed over statically
		// before going forward. The listener only changes the line; the fields refresh in onResume
		// on return.
		DiscountSelectActivity.setRequest(orderProduct.getTotalPriceBeforePay(), orderProduct.getProductDiscountPercentage(),
				new DiscountSelectActivity.DiscountSelectActivityListener() {
					public void discountSelected(double discountPercentage) {
						orderProduct.setProductDiscount(discountPercentage);
					}
				});
		goForward(DiscountSelectActivity.class);
	}

	public void onOrderProductCancelButtonClick(View view) {
		AndroidUtil.showYesNoDialog(this, getString(R.string.order_product), getString(R.string.sure_cancel_product),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The text of the comments box becomes the cancel reason. The canceled
						// line is then saved, and the screen returns to the order, closing this
						// one.
						orderProduct.setCanceled(((EditText) findViewById(R.id.orderProductCommentsEditText)).getText().toString().trim());
						saveOrderProduct();
						goBackwards(OrderActivity.class);
					}
				}, getString(R.string.yes), getString(R.string.no));
	}

	private void saveOrderProduct() {
		// For a canceled or free line, the box text was already given as the reason, so its
		// comments are left unchanged here.
		if (!orderProduct.isCanceled() && !orderProduct.isFree()) {
			orderProduct.setComments(((EditText) findViewById(R.id.orderProductCommentsEditText)).getText().toString().trim());
		}
		// Storing the line is left to the controller; this screen only prepares the object.
		c().saveOrderProductRequested();
	}

	public void onOrderProductSaveButtonClick(View view) {
		saveOrderProduct();
		goBackwards(OrderActivity.class);
	}

	public void onOrderProductBackButtonClick(View view) {
		// Closes this screen without asking the controller to save.
		goBackwards(null);
	}
}
