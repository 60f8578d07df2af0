/*
 * Converts a product catalog to and from semicolon-separated text in the windows-1253 charset.
 * load reads a categories stream and a products stream through loadCsv, turns each row after the
 * header into a ProductCategory or Product, and wraps both lists in a ProductCatalog stamped with
 * the current time. The store methods go the other way: they build a header plus rows of strings
 * and hand them to storeCsv. Multi-valued fields use their own formats inside one cell:
 * comma-separated integer lists, and choice cells read by parceChoice and written by
 * toString(ProductChoice). No method here closes the streams it is given.
 */
package net.norbedor.waiter2.pda.android.dataobjects;

import gr.cyralix.ktel.common.KtelUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductChoice;

public class CatalogFromCsv {

  /**
   * Used for both reading and writing, so text written by storeCsv decodes the same way in
   * loadCsv.
   */
  private static final String CSV_ENCODING = "windows-1253";

  private CatalogFromCsv() {
  }

  /**
   * Categories and products are parsed independently, and ids, parent ids and category references
   * are not checked against each other here. A malformed number in either stream surfaces as
   * NumberFormatException, and a row that is too short surfaces as IOException.
   */
  public static ProductCatalog load(InputStream categoriesStream, InputStream productsStream) throws IOException, NumberFormatException {
    Date lastEditTime = new Date();
    List<ProductCategory> categories = loadProductCategories(categoriesStream);
    List<Product> products = loadProducts(productsStream);
    return new ProductCatalog(lastEditTime, categories, products, null);
  }

  private static List<ProductCategory> loadProductCategories(InputStream categoriesStream) throws IOException, NumberFormatException {
    List<ProductCategory> categories = new ArrayList<ProductCategory>();
    List<List<String>> csv = loadCsv(categoriesStream);
    for (int i = 0; i < csv.size(); i++) {
      if (i == 0) {
        continue;
      }
      List<String> line = csv.get(i);
      if (line.size() < 2) {
        throw new IOException("category csv line#" + (i + 1) + " is too short");
      }
      int id = Integer.parseInt(line.get(0));
      String name = line.get(1);
      // Columns after the second are optional. String.split drops trailing empty fields, so an
      // unquoted row such as 5;Drinks;; arrives with only two fields and gets these defaults.
      String filename = (line.size() > 2) ? line.get(2) : "";
      // Any non-empty text marks the category deprecated; storeProductCategories writes X.
      boolean deprecated = (line.size() > 3) && (line.get(3).length() != 0);
      boolean rootCategory = true;
      int parentId = -1;
      // An empty or absent parent column means a root category with parentId -1. Any other text
      // must parse as an integer parent id.
      if (line.size() > 4) {
        String field = line.get(4);
        if (field.length() == 0) {
          rootCategory = true;
        } else {
          rootCategory = false;
          parentId = Integer.parseInt(field);
        }
      }
      ProductCategory c = new ProductCategory(id, name, filename, deprecated, rootCategory, parentId, null);
      categories.add(c);
    }
    return categories;
  }

  private static List<Product> loadProducts(InputStream productsStream) throws IOException, NumberFormatException {
    List<Product> products = new ArrayList<Product>();
    List<List<String>> csv = loadCsv(productsStream);
    for (int i = 0; i < csv.size(); i++) {
      if (i == 0) {
        continue;
      }
      List<String> line = csv.get(i);
      // Twelve fixed columns are required, from id through producer ids. Every further column is
      // one choice group.
      if (line.size() < 12) {
        throw new IOException("product csv line#" + (i + 1) + " is too short");
      }
      int id = Integer.parseInt(line.get(0));
      String name = line.get(1);
      String filename = line.get(2);
      int cat = Integer.parseInt(line.get(3));
      List<Integer> linkedProducts = parseIntList(line.get(4));
      double price = Waiter2Util.parseDouble(line.get(5));
      double ownConsumptionPrice = Waiter2Util.parseDouble(line.get(6));
      double vat = Waiter2Util.parseDouble(line.get(7));
      int vatDepartmentId = Integer.parseInt(line.get(8));
      int dailyQuantity = Integer.parseInt(line.get(9));
      int priority = Integer.parseInt(line.get(10));
      List<Integer> producerIds = parseIntList(line.get(11));
      // Example: a row with 15 fields yields 3 choices, taken from fields 12, 13 and 14.
      int nChoices = line.size() - 12;
      List<ProductChoice> choices = new ArrayList<ProductChoice>(nChoices);
      for (int c = 0; c < nChoices; c++) {
        choices.add(parceChoice(line.get(c + 12).trim()));
      }
      Product p = new Product(id, name, filename, cat,
                              linkedProducts, price, ownConsumptionPrice, vat, vatDepartmentId, choices,
                              dailyQuantity, priority, producerIds, null);
      products.add(p);
    }
    return products;
  }

