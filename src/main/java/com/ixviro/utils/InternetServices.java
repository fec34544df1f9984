package com.ixviro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixviro.callBackInterface.CallBack;
import com.ixviro.callBackInterface.CallBackResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * InternetServices class checks the internet connection availability i.e checks whether
 * internet is available or not
 *
 */
public class InternetServices {

    private final Context context;

    public InternetServices(Context context) {
        this.context = context;
    }

    /**
     * @param callBackResponse callback interface which returns true and false
     * @WorkDone check the internet connection availability i.e checks whether
     * internet is available or not
     */
    public void isOnline(final CallBackResponse callBackResponse, String parametersKey, Object parametersValue) {
        try {
            // The local network state is read first. It decides which failure reason is reported
            // if the host lookup fails.
            final boolean connectedWifiCellular = connectedWifiCellular(context);
            // internetConnectionAvailable blocks for up to 500 ms, and this callback runs on the
            // calling thread before isOnline returns.
            internetConnectionAvailable(internetAvailable -> {
                if (callBackResponse != null) {
                    if (connectedWifiCellular && internetAvailable)
                        callBackResponse.response(true, parametersValue, parametersKey);
                    else if (connectedWifiCellular) {
                        // A network is attached but the lookup failed or timed out, which is
                        // reported as a poor connection.
                        callBackResponse.response(false, "badInternetConnection", parametersKey);
                    } else {
                        callBackResponse.response(false, "connectionNotAvailable", parametersKey);
                    }
                }
            });

        } catch (Exception e) {
            // Any unexpected exception is reported as no connection, so the caller always gets a
            // response when a callback is given.
            if (callBackResponse != null) {
                callBackResponse.response(false, "connectionNotAvailable", parametersKey);
            }
            Log.v("connectivity", e.toString());
        }
    }

    /**
     * @param callBack callback interface which returns true and false
     * @WorkDone checks whether internet is available or not by resolving the google.com host
     * name and waiting for 500 milliseconds as maximum time.
     */
    private void internetConnectionAvailable(final CallBack callBack) {
        InetAddress inetAddress = null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The lookup runs on its own thread so that the wait below can be bounded.
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    Log.d("Status:", "Success Internet");
                    return InetAddress.getByName("google.com");
                } catch (UnknownHostException e) {
                    Log.d("Status:", "Failed Internet");
                    return null;
                }
            });
            // Waits at most 500 ms. A timeout or failure is caught and leaves inetAddress null,
            // which yields false.
            inetAddress = future.get(500, TimeUnit.MILLISECONDS);
            // Interrupts the lookup if it is still running. It has no effect once the lookup has
            // completed.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {

        } finally {
            // Interrupts a lookup still running after a timeout, and lets the thread end once it is done.
            executor.shutdownNow();
        }
        if (callBack != null) {
            // A null address means the host did not resolve in time or at all.
            if (inetAddress != null && !inetAddress.toString().equals(""))
                callBack.callBackResponse(true);
            else
                callBack.callBackResponse(false);
        }
    }

    public static boolean  connectedWifiCellular(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork != null){
            // Both availability and an established connection are required. Connecting alone
            // returns false.
            return activeNetwork.isAvailable() && activeNetwork.isConnected();
        }else{
            return false;
        }
    }
}
