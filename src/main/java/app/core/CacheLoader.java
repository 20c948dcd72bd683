package app.core;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs one backend call for a client; {@link #commit()} refreshes the credentials before the
 * client's single retry after a 401.
 */
public final class CacheLoader {

    /** The credential source a client hands in (see ResultWrapper). */
    public interface Owner {
    }

    public final Owner owner;

    public CacheLoader(Owner owner) {
        this.owner = owner;
    }

    public final Response<ResponseBody> execute(Call<ResponseBody> call) throws IOException {
        return call.execute();
    }

    public final void commit() {
        if (owner instanceof ResultWrapper) {
            ((ResultWrapper) owner).value.refresh();
        }
    }
}
