/*
 * Robolectric tests walk through the waiter's order screens, each one starting signed in through
 * the controller as demo waiter 8. follow opens the activity that a screen started last, so
 * takeOrder goes from the order list through tables, order, catalog and product back to the order
 * list as the system would. Other tests set the controller's selected order, product or line
 * directly and build one screen on that state. Results are checked in the screens, in the
 * controller's state and database, and in the preferences.
 */
package net.norbedor.waiter2.pda.android;

import static net.norbedor.waiter2.pda.android.AppStartTest.click;
import static net.norbedor.waiter2.pda.android.AppStartTest.latestDialogMessage;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.view.View;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.pda.android.activities.CatalogActivity;
import net.norbedor.waiter2.pda.android.activities.DiscountSelectActivity;
import net.norbedor.waiter2.pda.android.activities.LoginActivity;
import net.norbedor.waiter2.pda.android.activities.OrderActivity;
import net.norbedor.waiter2.pda.android.activities.OrderListActivity;
import net.norbedor.waiter2.pda.android.activities.OrderProductActivity;
import net.norbedor.waiter2.pda.android.activities.ReportsActivity;
import net.norbedor.waiter2.pda.android.activities.ShowOrderActivity;
import net.norbedor.waiter2.pda.android.activities.StatisticsActivity;
import net.norbedor.waiter2.pda.android.activities.TableListActivity;
import net.norbedor.waiter2.pda.android.activities.TableSelectActivity;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;

