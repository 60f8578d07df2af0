/*
 * Checks the app's Android resources in one Robolectric test. The constants of the R class must
 * match, one for one, the int entries of the aapt-generated target/aapt/R.txt, and every layout
 * must inflate. Each view listed in CASTS must exist in its layout and be an instance of the named
 * class. Three menus must inflate with titled items, and every string, color, dimension, drawable
 * and animation must load with a usable value. Two strings are compared against their exact text.
 */
package net.norbedor.waiter2.pda.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norbedor.waiter2.pda.android.activities.layouts.FlowLayout;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** layout:id:class of every view that the code looks up with a cast. */
	private static final String[] CASTS = { "about:aboutVersionTextView:TextView", "admin_settings:adminSettingsVersionTextView:TextView", "admin_settings_httpd:adminSettingsHttpdActivateButton:Button", "admin_settings_httpd:adminSettingsHttpdUrlTextView:TextView", "admin_settings_password:adminSettingsPasswordFirstEditText:EditText", "admin_settings_password:adminSettingsPasswordSecondEditText:EditText", "admin_settings_reports:adminSettingsReportsWaiterSpinner:Spinner", "catalog:catalogCategoryTrailLayout:LinearLayout", "catalog:catalogDrawer:SlidingDrawer", "catalog:catalogHotProductsLayout:FlowLayout", "catalog:catalogProductCategoriesLayout:FlowLayout", "catalog:catalogProductsLayout:FlowLayout", "discount_select:discountSelectDiscountPercentageRadioButton:RadioButton", "discount_select:discountSelectDiscountPercentageTextView:TextView", "discount_select:discountSelectDiscountPriceRadioButton:RadioButton", "discount_select:discountSelectDiscountPriceTextView:TextView", "discount_select:discountSelectEndPriceRadioButton:RadioButton", "discount_select:discountSelectEndPriceTextView:TextView", "discount_select:discountSelectStartPriceTextView:TextView", "installation_settings:installationSettingsInstallationCodeEditText:EditText", "installation_settings:installationSettingsTerminalCodeEditText:EditText", "log:logTextView:TextView", "login:loginNotificationTextView:TextView", "login:loginUserNameEditText:EditText", "login:loginUserPasswordEditText:EditText", "order:orderPayButtonClick:Button", "order:orderProductListListView:ListView", "order:orderSendOrderButton:Button", "order:orderTableTextView:TextView", "order:orderTimeTextView:TextView", "order_list:orderListBatteryTextView:TextView", "order_list:orderListClockTextView:TextView", "order_list:orderListListView:ListView", "order_list:orderListMemoryTextView:TextView", "order_list:orderListOpenOrdersOnlyCheckBox:CheckBox", "order_list:orderListSendOrdersButton:Button", "order_list:orderListTerminalTextView:TextView", "order_list:orderListTotalPriceTextView:TextView", "order_list:orderListWaiterTextView:TextView", "order_list:orderListWifiTextView:TextView", "order_list_item:orderListItemHeader:TextView", "order_list_item:orderListItemMark:ImageView", "order_list_item:orderListItemPrice:TextView", "order_list_item:orderListItemProgressBar:ProgressBar", "order_list_item:orderListItemText:TextView", "order_product:orderProductChoicesFlowLayout:FlowLayout", "order_product:orderProductCommentsEditText:EditText", "order_product:orderProductDiscountTextView:TextView", "order_product:orderProductFreePriceCheckBox:CheckBox", "order_product:orderProductNameTextView:TextView", "order_product:orderProductPriceTextView:TextView", "order_product:orderProductQuantityTextView:TextView", "order_product_list_item:orderProductListItemDiscount:TextView", "order_product_list_item:orderProductListItemExtra:TextView", "order_product_list_item:orderProductListItemHeader:TextView", "order_product_list_item:orderProductListItemPrice:TextView", "order_product_list_item:orderProductListItemText:TextView", "reports:reportsCanceledListView:ListView", "reports:reportsCanceledTotalNumberTextView:TextView", "reports:reportsCanceledTotalPriceTextView:TextView", "reports:reportsDateButton:Button", "reports:reportsDiscountsListView:ListView", "reports:reportsDiscountsTotalNumberTextView:TextView", "reports:reportsDiscountsTotalPriceTextView:TextView", "reports:reportsFreeListView:ListView", "reports:reportsFreeTotalNumberTextView:TextView", "reports:reportsFreeTotalPriceTextView:TextView", "reports:reportsOrdersListView:ListView", "reports:reportsOrdersTotalNumberTextView:TextView", "reports:reportsOrdersTotalPriceTextView:TextView", "reports:reportsReductionsListView:ListView", "reports:reportsReductionsTotalNumberTextView:TextView", "reports:reportsReductionsTotalPriceTextView:TextView", "reports:reportsShiftButton:Button", "reports:reportsTabHost:TabHost", "show_order:showOrderPriceTextView:TextView", "show_order:showOrderProductListListView:ListView", "show_order:showOrderTableTextView:TextView", "show_order:showOrderTimeClosedTextView:TextView", "show_order:showOrderTimeOpenTextView:TextView", "show_order:showOrderWaiterTextView:TextView", "statistics:statisticsDateButton:Button", "statistics:statisticsPerProductTextView:TextView", "statistics:statisticsShiftButton:Button", "statistics:statisticsSumTextView:TextView", "statistics:statisticsTabHost:TabHost", "table_list:tableListTabHost:TabHost", "table_select:tableSelectTableNameEditText:EditText",  };

	@Test
	public void everyResourceLoadsByItsRJavaNumber() throws Exception {
		// aapt's numbers are the checked-in R.java's
		Map<String, Integer> aapt = new HashMap<>();
		// Each R.txt line reads "int type name value". Lines for array entries begin with "int[]",
		// fail the equals check and are skipped. Integer.decode accepts the hexadecimal value with
		// its 0x prefix.
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
			String[] p = line.split(" ");
			// Keys take the form "type.name", for example "layout.about", the same shape that the
			// loop below builds from R's nested class names.
			if (p[0].equals("int")) aapt.put(p[1] + "." + p[2], Integer.decode(p[3]));
		}
		int count = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getFields()) {
				// An R field absent from R.txt looks up null, which never equals the boxed value,
				// so it fails here with the key as the message.
				assertEquals(type.getSimpleName() + "." + f.getName(), aapt.get(type.getSimpleName() + "." + f.getName()), Integer.valueOf(f.getInt(null)));
				count++;
			}
		}
		// Every R field was found in the map and the counts agree, so R.txt holds no int entry
		// that R lacks.
		assertEquals(aapt.size(), count);

		// A plain activity supplies the context, theme and resources for inflating layouts and
		// menus.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Resources res = activity.getResources();
		LayoutInflater inflater = LayoutInflater.from(activity);
		Map<String, View> layouts = new HashMap<>();
		// Every layout is inflated without a parent, so any layout that fails to inflate fails the
		// test here. The map keys are field names, matching the first part of each CASTS entry.
		for (Field f : R.layout.class.getFields()) layouts.put(f.getName(), inflater.inflate(f.getInt(null), null));
		for (String cast : CASTS) {
			String[] p = cast.split(":");
			// A misspelt layout name gives null and a NullPointerException here; an id missing
			// from R.id throws NoSuchFieldException from getField.
			View v = layouts.get(p[0]).findViewById(R.id.class.getField(p[1]).getInt(null));
			assertNotNull(cast, v);
			Class<?> expected = p[2].equals("FlowLayout") ? FlowLayout.class : Class.forName("android.widget." + p[2]);
			assertTrue(cast + " is " + v.getClass(), expected.isInstance(v));
		}
		// This id is checked only for presence, not for its class.
		assertNotNull(layouts.get("order_product").findViewById(R.id.orderProductLinkedProductsFlowLayout));

		for (int menu : new int[] { R.menu.login_menu, R.menu.order_list_menu, R.menu.order_menu }) {
			// The root of the about layout serves only as the anchor view that PopupMenu requires.
			PopupMenu popup = new PopupMenu(activity, layouts.get("about"));
			popup.getMenuInflater().inflate(menu, popup.getMenu());
			Menu m = popup.getMenu();
			// Each menu must have at least two items, and none may have an empty title.
			assertTrue(m.size() >= 2);
			for (int i = 0; i < m.size(); i++) assertTrue(m.getItem(i).getTitle().length() > 0);
		}
		for (Field f : R.string.class.getFields()) assertTrue(f.getName(), res.getString(f.getInt(null)).length() > 0);
		// A color whose value is 0, that is fully transparent black, fails here even though it is
		// defined.
		for (Field f : R.color.class.getFields()) assertNotEquals(0, res.getColor(f.getInt(null)));
		// Zero dimensions are rejected along with negative ones.
		for (Field f : R.dimen.class.getFields()) assertTrue(res.getDimension(f.getInt(null)) > 0);
		for (Field f : R.drawable.class.getFields()) assertNotNull(f.getName(), res.getDrawable(f.getInt(null)));
		for (Field f : R.anim.class.getFields()) assertNotNull(android.view.animation.AnimationUtils.loadAnimation(activity, f.getInt(null)));
		// Exact Greek text confirms that the resources decode with the right characters, not just
		// that they are non-empty.
		assertEquals("Η άδεια λήγει στις", res.getString(R.string.expiration_date));
		assertEquals("Παραγγελία: ", res.getString(R.string.time_ordered));
	}
}
