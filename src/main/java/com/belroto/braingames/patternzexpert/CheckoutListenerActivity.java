package com.belroto.braingames.patternzexpert;

import org.solovyev.android.checkout.j_2;

/**
 * Declares no members; all behaviour comes from its superclass.
 */
class CheckoutListenerActivity extends j_2.c_2 {

}