  /**
   * Splits on commas and parses each trimmed token. Tokens that are not integers are skipped
   * without error, including the single empty token produced by an empty string. For example, "3,
   * x, 5" gives [3, 5], while both "" and null give an empty list.
   */
  public static List<Integer> parseIntList(String string) {
    List<Integer> list;
    if (string == null) {
      list = new Vector<Integer>(0);
    } else {
      String[] array = string.split(",");
      list = new Vector<Integer>(array.length);
      for (String token : array) {
        try {
          list.add(Integer.parseInt(token.trim()));
        } catch (NumberFormatException ex) {
        }
      }
    }
    return list;
  }

  /**
   * Matches an option name without parentheses, followed by a signed price in parentheses. For
   * example, Milk(+0.50) gives group 1 Milk and group 2 +0.50. The sign is mandatory, and only '.'
   * is accepted as the decimal separator.
   */
  private static final Pattern choicePricePattern = Pattern.compile("^([^\\(\\)]+)\\(([\\+\\-]\\d+(?:\\.\\d+)?)\\)$");

  /**
   * A leading * on the whole cell turns on the spinner. The rest is split on commas into options,
   * and each option yields a name, a price (0.0 when no price suffix matches) and an allow-prefix
   * flag. The three lists stay index-aligned.
   */
  public static ProductChoice parceChoice(String string) {
    boolean useSpinner;
    if (string.startsWith("*")) {
      string = string.substring(1).trim();
      useSpinner = true;
    } else {
      useSpinner = false;
    }
    List<String> choiceValues = new ArrayList<String>();
    List<Double> choicePriceValues = new ArrayList<Double>();
    List<Boolean> allowPrefixList = new ArrayList<Boolean>();
    List<String> tokens = Arrays.asList(string.split(","));
    for (String t : tokens) {
      t = t.trim();

      // extract price
      double price;
      // The price suffix is removed before the ? prefix is checked. So ?Milk(+0.50) gives the name
      // Milk, price 0.5 and allowPrefix true.
      Matcher m = choicePricePattern.matcher(t);
      if (m.matches()) {
        t = m.group(1).trim();
        price = Waiter2Util.parseDouble(m.group(2));
      } else {
        price = 0.0;
      }

      // extract prefix
      boolean allowPrefix;
      if (t.startsWith("?")) {
        t = t.substring(1).trim();
        allowPrefix = true;
      } else {
        allowPrefix = false;
      }

      choiceValues.add(t);
      choicePriceValues.add(price);
      allowPrefixList.add(allowPrefix);
    }
    return new ProductChoice(useSpinner, choiceValues, choicePriceValues, allowPrefixList, null);
  }

  /**
   * Reads lines until the end of the stream, skips whitespace-only lines and splits each line on
   * ';'. Quotes are stripped only after splitting, so a quoted empty field written by storeCsv
   * survives split's removal of trailing empty strings, while unquoted trailing empties are lost.
   * Quote characters are removed anywhere in a field, not only at its ends.
   */
  public static List<List<String>> loadCsv(InputStream stream) throws IOException {
    BufferedReader reader;
    try {
      reader = new BufferedReader(new InputStreamReader(stream, CSV_ENCODING));
    } catch (UnsupportedEncodingException ex) {
      // The checked encoding exception is turned into an unchecked one, so the only checked
      // exception callers see is IOException from reading.
      throw new RuntimeException(ex);
    }
    List<List<String>> lines = new ArrayList<List<String>>();
    while (true) {
      final String str = reader.readLine();
      if (str == null) {
        break;
      }
      if (str.trim().length() == 0) {
        continue;
      }

      String[] split = str.split(";");
      List<String> tokens = new ArrayList<String>();
      for (String s : split) {
        tokens.add(s.replaceAll("\"", "").trim());
      }
      lines.add(tokens);
    }
    return lines;
  }

  /**
   * Writes one header row, then one row per category in the column order loadProductCategories
   * reads.
   */
  public static void storeProductCategories(List<ProductCategory> categories, OutputStream stream) {
    List<List<String>> lines = new Vector<List<String>>(categories.size());

    // header
    final List<String> headers = Arrays.asList(new String[]{"Κωδικός", "Ονομασία", "Εικονίδιο", "Καταργήθηκε", "Μητρική κατηγορία"});
    lines.add(headers);

    // entries
    for (ProductCategory c : categories) {
      List<String> line = new Vector<String>();
      line.add(String.valueOf(c.getId()));
      line.add(c.getName());
      line.add(c.getIconFilename());
      line.add(c.isDeprecated() ? "X" : "");
      // A root category gets an empty parent column, which the loader maps back to rootCategory
      // true with parent -1.
      line.add(String.valueOf(c.isRootCategory() ? "" : String.valueOf(c.getParentCategoryId())));
      lines.add(line);
    }

    // store
    storeCsv(lines, stream);
  }

