// Stand-in for dmax's SpotsDialog, which no registry here serves: a plain loading dialog.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** The dialog shown while a feed loads: a loading message in the given theme. */
public class SpotsDialog extends AlertDialog {
    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        setMessage("Loading...");
        setCancelable(false);
    }
}
