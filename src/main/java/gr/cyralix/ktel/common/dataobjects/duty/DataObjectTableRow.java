/*
 * Lets an object supply its column values as one table row.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import java.util.List;

public interface DataObjectTableRow {

	public List<Object> getAsRow();

}
