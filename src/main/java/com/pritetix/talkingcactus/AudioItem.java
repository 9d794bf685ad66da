/*
 * Holds one audio entry: its title, video id, selected and enabled flags for the list UI, and the
 * file it was read from. The file is fixed at construction; only the two flags have setters.
 */
package com.pritetix.talkingcactus;

import java.io.File;

public class AudioItem{

    public String getVideoId() {
        return videoId;
    }

    String title, videoId;

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Boxed Booleans, so a null passed to the constructor or a setter comes back from isSelected
     * or isEnabled as null, and unboxing it throws.
     */
    Boolean selected, enabled;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean isSelected() {
        return selected;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    
    private final File file;

    public AudioItem(String title, String videoId, Boolean selected, Boolean enabled, File file){
        this.title = title;
        this.videoId = videoId;
        this.selected = selected;
        this.enabled = enabled;
        this.file = file;

    }

    public File getFile() {
        return file;
    }
    
}
