package jfa.biblia.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import helpers.ActionHelper;
import helpers.Tracker;
import helpers.VerseRepository;

/**
 * Superclass of the screens. onCreate sets up, before the subclass code runs (and without a
 * content view, so subclasses may still request window features), the objects they share. Each
 * group of fields holds one object under the names the screens use.
 */
public class BaseActivity extends AppCompatActivity {

    public Context context;
    // The one preference store, "BiblePreferences" (also ActionHelper.getPreferences).
    public SharedPreferences prefs, preferences, sharedPreferences;
    public ActionHelper actionHelper, helper, utils;
    public Tracker tracker;
    public VerseRepository verseRepository, repository, verses, bibleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        actionHelper = helper = utils = ActionHelper.INSTANCE;
        prefs = preferences = sharedPreferences = actionHelper.getPreferences(this);
        tracker = Tracker.INSTANCE;
        verseRepository = repository = verses = bibleData = VerseRepository.getInstance(this);
        verseRepository.open();
    }
}
