/*
 * Rows that render themselves as an insert query or one insert values line.
 */
package net.norbedor.mydbtools.communicator;

public interface MyQueryableInterface {
   
   public MyQuery getInsertQuery(String tableName);
      
   public String getInsertQueryValues();
}
