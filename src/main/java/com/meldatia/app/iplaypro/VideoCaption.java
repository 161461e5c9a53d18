/*
 * Holds one subtitle cue: the start time, the end time and the text shown between them. All three
 * fields can be replaced through setters, and the SRT parser reads the times when matching a
 * playback position to a cue.
 */
package com.meldatia.app.iplaypro;

public class VideoCaption {
    private VideoTime start;
    private VideoTime end;
    private String text;

    public VideoCaption(VideoTime start, VideoTime end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public VideoTime getStart() {
        return start;
    }

    public void setStart(VideoTime start) {
        this.start = start;
    }

    public VideoTime getEnd() {
        return end;
    }

    public void setEnd(VideoTime end) {
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
