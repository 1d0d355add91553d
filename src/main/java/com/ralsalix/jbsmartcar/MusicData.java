/*
 * Holds one track's metadata, sorts tracks by the pinyin of their names, formats millisecond
 * durations as clock text, and loads album artwork. getArtwork first reads the album art URI
 * through the ContentResolver. It falls back to getArtworkFromFile when that file is missing or
 * the album id is negative, and ends at getDefaultArtwork when allowdefault is set. All instances
 * share the static hanzi2Pinyin converter and the static decode options.
 */
package com.ralsalix.jbsmartcar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ralsalix.indexlistview.utils.Hanzi2Pinyin;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 音乐数据类
 */

public class MusicData implements Comparable<Object>{
    /**
     * Shared by every compareTo call, so sorting does not build a converter for each comparison.
     */
    public static Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();

    // 音乐歌名的第一个拼音首字母
    private char nameChar;
    // 音乐ID
    private long musicID;
    // 音乐专辑ID
    private long albumID;
    // 歌曲名称
    private String musicName;
    // 音乐长度
    private long musicDuration;
    // 音乐作者
    private String musicArtist;
    // 音乐文件路径
    private String filePath;

    public long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    /**
     * MusicListAdapter.getPositionForSection matches this letter, ignoring case, against its
     * section letters, and matches the digits '0' to '9' against section "#".
     */
    public char getNameChar() {
        return nameChar;
    }

    public void setNameChar(char nameChar) {
        this.nameChar = nameChar;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public long getMusicID() {
        return musicID;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * 把毫秒转换为小时分钟秒
     * @param duration
     */
    public static String showTime(long duration){
        String time;
        // Integer division drops the milliseconds, so 125999 ms gives 125 s, shown as "02:05".
        int countSec = (int) (duration / 1000);
        // The hours field appears only from one hour up: 3725000 ms gives 3725 s, so hour 1,
        // minute 2, second 5, and "01:02:05".
        if(countSec>=3600){
            int hour = countSec / 3600;
            int minute = (countSec % 3600) / 60;
            int second = ((countSec % 3600) % 60);
            time = String.format("%02d:%02d:%02d",hour,minute,second);;
        }else{
            int minute = countSec / 60;
            int second = countSec % 60;
            time = String.format("%02d:%02d",minute,second);
        }
        return time;
    }

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for any other type, and both tracks need a non-null
        // musicName, or replaceAll throws NullPointerException.
        MusicData musicData = (MusicData)o;
        // 把要排序的内容转化为拼音，并去掉空格
        String thisPinyin = hanzi2Pinyin.getStringPinYin(getMusicName().replaceAll(" ",""));
        String otherPinyin = hanzi2Pinyin.getStringPinYin(musicData.getMusicName().replaceAll(" ",""));
        // 忽略大小比较
        return thisPinyin.compareToIgnoreCase(otherPinyin);
    }

    // 获得专辑内容
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    /**
     * Base URI for album artwork; the album id is appended as the last path segment.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * A negative album_id means no album is known; a negative song_id together with it yields the
     * default image or null without touching the resolver.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id,
                                    boolean allowdefault) {
        // With no album id the per-song URI is the only source. getArtworkFromFile is called with
        // -1 so it takes its song branch, and song_id is checked first, so that call never hits
        // its IllegalArgumentException.
        if (album_id < 0) {
            if (song_id >= 0) {
                Bitmap bitmap = getArtworkFromFile(context, song_id, -1);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            if (allowdefault) {
                return getDefaultArtwork(context);
            }
            return null;
        }

        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                // A null from decodeStream is returned as it is; only a FileNotFoundException from
                // openInputStream leads to the fallbacks below.
                return BitmapFactory.decodeStream(in, null, sBitmapOptions);
            } catch (FileNotFoundException ex) {
                // Here album_id is non-negative, so getArtworkFromFile reopens the same album URI
                // through a file descriptor instead of a stream.
                Bitmap bitmap = getArtworkFromFile(context, song_id, album_id);
                if (bitmap != null) {
                    // A bitmap with no known config is copied to RGB_565; if that copy is null,
                    // the default image is used when allowed, and otherwise null is returned.
                    if (bitmap.getConfig() == null) {
                        bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                        if (bitmap == null && allowdefault) {
                            return getDefaultArtwork(context);
                        }
                    }
                } else if (allowdefault) {
                    bitmap = getDefaultArtwork(context);
                }
                return bitmap;
            } finally {
                // The stream is closed on every path, including the return after a successful
                // decode; a failure on close is only logged.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;
        // Both ids negative is rejected; neither call from getArtwork passes two negative ids.
        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            // A negative album id selects the per-song album-art URI built from songid; otherwise
            // the album URI with albumid appended is used.
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                // A null descriptor leaves bm null; otherwise the descriptor is closed after
                // decoding.
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }
        } catch (IOException ex) {
            // Any IOException, including FileNotFoundException from openFileDescriptor, is logged
            // and null is returned.
            ex.printStackTrace();
        }
        return bm;
    }

    private static Bitmap getDefaultArtwork(Context context) {
        // Decodes the bundled placeholder as RGB_565, two bytes per pixel, with fresh options on
        // each call.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.play_seek_image, opts);
    }
}
