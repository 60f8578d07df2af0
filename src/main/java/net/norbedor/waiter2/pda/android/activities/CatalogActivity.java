/*
 * Builds the catalog browsing screen: a trail of category buttons leading to the selected
 * category, buttons for that category's child categories and products, and a sliding drawer of hot
 * products kept in preferences. Every redraw (on resume, after a category click, after any
 * hot-list change) clears the layouts and rebuilds them from the selected category held in the
 * shared controller state. Button icons are loaded lazily and cached in static fields shared by
 * all instances. onCreate must run before any button is built, because it sets the icon bounds and
 * loads the default icon that getDrawable relies on.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import gr.cyralix.ktel.common.android.AndroidUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.activities.layouts.FlowLayout;
import net.norbedor.waiter2.pda.android.activities.layouts.FlowLayout.FlowLayoutParams;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;

public class CatalogActivity extends MyActivity
{
    /**
     * Asset folder prefix; only the root trail icon is read from assets, other icons come from the
     * external iconPath.
     */
    private static final String ASSETS_PATH_ICONS = "icons/";
    private static final String ROOT_ICON_FILENAME = "menu.png";

    /**
     * Icon cache keyed by file name, static so it outlives a single activity instance; only icons
     * that loaded are stored, so a failed load is retried on the next build.
     */
    private static HashMap<String, Drawable> iconMap = new HashMap<String, Drawable>();
    /**
     * Loaded on the first onCreate and reused after that; returned for empty icon names and failed
     * loads.
     */
    private static Drawable defaultIcon = null;
    /**
     * Starts at 85 by 85 and is replaced in onCreate by the catalog_button_icon_size dimension.
     */
    private static Rect iconBounds = new Rect(0, 0, 85, 85);
    
    /**
     * Margins (left 2, top 5, right 2, bottom 10) shared by every trail button.
     */
    private static final LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    static {
        defaultLayoutParams.setMargins(2, 5, 2, 10);
    }

    /**
     * One params object shared by the category, product and hot product buttons.
     */
    private static final FlowLayoutParams defaultFlowLayoutParams = new FlowLayoutParams(4, 4);
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int iconSizePixels = getResources().getDimensionPixelSize(R.dimen.catalog_button_icon_size);
        // Bounds are reset on every onCreate, even when the default icon is already cached.
        iconBounds.set(0, 0, iconSizePixels, iconSizePixels);

        if (defaultIcon == null) {
            defaultIcon = getResources().getDrawable(R.drawable.catalog_default_icon);
            defaultIcon.setBounds(iconBounds);
        }
        
        setContentView(R.layout.catalog);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // Rebuilding on every resume makes the screen show the current selection and hot list
        // after returning from another activity.
        setupLayouts();
    }

    private void setupLayouts()
    {
        // Catalog, selected category and icon path are read once and passed to the three builders;
        // the hot list comes from preferences instead.
        Waiter2AndroidControllerState s = s();

        final ProductCatalog catalog = s.getCatalog();
        final ProductCategory category = s.getSelectedProductCategory();
        final String iconPath = a().getIconPath();

        setupTrailLayout(catalog, category, iconPath);
        setupCategoriesLayout(catalog, category, iconPath);
        setupProductsLayout(catalog, category, iconPath);
        setupHotProductsLayout(getHotProducts());
    }
    
    /**
     * A null category means the catalog root: the trail is then only the root button, which
     * selects null again; each further button reselects its own category on click.
     */
    private void setupTrailLayout(final ProductCatalog catalog, final ProductCategory category, final String iconPath)
    {
        List<ProductCategory> trail;
        if (category == null) {
            trail = new ArrayList<ProductCategory>(0);
        } else {
            trail = catalog.getTrailOfCategory(category);
        }
        
        LinearLayout catalogCategoryTrailLayout = (LinearLayout) findViewById(R.id.catalogCategoryTrailLayout);
        // The method runs on every redraw, so old buttons must be removed or they would pile up.
        catalogCategoryTrailLayout.removeAllViews();

        //add root trail button
        String rootName = getString(R.string.menu);
        OnClickListener clickListener = new OnClickListener() {
            public void onClick(View v) {
                onCategoryButtonClick(null);
            }};
        // The root button uses the fixed root icon name, which getDrawable loads from assets
        // instead of from iconPath.
        Button button = setupButton(this, R.drawable.product_category_button, rootName, ROOT_ICON_FILENAME, iconPath, clickListener, null);
        catalogCategoryTrailLayout.addView(button, defaultLayoutParams);

        //add trail buttons
        for (final ProductCategory trailCategory : trail) {
            clickListener = new OnClickListener() {
                public void onClick(View v) {
                    onCategoryButtonClick(trailCategory);
                }};

            button = setupButton(this, R.drawable.product_category_button, trailCategory.getName(), trailCategory.getIconFilename(), iconPath, clickListener, null);
            catalogCategoryTrailLayout.addView(button, defaultLayoutParams);
        }
    }

    /**
     * Shows the root categories when nothing is selected, otherwise the children of the selected
     * category; each button makes its category the selection.
     */
    private void setupCategoriesLayout(final ProductCatalog catalog, final ProductCategory category, final String iconPath)
    {
        FlowLayout catalogProductCategoriesLayout = (FlowLayout) findViewById(R.id.catalogProductCategoriesLayout);
        catalogProductCategoriesLayout.removeAllViews();
        // Every child of the flow layout is given the same catalog_button_width.
        catalogProductCategoriesLayout.setExactChildWidth(getResources().getDimensionPixelSize(R.dimen.catalog_button_width));

        List<ProductCategory> childCategories;
        if (category == null) {
            childCategories = catalog.getRootCategories(false);
        } else {
            childCategories = catalog.getChildCategories(category, false);
        }

        for (final ProductCategory childCategory : childCategories) {
            OnClickListener clickListener = new OnClickListener() {
                public void onClick(View v) {
                    onCategoryButtonClick(childCategory);
                }};

            Button button = setupButton(this, R.drawable.product_category_button, childCategory.getName(), childCategory.getIconFilename(), iconPath, clickListener, null);
            catalogProductCategoriesLayout.addView(button, defaultFlowLayoutParams);
        }
    }

    /**
     * At the root no products are shown; otherwise the products are looked up by the selected
     * category's id.
     */
    private void setupProductsLayout(final ProductCatalog catalog, final ProductCategory category, final String iconPath)
    {
        FlowLayout catalogProductsLayout = (FlowLayout) findViewById(R.id.catalogProductsLayout);
        catalogProductsLayout.removeAllViews();
        catalogProductsLayout.setExactChildWidth(getResources().getDimensionPixelSize(R.dimen.catalog_button_width));

        List<Product> products;
        if (category == null) {
            products = new ArrayList<Product>(0);
        } else {
            products = catalog.getProductsOfCategoryWithId(category.getId());
        }

        for (final Product p : products) {
            OnClickListener clickListener = new OnClickListener() {
                public void onClick(View v) {
                    onProductButtonClick(p);
                }};

            // Long click adds the product to the hot list; returning true consumes the event, so
            // the plain click does not also fire.
            OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    addHotProduct(p);
                    return true;
                }};

            Button button = setupButton(this, R.drawable.product_button, p.getName(), p.getIconFilename(), iconPath, clickListener, longClickListener);
            catalogProductsLayout.addView(button, defaultFlowLayoutParams);
        }
    }
    
    /**
     * Called from setupLayouts and after every hot-list change; each call installs a new gesture
     * detector and touch listener on the drawer content, replacing the previous ones.
     */
    private void setupHotProductsLayout(List<Product> hotProducts)
    {
        final SlidingDrawer catalogDrawer = (SlidingDrawer) findViewById(R.id.catalogDrawer);

        // Only a rightward fling faster than 200 px/s that is more horizontal than vertical closes
        // the drawer: velocityX 500 with velocityY -100 closes it, velocityX -500 does not.
        final GestureDetector gd = new GestureDetector(this, new SimpleOnGestureListener() {
            public boolean onSingleTapConfirmed(MotionEvent e) { return true; }
            public boolean onSingleTapUp(MotionEvent e) { return true; }
            public boolean onDoubleTap(MotionEvent e) { return true; }
            public boolean onDoubleTapEvent(MotionEvent e) { return true; }
            // Returning true on down lets the touch listener claim the gesture, so the later move
            // and up events reach the detector and a fling can be seen.
            public boolean onDown(MotionEvent e) { return true; }
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if ((velocityX > 200) && (Math.abs(velocityY) < Math.abs(velocityX))) {
                    catalogDrawer.animateClose();
                    return true;
                } else {
                    return false;
                }
            }});
        
        catalogDrawer.getContent().setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }});
        
        FlowLayout catalogHotProductsLayout = (FlowLayout) findViewById(R.id.catalogHotProductsLayout);
        catalogHotProductsLayout.removeAllViews();
        catalogHotProductsLayout.setExactChildWidth(getResources().getDimensionPixelSize(R.dimen.catalog_hot_button_width));

        // Hot buttons open the product on click and open the edit dialog on long click.
        String iconPath = a().getIconPath();
        for (final Product p : hotProducts) {
            OnClickListener clickListener = new OnClickListener() {
                public void onClick(View v) {
                    onProductButtonClick(p);
                }};

            OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    editHotProduct(p);
                    return true;
                }};

            Button button = setupButton(this, R.drawable.product_button, p.getName(), p.getIconFilename(), iconPath, clickListener, longClickListener);
            catalogHotProductsLayout.addView(button, defaultFlowLayoutParams);
        }
    }

    /**
     * Builds one catalog button; the long-click listener is set only when given, and the icon sits
     * above the text, or is absent when getDrawable returns null.
     */
    public static Button setupButton(Activity activity, int resId, String text, String iconFilename, String iconPath, OnClickListener clickListener, OnLongClickListener longClickListener)
    {
        Button button = new Button(activity);
        button.setBackgroundResource(resId);
        button.setOnClickListener(clickListener);
        if (longClickListener != null) {
            button.setOnLongClickListener(longClickListener);
        }
        button.setText(text);
        button.setTextColor(Color.BLACK);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextScaleX(0.6f);
        // setCompoundDrawables draws with the drawable's own bounds, which is why every drawable
        // from getDrawable has bounds set.
        button.setCompoundDrawables(null, getDrawable(activity, iconFilename, iconPath), null, null);
        return button;
    }

    /**
     * Resolution order: a null name or null path gives null (no icon); an empty name gives the
     * default icon; then the cache; then the root icon from assets or any other name from iconPath
     * plus the name, joined with no separator added. Any failure, including a null from
     * createFromPath that makes setBounds throw, ends in the default icon, which is not cached
     * under that name.
     */
    private static Drawable getDrawable(Context context, String iconFilename, String iconPath)
    {
        Drawable drawable = null;
        if ((iconFilename != null) && (iconPath != null)) {
            if (iconFilename.length() == 0) {
                drawable = defaultIcon;
            } else {
                drawable = iconMap.get(iconFilename);
                if (drawable == null) {
                    try {
                        if (iconFilename.equals(ROOT_ICON_FILENAME)) {
                            InputStream is = context.getAssets().open(ASSETS_PATH_ICONS + iconFilename);
                            try {
                                drawable = Drawable.createFromStream(is, iconFilename);
                            } finally {
                                is.close();
                            }
                        } else {
                            drawable = Drawable.createFromPath(iconPath + iconFilename);
                        }
                        // Bounds are needed for the icon to be drawn by setCompoundDrawables.
                        drawable.setBounds(iconBounds);
                    } catch (Throwable e) {
                        // missing or unreadable icon falls back to the default icon
                    } finally {
                        // Runs on success and failure alike, but stores only a loaded drawable.
                        if (drawable != null) {
                            iconMap.put(iconFilename, drawable);
                        }
                    }
                }
                if (drawable == null) {
                    drawable = defaultIcon;
                }
            }
        }
        return drawable;
    }
    
    protected void onCategoryButtonClick(ProductCategory c)
    {
        // The new selection goes into shared state first, since setupLayouts reads it back from
        // there.
        s().setSelectedProductCategory(c);
        setupLayouts();
    }

    protected void onProductButtonClick(Product p)
    {
        // The product is stored as selected before createOrderProduct is called and before the
        // order product screen opens.
        s().setSelectedProduct(p);
        c().createOrderProduct();
        goForward(OrderProductActivity.class);
    }

    protected void addHotProduct(Product p)
    {
        List<Product> hotProducts = getHotProducts();
        // Duplicates are ignored using the list's equality check; the list is saved, redrawn and
        // announced only when the product was actually added.
        if (! hotProducts.contains(p)) {
            hotProducts.add(p);
            setHotProducts(hotProducts);
            setupHotProductsLayout(hotProducts);
            Toast.makeText(this, getString(R.string.hot_product_added), Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void editHotProduct(final Product p)
    {
        // The order of this array fixes the indices handled by the switch below; choice 3 (cancel)
        // does nothing.
        final String[] choices = new String[] {getString(R.string.hot_product_remove), getString(R.string.hot_product_move_up), getString(R.string.hot_product_move_down), getString(R.string.hot_product_cancel)};
        AndroidUtil.showListDialog(this, getString(R.string.hot_product_edit), choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    removeHotProduct(p);
                    break;
                case 1:
                    moveHotProductUp(p);
                    break;
                case 2:
                    moveHotProductDown(p);
                    break;
                case 3:
                }
            }});
    }
    
    protected void removeHotProduct(Product p)
    {
        List<Product> hotProducts = getHotProducts();
        // The list is saved and redrawn whether or not the product was in it.
        hotProducts.remove(p);
        setHotProducts(hotProducts);
        setupHotProductsLayout(hotProducts);
    }
    
    protected void moveHotProductUp(Product p)
    {
        List<Product> hotProducts = getHotProducts();
        int index = hotProducts.indexOf(p);
        // Example: [A, B, C] and C at index 2, remove gives [A, B], insert at 1 gives [A, C, B];
        // the first item stays put.
        if (index > 0) {
            hotProducts.remove(index);
            hotProducts.add(index - 1, p);
            setHotProducts(hotProducts);
            setupHotProductsLayout(hotProducts);
        }
    }

    protected void moveHotProductDown(Product p)
    {
        List<Product> hotProducts = getHotProducts();
        int index = hotProducts.indexOf(p);
        // Example: [A, B, C] and A at index 0, remove gives [B, C], insert at 1 gives [B, A, C];
        // the last item stays put.
        if (index < hotProducts.size() - 1) {
            hotProducts.remove(index);
            hotProducts.add(index + 1, p);
            setHotProducts(hotProducts);
            setupHotProductsLayout(hotProducts);
        }
    }
    
    private List<Product> getHotProducts()
    {
        // Each call builds a fresh list from preferences against the current catalog; callers
        // change it and must write it back with setHotProducts.
        return a().getPreferences().getHotProducts(s().getCatalog());
    }

    private void setHotProducts(List<Product> hotProducts)
    {
        a().getPreferences().setHotProducts(hotProducts);
    }

    public void onCatalogBackButtonClick(View view)
    {
        // Leaves the catalog by going back, passing null.
        goBackwards(null);
    }
}
