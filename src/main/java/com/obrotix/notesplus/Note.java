/*
 * A plain holder for one note, where id is the database row's id and text is its body.
 */
package com.obrotix.notesplus;

import java.io.Serializable;

/**
 * A single stored note. It is Serializable so it can travel to the editor in an Intent extra.
 * lastModified holds the display string from NoteContainer.getDate(String).
 */
public class Note implements Serializable {

    public int id;
    public String text;
    public String lastModified;
}