  /**
   * The row layout matches loadProducts: twelve fixed columns, then one cell per choice group. The
   * header names fifteen choice columns, but each row adds as many cells as the product has
   * choices.
   */
  public static void storeProducts(List<Product> products, OutputStream stream) {
    List<List<String>> lines = new Vector<List<String>>(products.size());

    // header
    final List<String> headers = Arrays.asList(new String[]{"Κωδικός", "Ονομασία", "Εικονίδιο", "Κατηγορία", "Συνδεδεμένα", "Τιμή",
                                                            "Τιμή ιδιοκατανάλωσης", "Ποσοστό ΦΠΑ", "Τμήμα ταμειακής μηχανής", "Διαθεσιμότητα",
                                                            "Προτεραιότητα", "Εκτυπωτής",
                                                            "Επιλογή #1", "Επιλογή #2", "Επιλογή #3", "Επιλογή #4", "Επιλογή #5", "Επιλογή #6", "Επιλογή #7", "Επιλογή #8", "Επιλογή #9", "Επιλογή #10", "Επιλογή #11", "Επιλογή #12", "Επιλογή #13", "Επιλογή #14", "Επιλογή #15"});
    lines.add(headers);

    // entries
    for (Product p : products) {
      List<String> line = new Vector<String>();
      line.add(String.valueOf(p.getId()));
      line.add(p.getName());
      line.add(p.getIconFilename());
      line.add(String.valueOf(p.getCategoryId()));
      line.add(toString(p.getLinkedProductIds()));
      line.add(Waiter2Util.priceToString(p.getPrice()).replace(',', '.'));
      line.add(Waiter2Util.priceToString(p.getOwnConsumptionPrice()).replace(',', '.'));
      line.add(KtelUtil.formatFloatWithCommaAndTwoDecimalsIfNeeded((float) p.getVatPercentage()).replace(',', '.'));
      line.add(String.valueOf(p.getCashRegisterDepartmentId()));
      line.add(String.valueOf(p.getAvailability()));
      line.add(String.valueOf(p.getPriority()));
      line.add(toString(p.getProducerIds()));

      // choices
      List<ProductChoice> choices = p.getChoices();
      for (ProductChoice c : choices) {
        line.add(toString(c));
      }

      lines.add(line);
    }

    // store
    storeCsv(lines, stream);
  }

  /**
   * Joins the values with ", ". Because parseIntList trims its tokens, [2, 3] is written as "2, 3"
   * and reads back as the same list. An empty list gives an empty string.
   */
  public static String toString(List<Integer> list) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      b.append(list.get(i).intValue());
      if (i < list.size() - 1) {
        b.append(", ");
      }
    }
    return b.toString();
  }

  /**
   * Builds the cell format that parceChoice reads: an optional leading *, then each option as an
   * optional ?, the name and the formatted price, separated by commas. Commas in the formatted
   * price are turned into points so they do not act as option separators.
   */
  public static String toString(ProductChoice choice) {
    StringBuffer b = new StringBuffer();
    if (choice.useSpinner()) {
      b.append('*');
    }
    for (int i = 0; i < choice.getSize(); i++) {
      String value = choice.getChoice(i);
      double price = choice.getChoicePrice(i);
      boolean allowPrefix = choice.allowPrefix(i);
      if (allowPrefix) {
        b.append('?');
      }
      b.append(value);
      b.append(ProductChoice.formatPrice(price).replace(',', '.'));
      if (i < choice.getSize() - 1) {
        b.append(',');
      }
    }
    return b.toString();
  }

  /**
   * Each field is wrapped in double quotes and followed by ';', including the last field on a row.
   * Semicolons inside a field become commas and double quotes become apostrophes, so loadCsv's
   * splitting and quote stripping keep the field boundaries. The writer is flushed but not closed,
   * which leaves the stream open for the caller.
   */
  public static void storeCsv(List<List<String>> lines, OutputStream stream) {
    PrintWriter writer;
    try {
      writer = new PrintWriter(new OutputStreamWriter(stream, CSV_ENCODING));
    } catch (UnsupportedEncodingException ex) {
      throw new RuntimeException(ex);
    }

    for (List<String> line : lines) {
      for (String token : line) {
        writer.print('"' + token.replace(';', ',').replace('"', '\'') + '"');
        writer.print(';');
      }
      writer.println();
    }
    writer.flush();
  }
}
