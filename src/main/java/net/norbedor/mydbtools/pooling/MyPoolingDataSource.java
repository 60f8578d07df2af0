/*
 * Configures a DBCP BasicDataSource entirely from its constructor and records peak connection
 * counts. After each checkout, each quiet close and each print, updateStats samples the active and
 * idle counts and raises the stored maxima. Those maxima only grow and are guarded by the instance
 * lock.
 */
package net.norbedor.mydbtools.pooling;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

public class MyPoolingDataSource extends BasicDataSource {

    private int maxConnections = 0;
    private int  maxActiveConnections = 0;
    private int  maxIdleConnections = 0;


    public MyPoolingDataSource(String driverName, String connectionURI, String userName, String password, String validationQuery, int initialPoolSize, int maxActiveConns) {
        this.setDriverClassName(driverName);
        this.setUsername(userName);
        this.setPassword(password);
        this.setUrl(connectionURI);
        this.setDefaultAutoCommit(true);
        this.setDefaultReadOnly(false);
        this.setInitialSize(initialPoolSize);
        // In DBCP a negative maxActive means no limit on checked-out connections, so
        // maxActiveConns only bounds how many idle connections are kept.
        this.setMaxActive(-1);
        this.setMaxIdle(maxActiveConns);
        // Each connection is checked with the validation query before it is handed out. Returned
        // and idle connections are not tested.
        this.setTestOnBorrow(true);
        this.setTestOnReturn(false);
        this.setTestWhileIdle(false);
        this.setValidationQuery(validationQuery);
    }

    // The credentials are ignored; the pool's configured ones are used.
    @Override
    @Deprecated
    public Connection getConnection(String newUsername, String newPassword) throws SQLException {
        return getConnection();
    }

    public Connection getConnection() throws SQLException {
        Connection conn = super.getConnection();
        // Sampling after the borrow counts the new connection as active. Example: with 2 active
        // and 1 idle, a borrow that reuses the idle one gives 3 active, 0 idle, 3 total.
        updateStats();
        return conn;
    }

    @Deprecated
    public void closeConnectionQuietly(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                ;
            }
            // Sampling after close records the connection as returned to idle, unless the pool
            // discarded it.
            updateStats();

        }
    }

    /**
     * Each figure is compared separately, so the three peaks may come from different moments.
     * Example: 4 active and 0 idle, then 1 active and 5 idle, gives peaks of 6 total, 4 active and
     * 5 idle.
     */
    private synchronized void updateStats() {

        int active = this.getNumActive();
        int idle = this.getNumIdle();
        int total = active + idle;

        if (total > maxConnections) {
            maxConnections = total;
        }

        if (active > maxActiveConnections) {
            maxActiveConnections = active;
        }

        if (idle > maxIdleConnections) {
            maxIdleConnections = idle;
        }

    }

    public synchronized void printStats() {
        this.updateStats();
        System.out.println("Maximum Connections: " + maxConnections + ", Maximum Active: " + maxActiveConnections + ", Maximum Idle: " + maxIdleConnections);

        // The counts are read again here, so they may differ from the sample just taken if other
        // threads borrow or return in between.
        int active = this.getNumActive();
        int idle = this.getNumIdle();
        System.out.println("Current Connections: " + (active + idle) + " (Active: " + active + ", Idle: " + idle + ")");
    }

}
