package app.core;

public interface Callback3<T> {
    void onResponse(Call2<T> call, Result<T> response);

    void onFailure(Call2<T> call, Throwable t);
}
