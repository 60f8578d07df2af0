package gr.cyralix.ktel.desktop;

import gr.cyralix.ktel.common.util.KtelSwingUtil;

/** Shows KtelSwingUtil's dialogs one after the other and prints the answers (a test program). */
public class DialogsMain {
	public static void main(String[] args) {
		System.out.println("yesNo:" + KtelSwingUtil.showYesNoQuestionDialog(null, "Να συνεχίσω;"));
		System.out.println("input:" + KtelSwingUtil.showInputDialog(null, "Όνομα:", "Ερώτηση"));
		KtelSwingUtil.showInfoDialog(null, "Τέλος");
		System.out.println("done");
		System.exit(0);
	}
}
