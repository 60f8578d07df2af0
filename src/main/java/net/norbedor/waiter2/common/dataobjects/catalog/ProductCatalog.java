package net.norbedor.waiter2.common.dataobjects.catalog;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializableList;

public class ProductCatalog implements MySerializable {
	
    private Date lastEditTime;
	
    private List<ProductCategory> productCategories;

    private List<Product> products;

    private MySerializableProperties properties;
	
    public ProductCatalog() {}
    
	public ProductCatalog(Date lastEditTime, List<ProductCategory> productCategories, List<Product> products, MySerializableProperties properties) {
    	this.lastEditTime = lastEditTime;
		this.productCategories = productCategories;
		this.products = products;
    	if (properties == null) this.properties = new MySerializableProperties(); else this.properties = properties;
	}
	
	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#restore(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void restore(MySerializator ms) throws MySerializatorException {
		// The time is read as epoch milliseconds, then the category list, the product list and the
		// properties, in the same order store writes them.
		lastEditTime = new Date(ms.restoreLong());
		MySerializableList list = ms.restoreList(ProductCategory.class);
		productCategories = new ArrayList<ProductCategory>(list.size());
		for (int i=0; i<list.size(); i++) productCategories.add((ProductCategory) list.elementAt(i));

		list = ms.restoreList(Product.class);
		products = new ArrayList<Product>(list.size());
		for (int i=0; i<list.size(); i++) products.add((Product) list.elementAt(i));
		
