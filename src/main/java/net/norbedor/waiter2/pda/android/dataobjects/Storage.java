/*
 * Keeps the restaurant and the product catalog in app-private files and publishes whichever one is
 * loaded to the shared controller state. When a saved file cannot be read, the restaurant falls
 * back to a built-in demo. The catalog falls back first to CSV files in the app assets and then to
 * a demo catalog. A fallback is written back only when the file was missing, not when it was
 * unreadable. The load methods take data from outside, save it, then set it on the state. Store
 * errors are logged and swallowed.
 */
package net.norbedor.waiter2.pda.android.dataobjects;

import android.content.res.AssetManager;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.Waiter2AndroidApplication;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;

public class Storage {

	private static final String ASSETS_PATH_INITIAL_DATA = "initial_data/";
	private static final String RESTAURANT_STORAGE_FILENAME = "waiter2_restaurant.data";
	private static final String CATALOG_STORAGE_FILENAME = "waiter2_catalog.data";
	private Waiter2AndroidApplication application;
	private Waiter2AndroidControllerState state;

	public Storage(Waiter2AndroidApplication application, Waiter2AndroidControllerState state) {
		this.application = application;
		this.state = state;
	}

/// RESTAURANT

	public void restoreRestaurant() {
		Restaurant restaurant;
		try {
			restaurant = RestaurantStorage.restore(application, RESTAURANT_STORAGE_FILENAME);
		} catch (Throwable e) {
			if (e instanceof FileNotFoundException)
				MyAndroidLogger.getDefaultLogger().info("No restaurant found. Using the demo one.");
			else
				MyAndroidLogger.getDefaultLogger().error("Error restoring restaurant. Using the demo one.", e);
			restaurant = RestaurantStorage.createDemoRestaurant();
			// Only a missing file saves the demo, so after a read error the unreadable file stays
			// on disk and the next start tries it again.
			if (e instanceof FileNotFoundException)
				storeRestaurant(restaurant);
		}
		state.setRestaurant(restaurant);
	}

	public void storeRestaurant(Restaurant restaurant) {
		try {
			RestaurantStorage.store(application, RESTAURANT_STORAGE_FILENAME, restaurant);
		} catch (Throwable e) {
			MyAndroidLogger.getDefaultLogger().error("Error storing restaurant.", e);
		}
	}
	
	/**
	 * Unlike restoreRestaurant, a bad stream throws to the caller and leaves the current state
	 * unchanged. storeRestaurant swallows its own errors, so the new restaurant is set on the
	 * state even if saving fails.
	 */
	public void loadRestaurantFromDataFile(DataInputStream restaurantStream) throws MySerializatorException {
		Restaurant restaurant = RestaurantStorage.restore(restaurantStream);
		// update last edit time
		restaurant.setLastEditTime(new Date());
		storeRestaurant(restaurant);
		state.setRestaurant(restaurant);
	}

	
/// CATALOG

	public void restoreCatalog() {
		ProductCatalog catalog;
		try {
			catalog = CatalogStorage.restore(application, CATALOG_STORAGE_FILENAME);
		} catch (Throwable e) {
			if (e instanceof FileNotFoundException)
				MyAndroidLogger.getDefaultLogger().info("No catalog found. Using the initial one.");
			else
				MyAndroidLogger.getDefaultLogger().error("Error restoring catalog. Using the initial one.", e);
			// Any failure opening either asset or parsing the CSV ends in the demo catalog.
			try {
				AssetManager assets = application.getAssets();
				InputStream categoriesStream = assets.open(ASSETS_PATH_INITIAL_DATA + "categories.csv");
				InputStream productsStream = assets.open(ASSETS_PATH_INITIAL_DATA + "products.csv");
				catalog = CatalogFromCsv.load(categoriesStream, productsStream);
			} catch (Throwable e2) {
				MyAndroidLogger.getDefaultLogger().error("Error restoring initial catalog. Using the demo one.", e2);
				catalog = CatalogStorage.createDemoCatalog();
			} 
			// This tests the outer exception e, so saving depends on why the stored file failed,
			// not on which fallback produced the catalog.
			if (e instanceof FileNotFoundException)
				storeCatalog(catalog);
		}
		state.setCatalog(catalog);
	}

	public void storeCatalog(ProductCatalog catalog) {
		try {
			CatalogStorage.store(application, CATALOG_STORAGE_FILENAME, catalog);
		} catch (Throwable e) {
			MyAndroidLogger.getDefaultLogger().error("Error storing catalog.", e);
		}
	}
	
	/**
	 * Parse errors reach the caller before anything is stored or set. The return value is whatever
	 * checkIconFilenames reports for the app's icon path.
	 */
	public String loadCatalogFromCsv(InputStream categoriesStream, InputStream productsStream) throws NumberFormatException, IOException {
		ProductCatalog catalog = CatalogFromCsv.load(categoriesStream, productsStream);
		storeCatalog(catalog);
		state.setCatalog(catalog);
		return catalog.checkIconFilenames(application.getIconPath());
	}
}
