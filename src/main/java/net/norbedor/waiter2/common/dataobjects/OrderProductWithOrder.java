/*
 * Pairs an OrderProduct with the Order it belongs to, so products from several orders can share
 * one list, be sorted together and still be traced back to their order. The factory wraps a whole
 * product list with one shared order, and sort orders such lists by product priority, then by
 * creation time.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderProductWithOrder {

	public OrderProductWithOrder(OrderProduct orderProduct, Order order) {
		this.orderProduct = orderProduct;
		this.order = order;
	}
	
	public static List<OrderProductWithOrder> createOrderProductWithOrderList(List<OrderProduct> orderProducts, Order order) {
		ArrayList<OrderProductWithOrder> list = new ArrayList<OrderProductWithOrder>(orderProducts.size());
		
		for (OrderProduct orderProduct: orderProducts) {
			list.add(new OrderProductWithOrder(orderProduct, order));
		}
		
		return list;
	}
	
	public OrderProduct getOrderProduct() {
		return orderProduct;
	}
	public Order getOrder() {
		return order;
	}

	/**
	 * Sorts in place, ascending: the lower priority comes first, and equal priorities fall back to
	 * the earlier create time. For example, priorities 1 and 3 put the priority-1 product first
	 * whatever its time.
	 */
	public static void sort(List<OrderProductWithOrder> orderProductWithOrderList) {
		Collections.sort(orderProductWithOrderList, new Comparator<OrderProductWithOrder>() {
			@Override
			public int compare(OrderProductWithOrder p1, OrderProductWithOrder p2) {
				int c = p1.getOrderProduct().getPriority() - p2.getOrderProduct().getPriority();
				if (c == 0) {
					c = p1.getOrderProduct().getCreateTime().compareTo(p2.getOrderProduct().getCreateTime());
				}
				return c;
			}
		});
	}

	/**
	 * orderProduct must be non-null here and in equals. A null order adds 0, which agrees with
	 * equals treating two null orders as equal.
	 */
	@Override
	public int hashCode() {
		int hashCode = orderProduct.hashCode();
		hashCode += (order == null? 0: order.hashCode());
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof OrderProductWithOrder) {
			OrderProductWithOrder other = (OrderProductWithOrder)obj;
			if (orderProduct.equals(other.orderProduct)) {
				if(order == null && other.order == null) {
					result = true;
				}
				else if (order != null && other.order != null && order.equals(other.order)){
					result = true;
				}
			}
		}
		return result;
	}

	private OrderProduct orderProduct;
	private Order order;
}
