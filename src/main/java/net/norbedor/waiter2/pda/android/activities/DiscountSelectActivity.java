/*
 * Lets the user set a discount on a price in one of three linked forms (percentage, discount
 * amount or end price) with an on-screen keypad, keeping the other two in step and handing the
 * percentage to a listener on save. A caller must call setRequest before the screen opens; the
 * request lives in static volatile fields shared by all instances. The radio buttons choose which
 * text view the keypad writes into (selectedTextView), and isDirty records whether that view has
 * been typed in since it was chosen, so the first key replaces the shown value instead of adding
 * to it. Each key press or backspace recomputes the other two values from the edited one.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.pda.android.R;

public class DiscountSelectActivity extends MyActivity
{
    /**
     * Receives the final percentage, and only when Save is pressed.
     */
    public interface DiscountSelectActivityListener
    {
        void discountSelected(double discountPercentage);
    }

    private static volatile double startPrice = 0.0;
    /**
     * Overwritten on every edit, so it holds the percentage that Save reports.
     */
    private static volatile double discountPercentage = 0.0;
    private static volatile DiscountSelectActivityListener listener = null;
    
    public static void setRequest(double startPrice, double discountPercentage, DiscountSelectActivityListener listener)
    {
        DiscountSelectActivity.startPrice = startPrice;
        DiscountSelectActivity.discountPercentage = discountPercentage;
        DiscountSelectActivity.listener = listener;
    }

    /**
     * Text view that key presses edit; compared by identity in updatePrices to choose the formula.
     */
    protected TextView selectedTextView;
    /**
     * False means the next key press replaces the text instead of appending to it.
     */
    protected boolean isDirty;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.discount_select);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        setupRadioButtons();
        setupTexts();
    }
    
    private void setupRadioButtons()
    {
        final RadioButton discountSelectDiscountPercentageRadioButton = (RadioButton) findViewById(R.id.discountSelectDiscountPercentageRadioButton);
        final RadioButton discountSelectDiscountPriceRadioButton = (RadioButton) findViewById(R.id.discountSelectDiscountPriceRadioButton);
        final RadioButton discountSelectEndPriceRadioButton = (RadioButton) findViewById(R.id.discountSelectEndPriceRadioButton);

        final TextView discountSelectDiscountPercentageTextView = (TextView) findViewById(R.id.discountSelectDiscountPercentageTextView);
        final TextView discountSelectDiscountPriceTextView = (TextView) findViewById(R.id.discountSelectDiscountPriceTextView);
        final TextView discountSelectEndPriceTextView = (TextView) findViewById(R.id.discountSelectEndPriceTextView);
        
        // Defaults are set before the listener is attached, so no change callback fires for them.
        discountSelectDiscountPercentageRadioButton.setChecked(true);
        discountSelectDiscountPriceRadioButton.setChecked(false);
        discountSelectEndPriceRadioButton.setChecked(false);
        
        // Keeps the three buttons exclusive by hand; only the newly checked button acts, so the
        // unchecking calls it makes come back with false and are ignored. Switching resets isDirty
        // so the first key replaces the shown value.
        OnCheckedChangeListener radioListener = new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (buttonView == discountSelectDiscountPercentageRadioButton) {
                        discountSelectDiscountPriceRadioButton.setChecked(false);
                        discountSelectEndPriceRadioButton.setChecked(false);
                        selectedTextView = discountSelectDiscountPercentageTextView;
                        isDirty = false;
                        
                    } else if (buttonView == discountSelectDiscountPriceRadioButton) {
                        discountSelectDiscountPercentageRadioButton.setChecked(false);
                        discountSelectEndPriceRadioButton.setChecked(false);
                        selectedTextView = discountSelectDiscountPriceTextView;
                        isDirty = false;

                    } else if (buttonView == discountSelectEndPriceRadioButton) {
                        discountSelectDiscountPercentageRadioButton.setChecked(false);
                        discountSelectDiscountPriceRadioButton.setChecked(false);
                        selectedTextView = discountSelectEndPriceTextView;
                        isDirty = false;
                    }
                }
            }
        };
        
        discountSelectDiscountPercentageRadioButton.setOnCheckedChangeListener(radioListener);
        discountSelectDiscountPriceRadioButton.setOnCheckedChangeListener(radioListener);
        discountSelectEndPriceRadioButton.setOnCheckedChangeListener(radioListener);
    }
    
    private void setupTexts()
    {
        double endPrice = OrderProduct.calculatePriceAfterDiscount(startPrice, discountPercentage);
        // Discount amount is always start price minus end price.
        double discountPrice = startPrice - endPrice;
        
        final TextView discountSelectStartPriceTextView = (TextView) findViewById(R.id.discountSelectStartPriceTextView);
        final TextView discountSelectDiscountPercentageTextView = (TextView) findViewById(R.id.discountSelectDiscountPercentageTextView);
        final TextView discountSelectDiscountPriceTextView = (TextView) findViewById(R.id.discountSelectDiscountPriceTextView);
        final TextView discountSelectEndPriceTextView = (TextView) findViewById(R.id.discountSelectEndPriceTextView);

        discountSelectStartPriceTextView.setText(Waiter2Util.priceToString(startPrice));
        discountSelectDiscountPercentageTextView.setText(Waiter2Util.quantityToString(discountPercentage));
        discountSelectDiscountPriceTextView.setText(Waiter2Util.priceToString(discountPrice));
        discountSelectEndPriceTextView.setText(Waiter2Util.priceToString(endPrice));
        
        // Matches the default radio choice: the percentage field is edited and its first key
        // replaces the shown value.
        selectedTextView = discountSelectDiscountPercentageTextView;
        isDirty = false;
    }
    
    public void onDiscountSelectKeyClick(View view)
    {
        // The key's value is its button label.
        String key = ((Button) view).getText().toString();
        String oldText = selectedTextView.getText().toString();
        
        // Digits are always taken; a "," or "." is taken only when the field already holds typed
        // text with no separator. Example: field untouched, "5" gives "5", "." gives "5.", then
        // "," is refused; a separator as the very first key is refused.
        if ((! key.equals(",") && ! key.equals ("."))
            || ((! oldText.contains(",") && ! oldText.contains("."))
                && (oldText.length() != 0)
                && isDirty))
        {
            String text;
            // The first key after a selection replaces the displayed value and starts typing mode.
            if (isDirty) {
                text = oldText + key;
            } else {
                text = key;
                isDirty = true;
            }            

            selectedTextView.setText(text);
            
            updatePrices();
        }
    }
    
    public void onDiscountSelectBackspaceKeyClick(View view)
    {
        String text;
        
        // While typing, backspace drops the last character and leaves an empty field empty; right
        // after a selection it clears the whole field and starts typing mode.
        if (isDirty) {
            String oldText = selectedTextView.getText().toString();

            if (oldText.length() > 0) {
                text = oldText.substring(0, oldText.length() - 1);
            } else {
                text = oldText;
            }
        }
        else {
            text = "";
            isDirty = true;
        }
        
        selectedTextView.setText(text);
        
        updatePrices();
    }
    
    private void updatePrices()
    {
        final TextView discountSelectDiscountPercentageTextView = (TextView) findViewById(R.id.discountSelectDiscountPercentageTextView);
        final TextView discountSelectDiscountPriceTextView = (TextView) findViewById(R.id.discountSelectDiscountPriceTextView);
        final TextView discountSelectEndPriceTextView = (TextView) findViewById(R.id.discountSelectEndPriceTextView);

        // The edited field drives the others. Percentage: end price from the percentage, discount
        // as start minus end. Discount amount: end is start minus discount, e.g. start 20 and
        // discount 5 give 15, then the percentage is derived from start and end. End price:
        // discount is start minus end, percentage from start and end.
        if (selectedTextView == discountSelectDiscountPercentageTextView) {
            discountPercentage = Waiter2Util.parseDouble(discountSelectDiscountPercentageTextView.getText().toString());
            double endPrice = OrderProduct.calculatePriceAfterDiscount(startPrice, discountPercentage);
            double discountPrice = startPrice - endPrice;
            
            discountSelectDiscountPriceTextView.setText(Waiter2Util.priceToString(discountPrice));
            discountSelectEndPriceTextView.setText(Waiter2Util.priceToString(endPrice));
            
        } else if (selectedTextView == discountSelectDiscountPriceTextView) {
            double discountPrice = Waiter2Util.parseDouble(discountSelectDiscountPriceTextView.getText().toString());
            double endPrice = startPrice - discountPrice;
            discountPercentage = OrderProduct.calculateDiscountPercentage(startPrice, endPrice);

            discountSelectDiscountPercentageTextView.setText(Waiter2Util.priceToString(discountPercentage));
            discountSelectEndPriceTextView.setText(Waiter2Util.priceToString(endPrice));
            
        } else if (selectedTextView == discountSelectEndPriceTextView) {
            double endPrice = Waiter2Util.parseDouble(discountSelectEndPriceTextView.getText().toString());
            double discountPrice = startPrice - endPrice;
            discountPercentage = OrderProduct.calculateDiscountPercentage(startPrice, endPrice);

            discountSelectDiscountPercentageTextView.setText(Waiter2Util.priceToString(discountPercentage));
            discountSelectDiscountPriceTextView.setText(Waiter2Util.priceToString(discountPrice));
        }
    }
    
    public void onDiscountSelectCancelButtonClick(View view)
    {
        // Leaves without calling the listener.
        goBackwards(null);
    }

    public void onDiscountSelectSaveButtonClick(View view)
    {
        // A null listener is tolerated; the screen still closes.
        if (listener != null) {
            listener.discountSelected(discountPercentage);
        }
        goBackwards(null);
    }
}
