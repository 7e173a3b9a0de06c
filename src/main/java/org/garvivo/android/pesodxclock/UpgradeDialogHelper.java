/*
 * Shows the upgrade dialog from the dialog_upgrade layout, with cancelable turned off and a close
 * button wired to cancel it.
 */
package org.garvivo.android.pesodxclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.pesodxclock.util.CustomDialog;

public class UpgradeDialogHelper {
    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(final Activity activity) {

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogContent(dialogView);
        // Cancelable is turned off before showing, so the close button's cancel() is the dismissal
        // this code wires up.
        dialog.setCancelable(false);

        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
