/*
 * Checkout billing listener that adds nothing to Checkout.EmptyListener, so every callback keeps
 * that class's empty behaviour.
 */
package com.belroto.braingames.patternzexpert;

import org.solovyev.android.checkout.Checkout;

class CheckoutListenerActivity extends Checkout.EmptyListener {

}
