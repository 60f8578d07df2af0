package net.norbedor.waiter2.pda.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Table;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.activities.exceptions.CanNotRestoreException;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;

/**
 * 
 * TableList activity.
 * 
 */
public class TableListActivity extends MyActivity {

	// remember last table selected
	private static volatile Table lastTableSelected = null;

	// choose the defaults we want to apply each time a tablelayout item is created
	private static final TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	static {
		// These LayoutParams are shared static instances reused for every cell, row and scroll
		// view. Changing one changes all tables on every tab. The margins are in pixels.
		rowLayoutParams.setMargins(8, 7, 8, 7);
	}
	private static final TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	static {
		tableLayoutParams.setMargins(0, 0, 0, 0);
	}
	private static final FrameLayout.LayoutParams horizontalScrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);
	static {
		horizontalScrollLayoutParams.setMargins(0, 0, 0, 0);
	}
	private static final FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);
	static {
		scrollLayoutParams.setMargins(0, 0, 0, 0);
	}

	/**
	 * 
	 * Called when the activity is first created. This is where you should do all of your normal static set up: create views, bind
	 * data to lists, and so on. This method is passed a Bundle object containing the activity's previous state, if that state was
	 * captured. Always followed by onStart().
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_list);
	}

	/**
	 * 
	 * Called just before the activity starts interacting with the user. At this point the activity is at the top of the activity
	 * stack, with user input going to it. Always followed by onPause().
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// load data if necessary
		try {
			// A missing waiter is thrown so it takes the same recovery path as any other failure
			// while building the tables: log the error and return to login.
			if (s().getWaiterLoggedIn() == null)
				throw new CanNotRestoreException("state.getWaiterLoggedIn() returned null");

			setupTables();

		} catch (Throwable e) {
			l().error("Error restoring " + this.getClass().getSimpleName() + ". Going back to " + LoginActivity.class.getName(), e);
			goBackwards(LoginActivity.class);
			return;
		}

	}

	// builds one tab per room, each holding a scrollable grid of table buttons
	private void setupTables() {

		Waiter2AndroidControllerState state = s();
		Restaurant r = state.getRestaurant();
		Waiter w = state.getWaiterLoggedIn();

		// get all room names
		List<String> rooms = r.getTableRooms();

		// for each room, construct its tab content
		final Map<String, View> tabs = new HashMap<String, View>(rooms.size());
		List<Integer> orderTableIds;
		// Tables are coloured as occupied only for waiters allowed to see open orders. Other
		// waiters' orders are included only when that is also allowed. Otherwise no table is
		// coloured.
		if (w.getAllowedToViewOpenOrders()) {
			// get open table ids to color them
			Waiter2AndroidController c = c();
			orderTableIds = c.loadOrderList(w.getAllowedToViewOtherWaiterOrders() ? null : w, true).getAllTableIdsWithOpenOrders();
		} else {
			orderTableIds = new ArrayList<Integer>(0);
		}
		for (String room : rooms) {

			// get coord limits
			int[] coordLimits = r.getTableCoordLimits(room);
			// The limits come as minX, maxX, minY, maxY and both loops are inclusive. For example,
			// x 1..3 and y 0..1 gives 2 rows of 3 cells.
			final int minCoordX = coordLimits[0];
			final int maxCoordX = coordLimits[1];
			final int minCoordY = coordLimits[2];
			final int maxCoordY = coordLimits[3];

			// populate TableLayout
			final TableLayout tableListTableLayout = new TableLayout(this);
			for (int y = minCoordY; y <= maxCoordY; y++) {
				TableRow tr = new TableRow(this);
				for (int x = minCoordX; x <= maxCoordX; x++) {
					View tableView;
					final Table table = r.getTableByCoords(room, x, y);
					// An empty View fills a grid position with no table, keeping the columns
					// aligned.
					if (table == null) {
						// create an empty view
						tableView = new View(this);
					} else {
						// create a button
						Button button = new Button(this);
						if (orderTableIds.contains(table.getId()))
							button.setBackgroundResource(R.drawable.table_occupied_button);
						else
							button.setBackgroundResource(R.drawable.table_button);
						button.setText(table.getName());
						button.setTextColor(Color.BLACK);
						button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								tableSelected(table);
							}
						});
						tableView = button;
					}
					tr.addView(tableView, rowLayoutParams);
				}
				tableListTableLayout.addView(tr, tableLayoutParams);
			}
			// The grid is wrapped in horizontal and vertical scrolling, so rooms larger than the
			// screen can be scrolled both ways.
			HorizontalScrollView horScrollView = new HorizontalScrollView(this);
			horScrollView.addView(tableListTableLayout, horizontalScrollLayoutParams);
			ScrollView scrollView = new ScrollView(this);
			scrollView.addView(horScrollView, scrollLayoutParams);
			// Room names serve as both map keys and tab tags. Two rooms with the same name would
			// share one tab content.
			tabs.put(room, scrollView);
		}

		// supplies the prepared view of each room's tab
		TabHost.TabContentFactory contentFactory = new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return tabs.get(tag);
			}
		};

		// setup the tabhost
		TabHost tableListTabHost = (TabHost) findViewById(R.id.tableListTabHost);
		// Tabs are cleared and rebuilt on every resume, so occupied colours reflect the freshly
		// loaded order list.
		tableListTabHost.setup();
		tableListTabHost.setCurrentTab(0);

		// add tabs
		tableListTabHost.clearAllTabs();
		for (String room : rooms) {
			TabHost.TabSpec spec = tableListTabHost.newTabSpec(room);
			spec.setContent(contentFactory);
			TextView tv = new TextView(this);
			tv.setText(room);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setTextScaleX((float) 0.7);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.table_tab);
			spec.setIndicator(tv);
			tableListTabHost.addTab(spec);
		}

		// set focused tab according to previously selected table
		String tabRoom;
		// The room of the last chosen table wins over the waiter's default room. Matching ignores
		// case. If no room matches, the first tab stays current.
		if (lastTableSelected != null)
			tabRoom = lastTableSelected.getRoom();
		else
			tabRoom = state.getWaiterLoggedIn().getDefaultRoom();
		// the first tab is focused by default
		for (int i = 0; i < rooms.size(); i++) {
			if (rooms.get(i).equalsIgnoreCase(tabRoom)) {
				tableListTabHost.setCurrentTab(i);
				break;
			}
		}

	}

	protected void tableSelected(Table table) {
		// This is stored statically, so the next visit to the list reopens this table's room.
		lastTableSelected = table;
		c().tableSelected(this, table.getId());
	}

	/**
	 * 
	 * Cancel button click. We go back to the previous screen.
	 * 
	 */
	public void onTableListCancelButtonClick(View v) {
		goBackwards(null);
	}

	/**
	 * 
	 * Other button click. We open a TableSelectActivity activity.
	 * 
	 */
	public void onTableListOtherButtonClick(View v) {
		goForward(TableSelectActivity.class);
	}

}
