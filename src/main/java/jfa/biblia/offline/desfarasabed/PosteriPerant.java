/*
 * Shows a list of verses loaded by a CursorLoader from the highUri of BeberaoAssim. An anonymous
 * VerseAdapter subclass draws each row, colors it by its mark value and adds commentary and note
 * text when resource flags allow. onCreate reads the font size and text mode from preferences,
 * starts loader 112, builds a loading overlay and a header that cannot be selected, and attaches
 * the adapter; onLoadFinished swaps the cursor in and hides the overlay. A long press or a row's
 * options button opens a context menu whose items favorite, clear the mark, share, copy or
 * annotate the verse, reading the verse back from the row's ViewHolder; the favorite and mark
 * items restart loader 112 so the list reloads. The options menu routes to other screens, and
 * onResume applies a font scale built from the stored size.
 */
package jfa.biblia.offline.desfarasabed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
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
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;

import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;
import jfa.biblia.offline.pedreirfaze.BeberaoAssim;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.premium.SubscriptionActivity;

import adapters.VerseAdapter;
import notes.NoteEditor;

public class PosteriPerant extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Paired index by index with viewIds and passed to VerseAdapter, so "texto" binds to the first
     * id, "numero" to the second and "capitulo" to the third; both arrays are filled in onCreate
     * before the adapter is built and must keep the same length and order.
     */
    String[] columnNames;
    // Id's of our text fields to bind the data to
    int[] viewIds;

    /**
     * Queried with no projection, selection or sort order, so the loader returns every row and
     * column this URI exposes; the mark branch also notifies this same URI.
     */
    private final Uri contentUri = BeberaoAssim.getInstance().highUri;
    /**
     * Background of rows whose mark is "0"; onCreateContextMenu compares a row's background
     * against it to pick the mark item's title, so both uses depend on this one value.
     */
    private int highlightColor;
    /**
     * Holder of the row most recently bound in getView; it is overwritten on every bind and nulled
     * in onDestroy.
     */
    private VerseAdapter.ViewHolder currentHolder;

    /**
     * Taken from the "Ver" extra, and zero means no scroll; it is passed to setSelection as a list
     * position, where the header takes position 0.
     */
    private int verseToScroll;
    private ViewGroup rootView;
    private ListView listView;
    private VerseAdapter adapter;
    private AppCompatActivity activity;
    private RelativeLayout loadingLayout;
    /**
     * Shared reference, reassigned from adapter.getCursor() in getView and onContextItemSelected
     * and closed in onDestroy; the share-as-image branch reads "libro" from it at the row it was
     * moved to just before.
     */
    private Cursor cursor;
    /**
     * Set when a note editor is opened from the context menu; onDestroy calls
     * NoteEditor.INSTANCE.release() only when it is true.
     */
    private boolean notesChanged;
    private int fontSize;
    private TextView headerText;

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Null projection, selection, arguments and sort order load all rows of contentUri; this
        // is the loader created under id 112 in onCreate and restarted by the favorite, mark and
        // item-click handlers.
        return new CursorLoader(context, contentUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The overlay is hidden even when the cursor is null or closed, so the spinner goes away
        // whatever the result.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            // swapCursor, unlike changeCursor, leaves the previous cursor open, because the loader
            // owns the cursors it delivers.
            adapter.swapCursor(cursor);
            // An empty result is still swapped in, so the list clears, and a long message is
            // shown.
            if (cursor.getCount()==0) {
                actionHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.slevavamKzjyr)), "LONG",0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (adapter != null) {
            // After the reset the adapter holds no cursor, and the one swapCursor hands back is
            // closed here.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int itemPos = info.position;
        cursor = adapter.getCursor();
        // The list has one header view at position 0, so list position p maps to cursor row p - 1;
        // for example the first verse row, at list position 1, reads cursor row 0.
        cursor.moveToPosition(itemPos - 1);
        if (cursor.getCount() == 0 || cursor==null) {
            return super.onContextItemSelected(item);
        }

        // Verse fields are read back from the row's bound views, so they carry what getView
        // showed: the book name from getBookName, the verse text after applyTextMode, and the
        // chapter with its trailing colon.
        LinearLayout row = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder holder=(VerseAdapter.ViewHolder)row.getTag();

        TextView verseNumberView=holder.numberView;
        TextView textView=holder.text;
        TextView commentaryView=holder.commentaryView;
        TextView noteView=holder.noteTextView;
        TextView chapterView=holder.chapterView;
        TextView bookView=holder.bookName;

        // info.id is the row id the adapter reports for this row, used as the verse key for
        // favorites, marks and notes.
        String verseId = String.valueOf(info.id);
        String verseNumber =String.valueOf(verseNumberView.getText());
        // getView shows the chapter as "N:", so the colon is stripped here to get back a bare
        // number. For example, "16:" becomes "16", which the share-as-image branch passes to
        // Integer.parseInt.
        String chapterNumber = String.valueOf(chapterView.getText()).replace(":","");
        String verseText=String.valueOf(textView.getText());
        String bookName = String.valueOf(bookView.getText());
        String commentary = String.valueOf(commentaryView.getText());
        String noteText = String.valueOf(noteView.getText());
        // The three share strings differ only in their tag: the share and copy items use "Other",
        // the direct-app item uses "WA" and the link-share item uses "FB".
        String taggedVersion = actionHelper.buildShareText(context, "FB",bookName,chapterNumber,verseNumber,verseText);
        String taggedVersionOther = actionHelper.buildShareText(context, "Other",bookName,chapterNumber,verseNumber,verseText);
        String taggedVersionWA = actionHelper.buildShareText(context, "WA",bookName,chapterNumber,verseNumber,verseText);

        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            // The boolean from toggleFavorite picks which of the two messages is shown, and
            // restarting loader 112 then reloads the rows.
            if (verses.toggleFavorite(verseId)) {
                actionHelper.showMessage(context,
                        rootView,
                        String.valueOf(getResources().getText(R.string.vprovaraSenta)),
                        "SHORT",1);
            } else {
                actionHelper.showMessage(context,
                        rootView,
                        String.valueOf(getResources().getText(R.string.lsinaisReunius)),
                        "SHORT",1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.share) {
            // A chooser lets the user pick any app that accepts plain text for the "Other"
            // version.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ylevouDescer));
            sendIntent.putExtra(Intent.EXTRA_TEXT, taggedVersionOther);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().
                    getString(R.string.wrogovFamili)));
            return true;
        } else if (itemId == R.id.whats) {
            // When canShareToWhatsApp is false the item is consumed with no action.
            if (actionHelper.canShareToWhatsApp(context)) {
                try {
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    // Setting the package sends the intent straight to that one app instead of
                    // through a chooser, which is why ActivityNotFoundException is caught and the
                    // item still counts as handled.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, taggedVersionWA);
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return true;
                }
            } else {
                return true;
            }
        } else if (itemId == R.id.face) {
            if (tracker != null) {
                tracker.trackEvent(context, "Chapter", "Menu", "Facebook");
            }
            final String appPackageName = getPackageName();
            // The referrer is kept already percent-encoded and the package name is appended as its
            // last value, so the package id appears twice in the URL: once as the listing id and
            // once at the end of the referrer.
            final String referrer = "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D";

            // The "FB" text becomes the quote and the app's store listing becomes the link;
            // ShareDialog is hosted by this activity.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(taggedVersion)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=" + referrer + appPackageName))
                    .build();
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
            shareDialog.show(content);
            return true;
        } else if (itemId == R.id.note) {
            // The long row id is parsed back to int for openNote; setting notesChanged makes
            // onDestroy release the NoteEditor.
            NoteEditor.INSTANCE.openNote(context, Integer.parseInt(verseId),3);
            notesChanged=true;
            return true;
        } else if (itemId == R.id.copy) {
            // Copies the "Other" share text, labeled with the app name, and confirms with a short
            // message only when a clipboard service was returned.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().
                        getText(R.string.app_name), taggedVersionOther);
                clipboard.setPrimaryClip(clip);
                actionHelper.showMessage(context,
                        rootView,
                        String.valueOf(getResources().getText(R.string.fviolentWdyoa)),
                        "SHORT",0);
            }
            return true;
        } else if (itemId == R.id.copycom) {
            // With empty commentary nothing is copied and no message is shown, but the item is
            // still consumed.
            if (!commentary.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentary);
                    clipboard.setPrimaryClip(clip);
                    actionHelper.showMessage(context,
                            rootView,
                            String.valueOf(getResources().getText(R.string.fviolentWdyoa)),
                            "SHORT",0);
                }
            }
            return true;
        } else if (itemId == 7777) {
            // Copies the note text shown in the row, which getView limited to the part before the
            // first '|'.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                clipboard.setPrimaryClip(clip);
                actionHelper.showMessage(context,
                        rootView,
                        String.valueOf(getResources().getText(R.string.fviolentWdyoa)),
                        "SHORT",0);
            }
            return true;
        } else if (itemId == R.id.mark) {
            // Mark 0 is the value getView treats as unmarked and paints with highlightColor;
            // notifying contentUri and restarting loader 112 both make the list reload with the
            // cleared mark.
            verses.setMark(verseId, 0);
            actionHelper.showMessage(context,
                    rootView,
                    String.valueOf(getResources().getText(R.string.klibnaRestit)),
                    "SHORT",0);
            context.getContentResolver().notifyChange(contentUri, null);
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.share_as_img) {
            if (tracker != null)
                tracker.trackEvent(context, "Chapter", "Menu", "Share with img");
            // The book id comes from the "libro" column of the cursor row chosen above, not from
            // the displayed name, and the chapter is parsed from the string whose colon was
            // stripped.
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            actionHelper.shareAsImage(context, "Verse", verses.getChapterCount(bookId), verseText,
                    bookName, verseNumber, Integer.parseInt(chapterNumber), bookId,
                    actionHelper.getImageStyle(context));
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estend_deser);
        // Keeps this instance for the anonymous classes below, which need an AppCompatActivity for
        // LoaderManager.getInstance and ShareDialog.
        this.activity = this;
        actionHelper.applyWindowStyle(context,getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.madru_abutr, null);
            // headerText lives inside this custom action bar view; the setText after this block
            // writes into it.
            headerText = (TextView)v.findViewById(R.id.bprofanCarne);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        HabitTenda.screenState = 0;

        if (tracker != null)
            tracker.trackScreen(this, "Highlighted");

        headerText.setText(getResources().getString(R.string.fjulgadAnuncio));
        // The default font size is a resource string parsed as int and used only when the
        // preference is missing.
        String fontSizeKey = "fontSize";
        String textModeKey = "aqueimouObedece";
        String defaultFontSize = context.getString(R.string.sumbreirEntreta);
        fontSize = prefs.getInt(fontSizeKey, Integer.parseInt(defaultFontSize));
        // Stored in the static HabitTenda.textMode because getView passes it to applyTextMode for
        // each row, so it has to be set before rows are drawn.
        HabitTenda.textMode = prefs.getString(textModeKey, "DEFAULT");

        // forceLoad starts a query on the returned loader at once; its cursor arrives in
        // onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        highlightColor = getResources().getColor(R.color.flancateInstan);

        // The three columns VerseAdapter binds; getView also reads "mark", "bis" and "libro"
        // straight from the cursor.
        columnNames = new String[]{"texto", "numero", "capitulo"};
        viewIds = new int[]{R.id.iantesPesco, R.id.eabatiaPobre, R.id.ipnqhzMajesta};

        rootView = (ViewGroup) findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseToScroll = extras.getInt("Ver");
        }

        listView = (ListView) findViewById(R.id.mselosSinagog);

        // Single choice lets the onItemClick handler mark one row as selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        //Create a progress bar to display while the list loads
        loadingLayout = new RelativeLayout(this);
        // loadingLayout is added on top of the content root, covering the list until
        // onLoadFinished hides it; the same ProgressBar is also the list's empty view.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.flancateInstan));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);

        // A 100 by 100 pixel centered box; adding the progress bar with these params replaces the
        // MATCH_PARENT params set on it above.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,
                100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);


        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        //Create a header for the list
        TextView header=new TextView(this);
        header.setText(getResources().getString(R.string.fjulgadAnuncio));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.gfdcbtAgripa));
        // dpToPx converts 15 dp for the start, top and bottom padding; the end padding is 0.
        header.setPadding(actionHelper.dpToPx(context, 15.0F), actionHelper.dpToPx(context, 15.0F), 0,
                actionHelper.dpToPx(context, 15.0F));
        header.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch builds them;
        // AbsListView.LayoutParams are used because the header goes into a ListView.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        // Passing false keeps the header from being selected, but it still takes list position 0,
        // which shifts every verse row by one.
        listView.addHeaderView(header,null,false);

        // The adapter starts without a cursor and gets one only when onLoadFinished swaps it in;
        // FLAG_REGISTER_CONTENT_OBSERVER has it watch that cursor for content changes.
        adapter = new VerseAdapter(this, R.layout.proxi_esque, null,
                columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // super.getView binds the columns into the holder's views, so the chapter and
                // verse number read below are the raw column values, and the chapter must be read
                // before chapterView gets its colon suffix.
                View v = super.getView(i, view, viewGroup);
                currentHolder=(VerseAdapter.ViewHolder)v.getTag();

                // The "mark", "bis" and "libro" reads below assume this cursor sits on row i after
                // super.getView.
                cursor = getCursor();

                final TextView textView = currentHolder.text;
                final TextView verseNumberView = currentHolder.numberView;
                final TextView chapterView = currentHolder.chapterView;
                final TextView nameTextView = currentHolder.bookName;
                final TextView commentaryView = currentHolder.commentaryView;
                final TextView noteView = currentHolder.noteTextView;
                final ImageView optionButton = currentHolder.optionsButton;
                final ImageView shareButton = currentHolder.shareButton;

                //Extract properties from cursor
                final String chapterText = chapterView.getText().toString();
                final String verseNumberText = verseNumberView.getText().toString();
                // applyTextMode uses the mode loaded in onCreate, and the result is rendered as
                // HTML further down.
                final String verseText = actionHelper.applyTextMode(textView.getText().toString(),
                        HabitTenda.textMode);
                String verseMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                //Convert to int
                final int chapter = Integer.parseInt(chapterText);
                final int verseNumber = Integer.parseInt(verseNumberText);
                final int bookNum = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Commentary and notes are looked up by the number from getBookNumber. Book name,
                // book code and openVerse use the raw "libro" value instead.
                int bookNumberForSQL = verses.getBookNumber(bookNum);
                final String bookName = verses.getBookName(bookNum);

                //Set our own tags from found info
                textView.setText(Html.fromHtml(verseText));
                nameTextView.setText(bookName);
                chapterView.setText(String.format("%s:", chapterText));

                //Set background and colors
                if (!verseMark.equals("0")) {
                    // Marked rows take their background from getMarkColor with the mark parsed as
                    // int, and get alternate tints only when the "modType" preference is 2;
                    // unmarked rows always reset every tint and use highlightColor.
                    v.setBackgroundColor(actionHelper.resolveColor(context,actionHelper.getMarkColor(Integer.parseInt(verseMark))));

                    if (prefs.getInt("modType", 1) == 2) {
                        shareButton.setColorFilter(context.getResources().
                                getColor(R.color.vadufesPruden));
                        optionButton.setColorFilter(context.getResources().
                                getColor(R.color.rabstidoRibeir));
                        chapterView.setTextColor(context.getResources().
                                getColor(R.color.rabstidoRibeir));
                        verseNumberView.setTextColor(context.getResources().
                                getColor(R.color.rabstidoRibeir));
                        nameTextView.setTextColor(context.getResources().
                                getColor(R.color.rabstidoRibeir));
                    }
                } else {
                    v.setBackgroundColor(highlightColor);
                    shareButton.setColorFilter(context.getResources().
                            getColor(R.color.kbalaaoIsaqu));
                    optionButton.setColorFilter(context.getResources().
                            getColor(R.color.gfdcbtAgripa));
                    chapterView.setTextColor(context.getResources().
                            getColor(R.color.vadufesPruden));
                    verseNumberView.setTextColor(context.getResources().
                            getColor(R.color.vadufesPruden));
                    nameTextView.setTextColor(context.getResources().
                            getColor(R.color.vadufesPruden));
                }

                // Show the verse text in italics if it is flagged
                textView.setTypeface(null,
                        bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // Let's grab the commentary
                String commentaryFlag = getResources().getString(R.string.indswfCanaa);
                // Commentary is shown only when this resource string is exactly "1". A null
                // commentary hides the view.
                if (commentaryFlag.equals("1")) {
                    String commentary = verses.getCommentary(bookNumberForSQL,chapter,verseNumber);
                    if (commentary != null) {
                        commentaryView.setVisibility(View.VISIBLE);

                        commentaryView.setText(Html.fromHtml(commentary));

                    } else {
                        commentaryView.setVisibility(View.GONE);
                        // The text is cleared as well as hidden because views are recycled.
                        // onCreateContextMenu reads this text to decide whether the copy-commentary
                        // item appears.
                        commentaryView.setText("");
                    }
                } else {
                    commentaryView.setVisibility(View.GONE);
                    commentaryView.setText("");
                }

                // Let's grab notes
                String notesFlag = getResources().getString(R.string.yfezesZwedb);
                if (notesFlag.equals("1")) {
                    String note = verses.getNote(bookNumberForSQL,chapter,verseNumber);
                    if (note != null) {
                        noteView.setVisibility(View.VISIBLE);
                        // Only the text before the first '|' is shown: "Pray daily|more" shows
                        // "Pray daily", and a note without '|' is shown whole.
                        String noteFirstPart = note.split("\\|")[0];
                        noteView.setText(noteFirstPart);
                    } else {
                        noteView.setVisibility(View.GONE);
                        noteView.setText("");

                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }

                // Open the verse on click
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionHelper.openVerse(context,bookName,chapter,bookNum,verseNumber,
                                verses.getChapterCount(bookNum),0,"Mark");
                    }
                });

                optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the activity's context menu from the options button, offering the
                        // same items as a long press.
                        openContextMenu(v);
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built from the raw chapter string, without the colon, and the text-mode
                        // verse; the dialog matches the context-menu link share but is tracked
                        // under "Verse".
                        String taggedVersion = actionHelper.buildShareText(context, "FB",bookName,
                                chapterText,
                                verseNumberText,
                                verseText);
                        if (tracker != null)
                            tracker.trackEvent(context, "Verse", "Menu", "Facebook");
                        final String appPackageName = getPackageName();
                        final String referrer = "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D";

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(taggedVersion)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=" + referrer + appPackageName))
                                .build();
                        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
                        shareDialog.show(content);
                    }
                });
                return v;
            }
        };
        // Long presses on rows then reach onCreateContextMenu with an AdapterContextMenuInfo for
        // the row.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Restarting loader 112 re-queries contentUri, so the rows redraw from fresh data
                // after a click.
                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, PosteriPerant.this);
            }
        });

        if (verseToScroll != 0) {
            // Posting defers setSelection until the list has processed its layout, and the
            // position counts the header as 0.
            listView.post(new Runnable(){
                @Override
                public void run() {
                    listView.setSelection(verseToScroll);
                }
            });
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.embot_porqu, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note= menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo) menuInfo);
        LinearLayout row = (LinearLayout) info.targetView;
        // The row's tag is the VerseAdapter.ViewHolder set up by the adapter, and its commentary
        // and note text decide which items show.
        VerseAdapter.ViewHolder holder=(VerseAdapter.ViewHolder)row.getTag();

        TextView commentaryView=holder.commentaryView;
        TextView noteView=holder.noteTextView;

        String verseId = String.valueOf(info.id);
        // getView clears these views when it hides them, so empty text here means the row shows no
        // commentary or note.
        String commentary = String.valueOf(commentaryView.getText());
        String noteText = String.valueOf(noteView.getText());
        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        String commentaryFlag=getResources().getString(R.string.indswfCanaa);
        if (commentaryFlag.equals("0")) {
            copycom.setVisible(false);
        }
        // The copy-commentary item is hidden when the commentary text is empty or equals the
        // fviolentWdyoa string.
        if (commentary.equals("") || commentary.contentEquals(context.getResources().
                getText(R.string.fviolentWdyoa))) {
            copycom.setVisible(false);
        }

        // Let's create a Copy note item if notes are allowed

        String notesFlag = getResources().getString(R.string.yfezesZwedb);
        // With the notes flag "0" the note item is hidden; otherwise, when the row shows a note
        // other than the lmaldicoEnferm text, the note item is retitled and a copy-note item is
        // added.
        if (notesFlag.equals("0")) {
            note.setVisible(false);
        } else {
            if (!noteText.equals("") && !noteText
                    .contentEquals(context.getResources().getText(R.string.lmaldicoEnferm))) {
                note.setTitle(getResources().getText(R.string.rgzinAdorarm));
                // Id 7777 must match the branch in onContextItemSelected that copies the note
                // text. It is only added when notes are enabled and the note view holds real text.
                menu.add(0, 7777, 9, context.getResources().getText(R.string.dalcancComprad));
            }
        }

        // Uses the same canShareToWhatsApp check as the handler, so the item shows only when that
        // branch can send.
        if (actionHelper.canShareToWhatsApp(context)) {
            whats.setVisible(true);
        } else {whats.setVisible(false);}

        // A verse that is already a favorite gets the other title; otherwise the inflated title
        // stays.
        if (verses.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.wpregaraServas));
        }

        // getView always sets a plain color background on the row, so the cast holds; a row equal
        // to highlightColor is unmarked and gets the ilevamPouparv title, any other color
        // pmandeiEsponta.
        ColorDrawable itemColor = (ColorDrawable) row.getBackground();

        if (itemColor.getColor() == highlightColor) {
            mark.setTitle(getResources().getText(R.string.ilevamPouparv));
        } else {
            mark.setTitle(getResources().getText(R.string.pmandeiEsponta));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.semelha_escolh, menu);
        MenuItem high = menu.findItem(R.id.menu_high);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Store and video items are shown only when isSectionEnabled allows their section;
        // menu_high is always hidden here.
        if (!actionHelper.isSectionEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!actionHelper.isSectionEnabled(context, "vid")) {
            video.setVisible(false);
        }

        high.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter drops its cursor before the stored cursor is closed and the list loses its
        // adapter; NoteEditor is released only if a note was opened.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (currentHolder!=null) {
            currentHolder=null;
        }
        if (notesChanged)
            NoteEditor.INSTANCE.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId=item.getItemId();
        // Each branch logs a tracker event when a tracker exists, then opens a screen or section
        // and consumes the item.
        if (itemId==R.id.menu_fav) {
            if (tracker != null)
                tracker.trackEvent(context, "High menu", "Click", "Favorites");
            Intent fav = new Intent(this, RevelaCairam.class);
            startActivity(fav);
            return true;
        } else if (itemId==R.id.menu_notes) {
            if (tracker != null)
                tracker.trackEvent(context, "High menu", "Click", "Notes");
            Intent notes = new Intent(this, FizerCandel.class);
            startActivity(notes);
            return true;
        } else if (itemId==R.id.menu_feedback) {
            if (tracker != null)
                tracker.trackEvent(context, "High menu", "Click", "Feedback");
            // The recipient and subject come from resources, with ": " and the package name
            // appended to the subject; message/rfc822 limits the chooser to email apps.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.iceqhbTamuz)});
            email.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.ichuvasProvalo) + ": " + getPackageName());
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email,
                    getResources().getString(R.string.xviajantTcaru)));
            return true;
        } else if (itemId==R.id.menu_settings) {
            if (tracker != null)
                tracker.trackEvent(context, "High menu", "Click", "Settings");
            Intent settings = new Intent(this, MentinDesemb.class);
            startActivity(settings);
            return true;
        } else if (itemId==R.id.menu_store) {
            if (tracker != null)
                tracker.trackEvent(context, "High menu", "Click", "Store");
            actionHelper.openSection(context, "str");
            return true;
        } else if (itemId==R.id.menu_video) {
            if (tracker != null)
                tracker.trackEvent(context, "High menu", "Click", "Video");
            actionHelper.openSection(context, "vid");
            return true;
        } else if (itemId==R.id.menu_ads) {
            if (tracker != null)
                tracker.trackEvent(context, "High menu", "Click", "Remove ads");
            // The subscription screen opens only when both resource strings are non-empty;
            // otherwise the item is consumed with no action.
            if (!context.getResources().getString(R.string.lamargasPilat).equals("")) {
                if (!context.getResources().getString(R.string.pconteveJabes).equals("")) {
                    Intent pro = new Intent(this, SubscriptionActivity.class);
                    startActivity(pro);
                    return true;
                }
            }
            return true;
        } else if (itemId==R.id.menu_home) {
                if (tracker != null)
                    tracker.trackEvent(context, "High menu", "Click", "Home");
                Intent i = new Intent(this, AfagarAltur.class);
                startActivity(i);
                return true;
        } else if (itemId==android.R.id.home) {
            // The up arrow acts as back, then the superclass result is returned.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored size becomes the decimal digits after "1.", not an added amount: fontSize 5
        // gives "1.5f" and scale 1.5, fontSize 12 gives "1.12f" and scale 1.12; Float.parseFloat
        // accepts the trailing 'f'.
        String fontScale="1."+fontSize+"f";

        actionHelper.applyFontScale(activity,getResources().getConfiguration(),Float.parseFloat(fontScale));
        // "ExtraData" is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
