package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's in-app billing service (billing is not rebuilt here). Whatever binder
 * the app is handed, it answers as for a person who has bought nothing: no buy intent is offered
 * and no purchase is owned.
 */
public interface IInAppBillingService extends IInterface {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        private static final int BILLING_RESPONSE_RESULT_OK = 0;
        private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

        /**
         * The binder is ignored, even when null; generated AIDL code returns null for a null
         * binder and otherwise forwards every call through it.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub() {
            };
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
