/*
 * Builds the request URLs for the audio catalogue server: categories, their tags, hot albums, an
 * album's tracks, and presenter categories, presenters and their albums. Each builder joins
 * host(), a path with the given id, the partner parameter, fixed paging where used, and a
 * per-installation id from Installation. Installation creates that id once as a random UUID in a
 * file in the app's files directory, then caches it for later calls.
 */
package com.ralsalix.jbsmartcar;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class XiMaLaYaContentData {
	/**
	 * getSpecialStr swaps the default host in this URL for the host() result, so the xm.api.base
	 * property also redirects the categories request.
	 */
	private static final String specialStr = "http://3rd.ximalaya.com/categories?i_am=YOUR_TEST_PARTNER_ID&icon_version=11&uni=";
    private static final String userName = "YOUR_PARTNER_ID";
    private static String host() { return System.getProperty("xm.api.base", "http://3rd.ximalaya.com"); } // the catalogue server's address
    
    public static String getSpecialStr(Context context) {
    	return specialStr.replace("http://3rd.ximalaya.com", host()) + Installation.getDeviceId(context);
    }

    public static String getSecondStrUrl(Context context,int category_id) {
        return host() + "/categories/"+category_id+"/tags?i_am="+userName+"&icon_version=5&uni="+specialStr+ Installation.getDeviceId(context);
    }

    public static String getThreeStrUrl(Context context,int category_id,String tag) {
        // Paged builders always ask for page 1 with 50 items, so only the first 50 results are
        // ever requested.
        return host() + "/categories/"+category_id+"/hot_albums?i_am="+userName+"&page=1&per_page=50&uni="+Installation.getDeviceId(context);
    }

    public static String getFourStrUrl(Context context,int album_id) {
        return host() + "/albums/"+album_id+"/tracks?i_am="+userName+"&page=1&per_page=50&is_asc=true&uni="+Installation.getDeviceId(context);
    }

    public static  String getAnchorOneUrl(Context context){
        return host() + "/zhubo_categories?i_am="+userName+"&uni="+Installation.getDeviceId(context);
    }

    public static String getAnchorSecondUrl(Context context,int id){
        return host() + "/zhubo_categories/"+id+"/hot_zhubos?i_am="+userName+"&page=1&per_page=50&uni="+Installation.getDeviceId(context);
    }

    public static String getAnchorThreeUrl(Context context,int id){
        return host() + "/zhubo/"+id+"/albums?i_am="+userName+"&page=1&per_page=50&uni="+Installation.getDeviceId(context);
    }
    /**
     * 获取UUID
     */
    private static class Installation {
        private static String sID = null;
        private static final String INSTALLATION = "INSTALLATION";

        /**
         * Synchronized so that two first calls cannot both create the file with different UUIDs;
         * after the first read the id comes from sID without touching disk. Any I/O failure is
         * rethrown as an unchecked RuntimeException out of every URL builder.
         */
        public synchronized static String getDeviceId(Context context) {
            if (sID == null) {
                File installation = new File(context.getFilesDir(), INSTALLATION);
                try {
                    if (!installation.exists())
                        writeInstallationFile(installation);
                    sID = readInstallationFile(installation);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return sID;
        }

        private static String readInstallationFile(File installation) throws IOException {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            // The buffer is sized from the file length, so the whole file (a 36-character UUID
            // string) is read back in one call.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        }

        private static void writeInstallationFile(File installation) throws IOException {
            FileOutputStream out = new FileOutputStream(installation);
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
            out.close();
        }
    }
}
