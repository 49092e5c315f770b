/*
 * Shows the chapters of one book as a grid, highlights the last chapter read, and opens the reader
 * for the chapter the user taps. onCreate reads the book from the intent extras, starts a
 * CursorLoader on the chapters URI, and builds the grid and its adapter; onLoadFinished hands the
 * cursor to the adapter, records the chapter count and scrolls to the remembered chapter. A tap
 * saves the chapter in preferences and passes book, chapter, chapter count and book name on to the
 * reader. The options menu leads to other screens, shared intents and a day/night switch that is
 * saved and applied by recreating the activity.
 */
package jfa.biblia.offline.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import java.util.ArrayList;

import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.R;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.desfarasabed.FizerCandel;
import jfa.biblia.offline.desfarasabed.PosteriPerant;
import jfa.biblia.offline.desfarasabed.RevelaCairam;
import jfa.biblia.offline.pedreirfaze.BeberaoAssim;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.premium.SubscriptionActivity;

import adapters.ChapterAdapter;
import ads.AdManager;

public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Binds the "capitulo" column of each cursor row to the chapter_number view of a grid cell;
     * the two arrays are matched by position.
     */
    String[] fromColumns = {"capitulo"};
    int[] toViews = {R.id.chapter_number};

    private GridView gridView;
    private ChapterAdapter chapterAdapter;
    private ChapterAdapter.ChapterViewHolder selectedHolder;
    private TextView selectedChapterView, titleView;
    /**
     * Boxed values: dailyFlag is unboxed in the click handler, and chapterCount stays null until
     * onLoadFinished sets it from the cursor.
     */
    private Integer bookNumber, dailyFlag, chapterCount;
    private String bookName, selectedChapter, origin;
    /**
     * modType is 1 for day mode and 2 for night mode, as the night menu toggle sets it; fontSize
     * feeds the font scale built in onResume.
     */
    private int modType, fontSize;
    private androidx.appcompat.app.AppCompatActivity activity;
    private Dialog rateDialog;
    /**
     * Set once the title has been tapped and an ad shown, so that onStop and onDestroy release the
     * ad only in that case.
     */
    private boolean adShown;

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The book number travels in the sortOrder slot of the CursorLoader, as a string, for the
        // provider behind the chapters URI to read.
        Uri uri = BeberaoAssim.getInstance().chapsUri;
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookNumber));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When this screen was reached with origin "Remember", leaving it also opens AfagarAltur
        // and passes the same origin marker on.
        if (origin != null) {
            if (origin.equals("Remember")) {
                Intent intent = new Intent(this, AfagarAltur.class);
                intent.putExtra("aautoriArrepe", "Remember");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        activity = this;

        helper.setupWindow(context, getWindow());

        HabitTenda.screenCounter = 0;

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (tracker != null) {
            tracker.trackScreen(this, "Chapters");
        }

        // Everything that needs the book is set up only when extras are present; without them the
        // loader, grid, adapter and click handler are never created.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            origin = extras.getString("aautoriArrepe");

            // Load chapters
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            // The remembered chapter for this book, kept as a string because the adapter compares
            // it with each cell's text.
            selectedChapter = helper.getLastChapter(context, bookName);

            modType = prefs.getInt("modType", 1);
            // The default font size is a number stored as a string resource and parsed here.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));

            int oldShortcut = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);

            if (origin != null) {
                if (origin.equals("Main")) {
                    if (helper.getMainFlag(context)) {
                        helper.setMainFlag(context, false);
                    }
                }
            }

            // From the second run on, even run counts show the rate dialog while it has not been
            // called yet; every other run checks the shortcut. For example, numRun 4 with
            // rateMeCall 0 shows the dialog, while numRun 3 goes on to the shortcut check.
            if (numRun >= 2) {
                if ((numRun % 2) == 0 && rateMeCall == 0) {
                    rateDialog = helper.showRateDialog(context,"dial");
                } else {
                    // A shortcut is added only when the stored version differs from the helper's
                    // current one and the helper reports that adding is possible.
                    if (oldShortcut != helper.getShortcutVersion(context)) {
                        if (helper.canAddShortcut(context)) {
                            helper.addShortcut(context);
                        }
                    }
                }
            }

            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // Inflated without a parent because the action bar takes it as its custom view; it
                // carries the book name as the title.
                @SuppressLint("InflateParams") View custom = LayoutInflater.from(this).inflate(R.layout.actionbar_title, null);

                titleView = custom.findViewById(R.id.title_text);
                actionBar.setCustomView(custom);
                actionBar.setDisplayShowCustomEnabled(true);
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }

            gridView = findViewById(R.id.chapters_grid);
            gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // Overrides getView so that each bound cell is styled as selected or normal, since
            // recycled views would otherwise keep the old highlight.
            chapterAdapter = new ChapterAdapter(this, R.layout.item_chapter, null, fromColumns, toViews, 2) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // Holds the holder of the view most recently bound, replaced on every getView
                    // call, and cleared in onDestroy.
                    selectedHolder = (ChapterAdapter.ChapterViewHolder) view.getTag();
                    if (selectedHolder != null) {
                        TextView tv = selectedHolder.chapterText;
                        // A cell counts as selected when its displayed number equals the
                        // remembered chapter string, for example "3" against "3"; the grid is also
                        // told that position is checked.
                        if (tv.getText().toString().equals(selectedChapter)) {
                            gridView.setItemChecked(position, true);
                            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.chapter_selected));
                            tv.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.chapter_normal));
                            tv.setTextColor(getResources().getColor(R.color.chapter_text));
                        }
                    }
                    return view;
                }
            };

            gridView.setAdapter(chapterAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    selectedChapterView = view.findViewById(R.id.chapter_number);
                    // The chapter number is taken from the tapped cell's text rather than from the
                    // position or id.
                    Integer chapNumb = Integer.valueOf(selectedChapterView.getText().toString());

                    view.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.chapter_clicked);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved under "last" plus the book name, so each book keeps its own last
                    // chapter.
                    editor.putString("last" + bookName, String.valueOf(chapNumb));
                    editor.apply();

                    Intent i = new Intent(ChaptersActivity.this, EmbriaSerao.class);
                    i.putExtra("Book", bookNumber);
                    i.putExtra("Chap", chapNumb);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    i.putExtra("aautoriArrepe", "Chap");

                    // When opened in daily mode, this screen finishes before the reader starts, so
                    // back from the reader does not return here.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(i);
                }
            });
        }

        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the title shows an ad for this book and marks it for release later.
                    AdManager.instance.show(context, bookNumber);
                    adShown = true;
                }
            });
        }

        // selectedChapter is only non-null when extras were present, which is also when gridView
        // is assigned. The selection is posted so it applies after the grid has laid out its
        // items; the cursor may come later, so onLoadFinished applies it again.
        if (selectedChapter != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Chapters count from 1 and grid positions from 0, so chapter "5" scrolls to
                    // position 4.
                    gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Lets dividers appear between menu groups; it is set before inflating the menu.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.chapters_menu, menu);

        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem homeItem = menu.findItem(R.id.menu_home);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        homeItem.setVisible(true);

        // The store and video entries stay visible only when the helper reports their feature as
        // enabled.
        if (!helper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }

        if (!helper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // In night mode the toggle entry offers the way back, so its title becomes the day-mode
        // string.
        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.day_mode));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (chapterAdapter != null) {
            // Detaches the cursor and the adapter so that the grid no longer references them after
            // destruction.
            chapterAdapter.swapCursor(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (selectedHolder != null) {
            selectedHolder = null;
        }
        if (adShown) {
            AdManager.instance.release();
        }

        if (rateDialog != null) {
            // Dismissing here keeps the rate dialog from staying attached to the window of a
            // destroyed activity.
            rateDialog.dismiss();
            rateDialog.cancel();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.menu_home) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Home");
            }
            intent = new Intent(this, AfagarAltur.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_fav) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Favorites");
            }
            intent = new Intent(this, RevelaCairam.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_notes) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Notes");
            }
            intent = new Intent(this, FizerCandel.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_high) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Marked");
            }
            intent = new Intent(this, PosteriPerant.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_daily) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Daily");
            }

            // The stored daily verse is a list of strings read by position: 0 chapter count, 1
            // text, 2 book, 3 book name, 4 verse number, 5 chapter and 7 image style; position 6
            // is not used here.
            ArrayList<String> dailyVerse = helper.getStringList(context, "dailyVerse");

            if (dailyVerse.size() > 0) {
                int dailyChapterCount = Integer.parseInt(dailyVerse.get(0));
                String dailyVerseText = dailyVerse.get(1);
                int dailyBook = Integer.parseInt(dailyVerse.get(2));
                String dailyBookName = dailyVerse.get(3);
                String dailyVerseNumber = dailyVerse.get(4);
                int dailyChapter = Integer.parseInt(dailyVerse.get(5));
                int dailyImageStyle = Integer.parseInt(dailyVerse.get(7));

                helper.openVerse(context, "Chap", dailyChapterCount, dailyVerseText, dailyBookName, dailyVerseNumber, dailyChapter, dailyBook, dailyImageStyle);
            }
            return true;
        }

        if (id == R.id.menu_random) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Random");
            }
            intent = new Intent(this, DesprezDissel.class);
            intent.putExtra("aautoriArrepe", "Random");
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_night) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Night");
            }

            // 2 goes to day, 1 goes to night, and any other stored value is treated as day, so
            // modType always ends as 1 or 2.
            if (modType == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else if (modType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            }
            // The new mode is saved before the activity is recreated, so onCreate and
            // onCreateOptionsMenu read it back.
            prefs.edit().putInt("modType", modType).apply();

            if (activity != null && !activity.isFinishing()) {
                // Recreating applies the new night mode to this screen; it is skipped while the
                // activity is already finishing.
                activity.recreate();
            }
            return true;
        }

        if (id == R.id.menu_rateus) {
            if (tracker != null) {
                tracker.trackEvent(context, "Chapter menu", "Click", "Rate Us");
            }
            helper.rateApp(context);
            return true;
        }

        if (id == R.id.menu_more) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.more_apps_url)));
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_feedback) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Feedback");
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.feedback_chooser));
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_settings) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Settings");
            }
            intent = new Intent(this, MentinDesemb.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_ads) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Remove ads");
            }

            String pubId = context.getResources().getString(R.string.ads_publisher_id);
            String appId = context.getResources().getString(R.string.ads_app_id);

            // The subscription screen opens only when neither the publisher id nor the app id
            // resource is empty; otherwise the tap does nothing.
            if (!pubId.equals("") && !appId.equals("")) {
                intent = new Intent(this, SubscriptionActivity.class);
                startActivity(intent);

            }
            return true;
        }

        if (id == R.id.menu_share) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Share app");
            }
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
            // The shared text is the share string followed by a Play Store link built from this
            // app's package name.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + "\n " + "https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.share_chooser));
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_store) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Store");
            }

            helper.openFeature(context,"str");
            return true;
        }

        if (id == R.id.menu_video) {
            if (tracker != null) {
                tracker.trackEvent(context,"Chapter menu", "Click", "Video");
            }

            helper.openFeature(context,"vid");
            return true;
        }

        if (id == android.R.id.home) {
            // The up arrow behaves like back, which also opens the home screen when origin is
            // "Remember".
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen restarts it from its original intent, so onCreate runs again
        // and reloads the chapters and the remembered selection.
        this.finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scale is built as text: fontSize 5 gives "1.5f" and 1.5, while fontSize 12 gives
        // "1.12f" and 1.12.
        String fontScale = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adShown) {
            AdManager.instance.release();
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                // A closed cursor is ignored; otherwise it is handed to the adapter, and the same
                // cursor gives the chapter count passed to the reader.
                chapterAdapter.swapCursor(cursor);
                chapterCount = cursor.getCount();
                // Applied again here because the cursor can arrive after the posted selection in
                // onCreate.
                if (selectedChapter != null) gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (chapterAdapter != null) {
            // The cursor that was removed is closed here, since the loader is dropping its data.
            Cursor oldCursor = chapterAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
