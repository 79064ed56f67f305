/*
 * Turns JSON text from market data endpoints into the app's model and response objects, with one
 * static parse method per payload shape. Each parser reads optional fields behind has() checks and
 * passes them through orEmpty, so missing values and null text become empty strings. Most parsers
 * then sort the result with one of the private comparators at the bottom. Parsers that return a
 * response wrapper start at status 0, set 1 on success and set 2 when any exception escapes
 * parsing. parseArticle, parseAnalysis and parseCalendarInfo instead return an object built by a
 * one-argument constructor on failure, and the calendar events parser is reached only through an
 * Observable.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import app.model.Alert;
import app.model.AlertsResponse;
import app.model.AnalysisInfo;
import app.model.Article;
import app.model.CalendarEvent;
import app.model.CalendarEvent2;
import app.model.CalendarInfo;
import app.model.CalendarResponse;
import app.model.ChartSeries;
import app.model.ChartsResponse;
import app.model.Event;
import app.model.EventsResponse;
import app.model.Holiday;
import app.model.InterestRate;
import app.model.Item;
import app.model.Lesson;
import app.model.LessonsResponse;
import app.model.MarketShare;
import app.model.MarketsResponse;
import app.model.NewsItem;
import app.model.NewsResponse;
import app.model.Price;
import app.model.PricesResponse;
import app.model.Profile;
import app.model.ProfileResponse;
import app.model.ProfilesResponse;
import app.model.Quote;
import app.model.QuotesResponse;
import app.model.TicksResponse;
import app.model.TradesResponse;

import app.core.TimezonePrefs;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Holds no fields; every method is static and works only on its arguments plus the helpers it
 * calls.
 */
public class MarketJsonParser {

    /**
     * Normalizes a field: null, the empty string and the four-letter text "null" all become "",
     * and anything else is returned unchanged, so a value serialized as the word null never
     * reaches a model object.
     */
    private static String orEmpty(String value) {
        return value == null || value.equals("") || value.equals("null") ? "" : value;
    }

