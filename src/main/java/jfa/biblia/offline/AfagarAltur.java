/*
 * Shows a grid of books loaded by a CursorLoader with id 112 from one of three content Uris,
 * picked by tab clicks or horizontal swipes on the grid. onCreate reads the saved preferences
 * (last tab, last book, launch count, theme, pending target) and wires the tabs, grid, title and
 * swipe handlers. It calls selectTab before initLoader so that tabUri is set when onCreateLoader
 * runs. Each tab click calls selectTab and then restarts the loader, and onLoadFinished swaps the
 * new cursor into the adapter. onResume applies the font scale and, when the pending "ExtraData"
 * target maps to a screen, opens it and clears the stored value. The options menu and the
 * back-press dialog open other screens or finish the task, while onPause and onDestroy remove the
 * posted scroll, the dialogs and the cursor.
 */
package jfa.biblia.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jfa.biblia.offline.premium.SubscriptionActivity;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.desfarasabed.FizerCandel;
import jfa.biblia.offline.activities.ChaptersActivity;
import jfa.biblia.offline.desfarasabed.PosteriPerant;
import jfa.biblia.offline.desfarasabed.RevelaCairam;
import jfa.biblia.offline.pedreirfaze.BeberaoAssim;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;

import adapters.BookCursorAdapter;
import helpers.SwipeListener;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Home screen that shows the book grid under three tabs (allTab, oldTab, newTab), each backed by
 * its own content Uri. It routes pending "ExtraData" targets on resume and handles the exit dialog
 * and the options menu.
 */
