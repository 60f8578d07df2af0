/*
 * A menu category record that forms a tree: each category names its parent by ID, and the
 * isRootCategory flag marks the tops. ProductCatalog uses these fields to list root and child
 * categories and to walk trails up to a root. The fields are serialized by store and read back by
 * restore in the same fixed order, and equality depends on the id alone.
 */
package net.norbedor.waiter2.common.dataobjects.catalog;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class ProductCategory implements MySerializable {

	/**
	 * The unknown category object
	 */
	public static final ProductCategory unknownCategory = new ProductCategory(-1, "unknown category", "unknown_category_icon.png", false, true, 0, null);

	private int id;
	
    private String name;
    
	private String iconFilename;
	
	/**
	 * Deprecated categories are left out unless explicitly requested.
	 **/
	private boolean isDeprecated;
	
	/**
	 * A product category is either root or child.
	 */
	private boolean isRootCategory;
	
	/**
	 * ID of the parent product category.
	 */
	private int parentCategoryId;
	
	private MySerializableProperties properties;
	
	public ProductCategory() {}
	
	/**
	 * A null properties argument is replaced by an empty map. parentCategoryId is stored even for
	 * roots, where nothing reads it to find a parent.
	 */
	public ProductCategory(int id, String name, String iconFilename, boolean isDeprecated, boolean isRootCategory, int parentCategoryId, MySerializableProperties properties) {
		this.id = id;
		this.name = name;
		this.iconFilename = iconFilename;
		this.isDeprecated = isDeprecated;
		this.isRootCategory = isRootCategory;
		this.parentCategoryId = parentCategoryId;
		if(properties==null) this.properties = new MySerializableProperties(); else this.properties = properties;
	}
	
	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#restore(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		// The read order mirrors store field for field; the two must change together.
		id = serializator.restoreInt();
		name = serializator.restoreString();
		iconFilename = serializator.restoreString();
		isDeprecated = serializator.restoreBoolean();
		isRootCategory = serializator.restoreBoolean();
		parentCategoryId = serializator.restoreInt();
		properties = (MySerializableProperties) serializator.restoreMySerializable(MySerializableProperties.class);
	}

	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#store(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		serializator.storeInt(id);
		serializator.storeString(name);
		serializator.storeString(iconFilename);
		serializator.storeBoolean(isDeprecated);
		serializator.storeBoolean(isRootCategory);
		serializator.storeInt(parentCategoryId);
		serializator.storeMySerializable(properties);
	}

	/*
	 * Getters
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconFilename() {
		return iconFilename;
	}

	public void setIconFilename(String iconFilename) {
		this.iconFilename = iconFilename;
	}

	public boolean isDeprecated() {
		return isDeprecated;
	}

	public boolean isRootCategory() {
		// Root status comes from this flag, not from the value of parentCategoryId.
		return isRootCategory;
	}
	
	public int getParentCategoryId() {
		return parentCategoryId;
	}
	
	public ProductCategory getParentCategory(ProductCatalog productCatalog) {
		// An unknown parent ID yields unknownCategory, which is flagged as a root, so
		// getTrailOfCategory stops there.
		return productCatalog.getCategoryById(parentCategoryId);
	}
	
	/**
	 * @return the properties
	 */
	public MySerializableProperties getProperties() {
		return properties;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if(obj instanceof ProductCategory) {
			ProductCategory c = (ProductCategory) obj;
			// Only id is compared, which lets ProductCatalog.addOrReplaceCategory remove an edited
			// copy's older version from its list.
			if(id == c.id)	same = true;
		}
		return same;
	}

	/**
	 * @return Overridden toString
	 */
	@Override
	public String toString() {
		return "ProductCategory:" + id + " name:" + name + ", {" + properties + "}";
	}
}
