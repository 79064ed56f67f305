/*
 * Builds the app's AlertDialogs (single choice, country multi-select, quote list, timezone,
 * message, session list, notification switches, language, month/year and text size), each with a
 * bold title TextView built in code and a list or an inflated layout. Every factory stores the
 * dialog it creates in the static currentDialog before returning it, and nothing here calls
 * show(), so showing it is left to the caller. The private handlers wired to rows and buttons read
 * the user's choice, save it through PrefsHelper or pass it to a callback, and then dismiss
 * currentDialog and set it to null. Because the handlers close currentDialog rather than the
 * dialog that fired them, a dialog should be shown and closed before another factory call replaces
 * the field.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CountryPickerAdapter;
import app.adapters.CurrencyAdapter;
import app.adapters.LanguagesAdapter;
import app.adapters.SignalsChoicePickerAdapter;
import app.adapters.TimezonePickerAdapter;
import app.callback.ActionPairCallback;
import app.callback.DismissCallback;
import app.callback.FormSubmitCallback;
import app.callback.PairCallback;
import app.callback.RangeCallback;
import app.callback.ResultCallback;
import app.callback.StringArrayCallback;
import app.callback.TextCallback;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.core.ChangeTracker;
import app.core.LanguagePrefs;
import app.lists.CountryCodes;
import app.lists.LanguageOptions;
import app.lists.TimezoneFormatter;
import app.model.LoginCredentials;
import app.model.Quote;
import app.model.SessionInfo;

import com.wellelia.main.code.views.AlertRadioView;
import com.wellelia.main.code.views.BaseSwitchListItemView;
import com.wellelia.main.code.views.StrongNumberPicker;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members and no instance state beyond currentDialog. Each factory repeats the same
 * title setup (17sp bold, padding 22/24/16/8 dp, primary text colour), so a change to the title
 * style has to be made in every method, including the conditional branch in
 * createMessageDialogWithDismiss.
 */
public class DialogFactory {
    /**
     * Most recently created dialog; cleared when dismissed through the handlers below.
     */
    private static Dialog currentDialog;

