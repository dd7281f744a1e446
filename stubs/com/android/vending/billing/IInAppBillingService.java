// Stand-in for the Play Store's in-app billing AIDL interface. Its Stub is what the installed
// Play Store would bind: it answers unpaid (no purchases, no buy intent). Only a test's own
// subclass may answer otherwise.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Unpaid: the store offers no buy intent. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) throws RemoteException {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 3);
            return result;
        }

        /** Unpaid: the request succeeds and lists no owned items. */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                                   String continuationToken) throws RemoteException {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>());
            return result;
        }
    }
}
