package com.dramevik.diary.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataParser {

    public static List<String> pickPicList(String text) {
        List<String> list = new ArrayList<>();
        int begin = 0;
        while (text.indexOf("<img src=", begin) != -1) {
            int slashBegin = text.indexOf("<img src=", begin);
            int slashEnd = text.indexOf("://", slashBegin);
            // indexOf gives -1 when no "://" follows, the only way slashEnd falls below
            // slashBegin; the first pass moves begin to the tag and the next skips its 9
            // characters, so the loop still advances.
            if (slashEnd < slashBegin) {
                if (begin == slashBegin)
                    begin = slashBegin + 9;
                else
                    begin = slashBegin;
                continue;
            }
            // The scheme lies between offset 10 (after `<img src="`) and "://". Only exactly
            // "file", "http" or "https" is collected.
            String type = text.substring(slashBegin + 10, slashEnd);
            if (type.equals("file")) {
                int end = text.indexOf("\"/>",slashBegin);
                String resName=text.substring(slashBegin+17,end);
                begin = end + 3;
                list.add("file://"+ resName);
            } else if(type.equals("http") || type.equals("https")) {
                begin = text.indexOf("\"/>", slashBegin + 10);
                // With no closing `"/>` indexOf returns -1, so the pictures found so far are
                // returned.
                if(slashBegin + 10 > begin) {
                    return list;
                }
                String picURL = text.substring(slashBegin + 10, begin);
                String localPath = WriteDiaryPicHelper.PIC_PATH + picURL.hashCode();
                File file = new File(localPath);
                if (file.exists()) {
                    begin += 3;
                    list.add("file://"+localPath);
                } else {
                    begin += 3;
                    list.add(picURL);
                }
            } else {
                // Other schemes (e.g. drawable resources) are not pictures; move past this tag
                begin = slashBegin + 9;
            }
        }
        return list;
    }
}
