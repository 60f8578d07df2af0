/*
 * Reads and writes the fare between two bus stops, four price values per stop pair, in a main fare
 * table or a return fare table. Lookups go through one private query that matches the pair in
 * either direction, and the result is built with the row constructor. The insert methods give two
 * forms: a parameterised single-row query, and a header plus literal value tuple for callers that
 * build their own statement.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.ticket;

import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicketPrice;

import java.sql.SQLException;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyQueryableInterface;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DbPdaTicketPrice extends PdaTicketPrice implements MyQueryableInterface {
	
	/**
	 * Table names used by getPrice and getReturnPrice; they are public and non-final, so changing
	 * them moves every later lookup.
	 */
	public static String defaultTableName = "ticket_price";
	public static String defaultReturnTableName = "ticket_price_return";
	
	public DbPdaTicketPrice() {
		super();
	}
	
	public DbPdaTicketPrice(PdaTicketPrice price) {
		// Copies the stop ids and all four prices out of a plain PdaTicketPrice so it can be
		// written through the insert methods.
		super(price.getDepartureBusStopId(), price.getDestinationBusStopId(), price.getPrice1(), price.getPrice2(), price.getPrice3(), price.getPrice4());
	}
	
	public DbPdaTicketPrice(MyResultSetRowMap row) {
		super(row.getInt("departureBusStopId"), row.getInt("destinationBusStopId"), (float) row.getDouble("price1"), (float) row.getDouble("price2"), (float) row.getDouble("price3"), (float) row.getDouble("price4"));
	}

	public static PdaTicketPrice getPrice(int departureBusStopId, int destinationBusStopId, MyDataSourceCommunicator dsCommunicator) throws SQLException {
		return getPrice(DbPdaTicketPrice.defaultTableName, departureBusStopId, destinationBusStopId, dsCommunicator);
	}

	public static PdaTicketPrice getReturnPrice(int departureBusStopId, int destinationBusStopId, MyDataSourceCommunicator dsCommunicator) throws SQLException {
		return getPrice(DbPdaTicketPrice.defaultReturnTableName, departureBusStopId, destinationBusStopId, dsCommunicator);
	}

	// prices are stored for one direction only, so both directions are searched
	private static PdaTicketPrice getPrice(String table, int departureBusStopId, int destinationBusStopId, MyDataSourceCommunicator dsCommunicator) throws SQLException {
		// The second clause swaps the placeholders, so a lookup for stops 5 and 9 matches a row
		// stored as 5→9 or as 9→5, and LIMIT 1 keeps only the first row when both exist.
		List<MyResultSetRowMap> resultSetList = dsCommunicator.select("SELECT * FROM `" + table + "` WHERE (departureBusStopId=? AND destinationBusStopId=?) OR (destinationBusStopId=? AND departureBusStopId=?) LIMIT 1;", departureBusStopId, destinationBusStopId, departureBusStopId, destinationBusStopId);
		// Returns null when no row matches either direction, so callers must check for it.
		return resultSetList.isEmpty() ? null : new DbPdaTicketPrice(resultSetList.get(0));
	}

	@Override
	public MyQuery getInsertQuery(String tableName) {
		StringBuilder builder = new StringBuilder(getInsertQueryHeader(tableName));
		builder.append(" (?, ?, ?, ?, ?, ?)");
		return new MyQuery(builder.toString(), this.getDepartureBusStopId(), this.getDestinationBusStopId(), this.getPrice1(), this.getPrice2(), this.getPrice3(), this.getPrice4());
	}

	public static String getInsertQueryHeader(String tableName) {
		// The header ends at VALUES without a trailing space; getInsertQuery adds one before its
		// placeholders.
		return "INSERT INTO `" + tableName + "` (`departureBusStopId`, `destinationBusStopId`, `price1`, `price2`, `price3`, `price4`) VALUES";
	}

	@Override
	public String getInsertQueryValues() {
		// Builds a literal tuple such as (5,9,2.5,3.0,4.0,1.5), using the default text form of int
		// and float and no quoting, since every value is numeric.
		StringBuilder builder = new StringBuilder("(");
		builder.append(this.getDepartureBusStopId());
		builder.append(",");
		builder.append(this.getDestinationBusStopId());
		builder.append(",");
		builder.append(this.getPrice1());
		builder.append(",");
		builder.append(this.getPrice2());
		builder.append(",");
		builder.append(this.getPrice3());
		builder.append(",");
		builder.append(this.getPrice4());
		builder.append(")");
		return builder.toString();
	}
}
