package com.lorreto.climatelive.weatherforecast.network;

/**
 * Asks the forecast service for a place. A request is skipped, and reported as onError with code -101 and an
 * empty message, when the data was updated less than 30 minutes ago or (for screens) one is still running.
 */
public class GetWeatherDataHelper {

    public static final int CODE_SKIPPED = -101;
    /**
     * 30 minutes in milliseconds: 1800000.
     */
    public static final long UPDATE_INTERVAL = 30 * 60 * 1000;

    private final TaskType taskType;
    private final RequestCallback callback;
    /**
     * This is tracked per instance, so two helpers can each have a request running.
     */
    private boolean requesting;

    public GetWeatherDataHelper(RequestCallback callback) {
        this(TaskType.WEATHER_REQUEST, callback);
    }

    public GetWeatherDataHelper(TaskType taskType, RequestCallback callback) {
        this.taskType = taskType;
        this.callback = callback;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /** For screens: one request at a time; the screen calls setRequesting(false) when the answer came. */
    public void getWeatherData(double lat, double lng, long lastUpdated) {
        // A skip arrives as onError, so callers must tell -101 apart from HTTP codes and -1.
        if (requesting || isFresh(lastUpdated)) {
            callback.onError(taskType, CODE_SKIPPED, "");
            return;
        }
        // Nothing here clears this flag, not even on error. Unless setRequesting(false) is called,
        // every later call is skipped.
        requesting = true;
        request(lat, lng);
    }

    /** For services and the widget, which run with no screen to track a running request. */
    public void getWeatherDataOutsideApplication(double lat, double lng, long lastUpdated) {
        if (isFresh(lastUpdated)) {
            callback.onError(taskType, CODE_SKIPPED, "");
            return;
        }
        request(lat, lng);
    }

    private boolean isFresh(long lastUpdated) {
        // A lastUpdated of 0 is always stale, so passing 0 forces a fetch. A lastUpdated in the
        // future counts as fresh.
        return System.currentTimeMillis() - lastUpdated < UPDATE_INTERVAL;
    }

    private void request(double lat, double lng) {
        // Tagged with the task name and no earlier request is cancelled, so overlapping requests
        // each answer.
        new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.forecast(lat, lng), taskType.name(),
                false, callback, taskType);
    }
}
