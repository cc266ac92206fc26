/*
 * Loads the note passed in the starting intent into a serif edit box, writes the text back through
 * NoteContainer when the editor pauses, and deletes the note on the delete button. The container
 * is created in onCreate, opened in every onResume and closed in every onPause, so its calls here
 * happen between those two callbacks.
 */
package com.obrotix.notesplus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the note handed over by MainActivity in the Intent extra "note".
 * A changed text is saved whenever the editor is left, by back or by going to the background.
 * xml = layout/activity_editor.
 */
public class EditorActivity extends AppCompatActivity implements View.OnClickListener {

    NoteContainer db;
    Note note;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // The cast takes the extra as a Note; its id is what later update and delete calls use to
        // find the row.
        note = (Note)getIntent().getSerializableExtra("note");
        editText = findViewById(R.id.note_edit);
        editText.setTypeface(Common.getSerifFont(this));
        editText.setText(note.text);
        findViewById(R.id.action_delete).setOnClickListener(this);

        // Only created here; onResume, which always follows onCreate, opens it before any query.
        db = new NoteContainer(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        db.resume();
    }

    @Override
    public void onPause()
    {
        // Only a changed text is saved, because every save moves the note to the top of the list.
        // After a delete the update matches no row.
        String text = editText.getText().toString();
        if(!text.equals(note.text))
        {
            note.text = text;
            db.updateNote(note);
        }
        // Runs on every pause, including the one that follows finish() after a delete, and
        // onResume reopens it if the editor comes back.
        db.close();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.action_delete)
        {
            db.deleteNote(note);
            // finish() leads to onPause, which still runs the text check and closes db.
            finish();
        }
    }
}
