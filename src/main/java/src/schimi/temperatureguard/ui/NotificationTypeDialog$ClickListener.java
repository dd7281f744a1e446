package src.schimi.temperatureguard.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Forwards the chosen row index to onTypeSelected and then closes the dialog.
 */
class NotificationTypeDialog$ClickListener implements DialogInterface.OnClickListener {
    final NotificationTypeDialog dialog;
    private Context context;

    public NotificationTypeDialog$ClickListener(NotificationTypeDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A single-choice list does not close on click by itself, so it is dismissed here after
        // the callback.
        this.dialog.onTypeSelected(which);
        // The field is assigned only when showDialog returns from builder.show().
        if (this.dialog.dialog != null) {
            this.dialog.dialog.dismiss();
        }
    }
}
