/*
 * Drives the order list screen for the logged-in waiter. It shows wifi, battery, clock and memory
 * indicators, a filtered order list with price totals, and buttons to send pending notes and bills
 * and to sync. onResume draws the indicators and waiter info, then either rebuilds the list or
 * starts a send or sync, depending on a static request flag. The broadcast receiver and memory
 * thread created in onResume are released in onPause. Background work runs on plain threads and
 * posts to Handlers on the UI thread, which rebuild the list; each normal rebuild first checks
 * whether the process should restart.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gr.cyralix.ktel.common.android.AndroidUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.Waiter2PdaAndroid;
import net.norbedor.waiter2.pda.android.activities.adapters.OrderArrayAdapter;
import net.norbedor.waiter2.pda.android.activities.exceptions.CanNotRestoreException;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;

public class OrderListActivity extends MyActivity {

  /**
   * Static, so it can be set from anywhere with no instance at hand. The next onResume reads it
   * and clears it, so each request triggers exactly one send or sync.
   */
  private static volatile boolean sendReceiptsNotesAndBillsAndSyncRequested = false;

  /**
   * Both are recreated in every onResume through setupIndicators and released in onPause.
   */
  private volatile BroadcastReceiver broadcastReceiver = null;
  private volatile MemoryIndicatorUpdateThread memoryIndicatorUpdateThread = null;

  /**
   * Text colours for the indicator views, picked by the thresholds in the methods below.
   */
  private final int wifiBlue = Color.parseColor("#ff000080");
  private final int wifiRed = Color.parseColor("#ff800000");

  private final int batteryBlue = Color.parseColor("#ff000080");
  private final int batteryGreen = Color.parseColor("#ff008000");
  private final int batteryYellow = Color.parseColor("#ff808000");
  private final int batteryRed = Color.parseColor("#ff800000");

  private final int memoryGreen = Color.parseColor("#ff008000");
  private final int memoryYellow = Color.parseColor("#ff808000");
  private final int memoryRed = Color.parseColor("#ff800000");

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_list);
    CheckBox ordersOpenOrdersOnlyCheckBox = (CheckBox) findViewById(R.id.orderListOpenOrdersOnlyCheckBox);
    ordersOpenOrdersOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rebuilds the list with the new filter. Passing false means the restart check also runs
        // here.
        setupOrderList(false);
      }
    });
    Button orderListSendOrdersButton = (Button) findViewById(R.id.orderListSendOrdersButton);
    // Returning true from the long click consumes it, so the plain send click does not also fire.
    orderListSendOrdersButton.setOnLongClickListener(new View.OnLongClickListener(){
      @Override
      public boolean onLongClick(View v) {
        return onOrderListSendOrdersButtonLongClick();
      }
    });
  }
  
  public static void setSendReceiptsNotesAndBillsAndSyncRequested(){
    sendReceiptsNotesAndBillsAndSyncRequested = true;
  }

  @Override
  protected void onResume() {
    
    super.onResume();

    try {
            
      // Indicators and info come first. setupInfo throws when no waiter is logged in, so the list
      // is never built with a null waiter; any Throwable here sends the user back to the login
      // screen.
      setupIndicators();
      
      setupInfo();
      
      if(sendReceiptsNotesAndBillsAndSyncRequested){
        sendReceiptsNotesAndBillsAndSyncRequested = false;
        // With nothing pending, a plain sync is enough. Otherwise the send path runs, and it draws
        // the list itself in progress mode.
        if(c().getOrdersWithNotesOrBillsToBeSent().isEmpty()){
          // no notes or bills
          setupOrderList(false);
          sync();
        }
        else{
          sendReceiptsNotesAndBillsAndSync();
        }
      }
      else{
        setupOrderList(false);
      }
    }
    catch(Throwable e) {
      l().error("Error restoring "+this.getClass().getSimpleName()+". Going back to "+LoginActivity.class.getName(), e);
      goBackwards(LoginActivity.class);
    }
    return;
  }

  private void setupIndicators() {
    // Draws the initial values at once, since the receiver only fires on changes.
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering soon delivers the real battery
    // state in place of the empty placeholder.
    wifiChanged();
    batteryChanged(null);
    timeChanged();
    setupMemoryIndicator();
    broadcastReceiver = new BroadcastReceiver(){
      public void onReceive(Context newContext, Intent intent){
        String action = intent.getAction();
        if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) wifiChanged();
        else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) batteryChanged(intent);
        else if(action.equals(Intent.ACTION_TIME_TICK)
          || action.equals(Intent.ACTION_TIME_CHANGED)
          || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) timeChanged();
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    filter.addAction(Intent.ACTION_TIME_TICK);
    filter.addAction(Intent.ACTION_TIME_CHANGED);
    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    registerReceiver(broadcastReceiver, filter);
    // The Handler is created on the UI thread, so handleMessage runs there and may touch views.
    // The thread starts itself and ticks every 10 seconds.
    memoryIndicatorUpdateThread = new MemoryIndicatorUpdateThread(
      new Handler(){
        @Override
        public void handleMessage(Message msg) {
          setupMemoryIndicator();
        }
      }
    );
  }
  
  protected void wifiChanged(){
    checkWifi();
    // A level above 0 is shown as the number in blue; 0 or less shows "OFF" in red.
    int level = a().getWifiLevel();
    int color;
    String status;
    if(level > 0) {
      color = wifiBlue;
      status = String.valueOf(level);
    }
    else{
      color = wifiRed;
      status = "OFF";
    }
    TextView orderListWifiTextView = (TextView) findViewById(R.id.orderListWifiTextView);
    orderListWifiTextView.setText(status);
    orderListWifiTextView.setTextColor(color);
  }

  /**
   * Stores the last seen SSID in preferences. The first SSID is stored quietly, and a different
   * one later raises a long toast naming the old and new network. A null or empty SSID returns
   * early, so it never overwrites the stored value.
   */
  private void checkWifi(){
    WifiInfo wifiInfo = a().getWifiInfo();
    if(wifiInfo == null) return;
    String ssid = wifiInfo.getSSID();
    if(ssid == null || ssid.length() <= 0) return;
    String lastSsid = a().getPreferences().getLastWifiSsid();
    if(lastSsid == null || lastSsid.length() == 0){
      a().getPreferences().setLastWifiSsid(ssid);
      l().debug("Last wifi ssid set to: ["+ssid+"]");
    }
    else if(!ssid.equals(lastSsid)){
      a().getPreferences().setLastWifiSsid(ssid);
      l().warning("Wifi ssid changed from: ["+lastSsid+"] to: ["+ssid+"]");
      Toast.makeText(this, getString(R.string.wifi_ap_changed) + "\n" +
        getString(R.string.wifi_ap_before) + "'" + lastSsid + "'" +
        getString(R.string.wifi_ap_now) + "'" + ssid + "'", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * A null intent, as at setup, gives empty red text. Charging overrides the level colour. For
   * example, level 45 while not charging gives "45%" in yellow, 29 gives red and 60 gives green. A
   * missing level extra counts as 0.
   */
  protected void batteryChanged(Intent intent){
    String text;
    int color;
    if(intent == null){
      text = "";
      color = batteryRed;
    }
    else{
      int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
      int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
      text = level+"%";
      if(status == BatteryManager.BATTERY_STATUS_CHARGING) color = batteryBlue;
      else{
        if(level < 30) color = batteryRed;
        else if(level < 60) color = batteryYellow;
        else color = batteryGreen;
      }
    }
    TextView orderListBatteryTextView = (TextView) findViewById(R.id.orderListBatteryTextView);
    orderListBatteryTextView.setText(text);
    orderListBatteryTextView.setTextColor(color);
  }
  
  protected void timeChanged(){
    TextView orderListClockTextView = (TextView) findViewById(R.id.orderListClockTextView);
    // Refreshed on every minute tick and on time or timezone changes.
    orderListClockTextView.setText(Waiter2Util.dayOfWeekShortTimeToString(new Date()));
  }

  /**
   * Headroom is maxMemory minus totalMemory, shown in whole MB by integer division. For example, a
   * max of 64 MB with 48 MB allocated leaves 16 MB: text "16", yellow, because 16 is at least 15
   * but under 18. An unbounded max shows "-" in green.
   */
  protected void setupMemoryIndicator(){
    String text;
    int color;
    Runtime runtime = Runtime.getRuntime();
    long max = runtime.maxMemory();
    if(max == Long.MAX_VALUE){
      text = "-";
      color = memoryGreen;
    }
    else{
      long mem = max - runtime.totalMemory();
      text = String.valueOf(mem / (1024L * 1024L));
      if(mem < 15L * 1024L * 1024L){
        color = memoryRed;
      }
      else if(mem < 18L * 1024L * 1024L){
        color = memoryYellow;
      }
      else{
        color = memoryGreen;
      }
    }
    TextView orderListMemoryTextView = (TextView) findViewById(R.id.orderListMemoryTextView);
    orderListMemoryTextView.setText(text);
    orderListMemoryTextView.setTextColor(color);
  }
  
  /**
   * Throws CanNotRestoreException when no waiter is logged in; onResume catches it.
   */
  private void setupInfo() throws CanNotRestoreException{
    Waiter2AndroidController controller = c();
    Waiter waiter = controller.getState().getWaiterLoggedIn();
    if(waiter != null){
      CheckBox ordersOpenOrdersOnlyCheckBox = (CheckBox) findViewById(R.id.orderListOpenOrdersOnlyCheckBox);
      // The filter checkbox stays usable only when the waiter may view both open and closed
      // orders.
      if(!waiter.getAllowedToViewOpenOrders() || !waiter.getAllowedToViewClosedOrders()){
        ordersOpenOrdersOnlyCheckBox.setEnabled(false);
      }
      else{
        ordersOpenOrdersOnlyCheckBox.setEnabled(true);
      }
      TextView orderListTerminalTextView = (TextView) findViewById(R.id.orderListTerminalTextView);
      orderListTerminalTextView.setText(getString(R.string.terminal) + " " + controller.getTerminalName());
      TextView orderListWaiterTextView = (TextView) findViewById(R.id.orderListWaiterTextView);
      orderListWaiterTextView.setText(getString(R.string.waiter) + " " + waiter.getLoginNameAndName());
    }
    else{
      throw new CanNotRestoreException("state.getWaiterLoggedIn() returned null");
    }
  }
  
  /**
   * Stores the logged-in waiter id persistently, relaunches the main activity without animation,
   * then ends the process.
   */
  private boolean checkIfItIsTimeToRestart(){
    boolean restart = false;

    if (isTimeToRestart()) {
      a().getPreferences().setPersistentLoggedInWaiterId(
        s().getWaiterLoggedIn().getId());
      l().info("Restarting");
      startActivity(new Intent(this, Waiter2PdaAndroid.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
      System.exit(0);
      restart = true;
    }
    
    return restart;
  }

  /**
   * Under 5 minutes of running time it never restarts. From 5 to 360 minutes it restarts only when
   * heap headroom falls below 15 MB, the same limit that turns the memory indicator red. Beyond
   * 360 minutes it always restarts. For example, 400 minutes means restart, and 100 minutes with
   * 12 MB of headroom means restart too.
   */
  private boolean isTimeToRestart(){
    boolean restart = false;
    
    if(a().getRunningTimeInMin() <= 360){
      
      if(a().getRunningTimeInMin() < 5){
        restart = false;
      }
      else{
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        
        if(max == Long.MAX_VALUE){
          restart = false;
        }
        else{
          long mem = max - runtime.totalMemory();
          
          if(mem < 15L * 1024L * 1024L){
            l().warning("Heap memory dropped to "+Waiter2AndroidController.memMega(mem)+" in "+a().getRunningTimeInMin()+" minutes running time.");
            restart = true;
          }
        }
      }
    }
    else{
      // running for a long time: always restart
      restart = true;
    }

    return restart;
  }
  
  protected void setupOrderList(boolean inProgress) {
    // The send path passes true, so no restart check runs while a send is starting.
    if(inProgress || !checkIfItIsTimeToRestart()){
      Waiter2AndroidController controller = c();
      Waiter2AndroidControllerState state = controller.getState(); 
      Waiter w = state.getWaiterLoggedIn();
      
      boolean openOrdersOnly;
      // A waiter who may not view closed orders is held to open orders, whatever the checkbox
      // says.
      if(!w.getAllowedToViewClosedOrders()){
        openOrdersOnly = true;
      }
      else{
        CheckBox ordersOpenOrdersOnlyCheckBox = (CheckBox) findViewById(R.id.orderListOpenOrdersOnlyCheckBox);
        openOrdersOnly = ordersOpenOrdersOnlyCheckBox.isChecked();
      }
  
      boolean showOtherWaiterOrders = w.getAllowedToViewOtherWaiterOrders();
      List<Order> orders;
      if(w.getAllowedToViewOpenOrders()){
        // A null waiter argument loads every waiter's orders. Without permission to view open
        // orders, the list is empty.
        orders = controller.loadOrderList(showOtherWaiterOrders ? null : w, openOrdersOnly).getOrdersSorted(w);
      }
      else{
        orders = new ArrayList<Order>(0);
      }
  
      final List<Order> list = orders;
      final List<Order> ordersWithNotesOrBillsToBeSent = controller.getOrdersWithNotesOrBillsToBeSent();
      
      TextView ordersTotalPriceTextView = (TextView) findViewById(R.id.orderListTotalPriceTextView);
      // p1 sums what is still owed; p2 sums that plus what is already paid.
      double p1Sum = 0;
      double p2Sum = 0;
      for(Order o : orders){
        double p1 = o.getTotalPriceToBePaid();
        double p2 = p1 + o.getTotalPricePaid();
        p1Sum = p1Sum + p1;
        p2Sum = p2Sum + p2;
      }
      String s;
      // Both sums zero shows nothing. Equal sums, meaning nothing has been paid, show one price.
      // Otherwise it shows owed and total, for example an order owing 10 with 5 paid shows "10 /
      // 15" in priceToString format.
      if(p1Sum == 0 && p2Sum == 0){
        s = "";
      }
      else if(p1Sum == p2Sum){
        s = Waiter2Util.priceToString((float)p2Sum);
      }
      else{
        s = Waiter2Util.priceToString((float)p1Sum) + " / " + Waiter2Util.priceToString((float)p2Sum);
      }
      ordersTotalPriceTextView.setText(s);
      
      ListView orderListListView = (ListView) findViewById(R.id.orderListListView);
      // The adapter also gets the pending-send list and the in-progress flag for drawing each row.
      orderListListView.setAdapter(new OrderArrayAdapter(this, list, ordersWithNotesOrBillsToBeSent, inProgress, w, state));
      orderListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The row id is used as the index into the list, with bounds checked first.
          if(id >= 0 && list.size() > id){
            Order order = list.get((int)id);
            // Only an open order created by this waiter on this terminal is editable, and a clone
            // is edited rather than the listed object. Any other order opens read-only.
            if(!order.isClosed() && order.getCreateWaiterId() == state.getWaiterLoggedIn().getId() && order.getCreateTerminalId() == controller.getTerminalId()){
              state.setSelectedOrder(order.cloneOrder());
              goForward(OrderActivity.class);
            }
            else{
              state.setSelectedOrderToShow(order);
              goForward(ShowOrderActivity.class);
            }
          }
        }
      });
      Button orderListSendOrdersButton = (Button) findViewById(R.id.orderListSendOrdersButton);
      // The send button is enabled and highlighted only while notes or bills are waiting to be
      // sent.
      boolean enabled = !ordersWithNotesOrBillsToBeSent.isEmpty();
      orderListSendOrdersButton.setEnabled(enabled);
      orderListSendOrdersButton.setTextColor(enabled ? Color.parseColor("#ffc00000") : Color.parseColor("#ff404040"));
    }
  }
  
  /**
   * Draws the list in progress mode, shows a progress dialog that keeps the screen on, then sends
   * and syncs on a worker thread. The Handler rebuilds the list on the UI thread and shows a
   * problem dialog when the message code is nonzero.
   */
  private void sendReceiptsNotesAndBillsAndSync(){
    setupOrderList(true);
    final Activity activity = this;
    final Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
        setupOrderList(false);
        if(msg.what != 0){
          AndroidUtil.showInfoDialog(activity, activity.getString(R.string.sending_problem), activity.getString(R.string.sending_problem_long));
        }
      }
    };
    final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.sending), getString(R.string.please_wait), true);
    progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    Thread thread = new Thread(){
      @Override
      public void run() {
        // errorCode becomes 1 only when the send returns false. A thrown exception is only logged
        // and leaves 0. Sync is attempted whatever the send outcome.
        int errorCode = 0;
        boolean noReceiptNoteOrBillRejected = false;
        try{
          noReceiptNoteOrBillRejected = c().sendReceiptsNotesAndBills();
          if(!noReceiptNoteOrBillRejected){
            errorCode = 1;
          }
        }
        catch(Throwable e){
          l().error("Error calling sendReceiptsNotesAndBills()", e);
        }
        try{
          c().sync();
        }
        catch(Throwable e){
          l().error("Error calling sync()", e);
        }
        try{
          // A failed dismiss is only logged, so the Handler message is still sent and the list
          // still refreshes.
          progressDialog.dismiss();
        }
        catch(Throwable e){
          l().warning("Error calling progressDialog.dismiss()", e);
        }
        handler.sendEmptyMessage(errorCode);
      }
    };
    thread.start();
  }
  
  @Override
  protected void onPause() {
    // Undoes what onResume registered, so no receiver or ticking thread outlives the visible
    // screen.
    if(broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
    if(memoryIndicatorUpdateThread != null) memoryIndicatorUpdateThread.deactivate();
    super.onPause();
  }

  public void onOrderListMenuButtonClick(View view){
    openOptionsMenu();
  }

  private void onOrderListExitButtonClick(){
    // Clears the logged-in waiter before going back to login. After 60 or more minutes of running
    // time it also ends the process.
    s().setWaiterLoggedIn(null);
    goBackwards(LoginActivity.class);
    if(a().getRunningTimeInMin() < 60){
      l().info("Exit requested");
    }
    else{
      l().info("Exit requested. Restarting.");
      System.exit(0);
    }
    return;
  }
  
  private void onOrderListSyncButtonClick(){
    
    sync();
    
  }

  /**
   * Follows the same pattern as the send path without the send step. The Handler always gets code
   * 0, so no problem dialog is shown.
   */
  private void sync(){
    final Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
        setupOrderList(false);
      }
    };
    
    final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.sync), getString(R.string.please_wait), true);
    progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    Thread thread = new Thread(){
      @Override
      public void run() {
        try{
          c().sync();
        }
        catch(Throwable e){
          l().error("Error calling sync()", e);
        }
        try{
          progressDialog.dismiss();
        }
        catch(Throwable e){
          l().warning("Error calling progressDialog.dismiss()", e);
        }
        handler.sendEmptyMessage(0);
      }
    };
    thread.start();
  
  }

  public void onOrderListSendOrdersButtonClick(View view){
    sendReceiptsNotesAndBillsAndSync();
  }
  
  public boolean onOrderListSendOrdersButtonLongClick(){
    // clear notes and bills
    AndroidUtil.showYesNoDialog(this, 
      getString(R.string.clear_sending), 
      getString(R.string.clear_sending_long), 
      new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which){
        c().clearNotesAndBills();
        setupOrderList(false);
      }},
      getString(R.string.yes),
      getString(R.string.no));
    return true;
  }

  public void onOrderListNewOrderButtonClick(View view){
    goForward(TableListActivity.class);
  }
  
  // MENU
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.order_list_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Unknown items fall through to the superclass result.
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.order_list_menu_exit:
      onOrderListExitButtonClick();
      break;
    case R.id.order_list_menu_sync:
      onOrderListSyncButtonClick();
      break;
    case R.id.order_list_menu_reports:
      goForward(ReportsActivity.class);
      break;
    case R.id.order_list_menu_statistics:
      goForward(StatisticsActivity.class);
      break;
    default:
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  // disable back button
  
  @Override
  public void onBackPressed(){
  }

  // inner classes
  
  protected class MemoryIndicatorUpdateThread extends Thread{
    /**
     * Handler on the UI thread that redraws the memory indicator.
     */
    private Handler handler;
    /**
     * Volatile because deactivate writes it on the UI thread while run reads it on this thread.
     */
    private volatile boolean active;

    /**
     * Starts the thread right away, so creating it is enough to begin ticking.
     */
    public MemoryIndicatorUpdateThread(Handler handler){
      super("MemoryIndicatorUpdateThread");
      this.handler = handler;
      active = true;
      start();
    }
    
    @Override
    public void run(){
      while(true){
        try{
          // A 10-second interval. An interrupt from deactivate wakes it early, and the
          // interruption is ignored because the active check follows.
          sleep(10000);
        }
        catch(InterruptedException e){
        }
        // Checked after the sleep, so once deactivated no further message is sent and the loop
        // ends.
        if(!active) break;
        handler.sendEmptyMessage(0);
      }
    }
    
    public void deactivate(){
      // The guard keeps repeat calls from interrupting the thread again.
      if(active){
        active = false;
        interrupt();
      }
    }
  }

}
