/*
 * Serves /producers, where printer producers are edited. On action "edit" it sets the bill
 * printer, then reads the numbered form rows (id1, name1, …) in order. It updates each producer
 * whose id matches, or adds a new one when the row's name, address and type are all filled. It
 * always stamps and stores the restaurant after that. It then renders producers.html with one row
 * per producer, marking those not allowed by the license, plus a trailing blank row for adding a
 * new producer.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;
import net.norbedor.waiter2.pda.android.printer.BitmapPrinterFactory;

public class ProducersPage extends WebPage {
	
	public ProducersPage(MyLoggerInterface logger, Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/producers" ;
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
											String uri, String method, Properties headers, Properties parameters)
				throws Exception {
		
		// check if params are set. if so change the settings!
		final String action = parameters.getProperty("action","");
		
		Restaurant r = controller.getState().getRestaurant();

		if (action.equals("edit")) {
			int billProducerId = parseInt(parameters.getProperty("billProducerId", ""), -1);
						
			// When no producer matches the submitted id, bill printing is turned off and the bill
			// producer cleared. A match turns it on, so the two settings always change together.
			Producer billProducer = r.getProducerById(billProducerId);
			if (billProducer==null) {
				r.setPrintBills(false);
				r.setBillProducer(null);
			} else {
				// printer has been chosen
				r.setPrintBills(true);
				r.setBillProducer(billProducer);
			}
			// Counts rows until the first missing idN, so rows must be numbered from 1 without
			// gaps. With id1, id2 and id4, only two rows are read. The blank row sends an empty id
			// field, which is present, so it is counted.
			int count=0;
			while (true) {
				String id = parameters.getProperty("id"+(count+1));
				if (id==null)
					break;
				count++;
			}

			for (int i=0; i<count; i++) {
				int id = parseInt(parameters.getProperty("id"+(i+1),"-1"), -1);
				String name = parameters.getProperty("name"+(i+1),"").trim();
				String printerAddressName = parameters.getProperty("printerAddressName"+(i+1),"").trim();
				String printerType = parameters.getProperty("printerType"+(i+1),"").trim();

				boolean printsNoteProductDiscount = parameters.getProperty("printsNoteProductDiscount"+(i+1),"").equals("true");
				boolean printsNoteProductPrice = parameters.getProperty("printsNoteProductPrice"+(i+1),"").equals("true");
				boolean printsNoteTotalPrice = parameters.getProperty("printsNoteTotalPrice"+(i+1),"").equals("true");
				
				int numberOfBeeps = parseInt( parameters.getProperty("numberOfBeeps"+(i+1),"0"), 0);
				int beepDurationInMillis = parseInt( parameters.getProperty("beepDurationInMillis"+(i+1),"0"), 0);
			
				// An existing producer gets every field overwritten, even with blank values. A row
				// with no matching producer is added only when name, address and type are all
				// non-empty, so an untouched blank row is ignored.
				Producer p = r.getProducerById(id);
				if (p!=null) {
					p.setName(name);
					p.setPrinterAddressName(printerAddressName);
					p.setPrinterType(printerType);
					p.setPrintsNoteProductDiscount(printsNoteProductDiscount);
					p.setPrintsNoteProductPrice(printsNoteProductPrice);
					p.setPrintsNoteTotalPrice(printsNoteTotalPrice);
					p.setNumberOfBeeps(numberOfBeeps);
					p.setBeepDurationInMillis(beepDurationInMillis);
				} else {
					if (name.length()>0 && printerAddressName.length()>0 && printerType.length()>0) {
						// add new producer
						r.addNewProducer(name, printerAddressName, printerType, printsNoteProductDiscount, printsNoteProductPrice, printsNoteTotalPrice, numberOfBeeps, beepDurationInMillis);
					}
				}
			}
			// Stored even when no row changed anything.
			r.setLastEditTime(new Date());
			controller.getStorage().storeRestaurant(r);
		}
		
		// draw the page
		StringBuffer t = loadHtmlTemplateWithHeaderAndTail("producers.html");

		// getBillProducer is read only when bill printing is on; the edit branch sets both
		// together.
		replaceAll(t, "$$billProducerId$$", r.getPrintBills() ? String.valueOf(r.getBillProducer().getId()) : "" );
		replaceAll(t, "$$numberOfPrinters$$", controller.getApplication().getPreferences().getNumberOfPrinters());

		StringBuffer b = new StringBuffer();
		
		List<Producer> allProducers = r.getProducers();
		// Rows for producers not in this list still render and stay editable, but carry an
		// inactive marker before their id.
		List<Producer> allowedProducers = controller.getProducersAllowedByLicense();
		
		final int allProducersCount = allProducers.size();
		// Loops one time more than there are producers. The final pass, where i equals the count,
		// builds the blank row. For example, 3 producers give rows c = 1..4, and row 4 is empty.
		for (int i=0; i<allProducersCount+1; i++) {
			// The 1-based suffix matches the idN/nameN keys the edit branch reads back.
			int c = i+1;
			
			boolean allowed;
			
			final String id;
			final String name;
			final String printerAddressName;
			final String printerType;
			final boolean printsNoteProductDiscount;
			final boolean printsNoteProductPrice;
			final boolean printsNoteTotalPrice;
			final int numberOfBeeps;
			final int beepDurationInMillis;
			
			if (i < allProducersCount) {
				Producer p = allProducers.get(i);
				allowed = allowedProducers.contains(p);
				
				id			= String.valueOf(p.getId());
				name		= p.getName();
				printerAddressName = p.getPrinterAddressName();
				printerType = p.getPrinterType();
				printsNoteProductDiscount = p.getPrintsNoteProductDiscount();
				printsNoteProductPrice = p.getPrintsNoteProductPrice();
				printsNoteTotalPrice = p.getPrintsNoteTotalPrice();
				numberOfBeeps = p.getNumberOfBeeps();
				beepDurationInMillis = p.getBeepDurationInMillis();
			} else {
				// The blank row defaults to all three note flags on, no beeps and a 100 ms beep
				// duration.
				allowed = true;
				
				id			= "";
				name		= "";
				printerAddressName = "";
				printerType = "";
				printsNoteProductDiscount = true;
				printsNoteProductPrice = true;
				printsNoteTotalPrice = true;
				numberOfBeeps = 0;
				beepDurationInMillis = 100;
			}
			b.append("<tr>");
				// The hidden idN field sends the producer id back, so the edit branch can match
				// the row to a producer.
				b.append(	 "<td align=\"right\">"
							+"<input type=\"hidden\" name=\"id"+c+"\" value=\""+id+"\" />"
							+	(allowed ? "" : "(Ανενεργός) ")
							+id
							+"</td>"
							+"\n"
						);
				b.append(	 "<td>"
							+"<input type=\"text\" name=\"name"+c+"\" value=\""+escapeHtml(name)+"\" size=\"10\" />"
							+"</td>"
							+"\n"
						);
				b.append(	 "<td>"
							+"<input type=\"text\" name=\"printerAddressName"+c+"\" value=\""+escapeHtml(printerAddressName)+"\" size=\"15\" />"
							+"</td>"
							+"\n"
						);
				// Offers every printer type name from the factory and preselects the producer's
				// current type.
				b.append(    "<td align=\"center\">"
							+ select("printerType"+c, Arrays.asList(BitmapPrinterFactory.getAllPrinterTypeNames()), printerType)
							+"</td>"
							+"\n"
						);
				b.append(	 "<td>");
				b.append(	 checkbox("printsNoteProductDiscount"+c, printsNoteProductDiscount) +" ");
				b.append(	 " - ");
				b.append(	 checkbox("printsNoteProductPrice"+c, printsNoteProductPrice) +" ");
				b.append(	 " - ");
				b.append(	 checkbox("printsNoteTotalPrice"+c, printsNoteTotalPrice));
				b.append(	 "</td>"+"\n");
				b.append(	 "<td>");
				b.append(	 "<input type=\"text\" name=\"numberOfBeeps"+c+"\" value=\""+numberOfBeeps+"\" size=\"3\" />");
				b.append(	 " - ");
				b.append(	 "<input type=\"text\" name=\"beepDurationInMillis"+c+"\" value=\""+beepDurationInMillis+"\" size=\"5\" />");
				b.append(	 "</td></tr>"+"\n");
		}
		replaceAll(t, "$$tableRows$$", b.toString() );
		
		return new HttpResponse("200 OK", "text/html; charset=UTF-8", t.toString());
	}

	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
