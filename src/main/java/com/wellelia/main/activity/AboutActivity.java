package com.wellelia.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import ui.LocaleWatchActivity;

import app.util.LogUtil;
import app.util.AppUtils;
import app.util.SeparatorDecoration;

import app.model.SymbolInfo;

import app.core.LocalizedStrings;
import app.core.LanguagePrefs;
import app.core.BrandingLoader;

import callback.ChangeCallback;

import resources.LocaleConstants;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class AboutActivity extends LocaleWatchActivity implements ChangeCallback {

   /**
    * Assigned in setupViews; showCopyright needs it, so setupViews must run first.
    */
   private TextView copyrightView;

   private void setupViews() {
      final Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
         getSupportActionBar().setTitle(R.string.about_app);
      }

      StrongRecyclerView recycler = findViewById(R.id.recyclerView);
      recycler.setNestedScrollingEnabled(false);
      recycler.setHasFixedSize(true);
      recycler.setVerticalScrollBarEnabled(false);
      // Item and layout animations are turned off, as is predictive item animation in the layout
      // manager below.
      recycler.setItemAnimator(null);
      recycler.setLayoutAnimation(null);
      recycler.setClipToPadding(false);
      final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.material_list_decorator);
      recycler.addItemDecoration(new SeparatorDecoration(drawable));

      final LinearLayoutManager lm = new LinearLayoutManager(this) {
         @Override
         public boolean supportsPredictiveItemAnimations() {
            return false;
         }
      };
      recycler.setLayoutManager(lm);
      AboutAdapter adapter = new AboutAdapter(BrandingLoader.getBrandingConfig().getLinks());
      recycler.setAdapter(adapter);

      final TextView version = findViewById(R.id.version);
      final TextView build = findViewById(R.id.build);
      copyrightView = findViewById(R.id.copyright);

      // The date part comes from a fixed long constant, so it does not change between runs.
      version.setText(
            getString(R.string.about_version,
                  AppUtils.getVersionName(),
                  AppUtils.formatDateDefault(1644487852149L)
            ));
      build.setText(getString(R.string.about_build, AppUtils.getVersionCode()));
   }

   private static class AboutElementHolder extends RecyclerView.ViewHolder {
      View rowView;
      TextView titleView;
      ImageView arrowView;

      AboutElementHolder(View row) {
         super(row);

         rowView = row;
         titleView = row.findViewById(R.id.title);
         arrowView = row.findViewById(R.id.openArrow);
      }
   }

   /**
    * Binds the link entries to rows; the array is held as given, and a null array yields zero
    * rows.
    */
   private class AboutAdapter extends RecyclerView.Adapter<AboutElementHolder> {

      private LayoutInflater inflater;
      private final SymbolInfo[] items;

      AboutAdapter(SymbolInfo[] items) {
         this.items = items;
      }

      private SymbolInfo getItem(int position) {
         return items[position];
      }

      private void openUrl(String url) {
         AppUtils.openUrl(getActivityContext(), url);
      }

      /**
       * Order 0 fires a plain ACTION_VIEW intent on the entry's name; 1 goes through
       * AppUtils.openUrl; 3 tries a market URI built from the name and falls back to a web store
       * page when no app handles it; 5 first localizes the name on the io scheduler and opens the
       * result on the main thread. Any other order does nothing.
       */
      private void handleItemClick(AboutElementHolder holder, View view) {
         SymbolInfo item = getItem(holder.getAdapterPosition());

         switch (item.getOrder()) {
            case 0:
               Intent intent = new Intent(Intent.ACTION_VIEW);
               intent.setData(Uri.parse(getItem(holder.getAdapterPosition()).getName()));
               startActivity(intent);
               break;

            case 1:
               AppUtils.openUrl(getActivityContext(), getItem(holder.getAdapterPosition()).getName());
               break;

            case 3:
               try {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + getItem(holder.getAdapterPosition()).getName())));
               } catch (ActivityNotFoundException e) {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + getItem(holder.getAdapterPosition()).getName())));
               }
               break;

            case 5:
               // The subscription is added to getDisposables(), and errors are only logged, so a
               // failed lookup opens nothing.
               getDisposables().add(LocalizedStrings.localize(getItem(holder.getAdapterPosition()).getName())
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(this::openUrl, LogUtil::logException));
               break;
         }
      }

      @Override
      public void onBindViewHolder(AboutElementHolder holder, int position) {
         holder.titleView.setText(getItem(position).getKey());

         final String language = LanguagePrefs.getLanguage();
         // Checked on each bind; the arrow is mirrored (rotated 180° about its Y axis) for RTL languages.
         if (AppUtils.containsAny(language, LocaleConstants.RTL_LANGUAGES)) {
            holder.arrowView.setRotationY(180);
         }
      }

      @Override
      public AboutElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // The inflater is created once from the first parent's context and reused for later rows.
         if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
         }

         // getItemViewType returns the layout id itself, so viewType is inflated directly and
         // every row uses about_list_element.
         return new AboutElementHolder(inflater.inflate(viewType, parent, false));
      }

      @Override
      public void onViewAttachedToWindow(AboutActivity.AboutElementHolder holder) {
         super.onViewAttachedToWindow(holder);
         // The listener is attached here and cleared again in onViewDetachedFromWindow below.
         holder.rowView.setOnClickListener(view -> handleItemClick(holder, view));
      }

      @Override
      public void onViewDetachedFromWindow(final AboutElementHolder holder) {
         super.onViewDetachedFromWindow(holder);
         if (holder.rowView != null && holder.rowView.hasOnClickListeners()) {
            holder.rowView.setOnClickListener(null);
         }
      }

      @Override
      public int getItemCount() {
         return items == null ? 0 : items.length;
      }

      @Override
      public int getItemViewType(int position) {
         return R.layout.about_list_element;
      }
   }

   private Context getActivityContext() {
      return this;
   }

   private void showCopyright() {
      // A backslash followed by a newline character is replaced with the system line separator;
      // other text is kept as is.
      copyrightView.setText(BrandingLoader.getBrandingConfig().getAnalyticsName().replace("\\\n", System.getProperty("line.separator")));
   }

   @Override
   public void onChanged() {
      // runOnUiThread lets onChanged be called from any thread; on the UI thread it runs at once.
      runOnUiThread(this::showCopyright);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_about);
      setupViews();

      onChanged();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         // finish() closes the screen, but the item is still passed on to the superclass.
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }
}
