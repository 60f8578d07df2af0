/*
 * Splits a ticket price into three parts: the amount subject to VAT, the amount not subject to it,
 * and the VAT itself. The formula depends on whether RoutePoint reports the trip as abroad. Both
 * formulas round to cents and get the last part by subtraction, so the parts add back to the price
 * up to float error. fixTicketPriceVat applies the split to selected stored tickets. It writes one
 * UPDATE statement per ticket to standard output and to a file without executing them.
 */
package gr.cyralix.ktel.common.util;

import gr.cyralix.ktel.common.dataobjects.duty.task.RoutePoint;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyJseResultSetRowMap;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;

public class KtelTicketUtil {
	public static final float TICKET_VAT = 13.0f;

	/**
	 * Returns {priceSubjectToVat, priceNotSubjectToVat, vat}; the RoutePoint lookups may throw
	 * SQLException.
	 */
	public static float[] calculatePriceVat(int vehicleId, int departureId, int destinationId, float price, float vatPercentage) throws SQLException {
		return RoutePoint.isAbroad(departureId, destinationId)? calculateOutsideGreecePriceVat(departureId, destinationId, price, vatPercentage) : calculateInGreecePriceVat(price, vatPercentage);
	}

	public static float[] calculateOutsideGreecePriceVat(int departureId, int destinationId, float price, float vatPercentage) throws SQLException {
		float percentage = RoutePoint.getPercentageWithVat(departureId, destinationId);
		float vatFactor = 1.0f + vatPercentage / 100.0f;
		// Solves price = n*vatFactor + n*(100/percentage - 1) for the taxed net n, so percentage
		// is the taxed share of all net value. Example: price 21.30, VAT 13, percentage 50 gives
		// 21.30/2.13 = 10.00, priceWithVat 11.30, subject 10.00, not subject 10.00, vat 1.30. A
		// percentage of 0 makes the divisor infinite, so n is 0 and the whole price goes to
		// priceNotSubjectToVat.
		float kathariAksia = (price / (vatFactor - (1.0f - 100.0f / percentage)));
		float priceWithVat = (kathariAksia * vatFactor);
		priceWithVat = Math.round(priceWithVat * 100.0f) / 100.0f;
		float priceSubjectToVat = priceWithVat / vatFactor;
		priceSubjectToVat = Math.round(priceSubjectToVat * 100.0f) / 100.0f;
		// Uses the rounded priceWithVat so the two price parts sum to price.
		float priceNotSubjectToVat = price - priceWithVat;
		float vat = priceWithVat - priceSubjectToVat;
		return new float[] { priceSubjectToVat, priceNotSubjectToVat, vat };
	}

	public static float[] calculateInGreecePriceVat(float price, float vatPercentage) throws SQLException {
		float vatFactor = 1.0f + vatPercentage / 100.0f;
		// Example: price 10 at 13 percent gives 8.8496, rounded to 8.85, and vat 1.15 by
		// subtraction; the untaxed part here is always 0.
		float priceSubjectToVat = price / vatFactor;
		priceSubjectToVat = Math.round(priceSubjectToVat * 100.0f) / 100.0f;
		float vat = price - priceSubjectToVat;
		return new float[] { priceSubjectToVat, 0.0f, vat };
	}

	@SuppressWarnings("boxing")
	public void fixTicketPriceVat() {
		try {
			MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
			QueryRunner queryRunner = new QueryRunner(dsCommunicator.getDataSource());
			// Reads the whole result set in one pass; every exception inside is printed and
			// swallowed, and null is returned.
			ResultSetHandler myResultSetHandler = new ResultSetHandler() {

				@Override
				public Object handle(ResultSet rs) throws SQLException {
					PrintWriter writer = null;
					try {
						ResultSetMetaData metaData = rs.getMetaData();
						int colums = metaData.getColumnCount();
						writer = new PrintWriter("/home/someuser/Desktop/ctrs_ticket.sql");
						while (rs.next()) {
							MyResultSetRowMap row = new MyJseResultSetRowMap(colums);
							for (int i = 1; i <= colums; i++) {
								String name = metaData.getColumnName(i);
								Object value = rs.getObject(i);
								if (value != null) {
									row.addValue(name, value);
								}
							}
							int vehicleId = row.getInt("vehicleId");
							int departureId = row.getInt("departureBusStopId");
							int destinationId = row.getInt("destinationBusStopId");
							float price = (float) row.getDouble("price");
							// Recomputes at TICKET_VAT whatever rate the ticket was stored with.
							float vatPercentage = TICKET_VAT;
							float[] priceVat = KtelTicketUtil.calculatePriceVat(vehicleId, departureId, destinationId, price, vatPercentage);
							float priceSubjectToVat = priceVat[0];
							float priceNotSubjectToVat = priceVat[1];
							float vat = priceVat[2];
							String query = new StringBuilder().append("UPDATE ticket set priceSubjectToVat=").append(priceSubjectToVat)
							        .append(",priceNotSubjectToVat=").append(priceNotSubjectToVat).append(",vat=").append(vat)
							        .append(",vatPercentage=").append(vatPercentage).append(" WHERE id=").append(row.getInt("id")).append(";")
							        .toString();
							System.out.println(query);
							writer.println(query);
							// Flushing each line keeps statements written before an exception in
							// the file.
							writer.flush();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (writer != null) {
							writer.close();
						}
					}
					return null;
				}
			};
			queryRunner.query("SELECT id, departureBusStopId, destinationBusStopId, vehicleId, price FROM ticket " + //$NON-NLS-1$
			        "WHERE  (" + //$NON-NLS-1$
			        "`departureBusStopId` in (select pointId from route_point_feature where featureId=1001) OR " + //$NON-NLS-1$
			        "`destinationBusStopId` in (select pointId from route_point_feature where featureId=1001)" + //$NON-NLS-1$
			        ") AND " + //$NON-NLS-1$
			        "timeIssued<'2011-11-01' AND " + //$NON-NLS-1$
			        "`price`>0", new Object[] {}, myResultSetHandler); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
