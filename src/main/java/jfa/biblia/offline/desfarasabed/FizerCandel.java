/*
 * Shows a list of verses loaded through loader 112 from the notsUri held by BeberaoAssim. Each row
 * is tinted by its stored mark and can also show a commentary and a note. Long-pressing a row, or
 * tapping its menu button, opens a context menu that favorites, shares, copies, opens the note
 * editor or marks the verse, and each data-changing action restarts loader 112 so the list is
 * rebuilt. Marking an unmarked verse takes two steps: saveVerseAndShowSheet writes the chosen row
 * into SharedPreferences and shows a bottom sheet, and vtalmoEntrava later reads those keys back
 * for the clicked sheet button. The cursor field is shared by getView, the context menu handler
 * and onDestroy, while the sheet and the delayed message in pendingRunnable are torn down in
 * onPause and onDestroy.
 */
package jfa.biblia.offline.desfarasabed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapters.VerseAdapter;
import adapters.VerseAdapter.ViewHolder;
import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;
import jfa.biblia.offline.pedreirfaze.BeberaoAssim;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.premium.SubscriptionActivity;
import notes.NoteEditor;

@SuppressWarnings("CatchMayIgnoreException")
public class FizerCandel extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Last cursor taken from the adapter. getView overwrites it on every bind and
	 * onContextItemSelected on every menu click, and onDestroy closes it after the adapter has let
	 * go.
	 */
	private Cursor cursor;
	/**
	 * Paired by index with viewIds: "texto" fills iantesPesco, "numero" eabatiaPobre, "capitulo"
	 * ipnqhzMajesta, "notas" lprostitPisando and "date" zetiopiIgrej, so both arrays must keep the
	 * same length and order.
	 */
	String[] columnNames = new String[] { "texto", "numero", "capitulo", "notas", "date" };
	int[] viewIds = new int[] { R.id.iantesPesco, R.id.eabatiaPobre, R.id.ipnqhzMajesta, R.id.lprostitPisando, R.id.zetiopiIgrej };
	private VerseAdapter adapter;
	/**
	 * targetVerse is a list position to scroll to, with 0 meaning no scroll. fontSize is read once
	 * in onCreate and turned into a scale in onResume. highlightColor is the background of an
	 * unmarked row and the color that mark animations start from or return to.
	 */
	private int targetVerse, fontSize, highlightColor;
	private ListView verseList;
	private TextView headerText;
	private BottomSheetDialog bottomSheetDialog;
	private AppCompatActivity activity;
	/**
	 * Holder of the row most recently bound in getView, not of a row the user picked; onDestroy
	 * only clears it.
	 */
	private ViewHolder selectedHolder;
	/**
	 * Set whenever the note editor is opened from this screen, so that onDestroy calls
	 * NoteEditor.INSTANCE.close only in that case.
	 */
	private boolean notesChanged;
	/**
	 * Overlay with a spinner that is placed over the content root in onCreate and hidden in
	 * onLoadFinished.
	 */
	private RelativeLayout loadingLayout;
	private ViewGroup rootView;
	/**
	 * Holds the message runnable posted by onNewIntent, so that onPause and onDestroy can remove
	 * it from the handler's queue before it runs.
	 */
	private Runnable pendingRunnable;
	/**
	 * Created while the activity is constructed, using the no-argument Handler constructor, so it
	 * posts to the looper of the thread that creates the activity.
	 */
	private final WeakActivityHandler handler = new WeakActivityHandler(this);

	/**
	 * A Handler subclass with no message handling of its own; in this class it only queues and
	 * removes pendingRunnable.
	 */
	private static class WeakActivityHandler extends Handler {
		private final WeakReference<FizerCandel> activityRef;

		public WeakActivityHandler(FizerCandel activity) {
			this.activityRef = new WeakReference<>(activity);
		}
	}

	/**
	 * Returns the same loader whatever the id or args: a CursorLoader over notsUri with no
	 * projection, selection or sort order, so the cursor carries every column the provider
	 * returns. Both the initLoader in onCreate and each restartLoader(112, ...) end up here.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Define the Loader URI
		BeberaoAssim app = BeberaoAssim.getInstance();
		Uri loaderURI = app.notsUri;

		return new CursorLoader(context, loaderURI, null, null, null, null);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override // Context menu item selected
    public boolean onContextItemSelected(MenuItem item) {

		// The list builds this info: targetView is the row's LinearLayout and position counts the
		// header view as position 0.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); // Get the menu info of the selected list item
		int position = info.position; // Gets the selected item position from the context menu
		// Re-reads the adapter's current cursor, because a reload may have swapped it since the
		// last bind; the "mark" and "libro" columns read below come from the row it is moved to
		// next. For example, the first verse under the header has list position 1 and cursor row
		// 0.
		cursor = adapter.getCursor();
        cursor.moveToPosition(position - 1); // Subtract 1 for the list header
		if (cursor.getCount() != 0) { // If cursor NOT empty
			if (cursor != null) { // If cursor NOT null
                LinearLayout selectedView = (LinearLayout) info.targetView;
                ViewHolder viewHolder = (ViewHolder) selectedView.getTag();
                TextView verseNumberView = viewHolder.numberView;
                TextView text = viewHolder.textView;
                TextView commentaryView = viewHolder.commentView;
                TextView noteView = viewHolder.referenceView;
                TextView chapterView = viewHolder.chapterView;
                TextView book = viewHolder.bookView;
                // The adapter row id of the pressed item, as text. Favorite, mark and note calls
                // all key on it, and the note branch parses it back to an int.
                String keyId = String.valueOf(info.id);
				// These texts are read from the row views as getView left them, so the book holds
				// the repository's name and the verse holds the rendered text of Html.fromHtml,
				// not its tags.
				String verseNumber = String.valueOf(verseNumberView.getText());
				// getView shows the chapter as "N:", so the colon is stripped before parsing.
				// For example, "16:" becomes "16".
				String chapterNumber = String.valueOf(chapterView.getText()).replace(":", "");
				String verseTxt = String.valueOf(text.getText());
				String bookTxt = String.valueOf(book.getText());
                String commentary = String.valueOf(commentaryView.getText());
                String noteText = String.valueOf(noteView.getText());
				// Three variants of the share text are built for every menu click, whichever item
				// was chosen: "FB" for the Facebook quote, "Other" for the chooser and the
				// clipboard, and "WA" for WhatsApp.
				String shareFB = helper.buildShareText(context, "FB", bookTxt, chapterNumber, verseNumber, verseTxt);
				String shareOt = helper.buildShareText(context, "Other", bookTxt, chapterNumber, verseNumber, verseTxt);
				String shareWA = helper.buildShareText(context, "WA", bookTxt, chapterNumber, verseNumber, verseTxt);
				
				if (item.getItemId() == R.id.fav) { // Favorite
					// The boolean from toggleFavorite picks which of two messages is shown, and
					// the reload that follows refreshes the rows.
					if (repository.toggleFavorite(keyId)) {
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vprovaraSenta)), "SHORT", 1);
					} else {
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lsinaisReunius)), "SHORT", 1);
					}
					LoaderManager.getInstance(activity).restartLoader(112, null, this); // Reload the list
					return true;
				}
				else if (item.getItemId() == R.id.share) { // Share
					// ACTION_SEND with text/plain, wrapped in a chooser so the user picks the
					// target app each time.
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ylevouDescer));
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareOt);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.wrogovFamili)));
					return true;
				}
				else if (item.getItemId() == R.id.whats) { // Whatsapp
					// onCreateContextMenu already hides this item when WhatsApp is missing. Both a
					// failed check and a swallowed ActivityNotFoundException still return true
					// with nothing shown.
					if (helper.isWhatsAppInstalled(context)) {
						try {
                            if (tracker != null) tracker.trackEvent(context, "Chapter", "Menu", "Whatsapp");
							Intent whatsappIntent = new Intent();
							whatsappIntent.setAction(Intent.ACTION_SEND);
							// setPackage sends the intent straight to that package instead of
							// offering a chooser.
							whatsappIntent.setPackage("com.whatsapp");
							whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareWA);
							whatsappIntent.setType("text/plain");
							startActivity(whatsappIntent);
						} catch (ActivityNotFoundException ex) { }
					}
					return true;
				}
				else if (item.getItemId() == R.id.face) { // Facebook
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Facebook");
                    }
					// The Facebook dialog gets the verse as its quote and the app's Play Store
					// page as its link. The referrer value is percent-encoded so that its inner
					// "=" and "&" stay inside the single referrer parameter.
					ShareLinkContent content = new ShareLinkContent.Builder()
						.setQuote(shareFB)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
						.build();
					ShareDialog share = new ShareDialog(FizerCandel.this);
					share.show(content);
					return true;
				}
				else if (item.getItemId() == R.id.note) { // Note
					// Opens the editor for this verse id with the same mode value 2 that
					// vtalmoEntrava passes; the flag set next makes onDestroy close the editor.
					NoteEditor.INSTANCE.open(context, Integer.parseInt(keyId), 2);
					notesChanged = true;
					return true;

				} else if (item.getItemId() == R.id.copy) { // Copy
					// Copies the "Other" share text built from book, chapter, verse number and
					// verse. The copy button in vtalmoEntrava copies the bare verse text instead.
					@SuppressWarnings("deprecation") ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					if (myClipboard != null) {
						myClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareOt));
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
					}
					return true;

				} else if (item.getItemId() == R.id.copycom) { // Copy
					// Nothing is copied when the row shows no commentary. getView clears the text
					// in that case, and onCreateContextMenu hides this item for an empty text.
					if (!commentary.equals("")) {
						@SuppressWarnings("deprecation") ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						if (myClipboard != null) {
							myClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), commentary));
							helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
						}
					}
					return true;
				} else if (item.getItemId() == 7777) { // Copy note
					@SuppressWarnings("deprecation") ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					if (myClipboard != null) {
						myClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
					}
					return true;

				} else if (item.getItemId() == R.id.mark) { // Mark
					// The cast holds because getView sets every row background through
					// setBackgroundColor, which leaves a ColorDrawable; priColor is the row's
					// color before any change.
					ColorDrawable viewColor = (ColorDrawable) selectedView.getBackground();
					int priColor = viewColor.getColor();
					// An unmarked row opens the color sheet through saveVerseAndShowSheet. A marked
					// row is reset to mark 0 and fades back to highlightColor over 300 ms.
					String color = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
					// "libro" is stored as text and parsed here into the book id that is handed to
					// the sheet.
					int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
					if (color.equals("0")) {
						// saveVerseAndShowSheet stores the chapter under "ver_capitulo" and the verse
						// number text under "eabatiaPobreber".
						saveVerseAndShowSheet(keyId, position, priColor, verseNumber, verseTxt, bookTxt, Integer.parseInt(chapterNumber), bookId);
					} else {
						// Clearing writes mark 0, the same value getView treats as unmarked.
						repository.setMark(keyId, 0);
						helper.animateBackground(context, selectedView, priColor, highlightColor, 300, 0);
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.klibnaRestit)), "SHORT", 3);
					}
					LoaderManager.getInstance(activity).restartLoader(112, null, this); // Reload the list
					return true;

				} else if (item.getItemId() == R.id.share_as_img) { // Share as image
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Share with img");
                    }
					// Takes the book id from the cursor row chosen at the top of the method; the
					// chapter count and the share theme go along to the image builder.
					int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
					int chapterCount = repository.getChapterCount(bookId);
					helper.shareAsImage(context, "Verse", chapterCount, verseTxt, bookTxt, verseNumber, Integer.parseInt(chapterNumber), bookId, helper.getShareTheme(context));
					return true;
				}
			}
		}
		return super.onContextItemSelected(item);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below can find the list.
		setContentView(R.layout.orien_extor);
		
		// Kept for LoaderManager.getInstance(activity) and for the finishing check in
		// saveVerseAndShowSheet.
		activity = this;
		helper.styleWindow(context, getWindow());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			// This custom view replaces the action bar title, and headerText points into it.
			View v = inflator.inflate(R.layout.madru_abutr, null);
			headerText = v.findViewById(R.id.bprofanCarne);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Writes static state shared through HabitTenda; textMode below is read back by getView
		// for every row through helper.formatText.
		HabitTenda.viewMode = 0;
		if (tracker != null) {
			tracker.trackScreen(this, "Notes");
		}

		headerText.setText(getResources().getString(R.string.psaindoPbdnm));

		// Get font size from sharedprefs
		fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.sumbreirEntreta))); // Get fontSize
		// textMode falls back to "DEFAULT" when the preference has never been saved.
		HabitTenda.textMode = preferences.getString("aqueimouObedece", "DEFAULT");

		// The loader starts before the adapter exists, so its cursor reaches the list only through
		// onLoadFinished, which swaps it into the adapter.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad(); // Connect to the Content Provider to populate the note list
		// Uses the same color resource as the loading overlay background, so the overlay matches
		// an unmarked row.
		highlightColor = getResources().getColor(R.color.flancateInstan);
		rootView = findViewById(android.R.id.content);
		Bundle selection = getIntent().getExtras(); // Get intent from an activity
		// With no extras, or no "Ver" key, targetVerse stays 0 and no scroll happens.
		if (selection != null) {
			targetVerse = selection.getInt("Ver"); // Scroll to this when list loads
		}
		verseList = findViewById(R.id.mselosSinagog);
		verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.flancateInstan));
		// The one spinner serves as the list's empty view and as the overlay's content. The
		// full-size layout params set next are replaced by the centred 100 by 100 params when it
		// is added to the overlay.
		ProgressBar loadingSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		loadingSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingSpinner.setIndeterminate(true);
		verseList.setEmptyView(loadingSpinner);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(loadingSpinner, params);
		// Added on top of the activity content, so the overlay covers the list until
		// onLoadFinished hides it.
		rootView.addView(loadingLayout);


		TextView listHeader = new TextView(this);
		listHeader.setText(getResources().getString(R.string.psaindoPbdnm));
		listHeader.setTextSize(34);
		listHeader.setTextColor(getResources().getColor(R.color.gfdcbtAgripa));
		// dpToPx turns 15 dp into pixels for this screen's density, for the top, start and bottom
		// padding.
		listHeader.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15), 0, helper.dpToPx(context, 15));
		listHeader.setGravity(Gravity.START);

		// Check if LayoutParams are already set on the view
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) listHeader.getLayoutParams();
		if (layoutParams != null) {
			// Modify existing LayoutParams
			layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
			layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
		} else {
			// Create LayoutParams if not already set
			layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT
			);
		}

		// Set the LayoutParams on the view
		listHeader.setLayoutParams(layoutParams);

		// Add the view as a header to the ListView (before setting Adapter)
		verseList.addHeaderView(listHeader, null, false);

		// Create the adapter **AFTER** adding the header
		adapter = new VerseAdapter(this, R.layout.ficarao_tornar, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
			// Every bind reads "mark", "bis" and "libro" from the cursor. It relies on
			// super.getView having left the cursor on this row, and on the chapter and verse number
			// views already holding integer text.
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Stores the adapter's cursor in the activity field, which the "mark", "bis" and
				// "libro" reads below then use.
				cursor = getCursor();
				View view = super.getView(position, convertView, parent);
                selectedHolder = (ViewHolder) view.getTag();
                TextView verse = selectedHolder.textView;
                TextView verseNumberView = selectedHolder.numberView;
                TextView chapterView = selectedHolder.chapterView;
                TextView bookView = selectedHolder.bookView;
                TextView commentaryView = selectedHolder.commentView;
                TextView noteView = selectedHolder.referenceView;
                ImageView menuButton = selectedHolder.menuButton;
                ImageView shareButton = selectedHolder.shareButton;
                String chapterText = chapterView.getText().toString();
				String verseNumberText = verseNumberView.getText().toString();
				// formatText applies the shared textMode, and the result is treated as HTML when
				// set on the view below.
				String txt = helper.formatText(verse.getText().toString(), HabitTenda.textMode);
				String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				// The chapter text is still bare here, because the ":" suffix is added only after
				// parsing. For example, "16" parses to 16 and is shown as "16:".
				int chapter = Integer.parseInt(chapterText);
				int verseNumber = Integer.parseInt(verseNumberText);
				int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				// bookIndex keys the commentary and note lookups, while the book id keys the name,
				// the verse opener and the chapter count.
				int bookIndex = repository.getBookIndex(book);
				String bookName = repository.getBookName(book);

				verse.setText(Html.fromHtml(txt));
				bookView.setText(bookName);
				// The ":" added here is the one onContextItemSelected strips again before parsing
				// the chapter.
				chapterView.setText(String.format("%s:", chapterText));

				// A mark other than "0" picks its background by name through getMarkName. The icon
				// and label colors change for a marked row only when the "modType" preference,
				// default 1, is 2.
				if (!mark.equals("0")) {
					view.setBackgroundColor(helper.getMarkColor(context, helper.getMarkName(Integer.parseInt(mark))));
					if (preferences.getInt("modType", 1) == 2) {
						shareButton.setColorFilter(context.getResources().getColor(R.color.vadufesPruden));
						menuButton.setColorFilter(context.getResources().getColor(R.color.rabstidoRibeir));
						chapterView.setTextColor(context.getResources().getColor(R.color.rabstidoRibeir));
						verseNumberView.setTextColor(context.getResources().getColor(R.color.rabstidoRibeir));
						bookView.setTextColor(context.getResources().getColor(R.color.rabstidoRibeir));
					}
				} else {
					// The unmarked branch resets the background and every icon and label color, so
					// a recycled view keeps nothing from a marked row.
					view.setBackgroundColor(highlightColor);
					shareButton.setColorFilter(context.getResources().getColor(R.color.kbalaaoIsaqu));
					menuButton.setColorFilter(context.getResources().getColor(R.color.gfdcbtAgripa));
					chapterView.setTextColor(context.getResources().getColor(R.color.vadufesPruden));
					verseNumberView.setTextColor(context.getResources().getColor(R.color.vadufesPruden));
					bookView.setTextColor(context.getResources().getColor(R.color.vadufesPruden));
				}
				// A "bis" value of "1" sets italic and any other value sets normal. Both branches
				// set the typeface because row views are reused.
				if (bis.equals("1")) {
					verse.setTypeface(null, Typeface.ITALIC);
				} else {
					verse.setTypeface(null, Typeface.NORMAL);
				}

				// Commentary appears only when this resource flag is "1" and the repository
				// returns a value. Otherwise the text is cleared, and onCreateContextMenu reads
				// that empty text to hide the copy-commentary item.
				if (getResources().getString(R.string.indswfCanaa).equals("1")) {
					String commentary = repository.getComment(bookIndex, chapter, verseNumber);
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
					String note = repository.getNote(bookIndex, chapter, verseNumber);
					if (note != null) {
						noteView.setVisibility(View.VISIBLE);
						// Only the part before the first "|" is shown, wrapped in double quotes.
						// For example, a stored note "Grace|extra" shows as "Grace" in quote
						// marks.
						noteView.setText(String.format("\"%s\"", note.split("\\|")[0]));
					} else {
						noteView.setVisibility(View.GONE);
					}
				} else {
					noteView.setVisibility(View.GONE);
				}

				// Opens the verse when the row is clicked
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v1) {
						helper.openVerse(context, bookName, chapter, book, verseNumber, repository.getChapterCount(book), 0, "Note");
					}
				});
				menuButton.setOnClickListener(new View.OnClickListener() { // Opens the context menu
					@Override
					public void onClick(View v1) {
						// Showing a context menu from the button goes up to the list, which is
						// registered for context menus. The list supplies the menu info for the
						// row that holds the button.
						openContextMenu(v1);
					}
				});

				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v2) {
						// Builds the Facebook text from the values this row captured at bind time,
						// not from the cursor.
						String shareFB = helper.buildShareText(context, "FB", bookName, chapterText, verseNumberText, txt);
						tracker.trackEvent(context, "Verse", "Menu", "Facebook");
						ShareLinkContent content = new ShareLinkContent.Builder()
							.setQuote(shareFB)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							.build();
						ShareDialog share = new ShareDialog(FizerCandel.this);
						share.show(content);
					}
				});
				return view;
			}
		};

		// A long press on a row goes through onCreateContextMenu to build the menu and then
		// through onContextItemSelected to act on the choice.
		registerForContextMenu(verseList); // Register context menu for long hold click
		verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // Mark row as selected
				view.setSelected(true);
			}
		});
		verseList.setAdapter(adapter); // Attaches adapter
		// targetVerse is used as a list position, where 0 is the header. post runs setSelection
		// after the current message, once the list has its adapter.
		if (targetVerse != 0) { // Scroll to selected verse
			verseList.post(new Runnable() {
				@Override
				public void run() {
					verseList.setSelection(targetVerse);
				}
			});
		}
		
	}


	@Override // OnCreateContextMenu
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.embot_porqu, menu);
		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copycom = menu.findItem(R.id.copycom);
		MenuItem listen = menu.findItem(R.id.listen);

		// The row's LinearLayout carries the ViewHolder as its tag, so the texts below are the
		// ones getView last set on it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; // Get the menu info of the selected list item
        LinearLayout selectedView = (LinearLayout) info.targetView;
        ViewHolder viewHolder = (ViewHolder) selectedView.getTag();
        TextView commentaryView = viewHolder.commentView;
        TextView noteView = viewHolder.referenceView;
        String keyId = String.valueOf(info.id);
        String commentary = String.valueOf(commentaryView.getText());
        String noteText = String.valueOf(noteView.getText());
		// The listen item is hidden on every row of this screen.
		listen.setVisible(false);
		// The copy-commentary item is hidden when the commentary flag is "0", when the row's
		// commentary text is empty, or when that text equals the fviolentWdyoa string.
		if (getResources().getString(R.string.indswfCanaa).equals("0")) {
			copycom.setVisible(false);
		}
		if (commentary.equals("")) {
			copycom.setVisible(false);
		} else if (commentary.contentEquals(context.getResources().getText(R.string.fviolentWdyoa))) {
			copycom.setVisible(false);
		}

		if (getResources().getString(R.string.yfezesZwedb).equals("0")) {
			note.setVisible(false);
		} else if (!noteText.equals("")) {
			// When notes are enabled and the row shows a note, the note item is retitled and a
			// separate copy-note item is added.
			note.setTitle(getResources().getText(R.string.rgzinAdorarm));
			// The id 7777 must match the branch in onContextItemSelected. This item is added only
			// when notes are enabled and the row shows one.
			menu.add(0, 7777, 9, context.getResources().getText(R.string.dalcancComprad)); // Copy note option
		}

		whats.setVisible(helper.isWhatsAppInstalled(context)); // Check if Whatsapp is installed and set menu item visible
		// The favorite item is retitled when repository.isFavorite reports the verse as already a
		// favorite.
		if (repository.isFavorite(keyId)) {
			fav.setTitle(getResources().getText(R.string.wpregaraServas));
		}

		// The mark title follows the row's painted color, while the mark action in
		// onContextItemSelected checks the cursor's "mark" column.
		ColorDrawable viewColor = (ColorDrawable) selectedView.getBackground();
		int priColor = viewColor.getColor();
		if (priColor == highlightColor) {
			mark.setTitle(getResources().getText(R.string.ilevamPouparv));
		} else {
			mark.setTitle(getResources().getText(R.string.pmandeiEsponta));
		}
	}

	@Override // OnCreateOptionsMenu (Options menu)
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Group dividers are enabled on the menu before it is inflated.
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.semelha_escolh, menu);
		MenuItem notes = menu.findItem(R.id.menu_notes);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		// The store and video items appear only when helper.isSectionEnabled reports their section
		// as on.
		if (!helper.isSectionEnabled(context, "str")) {
			store.setVisible(false);
		}
		if (!helper.isSectionEnabled(context, "vid")) {
			video.setVisible(false);
		}
		// The notes item is hidden on this screen every time the options menu is built.
		notes.setVisible(false);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The delayed message is removed first so it cannot run after teardown.
		if (handler != null && pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		if (adapter != null) {
			// swapCursor(null) detaches the adapter without closing the old cursor, so the field
			// is closed explicitly next.
			adapter.swapCursor(null); // Remove cursor
		}

		if (cursor != null) {
			cursor.close();
		}

		if (verseList != null) {
			verseList.setAdapter(null); // Remove adapter
		}

		if (selectedHolder != null) {
			selectedHolder = null;
        }

		// The editor is closed only if this screen opened it.
		if (notesChanged) {
			NoteEditor.INSTANCE.close();
		}

		// The sheet is dismissed and cancelled, and the field is cleared so that later checks skip
		// it.
		if (bottomSheetDialog != null) {
			bottomSheetDialog.dismiss();
			bottomSheetDialog.cancel();
			bottomSheetDialog = null;
		}
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent instead of the one that
		// started the activity.
		setIntent(intent); // Update intent

		Bundle selection = intent.getExtras(); // Get intent from an activity
		if (selection != null) {
			// A missing or 0 value of "aautoriArrepe" does nothing. The value 1 shows
			// ztempesPusera, and any other value, for example 2, shows ugracaLabios.
			int toast = selection.getInt("aautoriArrepe");
			if (toast != 0) {
				// The list reload starts at once, while the message waits 300 ms in the handler.
				LoaderManager.getInstance(activity).restartLoader(112, null, this); // Reload the list

                int messageResId = (toast == 1) ? R.string.ztempesPusera : R.string.ugracaLabios;
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(messageResId)), "LONG", 0);
					}
				};
				// Kept in pendingRunnable so that onPause or onDestroy can cancel it within the
				// 300 ms window.
				handler.postDelayed(pendingRunnable, 300);
			}
		}

	}
	
	@Override // Options menu item selected
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		// Each navigation branch logs a "Note menu" event when a tracker exists, then opens its
		// screen and consumes the click.
		if (item.getItemId() == R.id.menu_fav) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Favorites");
			}
			intent = new Intent(this, RevelaCairam.class);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.menu_high) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Marked");
			}
			intent = new Intent(this, PosteriPerant.class);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.menu_home) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Home");
			}
			intent = new Intent(this, AfagarAltur.class);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.menu_store) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Store");
			}
			helper.openSection(context, "str");
			return true;
		}
		else if (item.getItemId() == R.id.menu_video) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Video");
			}
			helper.openSection(context, "vid");
			return true;
		}
		else if (item.getItemId() == R.id.menu_ads) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Remove ads");
			}
			// Remove-ads opens SubscriptionActivity only when both of these strings are non-empty.
			// Otherwise the click is consumed with no action.
			if (context.getResources().getString(R.string.lamargasPilat).equals("")) {
				return true;
			}
			if (context.getResources().getString(R.string.pconteveJabes).equals("")) {
				return true;
			}
			intent = new Intent(this, SubscriptionActivity.class);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.menu_settings) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Settings");
			}
			intent = new Intent(this, MentinDesemb.class);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.menu_feedback) {
			if (tracker != null) {
				tracker.trackEvent(context, "Note menu", "Click", "Feedback");
			}
			// The type message/rfc822 offers email apps in the chooser. EXTRA_EMAIL takes an array
			// of addresses, and the subject ends with the package name.
			Intent feedback = new Intent(Intent.ACTION_SEND);
			feedback.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.iceqhbTamuz) });
			feedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ichuvasProvalo) + ": " + getPackageName());
			feedback.setType("message/rfc822");
			startActivity(Intent.createChooser(feedback, getResources().getString(R.string.xviajantTcaru)));
			return true;
		}
		else if (item.getItemId() == android.R.id.home) {
			// The up button runs the back action and then still returns super's result for the
			// item.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cancels the pending message and drops the sheet. The selection saved by
	 * saveVerseAndShowSheet stays in preferences.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (handler != null && pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		if (bottomSheetDialog != null) {
			bottomSheetDialog.dismiss();
			bottomSheetDialog.cancel();
			bottomSheetDialog = null;

		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Example: fontSize 5 gives "1.5f", which Float.parseFloat reads as 1.5 because it accepts
		// a trailing "f", and fontSize 12 gives 1.12.
		String fontScale = "1." + fontSize + "f"; // Font scale built from the size only
		helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale)); // Set font resize multiplier
		// "ExtraData" is cleared on every resume, not just the first.
		preferences.edit().putString("ExtraData", "").apply(); // Reset Extra datas variable
	}


	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The overlay is hidden even when the cursor is null or closed.
		loadingLayout.setVisibility(View.INVISIBLE);
		// This parameter shadows the cursor field, which is left unchanged here.
		if (cursor != null) {
			if (!cursor.isClosed()) {
				adapter.swapCursor(cursor); // Swap the reference to the new Cursor
				// An empty result leaves only the header and shows a long message.
				if (cursor.getCount() == 0) {
					helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ftributoAnciaos)), "LONG", 0);
				}
			}
		}
	}
	
	public void saveVerseAndShowSheet(final String keyId, final int position, final int priColor, final String verseNumber, final String verseTxt, final String bookTxt, final int chapterNumber, final int libro ) {

		// runOnUiThread runs the body at once when it is already called on the UI thread, and
		// otherwise posts it there.
		runOnUiThread(new Runnable() {
			public void run() {

				// Remember the selected verse for the bottom sheet actions
				SharedPreferences.Editor editor = preferences.edit();
				// These keys are read back by vtalmoEntrava after a sheet button is clicked. The
				// position is the list position, counting the header.
				editor.putString("ver_id_color", keyId);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", priColor);
				editor.putInt("ver_capitulo", chapterNumber);
				editor.putInt("ver_id_libro", libro);
				editor.putString("eabatiaPobreber", verseNumber);
				editor.putString("ver_text", verseTxt);
				editor.putString("ver_nombre_libro", bookTxt);
				editor.apply();

				View view = null;
				// Devices at Lollipop or later get one sheet layout and older devices the other.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					view = getLayoutInflater().inflate(R.layout.entreg_compare, null);
				} else {
					view = getLayoutInflater().inflate(R.layout.perdoad_regoz, null);
				}

				// A new sheet is built each time and replaces the field, which onPause, onDestroy
				// and vtalmoEntrava dismiss.
				bottomSheetDialog = new BottomSheetDialog(FizerCandel.this);
				bottomSheetDialog.setContentView(view);

				// The sheet is built but not shown when the activity is finishing, so no window is
				// opened for an activity that is going away.
				if (activity == null || activity.isFinishing()) {
					return;
				}

				bottomSheetDialog.show();
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		if (adapter != null) {
			// Unlike onDestroy, this closes the exact cursor the adapter gives back from
			// swapCursor.
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	/**
	 * Applies a button from the bottom sheet to the verse that saveVerseAndShowSheet last saved. If
	 * it never ran, the defaults are id "1", position 0 and the highlight color. Every branch ends
	 * by selecting the clicked view and reloading the list.
	 */
	public void vtalmoEntrava(View targetView) {

		// The sheet is dismissed before any action so that it never stays open over the result.
		if (bottomSheetDialog != null) {
			bottomSheetDialog.dismiss();
			bottomSheetDialog.cancel();
			bottomSheetDialog = null;
		}
		String keyId = preferences.getString("ver_id_color", "1");
		String verseNumber = preferences.getString("eabatiaPobreber", "1");
		String verseText = preferences.getString("ver_text", "");
		String nombre = preferences.getString("ver_nombre_libro", "");
		int pos = preferences.getInt("ver_position_color", 0);
		int priColor = preferences.getInt("ver_prior_color", highlightColor);
		int chapterNumber = preferences.getInt("ver_capitulo", 0);
		int libro = preferences.getInt("ver_id_libro", 0);
		// The row view at the saved list position is the one whose background is animated below.
		View positionView = helper.getListItemView(pos, verseList);
		// chapterNumber and verseNumber go in the same argument order as in
		// onContextItemSelected.
		String shareOther = helper.buildShareText(context, "Other", nombre, String.valueOf(chapterNumber), verseNumber, verseText);
		// Each of the ten color branches differs only in its mark name. When setMark returns true,
		// the row fades over 300 ms from priColor to that mark's color and a message is shown;
		// when it returns false, the row fades from the mark color back to priColor.
		if (targetView.getId() == R.id.gray) {
			if (repository.setMark(keyId, helper.getMarkIndex("dmetereiCadave"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "dmetereiCadave"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "dmetereiCadave"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.blue) {
			if (repository.setMark(keyId, helper.getMarkIndex("ssujeitAmados"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "ssujeitAmados"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "ssujeitAmados"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.pink) {
			if (repository.setMark(keyId, helper.getMarkIndex("qpregadoDebaixo"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "qpregadoDebaixo"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "qpregadoDebaixo"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.skyblue) {
			if (repository.setMark(keyId, helper.getMarkIndex("kmiriaIrfes"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "kmiriaIrfes"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "kmiriaIrfes"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.marineblue) {
			if (repository.setMark(keyId, helper.getMarkIndex("hpatriNbvp"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "hpatriNbvp"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "hpatriNbvp"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.yellow) {
			if (repository.setMark(keyId, helper.getMarkIndex("equinereRobus"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "equinereRobus"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "equinereRobus"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.orange) {
			if (repository.setMark(keyId, helper.getMarkIndex("cromperQgpvc"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "cromperQgpvc"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "cromperQgpvc"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.violet) {
			if (repository.setMark(keyId, helper.getMarkIndex("knaquelaTurbe"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "knaquelaTurbe"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "knaquelaTurbe"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.green) {
			if (repository.setMark(keyId, helper.getMarkIndex("tproprieEndure"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "tproprieEndure"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "tproprieEndure"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.brown) {
			if (repository.setMark(keyId, helper.getMarkIndex("lesquecPararei"))) {
				helper.animateBackground(context, positionView, priColor, helper.getMarkColor(context, "lesquecPararei"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.destudanXgeoh)), "SHORT", 3);
			} else {
				helper.animateBackground(context, positionView, helper.getMarkColor(context, "lesquecPararei"), priColor, 300, 0);
			}
		}
		else if (targetView.getId() == R.id.pmilagroVspx) {
			if (tracker != null) {
				tracker.trackEvent(context, "Chapter", "Bottom menu", "Favorites");
			}
			if (repository.toggleFavorite(keyId)) {
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vprovaraSenta)), "SHORT", 1);
			} else {
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lsinaisReunius)), "SHORT", 1);
			}
		}
		else if (targetView.getId() == R.id.nnascimIscari) {
			if (tracker != null) {
				tracker.trackEvent(context, "Chapter", "Bottom menu", "Notes");
			}
			// Opens the note editor for the saved verse id and sets notesChanged, as the context
			// menu does.
			NoteEditor.INSTANCE.open(context, Integer.parseInt(keyId), 2);
			notesChanged = true;

		} else if (targetView.getId() == R.id.vqagdkAftgi) {
			if (tracker != null) {
				tracker.trackEvent(context, "Chapter", "Menu", "Copy");
			}
			// Gets a handle to the clipboard service
			@SuppressWarnings("deprecation") ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// Copies only the saved verse text, without book or reference.
				clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.fviolentWdyoa)), "SHORT", 0);
			}

		} else if (targetView.getId() == R.id.wxanzrContar) {
			if (tracker != null) {
				tracker.trackEvent(context, "Chapter", "Menu", "Share");
			}
			// Share the verse through an app chosen by the user
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ylevouDescer));
			// shareOther was built above from the saved book name, chapter, verse number and text.
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareOther);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.wrogovFamili)));

		} else if (targetView.getId() == R.id.cquartCronic) {
			if (tracker != null) {
				tracker.trackEvent(context, "Chapter", "Menu", "Share as img");
			}
			// Uses the book id saved by saveVerseAndShowSheet to get the chapter count for the
			// image.
			int chapterCount = repository.getChapterCount(libro);
			helper.shareAsImage(context, "Verse", chapterCount, verseText, nombre, verseNumber, chapterNumber, libro, helper.getShareTheme(context));
		}
		// Runs after every branch, including an id that matches none of them, and then the list is
		// reloaded.
		targetView.setSelected(true);
		LoaderManager.getInstance(activity).restartLoader(112, null, this); // Reload the list
	}
	
}
