package com.pridalio.android.gamebase.purchase.toastiap.iap

/**
 * Thrown by a store whose in-app purchase service has not been initialized.
 */
class GbIapServiceNotInitException(message: String) : Exception(message)
