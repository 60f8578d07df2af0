/*
 * Shows the selected order's valid products and lets the waiter pick items to pay, split a
 * quantity, pay with or without a discount, close the order and send it. orderProductsSelected is
 * the shared selection, and long clicks toggle its entries. When it is empty, getProductsToPay
 * falls back to every product still needing payment. Each action that changes the order clears the
 * selection and calls setup again to rebuild the screen. Sending runs on a background thread
 * behind a progress dialog and then returns to OrderListActivity, where the back key and any
 * restore failure also lead.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import gr.cyralix.ktel.common.android.AndroidUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.OrderProductWithOrder;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.Waiter2Preferences;
import net.norbedor.waiter2.pda.android.activities.adapters.OrderProductArrayAdapter;
import net.norbedor.waiter2.pda.android.activities.exceptions.CanNotRestoreException;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;
import net.norbedor.waiter2.pda.android.printer.ReportTicketToPrint;

public class OrderActivity extends MyActivity {
	
	/**
	 * Products marked by long click; replaced with an empty list on every resume, so a selection
	 * never survives leaving the screen.
	 */
	protected List<OrderProduct> orderProductsSelected;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        
        Button orderSendOrderButton = (Button)findViewById(R.id.orderSendOrderButton);
        orderSendOrderButton.setOnLongClickListener(new View.OnLongClickListener() {
 			public boolean onLongClick(View v) {
 				onOrderSendOrderButtonLongClick(v);
 				return true;
 			}
 		});
    }
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		orderProductsSelected = new ArrayList<OrderProduct>();
		// Any failure while building the screen, including a missing selected order, is reported
		// with l().error and leads back to OrderListActivity instead of leaving a half-built view.
		try {
			setup();
		} catch(Throwable th) {
			l().error("Error restoring "+getClass().getSimpleName()+". Going back to "+OrderListActivity.class.getName(),th);
			goBackwards(OrderListActivity.class);
			return;
		}
	}

	/**
	 * Rebuilds the whole screen from the current order: heading, table name, product list adapter,
	 * item listeners and pay button label. It is called again after every long-click toggle,
	 * payment and split.
	 */
	protected void setup() throws CanNotRestoreException {
    	final Waiter2AndroidControllerState state = s();
        final Order order = state.getSelectedOrder();
        if(order==null) throw new CanNotRestoreException("state.getSelectedOrder() returned null");
        
        TextView orderTimeTextView = (TextView)findViewById(R.id.orderTimeTextView);
        String orderTimeText = getString(R.string.order)+" "+Waiter2Util.dateTimeToFlexibleString(order.getCreateTime());
        orderTimeTextView.setText(orderTimeText);
        
        TextView orderTableTextView = (TextView)findViewById(R.id.orderTableTextView);
        orderTableTextView.setText(order.getTable(state.getRestaurant()).getRoomAndName());
        
        // Both item listeners capture this list, so each call to setup installs listeners that
        // index the freshly loaded products.
        final List<OrderProduct> orderProducts = order.getValidOrderProductsSorted();
        ListView orderProductListListView = (ListView)findViewById(R.id.orderProductListListView);
        orderProductListListView.setAdapter(new OrderProductArrayAdapter(this,
        		OrderProductWithOrder.createOrderProductWithOrderList(orderProducts,null),orderProductsSelected,state));
        orderProductListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item id is used as an index into orderProducts, and ids outside 0..size-1
				// are ignored; paid or canceled products cannot be opened.
				if(id>=0 && orderProducts.size()>id) {
					OrderProduct orderProduct = orderProducts.get((int)id);
					if(orderProduct.isPaid() || orderProduct.isCanceled()) return;
					state.setSelectedOrderProduct(orderProduct);
					goForward(OrderProductActivity.class);
				}
			}
		});
        
        orderProductListListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(id>=0 && orderProducts.size()>id) {
					OrderProduct orderProduct = orderProducts.get((int)id);
					// Only products that still need payment can be selected. The toggle removes
					// the product if present and otherwise adds it, and setup then redraws the
					// list and the pay button label.
					if(!orderProduct.needsToBePaid()) return true;
					boolean removed = orderProductsSelected.remove(orderProduct);
					if(!removed) orderProductsSelected.add(orderProduct);
					setup();
				}
				return true;
			}
		});
        
        Button orderPayButtonClick = (Button)findViewById(R.id.orderPayButtonClick);
        List<OrderProduct> productsToPay = getProductsToPay();
        // With nothing selected and nothing left to pay, the button becomes a close action;
        // onOrderPayButtonClick makes the same check.
        if(productsToPay.isEmpty()) {
        	orderPayButtonClick.setText(R.string.close_order);
        } else {
        	orderPayButtonClick.setText(R.string.pay);
        }  
    }
	
	public void onOrderChangeTableButtonClick(View v) {
		goForward(TableListActivity.class);
	}
	
    private List<OrderProduct> getProductsToPay() {
    	final List<OrderProduct> productsToPay = new ArrayList<OrderProduct>();
        // A non-empty selection is used as it is; only an empty selection makes this gather every
        // valid product that needs payment.
        if(!orderProductsSelected.isEmpty()) {
        	productsToPay.addAll(orderProductsSelected);
        } else {
        	List<OrderProduct> orderProducts = s().getSelectedOrder().getValidOrderProductsSorted();  
        	for(OrderProduct p : orderProducts) {
        		if(p.needsToBePaid()) productsToPay.add(p);
        	}
        }
        return productsToPay;
    }

    public void onOrderMenuButtonClick(View v) {
    	openOptionsMenu();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.order_menu, menu);
    	return true;
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.order_menu_split_quantity:
    	  onOrderSplitQuantityButtonClick();
    	  return true;
      case R.id.order_menu_print:
    	  onOrderPrintButtonClick();
    	  return true;
      default:
          return super.onOptionsItemSelected(item);
      }
    }

    public void onOrderPayButtonClick(View v) {
    	final List<OrderProduct> productsToPay = getProductsToPay();
        if(productsToPay.isEmpty()) {
        	closeRequested();
        } else {
        	// The total is the sum of getTotalPriceToBePaid over the chosen products, e.g. 4.50
        	// and 3.20 give 7.70, shown through priceToString after a cast to float.
        	double sum = 0;
        	for(OrderProduct p : productsToPay) {
        		sum += p.getTotalPriceToBePaid();
        	}
        	final double total = sum;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(getString(R.string.pay));
        	builder.setMessage(getString(R.string.paid_products_that_cost)+" "+Waiter2Util.priceToString((float)total)+";");
        	builder.setCancelable(true);
        	builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			payRequested(productsToPay,0);
           		}
        	});
        	// The discount path does not pay at once: it registers a callback with
        	// DiscountSelectActivity, and payment with the chosen percentage happens when that
        	// callback fires.
        	builder.setNeutralButton(getString(R.string.discount),new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			DiscountSelectActivity.setRequest(total,0,new DiscountSelectActivity.DiscountSelectActivityListener() {
						public void discountSelected(double discountPercentage) {
							payRequested(productsToPay,discountPercentage);
						}
        			});
        			goForward(DiscountSelectActivity.class);
        		}
        	});
        	builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.dismiss();
        		}
        	});
        	AlertDialog alert = builder.create();
        	alert.show();
        }
    }
    
    protected void payRequested(List<OrderProduct> productsToPay,double billDiscount) {
    	// Pays and sends the bill for exactly the given products with the given discount, which is
    	// 0 when none was chosen. It then clears the selection and rebuilds the screen so the list
    	// and button label reflect the payment.
    	Order order= s().getSelectedOrder();
    	l().timeMark("before payAndSendBillRequested()["+productsToPay.size()+"]");
    	c().logMemoryInfo();
		c().payAndSendBillRequested(order, productsToPay, billDiscount);
		l().timeMark("after payAndSendBillRequested()");
		c().logMemoryInfo();
		orderProductsSelected.clear();
		setup();
    }
    
    private void onOrderSplitQuantityButtonClick() {
    	final List<OrderProduct> productsToPay = getProductsToPay();
        if(productsToPay.isEmpty()) {
        	AndroidUtil.showInfoDialog(this, getString(R.string.split_quantity), getString(R.string.no_product_to_split));
        } else if(orderProductsSelected.size()!=1) {
        	AndroidUtil.showInfoDialog(this, getString(R.string.split_quantity), getString(R.string.no_selected_product_to_split));
        } else {
        	final OrderProduct selectedProduct = orderProductsSelected.get(0);
        	if(selectedProduct.getQuantity()<2) {
        		AndroidUtil.showInfoDialog(this, getString(R.string.split_quantity), getString(R.string.no_quantity_to_split));
        	} else {
        		// Offers each split with the smaller part first. Quantity 5 gives floor(5/2)=2
        		// options, "1 and 4" and "2 and 3", plus a cancel entry at index 2.
        		int choiceNumber = (int)Math.floor(selectedProduct.getQuantity()/2);
        		final double[] selectedQuantity = new double[choiceNumber];
        		String[] choices = new String[choiceNumber+1];
        		choices[choiceNumber] = getString(R.string.cancel_bold);
        		for(int i=0;i<selectedQuantity.length;i++) {
        			selectedQuantity[i] = i+1;
        			choices[i] = Waiter2Util.quantityToString(selectedQuantity[i])+" "+getString(R.string.and)+" "+Waiter2Util.quantityToString(selectedProduct.getQuantity()-selectedQuantity[i]);
        		}
        		AndroidUtil.showListDialog(this, getString(R.string.split_quantity), choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cancel entry's index equals selectedQuantity.length, so this bounds
						// check makes it do nothing.
						if(which>=0 && which<selectedQuantity.length)
						splitSelected(selectedProduct,selectedQuantity[which]);
					}
	        	});
        	}
        } 
    }
    
    protected void splitSelected(OrderProduct selectedProduct,double selectedQuantity) {
    	// Afterwards the selection is cleared and the screen rebuilt from the order.
    	c().splitOrderProductQuantity(selectedProduct, selectedQuantity);
		orderProductsSelected.clear();
		setup();
    }

    private void closeRequested() {
    	Order order = s().getSelectedOrder();
    	// The close time is set only once, so closing again keeps the first timestamp; the order
    	// is sent either way.
    	if(!order.isClosed()) {
    		order.setClosed(new Date());
    	}
    	sendOrder();
    }
    
    public void onOrderNewProductButtonClick(View v) {
    	goForward(CatalogActivity.class);
    }

    public void onOrderSendOrderButtonClick(View v) {
    	sendOrderRequested();
    }
    
    public void onOrderSendOrderButtonLongClick(View v) {
    	final Waiter2Preferences p = a().getPreferences();
    	// The setting is read before the dialog opens. Each button writes the preference only if
    	// it would change, and both buttons then send the order. The dialog cannot be cancelled,
    	// so one of the two must be chosen.
    	final boolean cashRegisterIsActive = p.getCashRegisterIsActive();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.cash_register_activation));
    	builder.setMessage(getString(R.string.cash_register_is)+" "+(cashRegisterIsActive?getString(R.string.activated):getString(R.string.deactivated))+".");
    	builder.setCancelable(false);
    	builder.setPositiveButton(getString(R.string.activate),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			if(!cashRegisterIsActive) p.setCashRegisterIsActive(true);
    			sendOrderRequested();
    		}
    	});
    	builder.setNegativeButton(getString(R.string.deactivate), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			if(cashRegisterIsActive) p.setCashRegisterIsActive(false);
    			sendOrderRequested();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * The send button, its long-click dialog and the back key all send through this method.
     */
    protected void sendOrderRequested() {
		sendOrder();
    }
    
    protected void sendOrder() {
    	@SuppressWarnings("deprecation")
    	final Handler h = new Handler() {
    		@Override
            public void handleMessage(Message msg) {
    			OrderListActivity.setSendReceiptsNotesAndBillsAndSyncRequested();
 				goBackwards(OrderListActivity.class);
            }
        };
        
        final ProgressDialog progressDialog = ProgressDialog.show(OrderActivity.this, getString(R.string.processing), getString(R.string.please_wait), true);
        Thread t = new Thread() {
            public void run() {
                // Errors from sending are caught and only reported, so the dialog is still
                // dismissed and the return to OrderListActivity still happens after a failure.
                try {
                	l().timeMark("before sendOrderRequested()");
                	c().logMemoryInfo();
        			c().sendOrderRequested();
        			l().timeMark("after sendOrderRequested()");
                	c().logMemoryInfo();
                } catch (Throwable th) {
                	l().error("Error calling sendOrderRequested()", th);
                }
                try {
        			progressDialog.dismiss();
        		} catch(Throwable th) {
        			l().warning("Error calling progressDialog.dismiss()", th);
        		}
                h.sendEmptyMessage(0);
            }
        };
        t.start();
    }
       
    private void onOrderPrintButtonClick() {
    	printReport(new ReportTicketToPrint.OrderReport(s().getSelectedOrder()));
    }
    
    /** (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back does not simply leave: it sends the order, and the send step then returns to
		// OrderListActivity.
		sendOrderRequested();
	}
    
}
