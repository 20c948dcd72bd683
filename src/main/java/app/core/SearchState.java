/*
 * Holds an immutable snapshot of search data: the listed records with paging flags, the current
 * query, two filter criteria and a version number. Each with method returns a new SearchState that
 * replaces one part and reuses the others, so callers update state by swapping in the returned
 * object. empty() supplies the starting value with no records, blank strings and zero counters.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchState {
    public final Listing listing;
    public final Query query;
    public final Criteria primaryFilter;
    public final Criteria secondaryFilter;
    public final long version;

    public SearchState(Listing listing, Query query, Criteria criteria, Criteria criteria2, long j) {
        this.listing = listing;
        this.query = query;
        this.primaryFilter = criteria;
        this.secondaryFilter = criteria2;
        this.version = j;
    }

    public static final class Listing {
        public final List<ApiJson.Record> entries;
        public final int pageIndex;
        public final boolean loading;
        public final String nextToken;
        public final boolean hasMore;
        public final long totalCount;

        public Listing(List<ApiJson.Record> list, int i, long j, boolean z, boolean z2, String str) {
            // The list is copied before being wrapped, so later changes to the passed list don't
            // show here; Query does the same with its filters.
            this.entries = Collections.unmodifiableList(new ArrayList(list));
            this.pageIndex = i;
            this.totalCount = j;
            this.loading = z;
            this.hasMore = z2;
            this.nextToken = str;
        }
    }

    public static final class Query {
        public final boolean include;
        public final List<ApiJson.Pair> filters;
        public final String text;
        public final long timestamp;
        public final ApiJson.Record sortDocument;

        public Query(long j, ApiJson.Record record, List<ApiJson.Pair> list, boolean z, String str) {
            this.timestamp = j;
            this.sortDocument = record;
            this.filters = Collections.unmodifiableList(new ArrayList(list));
            this.include = z;
            this.text = str;
        }
    }

    public static final class Criteria {
        public final String mode;
        public final boolean sort;
        public final String target;

        /**
         * Null strings become empty ones, so mode and target are never null.
         */
        public Criteria(String str, String str2, boolean z) {
            if (str == null) {
                str = "";
            }
            this.mode = str;
            this.sort = z;
            if (str2 == null) {
                str2 = "";
            }
            this.target = str2;
        }
    }

    public static SearchState empty() {
        // The sort document is the only null field in the starting state.
        return new SearchState(new Listing(Collections.emptyList(), 0, 0, false, false, ""), new Query(0, null, Collections.emptyList(), false, ""), new Criteria("", "", false), new Criteria("", "", false), 0);
    }

    public final SearchState withPageState(String str, boolean z) {
        Listing listing2 = this.listing;
        // Only the loading flag and next token change; entries, page index, total and hasMore are
        // carried over.
        return new SearchState(new Listing(listing2.entries, listing2.pageIndex, listing2.totalCount, z, listing2.hasMore, str), this.query, this.primaryFilter, this.secondaryFilter, this.version);
    }

    public final SearchState withQuery(ApiJson.Record record, List<ApiJson.Pair> list, boolean z, String str) {
        // The query timestamp is kept from the current query; only the sort document, filters,
        // include flag and text are replaced.
        return new SearchState(this.listing, new Query(this.query.timestamp, record, list, z, str), this.primaryFilter, this.secondaryFilter, this.version);
    }

    /**
     * Like the other with methods, this keeps version unchanged, so version does not count edits.
     */
    public final SearchState withSecondaryFilter(String str, String str2, boolean z) {
        return new SearchState(this.listing, this.query, this.primaryFilter, new Criteria(str, str2, z), this.version);
    }

    public final SearchState withPrimaryFilter(String str, String str2, boolean z) {
        return new SearchState(this.listing, this.query, new Criteria(str, str2, z), this.secondaryFilter, this.version);
    }
}
