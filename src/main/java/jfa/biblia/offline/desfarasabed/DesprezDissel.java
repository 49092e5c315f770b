/*
 * Shows one Bible verse on a full-screen background, lets the user share it as an image or text,
 * and fills an ad container from several ad sources. The verse comes from intent extras, from
 * saved instance state after recreation, or from a random pick through bibleData. The verse and
 * reference are written only inside a runnable posted to the ad container, once its measured
 * height has chosen the text size and the ad layouts. The ad loaders hand control to each other on
 * failure and share the adAttempts counter. Once that counter passes maxAdAttempts, they fall back
 * to a web banner.
 */
package jfa.biblia.offline.desfarasabed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.R;
import jfa.biblia.offline.pedreirfaze.FilhoLevita;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Verse screen activity. It receives permission results through the EasyPermissions callbacks, and
 * each permission request code maps to a share target. Fields set in onCreate are read later by
 * the click handlers, the ad callbacks and onSaveInstanceState.
 */
public class DesprezDissel extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * AdMob banner created by loadAdmobBanner. It stays null unless that path runs, and onPause,
     * onResume and onDestroy check it for null first.
     */
    private AdView adView;
    private AppCompatActivity activity;
    private String bookName;
    /**
     * File key for the shared image, built from the package name and the verse position. It is
     * rebuilt when a refresh picks a new random verse.
     */
    private String cacheKey;
    private LinearLayout facebookAdView;
    /**
     * Inflated view of the current AdMob native ad. onAdFailedToLoad removes it from the
     * container, so it must be the view that was added.
     */
    private NativeAdView admobNativeView;
    /**
     * Upper bound for adAttempts. While adAttempts is at most 6, the loaders keep trying other ad
     * sources. After that they switch to the web banner.
     */
    private final int maxAdAttempts = 6;
    /**
     * Most recent runnable posted to adContainer. onCreate and loadAdmobBanner both assign it, and
     * onPause and onDestroy use it to cancel a pending run.
     */
    private Runnable layoutRunnable;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAd facebookNativeAd;
    private NativeAdListener facebookAdListener;
    private NativeAdLayout nativeAdLayout;
    /**
     * Icon and media views taken from the inflated ad layout. They are kept in fields so onDestroy
     * can call destroy on them.
     */
    private MediaView adIconView;
    private MediaView adMediaView;
    private WebView webView;
    private String title;
    private String verseText;
    private FilhoLevita verseView;
    private TextView referenceView;
    /**
     * Starts at 1. Each counted failure in the ad chain raises it by one, and it is never reset
     * within the activity. With a maximum of 6, five counted failures leave it at 6, which still
     * allows a try. The sixth makes it 7 and hands over to setupWebBanner.
     */
    private int adAttempts = 1;
    /**
     * True when the verse came from a random pick. Only in this mode does the refresh button also
     * replace the verse, not just the background.
     */
    private boolean randomMode;
    /**
     * Result of bibleData.getRandomVerse(). It is read by index as described in onCreate, and an
     * empty list means no verse was available.
     */
    private ArrayList<String> randomVerseList;
    private int bookId;
    private int chapterNumber;
    private int verseNumber;
    /**
     * Number of chapters in the current book. It is passed on when a tap opens the chapter.
     */
    private int chapterCount;

    /**
     * Value of the "aautoriArrepe" extra. "Daily" and "Random" change behaviour. It is saved and
     * restored so back handling still knows a "Daily" origin after recreation.
     */
    private String source;
    /**
     * Background id from the helper or the extras. It is saved across recreation so the same
     * background is shown again.
     */
    private int backgroundImage;
    /**
     * Size band chosen from the ad container height. The helper adjusts it to the verse length
     * before it is applied in sp.
     */
    private int textSize;
    /**
     * Preference value used in onResume to build the font scale "1." + fontSize.
     */
    private int fontSize;
    private RelativeLayout rootLayout;
    private LinearLayout adContainer;

    /**
     * Layout resources used to inflate native ads. They start at the medium layouts and the layout
     * runnable may replace them once the container height is known. An ad that loads before that
     * runnable runs uses the medium defaults.
     */
    private int admobAdLayoutRes;
    private int facebookAdLayoutRes;
    /**
     * True below API 21, where the legacy layout is used. It also selects the older refresh icon.
     */
    private boolean legacyLayout;
    /**
     * Set by onReceivedError and cleared by onPageStarted. onPageFinished reads it to hide the web
     * banner after a failed load.
     */
    private boolean webError;


    /**
     * Renders the given view to a bitmap and stores it through the helper, passing the title,
     * verse text and cacheKey. shareVerse treats a null result as no image and sends the intent
     * without a stream.
     */
    private Uri createShareImageUri(View view, boolean userInitiated) {

        Bitmap bitmap = actionHelper.captureBitmap(view);
        return actionHelper.saveShareImage(this.context, bitmap, userInitiated, this.title, this.verseText, this.cacheKey, "", true);
    }

    /**
     * target selects the app: "fb", "ig", "wp", or any other value for the plain chooser.
     */
    private void shareVerse(View view, boolean userInitiated, String target) {
        // The share text includes book, chapter, verse and text, and goes into every share. The
        // image is attached later only if some activity can handle the intent.
        String shareText = actionHelper.buildShareText(this.context, "Other", this.bookName, String.valueOf(this.chapterNumber), String.valueOf(this.verseNumber), this.verseText);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, this.context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("image/jpeg");
        // -1 means no specific target. Any key other than fb, ig or wp, such as "all", keeps this
        // value and leaves the intent without a package.
        int shareTarget = -1;
        switch (target) {
            case "fb":
                shareTarget = 0;
                break;
            case "ig":
                shareTarget = 1;
                break;
            case "wp":
                shareTarget = 2;
                break;
        }
        // For fb, the first installed package among the four candidates is chosen, checked in this
        // order. If the helper reports the app as unavailable, or none of the four is installed,
        // no package is set and the chooser lists every matching app.
        if (shareTarget == 0) {
            if (actionHelper.isFacebookAvailable(this.context)) {
                if (this.tracker != null) {
                    this.tracker.trackEvent(this.context, "After", "Share image", "Facebook");
                }
                if (actionHelper.isPackageInstalled(this.context, "com.facebook.katana")) {
                    intent.setPackage("com.facebook.katana");
                } else if (actionHelper.isPackageInstalled(this.context, "com.facebook.orca")) {
                    intent.setPackage("com.facebook.orca");
                } else if (actionHelper.isPackageInstalled(this.context, "com.facebook.android")) {
                    intent.setPackage("com.facebook.android");
                } else if (actionHelper.isPackageInstalled(this.context, "com.facebook.lite")) {
                    intent.setPackage("com.facebook.lite");
                }
            }
        } else if (shareTarget == 1) {
            if (actionHelper.isInstagramAvailable(this.context)) {
                try {
                    if (this.tracker != null) {
                        this.tracker.trackEvent(this.context, "After", "Share image", "Instagram");
                    }
                    intent.setPackage("com.instagram.android");
                } catch (ActivityNotFoundException ignored) {
                }
            }

        } else if (shareTarget == 2) {
            if (actionHelper.isWhatsappAvailable(this.context)) {
                try {
                    if (this.tracker != null) {
                        this.tracker.trackEvent(this.context, "After", "Share image", "Whatsapp");
                    }
                    intent.setPackage("com.whatsapp");

                } catch (ActivityNotFoundException ignored) {

                }
            }
        }

        String title = this.context.getResources().getString(R.string.wrogovFamili);

        // With a package set, only that app's activities count. For example, for wp with that
        // package set, the query returns a match only if it accepts image/jpeg sends. A match
        // means the image is captured and attached. No match downgrades the share to plain text.
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            Uri uri = createShareImageUri(view, userInitiated);
            // If the image could not be saved, the intent keeps the image type but carries only
            // the subject and text.
            if (uri != null) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intent.setType("text/plain");
        }
        try {
            // Goes through a chooser, even when a package was set. If no activity can take it, the
            // exception is swallowed and nothing is shown.
            startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException ignored) {
        }

    }

    /**
     * Sends the up arrow through onBackPressed, so a "Daily" origin gets the same exit handling as
     * the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The share still goes ahead when the storage permission is denied. Codes 12 to 15 map to all,
     * fb, wp and ig, the same as in onPermissionsGranted. Other codes do nothing, apart from the
     * tracking event.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        this.tracker.trackEvent(this.context, "Permission", "Write external", "Denied");
        if (requestCode == 12) {
            shareVerse(this.rootLayout, false, "all");
            return;
        }
        if (requestCode == 13) {
            shareVerse(this.rootLayout, false, "fb");
            return;
        }
        if (requestCode == 14) {
            shareVerse(this.rootLayout, false, "wp");
        } else {
            if (requestCode != 15) {
                return;
            }
            shareVerse(this.rootLayout, false, "ig");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Compared with the source in a null-safe way. Only screens opened with source "Daily" run
        // the helper's exit handling, after the normal back handling.
        if (this.source != null && this.source.equals("Daily")) {
            actionHelper.handleExit(this.context, "After");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView. Calling it after content is
        // set throws an exception.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = this;
        int layoutResId;
        // Devices below API 21 get the legacy layout. Both layouts must provide every view id
        // looked up below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.legacyLayout = true;
            layoutResId = R.layout.sepulta_mesmos;
        } else {
            layoutResId = R.layout.subvert_banhara;
        }
        setContentView(layoutResId);
        ActionBar supportActionBar = getSupportActionBar();
        actionHelper.applyWindowStyle(this.context, getWindow());
        this.rootLayout = (RelativeLayout) findViewById(R.id.cespalhBendit);
        this.adContainer = (LinearLayout) findViewById(R.id.usujeiIyav);
        this.verseView = (FilhoLevita) findViewById(R.id.yutensSobrec);
        this.referenceView = (TextView) findViewById(R.id.zsabemosAbiez);
        TextView packageNameView = (TextView) findViewById(R.id.onavegarOleir);
        // Clears placeholder text so nothing shows before the layout runnable writes the verse.
        // The last text view shows the package name.
        this.verseView.setText("");
        this.referenceView.setText("");
        packageNameView.setText("");
        packageNameView.setText(this.context.getPackageName());


        // Defaults match the band for 101 to 200 dp until the container is measured.
        this.admobAdLayoutRes = R.layout.aqueles_vaidade;
        this.facebookAdLayoutRes = R.layout.apoia_dente;


        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        if (this.tracker != null) {
            this.tracker.trackScreen(this, "After");
        }

        // Ads load only if the helper allows them and neither the purchase flag nor the no-banner
        // preference is set.
        boolean isPurchased = this.prefs.getBoolean("isPurchased", false);
        boolean noBanner = this.prefs.getBoolean("noBanner", false);

        this.fontSize = this.prefs.getInt("fontSize", Integer.parseInt(this.context.getString(R.string.sumbreirEntreta)));
        // Resets the shared counter to zero each time this screen is created.
        HabitTenda.actionCounter = 0;

        // Ad type from the helper: 0 clears the container and then loads the Facebook native ad, 1
        // loads it directly, 2 loads the AdMob native ad, 3 the web banner and 4 the AdMob banner.
        // Any other value loads no ad. Each loader can hand over to the others on failure.
        if (actionHelper.canShowAds(this.context) && !noBanner && !isPurchased) {
            int adsType = actionHelper.getAdType(this.context);
            if (adsType != 0) {
                if (adsType != 1) {
                    if (adsType != 2) {
                        if (adsType != 3) {
                            if (adsType == 4) {
                                loadAdmobBanner();
                            }
                        } else {
                            setupWebBanner();
                        }
                    } else {
                        loadAdmobNative();
                    }
                } else {
                    loadFacebookNative();
                }
            } else {
                if (this.adContainer != null) {
                    this.adContainer.removeAllViews();
                }
                loadFacebookNative();

            }
        }
        // Fetched before the source is known so both random paths below can use it. In extras mode
        // it is read but not used.
        this.randomVerseList = this.bibleData.getRandomVerse();

        // Intent extras set the source and mode. Extras survive recreation, so on recreation the
        // saved state is read after them and restores the verse and background that were shown.
        // A random verse is picked when there is neither.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.source = extras.getString("aautoriArrepe");

            if (this.source != null && this.source.equals("Daily")) {
                HabitTenda.dailyOpened = true;

            }


            // "Random" is matched exactly and null-safely. Any other non-null or null source takes
            // the extras branch, which reads the verse from the extras.
            if (this.source != null && this.source.equals("Random")) {
                this.randomMode = true;
                // The list from getRandomVerse holds: index 0 verse number, 1 book id, 2 chapter,
                // 3 book name, 4 verse text. An empty list leaves all verse fields at their
                // defaults. On recreation the saved verse is restored below instead.
                if (this.randomVerseList.size() > 0 && savedInstanceState == null) {
                    this.verseText = this.randomVerseList.get(4);
                    this.bookName = this.randomVerseList.get(3);
                    this.verseNumber = Integer.parseInt(this.randomVerseList.get(0));
                    this.chapterNumber = Integer.parseInt(this.randomVerseList.get(2));
                    this.bookId = Integer.parseInt(this.randomVerseList.get(1));

                    this.chapterCount = this.bibleData.getChapterCount(this.bookId);
                    this.backgroundImage = actionHelper.getRandomBackground(this.context);
                }
            } else {
                // Outside random mode, the refresh button only changes the background, so its icon
                // and label are swapped to match.
                ImageView refreshIcon = (ImageView) findViewById(R.id.qapasceCabelo);
                TextView refreshLabel = (TextView) findViewById(R.id.pquintoPerma);
                refreshIcon.setImageResource(this.legacyLayout ? R.drawable.ic_low_image : R.drawable.consigo_conheci);
                refreshLabel.setText(R.string.ydgkyiCulpad);
                this.verseText = extras.getString("v_text");
                this.bookName = extras.getString("b_name");
                this.verseNumber = extras.getInt("v_number");
                this.chapterNumber = extras.getInt("c_number");
                this.bookId = extras.getInt("b_id");
                this.chapterCount = extras.getInt("ChapQuant");
                this.backgroundImage = extras.getInt("imgBg");
            }
        }
        // Runs after the extras branch. With saved state, the saved verse, background and source
        // replace what the extras set. With no extras and no saved state, a random verse is picked
        // and random mode is on.
        if (extras == null || savedInstanceState != null) {
            if (savedInstanceState != null) {
                this.verseText = savedInstanceState.getString("v_text");
                this.bookName = savedInstanceState.getString("b_name");
                this.verseNumber = savedInstanceState.getInt("v_number");
                this.chapterNumber = savedInstanceState.getInt("c_number");
                this.bookId = savedInstanceState.getInt("b_id");
                this.chapterCount = savedInstanceState.getInt("ChapQuant");
                this.backgroundImage = savedInstanceState.getInt("imgBg");
                this.source = savedInstanceState.getString("aautoriArrepe");
            } else {
                this.randomMode = true;
                // Tries once more if the first fetch was empty. The reads below need at least five
                // entries in the list.
                if (this.randomVerseList.size() == 0) {
                    this.randomVerseList = this.bibleData.getRandomVerse();
                }
                this.verseText = this.randomVerseList.get(4);
                this.bookName = this.randomVerseList.get(3);
                this.verseNumber = Integer.parseInt(this.randomVerseList.get(0));
                this.chapterNumber = Integer.parseInt(this.randomVerseList.get(2));
                this.bookId = Integer.parseInt(this.randomVerseList.get(1));
                this.backgroundImage = actionHelper.getRandomBackground(this.context);
                this.chapterCount = this.bibleData.getChapterCount(this.bookId);
            }
        }
        // The verse position is joined with no separators. For package "p", book 1, chapter 2 and
        // verse 3 the key is "p_123".
        this.cacheKey = getPackageName() + "_" + this.bookId + this.chapterNumber + this.verseNumber;

        // Applies the chosen background and fades it in with the same animation that is reused for
        // the verse text.
        this.rootLayout.setBackground(actionHelper.getBackgroundDrawable(this.context, this.backgroundImage));

        Animation loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.belzebu_soberb);
        this.rootLayout.startAnimation(loadAnimation);

        // Final so the anonymous runnable can capture it. The verse is shown wrapped in double
        // quotes.
        final String quotedVerse = "\"" + this.verseText + "\"";
        // Reference text such as "X 3:16" for book "X", chapter 3, verse 16. It is also the title
        // of the shared image.
        this.title = this.bookName + " " + this.chapterNumber + ":" + this.verseNumber;

        // Base size used if the runnable never runs. The runnable overwrites it before the text is
        // set.
        this.textSize = 15;


        // post defers the work until after the first layout pass, so getHeight returns the
        // measured size rather than 0. The runnable is stored so onPause and onDestroy can cancel
        // it.
        this.adContainer.post(this.layoutRunnable = new Runnable() {

            @Override
            public void run() {

                // Pick ad layouts and the verse text size from the container height in dp
                int containerHeight = actionHelper.pxToDp(DesprezDissel.this.context, DesprezDissel.this.adContainer.getHeight());

                // Bands go in steps of 50 dp, each with its own text size and ad layouts. A 420 dp
                // container falls in the 401 to 450 band and gets size 19. A 780 dp container is
                // not above 800, so it reaches the final else and gets 62.
                if (containerHeight <= 100) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.falei_nesta;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.loucura_comecar;
                    DesprezDissel.this.textSize = 7;
                } else if (containerHeight <= 150) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.aqueles_vaidade;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.apoia_dente;
                    DesprezDissel.this.textSize = 8;
                } else if (containerHeight <= 200) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.aqueles_vaidade;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.apoia_dente;
                    DesprezDissel.this.textSize = 9;
                } else if (containerHeight <= 250) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.queixav_animai;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.msezd_setentr;
                    DesprezDissel.this.textSize = 10;
                } else if (containerHeight <= 300) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.montur_prata;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.paladar_alegra;
                    DesprezDissel.this.textSize = 11;
                } else if (containerHeight <= 350) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.timoteo_aisamaq;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.terra_tdrwu;
                    DesprezDissel.this.textSize = 13;
                } else if (containerHeight <= 400) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.timoteo_aisamaq;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.terra_tdrwu;
                    DesprezDissel.this.textSize = 16;
                } else if (containerHeight <= 450) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.timoteo_aisamaq;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.terra_tdrwu;
                    DesprezDissel.this.textSize = 19;
                } else if (containerHeight <= 500) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.timoteo_aisamaq;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.terra_tdrwu;
                    DesprezDissel.this.textSize = 23;
                } else if (containerHeight <= 550) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.timoteo_aisamaq;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.terra_tdrwu;
                    DesprezDissel.this.textSize = 27;
                } else if (containerHeight <= 600) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.timoteo_aisamaq;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.terra_tdrwu;
                    DesprezDissel.this.textSize = 32;
                } else if (containerHeight <= 650) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.timoteo_aisamaq;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.terra_tdrwu;
                    DesprezDissel.this.textSize = 38;
                } else if (containerHeight <= 700) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.transt_ferid;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.deixare_entre;
                    DesprezDissel.this.textSize = 42;
                } else if (containerHeight <= 750) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.transt_ferid;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.deixare_entre;
                    DesprezDissel.this.textSize = 50;
                } else if (containerHeight > 800) {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.transt_ferid;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.deixare_entre;
                    DesprezDissel.this.textSize = 70;
                } else {
                    DesprezDissel.this.admobAdLayoutRes = R.layout.transt_ferid;
                    DesprezDissel.this.facebookAdLayoutRes = R.layout.deixare_entre;
                    DesprezDissel.this.textSize = 62;
                }

                // The band size is passed with the quoted text so the helper can fit the size to
                // the verse length.
                DesprezDissel.this.verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DesprezDissel.this.actionHelper.fitTextSize(DesprezDissel.this.textSize, quotedVerse));


                // The verse fades in as its text is set, after the size has been fixed. This keeps
                // the text from appearing at one size and then changing.
                Animation loadAnimation = AnimationUtils.loadAnimation(DesprezDissel.this.context, R.anim.belzebu_soberb);
                DesprezDissel.this.verseView.startAnimation(loadAnimation);
                DesprezDissel.this.verseView.setText(quotedVerse);
                DesprezDissel.this.referenceView.setText(DesprezDissel.this.title);
            }
        });


        // Tapping the verse or the reference opens its chapter through the helper. The call passes
        // book, chapter, id, verse, chapter count, the constant 1 and the source.
        this.verseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actionHelper.openChapter(DesprezDissel.this.activity, DesprezDissel.this.bookName, DesprezDissel.this.chapterNumber, DesprezDissel.this.bookId, DesprezDissel.this.verseNumber, DesprezDissel.this.chapterCount, 1, DesprezDissel.this.source);
            }
        });
        this.referenceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actionHelper.openChapter(DesprezDissel.this.activity, DesprezDissel.this.bookName, DesprezDissel.this.chapterNumber, DesprezDissel.this.bookId, DesprezDissel.this.verseNumber, DesprezDissel.this.chapterCount, 1, DesprezDissel.this.source);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases each ad resource that was created. Every field is null-checked because only the
        // loaders that ran assigned theirs.
        if (this.admobNativeAd != null) {
            this.admobNativeAd.destroy();
        }
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.webView != null) {
            this.webView.destroy();
        }
        // Cancels a layout or banner runnable that has not run yet, so it cannot touch views of a
        // destroyed activity.
        if (this.adContainer != null) {
            if (this.layoutRunnable != null) {
                this.adContainer.removeCallbacks(this.layoutRunnable);
            }
        }
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
        }
        // The Facebook ad is destroyed and detached from its views, and the field is cleared so
        // later callbacks find null.
        if (this.facebookNativeAd != null) {
            this.facebookNativeAd.destroy();
            this.facebookNativeAd.unregisterView();
            this.facebookNativeAd = null;
        }
        if (this.nativeAdLayout != null) {
            this.nativeAdLayout.removeAllViews();
            this.nativeAdLayout = null;
        }
        if (this.facebookAdListener != null) {
            this.facebookAdListener = null;
        }
        if (this.adIconView != null) {
            this.adIconView.destroy();
        }
        if (this.adMediaView != null) {
            this.adMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The web banner is paused only when the helper still allows ads, which is the same
        // condition onResume uses to resume it.
        if (actionHelper.canShowAds(this.context)) {
            if (this.webView != null) {
                this.webView.onPause();
            }
        }
        if (this.adView != null) {
            this.adView.pause();
        }
        // A runnable still pending at pause is removed. If the activity comes back, it is not
        // posted again.
        if (this.adContainer != null) {
            if (this.layoutRunnable != null) {
                this.adContainer.removeCallbacks(this.layoutRunnable);
            }
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Builds a decimal from the preference. fontSize 2 gives "1.2f" and scale 1.2, and
        // fontSize 15 gives "1.15f" and 1.15. Float.parseFloat accepts the trailing f.
        String scale = "1." + this.fontSize + "f";
        // Applied before super.onResume with the current configuration.
        actionHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));
        if (this.adView != null) {
            this.adView.resume();
        }
        if (actionHelper.canShowAds(this.context)) {
            if (this.webView != null) {
                this.webView.onResume();
            }
        }
        super.onResume();
    }

    /**
     * Stores every field that onCreate reads back from saved state, under the same keys as the
     * intent extras. The keys must stay the same in both places.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", this.chapterCount);
        outState.putString("v_text", this.verseText);
        outState.putString("b_name", this.bookName);
        outState.putInt("v_number", this.verseNumber);
        outState.putInt("c_number", this.chapterNumber);
        outState.putInt("b_id", this.bookId);
        outState.putInt("imgBg", this.backgroundImage);
        outState.putString("aautoriArrepe", this.source);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * After the storage permission is granted, repeats the share that asked for it. Codes 12 to 15
     * map to all, fb, wp and ig, and userInitiated is false. Other codes only log the event.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        this.tracker.trackEvent(this.context, "Permission", "Write external", "Granted");
        if (requestCode == 12) {
            shareVerse(this.rootLayout, false, "all");
            return;
        }
        if (requestCode == 13) {
            shareVerse(this.rootLayout, false, "fb");
            return;
        }
        if (requestCode == 14) {
            shareVerse(this.rootLayout, false, "wp");
        } else {
            if (requestCode != 15) {
                return;
            }
            shareVerse(this.rootLayout, false, "ig");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebBanner() {
        // Checked again here because setupWebBanner is also reached from the fallback chain, not
        // only from onCreate.
        if (actionHelper.canShowAds(this.context)) {
            this.webView = (WebView) findViewById(R.id.utemorFerro);
            if (this.webView != null) {
                this.webView.setVisibility(View.VISIBLE);
                this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings settings = this.webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are per WebView and only exist from API 21.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
                }

                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Multiple windows must be on for onCreateWindow to be called. Without the popup
                // client below, a page that opens a window gets none.
                settings.setSupportMultipleWindows(true);
                if (actionHelper.allowsPopupWindows(this.context)) {
                    this.webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            WebView newWebView = new WebView(webView.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();

                            newWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                @SuppressLint("NewApi")
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override

                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Empty or null URLs are ignored. Returning false lets the
                                    // hidden popup WebView go on loading the page as well.
                                    if (url != null && !url.isEmpty()) {
                                        actionHelper.openUrl(context, url);
                                    }
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                }
                this.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(webView, url, isReload);
                    }

                    @Override
                    public void onLoadResource(WebView webView, String url) {

                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        // An error during this load leaves the banner view in place but invisible,
                        // so it still takes up layout space.
                        if (webError) {
                            DesprezDissel.this.webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                        // Each new page clears the error flag, so a later good load is not hidden
                        // because of an earlier failure.
                        webError = false;
                    }

                    @Override
                    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                        webError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // Only http, https and market links leave the app through the helper, and
                        // returning true stops the WebView from following them. Any other scheme,
                        // and any URL ending in ".banner.html", stays inside the WebView.
                        if (url == null || !(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) || url.endsWith(".banner.html")) {
                            return false;
                        }
                        DesprezDissel.this.actionHelper.openUrl(DesprezDissel.this.context, url);
                        return true;
                    }
                });


                // Builds the page address from a base string resource. For package "p" it is that
                // base followed by "a/p.banner.html".
                this.webView.loadUrl(getResources().getString(R.string.ptriboNoemi) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Loads an AdMob banner sized to the ad container. Past maxAdAttempts it goes to the web
     * banner instead. If AdMob is off or there is no container, it passes to loadFacebookNative
     * without counting an attempt.
     */
    private void loadAdmobBanner() {
        if (this.adAttempts <= this.maxAdAttempts) {
            if (HabitTenda.admobEnabled && this.adContainer != null) {
                // The size is read inside a posted runnable so the container has been measured.
                // Storing the runnable replaces the one from onCreate in layoutRunnable.
                this.adContainer.post(this.layoutRunnable = new Runnable() {
                    @Override
                    public void run() {

                        int orientation = getResources().getConfiguration().orientation;
                        int containerHeight = actionHelper.pxToDp(DesprezDissel.this.context, DesprezDissel.this.adContainer.getHeight());
                        int width = actionHelper.pxToDp(DesprezDissel.this.context, DesprezDissel.this.adContainer.getWidth());
                        // The navigation bar height is converted to dp like the container size, so
                        // the subtraction below is all in dp.
                        int navBarHeight = actionHelper.pxToDp(DesprezDissel.this.context, actionHelper.getNavigationBarHeight(DesprezDissel.this.context));
                        int height = containerHeight - navBarHeight;


                        AdSize adSize = null;
                        // In portrait, a 360 x 300 dp container with a 48 dp navigation bar gives
                        // width 360 - 70 = 290 and height 300 - 48 - 10 = 242. In landscape the bar
                        // comes off the width instead: 640 x 300 gives 640 - 78 = 562 by 300 - 70 =
                        // 230.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            height = containerHeight - 70;
                            width -= navBarHeight + 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            height -= 10;
                            width -= 50 + 20;
                        }
                        // A width or height at or below 0, as in an unmeasured or very small
                        // container, gives AdSize(-1, -2). In the ads library that means full
                        // width and automatic height.
                        if (width <= 0 || height <= 0)
                            adSize = new AdSize(-1, -2);
                        else adSize = new AdSize(width, height);

                        adView = new AdView(context);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(DesprezDissel.this.context.getString(R.string.mviraramOdiaram));
                        // The container is centred because the custom size is smaller than the
                        // container on both axes.
                        adContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder builder = new AdRequest.Builder();
                        adContainer.addView(adView);
                        adView.loadAd(builder.build());
                        adView.setAdListener(new AdListener() {

                            @Override
                            public void onAdClicked() {
                                tracker.trackEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                tracker.trackEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                adContainer.removeView(adView);
                                tracker.trackEvent(context, "Admob", "Banner", "Error: " + error);
                                adAttempts++;
                                loadFacebookNative();
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdLoaded() {
                            }

                        });

                    }
                });
            } else
                loadFacebookNative();
        } else {
            setupWebBanner();
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= maxAdAttempts) {
            if (HabitTenda.admobEnabled && adContainer != null) {
                if (actionHelper.getNativeAdMode(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.fnoutroAmorreu));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // An ad that arrives after the activity is finishing, destroyed or
                            // being recreated is destroyed right away instead of being shown.
                            if (!isDestroyed() && !isFinishing() && !isChangingConfigurations()) {
                                // Only one AdMob native ad is held at a time. The previous one is
                                // passed to destroy() before the field is overwritten.
                                if (admobNativeAd != null)
                                    admobNativeAd.destroy();

                                admobNativeAd = nativeAd;
                                // Inflated with no parent because it is added to the container by
                                // hand. The container is cleared first so only this ad is visible.
                                admobNativeView = (NativeAdView) getLayoutInflater().inflate(admobAdLayoutRes, null);
                                actionHelper.populateNativeAdView(nativeAd, admobNativeView, true);
                                adContainer.removeAllViews();
                                adContainer.addView(admobNativeView);
                            } else
                                nativeAd.destroy();
                        }

                    });
                    // Video in native ads starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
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
                        public void onAdFailedToLoad(LoadAdError error) {
                            adContainer.removeView(admobNativeView);
                            tracker.trackEvent(context, "Admob", "Native", "Error: " + error);
                            adAttempts++;
                            loadAdmobBanner();
                        }

                    }).build().loadAd(adRequestBuilder.build());
                } else loadAdmobBanner();
            } else {
                adAttempts++;
                loadFacebookNative();
            }
        } else setupWebBanner();
    }

    /**
     * Loads a Facebook native ad and places it in the layout with id hrequeCaval, not in
     * adContainer. This works only if the helper reports the app as available, the flag is on and
     * the container exists. Otherwise it counts an attempt and tries AdMob native. Past the limit
     * it goes to the web banner.
     */
    private void loadFacebookNative() {
        if (adAttempts <= maxAdAttempts) {
            if (actionHelper.isFacebookAvailable(context) && HabitTenda.facebookEnabled && adContainer != null) {
                facebookNativeAd = new NativeAd(context, getString(R.string.wsenhoreDecerto));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        tracker.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Logs the error message, removes any earlier Facebook ad view from the
                        // container, counts the attempt and passes to the AdMob native ad.
                        tracker.trackEvent(context, "Facebook", "Native", "Error: " + error.getErrorMessage());
                        adContainer.removeView(facebookAdView);
                        adAttempts++;
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // A null facebookNativeAd means onDestroy has already cleared it. That
                        // case is logged and passed to AdMob native without counting an attempt.
                        if (facebookNativeAd != null) {
                            // Detaches views registered by an earlier load before the new ad view
                            // is registered.
                            facebookNativeAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.hrequeCaval);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(DesprezDissel.this);
                                // Inflated with attachToRoot false so the layout parameters come
                                // from nativeAdLayout while the add stays explicit below.
                                facebookAdView = (LinearLayout) inflater.inflate(
                                        facebookAdLayoutRes, nativeAdLayout, false);
                            }

                            // If the layout is missing, nothing is shown and no fallback is tried
                            // for this load.
                            if (facebookAdView != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(facebookAdView);
                                adIconView = facebookAdView.findViewById(R.id.zcastiEncont);
                                TextView nativeAdTitle = facebookAdView.findViewById(R.id.tdeclivVermelh);
                                TextView nativeAdBody = facebookAdView.findViewById(R.id.tperfeiAdvert);
                                adMediaView = facebookAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = facebookAdView.findViewById(R.id.wcesareiConte);
                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // The ad choices icon goes into a container found in the activity
                                // layout, replacing whatever was there.
                                LinearLayout adChoicesContainer = findViewById(R.id.drxmvkEscriba);
                                AdOptionsView adOptionsView = new AdOptionsView(DesprezDissel.this, facebookNativeAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.gfdcbtAgripa));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Taps on the icon, title, body and button are routed to the ad.
                                // The media view is passed separately for the main creative.
                                facebookNativeAd.registerViewForInteraction(facebookAdView, adMediaView, adIconView, clickableViews);
                            }


                        } else {
                            tracker.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                };
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
            } else {
                adAttempts++;
                loadAdmobNative();
            }
        } else setupWebBanner();
    }

    /**
     * Click handler for the share, navigation and refresh buttons, with two view ids for each
     * action. Buttons clicked directly pass userInitiated true, unlike the permission callbacks.
     * Ids that match no pair are ignored.
     */
    public void wesmolasConfu(View view) {

        int id = view.getId();
        if (id == R.id.nesquiEstrela || id == R.id.qmadrugaPartiuo) {
            shareVerse(this.rootLayout, true, "fb");
        } else if (id == R.id.onaftalLavra || id == R.id.cgtokeAdversi) {
            shareVerse(this.rootLayout, true, "wp");
        } else if (id == R.id.vacasoIgualm || id == R.id.ynxutbAperta) {
            shareVerse(this.rootLayout, true, "ig");
        } else if (id == R.id.sarraiaPecad || id == R.id.wxanzrContar) {
            shareVerse(this.rootLayout, true, "all");
        } else if (id == R.id.ijulgueiGerou || id == R.id.zegipcQuarta) {
            startActivity(new Intent(this, AfagarAltur.class));
        } else if (id == R.id.pquintoPerma || id == R.id.qapasceCabelo) {

            this.backgroundImage = actionHelper.getRandomBackground(this.context);
            this.rootLayout.setBackground(actionHelper.getBackgroundDrawable(this.context, this.backgroundImage));

            Animation loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.belzebu_soberb);
            this.rootLayout.startAnimation(loadAnimation);
            if (this.randomMode) {
                this.randomVerseList = this.bibleData.getRandomVerse();
                // An empty list leaves the current verse showing. Only the background changes.
                if (this.randomVerseList.size() > 0) {
                    this.verseText = this.randomVerseList.get(4);
                    this.bookName = this.randomVerseList.get(3);
                    this.verseNumber = Integer.parseInt(this.randomVerseList.get(0));
                    this.chapterNumber = Integer.parseInt(this.randomVerseList.get(2));
                    this.bookId = Integer.parseInt(this.randomVerseList.get(1));
                    this.chapterCount = this.bibleData.getChapterCount(this.bookId);
                    // Key and title are rebuilt in the same format as onCreate, so a share after a
                    // refresh names the new verse.
                    this.cacheKey = getPackageName() + "_" + this.bookId + this.chapterNumber + this.verseNumber;
                    this.title = this.bookName + " " + this.chapterNumber + ":" + this.verseNumber;
                    this.referenceView.setText(this.title);
                    // The new verse is set without surrounding quotes. The text size from the
                    // layout runnable stays as it was.
                    this.verseView.setText(this.verseText);
                }
            }
        }
    }
}
