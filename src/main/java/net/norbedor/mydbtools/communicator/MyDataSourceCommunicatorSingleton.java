/*
 * Holds one process-wide DataSource and lazily builds a single MyDataSourceCommunicator around it.
 * The call order is initialize, then getCommunicator any number of times, then closeCommunicator
 * before another initialize. All three methods synchronize on one lock object, so the fields
 * change together.
 */
package net.norbedor.mydbtools.communicator;

import java.sql.SQLException;

import javax.sql.DataSource;

public class MyDataSourceCommunicatorSingleton {
	private static volatile DataSource dataSource = null;
	private static Runnable dataSourceCloser = null;
	private static volatile MyDataSourceCommunicator communicator = null;
	private static volatile Object lock = new Object();
	
	private MyDataSourceCommunicatorSingleton() {
	}
	
	public static void initialize(DataSource dataSource, Runnable dataSourceCloser) throws SQLException{
		synchronized (lock) {
			// Only a non-null dataSource counts as initialized, so initializing with null can be
			// repeated and leaves getCommunicator failing.
			if(MyDataSourceCommunicatorSingleton.dataSource != null) {
				throw new SQLException("MyDataSourceCommunicatorSingleton.initialize() can not be called more than once. Call closeCommunicator() first.");
			}
			MyDataSourceCommunicatorSingleton.dataSource = dataSource;
			MyDataSourceCommunicatorSingleton.dataSourceCloser = dataSourceCloser;
		}
	}
	
	public static MyDataSourceCommunicator getCommunicator() throws SQLException {
		synchronized (lock) {
			if(dataSource == null) {
				throw new SQLException("MyDataSourceCommunicatorSingleton.initialize() must be called first");
			}
			if(communicator == null) {
				// Created on the first request after each initialize; closeCommunicator drops it,
				// so the next initialize gets a new one.
				communicator = new MyDataSourceCommunicator(dataSource);
			}
			return communicator;
		}
	}
	public static void closeCommunicator() {
		synchronized (lock) {
			if(dataSourceCloser != null) {
				// Exceptions from the closer are swallowed so the fields below are still reset and
				// a later initialize can succeed.
				try {dataSourceCloser.run();} catch(Exception ex) {}
			}
			dataSourceCloser = null;
			dataSource = null;
			communicator = null;
			
		}
	}
}
