package gr.cyralix.ktel.print.html;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.PrintWriter;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Preview frame for one or more HTML pages. Each entry of htmlText is printed or saved as a
 * separate job. htmlText must be non-empty, because entry 0 is shown. The constructor makes the
 * frame visible, so build it on the event thread through showHtmlPrinter.
 */
public class HtmlPrinter extends JFrame {

    private static final long serialVersionUID = 7880345656654544351L;

    // The job name
    private String jobName;

    // The text to be printed
    private String htmlText[];

    // Default page format
    private PageFormat pageFormat;

    // The frame components
    private JEditorPane htmlPane;

    private JPanel mainPanel;

    private JScrollPane scrollPane;

    private JCheckBox onePageOnlyCheckBox;

    /**
     * Constructs a new {@code HtmlPrinter} object.
     * 
     * @param title
     *            the frame title
     * @param jobName
     *            the name of the job (used for the printer spooler)
     * @param htmlText
     *            the text to be printed
     * @param width
     *            the frame width
     * @param height
     *            the frame height
     */
    protected HtmlPrinter(String title, String jobName, String[] htmlText, int width, int height) {
        super(title);

        this.jobName = jobName;
        this.htmlText = htmlText;

        // Set the default page format specifing 18 points margins
        pageFormat = PrinterJob.getPrinterJob().defaultPage();
        Paper paper = pageFormat.getPaper();
        double margin = 18.0;
        // 18 pt is a quarter inch on each side. A 612 x 792 pt sheet leaves a 576 x 756 pt
        // imageable area.
        paper.setImageableArea(margin, margin, paper.getWidth() - 2.0 * margin, paper.getHeight() - 2.0 * margin);
        // getPaper returns a copy, so the margins apply only once set back.
        pageFormat.setPaper(paper);

        // Handle closing the window
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, the window's close button and the close button both end in
        // closeWindow.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeWindow();
            }
        });

        // Create and setup the components
        htmlPane = new JEditorPane("text/html", htmlText[0]);
        // Keeps the view scrolled to the top of the content.
        htmlPane.setCaretPosition(0);
        htmlPane.setEditable(false);
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(htmlPane, BorderLayout.CENTER);
        scrollPane = new JScrollPane(mainPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        // Create and setup the tool box
        JPanel toolBox = new JPanel();
        toolBox.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        // Create the print button
        JButton printButton = new JButton("Εκτύπωση");
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // print() runs in a later event, after this action event has returned.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        print();
                    }
                });
            }
        });
        toolBox.add(printButton);

        // Create a spacer
        JPanel spacer1 = new JPanel();
        spacer1.setPreferredSize(new Dimension(20, 10));
        toolBox.add(spacer1);

        // Create the page setup button
        JButton pageSetupButton = new JButton("Μορφοποίηση σελίδας");
        pageSetupButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        pageSetup();
                    }
                });
            }
        });
        toolBox.add(pageSetupButton);

        // Create the one page only checkbox
        onePageOnlyCheckBox = new JCheckBox("Σε μία μόνο σελίδα", false);
        toolBox.add(onePageOnlyCheckBox);

        // Create a spacer
        JPanel spacer2 = new JPanel();
        spacer2.setPreferredSize(new Dimension(20, 10));
        toolBox.add(spacer2);

        // Create the save button
        JButton saveButton = new JButton("Αποθήκευση");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        saveToFile();
                    }
                });
            }
        });
        toolBox.add(saveButton);

        // Create a spacer
        JPanel spacer3 = new JPanel();
        spacer3.setPreferredSize(new Dimension(20, 10));
        toolBox.add(spacer3);

        // Create the close button
        JButton closeButton = new JButton("Κλείσιμο");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        toolBox.add(closeButton);

        // Place the tool box
        getContentPane().add(toolBox, BorderLayout.SOUTH);

        // Complete frame setup
        setSize(width, height);
        setResizable(false);
        setVisible(true);
        toFront();

    }

    /**
     * Run the page setup dialog.
     */
    protected void pageSetup() {
        PrinterJob pj = PrinterJob.getPrinterJob();
        down();
        // pageDialog returns the same format when cancelled, so the previous settings stay.
        pageFormat = pj.pageDialog(pageFormat);
        up();
    }

    /**
     * Run the print job or jobs and close the window.
     */
    protected void print() {
        // An empty array prints nothing and keeps the window open. The window closes only when a
        // print service was chosen in the dialog.
        if (htmlText.length == 1) {
            PrintService printService = print(null, jobName);
            if (printService != null)
                closeWindow();
        } else if (htmlText.length > 1) {
            // Only the first job prompts the user. Its service is reused for the rest, named with
            // a 1-based suffix such as job1, job2.
            PrintService printService = print(null, jobName + "1");
            if (printService != null) {
                for (int i = 1; i < htmlText.length; i++) {
                    // The pane's content is swapped in place. Width is kept so the text wraps as
                    // before, and height is taken from the new content so the next vista paginates
                    // it rather than the previous size.
                    int oldWidth = htmlPane.getWidth();
                    htmlPane.setText(htmlText[i]);
                    scrollPane.validate();
                    htmlPane.setSize(oldWidth, htmlPane.getMinimumSize().height);
                    // A failing later job shows a message but does not stop the loop.
                    print(printService, jobName + (i + 1));
                }
                closeWindow();
            }
        }
    }

    /**
     * Run the print job and return the selected print service, if any.
     * 
     * @param printService
     *            optional print service, if not given user is prompted
     * @param currentJobName
     *            the job name
     * @return the print service or {@code null}
     */
    private PrintService print(PrintService printService, String currentJobName) {
        // A new vista per job, so it reflects the pane's current content and pageFormat.
        JComponentVista vista = new JComponentVista(htmlPane, pageFormat);
        boolean onePageOnly = onePageOnlyCheckBox.isSelected();
        if (onePageOnly) {
            vista.scaleToFit(false);
        } else {
            vista.scaleToFitX();
        }
        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setPageable(vista);
        pj.setJobName(currentJobName);
        try {
            // No service means prompting the user. On cancel nothing prints and null is returned.
            if (printService == null) {
                down();
                boolean ok = pj.printDialog();
                up();
                if (ok) {
                    printService = pj.getPrintService();
                    pj.print();
                }
            } else {
                pj.setPrintService(printService);
                pj.print();
            }
        } catch (Exception ex) {
            // The returned service may still be non-null after a failed print, since it is taken
            // before print() is called.
            JOptionPane.showMessageDialog(this, "Παρουσιάστηκε πρόβλημα στην εκτύπωση.\n"
                    + "Παρακαλώ δοκιμάστε ξανά.", "Πρόβλημα", JOptionPane.ERROR_MESSAGE);
        }

        return printService;
    }

    /**
     * Hook called before opening a dialog; currently does nothing.
     */
    private void down() {
    }

    /**
     * Hook called after a dialog closes; currently does nothing.
     */
    private void up() {
    }

    /**
     * Run the save to file dialog.
     */
    protected void saveToFile() {
        // One save dialog per page, with a suggested name such as job1.html. The first cancel or
        // failure skips the remaining pages and keeps the window open. Files already written stay.
        if (htmlText.length == 1) {
            boolean success = saveToFile(jobName, htmlText[0]);
            if (success)
                closeWindow();
        } else if (htmlText.length > 1) {
            boolean success = true;
            for (int i = 0; i < htmlText.length; i++) {
                success = saveToFile(jobName + (i + 1), htmlText[i]);
                if (!success)
                    break;
            }
            if (success) {
                closeWindow();
            }
        }
    }

    /**
     * Run the save to file dialog.
     * 
     * @param currentJobName
     *            the job name
     * @param currentHtmlText
     *            the HTML source code
     * @return true if the file was saved
     */
    private boolean saveToFile(String currentJobName, String currentHtmlText) {
        boolean success = false;

        try {
            JFileChooser c = new JFileChooser();
            c.setFileFilter(new FileNameExtensionFilter("HTML file", "html", "htm"));
            c.setSelectedFile(new File(currentJobName + ".html"));
            if (c.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Write out the HTML
                PrintWriter w = new PrintWriter(c.getSelectedFile(), "UTF-8");
                // The stored text is a body fragment, so it is wrapped in html, head and body tags
                // here.
                w.print("<html><head>");
                w.print("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
                w.print("</head><body>");
                w.print(currentHtmlText);
                w.print("</body></html>");
                w.close();
                success = true;
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Παρουσιάστηκε πρόβλημα στην αποθήκευση.\n" + "Παρακαλώ δοκιμάστε ξανά.", "Πρόβλημα", JOptionPane.ERROR_MESSAGE);
        }

        return success;
    }

    /**
     * Close the window.
     */
    protected void closeWindow() {
        // Only releases the frame. The application keeps running.
        dispose();
    }

    /**
     * Shows a print and HTML view window.
     * 
     * @param title
     *            the frame title
     * @param jobName
     *            the name of the job (used for the printer spooler)
     * @param htmlText
     *            the HTML source code
     * @param width
     *            the frame width
     * @param height
     *            the frame height
     */
    public static void showHtmlPrinter(final String title, final String jobName, final String[] htmlText, final int width, final int height) {
        // Swing components are created on the event thread. This returns before the frame appears.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new HtmlPrinter(title, jobName, htmlText, width, height);
            }
        });
    }

    /**
     * For testing purposes only.
     * 
     * @param args
     *            command line switches
     */
    public static void main(String[] args) {
        // Test entry point with one long sample page.
        showHtmlPrinter("Εκτύπωση", "testJob", new String[] { "<H1>test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test test</H1><P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <P>test <H1>test test test</H1>" }, 800, 600);
    }
}
