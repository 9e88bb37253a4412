/*
 * Stand-in for Google Play services (not served here at the version the app calls): an API that a
 * GoogleApiClient is built with. It carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
