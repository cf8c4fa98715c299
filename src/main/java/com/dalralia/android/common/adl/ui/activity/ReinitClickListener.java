/*
 * Dialog button handler that dismisses the dialog, clears all app data through AdlApp and starts
 * the app's init activity class with op 2002 and flush set to true.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.InitActivity;

/** onClick action for forcing re-initialisation */
final class ReinitClickListener implements DialogInterface.OnClickListener {
    ReinitClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        AdlApp.getInstance().clearAllData();
        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(InitActivity.class));
        intent.putExtra("op", 2002);
        intent.putExtra("flush", true);
        activity.startActivity(intent);
        // Finishing HomeActivity after starting the init screen keeps it from remaining underneath
        // on the back stack.
        activity.finish();
    }

    final HomeActivity activity;
}
