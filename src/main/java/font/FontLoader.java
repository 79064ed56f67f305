/*
 * Loads downloadable fonts through FontsContractCompat and keeps each resulting Typeface in a
 * shared LRU cache, keyed by request identifier and style. Both loaders check the cache first and
 * then go through fetchFont. fetchFont fetches the font family, folds its statuses into one result
 * code and builds the Typeface. loadFontAsync merges concurrent requests for the same key: the
 * first caller registers a callback list under lock and schedules one fetch, later callers only
 * append to that list, and the fetch's completion drains it. loadFontSync runs the fetch inline or
 * through the shared executor.
 */
package font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.util.Consumer;
import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

class FontLoader {

    /**
     * Outcome of one load: code 0 with a typeface, or a nonzero code with a null typeface. Every
     * int construction in this class passes a nonzero code, which keeps isSuccess in step with a
     * non-null typeface.
     */
    static final class FontResult {
        final int resultCode;

        final Typeface typeface;

        FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        @SuppressLint("WrongConstant")
        FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        @SuppressLint("WrongConstant")
        boolean isSuccess() {
            return this.resultCode == 0;
        }
    }

    /**
     * Guards pendingRequests. The registration in loadFontAsync and the drain in its completion
     * callback both hold it, so a caller either joins a list before it is removed or starts a new
     * fetch.
     */
    static final Object lock = new Object();
    /**
     * Used for asynchronous loads when the caller passes a null executor, and the executor
     * loadFontSync waits on.
     */
    private static final ExecutorService executor = ExecutorUtil.createExecutor
            ("fonts-androidx", 10, 10000);
    /**
     * Holds at most 16 typefaces, because androidx LruCache counts each entry as 1 unless sizeOf
     * is overridden.
     */
    static final LruCache<String, Typeface> fontCache = new LruCache
            <>(16);

    /**
     * Callbacks waiting on an in-flight fetch, keyed by cacheKey. The caller that schedules the
     * fetch adds the key, and that fetch's completion callback removes it.
     */
    static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>>
            pendingRequests = new SimpleArrayMap<>();

    private static String cacheKey(FontRequest request, int fontStyle) {
        // Example: identifier "q" with style 1 gives "q-1", so the same request in two styles is
        // cached and merged separately.
        return request.getIdentifier() + "-" + fontStyle;
    }

    // 0 on success, 1 when no fonts were returned, -2 on timeout, -3 on any other error
    @SuppressLint("WrongConstant")
    private static int resultCodeOf(FontsContractCompat.FontFamilyResult fetchResult) {
        // A status of 1 maps to -2 and any other nonzero status, such as 2, maps to -3, before the
        // font list is looked at.
        if (fetchResult.getStatusCode() != 0) {
            return fetchResult.getStatusCode() == 1 ? -2 : -3;
        }

        FontsContractCompat.FontInfo[] fonts =
                fetchResult.getFonts();
        if (fonts == null || fonts.length == 0)
            return 1;

        // The first font with a nonzero code decides the result: a negative code collapses to -3
        // and a positive one is returned as is, so 3 stays 3.
        for (FontsContractCompat.FontInfo font : fonts) {
            int resultCode = font.getResultCode();
            if (resultCode != 0)
                return resultCode < 0 ? -3 :
                        resultCode;
        }

        return 0;
    }

    static FontResult fetchFont(String key, final Context context, FontRequest request,
                                int fontStyle) {
        LruCache<String, Typeface> fontCache = FontLoader.fontCache;
        // Checked again here because the typeface may have been cached between the caller's check
        // and this task running.
        Typeface cachedFont = fontCache.get(key);
        if (cachedFont != null)
            return new FontResult(cachedFont);

        FontsContractCompat.FontFamilyResult fetchResult;
        try {
            // The null argument passes no cancellation signal.
            fetchResult = FontsContractCompat.fetchFonts
                    (context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            // The provider package could not be found; -1 is returned only in this case.
            return new FontResult(-1);
        }

        int resultCode = resultCodeOf(fetchResult);
        if (resultCode != 0)
            return new FontResult(resultCode);

        // Only a non-null typeface is cached; a null one becomes -3.
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null,
                fetchResult.getFonts(), fontStyle);
        if (typeface != null) {
            fontCache.put(key, typeface);
            return new FontResult(typeface);
        }

        return new FontResult(-3);
    }

    /**
     * Returns the typeface only on a cache hit, after invoking the callback synchronously.
     * Otherwise it returns null, and the callback is invoked once the shared fetch completes.
     */
    static Typeface loadFontAsync(final Context context, final FontRequest request, final

    int fontStyle, Executor executor, final FontResultCallback callback) {
        final String key = cacheKey(request, fontStyle);
        Typeface typeface = fontCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        // Wraps the caller's callback so that a null result reaches it as -3.
        Consumer<FontResult> replyCallback = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                if (result == null)
                    result = new FontResult(-3);

                callback.onResult(result);
            }
        };

        synchronized (lock) {
            SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingReplies =
                    pendingRequests;
            ArrayList<Consumer<FontResult>> pendingReply = pendingReplies.get(key);

            // A fetch for this key is already in flight, so this caller only queues its callback
            // and starts nothing.
            if (pendingReply != null) {
                pendingReply.add(replyCallback);
                return null;
            }

            pendingReply = new ArrayList<>();
            pendingReply.add(replyCallback);
            pendingReplies.put(key, pendingReply);
        }

        Callable<FontResult> fetchTask = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                try {
                    return fetchFont(key, context, request, fontStyle);
                } catch (Throwable t) {
                    return new FontResult(-3);
                }
            }
        };
        Consumer<FontResult> fetchCallback = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                final ArrayList<Consumer<FontResult>> replies;
                synchronized (lock) {
                    SimpleArrayMap<String, ArrayList<Consumer<FontResult>>>
                            pendingReplies = pendingRequests;
                    // The list is removed inside the lock and its callbacks run after the lock is
                    // released, so a callback that loads the same key again starts a fresh request
                    // rather than joining the list being drained.
                    replies = pendingReplies.get(key);
                    // A missing list means the key was already drained, so no result is delivered
                    // twice.
                    if (replies == null) return;

                    pendingReplies.remove(key);
                }

                int replyCount = replies.size();
                for (int i = 0; i < replyCount; i++)
                    replies.get(i).accept(result);
            }
        };

        if (executor == null)
            executor = FontLoader.executor;

        ExecutorUtil.execute(executor, fetchTask, fetchCallback);
        return null;
    }

    /**
     * A timeoutMillis of -1 fetches on the calling thread. Any other value hands the fetch to the
     * shared executor through ExecutorUtil.executeBlocking. Every path invokes the callback before
     * returning the typeface.
     */
    static Typeface loadFontSync(final Context context, final FontRequest request,
                                 FontResultCallback callback, int fontStyle, final int timeoutMillis) {
        final String key = cacheKey(request, fontStyle);

        Typeface typeface = fontCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        if (timeoutMillis == -1) {
            FontResult result = fetchFont(key, context, request, fontStyle);
            callback.onResult(result);
            return result.typeface;
        }

        try {
            Callable<FontResult> fetchTask = new Callable<FontResult>() {
                public FontResult call() {
                    return fetchFont(key, context, request, fontStyle);
                }
            };

            FontResult fetchResult = ExecutorUtil.executeBlocking(executor,
                    fetchTask, timeoutMillis);
            callback.onResult(fetchResult);
            return fetchResult.typeface;

        } catch (InterruptedException ignored) {
            // An interrupted wait is reported as -3 with a null typeface.
            callback.onResult(new FontResult(-3));
            return null;
        }
    }

}
