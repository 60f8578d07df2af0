/*
 * Accumulates prices per VAT percentage in a Hashtable keyed by the exact Double rate, and derives
 * VAT through OrderProduct.calculateVatPrice. For example, add(24, 10).add(24, 5).add(13, 3) holds
 * 15 under 24 and 3 under 13, lists the rates as [13.0, 24.0] and totals 18.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VatMap {

	public VatMap() {
		
	}

	public VatMap(VatMap other) {
		this();
		map.putAll(other.map);
	}
	
	/**
	 * Returns this so calls can be chained. Rates merge only on exact equality, so 24.0 and
	 * 24.0000001 stay separate entries.
	 */
	public VatMap add(double vatPercentage, double price) {
		Double key = Double.valueOf(vatPercentage);
		Double sum = map.get(key);
		if (sum == null) {
			sum = Double.valueOf(price);
		}
		else {
			sum = Double.valueOf(price + sum.doubleValue());
		}
		map.put(key, sum);
		
		return this;
	}
	
	public VatMap add(VatMap vatMap) {
		Set<Double> v = vatMap.map.keySet();
		for (Double vat: v) {
			add(vat.doubleValue(), vatMap.map.get(vat).doubleValue());
		}
		
		return this;
	}

	public List<Double> getVatPercentagesSorted() {
		final List<Double> vatPercentages = new ArrayList<Double>(map.keySet());
		
		Collections.sort(vatPercentages, new Comparator<Double>() {
			@Override
			public int compare(Double lhs, Double rhs) {
				return lhs > rhs? 1: (lhs < rhs? -1: 0);
			}
		});
		
		return vatPercentages;
	}
	
	/**
	 * An unknown rate yields 0 rather than null, so getVat for that rate works on a price of 0.
	 */
	public double getPrice(double vatPercentage) {
		Double price = map.get(vatPercentage);
		return price == null? 0: price.doubleValue();
	}
	
	public double getVat(double vatPercentage) {
		return OrderProduct.calculateVatPrice(getPrice(vatPercentage), vatPercentage);
	}

	public double getTotal() {
		double total = 0;
		Set<Double> v = map.keySet();
		for (Double vat: v) {
			total += map.get(vat);
		}
		
		return total;
	}

	public double getTotalVat() {
		double totalVat = 0;
		Set<Double> v = map.keySet();
		for (Double vat: v) {
			totalVat += OrderProduct.calculateVatPrice(map.get(vat), vat);
		}
		
		return totalVat;
	}
	
	private Map<Double, Double> map = new Hashtable<Double, Double>();
}
