/*
 * Stores notes in one SQLite table and turns rows into Note objects whose lastModified holds a
 * display string rather than the stored timestamp. resume() opens the database and close()
 * releases it, so resume() must run before any query or write. Searches load every note and filter
 * them in memory, either with a case-insensitive regex find or with a lowercase substring test.
 * Writes stamp rows with getDate(), whose format getDate(String) parses back for display.
 */
package com.obrotix.notesplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class NoteContainer {

    private SQLiteOpenHelper helper;

    private static final String DB = "notes_db";
    private static final String NOTE_TABLE = "notes";
    private static final int VERSION = 2;
    /**
     * Null until resume() is first called, and reopened on each later resume().
     */
    private SQLiteDatabase db;

    public NoteContainer(Context context) {
        helper = new SQLiteOpenHelper(context,DB,null,VERSION) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table "+NOTE_TABLE+" ( "+
                        "id integer primary key,"+
                        "content text,"+
                        "last_modified date DEFAULT CURRENT_TIMESTAMP);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only the step from 1 to 2 is handled: the table is dropped and recreated, so any
                // stored notes are discarded.
                if(oldVersion == 1 && newVersion == 2) {
                    db.execSQL("drop table "+NOTE_TABLE);
                    onCreate(db);
                }
            }
        };
    }

    public ArrayList<Note> getNotes() {
        ArrayList<Note> notes = new ArrayList<>();

        String[] columns = new String[] {"id","content","last_modified"};
        // Timestamps are stored as "yyyy-MM-dd HH:mm:ss" text, so sorting the text descending puts
        // the newest note first.
        Cursor c = db.query(NOTE_TABLE,columns,null,null,null,null,"last_modified DESC",null);
        c.moveToFirst();
        // On an empty table getCount() is 0 and the loop body never runs, giving an empty list.
        for(int i = 0; i < c.getCount(); ++i)
        {
            Note n = new Note();
            n.id = c.getInt(c.getColumnIndex("id"));
            n.text = c.getString(c.getColumnIndex("content"));
            // The raw timestamp is replaced here by its display form, such as "3:05 PM".
            n.lastModified = getDate(c.getString(c.getColumnIndex("last_modified")));
            notes.add(n);
            c.moveToNext();
        }
        c.close();
        return notes;
    }

    public ArrayList<Note> getNotes(String search, boolean regex) {
        ArrayList<Note> notes = getNotes();
        ArrayList<Note> searchResults = new ArrayList<>();
        Pattern p = null;
        if(regex)
        {
            try {
                p = Pattern.compile(search,Pattern.CASE_INSENSITIVE);
            }
            catch (PatternSyntaxException e)
            {
                // An invalid pattern, such as "(", returns an empty result list instead of
                // throwing.
                return searchResults;
            }
        }

        for(Note n : notes)
        {
            boolean matches;
            if(regex)
            {
                Matcher m = p.matcher(n.text);
                matches = m.find();
            }
            else
            {
                // Both sides are lowercased, so the search "Milk" matches a note containing "buy
                // milk".
                matches = n.text.toLowerCase().contains(search.toLowerCase());
            }
            if(matches)
            {
                searchResults.add(n);
            }
        }
        return searchResults;
    }

    public String getDate(String dte)
    {
        Date d = null;
        // Parsing uses the device time zone, which matches the local time that getDate() writes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            d = dateFormat.parse(dte);
        }
        catch (Exception e)
        {
            // A timestamp in another format is shown as stored.
            return dte;
        }
        // Under a day shows a time such as "3:05 PM", under a year "Mar 4", and older "Mar 4, 21".
        if (new Date().getTime() - d.getTime() < DateUtils.DAY_IN_MILLIS) {
            SimpleDateFormat df = new SimpleDateFormat("h:mm a",Locale.getDefault());
            return df.format(d);
        }
        else if (new Date().getTime() - d.getTime() < 365 * DateUtils.DAY_IN_MILLIS)
        {
            SimpleDateFormat df = new SimpleDateFormat("MMM d", Locale.getDefault());
            return df.format(d);
        }
        else
        {
            SimpleDateFormat df = new SimpleDateFormat("MMM d, yy", Locale.getDefault());
            return df.format(d);
        }
    }

    public Note getNote(long id)
    {
        String[] columns = new String[] {"id","content","last_modified"};
        // The first row is read without a check, so the id must exist in the table.
        Cursor c = db.query(NOTE_TABLE,columns, "id=?",new String[] {String.valueOf(id)},null,null,"last_modified DESC",null);
        c.moveToFirst();
        //don't return an array from this - we only want a single note.

        Note n = new Note();
        n.id = c.getInt(c.getColumnIndex("id"));
        n.text = c.getString(c.getColumnIndex("content"));
        n.lastModified = getDate(c.getString(c.getColumnIndex("last_modified")));
        c.close();
        return  n;

    }

    public Note addNote()
    {
        ContentValues values = new ContentValues();
        values.put("content","");
        values.put("last_modified",getDate());
        // insert returns the new row id, which getNote uses to return the note with its generated
        // id and formatted date.
        long id = db.insert(NOTE_TABLE,null,values);

        return getNote(id);
    }
    /**
     * Gives the current local time in the storage format that getDate(String) parses.
     */
    public String getDate()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);
    }

    public void updateNote(Note note)
    {
        ContentValues values = new ContentValues();
        values.put("content",note.text);
        // Each update refreshes last_modified, so the edited note moves to the top of getNotes().
        values.put("last_modified",getDate());
        db.update(NOTE_TABLE,values,"id=?",new String[] {String.valueOf(note.id)});
    }
    public void deleteNote(Note note)
    {
        deleteNote(note.id);
    }
    public void deleteNote(int id)
    {
        db.delete(NOTE_TABLE,"id=?",new String[] {String.valueOf(id)});
    }

    public void close()
    {
        db.close();
    }

    /**
     * Reopens the database that close() released; pair each close() with a later resume().
     */
    public void resume()
    {
        db = helper.getWritableDatabase();
    }

}