    /**
     * Creates a radio-button single-choice dialog.
     *
     * @param activity   host context
     * @param title      dialog title string
     * @param key        SharedPreferences key to persist the chosen value
     * @param collection LinkedHashMap of (key → display-value) pairs to present
     * @param listener   callback fired when the user taps an option
     */
    public static Dialog createSingleChoiceDialog(
            Context activity,
            final String title,
            final String key,
            LinkedHashMap<String, String> collection,
            final FormSubmitCallback listener) {

        // Read once while the dialog is built. saveChoice later reports this captured value as the
        // previous key, even though it overwrites the stored preference before doing so.
        final String selectedKey = PrefsHelper.getString(key, "");

        // Returning false from hasOverlappingRendering tells the framework the view's content does
        // not overlap, so alpha can be applied while drawing without an offscreen layer; the
        // ScrollView and the list dialog's RecyclerView below do the same.
        LinearLayout innerContainer = new LinearLayout(activity) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        innerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        innerContainer.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollContainer = new ScrollView(activity) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        // ScrollView accepts only one direct child, so the radio rows go into this vertical
        // LinearLayout, which is then wrapped so a long map can scroll.
        scrollContainer.addView(innerContainer);

        int index = 0;
        // LinkedHashMap iterates in insertion order, so rows appear in the order the caller filled
        // the map, and each row's tag is its position, e.g. the third entry gets tag 2.
        for (Map.Entry<String, String> entry : collection.entrySet()) {
            // A row starts checked only when its key equals the stored value; if the stored value
            // matches no key, every row starts unchecked.
            boolean isSelected = entry.getKey().equals(selectedKey);

            AlertRadioView radioView = new AlertRadioView(activity);
            radioView.setTag(Integer.valueOf(index));
            radioView.setPadding(
                    AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f),
                    AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
            radioView.setText(entry.getValue());
            radioView.setValue(isSelected);
            radioView.setClickable(true);
            radioView.setFocusable(false);
            radioView.setFocusableInTouchMode(false);
            // Tapping a row commits at once: it stores the key, notifies the listener and closes
            // the dialog, which is why the builder gets no OK button.
            radioView.setOnClickListener(v -> saveChoice(key, entry, listener, selectedKey, v));
            innerContainer.addView(radioView);
            index++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);
        builder.setView(scrollContainer);
        // Cancel is the only builder button; it just closes currentDialog and leaves the
        // preference unchanged.
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> onSingleChoiceCancel(dialog, id));
        Dialog result = builder.create();
        // From here on every handler in this class acts on this dialog until another factory call
        // replaces it.
        currentDialog = result;
        return result;
    }

    /**
     * Creates a multi-choice country selection dialog.
     *
     * @param context       host context
     * @param title         dialog title
     * @param preselected   keys that should be pre-checked (all are checked when empty)
     * @param onMultiSelect callback fired when user confirms
     */
    public static Dialog createCountriesDialog(
            Context context,
            final String title,
            final String[] preselected,
            final StringArrayCallback onMultiSelect) {

        // The map's order gives the row order, and its size is later compared with the checked
        // count in saveMultiChoice to tell "all" from "some".
        LinkedHashMap<String, String> countryMap = CountryCodes.countryNames();
        final ArrayList<LoginCredentials> credentials = new ArrayList<>();

        for (Map.Entry<String, String> entry : countryMap.entrySet()) {
            // preselected must be non-null. An empty array checks every country; otherwise only
            // countries whose key is in the array start checked, e.g. ["K"] checks just the row
            // keyed K.
            boolean checked = Arrays.asList(preselected).contains(entry.getKey())
                    || preselected.length == 0;
            // Each row is stored as (key, label, checked). saveMultiChoice reads isRemembered and
            // getUsername back from these same objects, so a toggle counts only if the adapter
            // records it on them.
            credentials.add(new LoginCredentials(entry.getKey(), entry.getValue(), checked));
        }

        StrongRecyclerView recycler = new StrongRecyclerView(context);
        // Fixed size, no item animator, no layout animation and no clip-to-padding give a plain
        // static list; the same setup is repeated in each list dialog below.
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);
        // Predictive item animations are switched off to match the missing item animator.
        recycler.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        recycler.setAdapter(new CountryPickerAdapter(credentials));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);
        builder.setView(recycler);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> saveMultiChoice(credentials, onMultiSelect, countryMap, dialog, which));
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> onMultiChoiceCancel(dialog, which));
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates a single-choice list dialog that closes when an option is picked.
     *
     * @param context   host context
     * @param title     dialog title
     * @param key       key of the currently selected option
     * @param options   ordered list of Quote options
     * @param callback  callback fired on selection
     * @param bag       not used by this dialog
     */
    public static Dialog createChoiceDialog(
            Context context,
            final String title,
            final String key,
            final List<Quote> options,
            final ResultCallback callback,
            final CompositeDisposable bag) {

        // Finds the row to scroll near. The loop keeps assigning i until the symbol matches, so a
        // match at index 5 leaves 5; with no match in 8 options it leaves 7, the last index; with
        // null or empty options it stays 0.
        int scrollTarget = 0;
        boolean found = false;
        if (options != null && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                if (!found) {
                    if (options.get(i).getSymbol().equals(key)) found = true;
                    scrollTarget = i;
                }
            }
        }

        StrongRecyclerView recycler = new StrongRecyclerView(context);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // Starts the list three rows above the target so the current item is not at the very top,
        // e.g. target 10 scrolls to 7 and target 1 clamps to 0.
        layoutManager.scrollToPosition(Math.max(scrollTarget - 3, 0));
        recycler.setLayoutManager(layoutManager);

        // The adapter gets the current key, presumably to mark that row, and a tap listener. A tap
        // goes to onChoiceSelected, which calls callback with no null check and then closes the
        // dialog.
        recycler.setAdapter(new CurrencyAdapter(options, key, selected -> onChoiceSelected(callback, selected)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);
        builder.setView(recycler);
        // There is no OK button, because picking a row commits the choice.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onChoiceCancel(dialog, which));
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates a timezone picker dialog.
     *
     * @param context  host context
     * @param callback fired with the new timezone id on OK
     * @param current  currently active timezone id
     */
    public static Dialog createTimezoneDialog(
            Context context,
            final TextCallback callback,
            final String current) {

        // The starting index is captured here and compared again in onTimezoneOk, so only a real
        // change of selection is reported.
        final int currentIndex = TimezoneFormatter.getZoneIndex(current);

        StrongRecyclerView recycler = new StrongRecyclerView(context);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);

        // The same decoration instance is added to the list and handed to the adapter, so both
        // share a single divider object.
        SeparatorDecoration divider = new SeparatorDecoration(
                ContextCompat.getDrawable(context, R.drawable.material_list_dialog_decorator));
        recycler.addItemDecoration(divider);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // Same three-row lead as in createChoiceDialog: index 10 scrolls to 7, and indexes below 3
        // go to 0.
        layoutManager.scrollToPosition(Math.max(currentIndex - 3, 0));
        recycler.setLayoutManager(layoutManager);

        TimezonePickerAdapter picker = new TimezonePickerAdapter(
                context,
                TimezoneFormatter.getZoneIds(),
                TimezoneFormatter.getZoneNames(),
                currentIndex,
                divider);
        recycler.setAdapter(picker);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView titleView = new TextView(context);
        titleView.setText(R.string.choose_timezone);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);
        builder.setView(recycler);
        // OK passes the adapter and the starting index so the handler can compare the old and new
        // positions before calling back.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onTimezoneOk(callback, currentIndex, picker, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onTimezoneCancel(dialog, which));
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates a simple two-button message dialog.
     *
     * @param context       host context
     * @param title         dialog title (null for no title)
     * @param message       body text
     * @param actionPair    positive / negative action pair
     */
    public static Dialog createMessageDialog(
            Context context,
            final String title,
            String message,
            final ActionPairCallback actionPair) {
        // Same dialog with no dismiss callback, so no dismiss listener is registered.
        return createMessageDialogWithDismiss(context, title, message, actionPair, null);
    }

    /**
     * Creates a simple message dialog with an optional dismiss callback.
     *
     * @param context         host context
     * @param title           dialog title (null for no title)
     * @param message         body text
     * @param actionPair      positive / negative action pair
     * @param dismissCallback optional callback fired on dismiss
     */
    public static Dialog createMessageDialogWithDismiss(
            Context context,
            final String title,
            String message,
            final ActionPairCallback actionPair,
            final DismissCallback dismissCallback) {

        // Inflating through a ContextThemeWrapper lets the layout resolve DialogStyle attributes
        // even if the host context has another theme.
        View layout = View.inflate(new ContextThemeWrapper(context, R.style.DialogStyle), R.layout.simple_message_dialog_body, null);
        ((TextView) layout.findViewById(R.id.message)).setText(message);
        // OK and Cancel are buttons inside the inflated layout, not builder buttons, and their
        // handlers call actionPair without a null check, so actionPair must be non-null.
        layout.findViewById(R.id.cancelButtonView).setOnClickListener(v -> onMessageCancel(actionPair, v));
        layout.findViewById(R.id.okButtonView).setOnClickListener(v -> onMessageOk(actionPair, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        // With a title, the shared custom title is used; without one, the body gets 20 dp of top
        // padding in its place.
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
            builder.setCustomTitle(titleView);
        } else {
            layout.setPadding(layout.getPaddingLeft(), AppUtils.dpToPx(20.0f), layout.getPaddingRight(), layout.getPaddingBottom());
        }
        // The dismiss listener runs on any dismissal, including the one done by onMessageOk or
        // onMessageCancel after they call actionPair.
        if (dismissCallback != null) {
            builder.setOnDismissListener(dialog -> onMessageDismiss(dismissCallback, dialog));
        }
        builder.setView(layout);
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates a radio-button recycler-view picker dialog.
     *
     * @param context  host context
     * @param title    dialog title
     * @param items    SessionInfo options
     * @param active   currently active index for scroll position
     * @param callback fired on OK
     */
    public static Dialog createRecyclerDialog(
            Context context,
            String title,
            final SessionInfo[] items,
            int active,
            final FormSubmitCallback callback) {

        // Only the array reference is copied; the adapter uses the caller's array.
        SessionInfo[] options = items;

        RecyclerView recycler = new RecyclerView(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        recycler.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recycler.setId(AppUtils.generateViewId());
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);

        SeparatorDecoration divider = new SeparatorDecoration(
                ContextCompat.getDrawable(context, R.drawable.material_list_dialog_decorator));
        recycler.addItemDecoration(divider);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // active only sets the scroll position (active 5 scrolls to 2); it is not passed to the
        // adapter, which decides the selected row on its own.
        layoutManager.scrollToPosition(Math.max(active - 3, 0));
        recycler.setLayoutManager(layoutManager);

        SignalsChoicePickerAdapter adapter = new SignalsChoicePickerAdapter(options);
        recycler.setAdapter(adapter);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setCustomTitle(titleView);
        builder.setView(recycler);
        // OK reads the adapter's selected option; see onRecyclerOk for the order of dismiss and
        // callback.
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> onRecyclerOk(callback, adapter, dialog, which));
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> onRecyclerCancel(dialog, which));
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates the custom subscription switches dialog.
     *
     * @param context  host context
     * @param listener dismiss listener
     */
    public static Dialog createNotificationsDialog(Context context, DialogInterface.OnDismissListener listener) {
        // The cast requires the layout's root to be a FrameLayout; any other root type fails here
        // with a ClassCastException.
        FrameLayout body = (FrameLayout) View.inflate(
                new ContextThemeWrapper(context, R.style.DialogStyle),
                R.layout.subscriptions_alert_dialog_body,
                null);

        // Each of these ids must exist in subscriptions_alert_dialog_body, since the views are
        // used below without null checks.
        Button okButton = body.findViewById(R.id.okButtonView);
        BaseSwitchListItemView techSwitch = body.findViewById(R.id.techNotifSwitchView);
        BaseSwitchListItemView fundSwitch = body.findViewById(R.id.fundNotifSwitchView);
        BaseSwitchListItemView videoSwitch = body.findViewById(R.id.videoNotifSwitchView);
        BaseSwitchListItemView eventSwitch = body.findViewById(R.id.customNotifSwitchView);
        BaseSwitchListItemView calendarSwitch = body.findViewById(R.id.calendarNotifSwitchView);

        // Only titles are set here; the switches' starting on/off states are whatever the layout
        // and the view class give them.
        techSwitch.setTitle(context.getString(R.string.tech_analysis));
        fundSwitch.setTitle(context.getString(R.string.fund_analysis));
        videoSwitch.setTitle(context.getString(R.string.video_analytics));
        eventSwitch.setTitle(context.getString(R.string.additional_events));
        calendarSwitch.setTitle(context.getString(R.string.calendar));

        // The OK button in the layout saves all five switches at once; the builder has no buttons,
        // so this is the only path that saves.
        okButton.setOnClickListener(v -> saveNotifications(
                techSwitch, fundSwitch, videoSwitch, eventSwitch, calendarSwitch, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView titleView = new TextView(context);
        titleView.setText(context.getString(R.string.notifications_popup_title));
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);
        // The dismiss listener is optional and runs on any dismissal, with or without a save.
        if (listener != null) {
            builder.setOnDismissListener(listener);
        }
        builder.setView(body);
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates the application language picker dialog.
     *
     * @param context  host context
     * @param callback fired with (old, new) language when the choice changes
     */
    public static Dialog createLanguageDialog(Context context, final PairCallback callback) {
        // The stored language is read once; applyLanguage compares the final pick against this
        // value.
        final String currentLanguage = LanguagePrefs.getLanguage();
        Map<String, String> languages = LanguageOptions.languageOptions();
        final ArrayList<LoginCredentials> options = new ArrayList<>();

        // If no option matches the current language, selectedIndex stays 0 and the list starts at
        // the top.
        int selectedIndex = 0;
        int index = 0;
        for (Map.Entry<String, String> entry : languages.entrySet()) {
            boolean isCurrent = entry.getKey().equals(currentLanguage);
            // The isCurrent flag is the option's checked state, which applyLanguage later reads
            // back through isRemembered.
            options.add(new LoginCredentials(entry.getKey(), entry.getValue(), isCurrent));
            if (isCurrent) {
                selectedIndex = index;
            }
            index++;
        }

        StrongRecyclerView recycler = new StrongRecyclerView(context);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);
        recycler.addItemDecoration(new SeparatorDecoration(
                ContextCompat.getDrawable(context, R.drawable.material_list_dialog_decorator)));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // Scrolls three rows above the current language, e.g. index 4 scrolls to 1.
        layoutManager.scrollToPosition(Math.max(selectedIndex - 3, 0));
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(new LanguagesAdapter(options));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView titleView = new TextView(context);
        titleView.setText(R.string.choose_language);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);
        builder.setView(recycler);
        // OK passes the original language so applyLanguage can skip saving and notifying when
        // nothing changed.
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> applyLanguage(currentLanguage, options, callback, dialog, which));
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> onLanguageCancel(dialog, which));
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates the month/year wheel picker dialog.
     *
     * @param context  host context
     * @param callback fired with (month, year) on OK
     * @param year     currently active year
     * @param month    currently active month (1-based)
     */
    public static Dialog createMonthYearDialog(
            Context context,
            RangeCallback callback,
            int year,
            int month) {

        // Inflated with the plain context, unlike the message and notification layouts, which go
        // through a DialogStyle theme wrapper.
        View layout = View.inflate(context, R.layout.month_year_picker_dialog_body, null);
        StrongNumberPicker monthPicker = layout.findViewById(R.id.monthPickerView);
        StrongNumberPicker yearPicker = layout.findViewById(R.id.yearPickerView);
        Button closeButton = layout.findViewById(R.id.closeButtonView);
        Button okButton = layout.findViewById(R.id.okButtonView);

        // Picker values run from 1 to 12, while the names array is 0-based: value 1 shows
        // monthNames[0] = getMonthName(0, true), and value 12 shows monthNames[11].
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month);
        String[] monthNames = new String[12];
        for (int m = 0; m < 12; m++) {
            monthNames[m] = AppUtils.getMonthName(m, true);
        }
        monthPicker.setDisplayedValues(monthNames);
        // Years are limited to 1902 through 2036.
        yearPicker.setMinValue(1902);
        yearPicker.setMaxValue(2036);
        yearPicker.setValue(year);

        closeButton.setOnClickListener(v -> onMonthCancel(v));
        okButton.setOnClickListener(v -> onMonthYearOk(callback, monthPicker, yearPicker, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);

        // The title starts with no text, so it is filled once from the starting values here, and
        // the two listeners below keep it current.
        updateMonthYearLabel(titleView, monthPicker.getValue(), yearPicker.getValue());
        // Each listener uses the new value from its own picker and the current value of the other
        // picker.
        monthPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onMonthChanged(titleView, yearPicker, picker, oldVal, newVal));
        yearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onYearChanged(titleView, monthPicker, picker, oldVal, newVal));
        builder.setView(layout);
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Creates the article text-size picker dialog.
     *
     * @param context host context
     */
    public static Dialog createTextSizeDialog(Context context) {
        // The layout must contain the picker and both buttons under these ids.
        View layout = View.inflate(context, R.layout.articles_text_size_dialog_body, null);
        StrongNumberPicker sizePicker = layout.findViewById(R.id.textSizePickerView);
        Button closeButton = layout.findViewById(R.id.closeButtonView);
        Button okButton = layout.findViewById(R.id.okButtonView);

        // Blocking descendant focus keeps the picker's inner views from taking focus, so the size
        // is changed by scrolling the wheel.
        sizePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Sizes run from 12 to 17, and the stored value defaults to 14 when nothing is saved.
        sizePicker.setMinValue(12);
        sizePicker.setMaxValue(17);
        sizePicker.setValue(PrefsHelper.getInt("ARTICLES_FONT_SIZE", 14));

        // Close just dismisses, so the stored size stays unchanged.
        closeButton.setOnClickListener(v -> dismissCurrent(v));
        okButton.setOnClickListener(v -> saveTextSize(sizePicker, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView titleView = new TextView(context);
        titleView.setText(R.string.font_size);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(AppUtils.dpToPx(22.0f), AppUtils.dpToPx(24.0f), AppUtils.dpToPx(16.0f), AppUtils.dpToPx(8.0f));
        builder.setCustomTitle(titleView);
        builder.setView(layout);
        Dialog result = builder.create();
        currentDialog = result;
        return result;
    }

    /**
     * Returns the currently active dialog instance, or null.
     */
    public static Dialog getCurrentDialog() {
        // Only the handlers here clear the field, so after a back press or an outside tap this can
        // still return a dialog that is already dismissed.
        return currentDialog;
    }

    // ──────────────────────────────────────────────
    // Private click / action handlers
    // ──────────────────────────────────────────────

    private static void dismissCurrent(View v) {
        // The null check makes a second call, such as a double tap, a no-op once the first has
        // cleared the field.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void saveTextSize(StrongNumberPicker sizePicker, View v) {
        // The picked size is stored under the same key createTextSizeDialog reads, and then the
        // dialog closes.
        PrefsHelper.putInt("ARTICLES_FONT_SIZE", sizePicker.getValue());
        dismissCurrent(v);
    }

    private static void saveChoice(String key, Map.Entry<String, String> entry,
                                   FormSubmitCallback listener, String originalKey, View v) {
        // The new key is stored before the listener runs. The listener gets the key captured when
        // the dialog was built, then the new key, then its display text.
        PrefsHelper.putString(key, entry.getKey());
        if (listener != null) {
            listener.onValueSelected(originalKey, entry.getKey(), entry.getValue());
        }
        dismissCurrent(v);
    }

    /**
     * Closes through currentDialog, so it acts on the most recently created dialog.
     */
    private static void onSingleChoiceCancel(DialogInterface dialog, int id) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void saveMultiChoice(ArrayList<LoginCredentials> credentials,
                                        StringArrayCallback listener,
                                        LinkedHashMap<String, String> countryMap,
                                        DialogInterface dialog, int id) {
        // Collects the keys of checked rows in list order.
        List<String> selected = new ArrayList<>();
        for (LoginCredentials cred : credentials) {
            if (cred.isRemembered()) selected.add(cred.getUsername());
        }
        if (listener != null) {
            // The two conditions never both hold, so the listener is called exactly once: with 3
            // of 200 countries checked it gets those 3 keys, and with 0 or 200 checked it gets an
            // empty array.
            if (selected.size() > 0 && selected.size() < countryMap.size()) {
                listener.onSelected(selected.toArray(new String[0]));
            }
            // Nothing or everything checked means no filter
            if (selected.size() == 0 || selected.size() == countryMap.size()) {
                listener.onSelected(new String[0]);
            }
        }
        // The dialog is closed whether or not a listener was given.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onMultiChoiceCancel(DialogInterface dialog, int id) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onChoiceSelected(ResultCallback callback, Quote selected) {
        // The callback runs before the dialog closes, and callback must be non-null.
        callback.onResult(selected);
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onChoiceCancel(DialogInterface dialog, int id) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void applyLanguage(String original, ArrayList<LoginCredentials> options,
                                      PairCallback callback, DialogInterface dialog, int id) {
        // Starts from the original language so the result stays unchanged if no option is checked.
        String selected = original;
        boolean found = false;
        // Takes the first checked option and stops there.
        for (int i = 0; i < options.size() && !found; i++) {
            if (options.get(i).isRemembered()) {
                selected = options.get(i).getUsername();
                found = true;
            }
        }
        // Nothing is saved or reported unless the pick differs: from X to Y, it stores Y, calls
        // incrementAll, then calls onChanged(X, Y); from X to X, it only closes.
        if (!original.equals(selected)) {
            LanguagePrefs.setLanguage(selected);
            // Runs after the new language is stored and before the callback, so anything it
            // triggers already sees the new value.
            ChangeTracker.getInstance().incrementAll();
            if (callback != null) {
                callback.onChanged(original, selected);
            }
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onLanguageCancel(DialogInterface dialog, int id) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Close button handler; nothing is reported.
     */
    private static void onMonthCancel(View v) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onMonthYearOk(RangeCallback callback,
                                      StrongNumberPicker monthPicker,
                                      StrongNumberPicker yearPicker,
                                      View v) {
        if (callback != null) {
            int pickedMonth = monthPicker.getValue();
            // December is reported as 0, while January to November keep their picker values 1 to
            // 11, e.g. March gives 3 and December gives 0.
            if (pickedMonth == 12) pickedMonth = 0;
            callback.onSelected(pickedMonth, yearPicker.getValue());
        }
        // The dialog closes even when no callback was given.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onMonthChanged(TextView titleView,
                                       StrongNumberPicker yearPicker,
                                       NumberPicker picker, int oldVal, int newVal) {
        // Shows the new month value together with the year picker's current value.
        updateMonthYearLabel(titleView, newVal, yearPicker.getValue());
    }

    private static void onYearChanged(TextView titleView,
                                      StrongNumberPicker monthPicker,
                                      NumberPicker picker, int oldVal, int newVal) {
        // Shows the month picker's current value together with the new year value.
        updateMonthYearLabel(titleView, monthPicker.getValue(), newVal);
    }

    /**
     * The settings are stored first as one bundle, and the topics are subscribed or unsubscribed
     * afterward.
     */
    private static void saveNotifications(BaseSwitchListItemView techSwitch,
                                          BaseSwitchListItemView fundSwitch,
                                          BaseSwitchListItemView videoSwitch,
                                          BaseSwitchListItemView eventSwitch,
                                          BaseSwitchListItemView calendarSwitch,
                                          View v) {
        // The four plain switches are stored as booleans. The calendar interval string is added
        // only when its switch is on, so when it is off the key is absent from the bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean("TECH_NOTIFICATIONS", techSwitch.getValue());
        bundle.putBoolean("FUND_NOTIFICATIONS", fundSwitch.getValue());
        bundle.putBoolean("VIDEO_NOTIFICATIONS", videoSwitch.getValue());
        bundle.putBoolean("EVENT_NOTIFICATIONS", eventSwitch.getValue());
        if (calendarSwitch.getValue()) {
            bundle.putString("CALENDAR_NOTIFICATIONS_INTERVAL", "60m");
        }
        // Preferences are saved before any topic call is made.
        PrefsHelper.saveBundle(bundle);

        // Subscribe to topics
        if (techSwitch.getValue()) {
            NotificationTopics.subscribe(0);
        } else {
            NotificationTopics.unsubscribeDefault(0);
        }
        if (fundSwitch.getValue()) {
            NotificationTopics.subscribe(1);
        } else {
            NotificationTopics.unsubscribeDefault(1);
        }
        if (videoSwitch.getValue()) {
            NotificationTopics.subscribe(2);
        } else {
            NotificationTopics.unsubscribeDefault(2);
        }
        if (eventSwitch.getValue()) {
            NotificationTopics.subscribe(4);
        } else {
            NotificationTopics.unsubscribeDefault(4);
        }
        // The calendar uses topic 3 with the same "60m" suffix that was stored above; when it is
        // off, no call is made for topic 3.
        if (calendarSwitch.getValue()) {
            NotificationTopics.subscribeWithSuffix(3, "60m");
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onRecyclerOk(FormSubmitCallback callback,
                                     SignalsChoicePickerAdapter adapter,
                                     DialogInterface dialog, int id) {
        // Unlike the other OK handlers, this one closes the dialog before calling back. The
        // callback's first argument is null, followed by the selected option's token and userId.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (callback != null) {
            callback.onValueSelected(null, adapter.getSelectedOption().getToken(), adapter.getSelectedOption().getUserId());
        }
    }

    private static void onRecyclerCancel(DialogInterface dialog, int id) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * The negative action runs first, then the dialog closes.
     */
    private static void onMessageCancel(ActionPairCallback actionPair, View v) {
        actionPair.onNegative();
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * The positive action runs first, then the dialog closes.
     */
    private static void onMessageOk(ActionPairCallback actionPair, View v) {
        actionPair.onPositive();
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onMessageDismiss(DismissCallback dismissCallback, DialogInterface dialog) {
        // Forwards the dismissal; it is registered only when a callback was given.
        dismissCallback.onDismissed();
    }

    private static void onTimezoneOk(TextCallback callback, int originalIndex,
                                     TimezonePickerAdapter picker,
                                     DialogInterface dialog, int id) {
        // Reports only when the selected position differs from the starting index, and it passes
        // getSelectedOffset from the adapter rather than the position.
        if (callback != null && originalIndex != picker.getSelectedPosition()) {
            callback.onText(picker.getSelectedOffset());
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private static void onTimezoneCancel(DialogInterface dialog, int id) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    // ──────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────

    private static void updateMonthYearLabel(TextView titleView, int month, int year) {
        // Subtracts 1 because picker months are 1-based while getMonthName is called 0-based, as
        // in the names array: month 1 uses getMonthName(0, true), the same name the picker shows.
        // The text is the year, a comma and a space, then the month name.
        titleView.setText(year + ", " + AppUtils.getMonthName(month - 1, true));
    }
}
