/*
 * Robolectric tests that drive the real activities. launch starts the launcher activity, and next,
 * click and openRow follow the intent that main started. store plants rows straight into the
 * notes_db SQLite file, and rows reads back what the adapter renders. Expected dates go through
 * NoteContainer.getDate, so they match the app's own formatting. Robolectric gives each test a
 * fresh application, so rows and preferences do not carry over between tests.
 */
package com.obrotix.notesplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each job tried on the screens as the app joins them: MainActivity from the manifest's launcher
 * entry, the other screens from the intents it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesPlusTest {

    /**
     * Both are in the stored yyyy-MM-dd HH:mm:ss form, and NEW is the later of the two.
     */
    static final String OLD = "2025-03-04 09:00:00", NEW = "2026-12-01 18:30:00";
    Context app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    ActivityController<MainActivity> launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the list is already filled when
        // launch returns.
        return (ActivityController<MainActivity>)Robolectric.buildActivity(main, intent).setup();
    }

    /** Leaves main for the activity it asked for last, as Android does. */
    <T extends Activity> ActivityController<T> next(ActivityController<MainActivity> main, Class<T> expected) {
        // Main is paused before the next screen is built, as when another activity comes to the
        // front; getNextStartedActivity consumes the started intent, so each intent is followed
        // once.
        main.pause();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The same intent is passed on, so the new activity gets its extras, such as the note.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    <T extends Activity> ActivityController<T> click(ActivityController<MainActivity> main, int id, Class<T> expected) {
        main.get().findViewById(id).performClick();
        return next(main, expected);
    }

    ActivityController<EditorActivity> openRow(ActivityController<MainActivity> main, int position) {
        ((ListView)main.get().findViewById(R.id.notes)).performItemClick(null, position, 0);
        return next(main, EditorActivity.class);
    }

    void store(String text, String lastModified) {
        // Opening and closing a container first lets it create the schema, so the raw insert below
        // finds the notes table.
        NoteContainer notes = new NoteContainer(app);
        notes.resume();
        notes.close();
        // Flag 0 is OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("notes_db").getPath(), null, 0);
        // The id is left to the table, and last_modified is stored verbatim, which lets a test
        // plant old dates or a string in another format.
        db.execSQL("insert into notes (content, last_modified) values (?, ?)", new Object[] {text, lastModified});
        db.close();
    }

    /** The main list's rows as "text|date", read from the views the adapter makes. */
    List<String> rows(ActivityController<MainActivity> main) {
        ListView list = main.get().findViewById(R.id.notes);
        List<String> rows = new ArrayList<>();
        for(int i = 0; i < list.getAdapter().getCount(); ++i) {
            // A null convertView forces a fresh row each time, so fonts and text are set as for a
            // new row.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView)row.findViewById(R.id.note_text)).getText() + "|"
                    + ((TextView)row.findViewById(R.id.note_date)).getText());
        }
        return rows;
    }

    String date(String lastModified) {
        // The expected strings come from the app's own formatter, on a container that is never
        // resumed.
        return new NoteContainer(app).getDate(lastModified);
    }

    EditText search(ActivityController<MainActivity> main, String term) {
        // Opens search mode and then types the term; the tests check the filtered list right after
        // setText.
        main.get().findViewById(R.id.action_search).performClick();
        EditText box = main.get().findViewById(R.id.text_search);
        box.setText(term);
        return box;
    }

    @Test
    public void listShowsNotesNewestFirstWithTextAndDate() throws Exception {
        store("older", OLD);
        store("newer", NEW);
        store("odd", "16.12.2026 09:00");
        // Expected order: "2026-12-01…" before "2025-03-04…" before "16.12.2026…", which is
        // descending order of the stored strings. The odd date must come back from getDate
        // unchanged.
        assertEquals(Arrays.asList("newer|" + date(NEW), "older|" + date(OLD), "odd|16.12.2026 09:00"), rows(launch()));
    }

    @Test
    public void newStoresAnEmptyNoteAndOpensItInTheEditor() throws Exception {
        ActivityController<MainActivity> main = launch();
        EditorActivity editor = click(main, R.id.action_new, EditorActivity.class).get();
        assertEquals("", ((EditText)editor.findViewById(R.id.note_edit)).getText().toString());
        // The new note's id matches the first listed note, so it was stored and is listed first.
        assertEquals(editor.note.id, editor.db.getNotes().get(0).id);
    }

    @Test
    public void tappingARowShowsThatNoteInTheEditor() throws Exception {
        store("older", OLD);
        store("newer", NEW);
        EditorActivity editor = openRow(launch(), 1).get();
        assertEquals("older", ((EditText)editor.findViewById(R.id.note_edit)).getText().toString());
    }

    @Test
    public void searchFiltersLiveIgnoringCaseAndBlankListsAll() throws Exception {
        store("Apple pie", OLD);
        store("pear", NEW);
        ActivityController<MainActivity> main = launch();
        // "APP" keeps "Apple pie" only, so the text search ignores case.
        EditText box = search(main, "APP");
        assertEquals(box, ((ViewFlipper)main.get().findViewById(R.id.actionbar_main_flipper)).getCurrentView());
        assertEquals(main.get().getString(R.string.search_text), box.getHint().toString());
        assertEquals(Arrays.asList("Apple pie|" + date(OLD)), rows(main));
        // With regex off, "a.p" is matched literally, and neither note contains it.
        box.setText("a.p");
        assertEquals(0, rows(main).size());
        // A term of only spaces counts as blank and lists all notes.
        box.setText("  ");
        assertEquals(2, rows(main).size());
        box.setText("APP");
        // After recreate the filter is not in force, and both notes are listed even though the box
        // held "APP".
        main.recreate();
        assertEquals(2, rows(main).size());
    }

    @Test
    public void regexSettingSearchesByPatternAndABadOneListsNothing() throws Exception {
        // commit writes at once, so the flag is set before launch reads it.
        app.getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Common.PREFS_REGEX, true).commit();
        store("Bad idea", OLD);
        store("good", NEW);
        ActivityController<MainActivity> main = launch();
        // "^B.D" matches "Bad idea" only when the pattern also ignores case (the 'D' matches 'd'),
        // and it anchors at the start of the text.
        EditText box = search(main, "^B.D");
        assertEquals(main.get().getString(R.string.search_regex), box.getHint().toString());
        assertEquals(Arrays.asList("Bad idea|" + date(OLD)), rows(main));
        // "[" does not compile as a pattern; the list is expected empty rather than the search
        // failing.
        box.setText("[");
        assertEquals(0, rows(main).size());
    }

    @Test
    public void backOrATouchOnTheListWithAnEmptyBoxLeavesSearch() throws Exception {
        store("one", OLD);
        store("two", NEW);
        ActivityController<MainActivity> main = launch();
        ViewFlipper flipper = main.get().findViewById(R.id.actionbar_main_flipper);
        search(main, "one");
        // While searching, back returns the bar to child 0 and lists everything, without finishing
        // the activity.
        main.get().onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(2, rows(main).size());

        EditText box = search(main, "one");
        View list = main.get().findViewById(R.id.notes);
        // A single ACTION_DOWN at (1,1) on the list.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        list.dispatchTouchEvent(touch);
        // With text in the box, a touch keeps search open.
        assertEquals(box, flipper.getCurrentView());
        box.setText("");
        list.dispatchTouchEvent(touch);
        // With an empty box the same touch leaves search.
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(2, rows(main).size());
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        // Outside search, back finishes main as usual.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void leavingTheEditorSavesTheTextAndMovesTheNoteFirst() throws Exception {
        store("draft", OLD);
        store("other", NEW);
        ActivityController<MainActivity> main = launch();
        ActivityController<EditorActivity> editor = openRow(main, 1);
        ((EditText)editor.get().findViewById(R.id.note_edit)).setText("final");
        // Back finishes the editor, and the pause below is where the save runs.
        editor.get().onBackPressed();
        editor.pause();
        main.resume();
        // getDate() with no argument gives the current stamp in stored form, which getDate(String)
        // then formats for display.
        String now = date(editor.get().db.getDate());
        // "final" now comes first although its row was the older one, because the save gave it a
        // new timestamp.
        assertEquals(Arrays.asList("final|" + now, "other|" + date(NEW)), rows(main));
        // Closed in onPause, so the container refuses queries until resumed.
        assertThrows(IllegalStateException.class, () -> editor.get().db.getNotes());
    }

    @Test
    public void deleteInTheEditorRemovesTheNote() throws Exception {
        store("keep", OLD);
        store("drop", NEW);
        ActivityController<MainActivity> main = launch();
        ActivityController<EditorActivity> editor = openRow(main, 0);
        editor.get().findViewById(R.id.action_delete).performClick();
        assertTrue(editor.get().isFinishing());
        // The text was not changed, so this pause only closes the container.
        editor.pause();
        main.resume();
        assertEquals(Arrays.asList("keep|" + date(OLD)), rows(main));
    }

    @Test
    public void settingsCheckboxShowsAndStoresRegexAndSearchFollowsIt() throws Exception {
        store("Bad idea", OLD);
        ActivityController<MainActivity> main = launch();
        // The first pass needs the box unchecked when nothing is stored, so the default must be
        // false; the second pass turns it back off.
        for(boolean on : new boolean[] {true, false}) {
            ActivityController<SettingsActivity> settings = click(main, R.id.action_settings, SettingsActivity.class);
            CheckBox regex = (CheckBox)settings.get().findViewById(R.id.setting_regex);
            assertEquals(main.get().getString(R.string.setting_regex), regex.getText().toString());
            assertEquals(!on, regex.isChecked());
            regex.performClick();
            // The fallback is !on, so the check passes only if the click really stored the value.
            assertEquals(on, app.getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Common.PREFS_REGEX, !on));
            settings.pause();
            main.resume();
            // "b.d" as a case-insensitive pattern matches "Bad idea"; as literal text it matches
            // nothing, which gives 1 or 0 rows.
            EditText box = search(main, "b.d");
            assertEquals(main.get().getString(on ? R.string.search_regex : R.string.search_text), box.getHint().toString());
            assertEquals(on ? 1 : 0, rows(main).size());
            // Leaves search, so the next pass can click settings on the normal bar.
            main.get().onBackPressed();
        }
    }

    @Test
    public void getDateShowsTimeUnderADayDayUnderAYearAndYearOlder() {
        long day = DateUtils.DAY_IN_MILLIS, now = System.currentTimeMillis();
        Locale locale = Locale.getDefault();
        // Another calendar's year numbers must change neither what is stored nor how it is read.
        Locale.setDefault(Locale.forLanguageTag("ja-JP-u-ca-japanese"));
        try {
            // Dates are stored with Locale.US, which always uses the Gregorian calendar, whatever
            // the default is.
            SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String[] formats = {"h:mm a", "MMM d", "MMM d, yy"};
            // One hour shows "h:mm a", 300 days "MMM d" and 400 days "MMM d, yy", in the default
            // locale.
            long[] ages = {day / 24, 300 * day, 400 * day};
            for(int i = 0; i < 3; ++i) {
                Date d = new Date(now - ages[i]);
                assertEquals(new SimpleDateFormat(formats[i], Locale.getDefault()).format(d), date(stored.format(d)));
            }
            SimpleDateFormat time = new SimpleDateFormat(formats[0], Locale.getDefault());
            String before = time.format(new Date()), shown = date(new NoteContainer(app).getDate());
            // getDate() is read between two clock readings, so a minute change in between still
            // matches one of them.
            assertTrue(shown, shown.equals(before) || shown.equals(time.format(new Date())));
        } finally {
            // Restores the default so other tests see their usual locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void upgradeFromVersionOneDropsTheOldTable() {
        // Builds a version 1 database whose notes table has no last_modified column, holding one
        // row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("notes_db"), null);
        old.execSQL("create table notes (id integer primary key, content text)");
        old.execSQL("insert into notes (content) values ('lost')");
        old.setVersion(1);
        old.close();
        NoteContainer notes = new NoteContainer(app);
        notes.resume();
        // The old row is gone after the upgrade.
        assertEquals(0, notes.getNotes().size());
        notes.addNote();
        // addNote works, so the table was rebuilt with the new schema.
        assertEquals(1, notes.getNotes().size());
    }
}
