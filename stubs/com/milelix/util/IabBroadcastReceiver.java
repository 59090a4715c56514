/* Stand-in for Google Play billing's IabBroadcastReceiver; IapClass only holds a field of it. */
package com.milelix.util;

public class IabBroadcastReceiver {
}