		properties = (MySerializableProperties) ms.restoreMySerializable(MySerializableProperties.class);
	}

	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#store(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void store(MySerializator ms) throws MySerializatorException {
		// lastEditTime must be non-null here.
		ms.storeLong(lastEditTime.getTime());
		MySerializableList list = new MyJseSerializableList(ProductCategory.class);
		for(ProductCategory c : productCategories) list.add(c);
		ms.storeMySerializable(list);
		list = new MyJseSerializableList(Product.class);
		for(Product p : products) list.add(p);
		ms.storeMySerializable(list);
		ms.storeMySerializable(properties);
	}

	public Date getLastEditTime() {
		return lastEditTime;
	}
	
	public List<ProductCategory> getProductCategories() {
		return productCategories;
	}

	public List<Product> getProducts() {
		return products;
	}
	
	/**
	 * @return the properties
	 */
	public MySerializableProperties getProperties() {
		return properties;
	}
	
	public List<ProductCategory> getRootCategories(boolean includeDeprecated) {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		for (ProductCategory category : productCategories) {
			if(category.isRootCategory()) {
				if(includeDeprecated || !category.isDeprecated())
					list.add(category);
			}
		}
		return list;
	}
	
	public List<ProductCategory> getChildCategories(ProductCategory parent, boolean includeDeprecated) {
		List<ProductCategory> list = new ArrayList<ProductCategory>();		
		for (ProductCategory child : productCategories) {
			// Children are found by parent id only; the child's isRootCategory flag is not
			// consulted.
			if(child.getParentCategoryId() == parent.getId()) {
				if(includeDeprecated || !child.isDeprecated())
					list.add(child);
			}
		}
		return list;
	}
	
	/**
	 * Walks up from a category to its root (at most 20 levels).
	 * @param childCategory
	 * @return the categories from the root down to the given one
	 */
	public List<ProductCategory> getTrailOfCategory(ProductCategory childCategory) {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		ProductCategory currentCategory = childCategory;
		// The 20-step cap stops a cycle in parent ids from looping forever. A deeper chain returns
		// only the 20 nearest categories, without a root first. A missing parent resolves to
		// unknownCategory, which is a root, so the trail then starts with it.
		for (int i=0; i<20; i++) {
			list.add(0, currentCategory);
			if(currentCategory.isRootCategory()) break;
			currentCategory = currentCategory.getParentCategory(this);
		}
		return list;
	}
	
	/**
     * gets catalog specific category by category id (absolute key)
     * WARNING! this returns a reference, not a copy!
	 * @param categoryId
	 * @return product category or unknownCategory
	 */
	public ProductCategory getCategoryById(int categoryId) {
		// Linear scan. An unknown id yields the shared unknownCategory instance, never null, so
		// changing that instance affects every caller.
		for(ProductCategory category : productCategories) if(category.getId() == categoryId) return category;
		return ProductCategory.unknownCategory;
	}
	
	/**
     * gets catalog specific index of category by category id
	 * @param categoryId
	 * @return product category index or -1 if not found
	 */
	public int getCategoryIndex(int categoryId) {
		for(int i=0; i < productCategories.size(); i++) if(productCategories.get(i).getId() == categoryId) return i;
		return -1;
	}
	
	/**
     * gets catalog specific product list within a category
     * WARNING! the list holds references, not copies!
	 * @param categoryId
	 * @return list of products
	 */
	public List<Product> getProductsOfCategoryWithId(int categoryId) {
		List<Product> list = new ArrayList<Product>();
		for(Product product : products) {
			if(product.getCategoryId() == categoryId) list.add(product);
		}
		return list;
	}
	
	/**
     * gets catalog specific product by product id
     * WARNING! this returns a reference, not a copy!
	 * @param productId
	 * @return product or unknownProduct
	 */
	public Product getProductById(int productId) {
		for(Product product : products) if(product.getId() == productId) return product;
		return Product.unknownProduct;
	}
	
	/**
     * gets catalog specific index of product by product id
	 * @param productId
	 * @return product index or -1 if not found
	 */
	public int getProductIndex(int productId) {
		for(int i=0; i < products.size(); i++) if(products.get(i).getId() == productId) return i;
		return -1;
	}
	
	/**
	 * Check all categories and items icons in a path given
	 * @param iconPath	The icon path prefix ending with '/' or '\\'
	 * @return non-empty string if issues found. Else, if no icon is missing, it returns an empty string.
	 */
	public String checkIconFilenames(String iconPath) {
		StringBuffer result = new StringBuffer();
		try {
			for(ProductCategory c : productCategories) {
				check(iconPath, c.getIconFilename(), result);
			}
			for(Product p : products) {
				check(iconPath, p.getIconFilename(), result);
			}
		} catch(Throwable e) {
			result.append(e.getClass().getName() + ": " +  e.getMessage());
		}
		return result.toString();
	}
	
	/**
	 * Private helper - check file in a path and append its name to the result if it is missing
	 * @param iconPath	The icon path prefix ending with '/' or '\\'
	 */
	private void check(String iconPath, String filename, StringBuffer result) {
		// Null or empty icon names are skipped, not reported.
		if(filename!=null && filename.length()>0) {
			// The path is joined by plain concatenation, so iconPath needs its trailing separator:
			// "icons/" + "a.png" gives "icons/a.png".
			File f = new File(iconPath + filename);
			if(!f.exists()) {
				if(result.length() > 0) result.append(", ");
				result.append(filename);
			}
		}
	}

	
	/**
	 * @return a category ID one higher than the highest existing one.
	 */
	public int getNewCategoryId() {
		// Starting at 0 makes an empty list yield 1 and keeps negative ids from lowering the
		// result. For example, ids 3, 7 and 5 give 8.
		int maxId = 0;
		for(ProductCategory c : productCategories) {
			if (c.getId() > maxId) maxId = c.getId();
		}
		return maxId + 1;
	}

	/**
	 * @return a product ID one higher than the highest existing one.
	 */
	public int getNewProductId() {
		// Same scheme as getNewCategoryId: an empty list gives 1, otherwise the highest id plus
		// one.
		int maxId = 0;
		for(Product p : products) {
			if (p.getId() > maxId) maxId = p.getId();
		}
		return maxId + 1;
	}
	
	/**
	 * Adds or replaces a category at an index (or moves it if being replaced).
	 * @param category The category to add or replace.
	 * @param index The index otherwise.
	 * @return true if it replaced one.
	 */
	public boolean addOrReplaceCategory(ProductCategory category, int index) {	
		// remove matches by id, so a different object with the same id takes the old one's place.
		// The index is clamped after the removal, to between 0 and the new size. For example, with
		// 3 items left, index 10 appends at 3 and index -2 inserts at 0.
		boolean removed = productCategories.remove(category);
		if(index < 0) index = 0;
		else if(index > productCategories.size()) index = productCategories.size();
		productCategories.add(index, category);
		lastEditTime = new Date();
		return removed;
	}

	/**
	 * Adds or replaces a product at an index (or moves it if being replaced).
	 * @param product The product to add or replace.
	 * @param index	The index otherwise.
	 * @return true if it replaced one.
	 */
	public boolean addOrReplaceProduct(Product product, int index) {	
		// Same rules as addOrReplaceCategory: match by id, clamp the index after removal, and set
		// lastEditTime to now.
		boolean removed = products.remove(product);
		if(index < 0) index = 0;
		else if(index > products.size()) index = products.size();
		products.add(index, product);
		lastEditTime = new Date();
		return removed;
	}
	
	/**
	 * @return Overridden toString
	 */
	@Override
	public String toString() {
		return "ProductCatalog:" + lastEditTime + ", {" + properties + "}";
	}

}
