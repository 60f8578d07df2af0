/*
 * Serves the "/waiters" HTML page, which lists the restaurant's waiters in an editable form and,
 * on an "edit" action, writes the submitted rows back to the restaurant and stores it. Form fields
 * carry a 1-based row suffix (id1, name1, …). The edit branch counts consecutive idN parameters,
 * then applies rows 1..count. Rendering then emits one row per existing waiter plus one blank row
 * for adding a waiter, and fills the "$$tableRows$$" placeholder of waiters.html. Output uses the
 * same numbering it reads back, so a rendered form posts in the shape the edit branch expects.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class WaitersPage extends WebPage {

  public WaitersPage(MyLoggerInterface logger, Waiter2AndroidController controller) {
    super(logger,controller);
  }

  @Override
  public String getUri() {
    return "/waiters";
  }

  @Override
  public HttpResponse respondWithError(InetAddress remoteAddress, String uri, String method, Properties headers, Properties parameters) throws Exception {

    String action = parameters.getProperty("action", "");

    Restaurant restaurant = controller.getState().getRestaurant();

    if (action.equals("edit")) {
      int count=0;
      String id = null;
      // Scans id1, id2, … until the first missing one, leaving count equal to the number of rows
      // posted. For example, with id1 and id2 present and id3 absent, count becomes 2 and rows 1
      // and 2 are applied. A gap such as a missing id2 stops the scan at 1, so later rows are
      // ignored.
      do {
        id = parameters.getProperty("id"+(count+1));
        if (id == null) {
          // update the existing waiters and add the new ones
          for(int i=0;i<count;i++) {
            // A missing id defaults to "-1" and is parsed with -1 as the fallback. The lookup
            // below treats a null or unknown result as a row for a new waiter.
            String idStr = parameters.getProperty("id"+(i+1),"-1");
            int id2 = parseInt(idStr,-1);
            String name = parameters.getProperty("name"+(i+1),"").trim();
            String loginName = parameters.getProperty("loginName"+(i+1),"").trim();
            String newPassword = parameters.getProperty("newPassword"+(i+1),"").trim();
            String defaultRoom = parameters.getProperty("defaultRoom"+(i+1),"").trim();
            // A flag is set only when its value is exactly "true". An absent parameter, which is
            // how an unchecked HTML checkbox posts, means false.
            boolean allowedToViewReports = parameters.getProperty("allowedToViewReports"+(i+1),"").equals("true");
            boolean allowedToViewStatistics = parameters.getProperty("allowedToViewStatistics"+(i+1),"").equals("true");
            boolean allowedToViewOtherWaiterOrders = parameters.getProperty("allowedToViewOtherWaiterOrders"+(i+1),"").equals("true");
            boolean allowedToViewClosedOrders = parameters.getProperty("allowedToViewClosedOrders"+(i+1),"").equals("true");
            boolean allowedToViewOpenOrders = parameters.getProperty("allowedToViewOpenOrders"+(i+1),"").equals("true");
            // A missing or unparsable discount falls back to 100.
            int maxDiscountPercentage = parseInt(parameters.getProperty("maxDiscountPercentage"+(i+1),"100"),100);
            boolean allowedToSetOrderProductFree = parameters.getProperty("allowedToSetOrderProductFree"+(i+1),"").equals("true");

            Waiter waiter = restaurant.getWaiterById(id2);
            // A lookup that yields null or the shared unknownWaiter marker counts as no existing
            // waiter.
            if ((waiter == null) || waiter.equals(Waiter.unknownWaiter)) {
              waiter = null;
              // add this waiter if needed, then give it the rest of the settings below
              if ((name.length() > 0) && (loginName.length() > 0) && (newPassword.length() > 0)) {
                restaurant.addNewWaiter(name,loginName,newPassword,defaultRoom,allowedToViewReports,allowedToViewStatistics);
                // The newly added waiter is taken as the last entry of getWaiters().
                waiter = restaurant.getWaiters().get(restaurant.getWaiters().size() - 1);
              }
            }
            if (waiter != null) {
              // Empty name, login name or password keep the stored values. Because the password
              // field is always rendered empty, submitting without typing one keeps the old
              // password.
              if (name.length() > 0) {
                waiter.setName(name);
              }
              if (loginName.length() > 0) {
                waiter.setLoginName(loginName);
              }
              if (newPassword.length() > 0) {
                waiter.setPassword(newPassword);
              }
              // Unlike the three fields above, the room and all permission fields are overwritten
              // on every row, even when empty or false.
              waiter.setDefaultRoom(defaultRoom);
              waiter.setAllowedToViewReports(allowedToViewReports);
              waiter.setAllowedToViewStatistics(allowedToViewStatistics);
              waiter.setAllowedToViewOtherWaiterOrders(allowedToViewOtherWaiterOrders);
              waiter.setAllowedToViewClosedOrders(allowedToViewClosedOrders);
              waiter.setAllowedToViewOpenOrders(allowedToViewOpenOrders);
              waiter.setMaxDiscountPercentage(maxDiscountPercentage);
              waiter.setAllowedToSetOrderProductFree(allowedToSetOrderProductFree);
            }
          }
          // Stamps the edit time and persists once after all rows are applied; the break then
          // leaves the endless scan loop.
          restaurant.setLastEditTime(new Date());
          controller.getStorage().storeRestaurant(restaurant);
          break;
        }
        count++;
      } while (true);
    }

    StringBuffer template = loadHtmlTemplateWithHeaderAndTail("waiters.html");

    StringBuffer sb = new StringBuffer();
    List<Waiter> waiters = restaurant.getWaiters();
    // One row beyond the waiter count, used to add a new waiter.
    int maxTableRows = waiters.size()+1;
    for(int i=0;i<maxTableRows;i++) {
      Waiter waiter = null;
      String id,name,loginName,newPassword,defaultRoom;
      boolean allowedToViewReports,allowedToViewStatistics,allowedToViewOtherWaiterOrders,allowedToViewClosedOrders,allowedToViewOpenOrders;
      int maxDiscountPercentage;
      boolean allowedToSetOrderProductFree;
      if (i < waiters.size()) {
        waiter = waiters.get(i);
        id = String.valueOf(waiter.getId());
        name = waiter.getName();
        loginName = waiter.getLoginName();
        // The stored password is never sent back to the browser.
        newPassword = "";
        defaultRoom = waiter.getDefaultRoom();
        allowedToViewReports = waiter.getAllowedToViewReports();
        allowedToViewStatistics = waiter.getAllowedToViewStatistics();
        allowedToViewOtherWaiterOrders = waiter.getAllowedToViewOtherWaiterOrders();
        allowedToViewClosedOrders = waiter.getAllowedToViewClosedOrders();
        allowedToViewOpenOrders = waiter.getAllowedToViewOpenOrders();
        maxDiscountPercentage = waiter.getMaxDiscountPercentage();
        allowedToSetOrderProductFree = waiter.getAllowedToSetOrderProductFree();
      } else {
        id = "";
        name = "";
        loginName = "";
        newPassword = "";
        defaultRoom = "";
        // The new-waiter row starts with every permission granted and a 100 percent discount
        // limit.
        allowedToViewReports = true;
        allowedToViewStatistics = true;
        allowedToViewOtherWaiterOrders = true;
        allowedToViewClosedOrders = true;
        allowedToViewOpenOrders = true;
        maxDiscountPercentage = 100;
        allowedToSetOrderProductFree = true;
      }

      // Name and login name go through escapeHtml because they sit inside quoted attribute values;
      // the id is a number or empty.
      sb.append("<tr>"+
          "<td align=\"right\"><input type=\"hidden\" name=\"id"+(i+1)+"\" value=\""+id+"\" />"+id+"</td>\n"+
          "<td><input type=\"text\" name=\"name"+(i+1)+"\" value=\""+escapeHtml(name)+"\" size=\"10\" /></td>\n"+
          "<td align=\"center\"><input type=\"text\" name=\"loginName"+(i+1)+"\" value=\""+escapeHtml(loginName)+"\" size=\"5\" /></td>\n"+
          "<td align=\"center\"><input type=\"password\" name=\"newPassword"+(i+1)+"\" value=\""+newPassword+"\" size=\"10\" /></td>\n"+
          "<td align=\"center\">"+select("defaultRoom"+(i+1),restaurant.getTableRooms(),defaultRoom)+"</td>\n"+
          "<td>");

      sb.append("Εμφάνιση αναφορών:");
      sb.append(checkbox("allowedToViewReports"+(i+1),allowedToViewReports)+" ");
      sb.append("<br/>");
      sb.append("Εμφάνιση στατιστικών:");
      sb.append(checkbox("allowedToViewStatistics"+(i+1),allowedToViewStatistics));
      sb.append("<br/>");
      sb.append("Εμφάνιση παραγγελιών άλλων σερβιτόρων:");
      sb.append(checkbox("allowedToViewOtherWaiterOrders"+(i+1),allowedToViewOtherWaiterOrders));
      sb.append("<br/>");
      sb.append("Εμφάνιση κλειστών παραγγελιών:");
      sb.append(checkbox("allowedToViewClosedOrders"+(i+1),allowedToViewClosedOrders));
      sb.append("<br/>");
      sb.append("Εμφάνιση ανοικτών παραγγελιών:");
      sb.append(checkbox("allowedToViewOpenOrders"+(i+1),allowedToViewOpenOrders));
      sb.append("<br/>");
      sb.append("Μέγιστο ποσοστό έκπτωσης:");
      sb.append("<input type=\"text\" name=\"maxDiscountPercentage"+(i+1)+"\" value=\""+maxDiscountPercentage+"\" size=\"5\" />");
      sb.append("<br/>");
      sb.append("Κεράσματα:");
      sb.append(checkbox("allowedToSetOrderProductFree"+(i+1),allowedToSetOrderProductFree));

      sb.append("</td></tr>\n");
    }

    // Substitutes the generated rows for the placeholder in the loaded template.
    replaceAll(template, "$$tableRows$$", sb.toString());

    return new HttpResponse("200 OK","text/html; charset=UTF-8",template.toString());
  }

  // escapes text placed inside an HTML attribute value
  private static String escapeHtml(String s) {
    // Null passes through unchanged rather than becoming an empty string.
    if (s == null) {
      return null;
    }
    // The initial capacity is only a hint, since each escaped character grows into an entity of up
    // to six characters.
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(ch);
      }
    }
    return out.toString();
  }

}
