/*
 * Receives a retrofit call's outcome: a response or a throwable.
 */
package app.core;

import retrofit2.Call;
import retrofit2.Response;

public interface Callback3<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