/** The waiter's order flow, screen by screen, signed in as demo waiter 8. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

	/**
	 * The application's controller, shared with every activity the tests build; the tests read its
	 * state and database and also set selections in it directly.
	 */
	private Waiter2AndroidController c;

	@Before
	public void signIn() {
		c = ((Waiter2AndroidApplication) RuntimeEnvironment.getApplication()).getController();
		// Waiter 8 of the demo data has an empty password.
		assertTrue(c.signIn("8", ""));
		// printers at this machine: the demo data's LAN address is never called
		for (net.norbedor.waiter2.common.dataobjects.restaurant.Producer p : c.getState().getRestaurant().getProducers()) p.setPrinterAddressName("127.0.0.1");
	}

	/** Opens the screen that the activity started last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Waits up to 10 s, idling the main looper every 20 ms, since a screen may start the next
		// one only after work that runs later.
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		// The failure message names the screen that started nothing.
		assertNotNull("nothing started after " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The activity is built with the started intent, so any extras in it reach the new screen.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Clicks a button of the latest alert dialog, then runs the main looper so that work posted by
	 * the click is done before the caller checks.
	 */
	private static void dialogButton(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void longPressLine(ListView list, int position) {
		// populateItems creates the rows first. The listener is then called directly with a null
		// view and the position as id, so it must work from the position alone.
		shadowOf(list).populateItems();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/**
	 * Clicks a table of the room's tab. Robolectric's TabHost keeps each tab's content in its
	 * spec, so the button is looked up in the content that the activity's factory made.
	 */
	private static void clickTable(TableListActivity tables, String room, String name) {
		TabHost host = (TabHost) tables.findViewById(R.id.tableListTabHost);
		// The tab's tag is the room name, and its content view holds that room's table buttons.
		View content = shadowOf(shadowOf(host).getSpecByTag(room)).getContentView();
		assertTrue(AppStartTest.find(content, name).performClick());
	}

	/** Takes an order at table 60 with 2 x MARGARITA, from the order list up to the send. */
	private OrderListActivity takeOrder() {
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		click(list, "Νέα παραγγελία");
		TableListActivity tables = follow(list, TableListActivity.class);
		// Table 60 is in the Μπαρ room of the demo restaurant.
		clickTable(tables, "Μπαρ", "60");
		OrderActivity order = follow(tables, OrderActivity.class);
		click(order, "Νέο προϊόν");
		CatalogActivity catalog = follow(order, CatalogActivity.class);
		click(catalog, "ΠΟΤΑ");
		click(catalog, "MARGARITA");
		OrderProductActivity product = follow(catalog, OrderProductActivity.class);
		// "+" raises the quantity from 1 to 2, as the next check confirms.
		click(product, "+");
		assertEquals("2", ((TextView) product.findViewById(R.id.orderProductQuantityTextView)).getText().toString());
		click(product, "Αποθήκευση");
		order = follow(product, OrderActivity.class);
		assertEquals(1, ((ListView) order.findViewById(R.id.orderProductListListView)).getCount());
		// Sending returns to the order list; each step asserts which screen started.
		click(order, "Αποστολή");
		return follow(order, OrderListActivity.class);
	}

	@Test
	public void anOrderTakenAtATableIsStoredAndListedWithItsTotal() {
		OrderListActivity list = takeOrder();
		// All orders from the epoch to one minute ahead, so the order just taken falls in the
		// range.
		List<Order> stored = c.getDataBaseHelper().getOrders(null, new Date(0), new Date(System.currentTimeMillis() + 60000), false);
		assertEquals(1, stored.size());
		Order order = stored.get(0);
		assertEquals(60, order.getTableId());
		// Two MARGARITA come to 17.0, 8.5 each.
		assertEquals(17.0, order.getTotalPriceToBePaid(), 0.001);
		// without an installation code no kitchen printer is licensed, so no note is queued
		assertTrue(c.getOrderNoteSender().getOrdersWithNotesToBeSent().isEmpty());
		ListView orders = (ListView) list.findViewById(R.id.orderListListView);
		assertEquals(1, orders.getCount());
		// The list's total text must include the same 17.
		assertTrue(((TextView) list.findViewById(R.id.orderListTotalPriceTextView)).getText().toString().contains("17"));
	}

	@Test
	public void anOccupiedTableOpensItsOrderAndChangeTableMovesIt() {
		takeOrder();
		// With no order selected, clicking table 60 must find its open order from the table alone.
		c.getState().setSelectedOrder(null);
		TableListActivity tables = Robolectric.buildActivity(TableListActivity.class).setup().get();
		clickTable(tables, "Μπαρ", "60");
		OrderActivity order = follow(tables, OrderActivity.class);
		assertEquals(1, c.getState().getSelectedOrder().getNumberOfOrderProducts());
		click(order, "Αλλαγή τραπεζιού");
		tables = follow(order, TableListActivity.class);
		// Άλλο opens a keypad for typing a table name instead of picking a button.
		click(tables, "Άλλο");
		TableSelectActivity keypad = follow(tables, TableSelectActivity.class);
		click(keypad, "9");
		click(keypad, "9");
		click(keypad, "9");
		click(keypad, "OK");
		// Table 999 does not exist, so the order stays where it is and a message explains why.
		assertEquals("Δεν υπάρχει τραπέζι με αυτό το όνομα", latestDialogMessage());
		((EditText) keypad.findViewById(R.id.tableSelectTableNameEditText)).setText("");
		click(keypad, "6");
		click(keypad, "1");
		click(keypad, "OK");
		follow(keypad, OrderActivity.class);
		// Typing 61 moves the selected order to table 61.
		assertEquals(61, c.getState().getSelectedOrder().getTableId());
	}

	@Test
	public void theOrderProductScreenSetsChoicesPrefixesFreeDiscountAndLinkedProducts() {
		// An order not stored in the database is selected, and product 30 becomes its new line
		// without going through the catalog.
		c.getState().setSelectedOrder(new Order(100, new Date(), 8, c.getTerminalId(), 5));
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(30));
		c.createOrderProduct();
		ActivityController<OrderProductActivity> screen = Robolectric.buildActivity(OrderProductActivity.class).setup();
		OrderProductActivity p = screen.get();
		OrderProduct freddo = c.getState().getSelectedOrderProduct();
		// Clicking Capuccino stores value 1 for choice 0.
		click(p, "Capuccino");
		assertEquals(1, freddo.getChoiceValue(0));
		// The button text carries the price difference with the default locale's decimal
		// separator, so the expected text matches in any locale.
		click(p, "Διπλός (+1" + java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator() + "00)");
		// The extra 1.00 for the double brings the line to 4.5, so the line without it costs 3.5.
		assertEquals(4.5, freddo.getTotalPriceToBePaid(), 0.001);
		// a long press on a value that allows a prefix asks for it
		AppStartTest.find(p.getWindow().getDecorView(), "Σαντιγύ").performLongClick();
		AlertDialog prefixes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 4 of the prefix list is "πολύ ", stored as the prefix of choice 5; the button text
		// then shows the prefix before the value.
		shadowOf(prefixes).clickOnItem(4);
		assertEquals("πολύ ", freddo.getChoicePrefix(5));
		assertNotNull(AppStartTest.find(p.getWindow().getDecorView(), "πολύ Σαντιγύ"));
		click(p, "Άλλη ποσότητα");
		AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(other).getView()).setText("3");
		// The positive button applies the quantity typed in the dialog's EditText.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, freddo.getQuantity(), 0);
		((EditText) p.findViewById(R.id.orderProductCommentsEditText)).setText("γενέθλια");
		((CheckBox) p.findViewById(R.id.orderProductFreePriceCheckBox)).performClick();
		// Checking the free box marks the line free and takes the typed comment as its free-price
		// comment.
		assertTrue(freddo.isFree());
		assertEquals("γενέθλια", freddo.getFreeComments());
		click(p, "Έκπτωση");
		DiscountSelectActivity discount = follow(p, DiscountSelectActivity.class);
		click(discount, "1");
		click(discount, "0");
		click(discount, "OK");
		// Pausing and resuming makes the product screen pick up the 10% discount chosen on the
		// discount screen. The discount also clears the free mark.
		screen.pause().resume();
		assertEquals(10, freddo.getProductDiscountPercentage(), 0.001);
		assertFalse(freddo.isFree());
		click(p, "Αποθήκευση");
		// Saving adds the line to the selected order.
		assertEquals(1, c.getState().getSelectedOrder().getNumberOfOrderProducts());
		assertTrue(freddo.getChoicesAndCommentsDescription(), freddo.getChoicesAndCommentsDescription().contains("πολύ Σαντιγύ"));
		assertEquals("γενέθλια", freddo.getComments());

		// MARGARITA links to the MOHITOs: a linked product is a new line of the same order
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(1));
		// Product 1 is MARGARITA, whose screen shows buttons for the linked products.
		c.createOrderProduct();
		p = Robolectric.buildActivity(OrderProductActivity.class).setup().get();
		// Clicking a linked product adds it as a second line of the same order and makes it the
		// selected line.
		click(p, "MOHITO STRAWBERRY");
		assertEquals(2, c.getState().getSelectedOrder().getNumberOfOrderProducts());
		assertEquals("MOHITO STRAWBERRY", c.getState().getSelectedOrderProduct().getProductName());
	}

	@Test
	public void aSentLineIsCanceledOnlyAfterConfirmation() {
		takeOrder();
		// After the send the selected order may be cleared, so the test falls back to the stored
		// order.
		Order order = c.getState().getSelectedOrder() != null ? c.getState().getSelectedOrder()
				: c.getDataBaseHelper().getOrders(null, new Date(0), new Date(System.currentTimeMillis() + 60000), false).get(0);
		c.getState().setSelectedOrder(order);
		c.getState().setSelectedOrderProduct(order.getOrderProductAt(0));
		OrderProductActivity p = Robolectric.buildActivity(OrderProductActivity.class).setup().get();
		click(p, "Ακύρωση");
		// The Ακύρωση click only asks; the line stays active until the positive button confirms.
		assertFalse(order.getOrderProductAt(0).isCanceled());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(order.getOrderProductAt(0).isCanceled());
		// After cancelling the line the screen returns to the order.
		follow(p, OrderActivity.class);
	}

	@Test
	public void splitQuantityNeedsExactlyOneSelectedLineOfTwoOrMore() {
		Order order = new Order(100, new Date(), 8, c.getTerminalId(), 5);
		c.getState().setSelectedOrder(order);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		// Split quantity on an order without lines only shows a message.
		assertTrue(shadowOf(a).clickMenuItem(R.id.order_menu_split_quantity));
		assertEquals("Η παραγγελία δεν έχει προϊόντα", latestDialogMessage());
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(1));
		c.createOrderProduct();
		// A single line of quantity 5 is saved into the order.
		c.getState().getSelectedOrderProduct().setQuantity(5);
		c.saveOrderProductRequested();
		a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertTrue(shadowOf(a).clickMenuItem(R.id.order_menu_split_quantity));
		// A line is present but none is selected yet, so the split is refused.
		assertEquals("Επιλέξτε ακριβώς ένα προϊόν", latestDialogMessage());
		// A long press selects the first line.
		longPressLine((ListView) a.findViewById(R.id.orderProductListListView), 0);
		assertTrue(shadowOf(a).clickMenuItem(R.id.order_menu_split_quantity));
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choices splits 5 into 2 and 3, leaving two lines with those quantities.
		assertEquals("2 και 3", shadowOf(choices).getItems()[1].toString());
		shadowOf(choices).clickOnItem(1);
		assertEquals(2, order.getNumberOfOrderProducts());
		assertEquals(2, order.getOrderProductAt(0).getQuantity(), 0);
		assertEquals(3, order.getOrderProductAt(1).getQuantity(), 0);
		order.getOrderProductAt(0).setQuantity(1);
		a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView lines = (ListView) a.findViewById(R.id.orderProductListListView);
		shadowOf(lines).populateItems();
		// The list shows lines in getValidOrderProductsSorted order, so the line's position there
		// is the one to long-press.
		int one = order.getValidOrderProductsSorted().indexOf(order.getOrderProductAt(0));
		longPressLine(lines, one);
		assertTrue(shadowOf(a).clickMenuItem(R.id.order_menu_split_quantity));
		// With its quantity set to 1 the line cannot be split, since a split needs at least 2.
		assertEquals("Η ποσότητα πρέπει να είναι τουλάχιστον 2", latestDialogMessage());
	}

	@Test
	public void payingMarksTheLinesPaidWithABillAndThenTheButtonClosesTheOrder() {
		takeOrder();
		Order order = c.getDataBaseHelper().getOrders(null, new Date(0), new Date(System.currentTimeMillis() + 60000), false).get(0);
		c.getState().setSelectedOrder(order);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		click(a, "Πληρωμή");
		// The payment dialog states the value of the lines to pay, 17 for this order.
		assertTrue(latestDialogMessage().startsWith("Πληρωμή προϊόντων αξίας 17"));
		// The neutral button pays with a bill discount chosen on the next screen.
		dialogButton(DialogInterface.BUTTON_NEUTRAL);
		DiscountSelectActivity discount = follow(a, DiscountSelectActivity.class);
		click(discount, "1");
		click(discount, "0");
		click(discount, "OK");
		OrderProduct line = order.getOrderProductAt(0);
		assertTrue(line.isPaid());
		assertEquals(10, line.getBillDiscountPercentage(), 0.001);
		// Paying marks the line paid, keeps the 10% bill discount and gives it a bill id above 0.
		assertTrue(line.getBillId() > 0);
		a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		// Once every line is paid, the pay button reads Κλείσιμο and closes the order.
		assertEquals("Κλείσιμο", ((TextView) a.findViewById(R.id.orderPayButtonClick)).getText().toString());
		click(a, "Κλείσιμο");
		follow(a, OrderListActivity.class);
		// The order read back from the database is closed.
		assertTrue(c.getDataBaseHelper().getOrder(order).isClosed());
	}

	@Test
	public void anotherWaitersOrderIsShownReadOnlyAndReportsAndStatisticsShowTheDay() {
		takeOrder();
		// Waiter 9 signs in, so table 60's order belongs to another waiter and opens in the
		// read-only ShowOrderActivity.
		assertTrue(c.signIn("9", ""));
		c.getState().setSelectedOrder(null);
		TableListActivity tables = Robolectric.buildActivity(TableListActivity.class).setup().get();
		clickTable(tables, "Μπαρ", "60");
		ShowOrderActivity show = follow(tables, ShowOrderActivity.class);
		assertEquals(1, ((ListView) show.findViewById(R.id.showOrderProductListListView)).getCount());
		// The read-only screen names the order's waiter, waiter 8 of the demo data.
		assertTrue(((TextView) show.findViewById(R.id.showOrderWaiterTextView)).getText().toString().contains("Μιχάλης"));

		// Back as waiter 8, the reports count the one order and show its total of 17.
		assertTrue(c.signIn("8", ""));
		ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		assertEquals("1 / 1", ((TextView) reports.findViewById(R.id.reportsOrdersTotalNumberTextView)).getText().toString());
		assertTrue(((TextView) reports.findViewById(R.id.reportsOrdersTotalPriceTextView)).getText().toString().contains("17"));
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		String perProduct = ((TextView) statistics.findViewById(R.id.statisticsPerProductTextView)).getText().toString();
		// The per-product statistics list the product that was ordered.
		assertTrue(perProduct, perProduct.contains("MARGARITA"));
	}

	@Test
	public void hotProductsArePinnedByALongPressMovedAndRemoved() {
		c.getState().setSelectedOrder(new Order(100, new Date(), 8, c.getTerminalId(), 5));
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		click(catalog, "ΠΟΤΑ");
		// A long press on a catalog product pins it to the hot products, in the order pressed;
		// each pin shows a toast.
		AppStartTest.find(catalog.getWindow().getDecorView(), "MARGARITA").performLongClick();
		AppStartTest.find(catalog.getWindow().getDecorView(), "MOHITO STRAWBERRY").performLongClick();
		assertEquals("Προστέθηκε στα συχνά", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.view.ViewGroup hot = (android.view.ViewGroup) catalog.findViewById(R.id.catalogHotProductsLayout);
		assertEquals(2, hot.getChildCount());
		assertEquals("MARGARITA", ((TextView) hot.getChildAt(0)).getText().toString());
		// a long press on a hot product edits it: move the second one up, then remove the first
		hot.getChildAt(1).performLongClick();
		// On a hot product's long-press menu, item 1 moves it up one place.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("MOHITO STRAWBERRY", ((TextView) hot.getChildAt(0)).getText().toString());
		hot.getChildAt(0).performLongClick();
		// Item 0 removes the hot product, and the change is saved in the preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, hot.getChildCount());
		assertEquals(1, c.getApplication().getPreferences().getHotProducts(c.getState().getCatalog()).size());
	}

	@Test
	public void theOrderListShowsItsIndicatorsAndReportsNeedPermission() {
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		assertTrue(((TextView) list.findViewById(R.id.orderListWaiterTextView)).getText().toString().contains("Μιχάλης"));
		assertTrue(((TextView) list.findViewById(R.id.orderListTerminalTextView)).getText().toString().startsWith("Τερματικό "));
		assertTrue(((TextView) list.findViewById(R.id.orderListClockTextView)).getText().toString().matches(".+ \\d\\d:\\d\\d"));
		assertFalse(((TextView) list.findViewById(R.id.orderListWifiTextView)).getText().toString().isEmpty());
		assertFalse(((TextView) list.findViewById(R.id.orderListMemoryTextView)).getText().toString().isEmpty());

		// With both permissions taken away, each screen shows a refusal toast when it opens.
		c.getState().getWaiterLoggedIn().setAllowedToViewReports(false);
		c.getState().getWaiterLoggedIn().setAllowedToViewStatistics(false);
		Robolectric.buildActivity(ReportsActivity.class).setup();
		assertEquals("Δεν επιτρέπεται η προβολή αναφορών", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(StatisticsActivity.class).setup();
		assertEquals("Δεν επιτρέπεται η προβολή στατιστικών", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutReturnsToLogin() {
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// The exit menu item signs the waiter out and returns to the login screen.
		assertTrue(shadowOf(list).clickMenuItem(R.id.order_list_menu_exit));
		assertNull(c.getState().getWaiterLoggedIn());
		follow(list, LoginActivity.class);
	}
}
