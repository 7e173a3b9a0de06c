/*
 * A Dialog with the app's own style and frame whose body is swapped in through setDialogContent;
 * the constructor also makes a touch outside cancel it.
 */
package org.garvivo.android.pesodxclock.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.garvivo.android.pesodxclock.R;

public class CustomDialog extends Dialog {
    private LinearLayout rootLayout;

    public CustomDialog(Context context) {
        super(context, R.style.Garvivo_Dialog);

        this.setContentView(R.layout.garvivo_dialog);
        // The container that setDialogContent fills; it comes from the garvivo_dialog layout
        // set just above.
        rootLayout = (LinearLayout)findViewById(R.id.LayoutRoot);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDialogContent(View contentView) {
        // Clears earlier content first, so calling this again replaces the body rather than
        // stacking views.
        rootLayout.removeAllViews();
        rootLayout.addView(contentView);
    }
}
