/*
 * Main-thread step that shows the promotion dialog with the message and package PromoCheckTask
 * stored.
 */
package org.garvivo.android.pesodxclock.ads;

class PromoDialogTask implements Runnable {
	final PromoCheckTask promoCheck;

	PromoDialogTask(final PromoCheckTask promoCheck) {
		this.promoCheck = promoCheck;
	}

	@Override
	public void run() {
		promoCheck.notifier.showPromoDialog(promoCheck.activity, promoCheck.promoMessage, promoCheck.targetPackage);
	}
}
