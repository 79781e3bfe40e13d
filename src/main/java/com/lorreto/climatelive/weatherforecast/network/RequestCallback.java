/*
 * The four outcomes of a request, each tagged with the caller's TaskType so one listener can tell
 * its requests apart; VolleyNetworkService calls only onSuccess and onError.
 */
package com.lorreto.climatelive.weatherforecast.network;

public interface RequestCallback {

    void onSuccess(TaskType TAG, String response);

    void onError(TaskType TAG, int errorCode, String message);

    void onFailure(TaskType TAG, int responseCode, String response);

    void onProgress(TaskType TAG, long transferedBytes, int totalSize);
}
