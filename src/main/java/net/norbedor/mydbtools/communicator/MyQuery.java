package net.norbedor.mydbtools.communicator;

/**
 * An SQL statement with its parameters, to be run by a {@link MyDataSourceCommunicator}.
 */
public class MyQuery {

	private final String sql;
	private final Object[] params;

	public MyQuery(String sql, Object... params) {
		this.sql = sql;
		this.params = params;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParams() {
		return params;
	}

	@Override
	public String toString() {
		return sql;
	}
}
