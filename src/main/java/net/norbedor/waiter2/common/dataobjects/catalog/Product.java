/*
 * A menu product record holding its prices, VAT, availability, priority, producer routing, linked
 * product IDs and choices. It round-trips through MySerializator: store writes the fields in a
 * fixed order and restore reads them back in that same order. Category and linked products are
 * held only as IDs and are resolved through a ProductCatalog passed in by the caller. The cash
 * register department has no field of its own and lives in the properties map. Equality and
 * hashing depend on the id alone.
 */
package net.norbedor.waiter2.common.dataobjects.catalog;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * This is a product appearing in the menu, and is contained in a category.
 */
public class Product implements MySerializable {

	/**
	 * The unknown product object
	 */
	public static final Product unknownProduct = new Product(-1, "unknown product", "unknown_product_icon.png", 0, null, 10.0, 5.0, 23.0, 1, null, 10, 50, Arrays.asList(new Integer[] { 1 }), null);
	
    public static final int ALWAYS_AVAILABLE = 9999;

    public static final int NOT_AVAILABLE = 0;

    public static final int HIGH_AVAILABILITY = 1000;

    public static final int MEDIUM_AVAILABILITY = 100;

    public static final int LOW_AVAILABILITY = 10;

    /**
     * Plate distribution producer IDs
     */
    
    /** Used for distributing a plate to the first producer. */
	public static final int FIRST_PRODUCER_ID = 1;
    /** Used for distributing a plate to the second producer. */
	public static final int SECOND_PRODUCER_ID = 2;
    /** Used for distributing a plate to the third producer. */
	public static final int THIRD_PRODUCER_ID = 3;
    /** Used for distributing a plate to the fourth producer. */
	public static final int FORTH_PRODUCER_ID = 4;
    /** Used for distributing a plate to the fifth producer. */
	public static final int FIFTH_PRODUCER_ID = 5;
	
	/**
     * Plate distribution priorities
	 */
    public static final int PRIORITY_BEFORE_FIRST_PLATE = 50;
    public static final int PRIORITY_FIRST_PLATE = 100;
    public static final int PRIORITY_BEFORE_SECOND_PLATE = 150;
    public static final int PRIORITY_SECOND_PLATE = 200;
    public static final int PRIORITY_BEFORE_DESSERT = 250;
    public static final int PRIORITY_DESSERT = 300;
    public static final int PRIORITY_DRINK = 400;
    public static final int LOWEST_PRIORITY = 9999;

    public static final int MAX_CHOICES = 100;

	/**
	 * Additional product properties.
	 * 
	 * Properties in use:
	 * - cashRegisterDepartmentId (default is 1)
	 **/
	private MySerializableProperties properties;	

    private int id;

    private String name;

	private String iconFilename;

    private int categoryId;

    /**
     * IDs only; getLinkedProducts resolves them against a catalog on each call.
     */
    protected List<Integer> linkedProductIds;
    
    private double price;
    
	/**
	 * The price for own consumption
	 */
	private double ownConsumptionPrice;
	
	/**
	 * VAT percentage for the product.
	 */
	private double vatPercentage;
	
    protected List<ProductChoice> choices;
    
    /**
     * One of the few fields that can change after construction or restore, through
     * setAvailability.
     */
    private int availability;

    private int priority;
    
    /**
     * IDs of the producers this product is destined for.
     */
    protected List<Integer> producerIds;
    
    /**
     * Leaves the lists and properties null until restore fills them.
     */
    public Product() {}
    
