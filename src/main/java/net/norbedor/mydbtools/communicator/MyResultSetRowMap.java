/*
 * Read access to one query row by column name, with typed getters, plus addValue for filling it
 * while reading a result set.
 */
package net.norbedor.mydbtools.communicator;

import java.sql.Time;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface MyResultSetRowMap {

   public abstract void addValue(String name, Object value);
   
   public abstract int getInt(String name);
   
   public abstract long getLong(String name);
   
   public abstract double getDouble(String name);
   
   public abstract String getString(String name);
   
   public abstract Date getDate(String name);
   
   public abstract java.sql.Date getSqlDate(String name);
   
   public abstract Time getSqlTime(String name);
   
   public abstract boolean getBoolean(String name);
   
   /**
    * Exposes every stored name and value pair, for walking a row without knowing its columns.
    */
   public abstract Set<Map.Entry<String, Object>> entrySet();

}
