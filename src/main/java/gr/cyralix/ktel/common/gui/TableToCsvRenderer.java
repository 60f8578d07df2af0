package gr.cyralix.ktel.common.gui;

import gr.cyralix.ktel.common.util.KtelSwingUtil;
import gr.cyralix.ktel.common.util.MyLogger;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A very simple utility for exporting a JTable to CSV.
 */
public class TableToCsvRenderer {

	private static final String SEPERATOR = ";";
    private JTable table;
    private List<String> rowHeaders;
    private PrintWriter out;

    
    /**
     * Απλή συνάρτηση για μετατροπή ενός JTable σε csv μορφή
     *
     * @param   table Το JTable για μετατροπή σε csv
     * @param   rowHeaders Τίτλοι γραμμών (αν υπάρχουν)
     * @param   out Η έξοδος για την παραγόμενη μορφή csv
     */
    public TableToCsvRenderer(JTable table, List<String> rowHeaders, PrintWriter out) {
        this.table = table;
        this.rowHeaders = rowHeaders;
        this.out = out;
    }

    public void doit() {

        TableModel m = table.getModel();
        int columns = m.getColumnCount();
        int rows = m.getRowCount();
        
        // to rowHeader είναι null οταν δεν υπάρχουν rowHeaders!
        if(rowHeaders!=null) out.print(SEPERATOR); //κενό για την περίπτωση που υπάρχουν και rowHeaders

        //εγγραφή των κεφαλίδων
        for ( int c = 0; c < columns; c++ ) {
            String name = strip( m.getColumnName(c) );
            out.print(name);
            if (c!=(columns-1)) out.print(SEPERATOR);
        }
        out.println();

        //εγγραφή των γραμμών
        for ( int r = 0; r < rows; r++ ) {
            
            //εάν υπάρχουν κεφαλίτσες για την γραμμή
            if(rowHeaders!=null && rowHeaders.size()>r) out.print(strip(rowHeaders.get(r))+SEPERATOR);
            
            for ( int c = 0; c < columns; c++ ) {
                Object v = m.getValueAt(r,c );
                if ( v == null || v.toString() == null ) v = "";
                out.print(strip(v.toString()));
                if (c!=(columns-1)) out.print(SEPERATOR);
            }
            
            out.println(); //new line
        }

    }

    private static String strip(String s) {
        return s==null?null:s.replaceAll(SEPERATOR,",");
    }
    
    
    /**
     * Επιστρέφει μορφή CSV από JTable
     *
     * @param   table Το JTable για μετατροπή σε συμβολοσειρά csv
     * @param   rowHeaders Τίτλοι γραμμών (αν υπάρχουν)
     * @return  Η μορφή csv για το JTable
     */
    public static String tableToCsv(JTable table, List<String> rowHeaders) {
    	try {
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8192);
	        PrintWriter out = new PrintWriter(new OutputStreamWriter(byteArrayOutputStream,"UTF-8"));
	        TableToCsvRenderer renderer = new TableToCsvRenderer(table,rowHeaders,out);
	        renderer.doit();
	        out.flush();
	        return new String(byteArrayOutputStream.toByteArray(),"UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Απλή μέθοδος για να εξάγει το περιεχόμενο ενός JTable σαν csv encoded με ISO-8859-7
     * 
     * @param table Το JTable
     * @param rowHeaders Τίτλοι γραμμών
     * @param parent Το component που ανοίγει το σχετικό dialog
     */
    public static void tableToExportedCsv(JTable table, List<String> rowHeaders, Component parent) {
    	tableToExportedCsv(table, rowHeaders, "ISO-8859-7", parent);
    }
    
    /**
     * Απλή μέθοδος για να εξάγει το περιεχόμενο ενός JTable σαν csv
     * 
     * @param table Το JTable
     * @param rowHeaders Τίτλοι γραμμών
     * @param encoding Το encoding (συνηθισμένα "ISO-8859-7")
     * @param parent Το component που ανοίγει το σχετικό dialog
     */
    public static void tableToExportedCsv(JTable table, List<String> rowHeaders, String encoding, Component parent) {
    	String csv = tableToCsv(table, rowHeaders);
    	
    	JFileChooser chooser = new JFileChooser();
    	chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setSelectedFile(new File("export.csv"));
        int result = chooser.showSaveDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            FileOutputStream out = null;
            try {
            	out = new FileOutputStream(file);
            	out.write(csv.getBytes(encoding));
            } catch (Exception e) {
            	MyLogger.getDefaultLogger().error("Error exporting csv",e);
				KtelSwingUtil.showErrorDialog(parent, "Παρουσιάστηκε πρόβλημα στην αποθήκευση αρχείου.\nΠαρακαλώ δοκιμάστε ξανά.");
            } finally {
            	if (out!=null) try {
					out.close();
				} catch (Exception e) {}
            }
        }
    }
}
