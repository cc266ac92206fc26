/*
 * Feeds the main list from a list of notes given through setNotes, and uses each note's id as the
 * item id. getView inflates a row only when no recycled view is offered and sets the fonts just
 * then; it fills both text views on every call, so a reused row never shows stale text.
 */
package com.obrotix.notesplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fills the main screen's list: one row a note, with its text and its last modified date.
 * xml = layout/note_row.
 */
public class NoteAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Starts empty, so getCount is 0 until setNotes is called.
     */
    private ArrayList<Note> notes = new ArrayList<>();

    public NoteAdapter(Context ctx)
    {
        this.ctx = ctx;
    }

    public void setNotes(ArrayList<Note> notes)
    {
        // The caller's list is kept as it is; this method does not call notifyDataSetChanged.
        this.notes = notes;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The note's int id, widened to long.
        return notes.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Fonts are set only on a fresh inflation, because a recycled row already has them.
        if(row == null)
        {
            row = LayoutInflater.from(ctx).inflate(R.layout.note_row, parent, false);
            ((TextView)row.findViewById(R.id.note_text)).setTypeface(Common.getBoldSerifFont(ctx));
            ((TextView)row.findViewById(R.id.note_date)).setTypeface(Common.getSansFont(ctx));
        }
        Note n = notes.get(position);
        ((TextView)row.findViewById(R.id.note_text)).setText(n.text);
        ((TextView)row.findViewById(R.id.note_date)).setText(n.lastModified);
        return row;
    }
}
