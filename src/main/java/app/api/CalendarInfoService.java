/*
 * Declares the data API's HTTP endpoints as Retrofit calls: Retrofit.create turns this interface
 * into an implementation, and each method builds one request whose Call the caller enqueues or
 * executes, once per Call. All but authorize are GETs with every value in the query string, a few
 * also placing an id in the path. Parameter order matters and many neighbours share the type
 * String, so callers pass arguments positionally and must follow each signature exactly.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The one Retrofit interface of the app's data API. Every method answers the raw body as a String
 * (ScalarsConverterFactory). The first two values of the data calls are the app key and token
 * (PreferenceDefaults). The paths and parameter names are plain choices; the stand-in server in
 * stubs/ serves the same ones.
 */
public interface CalendarInfoService {

    /**
     * The only POST: the form fields travel in the body rather than the URL, and neither a token
     * nor a timezone is sent.
     */
    @FormUrlEncoded
    @POST("authorize")
    Call<String> authorize(@Field("key") String key, @Field("lang") String lang,
                           @Field("login") String login, @Field("password") String password,
                           @Field("format") String format);

    /**
     * Every value, limit included, is a String; Retrofit leaves out a query parameter whose
     * argument is null, so a caller can skip a filter by passing null.
     */
    @GET("calendar")
    Call<String> getCalendar(@Query("key") String key, @Query("token") String token,
                             @Query("format") String format, @Query("lang") String lang,
                             @Query("countries") String countries, @Query("date_from") String dateFrom,
                             @Query("date_to") String dateTo, @Query("search") String search,
                             @Query("limit") String limit, @Query("order_by") String orderBy,
                             @Query("order") String order, @Query("priority") String priority,
                             @Query("fields") String fields, @Query("timezone") String timezone);

    /**
     * id fills the {id} path segment and Retrofit percent-encodes it, so a slash inside an id
     * cannot add a path level.
     */
    @GET("calendar/{id}")
    Call<String> getCalendarInfo(@Path("id") String id, @Query("key") String key,
                                 @Query("token") String token, @Query("lang") String lang,
                                 @Query("fields") String fields, @Query("timezone") String timezone,
                                 @Query("format") String format);

    /**
     * Paged by page and per_page given as Strings, unlike the int page of strategies, analytics
     * and videos.
     */
    @GET("dividends")
    Call<String> fetchEvents(@Query("key") String key, @Query("token") String token,
                             @Query("format") String format, @Query("lang") String lang,
                             @Query("search") String search, @Query("page") String page,
                             @Query("per_page") String perPage, @Query("sort") String sort,
                             @Query("date_from") String dateFrom, @Query("date_to") String dateTo);

    /**
     * Takes only the credentials, format and language, with no filter or paging values.
     */
    @GET("interest-rates")
    Call<String> getInfo(@Query("key") String key, @Query("token") String token,
                         @Query("format") String format, @Query("lang") String lang);

    /**
     * Takes only key, token and format; no language is sent.
     */
    @GET("currency-rates")
    Call<String> getRates(@Query("key") String key, @Query("token") String token,
                          @Query("format") String format);

    /**
     * tab is the only filter and goes out as given.
     */
    @GET("market-sentiment")
    Call<String> fetchMarkets(@Query("key") String key, @Query("token") String token,
                              @Query("format") String format, @Query("tab") String tab);

    /**
     * broker is the only filter; the call sends no language.
     */
    @GET("metatrader-servers")
    Call<String> getMetaTraderServers(@Query("key") String key, @Query("token") String token,
                                      @Query("format") String format, @Query("broker") String broker);

    @GET("strategies/{id}")
    Call<String> getStrategyInfo(@Path("id") String id, @Query("key") String key,
                                 @Query("token") String token, @Query("lang") String lang,
                                 @Query("format") String format);

    /**
     * limit comes first here, so key and token are the second and third arguments, and page is an
     * int.
     */
    @GET("strategies")
    Call<String> getArticles(@Query("limit") int limit, @Query("key") String key,
                             @Query("token") String token, @Query("lang") String lang,
                             @Query("page") int page, @Query("format") String format);

    /**
     * Thirteen values in fixed order; pairLike, dateFrom and dateTo are neighbouring Strings, so
     * swapping them still compiles.
     */
    @GET("analytics")
    Call<String> getAnalyses(@Query("limit") int limit, @Query("key") String key,
                             @Query("token") String token, @Query("lang") String lang,
                             @Query("type") String type, @Query("page") int page,
                             @Query("order") String order, @Query("pair_like") String pairLike,
                             @Query("date_from") String dateFrom, @Query("date_to") String dateTo,
                             @Query("fields") String fields, @Query("timezone") String timezone,
                             @Query("format") String format);

    /**
     * One analysis by path id; sends timezone but no language.
     */
    @GET("analytics/{id}")
    Call<String> getCondition(@Path("id") String id, @Query("key") String key,
                              @Query("token") String token, @Query("timezone") String timezone,
                              @Query("format") String format);

    /**
     * AnalVideoListLoader calls this with limit 10, a 1-based int page and format json.
     */
    @GET("videos")
    Call<String> getVideos(@Query("limit") int limit, @Query("key") String key,
                           @Query("token") String token, @Query("lang") String lang,
                           @Query("page") int page, @Query("pair_like") String pairLike,
                           @Query("date_from") String dateFrom, @Query("date_to") String dateTo,
                           @Query("timezone") String timezone, @Query("format") String format);

    /**
     * One video by path id, with only credentials and format.
     */
    @GET("videos/{id}")
    Call<String> fetchVideoInfo(@Path("id") String id, @Query("key") String key,
                                @Query("token") String token, @Query("format") String format);

    /**
     * Eleven String values; bOptions goes out under the query name boptions.
     */
    @GET("signals")
    Call<String> getSignals(@Query("key") String key, @Query("token") String token,
                            @Query("format") String format, @Query("order_by") String orderBy,
                            @Query("order") String order, @Query("fields") String fields,
                            @Query("pair") String pair, @Query("group") String group,
                            @Query("lang") String lang, @Query("boptions") String bOptions,
                            @Query("filter") String filter);

    /**
     * The request goes to the video-courses path with credentials, format and language.
     */
    @GET("video-courses")
    Call<String> loadCylaTec(@Query("key") String key, @Query("token") String token,
                             @Query("format") String format, @Query("lang") String lang);

    /**
     * Uses the same date_from and date_to names as calendar, plus a countries filter.
     */
    @GET("holidays")
    Call<String> getHolidays(@Query("key") String key, @Query("token") String token,
                             @Query("format") String format, @Query("lang") String lang,
                             @Query("date_from") String dateFrom, @Query("date_to") String dateTo,
                             @Query("countries") String countries);
}
