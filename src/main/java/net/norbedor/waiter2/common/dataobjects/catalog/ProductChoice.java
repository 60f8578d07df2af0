package net.norbedor.waiter2.common.dataobjects.catalog;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import java.util.ArrayList;
import java.util.List;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.waiter2.common.Waiter2Util;

/**
 * Choices for products. A product may have 0, 1 or many choices.
 */
public class ProductChoice implements MySerializable {
	
	private boolean useSpinner;
	
	private List<String> choices;

	private List<Double> choicePrices;
	
	private List<Boolean> allowPrefixList;
	
	/**
	 * Prefix for the selected choice, if allowed
	 */
	private String prefix;

	/**
	 * Index of the selected choice. Initially zero.
	 */
	private int choiceValue;
	
	private MySerializableProperties properties;
	
    public ProductChoice() {}

	public ProductChoice(boolean useSpinner, List<String> choices, List<Double> choicePrices, List<Boolean> allowPrefixList, MySerializableProperties properties) {
		this.useSpinner = useSpinner;
		this.choices = choices;
		this.choicePrices = choicePrices;
		this.allowPrefixList = allowPrefixList;
		// A new choice starts with the first entry selected and an empty prefix.
		prefix = "";
		choiceValue = 0;
    	if (properties == null) this.properties = new MySerializableProperties(); else this.properties = properties;
	}

	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#restore(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void restore(MySerializator ms) throws MySerializatorException {
		// Fields are read in the order store writes them.
		useSpinner = ms.restoreBoolean();
		int s = ms.restoreInt();
		choices = new ArrayList<String>(s);
		for (int i=0; i<s; i++) choices.add(ms.restoreString());
		s = ms.restoreInt();
		choicePrices = new ArrayList<Double>(s);
		for (int i=0; i<s; i++) choicePrices.add(ms.restoreDouble());
		s = ms.restoreInt();
		allowPrefixList = new ArrayList<Boolean>(s);
		for (int i=0; i<s; i++) allowPrefixList.add(ms.restoreBoolean());
		prefix = ms.restoreString();
		choiceValue = ms.restoreInt();
		properties = (MySerializableProperties) ms.restoreMySerializable(MySerializableProperties.class);
	}

	/* (non-Javadoc)
	 * @see net.norbedor.myserialization.base.MySerializable#store(net.norbedor.myserialization.base.MySerializator)
	 */
	@Override
	public void store(MySerializator ms) throws MySerializatorException {
		// The write order must match restore exactly. Each list is written as its size followed by
		// its elements.
		ms.storeBoolean(useSpinner);
		ms.storeInt(choices.size());
		for(String s : choices) ms.storeString(s);
		ms.storeInt(choicePrices.size());
		for(Double d : choicePrices) ms.storeDouble(d);
		ms.storeInt(allowPrefixList.size());
		for(Boolean b : allowPrefixList) ms.storeBoolean(b);
		ms.storeString(prefix);
		ms.storeInt(choiceValue);
		ms.storeMySerializable(properties);
	}

	/**
	 * @return useSpinner
	 */
	public boolean useSpinner() {
		return useSpinner;
	}

	/**
	 * @return number of choices
	 */
	public int getSize() {
		// Size is the longest of the three lists. If they differ in length, indices past a shorter
		// list throw IndexOutOfBoundsException. For example, 3 labels with 2 prices give size 3,
		// but getChoicePrice(2) throws.
		return Math.max(Math.max(choices.size(), choicePrices.size()), allowPrefixList.size());
	}

	/**
	 * @return label of the choice, with the prefix if it is the selected one and prefixes are allowed
	 */
	public String getChoice(int choice) {
		String prefixBySelection = "";
		// The prefix is added only to the selected choice, and only when that choice allows
		// prefixes. Other indices return the bare label.
		if(choice == choiceValue && allowPrefix(choice))
			prefixBySelection = prefix;
		return prefixBySelection + choices.get(choice);
	}
	
	/**
	 * @return Price of choice
	 */
	public double getChoicePrice(int choice) {
		// The cast unboxes the element, so a null price throws NullPointerException.
		return (double) choicePrices.get(choice);
	}

	/**
	 * @return whether a prefix is allowed for the choice.
	 */
	public boolean allowPrefix(int index) {
		return (boolean) allowPrefixList.get(index);
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * @return index of the selected choice.
	 */
	public int getChoiceValue() {
		return choiceValue;
	}

	public void setChoiceValue(int choiceValue) {
		this.choiceValue = choiceValue;
	}

	/**
	 * @return the properties
	 */
	public MySerializableProperties getProperties() {
		return properties;
	}

	/**
	 * returns formatted price
	 * @return empty string for a zero price, otherwise the signed price in parentheses
	 */
	public static String formatPrice(double choicePrice) {
		// Anything within 0.001 of zero gives an empty string. Negative prices are formatted from
		// their absolute value with an explicit sign, so -1.5 gives "(-" plus priceToString(1.5)
		// plus ")".
		return Math.abs(choicePrice)<0.001?"":choicePrice<0.0?"(-" + Waiter2Util.priceToString(-choicePrice) + ")":"(+" + Waiter2Util.priceToString(choicePrice) + ")";
    }

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return cloneProductChoice();
	}
	
	public ProductChoice cloneProductChoice() {
		// The lists are copied into new ArrayLists. Their String, Double and Boolean elements are
		// immutable, so sharing them is enough. The properties are cloned, so changes to the copy
		// do not reach this object.
		ProductChoice clone = new ProductChoice();
		
		// clone primitives and strings
		clone.useSpinner = this.useSpinner;
		clone.prefix = this.prefix;
		clone.choiceValue = this.choiceValue;

		// clone ArrayLists
		clone.choices = new ArrayList<String>(choices.size());
		clone.choices.addAll(choices);
		clone.choicePrices = new ArrayList<Double>(choicePrices.size());
		clone.choicePrices.addAll(choicePrices);
		clone.allowPrefixList = new ArrayList<Boolean>(allowPrefixList.size());
		clone.allowPrefixList.addAll(allowPrefixList);
		
		clone.properties = properties.cloneMySerializableProperties();

		return clone;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Equal choices always share choiceValue, so this stays consistent with equals.
		return choiceValue;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if(obj instanceof ProductChoice) {
			ProductChoice c = (ProductChoice) obj;
			if(c.choiceValue == choiceValue) {
				// Equality compares only the selected index, and the prefix only when the selected
				// choice allows one. Labels and prices are not compared. choiceValue must be a
				// valid index into allowPrefixList.
				if(allowPrefix(choiceValue) && !c.prefix.equals(prefix)) same = false; else same = true;
			}
		}
		return same;
	}
    
}