public class AfagarAltur extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * themeMode holds the AppCompatDelegate night mode read from "modType" with default 1, which
     * is MODE_NIGHT_NO, and the night menu item flips it. fontSize is the stored "fontSize" value,
     * which onResume turns into a font scale.
     */
    private int themeMode, fontSize;
    private AppCompatActivity activity;
    private GridView bookGrid;
    private BookCursorAdapter bookCursorAdapter;
    private BookCursorAdapter.ViewHolder viewHolder;
    /**
     * Launch source taken from the "aautoriArrepe" extra. A missing or empty value is replaced by
     * "nulo", so the equals checks in onCreate never run on null.
     */
    private String source = "nulo";
    /**
     * from and to map the cursor column "nombre" onto the text view R.id.iabatidParedes in each
     * grid cell, and the item click listener reads that same view back to get the book name.
     */
    private final String[] from = new String[] { "nombre"};

    private final int[] to = new int[] { R.id.iabatidParedes};
    /**
     * Content Uri of the current tab. onCreateLoader queries it, and swipeDirection compares it by
     * reference.
     */
    private Uri tabUri;
    /**
     * Parsed from R.string.keternaQuise in onCreate. selectTab uses it as the boundary between the
     * two partial tabs, and a value below 30 hides the tab bar.
     */
    public static int bookSplit;
    /**
     * Read once from the "lastBook" preference in onCreate. Item clicks write only the preference,
     * so selectTab keeps using the value loaded at creation until the activity is created again.
     */
    private int lastBook;
    /**
     * One editor, made in onCreate and shared by the tab and item click listeners. Each of them
     * calls apply after it writes.
     */
    private SharedPreferences.Editor editor;
    /**
     * The dialogs are kept as fields so that onDestroy can dismiss any of them that is still
     * showing.
     */
    private Dialog alertDialog,rateNowDialog, rateDialog;
    /**
     * Holds only the most recently posted scroll Runnable. onPause and onDestroy remove that one
     * from bookGrid, so earlier posts are no longer tracked.
     */
    private Runnable runnable;
    /**
     * Copy of the "ExtraData" preference read in onCreate. onResume sets it to null after it
     * routes, and onDestroy clears it again.
     */
    private String pendingTarget = "";
    private TextView titleView;
    private TextView allTab;
    private TextView selectedBook;
    private TextView oldTab;
    private TextView newTab;

    /**
     * EasyPermissions callback. The body is empty, so granting a permission triggers nothing here.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    /**
     * The id and args are ignored, so restartLoader(112) simply queries whatever tabUri holds at
     * that moment. Passing a null projection, selection and sort order asks for all columns in the
     * provider's default order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id,Bundle args) {
        if(tabUri==null)
            tabUri =BeberaoAssim.getInstance().booksUri;
        CursorLoader cursorLoader = new CursorLoader(activity, tabUri,
                null, null, null, null);
        return cursorLoader;
    }
    /**
     * Builds the EasyPermissions prompt for a single permission, using rationale and button texts
     * from string resources and the aalegresGkmro style. onCreate uses it with request code 20.
     */
    private PermissionRequest permissionRequest(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.mcoracFilis))
                .setPositiveButtonText(context.getString(R.string.fjonataPuser))
                .setNegativeButtonText(context.getString(R.string.xcienciaJorda))
                .setTheme(R.style.aalegresGkmro)
                .build();
    }
    /**
     * Called by the SwipeListener with "next" or "prev", and any other string does nothing. It
     * clicks a tab view instead of switching directly, so the tab's own listener saves lastTab,
     * calls selectTab and restarts the loader.
     */
    public void swipeDirection(String direction) {
        switch (direction){

            case "next":
                // "next" cycles allTab -> oldTab -> newTab -> allTab, and "prev" runs the other
                // way. The checks compare Uri references with ==, so they only match because
                // tabUri is always assigned straight from BeberaoAssim's fields. While tabUri is
                // still null, a swipe does nothing.
                if(tabUri == BeberaoAssim.getInstance().booksUri)oldTab.performClick();
                else if(tabUri == BeberaoAssim.getInstance().booksOldUri)newTab.performClick();
                else if(tabUri == BeberaoAssim.getInstance().booksNewUri)allTab.performClick();
                break;
            case "prev":
                if(tabUri == BeberaoAssim.getInstance().booksUri)newTab.performClick();
                else if(tabUri == BeberaoAssim.getInstance().booksOldUri)allTab.performClick();
                else if(tabUri == BeberaoAssim.getInstance().booksNewUri)oldTab.performClick();
                break;
        }
    }

    /**
     * Posts the scroll with a 500 ms delay and stores it in runnable so it can be removed later. A
     * null grid posts nothing and leaves runnable as it was.
     */
    public void scrollMyListViewToPosition(final GridView listView, final int position) {

        if(listView!=null)
            listView.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    // Callers pass 0 to keep the grid at the top. For position 10, item 9 becomes
                    // selected and item 8 is scrolled to the top over 120 ms.
                    if(position > 0){
                        listView.setSelection(position -1);
                        listView.smoothScrollToPositionFromTop(position-(2), 0, 120);
                    }

                }
            }, 500);
    }


    /**
     * Highlights the chosen tab, sets tabUri and scrolls to the last opened book. It does not
     * reload the grid: callers restart loader 112 themselves. Any tab name other than the two
     * handled below falls to the default tab (booksUri).
     */
    public void selectTab(String tab, final GridView listView) {
        // The tab strings equal the ids of the tab views, and they are the values saved under
        // "lastTab", whose default "jtestifiJurar" falls to the default branch.
        int scrollPosition;
        switch (tab){
            case "sficaraRepou":
                oldTab.setBackgroundResource(R.drawable.agradav_deles);
                newTab.setBackgroundResource(0);
                allTab.setBackgroundResource(0);
                allTab.setTextColor(Color.WHITE);
                newTab.setTextColor(Color.WHITE);
                // The chosen tab gets the agradav_deles background and the rabstidoRibeir text
                // color, while the other two lose their background and turn white.
                oldTab.setTextColor(getResources().getColor((R.color.rabstidoRibeir)));
                tabUri = BeberaoAssim.getInstance().booksOldUri;
                scrollPosition = lastBook;
                // lastBook is a position across all books. If it lies beyond bookSplit it is
                // not in this list, so the grid stays at the top.
                if(lastBook > bookSplit){
                    scrollMyListViewToPosition(listView, 0);
                    return;
                }
                break;
            case "hpjdxqEnvia":
                newTab.setBackgroundResource(R.drawable.agradav_deles);
                allTab.setBackgroundResource(0);
                oldTab.setBackgroundResource(0);
                oldTab.setTextColor(Color.WHITE);
                allTab.setTextColor(Color.WHITE);
                newTab.setTextColor(getResources().getColor((R.color.rabstidoRibeir)));
                tabUri = BeberaoAssim.getInstance().booksNewUri;
                // This list starts after bookSplit, so the saved position is shifted. For
                // example, bookSplit 39 and lastBook 43 give position 4. lastBook equal to
                // bookSplit gives 0, which means no scroll.
                if(lastBook < bookSplit){
                    scrollMyListViewToPosition(listView, 0);
                    return;
                }else{
                    scrollPosition = lastBook - bookSplit;
                }
                break;
            default:
                allTab.setBackgroundResource(R.drawable.agradav_deles);
                newTab.setBackgroundResource(0);
                oldTab.setBackgroundResource(0);
                oldTab.setTextColor(Color.WHITE);
                newTab.setTextColor(Color.WHITE);
                allTab.setTextColor(getResources().getColor((R.color.rabstidoRibeir)));
                // Default tab: the whole list, so lastBook is used as the scroll position
                // unchanged.
                tabUri = BeberaoAssim.getInstance().booksUri;
                scrollPosition = lastBook;
                break;
        }
        // Scrolling is only scheduled here, and it runs 500 ms later through
        // scrollMyListViewToPosition.
        scrollMyListViewToPosition(listView, scrollPosition);
    }
    /**
     * super is not called, so pressing back never closes the screen directly; each press builds a
     * new exit dialog and replaces the alertDialog reference.
     */
    @Override
    public void onBackPressed() {
        // custom dialog
        alertDialog = new Dialog(AfagarAltur.this,R.style.aalegresGkmro);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(true);

        // Set dialog Layout
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.homens_propri, null);
        Button yes = (Button) ll.findViewById(R.id.yes);
        Button more = (Button) ll.findViewById(R.id.more);
        Button no = (Button) ll.findViewById(R.id.no);
        ImageView close = (ImageView)ll.findViewById(R.id.kibjvhJubilos);

        alertDialog.setContentView(ll);
        // activity is set in onCreate, and the dialog is shown only while this activity is not
        // finishing.
        if(activity !=null && !activity.isFinishing()) {
            alertDialog.show();
        }

        // Exit the app
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
                alertDialog.cancel();
                // setActive(false) is called before finishAffinity, which finishes this activity
                // together with the activities below it in the same task.
                actionHelper.setActive(getApplicationContext(), false);

                finishAffinity();

            }
        });
        // Open more apps and exit
        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
                alertDialog.cancel();
                tracker.trackEvent(context, "Exit menu", "Button", "More");
                // Opens the Uri from R.string.iyriusArvor with ACTION_VIEW, then marks the app
                // inactive and finishes the task in the same way as the yes button.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.iyriusArvor)));
                startActivity(i);
                actionHelper.setActive(getApplicationContext(), false);
                finishAffinity();
            }
        });
        // Cancel
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Cancel
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(alertDialog !=null)alertDialog.dismiss();
            }
        });
    }
    /**
     * The swipe handling below is attached to the grid as a touch listener, which is what this
     * lint suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.habita_hetei);
        /***** Set reference to this activity *****/
        activity = this;

        /***** Set up the window *****/
        actionHelper.setupWindow(context, getWindow());

        allTab = (TextView) findViewById(R.id.jtestifiJurar);
        oldTab = (TextView) findViewById(R.id.sficaraRepou);
        newTab = (TextView) findViewById(R.id.hpjdxqEnvia);

        // -------------------------- Load settings from resources -----------------------------------
        bookSplit = Integer.parseInt(context.getString(R.string.keternaQuise));

        // Hide this view when the count is below 30
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.ncobicarConcubi);
        if(bookSplit <30){
            tabBar.setVisibility(View.GONE);
        }

        // --------------------------------- Load preferences ----------------------------------------

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Most settings are read from sharedPreferences. prefs is the default preferences file and
        // is used here for the permission flags and "verTime".
        HabitTenda.textMode = sharedPreferences.getString("aqueimouObedece", "DEFAULT");
        fontSize = sharedPreferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.sumbreirEntreta)));
        lastBook = sharedPreferences.getInt("lastBook", 0);
        String lastTab = sharedPreferences.getString("lastTab", "jtestifiJurar");
        // numRun is the launch count. It is raised only when the app is started from the splash or
        // intro screen.
        int numRun = sharedPreferences.getInt("numRun", 0);
        sharedPreferences.getInt("isAlarm", 0);
        themeMode = sharedPreferences.getInt("modType", 1);
        prefs.getString("verTime", actionHelper.getDefaultTime());
        pendingTarget = sharedPreferences.getString("ExtraData", "");
        int rateMeNow = sharedPreferences.getInt("rateMeNow", 0);
        int rateMeTool = sharedPreferences.getInt("rateMeTool", 0);


        // Each flag is stored as a boolean under a "pref_perm_" key. The overlay flag stays false
        // below API 23 because the SDK check short-circuits before canDrawOverlays is called.
        boolean loc = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean state = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);


        prefs.edit().putBoolean("pref_perm_location", loc).apply();
        prefs.edit().putBoolean("pref_perm_state", state).apply();
        prefs.edit().putBoolean("pref_perm_overlay", overlay).apply();
        // Because readAgain is false, defaults from R.xml.pref are written only the first time and
        // never overwrite values the user has set.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        /***** Preferences *****/
        editor = sharedPreferences.edit();

        // Set theme
        AppCompatDelegate.setDefaultNightMode(themeMode);
        // ================================== Get Intent Data =======================================
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getString returns null when the key is missing, and the next check turns that into
        // "nulo".
        if (extras != null && !extras.isEmpty())
            source = extras.getString("aautoriArrepe");
        if (source == null || source.isEmpty()) source = "nulo";
        // Track screen
        if (tracker != null)
            tracker.trackScreen(AfagarAltur.this, "Home");

        // Started from the splash or intro screen
        if (source.equals("Splash") || source.equals("IntroActivity")) {
            // Increase launch count
            numRun++;
            // The count is raised and saved before the rate checks, so on the first counted launch
            // numRun is 1 and neither rate dialog appears.
            sharedPreferences.edit().putInt("numRun", numRun).apply();



            if (actionHelper.shouldShowStartDialog(context)) actionHelper.showStartDialog(context);
            // Show rateMe dialog
            if (rateMeTool == 0 && numRun >= 2 && numRun % 2 ==0) {
                rateDialog = actionHelper.showRateDialog(context, "tool");
            }
            if (rateMeNow == 0 && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15
                    || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)) {
                // Even on a listed run, the dialog also needs canShowRateNow to allow it and a
                // non-null tracker.
                if (actionHelper.canShowRateNow(context) && source !=null && tracker !=null) {
                    rateNowDialog = actionHelper.showRateNowDialog(context, activity);
                }
            }
        }

        /***** Setup action bar header *****/

        ActionBar actionBar = getSupportActionBar();
        // The custom action bar view replaces the title. titleView is assigned only in this block.
        if(actionBar !=null) {
            /***** Inflate action bar layout *****/
            View dynamicLayout = LayoutInflater.from(this).inflate(R.layout.madru_abutr, null);

            titleView = dynamicLayout.findViewById(R.id.bprofanCarne);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(dynamicLayout);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);


            // Set title
            titleView.setText(getResources().getString(R.string.olivraiFadiga));
        }
        // Book grid
        bookGrid = (GridView)findViewById(R.id.tnenhuHoloc);
        // Single choice mode lets the clicked cell stay selected through view.setSelected.
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // This must come before initLoader: it sets tabUri for onCreateLoader and schedules the
        // scroll to lastBook.
        selectTab(lastTab, bookGrid);

        // initLoader reuses an existing loader with id 112 if there is one, and otherwise calls
        // onCreateLoader. The results arrive later in onLoadFinished.
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        // The adapter starts with no cursor and registers a content observer. Its data comes only
        // through swapCursor in onLoadFinished.
        bookCursorAdapter = new BookCursorAdapter(context, R.layout.diante_todos, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        bookGrid.setAdapter(bookCursorAdapter);

        // The order inside each tab listener matters: selectTab sets tabUri, and restartLoader
        // must come after it, since onCreateLoader reads that field.
        allTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionHelper.animateView(bookGrid, 1000);

                editor.putString("lastTab", "jtestifiJurar").apply();
                selectTab("jtestifiJurar", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, AfagarAltur.this);
            }

        });

        oldTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionHelper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "sficaraRepou").apply();
                selectTab("sficaraRepou", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, AfagarAltur.this);
            }
        });
        newTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionHelper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "hpjdxqEnvia").apply();
                selectTab("hpjdxqEnvia", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, AfagarAltur.this);
            }
        });

        // listview on item click listener
        bookGrid.setOnItemClickListener((parent, view,position, id) -> {
            selectedBook = (TextView) view.findViewById(R.id.iabatidParedes);
            String selected = selectedBook.getText().toString();

            editor.putInt("lastBook",(int) id);
            editor.apply();

            view.setSelected(true);
            // Open book
            Intent menuIntent = new Intent(AfagarAltur.this, ChaptersActivity.class);
            menuIntent.putExtra("Book", (int) id);
            menuIntent.putExtra("BookName", selected);
            menuIntent.putExtra("aautoriArrepe", "Main");
            startActivity(menuIntent);
        });
        // set on click listener
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.trackEvent(context, "Home title", "Click", "Play");
                rateNowDialog = actionHelper.showRateNowDialog(context, AfagarAltur.this);
            }
        });

        // Swipe tab
        bookGrid.setOnTouchListener(new SwipeListener(AfagarAltur.this) {
            @Override
            public void onSwipeNext() {
                swipeDirection("next");
            }
            @Override
            public void onSwipePrevious() {
                swipeDirection("prev");
            }
        });

        actionHelper.initialize(HabitTenda.getInstance());

        // Ask for the notification permission on Android 13 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean perms = EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS);
            if (!perms) EasyPermissions.requestPermissions(permissionRequest(20, Manifest.permission.POST_NOTIFICATIONS));
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Show group dividers in the menu
        MenuCompat.setGroupDividerEnabled(menu, true);

        // Inflate the menu resource
        MenuInflater inflater = getMenuInflater();
        // After inflating the menu, the store and video items are hidden when actionHelper reports
        // them unavailable, and the night item gets a different title while themeMode is
        // MODE_NIGHT_YES.
        inflater.inflate (R.menu.espada_desce, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // If store is not available
        if (!actionHelper.isAvailable(context, "str"))
            store.setVisible(false);
        // If video is not available
        if (!actionHelper.isAvailable(context, "vid"))
            video.setVisible(false);

        // Change the night menu title in night mode
        if(themeMode == AppCompatDelegate.MODE_NIGHT_YES)night.setTitle(getResources().getString(R.string.vexecutDesvia));
        return true;
    }
    /**
     * Teardown happens in order: the grid loses its adapter, the adapter gives up its cursor, any
     * dialogs are closed, the pending scroll is removed, and "ExtraData" is emptied in the
     * "BiblePreferences" file.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        actionHelper.cleanup(false, this);


        // Reset extra data
        pendingTarget = null;

        if (bookGrid != null) bookGrid.setAdapter(null);
        // swapCursor returns the old cursor without closing it, and the result is dropped here.
        if (this.bookCursorAdapter != null) this.bookCursorAdapter.swapCursor(null);
        if (this.viewHolder != null)
            this.viewHolder = null;
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog.cancel();
        }
        // Remove rate-now dialog
        if (this.rateNowDialog != null) {
            this.rateNowDialog.dismiss();
            this.rateNowDialog.cancel();
        }
        // Remove rate dialog
        if (this.rateDialog != null) {
            this.rateDialog.dismiss();
            this.rateDialog.cancel();
        }
        // Remove runnable when scrolling
        if (bookGrid != null && runnable !=null)
            bookGrid.removeCallbacks(runnable);

        // Empty extra data
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }
    /**
     * The item ids are checked in separate if statements. A branch either acts and returns true,
     * or sets menuIntent, which is started at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent menuIntent = null;
        if (item.getItemId() == R.id.menu_fav) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Favorites");
            menuIntent = new Intent(AfagarAltur.this, RevelaCairam.class);
        }
        if (item.getItemId() == R.id.menu_notes) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Notes");
            menuIntent = new Intent(AfagarAltur.this, FizerCandel.class);
        }
        if (item.getItemId() == R.id.menu_high) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Marked");
            menuIntent = new Intent(AfagarAltur.this, PosteriPerant.class);
        }
        if (item.getItemId() == R.id.menu_daily) {
            if (tracker != null) tracker.trackEvent(context, "Chapter menu", "Click", "Daily");

            // The list is read by position: 0 is the chapter count, 1 the text, 2 the book id, 3 the
            // book name, 4 the verse number, 5 the chapter number and 7 the background. parseInt
            // throws if those entries are not numeric.
            ArrayList<String> dailyVerse = actionHelper.getVerseData(context,"dailyVerse");
            // Open the daily verse
            if (dailyVerse.size() > 0){
                int total = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bookId = Integer.parseInt(dailyVerse.get(2));
                String bookName = dailyVerse.get(3);
                String verseNumber = dailyVerse.get(4);
                int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                // In this path the verse number stays a String and is passed that way to
                // openDailyVerse, whereas onResume parses it to an int. Index 6 is not read.
                int background = Integer.parseInt(dailyVerse.get(7));

                actionHelper.openDailyVerse(context, "Main", total, verseText, bookName, verseNumber, chapterNumber, bookId, background);

                return true;
            }else {
                // When there is no daily verse data, this falls back to the random screen with the
                // "Random" source.
                menuIntent = new Intent(AfagarAltur.this, DesprezDissel.class);
                menuIntent.putExtra("aautoriArrepe", "Random");
            }
        }
        if (item.getItemId() == R.id.menu_random) {
            if (tracker != null) tracker.trackEvent(context, "Chapter menu", "Click", "Random");
            menuIntent = new Intent(AfagarAltur.this, DesprezDissel.class);
            menuIntent.putExtra("aautoriArrepe", "Random");

        }
        if (item.getItemId() == R.id.menu_night) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Night");
            // Check status
            if(themeMode == AppCompatDelegate.MODE_NIGHT_YES || themeMode !=AppCompatDelegate.MODE_NIGHT_NO){
                // Set day Mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                themeMode = AppCompatDelegate.MODE_NIGHT_NO;
            }else{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                themeMode = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // Commit new preference as well
            sharedPreferences.edit().putInt("modType", themeMode).apply();


            // Restart activity
            if(activity !=null && !activity.isFinishing())activity.recreate();

            return true;
        }
        if (item.getItemId() == R.id.menu_rateus)  {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Rate Us");
            actionHelper.rateApp(context);
            return true;
        }
        if (item.getItemId() == R.id.menu_more) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "More apps");
            menuIntent = new Intent(android.content.Intent.ACTION_VIEW);
            menuIntent.setData(Uri.parse(getResources().getString(R.string.iyriusArvor)));

        }
        if (item.getItemId() == R.id.menu_feedback) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Feedback");

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.iceqhbTamuz)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ichuvasProvalo)+": " + getPackageName());
            emailIntent.setType("message/rfc822");
            // The email intent carries the R.string.iceqhbTamuz address and a subject that ends
            // with the package name, and it is wrapped in a chooser.
            menuIntent = Intent.createChooser(emailIntent, getResources().getString(R.string.xviajantTcaru));
        }
        if (item.getItemId() == R.id.menu_settings) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Settings");
            menuIntent = new Intent(AfagarAltur.this, MentinDesemb.class);
        }
        if (item.getItemId() == R.id.menu_ads) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Remove ads");

            if(getResources().getString(R.string.lamargasPilat).equals("") || getResources().getString(R.string.pconteveJabes).equals(""))
                return true;
            menuIntent = new Intent(AfagarAltur.this, SubscriptionActivity.class);
        }

        if (item.getItemId() == R.id.menu_store) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Store");

            // Store and video are opened by actionHelper with the same keys that
            // onCreateOptionsMenu uses for the availability check.
            actionHelper.open(context, "str");
            return true;
        }
        if (item.getItemId() == R.id.menu_video) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Video");
            actionHelper.open(context, "vid");

            return true;
        }
        if (item.getItemId() == R.id.menu_share) {
            if (tracker !=null) tracker.trackEvent(context, "Home menu", "Click", "Share app");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.oagarradTaber));
            // The share text is a string resource followed by a store link built from this package
            // name, sent as plain text through a chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sassirComposi)+"\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() );
            sendIntent.setType("text/plain");
            menuIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.tmatouTrazela));
        }

        // Unknown item
        if (menuIntent == null) return true;

        // Open this menu
        startActivity(menuIntent);
        return true;
    }
    /**
     * Removes the pending scroll so that it does not run while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Remove callbacks
        if(bookGrid!=null && runnable !=null)bookGrid.removeCallbacks(runnable);
    }
    /**
     * EasyPermissions reads the result and then calls onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onResume() {
        super.onResume();

        // finish() does not return early, so the rest of onResume still runs after it.
        if (actionHelper.shouldFinish(this)) finish();

        // Change font size
        String ft = "1." + fontSize + "f";
        actionHelper.setFontScale(this, getResources().
                getConfiguration(),Float.parseFloat(ft));


        // Routing happens only when a pending target was read in onCreate and has not yet been
        // consumed.
        if(pendingTarget == null || pendingTarget.equals("")) return;

        Intent menuIntent = null;

        // route to the right page
        switch (pendingTarget){
            case "Daily":
                menuIntent = new Intent(context, DesprezDissel.class);
                // The intent is created before the data check, so an empty list still opens this
                // screen, just without the verse extras.
                ArrayList<String> dailyVerse = actionHelper.getVerseData(context,"dailyVerse");
                // Daily verse data
                if (dailyVerse.size() > 0){
                    int total = Integer.parseInt(dailyVerse.get(0));
                    String verseText = dailyVerse.get(1);
                    int bookId = Integer.parseInt(dailyVerse.get(2));
                    String bookName = dailyVerse.get(3);
                    int verseNumber = Integer.parseInt(dailyVerse.get(4));
                    int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                    int background = Integer.parseInt(dailyVerse.get(7));

                    menuIntent.putExtra("ChapQuant", total);
                    menuIntent.putExtra("v_text", verseText);
                    menuIntent.putExtra("b_name", bookName);
                    menuIntent.putExtra("v_number", verseNumber);
                    menuIntent.putExtra("c_number", chapterNumber);
                    menuIntent.putExtra("b_id", bookId);
                    menuIntent.putExtra("imgBg", background);
                    menuIntent.putExtra("aautoriArrepe", "Daily");
                }

                break;
            case "Remember":
                menuIntent = new Intent(context, EmbriaSerao.class);
                ArrayList<String> rememberVerse = actionHelper.getVerseData(context,"rememberVerse");


                // Uses the same index layout as the daily list: 0 the chapter count, 2 the book
                // id, 3 the name, 4 the verse and 5 the chapter, with "Daily" set to 0.
                if (rememberVerse.size() > 0){
                    int total = Integer.parseInt(rememberVerse.get(0));
                    int bookId = Integer.parseInt(rememberVerse.get(2));
                    String bookName = rememberVerse.get(3);
                    int chapterNumber = Integer.parseInt(rememberVerse.get(5));
                    int verseNumber = Integer.parseInt(rememberVerse.get(4));

                    menuIntent.putExtra("Book", bookId);
                    menuIntent.putExtra("Chap", chapterNumber);
                    menuIntent.putExtra("Ver", verseNumber);
                    menuIntent.putExtra("ChapQuant", total);
                    menuIntent.putExtra("BookName", bookName);
                    menuIntent.putExtra("Daily", 0);
                    menuIntent.putExtra("aautoriArrepe", "Remember");
                }
                break;

            case "Favorites":
                menuIntent = new Intent(context, RevelaCairam.class);
                break;

            case "Notes":
                menuIntent = new Intent(context, FizerCandel.class);
                break;

            case "Settings":
                menuIntent = new Intent(context, MentinDesemb.class);
                break;

            case "Random":
                menuIntent = new Intent(context, DesprezDissel.class);
                break;

        }

        // The target is cleared both in memory and in the preferences before the screen starts, so
        // coming back to this screen does not route a second time.
        if (menuIntent !=null) {
            // Reset data
            pendingTarget = null;
            sharedPreferences.edit().putString("ExtraData", "").apply();

            menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(menuIntent);
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // The shouldFinish check is done in both onStart and onResume.
        if (actionHelper.shouldFinish(this)) finish();
    }
    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The new cursor is used only if it is open. swapCursor, unlike changeCursor, leaves the
     * previous cursor unclosed.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader,Cursor newCursor) {
        if (newCursor != null && !newCursor.isClosed()) bookCursorAdapter.swapCursor(newCursor);


    }

    /**
     * EasyPermissions callback. The body is empty, so a denied permission changes nothing here.
     */
    @Override
    public void onPermissionsDenied(int i, List<String> list) {

    }

    /**
     * LoaderManager calls this when the loader's data is about to become unavailable, and the
     * adapter must stop using that cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Close the cursor taken out of the adapter
        if (bookCursorAdapter != null) {
            Cursor cursor = bookCursorAdapter.swapCursor(null);
            if (cursor != null) cursor.close();

        }
    }

}
