/*
 * Defines the fixed navigation entries: 14 ChartNode objects whose ids 0 to 13 equal their array
 * positions, each paired with an icon and a title string resource. BottomNavigationPresenter maps
 * a selected position back to one of these ids, and MultiPageScreenFragment builds one sub-page
 * per entry.
 */
package app.core;

import com.wellelia.roboforex.R;

import app.model.ChartNode;

public class NavigationItems {

    /**
     * Returns a new array on every call. Arrays do not override hashCode, and
     * MultiPageScreenFragment puts getItems().hashCode() into its fragment tags, so two separate
     * calls give tags that do not match.
     */
    public static ChartNode[] getNavigationItems() {
        return new ChartNode[]{
                new ChartNode(0, R.drawable.ic_nav_analytics, R.string.all_analytics,      0),
                new ChartNode(1, R.drawable.ic_nav_tech, R.string.tech_analysis,           0),
                new ChartNode(2, R.drawable.ic_nav_fund, R.string.fund_analysis,           0),
                new ChartNode(3, R.drawable.ic_nav_video, R.string.video_analytics,        0),
                new ChartNode(4, R.drawable.ic_nav_signals, R.string.signals,              0),
                new ChartNode(5, R.drawable.ic_nav_market, R.string.market,                0),
                new ChartNode(6, R.drawable.ic_nav_calendar, R.string.calendar,            0),
                new ChartNode(7, R.drawable.ic_nav_interest, R.string.interest_rates,      0),
                new ChartNode(8, R.drawable.ic_nav_holidays, R.string.holidays,            0),
                new ChartNode(9, R.drawable.ic_nav_exchange, R.string.currency_converter,  0),
                new ChartNode(10, R.drawable.ic_nav_dividend, R.string.dividend,           0),
                new ChartNode(11, R.drawable.ic_nav_strategy, R.string.trading_strategies, 0),
                new ChartNode(12, R.drawable.ic_nav_video_courses, R.string.cylatec_title, 0),
                new ChartNode(13, R.drawable.ic_nav_favorites, R.string.favourite,         0)
        };
    }

}
