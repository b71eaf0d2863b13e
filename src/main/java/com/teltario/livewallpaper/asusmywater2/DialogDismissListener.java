/*
 * Closes the clicked dialog for any button. The constructor ignores its engine argument, and a
 * null dialog is skipped.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.DialogInterface;

final class DialogDismissListener
    implements DialogInterface.OnClickListener {
    DialogDismissListener(GLWaterEngine engine) { }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
	if (dialog != null) {
	    dialog.dismiss();
	}
    }
}
