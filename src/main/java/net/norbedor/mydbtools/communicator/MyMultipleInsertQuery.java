/*
 * Builds multi-row INSERT statements by joining value lines with commas after a fixed header. The
 * static insert sends a list of rows in batches of at most 100 per statement through the
 * communicator.
 */
package net.norbedor.mydbtools.communicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyMultipleInsertQuery {
   public static void insert(
         List<MyQueryableInterface> queryables, 
         String insertQueryHeader, 
         MyDataSourceCommunicator dsCommunicator) throws SQLException {
      if(queryables==null || queryables.size()==0) return;
      // Ceiling division: 250 rows give 2 full pages plus 1 for the remaining 50, so 3 statements.
      int pages = queryables.size() / 100;
      if (queryables.size() % 100 > 0) pages++;

      for(int page=0; page<pages;page++) {
         MyMultipleInsertQuery q;
         q = new MyMultipleInsertQuery(insertQueryHeader);
         
         // Page p covers indices 100*p through 100*p+99, cut short at the list end.
         for(int i=page*100; i<(page+1)*100 && i<queryables.size(); i++) {
            q.addValueLine(queryables.get(i).getInsertQueryValues());
         }
         // Each page is a separate insert call with its own connection; a thrown SQLException
         // stops the remaining pages.
         dsCommunicator.insert(q.getGeneratedQuery(), false);
      }      
   }

   private String header;
   private List<String> valueLines;

   public MyMultipleInsertQuery(String header) {
      this.header = header;
      this.valueLines = new ArrayList<String>();
   }

   public void addValueLine(String valueLine) {
      valueLines.add(valueLine);
   }

   public String getGeneratedQuery() {
      StringBuffer b = new StringBuffer();
      b.append(header);
      // With no value lines, the query is just the header plus this space.
      b.append(' ');

      for (int i = 0; i < valueLines.size(); i++) {
         b.append(valueLines.get(i));
         if (i != valueLines.size() - 1) {
            b.append(',');
         }
      }

      return b.toString();
   }
}
