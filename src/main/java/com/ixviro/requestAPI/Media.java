/*
 * Read-only holder of an item's audio, duration, preformatted time and href; with no setters, its
 * private fields can only be filled reflectively, for example by a JSON parser.
 */
package com.ixviro.requestAPI;

public class Media {

    private String audio;

    private int duration;

    private String formatTime;

    private String href;

    public int getDuration(){

        return duration;
    }

    public String getFormatTime(){

        return formatTime;
    }

    public String getAudio(){

        return audio;
    }

    public String getHref(){

        return href;
    }

}
