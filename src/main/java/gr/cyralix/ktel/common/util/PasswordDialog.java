/*
 * Shows a modal login dialog that asks for a user name and a password. Its labels come from static
 * texts, which the static block fills with defaults and setText can replace. The JDialog
 * constructor calls the overridden dialogInit, which builds the fields, wires the listeners and
 * lays out the form. showDialog blocks until a listener hides the dialog and then reports whether
 * the user confirmed. Afterwards, getName and getPass return the trimmed input.
 */
package gr.cyralix.ktel.common.util;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PasswordDialog extends JDialog {

	private static final long serialVersionUID = 1331933237409248224L;

	protected JTextField name;
	protected JPasswordField pass;
	protected JButton okButton, cancelButton;
	protected JLabel nameLabel, passLabel;
	/**
	 * This initializer runs after the superclass constructor has already called dialogInit. The
	 * component fields have no initializers, which keeps this from overwriting the components
	 * built there.
	 */
	protected boolean okPressed = false;

	/**
	 * These texts are read only when a dialog is built, so setText affects dialogs created
	 * afterwards, not ones that already exist.
	 */
	private static String titleText, okButtonText, cancelButtonText, nameLabelText,	passLabelText; 
	static {
		setText("Είσοδος χειριστή", 
				"Είσοδος", 
				"Ακύρωση", 
				"Κωδική ονομασία χειριστή (username): ", 
				"Μυστικός κωδικός (password): ");
	}

	public PasswordDialog(Frame parent) {
		// The title is captured here, and the components already exist once super returns.
		super(parent, titleText, true);
		setLocationRelativeTo(parent);
	}
	
	public static void setText(
			String titleText, 
			String okButtonText, 
			String cancelButtonText, 
			String nameLabelText,
			String passLabelText) {
		PasswordDialog.titleText = titleText;
		PasswordDialog.okButtonText = okButtonText;
		PasswordDialog.cancelButtonText = cancelButtonText;
		PasswordDialog.nameLabelText = nameLabelText;
		PasswordDialog.passLabelText = passLabelText;		
	}

	@Override
	protected void dialogInit() {
		name = new JTextField("", 20);
		pass = new JPasswordField("", 20);
		okButton = new JButton(okButtonText);
		cancelButton = new JButton(cancelButtonText);
		nameLabel = new JLabel(nameLabelText);
		passLabel = new JLabel(passLabelText);

		super.dialogInit();

		// Escape on any component cancels. Enter on a focused button acts as that button.
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE
						|| (e.getSource() == PasswordDialog.this.cancelButton && e.getKeyCode() == KeyEvent.VK_ENTER)) {
					okPressed = false;
					setVisible(false);
				}
				if (e.getSource() == PasswordDialog.this.okButton
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					okPressed = true;
					setVisible(false);
				}
			}
		};
		this.addKeyListener(keyListener);

		// Enter in the name field moves focus onward instead of closing. Enter in the password
		// field counts as OK, and the cancel button closes with okPressed false.
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source == name) {
					name.transferFocus();
				} else {
					okPressed = (source == pass) || (source == okButton);
					setVisible(false);
				}
			}
		};

		// Two rows hold a right-aligned label and field each. A third row centres the buttons
		// across all columns.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.top = 5;
		c.insets.bottom = 5;
		JPanel pane = new JPanel(gridbag);
		pane.setBorder(BorderFactory.createEmptyBorder(10, 20, 5, 20));
		c.anchor = GridBagConstraints.EAST;
		gridbag.setConstraints(nameLabel, c);
		pane.add(nameLabel);
		gridbag.setConstraints(name, c);
		name.addActionListener(actionListener);
		name.addKeyListener(keyListener);
		pane.add(name);
		c.gridy = 1;
		gridbag.setConstraints(passLabel, c);
		pane.add(passLabel);
		gridbag.setConstraints(pass, c);
		pass.addActionListener(actionListener);
		pass.addKeyListener(keyListener);
		pane.add(pass);
		c.gridy = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;
		JPanel panel = new JPanel();
		okButton.addActionListener(actionListener);
		okButton.addKeyListener(keyListener);
		panel.add(okButton);
		cancelButton.addActionListener(actionListener);
		cancelButton.addKeyListener(keyListener);
		panel.add(cancelButton);
		gridbag.setConstraints(panel, c);
		pane.add(panel);

		getContentPane().add(pane);
		pack();
	}

	/**
	 * Because the dialog is modal, setVisible blocks until a listener hides it, so okPressed holds
	 * the user's choice.
	 */
	public boolean showDialog() {
		setVisible(true);
		return okPressed();
	}

	@Override
	public void setName(String n) {
		name.setText(n);
	}

	public void setPass(String p) {
		pass.setText(p);
	}

	/**
	 * This overrides Component's name accessor, so the dialog's name is the trimmed text of the
	 * user field.
	 */
	@Override
	public String getName() {
		return name.getText().trim();
	}

	public String getPass() {
		// Leading and trailing spaces in the password are dropped.
		return new String(pass.getPassword()).trim();
	}

	public boolean okPressed() {
		return okPressed;
	}

	/**
	 * Manual check: it prefills a user and prints the entered values. A cancel or a headless
	 * environment throws, and the dialog is disposed either way.
	 */
	public static void main(String[] args) {

		PasswordDialog dialog = null;
		String userName = null;
		String password = null;

		try {
			dialog = new PasswordDialog(null);
			dialog.setName("testuser");
			if (dialog.showDialog()) {
				userName = dialog.getName();
				password = dialog.getPass();
			} else {
				throw new RuntimeException("User did not provide username/password for login.");
			}
		} catch (HeadlessException e) {
			throw new RuntimeException("Can not request username/password from user.", e);
		} finally {
			if (dialog != null) {
				dialog.dispose();
			}
		}

		System.out.println("userName:[" + userName + "]");
		System.out.println("passwrd:[" + password + "]");

	}

}
