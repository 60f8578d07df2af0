/*
 * Holds the four creation fields that identify an order (id, create time, create waiter id and
 * create terminal id) as OrderBase.getKey builds them; the values are set once in the constructor
 * and only read afterwards.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.util.Date;

public class OrderBaseKey {

    private long orderId;
    private Date createTime;
    private int createWaiterId;
    private long createTerminalId;

	public OrderBaseKey(long orderId, Date createTime, int createWaiterId, long createTerminalId) {
		this.orderId = orderId;
		this.createTime = createTime;
		this.createWaiterId = createWaiterId;
		this.createTerminalId = createTerminalId;
	}

    public long getOrderId() {
        return orderId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getCreateWaiterId() {
        return createWaiterId;
    }

    public long getCreateTerminalId() {
        return createTerminalId;
    }
}