	/**
	 * linkedProductIds and choices fall back to empty lists when null, so later size() and
	 * iteration calls on them work.
	 */
	public Product(int id, String name, String iconFilename, int categoryId, List<Integer> linkedProductIds, double price, double ownConsumptionPrice, double vatPercentage, int cashRegisterDepartmentId, List<ProductChoice> choices, int availability, int priority, List<Integer> producerIds, MySerializableProperties properties) {
		this.id = id;
		this.name = name;
		this.iconFilename = iconFilename;
		this.categoryId = categoryId;
    	this.linkedProductIds = linkedProductIds;
    	if(this.linkedProductIds == null) this.linkedProductIds = new ArrayList<Integer>();
    	this.price = price;
		this.ownConsumptionPrice = ownConsumptionPrice;
		this.vatPercentage = vatPercentage;
		this.choices = choices;
		if(this.choices == null) this.choices = new ArrayList<ProductChoice>();
		this.availability = availability;
		this.priority = priority;
    	this.producerIds = producerIds;
    	// properties must exist before the next line runs, because setCashRegisterDepartmentId
    	// writes into this map.
    	if (properties == null) this.properties = new MySerializableProperties(); else this.properties = properties;
		this.setCashRegisterDepartmentId (cashRegisterDepartmentId);
	}
	
	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#restore(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void restore(MySerializator ms) throws MySerializatorException {
		// Must read in exactly the order store writes; a single swapped read shifts every later
		// value.
		id = ms.restoreInt();
		name = ms.restoreString();
		iconFilename = ms.restoreString();
		categoryId = ms.restoreInt();
		// Each list is preceded by its element count, which bounds the read loop; a count of 0
		// gives an empty list.
		int s = ms.restoreInt();
		linkedProductIds = new ArrayList<Integer>(s);
		for (int i=0; i<s; i++) linkedProductIds.add(ms.restoreInt());
		price = ms.restoreDouble();
		ownConsumptionPrice = ms.restoreDouble();
		vatPercentage = ms.restoreDouble();
		s = ms.restoreInt();
		choices = new ArrayList<ProductChoice>(s);
		// Each choice rebuilds itself through its own restore, so the choice format is nested
		// inside this one.
		for (int i=0; i<s; i++) choices.add((ProductChoice) ms.restoreMySerializable(ProductChoice.class));
		availability = ms.restoreInt();
		priority = ms.restoreInt();
		s = ms.restoreInt();
		producerIds = new ArrayList<Integer>(s);
		for (int i=0; i<s; i++) producerIds.add(ms.restoreInt());
		properties = (MySerializableProperties) ms.restoreMySerializable(MySerializableProperties.class);
	}

	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#store(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void store(MySerializator ms) throws MySerializatorException {
		// Any change to this order or field set must be mirrored in restore, or data stored
		// earlier will no longer read back.
		ms.storeInt(id);
		ms.storeString(name);
		ms.storeString(iconFilename);
		ms.storeInt(categoryId);
		ms.storeInt(linkedProductIds.size());
		for(Integer productId : linkedProductIds) ms.storeInt(productId);
		ms.storeDouble(price);
		ms.storeDouble(ownConsumptionPrice);
		ms.storeDouble(vatPercentage);
		ms.storeInt(choices.size());
		for(ProductChoice choice : choices) ms.storeMySerializable(choice);
		ms.storeInt(availability);
		ms.storeInt(priority);
		ms.storeInt(producerIds.size());
		for(Integer producerId : producerIds) ms.storeInt(producerId);
		ms.storeMySerializable(properties);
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
	
    public int getCategoryId() {
		return categoryId;
	}
	
	public ProductCategory getCategory(ProductCatalog productCatalog) {
		return productCatalog.getCategoryById(categoryId);
	}

	public List<Integer> getLinkedProductIds() {
		return linkedProductIds;
	}

	public List<Product> getLinkedProducts(ProductCatalog productCatalog) {
		List<Product> linkedProducts = new ArrayList<Product>(linkedProductIds.size());
    	// IDs missing from the catalog become Product.unknownProduct rather than being skipped, so
    	// the result size always equals linkedProductIds.size().
    	for(Integer linkedProductId : linkedProductIds) linkedProducts.add(productCatalog.getProductById(linkedProductId));
    	return linkedProducts;
	}
	
    public double getPrice() {
		return price;
	}

	public double getOwnConsumptionPrice() {
		return ownConsumptionPrice;
	}

	public double getVatPercentage() {
		return vatPercentage;
	}

	public void setCashRegisterDepartmentId (int cashRegisterDepartmentId) {
		// Stored as a string; for example, 3 is kept as "3" under the key
		// cashRegisterDepartmentId.
		properties.put("cashRegisterDepartmentId",String.valueOf(cashRegisterDepartmentId));
	}

	public int getCashRegisterDepartmentId() {
		Integer cashRegisterDepartmentId = properties.getInteger("cashRegisterDepartmentId");
		// Falls back to department 1 when getInteger yields null, such as for properties restored
		// without the key.
		return (cashRegisterDepartmentId==null?1:cashRegisterDepartmentId);
	}
	
	public List<ProductChoice> getChoices() {
		// Returns the live list, so changes made through it alter this product.
		return choices;
	}
	
	/**
	 * @return deep copies of the choices
	 */
	public List<ProductChoice> getChoicesClone() {
		List<ProductChoice> choicesClone = new ArrayList<ProductChoice>(choices.size());
		// Each choice is copied through cloneProductChoice, so setting a choiceValue or prefix on
		// the copy for one order leaves the catalog's product untouched.
		for(ProductChoice choice : choices) choicesClone.add(choice.cloneProductChoice());
		return choicesClone;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

    public int getPriority() {
		return priority;
	}

	/**
	 * @return IDs of the producers this product is destined for
	 */
	public List<Integer> getProducerIds() {
		return producerIds;
	}

	/**
	 * @return the properties
	 */
	public MySerializableProperties getProperties() {
		return properties;
	}

	/**
	 * Checks to see if product concerns producer by examining producer IDs
	 * @param producerId
	 * @return true if the producer ID is among the product's producer IDs
	 */
	public boolean concernsProducerWithId(int producerId) {
		for(Integer p : producerIds) {
			// p is unboxed, so this compares int values, not Integer references.
			if (producerId == p) return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Matches equals, which also looks only at id.
		return id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if(obj instanceof Product) {
			Product p = (Product) obj;
			// Only id is compared, so an edited product with the same id equals the old one;
			// ProductCatalog.addOrReplaceProduct relies on this to remove the old entry before
			// inserting.
			if(this.id == p.id)	same = true;
		}
		return same;
	}

	/**
	 * @return Overridden toString
	 */
	@Override
	public String toString() {
		return "Product:" + id  + " name:" + name + " categoryId:" + categoryId + ", {" + properties + "}";
	}
}
