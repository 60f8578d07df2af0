/*
 * Serves the reports page in one of two modes. When type is report and every part of both dates
 * parses, it returns a plain-text report for the chosen waiter and period. StatisticsUtil builds
 * that report as either sums or per-product figures, depending on reportType. Otherwise the page
 * renders the reports.html form. The form holds an optional alert message, waiter and report-type
 * dropdowns, and from/to date-time selectors that default to the whole of today. It also shows a
 * table of per-day order counts from the database, and the years in that table feed the year
 * dropdown.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;
import net.norbedor.waiter2.pda.android.util.StatisticsUtil;

public class ReportsPage extends WebPage {

	public ReportsPage(MyLoggerInterface logger,
			Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/reports";
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress, String uri,
			String method, Properties headers, Properties parameters)
			throws Exception {
		String type = parameters.getProperty("type","").trim();
		// A missing or non-numeric waiter parameter leaves waiterId at -1, the id of the leading
		// entry in the waiter dropdown.
		String s = parameters.getProperty("waiter","-1").trim();
		int waiterId = -1;
		try{
			waiterId = Integer.parseInt(s);
		}catch(Exception exc){

		}
		String reportType = parameters.getProperty("reportType","").trim();
		String fromYear = parameters.getProperty("fromYear","").trim();
		String fromMonth = parameters.getProperty("fromMonth","").trim();
		String fromDay = parameters.getProperty("fromDay","").trim();
		String fromHour = parameters.getProperty("fromHour","").trim();
		String fromMinute = parameters.getProperty("fromMinute","").trim();
		String fromSecond = parameters.getProperty("fromSecond","").trim();
		String toYear = parameters.getProperty("toYear","").trim();
		String toMonth = parameters.getProperty("toMonth","").trim();
		String toDay = parameters.getProperty("toDay","").trim();
		String toHour = parameters.getProperty("toHour","").trim();
		String toMinute = parameters.getProperty("toMinute","").trim();
		String toSecond = parameters.getProperty("toSecond","").trim();
		Date from;
		Date to = null;
		// Any missing or non-numeric date part throws NumberFormatException, which sets from to
		// null and sends the request to the form branch. Calendar months are zero-based, hence the
		// -1. A lenient Calendar, the default, rolls an out-of-range day such as 31 in a 30-day
		// month into the next month.
		try{
			Calendar c = Calendar.getInstance();
			c.set(Integer.parseInt(fromYear), 
					Integer.parseInt(fromMonth)-1, 
					Integer.parseInt(fromDay), 
					Integer.parseInt(fromHour), 
					Integer.parseInt(fromMinute), 
					Integer.parseInt(fromSecond)
					);
			from = c.getTime();
			// The same Calendar is reused for the end date; the fields set here overwrite the
			// start values, which were already captured in from.
			c.set(Integer.parseInt(toYear), 
					Integer.parseInt(toMonth)-1, 
					Integer.parseInt(toDay), 
					Integer.parseInt(toHour), 
					Integer.parseInt(toMinute), 
					Integer.parseInt(toSecond)
					);
			to = c.getTime();
		}catch(NumberFormatException e){
			from = null;
		}

		if(type.equals("report") && from != null && to != null){
			// A reversed range is swapped instead of rejected, so the report always runs from the
			// earlier instant to the later one.
			if(from.after(to)){
				Date tmp = from;
				from = to;
				to = tmp;
			}
			Waiter waiter = controller.getState().getRestaurant().getWaiterById(waiterId);
			String t;
			// An unrecognized reportType still returns status 200, with an empty plain-text body.
			if(reportType.equals("1")){
				t = StatisticsUtil.setupSums(waiter, from, to, controller, controller.getState());
			}else if(reportType.equals("2")){
				t = StatisticsUtil.setupPerProduct(waiter, from, to, controller, controller.getState());
			}else{
				t = "";
			}
			// The report is sent as plain text, not HTML, so the StatisticsUtil output goes out
			// without any template.
			return new HttpResponse("200 OK", "text/plain; charset=UTF-8", t);
		}else{
			StringBuffer t = loadHtmlTemplateWithHeaderAndTail("reports.html");
			String msg = parameters.getProperty("msg","").trim();
			String bodyParameters;
			if(msg.length()>0){
				// escape for a JavaScript string literal inside an HTML attribute
				String safeMsg = msg.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\r", "\\r").replace("\n", "\\n")
						.replace("&", "&amp;").replace("\"", "&quot;")
						.replace("<", "&lt;").replace(">", "&gt;");
				// The order of the replacements matters. Backslashes are doubled first, so the
				// backslashes added for quotes and line breaks are not doubled again. The HTML
				// entities come last, because the browser decodes the attribute before it runs the
				// script. For example, the message it's ends up as alert('it\'s').
				bodyParameters = "onLoad=\"alert('" + safeMsg + "')\"";
			}else{
				bodyParameters = "";
			}
			replaceAll(t, "$$bodyParameters$$", bodyParameters);
	
			// These are parallel lists: the label at each position belongs with the id at the same
			// position, and position 0 holds the -1 entry that is preselected.
			List<String> waiterNames = new ArrayList<String>();
			List<String> waiterIds = new ArrayList<String>();
			waiterNames.add("Όλοι");
			waiterIds.add("-1");
			List<Waiter> waiters = controller.getState().getRestaurant().getWaiters();
			for(Waiter w : waiters){
				waiterNames.add(w.getLoginNameAndName());
				waiterIds.add(String.valueOf(w.getId()));
			}
			String waiterSelect = select("waiter", waiterNames, waiterIds, "-1"); 
			replaceAll(t, "$$waiterSelect$$", waiterSelect);
	
			replaceAll(t, "$$reportTypeSelect$$", select("reportType", 
					Arrays.asList("Συγκεντρωτικά Στατιστικά","Στατιστικά ανά προϊόν"), 
					Arrays.asList("1", "2"), reportType));
			
			// Each row holds a MyDate in slot 0 and an Integer order count in slot 1; the casts
			// below depend on that shape.
			List<Object[]> stats = controller.getDataBaseHelper().getOrderStats();
	
			List<String> seconds = new ArrayList<String>(60);
			for(int i=0;i<60;i++){
				seconds.add(String.valueOf(i));
			}
	
			List<String> minutes = new ArrayList<String>(60);
			for(int i=0;i<60;i++){
				minutes.add(String.valueOf(i));
			}
	
			List<String> hours = new ArrayList<String>(24);
			for(int i=0;i<=23;i++){
				hours.add(String.valueOf(i));
			}
	
			List<String> days = new ArrayList<String>(31);
			for(int i=1;i<=31;i++){
				days.add(String.valueOf(i));
			}
	
			List<String> months = new ArrayList<String>(12);
			for(int i=1;i<=12;i++){
				months.add(String.valueOf(i));
			}
	
			List<String> years = new ArrayList<String>();
			// Years are collected from the stats rows in row order without duplicates. Today's
			// year is added if it is missing, so the default selection below is always in the
			// list.
			for(Object[] os : stats){
				String year = String.valueOf(((MyDate)os[0]).getYearMonthDay()[0]);
				if(!years.contains(year)){
					years.add(year);
				}
			}
	
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			String todayDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			String todayMonth = String.valueOf(c.get(Calendar.MONTH)+1);
			String todayYear = String.valueOf(c.get(Calendar.YEAR));
			if(!years.contains(todayYear)){
				years.add(todayYear);
			}
	
			StringBuffer b = new StringBuffer();
			// The start defaults to 0:0:0 today and the end, set below, to 23:59:59 today, so an
			// unchanged form covers the current day.
			b.append(select("fromDay", days, todayDay));
			b.append("/");
			b.append(select("fromMonth", months, todayMonth));
			b.append("/");
			b.append(select("fromYear", years, todayYear));
			b.append(" ");
			b.append(select("fromHour", hours, "0"));
			b.append(":");
			b.append(select("fromMinute", minutes, "0"));
			b.append(":");
			b.append(select("fromSecond", seconds, "0"));
			replaceAll(t, "$$fromDateSelect$$", b.toString());
	
			StringBuffer b1 = new StringBuffer();
			b1.append(select("toDay", days, todayDay));
			b1.append("/");
			b1.append(select("toMonth", months, todayMonth));
			b1.append("/");
			b1.append(select("toYear", years, todayYear));
			b1.append(" ");
			b1.append(select("toHour", hours, "23"));
			b1.append(":");
			b1.append(select("toMinute", minutes, "59"));
			b1.append(":");
			b1.append(select("toSecond", seconds, "59"));
			replaceAll(t, "$$toDateSelect$$", b1.toString());
	
			StringBuffer b2 = new StringBuffer();
			// Each stats row becomes one table row showing the date and its order count.
			for(Object[] row : stats){
				b2.append("<tr><td align=\"left\">" + ((MyDate)row[0]).toShortestString() + "</td>");
				b2.append("<td align=\"right\">" + ((Integer)row[1]).intValue() + "</td>");
				b2.append("</tr>");
				b2.append('\n');
			}
	
			replaceAll(t, "$$tableRows$$", b2.toString());
	
			return new HttpResponse("200 OK", "text/html; charset=UTF-8", t.toString());
		}
	}
}
