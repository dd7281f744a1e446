/*
 * Shows a single-choice dialog with three notification labels, in order Always, Charging and Off.
 * The row matching TemperatureIconPreferencesAct.getNotificationType starts out checked. A
 * subclass supplies onTypeSelected, and ClickListener passes it the tapped row index and then
 * closes the dialog, so index 0 means Always, 1 Charging and 2 Off.
 */
package src.schimi.temperatureguard.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;
import src.schimi.temperatureguardfree.R;

public abstract class NotificationTypeDialog {

    /**
     * Set only by showDialog; the click listener uses it to dismiss the dialog after reporting the
     * choice.
     */
    AlertDialog dialog;

    /**
     * The order of these labels defines the type numbers passed to onTypeSelected, so reordering
     * them changes what each stored number means.
     */
    private static List<String> getNotificationLabels(Context context) {
        List<String> notificationLabels = new ArrayList<String>();
        notificationLabels.add(Tools.getStringResource(context, R.string.tempguard_notificationLabelAlways));
        notificationLabels.add(Tools.getStringResource(context, R.string.tempguard_notificationLabelCharging));
        notificationLabels.add(Tools.getStringResource(context, R.string.tempguard_notificationLabelOff));
        return notificationLabels;
    }

    public final AlertDialog showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Tools.getStringResource(context, R.string.tempguard_notificationTypeDialogTitle));
        List<String> labels = getNotificationLabels(context);
        CharSequence[] items = new CharSequence[labels.size()];
        int count = 0;
        // The labels are copied in order, so a row's position is its type number.
        for (String label : labels) {
            items[count] = label;
            count++;
        }
        // The stored notification type is used directly as the checked row index, which relies on
        // it following the same 0 to 2 order as the labels.
        builder.setSingleChoiceItems(items, TemperatureIconPreferencesAct.getNotificationType(context), new ClickListener(this, context));
        dialog = builder.show();
        return dialog;
    }

    public abstract void onTypeSelected(int typeNumber);

    static class ClickListener implements DialogInterface.OnClickListener {
        final NotificationTypeDialog dialog;
        private Context context;

        public ClickListener(NotificationTypeDialog dialog, Context context) {
            this.dialog = dialog;
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The subclass sees the choice before the dialog closes; which is the tapped row's
            // position.
            this.dialog.onTypeSelected(which);
            if (this.dialog.dialog != null) {
                this.dialog.dialog.dismiss();
            }
        }
    }
}
