/*
 * Turns a JDBC result set into a list of MyResultSetRowMap objects, one per row, keyed by column
 * label. MyDataSourceCommunicator passes it to QueryRunner in its select methods.
 */
package net.norbedor.mydbtools.communicator;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.ResultSetHandler;

class MyResultSetHandler implements ResultSetHandler{
   
	public MyResultSetHandler() {
		super();
	}
	public Object handle(ResultSet rs) throws SQLException{
      
      ResultSetMetaData metaData = rs.getMetaData();
      
      int colums = metaData.getColumnCount();
      
      List<MyResultSetRowMap> results = new ArrayList<MyResultSetRowMap>();
      while(rs.next()) {
         MyResultSetRowMap row = new MyJseResultSetRowMap(colums);

         for(int i=1;i<=colums;i++){
            // Labels are used, so aliases from AS clauses become the keys; a repeated label keeps
            // the last column's value.
            String name = metaData.getColumnLabel(i);
            Object value = rs.getObject(i);
            // SQL NULL columns are left out, so the row map has no entry for them.
            if(value != null){
               row.addValue(name,value);
            }
         }
         results.add(row);
      }
      return results;
      
   }
}
