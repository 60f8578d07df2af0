/*
 * Saves a ProductCatalog to an app-private file through MyJseSerializator and reads it back, and
 * also builds a small fixed catalog for demonstration. restore and store each open the named file
 * through the Context and wrap it in a data stream. The serializator then closes its streams in a
 * finally block, whether or not the call succeeds. createDemoCatalog builds two root categories
 * and four products in memory, then assigns icon file names by position.
 */
package net.norbedor.waiter2.pda.android.dataobjects;

import android.content.Context;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializator;
import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductChoice;

public class CatalogStorage {
  private CatalogStorage() {
  }

  /**
   * openFileInput throws FileNotFoundException when the file does not exist, and that exception
   * reaches the caller unchanged. An empty ProductCatalog is created first and then filled from
   * the stream by its own restore method.
   */
  public static ProductCatalog restore(Context context, String filename) throws FileNotFoundException, MySerializatorException {
      // restore catalog
      MyJseSerializator serializator = null;
      ProductCatalog c;
      try {
          DataInputStream in = new DataInputStream(context.openFileInput(filename));
          serializator = new MyJseSerializator(in);
          c = new ProductCatalog();
          c.restore(serializator);
      } finally {
          // Closing happens even when restore throws, so the file is released after a failed read
          // as well.
          if (serializator != null) serializator.closeStreamsQuietly();
      }
      return c;
  }

  public static void store(Context context, String filename, ProductCatalog catalog) throws IOException, MySerializatorException {
      // store catalog
      MyJseSerializator serializator = null;
      try {
          // Mode 0 is Context.MODE_PRIVATE: the file is private to the app and any existing
          // content is replaced.
          DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, 0));
          serializator = new MyJseSerializator(out);
          serializator.storeMySerializable(catalog);
      } finally {
          if (serializator != null) serializator.closeStreamsQuietly();
      }
  }

  /**
   * Builds the catalog entirely in memory; nothing is read from or written to storage.
   */
  public static ProductCatalog createDemoCatalog() {
    // Uses a fixed date rather than the current time, unlike CatalogFromCsv.load.
    Date lastEditTime=new MyDate(1900, 1, 1);
    List<ProductCategory> categories = new ArrayList<ProductCategory>();
    // Both categories are roots, so their parent id is -1, the same value loadProductCategories
    // uses for a missing parent.
    categories.add(new ProductCategory(2, "ΠΟΤΑ", "", false, true, -1, null));
    categories.add(new ProductCategory(6, "ΚΑΦΕΔΕΣ", "", false, true, -1, null));

    List<Product> products = new ArrayList<Product>();
    List<ProductChoice> choices;

    // The FREDDO product gets seven choice groups, each with three index-aligned lists. For
    // example, the second group's second option carries an extra price of 1.0, and the fourth
    // group is the only one with useSpinner true.
    choices=new ArrayList<ProductChoice>();
    choices.add(new ProductChoice(false,
                                 Arrays.asList(new String[]{"Espresso", "Capuccino"}),
                                 Arrays.asList(new Double[]{0.0, 0.0}),
                                 Arrays.asList(new Boolean[]{false, false}), null));
    choices.add(new ProductChoice(false,
                                 Arrays.asList(new String[]{"", "Διπλός"}),
                                 Arrays.asList(new Double[]{0.0, 1.0}),
                                 Arrays.asList(new Boolean[]{false, false}), null));
    choices.add(new ProductChoice(false,
                                 Arrays.asList(new String[]{"", "Ζαχαρίνη", "Μαύρη ζάχαρη"}),
                                 Arrays.asList(new Double[]{0.0, 0.0, 0.0}),
                                 Arrays.asList(new Boolean[]{false, false, false}), null));
    choices.add(new ProductChoice(true,
                                  Arrays.asList(new String[]{"Σκέτος", "Με Ολίγη", "Μέτριος", "Γλυκός", "Πολύ γλυκός"}),
                                  Arrays.asList(new Double[]{0.0, 0.0, 0.0, 0.0, 0.0}),
                                  Arrays.asList(new Boolean[]{false, false, false, false, false}), null));
    choices.add(new ProductChoice(false,
                                 Arrays.asList(new String[]{"", "Γάλα"}),
                                 Arrays.asList(new Double[]{0.0, 0.5}),
                                 Arrays.asList(new Boolean[]{false, true}), null));
    choices.add(new ProductChoice(false,
                                 Arrays.asList(new String[]{"", "Σαντιγύ"}),
                                 Arrays.asList(new Double[]{0.0, 0.0}),
                                 Arrays.asList(new Boolean[]{false, true}), null));
    choices.add(new ProductChoice(false,
                                 Arrays.asList(new String[]{"", "Κανέλα"}),
                                 Arrays.asList(new Double[]{0.0, 0.0}),
                                 Arrays.asList(new Boolean[]{false, true}), null));
    products.add(new Product(30, "FREDDO", "", 6,
                             null, 3.50, .5, 23, 1,
                             choices, 9999, 400, Arrays.asList(new Integer[]{1}), null));

    // The three cocktails list each other by id as linked products; for example, id 1 links to 2
    // and 3. They get no choices, while FREDDO gets no linked products.
    products.add(new Product(1, "MARGARITA", "", 2,
                             Arrays.asList(new Integer[]{2, 3}), 8.50, .5, 23, 1,
                             null, 9999, 400, Arrays.asList(new Integer[]{1}), null));
  
    products.add(new Product(2, "MOHITO ", "", 2,
                             Arrays.asList(new Integer[]{1, 3}), 9., .5, 23, 1,
                             null, 9999, 400, Arrays.asList(new Integer[]{1}), null));      

    products.add(new Product(3, "MOHITO STRAWBERRY", "", 2,
                             Arrays.asList(new Integer[]{1, 2}), 7.50, .5, 23, 1,
                             null, 9999, 400, Arrays.asList(new Integer[]{1}), null));


    String[] icons = new String[]{
        "icon001.png",
        "icon002.png",
        "icon003.png",
        "icon004.png",
        "icon005.png",
        "icon006.png",
        "icon007.png",
        "icon008.png",
        "icon009.png",
        "icon010.png",
        "icon011.png",
        "icon012.png",
        "icon013.png",
        "icon014.png",
        "icon015.png",
        "icon016.png",
        "icon017.png",
        "icon018.png",
        "icon019.png",
        "icon020.png",
        "icon021.png",
        "icon022.png",
        "icon023.png",
        "icon024.png",
        "icon025.png",
        "icon026.png",
    };
    int i;
    // Icons are assigned by list position and wrap after 26 through the modulo. With four products
    // and two categories, the products get icon001 to icon004 and the categories get icon001 and
    // icon002. These replace the empty file names passed to the constructors.
    for (i = 0; i < products.size(); i++) {
      Product p = products.get(i);
      p.setIconFilename(icons[i % icons.length]);
    }
    for (i = 0; i < categories.size(); i++) {
      ProductCategory c = categories.get(i);
      c.setIconFilename(icons[i % icons.length]);
    }
    ProductCatalog catalog = new ProductCatalog(lastEditTime, categories, products, null);
    return catalog;
  }
}
