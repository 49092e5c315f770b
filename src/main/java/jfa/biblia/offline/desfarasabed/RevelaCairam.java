/*
 * Shows the user's favourite verses in a list loaded through a CursorLoader, and lets the user
 * open, share, copy, favourite, annotate and colour-mark each one. onCreate builds the action bar,
 * a loading overlay, a header row and the adapter, then starts loader 112; onLoadFinished hides
 * the overlay and swaps the cursor into the adapter. The context menu and the row buttons read the
 * tapped row's ViewHolder and the adapter cursor, and most changes restart loader 112 so the list
 * is queried again. Marking takes two steps: saveVerseAndShowSheet stores the chosen verse in
 * shared preferences and shows a bottom sheet, and that sheet's buttons call vtalmoEntrava, which
 * reads the values back. notesChanged records that the note editor was opened, so onDestroy can
 * notify it.
 */
package jfa.biblia.offline.desfarasabed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseAdapter;
import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;
import jfa.biblia.offline.pedreirfaze.BeberaoAssim;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.premium.SubscriptionActivity;
import notes.NoteEditor;

public class RevelaCairam extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Paired by index with fromColumns: texto fills iantesPesco, numero fills eabatiaPobre and
     * capitulo fills ipnqhzMajesta. Both arrays must keep the same length and order.
     */
    int[] toViewIds = {R.id.iantesPesco,
            R.id.eabatiaPobre,
            R.id.ipnqhzMajesta};
    String[] fromColumns = {"texto",
            "numero",
            "capitulo",};
    /**
     * Holds this activity itself, set in onCreate. It is used for the LoaderManager calls and for
     * the isFinishing check before the bottom sheet is shown.
     */
    private AppCompatActivity host;

    private VerseAdapter adapter;
    /**
     * Shared by getView and onContextItemSelected, which both reassign it to the adapter's current
     * cursor; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Non-null only while the colour sheet exists. onPause, onDestroy and vtalmoEntrava each
     * dismiss it, cancel it and set it back to null.
     */
    private BottomSheetDialog bottomSheet;
    private ListView verseList;
    private RelativeLayout loadingLayout;
    /**
     * Read once in onCreate; onResume turns it into a font scale factor.
     */
    private int fontSize;
    /**
     * Background colour of unmarked rows. onCreateContextMenu compares a row's background against
     * it to decide the mark item's title.
     */
    private int defaultColor;
    /**
     * Taken from the "Ver" extra and left at 0 when the extra is absent; only a non-zero value
     * triggers the delayed scroll at the end of onCreate.
     */
    private int scrollPosition;
    /**
     * The ViewHolder of the row most recently bound in getView; onDestroy clears it.
     */
    private VerseAdapter.ViewHolder holder;
    /**
     * Set whenever the note editor is opened from this screen, so that onDestroy calls
     * NoteEditor.notifyChanged.
     */
    private boolean notesChanged;
    private TextView headerText;
    private ViewGroup rootView;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args. Every loader id gets the same query on the favourites URI with no
        // projection, selection or sort order, so all columns come back.
        final Uri uri = BeberaoAssim.getInstance().favsUri;
        return new CursorLoader(context, uri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position counts the header TextView added in onCreate, so list position 0 is the
        // header and cursor row n appears at list position n + 1. That offset is why the cursor is
        // moved to index - 1.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final int index = info.position;

        // Reads the adapter's live cursor instead of relying on the field, which getView may have
        // set earlier.
        cursor = adapter.getCursor();
        cursor.moveToPosition(index - 1);

        if (cursor.getCount() != 0 && cursor != null) {

            // Each row is a LinearLayout tagged with its VerseAdapter.ViewHolder. The actions
            // below work from the displayed text rather than querying the verse again.
            final LinearLayout targetView = (LinearLayout) info.targetView;
            final VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) targetView.getTag();

            final TextView verseNumberView = viewHolder.numberView;
            final TextView verseTextView = viewHolder.textView;
            final TextView commentaryView = viewHolder.commentaryView;
            final TextView noteView = viewHolder.noteTextView;
            final TextView chapterView = viewHolder.chapterView;
            final TextView bookNameView = viewHolder.bookView;

            // info.id is the adapter's row id for the tapped item. It serves as the verse id for
            // the repository calls, and it is parsed as an int for the note editor.
            final String verseId = String.valueOf(info.id);
            final String verseNumber = String.valueOf(verseNumberView.getText());
            // getView shows the chapter as "N:", so the colon is stripped here. For example, "3:"
            // becomes "3", which the later Integer.parseInt calls require.
            final String chapterNumber = String.valueOf(chapterView.getText()).replace(":", "");
            final String verseText = String.valueOf(verseTextView.getText());
            final String bookName = String.valueOf(bookNameView.getText());
            final String commentaryText = String.valueOf(commentaryView.getText());
            final String noteText = String.valueOf(noteView.getText());

            // The three share strings are built up front for the "FB", "Other" and "WA" channels;
            // each branch below uses at most one of them.
            final String textToShareFb = actionHelper.buildShareText(context, "FB", bookName, chapterNumber, verseNumber, verseText);
            final String textToShareOther = actionHelper.buildShareText(context, "Other", bookName, chapterNumber, verseNumber, verseText);
            final String textToShareWa = actionHelper.buildShareText(context, "WA", bookName, chapterNumber, verseNumber, verseText);

            final int itemId = item.getItemId();

            if (itemId == R.id.fav) {

                // toggleFavorite's boolean result picks which of the two messages is shown. The
                // loader restart afterwards queries the favourites list again with the new state.
                if (repository.toggleFavorite(verseId)) {
                    actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vprovaraSenta)), "SHORT", 1);
                } else {
                    actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lsinaisReunius)), "SHORT", 1);
                }
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;

            } else if (itemId == R.id.share) {
                // Plain-text ACTION_SEND through a chooser, carrying the "Other" share text and a
                // subject string.
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ylevouDescer));
                intent.putExtra(Intent.EXTRA_TEXT, textToShareOther);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources()
                        .getString(R.string.wrogovFamili)));
                return true;

            } else if (itemId == R.id.whats) {
                // The intent targets the single package set with setPackage, and only when the
                // helper reports that package as available. An ActivityNotFoundException is
                // swallowed, so a failed send ends quietly and the item still counts as handled.
                if (actionHelper.isWhatsAppAvailable(context)) {
                    try {
                        if (tracker != null) {
                            tracker.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.setPackage("com.whatsapp");
                        i.putExtra(Intent.EXTRA_TEXT, textToShareWa);
                        i.setType("text/plain");
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // not installed
                    }
                }
                return true;

            } else if (itemId == R.id.face) {

                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Facebook");
                }
                // The share dialog quotes the "FB" text. The content URL is built from the package
                // name twice: once as the listing id and once inside the percent-encoded referrer
                // parameters.
                final ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(textToShareFb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();

                final com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(content);

                return true;

            } else if (itemId == R.id.note) {
                // Opens the note editor for this verse id, which must parse as an int, and sets
                // the flag that makes onDestroy notify the editor.
                NoteEditor.INSTANCE.open(context, Integer.parseInt(verseId), 1);
                notesChanged = true;
                return true;

            } else if (itemId == R.id.copy) {
                // Copies the "Other" share text, which is built from the book, chapter, verse
                // number and verse text, rather than the bare verse text. Nothing is copied if the
                // clipboard service is unavailable.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), textToShareOther));
                    actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
                }
                return true;

            } else if (itemId == R.id.copycom) {
                // Copies the commentary only when it is non-empty; onCreateContextMenu also hides
                // this item in that case.
                if (!commentaryText.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), commentaryText));
                        actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
                    }
                }
                return true;

            } else if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
                    actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
                }
                return true;

            } else if (itemId == R.id.mark) {

                // getView always sets row backgrounds with setBackgroundColor, which produces a
                // ColorDrawable, so this cast takes the row's current colour.
                final ColorDrawable viewColor = (ColorDrawable) targetView.getBackground();
                int actualColor = viewColor.getColor();
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                // A mark value of "0" means the verse is unmarked, so the colour sheet is opened.
                // Otherwise the mark is reset to 0 and the row fades from its current colour to
                // defaultColor over 300 ms.
                if (mark.equals("0")) {
                    saveVerseAndShowSheet(verseId, index, actualColor, verseNumber, verseText, bookName, Integer.parseInt(chapterNumber), bookId);
                } else {
                    repository.setMark(verseId, 0);
                    actionHelper.animateBackground(context, targetView, actualColor, defaultColor, 300, 0);
                    actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.klibnaRestit)), "SHORT", 3);
                }
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;

            } else if (itemId == R.id.share_as_img) {
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Share with img");
                }
                // The libro column holds the book id. It is used to look up the chapter count
                // passed to the image sharer.
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                actionHelper.shareAsImage(context, "Verse", repository.getChapterCount(bookId),
                        verseText, bookName, verseNumber, Integer.parseInt(chapterNumber),
                        bookId, actionHelper.getShareTheme(context));

                return true;

            }
        }

        // Reached when the cursor is empty or the item id matches no branch.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.salvac_jerus);

        // Resets the shared static screen counter each time this activity is created.
        HabitTenda.screenCounter = 0;
        // Must be set before any LoaderManager.getInstance(host) call, including the ones made
        // from the click listeners.
        host = this;

        actionHelper.setupWindow(context, getWindow());


        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The action bar shows this inflated custom view instead of its own title; headerText
            // is taken from it.
            final View v = LayoutInflater.from(this).inflate(R.layout.madru_abutr, null);

            headerText = v.findViewById(R.id.bprofanCarne);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        if (tracker != null) {
            tracker.trackScreen(this, "Favorites");
        }

        headerText.setText(getResources().getString(R.string.ajosueSentar));

        // The default size comes from a string resource parsed as an int, so that resource must
        // hold digits only.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.sumbreirEntreta)));
        // A static setting that getView passes to formatText for every row.
        HabitTenda.textMode = preferences.getString("aqueimouObedece", "DEFAULT");

        // 112 is the loader id used by every restartLoader call in this class, and forceLoad
        // starts the first query immediately. Results arrive in onLoadFinished, which uses adapter
        // and loadingLayout from later in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        defaultColor = getResources().getColor(R.color.flancateInstan);

        // The window's content frame is the parent of the loading overlay and the anchor for every
        // showMessage call.
        rootView = findViewById(android.R.id.content);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the "Ver" key is missing, and 0 means no scroll.
            scrollPosition = extras.getInt("Ver");
        }

        verseList = findViewById(R.id.mselosSinagog);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Loading layout
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.flancateInstan));

        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        // The same spinner also becomes the list's empty view before it is added to the overlay.
        verseList.setEmptyView(progress);
        // The size is in raw pixels, not dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progress, layoutParams);
        rootView.addView(loadingLayout);

        // A large title row repeating the screen name; it is added as a non-selectable list
        // header, which shifts every verse position by one.
        TextView tv = new TextView(this);
        tv.setText(getResources().getString(R.string.ajosueSentar));
        tv.setTextSize(34);
        tv.setTextColor(getResources().getColor(R.color.gfdcbtAgripa));
        tv.setPadding(actionHelper.dpToPx(context, 15), actionHelper.dpToPx(context, 15), 0, actionHelper.dpToPx(context, 15));
        tv.setGravity(GravityCompat.START);

        // A newly created TextView normally has no layout params, so the else branch usually runs.
        // ListView header rows need AbsListView.LayoutParams.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) tv.getLayoutParams();

        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tv.setLayoutParams(lp);

        verseList.addHeaderView(tv, null, false);

        // Created with a null cursor; onLoadFinished swaps in the real one. getView is overridden
        // to restyle each row after the base binding.
        adapter = new VerseAdapter(this, R.layout.proxi_esque, null, fromColumns, toViewIds, 0, 0) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {

                // The mark and libro reads below use the cursor's current row. They depend on the
                // cursor being positioned on this row when super.getView returns.
                cursor = getCursor();

                View v = super.getView(position, convertView, parent);

                holder = (VerseAdapter.ViewHolder) v.getTag();

                final TextView verseTextView = holder.textView;
                final TextView verseNumberView = holder.numberView;
                final TextView chapterView = holder.chapterView;
                final TextView bookNameView = holder.bookView;

                final TextView commentaryView = holder.commentaryView;
                final TextView noteView = holder.noteTextView;

                final ImageView menuButton = holder.menuButton;
                final ImageView shareButton = holder.shareButton;

                // These views were filled from the capitulo and numero columns by the base
                // binding. They are parsed as ints below, so they must hold plain numbers; the
                // colon is added only at the setText further down.
                final String chapterNumber = chapterView.getText().toString();
                final String verseNumber = verseNumberView.getText().toString();
                // The verse text is reformatted by text mode and then rendered as HTML.
                final String verseTextTemp = actionHelper.formatText(verseTextView.getText().toString(), HabitTenda.textMode);

                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                final int chapter = Integer.parseInt(chapterNumber);
                final int verse = Integer.parseInt(verseNumber);
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                // The book index keys the commentary and note lookups; the book id keys the name
                // and the chapter count.
                int bookIndex = repository.getBookIndex(bookId);
                String bookName = repository.getBookName(bookId);

                verseTextView.setText(Html.fromHtml(verseTextTemp));
                bookNameView.setText(bookName);
                chapterView.setText(String.format("%s:", chapterNumber));

                int markCode = Integer.parseInt(mark);

                // A marked row's background comes from its mark code through getMarkKey. When
                // modType is 2, the buttons and labels are also recoloured against that
                // background.
                if (!mark.equals("0")) {
                    v.setBackgroundColor(actionHelper.getMarkColor(context, actionHelper.getMarkKey(markCode)));
                    if (preferences.getInt("modType", 1) == 2) {
                        shareButton.setColorFilter(context.getResources().getColor(R.color.vadufesPruden));
                        menuButton.setColorFilter(context.getResources().getColor(R.color.rabstidoRibeir));
                        chapterView.setTextColor(context.getResources().getColor(R.color.rabstidoRibeir));
                        verseNumberView.setTextColor(context.getResources().getColor(R.color.rabstidoRibeir));
                        bookNameView.setTextColor(context.getResources().getColor(R.color.rabstidoRibeir));
                    }
                } else {
                    // Unmarked rows reset the background and every tint. Row views are recycled,
                    // so a row previously bound to a marked verse would otherwise keep that
                    // verse's colours.
                    v.setBackgroundColor(defaultColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.kbalaaoIsaqu));
                    menuButton.setColorFilter(context.getResources().getColor(R.color.gfdcbtAgripa));
                    chapterView.setTextColor(context.getResources().getColor(R.color.vadufesPruden));
                    verseNumberView.setTextColor(context.getResources().getColor(R.color.vadufesPruden));
                    bookNameView.setTextColor(context.getResources().getColor(R.color.vadufesPruden));

                }

                // A value of "1" enables commentary. When it is disabled or no commentary exists,
                // the text is cleared so onCreateContextMenu sees it as empty and hides the
                // copy-commentary item.
                if (getResources().getString(R.string.indswfCanaa).equals("1")) {
                    final String commentary = repository.getCommentary(bookIndex, chapter, verse);

                    if (commentary != null) {
                        commentaryView.setVisibility(View.VISIBLE);
                        commentaryView.setText(Html.fromHtml(commentary));
                    } else {
                        commentaryView.setVisibility(View.GONE);
                        commentaryView.setText("");
                    }
                } else {
                    commentaryView.setVisibility(View.GONE);
                    commentaryView.setText("");
                }

                if (getResources().getString(R.string.yfezesZwedb).equals("1")) {

                    // Notes are split on '|' and only the part before the first '|' is shown; for
                    // example, "text|extra" displays "text".
                    final String note = repository.getNote(bookIndex, chapter, verse);

                    if (note != null) {
                        noteView.setVisibility(View.VISIBLE);
                        String x = note.split("\\|")[0];
                        noteView.setText(x);
                    } else {
                        noteView.setVisibility(View.GONE);
                        noteView.setText("");
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }

                // The listeners are set on every bind so that they capture this row's book,
                // chapter and verse. Tapping a row opens that chapter at the verse, with "Fav"
                // passed as the last argument.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        actionHelper.openChapter(context, bookName, chapter, bookId, verse, repository.getChapterCount(bookId), 0, "Fav");

                    }
                });


                // Opens the context menu, which is then built by onCreateContextMenu.
                menuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The row's share button goes straight to the share dialog, quoting the
                        // formatted verse text.
                        final String textToShare = actionHelper.buildShareText(context, "FB", bookName, chapterNumber, verseNumber, verseTextTemp);

                        tracker.trackEvent(context, "Verse", "Menu", "Facebook");
                        final ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(textToShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                        "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        final com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(RevelaCairam.this);
                        shareDialog.show(content);
                    }
                });
                return v;
            }
        };

        // Registering the list sends both long presses and openContextMenu calls through
        // onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(verseList);

        verseList.setAdapter(adapter);

        // Marks the tapped row as selected and queries the list again. The header row is
        // registered as non-selectable and is not meant to trigger this.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

                v.setSelected(true);
                LoaderManager.getInstance(host).restartLoader(112, null, RevelaCairam.this);

            }
        });

        // scroll to
        if (scrollPosition != 0) {
            // Posting delays setSelection until the list can act on it. The position is a list
            // position, so it counts the header row.
            verseList.post(new Runnable() {
                public void run() {
                    verseList.setSelection(scrollPosition);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.embot_porqu, menu);

        MenuItem mFav = menu.findItem(R.id.fav);
        MenuItem mMark = menu.findItem(R.id.mark);
        MenuItem mWhats = menu.findItem(R.id.whats);
        MenuItem mNotes = menu.findItem(R.id.note);

        MenuItem mCopyCom = menu.findItem(R.id.copycom);
        MenuItem mListen = menu.findItem(R.id.listen);

        // Reads the ViewHolder from the row tag, the same way onContextItemSelected does.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout targetView = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) targetView.getTag();

        final TextView commentaryView = viewHolder.commentaryView;
        final TextView noteView = viewHolder.noteTextView;

        final String verseId = String.valueOf(info.id);
        final String commentaryText = String.valueOf(commentaryView.getText());
        final String noteText = String.valueOf(noteView.getText());

        // The listen item is always hidden on this screen.
        mListen.setVisible(false);

        // The copy-commentary item is hidden when commentary is switched off by resource, when the
        // shown commentary is empty, or when it equals the fviolentWdyoa string.
        if (getResources().getString(R.string.indswfCanaa).equals("0")) {
            mCopyCom.setVisible(false);
        }
        if (commentaryText.equals("") || commentaryText.contentEquals(context.getResources().getText(R.string.fviolentWdyoa))) {
            mCopyCom.setVisible(false);
        }

        // When notes are enabled and the row shows a note that differs from lmaldicoEnferm, the
        // note item is retitled and an extra item with id 7777 and order 9 is added;
        // onContextItemSelected handles it as a copy of the note.
        if (getResources().getString(R.string.yfezesZwedb).equals("0")) {
            mNotes.setVisible(false);
        } else {

            if (noteText.equals("") || noteText.contentEquals(context.getResources().getText(R.string.lmaldicoEnferm))) {
                /// nothing
            } else {

                mNotes.setTitle(getResources().getText(R.string.rgzinAdorarm));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.dalcancComprad));
            }
        }

        mWhats.setVisible(actionHelper.isWhatsAppAvailable(context));

        // The favourite item's title switches when the verse is already a favourite.
        if (repository.isFavorite(verseId)) {
            mFav.setTitle(getResources().getText(R.string.wpregaraServas));
        }

        final ColorDrawable viewColor = (ColorDrawable) targetView.getBackground();

        // The mark title is chosen by comparing the row's background with defaultColor. This
        // matches getView, which gives defaultColor to every row whose mark is "0".
        if (viewColor.getColor() == defaultColor) {
            mMark.setTitle(getResources().getText(R.string.ilevamPouparv));
        } else {
            mMark.setTitle(getResources().getText(R.string.pmandeiEsponta));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Enables dividers between menu groups before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.semelha_escolh, menu);

        MenuItem mFav = menu.findItem(R.id.menu_fav);

        MenuItem mStore = menu.findItem(R.id.menu_store);
        MenuItem mVideo = menu.findItem(R.id.menu_video);

        // The store and video items stay visible only when their feature keys "str" and "vid" are
        // enabled.
        if (!actionHelper.isFeatureEnabled(context, "str")) {
            mStore.setVisible(false);
        }

        if (!actionHelper.isFeatureEnabled(context, "vid")) {
            mVideo.setVisible(false);
        }

        // The favourites entry is always hidden.
        mFav.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        // Teardown order: the adapter is detached from its cursor before the field cursor is
        // closed, and then the list drops the adapter.
        super.onDestroy();

        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        // Tells the note editor about changes only if a note was opened from this screen.
        if (notesChanged) {
            NoteEditor.INSTANCE.notifyChanged();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        Intent i;

        final int itemId = item.getItemId();

        // Each branch records a tracker event when a tracker exists, then navigates and returns
        // true.
        if (itemId == R.id.menu_notes) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Notes");
            }
            i = new Intent(this, FizerCandel.class);
            startActivity(i);

            return true;

        } else if (itemId == R.id.menu_high) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Marked");
            }
            i = new Intent(this, PosteriPerant.class);
            startActivity(i);

            return true;

        } else if (itemId == R.id.menu_feedback) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Feedback");
            }
            // The message/rfc822 type and the EXTRA_EMAIL address send the chooser toward email
            // apps; the subject ends with this app's package name.
            i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.iceqhbTamuz)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ichuvasProvalo) + ": " + getPackageName());
            i.setType("message/rfc822");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.xviajantTcaru)));

            return true;

        } else if (itemId == R.id.menu_settings) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Settings");
            }
            i = new Intent(this, MentinDesemb.class);
            startActivity(i);

            return true;

        } else if (itemId == R.id.menu_store) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Store");
            }
            actionHelper.openFeature(context, "str");

            return true;

        } else if (itemId == R.id.menu_video) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Video");
            }
            actionHelper.openFeature(context, "vid");

            return true;

        } else if (itemId == R.id.menu_ads) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Remove ads");
            }

            // The subscription screen opens only when both configuration strings are non-empty.
            // Otherwise the item is still consumed, and nothing happens.
            if (!context.getResources().getString(R.string.lamargasPilat).equals("") && !context.getResources().getString(R.string.pconteveJabes).equals("")) {

                i = new Intent(this, SubscriptionActivity.class);
                startActivity(i);

            }

            return true;

        } else if (itemId == R.id.menu_home) {

            if (tracker != null) {
                tracker.trackEvent(context, "Fav menu", "Click", "Home");
            }
            i = new Intent(this, AfagarAltur.class);
            startActivity(i);

            return true;

        } else if (itemId == android.R.id.home) {

            // Handles the up arrow like the back button before passing the item to the base class.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The sheet is dropped on pause so that it never outlives the visible screen.
        // vtalmoEntrava reads the chosen verse from preferences, not from the sheet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The setting is appended after "1." and the result is parsed as a float. For example, 2
        // gives "1.2f", which is 1.2, and 15 gives "1.15f", which is 1.15. fontSize must be a
        // non-negative integer for the string to parse.
        final String fontSizeLocal = ("1." + fontSize + "f");

        actionHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeLocal));

        // Clears the "ExtraData" preference on every resume.
        preferences.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden even when no usable cursor arrives.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            // An empty result keeps the spinner as the list's empty view and shows a long message.
            if (cursor.getCount() == 0) {
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aimohAndem)), "LONG", 0);
            }
        }
    }

    public void saveVerseAndShowSheet(String verseId, int position, int priorColor, String verseNumber, String verseText, String bookName, int chapterNumber, int bookId) {

        // Runs on the UI thread because it writes the sheet field and inflates views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // These eight values let vtalmoEntrava rebuild the selection after the sheet's
                // buttons are tapped; each key here must match the key that method reads. The
                // position saved is the list position, including the header offset.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapterNumber);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("eabatiaPobreber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                final int colorSheet;

                // API 21 and above get one sheet layout, and older versions get the other.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                    colorSheet = R.layout.entreg_compare;

                } else {

                    colorSheet = R.layout.perdoad_regoz;

                }

                final View view = getLayoutInflater().inflate(colorSheet, null);
                bottomSheet = new BottomSheetDialog(RevelaCairam.this);
                bottomSheet.setContentView(view);

                // The sheet is shown only while the activity is not finishing.
                if (host != null && !host.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Detaches the adapter and closes the cursor it was holding.
            final Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Click handler for the buttons of the colour bottom sheet, bound from the layout.
    public void vtalmoEntrava(View view) {

        // The sheet is closed first, whatever button was tapped.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Each value falls back to a default when saveVerseAndShowSheet has not stored it;
        // priorColor falls back to defaultColor.
        String verseId = preferences.getString("ver_id_color", "1");

        String verseNumber = preferences.getString("eabatiaPobreber", "1");
        String verseText = preferences.getString("ver_text", "");
        String bookName = preferences.getString("ver_nombre_libro", "");
        int position = preferences.getInt("ver_position_color", 0);
        final int priorColor = preferences.getInt("ver_prior_color", defaultColor);

        final int chapterNumber = preferences.getInt("ver_capitulo", 0);

        final int bookId = preferences.getInt("ver_id_libro", 0);

        // Finds the row view from the saved list position so its background can be animated.
        final View targetView = actionHelper.getViewAt(position, verseList);

        final String textToShareOther = actionHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

        final int id = view.getId();

        // Every colour branch has the same shape: setMark applies the colour key's mark id. A true
        // result fades the row from priorColor to the mark colour and shows a message; a false
        // result fades it from the mark colour back to priorColor.
        if (id == R.id.gray) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("dmetereiCadave"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "dmetereiCadave"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "dmetereiCadave"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.blue) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("ssujeitAmados"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "ssujeitAmados"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "ssujeitAmados"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.pink) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("qpregadoDebaixo"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "qpregadoDebaixo"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "qpregadoDebaixo"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.skyblue) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("kmiriaIrfes"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "kmiriaIrfes"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "kmiriaIrfes"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.marineblue) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("hpatriNbvp"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "hpatriNbvp"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "hpatriNbvp"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.yellow) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("equinereRobus"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "equinereRobus"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "equinereRobus"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.orange) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("cromperQgpvc"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "cromperQgpvc"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "cromperQgpvc"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.violet) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("knaquelaTurbe"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "knaquelaTurbe"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "knaquelaTurbe"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.green) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("tproprieEndure"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "tproprieEndure"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "tproprieEndure"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.brown) {
            if (!repository.setMark(verseId, actionHelper.getMarkId("lesquecPararei"))) {
                actionHelper.animateBackground(context, targetView, actionHelper.getMarkColor(context, "lesquecPararei"), priorColor, 300, 0);
            } else {
                actionHelper.animateBackground(context, targetView, priorColor, actionHelper.getMarkColor(context, "lesquecPararei"), 300, 0);
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
            }

        } else if (id == R.id.pmilagroVspx) {
            if (tracker != null) {
                tracker.trackEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            // Same favourite toggle and messages as the context menu's favourite item.
            if (repository.toggleFavorite(verseId)) {
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vprovaraSenta)), "SHORT", 1);
            } else {
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lsinaisReunius)), "SHORT", 1);
            }

        } else if (id == R.id.nnascimIscari) {
            if (tracker != null) {
                tracker.trackEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // Opens the note editor for the saved verse and sets the flag that makes onDestroy
            // notify the editor.
            NoteEditor.INSTANCE.open(context, Integer.parseInt(verseId), 1);
            notesChanged = true;

        } else if (id == R.id.vqagdkAftgi) {
            if (tracker != null) {
                tracker.trackEvent(context, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies only the verse text, unlike the context menu's copy item, which copies
                // the full share text.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
            }

        } else if (id == R.id.wxanzrContar) {
            if (tracker != null) {
                tracker.trackEvent(context, "Chapter", "Menu", "Share");
            }
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ylevouDescer));
            intent.putExtra(Intent.EXTRA_TEXT, textToShareOther);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources()
                    .getString(R.string.wrogovFamili)));

        } else if (id == R.id.cquartCronic) {
            if (tracker != null) {
                tracker.trackEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The chapter number here comes from preferences as an int, not from the row view.
            actionHelper.shareAsImage(context, "Verse", repository.getChapterCount(bookId),
                    verseText, bookName, verseNumber, chapterNumber,
                    bookId, actionHelper.getShareTheme(context));

        }

        // After any button, the tapped view is marked as selected and the list is queried again so
        // the row shows the new mark or favourite state.
        view.setSelected(true);
        LoaderManager.getInstance(host).restartLoader(112, null, this);

    }


}
