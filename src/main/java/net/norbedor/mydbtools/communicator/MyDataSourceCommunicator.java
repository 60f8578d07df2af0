package net.norbedor.mydbtools.communicator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;

/**
 * MyDataSourceCommunicator is a low-level API that offers some basic CRUD functionality on a
 * DataSource.<br>
 */
public class MyDataSourceCommunicator {
	private static final boolean DEBUG = false;
	private static final long OLDEST_TIME = 365L * 24 * 60 * 60 * 1000;
	private static ResultSetHandler myResultSetHandler = new MyResultSetHandler();

	private DataSource dataSource;
	
	public MyDataSourceCommunicator(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public DataSource getDataSource() {
		return this.dataSource;
	}
	
	public Connection getConnection() throws SQLException {
		return this.dataSource.getConnection();
	}
	
	public static void beginTransaction(Connection connection) throws SQLException {
		connection.setAutoCommit(false);
		connection.commit();
	}

	public static void rollbackTransaction(Connection connection) throws SQLException {
		connection.rollback();
	}
	
	public static void commitTransaction(Connection connection) throws SQLException {
		connection.commit();
	}
	
	public static void closeConnectionQuietly(Connection connection) {
		DbUtils.closeQuietly(connection);
	}
	
	
	/**
	 * Executes the query and always gets a connection from the connection pool. Then the Connection is returned.
	 * 
	 * @param query the provided parameterized query
	 * @param params the provided parameters for the query 
	 * @return The results of the query
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<MyResultSetRowMap> select(String query,Object... params) throws SQLException {		
		QueryRunner q = new QueryRunner(this.dataSource);
		return (List<MyResultSetRowMap>) q.query(query,params,myResultSetHandler);
		
	}	

	/**
	 * Select just using the provided Connection.
	 * 
	 * @param connection the provided connection to use
	 * @param query the provided parameterized query
	 * @param params the provided parameters for the query 
	 * @return The results of the query
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public static List<MyResultSetRowMap> select(Connection connection, String query,Object... params) throws SQLException {
		QueryRunner q = new QueryRunner();		
		return (List<MyResultSetRowMap>) q.query(connection,query,params,myResultSetHandler);		
	}	
	
	
	public long insert(String query, boolean returnKey, Object ... param) throws SQLException {
		return insert(query, 0, returnKey, param);
	}
	/**
	 * Executes the specified Insert query with the specified timeout and params. 
	 * If a timeoutInSec of zero (0) is specified the Query will not Timeout.
	 * @param timeoutInSec the timeout of the query in seconds (if zero (0), the query will not
	 * 		time out)
	 * @param returnKey if set, the inserted table key will be returned
	 * 
	 * @return Depending on the returnKey flag, either the inserted Row's key, or the rows inserted.
	 * If returnKey is set, the generated key is returned, otherwise the affected rows count is returned
	 * @throws SQLException
	 */
	public long insert(String query, int timeoutInSec, boolean returnKey, Object ... param) throws SQLException{		
		Connection connection = null;
		try{
			connection = this.dataSource.getConnection();
			return insert(connection, query, timeoutInSec, returnKey, param);
						
		}				
		finally{
			DbUtils.closeQuietly(connection);
		}		
	}

	/**
	 * Executes the specified Insert query with the specified timeout and params. 
	 * If a timeoutInSec of zero (0) is specified the Query will not Timeout.
	 * @param timeoutInSec the timeout of the query in seconds (if zero (0), the query will not
	 * 		time out)
	 * @param returnKey if set, the inserted table key will be returned
	 * 
	 * @return Depending on the returnKey flag, either the inserted Row's key, or the rows inserted.
	 * If returnKey is set, the generated key is returned, otherwise the affected rows count is returned
	 * @throws SQLException
	 */
	public static long insert(Connection connection, String query, int timeoutInSec, boolean returnKey, Object ... param) throws SQLException{
		int rows;
		long generatedKey;
		PreparedStatement statement = null;
		ResultSet keys = null;
		try {
			statement = connection.prepareStatement(query,Statement.RETURN_GENERATED_KEYS);
			for(int i=0;i<param.length;i++){
				statement.setObject(i+1, param[i]);
			}
			if(timeoutInSec>0){
				statement.setQueryTimeout(timeoutInSec);
			}
			else{
				statement.setQueryTimeout(0);
			} 
			rows = statement.executeUpdate();
			if(rows > 0){
				if(returnKey){
					keys = statement.getGeneratedKeys();
					if (keys.first()) {
						generatedKey = keys.getLong("GENERATED_KEY");
						return generatedKey;
					} else {
						throw new SQLException("Error executing insert.  Inserted: "+rows+" rows, but no key returned.");
					}
				}
				else{
					return rows;
				}
			}
			else{
				throw new SQLException("Error executing insert. Rows inserted: "+rows);
			}
		}
		finally{
			DbUtils.closeQuietly(keys);
			DbUtils.closeQuietly(statement);
		}
	}
	public int update(String query,Object... params) throws SQLException{
		QueryRunner q = new QueryRunner(this.dataSource);
		return q.update(query,params);
	}
	public static int update(Connection connection, String query, Object... params) throws SQLException{
		QueryRunner q = new QueryRunner();
		return q.update(connection, query, params);
	}
	
	public static Timestamp formatTimestamp(long time) {
		if(time<=OLDEST_TIME) {
			time = OLDEST_TIME;
		}
		Timestamp dateTime = new Timestamp(time);
		return dateTime;
	}
	public static String formatString(String s, int maxLength) {
		if(s.length()> maxLength)
			s= s.substring(0,maxLength);
		return s;
	}
	
	public static int formatYear(long time) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		return c.get(Calendar.YEAR);
	}
}
