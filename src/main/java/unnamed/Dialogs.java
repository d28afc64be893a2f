/*
 * Shows modal alert boxes through the service widget factory and blocks the caller until the user
 * dismisses them. Each helper builds a box with a type code, title, message and choice labels,
 * marks it waiting, then calls showAndWait. The yes/no and OK/Cancel forms return whether the
 * chosen label was the affirmative one.
 */
package unnamed;


public final class Dialogs {
    public static boolean confirm(String msg) {
	return askYesNo("Confirm!", msg);
    }

    private static boolean askYesNo(String title, String msg) {
	WidgetFactory factory = Services.getWidgetFactory();
	AlertBox yesnoBox;
	String[] yesnoChoices = { "Yes", "No" };

	yesnoBox = factory.createAlertBox(3004, title, msg, yesnoChoices);
	yesnoBox.setWaiting(true);
	yesnoBox.showAndWait();
	// The result is compared with the label text, so the choice strings here and in the comparison
	// must stay identical.
	return yesnoBox.getResult().equals("Yes");
    }

    public static boolean confirmOkCancel(String msg) {
	WidgetFactory factory = Services.getWidgetFactory();
	AlertBox okBox;
	String[] okChoices = { "OK", "Cancel" };

	okBox = factory.createAlertBox(3004, "Confirm!", msg, okChoices);
	okBox.setWaiting(true);
	okBox.showAndWait();
	return okBox.getResult().equals("OK");
    }

    public static void showError(String msg) {
	showAlert("Error", msg);
    }

    public static void showAlert(String title, String msg) {
	showDialog(3003, title, msg);
    }

    public static void showInformation(String msg) {
	showMessage("Information", msg);
    }

    public static void showMessage(String title, String msg) {
	showDialog(3001, title, msg);
    }

    public static void showWarning(String msg) {
	showWarningMessage("Information", msg);
    }

    private static void showWarningMessage(String title, String msg) {
	showDialog(3002, title, msg);
    }

    private static void showDialog(int type, String title, String msg) {
	WidgetFactory factory = Services.getWidgetFactory();
	AlertBox okBox;
	String[] okChoices = { "OK" };

	okBox = factory.createAlertBox(type, title, msg, okChoices);
	okBox.setWaiting(true);
	okBox.showAndWait();
    }
}
