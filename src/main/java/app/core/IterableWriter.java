/*
 * Writer adapter that casts the value to an Iterable and passes each element, in iteration order,
 * to the delegate's writeEach; a null value writes nothing.
 */
package app.core;

import java.io.IOException;

import javax.annotation.Nullable;

public final class IterableWriter extends BaseAdapter2 {

	public final BaseAdapter2 delegate;

	public IterableWriter(BaseAdapter2 delegate) {
		this.delegate = delegate;
	}

	@Override
	public void writeEach(OutputWriter dataOutputWriter, @Nullable Object obj) throws IOException {
        final Iterable<?> itr = (Iterable<?>) obj;

        if (itr != null)
            for (Object object : itr)
                delegate.writeEach(dataOutputWriter, object);
	}
}
