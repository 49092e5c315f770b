/*
 * Shows one chapter's verses in a ListView filled by CursorLoader 112, and lets the reader mark,
 * favorite, annotate, copy, share and hear them. Moving to another chapter starts a fresh instance
 * of this activity with book and chapter extras. The getView of the VerseCursorAdapter adds each
 * row's heading, commentary, note and mark color from verseRepository, and edits restart loader
 * 112 to requery. Speech uses a static SoftReference to a TextToSpeech engine, which initTts
 * builds before speakChapter or speakVerse queue utterances. The banner slot walks AdMob and
 * Facebook ad sources, bumping adStage on each skip or failure, and past maxAdStage loads a
 * WebView banner.
 */
package jfa.biblia.offline.desfarasabed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapters.VerseCursorAdapter;
import helpers.ClickableMovementMethod;
import helpers.SwipeTouchListener;
import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;
import jfa.biblia.offline.activities.ChaptersActivity;
import jfa.biblia.offline.pedreirfaze.BeberaoAssim;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.premium.SubscriptionActivity;
import sheets.ChaptersSheet;
import notes.NoteEditor;
import sheets.TextSizeSheet;

public class EmbriaSerao extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Chapter being shown, from the "Chap" extra. Together with bookNumber it feeds the loader,
     * the heading, commentary and note lookups, the spoken header and the title "bookName
     * chapterNumber".
     */
    private int chapterNumber;
    /**
     * Book number from the "Book" extra. Chapter navigation treats 1 as the first book and
     * bookTotal as the last, and the loader receives it as its sort-order argument.
     */
    private int bookNumber;
    /**
     * Key returned by verseRepository.getBookId(bookNumber) in onCreate. Heading, commentary and
     * note lookups use it instead of bookNumber.
     */
    private int bookId;
    /**
     * Target verse from the "Ver" extra, where 0 means none. A nonzero value scrolls the list to
     * position verseNumber - 1 after the first load and gives that row its own background in
     * getView.
     */
    private int verseNumber;
    /**
     * Row count of the cursor last read by speakChapter. ttsListener's onDone compares ttsSegment
     * with it to decide that the chapter has been read to the end.
     */
    private int cursorCount;
    /**
     * "Daily" extra. Value 1 turns on the daily-reading branch in onCreate and the inverted colors
     * of the target verse. Any nonzero value makes navigateChapter finish this instance before
     * starting the next one.
     */
    private int dailyFlag;
    /**
     * Number of books from prefs key "bookTotal", 66 when absent. The next-chapter path stops past
     * this book, and the next button is dimmed on its last chapter.
     */
    private int bookTotal;
    /**
     * Chapters in the current book, from "ChapQuant". When chapterNumber equals it, the next step
     * crosses into the following book.
     */
    private int chapterCount;
    /**
     * Cursor position where speakChapter starts reading; 0 also makes it speak the book and
     * chapter header first. onDone moves it forward or back to 0, and onError resets it to 0.
     */
    private int ttsSegment;
    /**
     * One-shot scroll that onLoadFinished posts and then clears, so later reloads after marks or
     * toggles leave the list where it is.
     */
    private Runnable scrollToVerse;
    /**
     * Background of an ordinary row. A cleared mark is animated back to it, and
     * onCreateContextMenu compares a row's background with it to tell an unmarked verse. A daily
     * target verse uses it as text color instead.
     */
    private int highlightColor;
    /**
     * plainColor, accentColor and mutedColor are resolved from color resources in onCreate.
     * getView uses them for the verse text, the number and menu tint, and the heading of ordinary
     * rows, and puts accentColor behind a daily target verse.
     */
    private int plainColor;
    private int accentColor;
    private int mutedColor;
    /**
     * Text size step from prefs "fontSize". onResume turns it into a scale by building text, so 2
     * gives "1.2f", read as 1.2, and 15 gives 1.15.
     */
    private int fontSize;
    /**
     * AppCompatDelegate night-mode constant from prefs "modType", default 1, which is
     * MODE_NIGHT_NO. The marked-row colors in getView and the night menu title depend on it being
     * MODE_NIGHT_YES.
     */
    private int themeMode;
    /**
     * Color of the number, menu icon and heading of the daily target verse.
     */
    private int textColor;

    /**
     * Display toggles stored under the same pref names. They are read in onCreate and fixed into
     * each adapter by createVerseAdapter, so a change takes effect only through a new adapter.
     */
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * chapterMenuOpened, fontMenuOpened and noteOpened record that a singleton sheet or editor was
     * shown, so pause, stop and destroy close only what this screen opened.
     */
    private boolean chapterMenuOpened;
    private boolean fontMenuOpened;
    /**
     * Set while the search action view is expanded or a query is typed. speakChapter and
     * speakVerse refuse to run while it is set.
     */
    private boolean searchActive;
    private boolean noteOpened;
    /**
     * Set when the engine's onInit reports SUCCESS and cleared on an init or utterance error. The
     * listen actions call initTts when it is false and speak directly when it is true.
     */
    private boolean ttsReady;

    private String bookName;
    /**
     * "aautoriArrepe" extra naming how the screen was opened. "Remember" reopens the chapter list
     * on back, and "After", "Daily" and "Remember" keep onResume from showing an interstitial.
     */
    private String openSource;
    /**
     * Audio settings copied from preferences each time initTts runs and applied in onInit.
     * ttsVoices is a semicolon-separated voice record, or null.
     */
    private String ttsLanguage;
    private String ttsVoices;

    private double speechRate;
    private double pitch;

    /**
     * Full-screen overlay with a spinner, added over the content in onCreate and hidden once the
     * loader delivers rows.
     */
    private RelativeLayout loadingLayout;
    private LinearLayout swipeHintLayout;
    private LinearLayout fbAdContent;
    /**
     * Banner slot. The AdMob and Facebook loaders treat a null slot as a source to skip.
     */
    private LinearLayout adContainer;
    private ImageView numbersButton;
    private ImageView notesButton;
    private ImageView commentsButton;
    private ImageView soundButton;
    private TextView titleView;
    private TextView emptyView;
    /**
     * Color and action sheet for one verse, built in showVerseColorSheet. Navigation, pause,
     * resume, destroy and its own buttons dismiss it and null the field.
     */
    private BottomSheetDialog bottomSheet;
    private VerseCursorAdapter verseAdapter;
    /**
     * Holder of the row most recently built by getView; onDestroy clears it.
     */
    private VerseCursorAdapter.ViewHolder viewHolder;

    /**
     * Set by the web banner's client when a load error is reported and cleared when a page starts.
     * onPageFinished hides the WebView while it is set.
     */
    private boolean webError;
    /**
     * From prefs "isPurchased". When true, onCreate hides the banner slot and onResume shows no
     * interstitial.
     */
    private boolean purchased;
    /**
     * Marks a resume that follows a rotation, a restart, a configuration change or a new intent,
     * so onResume shows no interstitial for it.
     */
    private boolean configChanged;

    private NativeAdLayout fbAdLayout;
    private ListView verseList;
    private Dialog exitDialog;
    private Menu menu;
    /**
     * Installed on the verse list in onCreate; both callbacks are empty.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }
    };
    /**
     * Spinner shown while the engine starts. The first onStart, onRangeStart, onDone or onError
     * callback dismisses it, and the ERROR branch of onInit does too.
     */
    private ProgressDialog progressDialog;
    private NativeAdView adView;
    private NativeAd admobNativeAd;
    /**
     * WebView banner, found and set up by loadWebBanner, then paused, resumed and destroyed with
     * the activity.
     */
    private WebView webView;
    private NativeBannerAd fbBannerAd;
    private AppCompatActivity activity;
    private ViewGroup rootView;
    /**
     * Delayed snackbar runnable from onNewIntent, kept so onPause and onDestroy can remove it from
     * handler.
     */
    private Runnable pendingToast;
    private AdView admobBannerView;

    /**
     * Static, so one engine is shared by every instance of this activity. Soft, so get() may
     * return null, and each use checks for that. stopAndReleaseTts sets it back to null.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /**
     * Listener attached to the engine in initTts. Pause, stop and release clear this field.
     */
    private UtteranceProgressListener ttsListener;
    /**
     * Cursor most recently taken from the adapter by getView, a row click or a context action.
     * onDestroy closes it after swapping the adapter's cursor out.
     */
    private Cursor currentCursor;

    /**
     * Ad fallback counter, starting at 1. Each failed or skipped source adds one, and a loader
     * called with adStage above maxAdStage loads the web banner instead.
     */
    private int adStage = 1;
    /**
     * Trace with both ad networks switched off: loadAdmobNativeAd at stage 1 bumps to 2 and calls
     * loadFacebookNativeAd, which bumps to 3. The two alternate until stage 7, where
     * loadAdmobNativeAd sees 7 > 6 and calls loadWebBanner.
     */
    private final int maxAdStage = 6;
    /**
     * Cursor columns and the row views they bind to, matched by index: "numero" fills the number
     * view and "texto" the verse text view.
     */
    private final String [] columnNames = { "numero", "texto" };
    private final int [] columnViewIds = { R.id.mgileadPerante, R.id.iantesPesco };

    /**
     * Used only to post and remove pendingToast.
     */
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Handler subclass that holds the activity in a WeakReference. It overrides no message
     * handling, so it only runs the Runnables posted to it.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<EmbriaSerao> activityRef;
        public WeakHandler(EmbriaSerao activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Builds the legacy parameter map. Its "utteranceId" key, the value of
     * TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, tags an utterance so that ttsListener's
     * callbacks receive "Chapter", "Header", "Silence" or "Verse".
     */
    private HashMap<String, String> makeUtteranceParams(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("utteranceId", id);
        return params;
    }

    /**
     * Queues the chapter from position ttsSegment onward, every item with QUEUE_ADD so it plays
     * after anything already queued. With ttsSegment 0, three rows and a heading only on the first
     * row, the queue is: header "bookName chapterNumber", 1000 ms silence, heading, 900 ms, verse
     * 1, 800 ms, verse 2, 800 ms, verse 3, 800 ms, then a final null speak tagged "Chapter".
     */
    private void speakChapter(Cursor cursor) {
        // Tracking comes before the readiness check, so refused attempts are counted too.
        if(tracker != null) { tracker.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber); }
        // The refusal toast uses the first entry of the string array that engine errors also show.
        if(!ttsReady || searchActive) { Toast.makeText(activity, (getResources().getStringArray(R.array.jdestrProstra)[0]), Toast.LENGTH_LONG).show(); return; }
        try {
            // If the soft reference has been cleared, nothing is queued and no message is shown.
            if(ttsRef == null || ttsRef.get() == null) { return; }
            HashMap<String, String> chapterParams = makeUtteranceParams("Chapter"),
                                    headerParams = makeUtteranceParams("Header"),
                                    silenceParams = makeUtteranceParams("Silence");

            if(actionHelper.isTtsHintEnabled(context))
            { actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.xgomorAngus))), "SHORT", 4); }

            // Tinted while playing. onDone, stop and release put the idle tint back.
            soundButton.setColorFilter(getResources().getColor(R.color.vadufesPruden));

            // Header and pause only on a fresh start, so a read that resumes from a later segment
            // does not repeat the title.
            if (ttsSegment == 0) {
                ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
            }

            if (cursor != null && !cursor.isClosed()) {
                // Recorded before reading so that onDone can tell when ttsSegment has reached the
                // end.
                cursorCount = cursor.getCount();
                // moveToPosition fails when ttsSegment is at or past the row count. Then only the
                // trailing null speak is queued.
                if (cursor.moveToPosition(ttsSegment)) {
                    do {
                        // Speak the heading
                        int verseNum = Integer.parseInt(cursor.getString(
                                cursor.getColumnIndexOrThrow("numero")));
                        // "numero" must hold an integer. It keys the heading lookup together with
                        // bookId and chapterNumber.
                        String headingText = verseRepository.getHeading(bookId, chapterNumber, verseNum);
                        // A null or empty heading is skipped along with its 900 ms pause. The
                        // heading carries no utterance id.
                        if (headingText != null && !headingText.equals("")) {
                            ttsRef.get().speak(headingText, TextToSpeech.QUEUE_ADD, null);
                            ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
                        }

                        // Speak the text
                        String verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                        // Verses are tagged "Chapter", so onDone can tell them from a single-verse
                        // read tagged "Verse".
                        if (verseText != null && !verseText.equals("")) {
                            ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, chapterParams);
                            ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
                        }
                    } while (cursor.moveToNext());
                }
                ttsRef.get().speak(null, TextToSpeech.QUEUE_ADD, chapterParams);
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource ends the read quietly, and utterances already queued still play.
            return;
        }
    }

    /**
     * Stops and shuts down the shared engine and drops the reference, so the next listen request
     * has to go through initTts again; stopSpeaking, by contrast, keeps the engine. It also clears
     * the listener field and restores the idle tint.
     */
    private void stopAndReleaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        ttsListener = null;
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
        }
    }

    /**
     * First source in the ad chain. Past maxAdStage it loads the web banner. With AdMob off or no
     * slot it bumps adStage and tries Facebook. Otherwise native type 1 requests a native ad, and
     * any other type goes to loadAdmobBannerAd without bumping the stage.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        if (adStage > maxAdStage) {
            loadWebBanner();
        } else {
            if (!HabitTenda.admobEnabled || adContainer == null) {
                advanceAdStage();
                loadFacebookNativeAd();
            } else {

                if (actionHelper.getNativeAdType(context) == 1) {
                    // The ad unit id comes from a string resource.
                    AdLoader.Builder builder =
                            new AdLoader.Builder(context,
                                    getString(R.string.scircuitApres));

                    // observe native ad results
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // A native ad that arrives after the activity began finishing or
                            // reconfiguring is handed to destroy() and never attached, because the
                            // container it would fill is going away.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // Any earlier native ad is handed to destroy() before the new one takes its
                            // place, so the activity holds at most one.
                            if (admobNativeAd != null) { admobNativeAd.destroy(); }
                            // show the ad
                            admobNativeAd = nativeAd;

                            // Inflated with no parent because it is added to adContainer by hand
                            // below.
                            adView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.sonho_desde, null);

                            // actionHelper binds the ad's assets to the inflated view; the last
                            // argument is false here.
                            actionHelper.populateNativeAdView(nativeAd, adView, false);
                            // Clearing the slot first leaves the new native ad as its only child.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    });

                    // Video assets in the native ad start muted.
                    VideoOptions videoOptions =
                            new VideoOptions.Builder().setStartMuted(true).build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    builder.withNativeAdOptions(adOptions);

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                    // track ad events and fall back to a banner on failure
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            tracker.trackEvent(context, "Admob", "Native", "Click");
                        }
                        @Override
                        public void onAdClosed() {
                            tracker.trackEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure the native view is removed, the stage bumped and the
                            // AdMob banner tried next.
                            adContainer.removeView(adView);
                            tracker.trackEvent(context, "Admob", "Native", "Error: " + adError);
                            advanceAdStage();
                            loadAdmobBannerAd();
                        }
                    }).build().loadAd(adRequestBuilder.build());
                } else { loadAdmobBannerAd(); }
            }
        }
    }

    /**
     * Facebook native banner source. Past maxAdStage it loads the web banner. If the source is off
     * in actionHelper or in HabitTenda, or the slot is null, it bumps adStage and returns to
     * loadAdmobNativeAd, so the two alternate until one loads or the stages run out.
     */
    private void loadFacebookNativeAd() {
        if(adStage > maxAdStage) {
            loadWebBanner();
        } else {
            if(!actionHelper.isFacebookAdsEnabled(EmbriaSerao.this) || !HabitTenda.facebookEnabled || adContainer == null) {
                advanceAdStage();
                loadAdmobNativeAd();
            } else {
                // The placement id comes from a string resource. The field keeps the ad so that
                // onAdLoaded and onDestroy can reach it.
                fbBannerAd = new NativeBannerAd(context, getString(R.string.wsenhoreDecerto));

                // Set the Listeners for the Ad
                final NativeAdListener fbBannerListener = new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // An error removes the inflated content, bumps the stage and hands over to
                        // AdMob native.
                        tracker.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(fbAdContent);
                        advanceAdStage();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if(fbBannerAd != null) {
                            // Clears any earlier interaction registration before views are bound
                            // again.
                            fbBannerAd.unregisterView();
                            // The ad is laid out in a NativeAdLayout taken from the activity
                            // layout, not in adContainer.
                            fbAdLayout = findViewById(R.id.hrequeCaval);
                            if(fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(EmbriaSerao.this);
                                // Inflated with attachToRoot false and added explicitly in the
                                // next block.
                                fbAdContent = (LinearLayout) inflater.inflate(R.layout.irmao_mudado, fbAdLayout, false);
                            } if(fbAdContent != null && fbAdLayout != null) {
                                // Binds the advertiser name, body text and call-to-action label to
                                // the views of the inflated content.
                                fbAdLayout.addView(fbAdContent);
                                MediaView nativeAdMedia = fbAdContent.findViewById(R.id.zcastiEncont);
                                TextView nativeAdTitle = fbAdContent.findViewById(R.id.tdeclivVermelh);
                                TextView nativeAdBody = fbAdContent.findViewById(R.id.tperfeiAdvert);
                                Button nativeAdCallToAction = fbAdContent.findViewById(R.id.wcesareiConte);

                                // Setting the Text
                                nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                                nativeAdBody.setText(fbBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());

                                // Adding the Ad Choices Icon
                                LinearLayout adChoicesContainer = findViewById(R.id.drxmvkEscriba);
                                // The ad-choices icon is built against the ad and its layout,
                                // tinted and set to a single 14 dp icon. It is placed first in its
                                // container, which is cleared beforehand.
                                AdOptionsView adOptionsView = new AdOptionsView(EmbriaSerao.this, fbBannerAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.gfdcbtAgripa));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the ad to be clickable
                                List<View> clickableViews = new ArrayList<>();
                                // Media, title, body and button all respond to taps, and the media
                                // view is also passed as the ad's media slot.
                                clickableViews.add(nativeAdMedia);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                fbBannerAd.registerViewForInteraction(fbAdContent, nativeAdMedia, clickableViews);
                            }
                        } else {
                            // A load callback with no ad object falls back to AdMob native without
                            // bumping adStage.
                            tracker.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(fbAdContent);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        tracker.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Do nothing
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Do nothing
                    }

                };
                // Initiate a request to load an ad
                fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(fbBannerListener).build());
            }
        }
    }

    /**
     * AdMob banner source. Past maxAdStage it loads the web banner. With AdMob off or no slot it
     * goes to the Facebook source without bumping the stage. Otherwise it adds a sized AdView to
     * the slot and loads it.
     */
    private void loadAdmobBannerAd() {
        if(adStage > maxAdStage) {
            loadWebBanner();
        } else {
            if(!HabitTenda.admobEnabled || adContainer == null) {
                loadFacebookNativeAd();
            } else {
                admobBannerView = new AdView(context);
                // actionHelper chooses the size from the context and the activity.
                admobBannerView.setAdSize(actionHelper.getAdSize(context, activity));
                admobBannerView.setAdUnitId(getString(R.string.mviraramOdiaram));

                // Centers the banner inside the slot on both axes.
                adContainer.setGravity(Gravity.CENTER);

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adContainer.addView(admobBannerView);

                admobBannerView.loadAd(adRequestBuilder.build());

                admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed banner is removed from the slot, the stage bumped, and the
                        // Facebook source tried.
                        adContainer.removeView(admobBannerView);
                        tracker.trackEvent(context, "Admob", "Banner", "Error: " + adError);
                        advanceAdStage();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdLoaded() { }
                    @Override
                    public void onAdClicked() {
                        tracker.trackEvent(context, "Admob", "Banner", "Click");
                    }
                    @Override
                    public void onAdClosed() {
                        tracker.trackEvent(context, "Admob", "Banner", "Closed");
                    }
                    @Override
                    public void onAdImpression() { }
                });
            }
        }
    }

    /**
     * flag 1 reads the chapter once the engine is ready, flag 2 reads the given verse, and any
     * other value only closes the progress dialog. An empty number selects the chapter title for
     * the dialog.
     */
    private void initTts(int flag, String verseText, String number) {
        // Each call creates a new dialog. Its title depends on whether a verse number was passed;
        // an empty number means the whole chapter.
        progressDialog = new ProgressDialog(context);
        if(number == null || number.equals(""))
            { progressDialog.setTitle(getResources().getString(R.string.umaligJdho)); } else
            { progressDialog.setTitle(getResources().getString(R.string.abeteasbGlori)); }
        progressDialog.setMessage(getResources().getString(R.string.tprezaTocar));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // Shown only while activity is set and not finishing.
        if(activity != null && !activity.isFinishing()) progressDialog.show();

        // Get some audio preferences
        SharedPreferences audioPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The language defaults to a string resource. The voice record defaults to null, which
        // leaves the engine's default voice in place.
        ttsLanguage = audioPrefs.getString("pref_audio_lang", (getString(R.string.jquiseraComerde)));
        ttsVoices = audioPrefs.getString("pref_audio_voices", null);
        // Speed and pitch are stored as integer tenths, with 0 meaning unset.
        speechRate = audioPrefs.getInt("pref_audio_speed", 0);
        pitch = audioPrefs.getInt("pref_audio_voice", 0);
        // Worked values: speed 0 gives rate 1.1 and speed 8 gives 0.8; pitch 0 gives 0.8 and pitch
        // 12 gives 1.2.
        speechRate = speechRate == 0 ? 1.1 : (float) speechRate / 10.0f;
        pitch = pitch == 0 ? 0.8 : (float) pitch / 10.0f;

        // Built on the application context with the engine package named explicitly. onInit
        // arrives asynchronously and then applies the settings read above.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // Language comes from a locale string such as "pt" or "en". Pitch and
                            // rate are set before any utterance is queued.
                            ttsRef.get().setLanguage(new Locale(ttsLanguage));
                            ttsRef.get().setPitch((float) pitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        // The Voice class exists from API 21, so older devices keep the
                        // language-based default.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A stored voice is a semicolon-separated record: name, locale as
                            // language_country, quality, latency, network flag, and a bracketed
                            // comma list of features. For "v1;en_US;400;200;false;[a,b]" this
                            // builds Voice("v1", Locale("en","US"), 400, 200, false, {a,b}).
                            if (ttsVoices != null && ttsVoices.contains(";") && ttsVoices.length() > 1) {
                                String[] voicesList = ttsVoices.split(";");
                                if (voicesList.length > 1) {
                                    String[] voiceLocale = voicesList[1].split("_");
                                    String features = voicesList[5].substring(1, voicesList[5].length() - 1);
                                    String[] featureList = features.split(",");
                                    Set<String> featuresSet = new HashSet<>(Arrays.asList(featureList));
                                    // If the name contains "male" or "female", that word is added
                                    // to the feature set.
                                    if (voicesList[0].contains("male")) {
                                        featuresSet.add("male");
                                    } else if (voicesList[0].contains("female")) {
                                        featuresSet.add("female");
                                    }
                                    Voice voice = new Voice(voicesList[0], new Locale(voiceLocale[0], voiceLocale[1]),
                                            Integer.parseInt(voicesList[2]), Integer.parseInt(voicesList[3]),
                                            Boolean.parseBoolean(voicesList[4]), featuresSet);
                                    if (ttsRef != null && ttsRef.get() != null) {
                                        ttsRef.get().setVoice(voice);
                                    }
                                }
                            }
                        }
                        // Marked ready before dispatch so speakChapter and speakVerse pass their
                        // readiness check. Flag 1 reads the adapter's current cursor, flag 2 the
                        // verse passed in, and any other flag only closes the dialog.
                        ttsReady = true;
                        if (flag == 1) {
                            speakChapter(verseAdapter.getCursor());
                        } else if (flag == 2) {
                            speakVerse(verseText, number);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException e) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // On init failure the dialog closes and the refusal toast is shown, while the
                    // reference stays set.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, (getResources().getStringArray(R.array.jdestrProstra)[0]), Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));
        // The listener is attached right after construction, so it is in place before any
        // utterance is queued.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // Whichever callback comes first closes the dialog, and later dismiss calls
                    // change nothing.
                    progressDialog.dismiss();
                }
                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // Reading ends when ttsSegment has reached cursorCount or a "Verse" utterance
                    // finishes. Then the idle tint is restored on the UI thread through
                    // verseList.post and the segment returns to 0. Every other onDone call adds
                    // one to ttsSegment.
                    if (ttsSegment == cursorCount || utteranceId.equals("Verse")) {
                        verseList.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                                } catch (Exception e) { }
                            }
                        });
                        ttsSegment = 0;
                    } else {
                        ttsSegment++;
                    }
                }
                @Override
                public void onError(String s) {
                    // An utterance error resets both progress and readiness, so the next listen
                    // request goes through initTts again.
                    ttsSegment = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // Like onDone, this runs on the engine's thread: the toast goes to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, (getResources().getStringArray(R.array.jdestrProstra)[0]), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            };
            ttsRef.get().setOnUtteranceProgressListener(ttsListener);
        }
    }

    /**
     * Flips one display option: 1 is commentary, 2 notes, 3 verse numbers. The button tint
     * (gfdcbtAgripa when on, ysetimoChegamo when off), the menu title once the menu exists, and
     * the pref of the same name follow the new value. The list then gets a new adapter, because
     * createVerseAdapter fixes the flags when it builds one.
     */
    private void toggleDisplayOption(int optionType) {
        // Hides the empty view, which onQueryTextChange shows for non-empty queries.
        emptyView.setVisibility(View.GONE);
        MenuItem commentsItem = null, notesItem = null, numsItem = null;

        // menu stays null until onCreateOptionsMenu has run; until then only the buttons change.
        if(menu != null) {
            commentsItem = menu.findItem(R.id.comen);
            notesItem = menu.findItem(R.id.note);
            numsItem = menu.findItem(R.id.numbers);
        }
        switch (optionType) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.ysetimoChegamo));
                    if(commentsItem != null) commentsItem.setTitle(getResources().getString(R.string.gjuntaAtuac));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                    if(commentsItem != null) commentsItem.setTitle(getResources().getString(R.string.rbondadeExtremi));
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can be shown only when at least one note exists. With none, a snackbar
                // appears and showNotes stays as it was, though the list is still rebuilt below.
                Cursor storedNotes = verseRepository.getNotes();
                boolean noNotes = storedNotes.getCount() == 0;
                // Closed right after counting, so the check leaves no cursor open.
                storedNotes.close();
                if(noNotes) {
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.ftributoAnciaos))), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.ysetimoChegamo));
                        if(notesItem != null) notesItem.setTitle(getResources().getString(R.string.gfundacFiladel));
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                        if(notesItem != null) notesItem.setTitle(getResources().getString(R.string.xperecZacaria));
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.ysetimoChegamo));
                    if(numsItem != null) numsItem.setTitle(getResources().getString(R.string.lsupliTempl));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                    if(numsItem != null) numsItem.setTitle(getResources().getString(R.string.uporveObuqw));
                } prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        } FilterQueryProvider verseFilter = verseAdapter.getFilterQueryProvider(); // search goes on filtering
        // The new adapter starts without a cursor, so the filter provider is carried over and
        // loader 112 restarted to fill it.
        verseList.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));
        verseAdapter.setFilterQueryProvider(verseFilter);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        actionHelper.animateList(verseList, 650);
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the ad chain one step toward maxAdStage.
     */
    private void advanceAdStage() {
        adStage += 1;
    }

    /**
     * Halts playback and drops the queued utterances but keeps the engine, so a later listen
     * request can speak without initTts.
     */
    private void stopSpeaking() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Last step of the ad chain, run only when online: shows a WebView that loads an HTML banner
     * page. Links inside it open outside the app through actionHelper.openUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if(!actionHelper.isOnline(context)) return;
        // The view comes from the activity layout; without it nothing is loaded.
        webView = findViewById(R.id.utemorFerro);
        if(webView != null) {
            webView.setVisibility(View.VISIBLE);
            // Set hardware webView layer
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            WebSettings settings = webView.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 third-party cookies are allowed for each WebView separately.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            // Scripts, pop-up windows, DOM storage and overview mode are turned on for the banner
            // page.
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setSupportMultipleWindows(true);

            // Pop-ups are supported only when actionHelper allows them. Each new window gets a
            // fresh WebView, handed back through the WebViewTransport carried in resultMsg.
            if (actionHelper.isPopupAllowed(context)) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog,
                                                  boolean isUserGesture, Message resultMsg) {
                        // The child WebView is not added to any layout here; its navigations are
                        // sent to openUrl.
                        WebView newWebView = new WebView(view.getContext());
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                        // Handle new WebViews being opened
                        newWebView.setWebViewClient(new WebViewClient() {
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest r) {
                                // The request overload forwards to the string overload, which
                                // opens any non-empty URL externally and returns false.
                                return shouldOverrideUrlLoading(view, r.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url != null && !url.isEmpty()) {
                                    actionHelper.openUrl(context, url);
                                } return false;
                            }
                        });
                        return true;
                    }
                });
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @Override
                public void onLoadResource(WebView view, String loadUrl) {
                }

                // Open external links in the browser
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    if (url != null &&
                            (url.startsWith("http://") ||
                                    url.startsWith("https://") ||
                                    url.startsWith("market://")) &&
                                    !url.endsWith(".banner.html")) {
                        actionHelper.openUrl(context, url);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Error flag cycle: cleared when a page starts, set by onReceivedError, and
                    // checked when the page finishes so a failed banner is hidden.
                    webError = false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) { webError = true; }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // if an error occurred, this hides the webview
                    if (webError) { webView.setVisibility(View.INVISIBLE); }
                }
            });
            // The page address is a base string resource, then "a/", the package name and
            // ".banner.html", which is the suffix shouldOverrideUrlLoading lets through.
            webView.loadUrl(getResources().getString(R.string.ptriboNoemi) +
                    "a/" + getPackageName() + ".banner.html");
        }
    }

    /**
     * Builds the list adapter for rows of R.layout.filhos_memori with no cursor yet; the loader
     * supplies one. The three parameters shadow the fields, and getView checks both the parameter
     * and the field before showing commentary or notes or hiding numbers, so toggles take effect
     * by rebuilding the adapter.
     */
    public VerseCursorAdapter createVerseAdapter(boolean showComments, boolean showNotes, boolean showNumbers) {
        return new VerseCursorAdapter(context, R.layout.filhos_memori, null,
                columnNames, columnViewIds, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Stored for the context menu and onDestroy. After super.getView the cursor is
                // read for this row's "mark" and "bis" columns below.
                currentCursor = getCursor();
                View row = super.getView(position, convertView, parent);
                // Each row carries a VerseCursorAdapter.ViewHolder as its tag, and the context
                // menu and the click handler read the same tag.
                viewHolder = (VerseCursorAdapter.ViewHolder) row.getTag();
                TextView text = viewHolder.text;
                TextView num = viewHolder.number;
                TextView commentary = viewHolder.commentary;
                TextView note = viewHolder.note;
                TextView heading = viewHolder.heading;
                ImageView menuIcon = viewHolder.menuIcon;
                ImageView shareIcon = viewHolder.shareIcon;

                // The bound text is read back from the view and rendered as HTML, while versiculo
                // keeps the raw string for sharing.
                String verseText = String.valueOf(text.getText());
                text.setText(Html.fromHtml(verseText));

                menuIcon.setColorFilter(context.getResources().getColor(R.color.gfdcbtAgripa));
                shareIcon.setColorFilter(context.getResources().getColor(R.color.kbalaaoIsaqu));

                // mark is "0" for an unmarked verse, otherwise an integer color code. bis "1" sets
                // the verse in italics.
                String mark = currentCursor.getString(
                        currentCursor.getColumnIndexOrThrow("mark")),
                        bis = currentCursor.getString(
                                currentCursor.getColumnIndexOrThrow("bis"));
                // The number shown must parse as an integer. It drives the heading, commentary and
                // note lookups and the target-verse check.
                final int verseNum = Integer.parseInt(num.getText().toString());
                // Row id of the verse, passed to the note editor.
                final int verseId = (int) verseAdapter.getItemId(position);
                final String versiculo = verseText;

                // A string resource of "1" turns on headings, fetched row by row from
                // verseRepository; any other value hides them.
                if(context.getResources().getString(R.string.textermSatan)
                        .equals("1")) {
                    String headingText = verseRepository.getHeading(bookId, chapterNumber, verseNum);
                    if(headingText != null) {
                        heading.setVisibility(View.VISIBLE);
                        heading.setText(headingText);
                    } else {
                        heading.setVisibility(View.GONE);
                    }
                } else { heading.setVisibility(View.GONE); }

                // A recycled row still holds another verse's commentary and note, which the
                // context menu reads, so both are cleared first.
                commentary.setText("");
                note.setText("");
                // Commentary needs the feature resource at "1", the adapter flag and the field.
                // The movement method makes links in the HTML clickable.
                if(context.getResources().getString(R.string.indswfCanaa)
                        .equals("1") && showComments) {
                    commentary.setMovementMethod(ClickableMovementMethod.getInstance());
                    String comment = verseRepository.getCommentary(bookId, chapterNumber, verseNum);
                    if(comment != null && EmbriaSerao.this.showComments) {
                        commentary.setVisibility(View.VISIBLE);
                        commentary.setText(Html.fromHtml(comment));
                    } else {
                        commentary.setVisibility(View.GONE);
                    }
                } else { commentary.setVisibility(View.GONE); }

                if(context.getResources().getString(R.string.yfezesZwedb)
                        .equals("1") && showNotes) {
                    // Notes go through the same three checks with their own feature resource.
                    String noteValue = verseRepository.getNote(bookId, chapterNumber, verseNum);
                    if(noteValue != null && EmbriaSerao.this.showNotes) {
                        // A stored note may hold parts split by "|", and only the first is shown,
                        // so "first|second" displays "first".
                        noteValue = noteValue.split("\\|")[0];
                        note.setVisibility(View.VISIBLE);
                        note.setText(noteValue);
                    } else {
                        note.setVisibility(View.GONE);
                    }
                } else { note.setVisibility(View.GONE); }

                // A daily target verse that is not marked gets inverted colors: accentColor as
                // background and highlightColor as text.
                if(dailyFlag == 1
                        && verseNum == verseNumber
                        && mark.equals("0")) {
                    row.setBackgroundColor(accentColor);
                    text.setTextColor(highlightColor);
                    num.setTextColor(textColor);
                    menuIcon.setColorFilter(textColor);
                    heading.setTextColor(textColor);
                    shareIcon.setColorFilter(context.getResources().getColor(R.color.talimeProduze));
                } else {
                    // Ordinary colors come first; a mark or the target verse then overrides the
                    // background.
                    row.setBackgroundColor(highlightColor);
                    text.setTextColor(plainColor);
                    num.setTextColor(accentColor);
                    menuIcon.setColorFilter(accentColor);
                    heading.setTextColor(mutedColor);
                    shareIcon.setColorFilter(context.getResources().getColor(R.color.kbalaaoIsaqu));

                    // A marked verse takes its background from the color code through getColorName
                    // and getColorByName. In night mode its number, icons and heading switch to
                    // fixed resource colors.
                    int color = Integer.parseInt(mark);
                    if(!mark.equals("0")) {
                        // The background is resolved from code to name to color through
                        // actionHelper.getColorName and getColorByName.
                        row.setBackgroundColor(actionHelper.getColorByName
                                (context, actionHelper.getColorName(color)));
                        if(themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            heading.setTextColor(context.getResources().getColor(
                                    R.color.rabstidoRibeir));
                            shareIcon.setColorFilter(context.getResources().getColor(
                                    R.color.vadufesPruden));
                            menuIcon.setColorFilter(context.getResources().getColor(
                                    R.color.rabstidoRibeir));
                            num.setTextColor(context.getResources().getColor(
                                    R.color.rabstidoRibeir));
                        }
                    } else {
                        // An unmarked target verse outside the daily path still gets its own
                        // background. Other rows get highlightColor, which also overwrites a
                        // background left on a recycled view.
                        if(verseNum == verseNumber) {
                            row.setBackgroundColor(getResources()
                                    .getColor(R.color.xapalpadHuraoab));
                        } else {
                            row.setBackgroundColor(highlightColor);
                        }
                    }
                }

                // The typeface is set on every call because rows are recycled.
                if(bis.equals("1")) { text.setTypeface(null, Typeface.ITALIC); }
                else { text.setTypeface(null, Typeface.NORMAL); }

                if(!EmbriaSerao.this.showNumbers && !showNumbers) {
                    num.setWidth(actionHelper.dpToPx(context, 10)); // Sets the minimum text width to align the others.
                    num.setVisibility(View.INVISIBLE);
                }

                // Tapping the note opens the note editor for this verse id with mode 0 and records
                // that it was opened.
                note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteEditor.INSTANCE.show(context, verseId, 0);
                        noteOpened = true;
                    }
                });

                // Opens the context menu from the icon; onCreateContextMenu fills it.
                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                	}
                });

                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The share text uses the "FB" format with book, chapter, verse number and
                        // raw verse text. The quote goes into a Facebook share dialog along with a
                        // store listing link whose referrer names this package.
                        final String textToShare = actionHelper.buildShareText(context,"FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNum), versiculo);
                        tracker.trackEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(textToShare)
                                .setContentUrl(Uri.parse
                                        ("https://play.google.com/store/apps/details?id=" + getPackageName()
                                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new com.facebook.share.widget.ShareDialog(EmbriaSerao.this).show(content);
                    }
                });
                return row;
            }
        };
    }

    /**
     * Hides the loading overlay and hands the loader's cursor to the current adapter.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        // A null or closed cursor leaves the adapter as it was.
        if (data != null && !data.isClosed()) {
            data.moveToFirst();
            verseAdapter.swapCursor(data);
            // The pending scroll is posted so it runs after the list has taken the new rows, then
            // dropped so it happens once.
            if (scrollToVerse != null) { verseList.post(scrollToVerse); scrollToVerse = null; }
        }
    }

    /**
     * Moves one chapter back or forward. It stops playback, remembers the target chapter in prefs
     * under "last" plus the book name, and starts a new EmbriaSerao with the target extras. After
     * a daily launch this instance finishes; otherwise the new chapter stacks on top of it.
     */
    public void navigateChapter(String direction) {
        if (bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
        switch (direction) {
            case "prev":
                stopSpeaking();
                // From a first chapter, back leads to the last chapter of the previous book. From
                // book 2 chapter 1, with 50 chapters in book 1, the intent carries Book 1, Chap 50
                // and ChapQuant 50. Book 1 chapter 1 does nothing.
                if (chapterNumber == 1) {
                    final int prevBook = bookNumber - 1;
                    if (prevBook == 0) { return; }
                    final String prevBookName = verseRepository.getBookName(prevBook);
                    final int prevChapterCount = verseRepository.getChapterCount(prevBook);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
                    editor.apply();

                    Intent intent = new Intent(this, EmbriaSerao.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap", prevChapterCount);
                    intent.putExtra("ChapQuant", prevChapterCount);
                    intent.putExtra("BookName", prevBookName);
                    intent.putExtra("aautoriArrepe", "Verse");
                    if (dailyFlag != 0) { finish(); }
                    startActivity(intent);
                } else {
                    // Inside a book, back lowers the chapter by one and keeps the book and its
                    // chapter count.
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();

                    Intent intent = new Intent(this, EmbriaSerao.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("aautoriArrepe", "Verse");
                    if (dailyFlag != 0) { finish(); }
                    startActivity(intent);
                }
                // Animation pair for a backward move; forward moves use a different pair.
                overridePendingTransition(R.anim.espanca_invalid, R.anim.disse_chegars);
                break;
            case "next":
                stopSpeaking();
                // From the last chapter, next leads to chapter 1 of the following book. For
                // example, chapter 5 of 5 in book 3 opens book 4 chapter 1.
                if (chapterNumber == chapterCount) {
                    final int nextBook = bookNumber + 1;
                    // bookTotal is the number of books (66 when never stored), so the last
                    // chapter of the last book does not lead anywhere.
                    if (nextBook <= bookTotal) {
                        final String nextBookName = verseRepository.getBookName(nextBook);
                        final int nextChapterCount = verseRepository.getChapterCount(nextBook);
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + nextBookName, String.valueOf(1));
                        editor.apply();

                        Intent intent = new Intent(this, EmbriaSerao.class);
                        intent.putExtra("Book", nextBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", nextChapterCount);
                        intent.putExtra("BookName", nextBookName);
                        intent.putExtra("aautoriArrepe", "Verse");
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.tinha_preceit, R.anim.impun_salvar);
                    }
                } else {
                    // Inside a book, next raises the chapter by one.
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    Intent intent = new Intent(this, EmbriaSerao.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("aautoriArrepe", "Verse");
                    if(dailyFlag != 0) { finish(); }
                    startActivity(intent);
                    overridePendingTransition(R.anim.tinha_preceit, R.anim.impun_salvar);
                }
                break;
        }
    }

    /**
     * Opens the color sheet for one verse. The selection is written to prefs first, because
     * vtalmoEntrava reads the id, position, prior background, number and text back from these keys
     * when it handles a view of the sheet.
     */
    public void showVerseColorSheet(final String id, final int position, int prior, String number, String content) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prefs.edit()
                        .putString("ver_id_color", id)
                        .putInt("ver_position_color", position)
                        .putInt("ver_prior_color", prior)
                        .putString("eabatiaPobreber", number)
                        .putString("ver_text", content)
                        .apply();

                // API 21 and above use a different sheet layout.
                final int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.layout.entreg_compare : R.layout.perdoad_regoz;
                final View sheetView = getLayoutInflater().inflate(layoutId, null);
                bottomSheet = new BottomSheetDialog(EmbriaSerao.this);
                bottomSheet.setContentView(sheetView);
                // Shown only while the activity is alive. The field lets pause, resume and
                // navigation dismiss it.
                if (activity != null && !activity.isFinishing())
                    bottomSheet.show();
            }
        });
    }

    /**
     * Reads a single verse: the header, 1000 ms of silence, the heading if any with 900 ms, then
     * the verse and a null speak, both tagged "Verse". For book "B", chapter 3 and number "7" the
     * header is "B 3 7". A finished "Verse" utterance ends playback in onDone.
     */
    public void speakVerse(String verseText, String number) {
        // Unlike speakChapter, a missing engine here also shows the refusal toast.
        if (!ttsReady || searchActive || ttsRef == null || ttsRef.get() == null) { Toast.makeText(activity, (getResources().getStringArray(R.array.jdestrProstra)[0]), Toast.LENGTH_LONG).show(); return; }
        try {
            HashMap<String, String> verseParams = makeUtteranceParams("Verse"),
                                    headerParams = makeUtteranceParams("Header"),
                                    silenceParams = makeUtteranceParams("Silence");
            if(actionHelper.isTtsHintEnabled(context)) {
                actionHelper.showSnackbar(context, rootView,(String.valueOf(getResources().getText(R.string.xgomorAngus))), "SHORT", 4);
            }
            soundButton.setColorFilter(getResources().getColor(R.color.vadufesPruden));
            // The spoken header adds the verse number to the book and chapter. number must be
            // numeric, since it is also parsed to look up the heading.
            ttsRef.get().speak(bookName + " " + chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, headerParams);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);

            // Speak the heading
            String headingText = verseRepository.getHeading(bookId, chapterNumber, Integer.parseInt(number));
            if(headingText != null && !headingText.equals("")) {
                ttsRef.get().speak(headingText, TextToSpeech.QUEUE_ADD, null);
                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
            }
            ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseParams);
            ttsRef.get().speak(null, TextToSpeech.QUEUE_ADD, verseParams);
        } catch (Resources.NotFoundException ignored) { }
    }

    @Override
    public boolean onSupportNavigateUp() { onBackPressed(); return true; }

    @Override
    public boolean onQueryTextSubmit(String query) { return false; }

    /**
     * Non-empty text shows the empty view and filters through the provider set in onCreate. One
     * character reloads the whole chapter and two or more search it, so "a" lists every verse
     * while "ab" searches. Clearing the text clears the filter, lowers searchActive and restarts
     * loader 112 to bring the chapter back.
     */
    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if(newText != null && !newText.equals(""))
            { emptyView.setVisibility(View.VISIBLE); }
        searchActive = true;
        if (newText != null && newText.equals("")) {
            verseAdapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            verseAdapter.getFilter().filter(newText);
        } return true;
    }

    /**
     * The chapter number travels in the selection argument and the book number in the sort-order
     * argument, so the provider behind versUri must read them there. No projection or selection
     * arguments are passed.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri verseBaseUri = BeberaoAssim.getInstance().versUri;
        return new CursorLoader(context, verseBaseUri, null,
                String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    /**
     * Back releases the engine, then counts presses in HabitTenda.backPressCount. Until the count
     * reaches 10 the normal back runs. From then on an exit dialog replaces it, until one of the
     * dialog's buttons resets the counter.
     */
    @Override
    public void onBackPressed() {
        stopAndReleaseTts();
        HabitTenda.backPressCount += 1;
        if(openSource != null) {
            // A "Remember" launch reopens ChaptersActivity for the same book on the way out.
            if(openSource.equals("Remember")) {
                final Intent remIntent = new Intent(this, ChaptersActivity.class);
                remIntent.putExtra("Book", bookNumber);
                remIntent.putExtra("BookName", bookName);
                remIntent.putExtra("aautoriArrepe","Remember");
                startActivity(remIntent);
            }
        }
        if(HabitTenda.backPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.aalegresGkmro);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).
                    inflate(R.layout.homens_propri, null);
            Button exitButton = linearLayout.findViewById(R.id.yes);
            Button moreButton = linearLayout.findViewById(R.id.more);
            Button stayButton = linearLayout.findViewById(R.id.no);
            exitDialog.setContentView(linearLayout);
            if(activity != null && !activity.isFinishing()) exitDialog.show();

            // Exit clears the counter and the visible flag, tells actionHelper the app has
            // stopped, and finishes every activity of the task affinity.
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    HabitTenda.backPressCount = 0;
                    HabitTenda.activityVisible = false;
                    actionHelper.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // More opens the address from a string resource in a viewer, then exits the same way
            // the exit button does.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    HabitTenda.backPressCount = 0;
                    tracker.trackEvent(context, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.iyriusArvor)));
                    startActivity(intent);
                    actionHelper.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // Stay resets the counter and performs the ordinary back that this override replaced.
            stayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HabitTenda.backPressCount = 0;
                    exitDialog.dismiss();
                    EmbriaSerao.super.onBackPressed(); }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recorded so that the next onResume skips the interstitial.
        configChanged = true;
    }

    /**
     * Handles the verse context menu. Values come from the long-pressed row's ViewHolder, except
     * the mark check, which reads the adapter cursor. Share texts for the "FB", "Other" and "WA"
     * formats are built up front. Without a cursor, or with an empty one, the item goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        currentCursor = verseAdapter.getCursor();

        if (currentCursor != null && currentCursor.getCount() != 0) {
            LinearLayout panel = (LinearLayout) info.targetView;
            VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) panel.getTag();
            final TextView textNum = viewHolder.number;
            final TextView textVerse = viewHolder.text;
            final TextView commentaryVerse = viewHolder.commentary;
            final TextView noteVerse = viewHolder.note;
            // info.id is the verse row id, the key for favorites, marks and notes.
            final String id = String.valueOf(info.id);
            final String number = String.valueOf(textNum.getText());
            final String content = String.valueOf(textVerse.getText());
            final String commentContent = String.valueOf(commentaryVerse.getText());
            final String noteContent = String.valueOf(noteVerse.getText());
            final String textToShareFb = (actionHelper.buildShareText(context
                    ,"FB", bookName, String.valueOf(chapterNumber), number, content));
            final String textToShareOther = (actionHelper.buildShareText(context
                    ,"Other", bookName, String.valueOf(chapterNumber), number, content));
            final String textToShareWa = (actionHelper.buildShareText(context
                    ,"WA", bookName, String.valueOf(chapterNumber), number, content));

            switch (item.getItemId()) {
                case R.id.fav:
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Favorites");
                    }
                    if (verseRepository.toggleFavorite(id)) {
                        actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.vprovaraSenta))), "SHORT", 1);
                    } else {
                        actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.lsinaisReunius))), "SHORT", 1);
                    }
                    // Restarted so the favorite state is read again.
                    LoaderManager.getInstance(activity).restartLoader(112, null, EmbriaSerao.this);
                    return true;
                case R.id.note:
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Notes");
                    }
                    NoteEditor.INSTANCE.show(context, Integer.parseInt(id), 0);
                    noteOpened = true;
                    return true;
                // Id 7777 is the copy-note item that onCreateContextMenu adds when the row shows a
                // note.
                case 7777:
                    ClipboardManager noteClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (noteClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteContent);
                        noteClipboard.setPrimaryClip(clip);
                        actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.fviolentWdyoa))), "SHORT", 0);
                    }
                    return true;
                case R.id.mark:
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Mark");
                    }

                    // The row background is read as a ColorDrawable. It becomes the prior color
                    // for the sheet, or the start color when a mark is cleared.
                    final int lastColor = ((ColorDrawable) panel.getBackground()).getColor();
                    String bookMark = currentCursor.getString(
                            currentCursor.getColumnIndexOrThrow("mark"));

                    // An unmarked verse opens the color sheet. A marked one is set to 0, and
                    // actionHelper.animateBackground gets the old color and highlightColor.
                    if (bookMark.equals("0")) {
                        showVerseColorSheet(id, position, lastColor, number, content);
                    } else {
                        verseRepository.setMark(id, 0);
                        actionHelper.animateBackground(context, panel, lastColor, highlightColor, 300, 0);
                        actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.klibnaRestit))), "SHORT", 3);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, EmbriaSerao.this);
                    return true;
                case R.id.whats:
                    // Sent straight to the WhatsApp package when actionHelper finds it installed;
                    // ActivityNotFoundException is ignored.
                    if (actionHelper.isWhatsAppInstalled(context)) {
                        try {
                            if (tracker != null) {
                                tracker.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setPackage("com.whatsapp");
                            intent.putExtra(Intent.EXTRA_TEXT, textToShareWa);
                            intent.setType("text/plain");
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                    return true;
                case R.id.listen:
                    if (tracker != null) { tracker.trackEvent(context, "Chapter", "Menu", "Listen"); }

                    // Listen toggles: while speaking, playback stops; otherwise the verse is read
                    // now, or through initTts with flag 2.
                    if(ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                    } else {
                        if (ttsReady) {
                            speakVerse(content, number);
                        } else {
                            initTts(2, content, number);
                        }
                    }

                    return true;
                case R.id.copy:
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Copy");
                    }
                    ClipboardManager verseClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (verseClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), textToShareOther);
                        verseClipboard.setPrimaryClip(clip);
                        actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.fviolentWdyoa))), "SHORT", 0);
                    }
                    return true;
                case R.id.copycom:
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Menu", "Copy commentary");
                    }
                    // An empty commentary copies nothing.
                    if (!commentContent.equals("")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentContent);
                            clipboard.setPrimaryClip(clip);
                            actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.fviolentWdyoa))), "SHORT", 0);
                        }
                    }
                    return true;
                case R.id.share:
                    if(tracker != null) { tracker.trackEvent(context, "Chapter", "Menu", "Share"); }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ylevouDescer));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, textToShareOther);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, (getResources().getString(R.string.wrogovFamili))));
                    return true;
                case R.id.share_as_img:
                    if(tracker != null) { tracker.trackEvent(context, "Chapter", "Menu", "Share with img"); }
                    // actionHelper renders the verse as an image in the saved image style.
                    actionHelper.shareAsImage(context, "Verse", chapterCount, content, bookName, number, chapterNumber, bookNumber, actionHelper.getImageStyle(context));
                    return true;
                case R.id.face:
                    if(tracker != null) { tracker.trackEvent(context, "Chapter", "Menu", "Facebook"); }
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(textToShareFb)
                            .setContentUrl(Uri.parse
                                    ("https://play.google.com/store/apps/details?id=" + getPackageName()
                                            + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();
                    new com.facebook.share.widget.ShareDialog(EmbriaSerao.this).show(linkContent);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } return super.onContextItemSelected(item);
    }

    /**
     * Sets up the screen in a fixed order: layout, action bar, prefs, banner choice, colors,
     * launch extras, list and loader, adapter, buttons and listeners. The loader is started before
     * the adapter is set, and its cursor reaches the adapter through onLoadFinished.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deuse_gloria);
        // Check if the orientation was changed
        final int currentOrientation = getResources().getConfiguration().orientation;
        // HabitTenda.lastOrientation outlives this instance. The first start records the
        // orientation, and a later start in a different orientation counts as a configuration
        // change for the interstitial check.
        if(HabitTenda.lastOrientation == 0) {
            HabitTenda.lastOrientation = currentOrientation;
        } else if(HabitTenda.lastOrientation != currentOrientation) {
            configChanged = true;
            HabitTenda.lastOrientation = currentOrientation;
        }
        activity = this;
        ActionBar actionBar = getSupportActionBar();
        actionHelper.styleWindow(context, getWindow());
        // The ad SDKs are initialized only when AdMob is enabled and the device is online.
        if(HabitTenda.admobEnabled && actionHelper.isOnline(context)) {
            actionHelper.initAds(context.getApplicationContext());
            actionHelper.initAdNetworks(context.getApplicationContext());
        }
        rootView = findViewById(android.R.id.content);
        swipeHintLayout = findViewById(R.id.amocidaIscario);
        adContainer = findViewById(R.id.atramaGideoni);
        emptyView = findViewById(android.R.id.empty);

        // Set custom actionBar
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.madru_abutr, null);
            titleView = view.findViewById(R.id.bprofanCarne);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Got some preferences
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sumbreirEntreta)));
        // Defaults when prefs are empty: 66 books, all three display options on, banner shown,
        // mode 1, not purchased.
        bookTotal = prefs.getInt("bookTotal", 66);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        themeMode = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);

        // Count the app opening times
        HabitTenda.openCount += 1;
        // Stored in HabitTenda, "DEFAULT" when unset.
        HabitTenda.textMode = prefs.getString("aqueimouObedece", "DEFAULT");

        if(tracker != null) { tracker.trackScreen(this, "Verses"); }
        // content loses its padding whenever the banner slot is hidden.
        LinearLayout content = findViewById(R.id.contenido);
        // Check banner existence
        if(actionHelper.isOnline(context) && !noBanner && !purchased) {
            // Banner type 0 hides the slot. Types 1 to 4 start the Facebook native, AdMob native,
            // web or AdMob banner source, and each of these may fall through to others.
            int adType = actionHelper.getBannerType(this);
            switch (adType) {
                case 0:
                    if(adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        content.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1: loadFacebookNativeAd(); break;
                case 2: loadAdmobNativeAd(); break;
                case 3: loadWebBanner(); break;
                case 4: loadAdmobBannerAd(); break;
            }
        }
        // No banner or a purchase hides the slot. No ad was requested in that case, since the
        // branch above needs both to be false.
        if(noBanner || purchased) {
            if(adContainer != null) {
                adContainer.setVisibility(View.GONE);
                content.setPadding(0, 0, 0, 0);
            }
        }
        // Set some colors
        highlightColor = getResources().getColor(R.color.flancateInstan);
        // Colors are resolved once here, and getView and the context menu compare against these
        // values.
        plainColor = getResources().getColor(R.color.vadufesPruden);
        accentColor = getResources().getColor(R.color.gfdcbtAgripa);
        textColor = getResources().getColor(R.color.rabstidoRibeir);
        mutedColor = getResources().getColor(R.color.abersebAcomete);
        // Applies the saved night mode app-wide.
        AppCompatDelegate.setDefaultNightMode(themeMode);

        // Intents
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Launch extras; a missing int reads as 0.
        if(bundle != null) {
            bookNumber = bundle.getInt("Book");
            chapterNumber = bundle.getInt("Chap");
            verseNumber = bundle.getInt("Ver");
            chapterCount = bundle.getInt("ChapQuant");
            bookName = bundle.getString("BookName");
            dailyFlag = bundle.getInt("Daily");
            openSource = bundle.getString("aautoriArrepe");

            // "Daily" and "Remember" launches set HabitTenda.openedFromReminder.
            if(openSource != null) {
                if (openSource.equals("Daily") || openSource.equals("Remember")) { HabitTenda.openedFromReminder = true; }
            }
            // Update daily reading times
            if(dailyFlag == 1) {
                // A daily launch records this chapter as last read for the book and the book as
                // lastBook, then cancels notification 3010.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();

                // Cancel the notification
                NotificationManager manager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                if(manager != null) {
                    manager.cancel(3010);
                }
            }
        }

        // Define verseList view
        verseList = findViewById(android.R.id.list);
        // Text filtering is on so that verseAdapter's filter can run for queries.
        verseList.setTextFilterEnabled(true);

        // Set adapter scroll listener
        verseList.setOnScrollListener(scrollListener);

        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.jbabilLavate);

        // Define the loadingLayout view
        loadingLayout = new RelativeLayout(context);
        // The overlay uses the ordinary row background color, and its spinner also serves as the
        // list's empty view.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.flancateInstan));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar);
        // A 100 by 100 pixel spinner centered in the overlay, which covers the content root until
        // onLoadFinished hides it.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams (100,100);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, param);
        rootView.addView(loadingLayout);

        // Start the cursor loader
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

        // Fill the title
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));

        // Fill up the list of verses
        bookId = verseRepository.getBookId(bookNumber);
        // Adapter built with the saved flags. onLoadFinished later swaps in the loader's cursor.
        verseList.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));

        // Scroll to the set verse number, once the loader has given the list its rows
        if(verseNumber != 0) {
            // List positions start at 0 while verses start at 1, so verse 5 selects position 4.
            scrollToVerse = new Runnable() {
                @Override
                public void run() {
                    try {
                        verseList.setSelection(verseNumber - 1);
                    } catch (Exception ignored) { }
                }
            };
        }

        // Navigate to home
        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmbriaSerao.this, AfagarAltur.class);
                startActivity(intent);
            }
        });

        // Navigate to next and previous chapters
        ImageView prevButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);

        // Set color
        prevButton.setColorFilter(bookNumber == 1 && chapterNumber == 1 ?
                getResources().getColor(R.color.xtremorSqpdz) : getResources().getColor(R.color.gfdcbtAgripa));
        // Back is dimmed at book 1 chapter 1 and next at the last chapter of book bookTotal, the
        // points where navigateChapter stops.
        nextButton.setColorFilter(bookNumber == bookTotal && chapterNumber == chapterCount ?
                getResources().getColor(R.color.xtremorSqpdz) : getResources().getColor(R.color.gfdcbtAgripa));

        // Anonymous functions
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { navigateChapter("prev"); }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { navigateChapter("next"); }
        });

        // Set text to speech action
        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sound button toggle: while speaking, playback stops with the idle tint;
                // otherwise the chapter is read from ttsSegment, through initTts with flag 1 when
                // the engine is not ready.
                if(ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                } else {
                    if (ttsReady) {
                        speakChapter(verseAdapter.getCursor());
                    } else {
                        initTts(1, "", "");
                    }
                }
            }
        });

        // Set show comments action
        commentsButton = findViewById(R.id.comments);
        // A feature resource of "0" removes the comments or notes button; otherwise the tint shows
        // the saved state.
        if(getResources().getString(R.string.indswfCanaa).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            if(showComments) {
                commentsButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
            } else {
                commentsButton.setColorFilter(getResources().getColor(R.color.ysetimoChegamo));
            } commentsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { toggleDisplayOption(1); }
            });
        }

        // Set show notes action
        notesButton = findViewById(R.id.notes);
        if(getResources().getString(R.string.yfezesZwedb).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            if(showNotes) {
                notesButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
            } else {
                notesButton.setColorFilter(getResources().getColor(R.color.ysetimoChegamo));
            } notesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { toggleDisplayOption(2); }
            });
        }

        // Set show numbers action
        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.gfdcbtAgripa) :
                getResources().getColor(R.color.ysetimoChegamo));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { toggleDisplayOption(3); }
        });

        // Open text size bottom sheet
        ImageView textButton = findViewById(R.id.text);
        textButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shared text-size sheet with the current book, chapter, verse and daily
                // flag. fontMenuOpened lets stop and destroy close it.
                tracker.trackEvent(context, "Chapter", "Click", "Font");
                TextSizeSheet.INSTANCE.show(context, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                fontMenuOpened = true;
            }
        });

        // Register contextMenu
        registerForContextMenu(verseList);

        // ListView item click
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem moves the adapter cursor to the clicked row, so "mark" is read for that
                // verse.
                currentCursor = (Cursor) verseAdapter.getItem(position);
                if (currentCursor != null) {
                    VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
                    String content = String.valueOf(viewHolder.text.getText()),
                            number = String.valueOf(viewHolder.number.getText()),
                            verseId = String.valueOf(id);

                    String bookMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int lastColor = ((ColorDrawable) view.getBackground()).getColor();
                    // Same mark toggle as the context menu. Unmarked opens the sheet; marked is
                    // set to 0, and here dailyFlag is passed to the animation.
                    if (bookMark.equals("0")) {
                        showVerseColorSheet(verseId, position, lastColor, number, content);
                    } else {
                        verseRepository.setMark(verseId, 0);
                        actionHelper.animateBackground(context, view, lastColor, highlightColor, 300, dailyFlag);
                        actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.klibnaRestit))), "SHORT", 3);
                    }
                    view.setSelected(true);
                    // Requery after the mark change.
                    LoaderManager.getInstance(activity).restartLoader(112, null, EmbriaSerao.this);
                }
            }
        });

        // Verses adapter query provider
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // An empty constraint keeps the current cursor.
                if (constraint == null || constraint.length() == 0) {
                    return verseAdapter.getCursor();
                } else {
                    // A single character returns the whole chapter, while longer text searches
                    // this book and chapter for it.
                    if (constraint.length() > 1) {
                        return verseRepository.searchVerses(
                                bookNumber, chapterNumber, constraint.toString());
                    } else {
                        return verseRepository.getVerses(bookNumber, chapterNumber);
                    }
                }
            }
        });

        // Set open chapters bottom sheet
        titleView.setOnClickListener(new View.OnClickListener() {
            // Tapping the title opens the chapter sheet for this book.
            public void onClick(View v) {
                ChaptersSheet.INSTANCE.show(context, bookNumber, chapterCount, bookName);
                chapterMenuOpened = true;
            }
        });

        // Swipe the verseList view
        verseList.setOnTouchListener(new SwipeTouchListener(context) {
            // A left swipe goes forward and a right swipe back; down and up show and hide the
            // swipe hint.
            @Override
            public void onSwipeDown() { swipeHintLayout.setVisibility(View.VISIBLE); }
            @Override
            public void onSwipeLeft() { navigateChapter("next"); }
            @Override
            public void onSwipeRight() { navigateChapter("prev"); }
            @Override
            public void onSwipeUp() { swipeHintLayout.setVisibility(View.GONE); }
        });
    }

    /**
     * Builds the verse context menu from the menu resource and the long-pressed row's ViewHolder,
     * hiding or retitling items to match that row.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.embot_porqu, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyComItem = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout panel = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) panel.getTag();
        final TextView commentary = viewHolder.commentary;
        final TextView note = viewHolder.note;
        final String commentText = String.valueOf(commentary.getText());
        final String verseId = String.valueOf(info.id);
        final String noteText = String.valueOf(note.getText());

        // Copy-commentary is hidden when the feature resource is "0", when the row has no
        // commentary, or when it shows the same text as R.string.fviolentWdyoa.
        if(getResources().getString(R.string.indswfCanaa).equals("0")) {
            copyComItem.setVisible(false);
        } if(commentText.equals("")
                || (commentText.contentEquals(context.getResources().
                getText(R.string.fviolentWdyoa)))) {
            copyComItem.setVisible(false); }

        // With notes enabled and a note on the row that is not the R.string.lmaldicoEnferm text,
        // the note item is retitled. A copy-note item with id 7777 and order 9 is added, which
        // onContextItemSelected handles.
        if(getResources().getString(R.string.yfezesZwedb).equals("0")) {
            noteItem.setVisible(false);
        } else if (!noteText.equals("")
                && !noteText.contentEquals(context.getResources().
                getText(R.string.lmaldicoEnferm))) {
            // retitle the add-note option to edit and add a copy-note option
            noteItem.setTitle(getResources().getText(R.string.rgzinAdorarm));
            menu.add(Menu.NONE, 7777, 9, (context.getResources().getText(R.string.dalcancComprad)));
        }

        whatsItem.setVisible(actionHelper.isWhatsAppInstalled(context));
        // verseRepository checks the row id for favorite status, and the title changes when it
        // already is one.
        if(verseRepository.isFavorite(verseId)) {
            favItem.setTitle(getResources().getText(R.string.wpregaraServas)); }

        // A row with the ordinary background counts as unmarked. Any other color, the target-verse
        // color included, gets the other title.
        final int lastColor = ((ColorDrawable) panel.getBackground()).getColor();
        markItem.setTitle(lastColor == highlightColor ?
                (getResources().getText(R.string.ilevamPouparv)) :
                (getResources().getText(R.string.pmandeiEsponta)));
    }

    /**
     * Inflates both option menus, wires the search view to this activity's query callbacks, and
     * sets the toggle titles from the saved flags. The menu is kept so toggleDisplayOption can
     * retitle items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.humanas_guard, menu);
        inflater.inflate(R.menu.nascer_mansos, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.nsangueSentare);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.btemaisProvou) + " " +
                bookName + " " + chapterNumber + "...");
        // Without a SearchManager the search view still appears, but no query listener is
        // attached.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        // Set custom option labels
        MenuItem commentsItem = menu.findItem(R.id.comen);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem numsItem = menu.findItem(R.id.numbers);
        MenuItem nightItem = menu.findItem(R.id.menu_night);

        // Check the labels
        if(showComments) { commentsItem.setTitle(getResources().getString(R.string.rbondadeExtremi)); }
        if(showNotes) { notesItem.setTitle(getResources().getString(R.string.xperecZacaria)); }
        if(showNumbers) { numsItem.setTitle(getResources().getString(R.string.uporveObuqw)); }
        if(themeMode == AppCompatDelegate.MODE_NIGHT_YES) { nightItem.setTitle(getResources().getString(R.string.vexecutDesvia)); }

        // Expanding search sets searchActive and dims the sound button; collapsing clears it,
        // hides the empty view and restores the tint.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                tracker.trackEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.ysetimoChegamo));
                return true;
            }
        });
        this.menu = menu;
        return true;
    }

    /**
     * Tears down in this order: speech, the three ad objects and the WebView, the banner slot, the
     * list adapter, the pending snackbar, the adapter cursor and currentCursor, dialogs and
     * sheets, and last the shared visibility flag.
     */
    @Override
    public void onDestroy() {
        stopAndReleaseTts();
        if (fbBannerAd != null) fbBannerAd.destroy();
        if (admobNativeAd != null) admobNativeAd.destroy();
        if (admobBannerView != null) admobBannerView.destroy();
        if (webView != null) webView.destroy();
        if (adContainer != null) adContainer.removeAllViews();
        if (viewHolder != null) viewHolder = null;
        // The adapter is detached from the list before its cursor is swapped out and currentCursor
        // closed.
        if (verseList != null) verseList.setAdapter(null);
        if (handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);
        if (verseAdapter != null) verseAdapter.swapCursor(null);
        if (currentCursor != null) currentCursor.close();
        if (exitDialog != null) { exitDialog.dismiss(); exitDialog.cancel(); }
        if (progressDialog != null) { progressDialog.dismiss(); progressDialog.cancel(); }
        if (bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
        // The singletons are closed only if this screen opened them.
        if (noteOpened) NoteEditor.INSTANCE.close();
        if (chapterMenuOpened) ChaptersSheet.INSTANCE.close();
        if (fontMenuOpened) TextSizeSheet.INSTANCE.close();
        HabitTenda.activityVisible = false;
        super.onDestroy();
    }

    /**
     * A re-delivered intent replaces getIntent and counts as a configuration change for the
     * interstitial check.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // update the intent
        configChanged = true;

        Bundle extras = intent.getExtras();
        if(extras != null) {
            // Here "aautoriArrepe" is read as an int. A String stored under that key reads as 0,
            // because Bundle.getInt returns its default on a type mismatch. A value of 1 picks
            // R.string.ztempesPusera, and any other nonzero value picks R.string.ugracaLabios.
            int noteResult = extras.getInt("aautoriArrepe");
            if (noteResult != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageResId = noteResult == 1 ? R.string.ztempesPusera : R.string.ugracaLabios;
                // The snackbar waits 300 ms. The runnable is kept so that pause and destroy can
                // cancel it.
                handler.postDelayed(pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(messageResId))), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Items that break out of the switch start the chosen activity at the end, while items handled
     * in place return true at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Home"); }
                intent = new Intent(this, AfagarAltur.class);
                break;
            case R.id.favorites:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Favorites"); }
                intent = new Intent(this, RevelaCairam.class);
                break;
            case R.id.notes:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Notes");}
                intent = new Intent(this, FizerCandel.class);
                break;
            case R.id.highlighted:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Highlighted"); }
                intent = new Intent(this, PosteriPerant.class);
                break;
            case R.id.chapters:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Chap modal"); }
                ChaptersSheet.INSTANCE.show(context, bookNumber, chapterCount, bookName);
                chapterMenuOpened = true;
                return true;
            case R.id.comen:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Show comments"); }
                toggleDisplayOption(1);
                return true;
            case R.id.note:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Show notes"); }
                toggleDisplayOption(2);
                return true;
            case R.id.numbers:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Show numbers"); }
                toggleDisplayOption(3);
                return true;
            case R.id.menu_settings:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Settings"); }
                intent = new Intent(this, MentinDesemb.class);
                break;
            case R.id.menu_night:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Night"); }
                // Any mode other than MODE_NIGHT_NO switches to MODE_NIGHT_NO, and only
                // MODE_NIGHT_NO switches to MODE_NIGHT_YES. The choice is saved under modType,
                // which onCreate reads.
                if(themeMode == AppCompatDelegate.MODE_NIGHT_YES || themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                } prefs.edit().putInt("modType", themeMode).apply();

                // Speech is released before recreate rebuilds the activity in the new mode.
                if (activity != null && !activity.isFinishing()) {
                    stopAndReleaseTts();
                    activity.recreate();
                } return true;
            case R.id.listen:
                if(tracker != null) { tracker.trackEvent(context, "Chapter","Top Menu", "Listen"); }
                // The listen item behaves like the sound button.
                if(ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
                    return true;
                }
                if (ttsReady) {
                    speakChapter(verseAdapter.getCursor());
                } else {
                    initTts(1, "", "");
                } return true;
            case R.id.menu_daily:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Daily"); }
                // The daily verse list is read by index: 0 chapter count, 1 text, 2 book, 3 book
                // name, 4 verse number, 5 chapter, 7 image style; index 6 is not read. An empty
                // list does nothing.
                ArrayList<String> dailyVerse = actionHelper.loadStringList(context, "dailyVerse");
                if(dailyVerse.size() > 0) {
                    final int dailyChapterCount = Integer.parseInt(dailyVerse.get(0));
                    final String dailyVerseText = dailyVerse.get(1);
                    final int dailyBook = Integer.parseInt(dailyVerse.get(2));
                    final String dailyBookName = dailyVerse.get(3),
                            dailyVerseNumber = dailyVerse.get(4);
                    final int dailyChapter = Integer.parseInt(dailyVerse.get(5)),
                            dailyImageStyle = Integer.parseInt(dailyVerse.get(7));

                    actionHelper.shareAsImage(context, "Verse", dailyChapterCount, dailyVerseText, dailyBookName, dailyVerseNumber,
                            dailyChapter, dailyBook, dailyImageStyle);
                } return true;
            case R.id.menu_random:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Random"); }
                // Opens with "aautoriArrepe" set to "Random".
                intent = new Intent(this, DesprezDissel.class);
                intent.putExtra("aautoriArrepe", "Random");
                break;
            case R.id.text_size:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Text size"); }
                TextSizeSheet.INSTANCE.show(context, verseNumber, bookNumber, chapterNumber,chapterCount, bookName, dailyFlag);
                fontMenuOpened = true;
                return true;
            case R.id.menu_ads:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Top Menu", "Remove ads"); }
                intent = new Intent(this, SubscriptionActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        } startActivity(intent);
        return true;
    }

    /**
     * Marks the app hidden, clears the listener field and restores the idle tint. It also pauses
     * the WebView and the AdMob banner, cancels the pending snackbar, and closes the chapter sheet
     * and color sheet. Playback itself is stopped in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        HabitTenda.activityVisible = false;
        ttsListener = null;
        if (soundButton != null){
            soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
        }
        if(actionHelper.isOnline(this) && webView != null) { webView.onPause(); }
        if(chapterMenuOpened) ChaptersSheet.INSTANCE.close();
        if(admobBannerView != null) admobBannerView.pause();
        if(handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);
        if(bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A restart counts as a configuration change.
        configChanged = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        HabitTenda.activityVisible = true;
        // The scale is built as text: fontSize 2 gives "1.2f", parsed as 1.2, and fontSize 15
        // gives 1.15.
        String fontScaleText = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(fontScaleText);
        actionHelper.applyFontScale(this, getResources().getConfiguration(), fontScale);
        if(admobBannerView != null) admobBannerView.resume();
        if(actionHelper.isOnline(this) && webView != null) {
            webView.onResume();
        }
        // A color sheet still open is dismissed when the screen returns.
        if(bottomSheet != null){ bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }

        // An interstitial appears only when all of these hold: the launch source is known, this
        // resume does not follow a configuration change, the source is not "After", "Daily" or
        // "Remember", and nothing was purchased.
        if(openSource != null && !configChanged
                && !openSource.equals("After") && !openSource.equals("Daily")
                && !openSource.equals("Remember") && !purchased) {
            actionHelper.showInterstitial(context, activity);
        }
    }

    @Override
    protected void onStart() { super.onStart(); }

    @Override
    protected void onStop() {
        // Playback stops but the engine stays, so speaking again later needs no initTts. The
        // native ad is destroyed.
        stopSpeaking();
        HabitTenda.activityVisible = false;
        ttsListener = null;
        if (soundButton != null){
            soundButton.setColorFilter(getResources().getColor(R.color.gfdcbtAgripa));
        }
        if (admobNativeAd != null) admobNativeAd.destroy();
        super.onStop();
        if (fontMenuOpened) TextSizeSheet.INSTANCE.close();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(verseAdapter != null) {
            // When the loader resets, its cursor is detached from the adapter and closed.
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) oldCursor.close();
        }
    }

    /**
     * Handles views of the color sheet built in showVerseColorSheet. The selection comes back from
     * prefs, with defaults of id "1", number "1", empty text, position 0 and prior highlightColor,
     * and the row is found by position. Color ids store a mark; other ids favorite, add a note,
     * copy, share, share as image or close. Every path ends by selecting the view and restarting
     * loader 112.
     */
    public void vtalmoEntrava(View view) {
        // The sheet is dismissed before any action runs.
        if(bottomSheet != null){ bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
        String id = prefs.getString("ver_id_color", "1");
        String number = prefs.getString("eabatiaPobreber", "1");
        String content = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int prior = prefs.getInt("ver_prior_color", highlightColor);
        View row = actionHelper.getViewByPosition(position, verseList);
        String textToShareOther = (actionHelper.buildShareText(context,"Other", bookName, String.valueOf(chapterNumber), number, content));

        switch(view.getId()) {
            case R.id.gray:
                // When setMark reports success, animateBackground runs from prior to the chosen
                // color and a snackbar confirms. Otherwise the two colors are passed in reverse
                // order. The nine color cases below follow the same pattern with their own color
                // names.
                if(verseRepository.setMark(id, actionHelper.getColorCode("dmetereiCadave"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "dmetereiCadave"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "dmetereiCadave"), prior,300,dailyFlag);
                } break;
            case R.id.blue:
                if(verseRepository.setMark(id, actionHelper.getColorCode("ssujeitAmados"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "ssujeitAmados"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "ssujeitAmados"), prior,300,dailyFlag);
                } break;
            case R.id.pink:
                if(verseRepository.setMark(id, actionHelper.getColorCode("qpregadoDebaixo"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "qpregadoDebaixo"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "qpregadoDebaixo"), prior,300,dailyFlag);
                } break;
            case R.id.skyblue:
                if(verseRepository.setMark(id, actionHelper.getColorCode("kmiriaIrfes"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "kmiriaIrfes"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "kmiriaIrfes"), prior,300,dailyFlag);
                } break;
            case R.id.marineblue:
                if(verseRepository.setMark(id, actionHelper.getColorCode("hpatriNbvp"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "hpatriNbvp"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "hpatriNbvp"), prior,300,dailyFlag);
                } break;
            case R.id.yellow:
                if(verseRepository.setMark(id, actionHelper.getColorCode("equinereRobus"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "equinereRobus"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "equinereRobus"), prior,300,dailyFlag);
                } break;
            case R.id.orange:
                if(verseRepository.setMark(id, actionHelper.getColorCode("cromperQgpvc"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "cromperQgpvc"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "cromperQgpvc"), prior,300,dailyFlag);
                } break;
            case R.id.violet:
                if(verseRepository.setMark(id, actionHelper.getColorCode("knaquelaTurbe"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "knaquelaTurbe"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "knaquelaTurbe"), prior,300,dailyFlag);
                } break;
            case R.id.green:
                if(verseRepository.setMark(id, actionHelper.getColorCode("tproprieEndure"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "tproprieEndure"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "tproprieEndure"), prior,300,dailyFlag);
                } break;
            case R.id.brown:
                if(verseRepository.setMark(id, actionHelper.getColorCode("lesquecPararei"))) {
                    actionHelper.animateBackground(context, row, prior, actionHelper
                            .getColorByName(context, "lesquecPararei"),300,dailyFlag);
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.destudanXgeoh))), "SHORT", 3);
                } else {
                    actionHelper.animateBackground(context, row, actionHelper
                            .getColorByName(context, "lesquecPararei"), prior,300,dailyFlag);
                } break;
            // Two view ids lead to each of the following actions.
            case R.id.pmilagroVspx:
            case R.id.txt_favorites:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Bottom menu", "Favorites"); }
                if(verseRepository.toggleFavorite(id)) {
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.vprovaraSenta))), "SHORT", 1);
                } else {
                    actionHelper.showSnackbar(context, rootView, (String.valueOf(getResources().getText(R.string.lsinaisReunius))), "SHORT", 1);
                } break;
            case R.id.nnascimIscari:
            case R.id.txt_note:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Bottom menu", "Notes"); }
                NoteEditor.INSTANCE.show(context, Integer.parseInt(id), 0);
                noteOpened = true;
                break;
            case R.id.vqagdkAftgi:
            case R.id.txt_copy:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Menu", "Copy"); }
                // Copies the plain verse text, unlike the context menu's copy, which copies the
                // "Other" share text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), content);
                    clipboard.setPrimaryClip(clip);
                    actionHelper.showSnackbar(context, rootView,
                            (String.valueOf(getResources().getText(R.string.fviolentWdyoa))), "SHORT", 0);
                } break;
            // Shares the "Other" formatted text through a chooser, with the subject from a string
            // resource.
            case R.id.sarraiaPecad:
            case R.id.wxanzrContar:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Menu", "Share"); }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ylevouDescer));
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShareOther);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, (getResources().getString(R.string.wrogovFamili))));
                break;
            case R.id.txt_img:
            case R.id.cquartCronic:
                if(tracker != null) { tracker.trackEvent(context, "Chapter", "Menu", "Share as img"); }
                actionHelper.shareAsImage(context, "Verse", chapterCount, content, bookName, number, chapterNumber, bookNumber, actionHelper.getImageStyle(context));
                break;
            // The close view only dismisses the sheet.
            case R.id.kibjvhJubilos:
                if(bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
                break;
        } view.setSelected(true);
        // Requery so that new marks and favorites show.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }
}
