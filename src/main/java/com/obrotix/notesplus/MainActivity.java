package com.obrotix.notesplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

/**
 * This is the main screen of the app, it just lists the user's notes and offers a way to search them.
 * Clicking a note will open the editor activity.
 * Pressing "search" will switch to a new view: the toolbar will change and the search bar will open.
 */

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener,
View.OnTouchListener {


    NoteAdapter notes;
    NoteContainer db;


    View searchView;
    EditText searchText;
    View normalView;

    //Used for transition animations
    ViewFlipper flipper;

    String searchTerm = "";
    SharedPreferences prefs;

    //This is just the function that starts our activity up.
    //Here we set up event listeners and the content view.
    //xml = layout/activity_main, with layout/actionbar_main in the action bar.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Common.setCustomActionBar(this, R.layout.actionbar_main);

        flipper = findViewById(R.id.actionbar_main_flipper);

        findViewById(R.id.action_new).setOnClickListener(this);
        findViewById(R.id.action_settings).setOnClickListener(this);
        findViewById(R.id.action_search).setOnClickListener(this);

        searchView = findViewById(R.id.text_search);
        searchText = (EditText)searchView;
        normalView = findViewById(R.id.actionbar_flipperview_main);

        prefs = getSharedPreferences(Common.PREFS_NAME,MODE_PRIVATE);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit reruns the query, including the clearing done in setSearchView, so
            // results follow typing live.
            @Override
            public void afterTextChanged(Editable s) {
                searchTerm = s.toString();
                refresh();
            }
        });
        searchView.setOnFocusChangeListener(this);

        // The container has no open database until resume() runs in onResume, so refresh() must
        // not run before that.
        db = new NoteContainer(this);
        notes = new NoteAdapter(this);
        ListView lv = findViewById(R.id.notes);
        lv.setOnTouchListener(this);
        lv.setAdapter(notes);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint is re-read on every resume, so a regex setting changed elsewhere shows on
        // return.
        if(prefs.getBoolean(Common.PREFS_REGEX, Common.PREFS_REGEX_DEFAULT))
        {
            searchText.setHint(R.string.search_regex);
        }
        else
        {
            searchText.setHint(R.string.search_text);
        }
        // The database must be reopened before refresh(), which queries it.
        db.resume();
        refresh();
    }

    @Override
    public void onPause()
    {
        // Paired with db.resume() in onResume.
        db.close();
        super.onPause();
    }
    /**
     * Called to refresh the listview if something has changed.
     * If user is searching, it will set adapter data to notes containing the search term.
     * Otherwise it will just fill adapter with all notes.
     */
    public void refresh()
    {
        // A term of only spaces counts as no search and lists every note. A non-blank term is
        // passed on untrimmed.
        if(searchTerm.trim().length() == 0)
            notes.setNotes(db.getNotes());
        else
        {
            notes.setNotes(db.getNotes(searchTerm,
                    prefs.getBoolean(Common.PREFS_REGEX, Common.PREFS_REGEX_DEFAULT)));
        }
        notes.notifyDataSetChanged();
    }

    /**
     * Called when icon is clicked on toolbar.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.action_new) //new note was clicked
        {
            // The note is inserted before the editor opens, so the editor always receives a stored
            // note with a real id, even if it is left empty.
            Note n = db.addNote();
            openNote(n);
        }
        else if(v.getId() == R.id.action_settings)
        {
            openSettings();
        }
        else if(v.getId() == R.id.action_search)
        {
            setSearchView();
        }

    }

    /**
     * Opens note in editor activity.
     */
    public void openNote(Note note)
    {
        Intent intent = new Intent(this, EditorActivity.class);
        // Putting the note in the intent requires Note to be Serializable or Parcelable.
        intent.putExtra("note",note);
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Opens settings activity.
     */

    public void openSettings()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
    /**
     * Called when note in listview is clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v("egg","Item "+position+" clicked.");
        Note n = (Note)notes.getItem(position);
        openNote(n);
    }


    /**
     * If toolbar is in search mode, we must exit it when back button is pressed. Otherwise exit.
     */
    @Override
    public void onBackPressed()
    {
        // Child 0 is taken to be the normal toolbar. Any other displayed child means search mode,
        // so normalView must stay first in the flipper.
        if(flipper.getDisplayedChild() != 0)
        {
            setNormalView();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v == searchView && !hasFocus)
        {
        }
    }

    /**
     * Sets flipper view to the normal toolbar view. Used in transitions.
     */
    private void setNormalView()
    {
        flipper.setOutAnimation(this, R.anim.slide_out_down_fade);
        flipper.setInAnimation(this, R.anim.slide_in_down_fade);
        // Only the term is cleared here. The search box text is cleared on the next setSearchView.
        flipper.setDisplayedChild(flipper.indexOfChild(normalView));
        searchTerm = "";
        refresh();
    }

    /**
     * Sets flipper view to the search toolbar view. Used in transitions.
     */
    private void setSearchView()
    {
        flipper.setOutAnimation(this, R.anim.slide_out_up_fade);
        flipper.setInAnimation(this, R.anim.slide_in_up_fade);
        flipper.setDisplayedChild(flipper.indexOfChild(searchView));
        // setText("") fires afterTextChanged, which also resets searchTerm and refreshes.
        searchText.requestFocus();
        searchText.setText("");

        searchTerm = "";
        refresh();
    }

    /**
     * Detects touches anywhere on the listview - this is so we can exit search mode
     * when the search bar is empty and the user touches the list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Leaves search mode only when the box is empty, so touching the list to scroll results
        // keeps the search open. Returning true consumes the touch, so that tap does not also open
        // a note.
        if(searchText.getText().length() == 0 && v != searchView
                && flipper.getDisplayedChild() == flipper.indexOfChild(searchView))
        {
            setNormalView();
            return true;
        }
        return false;
    }
}
