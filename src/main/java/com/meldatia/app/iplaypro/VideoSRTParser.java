package com.meldatia.app.iplaypro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads SRT captions. Errors never escape: an unreadable file leaves captions unchanged, and a cue
 * with a bad time is dropped.
 */
public class VideoSRTParser {
    ArrayList<VideoCaption> captions = new ArrayList<>();

    public VideoSRTParser(String srt_file_path) {
      parseFile(srt_file_path, "UTF-8");  // look for subtitles with UTF-8 encoding
      // UTF-16 is tried only when the UTF-8 pass matched no cues at all.
      if(! hasSubtitles()) {              // did not find any subtitles with UTF-8
        parseFile(srt_file_path, "UTF-16");  // try again with UTF-16
      }
    }

    void parseFile(String srt_file_path, String encoding) {
      try {
        File srt_file = new File(srt_file_path);
        InputStream is = new FileInputStream(srt_file);
        InputStreamReader isr = new InputStreamReader(is, encoding);
        BufferedReader br = new BufferedReader(isr);
        String line;
        StringBuilder contents = new StringBuilder();
        while (true) {
           try {
              if ((line = br.readLine()) != null) {
                 contents.append(line);
                 // A blank line becomes a triple-newline marker, and other lines are joined with
                 // spaces. Each cue collapses onto one line that ends in the terminator the
                 // pattern requires, or at the end of the text for a last cue with no blank line.
                 contents.append(line.trim().isEmpty()? "\n\n\n" : " ");
              }
              else
                break;
           }
           catch(Exception e) {
              // A read error stops reading, and whatever was collected so far is still parsed.
              break;
           }
        }
        is.close();
        if(contents.length() > 0) {
          // Times use the form hh:mm:ss,mmm, and the final millisecond digit is optional. Group 4
          // is the caption text, which keeps the space appended after the end time.
          String strMatch = "(\\d+?)\\s+(\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d?)\\s+-->\\s+(\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d?)(.*?)(?:\\n\\n\\n|$)";
          Pattern pattern = Pattern.compile(strMatch);
          Matcher m = pattern.matcher(contents);
          captions.clear();
          while(m.find()) {
            String start = m.group(2);
            String end = m.group(3);
            String text = m.group(4);
            try {
              VideoTime tStart = new VideoTime("hh:mm:ss,ms", start);
              VideoTime tEnd = new VideoTime("hh:mm:ss,ms", end);
              VideoCaption c = new VideoCaption(tStart, tEnd, text);
              captions.add(c);
            } catch (Exception e) {
              // A cue whose time fails to parse is skipped, and the remaining cues still load.
              continue;
            }
          }
        }
      } catch (Exception ex) {
      }
    }

    boolean hasSubtitles() {
        return !captions.isEmpty();
    }

    /**
     * Returns the first cue whose range contains the position, with both ends inclusive. Returns
     * "" when no cue matches.
     */
    String getSubtitle(int currentPosInMsecs) {
        for(VideoCaption caption : captions) {
            int startMS = caption.getStart().getMseconds();
            int endMS = caption.getEnd().getMseconds();
            if(currentPosInMsecs >= startMS && currentPosInMsecs <= endMS) {
                return caption.getText();
            }
        }
        return "";
    }

}