    /**
     * Maps a trend label to a small code: "down1" to "down3" give 1 to 3, "up1" to "up3" give 4 to
     * 6, "right1" gives 7, and any other label gives 0, which is also what callers use when the
     * field is absent.
     */
    private static int toTrendCode(String value) {
        switch (value) {
            case "down1":
                return 1;
            case "down2":
                return 2;
            case "down3":
                return 3;
            case "up1":
                return 4;
            case "up2":
                return 5;
            case "up3":
                return 6;
            case "right1":
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Reads the "items" array into Quote rows, each with a float price, the currency code and a
     * display name looked up through AppUtils.getCurrencyName. If Float.parseFloat rejects a
     * price, the exception ends the loop and sets status 2, and the rows already added stay in the
     * list.
     */
    public static QuotesResponse parseRates(String jsonFull) {
        QuotesResponse ret = new QuotesResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            // items is assigned before the type check, so a payload without an "items" array still
            // yields status 1 with an empty list rather than a null one; the other list parsers
            // follow the same pattern.
            ret.items = new ArrayList<Quote>();
            if(json.has("items") && json.get("items") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("items");
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String price = item.has("price")?orEmpty(item.getString("price")):"";
                        String currency = item.has("currency")?orEmpty(item.getString("currency")):"";
                        String currencyName = AppUtils.getCurrencyName(currency);
                        // An empty or missing price becomes 0 rather than being parsed.
                        Quote row = new Quote(price.equals("") ? 0 : Float.parseFloat(price), currency, currencyName);
                        ret.items.add(row);
                    }
                }
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Builds one Event per dividend entry, keeping the raw "DATE" text next to a display form
     * converted from yyyy-MM-dd to "d MMMM yyyy". dateFmt stays null when there is no date, while
     * every other text field falls back to "".
     */
    public static EventsResponse parseDividends(String jsonFull) {
        EventsResponse ret = new EventsResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<Event>();
            if(json.has("items") && json.get("items") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("items");
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String date = item.has("DATE") ? orEmpty(item.getString("DATE")) : "";
                        String dateFmt = date != null && !date.equals("") && !date.equals("null")
                                ? AppUtils.formatDate("yyyy-MM-dd", "d MMMM yyyy", date) : null;
                        Event row = new Event(
                            item.has("ID") ? orEmpty(item.getString("ID")) : "",
                            item.has("COMPANY") ? orEmpty(item.getString("COMPANY")) : "",
                            item.has("SYMBOL") ? orEmpty(item.getString("SYMBOL")) : "",
                            date,
                            dateFmt,
                            item.has("PRICE") ? orEmpty(item.getString("PRICE")) : "",
                            item.has("PAYOUT") ? orEmpty(item.getString("PAYOUT")) : "",
                            item.has("PAYOUT_CURRENCY") ? orEmpty(item.getString("PAYOUT_CURRENCY")) : "",
                            item.has("MODIFY_TIME") ? orEmpty(item.getString("MODIFY_TIME")) : ""
                        );
                        ret.items.add(row);
                    }
                }
            }
            // Newest first: compareDividendsDesc reverses the string order of getRawDate, which
            // matches date order only while the raw dates keep the zero-padded yyyy-MM-dd form.
            if(ret.items != null && ret.items.size() > 0) {
                Collections.sort(ret.items, MarketJsonParser::compareDividendsDesc);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Builds Holiday rows from the "items" array. Each row holds the day of month taken from the
     * date, the holiday name with its early-close marker removed, and the country, currency,
     * exchange and language fields. The rows are then ordered by country code.
     */
    public static TradesResponse parseHolidays(String jsonFull) {
        TradesResponse ret = new TradesResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<Holiday>();
            if(json.has("items") && json.get("items") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("items");
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String date = item.has("date") ? orEmpty(item.getString("date")) : "";
                        // day stays 0 when the date is empty or AppUtils.formatDate returns
                        // nothing; otherwise the "dd" text is parsed, so "07" becomes 7. A
                        // non-numeric result makes Integer.parseInt throw, and the whole parse
                        // ends with status 2.
                        int day = 0;
                        if(date != null && !date.trim().equals("")) {
                            String dayStr = AppUtils.formatDate("yyyy-MM-dd", "dd", date);
                            if(dayStr != null && !dayStr.trim().equals("")) {
                                day = Integer.parseInt(dayStr);
                            }
                        }
                        String holiday = item.has("holiday") ? orEmpty(item.getString("holiday")) : "";
                        // Only the marker text itself is cut out, so "Name -
                        // _HOLIDAY_CALENDAR_EARLY_CLOSE" becomes "Name " with its trailing space
                        // kept.
                        if (holiday.length() > 0 && holiday.contains("- _HOLIDAY_CALENDAR_EARLY_CLOSE")) {
                            holiday = holiday.replace("- _HOLIDAY_CALENDAR_EARLY_CLOSE", "");
                        }
                        Holiday row = new Holiday(
                                day,
                                date,
                                item.has("country_code") ? orEmpty(item.getString("country_code")) : "",
                                item.has("country_name") ? orEmpty(item.getString("country_name")) : "",
                                item.has("currency") ? orEmpty(item.getString("currency")) : "",
                                item.has("exchange_name") ? orEmpty(item.getString("exchange_name")) : "",
                                holiday,
                                item.has("lang") ? orEmpty(item.getString("lang")) : ""
                        );
                        ret.items.add(row);
                    }
                }
            }
            if(ret.items != null && ret.items.size() > 0) {
                // Ascending by country code string, so holidays of one country sit together;
                // Collections.sort is stable, so rows sharing a code keep their input order.
                Collections.sort(ret.items, MarketJsonParser::compareHolidaysByCode);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Parses bank interest rates. Each item becomes an Item with id, country code, bank, current
     * rate and modification date, plus a rates list filled in input order from its optional
     * "history" array of date and rate pairs. Items are then ordered newest first by modification
     * date string.
     */
    public static TicksResponse parseBankRates(String jsonFull) {
        TicksResponse ret = new TicksResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<Item>();
            if(json.has("items") && json.get("items") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("items");
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Item row = new Item(
                                item.has("id") ? orEmpty(item.getString("id")) : "",
                                item.has("country_code") ? orEmpty(item.getString("country_code")) : "",
                                item.has("bank") ? orEmpty(item.getString("bank")) : "",
                                item.has("rate") ? orEmpty(item.getString("rate")) : "",
                                item.has("modification_date") ? orEmpty(item.getString("modification_date")) : ""
                        );
                        // rates is always assigned, so an item without history gets an empty list,
                        // never null.
                        row.rates = new ArrayList<InterestRate>();
                        if(item.has("history") && item.get("history") instanceof JSONArray) {
                            JSONArray history = item.getJSONArray("history");
                            if(history.length() > 0) {
                                for (int h = 0; h < history.length(); h++) {
                                    JSONObject hist = history.getJSONObject(h);
                                    InterestRate pair = new InterestRate(
                                            hist.has("date")?orEmpty(hist.getString("date")):"",
                                            hist.has("rate")?orEmpty(hist.getString("rate")):"");
                                    row.rates.add(pair);
                                }
                            }
                        }
                        ret.items.add(row);
                    }
                }
            }
            if(ret.items != null && ret.items.size() > 0) {
                Collections.sort(ret.items, MarketJsonParser::compareBankRatesDesc);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Reads "items" as an object keyed by pair name rather than as an array, and turns each entry
     * into a MarketShare from its integer "sell" and "buy" counts.
     */
    public static MarketsResponse parseTradeSignals(String jsonFull) {
        MarketsResponse ret = new MarketsResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<MarketShare>();
            if(json.has("items") && json.get("items") instanceof JSONObject) {
                JSONObject items = json.getJSONObject("items");
                // names holds the keys of items and is only indexed inside the length check; the
                // i-th key is read on the i-th loop step.
                JSONArray names = items.names();
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        if(items.has(names.getString(i))) {
                            JSONObject item = items.getJSONObject(names.getString(i));
                            MarketShare row = new MarketShare(
                                orEmpty(item.has("pairName")?item.getString("pairName"):names.getString(i)),
                                item.has("sell")?item.getInt("sell"):0,
                                item.has("buy")?item.getInt("buy"):0);
                            // Entries whose getPercent() is 0 are left out of the list.
                            if(row.getPercent() != 0)
                                ret.items.add(row);
                        }
                    }
                }
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Reads the "servers" array, not "items", and maps each entry's id, name and description into
     * a NewsItem in input order.
     */
    public static NewsResponse parseServers(String jsonFull) {
        NewsResponse ret = new NewsResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<NewsItem>();
            if(json.has("servers") && json.get("servers") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("servers");
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        NewsItem row = new NewsItem(
                                item.has("id") ? orEmpty(item.getString("id")) : "",
                                item.has("name") ? orEmpty(item.getString("name")) : "",
                                item.has("description") ? orEmpty(item.getString("description")) : ""
                        );
                        ret.items.add(row);
                    }
                }
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Groups technical signal rows by currency pair. Each entry of the "items" object becomes a
     * ChartSeries holding ten indicator trend codes from toTrendCode, the entry key as its group,
     * the date shifted by the stored timezone, and a favorite flag. Each ChartSeries is stored
     * under its pair in an inner map keyed by the lower-cased row key. ret.charts then maps each
     * pair to that inner map, with favorites first. Unlike the other parsers, a failure here also
     * prints a stack trace.
     */
    public static ChartsResponse parseSignalGroups(String jsonFull) {
        ChartsResponse ret = new ChartsResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            Map<String, HashMap<String, ChartSeries>> list = new LinkedHashMap<>();
            ret.charts = new LinkedHashMap<>();
            // favs may be null. Each later use is guarded.
            String[] favs = PrefsHelper.getCommaStrings("SIGNALS_FAVORITES");
            if(json.has("items") && json.get("items") instanceof JSONObject) {
                JSONObject items = json.getJSONObject("items");
                JSONArray names = items.names();
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        if(items.has(names.getString(i))) {
                            JSONObject item = items.getJSONObject(names.getString(i));
                            String pair = item.has("pair")?orEmpty(item.getString("pair")):"";
                            String pair_ = item.has("pair_")?orEmpty(item.getString("pair_")):"";
                            // Only entries with a "pair" field get a bucket and are stored later;
                            // an entry without one is still built and then discarded. The rewrite
                            // touches only pair_, so a pair_ of USDRUB becomes USDRUR while the
                            // map key keeps the pair text.
                            if(item.has("pair")) {
                                if(!list.containsKey(item.getString("pair")))
                                    list.put(item.getString("pair"), new HashMap<String, ChartSeries>());
                                if(pair_.contains("RUB"))
                                    pair_ = pair_.replace("RUB", "RUR");
                            }
                            String date = item.has("date")?orEmpty(item.getString("date")):"";
                            // The stored timezone text is parsed with Integer.parseInt and passed
                            // as the minutes argument to AppUtils.addMinutes. A non-numeric
                            // setting throws here, so the whole result gets status 2 instead of a
                            // shifted date.
                            String dateTz = AppUtils.addMinutes("yyyy-MM-dd HH:mm:ss", date, Integer.parseInt(TimezonePrefs.getTimezone()));
                            int ma10 = item.has("ma10")?toTrendCode(item.getString("ma10")):0;
                            int ma20 = item.has("ma20")?toTrendCode(item.getString("ma20")):0;
                            int ma50 = item.has("ma50")?toTrendCode(item.getString("ma50")):0;
                            int ma100 = item.has("ma100")?toTrendCode(item.getString("ma100")):0;
                            int macd = item.has("macd")?toTrendCode(item.getString("macd")):0;
                            int bbands = item.has("bbands")?toTrendCode(item.getString("bbands")):0;
                            int ichimoku = item.has("ichimoku")?toTrendCode(item.getString("ichimoku")):0;
                            int stochastic = item.has("stochastic")?toTrendCode(item.getString("stochastic")):0;
                            int williams = item.has("williams")?toTrendCode(item.getString("williams")):0;
                            int zigzag = item.has("zigzag")?toTrendCode(item.getString("zigzag")):0;
                            String group = names.getString(i);
                            String groupName = item.has("group_name")?orEmpty(item.getString("group_name")):"";
                            String recommendationText = item.has("recommendation_text")?orEmpty(item.getString("recommendation_text")):"";
                            // A row is a favorite only when its exact pair text appears in the
                            // favorites array; List.contains compares case-sensitively.
                            boolean isFavorite = favs != null && Arrays.asList(favs).contains(pair);
                            ChartSeries row = new ChartSeries(ma10,ma20,ma50,ma100,macd,bbands,ichimoku,stochastic,williams,zigzag,group,pair,pair_,groupName,date,dateTz,recommendationText,isFavorite);
                            // Within one pair, a later row with the same lower-cased key
                            // overwrites an earlier one, and the inner HashMap does not keep input
                            // order.
                            if(item.has("pair"))
                                list.get(item.getString("pair")).put(row.getKey().toLowerCase(), row);
                        }
                    }
                }
            }
            // favorites are inserted first so they keep their place at the top of the ordered map
            if(list.size() > 0 && favs != null && favs.length > 0) {
                for(String f : favs) {
                    if(list.containsKey(f)) {
                        // A null placeholder fixes the favorite's position. putAll below replaces
                        // the value, but a LinkedHashMap keeps a key's original insertion spot.
                        // Favorites missing from list are skipped, so no null is left behind. With
                        // favorites [B] and pairs read as A, B, C, the order is B, A, C.
                        ret.charts.put(f, null);
                    }
                }
            }
            if(list.size() > 0) {
                // Pairs not already placed keep the order in which they were first seen in the
                // input, because list is a LinkedHashMap.
                ret.charts.putAll(list);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Parses a single article object. Each of the three string arrays stays null when its field is
     * missing or not an array, and is zero-length when the array is empty. Success sets status 0
     * and any failure returns new Article(1), so callers of this method check a different status
     * scheme than the list parsers use.
     */
    public static Article parseArticle(String jsonFull) {
        Article ret;
        try {
            JSONObject json = new JSONObject(jsonFull);
            String[] timeframes = null;
            if(json.has("timeframe") && json.get("timeframe") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("timeframe");
                timeframes = new String[items.length()];
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        timeframes[i] = items.getString(i);
                    }
                }
            }
            String[] indicators = null;
            if(json.has("indicators") && json.get("indicators") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("indicators");
                indicators = new String[items.length()];
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        indicators[i] = items.getString(i);
                    }
                }
            }
            String[] fileInfo = null;
            if(json.has("file_info") && json.get("file_info") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("file_info");
                fileInfo = new String[items.length()];
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        fileInfo[i] = items.getString(i);
                    }
                }
            }
            ret = new Article(
                    json.has("id") ? orEmpty(json.getString("id")) : "",
                    json.has("title") ? orEmpty(json.getString("title")) : "",
                    json.has("short") ? orEmpty(json.getString("short")) : "",
                    json.has("text") ? orEmpty(json.getString("text")) : "",
                    json.has("img") ? orEmpty(json.getString("img")) : "",
                    json.has("lang") ? orEmpty(json.getString("lang")) : "",
                    timeframes,
                    indicators,
                    json.has("status") ? orEmpty(json.getString("status")) : "",
                    fileInfo,
                    json.has("created_at") ? orEmpty(json.getString("created_at")) : ""
            );
            ret.setStatus(0);
        } catch (Exception e) {
            ret = new Article(1);
        }
        return ret;
    }

    /**
     * Parses one page of lessons. pagination is the requested page number. When the payload
     * reports an Integer pageCount smaller than it, for example page 4 of 3, the method returns
     * status 1 with an empty list before reading any items. A pageCount of any other type skips
     * this check.
     */
    public static LessonsResponse parseArticles(String jsonFull, int pagination) {
        LessonsResponse ret = new LessonsResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<Lesson>();
            if(json.has("pagination") && json.get("pagination") instanceof JSONObject) {
                JSONObject _pagination = json.getJSONObject("pagination");
                if(_pagination.has("pageCount") && _pagination.get("pageCount") instanceof Integer) {
                    int pageCount = _pagination.getInt("pageCount");
                    if(pagination > pageCount) {
                        ret.setStatus(1);
                        return ret;
                    }
                }
            }
            if(json.has("items") && json.get("items") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("items");
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String[] timeframes = null;
                        if(item.has("timeframe") && item.get("timeframe") instanceof JSONArray) {
                            JSONArray _timeframe = item.getJSONArray("timeframe");
                            timeframes = new String[_timeframe.length()];
                            if(_timeframe.length() > 0) {
                                for (int j = 0; j < _timeframe.length(); j++) {
                                    timeframes[j] = _timeframe.getString(j);
                                }
                            }
                        }
                        // Each lesson keeps id, title, image, status, creation time and its
                        // timeframe list, which is null when the field is absent.
                        Lesson row = new Lesson(
                                item.has("id") ? orEmpty(item.getString("id")) : "",
                                item.has("title") ? orEmpty(item.getString("title")) : "",
                                item.has("img") ? orEmpty(item.getString("img")) : "",
                                item.has("status") ? orEmpty(item.getString("status")) : "",
                                item.has("created_at") ? orEmpty(item.getString("created_at")) : "",
                                timeframes
                        );
                        ret.items.add(row);
                    }
                }
            }
            if(ret.items != null && ret.items.size() > 0) {
                // Newest first by the created_at string, which matches time order only while every
                // value uses one fixed-width date format.
                Collections.sort(ret.items, MarketJsonParser::compareArticlesDesc);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Parses one video entry into a Profile wrapped in a ProfileResponse. "time_frames" is an
     * array of objects with "time" and "title", turned into a time-to-title map. Entries missing
     * either key are skipped, a repeated time keeps the last title, and the map stays null when
     * the array is missing or empty.
     */
    public static ProfileResponse parseVideo(String jsonFull) {
        ProfileResponse ret = new ProfileResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            HashMap<String, String> timeframes = null;
            if(json.has("time_frames") && json.get("time_frames") instanceof JSONArray) {
                JSONArray _timeframe = json.getJSONArray("time_frames");
                if(_timeframe.length() > 0) {
                    timeframes = new HashMap<String, String>();
                    for (int j = 0; j < _timeframe.length(); j++) {
                        JSONObject tf = _timeframe.getJSONObject(j);
                        if(tf.has("time") && tf.has("title")) {
                            timeframes.put(tf.getString("time"), tf.getString("title"));
                        }
                    }
                }
            }
            Profile profile = new Profile(
                    json.has("id") ? orEmpty(json.getString("id")) : "",
                    json.has("title") ? orEmpty(json.getString("title")) : "",
                    json.has("video_id") ? orEmpty(json.getString("video_id")) : "",
                    json.has("date_to") ? orEmpty(json.getString("date_to")) : "",
                    json.has("date_from") ? orEmpty(json.getString("date_from")) : "",
                    json.has("pair_") ? orEmpty(json.getString("pair_")) : "",
                    json.has("thumb_url") ? orEmpty(json.getString("thumb_url")) : "",
                    json.has("img_url") ? orEmpty(json.getString("img_url")) : "",
                    json.has("lang") ? orEmpty(json.getString("lang")) : "",
                    json.has("created_at") ? orEmpty(json.getString("created_at")) : "",
                    timeframes
            );
            ret.profile = profile;
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Parses a page of videos from an "items" object, with the same page check as parseArticles.
     * Rows are collected in a map by id, so a repeated id keeps only the last row read. The rows
     * are then copied out through a TreeMap in reverse id order.
     */
    public static ProfilesResponse parseVideos(String jsonFull, int pagination) {
        ProfilesResponse ret = new ProfilesResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<Profile>();
            if(json.has("pagination") && json.get("pagination") instanceof JSONObject) {
                JSONObject _pagination = json.getJSONObject("pagination");
                if(_pagination.has("pageCount") && _pagination.get("pageCount") instanceof Integer) {
                    int pageCount = _pagination.getInt("pageCount");
                    if(pagination > pageCount) {
                        ret.items = new ArrayList<Profile>();
                        ret.setStatus(1);
                        return ret;
                    }
                }
            }
            if(json.has("items") && json.get("items") instanceof JSONObject) {
                JSONObject items = json.getJSONObject("items");
                JSONArray names = items.names();
                if(items.length() > 0) {
                    Map<String, Profile> list = new HashMap<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(names.getString(i));
                        HashMap<String, String> timeframes = null;
                        if(item.has("time_frames") && item.get("time_frames") instanceof JSONArray) {
                            JSONArray _timeframe = item.getJSONArray("time_frames");
                            if(_timeframe.length() > 0) {
                                timeframes = new HashMap<String, String>();
                                for (int j = 0; j < _timeframe.length(); j++) {
                                    JSONObject tf = _timeframe.getJSONObject(j);
                                    if(tf.has("time") && tf.has("title")) {
                                        timeframes.put(tf.getString("time"), tf.getString("title"));
                                    }
                                }
                            }
                        }
                        Profile row = new Profile(
                                item.has("id") ? orEmpty(item.getString("id")) : "",
                                item.has("title") ? orEmpty(item.getString("title")) : "",
                                item.has("video_id") ? orEmpty(item.getString("video_id")) : "",
                                item.has("date_to") ? orEmpty(item.getString("date_to")) : "",
                                item.has("date_from") ? orEmpty(item.getString("date_from")) : "",
                                item.has("pair_") ? orEmpty(item.getString("pair_")) : "",
                                item.has("thumb_url") ? orEmpty(item.getString("thumb_url")) : "",
                                item.has("img_url") ? orEmpty(item.getString("img_url")) : "",
                                item.has("lang") ? orEmpty(item.getString("lang")) : "",
                                item.has("created_at") ? orEmpty(item.getString("created_at")) : "",
                                timeframes
                        );
                        list.put(row.getId(), row);
                    }
                    ret.items = new ArrayList<Profile>();
                    if(list.size() > 0) {
                        // compareKeysDesc orders ids as strings, not numbers: "9" comes before
                        // "10", and "10" before "1".
                        Map<String, Profile> stringTreeMap = new TreeMap<>(MarketJsonParser::compareKeysDesc);
                        stringTreeMap.putAll(list);
                        for (Map.Entry<String, Profile> entry : stringTreeMap.entrySet()) {
                            ret.items.add(entry.getValue());
                        }
                    }
                    ret.setStatus(1);
                    return ret;
                }
            }
            // A missing or empty items object falls through to here with the empty list made
            // earlier and status 1.
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Reads video links into CalendarEvent2 rows of id, title, url and player. The rows are then
     * sorted by title in ascending, case-sensitive string order, so titles starting with a capital
     * letter come before lower-case ones.
     */
    public static CalendarResponse parseVideoLinks(String jsonFull) {
        CalendarResponse ret = new CalendarResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<CalendarEvent2>();
            if(json.has("items") && json.get("items") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("items");
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        CalendarEvent2 row = new CalendarEvent2(
                                item.has("id") ? orEmpty(item.getString("id")) : "",
                                item.has("title") ? orEmpty(item.getString("title")) : "",
                                item.has("url") ? orEmpty(item.getString("url")) : "",
                                item.has("player") ? orEmpty(item.getString("player")) : ""
                        );
                        ret.items.add(row);
                    }
                }
            }
            if(ret.items != null && ret.items.size() > 0) {
                Collections.sort(ret.items, MarketJsonParser::compareVideoLinks);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Parses one analysis into an AnalysisInfo, copying the main and alternative recommendation
     * fields as plain text. On success no status is set here and the constructor receives a
     * literal 0 between created_at and img; any exception returns new AnalysisInfo(1) instead.
     */
    public static AnalysisInfo parseAnalysis(String jsonFull) {
        AnalysisInfo ret;
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret = new AnalysisInfo(
                    json.has("id") ? orEmpty(json.getString("id")) : "",
                    json.has("title") ? orEmpty(json.getString("title")) : "",
                    json.has("text") ? orEmpty(json.getString("text")) : "",
                    json.has("pair_") ? orEmpty(json.getString("pair_")) : "",
                    json.has("type") ? orEmpty(json.getString("type")) : "",
                    json.has("type_") ? orEmpty(json.getString("type_")) : "",
                    json.has("direction") ? orEmpty(json.getString("direction")) : "",
                    json.has("recommendation_") ? orEmpty(json.getString("recommendation_")) : "",
                    json.has("in_points") ? orEmpty(json.getString("in_points")) : "",
                    json.has("take_profit") ? orEmpty(json.getString("take_profit")) : "",
                    json.has("stop_loss") ? orEmpty(json.getString("stop_loss")) : "",
                    json.has("key_levels") ? orEmpty(json.getString("key_levels")) : "",
                    json.has("rev_points") ? orEmpty(json.getString("rev_points")) : "",
                    json.has("alt_recommendation_") ? orEmpty(json.getString("alt_recommendation_")) : "",
                    json.has("alt_in_points") ? orEmpty(json.getString("alt_in_points")) : "",
                    json.has("alt_take_profit") ? orEmpty(json.getString("alt_take_profit")) : "",
                    json.has("alt_stop_loss") ? orEmpty(json.getString("alt_stop_loss")) : "",
                    json.has("alt_key_levels") ? orEmpty(json.getString("alt_key_levels")) : "",
                    json.has("alt_rev_points") ? orEmpty(json.getString("alt_rev_points")) : "",
                    json.has("lang") ? orEmpty(json.getString("lang")) : "",
                    json.has("created_at") ? orEmpty(json.getString("created_at")) : "",
                    0,
                    json.has("img") ? orEmpty(json.getString("img")) : "",
                    json.has("short") ? orEmpty(json.getString("short")) : ""
            );
        } catch (Exception e) {
            ret = new AnalysisInfo(1);
        }
        return ret;
    }

    /**
     * Parses a page of analyses from an "items" object, with the same page check as parseArticles.
     * Each row gets a "d MMMM yyyy" date and an "HH:mm" time, both formatted from created_at read
     * as yyyy-MM-dd HH:mm:ss.
     */
    public static AlertsResponse parseAnalyses(String jsonFull, int pagination) {
        AlertsResponse ret = new AlertsResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<Alert>();
            if(json.has("pagination") && json.get("pagination") instanceof JSONObject) {
                JSONObject _pagination = json.getJSONObject("pagination");
                if(_pagination.has("pageCount") && _pagination.get("pageCount") instanceof Integer) {
                    int pageCount = _pagination.getInt("pageCount");
                    if(pagination > pageCount) {
                        ret.items = new ArrayList<Alert>();
                        ret.setStatus(1);
                        return ret;
                    }
                }
            }
            if(json.has("items") && json.get("items") instanceof JSONObject) {
                JSONObject items = json.getJSONObject("items");
                JSONArray names = items.names();
                if(items.length() > 0) {
                    Map<String, Alert> list = new HashMap<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(names.getString(i));
                        String date = item.has("created_at") ? orEmpty(item.getString("created_at")) : "";
                        String dateFmt = "";
                        String timeFmt = "";
                        if(date != null && !date.equals("") && !date.equals("null")) {
                            dateFmt = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", date);
                            timeFmt = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", date);
                        }
                        Alert row = new Alert(
                                item.has("id") ? orEmpty(item.getString("id")) : "",
                                item.has("title") ? orEmpty(item.getString("title")) : "",
                                item.has("text") ? orEmpty(item.getString("text")) : "",
                                item.has("pair_") ? orEmpty(item.getString("pair_")) : "",
                                item.has("type") ? orEmpty(item.getString("type")) : "",
                                item.has("type_") ? orEmpty(item.getString("type_")) : "",
                                item.has("direction") ? orEmpty(item.getString("direction")) : "",
                                date,
                                dateFmt,
                                timeFmt,
                                item.has("img") ? orEmpty(item.getString("img")) : "",
                                item.has("short") ? orEmpty(item.getString("short")) : ""
                        );
                        // Rows are keyed by their created_at text. Two analyses with the same
                        // timestamp collapse into the last one read, and all rows without a date
                        // share the key "" so only one of them is kept.
                        list.put(date, row);
                    }
                    ret.items = new ArrayList<Alert>();
                    if(list.size() > 0) {
                        // Reverse string order of the timestamps puts the newest first, and the
                        // empty key, if present, sorts last.
                        Map<String, Alert> stringTreeMap = new TreeMap<>(MarketJsonParser::compareKeysDesc);
                        stringTreeMap.putAll(list);
                        for (Map.Entry<String, Alert> entry : stringTreeMap.entrySet()) {
                            ret.items.add(entry.getValue());
                        }
                    }
                    ret.setStatus(1);
                }
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        return ret;
    }

    /**
     * Wraps parseEventsAsync so that parsing runs when the Observable is subscribed, on the
     * subscribing thread unless a scheduler is applied. It emits one PricesResponse through onNext
     * and calls neither onComplete nor onError; a parse failure arrives as status 2 inside that
     * value.
     */
    public static Observable<PricesResponse> parseEventsObservable(String jsonFull, String selectedDate) {
        return Observable.create(emitter -> parseEventsAsync(selectedDate, jsonFull, emitter));
    }

    /**
     * Parses one calendar event detail together with its history. All whitespace is removed from
     * previous, forecast and actual, so "1.5 %" becomes "1.5%". Failure returns new
     * CalendarInfo(2).
     */
    public static CalendarInfo parseCalendarInfo(String jsonFull) {
        CalendarInfo ret;
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret = new CalendarInfo(
                    json.has("id") ? orEmpty(json.getString("id")) : "",
                    json.has("time") ? orEmpty(json.getString("time")) : "",
                    json.has("country_code") ? orEmpty(json.getString("country_code")) : "",
                    json.has("country_name") ? orEmpty(json.getString("country_name")) : "",
                    json.has("event") ? orEmpty(json.getString("event")) : "",
                    json.has("priority") ? orEmpty(json.getString("priority")) : "",
                    !json.has("previous")?"":orEmpty(json.getString("previous")).replaceAll("\\s","").trim(),
                    !json.has("forecast")?"":orEmpty(json.getString("forecast")).replaceAll("\\s","").trim(),
                    !json.has("actual")?"":orEmpty(json.getString("actual")).replaceAll("\\s","").trim(),
                    json.has("lang") ? orEmpty(json.getString("lang")) : "",
                    json.has("event_description") ? orEmpty(json.getString("event_description")) : "",
                    json.has("created_at") ? orEmpty(json.getString("created_at")) : ""
            );
            if(json.has("events") && json.get("events") instanceof JSONArray) {
                JSONArray events = json.getJSONArray("events");
                if(events.length() > 0) {
                    // The events list is created only when the array has entries; otherwise
                    // ret.events is not assigned here.
                    ret.events = new ArrayList<CalendarEvent>();
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject obj = events.getJSONObject(i);
                        CalendarEvent ev = new CalendarEvent(
                                obj.has("time_value")?orEmpty(obj.getString("time_value")):"",
                                !obj.has("actual_value")?"":orEmpty(obj.getString("actual_value")).replaceAll("\\s","").trim(),
                                !obj.has("forecast_value")?"":orEmpty(obj.getString("forecast_value")).replaceAll("\\s","").trim(),
                                !obj.has("previous_value")?"":orEmpty(obj.getString("previous_value")).replaceAll("\\s","").trim()
                        );
                        ret.events.add(ev);
                    }
                }
            }
            if(ret.events != null && ret.events.size() > 0) {
                // History points are ordered by the reverse of getValue()'s natural order.
                Collections.sort(ret.events, MarketJsonParser::compareEventValuesDesc);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret = new CalendarInfo(2);
        }
        return ret;
    }

    /**
     * Parses calendar events for one selected day and sends the result to the emitter. Both the
     * selected date and each event's "time" go through AppUtils.parseDayNumber, and -1 from it is
     * treated as an unknown day.
     */
    private static void parseEventsAsync(String selectedDate, String jsonFull, ObservableEmitter<PricesResponse> emitter) {
        int dateToCheck = AppUtils.parseDayNumber(selectedDate, "yyyy-MM-dd");
        PricesResponse ret = new PricesResponse();
        ret.setStatus(0);
        try {
            JSONObject json = new JSONObject(jsonFull);
            ret.items = new ArrayList<Price>();
            if(json.has("items") && json.get("items") instanceof JSONObject) {
                JSONObject items = json.getJSONObject("items");
                JSONArray names = items.names();
                if(items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        if(items.has(names.getString(i))) {
                            JSONObject event = items.getJSONObject(names.getString(i));
                            String date = event.has("time")?orEmpty(event.getString("time")):"";
                            int dayNumber = AppUtils.parseDayNumber(date, "yyyy-MM-dd HH:mm:ss");
                            // An event is skipped only when both day numbers are known and differ.
                            // With selected 15 and event 16 it is dropped, while an event whose
                            // time gives -1 is kept, and every event is kept when the selected
                            // date gives -1.
                            if (dateToCheck != -1 && (dayNumber != -1 && dateToCheck != dayNumber)) {
                                // skip
                            } else {
                                String id = event.has("id")?orEmpty(event.getString("id")):"";
                                String code = event.has("country_code")?orEmpty(event.getString("country_code")):"";
                                String country = event.has("country_name")?orEmpty(event.getString("country_name")):"";
                                String name = event.has("event")?orEmpty(event.getString("event")):"";
                                String impact = event.has("priority")?orEmpty(event.getString("priority")):"";
                                // Whitespace is stripped from the three values, so "2 .1 K"
                                // becomes "2.1K".
                                String prev = !event.has("previous")?"":orEmpty(event.getString("previous")).replaceAll("\\s","").trim();
                                String forecast = !event.has("forecast")?"":orEmpty(event.getString("forecast")).replaceAll("\\s","").trim();
                                String actual = !event.has("actual")?"":orEmpty(event.getString("actual")).replaceAll("\\s","").trim();
                                String lang = event.has("lang")?orEmpty(event.getString("lang")):"";
                                String created = event.has("created_at")?orEmpty(event.getString("created_at")):"";
                                Price ev = new Price(id, date, code, country, name, impact, prev, forecast, actual, lang, created);
                                ret.items.add(ev);
                            }
                        }
                    }
                }
            }
            if(ret.items != null && ret.items.size() > 0) {
                // Ascending by getTime(), which holds the raw "time" text of each event.
                Collections.sort(ret.items, MarketJsonParser::compareEventsByTime);
            }
            ret.setStatus(1);
        } catch (Exception e) {
            ret.setStatus(2);
        }
        // Exactly one onNext per subscription, sent after sorting; status is 1 even when the
        // filter left the list empty.
        emitter.onNext(ret);
    }

    /**
     * Reverses natural String order by swapping the arguments; parseVideos and parseAnalyses use
     * it as the TreeMap comparator for ids and timestamps.
     */
    private static int compareKeysDesc(String k1, String k2) {
        return k2.compareTo(k1);
    }

    /**
     * Ascending by event time string; used by parseEventsAsync.
     */
    private static int compareEventsByTime(Price p1, Price p2) {
        return p1.getTime().compareTo(p2.getTime());
    }

    /**
     * Descending by getValue(); used for calendar history points.
     */
    private static int compareEventValuesDesc(CalendarEvent r1, CalendarEvent r2) {
        return r2.getValue().compareTo(r1.getValue());
    }

    /**
     * Descending by raw dividend date string.
     */
    private static int compareDividendsDesc(Event r1, Event r2) {
        return r2.getRawDate().compareTo(r1.getRawDate());
    }

    /**
     * Ascending by country code string.
     */
    private static int compareHolidaysByCode(Holiday r1, Holiday r2) {
        return r1.getCountryCode().compareTo(r2.getCountryCode());
    }

    /**
     * Descending by modification date string, so the most recently changed rate comes first.
     */
    private static int compareBankRatesDesc(Item r1, Item r2) {
        return r2.getModificationDate().compareTo(r1.getModificationDate());
    }

    /**
     * Descending by creation time string, newest lesson first.
     */
    private static int compareArticlesDesc(Lesson r1, Lesson r2) {
        return r2.getCreatedAt().compareTo(r1.getCreatedAt());
    }

    /**
     * Ascending, case-sensitive order by title.
     */
    private static int compareVideoLinks(CalendarEvent2 r1, CalendarEvent2 r2) {
        return r1.getTitle().compareTo(r2.getTitle());
    }

}
