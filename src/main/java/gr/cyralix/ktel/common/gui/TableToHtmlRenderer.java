package gr.cyralix.ktel.common.gui;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A very simple utility for exporting a JTable to HTML code.
 */
public class TableToHtmlRenderer {
    private JTable table;
    private List<String> rowHeaders;
    private PrintWriter out;

    
    /**
     * Απλή συνάρτηση για μετατροπή ενός JTable σε html cod
     *
     * @param   table Το JTable για μετατροπή σε html
     * @param   rowHeaders Τίτλοι γραμμών (αν υπάρχουν)
     * @param   out Η έξοδος για την παραγόμενη κωδικοποίηση html
     */
    public TableToHtmlRenderer(JTable table, List<String> rowHeaders, PrintWriter out) {
        this.table = table;
        this.rowHeaders = rowHeaders;
        this.out = out;
    }

    public void doit(boolean wrapColumnNames, int columnWidth) {

        TableModel m = table.getModel();
        int columns = m.getColumnCount();
        int rows = m.getRowCount();

        // Output the starting table tag.
        out.println("<table align=left width='100%' border=1>");

        // Output the column headers.
        out.println("  <tr>");
        
        // to rowHeader είναι null οταν δεν υπάρχουν rowHeaders!
        if(rowHeaders!=null) out.println("    <th></th>"); //κενό για την περίπτωση που υπάρχουν και rowHeaders
            
        for ( int c = 0; c < columns; c++ ) {
            String name = strip( m.getColumnName(c) );
            if (wrapColumnNames) name = wrap(name);
            String b = "";
            if (columnWidth>0) b += " width='" + columnWidth + "'";
            out.println("    <th align=center" + b + ">" + name + "</th>");
        }
        out.println("  </tr>");

        // For all rows, output each row
        for ( int r = 0; r < rows; r++ ) {
            out.println("  <tr>");
            
            //εάν υπάρχουν κεφαλίτσες για την γραμμή
            if(rowHeaders!=null && rowHeaders.size()>r) out.println("    <th align=center bgcolor='#DDDDDD'>" + strip(rowHeaders.get(r)) + "</th>");
            
            for ( int c = 0; c < columns; c++ ) {
                Object v = m.getValueAt(r,c );
                if ( v == null || v.toString() == null ) v = "";
                String b = "";
                if (v instanceof MyCell) {
                	MyCell cell = (MyCell)v;
                	switch (cell.getHorizontalAlignment()) {
                	case JLabel.RIGHT: b += " align=right"; break;
                	case JLabel.CENTER: b += " align=center"; break;
                	default: break;
                	}
                	if (cell.getColor()!=null) {
	                	String h = Integer.toHexString(cell.getColor().getRGB());
	                	if (h.length()>6) h = h.substring(h.length()-6); // keep only RGB
	                	while (h.length()<6) h = "0" + h; // put leading zeros if missing
	                	b += " bgcolor='#" + h + "'";
                	}
                	if (columnWidth>0) b += " width='" + columnWidth + "'";
                }
                out.println("    <td"
                             + b
                             + ">" 
                             + notEmpty(strip(v.toString()))
                             + "</td>");
            }
            out.println("  </tr>");
        }

        // Finally, output the end table tag.
        out.println("</table>");
    }

    private static String strip(String s) {
        return s==null?null:s.replaceAll("<HTML>","").replaceAll("<html>","").replaceAll("</HTML>","").replaceAll("</html>","");
    }
    
    private static String wrap(String s) {
        return s==null?null:s.replaceAll("","").replaceAll("","");
    }

    private static String notEmpty(Object s) {
        return s==null || s.toString()==null || s.toString().isEmpty()?"":s.toString();
    }
    
    /**
     * Επιστρέφει μορφή HTML από JTable
     *
     * @param   table Το JTable για μετατροπή σε συμβολοσειρά html
     * @param   rowHeaders Τίτλοι γραμμών (αν υπάρχουν)
     * @param   wrapColumnNames Αν θα υπάρξει αναδίπλωση στα ονόματα στηλών
     * @param   columnWidth Πλάτος στηλών (αν είναι θετικό)
     * @return  Η μορφή html για το JTable
     */
    public static String tableToHtml(JTable table, List<String> rowHeaders, boolean wrapColumnNames, int columnWidth) {
    	try {
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8192);
	        PrintWriter out = new PrintWriter(new OutputStreamWriter(byteArrayOutputStream,"UTF-8"));
	        TableToHtmlRenderer renderer = new TableToHtmlRenderer(table,rowHeaders,out);
	        renderer.doit(wrapColumnNames,columnWidth);
	        out.flush();
	        return new String(byteArrayOutputStream.toByteArray(),"UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new RuntimeException(e);
    	}
    }
    
}
